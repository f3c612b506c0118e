package com.alipay.mobile.android.security.upgrade.download.normal.impl;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.alipay.mobile.android.security.upgrade.R;
import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeDownloadCallback;
import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeDownloadRequest;
import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeExternalDownloadIntentService;
import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeExternalDownloadManager;
import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeExternalDownloadStatusReceiver;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Download manager that hands download requests to UpgradeExternalDownloadIntentService.
 * Requests that are not auto-installed are collected and sent to the service in one batch.
 */
public class UpgradeExternalDownloadManagerImpl extends UpgradeExternalDownloadManager {
    
    private static final String LOG_TAG = "ExternalDownloadManagerImpl";
    
    /**
     * store pending download requests that have not been sent to the service yet.
     */
    private static ArrayList<UpgradeDownloadRequest> downloadRequestList = new ArrayList<UpgradeDownloadRequest>();
    
    private Timer timer;
    
    @Override
    public void addDownload(UpgradeDownloadRequest downloadRequest, UpgradeDownloadCallback callback) {
        
        if (downloadRequest == null) return;
        // check downloadUrl avaliableness
        if (downloadRequest.getDownloadUrl() == null || "".equalsIgnoreCase(downloadRequest.getDownloadUrl().trim())) {
            LoggerFactory.getTraceLogger().debug(LOG_TAG, "下载地址为空！");
            
            Resources resources = LauncherApplicationAgent.getInstance().getBundleContext().getResourcesByBundle("android-phone-wallet-openplatform");
            if (callback != null) {
                callback.onFailed(downloadRequest, 9999, resources.getString(R.string.openplatform_exdownloadservice_fail));
            }
            return;
        }
        
        LoggerFactory.getTraceLogger().debug(LOG_TAG, "downloadRequest.getDownloadUrl()：" + downloadRequest.getDownloadUrl() + " ; downloadRequest.isAutoInstall(): " + downloadRequest.isAutoInstall());
        
        // register callback
        if (callback != null) {
            // Callbacks are keyed by download URL, and registering happens before the service is
            // started so status updates for that URL can reach the caller.
            registerCallback(downloadRequest.getDownloadUrl(), callback);
        }
        
        if (downloadRequest.isAutoInstall()) {
            // Automatically install downloaded apk file.
            // use file download service to execute download backgroundly.
            Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
            Intent i = new Intent(context, UpgradeExternalDownloadIntentService.class);
            i.putExtra("command", "add");
            i.putExtra("isUsedInAppCenter", false);
            i.putExtra("request", downloadRequest);
            context.startService(i);
        } else synchronized (downloadRequestList) {
            // to maintain the queue of download requests, we especially set a timer to controll this logic
            // for 'downloadRequestList' will be cleared after the scheduled task has run.
            // If the list already has elements, a task is pending and the request is only added to the list.
            if (downloadRequestList == null || downloadRequestList.size() <= 0) {
                downloadRequestList.add(downloadRequest);
                if (timer == null) {
                    timer = new Timer();
                }
                // Runs once on the timer thread after 500 ms. For example, three calls 100 ms
                // apart all go out in a single intent.
                timer.schedule(new TimerTask() {
                    
                    @Override
                    public void run() {
                        LoggerFactory.getTraceLogger().debug(LOG_TAG, "start-ExternalDownloadIntentService");
                        
                        Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
                        Intent i = new Intent(context, UpgradeExternalDownloadIntentService.class);
                        i.putExtra("command", "add");
                        // Batched requests are sent with isUsedInAppCenter true, while the
                        // auto-install path sends false.
                        i.putExtra("isUsedInAppCenter", true);
                        synchronized (downloadRequestList) {
                            i.putParcelableArrayListExtra("request", new ArrayList<UpgradeDownloadRequest>(downloadRequestList));
                            context.startService(i);
                        
                            // The list is cleared only after the intent is sent. The next addDownload
                            // then sees an empty list and schedules a fresh task.
                            downloadRequestList.clear();
                        }
                    }
                }, 500);
            } else {
                // invoke frequently BUT 'downloadRequestList' is not clear
                LoggerFactory.getTraceLogger().debug(LOG_TAG, "downloadRequestList.size()=>" + downloadRequestList.size());
                downloadRequestList.add(downloadRequest);
            }
            
        }
    }

    /**
     * register callback for each download request.
     * @param downloadUrl
     * @param callback
     */
    private void registerCallback(String downloadUrl, UpgradeDownloadCallback callback) {
        UpgradeExternalDownloadStatusReceiver.registerCallback(downloadUrl, callback);
    }
    
    @Override
    public void cancel(String downloadUrl) {
        // The service performs the cancel, and the task is identified only by its URL.
        if (downloadUrl == null) return;
        
        // cancel download task.
        // the cancellation is executed by the download service, so send it an intent.
        Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
        Intent i = new Intent(context, UpgradeExternalDownloadIntentService.class);
        i.putExtra("command", "cancel");
        i.putExtra("downloadUrl", downloadUrl);
        context.startService(i);
    }
    
    @Override
    protected void onCreate(Bundle bundle) {
        // nothing
    }

    @Override
    protected void onDestroy(Bundle bundle) {
        downloadRequestList.clear();
        
        if(timer != null) {
            // A cancelled Timer cannot schedule again, so the field is nulled and addDownload
            // creates a new one. Requests still waiting in the list are dropped with it.
            timer.cancel();
            timer = null;
        }
    }
    
    @Override
    public boolean isDownloading(String downloadUrl) {
        return UpgradeExternalDownloadStatusReceiver.isDownloadTaskExists(downloadUrl);
    }
}
