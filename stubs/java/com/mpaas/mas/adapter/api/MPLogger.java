// Stand-in for the host's analytics logger, written from this app's callers. There is no analytics
// server here: it logs and remembers the reported user id.
package com.mpaas.mas.adapter.api;

import android.util.Log;

public class MPLogger {

    private static volatile String sUserId;

    /** Reports the logged-in user; null reports a logout. */
    public static void reportUserLogin(String userId) {
        Log.i("MPLogger", "user login reported: " + userId);
        sUserId = userId;
    }

    /** The user id reported last (null after a logout). */
    public static String getReportedUserId() {
        return sUserId;
    }
}
