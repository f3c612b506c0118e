package com.mpaas.cdp.biz.misc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alipay.android.phone.mobilesdk.storage.sp.APSharedPreferences;
import com.alipay.android.phone.mobilesdk.storage.sp.SharedPreferencesManager;
import com.alipay.mobile.common.utils.MD5Util;
import com.alipay.mobile.common.utils.StringUtils;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.mpaas.cdp.CdpAdvertisementService;
import com.mpaas.cdp.CdpConstant;
import com.mpaas.cdp.CdpContentEum;
import com.mpaas.cdp.api.IMCdpDownFileApi;
import com.mpaas.cdp.api.MCdpApi;
import com.mpaas.cdp.biz.db.bean.SpaceInfoTable;
import com.mpaas.cdp.biz.inter.IDownloadServiceCreator;
import com.mpaas.cdp.biz.transport.AdExecutorService;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectBehavior;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.structure.SpaceRuleInfo;
import com.mpaas.cdp.util.AccessibilityUtil;
import com.mpaas.cdp.util.AdLog;
import com.mpaas.cdp.util.DevicePerformUtil;
import com.mpaas.cdp.util.McdpSharedPrefUtils;
import com.mpaas.cdp.util.NetUtil;
import com.mpaas.cdp.util.TimeUtil;
import com.mpaas.mobile.beehive.lottie.CDPLottiePlayer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers that filter a space's objects, preload and check their media, and keep flags in
 * the "com.mpaas.cdp" preferences. A lazily created singleton holds the download service that the
 * media helpers share.
 */
public class AdMisc {
    /**
     * Measured in seconds, because isNeedUpdate compares epoch seconds.
     */
    private static final int UPDATE_TIME_LIMIT = 300; // 5 mins

    /**
     * Shared mutable state for getLastVisibleBottom and findLastView. It is not per call, so the
     * layout walk must stay on one thread and must not be re-entered.
     */
    private static int bottom = 0;
    private static int screenBottom = 0;

    private static AdMisc sInstance;
    private IMCdpDownFileApi mIDownloadService;

    /**
     * Receivers must register for this exact action with LocalBroadcastManager, because
     * onClickNotifyBroadcast sends it only through that local channel.
     */
    public static final String CLOSE_NOTIFY_VIEW_ACTION = "com.eg.android.AlipayGphone.action.CDP_CLICK_NOTIFY_VIEW_ACTION";

    // 上报统计，图片预加载标识
    public static final String MULTIMEDIA_PRELOAD_BIZ = "Promotion";

    public static void excuteAction(String actionUrl) {
    }

    /**
     * The lookup and store below go through the singleton's download service. queryCacheFile
     * stores into this cache keyed by URL.
     */
    public static String getImageLocalPathCache(String url) {
        return getInstance().getDownloadService().getImageLocalPathCache(url);
    }

    public static void putImageLocalPathCache(String url, String localPath) {
        getInstance().getDownloadService().putImageLocalPathCache(url, localPath);
    }

    /**
     * The download service is created once, when the singleton is first built.
     */
    private AdMisc() {
        mIDownloadService = IDownloadServiceCreator.create();
    }

    public IMCdpDownFileApi getDownloadService() {
        return mIDownloadService;
    }

    /**
     * Null or empty input yields a new empty list, never null. A null element becomes a null
     * entry, since the single-item convert returns null for it.
     */
    public static List<SpaceInfo> convert(List<SpaceInfoTable> spaceInfoTableList) {
        if (spaceInfoTableList == null || spaceInfoTableList.size() == 0) {
            return new ArrayList<>();
        }
        List<SpaceInfo> spaceInfoList = new ArrayList<>();

        for (SpaceInfoTable spaceInfoTable : spaceInfoTableList) {
            spaceInfoList.add(convert(spaceInfoTable));
        }
        return spaceInfoList;
    }

    /**
     * Each JSON column is parsed on its own. A parse failure leaves only that field at its
     * SpaceInfo default and is logged, and the other fields still convert.
     */
    public static SpaceInfo convert(SpaceInfoTable spaceInfoTable) {
        if (null == spaceInfoTable) {
            return null;
        }

        AdLog.d("AdMisc.convert spaceInfoTable -> spaceInfo called " + spaceInfoTable);

        SpaceInfo spaceInfo = new SpaceInfo();

        spaceInfo.appId = spaceInfoTable.appId;
        spaceInfo.reqRpcTime = spaceInfoTable.reqRpcTime;
        spaceInfo.rotationTime = spaceInfoTable.rotationTime;
        spaceInfo.height = spaceInfoTable.height;
        spaceInfo.location = spaceInfoTable.location;
        spaceInfo.spaceCode = spaceInfoTable.spaceCode;
        spaceInfo.modifyTime = spaceInfoTable.modifyTime;
        spaceInfo.displayMaxCount = spaceInfoTable.displayMaxCount;
        spaceInfo.close = spaceInfoTable.close;
        // The column is viewId but the model field is androidViewId. The reverse convert must keep
        // the same pairing.
        spaceInfo.androidViewId = spaceInfoTable.viewId;
        spaceInfo.h5ViewId = spaceInfoTable.h5ViewId;
        spaceInfo.multiStyle = spaceInfoTable.multiStyle;
        try {
            spaceInfo.spaceObjectList = JSON.parseArray(spaceInfoTable.spaceObjectList, SpaceObjectInfo.class);
        } catch (Exception e) {
            AdLog.e(e);
        }
        try {
            spaceInfo.localRuleList = JSON.parseArray(spaceInfoTable.localRuleList, SpaceRuleInfo.class);
        } catch (Exception e) {
            AdLog.e(e);
        }
        try {
            // The anonymous TypeReference keeps the Map<String,String> type for fastjson at
            // runtime, which a plain class literal cannot carry.
            spaceInfo.extInfo = JSON.parseObject(spaceInfoTable.extInfo,new TypeReference<Map<String,String>>(){});
        } catch (Exception e) {
            AdLog.e(e);
        }

        return spaceInfo;
    }

    /**
     * Mirror of the convert above. A field added to one direction must be added to the other, or
     * it is lost on the database round trip.
     */
    public static SpaceInfoTable convert(SpaceInfo spaceInfo) {
        if (null == spaceInfo) {
            return null;
        }

        AdLog.d("AdMisc.convert spaceInfo -> spaceInfoTable called" + spaceInfo);

        SpaceInfoTable spaceInfoTable = new SpaceInfoTable();

        spaceInfoTable.appId = spaceInfo.appId;
        spaceInfoTable.rotationTime = spaceInfo.rotationTime;
        spaceInfoTable.reqRpcTime = spaceInfo.reqRpcTime;
        spaceInfoTable.height = spaceInfo.height;
        spaceInfoTable.location = spaceInfo.location;
        spaceInfoTable.spaceCode = spaceInfo.spaceCode;
        spaceInfoTable.modifyTime = spaceInfo.modifyTime;
        spaceInfoTable.displayMaxCount = spaceInfo.displayMaxCount;
        spaceInfoTable.close = spaceInfo.close;
        spaceInfoTable.viewId = spaceInfo.androidViewId;
        spaceInfoTable.h5ViewId = spaceInfo.h5ViewId;
        spaceInfoTable.multiStyle = spaceInfo.multiStyle;
        try {
            spaceInfoTable.spaceObjectList = JSON.toJSONString(spaceInfo.spaceObjectList);
        } catch (Exception e) {
            AdLog.e(e);
        }
        try {
            spaceInfoTable.localRuleList = JSON.toJSONString(spaceInfo.localRuleList);
        } catch (Exception e) {
            AdLog.e(e);
        }
        try {
            spaceInfoTable.extInfo = JSON.toJSONString(spaceInfo.extInfo);
        } catch (Exception e) {
            AdLog.e(e);
        }

        return spaceInfoTable;
    }

