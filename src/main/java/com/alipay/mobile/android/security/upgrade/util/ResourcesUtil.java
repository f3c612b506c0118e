/*
 * Looks up a string by resource id in the resources of the bundle named BuildConfig.BUNDLE_NAME,
 * reached through the launcher's bundle context.
 */
package com.alipay.mobile.android.security.upgrade.util;

import com.alipay.mobile.android.security.upgrade.BuildConfig;
import com.alipay.mobile.framework.LauncherApplicationAgent;

/**
 * Reads the upgrade bundle's resources.
 */
public class ResourcesUtil {

    public static String getString(int id) {
        return LauncherApplicationAgent.getInstance().getBundleContext().getResourcesByBundle(BuildConfig.BUNDLE_NAME).getString(id);
    }
}
