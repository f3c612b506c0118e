// Stand-in for the host's analytics logger, written from this app's callers. There is no analytics
// server here: it logs the reported user id and gives it to the log context.
package com.mpaas.mas.adapter.api;

import android.util.Log;

import com.alipay.mobile.common.logging.api.LoggerFactory;

public class MPLogger {

    /** Reports the logged-in user; null reports a logout. */
    public static void reportUserLogin(String userId) {
        Log.i("MPLogger", "user login reported: " + userId);
        LoggerFactory.getLogContext().setUserId(userId);
    }
}