    /**
     * Highest priority comes first. Collections.sort is stable, so objects with equal priority
     * keep the order getSOIWinner produced.
     */
    private static void sortSpaceObjectByPriority(SpaceInfo item) {
        if (item == null || item.spaceObjectList == null) {
            return;
        }

        Collections.sort(item.spaceObjectList, new Comparator<SpaceObjectInfo>() {
            @Override
            public final int compare(SpaceObjectInfo lhs, SpaceObjectInfo rhs) {
                return rhs.priority - lhs.priority;
            }
        });
    }

    /**
     * This trims from the tail, so it must run after the priority sort to drop the lowest
     * priorities. Example: priorities [9,5,3,1] with displayMaxCount 2 leave [9,5]. Banner and
     * announcement styles are capped at 1 whatever displayMaxCount says. A displayMaxCount of 0 or
     * less means no cap.
     */
    private static void filterSpaceObjectByMaxCount(SpaceInfo item) {
        if (item == null || item.spaceObjectList == null) {
            return;
        }

        int displayMaxCount = item.displayMaxCount;
        if (TextUtils.equals(item.multiStyle, CdpConstant.MULTI_STYLE_BANNER)
                || TextUtils.equals(item.multiStyle, CdpConstant.MULTI_STYLE_ANNOUNCEMENT)) {
            displayMaxCount = 1;
        }
        List<SpaceObjectInfo> targetSpaceObjectList = item.spaceObjectList;
        if (displayMaxCount > 0) {
            while (targetSpaceObjectList.size() > displayMaxCount) {
                SpaceObjectInfo adobj = targetSpaceObjectList.remove(targetSpaceObjectList.size() - 1);
                AdLog.w("checkPriority filter low adid:" + adobj.objectId);
            }
        }
    }

    /**
     * Drops negative-priority objects from the tail only. This removes all of them only because
     * the list is already sorted descending. Lists of 0 or 1 objects are left alone, so a lone
     * negative object stays. Example: [5,-1,-2] becomes [5], and [-1,-2] becomes [].
     */
    private static void filterDefaultSpaceObject(SpaceInfo item) {
        if (item == null || item.spaceObjectList == null) {
            return;
        }
        if (item.spaceObjectList.size() <= 1) {
            return;
        }

        List<SpaceObjectInfo> targetSpaceObjectList = item.spaceObjectList;
        while (targetSpaceObjectList.size() > 0) {
            SpaceObjectInfo adobj = targetSpaceObjectList.get(targetSpaceObjectList.size() - 1);
            if (adobj.priority < 0) {
                AdLog.w("checkPriority filter negative adid:" + adobj.objectId);
                targetSpaceObjectList.remove(targetSpaceObjectList.size() - 1);
            } else {
                break;
            }
        }
    }

    /**
     * 过滤无效的 textImageTemplate
     */
    public static void checkTextImageTemplate(SpaceInfo item) {
        if (item == null || item.spaceObjectList == null) {
            return;
        }

        List<SpaceObjectInfo> targetSpaceObjectList = item.spaceObjectList;
        if (targetSpaceObjectList != null) {
            Iterator<SpaceObjectInfo> iterator = targetSpaceObjectList.iterator();
            while (iterator.hasNext()) {
                SpaceObjectInfo ad = iterator.next();
                if (ad != null) {
                    if (TemplateHelper.isTextImageTemplate(ad)
                            && TemplateHelper.resolve(ad.bizExtInfo.get("layoutTextElements")) == null) {
                        iterator.remove();
                        AdLog.w("remove invalid textImageTemplate " + ad.objectId);
                    }
                }
            }
        }
    }

    /**
     * An installed action executor handles the URL first when its interceptAction accepts it.
     * Otherwise an empty URL returns -1, and any URL not starting with "http" goes to
     * ActionExecutorUtils. URLs starting with "http", https included, open in the app id below.
     * That branch returns 1 even if starting it threw.
     */
    public static int executeAction(SpaceInfo target, SpaceObjectInfo spaceobjectinfo, String url) {
        CdpAdvertisementService adservice = LauncherApplicationAgent.getInstance()
                .getMicroApplicationContext().findServiceByInterface(CdpAdvertisementService.class.getName());
        if (adservice != null && adservice.getActionExecutor() != null && adservice.getActionExecutor().interceptAction(target, spaceobjectinfo, url)) {
            return adservice.getActionExecutor().executeAction(target, spaceobjectinfo, url);
        } else {
            if (StringUtils.isEmpty(url)) {
                return -1;
            }

            try {
                if (!url.startsWith("http")) {
                    return ActionExecutorUtils.executeAction(spaceobjectinfo, url);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("showToolBar", false);
                    bundle.putBoolean("showTitleBar", true);
                    bundle.putString("url", url);
                    LauncherApplicationAgent.getInstance().getMicroApplicationContext().startApp("", "20000067", bundle);
                }
            } catch (Exception e) {
                AdLog.w(e);
            }

            return 1;
        }
    }

    /**
     * 通过setTouchDelegate方式，扩大点击区域
     *
     * @param button
     *            需要扩大点击区域的View
     * @param icon_height
     *            点击区域的最小高度
     * @param icon_width
     *            点击区域的最小宽度
     */
    public static void adjustTouchDelegate(final View button, final float icon_height, final float icon_width) {
        // Call this after layout, because the hit rect comes from the view's current position in
        // its parent. Each short side grows by half the shortfall, truncated. Example: height 30
        // with minimum 48 grows by 9 at top and bottom to 48. Height 31 grows by 8 each way to 47.
        final Rect bounds = new Rect();
        button.getHitRect(bounds);
        if (bounds.height() < icon_height) {
            final int temp = (int) ((icon_height - bounds.height()) / 2.0f);
            bounds.top -= temp;
            bounds.bottom += temp;
        }

        if (bounds.width() < icon_width) {
            final int temp = (int) ((icon_width - bounds.width()) / 2.0f);
            bounds.left -= temp;
            bounds.right += temp;
        }

        // The rect is in parent coordinates, so the delegate is set on the parent. A parent holds
        // a single TouchDelegate, so a later call for a sibling replaces this one.
        TouchDelegate touchDelegate = new TouchDelegate(bounds, button);

        // isInstance：确定此 Class 对象所表示的类或接口与指定的 Object 参数是否兼容。
        if (View.class.isInstance(button.getParent())) {
            ((View) button.getParent()).setTouchDelegate(touchDelegate);
        }
    }

