/*
 * Opens an H5 page for the given app id by finding the H5Service through the launcher's
 * micro-application context and starting the page on top of the currently running app. It returns
 * -1 if the service is not registered and 1 otherwise.
 */
package com.mpaas.cdp.biz.misc;

import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.service.H5Service;
import com.mpaas.cdp.util.AdLog;

public class H5ActionExecutorUtils {
    public static int startH5App(String h5appId, Bundle bundle) {
        H5Service h5Service = null;
        h5Service = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(H5Service.class.getName());
        if (h5Service == null) {
            AdLog.d("h5Service is not found");
            return -1;
        }
        H5Bundle h5Bundle = new H5Bundle();
        // Only "appId" and, when the caller's bundle holds a non-empty LONG_URL, "url" are passed
        // on; every other key in the given bundle is dropped.
        Bundle params = new Bundle();
        params.putString("appId", h5appId);
        String url = bundle.getString("LONG_URL");
        if(!TextUtils.isEmpty(url)) {
            params.putString("url", url);
        }
        h5Bundle.setParams(params);
        if (h5Service != null) {
            // The page is started from whichever app is on top at the moment of the call.
            h5Service.startPage(LauncherApplicationAgent.getInstance()
                    .getMicroApplicationContext().findTopRunningApp(), h5Bundle);
        }
        return 1;
    }
}
