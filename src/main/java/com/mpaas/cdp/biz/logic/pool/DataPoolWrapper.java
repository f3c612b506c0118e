/*
 * Gives page-level lookups over the ad space configurations held by DataPool.API. Every query
 * reads the full list from DataPool.API.cached() and filters it in memory, either by H5 page URL
 * plus an optional extra parameter or by app id and native view id, and then keeps one entry per
 * display location. The single enum constant also holds the announcement space set through
 * setAnnouncementSpaceInfo, and a black list map that getBlackList refills from the CDP_BLACK_LIST
 * entry. Writes go back to DataPool, through update with source "db" or through the
 * single-argument cached call.
 */
package com.mpaas.cdp.biz.logic.pool;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alipay.mobile.common.utils.StringUtils;
import com.mpaas.cdp.CdpAdvertisementService;
import com.mpaas.cdp.api.MCdpApi;
import com.mpaas.cdp.biz.IBizInternalService;
import com.mpaas.cdp.biz.db.bean.SpaceInfoTable;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.util.AdLog;
import com.mpaas.cdp.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据池封装类--
 *
 * 内存池
 * 本地缓存
 * 远程协议
 *
 */
public enum DataPoolWrapper {
    /**
     * The only constant, so every field below is shared by all callers of getInstance or API.
     */
    API;

    private static final String logTag = DataPoolWrapper.class.getSimpleName();

    /**
     * 获取单例对象
     */
    public static DataPoolWrapper getInstance() {
        return API;
    }

    // 公告位
    private SpaceInfo announcementSpaceInfo;

    //黑名单map
    private Map<String, List<String>> blackList = new ConcurrentHashMap<String, List<String>>();

    //块广告
    private Map<String, SpaceInfo> announcementSpaceInfoMap = new ConcurrentHashMap<String, SpaceInfo>();

    /**
     * Runs once when the enum constant is created, so there is no announcement space until
     * setAnnouncementSpaceInfo is called.
     */
    private DataPoolWrapper() {
        announcementSpaceInfo = null;
    }

    /**
     * 根据h5_viewid 获取当前匹配位置的广告
     *
     * @param activityName 参数是标准URL 前缀
     * @return
     */
    public static List<SpaceInfo> getSpaceInfoByUrl(String activityName, String extParam) {
        // Reads the whole pooled list on each call; nothing is kept here between calls.
        List<SpaceInfo> cachedWrapper = DataPool.API.cached();

        // Keyed by location, so when several matching entries share a location the one met last in
        // the pooled list wins; the returned order follows HashMap iteration, not pool order.
        Map<String, SpaceInfo> resultMap = new HashMap<>();
        for (SpaceInfo spaceInfo : cachedWrapper) {
            // Entries without a location are dropped because they could not be keyed.
            if (TextUtils.isEmpty(spaceInfo.location)) {
                continue;
            }

            if (matchH5Space(spaceInfo, activityName, extParam)) {
                resultMap.put(spaceInfo.location, spaceInfo);
            }
        }
        List<SpaceInfo> resultList = new ArrayList<>();
        for (Map.Entry<String, SpaceInfo> en : resultMap.entrySet()) {
            resultList.add(en.getValue());
            AdLog.d("getSpaceInfoByUrl:" + en.getValue().spaceCode);
        }
        return resultList;
    }

    /**
     * 1:h5viewid 不为空的广告，必须匹配H5viewid;再去考虑extparam
     * 2.h5viewid 为空的广告，依赖extparam是否完全匹配,并且存在该参数
     *
     * @param spaceInfo
     * @param pageUrl
     * @param param
     * @return
     */
    private static boolean matchH5Space(SpaceInfo spaceInfo, String pageUrl, String param) {
        boolean matched = false;
        // There are two modes. With no h5ViewId on the space, or no page URL, only the extra
        // parameter decides: it must be non-empty and equal the space's CDP_H5_PARAM. Otherwise
        // the URL must match first; an empty param then accepts, and a non-empty param must also
        // match. Example: h5ViewId "shop/home", pageUrl "shop/home?tab=1" and a null param give
        // true, while param "a" also needs CDP_H5_PARAM "a".
        if (TextUtils.isEmpty(spaceInfo.h5ViewId) || TextUtils.isEmpty(pageUrl)) {
            if (!TextUtils.isEmpty(param)) {
                // extInfo is serialized to a JSON string so that matchExtParam can read it back as
                // a string map.
                if (spaceInfo.extInfo != null && matchExtParam(JSON.toJSONString(spaceInfo.extInfo), param)) {
                    matched = true;
                    AdLog.d("matchH5Viewid,param:" + param + " " + spaceInfo.spaceCode);
                }
            }
        } else if (isH5ViewidMatchUrl(pageUrl, spaceInfo.h5ViewId)
                && (TextUtils.isEmpty(param)
                || (spaceInfo.extInfo != null && matchExtParam(JSON.toJSONString(spaceInfo.extInfo), param)))) {//如果param不为空，则优先匹配extInfo
            matched = true;
            AdLog.d("matchH5Viewid,url:" + spaceInfo.h5ViewId + " " + spaceInfo.spaceCode);
        }
        return matched;
    }

