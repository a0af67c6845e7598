/*
 * Tests the two-panel ProportionalPlayActivity and the full-screen FullScreenPlaybackActivity
 * against a server whose answers are delayed. A program either arrives new, so its files are
 * downloaded into proportionalPlay_one and proportionalPlay_two, or it is cached. A cached program
 * is set up by saving the server's fingerprint under MD5 and writing its files beforehand. The
 * checks then follow which of each panel's image view and video player is visible as time passes:
 * an image for five seconds, a video until it ends. Close-system-dialogs broadcasts check that
 * only the homekey reason reopens MainActivity, and only while the screen lives.
 */
package com.melrator.www.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.melrator.www.DeviceHost;
import com.melrator.www.R;
import com.melrator.www.TestServer;
import com.melrator.www.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 5, 6 and 8: two-panel and full-screen playback, and the home key watch.
 */
@RunWith(RobolectricTestRunner.class)
public class ProportionalPlayActivityTest {

    private TestServer server;
    private DeviceHost host;

    @Before
    public void setUp() throws Exception {
        server = TestServer.forThisDevice();
        server.delayMillis = 300;
        host = new DeviceHost(true, 3000);
    }

    /** An unchanged program whose panel files are already in their folders. */
    private void cached(String one, String two) throws Exception {
        // Saving this very program's fingerprint under MD5 makes the app see it as unchanged, so
        // it plays the files written below instead of downloading them.
        server.program = TestServer.entry("3", "1920*1080", one, two);
        PreferenceUtil.setStringValue(host.app, "MD5", server.fingerprint());
        for (String name : one.split(",")) {
            host.file("proportionalPlay_one/" + name, server.media.get(name));
        }
        for (String name : two.split(",")) {
            host.file("proportionalPlay_two/" + name, server.media.get(name));
        }
    }

    /**
     * Fails unless exactly one of the two views is visible, then names the visible one; a panel
     * showing both or neither stops here.
     */
    private String shown(int image, int video) {
        boolean showsImage = host.top().findViewById(image).getVisibility() == View.VISIBLE;
        assertTrue(showsImage != (host.top().findViewById(video).getVisibility() == View.VISIBLE));
        return showsImage ? "image" : "video";
    }

    @Test
    public void aNewProgramIsDownloadedIntoBothPanelsAndTheScreenOfItsPatternOpens() throws Exception {
        // Panel one gets an image and a video, and panel two gets one image.
        server.program = TestServer.entry("3", "1920*1080", "a.png,v.mp4", "b.png");
        host.start(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
        host.run(Duration.ofSeconds(2));
        assertTrue(new File(host.sdcard, "proportionalPlay_one/a.png").isFile());
        assertTrue(new File(host.sdcard, "proportionalPlay_one/v.mp4").isFile());
        assertTrue(new File(host.sdcard, "proportionalPlay_two/b.png").isFile());
        // The screen must start itself a second time once the downloads finish, which gives three
        // starts in all.
        assertEquals(Arrays.asList("MainActivity", "ProportionalPlayActivity", "ProportionalPlayActivity"), host.started);

        // 19 seconds covers one 18-second program query; pattern 1 must then make the running
        // screen open ThreePlaysActivity as the fourth start.
        server.program = TestServer.entry("1", "1920*1080", "b.png", "a.png");
        host.run(Duration.ofSeconds(19));
        assertEquals("ThreePlaysActivity", host.started.get(3));
    }

    @Test
    public void aProgramWithoutMaterialForPanelTwoPlaysPanelOne() throws Exception {
        // Only panel one's folder exists, and the program has a single list; the two starts
        // expected are the one here and the restart after the download.
        new File(host.sdcard, "proportionalPlay_one").mkdirs();
        server.program = TestServer.entry("3", "1920*1080", "a.png");
        host.start(new Intent(host.app, ProportionalPlayActivity.class));
        host.run(Duration.ofSeconds(2));
        assertEquals(2, host.started.size());
        assertEquals("image", shown(R.id.proportional_show_img_one, R.id.proportional_video_player_one));
    }

    @Test
    public void eachPanelShowsAnImageFor5SecondsAVideoToItsEndAndLoopsALoneVideo() throws Exception {
        cached("a.png,v.mp4", "v.mp4");
        ProportionalPlayActivity activity = (ProportionalPlayActivity) host.start(new Intent(host.app, ProportionalPlayActivity.class));
        host.run(Duration.ofMillis(600));
        // The loop follows the activity's own play order rather than assuming the program's.
        List<String> order = ReflectionHelpers.getField(activity, "mMaterialList");
        assertEquals(2, order.size());
        for (int i = 0; i < 3; i++) {
            String kind = order.get(i % 2).endsWith("png") ? "image" : "video";
            assertEquals(kind, shown(R.id.proportional_show_img_one, R.id.proportional_video_player_one));
            // For order [a.png, v.mp4], rounds 0, 1 and 2 expect image, video and image. An image
            // must hold for 5000 ms, and 3100 ms is taken as long enough for the video to end and
            // the panel to move on.
            host.run(Duration.ofMillis(kind.equals("image") ? 5000 : 3100));
        }

        assertEquals("video", shown(R.id.proportional_show_img_two, R.id.proportional_video_player_two));
        // Panel two holds only v.mp4, so its player must loop and keep playing instead of moving
        // on.
        MediaPlayer two = ReflectionHelpers.getField(activity, "mMediaPlayer1");
        assertTrue(two.isLooping());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(two).getState());
    }

    @Test
    public void fullScreenDownloadsIntoItsOwnFolderAndPlaysInTurn() throws Exception {
        // A leftover file in the full-screen folder must be gone after the new program downloads,
        // as the sorted listing checks.
        host.file("full_screen_playPlay_one/old.png", server.media.get("a.png"));
        server.program = TestServer.entry("1", "1920*1080", "b.png,v.mp4");
        FullScreenPlaybackActivity activity = (FullScreenPlaybackActivity) host.start(new Intent(host.app, FullScreenPlaybackActivity.class));
        assertEquals(server.deviceCode, ((TextView) activity.findViewById(R.id.tv_full_show_macaddress)).getText().toString());
        host.run(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("b.png", "v.mp4"), Arrays.asList(new File(host.sdcard, "full_screen_playPlay_one").list()).stream().sorted().toList());
        List<String> order = ReflectionHelpers.getField(activity, "mMaterialList");
        assertEquals(2, order.size());
        // Whichever kind shows first, the other kind must replace it once the first one's time has
        // passed.
        String kind = shown(R.id.full_screen_play_show_img_one, R.id.full_screen_play_video_player_one);
        host.run(Duration.ofMillis(kind.equals("image") ? 5000 : 3100));
        assertFalse(kind.equals(shown(R.id.full_screen_play_show_img_one, R.id.full_screen_play_video_player_one)));
    }

    @Test
    public void theHomeKeyBringsThePlayerBackWhileTheScreenLives() {
        ProportionalPlayActivity activity = (ProportionalPlayActivity) host.start(new Intent(host.app, ProportionalPlayActivity.class));
        // A recentapps reason must not bring MainActivity back.
        host.app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        host.run(Duration.ofMillis(100));
        assertEquals(1, host.started.size());

        host.app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        host.run(Duration.ofMillis(100));
        assertEquals("MainActivity", host.started.get(1));

        // Once the screen is finished, a homekey broadcast must start nothing more, so the watch
        // ends with the screen.
        activity.finish();
        host.finishAll();
        host.app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        host.run(Duration.ofMillis(100));
        assertEquals(2, host.started.size());
    }
}
