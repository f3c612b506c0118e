// Stand-in for the host's string helper, written from this app's callers.
package com.alipay.mobile.quinox.utils;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
