/*
 * Persists the state of an app upgrade flow in one preference file: per-user silent-download and
 * auto-login switches, the target version and install type recorded when an upgrade is clicked,
 * counters for download and checksum failures, the version recorded at install time, a concrete
 * version string and a custom download directory. It also compares dotted version strings, and
 * checkIsUpgradeSuccess uses that comparison to test whether the running product version has
 * reached the recorded target. Every method is static. Storage methods open the store on each
 * call, catch and log any exception, and fall back to a default value. One flag lives only in
 * memory.
 */
package com.alipay.mobile.android.security.upgrade.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alipay.android.phone.mobilesdk.storage.sp.APSharedPreferences;
import com.alipay.android.phone.mobilesdk.storage.sp.SharedPreferencesManager;
import com.alipay.mobile.android.security.upgrade.config.UpgradeConfig;
import com.alipay.mobile.common.info.AppInfo;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.utils.MD5Util;
import com.alipay.mobile.framework.LauncherApplicationAgent;

public class SharePreferenceUtil {
    /**
     * File name shared by both storage paths in this class: the APSharedPreferences calls and the
     * platform SharedPreferences calls used for auto-login.
     */
    public final static String MPAAS_UPGRADE_SP = "mpaas_upgrade";
    /**
     * Suffixes joined to a user id and passed through MD5Util.encrypt, so each user gets a
     * separate key. For example, the silent switch key is encrypt(userId +
     * "UserSilentDownSwitch").
     */
    private final static String USER_SILENT_DOWN_SWITCH_KEY = "UserSilentDownSwitch";
    private final static String USER_AUTO_LOGIN_KEY = "UserAutoLogin";
    /**
     * Keys for the two failure counters. They are raised one step at a time by the record methods
     * and cleared by removal, so a later read falls back to 0.
     */
    private final static String UPDATE_DOWNLOAD_FAILED = "update_download_failed";
    private final static String UPDATE_DOWNLOAD_MD5_FAILED = "update_download_md5_failed";
    /**
     * Target version and install type are written and removed together by
     * setClickUpgradeTargetVersion and removeClickUpgradeTargetVersion.
     */
    private final static String UPGRADE_TARGET_VERSION = "upgrade_target_version";
    private final static String UPGRADE_INSTALL_TYPE = "upgrade_install_type";
    private final static String UPGRADE_CONCRETE_VERSION = "upgrade_concrete_version";
    private final static String UPGRADE_INSTALL_CURRENT_VERSION = "upgrade_install_current_version";
    /**
     * 自定义安装包下载路径
     */
    private static final String CUSTOMIZED_DOWNLOAD_DIR = "customized_download_dir";

    /**
     * Install type codes stored under UPGRADE_INSTALL_TYPE. getUpgradeInstallType falls back to
     * NORMAL_INSTALL when no code is stored.
     */
    public final static int SILENT_INSTALL = 11;
    public final static int NORMAL_INSTALL = 22;
    public final static int FORCE_INSTALL  = 33;
    /**
     * Value the silent switch takes when no user, no stored value or no store is available.
     */
    private final static int WIFI_SILENT = 1;

    /**
     * The string getters return this when a key was never written. They return null only when the
     * store is unavailable or the read fails.
     */
    public final static String EMPTY_STRING = "";

    private static final String TAG = "SharePreferenceUtil";

    /**
     * Held only in this static field and never written to preferences, so it starts as false each
     * time the class is loaded.
     */
    private static boolean isForceAbortLogin = false;
    /**
     * 获取用户静默下载开关状态
     * @return 0关闭,1打开
     */
    public static int getUserSilentSwitchState() {
        // Every early exit and every failure returns this default of 1, not 0.
        int result = WIFI_SILENT;
        try {
            String userId = UpgradeConfig.getInstance().getCurrentUserId();
            // With no current user there is no per-user key to read.
            if (TextUtils.isEmpty(userId)) {
                return result;
            }
            APSharedPreferences sp = SharedPreferencesManager.getInstance(LauncherApplicationAgent.getInstance().getApplicationContext(), MPAAS_UPGRADE_SP);
            if (sp != null) {
                String userSilentDownKey = MD5Util.encrypt(userId + USER_SILENT_DOWN_SWITCH_KEY);
                // An empty derived key is skipped, which leaves the default in place.
                if (!TextUtils.isEmpty(userSilentDownKey)) {
                    result = sp.getInt(userSilentDownKey, result);
                }
            }
            LoggerFactory.getTraceLogger().debug(TAG, "getUserSilentSwitchState Switch = " + result);
        } catch (Exception e) {
            // A failure after the read keeps the value already read, and a failure before it keeps
            // the default.
            LoggerFactory.getTraceLogger().error(TAG, e);
        }

        return result;
    }

