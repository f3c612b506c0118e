package com.alipay.mobile.android.security.upgrade.service;

import android.os.Bundle;

import com.alipay.mobile.framework.service.ext.ExternalService;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

/**
 * The upgrade dialog and the download and install of a new version.
 */
public abstract class UpdateServices extends ExternalService {

    /**
     * Shows the upgrade dialog of the result on the top page, or on the next page that comes up
     * when there is none; only on the pages the host's alert list names (their activity class
     * names), when it gives one. A 202 result of a version the user has ignored is not shown.
     */
    public abstract void showUpgradeDialog(ClientUpgradeRes res);

    /** The result the dialog shows or waits to show, or null. */
    public abstract ClientUpgradeRes getUpgradeRes();

    /** Downloads the package (options "update_version"), checks its MD5 and installs it; a failure offers a retry. */
    public abstract void update(String url, String md5, boolean force, Bundle options);

    /** Closes the dialog and forgets its result. */
    public abstract void reInitUpdateDialog();
}
