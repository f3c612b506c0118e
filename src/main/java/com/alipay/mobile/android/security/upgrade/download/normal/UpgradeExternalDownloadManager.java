/*
 * Declares the download service that upgrade code finds through the framework: start a download
 * with its callback, cancel one, or ask whether one is under way, each keyed by download url.
 */
package com.alipay.mobile.android.security.upgrade.download.normal;

import com.alipay.mobile.framework.service.ext.ExternalService;

/**
 * Downloads packages through UpgradeExternalDownloadIntentService; the caller's callback hears
 * how each goes, by its url.
 */
public abstract class UpgradeExternalDownloadManager extends ExternalService {

    public abstract void addDownload(UpgradeDownloadRequest downloadRequest, UpgradeDownloadCallback callback);

    public abstract void cancel(String downloadUrl);

    public abstract boolean isDownloading(String downloadUrl);
}
