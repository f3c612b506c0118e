// Stand-in for the UPS client's logger: to the app's worker (UpsLogProxy), else to android.util.Log.
package com.youku.upsplayer.util;

import android.util.Log;

public class Logger {

    public static void d(String tag, String msg) {
        UpsLogProxy.LogProxyWorker worker = UpsLogProxy.getInstance().getProxy();
        if (worker != null) {
            worker.d(tag, msg);
        } else {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        UpsLogProxy.LogProxyWorker worker = UpsLogProxy.getInstance().getProxy();
        if (worker != null) {
            worker.e(tag, msg);
        } else {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
