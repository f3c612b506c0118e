/*
 * Startup task that runs only when the manifest flag com.mpaas.cdp.autoInit is true. It then
 * initializes the ad service with null arguments, hooks the base activities' onResume through
 * AdvertisementAdvice, registers the H5 plugins, and finally loads the cached space infos. The
 * steps run in that order on whatever thread runs this task.
 */
package com.mpaas.cdp.trigger;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alipay.mobile.aspect.FrameworkPointCutManager;
import com.mpaas.cdp.CdpAdvertisementService;
import com.mpaas.cdp.api.MCdpApi;
import com.mpaas.cdp.biz.logic.pool.DataPoolWrapper;
import com.mpaas.cdp.util.AdLog;

public class AdvertisementPipeTask   implements Runnable {

    @Override
    public void run() {
        if(!needAutoInit()){
            AdLog.d("auto init disabled");
            return;
        }
        CdpAdvertisementService advertisementService =  MCdpApi.API.api().getCdpAdvertisementService();
        if(advertisementService!=null) {
            advertisementService.initialized(null, null);
        }

        // AdvertisementAdvice compares against these same point-cut strings.
        FrameworkPointCutManager.getInstance().registerPointCutAdvice(
                new String[]{"void com.alipay.mobile.framework.app.ui.BaseActivity.onResume()",
                        "void com.alipay.mobile.framework.app.ui.BaseFragmentActivity.onResume()"},
                new AdvertisementAdvice());

        AdH5PluginRegister.registerH5lugin();

        DataPoolWrapper.getInstance().loadCachedSpaceInfos();//load the cached spaceInfos
    }

    /**
     * Reads the application's meta-data. The flag defaults to false, and any failure, such as a
     * package with no meta-data bundle, is logged and also gives false.
     */
    public static boolean needAutoInit(){
        Context applicationContext = MCdpApi.API.api().getApplicationContext();
        boolean needInit = false;
        try {
            PackageManager packageManager = applicationContext.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            needInit = applicationInfo.metaData.getBoolean("com.mpaas.cdp.autoInit", false);
        } catch (Throwable t) {
            AdLog.e(t);
        }
        return needInit;
    }
}