    /**
     * Mutates info in place and returns the same instance. The order matters. Fatigue checks run
     * first, then the semantic rules. The sort must come before the max-count and negative trims,
     * because both cut from the tail. The template check runs last, so a template removed there is
     * not replaced by a lower-priority object.
     */
    public static SpaceInfo filterSpaceInfo(SpaceInfo info) {
        if (info == null || info.spaceObjectList == null || info.spaceObjectList.isEmpty()) {
            return info;
        }
        AdMisc.checkSpaceBehaviors(info);
        AdMisc.checkSpaceObjectInfoBehaviors(info);

        // 语义化规则判定
        List<SpaceObjectInfo> ads = AdMisc.getSOIWinner(info, info.spaceObjectList);
        // If fatigue filtering emptied the list, getSOIWinner returns null, and spaceObjectList
        // becomes null rather than empty. Every later step returns early on null.
        info.spaceObjectList = ads;

        // 根据 SpaceObjectInfo 的 priority，从大到小排序
        AdMisc.sortSpaceObjectByPriority(info);

        // 根据 SpaceInfo 的 displayMaxCount，从 Priority 从大到小过滤
        AdMisc.filterSpaceObjectByMaxCount(info);

        // 默认去掉 negative 的 SpaceObjectInfo
        AdMisc.filterDefaultSpaceObject(info);
        AdMisc.checkTextImageTemplate(info);
        return info;
    }

    /**
     * 检查多个adObject行为，不符合要求的移除
     */
    private static void checkSpaceObjectInfoBehaviors(SpaceInfo info) {
        if (info == null) {
            return;
        }
        if (info.spaceObjectList == null) {
            return;
        }

        String prefix = info.spaceCode;

        boolean filterFlag = false;
        List<SpaceObjectInfo> tempSpaceObjectList = new ArrayList<>();
        for (SpaceObjectInfo adObject : info.spaceObjectList) {
            /*** 这里开始检查每条行为记录，判断当前广告是否需要过滤 ***/
            List<SpaceObjectBehavior> behaviors = SpaceObjectBehavior.formArrays(
                    BehaviorRuleMgr.getInstance().queryBehavior(info.spaceCode, adObject));
            if (isBehaviorPassed(adObject.objectId, behaviors)) {
                tempSpaceObjectList.add(adObject);
            } else {
                filterFlag = true;
            }
        }

        // 有广告被过滤时
        if (filterFlag) {
            // The fatigue event is reported once per call, and only when at least one object was
            // filtered.
            MdapUtil.reportFilterFatigue(info.spaceCode);
            for (SpaceObjectInfo soi : info.spaceObjectList) {
                // 特殊广告位不拦截，保障必须上屏
                if (soi != null && soi.bizExtInfo != null && TextUtils.equals(soi.bizExtInfo.get("IGNORE_FATIGUE_RULE"), "true")
                        && !tempSpaceObjectList.contains(soi)) {
                    tempSpaceObjectList.add(soi);
                }
            }
            AdLog.d(prefix + "checkSpaceGroupFatigue origin object list: " + info.spaceObjectList + ", new object List: " + tempSpaceObjectList.toString());
            info.spaceObjectList = tempSpaceObjectList;
        }
    }

    /**
     * 判断是否通过多个行为规则
     *
     * @param adId
     *            日志前缀
     * @param behaviors
     *            行为记录
     * @return true: 将其正常展示；false: 过滤掉（不展示）
     */
    private static boolean isBehaviorPassed(String adId, List<SpaceObjectBehavior> behaviors) {
        boolean ret = true; // 如果广告行为记录为空或通过测试，则正常展示；反之过滤

        // step 1: 遍历每条行为记录，检查规则
        if (behaviors == null) {
            return ret;
        }
        for (SpaceObjectBehavior behavior : behaviors) {
            if (behavior == null) {
                continue;
            }

            // 判断是否检测用户关闭行为
            if ("CLOSE_AFTER_JUMP".equals(behavior.behavior)
                    || CdpConstant.BEHAVIOR_CLOSE_AFTER_SHUT.equals(behavior.behavior)) {
                if (behavior.closedByUser) {
                    ret = false;
                    break;
                }
            } // 其他点击行为
            else if (CdpConstant.BEHAVIOR_CLOSE_AFTER_TIMES.equals(behavior.behavior)
                    || CdpConstant.BEHAVIOR_CLOSE_AFTER_CLICK.equals(behavior.behavior)
                    || CdpConstant.BEHAVIOR_CLOSE_AFTER_CLOSE.equals(behavior.behavior)
                    || "CLOSE_MULTIDAYS_TIMES".equals(behavior.behavior)
                    || "CLOSE_MULTIDAYS_CLICK".equals(behavior.behavior)
                    || "CLOSE_MULTIDAYS_CLOSE".equals(behavior.behavior)) {
                // 判断是否展示次数
                if (behavior.showTimes <= behavior.hadShowedTimes) {
                    ret = false;
                    break;
                }
            } // 本月内
            else if ("CLOSE_EVERYMONTH_TIMES".equals(behavior.behavior)
                    || "CLOSE_EVERYMONTH_CLICK".equals(behavior.behavior)) {
                // 判断是否展示次数
                if ((behavior.showTimes <= behavior.hadShowedTimes) && isThisMonth(behavior.behaviorUpdateTime)) {
                    ret = false;
                    break;
                }
            } // 本周内
            else if ("CLOSE_EVERYWEEK_TIMES".equals(behavior.behavior)
                    || "CLOSE_EVERYWEEK_CLICK".equals(behavior.behavior)) {
                // 判断是否到达本周展示次数限制
                if ((behavior.showTimes <= behavior.hadShowedTimes) && isThisWeek(behavior.behaviorUpdateTime)) {
                    ret = false;
                    break;
                }
            } else if (CdpConstant.BEHAVIOR_CLOSE_EVERYDAY_TIMES.equals(behavior.behavior)
                    || CdpConstant.BEHAVIOR_CLOSE_EVERYDAY_CLICK.equals(behavior.behavior)
                    || CdpConstant.BEHAVIOR_CLOSE_EVERYDAY_CLOSE.equals(behavior.behavior)) {
                // 判断是否展示次数
                if (behavior.showTimes <= behavior.hadShowedTimes) {
                    // 判断是否在今天
                    if (isToday(behavior.behaviorUpdateTime)) {
                        ret = false;
                        break;
                    }
                }
            }
        }

        // step 2: 根据验证结果，判断是正常展示还是直接过滤（不展示）
        AdLog.d(adId + "isSpaceFatigueRulePassed(): " + ret);
        return ret;
    }

    private static void checkSpaceBehaviors(SpaceInfo spaceInfo) {
    }

