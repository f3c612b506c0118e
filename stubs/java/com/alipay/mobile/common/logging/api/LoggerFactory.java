// Stand-in for the mobile framework's logging entry point, written from its callers: the log
// context (user, product) and the behaviour loggers. There is no log server here: each behaviour
// is written to the Android log under the tag "Behavor".
package com.alipay.mobile.common.logging.api;

import com.alipay.mobile.common.logging.api.behavior.MpaasLogger;
import com.alipay.mobile.common.logging.api.behavor.BehavorLogger;

public class LoggerFactory {

    private static final LogContext LOG_CONTEXT = new LogContext();
    private static final BehavorLogger BEHAVOR_LOGGER = new BehavorLogger();
    private static final MpaasLogger MPAAS_LOGGER = new MpaasLogger();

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
