/*
 * Builds and shows toasts through AUToast, from either a string resource id or text. The
 * resource-id overloads resolve the text and delegate to the CharSequence overload, passing icon
 * id 0 when no icon is given. showToastWithSuper uses AUToast's Activity path when it can and
 * otherwise falls back to a plain shown toast. It returns false only when a Throwable escapes.
 */
package com.alipay.mobile.beehive.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.alipay.mobile.antui.basic.AUToast;
import com.alipay.mobile.antui.utils.AuiLogger;

/**
 * toast创建类
 */
public class SimpleToast {
    private static final String TAG = "SimpleToast";

    /**
     * @param context  上下文
     * @param iconId   图标ID
     * @param tipSrcId 文字资源Id
     * @param duration 展示时长
     */
    public static Toast makeToast(Context context, int iconId, int tipSrcId, int duration) {
        // getText throws Resources.NotFoundException for an unknown id, before any toast is built.
        CharSequence tip = context.getResources().getText(tipSrcId);
        return makeToast(context, iconId, tip, duration);
    }

    /**
     * @param context  上下文
     * @param tipSrcId 文字资源Id
     * @param duration 展示时长
     */
    public static Toast makeToast(Context context, int tipSrcId, int duration) {
        CharSequence tip = context.getResources().getText(tipSrcId);
        return makeToast(context, 0, tip, duration);
    }

    public static Toast makeToast(Context context, int iconId, CharSequence text, int duration) {
        return AUToast.makeToast(context, iconId, text, duration);
    }

    public static boolean showToastWithSuper(Context context, CharSequence text, int duration) {
        return showToastWithSuper(context, 0, text, duration);
    }

    public static boolean showToastWithSuper(Context context, int iconId, CharSequence text, int duration) {
        try {
            // AUToast.showToastWithSuper takes an Activity, so any other context, such as an
            // application context, goes to showSysToast instead.
            if (context instanceof Activity) {
                AUToast.showToastWithSuper((Activity)context, iconId, text, duration);
            } else {
                AuiLogger.error(TAG, "context is not Activity");
                showSysToast(context, iconId, text, duration);
            }
            return true;
        } catch (Throwable e) {
            // String.valueOf keeps a null message from breaking the log call; it prints "null".
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return false;
    }

    public static Toast showSysToast(Context context, int iconId, CharSequence text, int duration) {
        Toast toast = makeToast(context, iconId, text, duration);
        // The toast is shown at once and also returned, so the caller can cancel it.
        toast.show();
        return toast;
    }


    public static int checkOp(Context context, int op) {
        return AUToast.checkOp(context, op);
    }

}
