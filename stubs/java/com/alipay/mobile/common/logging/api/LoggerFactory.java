// Stand-in for the mobile framework's logging entry, written from its callers: a trace logger that
// writes to the Android log, and an mPaaS behaviour logger and a behaviour logger for an analytics
// server that is not rebuilt here, so they write their events to the Android log too.
package com.alipay.mobile.common.logging.api;

public class LoggerFactory {

    private static final TraceLogger TRACE_LOGGER = new TraceLogger();
    private static final MpaasLogger MPAAS_LOGGER = new MpaasLogger();
    private static final BehavorLogger BEHAVOR_LOGGER = new BehavorLogger();

    public static TraceLogger getTraceLogger() {
        return TRACE_LOGGER;
    }

    public static MpaasLogger getMpaasLogger() {
        return MPAAS_LOGGER;
    }

    public static BehavorLogger getBehavorLogger() {
        return BEHAVOR_LOGGER;
    }
}