    /**
     * 根据支持语义的规则，从多个 SpaceObjectInfo 中获得目前时刻应该推送的 SpaceObjectInfo
     *
     * @param adList
     *            List<SpaceObjectInfo> 需要判定的列表
     * @return List<SpaceObjectInfo> 目前时刻满足所有语义规则的列表
     */
    public static List<SpaceObjectInfo> getSOIWinner(SpaceInfo spaceinfo, List<SpaceObjectInfo> adList) {
        if (adList == null || adList.isEmpty()) {
            return null;
        }

        List<SpaceObjectInfo> filteredAds = new ArrayList<SpaceObjectInfo>();
        for (SpaceObjectInfo ad : adList) {
            if (ad == null) {
                continue;
            }

            // step 1: 判断是否存在behavior，不存在则认为始终显示
            if (ad.behaviors == null || ad.behaviors.isEmpty()) {
                filteredAds.add(ad);
                continue;
            }

            // step 2: 对该广告进行version规则判定
            boolean versionRuleChecked = SpaceLocalRuleHelper.versionRuleCheck(ad);
            if (!versionRuleChecked) {
                continue;
            }

            // step 4 : 对该广告进行时间形规则的判定，该阶段获取服务器的时间戳
            // 获取时间戳
            long curTime;
            // 1.如果时间规则属于常规规则，时间敏感控制不严格。故直接获取当前时间戳
            // 2.如果时间规则属于时间敏感规则，使用服务器时间戳，显示周期问题，不受用户的系统时间影响
            if (ad.timeSensitive) {
                // Time-sensitive objects use server time, so a wrong device clock cannot move
                // their display window.
                curTime = TimeUtil.getServerTime();

                String userId = MCdpApi.API.api().getEnvApi().userId();
                // The prefix plus "_" gives the file name. Example: user "u1" gives
                // "cdp_time_sensitive_showed_ad__u1". The write path below must build the same
                // name, or the local-time fallback never finds the record.
                userId = TextUtils.isEmpty(userId) ? "" : "_" + userId;
                final APSharedPreferences sp = SharedPreferencesManager.getInstance(MCdpApi.API.api().getApplicationContext(),
                        "cdp_time_sensitive_showed_ad_" + userId);

                // The key includes gmtStart, so an object rescheduled with a new start counts as
                // not yet shown. Example: object "a1" starting at 1000 gives "a1_1000".
                String pref_key = ad.objectId + "_" + ad.gmtStart;

                // A value of 0 or less means the server time is unavailable.
                if (curTime <= 0) {
                    AdLog.w("getServerTime failed,");

                    // sp 中无记录的广告，在服务器时间获取成功前不显示；有记录的则用本地时间显示
                    if (!sp.contains(pref_key)) {
                        // curTime keeps the failed value. When both bounds are set, the window
                        // check below rejects the object, and the space code waits for a
                        // server-time update.
                        TimeHelper.getInstance().addPendingSpaceCode(spaceinfo.spaceCode);
                        AdLog.d("add to SERVER_TIME_UPDATED recever," + spaceinfo.spaceCode);
                    } else {
                        AdLog.d("find in cdp_time_sensitive_showed_ad,use local time");
                        curTime = TimeUtil.currentTimeMillis(); // 拿本地时间来
                    }
                }
            } else {
                curTime = TimeUtil.currentTimeMillis();
            }

            // step 5: 对该广告进行start-end的时间范围判定
            // 根据当前时间和AdObject的gmtStart、gmtEnd进行有效期内与否的判定
            // 如果是时间敏感型，需要记录已展示的广告，详见SharedPreferences
            if (ad.gmtStart != 0 && ad.gmtEnd != 0) {
                if (ad.gmtStart > curTime || ad.gmtEnd < curTime) {
                    AdLog.w("checkValidTime failed,adid:" + ad.objectId + " curTime:" + curTime + " gmtStart:" + ad.gmtStart
                            + " gmtEnd:" + ad.gmtEnd);
                    continue;
                } else {
                    AdLog.d("checkValidTime passed,adid:" + ad.objectId + " curTime:" + curTime + " gmtStart:" + ad.gmtStart
                            + " gmtEnd:" + ad.gmtEnd);
                    // 进行时间敏感的数据存储
                    if (ad.timeSensitive) {
                        String userId = "";
                        if (!TextUtils.isEmpty(MCdpApi.API.api().getEnvApi().userId())) {
                            userId = "_" + MCdpApi.API.api().getEnvApi().userId();
                        }
                        final APSharedPreferences sp = SharedPreferencesManager.getInstance(
                                MCdpApi.API.api().getApplicationContext(), "cdp_time_sensitive_showed_ad_" + userId);
                        // 以广告ID和开始执行时间组合作为key，记录该广告已展示
                        String uniqueKey = ad.objectId + "_" + ad.gmtStart;
                        // The record is written only once per key. apply() stores it
                        // asynchronously.
                        if (!sp.contains(uniqueKey)) {
                            sp.putBoolean(uniqueKey, true);
                            sp.apply();
                            AdLog.d("cdp_time_sensitive_showed_ad saved " + uniqueKey);
                        }
                    }
                }
            }

            // step 6: crontab 时间规则判定
            // 当一个广告处于crontab列表内时，会根据规则(时间中的某一刻、某一段)进行展示
            if (ad.crontabList != null && ad.crontabList.size() > 0) {
                // Crontab matching uses the same curTime, which may be server time or local time.
                boolean crontabCheck = AdFrequencyCheckHelper.isMatched(ad.crontabList, curTime);
                if (!crontabCheck) {
                    AdLog.w("checkFrequency failed,adid:" + ad.objectId + " curTime:" + curTime + " crontabList:" + ad.crontabList);
                    continue;
                } else {
                    AdLog.d("checkFrequency passed,adid:" + ad.objectId + " curTime:" + curTime + " crontabList:" + ad.crontabList);
                }
            }

            // step7: 到这里，广告正常展示的前提条件已经确定下来
            // step8: 判断行为规则，是否可进行展示
            int controllerCheckResult = 1;
            // Any behavior that fails sets 0, and later failing ones cannot restore it.
            // BEHAVIOR_ALWAYS sets 1 and stops the loop, so it overrides a 0 set by an earlier
            // entry. Types not listed here, such as the weekly, monthly and multi-day ones, are
            // only logged and never filter in this loop.
            for (SpaceObjectBehavior behavior : ad.behaviors) {
                // 1. 始终展示
                if (CdpConstant.BEHAVIOR_ALWAYS.equalsIgnoreCase(behavior.behavior)) {
                    controllerCheckResult = 1;
                    break;
                }

                // 2.“点击后多久就不展示”在此不做过滤
                else if (CdpConstant.BEHAVIOR_CLOSE_AFTER_MOMENT.equalsIgnoreCase(behavior.behavior)) {
                }

                else if (CdpConstant.BEHAVIOR_CLOSE_AFTER_CLICK.equalsIgnoreCase(behavior.behavior)
                        || CdpConstant.BEHAVIOR_CLOSE_AFTER_TIMES.equalsIgnoreCase(behavior.behavior)
                        || CdpConstant.BEHAVIOR_CLOSE_AFTER_CLOSE.equalsIgnoreCase(behavior.behavior)) {
                    // 判断是否展示次数
                    if (behavior.showTimes <= behavior.hadShowedTimes) {
                        controllerCheckResult = 0;
                    }
                }

                // 3.判断是否为“点击跳转后不展示”
                else if ("CLOSE_AFTER_JUMP".equalsIgnoreCase(behavior.behavior)) {
                    // 判断是否点击过
                    if (true == behavior.jumpedByUser) {
                        controllerCheckResult = 0;
                    }
                }

                // 4.判断是否为“关闭后不展示”
                else if (CdpConstant.BEHAVIOR_CLOSE_AFTER_SHUT.equalsIgnoreCase(behavior.behavior)) {
                    // 判断是否关闭过
                    if (true == behavior.closedByUser) {
                        controllerCheckResult = 0;
                    }
                } else if (CdpConstant.BEHAVIOR_CLOSE_EVERYDAY_CLICK.equalsIgnoreCase(behavior.behavior)
                        || CdpConstant.BEHAVIOR_CLOSE_EVERYDAY_TIMES.equalsIgnoreCase(behavior.behavior)
                        || CdpConstant.BEHAVIOR_CLOSE_EVERYDAY_CLOSE.equalsIgnoreCase(behavior.behavior)) {
                    if (behavior.showTimes <= behavior.hadShowedTimes) {
                        // 判断是否在今天
                        if (isToday(behavior.behaviorUpdateTime)) {
                            controllerCheckResult = 0;
                        }
                    }
                } else {
                    AdLog.e("checkBehavior behavior not illeagle:" + behavior.behavior);
                }
            }

            // step9: 视条件可正常展示则放入可展示队列
            if (1 == controllerCheckResult) {
                filteredAds.add(ad);
            } else {
                AdLog.w("checkBehavior filter adid:" + ad.objectId);
            }
        }
        return filteredAds;
    }

