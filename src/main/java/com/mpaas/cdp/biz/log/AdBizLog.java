/*
 * Brackets the space code and stage before the message, e.g. code S1 and stage fetch give
 * "[S1][fetch] msg", then delegates to AdLog.
 */
package com.mpaas.cdp.biz.log;

import com.mpaas.cdp.util.AdLog;

/** The log of a space's way through a stage (fetch, show …). */
public class AdBizLog {

    public static void w(String spaceCode, String stage, String msg) {
        AdLog.w("[" + spaceCode + "][" + stage + "] " + msg);
    }

    public static void e(String spaceCode, String stage, String msg, Throwable t) {
        AdLog.e("[" + spaceCode + "][" + stage + "] " + msg, t);
    }
}
