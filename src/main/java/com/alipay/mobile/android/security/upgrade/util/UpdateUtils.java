/*
 * Three static helpers for the upgrade flow. installApk logs the path and passes it to AppUtils'
 * installer. updateNotify finds the upgrade service and the silent-download service in the
 * micro-application context and hands the first one's upgrade result to the second. isMd5Match
 * compares a file's digest with an expected one.
 */
package com.alipay.mobile.android.security.upgrade.util;

import android.text.TextUtils;

import com.alipay.mobile.android.security.upgrade.download.silent.UpgradeSilentDownloadService;
import com.alipay.mobile.android.security.upgrade.service.UpdateServices;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;

/**
 * Installing a downloaded package, checking it, and what follows when the user puts an upgrade off.
 */
public class UpdateUtils {
    private static final String TAG = "UpdateUtils";

    /** Hands the package to the system's installer. */
    public static void installApk(String path) {
        LoggerFactory.getTraceLogger().info(TAG, "installApk " + path);
        AppUtils.installApp(path);
    }

    /**
     * The user put the upgrade off: its package is downloaded in the background, when the user's
     * silent-download switch allows it.
     */
    public static void updateNotify() {
        MicroApplicationContext context = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
        UpdateServices updateServices = context.findServiceByInterface(UpdateServices.class.getName());
        UpgradeSilentDownloadService silentDownloadService = context.findServiceByInterface(UpgradeSilentDownloadService.class.getName());
        // The upgrade result is read from UpdateServices at the moment of this call and passed
        // through unchanged.
        silentDownloadService.startSilentDownload(updateServices.getUpgradeRes());
    }

    /** True when the file's MD5 is the given one (no MD5 given checks nothing). */
    public static boolean isMd5Match(String path, String md5) {
        // Case is ignored, so an upper-case expected digest still matches the hex string that
        // FileUtils returns. A null or empty md5 returns true before the file is read, so
        // isMd5Match(path, "") is true even when no file exists at path.
        return TextUtils.isEmpty(md5) || md5.equalsIgnoreCase(FileUtils.getFileMD5ToString(path));
    }
}
