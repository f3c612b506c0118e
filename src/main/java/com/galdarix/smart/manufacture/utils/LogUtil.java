/*
 * Writes error and debug messages to the Android log, all under one fixed tag.
 */
package com.galdarix.smart.manufacture.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "manufacture";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
