/*
 * Grades the device by the system's low-RAM flag, which it reads through the application context
 * that the provider supplies.
 */
package com.mpaas.cdp.util;

import android.app.ActivityManager;
import android.content.Context;

import com.mpaas.cdp.api.MCdpApi;

public class DevicePerformUtil {

    /** 1 for a low-end device (the system says it is low on RAM), 2 otherwise. */
    public static int getDeviceLevel() {
        ActivityManager manager = (ActivityManager) MCdpApi.API.api().getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Without an ActivityManager the device counts as level 2, not low-end.
        return manager != null && manager.isLowRamDevice() ? 1 : 2;
    }
}
