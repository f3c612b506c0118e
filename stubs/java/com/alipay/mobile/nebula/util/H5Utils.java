// Stand-in for the H5 container's utilities: running on the main thread.
package com.alipay.mobile.nebula.util;

import android.os.Handler;
import android.os.Looper;

public class H5Utils {

    public static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
