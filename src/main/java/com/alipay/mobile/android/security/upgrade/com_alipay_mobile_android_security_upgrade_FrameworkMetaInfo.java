/*
 * Registers this bundle's framework components by filling a shared map, keyed by bundle name, with
 * descriptions: four services, two broadcast receivers and one pipeline valve, each naming its
 * implementation class as a string. initDescriptionsWithMap builds each description, sets its
 * fields and passes it to insertDescription. That method appends it to the list for the bundle
 * key, so all seven end up in one list in the order they are created here. Nothing is instantiated
 * here; only class names and settings are recorded for the caller to use.
 */
package com.alipay.mobile.android.security.upgrade;

import com.alipay.mobile.framework.MetaInfoCfg;
import com.alipay.mobile.framework.MicroDescription;
import com.alipay.mobile.framework.msg.BroadcastReceiverDescription;
import com.alipay.mobile.framework.pipeline.ValveDescription;
import com.alipay.mobile.framework.service.ServiceDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class com_alipay_mobile_android_security_upgrade_FrameworkMetaInfo extends MetaInfoCfg {
    /**
     * A null bundle name or description is dropped silently. The first description for a bundle
     * creates and stores its list, and later ones append to it, so repeated calls with the same
     * key accumulate entries rather than replace them.
     */
    private void insertDescription(Map<String, List<MicroDescription<?>>> mDescriptionMap, String bundleName, MicroDescription<?> description) {
        List<MicroDescription<?>> descriptions;
        if (bundleName == null || bundleName.length() < 0 || description == null) {
            return;
        }
        descriptions = mDescriptionMap.get(bundleName);
        if (descriptions == null) {
            descriptions = new ArrayList<>();
            mDescriptionMap.put(bundleName, descriptions);
        }
        descriptions.add(description);
    }

    @Override
    public void initDescriptionsWithMap(Map<String, List<MicroDescription<?>>> mDescriptionMap) {
        ServiceDescription serviceDescription;
        BroadcastReceiverDescription broadcastReceiverDescription;
        ValveDescription valveDescription;
        BroadcastReceiverDescription broadcastReceiverDescription2;
        ServiceDescription serviceDescription2;
        ServiceDescription serviceDescription3;
        // Each service pairs an implementation class with the interface it is registered under and
        // is flagged lazy through setLazy(true).
        serviceDescription = new ServiceDescription();
        serviceDescription.setClassName("com.alipay.mobile.upgrade.service.mpaas.impl.MPaaSCheckVersionServiceImpl");
        serviceDescription.setInterfaceClass("com.alipay.mobile.upgrade.service.mpaas.MPaaSCheckVersionService");
        serviceDescription.setLazy(true);
        insertDescription(mDescriptionMap, "com-alipay-mobile-android-security-upgrade", serviceDescription);
        serviceDescription2 = new ServiceDescription();
        serviceDescription2.setClassName("com.alipay.mobile.android.security.upgrade.service.impl.UpdateServicesImpl");
        serviceDescription2.setInterfaceClass("com.alipay.mobile.android.security.upgrade.service.UpdateServices");
        serviceDescription2.setLazy(true);
        insertDescription(mDescriptionMap, "com-alipay-mobile-android-security-upgrade", serviceDescription2);
        serviceDescription3 = new ServiceDescription();
        serviceDescription3.setClassName("com.alipay.mobile.android.security.upgrade.download.normal.impl.UpgradeExternalDownloadManagerImpl");
        serviceDescription3.setInterfaceClass("com.alipay.mobile.android.security.upgrade.download.normal.UpgradeExternalDownloadManager");
        serviceDescription3.setLazy(true);
        insertDescription(mDescriptionMap, "com-alipay-mobile-android-security-upgrade", serviceDescription3);
        ServiceDescription serviceDescription4 = new ServiceDescription();
        serviceDescription4.setClassName("com.alipay.mobile.android.security.upgrade.download.silent.UpgradeSilentDownloadServiceImpl");
        serviceDescription4.setInterfaceClass("com.alipay.mobile.android.security.upgrade.download.silent.UpgradeSilentDownloadService");
        serviceDescription4.setLazy(true);
        insertDescription(mDescriptionMap, "com-alipay-mobile-android-security-upgrade", serviceDescription4);
        broadcastReceiverDescription2 = new BroadcastReceiverDescription();
        broadcastReceiverDescription2.setClassName("com.alipay.mobile.android.security.upgrade.download.normal.UpgradeExternalDownloadStatusReceiver");
        // The message-code array lists the action strings this receiver is registered for; the
        // second receiver below takes five of them.
        broadcastReceiverDescription2.setMsgCode(new String[]{"com.alipay.android.EXT_DOWNLOAD_EVENT_FILTER"});
        insertDescription(mDescriptionMap, "com-alipay-mobile-android-security-upgrade", broadcastReceiverDescription2);
        broadcastReceiverDescription = new BroadcastReceiverDescription();
        broadcastReceiverDescription.setClassName("com.alipay.mobile.android.security.upgrade.receiver.UpgradeBroadcastReceiver");
        broadcastReceiverDescription.setMsgCode(new String[]{"com.alipay.mobile.about.UPDATE_CLIENT", "com.alipay.security.login", "com.alipay.mobile.LAUNCHER_STATUS_CHANGED", "com.alipay.mobile.framework.ACTIVITY_DESTROY", "com.alipay.mobile.framework.ACTIVITY_RESUME"});
        insertDescription(mDescriptionMap, "com-alipay-mobile-android-security-upgrade", broadcastReceiverDescription);
        valveDescription = new ValveDescription();
        valveDescription.setClassName("com.alipay.mobile.android.security.upgrade.valve.DeletePackageValve");
        // The valve is attached to the named pipeline with its own thread name and a weight of 0.
        valveDescription.setPipelineName("com.alipay.mobile.framework.SECOND");
        valveDescription.setThreadName("DeletePackageValve");
        valveDescription.setWeight(0);
        insertDescription(mDescriptionMap, "com-alipay-mobile-android-security-upgrade", valveDescription);
    }
}
