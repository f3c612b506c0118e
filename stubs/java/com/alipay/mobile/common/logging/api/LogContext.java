// Stand-in for the mobile framework's log context: the user the host reported (MPLogger) and the
// app's product id and version.
package com.alipay.mobile.common.logging.api;

import com.alipay.mobile.common.info.AppInfo;
import com.alipay.mobile.framework.LauncherApplicationAgent;

public class LogContext {

    private volatile String mUserId;

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    /** The app's package name. */
    public String getProductId() {
        return LauncherApplicationAgent.getInstance().getApplicationContext().getPackageName();
    }

    /** The app's version name, or null if it cannot be read. */
    public String getProductVersion() {
        return AppInfo.getInstance().getmProductVersion();
    }
}
