/*
 * Starts the in-page ad check for an H5 page. On the calling thread it collects the page's root
 * view, its Activity and an optional CDP_H5_PARAM page parameter, then runs checkAndShowAdInH5
 * with them on AdExecutorService. A null page or empty URL is logged and ignored.
 */
package com.mpaas.cdp.trigger;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alipay.mobile.common.utils.StringUtils;
import com.alipay.mobile.h5container.api.H5Page;
import com.mpaas.cdp.CdpAdvertisementService;
import com.mpaas.cdp.api.MCdpApi;
import com.mpaas.cdp.biz.transport.AdExecutorService;
import com.mpaas.cdp.util.AdLog;

public class CheckAdInH5Trigger {

    public static void check(H5Page h5Page, final String url){
        if(h5Page == null || TextUtils.isEmpty(url)){
            AdLog.w("CheckAdInH5Trigger.check param == null");
            return;
        }
        try {
            final ViewGroup rootView = (ViewGroup) h5Page.getRootView();
            // If the page's context does not wrap an Activity, this cast throws; the catch below
            // logs it, and no check is scheduled.
            final Activity activity = (Activity) h5Page.getContext().getContext();
            String h5ParamTmp = null;
            // h5Param stays null when the page has no params or the value is empty.
            if (h5Page.getParams() != null && StringUtils.isNotEmpty(h5Page.getParams().getString("CDP_H5_PARAM"))) {
                h5ParamTmp = h5Page.getParams().getString("CDP_H5_PARAM");
                AdLog.d("find h5Param:" + h5ParamTmp);
            }
            final String h5Param = h5ParamTmp;
            AdExecutorService.getInstance().executeConcurrentTask(new Runnable() {
                @Override
                public void run() {
                    CdpAdvertisementService adService =  MCdpApi.API.api().getCdpAdvertisementService();
                    if(adService!=null) {
                        adService.checkAndShowAdInH5(activity,rootView,url,h5Param);
                    }else{
                        AdLog.w("advertisementService == null");
                    }
                }
            });
        }catch (Exception e){
            AdLog.e("CheckAdInH5Trigger", e);
        }
    }
}
