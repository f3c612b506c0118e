/*
 * Holds one process-wide configuration object that answers upgrade-flow questions (alert page
 * whitelist, current user id, sync business name, dialog icon) by delegating to a client-supplied
 * AppDataProvider. Until setAppDataProvider is called, every getter returns its fallback: null, or
 * the fixed name for the sync business.
 */
package com.alipay.mobile.android.security.upgrade.config;

import android.graphics.drawable.Drawable;

import com.alipay.mobile.common.logging.api.LoggerFactory;

public class UpgradeConfig {
    private static final String TAG = "UpgradeConfig";

    /**
     * Created lazily by getInstance; that method is synchronized, so concurrent first calls share
     * one instance.
     */
    private static UpgradeConfig sInstance = null;

    private AppDataProvider mAppDataProvider;

    private UpgradeConfig() {
    }

    /**
     * 获取此类实例
     * 
     * @return UpgradeConfig
     */
    public synchronized static UpgradeConfig getInstance() {
        if (sInstance == null) {
            sInstance = new UpgradeConfig();
        }
        return sInstance;
    }

    /**
     * set appData provider for client
     * @param appDataProvider
     */
    public void setAppDataProvider(AppDataProvider appDataProvider) {
        this.mAppDataProvider = appDataProvider;
    }
    
    /**
     * 提醒白名单
     * @return 提醒白名单
     */
    public String[] getCanAlertPages() {
        String[] alertPages = null;
        if (this.mAppDataProvider != null) {
            alertPages = this.mAppDataProvider.getCanAlertPages();
        }
        // Only the first whitelist entry is logged; a null or empty array logs a fixed message
        // instead.
        LoggerFactory.getTraceLogger().debug(TAG, (alertPages == null || alertPages.length == 0) ? "白名单为空" : alertPages[0]);
        return alertPages;
    }

    /**
     * 获取用户Id
     * @return  UserId
     */
    public String getCurrentUserId() {
        String userId = null;
        if (mAppDataProvider != null) {
            userId = mAppDataProvider.getCurrentUserId();
        }
        return userId;
    }

    /**
     * 获取订阅场景
     * @return
     */
    public String getUpgradeSyncBizName() {
        // Used only when no provider is set; with a provider, its return value is passed through
        // even if null.
        String ubizName = "MS-DUPGRADE";
        if (this.mAppDataProvider != null) {
            ubizName = this.mAppDataProvider.getUpgradeSyncBizName();
        }
        return ubizName;
    }

    
    /**
     *  获取更新弹窗Icon
     * @return Drawable
     */

    public Drawable getUpgradeDialogIcon() {
       return  (mAppDataProvider == null) ? null : mAppDataProvider.getUpgradeDialogIcon();
    }
}
