/*
 * Routes framework broadcasts: a page resume or destroy re-offers the stored upgrade result to
 * UpdateServices, and every other action starts a version check.
 */
package com.alipay.mobile.android.security.upgrade.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alipay.mobile.android.security.upgrade.service.UpdateServices;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.upgrade.service.mpaas.MPaaSCheckVersionService;

/**
 * Starts the version check when the client is asked to update, a user logs in or the launcher's
 * status changes. When a page comes up or goes, an upgrade dialog that waits for a page, or whose
 * page went, is shown on the page on top.
 */
public class UpgradeBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MicroApplicationContext microContext = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
        String action = intent.getAction();
        // Any action other than these two, whatever it is, falls through to the version check
        // below.
        if (MicroApplicationContext.ACTIVITY_RESUME.equals(action) || MicroApplicationContext.ACTIVITY_DESTROY.equals(action)) {
            UpdateServices updateServices = microContext.findServiceByInterface(UpdateServices.class.getName());
            // The result last kept by UpdateServices is passed back in. showUpgradeDialog returns
            // at once on null, so with no pending result nothing happens.
            updateServices.showUpgradeDialog(updateServices.getUpgradeRes());
        } else {
            MPaaSCheckVersionService checkVersionService = microContext.findServiceByInterface(MPaaSCheckVersionService.class.getName());
            checkVersionService.startCheck();
        }
    }
}
