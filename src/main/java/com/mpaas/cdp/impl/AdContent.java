/*
 * Builds the Android views that show ad space content, where a SpaceInfo holds a list of
 * SpaceObjectInfo entries: announcement bars, images with an optional close button, two-column
 * lists, single banners, rotating banners, notification bars, H5 pages and notice dialogs. The
 * package-level entry points size their content through getViewHeight and hand each entry to
 * createItemView, which picks a builder from the entry's contentType. Taps run
 * AdMisc.executeAction and are reported to AdSpaceBehaviorManager as AdClick, AdClose or AdShow
 * events. Close handlers climb the view tree to the CdpAdvertisementView's logic to clear
 * lastShowSpaceInfo and send onShow(false). Shared static state is a lazily found image processor,
 * plus H5 pages registered in CdpAdvertisementServiceImpl.h5PageMap under their content view's
 * hash code.
 */
package com.mpaas.cdp.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaImageProcessor;
import com.alipay.android.phone.mobilecommon.multimedia.api.data.image.processor.decode.APDecodeOptions;
import com.alipay.mobile.antui.basic.banner.BannerView;
import com.alipay.mobile.antui.dialog.AUNoticeDialog;
import com.alipay.mobile.beehive.util.DisplayMetricsUtil;
import com.alipay.mobile.common.utils.StringUtils;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.multimedia.widget.APMGifView;
import com.mpaas.cdp.CdpAdPosition;
import com.mpaas.cdp.CdpAdvertisementView;
import com.mpaas.cdp.CdpConstant;
import com.mpaas.cdp.CdpContentEum;
import com.mpaas.cdp.biz.misc.AdMisc;
import com.mpaas.cdp.biz.misc.TemplateHelper;
import com.mpaas.cdp.biz.model.DrawItem;
import com.mpaas.cdp.biz.transport.AdExecutorService;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectBehavior;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.trigger.DelayShowWebViewTrigger;
import com.mpaas.cdp.ui.APAnnouncementView;
import com.mpaas.cdp.ui.APNotifyView;
import com.mpaas.cdp.ui.CdpAdvertisementViewLogic;
import com.mpaas.cdp.ui.adcontent.TextTemplateImageView;
import com.mpaas.cdp.ui.banner.AdBannerPagerAdapter;
import com.mpaas.cdp.ui.behavoir.BehavoirUtils;
import com.mpaas.cdp.util.AccessibilityUtil;
import com.mpaas.cdp.util.AdLog;
import com.mpaas.cdp.util.MicroServiceUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
public class AdContent {

    public static final int DEFAULT_ANNOUNCE_HEIGHT = 36;

    private AdContent() {}

    /**
     * Converts density-independent pixels to pixels, rounding half up before the int cast. For
     * example, at density 2.0 a value of 44 gives 88.0 + 0.5 = 88.5, which truncates to 88; at
     * density 1.5, 31 gives 46.5 + 0.5 = 47.
     */
    public static int dip2px(Context context, double dpValue) {
	final float scale = context.getResources().getDisplayMetrics().density;
	return (int) (scale * dpValue + 0.5);
    }

    /**
     * Builds the announcement bar that createItemView uses for TEXT entries. It differs from
     * getAnnouncementView in using grey and white defaults with no alpha from bizExtInfo, and in
     * never removing stored announcement data on close. It returns null when the activity or the
     * entry is missing.
     */
    private static View buildAnnouncementView(final Activity activity,
	    final SpaceInfo spaceInfo, final SpaceObjectInfo soi) {
	if (activity == null || soi == null) {
	    return null;
	}
	final APAnnouncementView av = new APAnnouncementView(activity, false);
	// The behavior flags and show count decide how the bar hides itself; the third argument is
	// always 0 here.
	final ShowType type = getShowType(soi);
	av.setAnnouncementType(type.behaviorFlags, type.showTimes, 0);
	av.setAnnouncement(soi.content);
	av.setTextSize(16.0);
	try {
	    // Color.parseColor throws on a string it cannot read, so each configured color sits in its
	    // own try block and falls back to the same grey default instead of failing the whole view.
	    if (!StringUtils.isEmpty(soi.textColor)) {
		av.setTextColor(Color.parseColor(soi.textColor));
	    } else {
		av.setTextColor(Color.parseColor("#a5a5a5"));
	    }
	} catch (Exception e) {
	    av.setTextColor(Color.parseColor("#a5a5a5"));
	}
	av.setTextEllipsize(TextUtils.TruncateAt.END);
	av.setHorizontalMargin(16.0F, 16.0F);
	try {
	    if (!StringUtils.isEmpty(soi.widgetColor)) {
		av.setBtnColor(Color.parseColor(soi.widgetColor));
	    } else {
		av.setBtnColor(Color.parseColor("#a5a5a5"));
	    }
	} catch (Exception e) {
	    av.setBtnColor(Color.parseColor("#a5a5a5"));
	}
	// Normal and pressed background colors start at the defaults and are overridden only by
	// configured values that parse.
	int normal = Color.parseColor("#ffffff");
	int press = Color.parseColor("#ececec");
	try {
	    if (!StringUtils.isEmpty(soi.bgColor)) {
		normal = Color.parseColor(soi.bgColor);
	    }
	} catch (Exception e) {
	    normal = Color.parseColor("#ffffff");
	}
	try {
	    if (!StringUtils.isEmpty(soi.fgColor)) {
		press = Color.parseColor(soi.fgColor);
	    }
	} catch (Exception e) {
	    press = Color.parseColor("#ececec");
	}
	// 没有跳转地址时不显示按下效果
	if (StringUtils.isEmpty(soi.actionUrl)) {
	    press = normal;
	}
	av.setBackgroundColor(normal, press);
	av.setSpeakerIconVisibility(View.GONE);
	// The callbacks only log and report behavior; unlike getAnnouncementView, this bar does not
	// detach itself or notify a container when closed or auto-hidden.
	av.setCallBack(new APAnnouncementView.UserBehaviorCallBack() {

	    @Override
	    public void onJump() {
		AdLog.d("textView onJump!");
		// The action runs only when a jump URL exists, but AdClick is reported on every jump
		// either way.
		if (!StringUtils.isEmpty(soi.actionUrl)) {
		    AdMisc.executeAction(spaceInfo, soi, soi.actionUrl);
		}
		AdSpaceBehaviorManager.getInstance()
			.onUserBehaviorFeedback("AdClick", spaceInfo.spaceCode,
				soi.objectId);
	    }

	    @Override
	    public void onCloseButtonClick() {
		AdLog.d("textView onCloseButtonClick!");
		AdSpaceBehaviorManager.getInstance()
			.onUserBehaviorFeedback("AdClose", spaceInfo.spaceCode,
				soi.objectId);
	    }

	    @Override
	    public void onAutoHide() {
		AdLog.d("textView onAutoHide!");
	    }
	});
	return av;

    }

