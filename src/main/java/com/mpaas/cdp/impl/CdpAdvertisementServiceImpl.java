/*
 * Finds ad space data (SpaceInfo) for a page, an H5 URL or a list of space codes, and shows,
 * updates or removes the matching ad views in an Activity. Lookups go to DataPool or
 * DataPoolWrapper on AdExecutorService worker threads. Successful results are copied, have their
 * resources loaded and are handed to callers on the callback executor, while view changes are
 * posted to the UI thread. Instances share a static weak self-reference, a user id saved in shared
 * preferences and a concurrent map of view callbacks. The keys of that map are matched as
 * "spaceCode+activityName" by prefix and by suffix.
 */
package com.mpaas.cdp.impl;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.mobilesdk.storage.sp.APSharedPreferences;
import com.alipay.android.phone.mobilesdk.storage.sp.SharedPreferencesManager;
import com.alipay.mobile.common.utils.StringUtils;
import com.alipay.mobile.h5container.api.H5Page;
import com.mpaas.cdp.ActionExecutor;
import com.mpaas.cdp.CdpAdPosition;
import com.mpaas.cdp.CdpAdvertisementService;
import com.mpaas.cdp.CdpAdvertisementView;
import com.mpaas.cdp.CdpConstant;
import com.mpaas.cdp.api.MCdpApi;
import com.mpaas.cdp.biz.IAdDataChangeCallBack;
import com.mpaas.cdp.biz.IBizInternalService;
import com.mpaas.cdp.biz.db.bean.SpaceInfoTable;
import com.mpaas.cdp.biz.logic.pool.DataPool;
import com.mpaas.cdp.biz.logic.pool.DataPoolWrapper;
import com.mpaas.cdp.biz.logic.pool.DataRequest;
import com.mpaas.cdp.biz.misc.AdMisc;
import com.mpaas.cdp.biz.misc.SpaceLocalRuleHelper;
import com.mpaas.cdp.biz.transport.AdExecutorService;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectBehavior;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.ui.CdpAdvertisementViewLogic;
import com.mpaas.cdp.util.ActivityTypeUtil;
import com.mpaas.cdp.util.AdLog;
import com.mpaas.cdp.util.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 提供一些Transparent接口给外部。
 */
public class CdpAdvertisementServiceImpl extends CdpAdvertisementService implements IBizInternalService {

    /**业务额外打点信息**/
    public static final String BUSINESS_EXTINFO_KEY = "extLogInfo";

    /** 已展示页面信息 {viewId, appId} **/
    private final List<String[]> shownPageInfos = new ArrayList<>();
    /**
     * Each constructor call overwrites this reference with the newest instance, and getInstance
     * reads it first.
     */
    public static WeakReference<CdpAdvertisementServiceImpl> myself;
    /**key 是H5 WEBView的 hashcode值 **/
    public Map<Integer,WeakReference<H5Page> > h5PageMap = new HashMap<>();
    /**
     * Field initializers run before the constructor body, so this store is ready when the
     * constructor reads the last login user from it. setUserId writes to the same
     * "AdLastLoginUser" key.
     */
    APSharedPreferences sharedPreferences  = SharedPreferencesManager.getInstance(MCdpApi.API.api().getApplicationContext(),"com.mpaas.cdp");
    // 广告位code对应的view逻辑的回调列表
    private Map<String, IAdDataChangeCallBack> advertisementViewCallBacks = new ConcurrentHashMap<>();
    /**
     * Starts as null. The constructor replaces it with the saved user id, or with "" when none was
     * saved.
     */
    private String userId = null;
    public CdpAdvertisementServiceImpl() {
        myself = new WeakReference<>(CdpAdvertisementServiceImpl.this);
        long clockStart = System.currentTimeMillis();
        // The field still holds its null initializer here, so the saved value is always loaded.
        if (StringUtils.isEmpty(userId)) {
            userId = sharedPreferences.getString("AdLastLoginUser", "");
        }

        long life = System.currentTimeMillis() - clockStart;
        AdLog.d("CdpAdvertisementService Construct cost " + life + "ms");
    }

    /**
     * Once any instance has been built, the answer comes only from the weak reference, and it
     * becomes null after that instance is collected. The platform service lookup runs only while
     * no instance has set myself.
     */
    public static CdpAdvertisementServiceImpl getInstance() {
        if (myself != null) {
            return myself.get();
        }

        CdpAdvertisementService cdpAdvertisementService = MCdpApi.API.api().getCdpAdvertisementService();
        if (cdpAdvertisementService instanceof CdpAdvertisementServiceImpl) {
            return (CdpAdvertisementServiceImpl) cdpAdvertisementService;
        } else {
            AdLog.w("cdpAdvertisementService == null");
            return null;
        }
    }

    /**
     * The appId is paired with the Activity class name to identify a page in the blacklist,
     * announcement and page lookups.
     */
    public String getAppId(Activity context) {
        return AdMisc.getAppId(context);
    }

    /**
     * The Activity's class name serves as the viewId, so every instance of the same Activity class
     * maps to the same page entry.
     */
    @Override
    public void checkAndShowAd(Activity activity) {
        String appId = getAppId(activity);
        String viewId = activity.getClass().getName();

        if (TextUtils.isEmpty(viewId)) {
            AdLog.w("appId is:" + appId + "viewId is:" + viewId + " null");
            return;
        }

        showAdsForViewId(activity, appId, viewId);
    }

    @Override
    public void checkAndShowAdInH5(Activity activity, ViewGroup parentView, String url, String h5Param) {
        // If any of activity, parentView or url is null, the method returns without a callback or
        // a log entry.
        if (activity == null || parentView == null || url == null) {
            return;
        }

        showAdsForH5Url(activity, url, h5Param);
    }

    /**
     * Each space matched by url and h5param is fetched again by code and shown with the URL
     * trigger. canShowAdForTrigger lets that trigger through on non-native pages.
     */
    private void showAdsForH5Url(Activity activity, String url, String h5param) {
        AdLog.d("checkAndShowAdByUrl url:" + url + " h5param:" + h5param);
        List<SpaceInfo> spaceInfolst = DataPoolWrapper.getSpaceInfoByUrl(url, h5param);
        if (spaceInfolst != null) {
            for (SpaceInfo spaceInfo : spaceInfolst) {
                showAdAfterFetch(activity, spaceInfo, TriggerType.URL);
            }
        }

    }


