/*
 * Registers the two ad H5 plugins with the H5Service found through MicroServiceUtil: AdH5Plugin
 * with service scope for the bridge actions, and AdViewH5Plugin with page scope for page lifecycle
 * events. lazyInit is false for both. When no H5Service is found nothing is registered, though the
 * finish message is still logged.
 */
package com.mpaas.cdp.trigger;

import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.config.H5PluginConfig;
import com.mpaas.cdp.util.AdLog;
import com.mpaas.cdp.util.MicroServiceUtil;

/**
 * register ad h5plugin.
 *
 */
public class AdH5PluginRegister {

    /**
     * register the h5plugin.
     */
    public static void registerH5lugin(){
        H5PluginConfig h5PluginConfig = new H5PluginConfig();
        h5PluginConfig.bundleName = "android-phone-wallet-advertisement";
        h5PluginConfig.className = AdH5Plugin.class.getName();
        h5PluginConfig.scope = "service";
        h5PluginConfig.lazyInit = false;
        // The event list is one string, with the names separated by '|'.
        h5PluginConfig.setEvents("getCdpSpaceInfo|getCdpSpaceInfos|cdpFeedback|cdpUpdateView|cdpRemoveView");

        H5PluginConfig h5PluginConfig2 = new H5PluginConfig();
        h5PluginConfig2.bundleName = "android-phone-wallet-advertisement";
        h5PluginConfig2.className = AdViewH5Plugin.class.getName();
        h5PluginConfig2.scope = "page";
        h5PluginConfig2.lazyInit = false;
        h5PluginConfig2.setEvents("h5PageFinished|h5PageResume");

        H5Service h5Service = (H5Service) MicroServiceUtil.getExtServiceByInterface(H5Service.class.getName());
        if(h5Service != null){
            h5Service.addPluginConfig(h5PluginConfig);
            h5Service.addPluginConfig(h5PluginConfig2);
        }
        AdLog.d("registerH5lugin finished"+h5Service );
    }
}