    /**
     * H5ViewId，可以是
     * 1).以pageUrl为开头
     * 2).以 match: 为开头，后跟正则表达式，在java项目中的运行方式等同于调以下代码：
     * Pattern.compile(regularExpression).matcher(input).matches();
     * 实际上实现代码就是这样的
     * 3).以 unmatch: 为开头，后跟正则表达式，在java项目中的运行方式等同于调以下代码：
     * !(Pattern.compile(regularExpression).matcher(input).matches());
     * 实际上实现代码就是这样的
     *
     */
    public static boolean isH5ViewidMatchUrl(String pageUrl, String h5ViewId) {
        // The plain prefix test runs first, so any h5ViewId matches a URL that begins with it,
        // even one starting with match:.
        if (pageUrl.startsWith(h5ViewId)) {
            return true;
        } else if (h5ViewId.startsWith("match:") && h5ViewId.length() > "match:".length()) {
            String regularExpression = h5ViewId.substring("match:".length());
            return pageUrl.matches(regularExpression);
        } else if (h5ViewId.startsWith("unmatch:") && h5ViewId.length() > "unmatch:".length()) {
            String regularExpression = h5ViewId.substring("unmatch:".length());
            return !pageUrl.matches(regularExpression);
        }
        // Any other h5ViewId that is not a prefix of the URL never matches.
        return false;
    }

    private static boolean matchExtParam(String extParam, String param) {
        try {
            // Parses the serialized extInfo back as a string-to-string map. Content that cannot be
            // read that way throws, is logged, and gives false.
            Map<String, String> resultMap = JSON.parseObject(extParam, new TypeReference<Map<String, String>>() {
            });
            if (resultMap != null) {
                String value = resultMap.get("CDP_H5_PARAM");
                // Exact, case-sensitive comparison with the CDP_H5_PARAM value; a missing key
                // never equals the non-empty param that matchH5Space passes in.
                return TextUtils.equals(param, value);
            }
        } catch (Exception e) {
            AdLog.e(e);
        }

        return false;
    }

    public static boolean isNeedInit() {
        return false;
    }

    public static void deleteAll(Class<SpaceInfoTable> spaceInfoTableClass) {

    }

    /**
     * 根据appId和viewid获取广告列表, <p>
     *
     * @param appid    --String
     * @param viewid   --String
     * @Doc <p>
     * 根据当前页面appid,viewid，在缓存中寻找和当前页面相关的广告列表
     * <p>
     * 1、appid和viewid严格一致（线上）<p>
     * 或：<p>
     * 2、appid为空，viewid为Activity名（本地测试）<p>
     * 或：<p>
     * 3、appid为空，viewid为*（不限制activity）<p>
     * 4. appid匹配,viewid为*  <p>
     * 5. appid为*,viewid为*
     * 6. viewid完全一致
     * @logic <p>
     */


    public final List<SpaceInfo> getSpaceInfoOnPage(String appid, String viewid) {

        List<SpaceInfo> spaceInfoList = DataPool.API.cached();

        List<SpaceInfo> lstReturn = new ArrayList<SpaceInfo>();

        // A null or empty appid or viewid returns an empty list before matchSpaceInfo runs, so its
        // equalsIgnoreCase calls never get a null target from here.
        if (spaceInfoList == null || spaceInfoList.isEmpty()
                || StringUtils.isEmpty(appid) || StringUtils.isEmpty(viewid)) {
            return lstReturn;
        }

        for (SpaceInfo spaceInfo : spaceInfoList) {
            if (matchSpaceInfo(spaceInfo, appid, viewid)) {    //满足任一条件即可
                lstReturn.add(spaceInfo);
            }
        }
        // Keeps the first matching entry per location, in pool order.
        lstReturn = dedupeByLocation(lstReturn);
        return lstReturn;
    }

