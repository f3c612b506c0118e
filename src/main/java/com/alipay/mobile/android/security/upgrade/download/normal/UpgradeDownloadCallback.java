/*
 * Receives the stages of one download. Only onFinish and onFailed must be implemented; the
 * prepare, progress and cancel hooks default to doing nothing.
 */
package com.alipay.mobile.android.security.upgrade.download.normal;

/**
 * What the caller of UpgradeExternalDownloadManager.addDownload hears about its download, one call
 * for each status the download service broadcasts.
 */
public interface UpgradeDownloadCallback {

    default void onPrepare(UpgradeDownloadRequest request) {
    }

    /** progress in percent */
    default void onProgress(UpgradeDownloadRequest request, int progress) {
    }

    void onFinish(UpgradeDownloadRequest request, String filePath);

    void onFailed(UpgradeDownloadRequest request, int errorCode, String errorMsg);

    default void onCancel(UpgradeDownloadRequest request) {
    }
}
