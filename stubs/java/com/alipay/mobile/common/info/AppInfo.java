// Stand-in for the mobile framework's app information: the app's version name from its package.
package com.alipay.mobile.common.info;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alipay.mobile.framework.LauncherApplicationAgent;

public class AppInfo {

    private static final AppInfo INSTANCE = new AppInfo();

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    /** The app's information (there is one app here). */
    public static AppInfo createInstance(Context context) {
        return INSTANCE;
    }

    /** The version name the installed app has now, or null when it can't be read. */
    public String getmProductVersion() {
        Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getProductVersion() {
        return getmProductVersion();
    }
}
