// Stand-in for the mobile-framework host's service lookup, written from this app's callers: the
// services live in the micro-application context.
package com.mpaas.framework.adapter.api;

import com.alipay.mobile.framework.LauncherApplicationAgent;

public class MPFramework {

    /** The host service registered under the class name (e.g. the H5 container service), or null. */
    public static <T> T getExternalService(String className) {
        return LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(className);
    }
}
