/*
 * Pairs of getters and setters, where most setters return the provider so that replacements can be
 * chained. The context, the advertisement service and the business api have getters only. Two
 * getters, getCdpDownFileApi and getDownloadFileApi, both return the download api, and only the
 * second has a setter.
 */
package com.mpaas.cdp.api;

import android.content.Context;

import com.mpaas.cdp.CdpAdvertisementService;

/** The apis the module works through; a host may replace each one with its setter. */
public interface IMCdpApiProvider {

    Context getApplicationContext();

    CdpAdvertisementService getCdpAdvertisementService();

    IMCdpMdapApi getMdapApi();

    IMCdpApiProvider setMdapApi(IMCdpMdapApi mdapApi);

    IMCdpLogApi getCdpLogApi();

    IMCdpApiProvider setCdpLogApi(IMCdpLogApi cdpLogApi);

    IMCdpDownFileApi getCdpDownFileApi();

    IMCdpDownFileApi getDownloadFileApi();

    IMCdpApiProvider setDownloadFileApi(IMCdpDownFileApi downloadFileApi);

    IMCdpEnvApi getEnvApi();

    IMCdpApiProvider setEnvApi(IMCdpEnvApi envApi);

    IMCdpRequestApi getCdpRequestApi();

    IMCdpApiProvider setCdpRequestApi(IMCdpRequestApi cdpRequestApi);

    IMCdpLifeCycleApi getLifeCycleApi();

    IMCdpApiProvider setLifeCycleApi(IMCdpLifeCycleApi lifeCycleApi);

    IMcdpDAApi getDaApi();

    /**
     * Returns nothing, so it can't sit inside a chain of the other setters.
     */
    void setDaApi(IMcdpDAApi daApi);

    IMcdpBizApi getMCdpBizApi();

    IMCdpExportApi getExportApi();

    IMCdpApiProvider setExportApi(IMCdpExportApi exportApi);
}
