package com.alipay.mobile.upgrade.service.mpaas;

import com.alipay.mobile.framework.service.ext.ExternalService;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

/**
 * Asks the upgrade server about the client's version.
 */
public abstract class MPaaSCheckVersionService extends ExternalService {

    /** The server's answer for the running version, or null when it could not be had. Blocks: not on the main thread. */
    public abstract ClientUpgradeRes checkNewVersion();

    /** Checks in the background; a newer version goes to the upgrade dialog (UpdateServices). */
    public abstract void startCheck();
}
