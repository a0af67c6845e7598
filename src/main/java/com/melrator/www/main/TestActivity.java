/*
 * A test screen whose single button downloads one fixed video URL into the external storage root
 * under the name "test" with the OkDownload library. download builds a DownloadTask, enqueues it
 * with a speed-reporting listener whose callbacks only log, and keeps the task in a field so
 * onDestroy can cancel it.
 */
package com.melrator.www.main;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.melrator.www.R;
import com.melrator.www.base.BaseActivity;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import java.io.File;
import java.util.List;
import java.util.Map;

public class TestActivity  extends BaseActivity{
    /**
     * Each click builds and enqueues a new task and replaces the one held in the field.
     */
    Button bt_download;
    String TAG = "TestActivity.this";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity);
        bt_download = findViewById(R.id.bt_download);
        bt_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file name is fixed, so every click targets the same file in the storage
                // root.
                download("test","http://static.media-host.example//3fff7567-5c18-4027-8a95-14c49e32874c.mp4");
            }
        });
    }
    /**
     * Held in a field so the task outlives the click handler, until the screen closes.
     */
    private DownloadTask task;
    private void download(String fileName,String url) {

        // The file lands directly in the external storage root, as parentFile plus the given file
        // name.
        File parentFile = Environment.getExternalStorageDirectory();
        Log.d(TAG, "parentFile: " + parentFile.getPath());
        task = new DownloadTask.Builder(url, parentFile)
                // 文件名
                .setFilename(fileName)
                // 回调的最小触发间隔(毫秒)
                .setMinIntervalMillisCallbackProcess(30)
                // 已下载完成的文件不跳过，重新下载
                .setPassIfAlreadyCompleted(false)
                // 设置下载的优先级
                .setPriority(10)
                .build();
        // enqueue returns at once and runs the download in the background; the listener methods
        // below are called as it proceeds.
        task.enqueue(new DownloadListener4WithSpeed() {

            @Override
            public void taskStart(DownloadTask task) {
                Log.d(TAG, "taskStart: " + task.getId());
            }

            @Override
            public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {
                Log.d(TAG, "connectStart: ");
            }

            @Override
            public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {
                Log.d(TAG, "connectEnd: ");
            }

            @Override
            public void infoReady(DownloadTask task, BreakpointInfo info, boolean fromBreakpoint, Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                Log.d(TAG, "infoReady: ");
            }

            @Override
            public void progressBlock(DownloadTask task, int blockIndex, long currentBlockOffset, SpeedCalculator blockSpeed) {
                Log.d(TAG, "progressBlock: ");
            }

            @Override
            public void progress(DownloadTask task, long currentOffset, SpeedCalculator taskSpeed) {
                // currentOffset counts bytes downloaded so far for the whole task; the log joins
                // it to the speed text without separators.
                Log.d(TAG, "current"+currentOffset+"progress: "+taskSpeed.speed());
            }

            @Override
            public void blockEnd(DownloadTask task, int blockIndex, BlockInfo info, SpeedCalculator blockSpeed) {
                Log.d(TAG, "blockEnd: ");
            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator taskSpeed) {
                // Called for success, cancel and error alike; cause and realCause tell them apart.
                Log.d(TAG, "taskEnd: " + cause, realCause);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // task stays null if the button was never clicked, hence the check; only the most recent
        // task is cancelled.
        if (task != null) {
            task.cancel();
        }
    }
}