    /**
     * 是否为本天<br>
     * 根据传入的毫秒值与当前时间比较，确定是否在今日<br>
     */
    public static boolean isToday(long behaviorUpdateTime) {
        // Both dates are formatted in the default time zone from local time, not server time.
        // SimpleDateFormat is not thread-safe, so a new one is made per call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String timeDate = sdf.format(behaviorUpdateTime);
        String currTimeDate = sdf.format(TimeUtil.currentTimeMillis());
        if (timeDate.equals(currTimeDate)) {
            return true;
        }

        return false;
    }

    /**
     * 判断给定时间戳是否与系统当前时间在同一周内
     */
    public static boolean isThisWeek(long behaviorUpdateTime) {
        long currTime = TimeUtil.currentTimeMillis();
        // 先检验是否相差7天以内
        long diffDay = Math.abs(currTime - behaviorUpdateTime) / 1000 / 60 / 60 / 24;
        if (diffDay > 7) {
            return false;
        } else {
            Calendar cal = Calendar.getInstance(Locale.getDefault());
            // Weeks start on Monday regardless of locale.
            cal.setFirstDayOfWeek(Calendar.MONDAY);
            cal.setTimeInMillis(behaviorUpdateTime);
            int weekBeh = cal.get(Calendar.WEEK_OF_YEAR);
            cal.setTimeInMillis(currTime);
            int weekCur = cal.get(Calendar.WEEK_OF_YEAR);
            if (weekBeh == weekCur) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 是否为本月<br>
     * 根据传入的毫秒值与当前时间比较，确定是否在本月内<br>
     */
    public static boolean isThisMonth(long behaviorUpdateTime) {
        // The year is part of the pattern, so the same month in another year does not match.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        String timeDate = sdf.format(behaviorUpdateTime);
        String currTimeDate = sdf.format(TimeUtil.currentTimeMillis());
        if (timeDate.equals(currTimeDate)) {
            return true;
        }

        return false;
    }

    /**
     * The initialized flag counts only while the current user matches the last saved user. An
     * empty current user is treated as that saved user, so the flag survives while no user is set.
     */
    public static boolean isInitialed() {
        String lastLoginUser = SharedPreferencesManager.getInstance(LauncherApplicationAgent.getInstance().getApplicationContext(),
                "com.mpaas.cdp").getString("AdLastLoginUser", "");
        String curLoginUser = MCdpApi.API.api().getEnvApi().userId();
        if (StringUtils.isEmpty(curLoginUser)) {
            curLoginUser = lastLoginUser;
        }
        boolean bInitialed = McdpSharedPrefUtils.getBoolean("AdInitialed", false);
        AdLog.d("isInitialed =" + bInitialed);
        return lastLoginUser.equals(curLoginUser) && bInitialed;
    }

    public static void setInitialed(boolean isInitialed) {
        final APSharedPreferences sp = SharedPreferencesManager.getInstance(
                MCdpApi.API.api().getApplicationContext(), "com.mpaas.cdp");
        sp.putBoolean("AdInitialed", isInitialed);
        // commit() writes synchronously, so the flag is on disk before this returns.
        sp.commit();
    }

    /**
     * The stored value is treated as epoch seconds, so setUpdateTime must be given seconds. With
     * nothing stored the default 0 makes this true. The check is true once more than 300 seconds
     * have passed.
     */
    public static boolean isNeedUpdate() {
        return System.currentTimeMillis() / 1000 - AdMisc.getUpdateTime() > UPDATE_TIME_LIMIT;
    }

    public static void setUpdateTime(long updateTime) {
        final APSharedPreferences sp = SharedPreferencesManager.getInstance(
                LauncherApplicationAgent.getInstance().getApplicationContext(), "com.mpaas.cdp");
        sp.putLong("mcdp_update_time", updateTime);
        sp.commit();
    }

    public static long getUpdateTime() {
        return SharedPreferencesManager.getInstance(
                LauncherApplicationAgent.getInstance().getApplicationContext(), "com.mpaas.cdp")
                .getLong("mcdp_update_time", 0);
    }

    private static int getLocationInWindowBottom(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }

    /**
     * Returns the view's bottom in window coordinates, or 0 when it sits exactly on the visible
     * frame's bottom. Views flush with the screen bottom therefore do not count as content.
     */
    private static int getValidVisibleBottom(View view) {
        AdLog.d(String.valueOf(view));
        int viewBottom = getLocationInWindowBottom(view) + view.getHeight();
        AdLog.w("bottom:" + viewBottom + " screenBottom:" + screenBottom);
        return viewBottom == screenBottom ? 0 : viewBottom;
    }

    /**
     * Call this on the UI thread after layout. It resets the shared bottom and walks the content
     * view. If no view contributed, it falls back to the visible frame's bottom. The result is
     * measured from the frame top. Example: frame top 72 and deepest bottom 1500 give 1428.
     */
    public static int getLastVisibleBottom(Activity activity) {
        bottom = 0;
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        Rect outRect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);

        screenBottom = outRect.bottom;
        View v = findLastView(root);
        if (bottom == 0) {
            bottom = screenBottom;
        }
        int bottomTemp = bottom - outRect.top;
        AdLog.d(v + " bottom :" + bottom + " location[1]:" + bottom + " outRect.top" + outRect.top);
        return bottomTemp;
    }

    /**
     * At each level it follows the last child with non-zero height and keeps the largest valid
     * bottom seen on the way. A leaf, an empty group, or a group whose children all have zero
     * height ends the walk.
     */
    public static View findLastView(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int cnt = vg.getChildCount();
            if (0 == cnt) {
                bottom = Math.max(bottom, getValidVisibleBottom(v));
                return v;
            }
            View vcell = null;
            int i = cnt - 1;
            for (; i >= 0; i--) {
                vcell = ((ViewGroup) v).getChildAt(i);
                if (vcell.getHeight() != 0) {
                    break;
                }
            }
            if (-1 == i) {
                bottom = Math.max(bottom, getValidVisibleBottom(v));
                return v;
            }
            bottom = Math.max(bottom, getValidVisibleBottom(vcell));
            return findLastView(vcell);

        } else {
            bottom = Math.max(bottom, getValidVisibleBottom(v));
            return v;
        }
    }

