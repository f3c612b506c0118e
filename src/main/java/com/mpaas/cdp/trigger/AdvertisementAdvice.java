/*
 * Aspect advice that turns each onResume of the two framework base activities that reaches it into
 * an ad check. Only onExecutionAfter acts; the other hooks do nothing, and the around hooks return
 * null. onResume posts the work to AdExecutorService. There, showAdvertisement fetches the service
 * and calls checkAndShowAd only when the service also implements IBizInternalService.
 */
package com.mpaas.cdp.trigger;

import android.app.Activity;
import android.util.Pair;

import com.alipay.mobile.aspect.Advice;
import com.mpaas.cdp.CdpAdvertisementService;
import com.mpaas.cdp.api.MCdpApi;
import com.mpaas.cdp.biz.IBizInternalService;
import com.mpaas.cdp.biz.transport.AdExecutorService;
import com.mpaas.cdp.util.AdLog;

/**
 * 需要展示广告的触发节点
 *
 */
public class AdvertisementAdvice implements Advice{

    @Override
    public void onCallBefore(String pointCut, Object targetPoint, Object[] args) {

    }

    @Override
    public Pair<Boolean, Object> onCallAround(String pointCut, Object targetPoint, Object[] args) {
        return null;
    }

    @Override
    public void onCallAfter(String pointCut, Object targetPoint, Object[] args) {

    }

    @Override
    public void onExecutionBefore(String pointCut, Object thisPoint, Object[] args) {

    }

    @Override
    public Pair<Boolean, Object> onExecutionAround(String pointCut, Object thisPoint, Object[] args) {
        return null;
    }

    @Override
    public void onExecutionAfter(String point, Object targetObj, Object[] params) {
        // The point-cut strings must match those registered in AdvertisementPipeTask exactly; any
        // other point returns without work.
        if ("void com.alipay.mobile.framework.app.ui.BaseActivity.onResume()".equals(point) || "void com.alipay.mobile.framework.app.ui.BaseFragmentActivity.onResume()".equals(point)) {
            try {
                // A target that is not an Activity makes the cast throw, and that exception is
                // only logged.
                Activity currentActivity = (Activity) targetObj;
                onResume(currentActivity);
            }catch (Exception e){
                AdLog.w(e);
            }
            return;
        }
    }

    /**
     * 打开页面展示 AD 卡片
     * @param activity
     */
    private static void showAdvertisement(Activity activity) {
        CdpAdvertisementService advertisementService = MCdpApi.API.api().getCdpAdvertisementService();
        if(advertisementService == null){
            AdLog.i("addAdvertisement: advertisementService==null");
            return;
        }
        // Without IBizInternalService the activity is not checked, and only a log line is written.
        if(advertisementService instanceof IBizInternalService){
            ((IBizInternalService)advertisementService).checkAndShowAd(activity);
        }else{
            AdLog.i("addAdvertisement: advertisementService is ");
        }
    }

    /**
     * Runs on the caller's thread, while the check itself runs later on the executor, which holds
     * a reference to the activity until then.
     */
    public static void onResume(final Activity activity) {
        AdExecutorService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                showAdvertisement(activity);
            }
        });
    }
}
