/*
 * The contract falls into groups: fetching spaces (initialized, the getSpaceInfoByCode overloads,
 * and the batch and cached calls), showing and removing them on an activity or an H5 page,
 * refreshing, per-key data-change listeners, the click ActionExecutor and the user id. Results
 * come back through the nested callbacks: one space or a bare failure for a single code, a list of
 * spaces or a list of codes for several, and the start and end of a refresh.
 */
package com.mpaas.cdp;

import android.app.Activity;
import android.view.ViewGroup;

import com.alipay.mobile.framework.service.ext.ExternalService;
import com.mpaas.cdp.biz.IAdDataChangeCallBack;
import com.mpaas.cdp.structure.SpaceInfo;

import java.util.List;
import java.util.Map;

/**
 * The ad service the module offers to the host, the app and H5 pages (registered by
 * com_mpaas_cdp_FrameworkMetaInfo, implemented by CdpAdvertisementServiceImpl).
 */
public abstract class CdpAdvertisementService extends ExternalService {

    /** Syncs every space of the user from the ad server; callBack hears the spaces, or the failure. */
    public abstract void initialized(Map<String, String> extInfo, IAdGetSpaceInfoCallBack callBack);

    public abstract void getSpaceInfoByCode(String spaceCode, IAdGetSingleSpaceInfoCallBack callback);

    /** immediately: ask the server, not the cache. */
    public abstract void getSpaceInfoByCode(String spaceCode, Map<String, String> extInfo, boolean immediately,
                                            IAdGetSingleSpaceInfoCallBack callback);

    /**
     * Several codes in one call; on failure the callback's onFail receives a list of space codes.
     */
    public abstract void batchGetSpaceInfoByCode(List<String> spaceCodeList, Map<String, String> extInfo, boolean immediately,
                                                 IAdGetSpaceInfoCallBack callback);

    /** The cached space at once (or null), while the callback hears the fresh one. */
    public abstract SpaceInfo getSpaceInfoByCodeWithCache(String spaceCode, Map<String, String> extInfo,
                                                          IAdGetSingleSpaceInfoCallBack callback);

    public abstract SpaceInfo queryCachedSpaceInfo(String spaceCode);

    /** The cached splash space (STARTPAGE), or null. */
    public abstract SpaceInfo getSpaceInfoSplash(Map<String, String> extInfo, IAdGetSingleSpaceInfoCallBack callback);

    public abstract boolean checkIfSplashPrepared();

    /**
     * This overload lets the caller hear the splash's events; the one below takes no handler.
     */
    @Deprecated
    public abstract void doSplash(Activity activity, Map<String, String> extInfo, IAdEventHandler handler);

    public abstract void doSplash(Activity activity, Map<String, String> extInfo);

    /** Shows the space on the activity; the handler hears a splash's events. */
    public abstract void showAD(Activity activity, SpaceInfo spaceInfo, IAdEventHandler eventHandler);

    public abstract void checkAndShowAdInH5(Activity activity, ViewGroup parentView, String url, String h5Param);

    public abstract void removeAdvertisement(Activity activity, String spaceCode);

    public abstract void refresh(IRefreshZoneCallBack callBack);

    /**
     * The key names the registration, and unregisterAdvertisementViewCallBack removes it by the
     * same key.
     */
    public abstract void registerAdvertisementViewCallBack(String key, IAdDataChangeCallBack callback);

    public abstract void unregisterAdvertisementViewCallBack(String key);

    public abstract ActionExecutor getActionExecutor();

    public abstract void setActionExecutor(ActionExecutor executor);

    public abstract String getUserId();

    public abstract void setUserId(String userId);

    /**
     * A single space; onFail carries no reason.
     */
    public interface IAdGetSingleSpaceInfoCallBack {
        void onSuccess(SpaceInfo spaceInfo);

        void onFail();
    }

    /**
     * Several spaces; onFail gets a list of space codes.
     */
    public interface IAdGetSpaceInfoCallBack {
        void onSuccess(List<SpaceInfo> spaceInfos);

        void onFail(List<String> spaceCodes);
    }

    public interface IRefreshZoneCallBack {
        void onStart();

        void onEnd();
    }

    /** Hears what becomes of a splash ad shown by showAD / doSplash. */
    public interface IAdEventHandler {
        /** The splash is on the screen. */
        void onShow(SpaceInfo spaceInfo);

        /** The user tapped the splash; its action runs. */
        void onClick(SpaceInfo spaceInfo);

        /** The user skipped the splash. */
        void onSkip(SpaceInfo spaceInfo);

        /** The splash is gone (its time ran out, or it was skipped or tapped). */
        void onFinish(SpaceInfo spaceInfo);
    }
}
