/*
 * Builds and shows Android AlertDialogs from either string resource ids or plain strings. Every
 * builder method makes a dialog that cannot be cancelled, creates it, then hands it to showDialog.
 * showDialog returns silently on null and catches anything thrown by show(). The resource-id
 * one-button variant resolves its strings through the Context and then delegates to the String
 * variant.
 */
package com.galdarix.smart.manufacture.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galdarix.smart.manufacture.R;

/**
 * 弹窗工具类
 */
public class DialogUtil {

    /**
     * A null dialog is ignored, and any Throwable from show() is printed instead of propagated, so
     * callers never see a display failure.
     */
    public static void showDialog(AlertDialog mDialog) {
        if (null == mDialog) {
            return;
        }
        try {
            mDialog.show();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 弹窗
     */
    public static void showSimpleDialog(Context mContext, int message,
                                        DialogInterface.OnClickListener yesClick,
                                        DialogInterface.OnClickListener noClick) {
        // Fixes the title to the tip resource and the buttons to the ok and cancel resources; only
        // the message id and the two listeners vary.
        showCustomDialog(mContext, R.string.tip, message, R.string.ok, yesClick, R.string.cancel, noClick);
    }

    /**
     * 自定义弹窗
     */
    public static void showCustomDialog(Context mContext, int title, int message,
                                        int yesString,
                                        DialogInterface.OnClickListener yesClick,
                                        int noString,
                                        DialogInterface.OnClickListener noClick) {
        AlertDialog mDialog = null;
        // With setCancelable(false), the back key and taps outside do not dismiss the dialog, so
        // the user must press one of the two buttons.
        mDialog = new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(yesString, yesClick)
                .setNegativeButton(noString, noClick)
                .create();
        showDialog(mDialog);
    }

    /**
     * 自定义弹窗
     */
    public static void showCustomDialog(Context mContext, String title, String message,
                                        String yesString,
                                        DialogInterface.OnClickListener yesClick,
                                        String noString,
                                        DialogInterface.OnClickListener noClick) {
        AlertDialog mDialog = null;
        // Same build steps as the resource-id overload, but it takes already-resolved text.
        mDialog = new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(yesString, yesClick)
                .setNegativeButton(noString, noClick)
                .create();
        showDialog(mDialog);
    }

    /**
     * 单按钮弹窗
     */
    public static void showOneButtonDialog(Context mContext, int message, int yesString,
                                           DialogInterface.OnClickListener yesClick) {
        // Both ids are resolved with getString before delegating, so a bad id throws here, outside
        // showDialog's catch.
        showOneButtonDialog(mContext, mContext.getString(message), mContext.getString(yesString), yesClick);
    }

    /**
     * 单按钮弹窗
     */
    public static void showOneButtonDialog(Context mContext, String message, String yesString,
                                           DialogInterface.OnClickListener yesClick) {
        AlertDialog mDialog = null;
        // Adds only a positive button, and the title is always the tip resource.
        mDialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.tip)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(yesString, yesClick)
                .create();
        showDialog(mDialog);
    }

    /**
     * 自定义弹窗
     */
    public static void showSupportDialog(AlertDialog mDialog) {
        // Behaves the same as showDialog: null is ignored and failures from show() are only
        // printed.
        if (null == mDialog) {
            return;
        }
        try {
            mDialog.show();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

}