    /**
     * Compares the page against the space's appId and androidViewId.
     */
    public static boolean matchSpaceInfo(SpaceInfo spaceInfo, String appid, String viewid) {
        String spaceAppid = spaceInfo.appId;
        String spaceViewid = spaceInfo.androidViewId;

        return matchSpaceInfo(appid, viewid, spaceAppid, spaceViewid);
    }

    public static boolean matchSpaceInfo(String targetAppId, String targetViewId, String spaceAppid, String spaceViewid) {

        // Rules are tried in order, and the first hit returns true. Example: target ("app1",
        // "MainActivity") matches space ("", "*") by the second rule. It matches space ("app2",
        // "MainActivity") only by the last rule, which ignores the app id and compares view ids
        // case-sensitively.
        if (targetAppId.equalsIgnoreCase(spaceAppid) && targetViewId.equalsIgnoreCase(spaceViewid)) {
            return true;
        } else if (TextUtils.isEmpty(spaceAppid) && "*".equalsIgnoreCase(spaceViewid)) {
            return true;
        } else if (TextUtils.isEmpty(spaceAppid) && targetViewId.equalsIgnoreCase(spaceViewid)) {
            return true;
        } else if (targetAppId.equalsIgnoreCase(spaceAppid) && "*".equalsIgnoreCase(spaceViewid)) {
            return true;
        } else if (TextUtils.equals(spaceAppid, "*") && TextUtils.equals(spaceViewid, "*")) {
            return true;
        } else if (TextUtils.equals(targetViewId, spaceViewid)) {
            return true;
        }
        return false;
    }

    /**
     * Skips null entries and entries with an empty location, and keeps only the first entry seen
     * for each location, so input order decides which one survives.
     */
    private static List<SpaceInfo> dedupeByLocation(List<SpaceInfo> lst) {
        List<SpaceInfo> lstReturn = new ArrayList<SpaceInfo>();
        List<String> locationList = new ArrayList<String>();
        for (SpaceInfo spaceInfo : lst) {
            if (spaceInfo == null || StringUtils.isEmpty(spaceInfo.location)) {
                continue;
            }
            String location = spaceInfo.location;

            if (locationList.contains(location)) {
                continue;
            } else {
                locationList.add(location);
            }
            lstReturn.add(spaceInfo);
        }

        return lstReturn;
    }

    /**
     * 将数据池中缓存的配置数据以db来源重新更新到数据池
     */

    public final void loadCachedSpaceInfos() {
        List<SpaceInfo> cached = DataPool.API.cached();

        // Feeds the current pooled list back into DataPool.update, tagged with source "db".
        DataPool.API.update(cached, "db");
    }


    /**
     * 获取公告广告位，仅在与当前页面匹配时返回
     *
     * @param
     */
    public final SpaceInfo getAnnouncementSpaceInfo(String appid, String viewid) {
        // Matching is delegated to the advertisement service, so without a service that implements
        // IBizInternalService no announcement is returned.
        CdpAdvertisementService advertisementService = MCdpApi.API.api().getCdpAdvertisementService();
        if (advertisementService == null || !(advertisementService instanceof IBizInternalService)) {
            return null;
        }

        // The stored announcement is returned only while it matches the given page. A mismatch is
        // logged and yields null, but the stored value is kept.
        if (announcementSpaceInfo == null) {
            return null;
        }

        /// 判断公共位是否还命中
        if (((IBizInternalService) advertisementService).isMatchSpaceInfo(announcementSpaceInfo, appid, viewid)) {
            return announcementSpaceInfo;

        } else {
            AdLog.d("AdDBHandlerUtil.getAnnouncementSpaceInfo:" + "当前页面的appid:" + appid + " viewid:" + viewid + " 与本地广告" + announcementSpaceInfo.appId + " " + announcementSpaceInfo.androidViewId + "不匹配,不予返回");
        }

        return null;
    }


