/*
 * Reads boolean flags from the module's preference file.
 */
package com.mpaas.cdp.util;

import com.alipay.android.phone.mobilesdk.storage.sp.SharedPreferencesManager;
import com.mpaas.cdp.api.MCdpApi;

/** Reads the module's preferences, the file "com.mpaas.cdp" that AdMisc and the service write. */
public class McdpSharedPrefUtils {

    public static boolean getBoolean(String key, boolean def) {
        // Each call fetches the file through SharedPreferencesManager with the application
        // context. A key that was never written gives def.
        return SharedPreferencesManager.getInstance(MCdpApi.API.api().getApplicationContext(), "com.mpaas.cdp")
                .getBoolean(key, def);
    }
}
