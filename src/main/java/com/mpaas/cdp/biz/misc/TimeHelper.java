/*
 * Holds space codes whose ads are to be re-notified once the server time is updated. The single
 * instance registers a local broadcast receiver for the server-time-updated action when it is
 * first created. On each broadcast, process() calls onChange(null) on the view callbacks
 * registered for each pending code and then forgets the pending codes. The instance therefore has
 * to exist, through getInstance, before that broadcast is sent.
 */
package com.mpaas.cdp.biz.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.mpaas.cdp.CdpAdvertisementService;
import com.mpaas.cdp.api.MCdpApi;
import com.mpaas.cdp.biz.IAdDataChangeCallBack;
import com.mpaas.cdp.biz.IBizInternalService;
import com.mpaas.cdp.util.AdLog;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 时间相关的监听
 */
public class TimeHelper {

    /**
     * Used as a concurrent set: the values are always empty strings, so adding a code twice keeps
     * one entry.
     */
    private Map<String, String> pendingSpaceCodes = new ConcurrentHashMap<String, String>();

    private static TimeHelper myself;

    public static TimeHelper getInstance() {
        if (myself == null) {
            myself = new TimeHelper();
        }
        return myself;
    }

    private TimeHelper() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(LauncherApplicationAgent.getInstance().getApplicationContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alipay.mobile.timeservice.SERVER_TIME_UPDATED");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AdLog.d("TimeHelper onReceive");
                try {
                    process();
                } catch (Exception e) {
                    AdLog.e(e);
                }
            }
        };

        if (manager != null) {
            manager.registerReceiver(receiver, filter);
            AdLog.d("TimeHelper registerReceiver");
        }
    }

    private void process() {
        if (!pendingSpaceCodes.isEmpty()) {
            CdpAdvertisementService service = MCdpApi.API.api().getCdpAdvertisementService();
            // If the service or its callback map is unavailable, the method returns before
            // clearing, so the pending codes wait for the next broadcast.
            if (service == null || !(service instanceof IBizInternalService)) {
                return;
            }
            Map<String, IAdDataChangeCallBack> callBackMap = ((IBizInternalService) service).getAdvertisementViewCallBackMap();
            if (callBackMap == null) {
                return;
            }
            Iterator<Map.Entry<String, String>> iter = pendingSpaceCodes.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String>  entry = iter.next();
                String spaceCode = entry.getKey();
                for (String callBackKey : callBackMap.keySet()) {
                    // Callback keys are matched by the prefix spaceCode + "+", so pending "home"
                    // triggers "home+1" but not "homepage+1".
                    if (callBackKey != null && callBackKey.startsWith(spaceCode + "+")) {
                        IAdDataChangeCallBack cb = callBackMap.get(callBackKey);
                        if (cb != null) {
                            AdLog.d("TimeHelper pendingSpaceCodes callback " + spaceCode);
                            cb.onChange(null);
                        }
                    }
                }
            }
            // Cleared only after every pending code has been dispatched, so each code triggers one
            // round of callbacks per broadcast.
            pendingSpaceCodes.clear();
        }
    }

    /**
     * 记录待回调的广告位，服务器时间更新后触发回调
     */
    public void addPendingSpaceCode(String spaceCode) {
        if (TextUtils.isEmpty(spaceCode)) {
            return;
        }
        pendingSpaceCodes.put(spaceCode, "");
    }

}
