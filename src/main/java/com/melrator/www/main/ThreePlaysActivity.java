/*
 * Plays local images and MP4 videos in several panes side by side, one pane per list of files, and
 * keeps those lists in step with a server. At start, and then every 18 s until an answer arrives,
 * it asks the presenter for the program list. A successful answer is parsed on a background
 * thread: each list's URLs are downloaded into numbered folders, the folders are copied to the
 * shown location, and the activity restarts itself. Message 17 makes the main-thread handler read
 * the shown folders into fileList and build one image view, texture view and MediaPlayer per pane.
 * Each pane then gets a repeating task that calls isData, tied to its player and completion
 * listener through pane-numbered fileIndexMap, timeMap and mMediaPlayerList.
 */
package com.melrator.www.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrator.www.R;
import com.melrator.www.base.BaseActivity;
import com.melrator.www.downLoad.MyDownLoad;
import com.melrator.www.main.mode.dao.MainRequestBean;
import com.melrator.www.main.mode.dao.MainReturnBean;
import com.melrator.www.main.mode.interfaces.PermissionsResult;
import com.melrator.www.main.presenter.PlayPresenter;
import com.melrator.www.main.view.IMainView;
import com.melrator.www.util.FileUtil;
import com.melrator.www.util.MD5;
import com.melrator.www.util.MacAddressUtil;
import com.melrator.www.util.PreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreePlaysActivity extends BaseActivity implements IMainView, PermissionsResult {

    private final String TAG = getClass().getName();
    private TextView mTvShowMacaddress;//展示mac地址
    private String mMacAddress;

    public static final String OVERALL_VIEW_DOWNLOAD = "/OverallViewDownLoad";//下载根地址
    public static final String OVERALL_VIEW_SHOW = "/OverallViewSHOW";
    public static final String PLAY_ELEMENT = "/ThreePlay", RESOLUTION = "resolution";//分辨率
    /**
     * A relative path, so pane N reads its files from "sdcard/OverallViewSHOW/ThreePlayN"; the
     * numbering starts at 1, as the download folders do.
     */
    public static final String SDCARD_PATH = "sdcard" + OVERALL_VIEW_SHOW + PLAY_ELEMENT;
    private PlayPresenter mPlayPresenter;
    /**
     * In milliseconds: 18000 ms gives a new program-list request every 18 s.
     */
    private int mKeepTime = 18000;//定时重新请求列表的间隔
    /**
     * 1000 * 60 * 1 ms, so a keepalive goes out once a minute.
     */
    private final int mKeepaliveDeviceTimer = 1000 * 60 * 1;

    private ArrayList<MediaPlayer> mMediaPlayerList = new ArrayList<>();//新建多个播放器
    private ArrayList<Surface> SurfaceList = new ArrayList<>();//存放surface
    private ArrayList<String> mediaPlayerHashCode = new ArrayList<>();//播放器hash值

    /**
     * Runs the per-pane display tasks; showDataSuccess replaces it with a 10-thread pool.
     */
    private ScheduledExecutorService mScheduledExecutorService = Executors.newScheduledThreadPool(6);

    int maxListSize;//list的大小
    /**
     * One URL list per "bN" key of the server answer, in key order.
     */
    ArrayList<ArrayList<String>> maxlist = new ArrayList<>();//存放所有地址
    File overallDownloadPath = new File(Environment.getExternalStorageDirectory().getPath() + OVERALL_VIEW_DOWNLOAD);
    File overallShowPath = new File(Environment.getExternalStorageDirectory().getPath() + OVERALL_VIEW_SHOW);
    /**
     * Both are incremented once for each texture that becomes available.
     */
    int postion = 0, index = -1;

    /**
     * Local file paths per pane, indexed by pane number; isData and the completion listener read
     * from it.
     */
    ArrayList<ArrayList<String>> fileList = new ArrayList<>();//存放每一个列表文件

    /**
     * Pane number to the repeating isData task; it is also the lock that orders storing and
     * cancelling those tasks.
     */
    private ConcurrentHashMap<Integer, Future> timeMap = new ConcurrentHashMap<>();//timer控制类
    private Map<Integer, Integer> fileIndexMap = new ConcurrentHashMap<>();//每一个列表文件显示的下标

    /**
     * Stays 0 until the first dismissProgressBarDialog or notWork call builds the panes, then 1, so
     * that build happens once per activity instance.
     */
    int type = 0;

    /**
     * One entry per pane, filled by layout and indexed by pane number in isData.
     */
    private TextureView[] textureView;
    private ImageView[] imageView;
    /**
     * Holds the Surface made for the most recently available texture.
     */
    Surface surface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_three_plays);
        initWidget();
        setInitTVText();
        setInitUIState();
        onClick();
        mPlayPresenter = new PlayPresenter(this);
        // The folders, the first request and both repeating posts happen only when checkPermission
        // returns true.
        if (checkPermission()) {
            //创建文件夹
            MyDownLoad.mkdirsFile(OVERALL_VIEW_DOWNLOAD);
            MyDownLoad.mkdirsFile(OVERALL_VIEW_SHOW);
            getNetWorkData();
            // Starts the 18 s polling; keepRunnable then reposts itself.
            keepHandler.postDelayed(keepRunnable, mKeepTime);
            keepaliveDeviceHandler.postDelayed(keepaliveDeviceRunnable, mKeepaliveDeviceTimer);
        }
    }

    /**
     * Holds the inflated pane views; its orientation is set by messages 22 and 23.
     */
    private LinearLayout ll_three_content;
    /**
     * Shows download progress; visible only between messages 19 and 21.
     */
    private TextView tv_show_down_pro;
    private int position;

    /**
     * 初始化控件
     */
    private void initWidget() {
        mTvShowMacaddress = findViewById(R.id.tv_three_show_macaddress);
        ll_three_content = findViewById(R.id.ll_three_content);
        tv_show_down_pro = findViewById(R.id.tv_show_down_pro);
    }

    /**
     * 设置初始化TV文字
     */
    private void setInitTVText() {
        // The raw MAC is also sent as the device code in every request.
        mMacAddress = MacAddressUtil.getMacFromHardware(this);
        // What is shown is the MD5 of the MAC with a fixed suffix, not the MAC itself.
        mTvShowMacaddress.setText(MD5.getMD5String(mMacAddress + "ymo"));
    }

    /**
     * 设置权限回调
     */
    private void onClick() {
        setPermissionsResult(this);
    }

    /**
     * 设置初始时UI的状态
     */
    private void setInitUIState() {
        // Hidden until a download starts and sends message 19.
        tv_show_down_pro.setVisibility(View.GONE);
        // Stays up until message 17 dismisses it.
        mProgressBarDialog.show();
    }


    /**
     * Created while the activity is constructed, so it posts to the main thread.
     */
    Handler keepHandler = new Handler();
    Runnable keepRunnable = new Runnable() {
        @Override
        public void run() {
            getNetWorkData();
            // Reposting from inside run keeps the request repeating until removeCallbacks stops
            // it.
            keepHandler.postDelayed(this, mKeepTime);
        }
    };
    Handler keepaliveDeviceHandler = new Handler();
    Runnable keepaliveDeviceRunnable = new Runnable() {
        @Override
        public void run() {
            keepaliveDevice();
            // Same self-reposting pattern as keepRunnable, with a one-minute period.
            keepaliveDeviceHandler.postDelayed(this, mKeepaliveDeviceTimer);
        }
    };

    /**
     * Stops polling, rebuilds the executor and starts parsing on a background thread; shutdownNow
     * interrupts tasks still running in the old pool. A response that cannot be read rebuilds the
     * panes from the shown files and polls again.
     */
    @Override
    public void showDataSuccess(final MainReturnBean mainReturnBean) {
        // Both lists are refilled from the new answer below.
        maxlist.clear();
        fileList.clear();
        mScheduledExecutorService.shutdownNow();
        mScheduledExecutorService = Executors.newScheduledThreadPool(10);
        //将每个列表当前显示的下标清空
        fileIndexMap.clear();
        // Back to 0 so that a later dismissProgressBarDialog or notWork builds the panes again.
        type = 0;
        // Polling stops while the answer is processed; the JSON failure path and the restarted
        // activity post it again.
        keepHandler.removeCallbacks(keepRunnable);
        new Thread(new Runnable() {
            @Override
            public void run() {

                for (int i = 0; i < timeMap.size(); i++) {
                    timeMap.get(i).cancel(true);
                    mMediaPlayerList.get(i).stop();
                    mMediaPlayerList.get(i).release();
                }
                // Cleared only now, so that the loop above stops and releases the old players.
                timeMap.clear();
                mMediaPlayerList.clear();
                fileIndexMap = new ConcurrentHashMap<>();
                try {
                    //创建一个json对象解析外部json
                    JSONObject json = new JSONObject(mainReturnBean.getMaterial());
                    Log.e("mainReturnBean", mainReturnBean.getResolution());
                    String mResolution = mainReturnBean.getResolution();
                    PreferenceUtil.setStringValue(ThreePlaysActivity.this, RESOLUTION, mResolution);
                    // The download folder is emptied so that files from an earlier list do not mix
                    // with the new ones.
                    if (overallDownloadPath.exists()) {
                        MyDownLoad.deleteDirWithFile(overallDownloadPath);
                    }
                    MyDownLoad.mkdirsFile(OVERALL_VIEW_DOWNLOAD);
                    Log.e("pathhhh", json.length() + "");
                    // Counts from 1 so that the folder number matches the key: with three keys, i
                    // runs 1, 2, 3 and reads "b1" to "b3" into ThreePlay1 to ThreePlay3.
                    for (int i = 1; i < json.length() + 1; i++) {
                        Log.e("pathhhh", OVERALL_VIEW_DOWNLOAD + PLAY_ELEMENT + i);
                        //每一个大列表建一个文件夹
                        MyDownLoad.mkdirsFile(OVERALL_VIEW_DOWNLOAD + PLAY_ELEMENT + i);
                        ArrayList<String> list = new ArrayList<>();
                        //获取里面列表
                        JSONArray array = new JSONArray(json.optString("b" + i));
                        for (int j = 0; j < array.length(); j++) {
                            // Message 19 makes the progress text visible, once for each URL.
                            Message message = Message.obtain();
                            message.what = 19;
                            handler.sendMessage(message);
                            list.add(array.optString(j));

                            // Each download reports progress through message 20, carrying n, and
                            // its end through message 21, which hides the text again.
                            MyDownLoad.downloadNet(ThreePlaysActivity.this, array.optString(j), OVERALL_VIEW_DOWNLOAD + PLAY_ELEMENT + i, new MyDownLoad.textResult() {
                                public void result(int n) {
                                    final Message message = Message.obtain();
                                    message.what = 20;
                                    message.obj = n;
                                    handler.sendMessage(message);
                                }

                                public void end() {
                                    final Message message = Message.obtain();
                                    message.what = 21;
                                    handler.sendMessage(message);
                                }
                            });
                        }
                        maxlist.add(list);
                    }
                    // The saved count tells message 17 how many numbered folders to read.
                    PreferenceUtil.setStringValue(ThreePlaysActivity.this, "size", maxlist.size() + "");
                    // Pattern "3" stores "1", which makes layout weight the first two panes 1:2;
                    // any other pattern stores "2", which gives equal panes.
                    if (mainReturnBean.getPattern().equals("3")) {
                        PreferenceUtil.setStringValue(ThreePlaysActivity.this, "wight", "1");

                    } else {
                        PreferenceUtil.setStringValue(ThreePlaysActivity.this, "wight", "2");
                    }
                    // Only once the scan reports back are the downloaded folders copied over the
                    // shown ones.
                    MyDownLoad.scanFile(ThreePlaysActivity.this, Environment.getExternalStorageDirectory().getPath(), new MyDownLoad.scanResult() {
                        public void result() {
                            Message message1 = Message.obtain();
                            message1.what = 17;
                            handler.sendMessage(message1);
                            Log.e("testttttaaaaaaaaa", "aassddwwd");
                            MyDownLoad.deleteDirWithFile(overallShowPath);
                            MyDownLoad.mkdirsFile(OVERALL_VIEW_SHOW);
                            FileUtil.copyFolder(Environment.getExternalStorageDirectory().getPath() + OVERALL_VIEW_DOWNLOAD, Environment.getExternalStorageDirectory().getPath() + OVERALL_VIEW_SHOW);
                            // Stores a digest of the returned list next to the new files.
                            PreferenceUtil.setStringValue(ThreePlaysActivity.this, "MD5", MD5.getArray(mainReturnBean.getList()));
                            // A fresh instance builds its panes from the copied folders; finish
                            // closes this one, and its onDestroy stops its tasks and players.
                            startActivity(new Intent(ThreePlaysActivity.this, ThreePlaysActivity.class));
                            finish();
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    // With an unreadable answer, the panes are rebuilt from the files already
                    // shown and polling starts again.
                    handler.sendEmptyMessage(17);
                    keepHandler.postDelayed(keepRunnable, mKeepTime);
                }
            }
        }).start();

    }

    @Override
    public void callPermissionsSuccess() {
        Log.e(TAG, "权限成功");
    }

    @Override
    public void callPermissionsFail() {
        Log.e(TAG, "权限失败");
    }

    /**
     * Puts one 0 per pane into indexList.
     */
    private void setList(int size) {
        indexList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            indexList.add(0);
        }
    }


    /**
     * Builds one item view per pane and sizes it by the saved resolution. If width is below
     * height, panes share the height with a height of 0 and a weight; if width is above height,
     * they share the width instead; if the two are equal, no layout parameters are set. When
     * "wight" is "1", only panes 0 and 1 get weights, 1 and 2, so with two panes the second takes
     * two thirds of the length.
     */
    private void layout() {
        ll_three_content.removeAllViews();
        imageView = new ImageView[maxListSize];
        textureView = new TextureView[maxListSize];
        for (int i = 0; i < maxListSize; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_three_play, null);
            final ImageView iv_item_three_play = view.findViewById(R.id.iv_item_three_play);
            imageView[i] = iv_item_three_play;
            TextureView tt_item_three_play = view.findViewById(R.id.tt_item_three_play);
            // Read again for each pane; all panes get the same values.
            int resolution[] = getResolution();
            textureView[i] = tt_item_three_play;
            if (PreferenceUtil.getStringValue(this, "wight").equals("1")) {
                if (i == 0 && resolution[0] < resolution[1]) {
                    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
                } else if (i == 0 && resolution[0] > resolution[1]) {
                    view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
                }

                if (i == 1 && resolution[0] < resolution[1]) {
                    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2.0f));
                } else if (i == 1 && resolution[0] > resolution[1]) {
                    view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f));
                }
            } else {
                Log.e("iiiiiiiiiiiiiiiii", i + "__" + resolution[0] + resolution[1]);
                if (resolution[0] < resolution[1]) {
                    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
                } else if (resolution[0] > resolution[1]) {
                    view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
                }
            }

            ll_three_content.addView(view);
        }
    }

    /**
     * Creates one player per texture view and adds it to mMediaPlayerList in pane order, so that
     * index i of the list is the player of pane i, which isData and the completion listener rely
     * on. A player gets its surface and completion listener only when its texture becomes
     * available.
     */
    private void initVideo() {
        mediaPlayerHashCode.clear();
        for (int i = 0; i < textureView.length; i++) {
            final MediaPlayer mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayerList.add(mMediaPlayer);
            mediaPlayerHashCode.add(mMediaPlayer.hashCode() + "");
            final int finalI = i;
            textureView[finalI].setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    postion++;
                    index++;

                    //给surface设置参数
                    ThreePlaysActivity.this.surface = new Surface(surface);

                    //设置播放的surface
                    try {
                        Log.e("tag", "" + mMediaPlayer.hashCode());
                        mMediaPlayer.setSurface(ThreePlaysActivity.this.surface);

                        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Only the pane whose player just finished moves its next index
                                // forward by one, wrapping to 0, and gets a new display task. It
                                // returns at the first pane that has no entry yet.
                                for (int index = 0; index < mMediaPlayerList.size(); index++) {
                                    Log.e("dddssss", "------------" + index);
                                    if (fileIndexMap.get(index) == null) {
                                        return;
                                    }
                                    if (!mMediaPlayerList.get(index).equals(mp)) {
                                        continue;
                                    }
                                    // Example: with three files and a finished video at index 1, i
                                    // becomes 2; at index 2, i becomes 3, which wraps to 0.
                                    int i = fileIndexMap.get(index) + 1;
                                    if (i >= fileList.get(index).size()) {
                                        i = 0;
                                    }
                                    fileIndexMap.put(index, i);

                                    Log.e("dddssss", "------------" + i);
                                    if (mMediaPlayerList.get(index).equals(mp)) {
                                        final int finalIndex = index;
                                        // The task runs at once and then every 10 s. If the next
                                        // file is a video, isData cancels the task again, so the
                                        // next move comes from this listener. The lock keeps
                                        // isData from looking for the task before it is stored.
                                        synchronized (timeMap) {
                                            ScheduledFuture future = mScheduledExecutorService.scheduleAtFixedRate(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            isData(finalIndex, fileIndexMap.get(finalIndex));
                                                        }
                                                    },
                                                    0,
                                                    10,
                                                    TimeUnit.SECONDS);
                                            timeMap.put(index, future);
                                        }

                                    }
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e("aaaaaaaaaaaaaaa", "" + ThreePlaysActivity.this.surface.hashCode());
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Returning true lets the texture view release the texture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
        }
    }

    ArrayList<Integer> indexList;

    /**
     * Gives every pane index 0 and a task that runs isData at once and then every 10 s. Expects
     * fileList, the views and the players to exist already, as message 17 builds them first.
     */
    private void initUi() {
        System.out.println(fileList.toString());
        for (int i = 0; i < fileList.size(); i++) {
            // A copy of i, because the loop variable itself cannot be captured by the inner class.
            final int dirIndex = i;
            fileIndexMap.put(dirIndex, 0);
            // One extra Handler per pane is added to handlersList.
            handlersList.add(new Handler());
            // Stored under the lock that isData takes, before the task's first run can look for it.
            synchronized (timeMap) {
                ScheduledFuture future = mScheduledExecutorService.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        isData(dirIndex, fileIndexMap.get(dirIndex));
                    }
                }, 0, 10, TimeUnit.SECONDS);
                timeMap.put(i, future);
            }

        }
    }

    /**
     * Removes, in place, every later copy of an element and keeps its first occurrence. Walking j
     * downward from the end means a removal never shifts an element that is still to be checked.
     * Example: [a, b, a, c, b] gives [a, b, c, b] after i = 0 and [a, b, c] after i = 1; the list
     * passed in is returned.
     */
    public static ArrayList removeDuplicate_1(ArrayList list) {
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(i).equals(list.get(j))) {
                    list.remove(j);
                }
            }
        }
        return list;
    }

    class ImgRunnable implements Runnable {

        @Override
        public void run() {

        }
    }


    /**
     * Sends only the device code, through the presenter.
     */
    private void keepaliveDevice() {
        MainRequestBean mainRequestBean = new MainRequestBean();
        mainRequestBean.setDevice_code(mMacAddress);
        mPlayPresenter.keepaliveDevice(this, mainRequestBean);
    }

    @Override
    public void dismissProgressBarDialog() {
        // Runs once per instance; type is set to 1 below.
        if (type == 0) {
            String mResolution = PreferenceUtil.getStringValue(ThreePlaysActivity.this, RESOLUTION);
            // The resolution is saved as "W*H"; the asterisk is escaped because split takes a
            // regular expression. Example: "1080*1920" gives width 1080 and height 1920.
            String[] split = mResolution.split("\\*");
            if (split.length > 0) {
                int width = Integer.parseInt(split[0]);
                int height = Integer.parseInt(split[1]);
                Log.e("qqqqqqqqqqqqqqqqq", width + "~~~~~~~~~~~" + height);
                // 1080 < 1920 sends 22, so the panes stack vertically; "1920*1080" sends 23 for a
                // row.
                if (width < height) {
                    Message message = Message.obtain();
                    message.what = 22;
                    handler.sendMessage(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 23;
                    handler.sendMessage(message);
                }
            }
            // Sent after 22 or 23 on the same handler, so the orientation is set before message 17
            // builds the panes.
            Message message = Message.obtain();
            message.what = 17;
            handler.sendMessage(message);
            type = 1;
        }
    }


    /**
     * Same as dismissProgressBarDialog, but an empty width or height part falls back to 1920*1080,
     * which gives a horizontal layout.
     */
    @Override
    public void notWork() {
        if (type == 0) {
            String mResolution = PreferenceUtil.getStringValue(ThreePlaysActivity.this, RESOLUTION);
            String[] split = mResolution.split("\\*");
            if (split != null && split.length > 0) {
                int width = 0, height = 0;
                // Example: "*1080" splits into "" and "1080", so 1920 by 1080 is used and message
                // 23 sets a horizontal row.
                if (split[0].equals("") || split[1].equals("")) {
                    width = 1920;
                    height = 1080;
                } else {
                    width = Integer.parseInt(split[0]);
                    height = Integer.parseInt(split[1]);
                }

                Log.e("qqqqqqqqqqqqqqqqq", width + "~~~~~~~~~~~" + height);
                if (width < height) {
                    Message message = Message.obtain();
                    message.what = 22;
                    handler.sendMessage(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 23;
                    handler.sendMessage(message);
                }
            }
            Message message = Message.obtain();
            message.what = 17;
            handler.sendMessage(message);
            type = 1;
        }
    }

    /**
     * Runs on the main thread; background threads and executor tasks send it numbered messages for
     * every view change.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 17) {
                mProgressBarDialog.dismiss();
                // Emptied first so the list is rebuilt from the folders, not added to.
                fileList.clear();
                // An empty size means no list has been saved yet, so no panes are built; nor are
                // they on a closed screen, whose tasks and players are gone.
                if (PreferenceUtil.getStringValue(ThreePlaysActivity.this, "size").equals("") || isDestroyed()) {
                    return;
                }
                maxListSize = Integer.valueOf(PreferenceUtil.getStringValue(ThreePlaysActivity.this, "size"));
                Log.e("maxListSize", maxListSize + "");
                // For each saved list, reads the file names of its shown folder into full paths
                // for that pane.
                for (int i = 0; i < maxListSize; i++) {

                    ArrayList<String> model = new ArrayList<>();
                    // Pane 0 reads "sdcard/OverallViewSHOW/ThreePlay1", pane 1 reads "ThreePlay2",
                    // and so on.
                    File[] files = new File(SDCARD_PATH + (i + 1)).listFiles();
                    String str = MyDownLoad.getFileName(files);
                    // getFileName gives the names joined by commas, so splitting on "," yields one
                    // entry per file.
                    String[] array = str.split(",");
                    for (int j = 0; j < array.length; j++) {
                        Log.e("testsssss", SDCARD_PATH + (i + 1) + "/" + array[j]);
                        model.add(SDCARD_PATH + (i + 1) + "/" + array[j]);

                    }
                    fileList.add(model);
                }
                Log.e("fileListfileList", fileList.size() + "");
                // Order matters: layout makes the view arrays that initVideo walks, and initVideo
                // fills the player list before initUi starts the tasks that use it.
                setList(fileList.size());
                layout();
                initVideo();
                initUi();
            } else if (msg.what == 18) {
                // Expects "folder,,index", where either part may be the text "null". Example:
                // "2,,5" shows file 5 of pane 2, and "null,,5" does nothing.
                String strPosition = (String) msg.obj;
                String[] strings = strPosition.split(",,");
                if (!strings[0].equals("null") && !strings[1].equals("null")) {
                    isData(Integer.valueOf(strings[0]), Integer.valueOf(strings[1]));
                }
            } else if (msg.what == 19) {
                Log.e("ssssssssssssssss", "1111111111111111aaa");
                tv_show_down_pro.setVisibility(View.VISIBLE);
            } else if (msg.what == 20) {
                Log.e("aaaaaaaaaaaaa", "ssssssssssss");
                tv_show_down_pro.setText(msg.obj + "");
            } else if (msg.what == 21) {
                tv_show_down_pro.setVisibility(View.GONE);
            } else if (msg.what == 22) {

                Log.e("aaaaaaaaaaaa", "~~~~~~~~~~~~");
                ll_three_content.setOrientation(LinearLayout.VERTICAL);
            } else if (msg.what == 23) {
                Log.e("aaaaaaaaaaaaaaa", "122222222222");
                ll_three_content.setOrientation(LinearLayout.HORIZONTAL);
            }
        }
    };

    /**
     * initUi adds one Handler per pane to this list.
     */
    private ArrayList<Handler> handlersList = new ArrayList<>();
    private Map<Integer, Runnable> runnableMap = new HashMap<>();


    /**
     * Filled by initTimerList, one timer per call step.
     */
    private ArrayList<CountDownTimer> mTimeList = new ArrayList<>();

    /**
     * Creates size timers of 5 s each that tick every second and restart themselves on finishing,
     * so once started each runs until cancelled. They are only created here, not started.
     */
    private void initTimerList(int size) {
        //创建定时器
        for (int i = 0; i < size; i++) {
            CountDownTimer timer = new CountDownTimer(5000, 1000) {
                @Override

                public void onTick(long millisUntilFinished) {


                }

                @Override
                public void onFinish() {
                    start();
                }
            };
            mTimeList.add(timer);
        }
    }

    /**
     * Runs on executor threads, so view changes are posted to the views. Only names ending in mp4,
     * png, jpg, bmp or jpeg, matched case-sensitively, show anything, and only images and videos
     * that cannot be played move the index forward here.
     */
    private void isData(final int indexFolder, int index) {
        // An empty list means no panes are built yet, so there is nothing to show.
        if (fileList.isEmpty()) {
            return;
        }
        // The index comes from fileIndexMap and always lies within the pane's list, because each
        // step wraps it to 0.
        final String url = fileList.get(indexFolder).get(index);
        // The checks compare the end of the whole path, so "clip.MP4" matches neither kind and
        // leaves the index as it was.
        if (url.endsWith("mp4")) {//如果是视频文件
            //将视频播放
            textureView[indexFolder].post(new Runnable() {
                @Override
                public void run() {
                    textureView[indexFolder].setVisibility(View.VISIBLE);
                }
            });
            imageView[indexFolder].post(new Runnable() {
                @Override
                public void run() {
                    imageView[indexFolder].setVisibility(View.GONE);
                }
            });
            // reset makes the player take a new source even if it played one before.
            mMediaPlayerList.get(indexFolder).reset();
            try {
                mMediaPlayerList.get(indexFolder).setDataSource(fileList.get(indexFolder).get(index));
                mMediaPlayerList.get(indexFolder).prepare();
                mMediaPlayerList.get(indexFolder).start();
                //视频播放后将定时器删除；播放不了时定时器留着，下一次显示下一个文件
                synchronized (timeMap) {
                    if (timeMap.get(indexFolder) != null)
                        timeMap.get(indexFolder).cancel(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A video that cannot play is skipped: with three files and index 2, (2 + 1) % 3
                // gives 0. The task stays, so the next file shows within 10 s.
                fileIndexMap.put(indexFolder, (index + 1) % fileList.get(indexFolder).size());
            }


        } else if (url.endsWith("png") || url.endsWith("jpg") || url.endsWith("bmp") || url.endsWith("jpeg")) {//如果是图片文件
            imageView[indexFolder].post(new Runnable() {
                @Override
                public void run() {
                    imageView[indexFolder].setVisibility(View.VISIBLE);
                }
            });
            textureView[indexFolder].post(new Runnable() {
                @Override
                public void run() {
                    textureView[indexFolder].setVisibility(View.GONE);
                }
            });
            System.out.println(url);
            // The bitmap is decoded here, on the executor thread; only setting it on the view is
            // posted.
            final Bitmap bm = MyDownLoad.getLocalBitmap(url);
            imageView[indexFolder].post(new Runnable() {
                @Override
                public void run() {
                    imageView[indexFolder].setImageBitmap(bm);
                }
            });
            // Moves past the image so that the next run, 10 s later, shows the following file;
            // after the last file it starts again at 0.
            index++;
            if (index >= fileList.get(indexFolder).size()) {
                index = 0;
            }
            fileIndexMap.put(indexFolder, index);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both repeating posts are removed so no request runs after the screen is gone.
        keepHandler.removeCallbacks(keepRunnable);
        keepaliveDeviceHandler.removeCallbacks(keepaliveDeviceRunnable);
        // The panes' tasks and players go with the screen.
        mScheduledExecutorService.shutdownNow();
        for (MediaPlayer player : mMediaPlayerList) {
            player.release();
        }
    }

    /**
     * 获取分辨率
     *
     * @return
     */
    private int[] getResolution() {
        String resolutions = PreferenceUtil.getStringValue(this, RESOLUTION);
        // Expects "W*H"; index 0 is width and index 1 is height, and layout compares the two to
        // choose an orientation. Where none was saved, 1920*1080 is taken, as in notWork.
        if (resolutions.equals("")) {
            resolutions = "1920*1080";
        }
        // Example: "1080*1920" becomes {1080, 1920}.
        String[] split = resolutions.split("\\*");
        int[] wh = new int[split.length];
        if (split.length > 0) {
            wh[0] = Integer.parseInt(split[0]);
            wh[1] = Integer.parseInt(split[1]);
        }
        return wh;
    }

    /**
     * 请求接口获取数据
     */
    private void getNetWorkData() {
        Log.e("testssss", "aaaaaaa111111aa");
        MainRequestBean mMainRequestBean = new MainRequestBean();
        mMainRequestBean.setDevice_code(mMacAddress);
        mPlayPresenter.getProgramList(this, mMainRequestBean);

    }

    /**
     * A failed request changes nothing here; the panes keep showing the current files and polling
     * keeps its schedule.
     */
    @Override
    public void showDataFail(String fail) {
    }

}