    /**
     * 获取 Image 整个View
     * 
     * @param activity
     * @param imgPath
     * @param ad
     * @param needCloseBtn
     * @param spaceCode
     * @param imgPathMap
     * @return
     */
    public static View getImgView(Activity activity, String imgPath,
                                  final SpaceObjectInfo ad, final boolean needCloseBtn,
                                  final String spaceCode, Map<String, Bitmap> imgPathMap) {

        // Resolves an image view for one entry in this order: a built-in asset for paths under
        // "cdp/", a bitmap already in imgPathMap, then a file from the local image cache. An empty
        // path returns null, and so does any exception thrown while the image loads.
        if (StringUtils.isEmpty(imgPath)) {
            AdLog.w("imgPath is empty:" + imgPath);
            return null;
        }

        APMGifView apmGifView;

        // Text-image templates get a view that draws the text items resolved from the
        // "layoutTextElements" entry of bizExtInfo on top of the image; other entries use a plain
        // gif-capable view.
        if (TemplateHelper.isTextImageTemplate(ad)) {
            List<DrawItem> drawTask = TemplateHelper.resolve(ad.bizExtInfo
                    .get("layoutTextElements"));
            apmGifView = new TextTemplateImageView(activity, drawTask);
        } else {
            apmGifView = new APMGifView(activity);
        }
        apmGifView.setId(apmGifView.hashCode());
        apmGifView.setAdjustViewBounds(true);
        apmGifView.setScaleType(ImageView.ScaleType.FIT_XY);


        // 内置图片
        if (imgPath.startsWith("cdp/")) {
            AdLog.d("use buildin image " + imgPath);
            // The stream is kept outside the try so the finally block can close it whether or not
            // decoding succeeds.
            InputStream is = null;
            // 读取Assets.
            try {

                Drawable image = Drawable.createFromStream(
                        is = activity.getAssets().open(imgPath), null);
                apmGifView.setImageDrawable(image);
            } catch (IOException e) {
                AdLog.e(e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {

                    }
                }
            }

            // Built-in images return here, so they never get the close-button wrapper applied
            // further down.
            return apmGifView;
        }


        Bitmap bitmap = null;
        try {

            // A bitmap already held in the caller's map under this exact path is used first, which
            // skips both disk lookup and decoding.
            if (imgPathMap != null && imgPathMap.get(imgPath) != null) {
                bitmap = imgPathMap.get(imgPath);
                apmGifView.setImageBitmap(bitmap);
                AdLog.d("getImgView,use cache bitmap");
            } else {
                // The local cache path comes from AdMisc; when it is empty the view is still
                // returned, only without any image set.
                String localPath = AdMisc.getImageLocalPathCache(imgPath);

                if (!TextUtils.isEmpty(localPath)) {
                    /*
                     * 从缓存中获取
                     */
                    File file = new File(localPath);
                    AdLog.d("img localPath " + localPath);
                    // An entry is treated as animated only when the caller's map holds the key
                    // "isGif_" plus the entry's href URL; the file is then played as a gif rather
                    // than decoded as one bitmap.
                    if (imgPathMap != null && imgPathMap.containsKey("isGif_" + ad.getHrefUrl())) {
                        apmGifView.init(localPath);
                        apmGifView.startAnimation();

                        AdLog.d("getImgView,isGif");

                    } else {

                        bitmap = decodeBitmap(file);
                        apmGifView.setImageBitmap(bitmap);
                        AdLog.w("getImgView,decode bitmap");
                    }


                } else {
                    AdLog.e("getImgView is empty" + "  url=" + imgPath);
                }
            }
        } catch (Exception e) {
            // Any failure while loading the image drops the whole view rather than returning an
            // empty one.
            AdLog.e("AdContent.getImgView error:", e);
            return null;
        }

	/*
	 * 是否要需要加上关闭按钮
	 */
        if (needCloseBtn) {
            // When the close icon cannot be loaded, wrapWithCloseButton returns null and the bare
            // image view is returned instead.
            View imgViewWithBtn = wrapWithCloseButton(activity, apmGifView, spaceCode, ad.objectId);
            if (imgViewWithBtn != null) {
                return imgViewWithBtn;
            }
        }
        return apmGifView;
    }


    /**
     * 获取 listView 整个View
     *
     * @param activity
     * @param spaceInfo
     * @param imgPathMap
     * @return
     */
    static View getListView(final Activity activity, final SpaceInfo spaceInfo,
                            final Map<String, Bitmap> imgPathMap) {

        // Lays out all entries as a vertical list of rows that share one height from
        // getViewHeight. It returns null when the activity, the space or its entry list is missing
        // or empty.
        if (activity == null || spaceInfo == null || spaceInfo.spaceObjectList == null || spaceInfo.spaceObjectList.size() <= 0) {
            return null;
        }
        List<SpaceObjectInfo> adList = spaceInfo.spaceObjectList;

        if (adList == null || adList.isEmpty()) {
            return null;
        }
        final int itemHeight = getViewHeight(activity, spaceInfo);

        AdLog.d("AdContent.getList code:" + spaceInfo.spaceCode + " " + itemHeight + "px");

        LinearLayout listView = new LinearLayout(activity);
        listView.setOrientation(LinearLayout.VERTICAL);
        // The light grey background of the outer layout is what shows through the 1-pixel gaps
        // used as row and column dividers.
        listView.setBackgroundColor(Color.parseColor("#dddddd"));
        // With an odd count the first entry takes a full row and the rest pair up; for five
        // entries the rows are [0], [1,2], [3,4]. With an even count, such as four, the rows are
        // [0,1], [2,3].
        for (int i = 0; i < adList.size(); i++) {
            /**
             * 单数时第一项单独占一行，其余两两一行
             */
            if (i == 0 && adList.size() % 2 == 1) {
                // The single first item is built with the long image URL, while paired items below
                // ask for the short image URL.
                View itemView = createItemView(activity, spaceInfo, adList.get(i), false, imgPathMap);

                if (itemView == null) {
                    AdLog.w("List:item == null" + adList.get(i).contentType);
                    continue;
                }
                LinearLayout.LayoutParams symmetryParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
                listView.addView(itemView, symmetryParams);
                continue;
            }
            LinearLayout symmetryItemContainer = new LinearLayout(activity);
            symmetryItemContainer.setOrientation(LinearLayout.HORIZONTAL);
            // A 1-pixel divider goes above every row except one that starts at index 0, so the
            // list never begins with a line.
            if (i != 0) {
                View topLineItem = AdContent.getDividerLine(activity);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 1);
                listView.addView(topLineItem, layoutParams);
            }


            // Reads entries i and i+1; the odd-count rule above guarantees that i+1 exists
            // whenever this loop runs.
            for (int m = 0; m < 2; m++) {
                View itemView = createItemView(activity, spaceInfo, adList.get(i + m), true, imgPathMap);

                if (itemView == null) {
                    AdLog.d("List:item == null" + adList.get(i).contentType);
                    continue;
                }

                // Weight 1.0 with full width makes the two cells share the row equally once both
                // are added.
                LinearLayout.LayoutParams symmetryParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, itemHeight, 1.0f);

                // The vertical divider is added only before the second cell, so it sits between
                // the two cells.
                if (1 == m) {
                    View midLineItem = AdContent.getDividerLine(activity);
                    LinearLayout.LayoutParams midLineItemParams = new LinearLayout.LayoutParams(1, itemHeight);
                    midLineItem.setLayoutParams(midLineItemParams);
                    symmetryItemContainer.addView(midLineItem);

                }
                symmetryItemContainer.addView(itemView, symmetryParams);

            }

            LinearLayout.LayoutParams listIteParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            listView.addView(symmetryItemContainer, listIteParams);

