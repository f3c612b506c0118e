// Stand-in for the host's meta-data reader, written from this app's caller: reads the
// <application> meta-data of the manifest.
package com.alipay.mobile.quinox.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class MetaDataUtil {

    /** The meta-data value as a string, or def when it is missing. */
    public static String getString(Context context, String key, String def) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData != null ? info.metaData.get(key) : null;
            return value != null ? String.valueOf(value) : def;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("MetaDataUtil", "cannot read meta-data " + key, e);
            return def;
        }
    }
}
