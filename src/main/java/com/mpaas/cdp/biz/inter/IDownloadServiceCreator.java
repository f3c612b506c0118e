/*
 * Static factory; each call asks MCdpApi for its current download api instead of keeping one.
 */
package com.mpaas.cdp.biz.inter;

import com.mpaas.cdp.api.IMCdpDownFileApi;
import com.mpaas.cdp.api.MCdpApi;

/** The download api the module's media go through. */
public class IDownloadServiceCreator {

    public static IMCdpDownFileApi create() {
        return MCdpApi.API.api().getCdpDownFileApi();
    }
}
