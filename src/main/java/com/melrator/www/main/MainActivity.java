/*
 * Startup screen that shows the device's hashed MAC address, asks for storage permission and
 * creates the proportional-play folders. It requests the program list from the presenter in every
 * onResume and retries every 18 s through keepRunnable. The first successful answer picks the
 * playback activity from its pattern value and stops the retries.
 */
package com.melrator.www.main;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.melrator.www.R;
import com.melrator.www.base.BaseActivity;
import com.melrator.www.downLoad.MyDownLoad;
import com.melrator.www.main.mode.dao.MainRequestBean;
import com.melrator.www.main.mode.dao.MainReturnBean;
import com.melrator.www.main.presenter.MainPresenter;
import com.melrator.www.main.view.IMainView;
import com.melrator.www.util.MD5;
import com.melrator.www.util.MacAddressUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class MainActivity extends BaseActivity implements IMainView {
    public static final String TAG = "MainActivity";
    private TextView tv_main_macaddress;
    private MainPresenter mMainPresenter;
    private String mMacAddress;
    public final static String PROPORTIONAL_PLAY_ONE = "/proportionalPlay_one";
    public final static String PROPORTIONAL_PLAY_TWO = "/proportionalPlay_two";
    /**
     * Path constants; the two proportional-play paths are passed to MyDownLoad.mkdirsFile in
     * onCreate and once the storage permission is granted.
     */
    public final static String FULLSCREENPLAY = "/FullScreenPlay";
    /**
     * Delay in milliseconds between retries of the program-list request.
     */
    private int mKeepTime = 18000;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        
        tv_main_macaddress = findViewById(R.id.tv_main_macaddress);
        mMacAddress = MacAddressUtil.getMacFromHardware(this);
        // The same hash that the full-screen activity displays, so both screens identify the
        // device the same way.
        tv_main_macaddress.setText(MD5.getMD5String(mMacAddress + "ymo"));
        
        // The permission request is asynchronous. The folders are made here when it is already
        // granted, and again once the grant arrives.
        andPermission();
        
        MyDownLoad.mkdirsFile(MainActivity.PROPORTIONAL_PLAY_ONE);
        MyDownLoad.mkdirsFile(MainActivity.PROPORTIONAL_PLAY_TWO);
        mMainPresenter = new MainPresenter(this);
        // Backup poll: it only fires if no successful answer has cancelled it within 18 s.
        keepHandler.postDelayed(keepRunnable, mKeepTime);
    }
    
    Handler keepHandler = new Handler();
    Runnable keepRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread because keepHandler was created there.
            getData();
            keepHandler.postDelayed(this, mKeepTime);
        }
    };
    
    private void getData() {
        MainRequestBean bean = new MainRequestBean();
        bean.setDevice_code(mMacAddress);
        mMainPresenter.getProgramList(this, bean);
    }
    
    @Override
    public void showDataSuccess(MainReturnBean data) {
        // Patterns "1" and "2" both open ThreePlaysActivity and "3" opens
        // ProportionalPlayActivity. Any other value starts nothing.
        if (data.getPattern().equals("1")) {
            Intent intent = new Intent(MainActivity.this, ThreePlaysActivity.class);
            startActivity(intent);
        } else if (data.getPattern().equals("2")) {
            Intent intent = new Intent(MainActivity.this, ThreePlaysActivity.class);
            startActivity(intent);
        } else if (data.getPattern().equals("3")) {
            Intent intent = new Intent(MainActivity.this, ProportionalPlayActivity.class);
            startActivity(intent);
        }
        // Polling stops after any successful answer, even one with an unmatched pattern. After
        // that, only onResume sends a new request.
        keepHandler.removeCallbacks(keepRunnable);
    }
    
    @Override
    public void showDataFail(String msg) {
    
    }
    
    @Override
    public void dismissProgressBarDialog() {
    
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        keepHandler.removeCallbacks(keepRunnable);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Requests the list at once instead of waiting for the first 18 s timer. Returning to this
        // screen asks again and can open a playback activity again.
        getData();
    }
    
    private void andPermission() {
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Runs once the grant arrives, covering the case where the folders could
                        // not be made in onCreate.
                        MyDownLoad.mkdirsFile(MainActivity.PROPORTIONAL_PLAY_ONE);
                        MyDownLoad.mkdirsFile(MainActivity.PROPORTIONAL_PLAY_TWO);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    // A refusal is ignored, and the screen keeps polling without the folders.
                    @Override
                    public void onAction(List<String> permissions) {
                    }
                })
                .start();
    }
    
    @Override
    public void notWork() {
    
    }
}
