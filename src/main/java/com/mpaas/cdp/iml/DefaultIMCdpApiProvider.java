/*
 * Holds one instance of each CDP service interface, created together with the provider, and lets
 * callers replace most of them through setters. Most of those setters return the provider, so
 * calls can be chained. The mdap implementation is picked at construction by a runtime check for
 * the newer logging method. The application context and the advertisement service are not stored;
 * they are looked up from the launcher application agent on every call. getCdpDownFileApi and
 * getDownloadFileApi read the same field, so setDownloadFileApi changes what both return.
 */
package com.mpaas.cdp.iml;

import android.content.Context;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.mpaas.cdp.CdpAdvertisementService;
import com.mpaas.cdp.api.IMCdpApiProvider;
import com.mpaas.cdp.api.IMCdpDownFileApi;
import com.mpaas.cdp.api.IMCdpEnvApi;
import com.mpaas.cdp.api.IMCdpExportApi;
import com.mpaas.cdp.api.IMCdpLifeCycleApi;
import com.mpaas.cdp.api.IMCdpLogApi;
import com.mpaas.cdp.api.IMCdpMdapApi;
import com.mpaas.cdp.api.IMCdpRequestApi;
import com.mpaas.cdp.api.IMcdpBizApi;
import com.mpaas.cdp.api.IMcdpDAApi;

public class DefaultIMCdpApiProvider implements IMCdpApiProvider {


    /**
     * Runs during field initialization, so the choice between the two mdap implementations is made
     * once per provider instance unless setMdapApi replaces it.
     */
    private IMCdpMdapApi mdapApi = createMdapApi();
    private IMCdpRequestApi requestApi = new DefaultMCdpRequestApi();
    private IMCdpDownFileApi downloadFileApi = new DefaultDownloadFileApi();
    private IMCdpLogApi logApi = MCdpLogApiCreator.create();
    private IMCdpEnvApi envApi = new DefaultMcdpEnvApi();
    private IMCdpLifeCycleApi lifeCycleApi = new DefaultMCdpLifeCycleApi();
    private IMcdpDAApi daApi = new DefaultIMCdpDAApi();
    private IMcdpBizApi bizApi = new DefaultMCdpBizApi();
    private IMCdpExportApi exportApi = new DefaultExportApi();

    /**
     * If isNewMapVersion reports true, this returns DefaultMCdpMdapApi; otherwise it returns
     * NoMPaasMdapApi, which logs through the behavior logger.
     */
    private static IMCdpMdapApi createMdapApi() {
        if (NoMPaasMdapApi.isNewMapVersion()) {
            return new DefaultMCdpMdapApi();
        }
        return new NoMPaasMdapApi();
    }

    @Override
    public IMCdpMdapApi getMdapApi() {
        return mdapApi;
    }

    @Override
    public IMCdpApiProvider setMdapApi(IMCdpMdapApi mdapApi) {
        this.mdapApi = mdapApi;
        return this;
    }

    @Override
    public Context getApplicationContext() {
        // Looked up on each call rather than cached, so it reflects the launcher agent's current
        // context.
        return LauncherApplicationAgent.getInstance().getApplicationContext();
    }

    @Override
    public IMCdpLogApi getCdpLogApi() {
        return logApi;
    }

    @Override
    public IMCdpDownFileApi getCdpDownFileApi() {
        return this.downloadFileApi;
    }

    @Override
    public CdpAdvertisementService getCdpAdvertisementService() {
        // Resolved by the interface's fully qualified name from the micro application context on
        // every call.
        return LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .getExtServiceByInterface(CdpAdvertisementService.class.getName());
    }

    /**
     * Returns the same field as getMdapApi.
     */
    public IMCdpMdapApi getMcdpMdapApi() {
        return mdapApi;
    }

    @Override
    public IMCdpEnvApi getEnvApi() {
        return envApi;
    }

    @Override
    public IMCdpApiProvider setEnvApi(IMCdpEnvApi envApi) {
        this.envApi = envApi;
        return this;
    }

    @Override
    public IMCdpApiProvider setCdpLogApi(IMCdpLogApi cdpLogApi) {
        this.logApi = cdpLogApi;
        return this;
    }

    @Override
    public IMCdpRequestApi getCdpRequestApi() {
        return this.requestApi;
    }

    @Override
    public IMCdpApiProvider setCdpRequestApi(IMCdpRequestApi cdpRequestApi) {
        this.requestApi = cdpRequestApi;
        return this;
    }

    @Override
    public IMCdpDownFileApi getDownloadFileApi() {
        // Same field as getCdpDownFileApi.
        return this.downloadFileApi;
    }

    @Override
    public IMCdpApiProvider setDownloadFileApi(IMCdpDownFileApi downloadFileApi) {
        this.downloadFileApi = downloadFileApi;
        return this;
    }

    @Override
    public IMCdpLifeCycleApi getLifeCycleApi() {
        return this.lifeCycleApi;
    }

    @Override
    public IMCdpApiProvider setLifeCycleApi(IMCdpLifeCycleApi lifeCycleApi) {
        this.lifeCycleApi = lifeCycleApi;
        return this;
    }

    @Override
    public IMcdpDAApi getDaApi() {
        return daApi;
    }

    /**
     * Unlike most setters here, this one returns void and cannot be chained.
     */
    @Override
    public void setDaApi(IMcdpDAApi daApi) {
        this.daApi = daApi;
    }

    @Override
    public IMcdpBizApi getMCdpBizApi() {
        return bizApi;
    }

    /**
     * Not part of the interface and returns void, so callers need the concrete type to use it.
     */
    public void setMCdpBizApi(IMcdpBizApi bizApi) {
        this.bizApi = bizApi;
    }

    @Override
    public IMCdpExportApi getExportApi() {
        return exportApi;
    }

    @Override
    public IMCdpApiProvider setExportApi(IMCdpExportApi exportApi) {
        this.exportApi = exportApi;
        return this;
    }
}
