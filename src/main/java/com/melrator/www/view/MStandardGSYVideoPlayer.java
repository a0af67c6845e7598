/*
 * A player view that adds one completion hook. onAutoCompletion runs the base player's own
 * handling first, then calls the single registered callback, if any.
 */
package com.melrator.www.view;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The player view, which tells its VideoAllCallBack when a video has played to its end.
 */
public class MStandardGSYVideoPlayer extends StandardGSYVideoPlayer {

    private VideoAllCallBack mVideoAllCallBack;

    public MStandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public MStandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier callback; only one is held at a time.
     */
    public void setMyVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        mVideoAllCallBack = videoAllCallBack;
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        // With no callback set, only the base behaviour runs.
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onAutoComplete();
        }
    }

    public interface VideoAllCallBack {
        void onAutoComplete();
    }
}