    /**
     * Entries from params are added after spaceCode and adId, so a params key with either name
     * overwrites them.
     */
    public static void onClickNotifyBroadcast(Activity activity, String spaceCode, String objectId, Map<String, String> params) {
        Intent intent = new Intent(CLOSE_NOTIFY_VIEW_ACTION);
        intent.putExtra("spaceCode", spaceCode);
        intent.putExtra("adId", objectId);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        AdLog.d("onClickNotifyBroadcast :" + intent);
    }

    /**
     * 同步加载广告的图片及Lottie资源<br>
     * 加载失败且无内置兜底的广告会被移除<br>
     */
    public static void loadAdRes(SpaceInfo spaceInfo) {
        if (spaceInfo == null || spaceInfo.spaceObjectList == null || spaceInfo.spaceObjectList.isEmpty()) {
            return;
        }

        // 判断图片是否获取到
        Iterator<SpaceObjectInfo> iter = spaceInfo.spaceObjectList.iterator();
        while (iter.hasNext()) {
            SpaceObjectInfo ad = iter.next();
            if (ad == null) {
                continue;
            }

            // 图片上报统计的业务标识
            String imgUrlBizType = getMultimediaBiz(ad);
            boolean loadImgStatus = true;

            // step 1: 预加载iconImg
            if (ad.bizExtInfo != null && ad.bizExtInfo.get("extraImageUrl") != null) {
                String jimg = ad.bizExtInfo.get("extraImageUrl");
                // The URLs are comma-separated, and the first failure stops the loop. Either way a
                // failure then skips the main image or Lottie step, and the object stays only if
                // it falls back to the builtin image.
                String[] ticons = jimg.split(",");
                for (String url : ticons) {
                    if (TextUtils.isEmpty(loadMeidaSync(url, imgUrlBizType))) {
                        loadImgStatus = false;
                        AdLog.w("loadMeidaSync fail,url:" + url);
                        break;
                    }
                }
                if (!loadImgStatus) {
                    if (!isBuiltinImage(ad)) {
                        // 图片加载失败，不可展示，过滤掉
                        iter.remove();
                    }
                    continue;
                }
            }

            // step 2: 预加载图片
            if (CdpContentEum.isPicture(ad.contentType)) {
                if (!TextUtils.isEmpty(ad.getHrefUrl())) {
                    if (TextUtils.isEmpty(loadMeidaSync(ad.getHrefUrl(), imgUrlBizType))) {
                        loadImgStatus = false;
                        AdLog.w("loadMeidaSync fail,url:" + ad.getHrefUrl());
                    }
                }

                // The short image is tried only if the main image loaded.
                if (loadImgStatus && !TextUtils.isEmpty(ad.getShortImgUrl())) {
                    // 缩略图也不能不为空否则不显示
                    if (TextUtils.isEmpty(loadMeidaSync(ad.getShortImgUrl(), imgUrlBizType))) {
                        loadImgStatus = false;
                        AdLog.w("loadMeidaSync fail,url:" + ad.getShortImgUrl());
                    }
                }

                if (!loadImgStatus) {
                    if (!isBuiltinImage(ad)) {
                        // 图片加载失败，不可展示，过滤掉
                        iter.remove();
                        continue;
                    }
                }
            } else if (TextUtils.equals(ad.contentType, CdpConstant.CONTENT_TYPE_LOTTIE)) {
                // Lottie类型广告主要是同步加载
                if (!TextUtils.isEmpty(ad.getHrefUrl())) {
                    String placeHolderDjangoId = SpaceInfo.spaceObjectInfoExtInfo(ad, "LOTTIE_DEFAULT_RES");
                    // A resource that is already prepared skips the download, and the object is
                    // kept.
                    if (CDPLottiePlayer.checkLottieResourceIsReady(ad.getHrefUrl(), placeHolderDjangoId, true)) {
                        AdLog.d(ad.objectId + "loadLottieSync cancel,lottie res is ready");
                        continue;
                    }

                    // 增加MD5校验，校验Lottie资源文件是否完整
                    String md5 = null;
                    if (ad.bizExtInfo != null && !TextUtils.isEmpty(ad.bizExtInfo.get("HREF_MD5"))) {
                        md5 = ad.bizExtInfo.get("HREF_MD5");
                    }
                    // A non-zero result is a failure. The object then stays only if it falls back
                    // to the builtin image.
                    if (CDPLottiePlayer.loadLottieResourceSync(ad.getHrefUrl(), md5, placeHolderDjangoId, true) != 0) {
                        AdLog.d(ad.objectId + "loadLottieSync cancel,lottie res is ready");
                        AdLog.w(ad.objectId, "loadLottieResourceSync fail, url:" + ad.getHrefUrl());
                        if (!isBuiltinImage(ad)) {
                            // 图片加载失败，不可展示，过滤掉
                            iter.remove();
                            continue;
                        }
                    }
                }
            }
        }
    }

    /**
     * 判断是否使用内置广告兜底
     */
    public static boolean isBuiltinImage(SpaceObjectInfo soi) {
        if (soi == null || soi.bizExtInfo == null) {
            return false;
        }
        if (!TextUtils.equals(soi.bizExtInfo.get("BuiltinImage"), "true")) {
            return false;
        }
        soi.contentType = CdpConstant.CONTENT_TYPE_PIC;
        soi.setHrefUrl("cdp/x.jpg");
        soi.bizExtInfo.put("MenuBackgroundImage", "cdp/s.jpg");
        soi.bizExtInfo.put("MenuBackgroundColor", "181257");
        soi.bizExtInfo.put("picWidth", "1080");
        soi.bizExtInfo.put("picHeight", "427");
        soi.bizExtInfo.put("AccessibilityLabel", "在一起，过福年，点击进入");
        if (!TextUtils.isEmpty(soi.bizExtInfo.get("BuiltinImageActionUrl"))) {
            soi.actionUrl = soi.bizExtInfo.get("BuiltinImageActionUrl");
        }
        AdLog.w("use builtinImage " + soi.objectId);
        MdapUtil.event("BuiltinImage", soi.objectId, null, null);
        return true;
    }

