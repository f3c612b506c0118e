/*
 * Turns advertisement space data into Android views and inserts them into a screen, in one of two
 * modes. In the first mode, the first showAD fills a host-supplied CdpAdvertisementViewLogic
 * container. In the second mode, the other showAD places the view inside the activity's content
 * root at a position such as TOP, HEADER, FOOTER, BOTTOM, FULL or FLOAT_TOP. For either mode, URL
 * or HTML content waits for the H5 service's ready callback, then createAdView picks a builder by
 * multiStyle. A view built from URL content may be parked in AdPendingViewManager under a session
 * ID until resumePending or a 30-second timeout; otherwise it is added on the UI thread and the
 * show is reported to AdSpaceBehaviorManager. Inserted ads carry their space code as a view tag,
 * which is how the next render finds and replaces the previous one.
 */
package com.mpaas.cdp.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alipay.mobile.antui.R;
import com.alipay.mobile.antui.basic.AULinearLayout;
import com.alipay.mobile.antui.basic.AURelativeLayout;
import com.alipay.mobile.antui.basic.AUTitleBar;
import com.alipay.mobile.antui.dialog.AUNoticeDialog;
import com.alipay.mobile.antui.utils.DensityUtil;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.app.MicroApplication;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5UcReadyCallBack;
import com.alipay.mobile.h5container.service.H5Service;
import com.mpaas.cdp.CdpAdPosition;
import com.mpaas.cdp.CdpAdvertisementService;
import com.mpaas.cdp.CdpConstant;
import com.mpaas.cdp.CdpContentEum;
import com.mpaas.cdp.biz.log.AdBizLog;
import com.mpaas.cdp.biz.misc.AdMisc;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.ui.CdpAdvertisementViewLogic;
import com.mpaas.cdp.ui.floatview.AdFloatView;
import com.mpaas.cdp.ui.layer.AbstractLayer;
import com.mpaas.cdp.ui.layer.BtnLayer;
import com.mpaas.cdp.ui.layer.NormalLayer;
import com.mpaas.cdp.ui.layer.SpecialLayer;
import com.mpaas.cdp.ui.layer.StandardLayer;
import com.mpaas.cdp.ui.splash.NormalSplash;
import com.mpaas.cdp.util.AdLog;
import com.mpaas.cdp.util.CollectionUtils;
import com.mpaas.cdp.util.MicroServiceUtil;
import com.mpaas.cdp.util.StatusBarUtil;
import com.mpaas.cdp.util.media.ImageFileType;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Static-only helper; the private constructor blocks instantiation, and all state lives in the
 * static fields below.
 */
public class AdHelper {
    /**
     * Dialogs keyed by space code, held weakly so this map does not keep a dismissed dialog alive;
     * removeDialogs takes an entry out and dismisses the dialog if it still exists.
     */
    static Map<String, WeakReference<AUNoticeDialog>> noticeDialogs = new HashMap<String, WeakReference<AUNoticeDialog>>();
    /**
     * Written only by recordLastPopupAdInMainActivity, together with lastPopupAppId, and only when
     * the home screen reports a non-empty tab id.
     */
    private static WeakReference<View> lastPopupAdView;
    private static String lastPopupAppId;

    private AdHelper() {
    }

    /**
     * A space is renderable only with a non-empty object list and a non-null multiStyle;
     * createAdView and the insertion code call multiStyle.trim() without a null check, so this
     * guard must run first.
     */
    private static boolean hasAdObjects(SpaceInfo spaceInfo) {
        if (spaceInfo == null) return false;
        if (spaceInfo.spaceObjectList == null) return false;
        if (spaceInfo.spaceObjectList.isEmpty()) return false;
        if (spaceInfo.multiStyle == null) return false;
        return true;
    }

    /**
     * Matches the trimmed location against enum names ignoring case, so " full " resolves to FULL;
     * a null or unrecognised location yields null, which the dynamic showAD treats as an invalid
     * space unless it is a launcher ad.
     */
    private static CdpAdPosition getAdPosition(SpaceInfo spaceInfo) {
        if (spaceInfo.location == null) return null;

        for (CdpAdPosition value : CdpAdPosition.values()) {
            if (TextUtils.equals(spaceInfo.location.trim().toUpperCase(), value.name().toUpperCase())) {
                return value;
            }
        }
        return null;
    }

    /**
     * Chooses the view builder. A FULL position whose first object is URL content always becomes a
     * full-screen H5 page, whatever the multiStyle; otherwise the trimmed multiStyle must equal
     * one of the style constants exactly. Container callers pass a null position, so they never
     * take the full-screen H5 branch. Returns null for an unknown style or when the chosen builder
     * returns null.
     */
    private static View createAdView(Activity activity, SpaceInfo spaceInfo, CdpAdPosition adPosition,
                                     Map<String, Bitmap> drawMap) {
        View adview = null;
        // Only the first object's content type decides this branch; the remaining objects are not
        // consulted.
        if (adPosition == CdpAdPosition.FULL && CdpConstant.CONTENT_TYPE_URL.equalsIgnoreCase(spaceInfo.spaceObjectList.get(0).contentType)) {
            return AdContent.getFullScreenH5(activity, spaceInfo);
        } else if (TextUtils.equals(spaceInfo.multiStyle.trim(), CdpConstant.MULTI_STYLE_ROTATION)) {//轮播
            adview = AdContent.getRotationView(activity, spaceInfo, drawMap);
        } else if (TextUtils.equals(spaceInfo.multiStyle.trim(), CdpConstant.MULTI_STYLE_LIST)) {//列表
            adview = AdContent.getListView(activity, spaceInfo, drawMap);
        } else if (TextUtils.equals(spaceInfo.multiStyle.trim(), CdpConstant.MULTI_STYLE_ANNOUNCEMENT)) {//公告
            adview = AdContent.getAnnouncementView(activity, spaceInfo);
        } else if (TextUtils.equals(spaceInfo.multiStyle.trim(), CdpConstant.MULTI_STYLE_BANNER)) {//图片
            adview = AdContent.getBannerView(activity, spaceInfo, drawMap);
        } else if (TextUtils.equals(spaceInfo.multiStyle.trim(), CdpConstant.MULTI_STYLE_NOTIFY)) {//离线通知
            adview = AdContent.getNotifyView(activity, spaceInfo);
        } else if (TextUtils.equals(spaceInfo.multiStyle.trim(), CdpConstant.MULTI_STYLE_LAUNCHER)) {//融合闪屏
            // The launcher style built here gets no event handler; only the dynamic showAD passes
            // one through to the splash callback.
            adview = createStartPageView(activity, spaceInfo, null);
        } else if (TextUtils.equals(spaceInfo.multiStyle.trim(), CdpConstant.MULTI_STYLE_BUOY)) {//浮标
            // Buoy views are built with an empty extra string, the same as the dynamic buoy path.
            adview = createFloatView("", activity, spaceInfo, drawMap);
        } else {
            AdBizLog.w(spaceInfo.spaceCode, "SHOW", "getAdView:illeagle spaceInfo.multiStyle:" + spaceInfo.multiStyle);
        }
        // Reached both for an unknown style and for a builder that returned null, so the log does
        // not distinguish the two.
        if (adview == null) {
            AdBizLog.w(spaceInfo.spaceCode, "SHOW", "show ad failed can not found ad type view");
        }
        return adview;
    }

