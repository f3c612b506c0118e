package com.alipay.mobile.beehive.utils;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.framework.service.CommonService;
import com.alipay.mobile.framework.service.MicroService;
import com.alipay.mobile.framework.service.ext.ExternalService;

public final class MicroServiceUtil {

    /**
     * Cached on first use and never refreshed. Access is not synchronized, so concurrent first
     * calls may each fetch it.
     */
    private static MicroApplicationContext microApplicationContext = null;

    private static final void ensureMicroApplicationContext() {
        if (microApplicationContext == null) {
            microApplicationContext = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
        }
    }

    /**
     * Only CommonService and ExternalService subtypes are looked up, each in its own registry. Any
     * other MicroService type returns null. The result is not checked against clz.
     */
    public static final <T extends MicroService> T getService(Class<T> clz) {
        ensureMicroApplicationContext();
        if (CommonService.class.isAssignableFrom(clz)) {
            return microApplicationContext.findServiceByInterface(clz.getName());
        } else if (ExternalService.class.isAssignableFrom(clz)) {
            return microApplicationContext.getExtServiceByInterface(clz.getName());
        }
        return null;
    }

}
