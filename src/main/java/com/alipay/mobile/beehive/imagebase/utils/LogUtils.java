package com.alipay.mobile.beehive.imagebase.utils;

/**
 * The image tasks' log: the beehive log.
 */
public class LogUtils extends com.alipay.mobile.beehive.utils.LogUtils {
}
