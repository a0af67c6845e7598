/*
 * Plays two independent slideshows side by side, each mixing videos and still images kept in its
 * own folder under external storage. onCreate shows a progress dialog and asks the presenter for
 * this device's program list, then repeats that request every 18 seconds. A successful answer
 * wipes both folders, downloads the URLs listed under "b1" and "b2" on a worker thread, opens a
 * player screen chosen by the pattern field and starts a media scan. Message 0x0011 on the
 * main-thread handler rebuilds both file lists from disk and starts each panel through isVideo and
 * isVideoTwo, which advance on video completion or on a 5-second image timer. Each panel's
 * MediaPlayer is created once its TextureView surface exists and released when that surface or the
 * activity goes away.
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

/**
 * 播放控制类
 */

public class ProportionalPlayActivity extends BaseActivity implements IMainView {
    /**
     * Read from the hardware once in onCreate; it is sent as the device code in every program-list
     * request and, hashed, shown as the on-screen identifier.
     */
    private String mMacAddress;
    protected ProgressBarDialog mProgressBarDialog;
    private HomeWatcherReceiver mHomeKeyReceiver = null;
    private ImageView proportional_show_img_one;
    private ImageView proportional_show_img_two;
    private TextureView videoPlayer;
    private TextureView proportional_video_player_two;
    /**
     * Player for the first panel, built on a worker thread once its surface is available and
     * nulled when the surface is destroyed or the activity ends; isVideo reuses it by resetting it
     * for each item.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Same role for the second panel, driven by isVideoTwo and bound to surface1.
     */
    private MediaPlayer mMediaPlayer1;
    private Surface surface;
    private Surface surface1;
    /**
     * Holds file names only, not paths; isVideo prefixes the storage root and
     * "/proportionalPlay_one/". It is filled only by the 0x0011 handler and emptied on each
     * successful response.
     */
    private ArrayList<String> mMaterialList = new ArrayList<>();
    private ArrayList<String> mMaterialListTwo = new ArrayList<>();
    /**
     * Position of the item the next isVideo call shows; it wraps to 0 after the last entry, so
     * with 3 entries it runs 0, 1, 2, 0.
     */
    private int mDataIndex = 0;
    private int mDataIndexTwo = 0;
    /**
     * Milliseconds each still image stays on screen before the panel's runnable moves on, that is
     * 5 seconds.
     */
    private final int mImgTimer = 5000;
    /**
     * Each panel has its own handler and runnable, so removing one panel's pending image step
     * never cancels the other's.
     */
    private Handler mImgHandler = new Handler();
    private ImgRunnable imgRunnable = new ImgRunnable();
    private Handler mImgHandlerTwo = new Handler();
    private ImgTwoRunnable imgRunnableTwo = new ImgTwoRunnable();
    private PlayPresenter mPlayPresenter;
    private TextView tv_proportional_show_macaddress;
    private ImageView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proportional_play);
        // Must be read before initWidget, which hashes it for the label, and before getData, which
        // sends it.
        mMacAddress = MacAddressUtil.getMacFromHardware(ProportionalPlayActivity.this);
        initWidget();
        // Made before the first request, whose answer dismisses it.
        text = findViewById(R.id.text);
        mProgressBarDialog = new ProgressBarDialog(ProportionalPlayActivity.this);
        mProgressBarDialog.show();
        mPlayPresenter = new PlayPresenter(this);
        getData();
        registerHomeKeyReceiver(ProportionalPlayActivity.this);
        // Starts the refresh chain; the first request already went out in getData above, so the
        // next one follows 18 seconds later.
        keepHandler.postDelayed(keepRunnable, mKeepTime);
    }

    private void initWidget() {
        proportional_show_img_one = findViewById(R.id.proportional_show_img_one);
        proportional_show_img_two = findViewById(R.id.proportional_show_img_two);
        videoPlayer = findViewById(R.id.proportional_video_player_one);
        proportional_video_player_two = findViewById(R.id.proportional_video_player_two);
        tv_proportional_show_macaddress = findViewById(R.id.tv_proportional_show_macaddress);
        // The label shows an MD5 of the address with a fixed suffix appended, not the raw address.
        tv_proportional_show_macaddress.setText(MD5.getMD5String(mMacAddress + "ymo"));
        videoPlayer.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                System.out.println("onSurfaceTextureAvailable onSurfaceTextureAvailable");
                // The Surface is stored in the field that PlayerVideo reads, so it has to be set
                // before the thread starts.
                surface = new Surface(surfaceTexture);
                // The player is created off the main thread; isVideo can only play into it once
                // this thread has assigned mMediaPlayer.
                new PlayerVideo().start();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
                System.out.println("onSurfaceTextureSizeChanged onSurfaceTextureSizeChanged");
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                System.out.println("onSurfaceTextureDestroyed onSurfaceTextureDestroyed");
                // Returning true lets the TextureView release the SurfaceTexture itself.
                // onDestroy may have released the player already.
                surface = null;
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }

            // Creates the first panel's player bound to the new surface and registers the
            // completion listener that advances the playlist.
            class PlayerVideo extends Thread {
                @Override
                public void run() {
                    try {
                        mMediaPlayer = new MediaPlayer();
                        mMediaPlayer.setSurface(surface);//设置视频输出的surface，和surfaceview同理
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); //设置音频流，不设置没声音
                        mMediaPlayer.start();
                        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                // When a video ends, isVideo resets the player and shows the next
                                // entry; a looping single video never completes, so this is not
                                // reached then.
                                isVideo();
                            }
                        });
                        mMediaPlayer.prepare();//同步
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        proportional_video_player_two.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                System.out.println("onSurfaceTextureAvailable onSurfaceTextureAvailable");
                // Mirrors the first panel's listener for the second TextureView, using surface1
                // and mMediaPlayer1.
                surface1 = new Surface(surfaceTexture);
                new PlayerVideo().start();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
                System.out.println("onSurfaceTextureSizeChanged onSurfaceTextureSizeChanged");
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                System.out.println("onSurfaceTextureDestroyed onSurfaceTextureDestroyed");
                surface1 = null;
                if (mMediaPlayer1 != null) {
                    mMediaPlayer1.stop();
                    mMediaPlayer1.release();
                    mMediaPlayer1 = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }

            class PlayerVideo extends Thread {
                @Override
                public void run() {
                    try {
                        mMediaPlayer1 = new MediaPlayer();
                        mMediaPlayer1.setSurface(surface1);//设置视频输出的surface，和surfaceview同理
                        mMediaPlayer1.setAudioStreamType(AudioManager.STREAM_MUSIC); //设置音频流，不设置没声音
                        mMediaPlayer1.start();
                        mMediaPlayer1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {

                                // Advances the second playlist only; the first panel keeps its own
                                // position.
                                isVideoTwo();
                            }
                        });
                        mMediaPlayer1.prepare();//同步
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Created with the activity on the main thread, so keepRunnable runs there.
     */
    Handler keepHandler = new Handler();

    /**
     * Refresh period of 18 000 ms between program-list requests.
     */
    private int mKeepTime = 1000 * 18;

    Runnable keepRunnable = new Runnable() {
        @Override
        public void run() {
            getData();
            // Reposting from inside run keeps one request every 18 seconds until removeCallbacks
            // stops it in showDataSuccess or releasePlayer.
            keepHandler.postDelayed(this, mKeepTime);
        }
    };

    /**
     * Builds a request carrying only the device code and hands it to the presenter; nothing is
     * returned here, so any result comes back through the IMainView methods this class implements.
     */
    private void getData() {
        MainRequestBean bean = new MainRequestBean();
        bean.setDevice_code(mMacAddress);
        mPlayPresenter.getProgramList(this, bean);
    }


    private void registerHomeKeyReceiver(Context context) {
        mHomeKeyReceiver = new HomeWatcherReceiver();
        // The system broadcasts ACTION_CLOSE_SYSTEM_DIALOGS when, among other things, the Home key
        // is pressed; the receiver is registered for this action alone.
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(mHomeKeyReceiver, homeFilter);
    }

    private void unregisterHomeKeyReceiver(Context context) {
        // The null check keeps onDestroy from passing a null receiver if registration never ran.
        if (null != mHomeKeyReceiver) {
            context.unregisterReceiver(mHomeKeyReceiver);
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage touches views and players
     * there, whichever thread sends the message.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 0x0011 is sent by both the scan callback and dismissProgressBarDialog, and rebuilds
            // both playlists from the files on disk.
            if (msg.what == 0x0011) {
                mDataIndex = 0;
                mDataIndexTwo = 0;
                mMaterialList.clear();
                mMaterialListTwo.clear();
                // Lists the files now in the first folder; the string from MyDownLoad.getFileName
                // is split on commas into one entry per name.
                File imgsFile = new File(Environment.getExternalStorageDirectory() + "/" + "proportionalPlay_one");
                File[] imgsList = imgsFile.listFiles();
                String mImgsString = MyDownLoad.getFileName(imgsList);
                String[] imgs = mImgsString.split(",");
                for (int i = 0; i < imgs.length; i++) {
                    // The lists were cleared above, so a second rebuild does not repeat entries.
                    mMaterialList.add(imgs[i]);
                }
                // Starts the first panel at index 0 right after its list is filled, before the
                // second folder is read.
                isVideo();
                Log.e("test", mImgsString);
                File imgsFile1 = new File(Environment.getExternalStorageDirectory() + "/" + "proportionalPlay_two");
                File[] imgsList1 = imgsFile1.listFiles();
                String mImgsString1 = MyDownLoad.getFileName(imgsList1);
                String[] imgs1 = mImgsString1.split(",");
                Log.e("test", mImgsString1);
                for (int i = 0; i < imgs1.length; i++) {
                    mMaterialListTwo.add(imgs1[i]);
                }
                isVideoTwo();
                // The dialog is dismissed here as well, covering the path where this message, not
                // showDataSuccess, ends the loading.
                mProgressBarDialog.dismiss();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        unregisterHomeKeyReceiver(ProportionalPlayActivity.this);
    }

    /**
     * 获取播放列表
     */

    @Override
    public void showDataSuccess(final MainReturnBean entityT) {
        // Both folders are emptied and both lists cleared before new downloads start, so the
        // handler later rebuilds the lists from the new files only.
        mProgressBarDialog.dismiss();
        MyDownLoad.deleteDirWithFile(new File(Environment.getExternalStorageDirectory().getPath() + "/proportionalPlay_one"));
        MyDownLoad.deleteDirWithFile(new File(Environment.getExternalStorageDirectory().getPath() + "/proportionalPlay_two"));
        mMaterialList.clear();
        mMaterialListTwo.clear();
        // The refresh chain is removed here and reposted at the end of this method, so one pending
        // refresh remains after each answer.
        keepHandler.removeCallbacks(keepRunnable);
        try {
            // The material field is parsed as a JSON object whose "b1" array lists URLs for the
            // first panel and "b2" for the second; optJSONArray gives null for a missing key
            // instead of throwing.
            final JSONObject json = new JSONObject(entityT.getMaterial());
            final JSONArray jsonArray = json.optJSONArray("b1");
            final JSONArray jsonArrayb2 = json.optJSONArray("b2");
            // Downloads and the follow-up steps run on a new thread so the network work stays off
            // the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A panel without material has no array, and nothing is downloaded for it.
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        Log.e("aaaasssssssssssss", jsonArray.optString(i));
                        // Each URL is saved into "/proportionalPlay_one"; the progress and end
                        // callbacks are empty, so nothing here reacts to them.
                        MyDownLoad.downloadNet(ProportionalPlayActivity.this, jsonArray.optString(i), "/proportionalPlay_one", new MyDownLoad.textResult() {
                            @Override
                            public void result(int progress) {

                            }

                            @Override
                            public void end() {

                            }
                        });
                    }
                    for (int j = 0; jsonArrayb2 != null && j < jsonArrayb2.length(); j++) {
                        MyDownLoad.downloadNet(ProportionalPlayActivity.this, jsonArrayb2.optString(j), "/proportionalPlay_two", new MyDownLoad.textResult() {
                            @Override
                            public void result(int progress) {

                            }

                            @Override
                            public void end() {

                            }
                        });
                        Log.e("aaaa", jsonArrayb2.optString(j));
                    }
                    // Pattern "3" reopens this same two-panel activity and any other value opens
                    // ThreePlaysActivity; either way this instance is finished after the next one
                    // is started.
                    if(entityT.getPattern().equals("3")){
                      ProportionalPlayActivity.this.startActivity(new Intent(ProportionalPlayActivity.this,ProportionalPlayActivity.class));
                      ProportionalPlayActivity.this.finish();
                    }else {
                        ProportionalPlayActivity.this.startActivity(new Intent(ProportionalPlayActivity.this,ThreePlaysActivity.class));
                        ProportionalPlayActivity.this.finish();
                    }
                    // Scans from the external storage root; its callback posts 0x0011 so the list
                    // rebuild runs on the main thread through handler.
                    MyDownLoad.scanFile(ProportionalPlayActivity.this, Environment.getExternalStorageDirectory().getPath(), new MyDownLoad.scanResult() {
                        @Override
                        public void result() {
                            Message message = Message.obtain();
                            message.what = 0x0011;
                            handler.sendMessage(message);
                        }
                    });
                }
            }).start();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stores under the key "MD5" the value MD5.getArray derives from the response's list
        // field; this runs even when parsing the material failed.
        PreferenceUtil.setStringValue(this, "MD5", MD5.getArray(entityT.getList()));
        // Restarts the 18-second refresh that was removed above.
        keepHandler.postDelayed(keepRunnable, mKeepTime);
    }

    /**
     * Does nothing, so the progress dialog stays up and the 18-second refresh keeps sending
     * requests.
     */
    @Override
    public void showDataFail(String msg) {

    }

    @Override
    public void notWork() {

    }

    @Override
    public void dismissProgressBarDialog() {
        // Plays whatever is already in both folders without downloading, through the same 0x0011
        // rebuild the scan callback uses.
        Message message = Message.obtain();
        message.what = 0x0011;
        handler.sendMessage(message);
        mProgressBarDialog.dismiss();
    }

    /**
     * Posted after an image is shown; when the 5-second delay ends it advances the first panel.
     */
    class ImgRunnable implements Runnable {
        @Override
        public void run() {
            isVideo();
        }
    }

    class ImgTwoRunnable implements Runnable {
        @Override
        public void run() {
            isVideoTwo();
        }
    }

    private void isVideo() {
        // Cancels a pending image step first, so a video completion and an image timer cannot both
        // advance the same panel.
        mImgHandler.removeCallbacks(imgRunnable);
        try {
            // Reset returns the player to its idle state so setDataSource can be called again; a
            // null player throws here and the empty catch ignores it.
            mMediaPlayer.reset();
        } catch (Exception e) {

        }
        if (mMaterialList.size() > 0) {
            // Only a lowercase "mp4" suffix counts as video; endsWith is case-sensitive, so
            // "clip.MP4" matches neither branch.
            if (mMaterialList.get(mDataIndex).endsWith("mp4")) {
                proportional_show_img_one.setVisibility(View.GONE);
                videoPlayer.setVisibility(View.VISIBLE);
                try {
                    mMediaPlayer.setDataSource(Environment.getExternalStorageDirectory() + "/proportionalPlay_one/" + mMaterialList.get(mDataIndex));
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                    // With one video, looping keeps it playing; with several, the completion
                    // listener advances instead. A player not made yet, or released, plays nothing.
                    if (mMaterialList.size() == 1) {
                        mMediaPlayer.setLooping(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (mMaterialList.get(mDataIndex).endsWith("png") || mMaterialList.get(mDataIndex).endsWith("jpg") || mMaterialList.get(mDataIndex).endsWith("bmp")
                    || mMaterialList.get(mDataIndex).endsWith("tif") || mMaterialList.get(mDataIndex).endsWith("pcx") || mMaterialList.get(mDataIndex).endsWith("tga") || mMaterialList.get(mDataIndex).endsWith("exif") || mMaterialList.get(mDataIndex).endsWith("fpx") || mMaterialList.get(mDataIndex).endsWith("svg") || mMaterialList.get(mDataIndex).endsWith("jpeg")) {
                // An image is decoded into a Bitmap and imgRunnable is scheduled 5 seconds later;
                // unlike video, the next step comes from this timer.
                proportional_show_img_one.setVisibility(View.VISIBLE);
                videoPlayer.setVisibility(View.GONE);
                Bitmap bitmap = MyDownLoad.getLocalBitmap(Environment.getExternalStorageDirectory() + "/proportionalPlay_one/" + mMaterialList.get(mDataIndex));
                proportional_show_img_one.setImageBitmap(bitmap);
                mImgHandler.postDelayed(imgRunnable, mImgTimer);
            }
            // The index moves on whatever the item type; with 2 entries at index 1, it becomes 2
            // and wraps to 0.
            mDataIndex++;
            if (mDataIndex >= mMaterialList.size()) {
                mDataIndex = 0;
            }
        }
    }

    /**
     * Same steps as isVideo for the second panel, with its own list, index, player, views, folder
     * "/proportionalPlay_two/" and timer, so the two panels advance independently.
     */
    private void isVideoTwo() {
        mImgHandlerTwo.removeCallbacks(imgRunnableTwo);
        try {
            mMediaPlayer1.reset();
        } catch (Exception e) {

        }
        if (mMaterialListTwo.size() > 0) {
            if (mMaterialListTwo.get(mDataIndexTwo).endsWith("mp4")) {
                proportional_show_img_two.setVisibility(View.GONE);
                proportional_video_player_two.setVisibility(View.VISIBLE);
                try {
                    Log.e("aaaaaaaaaa", Environment.getExternalStorageDirectory() + "/proportionalPlay_two/" + mMaterialListTwo.get(mDataIndexTwo));
                    mMediaPlayer1.setDataSource(Environment.getExternalStorageDirectory() + "/proportionalPlay_two/" + mMaterialListTwo.get(mDataIndexTwo));
                    mMediaPlayer1.prepare();
                    mMediaPlayer1.start();
                    if (mMaterialListTwo.size() == 1) {
                        mMediaPlayer1.setLooping(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (mMaterialListTwo.get(mDataIndexTwo).endsWith("png") || mMaterialListTwo.get(mDataIndexTwo).endsWith("jpg") || mMaterialListTwo.get(mDataIndexTwo).endsWith("bmp")
                    || mMaterialListTwo.get(mDataIndexTwo).endsWith("tif") || mMaterialListTwo.get(mDataIndexTwo).endsWith("pcx")
                    || mMaterialListTwo.get(mDataIndexTwo).endsWith("tga") || mMaterialListTwo.get(mDataIndexTwo).endsWith("exif") || mMaterialListTwo.get(mDataIndexTwo).endsWith("fpx") ||
                    mMaterialListTwo.get(mDataIndexTwo).endsWith("svg") || mMaterialListTwo.get(mDataIndexTwo).endsWith("jpeg")) {
                proportional_show_img_two.setVisibility(View.VISIBLE);
                proportional_video_player_two.setVisibility(View.GONE);
                Bitmap bitmap = MyDownLoad.getLocalBitmap(Environment.getExternalStorageDirectory() + "/proportionalPlay_two/" + mMaterialListTwo.get(mDataIndexTwo));
                proportional_show_img_two.setImageBitmap(bitmap);
                mImgHandlerTwo.postDelayed(imgRunnableTwo, mImgTimer);
            }

            mDataIndexTwo++;
            if (mDataIndexTwo >= mMaterialListTwo.size()) {
                mDataIndexTwo = 0;
            }
        }
    }

    /**
     * Called from onDestroy; each player is stopped, released and nulled, so later isVideo calls
     * fall into their catch blocks.
     */
    private void releasePlayer() {
        // Stops the periodic refresh and both image timers before releasing the players.
        keepHandler.removeCallbacks(keepRunnable);
        mImgHandler.removeCallbacks(imgRunnable);
        mImgHandlerTwo.removeCallbacks(imgRunnableTwo);
        if (mMediaPlayer1 != null) {
            mMediaPlayer1.stop();
            mMediaPlayer1.release();
            mMediaPlayer1 = null;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

}
