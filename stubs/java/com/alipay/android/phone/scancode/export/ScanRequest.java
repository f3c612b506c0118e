// Stand-in for the scanner's request, written from this app's caller (ScanNFCActivity). The torch
// texts are kept but unused: there is no camera here.
package com.alipay.android.phone.scancode.export;

public class ScanRequest {

    public enum ScanType {
        QRCODE
    }

    ScanType scanType;
    String titleText;
    String viewText;
    String openTorchText;
    String closeTorchText;

    public void setScanType(ScanType scanType) {
        this.scanType = scanType;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setViewText(String viewText) {
        this.viewText = viewText;
    }

    public void setOpenTorchText(String openTorchText) {
        this.openTorchText = openTorchText;
    }

    public void setCloseTorchText(String closeTorchText) {
        this.closeTorchText = closeTorchText;
    }
}
