/*
 * Resolves the current user ID, taking the advertisement service's value when that service exists
 * and returns a non-empty ID, and otherwise reading it from the logging context.
 */
package com.mpaas.cdp.iml;

import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.mpaas.cdp.CdpAdvertisementService;
import com.mpaas.cdp.api.IMCdpEnvApi;
import com.mpaas.cdp.api.MCdpApi;

class DefaultMcdpEnvApi implements IMCdpEnvApi {
    @Override
    public String userId() {
        CdpAdvertisementService advertisementService = MCdpApi.API.api().getCdpAdvertisementService();
        //广告service支持获取userId时，优先使用
        if (advertisementService != null && !TextUtils.isEmpty(advertisementService.getUserId())) {
            // getUserId is called a second time here rather than reusing the value already
            // checked.
            return advertisementService.getUserId();
        } else {
            //支持日志服务时，从日志服务上下文中获取
            return LoggerFactory.getLogContext().getUserId();
        }
    }
}
