/*
 * Answers two questions for layouts that draw under the status bar: whether the SDK level allows
 * it, and how tall the bar is.
 */
package com.mpaas.cdp.util;

import android.content.Context;
import android.os.Build;

public class StatusBarUtil {

    /** Whether pages draw under a translucent status bar (Android 4.4 and later). */
    public static boolean isSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** The height of the system status bar in px, 0 if the system has none. */
    public static int getStatusBarHeight(Context context) {
        // The height is a platform dimension looked up by name at runtime. getIdentifier returns 0
        // when no such resource exists, and that gives a height of 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