    /**
     * AD模块业务特定使用，获取黑名单广告位----CDP_BLACK_LIST
     * <p>
     * spaceCode ： "CDP_BLACK_LIST"
     * AndroidViewid : ...黑名单的json 字符串 ...
     */

    public final Map<String, List<String>> getBlackList() {
        List<SpaceInfo> cached = DataPool.API.cached();

        SpaceInfo tempBlackList = null;
        // There is no break, so if several entries carry the CDP_BLACK_LIST code, the last one in
        // the pool is used.
        for (SpaceInfo spaceInfo : cached) {
            if ("CDP_BLACK_LIST".equalsIgnoreCase(spaceInfo.spaceCode)) {
                tempBlackList = spaceInfo;
            }
        }

        // Without such an entry, or with an empty androidViewId, the map from earlier calls is
        // returned as it is.
        if (tempBlackList == null || StringUtils.isEmpty(tempBlackList.androidViewId)) {
            return blackList;
        }

        // A parse failure is logged and leaves the map as it was.
        try {
            //将黑名单信息放入blackList中
            Map<String, List<String>> tempBlackListMap = JSONObject.parseObject(tempBlackList.androidViewId, new TypeReference<Map<String, List<String>>>() {
            });
            // putAll merges into the shared map: keys from earlier parses stay, and equal keys are
            // overwritten. Callers get this live map, not a copy.
            this.blackList.putAll(tempBlackListMap);
        } catch (Exception e) {
            AdLog.w("updateBlackList error:" + e);
        }
        return blackList;
    }


    /**
     * Replaces the announcement that getAnnouncementSpaceInfo checks; null clears it.
     */
    public final void setAnnouncementSpaceInfo(SpaceInfo spaceInfo) {
        this.announcementSpaceInfo = spaceInfo;
    }


    /**
     * 按页面获取块广告，目前始终返回null
     */
    public final SpaceInfo getAnnouncementByPage(String appId, String activityName) {
        return null;
    }

    public final Map<String, SpaceInfo> viewAnnouncementSpaceInfoMap() {

        // Returns the live concurrent map itself, so changes made by callers affect this
        // singleton.
        return announcementSpaceInfoMap;
    }

    public final List<SpaceInfo> getSpaceInfoList() {
        return DataPool.API.cached();
    }

    public final void insertSpaceInfoList(List<SpaceInfo> spaceInfoList) {
    }


    /**
     * @param spaceCode
     * @return
     */
    public final SpaceInfo getSpaceInfoByCode(String spaceCode) {
        List<SpaceInfo> cached = DataPool.API.cached();
        // An empty pool gives null at once.
        if (CollectionUtils.size(cached) == 0) {
            return null;
        }

        AdLog.d(logTag + ";cached size" + cached.size());

        // Returns the first entry whose code equals spaceCode and that has at least one space
        // object. Entries with that code but no objects are skipped, and the search goes on.
        for (SpaceInfo spaceInfo : cached) {
            if (!com.mpaas.cdp.util.StringUtils.equals(spaceCode, spaceInfo.spaceCode)) {
                continue;
            }

            if (CollectionUtils.size(spaceInfo.spaceObjectList) != 0) {
                return spaceInfo;
            }
        }

        return null;
    }

    /**
     * 根据spaceCode从缓存中获取SpaceInfo
     *
     * @param spaceCode
     * @return
     */
    public final SpaceInfo getSpaceInfoByCodeFromCache(String spaceCode) {
        // Same lookup as getSpaceInfoByCode; both read only the pooled list.
        return getSpaceInfoByCode(spaceCode);
    }

    /**
     * 插入或更新数据池缓存中的SpaceInfo
     *
     * @param localSpaceinfo
     */
    public final void insertOrUpdateSpaceInfo(SpaceInfo localSpaceinfo, boolean updateToMemory) {
        if (localSpaceinfo == null) {
            return;
        }
        // Null or object-less spaces are ignored, matching getSpaceInfoByCode, which would not
        // return them.
        if (CollectionUtils.size(localSpaceinfo.spaceObjectList) == 0) {
            return;
        }

        // Hands the space to DataPool's single-argument cached call.
        DataPool.API.cached(localSpaceinfo);
    }

}
