/*
 * Runs download commands on the IntentService worker thread, one intent at a time. An add intent
 * turns each UpgradeDownloadRequest into a transport DownloadRequest with a target file and an
 * UpgradeExternalDownloadCallback. It records that request in the static DOWNLOADS map by url and
 * queues it with the framework DownloadService. A cancel intent removes the url's entry from that
 * map and cancels that transport request.
 */
package com.alipay.mobile.android.security.upgrade.download.normal;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.alipay.mobile.android.security.upgrade.service.UpdatePackageManager;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.transport.download.DownloadRequest;
import com.alipay.mobile.common.utils.MD5Util;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.DownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs the commands of UpgradeExternalDownloadManager: "add" downloads each "request" (one, or a
 * list) into the package folder under its file name (else the MD5 of its url) through the download
 * service, reported by an UpgradeExternalDownloadCallback; "cancel" stops the download of
 * "downloadUrl".
 */
public class UpgradeExternalDownloadIntentService extends IntentService {
    private static final String TAG = "UpgradeExternalDownloadIntentService";

    // the transport requests of the downloads under way, by url
    private static final Map<String, DownloadRequest> DOWNLOADS = new ConcurrentHashMap<>();

    public UpgradeExternalDownloadIntentService() {
        super(TAG);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onHandleIntent(Intent intent) {
        // The request extras are app classes, so the service's own class loader must be set before
        // the extras are unparcelled, or reading them can fail.
        intent.setExtrasClassLoader(getClassLoader());
        if ("cancel".equals(intent.getStringExtra("command"))) {
            DownloadRequest download = DOWNLOADS.remove(intent.getStringExtra("downloadUrl"));
            if (download != null) {
                download.cancel();
            }
            return;
        }
        Object extra = intent.getExtras().get("request");
        // A batch arrives as an ArrayList; any other extra is cast to a single request and wrapped
        // in a one-element list.
        List<UpgradeDownloadRequest> requests = extra instanceof ArrayList
                ? (List<UpgradeDownloadRequest>) extra : Collections.singletonList((UpgradeDownloadRequest) extra);
        for (UpgradeDownloadRequest request : requests) {
            add(request);
        }
    }

    private void add(UpgradeDownloadRequest request) {
        String url = request.getDownloadUrl();
        // With no file name, the file is named by MD5Util.encrypt of the url, placed in the folder
        // UpdatePackageManager returns.
        String name = TextUtils.isEmpty(request.getFileName()) ? MD5Util.encrypt(url) : request.getFileName();
        File file = new File(UpdatePackageManager.getInstance().getDownloadDir(), name);
        LoggerFactory.getTraceLogger().info(TAG, "add " + url + " -> " + file);
        request.setDownloadStartTime(System.currentTimeMillis());
        UpgradeExternalDownloadCallback callback = new UpgradeExternalDownloadCallback(request, file.getAbsolutePath());
        callback.onAddDownload();
        DownloadRequest download = new DownloadRequest(url);
        download.setPath(file.getAbsolutePath());
        download.setTransportCallback(callback);
        // The map entry is put before the request is queued, so a cancel that follows can find it.
        // Because entries are keyed by url, a second add of the same url replaces the first entry,
        // and a cancel then reaches only the newer request.
        DOWNLOADS.put(url, download);
        DownloadService downloadService = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(DownloadService.class.getName());
        downloadService.addDownload(download);
    }
}
