/*
 * Implements the background download of a new version's package. startSilentDownload checks the
 * user's silent switch and Wi-Fi. It skips when the versioned package file exists or its url is
 * already downloading; otherwise it queues a request with no notification or progress through
 * UpgradeExternalDownloadManager. The callback deletes a finished file whose MD5 doesn't match and
 * records MD5 or download failures in SharePreferenceUtil.
 */
package com.alipay.mobile.android.security.upgrade.download.silent;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeDownloadCallback;
import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeDownloadRequest;
import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeExternalDownloadManager;
import com.alipay.mobile.android.security.upgrade.service.UpdatePackageManager;
import com.alipay.mobile.android.security.upgrade.util.SharePreferenceUtil;
import com.alipay.mobile.android.security.upgrade.util.UpdateUtils;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

import java.io.File;

public class UpgradeSilentDownloadServiceImpl extends UpgradeSilentDownloadService {
    private static final String TAG = "UpgradeSilentDownload";

    @Override
    public void startSilentDownload(ClientUpgradeRes res) {
        // Only a switch state of exactly 1 counts as on; any other value skips the download.
        if (res == null || SharePreferenceUtil.getUserSilentSwitchState() != 1 || !isWifi()) {
            return;
        }
        UpdatePackageManager packageManager = UpdatePackageManager.getInstance();
        UpgradeExternalDownloadManager downloadManager = getMicroApplicationContext().findServiceByInterface(UpgradeExternalDownloadManager.class.getName());
        // The target is upgrade_VERSION.apk in the download folder, the same path
        // UpdateServicesImpl checks to offer install instead of download. For example, version
        // 10.2.0 gives upgrade_10.2.0.apk.
        if (new File(packageManager.getUpgradeApkFilePath(res.upgradeVersion)).isFile() || downloadManager.isDownloading(res.downloadURL)) {
            return;
        }
        LoggerFactory.getTraceLogger().info(TAG, "silent download " + res.upgradeVersion);
        UpgradeDownloadRequest request = new UpgradeDownloadRequest();
        request.setDownloadUrl(res.downloadURL);
        request.setShowDefaultNotification(false);
        request.setNeedProgress(false);
        request.setTargetFileName(packageManager.getUpgradeApkFileName(res.upgradeVersion));
        downloadManager.addDownload(request, new UpgradeDownloadCallback() {
            @Override
            public void onFinish(UpgradeDownloadRequest request, String filePath) {
                // A finished file with a wrong MD5 is deleted, so the upgrade dialog won't treat
                // it as downloaded. A matching file is left in place, and nothing is installed
                // here.
                if (!UpdateUtils.isMd5Match(filePath, res.fullMd5)) {
                    new File(filePath).delete();
                    SharePreferenceUtil.recordDownloadMd5Failed();
                }
            }

            @Override
            public void onFailed(UpgradeDownloadRequest request, int errorCode, String errorMsg) {
                SharePreferenceUtil.recordDownloadFailed();
            }
        });
    }

    private boolean isWifi() {
        ConnectivityManager manager = (ConnectivityManager) getMicroApplicationContext().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // Counts only a connected active network of Wi-Fi type; no active network, or mobile data,
        // returns false.
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @Override
    protected void onCreate(Bundle params) {
    }

    @Override
    protected void onDestroy(Bundle params) {
    }
}
