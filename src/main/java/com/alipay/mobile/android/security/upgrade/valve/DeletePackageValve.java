/*
 * Startup cleanup task. It first clears the stored upgrade-click records once SharePreferenceUtil
 * reports that the upgrade succeeded. It then scans the download directory and deletes each
 * package file whose version is not newer than the running product version. The version is the
 * text between APK_PREFIX and APK_SUFFIX in the file name.
 */
package com.alipay.mobile.android.security.upgrade.valve;

import com.alipay.mobile.android.security.upgrade.service.UpdatePackageManager;
import com.alipay.mobile.android.security.upgrade.util.SharePreferenceUtil;
import com.alipay.mobile.common.info.AppInfo;
import com.alipay.mobile.common.logging.api.LoggerFactory;

import java.io.File;

/**
 * Runs after the app's start: once the app runs the version the user chose to upgrade to, the
 * record of it goes; the downloaded packages of versions not newer than the running one are deleted.
 */
public class DeletePackageValve implements Runnable {
    private static final String TAG = "DeletePackageValve";

    @Override
    public void run() {
        if (SharePreferenceUtil.checkIsUpgradeSuccess()) {
            LoggerFactory.getTraceLogger().info(TAG, "upgraded to " + SharePreferenceUtil.getTargetVersion());
            SharePreferenceUtil.removeClickUpgradeTargetVersion();
            SharePreferenceUtil.removeClickInstallLastVersion();
        }
        String current = AppInfo.getInstance().getmProductVersion();
        File[] files = UpdatePackageManager.getInstance().getDownloadDir().listFiles();
        // listFiles gives null when the directory is missing or can't be read, and in that case
        // nothing is deleted.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (name.startsWith(UpdatePackageManager.APK_PREFIX) && name.endsWith(UpdatePackageManager.APK_SUFFIX)) {
                // Strips the prefix and the suffix and keeps the middle, so a file named
                // APK_PREFIX + "10.2.0" + APK_SUFFIX yields "10.2.0".
                String version = name.substring(UpdatePackageManager.APK_PREFIX.length(), name.length() - UpdatePackageManager.APK_SUFFIX.length());
                // A result of zero or below means equal or older, so the package for the running
                // version itself is removed too. Files outside the naming pattern are never
                // touched.
                if (SharePreferenceUtil.compareVersionIgnoreLength(version, current) <= 0) {
                    LoggerFactory.getTraceLogger().info(TAG, "delete " + file);
                    file.delete();
                }
            }
        }
    }
}
