/*
 * Each test builds a fresh DeviceHost, and the first two run the shared TestServer, reset by get()
 * or forThisDevice(). The closing test repeats one cycle per screen: start it, run three seconds,
 * finish everything. It then checks that no further requests, looper tasks or unreleased players
 * remain.
 */
package com.melrator.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.webkit.WebView;

import com.melrator.www.downLoad.MyDownLoad;
import com.melrator.www.main.FullScreenPlaybackActivity;
import com.melrator.www.main.FullScreenPlaybackActivityBak;
import com.melrator.www.main.MainActivity;
import com.melrator.www.main.ProportionalPlayActivity;
import com.melrator.www.main.ThreePlaysActivity;
import com.melrator.www.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Arrays;

/**
 * Jobs 11 and 12: the web view screen and the start on boot; and what every screen leaves behind
 * when it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void theWebViewScreenOpensWithItsWebView() {
        // The activity is created and shown synchronously by start, so the view lookup needs no
        // run time.
        DeviceHost host = new DeviceHost(true, 1000);
        assertTrue(host.start(new Intent(host.app, WebViewActivity.class)).findViewById(R.id.wv_content) instanceof WebView);
    }

    @Test
    public void bootCompletedStartsTheLauncherScreen() throws Exception {
        // Resets the shared server so the launcher screen it starts finds the server with an empty
        // program.
        TestServer.get();
        DeviceHost host = new DeviceHost(true, 1000);
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(host.app.getPackageName()));
        // Three 100 ms steps; each settle starts any activity the boot receiver asked for.
        host.run(Duration.ofMillis(300));
        assertEquals(Arrays.asList("MainActivity"), host.started);
    }

    @Test
    public void aClosedScreenAsksNoMoreKeepsNoTimerAndReleasesItsPlayers() throws Exception {
        TestServer server = TestServer.forThisDevice();
        String code = server.deviceCode;
        // Gives lists b1 = [b.png, v.mp4] and b2 = [a.png], pattern 3 and p_screen_num "2".
        server.program = TestServer.entry("3", "1920*1080", "b.png,v.mp4", "a.png");
        for (Class<?> screen : Arrays.asList(MainActivity.class, ThreePlaysActivity.class, ProportionalPlayActivity.class,
                FullScreenPlaybackActivity.class, FullScreenPlaybackActivityBak.class)) {
            // The start screen polls while the server does not know the device.
            server.deviceCode = screen == MainActivity.class ? "" : code;
            DeviceHost host = new DeviceHost(true, 3000);
            // A program not played yet, and the folders as the start screen leaves them.
            PreferenceUtil.setStringValue(host.app, "MD5", "");
            MyDownLoad.mkdirsFile(MainActivity.PROPORTIONAL_PLAY_ONE);
            MyDownLoad.mkdirsFile(MainActivity.PROPORTIONAL_PLAY_TWO);
            host.start(new Intent(host.app, screen));
            host.run(Duration.ofSeconds(3));
            host.finishAll();
            // Counts the program requests at close time, then advances the looper a minute and
            // waits 300 ms of real time for background threads. Any later poll would change the
            // count.
            long asked = server.count("/program/getProgramList");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            Thread.sleep(300);
            assertEquals(screen.getSimpleName(), asked, server.count("/program/getProgramList"));
            // The test treats Duration.ZERO as no task left on the main looper.
            assertEquals(screen.getSimpleName(), Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
            // host.players holds only the players created during this screen's run, since each
            // pass builds a new host.
            for (MediaPlayer player : host.players) {
                assertEquals(screen.getSimpleName(), ShadowMediaPlayer.State.END, shadowOf(player).getState());
            }
        }
    }
}
