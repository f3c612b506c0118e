package com.alipay.mobile.beehive.live.utils;

/**
 * The live push's log: the beehive log.
 */
public class LogUtils extends com.alipay.mobile.beehive.utils.LogUtils {
}
