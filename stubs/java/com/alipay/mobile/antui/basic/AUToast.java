// Stand-in for the host UI kit's toast, written from its callers: a plain Toast (no icon).
package com.alipay.mobile.antui.basic;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

public class AUToast {

    public static void showSuperToast(Context context, int iconRes, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static Toast makeToast(Context context, int iconRes, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static void showToastWithSuper(Activity activity, int iconRes, CharSequence text, int duration) {
        makeToast(activity, iconRes, text, duration).show();
    }

    /** Whether the app may show toasts: allowed while its notifications are enabled. */
    public static int checkOp(Context context, int op) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled() ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED;
    }
}
