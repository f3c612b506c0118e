/*
 * Supplies banner pages built from SpaceObjectInfo payloads, and keeps pages the pager destroys so
 * they can be reattached instead of rebuilt. getView either takes a cached view for a position or
 * builds one by content type, tagging it with its position. destroyItem reads that tag to put the
 * view back into its slot. The bitmap map and SpaceInfo set through the setters are passed to the
 * view builders, so they affect only pages built after they are set.
 */
package com.mpaas.cdp.ui.banner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alipay.mobile.antui.basic.banner.BannerView;
import com.mpaas.cdp.CdpContentEum;
import com.mpaas.cdp.impl.AdContent;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.util.AccessibilityUtil;
import com.mpaas.cdp.util.AdLog;

import java.util.List;
import java.util.Map;

/**
 * 广告信息处理
 */
public class AdBannerPagerAdapter extends BannerView.BaseBannerPagerAdapter {

    private static final String TAG = "BannerView";
    
    /**
     * One slot per item, sized when the adapter is created; positions past this length are built
     * fresh and never cached.
     */
    private View cachedViewItems[];

    private Map<String, Bitmap> drawMap;

    private ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    private SpaceInfo mSpaceInfo;


    public AdBannerPagerAdapter(BannerView bannerview, List<BannerView.BannerItem> items) {
        super(bannerview, items);
        cachedViewItems = new View[items.size()];
    }


    public Map<String, Bitmap> getDrawMap() {
        return drawMap;
    }

    public void setDrawMap(Map<String, Bitmap> drawMap) {
        this.drawMap = drawMap;
    }

    @Override
    public View getView(ViewGroup container, int position) {
        View view = null;
        if (cachedViewItems != null && position < cachedViewItems.length && cachedViewItems[position] !=
                null) {
            view = cachedViewItems[position];
            // Clearing the slot hands the view to the container, so a second getView for the same
            // position builds a new view instead of adding one view twice.
            cachedViewItems[position] = null;
            container.addView(view, layoutParams);
        } else {
            BannerView.BannerItem item = items.get(position);

            
            SpaceObjectInfo content = (SpaceObjectInfo) item.param;
            
            // The type checks run in sequence, so if more than one matched, the later builder's
            // view would replace the earlier one.
            if (CdpContentEum.isPicture(content.contentType)) {
                view = AdContent.getImgView((Activity) container.getContext(), content.getHrefUrl(), content, false, null, drawMap);
            }

            if (CdpContentEum.isLottie(content.contentType)) {
            
                view = AdContent.getLottieView((Activity) container.getContext(), mSpaceInfo, content);
            }
            
            if (CdpContentEum.URL.name().equalsIgnoreCase(content.contentType)) {
                view = AdContent.getWebViewByURL((Activity) container.getContext(), content.content, content, mSpaceInfo, true);
            }
            // An unknown content type, or a builder returning null, still yields a blank
            // ImageView, so the pager always gets a page.
            if (view == null) {
                view = new ImageView(container.getContext());
                AdLog.e("AdBannerPagerAdapter imageView null");
            }
            container.addView(view, layoutParams);
            if (!TextUtils.isEmpty(item.contentDesc)) {
                view.setContentDescription(item.contentDesc);
            }
            AccessibilityUtil.setDisable(view);
            // destroyItem reads this position tag to find the cache slot.
            view.setTag(position);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            View view = (View) object;
            container.removeView(view);
            // Unboxing fails for a view without an Integer tag; the catch below logs that instead
            // of throwing out of the pager.
            int realPos = (int)view.getTag();
            if (cachedViewItems != null && realPos < cachedViewItems.length) {
                cachedViewItems[realPos] = view;
            }
        } catch (Exception e) {
            Log.e(TAG, "destroyItem", e);
        }
    }

    public SpaceInfo getSpaceInfo() {
        return mSpaceInfo;
    }

    public void setSpaceInfo(SpaceInfo spaceInfo) {
        this.mSpaceInfo = spaceInfo;
    }
}