            // Together with the loop's own increment this moves i by two, skipping the entry just
            // placed as the second cell.
            i++;

        }
        return listView;
    }

    /**
     * 获取公告单个View
     *
     * @param activity
     * @param spaceInfo
     * @return
     */
    static View getAnnouncementView(final Activity activity,
                                    final SpaceInfo spaceInfo) {
        // Builds the announcement bar for an announcement space from its first entry only. Colors
        // pass through calcColor, so a 6-digit color can take an alpha from bizExtInfo, and
        // closing the bar detaches it from its container's logic.
        if (activity == null || spaceInfo == null || spaceInfo.spaceObjectList == null
                || spaceInfo.spaceObjectList.isEmpty()) {
            return null;
        }
        List<SpaceObjectInfo> adLiInfo = spaceInfo.spaceObjectList;

        if (adLiInfo == null || adLiInfo.isEmpty()) {
            AdLog.d("getAnnouncementItem failed,spaceInfo:" + adLiInfo);
            return null;
        }

        final SpaceObjectInfo soi = adLiInfo.get(0);

        final APAnnouncementView announcementView = new APAnnouncementView(activity);
        announcementView.setAnnouncement(soi.content);

        final ShowType type = getShowType(soi);
        announcementView.setAnnouncementType(
                type.behaviorFlags, type.showTimes, 0);

        // Each color gets its own alpha key in bizExtInfo and its own default; calcColor always
        // returns a string Color.parseColor accepts.
        String t = calcColor(soi.textColor, soi.bizExtInfo, "CDP_TEXT_ALPHA", "#F76A24");
        announcementView
                .setTextColor(Color.parseColor(t));
        t = calcColor(soi.widgetColor, soi.bizExtInfo, "CDP_WIDGET_ALPHA", "#F86E21");
        announcementView.setBtnColor(Color.parseColor(t));
        t = calcColor(soi.bgColor, soi.bizExtInfo, "CDP_BG_ALPHA", "#FEFCEC");
        String t2 = calcColor(soi.fgColor, soi.bizExtInfo, "CDP_FG_ALPHA", "#FEF7D5");

        // 没有跳转地址时不显示按下效果
        if (StringUtils.isEmpty(soi.actionUrl)) {
            t2 = t;
        }
        // When there is no jump URL the pressed color was set equal to the normal color just
        // above, so pressing shows no visual change.
        announcementView.setBackgroundColor(
                Color.parseColor(t), Color.parseColor(t2));

        // 设置回调监听器
        announcementView.setCallBack(new APAnnouncementView.UserBehaviorCallBack() {
            @Override
            public void onJump() {
                /*
                 * 公告位跳转
                 */
                AdMisc.executeAction(spaceInfo, soi, soi.actionUrl);
                AdSpaceBehaviorManager.getInstance()
                        .onUserBehaviorFeedback("AdClick", spaceInfo.spaceCode,
                                soi.objectId);

            }

            @Override
            public void onCloseButtonClick() {
                // 从组件主动关闭
                closeAnnouncement(true);
                AdSpaceBehaviorManager.getInstance()
                        .onUserBehaviorFeedback("AdClose", spaceInfo.spaceCode,
                                soi.objectId);
            }

            @Override
            public void onAutoHide() {
                // 自动隐藏
                closeAnnouncement(false);
            }

            // Both close paths notify the containing CdpAdvertisementView's logic, but only a tap
            // on the close button removes the stored announcement for this space code; auto-hide
            // keeps the data.
            private void closeAnnouncement(boolean clickCloseBtn) {
                try {
                    // Expects the bar to be a direct child of CdpAdvertisementView; with any other
                    // parent only an error is logged and nothing is notified.
                    if (announcementView.getParent() instanceof CdpAdvertisementView) {
                        CdpAdvertisementView adView = (CdpAdvertisementView) announcementView
                                .getParent();

                        if (adView.getLogic() instanceof CdpAdvertisementViewLogic) {
                            // 通知容器视图，公告位销毁
                            CdpAdvertisementViewLogic logic = (CdpAdvertisementViewLogic) adView
                                    .getLogic();
                            // Clearing lastShowSpaceInfo on the logic marks the space as no longer
                            // showing before listeners hear onShow(false).
                            logic.lastShowSpaceInfo = null;
                            if (logic.getOnShowNotify() != null) {
                                logic.getOnShowNotify().onShow(false);
                                AdLog.d("OnShowNotify close:"
                                        + spaceInfo.spaceCode + " "
                                        + soi.objectId);
                            }

                            if (clickCloseBtn && CdpAdvertisementServiceImpl.getInstance() != null) {
                                // 点击关闭按钮时移除本地公告数据
                                CdpAdvertisementServiceImpl.getInstance()
                                        .removeAnnouncement(spaceInfo.spaceCode);
                            }

                        } else {
                            AdLog.e("adView.getLogic() not instanceof CdpAdvertisementViewLogic");
                        }
                    } else {
                        AdLog.e("announcementView.getParent() not instanceof CdpAdvertisementView");
                    }
                } catch (Exception e) {
                    AdLog.e("onCloseButtonClick onShowNotify callback error:"
                            + spaceInfo.spaceCode, e);
                }
            }
        });
        return announcementView;
    }

    /**
     * 获取 轮播 整个View
     *
     * @param activity
     * @param spaceInfo
     * @param imgPathMap
     * @return
     */
    static View getBannerView(Activity activity, SpaceInfo spaceInfo,
                              final Map<String, Bitmap> imgPathMap) {
        // Builds a one-item container from the first entry of the space; any further entries are
        // ignored.
        if (activity == null || spaceInfo == null || spaceInfo.spaceObjectList == null || spaceInfo.spaceObjectList.isEmpty()) {
            return null;
        }
        List<SpaceObjectInfo> adList = spaceInfo.spaceObjectList;

        if (adList == null || adList.isEmpty()) {
            AdLog.d("getAnnouncementItem failed,spaceInfo:" + adList);
            return null;
        }
        SpaceObjectInfo adLi = adList.get(0);

        int itemHeight = 0;
        // Self-adapting URL and BIRD_NEST entries use WRAP_CONTENT so the web content sets its own
        // height; all other entries use the fixed height from getViewHeight.
        if (adLi.selfAdapt
                && (TextUtils.equals(adLi.contentType,
                CdpConstant.CONTENT_TYPE_URL) || TextUtils.equals(
                adLi.contentType, "BIRD_NEST"))) {
            // h5适应
            itemHeight = LinearLayout.LayoutParams.WRAP_CONTENT;

            AdLog.d("AdContent.getBannerView code:" + spaceInfo.spaceCode
                    + " height selfAdapt");
        } else {
            itemHeight = getViewHeight(activity, spaceInfo);

            AdLog.d("AdContent.getBannerView code:" + spaceInfo.spaceCode
                    + " height:" + itemHeight + "px");
        }


        LinearLayout listView = new LinearLayout(activity);
        listView.setOrientation(LinearLayout.VERTICAL);
        // URL and HTML content sit on a transparent background, everything else on light grey.
        if (TextUtils.equals(adLi.contentType, CdpConstant.CONTENT_TYPE_URL)
                || TextUtils.equals(adLi.contentType,
                CdpConstant.CONTENT_TYPE_HTML)) {
            listView.setBackgroundColor(activity.getResources().getColor(
                    android.R.color.transparent));
        } else {
            listView.setBackgroundColor(Color.LTGRAY);
        }
        View itemView = createItemView(activity, spaceInfo, adLi, false, imgPathMap);

        if (itemView == null) {
            AdLog.w("view==null " + spaceInfo.spaceCode);
            return null;
        }
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
        // Lottie views carry their layout params as the view tag as well as using them for layout.
        if (itemView != null
                && TextUtils.equals(adLi.contentType,
                CdpConstant.CONTENT_TYPE_LOTTIE)) {
            itemView.setTag(itemParams);
        }
        listView.addView(itemView, itemParams);

        return listView;

    }

    /**
     * Loads inline HTML into a new H5 page with a null base URL and returns its content view. It
     * returns null when the content is null or no H5Service is available.
     */
    private static View getHtmlView(Activity activity, String content,
                                    SpaceInfo spaceInfo) {
        if (activity == null || content == null) {
            return null;
        }
        final H5Service h5Service = MicroServiceUtil
                .getExtServiceByInterface(H5Service.class);
        if (h5Service == null) {
            AdLog.w("H5service == null");
            return null;
        }

        H5Bundle params = new H5Bundle();
        Bundle bundle = new Bundle();
        bundle.putString("bizType", "Advertisement");
        bundle.putBoolean("enableScrollBar", false);
        bundle.putInt("backgroundColor", 0);
        setH5ExtInfo(bundle, spaceInfo);
        params.setParams(bundle);
        H5Page h5Page = h5Service.createPage(activity, params);
        h5Page.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

        View contentView = h5Page.getContentView();
        // The page is held through a weak reference keyed by the content view's hash code, so this
        // map alone does not keep the page alive.
        if (CdpAdvertisementServiceImpl.getInstance() != null) {
            CdpAdvertisementServiceImpl.getInstance().h5PageMap.put(
                    contentView.hashCode(), new WeakReference<>(h5Page));
        }
        return contentView;
    }

    /**
     * Result of getShowType: behavior flags for the announcement views and the show count used by
     * the auto-hide style.
     */
    private static class ShowType {
        int behaviorFlags;
        int showTimes;
    }

    /**
     * 根据行为计算展示类型标志位
     *
     * @param adObjectInfo
     * @return
     */
    private static ShowType getShowType(SpaceObjectInfo adObjectInfo) {
        // Starts with zero flags and zero shows; with no behaviors it returns here, so
        // STYLE_JUMP_ENABLE is not added even when an action URL exists.
        ShowType type = new ShowType();
        if (adObjectInfo.behaviors == null || adObjectInfo.behaviors.isEmpty()) {
            return type;
        }
        for (SpaceObjectBehavior spaceObjectBehavior : adObjectInfo.behaviors) {
            // Each behavior adds its flag with a bitwise OR, so several hide styles can be active
            // together and a repeated behavior adds nothing new.
            if (CdpConstant.BEHAVIOR_ALWAYS.equals(spaceObjectBehavior.behavior)) {
                type.behaviorFlags |= APAnnouncementView.STYLE_HIDE_NONE;
                continue;
            }
            if (CdpConstant.BEHAVIOR_CLOSE_AFTER_SHUT
                    .equals(spaceObjectBehavior.behavior)
                    || CdpConstant.BEHAVIOR_CLOSE_AFTER_CLOSE
                    .equals(spaceObjectBehavior.behavior)
                    || CdpConstant.BEHAVIOR_CLOSE_EVERYDAY_CLOSE
                    .equals(spaceObjectBehavior.behavior)) {
                type.behaviorFlags |= APAnnouncementView.STYLE_HIDE_BY_CLICK_CLOSE;
                continue;
            }
            if ("CLOSE_AFTER_JUMP".equals(spaceObjectBehavior.behavior)) {
                type.behaviorFlags |= APAnnouncementView.STYLE_HIDE_BY_CLICK;
                continue;
            }
            // Only the timed close sets showTimes; if it appears more than once, the last
            // occurrence's count wins.
            if (CdpConstant.BEHAVIOR_CLOSE_AFTER_MOMENT
                    .equals(spaceObjectBehavior.behavior)) {
                type.behaviorFlags |= APAnnouncementView.STYLE_HIDE_AUTO;
                type.showTimes = spaceObjectBehavior.showTimes;
            }
        }
        // A non-empty action URL additionally enables tapping to jump, alongside whatever hide
        // styles were collected.
        if (!TextUtils.isEmpty(adObjectInfo.actionUrl)) {
            type.behaviorFlags |= APAnnouncementView.STYLE_JUMP_ENABLE;
        }

        return type;
    }

    /**
     * 获取消息提醒view
     *
     * @param activity
     * @param spaceInfo
     * @return
     */
    static View getNotifyView(final Activity activity, final SpaceInfo spaceInfo) {
        // Builds the notification bar for the space's first entry. The view is tagged with the
        // space code before the entry checks, and with no entries an empty, accessibility-disabled
        // bar is returned instead of null.
        final APNotifyView notifyView = new APNotifyView(activity);
        notifyView.setTag(spaceInfo.spaceCode);
        if (spaceInfo == null || spaceInfo.spaceObjectList == null || spaceInfo.spaceObjectList.isEmpty()) {
            AccessibilityUtil.setDisable(notifyView);
            return notifyView;
        }
        final SpaceObjectInfo soi = spaceInfo.spaceObjectList.get(0);
        notifyView.setContent(soi.content);

        // Normal and pressed colors default to the same semi-transparent value, so a bar with no
        // configured colors shows no pressed change.
        int normal = Color.parseColor("#801b1b11");
        int press = Color.parseColor("#801b1b11");

        try {
            if (!StringUtils.isEmpty(soi.bgColor)) {
                // Inserts an "80" alpha byte after the "#", turning "#RRGGBB" into "#80RRGGBB"; a
                // value that already holds alpha becomes too long to parse and falls back to the
                // default.
                normal = Color.parseColor(soi.bgColor.replace("#", "#80"));
            }
        } catch (Exception e) {
            normal = Color.parseColor("#801b1b11");
        }
        try {
            if (!StringUtils.isEmpty(soi.fgColor)) {
                press = Color.parseColor(soi.fgColor.replace("#", "#80"));
            }
        } catch (Exception e) {
            press = Color.parseColor("#801b1b11");
        }
        // The icon and text colors are passed as raw strings, so parsing them is left to
        // APNotifyView.
        if (!StringUtils.isEmpty(soi.widgetColor)) {
            notifyView.setRightIconColor(soi.widgetColor);
        }
        notifyView.setBackgroundColor(normal, press);
        if (!StringUtils.isEmpty(soi.textColor)) {
            notifyView.setContentColor(soi.textColor);
        }
        // Hide behavior comes from the same flag calculation the announcement bars use.
        final ShowType type = getShowType(soi);
        notifyView.setType(type.behaviorFlags, type.showTimes);

        notifyView.setCallBack(new APAnnouncementView.UserBehaviorCallBack() {
            /**
             * 设置的跳转
             */
            @Override
            public void onJump() {
                AdMisc.executeAction(spaceInfo, soi, soi.actionUrl);
                AdMisc.onClickNotifyBroadcast(activity, spaceInfo.spaceCode, soi.objectId, soi.bizExtInfo);
                AdSpaceBehaviorManager.getInstance().onUserBehaviorFeedback(
                        "AdClick", spaceInfo.spaceCode, soi.objectId);

            }

            /**
             * 关闭按钮
             */
            @Override
            public void onCloseButtonClick() {
                // The trailing false argument is the only difference from the other AdClose
                // reports in this class.
                AdSpaceBehaviorManager.getInstance()
                        .onUserBehaviorFeedback("AdClose",
                                spaceInfo.spaceCode, soi.objectId, false);
                // Checking for more notifications runs on the ad executor rather than inside the
                // click callback.
                AdExecutorService.getInstance().execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                notifyView.checkHasMoreNotify();
                            }
                        });
            }

            @Override
            public void onAutoHide() {

            }
        });

        AccessibilityUtil.setDisable(notifyView);
        return notifyView;
    }

    /**
     * 获取轮播View
     *
     * @param activity
     * @param spaceInfo
     * @param imgPathMap
     * @return
     */
    static View getRotationView(Activity activity, final SpaceInfo spaceInfo,
                                final Map<String, Bitmap> imgPathMap) {
        // Builds an auto-rotating banner over every entry of the space, wrapped in a
        // RelativeLayout of the height from getViewHeight. It returns null only when the activity,
        // the space or its list is null; an empty list still yields a banner.
        if (activity == null || spaceInfo == null || spaceInfo.spaceObjectList == null) {
            return null;
        }
        final List<SpaceObjectInfo> adList = spaceInfo.spaceObjectList;
        final int height = getViewHeight(activity, spaceInfo);
        AdLog.d("AdContent.getRotationView code:" + spaceInfo.spaceCode + " "
                + height + "px");

        // Banner items are created in list order, so a banner position maps straight back to the
        // same index in spaceInfo.spaceObjectList.
        final List<BannerView.BannerItem> bannerAdlist = new ArrayList<>();
        for (SpaceObjectInfo spaceObjectInfo : adList) {
            BannerView.BannerItem item = new BannerView.BannerItem();
            item.id = spaceObjectInfo.objectId;
            item.imageUrl = spaceObjectInfo.getHrefUrl();
            item.actionUrl = spaceObjectInfo.actionUrl;
            item.contentDesc = AdMisc.getAccessibilityInfo(spaceObjectInfo);
            item.param = spaceObjectInfo;
            bannerAdlist.add(item);
        }

        // rotationTime is in seconds and BannerView takes milliseconds; a rotationTime of 5 gives
        // 5000.
        final BannerView bannerView = new BannerView(activity, spaceInfo.rotationTime * 1000);

        final AdBannerPagerAdapter adapter = new AdBannerPagerAdapter(bannerView, bannerAdlist);
        adapter.setDrawMap(imgPathMap);
        adapter.setSpaceInfo(spaceInfo);
        adapter.setItemClickListener(new BannerView.BannerItemClickListener() {
            @Override
            public void onBannerAdClick(View v, int position) {
                // Positions are checked against the live list before use, so a click on a stale
                // position is ignored.
                if (position < 0 || position >= spaceInfo.spaceObjectList.size()) {
                    return;
                }
                SpaceObjectInfo spaceObjectInfo = spaceInfo.spaceObjectList.get(position);
                if (spaceObjectInfo == null) {
                    return;
                }

                AdMisc.executeAction(spaceInfo, spaceObjectInfo, spaceObjectInfo.actionUrl);
                final AdSpaceBehaviorManager.UserBehaviorFeedbackParams params = AdSpaceBehaviorManager.UserBehaviorFeedbackParams.create(
                        "AdClick", spaceInfo.spaceCode, spaceObjectInfo.objectId)
                        .setRotationPosition(position);
                AdSpaceBehaviorManager.getInstance().onUserBehaviorFeedback(params);
                AdLog.d("Rotation clicked:" + spaceObjectInfo);
            }
        });
        bannerView.setAdapter(adapter);
        bannerView.setBannerPageSelectedListener(new BannerView.BannerPageSelectedListener() {

            // Each page selection reports AdShow through the container's logic, which gives every
            // rotated entry its own show event.
            @Override
            public void onPageSelected(int position) {

                if (position < 0 || position >= spaceInfo.spaceObjectList.size()) {
                    return;
                }
                final SpaceObjectInfo sti = spaceInfo.spaceObjectList.get(position);

                if (sti == null) {
                    return;
                }
                try {
                    // The banner sits inside the RelativeLayout built below, so the
                    // CdpAdvertisementView is expected two levels up from it.
                    if (bannerView.getParent() != null && bannerView.getParent().getParent() instanceof CdpAdvertisementView) {
                        final CdpAdvertisementView advertisementView = (CdpAdvertisementView) bannerView
                                .getParent().getParent();
                        if (advertisementView
                                .getLogic() instanceof CdpAdvertisementViewLogic) {
                            final CdpAdvertisementViewLogic logic = (CdpAdvertisementViewLogic) advertisementView
                                    .getLogic();
                            logic.feedbackRotationShow(spaceInfo.spaceCode, sti.objectId, "AdShow");
                        }
                    }
                } catch (Exception e) {
                    AdLog.e(e);
                }
            }
        });
        AccessibilityUtil.setDisable(bannerView);
        // The same params object sizes the banner and is passed again to addView.
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height);
        bannerView.setLayoutParams(containerParams);
        RelativeLayout containerView = new RelativeLayout(activity);
        containerView.addView(bannerView, containerParams);

        return containerView;
    }

    /**
     * 当 bizExt picWidth 与picHeight存在时，用高度与宽度计算
     *
     * @param ctx
     * @param ad
     * @return
     */
    private static int getPictureHeight(Context ctx, SpaceObjectInfo ad) {

        // Returns a pixel height from the "picWidth" and "picHeight" values in bizExtInfo, or 0
        // when either is missing or not an integer; Integer.parseInt throws on null, and the catch
        // turns that into 0.
        if (ad.bizExtInfo == null) {
            return 0;
        }
        try {
            int picWidth = Integer.parseInt(ad.bizExtInfo.get("picWidth"));
            int picHeight = Integer.parseInt(ad.bizExtInfo.get("picHeight"));

            return calcScaledHeight(ctx, picWidth, picHeight);

        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 根据图片尺寸，计算显示高度。
     *
     * @param ctx
     * @param realWidth
     * @param realHeight
     * @return
     */
    private static int calcScaledHeight(Context ctx,
                                        int realWidth, int realHeight) {
        // Scales the picture to full width while keeping its aspect ratio, using integer
        // arithmetic that truncates. For 750 by 300 on a 1080-pixel width this gives 300 * 1080 /
        // 750 = 432; a zero dimension returns 0.
        if (realHeight == 0 || realWidth == 0) {
            return 0;
        }

        int screenWidth = DisplayMetricsUtil.getWidthPixels(ctx);

        return realHeight * screenWidth / realWidth;
    }

    /**
     * 未带高度的默认给予高度
     *
     * @param ctx
     * @param soi
     * @return
     */
    private static int getDefaultHeight(Context ctx, SpaceObjectInfo soi) {

        // Gives fallback heights in pixels: 44dp for text, 72dp for URL or HTML, and WRAP_CONTENT
        // for any other or unknown type.
        if (ctx == null || soi == null || TextUtils.isEmpty(soi.contentType)) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        if (TextUtils.equals(soi.contentType, CdpConstant.CONTENT_TYPE_TEXT)) {
            return dip2px(ctx, 44);
        }
        if (TextUtils.equals(soi.contentType, CdpConstant.CONTENT_TYPE_URL)
                || TextUtils.equals(soi.contentType,
                CdpConstant.CONTENT_TYPE_HTML)) {
            return dip2px(ctx, 72);
        }

        return ViewGroup.LayoutParams.WRAP_CONTENT;

    }

    /**
     * 根据类型，创建对应类型的view
     *
     * @param activity
     * @param spaceInfo
     * @param ad
     * @param bShort
     * @param imgPathMap
     * @return
     */
    @SuppressWarnings("deprecation")
    private static View createItemView(final Activity activity,
                                       final SpaceInfo spaceInfo, final SpaceObjectInfo ad,
                                       boolean bShort,
                                       final Map<String, Bitmap> imgPathMap) {
        // Picks a builder from the content type. The checks are separate ifs rather than else-ifs,
        // so the last matching branch decides the view; a type that matches none, or a builder
        // that fails, gives null.
        if (activity == null || ad == null) {
            return null;
        }
        View itemView = null;
        if (TextUtils.equals(ad.contentType, CdpConstant.CONTENT_TYPE_TEXT)) {
            itemView = buildAnnouncementView(activity, spaceInfo, ad);
        }

        // Paired list cells pass bShort as true and get the short image URL; all other callers get
        // the full href URL.
        if (CdpContentEum.isPicture(ad.contentType)) {
            boolean needCloseBtn = AdContent.needCloseButton(spaceInfo, ad);
            if (true == bShort) {
                itemView = AdContent.getImgView(activity,
                        SpaceObjectInfo.shortImgUrl(ad), ad, needCloseBtn,
                        spaceInfo.spaceCode, imgPathMap);
            } else {
                itemView = AdContent.getImgView(activity,
                        SpaceObjectInfo.hrefUrl(ad), ad, needCloseBtn,
                        spaceInfo.spaceCode, imgPathMap);
            }
        }
        // A failure while creating the web view is logged and leaves the item null rather than
        // propagating.
        if (TextUtils.equals(ad.contentType, CdpConstant.CONTENT_TYPE_URL)) {
            try {
                itemView = getWebViewByURL(activity, ad.content, ad, spaceInfo, false);
            } catch (Exception e) {
                AdLog.e("getListItem.url ", e);
            }
        }
        if (TextUtils.equals(ad.contentType, CdpConstant.CONTENT_TYPE_LOTTIE)) {
            itemView = getLottieView(activity, spaceInfo, ad);
        }

        if (TextUtils.equals(ad.contentType, CdpConstant.CONTENT_TYPE_HTML)) {
            itemView = AdContent.getHtmlView(activity, ad.content, spaceInfo);
        }

        if (itemView == null) {
            return null;
        }

        // URL, HTML and BIRD_NEST items get no click listener here; every other item runs its
        // action when an action URL exists and always reports AdClick.
        if (!TextUtils.equals(ad.contentType, CdpConstant.CONTENT_TYPE_URL)
                && !TextUtils
                .equals(ad.contentType, CdpConstant.CONTENT_TYPE_HTML) && !TextUtils
                .equals(ad.contentType, "BIRD_NEST")) {
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AdLog.d("listItem clicked!objectid:" + ad.objectId);
                    if (!TextUtils.isEmpty(ad.actionUrl)) {
                        AdMisc.executeAction(spaceInfo, ad, ad.actionUrl);
                    }
                    AdSpaceBehaviorManager.getInstance()
                            .onUserBehaviorFeedback("AdClick",
                                    spaceInfo.spaceCode, ad.objectId);
                }
            });
        }
        // Accessibility info is set on every view that was built, including those without a click
        // listener.
        AdMisc.setAccessibilityInfo(itemView, ad);
        return itemView;
    }

    /**
     * Delegates to AdHelper; callers in this class store the layout params on Lottie views as a
     * tag.
     */
    public static View getLottieView(Activity activity, SpaceInfo spaceInfo, SpaceObjectInfo ad) {
        return AdHelper.createLayoutType(activity, spaceInfo, ad);
    }

    /**
     * Overlays a close icon from the app's assets at the top-right of the image and returns the
     * combined container, or null if the icon cannot be opened or decoded.
     */
    private static View wrapWithCloseButton(Activity activity, ImageView imageView, final String spaceCode, final String objectId) {
        InputStream is = null;
        Drawable image = null;
        try {
            // banner 的关闭按钮图标
            image = Drawable.createFromStream(
                    is = activity.getAssets().open(
                            "mcdp/icons/cdp_banner_close_btn.webp"), null);
        } catch (IOException e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    AdLog.w("AdContent.getImageViewWithCloseBtn error:" + e);
                }
            }
        }

        if (image == null) {
            return null;
        }

        // The container is captured by the click listener so the button can hide the image and the
        // button together.
        final RelativeLayout container = new RelativeLayout(activity);
        ImageView btn = new ImageView(activity);
        btn.setScaleType(ImageView.ScaleType.FIT_XY);
        btn.setImageDrawable(image);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hiding comes first, so the ad disappears even if notifying the container logic
                // throws.
                container.setVisibility(View.GONE);

                try {
                    // The container is expected two levels below the CdpAdvertisementView,
                    // matching the wrapper layout that getBannerView adds.
                    if (container.getParent() != null && container
                            .getParent().getParent() instanceof CdpAdvertisementView) {
                        CdpAdvertisementView adView = (CdpAdvertisementView) container
                                .getParent().getParent();
                        if (adView.getLogic() instanceof CdpAdvertisementViewLogic) {
                            CdpAdvertisementViewLogic logic = (CdpAdvertisementViewLogic) adView
                                    .getLogic();
                            logic.lastShowSpaceInfo = null;
                            if (logic.getOnShowNotify() != null) {
                                logic.getOnShowNotify().onShow(false);
                                AdLog.d("OnShowNotify close:" + spaceCode + " " + objectId);
                            }
                        }

                    }
                } catch (Exception e) {
                    AdLog.e("getImageViewWithCloseBtn onShowNotify callback error:" + spaceCode + " " + objectId, e);
                }
                AdSpaceBehaviorManager.getInstance().onUserBehaviorFeedback("AdClose", spaceCode, objectId);
            }
        });
        // The image fills the container while the button gets separate fixed-size params on top.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        container.addView(imageView, lp);
        // The button is 31dp square and inset 10dp from the top and right; its 3dp padding shrinks
        // the drawn icon inside that square.
        int d = dip2px(activity, 31);
        RelativeLayout.LayoutParams btnL = new RelativeLayout.LayoutParams(d, d);
        btnL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        int margin = dip2px(activity, 10);
        btnL.rightMargin = margin;
        btnL.topMargin = margin;
        container.addView(btn, btnL);
        int d2 = dip2px(activity, 3);
        btn.setPadding(d2, d2, d2, d2);

        return container;
    }

    /**
     * 是否需要在图片上加叉号
     *
     * @param spaceInfo
     * @param ad
     * @return
     */
    private static boolean needCloseButton(SpaceInfo spaceInfo, SpaceObjectInfo ad) {
        // Decides whether an image gets a close button; with no behaviors, or a space style that
        // is neither banner nor announcement, it returns false.
        if (ad == null || spaceInfo == null
                || ad.behaviors == null) {
            return false;
        }

        // Banner spaces need a close button only for the three close-after-close style behaviors;
        // null behavior entries are skipped.
        if (CdpConstant.MULTI_STYLE_BANNER.equals(spaceInfo.multiStyle)) {
            for (SpaceObjectBehavior behavior : ad.behaviors) {
                if (behavior != null && (CdpConstant.BEHAVIOR_CLOSE_AFTER_SHUT
                        .equals(behavior.behavior) || CdpConstant.BEHAVIOR_CLOSE_EVERYDAY_CLOSE.equals(behavior.behavior)
                        || CdpConstant.BEHAVIOR_CLOSE_AFTER_CLOSE.equals(behavior.behavior))) {
                    return true;
                }
            }
        } else if (CdpConstant.MULTI_STYLE_ANNOUNCEMENT.equals(spaceInfo.multiStyle)) {
            // Announcement spaces ask BehavoirUtils instead of using the fixed list above.
            for (SpaceObjectBehavior behavior : ad.behaviors) {
                if (BehavoirUtils.isNeedCloseBotton(behavior.behavior)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取单元区域的高度，多个内容时以最大高度为准
     *
     * @param context
     * @param spaceInfo
     * @return
     */
    private static int getViewHeight(Context context, final SpaceInfo spaceInfo) {
        // Picks one height for all of a space's content in this order: the largest configured
        // contentHeight in dp, the space's own height in dp, the tallest picture height from
        // bizExtInfo in pixels, then the largest type default. A missing or empty list gives
        // WRAP_CONTENT.
        if (context == null || spaceInfo == null || spaceInfo.spaceObjectList == null
                || spaceInfo.spaceObjectList.size() == 0) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // A FULL location always returns MATCH_PARENT, before any content height is looked at.
        if (CdpAdPosition.FULL.name().equalsIgnoreCase(spaceInfo.location)) {
            // 全屏位置占满父布局，不按图片高度计算
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // maxDefaultHeight starts at WRAP_CONTENT so that, if no entry has a positive default,
        // WRAP_CONTENT is what comes back.
        int maxContentHeight = 0;
        int maxPictureHeightPX = 0;
        int maxDefaultHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        boolean hasPic = false;

        for (SpaceObjectInfo sti : spaceInfo.spaceObjectList) {

            if (sti == null) {
                continue;
            }
            int currentHeight = sti.contentHeight;

            // The first picture replaces any height taken from earlier non-picture entries, and
            // after that only pictures count. For a text entry of 50 followed by a picture of 30
            // the result is 30, not 50.
            if (CdpContentEum.isPicture(sti.contentType)) {
                if (!hasPic) {
                    // first img in List
                    hasPic = true;
                    maxContentHeight = currentHeight;
                } else {
                    // choose max height for List
                    if (currentHeight > maxContentHeight) {
                        maxContentHeight = currentHeight;
                    }
                }

                // buildin height==0;
                if (currentHeight == 0) {
                    // Heights from bizExtInfo are computed only for pictures whose contentHeight
                    // is 0, and they are compared in pixels, separately from the dp values.
                    int h = getPictureHeight(context, sti);
                    if (h > maxPictureHeightPX) {
                        maxPictureHeightPX = h;
                    }
                }

            } else if (!hasPic) {
                // Non-picture heights count only while no picture has been seen.
                if (currentHeight > maxContentHeight) {
                    maxContentHeight = currentHeight;
                }
            }
        }
        // A positive content height is given in dp and converted; 100 at density 3.0 gives 300
        // pixels.
        if (maxContentHeight > 0) {
            int r = dip2px(context, maxContentHeight);
            AdLog.d("AdContent.getViewHeight code:" + spaceInfo.spaceCode
                    + "use maxContentHeight:" + maxContentHeight);
            return r;
        }

        // spaceInfo 默认高度
        if (spaceInfo.height > 0) {
            // The space-level height is also in dp and wins over any picture ratio from
            // bizExtInfo.
            int r = dip2px(context, spaceInfo.height);
            AdLog.d("AdContent.getViewHeight code:" + spaceInfo.spaceCode
                    + "use spaceInfo.Height:" + spaceInfo.height);
            return r;
        }

        // This value is already in pixels from calcScaledHeight, so it is returned without
        // conversion.
        if (hasPic && maxPictureHeightPX > 0) {
            AdLog.d("AdContent.getViewHeight code:" + spaceInfo.spaceCode
                    + "use maxExtHeightPX:" + maxPictureHeightPX + "px");
            return maxPictureHeightPX;
        }
        // Last resort: the largest type default among all entries, in pixels, or WRAP_CONTENT.
        for (SpaceObjectInfo soi : spaceInfo.spaceObjectList) {
            if (soi == null) {
                continue;
            }
            final int h = getDefaultHeight(context, soi);
            if (h > maxDefaultHeight) {
                maxDefaultHeight = h;
            }
        }

        AdLog.d("AdContent.getViewHeight code:" + spaceInfo.spaceCode
                + "use maxDefaultHeight:" + maxDefaultHeight);

        return maxDefaultHeight;
    }

    /**
     * Builds the full-screen H5 view from the space's first entry, always forcing the web view to
     * wait before it is shown.
     */
    static View getFullScreenH5(Activity activity,
                                final SpaceInfo spaceInfo) {

        if (activity == null || activity.isFinishing()) {
            AdLog.w("getFullScreenH5 param null");
            return null;
        }

        final SpaceObjectInfo soi = spaceInfo.spaceObjectList.get(0);
        if (soi == null) {
            AdLog.w("getFullScreenH5 param null");
            return null;
        }
        if (soi.bizExtInfo != null) {
            String startType = soi.bizExtInfo.get("startType");
            // For "startApp" an empty placeholder View is returned and no web page is created.
            if (TextUtils.equals(startType, "startApp")) {
                AdLog.d("getFullScreenH5 startApp");
                return new View(activity);
            }
        }
        View h5View = AdContent.getWebViewByURL(activity, soi.content, soi, spaceInfo, true);
        AdMisc.setAccessibilityInfo(h5View, soi);
        return h5View;
    }

    /**
     * 通过网络URL获取WebView
     *
     * @param activity
     * @param url
     * @param soi
     * @param spaceInfo
     * @param forceWait
     * @return
     */
    public static View getWebViewByURL(Activity activity, String url,
                                       SpaceObjectInfo soi, final SpaceInfo spaceInfo, boolean forceWait) {
        // Creates an H5 page for a URL, or for an offline package when bizExtInfo marks it, and
        // returns its content view with the page as tag. It returns null when the activity or URL
        // is null, or when no service or page is available.
        if (activity == null || url == null) {
            return null;
        }
        final H5Service h5Service = MicroServiceUtil
                .getExtServiceByInterface(H5Service.class);
        if (h5Service == null) {
            AdLog.w("H5Service == null,error in getWebViewByURL");
            return null;
        }
        // Offline pages pass the app id and URL in the bundle and skip loadUrl below.
        boolean isOfflineH5 = isOfflineH5(soi);
        H5Bundle params = new H5Bundle();
        Bundle bundle = new Bundle();
        bundle.putString("bizType", "Advertisement");
        // The page-creation scene is set only when the host activity's class name contains one of
        // the two H5 activity markers.
        if (activity.getClass().getName().contains(".H5Activity")
                || activity.getClass().getName().contains(".H5TransActivity")) {

            bundle.putString("createPageSence", "H5Activity");
        }
        bundle.putBoolean("enableScrollBar", false);
        bundle.putInt("backgroundColor", 0);
        bundle.putString("spaceCode", spaceInfo.spaceCode);
        bundle.putString("objectId", soi.objectId);
        // The token joins the object id and the current time, for example "obj1_1700000000000", so
        // pages created for the same object get different tokens.
        final String cdpPageToken = soi.objectId + "_" + System.currentTimeMillis();
        bundle.putString("cdpPageToken", cdpPageToken);


        if (isOfflineH5) {
            //如果是离线H5
            bundle.putString("appId", soi.widgetId);
            bundle.putString("url", url);
            AdLog.d("offlineH5 id:" + soi.widgetId + " url" + ":" + url);
        }

        setH5ExtInfo(bundle, spaceInfo);
        params.setParams(bundle);

        // A URL carrying "CDPNotification=YES" turns on forced waiting even when the caller asked
        // for none.
        if (!forceWait && url.contains("CDPNotification=YES")) {
            // 支持一些 html5通知到cdp。
            forceWait = true;
        }

        // The delayed-show trigger is registered before the page is created, and the pending
        // session id is set only after the page exists.
        final String pengdingId = AdPendingViewManager.pendingId(spaceInfo);
        DelayShowWebViewTrigger.register(activity, url, spaceInfo, forceWait, pengdingId, isOfflineH5, soi.widgetId, cdpPageToken);
        final H5Page h5Page = h5Service.createPage(activity, params);

        if (h5Page == null) {
            AdLog.w("H5Page == null,error in getWebViewByURL");
            return null;
        }


        if (!isOfflineH5) {
            h5Page.loadUrl(url);
        }

        // The page is stored as the content view's tag and also registered in h5PageMap through a
        // weak reference.
        View contentView = h5Page.getContentView();
        contentView.setTag(h5Page);

        AdPendingViewManager.API.setPendingSessionID(pengdingId);
        if (CdpAdvertisementServiceImpl.getInstance() != null) {
            CdpAdvertisementServiceImpl.getInstance().h5PageMap.put(
                    contentView.hashCode(), new WeakReference<>(h5Page));
        }
        return contentView;
    }

    /**
     * Key in bizExtInfo whose presence alone marks an entry as an offline H5 package; its value is
     * never read.
     */
    private static String offlineH5Key = "CDP_OFFLINE_H5";

    /**
     * 是否是离线H5
     *
     * @param soi
     * @return
     */
    private static boolean isOfflineH5(SpaceObjectInfo soi) {
        // Returns false for a null entry or a null bizExtInfo.
        return soi != null && soi.bizExtInfo != null && soi.bizExtInfo.containsKey(offlineH5Key);
    }

    /**
     * 展示dialog组件,以及相应的数据埋点
     *
     * @param activity
     * @param spaceInfo
     * @param soi
     */
    static void showDialog(final Activity activity, final SpaceInfo spaceInfo, final SpaceObjectInfo soi) {
        // Shows a notice dialog for one entry and reports AdShow. It requires non-empty content
        // and at least one of the two button names; otherwise it logs and shows nothing.
        if (soi.bizExtInfo == null || (TextUtils.isEmpty(soi.bizExtInfo.get("CDP_DIALOG_ACTION_BTN_NAME"))
                && TextUtils.isEmpty(soi.bizExtInfo.get("CDP_CANCEL_ACTION_BTN_NAME")))
                || TextUtils.isEmpty(soi.content)) {
            AdLog.w("showDialog param null");
            return;
        }
        String title = soi.bizExtInfo.get("CDP_DIALOG_TITLE");
        String msg = soi.content;
        final String okBtnName = soi.bizExtInfo.get("CDP_DIALOG_ACTION_BTN_NAME");
        final String actionUrl = soi.actionUrl;

        final String noBtnName = soi.bizExtInfo.get("CDP_CANCEL_ACTION_BTN_NAME");

        final AUNoticeDialog dialog = new AUNoticeDialog(activity, title, msg,
                okBtnName, noBtnName, false);

        // The positive button runs the action only when one exists, then dismisses, and reports
        // AdClick with an action or AdClose without one.
        dialog.setPositiveListener(new AUNoticeDialog.OnClickPositiveListener() {
            @Override
            public void onClick() {
                AdLog.d("showDialog:" + "dialog click " + soi.objectId);

                if (!TextUtils.isEmpty(actionUrl)) {
                    AdMisc.executeAction(spaceInfo, soi, actionUrl);
                }

                dialog.dismiss();

                String behaviorType = "";
                if (TextUtils.isEmpty(actionUrl)) {
                    behaviorType = "AdClose";
                } else {
                    behaviorType = "AdClick";
                }
                AdSpaceBehaviorManager.getInstance()
                        .onUserBehaviorFeedback(behaviorType, spaceInfo.spaceCode,
                                soi.objectId);
            }
        });
        dialog.setNegativeListener(new AUNoticeDialog.OnClickNegativeListener() {

            @Override
            public void onClick() {
                AdLog.d("showDialog:" + "dialog close " + soi.objectId);
                dialog.dismiss();
                AdSpaceBehaviorManager.getInstance()
                        .onUserBehaviorFeedback("AdClose", spaceInfo.spaceCode,
                                soi.objectId);
            }
        });

        // Before showing, any view in the activity's content tagged with this space code is
        // removed, along with dialogs AdHelper still tracks for it, so each space code has at most
        // one active dialog.
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        View oldView = contentView.findViewWithTag(spaceInfo.spaceCode);
        if (oldView != null) {
            contentView.removeView(oldView);
        }

        AdHelper.removeDialogs(spaceInfo.spaceCode);
        // 强制单个活动窗口模式
        dialog.show();

        // The dialog is tracked through a weak reference, so this map alone does not keep it
        // alive.
        AdHelper.noticeDialogs.put(spaceInfo.spaceCode, new WeakReference<>(dialog));

        AdLog.d("showDialog:" + "dialog show " + soi.objectId);

        AdSpaceBehaviorManager.getInstance().onUserBehaviorFeedback("AdShow",
                spaceInfo.spaceCode, soi.objectId);

    }

    /**
     * Returns a plain colored view with no size of its own; callers supply 1-pixel layout params
     * to make it a line.
     */
    public static View getDividerLine(Context context) {
        if (context == null) {
            return null;
        }
        View view = new View(context);
        view.setBackgroundColor(Color.parseColor("#EDEDEE"));
        return view;
    }

    /**
     * Builds the color string used by the announcement view, in a form Color.parseColor accepts.
     * An empty color, or one Color.parseColor refuses, falls back to defaultColor. A 7-character
     * "#RRGGBB" value gets an alpha taken from bizMap[key], where the alpha is a fraction from 0
     * to 1. A 9-character value is returned as is. Any other length returns defaultColor, with no
     * alpha applied.
     */
    private static String calcColor(String color, Map<String, String> bizMap, String key, String defaultColor) {

        // An empty color is replaced by the default before trimming, so the trim and parse below
        // always get a string.
        if (StringUtils.isEmpty(color)) {
            color = defaultColor;
        }
        color = color.trim();
        // This parse only checks the value; an unreadable color is swapped for the default, which
        // is then processed the same way.
        try {
            Color.parseColor(color);
        } catch (Exception e) {
            color = defaultColor;
        }
        // Alpha is applied only to a 7-character "#RRGGBB" value with an entry under the key;
        // without that entry the color is returned unchanged.
        if (color.length() == 7) {

            if (bizMap == null || bizMap.get(key) == null) {
                return color;
            }

            String alpha = bizMap.get(key);
            try {

                // Converts a 0 to 1 fraction into a two-digit hex byte: 0.5 gives
                // Math.round(127.5) = 128, which is "80".
                double value = Double.parseDouble(alpha);
                long alpha255 = Math.round(value * 255);

                alpha = Long.toHexString(alpha255);

                // 0.02 gives 5, which is padded to "05". A value above about 1.002, such as 2
                // giving "1fe", or any negative value, gives a length other than 2 and throws, so
                // the color is returned without alpha.
                if (alpha.length() == 1) {
                    alpha = "0" + alpha;
                } else if (alpha.length() != 2) {
                    throw new Exception("alpha length illeagle");
                }

                // An alpha of zero is raised to full opacity, so 0 and 1 both produce an opaque
                // color.
                if ("00".equals(alpha)) {
                    alpha = "FF";
                }

                // For 0.5 and "#F76A24" this gives "#80F76A24"; upper-casing only changes letter
                // case.
                String argb = "#" + alpha + color.substring(1);
                argb = argb.toUpperCase();
                AdLog.d("calcColor" + " argb " + argb);
                return argb;

            } catch (Exception e) {
                AdLog.e("calcColor", e);
                return color;
            }

        } else if (color.length() == 9) {
            return color;
        }
        // Reached only for a parsable color whose length is neither 7 nor 9, such as a named
        // color, which is then replaced by the default.
        return defaultColor;
    }

    /**
     * Filled on first use by decodeBitmap and reused after that.
     */
    private static MultimediaImageProcessor imageProcessor;

    /**
     * Returns the decoded bitmap, or null for a null file or any Throwable, including a processor
     * that could not be found.
     */
    public static Bitmap decodeBitmap(File file) {
        if (file == null) {
            return null;
        }
        try {
            // The lookup runs only while the field is still null, so it is retried on later calls
            // after a failed lookup.
            if (imageProcessor == null) {
                imageProcessor = LauncherApplicationAgent.getInstance()
                        .getMicroApplicationContext()
                        .findServiceByInterface(MultimediaImageProcessor.class.getName());
            }
            return imageProcessor.decodeBitmap(file, new APDecodeOptions()).bitmap;
        } catch (Throwable e) {
            AdLog.e("decodeBitmap ", e);
        }
        return null;
    }

    /**
     * Copies only "extLogInfo" from the space's extInfo into the page bundle; nothing happens when
     * extInfo is null or lacks that key.
     */
    private static void setH5ExtInfo(Bundle bundle, SpaceInfo spaceInfo) {
        if (spaceInfo.extInfo == null) {
            return;
        }
        if (spaceInfo.extInfo.containsKey("extLogInfo")) {
            bundle.putString("extLogInfo", spaceInfo.extInfo.get("extLogInfo"));
            AdLog.d("setH5ExtInfo:" + bundle.get("extLogInfo") + "  bundle:" + bundle);
        }
    }


}
