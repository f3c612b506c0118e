package com.alipay.mobile.android.security.upgrade.download.silent;

import com.alipay.mobile.framework.service.ext.ExternalService;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

/**
 * Downloads the package of a new version in the background, so that the upgrade dialog can offer
 * to install it at once.
 */
public abstract class UpgradeSilentDownloadService extends ExternalService {

    /**
     * Downloads the result's package without a notification when the current user's silent-download
     * switch is on and the device is on Wi-Fi, unless it is there already or under way.
     */
    public abstract void startSilentDownload(ClientUpgradeRes res);
}
