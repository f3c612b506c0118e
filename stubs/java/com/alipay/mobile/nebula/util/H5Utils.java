// Stand-in for the H5 container's utilities, written from their callers. The pages of this app run
// in the app's own process (there is no separate tiny-app process).
package com.alipay.mobile.nebula.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class H5Utils {

    public static boolean isInTinyProcess() {
        return false;
    }

    /** The bundle's string for the key, or "" when the bundle or the key is missing. */
    public static String getString(Bundle bundle, String key) {
        String value = bundle == null ? null : bundle.getString(key);
        return value == null ? "" : value;
    }

    /** Runs the task on the main thread: at once when called there, else posted. */
    public static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
