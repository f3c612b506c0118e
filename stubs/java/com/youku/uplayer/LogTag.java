// Stand-in for the native player's log tags.
package com.youku.uplayer;

public class LogTag {
    public static final String TAG_PLAYER = "YKPlayer";
    public static final String TAG_TIME = "YKPlayer-Time";
}
