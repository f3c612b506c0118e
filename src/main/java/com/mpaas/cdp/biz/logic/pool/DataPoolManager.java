/*
 * Entry points for initialising spaces. initialSpaceInfo() runs the init query, hands the result
 * to the data pool as remote data so it gets persisted, preloads resources and reports back to the
 * caller. checkAndInitAds() first asks DataPoolInit whether an init is due and, if not, answers
 * the caller from the cached spaces without sending any request.
 */
package com.mpaas.cdp.biz.logic.pool;

import com.mpaas.cdp.CdpAdvertisementService;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.util.AdLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据池管理器,负责管理数据
 */
public enum  DataPoolManager {

    /**
     * 数据池管理器API
     */
    API;
    
    public static final String TAG = DataPoolManager.class.getName();

    private DataResourcePreload resourcePreload = new DataResourcePreload();

    /**
     * 初始化广告空间数据
     * 
     * @param extInfo
     *            额外的表头信息
     * @param callback
     *            回调,告知拉取到的广告位,或失败
     */
    public final void initialSpaceInfo(Map<String, String> extInfo, final CdpAdvertisementService.IAdGetSpaceInfoCallBack callback) {
        // Runs synchronously on the calling thread. A failed init yields an empty list, which the
        // pool receives and the database pool ignores.
        List<SpaceInfo> result = DataPoolInit.init(extInfo);
        DataPool.API.update(result);
        preloadResources(result);
        if (callback != null) {
            if (result.isEmpty()) {
                // A failure carries an empty code list, not the requested codes.
                callback.onFail(new ArrayList<String>());
            } else {
                callback.onSuccess(result);
            }
        }
    }

    /**
     * 对图片、视频等资源进行预加载
     * @param list
     */
    public final void preloadResources(List<SpaceInfo> list){
        if(list == null || list.isEmpty()){
            return;
        }
        
        ArrayList<SpaceInfo> spaces = new ArrayList<SpaceInfo>();
        // Iterates a copy so that changes to the caller's list during preloading can't disturb the
        // loop.
        spaces.addAll(list);
        
        for (SpaceInfo info : spaces) {
            resourcePreload.preload(info);
        }
    }

    /**
     * 判断是否需要进行初始化检查和二次拉取
     */
    public final void checkAndInitAds(final Map<String, String> extInfo, final CdpAdvertisementService.IAdGetSpaceInfoCallBack callBack){
        AdLog.d("checkAndInitAds");
        
        if (!DataPoolInit.API.checkAndInitAds()) {
        	AdLog.d("do not need to request init rpc");
            if (callBack != null) {
                // The memory and database pools both hold each space: each is handed over once, from memory.
                Map<String, SpaceInfo> once = new LinkedHashMap<>();
                for (SpaceInfo space : DataPoolWrapper.getInstance().getSpaceInfoList()) {
                    // Keeps the first entry per spaceCode in list order; for example, [A, B, A]
                    // hands back [A, B].
                    if (!once.containsKey(space.spaceCode)) {
                        once.put(space.spaceCode, space);
                    }
                }
                callBack.onSuccess(new ArrayList<>(once.values()));
            }
            return;
        }
        
        initialSpaceInfo(extInfo, callBack);
    }
}
