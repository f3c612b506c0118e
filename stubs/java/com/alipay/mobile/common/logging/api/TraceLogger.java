// Stand-in for the mobile framework's trace logger (LoggerFactory.getTraceLogger()): writes to the
// Android log.
package com.alipay.mobile.common.logging.api;

import android.util.Log;

public class TraceLogger {

    public void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
