package com.melrator.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/**
 * Jobs 11 and 12: the web view screen and the start on boot.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void theWebViewScreenOpensWithItsWebView() {
        DeviceHost host = new DeviceHost(true, 1000);
        assertTrue(host.start(new Intent(host.app, WebViewActivity.class)).findViewById(R.id.wv_content) instanceof WebView);
    }

    @Test
    public void bootCompletedStartsTheLauncherScreen() throws Exception {
        TestServer.get();
        DeviceHost host = new DeviceHost(true, 1000);
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(host.app.getPackageName()));
        host.run(Duration.ofMillis(300));
        assertEquals(Arrays.asList("MainActivity"), host.started);
    }
}
