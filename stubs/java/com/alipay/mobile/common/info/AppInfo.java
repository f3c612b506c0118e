// Stand-in for the mobile framework's app info: the app's version name.
package com.alipay.mobile.common.info;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfo {

    private final Context context;

    private AppInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AppInfo createInstance(Context context) {
        return new AppInfo(context);
    }

    /** The app's version name, or null if it cannot be read. */
    public String getProductVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
