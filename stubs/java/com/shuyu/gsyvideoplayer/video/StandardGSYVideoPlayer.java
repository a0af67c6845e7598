/*
 * Stand-in for the GSYVideoPlayer library (com.shuyu.gsyvideoplayer), which no registry here serves.
 * A small view with the members that the app calls: it plays the URL it was set up with through
 * android.media.MediaPlayer on a TextureView, and calls onAutoCompletion when the video ends.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

public class StandardGSYVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    private final TextView mTitleTextView;
    private final ImageView mBackButton;
    private final ImageView mStartButton;
    private final ImageView mFullscreenButton;
    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private String mUrl;
    private boolean mPrepared;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTitleTextView = new TextView(context);
        mBackButton = new ImageView(context);
        mStartButton = new ImageView(context);
        mFullscreenButton = new ImageView(context);
        addView(mTitleTextView);
        addView(mBackButton);
        addView(mStartButton);
        addView(mFullscreenButton);
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public View getStartButton() {
        return mStartButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    /**
     * Ignores the flag, unlike the library, which keeps it to decide whether entering full screen
     * animates.
     */
    public void setShowFullAnimation(boolean showFullAnimation) {
    }

    public void setAutoFullWithSize(boolean autoFullWithSize) {
    }

    /**
     * Ignores the flag, unlike the library, where it turns the touch gestures for seeking, volume
     * and brightness on or off.
     */
    public void setIsTouchWiget(boolean isTouchWiget) {
    }

    /**
     * Ignores cacheWithPlay, unlike the library, which uses it to cache the stream while it plays.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mTitleTextView.setText(title);
        return true;
    }

    /**
     * Prepares the URL set up last and starts it once prepared; nothing without a URL.
     */
    public void startPlayLogic() {
        if (mUrl == null) {
            return;
        }
        onVideoReset();
        mMediaPlayer = new MediaPlayer();
        GSYVideoManager.setCurrentPlayer(this);
        try {
            mMediaPlayer.setDataSource(mUrl);
            if (mSurface != null) {
                mMediaPlayer.setSurface(mSurface);
            }
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mPrepared = true;
                    mp.start();
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onAutoCompletion();
                }
            });
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the video has played to its end.
     */
    public void onAutoCompletion() {
    }

    public void onVideoReset() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
    }

    public void onVideoPause() {
        if (mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public void onVideoResume() {
        if (mPrepared && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
