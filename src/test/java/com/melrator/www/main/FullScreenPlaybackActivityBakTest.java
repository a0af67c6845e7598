/*
 * Drives FullScreenPlaybackActivityBak with a program whose list holds an image and then a video.
 * It checks how the screen switches between the image view and the video player as simulated time
 * passes. The image must show after one second and the video after five more, streamed from the
 * server's media URL rather than a local file. Pausing the activity must pause the player, and
 * after resuming, playback must go on to the next item.
 */
package com.melrator.www.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.melrator.www.DeviceHost;
import com.melrator.www.R;
import com.melrator.www.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Job 7: streaming full-screen playback.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenPlaybackActivityBakTest {

    @Test
    public void playsTheImagesAndVideosOfB1FromTheServerInTurn() throws Exception {
        TestServer server = TestServer.forThisDevice();
        // entry takes the pattern, the resolution and one comma-separated file list per panel.
        server.program = TestServer.entry("1", "1920*1080", "a.png,v.mp4");
        DeviceHost host = new DeviceHost(true, 3000);
        FullScreenPlaybackActivityBak activity = (FullScreenPlaybackActivityBak) host.start(new Intent(host.app, FullScreenPlaybackActivityBak.class));
        ImageView image = activity.findViewById(R.id.main_show_img);
        View player = activity.findViewById(R.id.video_player);
        host.run(Duration.ofSeconds(1));

        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, player.getVisibility());
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        assertTrue(server.requests.contains("/media/a.png"));

        // Six seconds in total outlasts the image's display time, so the video item must be
        // showing now.
        host.run(Duration.ofSeconds(5));
        assertEquals(View.GONE, image.getVisibility());
        assertEquals(View.VISIBLE, player.getVisibility());
        // The newest MediaPlayer the host recorded is taken as the one playing v.mp4.
        MediaPlayer video = host.players.get(host.players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(video).getState());
        assertEquals(server.address + "/media/v.mp4", ReflectionHelpers.getField(shadowOf(video).getDataSource(), "dataSource"));

        activity.onPause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(video).getState());
        activity.onResume();
        // Three seconds after resuming, playback must have moved on from the video back to the
        // image.
        host.run(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, player.getVisibility());
    }
}
