/*
 * Checks two download paths against the local test server. One is the bt_download button on
 * TestActivity, which must fetch the served video into a file named test at the storage root. The
 * other is MyDownLoad.downLoad, which must save a URL under the given folder and name. Each test
 * runs the host briefly, then polls for the file before comparing its bytes.
 */
package com.melrator.www.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.melrator.www.DeviceHost;
import com.melrator.www.R;
import com.melrator.www.TestServer;
import com.melrator.www.downLoad.MyDownLoad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Jobs 9 and 10: the download test screen and the resumable download.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * Polls up to 100 times at 50 ms each, about five seconds, until the file reaches the given
     * length. It returns the file either way, so a short file fails in the byte comparison rather
     * than here.
     */
    private static File await(File file, int length) throws InterruptedException {
        for (int i = 0; i < 100 && file.length() < length; i++) {
            Thread.sleep(50);
        }
        return file;
    }

    @Test
    public void theButtonDownloadsTheTestVideoIntoTheStorageRoot() throws Exception {
        TestServer server = TestServer.get();
        byte[] video = new byte[20000];
        // A non-zero last byte makes a truncated download differ from the expected array.
        video[19999] = 7;
        server.media.put("3fff7567-5c18-4027-8a95-14c49e32874c.mp4", video);
        server.serveMedia(80);
        DeviceHost host = new DeviceHost(true, 1000);
        host.start(new Intent(host.app, TestActivity.class)).findViewById(R.id.bt_download).performClick();
        host.run(Duration.ofMillis(300));
        assertArrayEquals(video, Files.readAllBytes(await(new File(host.sdcard, "test"), video.length).toPath()));
    }

    @Test
    public void downLoadSavesTheFileUnderPathAndName() throws Exception {
        TestServer server = TestServer.get();
        server.media.put("clip.mp4", new byte[]{1, 2, 3, 4});
        DeviceHost host = new DeviceHost(true, 1000);
        MyDownLoad.downLoad(server.address + "/media/clip.mp4", "saved", "name.mp4");
        host.run(Duration.ofMillis(300));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(await(new File(host.sdcard, "saved/name.mp4"), 4).toPath()));
        // The folder must hold exactly one entry, the saved file itself.
        assertEquals(1, new File(host.sdcard, "saved").list().length);
    }
}
