// Stand-in for the mobile framework's logging entry, written from its callers: a trace logger that
// writes to the Android log, the log context (user, product), and mPaaS, behaviour and monitor
// loggers for an analytics server that is not rebuilt here, so they write their events to the
// Android log too.
package com.alipay.mobile.common.logging.api;

import com.alipay.mobile.common.logging.api.behavior.MpaasLogger;

public class LoggerFactory {

    private static final TraceLogger TRACE_LOGGER = new TraceLogger();
    private static final LogContext LOG_CONTEXT = new LogContext();
    private static final MpaasLogger MPAAS_LOGGER = new MpaasLogger();
    private static final BehavorLogger BEHAVOR_LOGGER = new BehavorLogger();
    private static final MonitorLogger MONITOR_LOGGER = new MonitorLogger();

    public static TraceLogger getTraceLogger() {
        return TRACE_LOGGER;
    }

    public static LogContext getLogContext() {
        return LOG_CONTEXT;
    }

    public static MpaasLogger getMpaasLogger() {
        return MPAAS_LOGGER;
    }

    public static BehavorLogger getBehavorLogger() {
        return BEHAVOR_LOGGER;
    }

    public static MonitorLogger getMonitorLogger() {
        return MONITOR_LOGGER;
    }
}
