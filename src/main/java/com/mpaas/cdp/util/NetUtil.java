/*
 * Checks whether the app's active network is cellular, using the application context that the
 * provider supplies.
 */
package com.mpaas.cdp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mpaas.cdp.api.MCdpApi;

public class NetUtil {

    /** Whether the active network is a mobile (cellular) one. */
    public static boolean isMobile() {
        ConnectivityManager manager = (ConnectivityManager) MCdpApi.API.api().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager gives false, and so does having no active network. Wi-Fi
        // or any other type also gives false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
