// Stand-in for the mobile framework's dialog helper of an activity, written from its callers:
// it dismisses the progress dialog it shows for the activity (none is shown through it yet).
package com.alipay.mobile.framework.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;

public class DialogHelper {

    private final Activity mActivity;
    private ProgressDialog mProgressDialog;

    public DialogHelper(Activity activity) {
        mActivity = activity;
    }

    /** Dismisses the progress dialog on the activity's thread; without one, nothing happens. */
    public void dismissProgressDialog() {
        mActivity.runOnUiThread(() -> {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        });
    }
}
