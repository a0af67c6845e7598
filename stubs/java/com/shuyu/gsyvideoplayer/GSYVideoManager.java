/*
 * Stand-in for the GSYVideoPlayer library (com.shuyu.gsyvideoplayer), which no registry here serves.
 * Only the members that the app calls; the player plays through android.media.MediaPlayer.
 */
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager {

    private static StandardGSYVideoPlayer sCurrentPlayer;

    public static void setCurrentPlayer(StandardGSYVideoPlayer player) {
        sCurrentPlayer = player;
    }

    /**
     * Stops and releases the player that played last.
     */
    public static void releaseAllVideos() {
        if (sCurrentPlayer != null) {
            sCurrentPlayer.onVideoReset();
            sCurrentPlayer = null;
        }
    }
}