    /**
     * 设置用户静默下载开关状态
     * @param state 0关闭,1打开
     */
    public static void setUserSilentSwitchState(int state) {
        try {
            String userId = UpgradeConfig.getInstance().getCurrentUserId();
            // With no current user the call writes nothing and gives no sign of that to the
            // caller.
            if (TextUtils.isEmpty(userId)) {
                return;
            }
            APSharedPreferences sp = SharedPreferencesManager.getInstance(LauncherApplicationAgent.getInstance().getApplicationContext(), MPAAS_UPGRADE_SP);
            if (sp != null) {
                String userSilentDownKey = MD5Util.encrypt(userId + USER_SILENT_DOWN_SWITCH_KEY);
                if (!TextUtils.isEmpty(userSilentDownKey)) {
                    sp.putInt(userSilentDownKey, state);
                    // Committed at once, so a following getUserSilentSwitchState sees the new
                    // state.
                    sp.commit();
                }
            }
            LoggerFactory.getTraceLogger().debug(TAG, "setUserSilentSwitchState Switch = " + state);
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "setUserSilentSwitchState", e);
        }
    }

    /**
     * 获取当前用户的自动登录开关状态
     *
     * @param userId 加密前的userId
     * @return -1 表示不存在 0:关闭自动登录，1：开启自动登录
     */
    public static int getCurrentAutoLoginState(String userId){
        // -1 means no decision is stored. Stored decisions are 1 or 0, as written by
        // setCurrentAutoLoginState.
        int result = -1;
        try {
            // Both auto-login methods use the platform SharedPreferences with MODE_PRIVATE
            // instead of APSharedPreferences. Keep the getter and setter on the same API so each
            // reads what the other wrote.
            SharedPreferences sharedPreferences = LauncherApplicationAgent.getInstance().getApplicationContext().getSharedPreferences(MPAAS_UPGRADE_SP, Context.MODE_PRIVATE);
            // A null or empty userId returns -1 without reading the store.
            if (sharedPreferences != null && !TextUtils.isEmpty(userId)){
                String userAutoLoginKey = MD5Util.encrypt(userId + USER_AUTO_LOGIN_KEY);
                if (TextUtils.isEmpty(userAutoLoginKey)){
                    return result;
                }
                // The contains check keeps a missing key distinct from a stored 0. A missing key
                // gives -1, not 0.
                if (sharedPreferences.contains(userAutoLoginKey)) {
                    result = sharedPreferences.getInt(userAutoLoginKey, -1);
                }
                LoggerFactory.getTraceLogger().debug(TAG, String.format("getCurrentAutoLoginState = %s", result));
            }
        }catch (Exception e){
            LoggerFactory.getTraceLogger().error(TAG, "getCurrentAutoLoginState", e);
        }
        return result;
    }

    /**
     * 设置当前用户的自动登录开关状态
     *
     * @param userId 加密前的userId
     * @param shouldAutoLogin true 打开自动登录，false 关闭自动登录
     */
    public static void setCurrentAutoLoginState(String userId, boolean shouldAutoLogin){
        try {
            SharedPreferences sharedPreferences = LauncherApplicationAgent.getInstance().getApplicationContext().getSharedPreferences(MPAAS_UPGRADE_SP, Context.MODE_PRIVATE);
            if (sharedPreferences != null && !TextUtils.isEmpty(userId)){
                String userAutoLoginKey = MD5Util.encrypt(userId + USER_AUTO_LOGIN_KEY);
                if (TextUtils.isEmpty(userAutoLoginKey)){
                    return;
                }
                // Stored as 1 or 0. apply writes to disk in the background, but reads through the
                // same SharedPreferences object see the value at once.
                sharedPreferences.edit().putInt(userAutoLoginKey, shouldAutoLogin ? 1 : 0).apply();
                LoggerFactory.getTraceLogger().debug(TAG, String.format("setCurrentAutoLoginState = %s", shouldAutoLogin));
            }
        }catch (Exception e){
            LoggerFactory.getTraceLogger().error(TAG, "setCurrentAutoLoginState", e);
        }
    }

    /**
     * 记录点击了升级按钮的目标版本
     */
    public static void setClickUpgradeTargetVersion(String version, int upgradeType) {
        try {
            APSharedPreferences sp = SharedPreferencesManager.getInstance(LauncherApplicationAgent.getInstance().getApplicationContext(), MPAAS_UPGRADE_SP);
            // An empty version skips both writes, so the install type is not recorded either.
            if (sp != null && !TextUtils.isEmpty(version)) {
                sp.putString(UPGRADE_TARGET_VERSION, version);
                sp.putInt(UPGRADE_INSTALL_TYPE, upgradeType);
                sp.commit();
                LoggerFactory.getTraceLogger().debug(TAG, "setClickUpgradeTargetVersion = " + version);
            }
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "setCurrentAutoLoginState", e);
        }
    }

    /**
     * Clears both keys that setClickUpgradeTargetVersion writes, so getTargetVersion then returns
     * "" and getUpgradeInstallType returns NORMAL_INSTALL.
     */
    public static void removeClickUpgradeTargetVersion() {
        try {
            APSharedPreferences sp = SharedPreferencesManager.getInstance(LauncherApplicationAgent.getInstance().getApplicationContext(), MPAAS_UPGRADE_SP);
            if (sp != null) {
                sp.remove(UPGRADE_TARGET_VERSION);
                sp.remove(UPGRADE_INSTALL_TYPE);
                sp.commit();
            }
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "setCurrentAutoLoginState", e);
        }
    }

    /**
     * 获取记录点击升级时更新的版本
     */
    public static String getTargetVersion(){
        // Ends up as "" when nothing was recorded, or null when the store is missing or the read
        // throws.
        String result = null;
        try {
            APSharedPreferences sp = SharedPreferencesManager.getInstance(LauncherApplicationAgent.getInstance().getApplicationContext(), MPAAS_UPGRADE_SP);
            if (sp != null) {
                result = sp.getString(UPGRADE_TARGET_VERSION, EMPTY_STRING);
                LoggerFactory.getTraceLogger().debug(TAG, "getTargetVersion = " + result);
            }
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "getTargetVersion", e);
        }
        return result;
    }

    public static int getUpgradeInstallType(){
        // NORMAL_INSTALL is returned when no type was recorded or the read fails.
        int result = NORMAL_INSTALL;
        try {
            APSharedPreferences sp = SharedPreferencesManager.getInstance(LauncherApplicationAgent.getInstance().getApplicationContext(), MPAAS_UPGRADE_SP);
            if (sp != null) {
                result = sp.getInt(UPGRADE_INSTALL_TYPE, NORMAL_INSTALL);
                LoggerFactory.getTraceLogger().debug(TAG, "getUpgradeInstallType = " + result);
            }
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "getUpgradeInstallType", e);
        }
        return result;
    }

    /**
     * Returns true only when a target version is recorded and the product version is equal to it
     * or higher. Exceptions from the version comparison, such as a non-numeric segment, are not
     * caught here and reach the caller.
     */
    public static boolean checkIsUpgradeSuccess(){
        boolean result = false;
        String targetVersion = SharePreferenceUtil.getTargetVersion();
        String productVersion = AppInfo.getInstance().getmProductVersion();
        // Both null and "" count as empty here, so a missing target or a failed read gives false.
        if (TextUtils.isEmpty(targetVersion)) {
            return result;
        }
        if (TextUtils.isEmpty(productVersion)) {
            return result;
        }

        if (compareVersionIgnoreLength(productVersion, targetVersion) >= 0) {
            result = true;
        }
        return result;
    }

    /**
     * Reads the stored count, adds one and writes it back. The first failure turns the default 0
     * into 1, and a stored 2 becomes 3.
     */
    public static void recordDownloadFailed() {
        try {
            APSharedPreferences sp = SharedPreferencesManager.getInstance(LauncherApplicationAgent.getInstance().getApplicationContext(), MPAAS_UPGRADE_SP);
            if (sp != null) {
                int result = sp.getInt(UPDATE_DOWNLOAD_FAILED, 0);
                result ++;
                sp.putInt(UPDATE_DOWNLOAD_FAILED, result);
                sp.commit();
                LoggerFactory.getTraceLogger().debug(TAG, "recordDownloadFailed = " + result);
            }
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "recordDownloadFailed", e);
        }
    }

    /**
     * Removing the key instead of writing 0 means getDownloadFailedCount falls back to its default
     * of 0.
     */
    public static void reInitDownloadFailedCount() {
        try {
            APSharedPreferences sp = SharedPreferencesManager.getInstance(LauncherApplicationAgent.getInstance().getApplicationContext(), MPAAS_UPGRADE_SP);
            if (sp != null) {
                sp.remove(UPDATE_DOWNLOAD_FAILED);
                sp.commit();
            }
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "reInitDownloadFailedCount", e);
        }
    }

    public static int getDownloadFailedCount() {
        // 0 is returned when the counter is absent, the store is missing or the read fails.
        int result = 0;
        try {
            APSharedPreferences sp = SharedPreferencesManager.getInstance(LauncherApplicationAgent.getInstance().getApplicationContext(), MPAAS_UPGRADE_SP);
            if (sp != null) {
                result =sp.getInt(UPDATE_DOWNLOAD_FAILED, 0);
                LoggerFactory.getTraceLogger().debug(TAG, "getDownloadFailedCount = " + result);
            }
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "getDownloadFailedCount", e);
        }
        return result;
    }

    /**
     * Works the same way as recordDownloadFailed, but on a separate counter for checksum failures.
     */
    public static void recordDownloadMd5Failed() {
        try {
            APSharedPreferences sp = SharedPreferencesManager.getInstance(LauncherApplicationAgent.getInstance().getApplicationContext(), MPAAS_UPGRADE_SP);
            if (sp != null) {
                int result = sp.getInt(UPDATE_DOWNLOAD_MD5_FAILED, 0);
                result ++;
                sp.putInt(UPDATE_DOWNLOAD_MD5_FAILED, result);
                sp.commit();
                LoggerFactory.getTraceLogger().debug(TAG, "recordDownloadMd5Failed = " + result);
            }
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "recordDownloadMd5Failed", e);
        }
    }

    /**
     * Removal resets the count, because getDownloadMd5FailedCount then reads its default of 0.
     */
    public static void reInitDownloadMd5Failed() {
        try {
            APSharedPreferences sp = SharedPreferencesManager.getInstance(LauncherApplicationAgent.getInstance().getApplicationContext(), MPAAS_UPGRADE_SP);
            if (sp != null) {
                sp.remove(UPDATE_DOWNLOAD_MD5_FAILED);
                sp.commit();
            }
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "reInitDownloadMd5Failed", e);
        }
    }

    public static int getDownloadMd5FailedCount() {
        int result = 0;
        try {
            APSharedPreferences sp = SharedPreferencesManager.getInstance(LauncherApplicationAgent.getInstance().getApplicationContext(), MPAAS_UPGRADE_SP);
            if (sp != null) {
                result =sp.getInt(UPDATE_DOWNLOAD_MD5_FAILED, 0);
                LoggerFactory.getTraceLogger().debug(TAG, "getDownloadMd5FailedCount = " + result);
            }
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "getDownloadMd5FailedCount", e);
        }
        return result;
    }

    /**
     * Writes the key UPGRADE_INSTALL_CURRENT_VERSION. That same key is read by
     * getClickInstallLastVersion and removed by removeClickInstallLastVersion, even though those
     * names differ. An empty argument is ignored.
     */
    public static void setClickInstallCurrentVersion(String lastVersion) {
        try {
            APSharedPreferences sp = SharedPreferencesManager.getInstance(LauncherApplicationAgent.getInstance().getApplicationContext(), MPAAS_UPGRADE_SP);
            if (sp != null && !TextUtils.isEmpty(lastVersion)) {
                sp.putString(UPGRADE_INSTALL_CURRENT_VERSION, lastVersion);
                sp.commit();
                LoggerFactory.getTraceLogger().debug(TAG, "setClickInstallCurrentVersion = " + lastVersion);
            }
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "setClickInstallCurrentVersion", e);
        }
    }

    public static void removeClickInstallLastVersion(){
        try {
            APSharedPreferences sp = SharedPreferencesManager.getInstance(LauncherApplicationAgent.getInstance().getApplicationContext(), MPAAS_UPGRADE_SP);
            if (sp != null) {
                sp.remove(UPGRADE_INSTALL_CURRENT_VERSION);
                sp.commit();
            }
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "removeClickInstallLastVersion", e);
        }
    }

    public static String getClickInstallLastVersion() {
        String result = null;
        try {
            APSharedPreferences sp = SharedPreferencesManager.getInstance(LauncherApplicationAgent.getInstance().getApplicationContext(), MPAAS_UPGRADE_SP);
            if (sp!=null) {
                result = sp.getString(UPGRADE_INSTALL_CURRENT_VERSION, EMPTY_STRING);
                LoggerFactory.getTraceLogger().debug(TAG, "getClickInstallLastVersion = " + result);
            }
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "getClickInstallLastVersion", e);
        }
        return result;
    }

    /**
     * Not persisted: the value lasts only while this class stays loaded.
     */
    public static void setForceAbortLoginStatus(boolean forceAbortLoginStatus){
        isForceAbortLogin = forceAbortLoginStatus;
    }

    public static boolean getForceAbortLoginStatus() {
        return isForceAbortLogin;
    }

    /**
     * 比较版本号的大小,前者大则返回一个正数,后者大返回一个负数,相等则返回0，注意只适用于版本号字段结构一样的比较，即都是a.b.c等而不是a.b.c vs a.b.c.d
     */
    public static int compareVersion(String vStr1, String vStr2) {
        // Splits both strings on dots and compares segment by segment as integers, returning the
        // difference at the first segment that differs. Example: "2.10" against "2.9" gives 10 - 9
        // = 1, a numeric result rather than a text comparison.
        int ret = 0;
        String[] v1 = spitString(vStr1); // 注意此处为正则匹配，不能用.；
        String[] v2 = spitString(vStr2);
        // A null input makes spitString return null, and that ends in IllegalArgumentException.
        if (v1 == null || v2 == null) {
            throw new IllegalArgumentException(
                    "v1 or v2 should not be null");
        }
        // A first version with fewer segments than the second is rejected.
        // compareVersionIgnoreLength pads the shorter string first, so that it can be used with
        // mixed lengths.
        if (v1.length < v2.length) {
            throw new IllegalArgumentException(
                    "v1 or v2 should not be the same length");
        }
        for (int i = 0; i < v1.length; i++) {
            // Integer.parseInt throws NumberFormatException for any segment that is not a plain
            // integer, including the single "" segment produced by an empty string.
            int value1 = Integer.parseInt(v1[i]);
            int value2 = Integer.parseInt(v2[i]);
            if (value1 != value2) {
                // The result can be any size, for example "5.0" against "2.0" gives 3. Callers
                // should test its sign, not compare it to 1 or -1.
                ret = value1 - value2;
                return ret;
            }
        }
        return ret;
    }

    /**
     * 比较版本号的大小，忽略字段长度，同上，但是可以适用3.3.3 vs 3.3.3.1这种比较
     */
    public static int compareVersionIgnoreLength(String vStr1, String vStr2) {
        // Brings both strings to the same number of segments by appending ".0" to the shorter one,
        // then calls compareVersion.
        String[] v1 = spitString(vStr1);
        String[] v2 = spitString(vStr2);

        // Padding happens only when both inputs are non-null and their segment counts differ. A
        // null input goes on to compareVersion, which throws.
        if (v1 != null && v2 != null && v1.length != v2.length) {
            boolean is1First = v1.length > v2.length;
            StringBuilder baseStr = new StringBuilder(is1First ? vStr2 : vStr1);
            int len = Math.abs(v1.length - v2.length);
            for (int i = 0; i < len; i++) {
                baseStr.append(".0");
            }
            if (is1First) {
                vStr2 = baseStr.toString();
            }else {
                vStr1 = baseStr.toString();
            }
        }
        // Padding with zero segments makes "3.3" and "3.3.0" compare as equal (0).
        return compareVersion(vStr1,vStr2);
    }

    /**
     * 设置完整版本号
     */
    public static void setUpgradeVersion(String version) {
        try {
            APSharedPreferences sp = SharedPreferencesManager.getInstance(LauncherApplicationAgent.getInstance().getApplicationContext(), MPAAS_UPGRADE_SP);
            // An empty version is ignored and any earlier stored value is kept.
            if (sp != null && !TextUtils.isEmpty(version)) {
                sp.putString(UPGRADE_CONCRETE_VERSION, version);
                sp.commit();
                LoggerFactory.getTraceLogger().debug(TAG, "setUpgradeVersion = " + version);
            }
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "setUpgradeVersion", e);
        }
    }

    /**
     * 获取完整的版本号2.3.4.5644
     */
    public static String getUpgradeVersion() {
        // Returns the stored string as written, for example "2.3.4.5644". It returns "" if none
        // was stored and null if the store is missing or the read fails.
        String result = null;
        try {
            APSharedPreferences sp = SharedPreferencesManager.getInstance(LauncherApplicationAgent.getInstance().getApplicationContext(), MPAAS_UPGRADE_SP);
            if (sp!=null) {
                result = sp.getString(UPGRADE_CONCRETE_VERSION, EMPTY_STRING);
                LoggerFactory.getTraceLogger().debug(TAG, "getUpgradeVersion = " + result);
            }
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "getUpgradeVersion", e);
        }
        return result;
    }

    public static String[] spitString(String versionStr) {
        if (versionStr == null) {
            return null;
        }

        // The argument to split is a regular expression, so the dot is escaped. A bare "." would
        // match every character. Trailing empty segments are dropped, so "1.2." gives two
        // segments.
        return versionStr.split("\\.");
    }

    /**
     * 设置包下载目录
     */
    public static void setCustomizedDownloadDir(String customizedDownloadDir) {
        // An empty directory is logged as an error and nothing is written, so this method cannot
        // clear a directory already stored.
        boolean isDirEmpty = TextUtils.isEmpty(customizedDownloadDir);
        if(isDirEmpty){
            LoggerFactory.getTraceLogger().error(TAG, "dir is empty, setCustomizedDownloadDir skipped.");
            return ;
        }
        try {
            APSharedPreferences sp = SharedPreferencesManager.getInstance(LauncherApplicationAgent.getInstance().getApplicationContext(), MPAAS_UPGRADE_SP);
            if (sp != null) {
                sp.putString(CUSTOMIZED_DOWNLOAD_DIR, customizedDownloadDir);
                sp.commit();
                LoggerFactory.getTraceLogger().debug(TAG, "setCustomizedDownloadDir = " + customizedDownloadDir);
            }
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "setCustomizedDownloadDir", e);
        }
    }

    /**
     * 获取包下载目录
     */
    public static String getCustomizedDownloadDir() {
        // "" means no custom directory was stored, and null means the store was missing or the
        // read failed.
        String result = null;
        try {
            APSharedPreferences sp = SharedPreferencesManager.getInstance(LauncherApplicationAgent.getInstance().getApplicationContext(), MPAAS_UPGRADE_SP);
            if (sp!=null) {
                result = sp.getString(CUSTOMIZED_DOWNLOAD_DIR, EMPTY_STRING);
                LoggerFactory.getTraceLogger().debug(TAG, "getCustomizedDownloadDir = " + result);
            }
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "getCustomizedDownloadDir", e);
        }
        return result;
    }
}