    /**
     * 广告业务 - 广告预加载<br>
     * 仅对拥有PRELOAD规则的SpaceInfo执行<br>
     */
    public static void saveDataPretreatment(SpaceInfo spaceInfo) {
        if (spaceInfo == null || spaceInfo.spaceObjectList == null || spaceInfo.spaceObjectList.isEmpty()) {
            return;
        }
        // step 1: 规则或前预处理
        // 检查是否拥有PRELOAD规则
        if (!SpaceLocalRuleHelper.hasRule(spaceInfo.localRuleList, CdpConstant.SPACE_RULE_PRELOAD)) {
            return;
        }
        // step 2:拉取图片素材
        for (SpaceObjectInfo ad : spaceInfo.spaceObjectList) {
            if (ad == null) {
                continue;
            }

            // 移动网络下仅加载标记了UrgentPreload的广告
            boolean bMobile = NetUtil.isMobile();
            // On a mobile network only objects carrying an UrgentPreload key are preloaded,
            // whatever its value.
            if (bMobile &&
                    (ad.bizExtInfo == null || !ad.bizExtInfo.containsKey("UrgentPreload"))) {
                AdLog.w("preload isMobile:" + bMobile + ",cancel");
                continue;
            }
            // 图片上报统计的业务标识
            String imgUrlBizType = getMultimediaBiz(ad);
            // step 2.1: 预加载iconImg
            if (ad.bizExtInfo != null && ad.bizExtInfo.get("extraImageUrl") != null) {
                String jimg = ad.bizExtInfo.get("extraImageUrl");
                String[] ticons = jimg.split(",");
                for (String url : ticons) {
                    loadMeida(url, imgUrlBizType);
                }
            }
            // step 2.2: 预加载图片
            // 判断是否图片类型
            if (CdpContentEum.isPicture(ad.contentType)) {
                if (StringUtils.isNotEmpty(ad.getHrefUrl())) {
                    loadMeida(ad.getHrefUrl(), imgUrlBizType);
                }

                if (StringUtils.isNotEmpty(ad.getShortImgUrl())) {
                    loadMeida(ad.getShortImgUrl(), imgUrlBizType);
                }
            } // Lottie类型广告资源预合成
            else if (CdpConstant.CONTENT_TYPE_LOTTIE.equalsIgnoreCase(ad.contentType)) {
                // step 2.3: 预合成Lottie，如果URL为空，不下载
                if (StringUtils.isNotEmpty(ad.getHrefUrl())) {
                    String placeHolderDjangoId = SpaceInfo.spaceObjectInfoExtInfo(ad, "LOTTIE_DEFAULT_RES");
                    // 优先检查资源缓存（加载资源前执行）
                    if (CDPLottiePlayer.checkLottieResourceIsReady(ad.getHrefUrl(), placeHolderDjangoId, true)) {
                        AdLog.d("preloadLottie cancel,path exist,url:" + ad.getHrefUrl() + " placeholder:" + placeHolderDjangoId);
                        continue;
                    }
                    String md5 = null;
                    if (ad.bizExtInfo != null && !TextUtils.isEmpty(ad.bizExtInfo.get("HREF_MD5"))) {
                        md5 = ad.bizExtInfo.get("HREF_MD5");
                    }
                    MD5Util.encrypt(ad.getHrefUrl());
                    // 增加MD5校验，校验Lottie资源文件是否完整
                    CDPLottiePlayer.loadLottieResource(ad.getHrefUrl(), md5, placeHolderDjangoId, true, null);
                }
            }
        }
    }

    public static String loadMeidaSync(String url, String bizType) {
        return loadMeidaSync(url, bizType, null);
    }

    public static String loadMeidaSync(String url, String bizType, String md5) {
        return getInstance().getDownloadService().loadUrlBySync(url, bizType, md5);
    }

    /**
     * An empty URL is ignored. Otherwise the download runs on the concurrent executor, and its
     * result is discarded, so failures never reach the caller.
     */
    public static void loadMeida(final String url, final String bizType) {
        if (StringUtils.isEmpty(url)) {
            return;
        }

        AdExecutorService.getInstance().executeConcurrentTask(new Runnable() {
            @Override
            public void run() {
                loadMeidaSync(url, bizType);
            }
        });
        AdLog.d("loadMeida " + url);
    }

    /**
     * 检查biz相关信息
     */
    public static void checkBizInfo(Activity activity, SpaceInfo spaceInfo) {
        if (activity == null) {
            return;
        }
        if (spaceInfo == null || spaceInfo.spaceObjectList == null || spaceInfo.spaceObjectList.isEmpty()) {
            return;
        }

        String bizInfoRule = null;
        Iterator<SpaceObjectInfo> iterator = spaceInfo.spaceObjectList.iterator();
        while (iterator.hasNext()) {
            SpaceObjectInfo ad = iterator.next();
            if (ad == null || ad.bizExtInfo == null) {
                continue;
            }
            if (StringUtils.isEmpty(ad.bizExtInfo.get("promotionBizInfo"))) {
                continue;
            }
            if (StringUtils.isEmpty(bizInfoRule)) {
                // The activity's rule is read lazily and at most once per call.
                bizInfoRule = getBizInfoRuleFromActivity(activity);
            }
            if (StringUtils.isEmpty(bizInfoRule)) {
                // 是否需要拦截掉
                AdLog.w("bizInfoRule == null" + spaceInfo.spaceCode);
                // With no rule on the activity, the method returns here, and the remaining objects
                // are left unfiltered.
                return;
            }
            String[] ruleList = ad.bizExtInfo.get("promotionBizInfo").split(",");
            if (ruleList != null) {
                boolean findRule = false;
                for (String rule : ruleList) {
                    if (bizInfoRule.equals(rule)) {
                        findRule = true;
                        break;
                    }
                }
                if (!findRule) {
                    AdLog.w("checkBizInfo failed,adid:" + ad.objectId);
                    iterator.remove();
                } else {
                    AdLog.d("checkBizInfo passed,adid:" + ad.objectId);
                }
            }
        }
    }

    /**
     * 通过反射读取activity中的promotionBizInfo字段，异常时返回null<br>
     * <p/>
     * 1、系统需要在activity中添加类似:<br>
     * public String promotionBizInfo = "";<br>
     * <p/>
     * 2、业务方按照流程为promotionBizInfo赋值<br>
     */
    public static String getBizInfoRuleFromActivity(Activity activity) {
        try {
            // getField sees only public fields, inherited ones included. A missing field, or a
            // value that is not a String, ends in the catch and yields null.
            Field promotionBizInfo = activity.getClass().getField("promotionBizInfo");
            promotionBizInfo.setAccessible(true);
            String rule = (String) promotionBizInfo.get(activity);
            AdLog.d("getBizInfoRuleFromActivity " + rule);
            return rule;
        } catch (Exception e) {
            AdLog.e("getBizInfoRuleFromActivity", e);
            return null;
        }
    }

