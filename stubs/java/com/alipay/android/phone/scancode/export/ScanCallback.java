// Stand-in for the scanner's result callback, written from this app's caller (ScanNFCActivity).
package com.alipay.android.phone.scancode.export;

import android.content.Intent;

public interface ScanCallback {
    /** isProcessed is false when the scan was cancelled; else result.getData() is the code as a Uri. */
    void onScanResult(boolean isProcessed, Intent result);
}
