/*
 * Registers this bundle's components with the framework's description table, all under the
 * provider key "com-mpaas-cdp". It adds one pipeline valve that runs AdvertisementPipeTask on the
 * INITED pipeline, on its own named thread with weight 0. It also adds one service description
 * that binds the service interface name to its implementation class and marks it lazy. Both
 * entries are class-name strings, so renaming a class breaks the binding without any compile
 * error.
 */
package com.mpaas.cdp;

import com.alipay.mobile.framework.MetaInfoCfg;
import com.alipay.mobile.framework.MicroDescription;
import com.alipay.mobile.framework.pipeline.ValveDescription;
import com.alipay.mobile.framework.service.ServiceDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class com_mpaas_cdp_FrameworkMetaInfo extends MetaInfoCfg {

    private void insertDescription(Map<String, List<MicroDescription<?>>> mDescriptionMap, String providerId, MicroDescription<?> microDescription) {
        // A null provider or description is dropped without notice.
        if (providerId == null || providerId.length() < 0 || microDescription == null) {
            return;
        }
        List<MicroDescription<?>> microDescriptionList = mDescriptionMap.get(providerId);
        // The list for a provider is created the first time that provider appears. Later inserts
        // append to it, which keeps them in call order and keeps duplicates, so the service entry
        // lands after the valve.
        if (microDescriptionList == null) {
            microDescriptionList = new ArrayList<MicroDescription<?>>();
            mDescriptionMap.put(providerId, microDescriptionList);
        }
        microDescriptionList.add(microDescription);
    }

    @Override
    public void initDescriptionsWithMap(Map<String, List<MicroDescription<?>>> mDescriptionMap) {
        // com-mpaas-cdp bundle info
        {
            // com.mpaas.cdp.trigger.AdvertisementPipeTask pipeline
            {
                //com.alipay.mobile.framework.INITED
                ValveDescription items = null;
                items = new ValveDescription();
                items.setClassName("com.mpaas.cdp.trigger.AdvertisementPipeTask");
                items.setPipelineName("com.alipay.mobile.framework.INITED");
                items.setThreadName("AdvertisementPipeTask");
                items.setWeight(0);
                insertDescription(mDescriptionMap, "com-mpaas-cdp", items);
            }
            // com.mpaas.cdp.CdpAdvertisementService service
            {
                ServiceDescription items = null;
                items = new ServiceDescription();
                items.setClassName("com.mpaas.cdp.impl.CdpAdvertisementServiceImpl");
                items.setInterfaceClass("com.mpaas.cdp.CdpAdvertisementService");
                items.setLazy(true);
                insertDescription(mDescriptionMap, "com-mpaas-cdp", items);
            }
        }
    }
}