    /**
     * 判断载体是否包含图片广告
     */
    public static boolean isContainPicAd(SpaceInfo spaceInfo) {
        // spaceInfo and its spaceObjectList must be non-null here.
        for (SpaceObjectInfo ad : spaceInfo.spaceObjectList) {
            if (ad == null) {
                continue;
            }
            if (CdpContentEum.isPicture(ad.contentType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 在SpaceInfo下各广告的bizExtInfo中查找key对应的第一个value值
     */
    public static String findValueInSpaceMap(SpaceInfo spaceInfo, String key) {
        if (spaceInfo == null || StringUtils.isEmpty(key)) {
            return null;
        }
        if (spaceInfo.spaceObjectList == null) {
            return null;
        }
        for (SpaceObjectInfo ad : spaceInfo.spaceObjectList) {
            if (ad == null) {
                continue;
            }
            if (ad.bizExtInfo == null) {
                continue;
            }
            String value = ad.bizExtInfo.get(key);
            if (value != null) {
                return value;
            }
        }

        return null;
    }

    /**
     * 获取SpaceInfo的ext字段中key对应的value值
     */
    public static String getValueInSpaceExtInfo(SpaceInfo spaceInfo, String key) {

        if (key == null || spaceInfo == null || spaceInfo.extInfo == null) {
            return null;
        }

        return spaceInfo.extInfo.get(key);
    }

    /**
     * 查询图片缓存文件路径
     *
     * @return 缓存命中时返回本地路径，否则返回null
     */
    public static String queryCacheFile(String url) {
        // step 1: 判空
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        // step 2: 如果有缓存，则保存并返回路径；如果没缓存，则返回null
        try {
            String path = getInstance().getDownloadService().queryCacheFile(url);
            if (path != null) {
                AdLog.d("queryCacheFile " + path);
                // On a hit, the path is also stored in the local path cache, keyed by the URL.
                putImageLocalPathCache(url, path);
                return path;
            }
        } catch (Exception e) {
            AdLog.e("queryCacheFile", e);
        }
        return null;
    }

    /**
     * The instance is created lazily and only once. The lock is taken only while it is still null.
     */
    public static AdMisc getInstance() {
        if (sInstance == null) {
            synchronized (AdMisc.class) {
                if (sInstance == null) {
                    sInstance = new AdMisc();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns false for an empty space and on the first object whose media is not cached. A Lottie
     * object whose resource is not ready is also removed from the list. Only the exact picture
     * content type has its images checked here.
     */
    public static boolean isResCached(SpaceInfo spaceInfo) {
        if (spaceInfo == null || spaceInfo.spaceObjectList == null || spaceInfo.spaceObjectList.isEmpty()) {
            return false;
        }

        // 1 判断图片是否获取到
        Iterator<SpaceObjectInfo> it = spaceInfo.spaceObjectList.iterator();
        while (it.hasNext()) {
            SpaceObjectInfo adObject = it.next();
            if (adObject == null) {
                continue;
            }

            try {
                // step 1: 判断多图
                String src = SpaceObjectInfo.bizExtInfo(adObject, "extraImageUrl");
                if (src != null) {
                    boolean isSucess = true;
                    // 多图拆分
                    String[] ticons = src.split(",");
                    for (String url : ticons) {
                        if (!TextUtils.isEmpty(url)) {
                            if (TextUtils.isEmpty(queryCacheFile(url))) {
                                isSucess = false;
                                break;
                            }
                        }
                    }
                    if (!isSucess) {
                        AdLog.w("isResCached fail " + adObject.objectId);
                        return false;
                    }
                }
            } catch (Exception e) {
                AdLog.e(e);
            }

            // 判断是否为图片
            if (TextUtils.equals(adObject.contentType, CdpConstant.CONTENT_TYPE_PIC)) {
                if (!TextUtils.isEmpty(adObject.getHrefUrl())) {
                    if (TextUtils.isEmpty(queryCacheFile(adObject.getHrefUrl()))) {
                        AdLog.w("isResCached fail " + adObject.objectId);
                        // 图片加载失败，不可展示，过滤掉
                        return false;
                    }
                }

                // 检查短链成功情况，缩略图不能为空
                if (!TextUtils.isEmpty(adObject.getShortImgUrl())) {
                    if (TextUtils.isEmpty(queryCacheFile(adObject.getShortImgUrl()))) {
                        AdLog.w("isResCached fail " + adObject.objectId);
                        return false;
                    }
                }

            } // 合成Lottie的广告位
            else if (TextUtils.equals(adObject.contentType, CdpConstant.CONTENT_TYPE_LOTTIE)) {
                // 获取默认占位图
                String placeHolderDjangoId = SpaceObjectInfo.bizExtInfo(adObject, "LOTTIE_DEFAULT_RES");
                if (!CDPLottiePlayer.checkLottieResourceIsReady(adObject.getHrefUrl(), placeHolderDjangoId, true)) {
                    it.remove();
                    AdLog.w("isResCached LOTTIE json is not exist," + adObject.objectId);
                    return false;
                }
            }
        }

        return true;
    }

    public static void setAccessibilityInfo(View view, SpaceObjectInfo soinfo) {
        if (view == null) {
            return;
        }
        if (soinfo != null && soinfo.bizExtInfo != null) {
            // An empty label still wins here, since only null is checked. getAccessibilityInfo
            // below skips empty labels.
            String label = soinfo.bizExtInfo.get("AccessibilityLabel");
            if (label != null) {
                AccessibilityUtil.setContentDesc(view, label);
                return;
            }
        }

        if (soinfo != null && StringUtils.isNotEmpty(soinfo.content)) {
            AccessibilityUtil.setContentDesc(view, soinfo.content);
        } else {
            AccessibilityUtil.setDefaultContentDesc(view);
        }

    }

    public static String getAccessibilityInfo(SpaceObjectInfo soinfo) {
        if (soinfo != null && soinfo.bizExtInfo != null && !TextUtils.isEmpty(soinfo.bizExtInfo.get("AccessibilityLabel"))) {
            return soinfo.bizExtInfo.get("AccessibilityLabel");
        } else if (soinfo != null && StringUtils.isNotEmpty(soinfo.content)) {
            return soinfo.content;
        } else {
            return "推荐广告";
        }

    }

    /**
     * Falls back to MULTIMEDIA_PRELOAD_BIZ when ImageBusinessKey is absent or empty.
     */
    private static String getMultimediaBiz(SpaceObjectInfo ad) {
        String imgUrlBizType = MULTIMEDIA_PRELOAD_BIZ;
        if (ad == null || ad.bizExtInfo == null) {
            return imgUrlBizType;
        } else if (!TextUtils.isEmpty(ad.bizExtInfo.get("ImageBusinessKey"))) {
            return ad.bizExtInfo.get("ImageBusinessKey");
        } else {
            return imgUrlBizType;
        }
    }

    /**
     * Falls back to the space code when LogBusinessKey is absent or empty.
     */
    public static String getMdapBizType(String spaceCode, Map<String, String> bizExtinfo) {
        if (bizExtinfo == null || TextUtils.isEmpty(bizExtinfo.get("LogBusinessKey"))) {
            return spaceCode;
        } else {
            return bizExtinfo.get("LogBusinessKey");
        }
    }

    /**
     * True only when the space's extInfo sets LOWERDEVICE_SENSITIVE to "true" and the device level
     * is 1. An event is reported each time this returns true.
     */
    public static boolean playOnPoorDevice(SpaceInfo target) {
        if (target != null) {
            String isLowerDeviceNeedSensitive = AdMisc.getValueInSpaceExtInfo(target, "LOWERDEVICE_SENSITIVE");
            if (TextUtils.equals(isLowerDeviceNeedSensitive, "true") && DevicePerformUtil.getDeviceLevel() == 1) {
                MdapUtil.event("LOWERDEVICE_SENSITIVE", null, target.spaceCode, null);
                AdLog.d("playOnPoorDevice " + target.spaceCode);
                return true;
            }
        }
        return false;
    }


    public static String getAppId(Activity activity) {
        return AppIdHelper.getAppId(activity);
    }

    /**
     * loadAdRes then removes objects from spaceInfo's list on the executor thread. Callers must
     * not iterate that list while this runs.
     */
    public static void tryToLoadRes(final SpaceInfo spaceInfo) {
        AdExecutorService.getInstance().executeCallback(new Runnable() {
            @Override
            public void run() {
                loadAdRes(spaceInfo);
            }
        });
    }
}
