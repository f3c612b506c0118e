/*
 * Computes the download folder and the versioned file name and path of upgrade packages. A single
 * shared instance serves all callers and holds no state of its own.
 */
package com.alipay.mobile.android.security.upgrade.service;

import android.text.TextUtils;

import com.alipay.mobile.android.security.upgrade.util.SharePreferenceUtil;
import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.io.File;

/**
 * Where the upgrade packages are downloaded: the folder the host set
 * (SharePreferenceUtil.setCustomizedDownloadDir), else upgrade/ in the app's files; one package per
 * version, named upgrade_VERSION.apk.
 */
public class UpdatePackageManager {
    public static final String APK_PREFIX = "upgrade_";
    public static final String APK_SUFFIX = ".apk";

    private static final UpdatePackageManager INSTANCE = new UpdatePackageManager();

    public static UpdatePackageManager getInstance() {
        return INSTANCE;
    }

    public File getDownloadDir() {
        String dir = SharePreferenceUtil.getCustomizedDownloadDir();
        // The host's folder is read on every call, so a change through SharePreferenceUtil takes
        // effect on the next path built. An empty or null setting falls back to upgrade/ in the
        // files dir.
        return TextUtils.isEmpty(dir) ? new File(LauncherApplicationAgent.getInstance().getFilesDir(), "upgrade") : new File(dir);
    }

    public String getUpgradeApkFileName(String version) {
        return APK_PREFIX + version + APK_SUFFIX;
    }

    public String getUpgradeApkFilePath(String version) {
        return new File(getDownloadDir(), getUpgradeApkFileName(version)).getAbsolutePath();
    }
}
