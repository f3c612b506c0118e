// Stand-in for the mobile framework's logging entry, written from its callers: trace lines and
// behaviour events go to the Android log (there is no log server here).
package com.alipay.mobile.common.logging.api;

import android.util.Log;

import com.alipay.mobile.common.logging.api.behavor.Behavor;

import java.util.Map;

public class LoggerFactory {

    private static final TraceLogger TRACE_LOGGER = new TraceLogger();
    private static final MpaasLogger MPAAS_LOGGER = new MpaasLogger();

    public static TraceLogger getTraceLogger() {
        return TRACE_LOGGER;
    }

    public static MpaasLogger getMpaasLogger() {
        return MPAAS_LOGGER;
    }

    public static class TraceLogger {
        public void debug(String tag, String msg) {
            Log.d(tag, msg);
        }

        public void info(String tag, String msg) {
            Log.i(tag, msg);
        }

        public void error(String tag, String msg) {
            Log.e(tag, msg);
        }

        public void error(String tag, Throwable t) {
            Log.e(tag, "", t);
        }
    }

    public static class MpaasLogger {
        /** Logs the event with its business type and extra parameters. */
        public void behavior(Behavor behavor, BizType bizType, Map<String, String> params) {
            Log.i("Behavor", bizType.getDesc() + " " + behavor + (params == null ? "" : " " + params));
        }
    }
}
