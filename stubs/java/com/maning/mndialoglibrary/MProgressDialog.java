// Stand-in for MProgressDialog of the open-source mndialoglibrary (com.maning.mndialoglibrary),
// written from this app's caller (SilentActivity): a plain progress dialog, one at a time.
package com.maning.mndialoglibrary;

import android.app.ProgressDialog;
import android.content.Context;

public class MProgressDialog {
    private static ProgressDialog sDialog;

    public static void showProgress(Context context, String msg) {
        dismissProgress();
        sDialog = new ProgressDialog(context);
        sDialog.setMessage(msg);
        sDialog.setCanceledOnTouchOutside(false);
        sDialog.show();
    }

    public static void dismissProgress() {
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        sDialog = null;
    }
}
