/*
 * Lets the host app supply the upgrade module's allowed page list, current user id, sync business
 * name and dialog icon.
 */
package com.alipay.mobile.android.security.upgrade.config;

import android.graphics.drawable.Drawable;

/**
 * What the host app tells the upgrade module (see UpgradeConfig.setAppDataProvider).
 */
public interface AppDataProvider {

    String[] getCanAlertPages();

    String getCurrentUserId();

    String getUpgradeSyncBizName();

    Drawable getUpgradeDialogIcon();
}
