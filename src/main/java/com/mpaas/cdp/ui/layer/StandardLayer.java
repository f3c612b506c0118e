/*
 * Builds a popup layer that centres the ad content in a RelativeLayout, with the close button in a
 * vertical container placed directly above it, and attaches the layer to the activity's
 * android.R.id.content view. The constructor wires the views, click handlers and accessibility,
 * then starts loading the resource. show() later sizes the content from the LAYER_SCREEN_PER ratio
 * and contentRealSize. It tags the layer with the space code to refuse a duplicate, and it
 * registers a layout listener that closes the layer when the content sits too near the top of the
 * screen.
 */
package com.mpaas.cdp.ui.layer;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alipay.mobile.antui.utils.DensityUtil;
import com.alipay.mobile.beehive.util.DisplayMetricsUtil;
import com.mpaas.cdp.impl.AdHelper;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.R;
import com.mpaas.cdp.util.AdLog;

public class StandardLayer extends AbstractLayer {

    /**
     * These params are kept as fields so that calcHeight can change their width and height after
     * initView has already added the views with them.
     */
    RelativeLayout.LayoutParams closeContainerParam;
    RelativeLayout.LayoutParams imgParam;

    /**
     * A fixed id lets the close container's RelativeLayout.ABOVE rule refer to contentView.
     */
    private final int CONTENTVIEW_ID = 1000001;

    /**
     * Both values are in dp and converted with DensityUtil.dip2px. 27 is the close button's width
     * and its height, and 24 is the bottom margin between the button and the content.
     */
    final int STANDARD_CLOSE_BTN_WIDTH = 27;
    final int STANDARD_CLOSE_LINE_HEIGHT = 24;

    public StandardLayer(Activity ctx, SpaceInfo spaceInfo, SpaceObjectInfo spaceObjectInfo) {
        super(ctx, spaceInfo, spaceObjectInfo);
        initView();
    }

    /**
     * 初始化 View
     */
    private void initView() {
        closeBtn.setImageResource(R.drawable.mcdp_native_close_btn);
        final LinearLayout.LayoutParams closeBtnParam = new LinearLayout.LayoutParams(DensityUtil.dip2px(ctx, STANDARD_CLOSE_BTN_WIDTH), DensityUtil.dip2px(ctx, STANDARD_CLOSE_BTN_WIDTH));
        closeBtnParam.bottomMargin = DensityUtil.dip2px(ctx, STANDARD_CLOSE_LINE_HEIGHT);
        closeBtnParam.gravity = Gravity.RIGHT;

        LinearLayout closeContainer = new LinearLayout(ctx);
        closeContainer.setOrientation(LinearLayout.VERTICAL);
        closeContainer.addView(closeBtn, closeBtnParam);

        contentView.setId(CONTENTVIEW_ID);
        imgParam = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imgParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(contentView, imgParam);

        closeContainerParam = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeContainerParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        closeContainerParam.addRule(RelativeLayout.ABOVE, CONTENTVIEW_ID);
        this.addView(closeContainer, closeContainerParam);

        setClickClose(closeBtn);
        setClickJump(contentView);

        setAccessibility();

        // Loading starts only after contentView has been added and its click handler set.
        loadRes(Integer.MAX_VALUE,Integer.MAX_VALUE);

    }

    /**
     * 仅支持 AdHelper.MAIN_ACTIVITY 上使用
     */
    @Override
    boolean show() {
        // Returns false without attaching anything when AdHelper.checkMainActivity rejects this
        // activity and space.
        if (!AdHelper.checkMainActivity(ctx, spaceInfo)) {
            return false;
        }
        // Sizes are computed before the layer is attached, so its first layout already uses them.
        calcHeight();
        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // 检查layer边界：top 离屏幕顶部过近时关闭 layer
                Rect rect = new Rect();
                contentView.getGlobalVisibleRect(rect);
                AdLog.d("StandardLayer contentView rect:" + rect);
                // The threshold is 28dp + 28dp = 56dp, which is 168 px at density 3. If the
                // content's visible top is above that, there is no room left for the close button,
                // so the layer closes itself.
                int closeBtnLen = DensityUtil.dip2px(ctx, 28) + DensityUtil.dip2px(ctx, 28);
                if (rect.top < closeBtnLen) {
                    AdLog.w("StandardLayer contentView.top invalid, close layer");
                    close();
                }
            }
        });

        ViewGroup parentView = (ViewGroup) ctx.findViewById(android.R.id.content);
        // If a view tagged with the same spaceCode is already under the content root, no second
        // layer for that space is added.
        if (parentView.findViewWithTag(spaceInfo.spaceCode) != null) {
            return false;
        }
        setTag(spaceInfo.spaceCode);
        parentView.addView(this);
        AdHelper.recordLastPopupAdInMainActivity(ctx, this);
        return true;
    }

    /**
     * 控制图片(叠加)总高，以免超出屏幕
     * 叠加图片高度超出屏幕比例 略特殊，统一缩小ContentView的宽度来实现
     */
    private void calcHeight(){
        try {
            // LAYER_SCREEN_PER defaults to "1", the full screen width. Example: a 1080 px screen
            // with per 0.8 gives contentWidth 864, and a 600x900 real size then gives height
            // 900*864/600 = 1296.
            double per = Double.parseDouble(SpaceObjectInfo.bizExtInfo(spaceObjectInfo, "LAYER_SCREEN_PER", "1"));//LAYER_SCREEN_PER  0~1 比例
            int windowContentWidth =   DisplayMetricsUtil.getWidthPixels(ctx);
            int contentWidth = (int) (windowContentWidth * per);
            double tmpY = (double)contentRealSize.height* 1.0 * contentWidth / contentRealSize.width;//计算出相同比例的高度
            int contentHeight = (int)tmpY;
            imgParam.width = contentWidth;
            imgParam.height = contentHeight;
            closeContainerParam.width = contentWidth;
            // A zero width, for example from per 0, falls back to WRAP_CONTENT for both the image
            // and the close container.
            if (contentWidth == 0) {
                imgParam.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                closeContainerParam.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            }
            // A zero computed height, for example when the recorded real height is 0, falls back
            // to WRAP_CONTENT.
            if (contentHeight == 0) {
                imgParam.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            }
            AdLog.d("StandardLayer contentSize:" + contentWidth + " " + contentHeight);

        } catch (Exception e) {
            // If LAYER_SCREEN_PER is not numeric, parsing fails before any param is changed, so
            // the WRAP_CONTENT params from initView stay in place.
            AdLog.e("StandardLayer",e);
        }
    }
}