    /**
     * Container mode: every failure path empties the container, clears lastShowSpaceInfo and
     * reports false through returnShowResult, so the host never keeps a stale ad. parentView must
     * be non-null because the first failure branch uses it before any check.
     */
    public static void showAD(final Activity activity, final CdpAdvertisementViewLogic parentView, final SpaceInfo spaceInfo, final Map<String, Bitmap> drawMap) {
        if (activity == null || activity.isFinishing() || spaceInfo == null) {
            parentView.removeAllViews();
            parentView.lastShowSpaceInfo = null;
            parentView.returnShowResult(false);
            return;
        }
        if (!hasAdObjects(spaceInfo)) {
            parentView.removeAllViews();
            parentView.lastShowSpaceInfo = null;
            AdBizLog.w(spaceInfo.spaceCode, "SHOW", "埋坑渲染失败,展位下无有效广告 spaceCode:" + spaceInfo.spaceCode);
            parentView.returnShowResult(false);
            return;
        }

        // Relies on SpaceInfo.equals: when the same payload was the last one shown, the existing
        // views are kept and success is reported without rebuilding.
        if (null != parentView.lastShowSpaceInfo && parentView.lastShowSpaceInfo.equals(spaceInfo)) {
            AdBizLog.w(spaceInfo.spaceCode, "SHOW", "埋坑ADHelper.showAD spaceInfo数据未变,不重新渲染" + spaceInfo.spaceCode);
            parentView.returnShowResult(true);
            return;
        }

        AdBizLog.w(spaceInfo.spaceCode, "SHOW", "埋坑ADHelper.showAD spaceInfo信息:" + spaceInfo.toString());

        // Any URL or HTML object in the list needs the H5 container, so creation is deferred until
        // ucIsReady calls back; a false result is only logged.
        if (hasUrlObject(spaceInfo) || hasHtmlObject(spaceInfo)) {//URL容器广告
            final H5Service h5Service = MicroServiceUtil.getExtServiceByInterface(H5Service.class);
            if (h5Service == null) {
                AdLog.w("H5Service == null,error in showAD");
                return;
            }
            //增加ready回调
            h5Service.ucIsReady(new H5UcReadyCallBack() {
                @Override
                public void usIsReady(boolean loadResult) {
                    if (loadResult) {
                        AdBizLog.w(spaceInfo.spaceCode, "SHOW", "ucIsReady " + spaceInfo.spaceCode);
                        // A null position keeps this path off the full-screen H5 branch in
                        // createAdView, since a container ad is always laid out inside the host
                        // view.
                        View adView = createAdView(activity, spaceInfo, null, drawMap);
                        displayPitAdView(activity, parentView, spaceInfo, adView);
                    } else {
                        AdBizLog.w(spaceInfo.spaceCode, "SHOW", "ucIsReady=false,uc容器加载失败 " + spaceInfo.spaceCode);
                    }

                }
            });
        } else {
            View adView = createAdView(activity, spaceInfo, null, drawMap);
            displayPitAdView(activity, parentView, spaceInfo, adView);
        }
    }

    /**
     * Shared by the immediate and the H5-ready paths. A null view resets the container and reports
     * false. Otherwise the view is either parked as pending or added right away.
     */
    private static void displayPitAdView(final Activity activity, final CdpAdvertisementViewLogic parentView,
                                         final SpaceInfo spaceInfo, View adview) {
        if (adview == null) {
            parentView.removeAllViews();
            parentView.lastShowSpaceInfo = null;
            parentView.returnShowResult(false);
            return;
        }

        // The pending entry stores parentView and a null position; the null position is what later
        // sends resumePending back to addPitAdViewOnUi instead of the dynamic path.
        if (tryPendAdView(spaceInfo, adview, activity, parentView, null)) {
            return;
        }
        addPitAdViewOnUi(activity, parentView, adview, spaceInfo);
    }

