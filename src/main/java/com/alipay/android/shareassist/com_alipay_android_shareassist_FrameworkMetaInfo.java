/*
 * Registers the com-alipay-android-shareassist bundle's parts with the framework's description
 * map. The framework hands its map to initDescriptionsWithMap, which builds a lazy service
 * description and an application description and files each one under the bundle's name through
 * insertDescription. Both end up in one list for that bundle, with the service first and then the
 * app.
 */
package com.alipay.android.shareassist;

import com.alipay.mobile.framework.MetaInfoCfg;
import com.alipay.mobile.framework.MicroDescription;
import com.alipay.mobile.framework.app.ApplicationDescription;
import com.alipay.mobile.framework.service.ServiceDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class com_alipay_android_shareassist_FrameworkMetaInfo extends MetaInfoCfg {

    /** Keeps one list per bundle, created on first use; a null bundle name or description is dropped. */
    private void insertDescription(Map<String, List<MicroDescription<?>>> mDescriptionMap, String bundleName, MicroDescription<?> description) {
        if (bundleName == null || description == null) {
            return;
        }
        List<MicroDescription<?>> descriptions = mDescriptionMap.get(bundleName);
        // The new list goes into the map before the add, so later calls for the same bundle append
        // to that same list.
        if (descriptions == null) {
            descriptions = new ArrayList<>();
            mDescriptionMap.put(bundleName, descriptions);
        }
        // Duplicates are not filtered, so running initDescriptionsWithMap twice lists each
        // description twice.
        descriptions.add(description);
    }

    /** Registers the share service and the share micro-app (app id 10000012) that it starts. */
    @Override
    public void initDescriptionsWithMap(Map<String, List<MicroDescription<?>>> mDescriptionMap) {
        ServiceDescription serviceDescription = new ServiceDescription();
        serviceDescription.setClassName("com.alipay.mobile.framework.service.impl.ShareServiceImpl");
        serviceDescription.setInterfaceClass("com.alipay.mobile.framework.service.ShareService");
        // Only the class and interface names are recorded here; the lazy flag tells the framework
        // it may defer creating the service.
        serviceDescription.setLazy(true);
        insertDescription(mDescriptionMap, "com-alipay-android-shareassist", serviceDescription);
        ApplicationDescription applicationDescription = new ApplicationDescription();
        applicationDescription.setClassName("com.alipay.android.shareassist.ShareAssistApp");
        applicationDescription.setAppId("10000012");
        insertDescription(mDescriptionMap, "com-alipay-android-shareassist", applicationDescription);
    }
}
