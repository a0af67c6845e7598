/*
 * Tests ThreePlaysActivity, which lays out one pane per file list of the program. A new program is
 * downloaded into OverallViewDownLoad and copied to OverallViewSHOW. It is recorded in preferences
 * under resolution, size, wight and MD5, and it plays after the screen restarts. A cached program
 * is set up by writing those preferences and files with the network off. The tests check
 * orientation and weights from resolution and wight, per-pane progress in fileIndexMap, per-pane
 * tasks in timeMap, players in mMediaPlayerList, the once-a-minute keepalive and recovery from a
 * program that cannot be read.
 */
package com.melrator.www.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrator.www.DeviceHost;
import com.melrator.www.R;
import com.melrator.www.TestServer;
import com.melrator.www.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * Jobs 2, 3 and 4: multi-pane playback, offline playback and the keepalive.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreePlaysActivityTest {

    private TestServer server;
    private DeviceHost host;

    @Before
    public void setUp() throws Exception {
        server = TestServer.forThisDevice();
    }

    /**
     * Each call makes a fresh host and stores it in the field that panes() and the assertions
     * read.
     */
    private ThreePlaysActivity start(boolean network) {
        host = new DeviceHost(network, 3000);
        return (ThreePlaysActivity) host.start(new Intent(host.app, ThreePlaysActivity.class));
    }

    /** A cached program: the saved preferences and each pane's files in OverallViewSHOW. */
    private void cache(String resolution, String wight, String... panes) throws Exception {
        // With the network off, the app must play from these preferences and files alone.
        host = new DeviceHost(false, 3000);
        PreferenceUtil.setStringValue(host.app, "resolution", resolution);
        PreferenceUtil.setStringValue(host.app, "wight", wight);
        // size holds the pane count as text; three panes give "3".
        PreferenceUtil.setStringValue(host.app, "size", panes.length + "");
        for (int i = 0; i < panes.length; i++) {
            for (String name : panes[i].split(",")) {
                host.file("OverallViewSHOW/ThreePlay" + (i + 1) + "/" + name, server.media.get(name));
            }
        }
    }

    private LinearLayout panes() {
        return host.top().findViewById(R.id.ll_three_content);
    }

    private static boolean showsImage(View pane) {
        ImageView image = pane.findViewById(R.id.iv_item_three_play);
        // A pane counts as showing an image only when the view is visible and holds a decoded
        // bitmap.
        return image.getVisibility() == View.VISIBLE && image.getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void aNewProgramIsDownloadedSavedCopiedAndPlayedAfterTheRestart() throws Exception {
        // Two lists at 1080*1920; the assertions below expect size to be saved as 2 and wight as
        // 2.
        server.program = TestServer.entry("1", "1080*1920", "a.png,v.mp4", "b.png");
        ThreePlaysActivity first = start(true);
        host.run(Duration.ofSeconds(2));

        for (String path : Arrays.asList("ThreePlay1/a.png", "ThreePlay1/v.mp4", "ThreePlay2/b.png")) {
            assertTrue(path, new File(host.sdcard, "OverallViewDownLoad/" + path).isFile());
            assertTrue(path, new File(host.sdcard, "OverallViewSHOW/" + path).isFile());
        }
        assertEquals("1080*1920", PreferenceUtil.getStringValue(host.app, "resolution"));
        assertEquals("2", PreferenceUtil.getStringValue(host.app, "size"));
        assertEquals("2", PreferenceUtil.getStringValue(host.app, "wight"));
        assertTrue(PreferenceUtil.getStringValue(host.app, "MD5").length() > 0);
        // Two starts are expected: the first, and the restart after the download.
        assertEquals(Arrays.asList("ThreePlaysActivity", "ThreePlaysActivity"), host.started);
        assertEquals(View.GONE, first.findViewById(R.id.tv_show_down_pro).getVisibility());

        host.run(Duration.ofSeconds(1));
        // A resolution taller than it is wide, 1080*1920, must give a vertical column; the empty
        // and 1920*1080 cases below expect horizontal.
        assertEquals(2, panes().getChildCount());
        assertEquals(LinearLayout.VERTICAL, panes().getOrientation());
        assertTrue(showsImage(panes().getChildAt(1)));

        // After one 18-second query, the changed program with one list must cause a third start
        // and save size as 1.
        server.program = TestServer.entry("1", "1080*1920", "b.png");
        host.run(Duration.ofSeconds(18));
        assertEquals(3, host.started.size());
        assertEquals("1", PreferenceUtil.getStringValue(host.app, "size"));
    }

    @Test
    public void offlineThePanesPlayTheCachedFilesSideBySideWithoutAResolution() throws Exception {
        // An empty resolution must still lay the panes side by side.
        cache("", "2", "a.png", "b.png");
        host.start(new Intent(host.app, ThreePlaysActivity.class));
        host.run(Duration.ofMillis(500));
        assertEquals(LinearLayout.HORIZONTAL, panes().getOrientation());
        assertEquals(2, panes().getChildCount());
        assertTrue(showsImage(panes().getChildAt(0)));
        assertTrue(showsImage(panes().getChildAt(1)));
    }

    @Test
    public void theDeviceIsReportedAliveEveryMinute() throws Exception {
        start(true);
        // Idling 60 seconds lets the minute timer fire. The real sleeps, up to five seconds, give
        // a request sent from another thread time to reach the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        for (int i = 0; i < 50 && server.count("/device/keepaliveDevice") == 0; i++) {
            Thread.sleep(100);
        }
        assertTrue(server.requests.contains("/device/keepaliveDevice?device_code=" + server.deviceCode));
    }

    @Test
    public void paneOrientationAndWeightsFollowResolutionAndPattern() throws Exception {
        // With wight 1 and three panes, the panes below must get zero height and weights 1, 2 and
        // 0, so the third pane takes no share.
        cache("1080*1920", "1", "a.png", "a.png", "a.png");
        host.start(new Intent(host.app, ThreePlaysActivity.class));
        host.run(Duration.ofMillis(300));
        assertEquals(LinearLayout.VERTICAL, panes().getOrientation());
        LinearLayout.LayoutParams first = (LinearLayout.LayoutParams) panes().getChildAt(0).getLayoutParams();
        LinearLayout.LayoutParams second = (LinearLayout.LayoutParams) panes().getChildAt(1).getLayoutParams();
        assertEquals(0, first.height);
        assertEquals(1.0f, first.weight, 0);
        assertEquals(2.0f, second.weight, 0);
        assertEquals(0f, ((LinearLayout.LayoutParams) panes().getChildAt(2).getLayoutParams()).weight, 0);

        // With wight 2 at landscape resolution, the two panes must split the width evenly: width 0
        // and weight 1 each.
        cache("1920*1080", "2", "a.png", "a.png");
        host.start(new Intent(host.app, ThreePlaysActivity.class));
        host.run(Duration.ofMillis(300));
        assertEquals(LinearLayout.HORIZONTAL, panes().getOrientation());
        for (int i = 0; i < 2; i++) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) panes().getChildAt(i).getLayoutParams();
            assertEquals(0, params.width);
            assertEquals(1.0f, params.weight, 0);
        }
    }

    @Test
    public void eachPaneMovesOnThroughItsOwnFilesAndAVideoEndMovesOnlyItsPane() throws Exception {
        // Pane 0 holds one video, pane 1 holds two images and pane 2 holds one image.
        cache("1920*1080", "2", "v.mp4", "a.png,b.png", "b.png");
        ThreePlaysActivity activity = (ThreePlaysActivity) host.start(new Intent(host.app, ThreePlaysActivity.class));
        host.run(Duration.ofMillis(500));
        // fileIndexMap holds each pane's next index. Pane 1 shows a.png, so its next index is 1,
        // and pane 2 has one file, so it wraps to 0.
        Map<Integer, Integer> next = ReflectionHelpers.getField(activity, "fileIndexMap");
        assertEquals(View.VISIBLE, panes().getChildAt(0).findViewById(R.id.tt_item_three_play).getVisibility());
        assertEquals(View.GONE, panes().getChildAt(0).findViewById(R.id.iv_item_three_play).getVisibility());
        assertNotNull(next.get(0));
        assertEquals(1, (int) next.get(1));
        assertEquals(0, (int) next.get(2));

        // At about 3.5 seconds the video has ended and pane 0 is back at index 0. Pane 1, still
        // within its five-second image, must keep index 1.
        host.run(Duration.ofSeconds(3));
        next = ReflectionHelpers.getField(activity, "fileIndexMap");
        assertEquals(0, (int) next.get(0));
        assertEquals(1, (int) next.get(1));
    }

    @Test
    public void aVideoPlaysOnWithoutRestartingAndOneThatCannotPlayIsPassedOver() throws Exception {
        server.media.put("x.mp4", new byte[]{0});
        cache("1920*1080", "2", "x.mp4,a.png", "v.mp4");
        // Every source reports a 30000 ms duration with no preparation delay, so a video can play
        // well past nine seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // Setting x.mp4 as a data source throws, which makes it the unplayable file in pane 0.
        ShadowMediaPlayer.addException(DataSource.toDataSource("sdcard/OverallViewSHOW/ThreePlay1/x.mp4"), new IOException("unplayable"));
        ThreePlaysActivity activity = (ThreePlaysActivity) host.start(new Intent(host.app, ThreePlaysActivity.class));
        host.run(Duration.ofMillis(10500));
        // By now the unplayable video has been tried, and pane 1 still moves on.
        Map<Integer, Future<?>> tasks = ReflectionHelpers.getField(activity, "timeMap");
        // The failure must not cancel pane 0's scheduled task.
        assertFalse(tasks.get(0).isCancelled());
        List<MediaPlayer> players = ReflectionHelpers.getField(activity, "mMediaPlayerList");
        // Pane 1's player, on v.mp4, past 9000 ms after 10.5 seconds shows it was never restarted
        // from zero.
        assertTrue(players.get(1).getCurrentPosition() > 9000);
    }

    @Test
    public void aProgramThatCannotBeReadReleasesTheOldPlayersRebuildsThePanesAndAsksAgain() throws Exception {
        server.program = TestServer.entry("1", "1920*1080", "a.png", "b.png");
        start(true);
        host.run(Duration.ofSeconds(3));
        ThreePlaysActivity activity = (ThreePlaysActivity) host.top();
        // A copy is kept so the old players can be checked after the activity replaces the list's
        // contents.
        List<MediaPlayer> old = new ArrayList<>(ReflectionHelpers.<List<MediaPlayer>>getField(activity, "mMediaPlayerList"));
        assertEquals(2, old.size());

        // The lists are numbered b1 and b3, so b2 is missing.
        server.program = TestServer.entry("1", "1920*1080", "a.png", "b.png").replace("b2", "b3");
        // 18 seconds triggers the next program query, and the extra second lets the panes be
        // rebuilt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(18));
        host.run(Duration.ofSeconds(1));
        for (MediaPlayer player : old) {
            // END is the state of a released player.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
        assertEquals(2, ReflectionHelpers.<List<MediaPlayer>>getField(activity, "mMediaPlayerList").size());
        assertTrue(showsImage(panes().getChildAt(1)));
        long asked = server.count("/program/getProgramList");
        // Another 18 seconds must bring at least one more query, so the failed read did not stop
        // the polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(18));
        host.run(Duration.ofMillis(500));
        assertTrue(server.count("/program/getProgramList") > asked);
    }
}
