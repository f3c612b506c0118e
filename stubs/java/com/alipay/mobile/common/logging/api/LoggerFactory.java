// Stand-in for the mobile framework's logging entry, written from its callers: a trace logger that
// writes to the Android log, the log context (user, product), and the behaviour loggers for an
// analytics server that is not rebuilt here, so they write their events to the Android log too
// (under the tag "Behavor").
package com.alipay.mobile.common.logging.api;

import com.alipay.mobile.common.logging.api.behavior.MpaasLogger;
import com.alipay.mobile.common.logging.api.behavor.BehavorLogger;

public class LoggerFactory {

    private static final TraceLogger TRACE_LOGGER = new TraceLogger();
    private static final LogContext LOG_CONTEXT = new LogContext();
    private static final BehavorLogger BEHAVOR_LOGGER = new BehavorLogger();
    private static final MpaasLogger MPAAS_LOGGER = new MpaasLogger();

    public static TraceLogger getTraceLogger() {
        return TRACE_LOGGER;
    }

    public static LogContext getLogContext() {
        return LOG_CONTEXT;
    }

    public static BehavorLogger getBehavorLogger() {
        return BEHAVOR_LOGGER;
    }

    public static MpaasLogger getMpaasLogger() {
        return MPAAS_LOGGER;
    }
}
