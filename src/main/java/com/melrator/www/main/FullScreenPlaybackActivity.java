/*
 * Full-screen player that asks the server, through PlayPresenter, for the program list tied to the
 * device's MAC address and repeats that request every 18 seconds. A successful answer clears the
 * local media folder, downloads each URL in the material's b1 array on a worker thread, triggers a
 * media scan and then posts message 17 to the main-thread handler. That handler rebuilds the
 * playlist from the folder's file names, and isVideo plays them in turn: videos on a MediaPlayer
 * drawn to the TextureView's Surface, advancing on completion, and images for five seconds each
 * through ImgRunnable.
 */
package com.melrator.www.main;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrator.www.R;
import com.melrator.www.base.BaseActivity;
import com.melrator.www.base.dialog.ProgressBarDialog;
import com.melrator.www.downLoad.MyDownLoad;
import com.melrator.www.main.mode.dao.MainRequestBean;
import com.melrator.www.main.mode.dao.MainReturnBean;
import com.melrator.www.main.presenter.PlayPresenter;
import com.melrator.www.main.view.IMainView;
import com.melrator.www.util.MD5;
import com.melrator.www.util.MacAddressUtil;
import com.melrator.www.util.PreferenceUtil;
import com.melrator.www.util.home.HomeWatcherReceiver;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullScreenPlaybackActivity extends BaseActivity implements IMainView {
    /*** Home 键监听类*/
    private HomeWatcherReceiver mHomeKeyReceiver = null;
    private ImageView full_screen_play_show_img_one, full_screen_play_video_player_one, text;
    private TextView tv_full_screen_play_show_macaddress;
    private PlayPresenter mPlayPresenter;
    private String mMacAddress;
    /**
     * Bare file names from the download folder, in listFiles order; isVideo adds the folder path
     * back.
     */
    private ArrayList<String> mMaterialList = new ArrayList<String>();
    /**
     * Index of the next item isVideo will show; it wraps to 0 after the last one.
     */
    private int mDataIndex = 0;
    /**
     * Milliseconds each image stays on screen before ImgRunnable moves on.
     */
    private final int mImgTimer = 5000;
    /**
     * Milliseconds between server refreshes run by keepRunnable.
     */
    private int mKeepTime = 18000;
    private MediaPlayer mMediaPlayer;
    private TextureView videoPlayer;
    private Surface surface;
    protected ProgressBarDialog mProgressBarDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_playback);
        // Must be read before initWidget and getData, which both use the MAC address.
        mMacAddress = MacAddressUtil.getMacFromHardware(this);
        initWidget();
        // Made before the first request, whose answer dismisses it.
        text = findViewById(R.id.text);
        mProgressBarDialog = new ProgressBarDialog(this);
        mProgressBarDialog.show();
        mPlayPresenter = new PlayPresenter(this);
        //请求网络参数
        getData();
        //注册Home监听广播
        registerHomeKeyReceiver(this);
        // Starts the refresh cycle; keepRunnable then reposts itself.
        keepHandler.postDelayed(keepRunnable, mKeepTime);
    }

    private void initWidget() {
        //自适应xml的全屏playPlay相关组件
        full_screen_play_show_img_one = findViewById(R.id.full_screen_play_show_img_one);
        videoPlayer = findViewById(R.id.full_screen_play_video_player_one);
        //Mac地址展示
        tv_full_screen_play_show_macaddress = findViewById(R.id.tv_full_show_macaddress);
        // Shows an MD5 hash of the MAC address joined with a fixed suffix, not the raw address.
        tv_full_screen_play_show_macaddress.setText(MD5.getMD5String(mMacAddress + "ymo"));
        videoPlayer.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                System.out.println("onSurfaceTextureAvailable onSurfaceTextureAvailable");
                surface = new Surface(surfaceTexture);
                // The player is created only once a Surface exists, so any isVideo call before
                // this point finds no player and its video branch fails into its catch.
                new PlayerVideo().start();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
                System.out.println("onSurfaceTextureSizeChanged onSurfaceTextureSizeChanged");
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                System.out.println("onSurfaceTextureDestroyed onSurfaceTextureDestroyed");
                surface = null;
                //onDestroy可能已释放播放器
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }

            class PlayerVideo extends Thread {
                @Override
                public void run() {
                    try {

                        mMediaPlayer = new MediaPlayer();
                        mMediaPlayer.setSurface(surface);
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mMediaPlayer.start();//启动

                        // Completion moves to the next playlist item. This thread has no Looper,
                        // so MediaPlayer delivers the callback on the main thread.
                        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                isVideo();

                            }
                        });//监听

                        mMediaPlayer.prepare();//预加载

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /*** 请求网络参数*/
    private void getData() {
        // The server picks the program by device_code, which is the MAC address.
        MainRequestBean mMainRequestBean = new MainRequestBean();
        mMainRequestBean.setDevice_code(mMacAddress);
        mPlayPresenter.getProgramList(this, mMainRequestBean);
    }

    Handler mImgHandler = new Handler();
    /**
     * Posted by isVideo after it shows an image; when it runs it calls isVideo again to show the
     * next item.
     */
    ImgRunnable imgRunnable = new ImgRunnable();

    //轮播图
    class ImgRunnable implements Runnable {

        @Override
        public void run() {
            isVideo();

        }
    }

    /**
     * 定时刷新
     */
    Handler keepHandler = new Handler();
    /**
     * Requests the program list again and reschedules itself, so it repeats every mKeepTime until
     * a callback removal cancels it.
     */
    Runnable keepRunnable = new Runnable() {
        @Override
        public void run() {
            getData();
            keepHandler.postDelayed(this, mKeepTime);
        }
    };


    /**
     * 注册HomeKey监听
     *
     * @param mContext 上下文对象
     */
    private void registerHomeKeyReceiver(Context mContext) {
        mHomeKeyReceiver = new HomeWatcherReceiver();
        final IntentFilter mHomeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mContext.registerReceiver(mHomeKeyReceiver, mHomeFilter);
    }

    /**
     * 解注册HomeKey监听
     *
     * @param mContext 上下文
     */
    private void unregisterHomeKeyReceiver(Context mContext) {
        // Unregisters only if a receiver was registered, since unregisterReceiver throws for one
        // that was not.
        if (null != mHomeKeyReceiver)
            mContext.unregisterReceiver(mHomeKeyReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels both timers and frees the player so nothing runs against the destroyed activity.
        releasePlayer();
        unregisterHomeKeyReceiver(this);
    }

    @Override
    public void showDataSuccess(MainReturnBean mMainReturnBean) {
        mProgressBarDialog.dismiss();
        // Removes the previous download's files (folders stay), then makes sure the folder exists
        // before downloadNet writes into it.
        MyDownLoad.deleteDirWithFile(new File(Environment.getExternalStorageDirectory().getPath() + "/full_screen_playPlay_one"));
        MyDownLoad.mkdirsFile("/full_screen_playPlay_one");
        mMaterialList.clear();
        // Together with the repost at the end, this restarts the 18-second countdown from this
        // answer.
        keepHandler.removeCallbacks(keepRunnable);
        try {
            JSONObject myObject = new JSONObject(mMainReturnBean.getMaterial());
            // optJSONArray gives null when b1 is missing or not an array; the loop condition below
            // covers that.
            JSONArray jsonArray = myObject.optJSONArray("b1");


            // Worker thread because downloadNet blocks on the network. URLs are fetched one after
            // another, and a failed one is printed and skipped.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        Log.e("aaaasssssssssssss",jsonArray.optString(i));
                        MyDownLoad.downloadNet(FullScreenPlaybackActivity.this, jsonArray.optString(i), "/full_screen_playPlay_one", new MyDownLoad.textResult() {
                            @Override
                            public void result(int progress) {

                            }

                            @Override
                            public void end() {

                            }
                        });
                    }
                    // Scans the storage root after every download has been tried, and posts
                    // message 17 once the scan reports completion.
                    MyDownLoad.scanFile(FullScreenPlaybackActivity.this, Environment.getExternalStorageDirectory().getPath(),new MyDownLoad.scanResult() {
                        @Override
                        public void result() {
                            Message msg = Message.obtain();
                            msg.what = 17;
                            handler.sendMessage(msg);
                        }
                    });

                }
            }).start();



        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stores MD5.getArray of the returned list in preferences under the key "MD5".
        PreferenceUtil.setStringValue(FullScreenPlaybackActivity.this, "MD5", MD5.getArray(mMainReturnBean.getList()));
        keepHandler.postDelayed(keepRunnable, mKeepTime);
    }

    @Override
    public void showDataFail(String mMessage) {

    }

    @Override
    public void dismissProgressBarDialog() {
        // Also posts message 17, so playback starts from whatever files are already in the folder.
        Message msg = Message.obtain();
        msg.what = 17;
        handler.sendMessage(msg);
        mProgressBarDialog.dismiss();
    }

    @Override
    public void notWork() {

    }

    /**
     * Created on the activity's main thread, so its messages and the UI changes they cause run
     * there.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // Rebuilds the playlist from the folder. "a.mp4,b.jpg," splits into two names
                // because split drops trailing empty strings. An empty or missing folder gives "",
                // which splits into one empty name that neither isVideo branch accepts.
                case 17:
                    mDataIndex = 0;
                    mMaterialList.clear();
                    File parentFile = Environment.getExternalStorageDirectory();
                    File files = new File(parentFile+"/full_screen_playPlay_one");
                    String files1 = MyDownLoad.getFileName(files.listFiles());

                    String[] split = files1.split(",");

                    for (int i = 0; i < split.length; i++) {
                        mMaterialList.add(split[i]);
                    }
                    // Plays from index 0, since mDataIndex was reset above.
                    isVideo();
                    //关闭dialog
                    mProgressBarDialog.dismiss();
                    break;

            }
        }
    };

    //进行播放
    private void isVideo() {
        // Removes a pending image timer so timers from earlier calls don't stack and skip items.
        mImgHandler.removeCallbacks(imgRunnable);//移除以前的消息
        try {
            // Returns the player to idle so a new data source can be set; the empty catch also
            // absorbs a player that is null or already released.
            mMediaPlayer.reset();
        } catch (Exception e) {
        }
        if (mMaterialList.size() > 0) {

            // Case-sensitive suffix test, so "clip.MP4" matches neither branch.
            if (mMaterialList.get(mDataIndex).endsWith("mp4")) {//视频
                full_screen_play_show_img_one.setVisibility(View.GONE);
                videoPlayer.setVisibility(View.VISIBLE);
                //视频相关
                try {
                    mMediaPlayer.setDataSource(Environment.getExternalStorageDirectory() + "/full_screen_playPlay_one/" + mMaterialList.get(mDataIndex));//视频存放路径
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                    // With a single video, looping means no completion callback fires, so that
                    // item repeats without end.
                    if (mMaterialList.size() == 1) {

                        mMediaPlayer.setLooping(true);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (mMaterialList.get(mDataIndex).endsWith("png") || mMaterialList.get(mDataIndex).endsWith("jpg") || mMaterialList.get(mDataIndex).endsWith("bmp") || mMaterialList.get(mDataIndex).endsWith("tif") || mMaterialList.get(mDataIndex).endsWith("pcx") || mMaterialList.get(mDataIndex).endsWith("tga") || mMaterialList.get(mDataIndex).endsWith("exif") || mMaterialList.get(mDataIndex).endsWith("fpx") || mMaterialList.get(mDataIndex).endsWith("svg") || mMaterialList.get(mDataIndex).endsWith("jpeg")) {//图片

                // A name matching neither branch schedules nothing, so playback halts on it until
                // isVideo is called again, for example by the next message 17.
                full_screen_play_show_img_one.setVisibility(View.VISIBLE);
                videoPlayer.setVisibility(View.GONE);
                Bitmap icon = MyDownLoad.getLocalBitmap(Environment.getExternalStorageDirectory() + "/full_screen_playPlay_one/" + mMaterialList.get(mDataIndex));
                full_screen_play_show_img_one.setImageBitmap(icon);
                //定时加载下一张
                mImgHandler.postDelayed(imgRunnable, mImgTimer);//5秒

            }
            //模拟切换多媒体数据

            mDataIndex++;
            // Wraps the index; with 3 items, showing index 2 makes it 3, which resets to 0 so the
            // list cycles.
            if (mDataIndex >= mMaterialList.size()) {
                mDataIndex = 0;
            }

        }
    }



    /**
     * Cancels the refresh and image timers before freeing the player.
     */
    private void releasePlayer() {
        keepHandler.removeCallbacks(keepRunnable);
        mImgHandler.removeCallbacks(imgRunnable);
        // The player may already be null if the surface was destroyed first.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
