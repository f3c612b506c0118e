/*
 * Tracks downloads by url in two static collections. CALLBACKS holds the caller's callback from
 * registration until an ending status. RUNNING holds the urls that have sent a non-ending status.
 * Each broadcast updates both, installs a finished request marked autoInstall, then forwards the
 * status to the callback, if any.
 */
package com.alipay.mobile.android.security.upgrade.download.normal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alipay.mobile.android.security.upgrade.util.UpdateUtils;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hears the download statuses that UpgradeExternalDownloadCallback broadcasts locally and hands each
 * to the callback registered for its url; a finished request with autoInstall is installed.
 */
public class UpgradeExternalDownloadStatusReceiver extends BroadcastReceiver {

    // the callers' callbacks of the downloads not ended yet, by url
    private static final Map<String, UpgradeDownloadCallback> CALLBACKS = new ConcurrentHashMap<>();
    // the urls of the downloads started and not ended yet
    private static final Set<String> RUNNING = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public static void registerCallback(String downloadUrl, UpgradeDownloadCallback callback) {
        CALLBACKS.put(downloadUrl, callback);
    }

    public static boolean isDownloadTaskExists(String downloadUrl) {
        // A download counts as existing as soon as its callback is registered, before any status
        // arrives, and until an ending status clears both collections.
        return RUNNING.contains(downloadUrl) || CALLBACKS.containsKey(downloadUrl);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String url = intent.getStringExtra("downloadUrl");
        String status = intent.getStringExtra("status");
        UpgradeDownloadRequest request = intent.getParcelableExtra("downloadRequest");
        // finish, fail and cancel end a download; any other status marks it running.
        boolean ended = "finish".equals(status) || "fail".equals(status) || "cancel".equals(status);
        if (ended) {
            RUNNING.remove(url);
        } else {
            RUNNING.add(url);
        }
        // On an ending status the callback is removed as it is fetched, so each registered
        // callback hears at most one ending call.
        UpgradeDownloadCallback callback = ended ? CALLBACKS.remove(url) : CALLBACKS.get(url);
        if ("finish".equals(status) && request.isAutoInstall()) {
            UpdateUtils.installApk(intent.getStringExtra("filePath"));
        }
        if (callback == null) {
            return;
        }
        switch (status) {
            case "prepare":
                callback.onPrepare(request);
                break;
            case "downloading":
                callback.onProgress(request, intent.getIntExtra("progress", 0));
                break;
            case "finish":
                callback.onFinish(request, intent.getStringExtra("filePath"));
                break;
            case "fail":
                callback.onFailed(request, intent.getIntExtra("errorCode", 0), intent.getStringExtra("errorMsg"));
                break;
            // Any status not matched above, cancel or an unknown one, reaches onCancel.
            default:
                callback.onCancel(request);
                break;
        }
    }
}
