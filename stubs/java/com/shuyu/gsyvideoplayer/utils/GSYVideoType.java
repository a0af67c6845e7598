/*
 * Stand-in for the GSYVideoPlayer library (com.shuyu.gsyvideoplayer), which no registry here serves.
 * Only the members that the app calls: the video's scaling type, kept for the player views.
 */
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {

    public static final int SCREEN_MATCH_FULL = 4;

    private static int sShowType;

    public static void setShowType(int showType) {
        sShowType = showType;
    }
}
