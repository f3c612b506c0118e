// Stand-in for the H5 container's utilities, written from their callers. The pages of this app run
// in the app's own process (there is no separate tiny-app process). Permissions are asked of the
// user through the page's activity, which hands the answer back (onRequestPermissionsResult).
package com.alipay.mobile.nebula.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.nebula.permission.H5PermissionCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class H5Utils {

    private static final Map<Integer, H5PermissionCallback> PERMISSION_REQUESTS = new ConcurrentHashMap<>();
    private static int nextRequestCode = 0x4850;

    public static boolean isInTinyProcess() {
        return false;
    }

    /** The bundle's string for the key, or "" when the bundle or the key is missing. */
    public static String getString(Bundle bundle, String key) {
        String value = bundle == null ? null : bundle.getString(key);
        return value == null ? "" : value;
    }

    public static <T> T getExtServiceByInterface(String className) {
        return LauncherApplicationAgent.getInstance().getMicroApplicationContext().getExtServiceByInterface(className);
    }

    /**
     * Answers at once when the app holds all the permissions (or there is no activity to ask from);
     * otherwise the activity asks the user and the answer comes with onRequestPermissionsResult.
     */
    public static void requestPermissions(Activity activity, String[] permissions, H5PermissionCallback callback) {
        Context context = activity != null ? activity : LauncherApplicationAgent.getInstance().getApplicationContext();
        boolean granted = true;
        for (String permission : permissions) {
            granted &= context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted || activity == null) {
            callback.onRequestPermissionsResult(granted);
            return;
        }
        int requestCode;
        synchronized (H5Utils.class) {
            requestCode = nextRequestCode++;
        }
        PERMISSION_REQUESTS.put(requestCode, callback);
        activity.requestPermissions(permissions, requestCode);
    }

    /** The user's answer to a request of requestPermissions, handed on by the page's activity. */
    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        H5PermissionCallback callback = PERMISSION_REQUESTS.remove(requestCode);
        if (callback != null) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            callback.onRequestPermissionsResult(granted);
        }
    }

    /** Runs the task on the main thread: at once when called there, else posted. */
    public static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
