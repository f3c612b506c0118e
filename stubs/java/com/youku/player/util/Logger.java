// Stand-in for the player service's logger: to the app's worker (LogProxy), else to android.util.Log.
package com.youku.player.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "YKPlayer";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        LogProxy.LogProxyWorker worker = LogProxy.getInstance().getProxy();
        if (worker != null) {
            worker.d(tag, msg);
        } else {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        LogProxy.LogProxyWorker worker = LogProxy.getInstance().getProxy();
        if (worker != null) {
            worker.e(tag, msg);
        } else {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, Throwable t) {
        LogProxy.LogProxyWorker worker = LogProxy.getInstance().getProxy();
        if (worker != null) {
            worker.e(tag, String.valueOf(t.getMessage()), t);
        } else {
            Log.e(tag, "", t);
        }
    }
}