    /**
     * Shows every space configured for the page. A page is skipped when its viewId and appId pair
     * is already listed in shownPageInfos.
     */
    private void showAdsForViewId(Activity activity, String appId, String viewId) {
        AdLog.d("appid:" + appId + " viewid:" + viewId);
        if (activity == null) {
            AdLog.i("addAnnouncement: activity==null");
            return;
        }

        for(String[] info : shownPageInfos) {
            if (TextUtils.equals(info[0], viewId) && TextUtils.equals(info[1], appId)) {
                return;
            }
        }

        List<SpaceInfo> adlst = DataPoolWrapper.getInstance().getSpaceInfoOnPage(appId, viewId);
        if (adlst == null || adlst.isEmpty()) {
            return;
        }
        // checkBizInfo runs before each fetch. The space is then shown with the VIEWID trigger,
        // which canShowAdForTrigger refuses on non-native pages unless the space is float-top.
        for (SpaceInfo sit : adlst) {
            AdMisc.checkBizInfo(activity,sit);
            showAdAfterFetch(activity, sit, TriggerType.VIEWID);
        }
    }

    /**
     * The space is fetched again by its code, with no extInfo and without the immediate flag, so
     * the pool's current copy is shown rather than the one passed in. The result arrives through
     * the wrapped callback on the callback executor, and a failure shows nothing.
     */
    private void showAdAfterFetch(Activity activity, SpaceInfo spaceInfo, final TriggerType from) {

        getSpaceInfoByCode(spaceInfo.spaceCode, new IAdGetSingleSpaceInfoCallBack() {
            @Override
            public void onSuccess(SpaceInfo sit) {
                showSpaceInfoAd(activity, sit, from);
            }

            @Override
            public void onFail() {
            }
        });
    }

    /**
     * The null trigger passes canShowAdForTrigger on every page.
     */
    public void showDynamicAdvertisement(Activity activity, SpaceInfo sit) {
        showSpaceInfoAd(activity, sit, null);
    }

