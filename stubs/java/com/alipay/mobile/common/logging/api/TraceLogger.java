// Stand-in for the mobile framework's trace logger (LoggerFactory.getTraceLogger()): writes to the
// Android log.
package com.alipay.mobile.common.logging.api;

import android.util.Log;

public class TraceLogger {

    public void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public void error(String tag, Throwable tr) {
        Log.e(tag, "", tr);
    }

    public void error(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
