/*
 * openPage, click and exposure all funnel into event with fixed type names, so every behaviour
 * reaches the logger under BizType.CDP and the biz name mcdp.
 */
package com.mpaas.cdp.iml;

import com.alipay.mobile.common.logging.api.BizType;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.mpaas.cdp.api.IMCdpMdapApi;

/**
 * Sends behaviour through the newer mPaaS logger, under the behaviour's type: the provider uses
 * this when the logging library has MpaasLogger.behavior(Behavor, BizType, String, String).
 */
class DefaultMCdpMdapApi implements IMCdpMdapApi {

    private static final String BIZ = "mcdp";

    @Override
    public void openPage(Behavor behavor) {
        event("openPage", behavor);
    }

    @Override
    public void event(String type, Behavor behavor) {
        // type goes as the last argument, e.g. click sends "clicked"; the Behavor object is
        // forwarded unchanged.
        LoggerFactory.getMpaasLogger().behavior(behavor, BizType.CDP, BIZ, type);
    }

    @Override
    public void click(Behavor behavor) {
        event("clicked", behavor);
    }

    @Override
    public void exposure(Behavor behavor) {
        event("exposure", behavor);
    }
}