    /**
     * Also reached from resumePending with values taken from weak references that may have been
     * cleared, which is why the activity, container and view are checked again here. The actual
     * add runs on the UI thread because this can be called from the H5 callback or the pending
     * manager.
     */
    private static void addPitAdViewOnUi(final Activity activity, final CdpAdvertisementViewLogic parentView, final View adview,
                                         final SpaceInfo spaceInfo) {
        if (activity == null || activity.isFinishing() || parentView == null || adview == null) {
            AdBizLog.w(spaceInfo.spaceCode, "SHOW", "埋坑ADHelper.displayPitAdView param null " + spaceInfo.spaceCode);
            if (parentView != null) {
                parentView.returnShowResult(false);
            }
            return;
        }
        System.err.println("displayPitAdView start");
        if (activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The container is emptied and lastShowSpaceInfo cleared before adding;
                // lastShowSpaceInfo is set again only after the new view is in place, so the
                // duplicate check in showAD matches only a completed render.
                parentView.removeAllViews();
                parentView.lastShowSpaceInfo = null;
                //最终add
                if (CdpConstant.MULTI_STYLE_ROTATION.equalsIgnoreCase(spaceInfo.multiStyle)) {//轮播广告不需要设置宽高
                    parentView.addView(adview);
                } else {
                    int adMatchWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                    int adWarpHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                    // An announcement gets a fixed pixel height: the space's height in dp when it
                    // is positive, otherwise AdContent.DEFAULT_ANNOUNCE_HEIGHT; both are converted
                    // to pixels through AdContent.dip2px.
                    if (TextUtils.equals(spaceInfo.multiStyle.trim(), (CdpConstant.MULTI_STYLE_ANNOUNCEMENT))) {
                        if (spaceInfo.height > 0) {
                            adWarpHeight = AdContent.dip2px(activity, spaceInfo.height);
                        } else {
                            adWarpHeight = AdContent.dip2px(activity, AdContent.DEFAULT_ANNOUNCE_HEIGHT);//默认36
                        }
                    } else if (TextUtils.equals(spaceInfo.multiStyle.trim(), (CdpConstant.MULTI_STYLE_BUOY))) {//浮标
                        // For a buoy, each dimension is overridden only when positive; for
                        // example, width 0 and height 60 keep MATCH_PARENT width and set the
                        // height from 60 dp.
                        if (spaceInfo.width > 0) {
                            adMatchWidth = AdContent.dip2px(activity, spaceInfo.width);
                        }
                        if (spaceInfo.height > 0) {
                            adWarpHeight = AdContent.dip2px(activity, spaceInfo.height);
                        }
                    }
                    parentView.addView(adview, new RelativeLayout.LayoutParams(adMatchWidth, adWarpHeight));
                }
                parentView.setVisibility(View.VISIBLE);
                parentView.lastShowSpaceInfo = spaceInfo;
                // pit=true here is what lets recordShowBehavior apply its rotation-specific rule,
                // which the dynamic path never uses.
                recordShowBehavior(spaceInfo, true);
                parentView.returnShowResult(true);
            }
        });
    }

    /**
     * Dynamic mode: gives no result to the caller and returns silently on invalid input. The
     * location must resolve to a CdpAdPosition unless the space is a launcher ad.
     */
    public static void showAD(final Activity activity, final SpaceInfo spaceInfo, final Map<String, Bitmap> drawMap,
                              final CdpAdvertisementService.IAdEventHandler handler) {
        if (activity == null || activity.isFinishing() || spaceInfo == null) {
            return;
        }

        if (!hasAdObjects(spaceInfo)) {
            AdBizLog.w(spaceInfo.spaceCode, "SHOW", "动态切入渲染失败,展位下无有效广告 spaceCode:" + spaceInfo.spaceCode);
            return;
        }

        final CdpAdPosition adPosition = getAdPosition(spaceInfo);
        boolean isStartPageAd = isLauncherAd(spaceInfo);
        if (adPosition == null && !isStartPageAd) {
            AdBizLog.w(spaceInfo.spaceCode, "SHOW", "spaceInfo.location is illeagle:" + spaceInfo.location + " spaceInfo.spaceCode:" + spaceInfo.spaceCode);
            return;
        }

        AdBizLog.w(spaceInfo.spaceCode, "SHOW", "动态切入ADHelper.showAD spaceInfo信息:" + spaceInfo.toString());

        // Branches are tested in this order: launcher splash at FULL; FULL banner whose first
        // object is picture-text, Lottie or a picture, drawn from a native layer template; picture
        // buoy; FULL banner dialog; any URL or HTML object through the H5 container; and
        // everything else through createAdView.
        if (isStartPageAd) {// 融合闪屏
            // The splash is always inserted as FULL, matching the rule that a launcher ad may have
            // no resolvable location.
            checkAndDisplayDynamicAd(activity, spaceInfo, CdpAdPosition.FULL, createStartPageView(activity, spaceInfo, handler));
        } else if (TextUtils.equals(spaceInfo.location, CdpAdPosition.FULL.name())
                && TextUtils.equals(spaceInfo.multiStyle, CdpConstant.MULTI_STYLE_BANNER)
                && (CdpConstant.CONTENT_TYPE_PIC_TEXT.equals(spaceInfo.spaceObjectList.get(0).contentType)
                || CdpConstant.CONTENT_TYPE_LOTTIE.equals(spaceInfo.spaceObjectList.get(0).contentType)
                || CdpContentEum.isPicture(spaceInfo.spaceObjectList.get(0).contentType))) {
            // 使用模板 解决两种样式问题 图文、 图片（含gif）
            showNativeTemplate(activity, spaceInfo);
        } else if (CdpAdPosition.isBUOY(spaceInfo.location)//图片浮标
                && TextUtils.equals(spaceInfo.multiStyle, CdpConstant.MULTI_STYLE_BANNER)
                && CdpContentEum.isPicture(spaceInfo.spaceObjectList.get(0).contentType)) {
            // The returned float view is not handed to checkAndDisplayDynamicAd here; only
            // createFloatView's replacement of the previously tagged view and AdFloatView.init run
            // on this path.
            createFloatView("", activity, spaceInfo, drawMap);
        } else if (TextUtils.equals(spaceInfo.location, CdpAdPosition.FULL.name())
                && TextUtils.equals(spaceInfo.multiStyle, CdpConstant.MULTI_STYLE_BANNER)
                && "DIALOG".equals(spaceInfo.spaceObjectList.get(0).contentType)) {
            // The "DIALOG" content type is checked only on the first object, and only that object
            // is passed to the dialog.
            AdContent.showDialog(activity, spaceInfo, spaceInfo.spaceObjectList.get(0));
        } else if (hasUrlObject(spaceInfo) || hasHtmlObject(spaceInfo)) {//URL容器内容
            final H5Service h5Service = MicroServiceUtil.getExtServiceByInterface(H5Service.class);
            if (h5Service == null) {
                AdBizLog.w(spaceInfo.spaceCode, "SHOW", "H5Service == null,error in showAD");
                return;
            }
            //增加ready回调
            h5Service.ucIsReady(new H5UcReadyCallBack() {
                @Override
                public void usIsReady(boolean loadResult) {
                    if (loadResult) {
                        AdBizLog.w(spaceInfo.spaceCode, "SHOW", "ucIsReady " + spaceInfo.spaceCode);
                        // Unlike the container path, the real position is passed, so a FULL space
                        // with URL content becomes a full-screen H5 page.
                        View adView = createAdView(activity, spaceInfo, adPosition, drawMap);
                        checkAndDisplayDynamicAd(activity, spaceInfo, adPosition, adView);
                    } else {
                        AdBizLog.w(spaceInfo.spaceCode, "SHOW", "ucIsReady=false,uc容器加载失败 " + spaceInfo.spaceCode);
                    }
                }
            });
        } else {
            View adView = createAdView(activity, spaceInfo, adPosition, drawMap);
            checkAndDisplayDynamicAd(activity, spaceInfo, adPosition, adView);
        }
    }

    /**
     * Before building, removes any view in the content root tagged with this space code and
     * dismisses the space's dialogs, so a splash never stacks on an earlier one. The first object
     * must have a non-empty href and a LAYER_TYPE entry in bizExtInfo, otherwise null is returned.
     * The handler may be null when called from createAdView.
     */
    private static View createStartPageView(final Activity activity,
                                            final SpaceInfo spaceInfo,
                                            CdpAdvertisementService.IAdEventHandler handler) {
        if (activity == null || spaceInfo == null || spaceInfo.spaceObjectList == null || spaceInfo.spaceObjectList.size() <= 0) {
            AdBizLog.w(spaceInfo.spaceCode, "SHOW", "showStartPage:param error");
            return null;
        }

        final ViewGroup decorViewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
        final View preView = decorViewGroup.findViewWithTag(spaceInfo.spaceCode);
        if (null != preView) {
            decorViewGroup.removeView(preView);
        }
        removeDialogs(spaceInfo.spaceCode);
        final SpaceObjectInfo objectInfo = spaceInfo.spaceObjectList.get(0);
        if (TextUtils.isEmpty(objectInfo.getHrefUrl()) || objectInfo.bizExtInfo == null || objectInfo.bizExtInfo.get("LAYER_TYPE") == null) {
            AdBizLog.w(spaceInfo.spaceCode, "SHOW", "showStartPage:soi param null");
            return null;
        }

        NormalSplash normalSplash = new NormalSplash(activity, spaceInfo, objectInfo);
        normalSplash.setSplashCallback(new SplashActions(handler));
        return normalSplash;
    }

    private static boolean isLauncherAd(SpaceInfo spaceInfo) {
        return SpaceInfo.isLauncher(spaceInfo);
    }

    /**
     * A null view is only logged. Otherwise the view is either parked as pending or inserted; the
     * pending entry gets a null container and the real position, which routes resumePending to
     * displayDynamicAdView.
     */
    private static void checkAndDisplayDynamicAd(Activity activity, SpaceInfo spaceInfo, CdpAdPosition adPosition, View adview) {
        if (adview == null) {
            AdBizLog.w(spaceInfo.spaceCode, "SHOW", "checkAndDisplayDynamicAdView adview==null");
            return;
        }
        if (tryPendAdView(spaceInfo, adview, activity, null, adPosition)) {
            return;
        }
        displayDynamicAdView(activity, adview, spaceInfo, adPosition);
    }

    /**
     * Posts the insertion to the UI thread and records a non-container show only when
     * addDynamicAdView reports success; any exception is logged so it cannot escape the posted
     * runnable.
     */
    private static void displayDynamicAdView(final Activity activity, final View adview, final SpaceInfo spaceInfo, final CdpAdPosition adPosition) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (addDynamicAdView(activity, adview, spaceInfo, adPosition)) {
                        recordShowBehavior(spaceInfo, false);
                    }
                } catch (Exception e) {
                    AdBizLog.e(spaceInfo.spaceCode, "SHOW", "displayDynamicAdView", e);
                }
            }
        });
    }

    /**
     * Depth-first search in child order that returns the first ListView found, or null. For a
     * content root holding a TextView and a FrameLayout that wraps a ListView, the TextView is
     * skipped, the FrameLayout is searched recursively, and the check at the top of the next
     * iteration stops the loop once that nested search succeeded.
     */
    private static ListView findListView(ViewGroup parentView) {
        ListView listview = null;
        int childs = parentView.getChildCount();
        for (int i = 0; i < childs; i++) {
            if (listview != null) {
                break;
            }
            View innerChild = parentView.getChildAt(i);
            if (innerChild instanceof ListView) {
                listview = (ListView) innerChild;
                break;
            }
            if (innerChild instanceof ViewGroup) {
                listview = findListView((ViewGroup) innerChild);
            }
        }
        return listview;
    }

    /**
     * Returns true when the ad was placed, or, for a startApp FULL ad, when its action was
     * executed. Returns false on invalid input, when no host view for the position exists, or when
     * an exception occurs after partial work.
     */
    private static boolean addDynamicAdView(Activity activity, View adview, SpaceInfo spaceInfo, CdpAdPosition adPosition) {
        boolean isAddSuccess = false;
        if (activity == null || activity.isFinishing() || adview == null || spaceInfo == null || adPosition == null) {
            AdBizLog.w(spaceInfo == null ? "" : spaceInfo.spaceCode, "SHOW", "addDynamicAdView invaild param");
            return isAddSuccess;
        }
        try {
            ViewGroup decorViewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
            if (decorViewGroup == null) {
                return isAddSuccess;
            }
            // The previous ad for this space is looked up by tag before the new view receives the
            // same tag; every branch below removes that view from its parent before adding the new
            // one, so each space has at most one ad in place.
            final View preAdView = decorViewGroup.findViewWithTag(spaceInfo.spaceCode);
            adview.setTag(spaceInfo.spaceCode);
            int adWarpHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Announcement and notify styles get an explicit height, the space's positive height
            // in dp or the default announcement height; all other styles wrap their content.
            if (TextUtils.equals(spaceInfo.multiStyle.trim(), (CdpConstant.MULTI_STYLE_ANNOUNCEMENT)) || TextUtils.equals(spaceInfo.multiStyle.trim(), (CdpConstant.MULTI_STYLE_NOTIFY))) {
                if (spaceInfo.height > 0) {
                    adWarpHeight = AdContent.dip2px(activity, spaceInfo.height);
                } else {
                    adWarpHeight = AdContent.dip2px(activity, AdContent.DEFAULT_ANNOUNCE_HEIGHT);//默认36
                }
            }

            // TOP tries three hosts in turn: a view tagged "h5_titlebar", then the parent of the
            // title_bar_kernel view, then a container tagged "h5_title_bar_tag" or
            // "title_bar_tag". If none exists, the method returns false.
            if (adPosition == CdpAdPosition.TOP) {
                ViewGroup topBar = (ViewGroup) decorViewGroup.findViewWithTag("h5_titlebar");
                if (topBar != null) {
                    topBar.removeView(preAdView);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adWarpHeight);
                    if (preAdView == null) {
                        // For a first insertion the ad sits just below the bar's current height;
                        // when replacing an ad, the previous margin is reused so the ad stays in
                        // the same place. The cast assumes the previous ad was laid out with
                        // FrameLayout params.
                        lp.topMargin = topBar.getHeight();
                    } else {
                        FrameLayout.LayoutParams preLp = (FrameLayout.LayoutParams) preAdView.getLayoutParams();
                        lp.topMargin = preLp.topMargin;
                    }
                    lp.gravity = Gravity.BOTTOM;
                    topBar.addView(adview, lp);
                    topBar.setVisibility(View.VISIBLE);
                    isAddSuccess = true;
                }
                if (topBar == null) {
                    if (activity.findViewById(R.id.title_bar_kernel) != null) {//标准H5标题
                        ViewGroup hostContentRoot = (ViewGroup) activity.findViewById(R.id.title_bar_kernel);
                        ViewGroup hostRootView = (ViewGroup) hostContentRoot.getParent();
                        if (preAdView != null) {
                            if (preAdView.getParent() == null) {
                                hostRootView.removeView(preAdView);
                            } else {
                                ((ViewGroup) (preAdView.getParent())).removeView(preAdView);
                            }
                        }
                        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adWarpHeight);
                        // The ad is added to the title bar's parent with a BELOW rule on the bar's
                        // id, so it follows the bar when that parent lays out its children
                        // relatively.
                        adParams.addRule(RelativeLayout.BELOW, hostContentRoot.getId());
                        hostRootView.addView(adview, adParams);
                        isAddSuccess = true;
                    } else {
                        ViewGroup hostContentRoot = (ViewGroup) decorViewGroup.findViewWithTag("h5_title_bar_tag");
                        if (hostContentRoot == null) {
                            hostContentRoot = (ViewGroup) decorViewGroup.findViewWithTag("title_bar_tag");
                        }
                        if (hostContentRoot != null) {
                            hostContentRoot.removeView(preAdView);
                            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adWarpHeight);
                            hostContentRoot.addView(adview, adParams);
                            hostContentRoot.setVisibility(View.VISIBLE);
                            isAddSuccess = true;
                        }
                    }
                }
            } else if (adPosition == CdpAdPosition.HEADER) {
                // HEADER uses the first ListView in the content root. The tag moves from the ad to
                // an AULinearLayout wrapper, because the wrapper is the actual header view that
                // the next render must find and remove. The ad is added only if no other headers
                // remain after removing the old one; otherwise the result is false.
                ListView listView = findListView(decorViewGroup);
                if (listView != null) {
                    adview.setTag(null);
                    listView.removeHeaderView(preAdView);
                    if (listView.getHeaderViewsCount() == 0) {
                        AULinearLayout adWrapViewGroup = new AULinearLayout(activity);
                        adWrapViewGroup.addView(adview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adWarpHeight));
                        adWrapViewGroup.setTag(spaceInfo.spaceCode);
                        listView.addHeaderView(adWrapViewGroup);
                        isAddSuccess = true;
                    }
                }
            } else if (adPosition == CdpAdPosition.FOOTER) {
                // Same rules as HEADER, applied to the list's footer views.
                ListView listView = findListView(decorViewGroup);
                if (listView != null) {
                    adview.setTag(null);
                    listView.removeFooterView(preAdView);
                    if (listView.getFooterViewsCount() == 0) {
                        AULinearLayout adWrapViewGroup = new AULinearLayout(activity);
                        adWrapViewGroup.addView(adview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adWarpHeight));
                        adWrapViewGroup.setTag(spaceInfo.spaceCode);
                        listView.addFooterView(adWrapViewGroup);
                        isAddSuccess = true;
                    }
                }
            } else if (adPosition == CdpAdPosition.BOTTOM) {
                // BOTTOM places a full-size AURelativeLayout over the content, with the ad aligned
                // to its bottom edge; the wrapper carries the space tag so the next render removes
                // the whole overlay.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adWarpHeight);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                AURelativeLayout rl = new AURelativeLayout(activity);
                rl.addView(adview, lp);
                adview.setTag(null);
                rl.setTag(spaceInfo.spaceCode);
                decorViewGroup.removeView(preAdView);
                decorViewGroup.addView(rl);
                isAddSuccess = true;
            } else if (adPosition == CdpAdPosition.FULL) {
                // A FULL ad whose first object has startType "startApp" runs its action with the
                // object's content instead of adding a view, and it still counts as a success, so
                // the show is recorded.
                SpaceObjectInfo spaceObjectInfo = spaceInfo.spaceObjectList.get(0);
                if (spaceObjectInfo.bizExtInfo != null && TextUtils.equals(spaceObjectInfo.bizExtInfo.get("startType"), "startApp")) {
                    AdMisc.executeAction(spaceInfo, spaceInfo.spaceObjectList.get(0), spaceInfo.spaceObjectList.get(0).content);
                } else {
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    decorViewGroup.removeView(preAdView);
                    decorViewGroup.addView(adview, lp);
                }
                isAddSuccess = true;
            } else if (adPosition == CdpAdPosition.FLOAT_TOP) {
                // FLOAT_TOP overlays the ad on the content root just below a title bar. The bar is
                // found by the title_bar_kernel id or the "title_bar_tag" tag; for an activity
                // class named H5Activity, the "h5_titlebar" tag is also tried. Without a bar,
                // nothing is added.
                FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adWarpHeight);
                View h5TitleView = decorViewGroup.findViewById(R.id.title_bar_kernel);
                if (h5TitleView == null) {
                    h5TitleView = decorViewGroup.findViewWithTag("title_bar_tag");
                }
                if (h5TitleView == null && "H5Activity".equals(activity.getClass().getSimpleName())) {
                    try {
                        h5TitleView = decorViewGroup.findViewWithTag("h5_titlebar");
                    } catch (Exception e) {
                        AdLog.w("Adhelper.ShowAd findViewWithTag h5_titlebar error:" + e);
                    }
                }
                if (h5TitleView != null) {
                    int adTopMargin = 0;
                    // The title view is made visible before its height is used as the ad's top
                    // margin.
                    h5TitleView.setVisibility(View.VISIBLE);
                    if (h5TitleView.getParent() instanceof AUTitleBar
                            && ((AUTitleBar) h5TitleView.getParent()).getVisibility() != View.VISIBLE
                            || h5TitleView.getVisibility() != View.VISIBLE) {
                        // 标题栏不可见时不做额外处理
                    }
                    // For H5Activity the margin is computed, not measured: 48 dp in pixels plus
                    // the status bar height when StatusBarUtil supports it. For example, if 48 dp
                    // is 144 px and the status bar is 72 px, the margin is 216 px.
                    if ("H5Activity".equals(activity.getClass().getSimpleName())) {
                        int h5TitleHieght = DensityUtil.dip2px(activity, 48);
                        if (StatusBarUtil.isSupport()) {
                            h5TitleHieght = h5TitleHieght + StatusBarUtil.getStatusBarHeight(activity);
                        }
                        adTopMargin = h5TitleHieght;
                    } else {
                        // An UNSPECIFIED measure yields the view's natural height even before a
                        // layout pass has set its size.
                        h5TitleView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        adTopMargin = h5TitleView.getMeasuredHeight();
                    }
                    adParams.setMargins(0, adTopMargin, 0, 0);
                    adParams.gravity = Gravity.LEFT | Gravity.TOP;
                    decorViewGroup.removeView(preAdView);
                    decorViewGroup.addView(adview, adParams);
                    isAddSuccess = true;
                }
            }
        } catch (Exception e) {
            // Exceptions from any branch are logged here, and the flag is returned as it stood
            // when the exception was thrown.
            AdLog.e("addDynamicAdView error", e);
        }
        return isAddSuccess;
    }

    /**
     * When a float view for this space already exists and isNewSpaceInfo says the data has not
     * changed, it is kept, told it was shown again, and returned. Otherwise any view tagged with
     * the space code is removed and a new AdFloatView is built from the first object. Returns null
     * on missing input.
     */
    private static AdFloatView createFloatView(String extStr, final Activity activity, final SpaceInfo spaceInfo,
                                               final Map<String, Bitmap> drawMap) {
        if (activity == null || spaceInfo == null || spaceInfo.spaceObjectList == null || spaceInfo.spaceObjectList.size() <= 0) {
            AdLog.d("showFloatView:param error");
            return null;
        }
        ViewGroup decorViewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
        View oldView = decorViewGroup.findViewWithTag(spaceInfo.spaceCode);
        if (oldView instanceof AdFloatView) {
            AdFloatView buoyView = (AdFloatView) oldView;
            if (!buoyView.isNewSpaceInfo(spaceInfo)) {
                buoyView.notifyHasShowed();
                AdLog.d("showNativeTemplate same spaceInfo, won't show it again.");
                return buoyView;
            }
        }
        if (null != oldView) {
            decorViewGroup.removeView(oldView);
        }
        SpaceObjectInfo spaceObjectInfo = spaceInfo.spaceObjectList.get(0);
        final AdFloatView wrapper = new AdFloatView(activity);
        wrapper.init(extStr, spaceInfo, spaceObjectInfo, drawMap);
        return wrapper;
    }

    /**
     * Clears the space's previous view and dialogs, requires the first object to have an href and
     * a LAYER_TYPE, then builds the matching layer. The layer returned by createLayoutType is not
     * kept here.
     */
    private static void showNativeTemplate(final Activity activity, final SpaceInfo spaceInfo) {
        if (activity == null || spaceInfo == null || spaceInfo.spaceObjectList == null || spaceInfo.spaceObjectList.size() <= 0) {
            AdLog.d("showNativeTemplate:param error");
            return;
        }

        final ViewGroup decorViewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
        final View preView = decorViewGroup.findViewWithTag(spaceInfo.spaceCode);
        if (null != preView) {
            decorViewGroup.removeView(preView);
        }
        removeDialogs(spaceInfo.spaceCode);

        final SpaceObjectInfo objectInfo = spaceInfo.spaceObjectList.get(0);
        if (TextUtils.isEmpty(objectInfo.getHrefUrl()) || objectInfo.bizExtInfo == null || objectInfo.bizExtInfo.get("LAYER_TYPE") == null) {
            AdLog.d("showNativeTemplate:soi param null");
            return;
        }

        createLayoutType(activity, spaceInfo, objectInfo);
    }

    /**
     * Maps the object's layer type to a layer class using exact, case-sensitive names ("normal",
     * "button", "special", "standard"); any other value, including null, logs and returns null.
     */
    public static AbstractLayer createLayoutType(Activity activity, SpaceInfo spaceInfo, SpaceObjectInfo soi) {
        String type = SpaceObjectInfo.LAYER_TYPE(soi);
        AbstractLayer layout;
        if (TextUtils.equals(type, "normal")) {
            layout = new NormalLayer(activity, spaceInfo, soi);
        } else if (TextUtils.equals(type, "button")) {
            layout = new BtnLayer(activity, spaceInfo, soi);
        } else if (TextUtils.equals(type, "special")) {
            layout = new SpecialLayer(activity, spaceInfo, soi);
        } else if (TextUtils.equals(type, "standard")) {
            layout = new StandardLayer(activity, spaceInfo, soi);
        } else {
            layout = null;
            AdLog.d("showNativeTemplate:type error");
        }
        return layout;
    }

    /**
     * Everything needed to finish a deferred display. The activity and container are held weakly
     * so a pending entry does not keep a closed screen alive, while the ad view is held strongly
     * until it is resumed or times out. A null adPosition marks a container ad.
     */
    public static class PendingInfo {
        View adView;
        long createTime;
        SpaceInfo spaceInfo;
        CdpAdPosition adPosition;
        WeakReference<Activity> activityRef;
        WeakReference<CdpAdvertisementViewLogic> parentViewRef;
    }

    /**
     * Returns true when the view was parked instead of shown. Only spaces with at least one URL
     * object are parked, so HTML-only content is shown at once. FULL ads whose first object is
     * picture-text, Lottie, a picture or a startApp action are exempt. While a session ID is
     * already set, every new entry is stored under that same ID; otherwise an ID is derived from
     * the space. Each park schedules its own timeout.
     */
    private static boolean tryPendAdView(SpaceInfo spaceInfo, View adview, Activity activity,
                                         CdpAdvertisementViewLogic parentView, CdpAdPosition adPosition) {
        SpaceObjectInfo ad = spaceInfo.spaceObjectList.get(0);
        if (adPosition != null && adPosition == CdpAdPosition.FULL) {
            // 全屏图文、Lottie、图片及启动第三方应用不挂起
            if (CdpConstant.CONTENT_TYPE_PIC_TEXT.equals(ad.contentType)
                    || CdpConstant.CONTENT_TYPE_LOTTIE.equals(ad.contentType)
                    || CdpContentEum.isPicture(ad.contentType)
                    || (ad.bizExtInfo != null && TextUtils.equals(ad.bizExtInfo.get("startType"), "startApp"))) {
                return false;
            }
        }
        if (adview == null || !hasUrlObject(spaceInfo)) {
            return false;
        }

        PendingInfo pendingAdView = new PendingInfo();
        pendingAdView.activityRef = new WeakReference<Activity>(activity);
        pendingAdView.parentViewRef = new WeakReference<CdpAdvertisementViewLogic>(parentView);
        pendingAdView.adView = adview;
        pendingAdView.spaceInfo = spaceInfo;
        pendingAdView.adPosition = adPosition;
        pendingAdView.createTime = System.currentTimeMillis();
        String sessionID;
        if (TextUtils.isEmpty(AdPendingViewManager.API.getPendingSessionID())) {
            sessionID = AdPendingViewManager.pendingId(spaceInfo);
        } else {
            sessionID = AdPendingViewManager.API.getPendingSessionID();
        }
        AdPendingViewManager.API.put(sessionID, pendingAdView);
        AdLog.d("pending show adView sessionID:" + sessionID);
        schedulePendingTimeout(sessionID);
        AdPendingViewManager.API.setPendingSessionID(sessionID);
        return true;
    }

    /**
     * Takes the entry out of the pending manager, so the timeout later finds nothing for this ID;
     * a missing entry is only logged. A dynamic entry needs its activity to still exist; a
     * container entry hands possibly cleared references to addPitAdViewOnUi, which checks them.
     */
    public static void resumePending(String sessionID) {
        PendingInfo info = AdPendingViewManager.API.remove(sessionID);
        if (info == null) {
            AdLog.w("resumePending info==null sessionID:" + sessionID);
            return;
        }
        AdLog.d("resumePending sessionID:" + sessionID);
        if (info.adPosition != null) {
            Activity activity = info.activityRef.get();
            if (activity == null) {
                AdLog.w("resumePending activity==null sessionID:" + sessionID);
                return;
            }
            displayDynamicAdView(activity, info.adView, info.spaceInfo,
                    info.adPosition);
        } else {
            addPitAdViewOnUi(info.activityRef.get(), info.parentViewRef.get(), info.adView,
                    info.spaceInfo);
        }
    }

    /**
     * After 30 seconds on the main thread, any entry still pending under this ID is dropped; if
     * the ad view's tag is an H5Page, that page is exited so the never-shown page is closed. The
     * session ID itself is left as it is.
     */
    private static void schedulePendingTimeout(final String pendingSessionID) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    PendingInfo pendingInfo = AdPendingViewManager.API.remove(pendingSessionID);
                    if (pendingInfo != null) {
                        AdLog.w("remove timeout pending spaceinfo," + pendingSessionID);
                        if (pendingInfo.adView != null && pendingInfo.adView.getTag() instanceof H5Page) {
                            H5Page h5Page = (H5Page) pendingInfo.adView.getTag();
                            h5Page.exitPage();
                        }
                    }
                } catch (Exception e) {
                    AdLog.e(e);
                }
            }
        }, 30000L);
    }

    /**
     * Scans every object, skipping null entries; a case-sensitive match on the URL content type in
     * any object is enough.
     */
    private static boolean hasUrlObject(SpaceInfo spaceInfo) {
        for (SpaceObjectInfo ad : spaceInfo.spaceObjectList) {
            if (ad != null && CdpConstant.CONTENT_TYPE_URL.equals(ad.contentType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as hasUrlObject, for the HTML content type.
     */
    private static boolean hasHtmlObject(SpaceInfo spaceInfo) {
        for (SpaceObjectInfo ad : spaceInfo.spaceObjectList) {
            if (ad != null && CdpConstant.CONTENT_TYPE_HTML.equals(ad.contentType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Container rotation ads with an empty object list go to the feedback report; every other
     * show, container or dynamic, is reported as a user behavior show for the space.
     */
    private static void recordShowBehavior(SpaceInfo spaceInfo, boolean pit) {
        //轮播图 展位下没有元素 作为一条反馈接口单独打点
        if (pit && TextUtils.equals(spaceInfo.multiStyle, CdpConstant.MULTI_STYLE_ROTATION) && CollectionUtils.size(spaceInfo.spaceObjectList) == 0) {
            recordShowFeedback(spaceInfo);
        } else {
            AdSpaceBehaviorManager.getInstance().onUerBehaviorShow(spaceInfo);
        }
    }

    /**
     * Reports an "AdShow" feedback only when the space holds exactly one object, using that
     * object's id; any other count reports nothing.
     */
    private static void recordShowFeedback(SpaceInfo spaceInfo) {
        if (spaceInfo.spaceObjectList == null || spaceInfo.spaceObjectList.size() != 1) {
            return;
        }
        AdSpaceBehaviorManager.getInstance().onUserBehaviorFeedback("AdShow", spaceInfo.spaceCode,
                spaceInfo.spaceObjectList.get(0).objectId);
    }

    /**
     * Builds the drawMap used by the view builders. Each picture object whose href has a cached
     * local file is either marked as a GIF under the key "isGif_" plus its href with a null value,
     * or decoded into a bitmap under its href. Objects without a cache path are skipped, and a
     * failing file is logged and skipped. Null input gives null; an empty list gives an empty map.
     */
    public static Map<String, Bitmap> preDecodeImgAd(SpaceInfo spaceInfo) {
        if (spaceInfo == null || spaceInfo.spaceObjectList == null) {
            return null;
        }
        Map<String, Bitmap> map = new HashMap<String, Bitmap>();
        for (SpaceObjectInfo ad : spaceInfo.spaceObjectList) {
            if (ad != null && CdpContentEum.isPicture(ad.contentType) && ad.getHrefUrl() != null) {
                String localPath = AdMisc.getImageLocalPathCache(ad.getHrefUrl());
                if (!TextUtils.isEmpty(localPath)) {
                    try {
                        if (ImageFileType.isGif(new File(localPath))) {
                            map.put("isGif_" + ad.getHrefUrl(), null);
                            AdLog.d("preDecodeImgAd isGif " + ad.getHrefUrl());
                        } else {
                            Bitmap bitmap = AdContent.decodeBitmap(new File(localPath));
                            map.put(ad.getHrefUrl(), bitmap);
                            AdLog.d("preDecodeImgAd " + ad.getHrefUrl());
                        }
                    } catch (Exception e) {
                        AdLog.e("preDecodeImgAd", e);
                    }
                }
            }
        }
        return map;
    }

    /**
     * Outside the two home-screen activity classes named here, this always returns true. On the
     * home screen, the current tab id must equal the space's appId, and the top running app must
     * have a non-empty id other than the one excluded id in the code; any exception while finding
     * that app returns false.
     */
    public static boolean checkMainActivity(Activity activity, SpaceInfo spaceInfo) {
        if (activity == null) {
            return false;
        }
        if (TextUtils.equals("com.eg.android.AlipayGphone.AlipayLogin", activity.getClass().getName())
                || TextUtils.equals("com.alipay.mobile.quinox.LauncherActivity", activity.getClass()
                .getName())) {//首页
            String tabid = AdMisc.getAppId(activity);
            if (TextUtils.isEmpty(tabid) || !tabid.equals(spaceInfo.appId)) {//必须在原tab
                AdLog.w("checkMainActivity tab is changed," + spaceInfo.spaceCode + " tab:" + tabid);
                return false;
            }
            try {
                MicroApplication topApplication = LauncherApplicationAgent.getInstance()
                        .getMicroApplicationContext().findTopRunningApp();
                String topAppid = topApplication != null ? topApplication.getAppId() : null;
                AdLog.d("topAppid:" + topAppid);
                if (TextUtils.isEmpty(topAppid) || TextUtils.equals(topAppid, "20000992")) {
                    AdLog.w("checkMainActivity app is changed, curApp is " + topAppid + " "
                            + spaceInfo.spaceCode);
                    return false;
                }
            } catch (Exception e) {
                AdLog.e("show popup ", e);
                return false;
            }
        }
        return true;
    }

    /**
     * Only for the two home-screen activity classes and a non-empty tab id: remembers that tab and
     * holds the view weakly, replacing any earlier record.
     */
    public static void recordLastPopupAdInMainActivity(Activity activity, View adView) {
        if (TextUtils.equals("com.eg.android.AlipayGphone.AlipayLogin", activity.getClass().getName())
                || TextUtils.equals("com.alipay.mobile.quinox.LauncherActivity", activity.getClass()
                .getName())) {//首页
            String tabid = AdMisc.getAppId(activity);
            if (!TextUtils.isEmpty(tabid)) {
                lastPopupAppId = tabid;
                lastPopupAdView = new WeakReference<View>(adView);
                AdLog.d("recordLastPopupAdInMainActivity " + tabid);
            }
        }
    }

    /**
     * Removes the entry before dismissing, so a missing key or an already collected dialog is a
     * no-op.
     */
    public static void removeDialogs(String spaceCode) {
        WeakReference<AUNoticeDialog> weakDialog = noticeDialogs.remove(spaceCode);
        if (weakDialog != null) {
            AUNoticeDialog dialog = weakDialog.get();
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Stores nothing: for the two home-screen activity classes with a non-empty tab id it only
     * logs that tab id, and the float view argument is not used.
     */
    public static void recordLastFloatViewInMainActivity(Activity activity, AdFloatView adView) {
        if (TextUtils.equals("com.eg.android.AlipayGphone.AlipayLogin", activity.getClass().getName())
                || TextUtils.equals("com.alipay.mobile.quinox.LauncherActivity", activity.getClass()
                .getName())) {//首页
            String tabid = AdMisc.getAppId(activity);
            if (!TextUtils.isEmpty(tabid)) {
                AdLog.d("recordLastFloatViewInMainActivity " + tabid);
            }
        }
    }
}
