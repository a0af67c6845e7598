/*
 * Plays a server-supplied list of media URLs full screen, one item at a time: videos play until
 * they end, and images stay on screen for five seconds each. onCreate sets up the views and the
 * player, requests the program list and starts keepRunnable, which asks for the list again every
 * 18 s. Each successful answer goes to showDataSuccess, which rebuilds mMaterialList from the "b1"
 * array and posts imgRunnable. isVideo then shows the item at mDataIndex and arranges the next
 * step: onAutoComplete after a video, or imgRunnable after an image. mMaterialList and mDataIndex
 * are shared by all of these, and every call runs on the main thread.
 */
package com.melrator.www.main;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrator.www.R;
import com.melrator.www.base.BaseActivity;
import com.melrator.www.main.mode.dao.MainRequestBean;
import com.melrator.www.main.mode.dao.MainReturnBean;
import com.melrator.www.main.presenter.MainPresenter;
import com.melrator.www.main.view.IMainView;
import com.melrator.www.util.MD5;
import com.melrator.www.util.MacAddressUtil;
import com.melrator.www.util.PreferenceUtil;
import com.melrator.www.util.home.HomeWatcherReceiver;
import com.melrator.www.view.MStandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullScreenPlaybackActivityBak extends BaseActivity implements IMainView, MStandardGSYVideoPlayer.VideoAllCallBack {
    /**
     * Created in registerHomeKeyReceiver. The null check in unregisterHomeKeyReceiver relies on
     * this starting as null.
     */
    private HomeWatcherReceiver mHomeKeyReceiver = null;

    private MainPresenter mMainPresenter;
    private String mMacAddress;
    private MStandardGSYVideoPlayer videoPlayer;
    private ImageView main_show_img;
    private ArrayList<String> mMaterialList = new ArrayList<>();
    /**
     * Index of the next item to show. isVideo keeps it in the range [0, size) and it carries over
     * list refreshes.
     */
    private int mDataIndex = 0;
    /**
     * Milliseconds an image stays on screen before isVideo moves on.
     */
    private final int mImgTimer = 5000;
    private int mKeepTime = 18000;
    private TextView tv_full_show_macaddress;
    private Handler mImgHandler = new Handler();
    /**
     * A single shared instance, so removeCallbacks in isVideo and onDestroy can cancel a pending
     * image step.
     */
    private ImgRunnable imgRunnable =new ImgRunnable();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_playback);
        mMacAddress = MacAddressUtil.getMacFromHardware(this);
        initWidget();
        mMainPresenter = new MainPresenter(this);
        initVideoWidget();
        getData();
        registerHomeKeyReceiver(this);
        // The first refresh fires 18 s after creation. keepRunnable then reschedules itself.
        keepHandler.postDelayed(keepRunnable,mKeepTime);
    }
    
    private void initWidget() {
        videoPlayer = findViewById(R.id.video_player);
        main_show_img = findViewById(R.id.main_show_img);
        tv_full_show_macaddress = findViewById(R.id.tv_full_show_macaddress);
        // Shows the MD5 hash of the MAC address joined with a fixed suffix, the same value
        // MainActivity displays.
        tv_full_show_macaddress.setText(MD5.getMD5String(mMacAddress + "ymo"));
        // Needed so the player's end-of-video event reaches onAutoComplete and the rotation moves
        // on.
        videoPlayer.setMyVideoAllCallBack(this);
    }
    
    
    private void initVideoWidget() {
        videoPlayer.getTitleTextView().setVisibility(View.GONE);
        videoPlayer.getBackButton().setVisibility(View.GONE);
        videoPlayer.setShowFullAnimation(true);
        videoPlayer.setAutoFullWithSize(true);
        videoPlayer.getStartButton().setVisibility(View.GONE);
        videoPlayer.getFullscreenButton().setVisibility(View.GONE);
        videoPlayer.setIsTouchWiget(false);
        GSYVideoType.setShowType(GSYVideoType.SCREEN_MATCH_FULL);
        // The player is set up once here. isVideo later only resets it and calls setUp for each
        // video URL.
        videoPlayer.startPlayLogic();
    }
    
    private void getData() {
        MainRequestBean bean = new MainRequestBean();
        bean.setDevice_code(mMacAddress);
        // The answer arrives through showDataSuccess. showDataFail does nothing, so a failed poll
        // leaves the current list playing.
        mMainPresenter.getProgramList(this, bean);
    }
    
    private void registerHomeKeyReceiver(Context context) {
        mHomeKeyReceiver = new HomeWatcherReceiver();
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(mHomeKeyReceiver, homeFilter);
    }
    
    private void unregisterHomeKeyReceiver(Context context) {
        if (null != mHomeKeyReceiver) {
            context.unregisterReceiver(mHomeKeyReceiver);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handlers are cleared before the players are released, so no queued isVideo call
        // touches destroyed views.
        unregisterHomeKeyReceiver(this);
        keepHandler.removeCallbacks(keepRunnable);
        mImgHandler.removeCallbacks(imgRunnable);
        GSYVideoManager.releaseAllVideos();
    }
    
    @Override
    public void showDataSuccess(MainReturnBean data) {
        // The old list is dropped before parsing. If the JSON cannot be parsed or has no b1, the
        // list stays empty and isVideo only resets the player.
        mMaterialList.clear();
        try {
            // Only the "b1" array of the material JSON is read. optString turns non-string entries
            // into their text form.
            JSONObject mJSONObject = new JSONObject(data.getMaterial());
            JSONArray mMediaArrayB1 = mJSONObject.optJSONArray("b1");
            for (int i = 0; mMediaArrayB1 != null && i < mMediaArrayB1.length(); i++) {
                mMaterialList.add(mMediaArrayB1.optString(i));
                Log.e("aaaassssssssssssssss", mMediaArrayB1.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs on every changed program: the current item is cut off and the item at mDataIndex
        // starts, on the main thread, where Picasso and the views must be used.
        mImgHandler.post(imgRunnable);
        // The MD5 of the program list is kept both in preferences and in a static field.
        PreferenceUtil.setStringValue(this, "MD5", MD5.getArray(data.getList()));
        MD5.mMd5Code = MD5.getArray(data.getList());
    }
    
    /**
     * 判断素材是否是视频或者图片，刷新素材
     *
     */
    private void isVideo() {
        // Cancelling first stops an older image timer from skipping the item chosen now.
        mImgHandler.removeCallbacks(imgRunnable);
        videoPlayer.onVideoReset();
        if (mMaterialList.size() > 0) {
            // 列表刷新后可能变短，索引越界时从头开始
            if (mDataIndex >= mMaterialList.size()) {
                mDataIndex = 0;
            }
            // Suffix checks are case-sensitive, so "a.MP4" matches no branch. Such an item starts
            // nothing and posts no timer, and the rotation waits for the next showDataSuccess.
            if (mMaterialList.get(mDataIndex).endsWith("mp4")) {    //判断素材是否是视频
                main_show_img.setVisibility(View.GONE);
                videoPlayer.setVisibility(View.VISIBLE);
                videoPlayer.setUp(mMaterialList.get(mDataIndex), true, "");
                videoPlayer.startPlayLogic();
            } else if (mMaterialList.get(mDataIndex).endsWith("png") || mMaterialList.get(mDataIndex).endsWith("jpg") ||
                    mMaterialList.get(mDataIndex).endsWith("bmp") || mMaterialList.get(mDataIndex).endsWith("tif") ||
                    mMaterialList.get(mDataIndex).endsWith("pcx") || mMaterialList.get(mDataIndex).endsWith("tga") ||
                    mMaterialList.get(mDataIndex).endsWith("exif") || mMaterialList.get(mDataIndex).endsWith("fpx") ||
                    mMaterialList.get(mDataIndex).endsWith("svg") || mMaterialList.get(mDataIndex).endsWith("jpeg")) {    //判断是不是图片
                main_show_img.setVisibility(View.VISIBLE);
                videoPlayer.setVisibility(View.GONE);
                Picasso.with(this).load(mMaterialList.get(mDataIndex)).into(main_show_img);
                // Images advance through this timer, while videos advance through onAutoComplete.
                mImgHandler.postDelayed(imgRunnable, mImgTimer);
            }
            // Example: with 3 items and mDataIndex 2, item 2 is shown, the index becomes 3 and
            // wraps to 0.
            ++mDataIndex;
            if (mDataIndex >= mMaterialList.size()) {
                mDataIndex = 0;
            }
        }
    }
    
    @Override
    public void onAutoComplete() {
        // Called by the player when a video finishes, so the next item starts at once.
        isVideo();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Only the video pauses here. A pending image timer keeps running while the activity is
        // paused.
        videoPlayer.onVideoPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        videoPlayer.onVideoResume();
    }
    
    /**
     * An inner class holding the activity. onDestroy removes it from mImgHandler.
     */
    class ImgRunnable implements Runnable {
        
        @Override
        public void run() {
            isVideo();
        }
    }
    
    @Override
    public void notWork() {
    
    }
    
    @Override
    public void showDataFail(String msg) {
    
    }
    
    @Override
    public void dismissProgressBarDialog() {
    
    }
    /**
     * Created during construction on the main thread, so keepRunnable runs there.
     */
    Handler keepHandler = new Handler();
    Runnable keepRunnable = new Runnable() {
        @Override
        public void run() {
            getData();
            // Reposts itself, so polling continues every mKeepTime ms until onDestroy removes it.
            keepHandler.postDelayed(this,mKeepTime);
        }
    };
}
