// Stand-in for the native player's process settings: the user agent its requests send, and whether
// the system player is used (the stand-in always is MediaPlayer, see MediaPlayerProxy).
package com.youku.nativeplayer;

import android.content.Context;

public class Profile {
    public static boolean USE_SYSTEM_PLAYER = false;
    private static String userAgent;

    public static void initProfile(String playerName, String agent, Context context) {
        userAgent = agent;
    }
}
