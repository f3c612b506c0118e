// Stand-in for the mobile framework's dialog helper: the progress dialog of one activity.
package com.alipay.mobile.framework.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

public class DialogHelper {

    private final Activity mActivity;
    private ProgressDialog mProgressDialog;

    public DialogHelper(Activity activity) {
        mActivity = activity;
    }

    /** Shows the progress dialog with the message on the activity's UI thread, in place of any shown before. */
    public void showProgressDialog(String msg, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        mActivity.runOnUiThread(() -> {
            if (mActivity.isFinishing()) {
                return;
            }
            dismiss();
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setMessage(msg);
            mProgressDialog.setCancelable(cancelable);
            mProgressDialog.setOnCancelListener(cancelListener);
            mProgressDialog.show();
        });
    }

    public void dismissProgressDialog() {
        mActivity.runOnUiThread(this::dismiss);
    }

    private void dismiss() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }
}
