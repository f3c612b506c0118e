package com.alipay.mobile.beehive.imagebase.utils;

/**
 * The image tasks' log: the beehive log, with e for a throwable.
 */
public class LogUtils extends com.alipay.mobile.beehive.utils.LogUtils {

    public static void e(String tag, Throwable t) {
        error(tag, t);
    }
}
