/*
 * Finds extension services by interface name through the framework's micro application context.
 * The typed form casts the result, so it throws ClassCastException on a mismatch and passes null
 * through.
 */
package com.mpaas.cdp.util;

import com.alipay.mobile.framework.LauncherApplicationAgent;

public class MicroServiceUtil {

    public static <T> T getExtServiceByInterface(Class<T> clazz) {
        return clazz.cast(getExtServiceByInterface(clazz.getName()));
    }

    public static Object getExtServiceByInterface(String className) {
        return LauncherApplicationAgent.getInstance().getMicroApplicationContext().getExtServiceByInterface(className);
    }
}
