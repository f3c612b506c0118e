// Stand-in for the mobile framework's device info: the system version, the maker and model, and
// the screen size in px.
package com.alipay.mobile.common.info;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceInfo {

    private static volatile DeviceInfo instance;

    private final DisplayMetrics metrics;

    private DeviceInfo(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public static DeviceInfo createInstance(Context context) {
        instance = new DeviceInfo(context);
        return instance;
    }

    /** The info made by the last createInstance. */
    public static DeviceInfo getInstance() {
        return instance;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getmMobileBrand() {
        return Build.BRAND;
    }

    public String getmMobileModel() {
        return Build.MODEL;
    }

    public int getScreenWidth() {
        return metrics.widthPixels;
    }

    public int getScreenHeight() {
        return metrics.heightPixels;
    }
}
