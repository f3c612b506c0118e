// Stand-in for the mobile framework's log context: the user the host reported (MPLogger) and the
// app's product id and version.
package com.alipay.mobile.common.logging.api;

import android.content.Context;
import android.content.pm.PackageManager;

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
        Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
