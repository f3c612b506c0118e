package com.alipay.mobile.beehive.live.utils;

/**
 * The live push's log: the beehive log, with its short forms a (info, or error with a throwable)
 * and c (warn).
 */
public class LogUtils extends com.alipay.mobile.beehive.utils.LogUtils {

    public static void a(String tag, String msg) {
        info(tag, msg);
    }

    public static void a(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void c(String tag, String msg) {
        warn(tag, msg);
    }
}
