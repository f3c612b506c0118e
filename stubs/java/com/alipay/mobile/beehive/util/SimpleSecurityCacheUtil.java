// Stand-in for the vendor's small secure key-value cache: values kept in the app's private
// preferences.
package com.alipay.mobile.beehive.util;

import android.content.Context;

import com.alipay.mobile.framework.LauncherApplicationAgent;

public class SimpleSecurityCacheUtil {

    private static android.content.SharedPreferences prefs() {
        return LauncherApplicationAgent.getInstance().getApplicationContext()
                .getSharedPreferences("simple_security_cache", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    public static void setString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
