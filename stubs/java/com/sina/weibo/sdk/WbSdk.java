// Stand-in for the Weibo SDK, written from its callers. "Installed" means the Weibo app's package
// is on the device. A share (share.WbShareHandler) starts an intent into that package; the Weibo
// app replies by starting the sharing activity again with "errCode" (0 done, 1 cancelled, 2
// failed), which WbShareHandler.doResultIntent reads back.
package com.sina.weibo.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    private static AuthInfo sAuthInfo;

    public static boolean isWbInstall(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Keeps the app's key for the shares that follow. */
    public static void install(Context context, AuthInfo authInfo) {
        sAuthInfo = authInfo;
    }

    public static AuthInfo getAuthInfo() {
        return sAuthInfo;
    }
}
