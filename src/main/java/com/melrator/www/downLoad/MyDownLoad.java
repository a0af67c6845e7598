/*
 * Static helpers for media kept under external storage: a resumable background download through
 * OkDownload, a blocking URLConnection download that reports byte progress, media-scanner
 * requests, directory creation, listing and clearing of files, and bitmap loading from a path.
 * Paths are built by appending caller strings straight onto the external storage root, so callers
 * pass them with a leading slash. The blocking download and the scan report back through the small
 * callback interfaces declared here.
 */
package com.melrator.www.downLoad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class MyDownLoad {


  /**
   * External storage root, read once when the class loads; in this file it only feeds the log
   * message in mkdirsFile.
   */
  static   File parentFile = Environment.getExternalStorageDirectory();

    private Context context;
   private static File data = null;

    //断点续传下载
    public static void downLoad(String urls, String path,String name){

        Log.e("urlsurlsurls",urls);
        Log.e("urlsurlsurls",path);
        Log.e("urlsurlsurls",name);
       File fileData = Environment.getExternalStorageDirectory();
        File file =new File(fileData, path);
        if(!file.exists()){
            file.mkdirs();
        }
        Log.e("urlsurlsurls",file.getPath());




        // Saves as name inside storage root + path. Progress callbacks come at most every 30 ms.
        // setPassIfAlreadyCompleted(false) downloads again even when a completed copy exists, and
        // priority 10 ranks it in OkDownload's queue.
        DownloadTask task = new DownloadTask.Builder(urls, file).setFilename(name).setMinIntervalMillisCallbackProcess(30).setPassIfAlreadyCompleted(false).setPriority(10).build();
        task.setRedirectLocation(urls);

        // enqueue returns at once; the listener methods below run later as the transfer moves
        // through connect, block progress and end.
        task.enqueue(new DownloadListener4WithSpeed() {
            @Override
            public void taskStart(DownloadTask task) {
                Log.d("ContentValues", "taskStart: "+task.getId());

            }

            @Override
            public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {
                Log.d("ContentValues", "connectStart: ");
            }

            @Override
            public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {
                Log.d("ContentValues", "connectEnd: ");
            }

            @Override
            public void infoReady(DownloadTask task, BreakpointInfo info, boolean fromBreakpoint, Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                Log.d("ContentValues", "infoReady: ");
            }

            @Override
            public void progressBlock(DownloadTask task, int blockIndex, long currentBlockOffset, SpeedCalculator blockSpeed) {
                Log.d("ContentValues", "progressBlock: ");
            }

            @Override
            public void progress(DownloadTask task, long currentOffset, SpeedCalculator taskSpeed) {
                Log.d("ContentValues", "progress: "+taskSpeed.speed());
            }

            @Override
            public void blockEnd(DownloadTask task, int blockIndex, BlockInfo info, SpeedCalculator blockSpeed) {
                Log.d("ContentValues", "blockEnd: ");
            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator taskSpeed) {
                //下载在断点信息建立前失败时没有信息
                float reality = task.getInfo() == null ? 0 : (float) task.getInfo().getTotalOffset() / task.getInfo().getTotalLength();//计算完成百分比
                // Percent done from the breakpoint info, or 0 when the task failed before that
                // info existed; for example, 512 of 1024 bytes gives 0.5, which becomes 50.
                int progress = (int) (reality * 100);
                System.out.println(progress);
                System.out.println(cause == EndCause.CANCELED);
                Log.d("ContentValues", "cause: "+cause.toString());
                Log.d("ContentValues", "taskEnd: ");
                if (realCause != null) {
                    Log.d("ContentValues", "realCause: "+realCause.getMessage());
                }
            }
        });
    }

    /**
     * Asks the media scanner to index one path, with no MIME type given. The callback runs only
     * when the scan completes; if scanFile itself throws, the error is printed and the callback
     * never runs.
     */
    public static void scanFile(Context context, String filePath, scanResult callback) {
        try {
            MediaScannerConnection.scanFile(context, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    callback.result();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Completion hook for scanFile; it carries no path or Uri.
     */
    public interface scanResult{
        void result();
    }


    /**
     * Blocks the calling thread until the whole response body is read, so callers must run it off
     * the main thread. mContext is not read. The target directory must already exist, or opening
     * the output fails with FileNotFoundException.
     */
    public  static void downloadNet(Context mContext, final String url, String path, textResult callback) {
        //1,确定将要保存的文件的路径。
        String destFileDir = Environment.getExternalStorageDirectory() + "";
        InputStream is = null;
        // Read buffer; each loop pass copies at most this many bytes.
        byte[] buf = new byte[1204];
        int len = 0;
        FileOutputStream fos = null;

        try {
            URL uu = new URL(url);

            URLConnection conn = uu.openConnection();

            is = conn.getInputStream();


            String[] split = url.split("/");

            String name = split[split.length - 1];

            File file = new File(destFileDir + path + "/" + name);
            // Any earlier file of that name is removed, so the new download replaces it rather
            // than adding to it.
            if (file.exists()) {
                file.delete();
            }

            fos = new FileOutputStream(destFileDir + path + "/" + name);
            int progress = 0;
            while ((len = is.read(buf)) != -1) {
                progress+=len;
                System.out.println(progress);
                // Reports the running total of bytes received, not the size of the chunk, before
                // that chunk is written.
                callback.result(progress);
                fos.write(buf, 0, len);
            }
            // Reached only after the stream ends without an exception; on an IOException the error
            // is printed and end is never called.
            callback.end();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Progress hooks for downloadNet: result gets cumulative bytes, and end fires once after a
     * complete read.
     */
    public interface textResult {

        void result(int progress);

        void end();
    }

    /**
     * Creates the directory root + file only when storage is MEDIA_MOUNTED and the directory is
     * missing; otherwise it does nothing.
     */
    @SuppressLint("SdCardPath")
    public static void mkdirsFile(String file) {
        //1、判断手机的SD卡是否使用。

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //1.1、获取文件路径
            String root = Environment.getExternalStorageDirectory().getPath();
            //2.2、指定文件
            File files = new File(root + file);
            //3.3、判断文件是否存在
            if (!files.exists()) {//不存在
                //创建一个新的文件夹
                files.mkdirs();
                Log.e("MyDOwn", MyDownLoad.parentFile + file + "文件夹创建成功");
            }
        }
    }


    /**
     * Joins the names of plain files, each followed by a comma, so [a.mp4, b.jpg] gives
     * "a.mp4,b.jpg,"; a null or empty array gives "".
     */
    public static String getFileName(File[] files) {
        String str = "";
        if (files != null) {        // 先遍历文件夹
            for (File f : files) {
                if (f.isDirectory()) {
                    Log.i("zeng", "若是文件目录。继续读1" + f.getName() + f.getPath());
                    // The recursive result is discarded, so names from subdirectories never reach
                    // str; only files directly in the array are listed.
                    getFileName(f.listFiles());
                    Log.i("zeng", "若是文件目录。继续读2" + f.getName() + f.getPath());
                } else {
                    str = str + f.getName() + ",";
                }
            }
        }
        return str;
    }

    // 递归删除文件夹中的文件
    public static void deleteDirWithFile(File dir) {
        // Deletes every file at any depth below dir but leaves dir and its subdirectories in
        // place; null, missing or non-directory input returns at once.
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete(); // 删除所有文件
            else if (file.isDirectory())
                deleteDirWithFile(file); // 递归处理子文件夹
        }
    }

    /**
     * Decodes the file at this path into a Bitmap. BitmapFactory returns null for data it cannot
     * decode.
     */
    public static Bitmap getLocalBitmap(String url) {
        try {
            FileInputStream fis = new FileInputStream(url);
            Bitmap bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
            fis.close();
            return bitmap;

        } catch (IOException e) {
            e.printStackTrace();
            // A missing file raises FileNotFoundException, an IOException, so callers get null
            // here as well.
            return null;
        }
    }

}
