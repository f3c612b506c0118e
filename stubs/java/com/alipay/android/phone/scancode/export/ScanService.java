// Stand-in for the camera scanner service, written from this app's caller (ScanNFCActivity). The
// camera is a device that is not here: scan opens the plain ScanActivity, where the code is typed.
package com.alipay.android.phone.scancode.export;

import android.app.Activity;
import android.content.Intent;

public class ScanService {

    private ScanCallback mPendingCallback;

    /** Opens the scan screen; the callback is answered when it is confirmed or cancelled. */
    public void scan(Activity activity, ScanRequest request, ScanCallback callback) {
        synchronized (this) {
            mPendingCallback = callback;
        }
        Intent intent = new Intent(activity, ScanActivity.class);
        intent.putExtra(ScanActivity.EXTRA_TITLE, request.titleText);
        intent.putExtra(ScanActivity.EXTRA_VIEW_TEXT, request.viewText);
        activity.startActivity(intent);
    }

    // Answers the pending scan once.
    void answer(boolean isProcessed, Intent result) {
        ScanCallback callback;
        synchronized (this) {
            callback = mPendingCallback;
            mPendingCallback = null;
        }
        if (callback != null) {
            callback.onScanResult(isProcessed, result);
        }
    }
}