    /**
     * Quietly returns when the Activity is gone or finishing, when the space is null or when it
     * has no location. Then, in order: the trigger check, the announcement arbitration, filtering,
     * the empty-result removal, the notify blacklist check and finally display.
     */
    public void showSpaceInfoAd(Activity activity, SpaceInfo sit, TriggerType from) {
        if (activity == null || activity.isFinishing() || sit == null || StringUtils
                .isEmpty(sit.location)) {
            return;
        }
        if (!canShowAdForTrigger(activity, sit, from)) {
            return;
        }
        SpaceInfo tempSit = sit;
        // An announcement space competes with the announcement already stored for this page, and
        // pickWinnerSpaceInfo decides which of the two is shown.
        if (CdpConstant.MULTI_STYLE_ANNOUNCEMENT.equalsIgnoreCase(sit.multiStyle)) {
            SpaceInfo localSit = DataPoolWrapper.getInstance().getAnnouncementSpaceInfo(getAppId(activity), activity.getClass().getName());
            tempSit = pickWinnerSpaceInfo(localSit, sit);
        }
        final SpaceInfo spaceInfo = AdMisc.filterSpaceInfo(tempSit);
        // When filtering leaves no objects, the view already tagged with this space code is
        // removed. For a FULL space, its dialogs are also closed on the UI thread.
        if (spaceInfo.spaceObjectList == null || spaceInfo.spaceObjectList.isEmpty()) {
            removeADbySpaceCode(activity, sit.spaceCode);
            if(CdpAdPosition.FULL.name().equalsIgnoreCase(spaceInfo.location)){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdHelper.removeDialogs(spaceInfo.spaceCode);
                    }
                });
            }
            return;
        }
        // Notify-style spaces are suppressed on pages found by isInBlackList.
        if (CdpConstant.MULTI_STYLE_NOTIFY.equalsIgnoreCase(spaceInfo.multiStyle) && isInBlackList(getAppId(activity), activity.getClass().getName())) {
            return;
        }
        showAdView(activity, spaceInfo, null);
    }

    /**
     * Images are pre-decoded on the calling thread before the display is posted to the UI thread.
     * Any exception raised while showing is logged and not rethrown.
     */
    private void showAdView(final Activity activity, final SpaceInfo spaceInfo, final IAdEventHandler eventHandler) {
        final Map drawMap = AdHelper.preDecodeImgAd(spaceInfo);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdHelper.showAD(activity, spaceInfo, drawMap, eventHandler);
                } catch (Exception e) {
                    AdLog.e("showDynamicView error ", e);
                }
            }
        });

    }

    /**
     * Native activities and float-top spaces accept every trigger. On other pages a VIEWID trigger
     * is refused, while URL and null triggers (direct showDynamicAdvertisement calls) go through.
     */
    private static boolean canShowAdForTrigger(Activity currentActivity, SpaceInfo spaceInfo, TriggerType from){
        if (ActivityTypeUtil.isNativeActivity(currentActivity)){
            return true;
        }
        if (CdpAdPosition.FLOAT_TOP.name().equalsIgnoreCase(spaceInfo.location)){
            return true;
        }
        if (from!=null&&( from == TriggerType.VIEWID) ){
            AdLog.d("非native页面不允许通过viewid切入");
            return false;
        }
        return true;
    }

    /**
     * Without an appId, only the "*" entry of the blacklist map is used, and viewId must be one of
     * its items. With an appId, only that app's list is used, and a "*" item blocks every view.
     * Example: {"app1":["*"]} blocks every page of app1. {"*":["A"]} blocks view "A" only when the
     * appId is empty.
     */
    private static boolean isInBlackList(String appId, String viewId) {
        Map<String, List<String>> blackListMap = DataPoolWrapper.getInstance().getBlackList();
        if (TextUtils.isEmpty(appId)) {
            List<String> blackList = blackListMap.get("*");
            if (blackList == null) {
                return false;
            } else {
                return blackList.contains(viewId);
            }
        } else {
            if (blackListMap.containsKey(appId)) {
                List<String> blackList = blackListMap.get(appId);
                for (String item : blackList) {
                    if ("*".equals(item)) {
                        return true;
                    }

                    // An empty viewId can only be blocked by a "*" item, so the exact comparison
                    // is skipped for it.
                    if (StringUtils.isEmpty(viewId)) {
                        continue;
                    }

                    if (viewId.equals(item)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle extra) {
    }

    @Override
    protected void onDestroy(Bundle extra) {
    }

    @Override
    public void initialized(final Map<String, String> extInfo, final IAdGetSpaceInfoCallBack callBack) {
        //preload lbs info
        preloadLbsInfo();
        //put init work in background
        initializeAsync(extInfo, callBack);
    }

    /**
     * put init work in background
     */
    private void initializeAsync(final Map<String, String> extInfo, final IAdGetSpaceInfoCallBack callBack) {
        // syncCheckAndInitial runs on an executor thread, and the caller's callback is passed
        // straight through to it.
        AdExecutorService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AdExecutorService.getInstance().syncCheckAndInitial(extInfo, callBack);
            }
        });

    }

    /**
     * Any Throwable from the LBS query is swallowed, so that initialization still moves on to the
     * background step.
     */
    private static void preloadLbsInfo() {
        try {
            SpaceLocalRuleHelper.queryCurrentLBSInfo();
        } catch (Throwable e) {

        }
    }

    /**
     * Returns the cached space at once, filtered and only when its resources are on disk, and
     * always starts a cache-first fetch as well. On a cache hit the wrapper stays null, so the
     * fetch only refreshes the pool and the callback is never invoked. On a miss, the wrapper
     * forwards each result that differs from the last one it forwarded, starting from null.
     */
    @Override
    public SpaceInfo getSpaceInfoByCodeWithCache(final String spaceCode, Map<String, String> extInfo, final IAdGetSingleSpaceInfoCallBack callback) {
        SpaceInfo cacheSpaceInfo = getCacheSpaceInfoBySpaceCode(spaceCode);
        IAdGetSingleSpaceInfoCallBack callbackWrapper = null;
        if (cacheSpaceInfo == null) {
            callbackWrapper = new IAdGetSingleSpaceInfoCallBack() {
                SpaceInfo cachedSpaceInfo = cacheSpaceInfo;

                @Override
                public void onSuccess(SpaceInfo spaceInfo) {
                    if (isSameSpaceInfo(cachedSpaceInfo, spaceInfo)) {
                        AdLog.d("isSameSpaceInfo,callback cancel," + spaceCode);
                    } else {

                        cachedSpaceInfo = spaceInfo;
                        if (callback != null) {
                            callback.onSuccess(spaceInfo);
                        }
                    }
                }

                @Override
                public void onFail() {
                    if (callback != null) {
                        callback.onFail();
                    }
                }
            };
        }


        // When callbackWrapper is null, getSpaceInfoByCode drops the result, so no caller callback
        // follows.
        getSpaceInfoByCode(spaceCode, extInfo, false, callbackWrapper);
        return cacheSpaceInfo;
    }

    /**
     * 处理启动页广告逻辑 若数据已缓存 直接返回启动页广告 否则返回null
     */
    @Override
    public SpaceInfo getSpaceInfoSplash(Map<String, String> extInfo, IAdGetSingleSpaceInfoCallBack callback) {

        // The splash ad is an ordinary space with the code "STARTPAGE".
        return getSpaceInfoByCodeWithCache("STARTPAGE", extInfo, callback);
    }

    @Override
    public boolean checkIfSplashPrepared() {
        // Each check also starts a background fetch. A false result can therefore turn true on a
        // later call, once the data and resources have been cached.
        return getSpaceInfoSplash(new HashMap<String, String>(), null)!=null;
    }


    @Override
    public void showAD(Activity activity, SpaceInfo spaceInfo, IAdEventHandler eventHandler) {
        showAdView(activity, spaceInfo, eventHandler);

    }

    @Override
    @Deprecated
    public void doSplash(Activity context, Map<String, String> extInfo, IAdEventHandler handler) {
        // When nothing is cached, the fetch started by getSpaceInfoSplash warms the cache, so a
        // later doSplash can show the ad.
        SpaceInfo splashSpaceInfo = getSpaceInfoSplash(extInfo, null);
        if (splashSpaceInfo == null) {
            AdLog.d("splash s is not cached and please wait");
            return;
        }
        showAD(context, splashSpaceInfo, handler);

    }

    /**
     * 上层业务调用 显示闪屏广告, 没有缓存闪屏广告 则不显示
     */
    @Override
    public void doSplash(Activity activity, Map<String, String> extInfo) {
        SpaceInfo splashSpaceInfo = getSpaceInfoSplash(extInfo, null);
        if (splashSpaceInfo == null) {
            AdLog.d("splash s is not cached and please wait");
            return;
        }
        showAD(activity, splashSpaceInfo, null);

    }

    @Override
    public void getSpaceInfoByCode(String spaceCode, IAdGetSingleSpaceInfoCallBack callback) {
        getSpaceInfoByCode(spaceCode, null, false, callback);
    }

    public void getSpaceInfoByCode(String spaceCode, boolean userCacheFirst, IAdGetSingleSpaceInfoCallBack callback) {
        // The flag is inverted. userCacheFirst true passes immediately false (cache-first level),
        // and false passes immediately true (remote level).
        getSpaceInfoByCode(spaceCode, null, !userCacheFirst, callback);
    }

    public void getSpaceInfoByCode(String spaceCode, Map<String, String> extInfo, IAdGetSingleSpaceInfoCallBack callback) {
        getSpaceInfoByCode(spaceCode, extInfo, false, callback);
    }

    /**
     * Wraps the single code in a list and reports the first element of the result. A non-null but
     * empty result calls neither onSuccess nor onFail.
     */
    @Override
    public void getSpaceInfoByCode(final String spaceCode, final Map<String, String> extInfoParam, boolean immediately, final IAdGetSingleSpaceInfoCallBack callbackParam) {
        List<String> lst = new ArrayList<>();
        lst.add(spaceCode);
        querySpaceInfosByCode(lst, extInfoParam, immediately, new IAdGetSpaceInfoCallBack() {
            @Override
            public void onSuccess(List<SpaceInfo> adSpaceInfo) {
                if (callbackParam != null && adSpaceInfo != null && !adSpaceInfo.isEmpty()) {
                    callbackParam.onSuccess(adSpaceInfo.get(0));
                }
            }

            @Override
            public void onFail(List<String> adSpaceCodes) {
                if (callbackParam != null) {
                    callbackParam.onFail();
                }
            }
        });
    }

    /**
     * Saves the caller's query extInfo as one JSON string under "extLogInfo" in the space's
     * extInfo, and creates that map when it is missing. Other keys are kept, and an earlier
     * "extLogInfo" is overwritten. Example: {"k":"v"} is stored as extLogInfo={"k":"v"}.
     */
    private static void attachLogInfo(SpaceInfo sInfo, Map<String, String> queryExtInfo) {
        if (sInfo == null || queryExtInfo == null || queryExtInfo.isEmpty()) {
            return;
        }
        Map<String, String> formerExtInfo = sInfo.extInfo;
        if (formerExtInfo == null) {
            formerExtInfo = new HashMap<String, String>();
        }
        formerExtInfo.put(BUSINESS_EXTINFO_KEY, JSONObject.toJSONString(queryExtInfo));
        sInfo.extInfo = formerExtInfo;
    }





    public void batchGetSpaceInfoByCode(List<String> spaceCodeList, Map<String, String> extInfo, IAdGetSpaceInfoCallBack callback) {
        querySpaceInfosByCode(spaceCodeList, extInfo, false, callback);
    }

    @Override
    public void batchGetSpaceInfoByCode(final List<String> spaceCodeListParam, final Map<String, String> extInfoParam, boolean immediately, final IAdGetSpaceInfoCallBack callbackParam) {
        querySpaceInfosByCode(spaceCodeListParam, extInfoParam, immediately, callbackParam);
    }

    /**
     * 根据广告位 fetch 广告详情
     */
    public void querySpaceInfosByCode(List<String> spaceCodeListParam, final Map<String, String> extInfo, final boolean immediately, final IAdGetSpaceInfoCallBack callback) {
        //复制一份list 避免外部list变化的影响
        final List<String> spaceCodeList = new ArrayList<>(spaceCodeListParam);
        // The lookup and the pool fetch run on an executor thread, so this method returns before
        // any callback.
        AdExecutorService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                fetchSpaceInfos(spaceCodeList, extInfo, immediately, callback);
            }
        });

    }

    /**
     * Without a callback, nothing is done. An empty list gets onFail directly on this worker
     * thread, bypassing the wrapper. Otherwise the pool is read synchronously at the chosen level,
     * and only a non-null result reaches the wrapper. A null result leaves the caller without any
     * callback.
     */
    private void fetchSpaceInfos(List<String> spaceCodeList, final Map<String, String> extInfo, boolean immediately, final IAdGetSpaceInfoCallBack callbackParam){
        AdLog.d("querySpaceInfosByCode:" + spaceCodeList + " immediately:" + immediately + " extInfo:" + extInfo);
        if (callbackParam == null) {
            AdLog.w("querySpaceInfosByCode callback null");
            return;
        }

        if (spaceCodeList == null || spaceCodeList.isEmpty()) {
            AdLog.w("querySpaceInfosByCode param null");
            callbackParam.onFail(spaceCodeList);
            return;
        }

        int level;
        // immediately selects the level built by buildDataRequestRemote. Otherwise the level comes
        // from buildDataRequestLevel(true, true).
        if (immediately){
            level = DataRequest.buildDataRequestRemote();
        }
        else{
            level = DataRequest.buildDataRequestLevel(true, true);
        }

        //在返回onSuccess之前，检查ext字段，追加消息和检查cache资源
        IAdGetSpaceInfoCallBack callback = wrapSpaceInfoCallback(callbackParam,extInfo);

        List<SpaceInfo> localSpaceInfoList = DataPool.API.fetch(DataRequest.createRequest(spaceCodeList, extInfo, true).setRequestLevel(level));
        if (localSpaceInfoList != null) {
            callback.onSuccess(localSpaceInfoList);
        }

    }

    /**
     * Reads the local level synchronously on the calling thread. Unlike
     * getCacheSpaceInfoBySpaceCode, it neither filters the space nor checks for cached resources.
     */
    @Override
    public SpaceInfo queryCachedSpaceInfo(String spaceCode) {
        List<SpaceInfo> localSpaceInfoList = DataPool.API.fetch(DataRequest.createRequest(new ArrayList<>(Collections.singletonList(spaceCode)), null).setRequestLevel(DataRequest.buildDataRequestLocal()));
        if ((localSpaceInfoList != null) && (localSpaceInfoList.size() > 0)) {
            return localSpaceInfoList.get(0);
        } else {
            return null;
        }
    }


    /**
     * Both outcomes are re-posted through executeCallback. Exceptions thrown by the caller's
     * callback are caught and logged there. A failure in copying or in loadAdRes therefore means
     * the caller's onSuccess is never reached.
     */
    private IAdGetSpaceInfoCallBack wrapSpaceInfoCallback(final IAdGetSpaceInfoCallBack callback, final Map<String, String> extInfo) {

        IAdGetSpaceInfoCallBack wrapperCallBack = new IAdGetSpaceInfoCallBack() {
            @Override
            public void onSuccess(final List<SpaceInfo> adSpaceInfo) {
                // A null list is dropped without calling the caller.
                if (callback == null || adSpaceInfo == null) return;
                AdExecutorService.getInstance().executeCallback(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // copies: loading and the callers' filters change them, the pools keep theirs
                            List<SpaceInfo> spaceInfos = JSON.parseArray(JSON.toJSONString(adSpaceInfo), SpaceInfo.class);
                            //加载资源并附加打点参数
                            for (SpaceInfo sInfo : spaceInfos) {
                                // Resources are loaded before the log info is attached, and both
                                // happen before the caller sees the copies.
                                AdMisc.loadAdRes(sInfo);
                                attachLogInfo(sInfo, extInfo);

                            }
                            AdLog.d("getWrapperCallback onSuccess:" + spaceInfos);
                            callback.onSuccess(spaceInfos);
                        } catch (Exception e) {
                            AdLog.e("getWrapperCallback onSuccess error:", e);
                        }
                    }
                });
            }

            @Override
            public void onFail(final List<String> spaceInfos) {
                if (callback == null) return;
                AdExecutorService.getInstance().executeCallback(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AdLog.d("getWrapperCallback onFail:" + spaceInfos);
                            callback.onFail(spaceInfos);
                        } catch (Exception e) {
                            AdLog.e("getWrapperCallback onFail error:", e);
                        }
                    }
                });
            }
        };

        return wrapperCallBack;
    }


    /**
     * 通过page信息查询广告位信息
     *
     * @param appid        appid
     * @param activityName Activity名
     * @param callback     返回数据回调
     */
    public void getSpaceInfoByPage(final String appid, final String activityName, final IAdGetSpaceInfoCallBack callback) {


        // The page lookup runs on an executor thread. The result is copied into a new list before
        // the callback is posted, but its items are not filtered and their resources are not
        // loaded. A null or empty result gives no callback at all.
        AdExecutorService.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                List<SpaceInfo> spaceinfolst = DataPoolWrapper.getInstance().getSpaceInfoOnPage(appid, activityName);

                if (spaceinfolst != null && !spaceinfolst.isEmpty()) {
                    final List<SpaceInfo> spaceInfolistTemp = new ArrayList<>();
                    for (SpaceInfo sit : spaceinfolst) {
                        spaceInfolistTemp.add(sit);
                    }

                    if (callback != null) {
                        AdExecutorService.getInstance().executeCallback(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(spaceInfolistTemp);
                            }
                        });

                    }
                }

            }
        });


    }


    /**
     * A null side loses to the other side. For compareTo results above 1 the incoming space wins,
     * and for results of 0 or below the local one wins. Only a result of exactly 1 falls through
     * to comparing the priority of the first winning object from each side.
     */
    private static SpaceInfo pickWinnerSpaceInfo(SpaceInfo localsit, SpaceInfo spaceInfo) {
        if (localsit == null) {
            return spaceInfo;
        }

        if (spaceInfo == null) {
            return localsit;
        }

        int cmpresult = localsit.compareTo(spaceInfo);
        if (cmpresult > 1) {
            return spaceInfo;
        } else if (cmpresult <= 0) {
            return localsit;
        } else {

            // Both object lists are ranked by AdMisc.getSOIWinner, with the incoming spaceInfo
            // passed as context for both.
            List<SpaceObjectInfo> soilst1 = AdMisc.getSOIWinner(spaceInfo,localsit.spaceObjectList);
            List<SpaceObjectInfo> soilst2 = AdMisc.getSOIWinner(spaceInfo,spaceInfo.spaceObjectList);

            if (soilst1 == null || soilst1.isEmpty()) {
                return spaceInfo;
            }

            if (soilst2 == null || soilst2.isEmpty()) {
                return localsit;
            }

            SpaceObjectInfo soi1 = soilst1.get(0);
            SpaceObjectInfo soi2 = soilst2.get(0);

            if (soi1 == null) {
                return spaceInfo;
            }

            if (soi2 == null) {
                return localsit;
            }

            // A strictly higher priority is needed for the local space to win, so ties go to the
            // incoming space. Example: local 300 against incoming 300 gives the incoming space.
            if (soi1.priority > soi2.priority) {
                return localsit;
            } else {
                return spaceInfo;
            }

        }
    }

    /**
     * 显示公告
     *
     * @param activity
     * @param localSpaceInfo
     */
    private void showAnnouncement(Activity activity, SpaceInfo localSpaceInfo) {
        // Stores the space as the current announcement, then lets it compete with the page's
        // announcement. It is shown only when the winner's hashCode equals the local space's
        // hashCode.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        DataPoolWrapper.getInstance().setAnnouncementSpaceInfo(localSpaceInfo);
        SpaceInfo temp =
                DataPoolWrapper.getInstance().getAnnouncementByPage(localSpaceInfo.appId, localSpaceInfo.androidViewId);
        SpaceInfo winner = pickWinnerSpaceInfo(localSpaceInfo, temp);

        if (winner.hashCode() != localSpaceInfo.hashCode()) {
            AdLog.e("addAnnouncement failed!winner spaceinfo is : " + winner);
            return;
        }
        showDynamicAdvertisement(activity, winner);
    }


    /**
     * The table conversion is used only to reject spaces whose style, objects, appId or viewId is
     * missing. Only the announcement style is then shown.
     */
    public void addAnnouncement(Activity activity, SpaceInfo spaceInfo) {
        if (activity == null || spaceInfo == null) {
            return;
        }

        SpaceInfoTable spaceInfoTable = AdMisc.convert(spaceInfo);

        if (spaceInfoTable.multiStyle == null
                || spaceInfoTable.spaceObjectList == null
                || spaceInfoTable.appId == null
                || spaceInfoTable.viewId == null) {
            return;
        }

        if (CdpConstant.MULTI_STYLE_ANNOUNCEMENT.equalsIgnoreCase(spaceInfo.multiStyle)) {
            showAnnouncement(activity, spaceInfo);
        }
    }

    /**
     * Defaults to a closable announcement with no action URL and no space code, which makes it a
     * page announcement.
     */
    public void addAnnouncement(Activity activity, String adContent) {
        addAnnouncement(activity, adContent, true);
    }

    public void addAnnouncement(Activity activity, String adContent, boolean canClose) {
        addAnnouncement(activity, adContent, null, canClose, null);
    }

    /**
     * An empty spaceCode builds a page announcement that is shown at once. A non-empty code stores
     * the announcement under that code and pushes it to the view callback registered for the code,
     * without needing an Activity.
     */
    public void addAnnouncement(Activity activity, String adContent, String actionUrl, boolean canClose, String spaceCode) {
        if (activity == null && spaceCode == null) {
            return;
        }

        String appId = null, viewId = null;
        if (StringUtils.isEmpty(spaceCode)) {
            appId = getAppId(activity);
            viewId = activity.getClass().getName();
            if (viewId == null) {
                AdLog.e("addAnnouncement appId == null || viewId == null " + activity);
                return;
            }
        }
        SpaceInfo spaceInfo = new SpaceInfo();
        // Without a space code, the Activity class name becomes the code. That is also the tag
        // that removeAnnouncement(Activity) searches for.
        spaceInfo.spaceCode = StringUtils.isEmpty(spaceCode) ? activity.getClass().getName() : spaceCode;
        spaceInfo.height = AdContent.DEFAULT_ANNOUNCE_HEIGHT;
        spaceInfo.location = CdpAdPosition.FULL.name();

        spaceInfo.appId = appId;
        spaceInfo.androidViewId = viewId;
        spaceInfo.multiStyle = CdpConstant.MULTI_STYLE_ANNOUNCEMENT;
        SpaceObjectInfo soi = new SpaceObjectInfo();
        soi.objectId = "local";
        soi.content = adContent;
        // This priority is the value pickWinnerSpaceInfo compares when compareTo returns 1.
        soi.priority = 300;
        soi.actionUrl = actionUrl;
        soi.behaviors = new ArrayList<>();

        SpaceObjectBehavior sob = new SpaceObjectBehavior();

        // canClose selects the close-after-shut behavior. Otherwise the announcement uses the
        // always behavior.
        if (true == canClose) {
            sob.behavior = CdpConstant.BEHAVIOR_CLOSE_AFTER_SHUT;
        } else {
            sob.behavior = CdpConstant.BEHAVIOR_ALWAYS;
        }

        soi.behaviors.add(sob);
        spaceInfo.spaceObjectList = new ArrayList<>();
        spaceInfo.spaceObjectList.add(soi);

        if (StringUtils.isEmpty(spaceCode)) {
            showAnnouncement(activity, spaceInfo);
        } else {
            // A later announcement with the same code replaces the earlier one in the map.
            DataPoolWrapper.getInstance().viewAnnouncementSpaceInfoMap().put(spaceCode, spaceInfo);
            AdLog.d("addViewAnnouncement " + spaceInfo);

            AdExecutorService.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The lookup runs on an executor thread. A callback registered just before
                    // this call may not be found yet, because registration is also queued.
                    final IAdDataChangeCallBack adViewCallback = getAdvertisementViewCallBackBySpaceCode(spaceInfo.spaceCode);

                    if (adViewCallback != null) {
                        adViewCallback.onChange(spaceInfo);

                    }
                }
            });


        }
    }

    /**
     * Returns true only when an entry was stored under the code. Views that are already displayed
     * are not touched.
     */
    public boolean removeAnnouncement(String spaceCode) {
        if (StringUtils.isNotEmpty(spaceCode)) {
            boolean ret = DataPoolWrapper.getInstance().viewAnnouncementSpaceInfoMap().remove(spaceCode) != null ? true : false;
            AdLog.d("removeAnnouncement " + spaceCode);
            return ret;
        }
        return false;
    }

    /**
     * Clears the stored announcement and hides the view tagged with the Activity class name, but
     * only when the stored announcement belongs to this appId and viewId, ignoring case. Because
     * it changes views directly, it must be called on the UI thread.
     */
    public void removeAnnouncement(Activity activity) {
        if (activity == null) {
            return;
        }

        String appId = getAppId(activity);
        String viewId = activity.getClass().getName();
        if (viewId == null) {
            AdLog.e("removeAnnouncement appId == null || viewId == null " + activity);
            return;
        }

        SpaceInfo si = DataPoolWrapper.getInstance().getAnnouncementSpaceInfo(getAppId(activity), activity.getClass().getName());
        if (si == null) {
            return;
        }

        if (appId.equalsIgnoreCase(si.appId) && viewId.equalsIgnoreCase(si.androidViewId)) {
            DataPoolWrapper.getInstance().setAnnouncementSpaceInfo(null);
            ViewGroup decorView = (ViewGroup) activity.findViewById(android.R.id.content);
            View notificationView = decorView.findViewWithTag(activity.getClass().getName());
            if (notificationView != null) {
                notificationView.setVisibility(View.GONE);
            }
        }
    }

    //处理广告位的逻辑view 回调处理
    @Override
    public void registerAdvertisementViewCallBack(final String key, final IAdDataChangeCallBack callback) {
        if (StringUtils.isEmpty(key) || callback == null) {
            return;
        }
        // The put is queued on the executor, so a lookup made right after registering can miss the
        // new callback.
        AdExecutorService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AdLog.d("registerAdvertisementViewCallBack:" + key);
                advertisementViewCallBacks.put(key, callback);
            }
        });

    }


    //需要主动去解除注册，否则会造成内存泄漏
    @Override
    public void unregisterAdvertisementViewCallBack(final String key) {
        if (StringUtils.isEmpty(key)) {
            return;
        }
        AdExecutorService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AdLog.d("unregisterAdvertisementViewCallBack:" + key);
                // Removal is queued like registration. A register and then an unregister for the
                // same key therefore run in the order they were queued.
                if (advertisementViewCallBacks.get(key) != null) {
                    advertisementViewCallBacks.remove(key);
                }

            }
        });
    }


    /**
     * Keys follow the "spaceCode+activityName" form, and matching on "spaceCode+" keeps "banner"
     * from matching "banner2+X". When several pages register the same code, the last match in the
     * map's unspecified iteration order is returned.
     */
    public IAdDataChangeCallBack getAdvertisementViewCallBackBySpaceCode(String spaceCode) {
        Set<String> keySet = advertisementViewCallBacks.keySet();
        String thisKey = null;
        for (String key : keySet) {
            if (key.startsWith(spaceCode + "+")) {
                thisKey = key;
            }
        }

        if (thisKey == null) {
            return null;
        }

        return advertisementViewCallBacks.get(thisKey);

    }

    /**
     * Removes every key ending in "+" followed by the class name, so all of the Activity's views
     * drop their callbacks at once. Removing through the iterator updates the concurrent map
     * directly.
     */
    public void unregisterAdvertisementViewCallBackByActivity(final Activity activity) {
        AdExecutorService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (activity == null) return;
                String actictiyName = activity.getClass().getName();

                Iterator<String> it = advertisementViewCallBacks.keySet().iterator();

                while (it.hasNext()) {
                    String key = it.next();
                    if (key.endsWith("+" + actictiyName)) {
                        it.remove();
                        AdLog.d("unregisterAdvertisementViewCallBack:" + key);
                    }
                }
            }
        });

    }


    /**
     * The first guard already rejects an empty appId, so a match needs spaceInfo.appId to equal
     * appid ignoring case. androidViewId must then equal activityName or be "*". Example: appId
     * "A" with view "*" matches every Activity of app "A".
     */
    @Override
    public boolean isMatchSpaceInfo(SpaceInfo spaceInfo, String appid, String activityName) {

        if (spaceInfo == null || StringUtils.isEmpty(spaceInfo.appId) || StringUtils.isEmpty(spaceInfo.androidViewId)
                || StringUtils.isEmpty(activityName)) {
            return false;//无效的spaceinfo不匹配

        }
        if (TextUtils.isEmpty(spaceInfo.appId) && "*".equalsIgnoreCase(spaceInfo.androidViewId)) {//通配
            return true;
        }

        if (TextUtils.isEmpty(spaceInfo.appId) && activityName.equalsIgnoreCase(spaceInfo.androidViewId)) {
            return true;
        }

        if (StringUtils.equalsIgnoreCase(appid, spaceInfo.appId) && activityName.equalsIgnoreCase(spaceInfo.androidViewId)) {
            return true;
        }

        if (StringUtils.equalsIgnoreCase(appid, spaceInfo.appId) && "*".equalsIgnoreCase(spaceInfo.androidViewId)) {
            //appid相同 viewid为通配*值
            return true;
        }

        return false;
    }




    @Override
    public ActionExecutor getActionExecutor() {
        return this.actionExecutor;
    }

    @Override
    public void setActionExecutor(ActionExecutor executor) {
        this.actionExecutor = executor;
    }

    /**
     * Null until setActionExecutor is called.
     */
    private ActionExecutor actionExecutor;

    @Override
    public String getUserId() {
        return userId;
    }

    /**
     * The id is also saved under "AdLastLoginUser", so the next instance's constructor restores
     * it.
     */
    @Override
    public void setUserId(String userId) {
        this.userId = userId;
        sharedPreferences.putString("AdLastLoginUser", userId);
        sharedPreferences.commit();
    }


    /**
     * Returns the live map, so changes made by the caller affect callback lookups and refresh.
     */
    @Override
    public Map<String, IAdDataChangeCallBack> getAdvertisementViewCallBackMap() {
        return advertisementViewCallBacks;
    }


    /**
     * On the main thread the removal runs at once. Otherwise it is posted to the Activity's UI
     * thread.
     */
    @Override
    public void removeAdvertisement(final Activity activity, final String spaceCode) {

        if (activity == null) {
            return;
        }

        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            removeADbySpaceCode(activity, spaceCode);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeADbySpaceCode(activity, spaceCode);
                }
            });
        }
    }

    /**
     * The view tagged with spaceCode is looked up on the calling thread. A CdpAdvertisementView
     * driven by CdpAdvertisementViewLogic is kept in place and only emptied, with
     * lastShowSpaceInfo cleared. Any other view is detached from its parent. Both changes are
     * posted to the UI thread, and errors are logged.
     */
    public void removeADbySpaceCode(final Activity activity, final String spaceCode) {
        try {

            ViewGroup decorView = ((ViewGroup) activity.findViewById(android.R.id.content));
            final View adView = decorView.findViewWithTag(spaceCode);
            if (adView != null) {
                if (adView instanceof CdpAdvertisementView) {
                    CdpAdvertisementView pitAdview = (CdpAdvertisementView) adView;
                    if (pitAdview.getLogic() instanceof CdpAdvertisementViewLogic) {
                        final CdpAdvertisementViewLogic logic = (CdpAdvertisementViewLogic) pitAdview.getLogic();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                logic.lastShowSpaceInfo = null;
                                logic.removeAllViews();
                                AdLog.d("removePitView " + spaceCode);
                            }
                        });
                    }

                } else {

                    ViewGroup parent = (ViewGroup) adView.getParent();
                    if (parent != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                parent.removeView(adView);
                                AdLog.d("removeDynamic " + spaceCode);
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            AdLog.e("removeADbySpaceCode:", e);
        }
    }


    /**
     * Passes each item through filterSpaceInfo and isResCached and returns the same list object it
     * was given. A null list gives null.
     */
    public List<SpaceInfo> checkValidSpaceInfo(List<SpaceInfo> spaceInfos) {
        if (spaceInfos == null) {
            return null;
        }
        for (SpaceInfo spaceInfo : spaceInfos) {
            AdMisc.filterSpaceInfo(spaceInfo);
            AdMisc.isResCached(spaceInfo);
        }
        return spaceInfos;
    }

    /**
     * Acts on the top Activity of the micro-application context. Nothing happens when that
     * Activity is gone or finishing.
     */
    public void removeAdviewBySpaceCode(String spaceCode) {
        final Activity activity = getMicroApplicationContext().getTopActivity().get();
        if (activity == null || activity.isFinishing()) {
            AdLog.w("removeAdviewBySpaceCode:activity not available");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeADbySpaceCode(activity, spaceCode);

            }
        });

    }


    /**
     * The removal is posted through the view's own queue and happens only when the parent is a
     * ViewGroup. Failures are logged.
     */
    public  void removeAdviewByView(final View adview) {
        if (adview == null) {
            return;
        }

        if (adview.getParent() instanceof ViewGroup) {

            final ViewGroup parent = (ViewGroup) adview.getParent();
            adview.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        parent.removeView(adview);
                        AdLog.d("removeAdviewByView");
                    } catch (Exception e) {
                        AdLog.e(e);
                    }

                }
            });
        }


    }


    /**
     * A CdpAdvertisementView has lastShowSpaceInfo cleared and its code reloaded directly on the
     * calling thread. For any other tagged view, the space is looked up again and shown with the
     * VIEWID trigger, which canShowAdForTrigger refuses on non-native pages unless the space is
     * float-top. Without a tagged view, nothing happens.
     */
    public void updateAdvertisementBySpaceCode(String spaceCode) {
        final Activity activity = getMicroApplicationContext().getTopActivity().get();
        if (activity == null || activity.isFinishing()) {
            AdLog.w("updateAdvertisementBySpaceCode:activity not available");
            return;
        }

        ViewGroup decorView = ((ViewGroup) activity.findViewById(android.R.id.content));
        View adView = decorView.findViewWithTag(spaceCode);
        if (adView != null) {
            if (adView instanceof CdpAdvertisementView) {
                CdpAdvertisementView pitAdview = (CdpAdvertisementView) adView;
                if (pitAdview.getLogic() instanceof CdpAdvertisementViewLogic) {
                    final CdpAdvertisementViewLogic logic = (CdpAdvertisementViewLogic) pitAdview.getLogic();
                    logic.lastShowSpaceInfo = null;
                    logic.updateSpaceCode(spaceCode);
                }
            } else {
                AdExecutorService.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        SpaceInfo spaceInfo = DataPoolWrapper.getInstance().getSpaceInfoByCode(spaceCode);
                        if (spaceInfo != null) {
                            showAdAfterFetch(activity, spaceInfo, TriggerType.VIEWID);
                        }
                    }
                });

            }
        }

    }


    /**
     * Returns the filtered cached space only when its resources are cached. Otherwise it starts
     * loading them and returns null, so a later call can succeed.
     */
    public SpaceInfo getCacheSpaceInfoBySpaceCode(String spaceCode) {
        if (StringUtils.isEmpty(spaceCode)) {
            return null;
        }

        SpaceInfo spaceInfo = DataPoolWrapper.getInstance().getSpaceInfoByCodeFromCache(spaceCode);

        spaceInfo = AdMisc.filterSpaceInfo(spaceInfo);
        AdLog.d("getCacheSpaceInfoBySpaceCode " + spaceInfo);
        if (!AdMisc.isResCached(spaceInfo)) {
            AdLog.d("res source is no cached ! spaceCode=" + spaceCode);
            AdMisc.tryToLoadRes(spaceInfo);
            return null;
        } else {
            return spaceInfo;
        }

    }

    /**
     * 获取 h5 page
     * @param webViewHashCode
     * @return
     */
    public WeakReference<H5Page> getH5PageByWebView(Integer webViewHashCode) {
        // The key is the WebView's hashCode. The returned reference may already have been cleared.
        if (webViewHashCode != null) {
            return h5PageMap.get(webViewHashCode);
        }
        return null;
    }


    public String queryCacheImgPath(String url) {
        if (!TextUtils.isEmpty(url)) {
           return AdMisc.getImageLocalPathCache(url);
        }
        return null;
    }


    /**
     * Two nulls count as the same through the identity check. One null counts as different, and
     * two non-null spaces are compared with equals.
     */
    public boolean isSameSpaceInfo(SpaceInfo sit, SpaceInfo temp) {
        if (sit == temp) {
            return true;//同一个对象
        }
        if ((sit == null) ^ (temp == null)) {
            return false;//其中一个对象为null
        }
        return sit.equals(temp);
    }



    /**
     * Collects the space codes decoded from every registered callback key, calls onStart on the
     * calling thread and fetches them remotely on a concurrent task. onEnd is called before any
     * view is updated. A failure pushes null to each view. With no registered keys, the empty list
     * goes straight to onFail, which calls onEnd and then stops.
     */
    @Override
    public void refresh( final IRefreshZoneCallBack callBack) {
        final List<String> zones = new ArrayList<>();

        Set<String> keys = advertisementViewCallBacks.keySet();
        for (String key : keys) {
            String zoneCode = CdpAdvertisementViewLogic.decodeKey(key);
            if (!TextUtils.isEmpty(zoneCode)) {
                zones.add(zoneCode);
            }
        }
        if (callBack != null) {
            callBack.onStart();
        }
        AdExecutorService.getInstance().executeConcurrentTask(new Runnable() {
            @Override
            public void run() {
                // Empty extInfo means no "extLogInfo" is attached to the refreshed spaces.
                fetchSpaceInfos(zones, Collections.<String, String>emptyMap(), true,
                        new CdpAdvertisementService.IAdGetSpaceInfoCallBack() {
                            @Override
                            public void onSuccess(List<SpaceInfo> adSpaceInfo) {
                                if (callBack != null) {
                                    callBack.onEnd();
                                }
                                if (CollectionUtils.size(adSpaceInfo) == 0) {
                                    return;
                                }
                                for (SpaceInfo spaceInfo : adSpaceInfo) {
                                    IAdDataChangeCallBack iAdDataChangeCallBack = getAdvertisementViewCallBackBySpaceCode(spaceInfo.spaceCode);
                                    if (iAdDataChangeCallBack != null) {
                                        iAdDataChangeCallBack.onChange(spaceInfo);
                                    }
                                }

                            }

                            @Override
                            public void onFail(List<String> adSpaceCodes) {
                                if (callBack != null) {
                                    callBack.onEnd();
                                }
                                if (CollectionUtils.size(adSpaceCodes) == 0) {
                                    return;
                                }
                                for (String adSpaceCode : adSpaceCodes) {
                                    IAdDataChangeCallBack iAdDataChangeCallBack = getAdvertisementViewCallBackBySpaceCode(adSpaceCode);
                                    if (iAdDataChangeCallBack != null) {
                                        iAdDataChangeCallBack.onChange(null);
                                    }
                                }
                            }
                        });
            }
        });
    }

    /**
     * Records how a show was requested; canShowAdForTrigger refuses VIEWID on non-native pages
     * unless the space is float-top.
     */
    enum TriggerType {
        /**
         * Used by the page-based path and by updateAdvertisementBySpaceCode.
         */
        VIEWID,
        /**
         * Used by the H5 path, and accepted on every page.
         */
        URL;
    }

}
