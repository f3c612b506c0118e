/*
 * Shows an ad as a draggable floating view laid over an Activity's content area. init stores the
 * space and object data, picks a Lottie or image renderer, creates the content view and starts
 * loading it; show runs on the UI thread only when that load reports success. show skips non-main
 * activities and pages that already hold a view tagged with the same space code. It then sizes and
 * places the view, attaches drag handling and reports the display. After a drag the view slides to
 * whichever side edge its centre is nearer, and a tap runs the ad's action URL.
 */
package com.mpaas.cdp.ui.floatview;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alipay.mobile.antui.basic.AUFrameLayout;
import com.alipay.mobile.antui.utils.DensityUtil;
import com.mpaas.cdp.CdpConstant;
import com.mpaas.cdp.biz.misc.AdMisc;
import com.mpaas.cdp.biz.transport.AdExecutorService;
import com.mpaas.cdp.impl.AdHelper;
import com.mpaas.cdp.impl.AdSpaceBehaviorManager;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.ui.layer.AbstractLayer;
import com.mpaas.cdp.ui.layer.substance.ILayoutContent;
import com.mpaas.cdp.ui.layer.substance.ILayoutContentLoadCallback;
import com.mpaas.cdp.ui.layer.substance.SubstanceCreator;
import com.mpaas.cdp.util.AdLog;

import java.util.Map;

public class AdFloatView extends AUFrameLayout {
    /**
     * Subtracted from the bottom bound in raw pixels, while TOP_PADDING is converted from dp
     * before use.
     */
    private static final int BOTTOEM_PADDING = 80;
    private static final int TOP_PADDING = 72;
    public static final int LOTTIE_WIDTH = 144;
    public static final int LOTTIE_HEIGHT = 144;
    private SpaceObjectInfo mAdObjectInfo;
    private SpaceInfo mSpaceInfo;
    private View imageView;
    /**
     * Size in pixels, filled in by show before initTouchMoveDetector reads it for the drag bounds.
     */
    int floatViewHeight;
    int floatViewWidth;
    private String mTraceId;
    private Context mContext;
    private ILayoutContent mILayoutContent;
    protected AbstractLayer.ResType resType;


    public AdFloatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    public AdFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public AdFloatView(Context context) {
        super(context);
        this.mContext = context;
    }

    public void init(String traceId, SpaceInfo spaceInfo, SpaceObjectInfo spaceObjectInfo, Map<String, Bitmap> drawMap) {
        this.mSpaceInfo = spaceInfo;
    
        this.mAdObjectInfo = spaceObjectInfo;
        this.mTraceId = traceId;
        // Only the exact Lottie content-type constant selects the Lottie renderer; every other
        // type, including a different letter case, is handled as an image.
        resType = TextUtils.equals(spaceObjectInfo.contentType, CdpConstant.CONTENT_TYPE_LOTTIE) ?
                AbstractLayer.ResType.LOTTIE : AbstractLayer.ResType.IMAGE;
    
        initView(drawMap);
    
    }

    private void initView(Map<String, Bitmap> drawMap) {
    
        // An Activity is required because show and the drag setup look up the content view and
        // cast the context to Activity.
        if (!(mContext instanceof Activity)) {
            throw new IllegalArgumentException("AdFloatView must use activity context");
        }
    
        mILayoutContent = SubstanceCreator.create(resType, true);
        mILayoutContent.setBitmapCache(drawMap);
        imageView = mILayoutContent.createView(mContext, mSpaceInfo, mAdObjectInfo);
        // This plain click listener is replaced by the touch listener once the view is shown.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onImageClick(v);
            }
        });
        addView(imageView);

        // Showing waits on this load: show runs only from its success callback.
        loadImage(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    private void onImageClick(View v) {
        // Only an object with an action URL runs the action and reports an AdClick; taps on other
        // objects only log.
        if (mAdObjectInfo != null && !TextUtils.isEmpty(mAdObjectInfo.actionUrl)) {
            AdMisc.executeAction(this.mSpaceInfo,
                    this.mAdObjectInfo, this.mAdObjectInfo.actionUrl);
            AdSpaceBehaviorManager.getInstance().onUserBehaviorFeedback("AdClick", this.mSpaceInfo.spaceCode, this.mAdObjectInfo.objectId);
        }
        AdLog.d("AdFloatView clicked!objectid:" + mAdObjectInfo.objectId);
    }

    /**
     * 初始化事件处理
     */
    private void initTouchMoveDetector() {
        TouchMoveDetector tm = new TouchMoveDetector(new TouchMoveDetector.Callback() {
            @Override
            public void onPressDown(View v, MotionEvent motionEvent) {
    
            }

            @Override
            public void onClick(View v) {
                onImageClick(v);
            }

            @Override
            public void onLongClick(View v, MotionEvent motionEvent) {
    
            }

            @Override
            public void onRelease(View v, MotionEvent motionEvent) {
                // Snap example: with screen width 1080, view width 144 and x 700, the centre is
                // 772, which is past 540, so leftMargin animates to 936 (flush right); a centre at
                // or left of 540 animates to 0.
                float centerX = AdFloatView.this.getX() + AdFloatView.this.getWidth() / 2;
                int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
                if (centerX > screenWidth / 2) {
                    ViewGroup.MarginLayoutParams rParams = (ViewGroup.MarginLayoutParams) AdFloatView.this.getLayoutParams();
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(rParams.leftMargin, screenWidth - AdFloatView.this.getWidth());
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            ViewGroup.MarginLayoutParams rParams = (ViewGroup.MarginLayoutParams) AdFloatView.this.getLayoutParams();
                            rParams.leftMargin = (int) animation.getAnimatedValue();
                            AdFloatView.this.setLayoutParams(rParams);
                            AdFloatView.this.invalidate();
                        }
                    });
                    valueAnimator.setDuration(500);
                    valueAnimator.start();
                } else {
                    ViewGroup.MarginLayoutParams rParams = (ViewGroup.MarginLayoutParams) AdFloatView.this.getLayoutParams();
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(rParams.leftMargin, 0);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            ViewGroup.MarginLayoutParams rParams = (ViewGroup.MarginLayoutParams) AdFloatView.this.getLayoutParams();
                            rParams.leftMargin = (int) animation.getAnimatedValue();
                            AdFloatView.this.setLayoutParams(rParams);
                            AdFloatView.this.invalidate();
                        }
                    });
                    valueAnimator.setDuration(500);
                    valueAnimator.start();
                }
            }

            @Override
            public void onMove(View v, MotionEvent motionEvent, int deltedX, int deltedY) {

            }
        });

        Rect rect = new Rect();

        // If the content view holds a tab bar, maxY is lowered by its height so the view cannot be
        // dragged over it.
        View tabView = ((Activity) mContext).findViewById(android.R.id.content).findViewById(android.R.id.tabs);

        ((Activity) mContext).findViewById(android.R.id.content)
                .getDrawingRect(rect);
        int maxY = rect.bottom - floatViewHeight - BOTTOEM_PADDING - (tabView == null ? 0 : tabView.getHeight());
        int minY = DensityUtil.dip2px(mContext, TOP_PADDING);
        // Horizontal bounds run from the content rect's left to its right minus the view width, so
        // the view cannot be dragged past either side.
        tm.setBorder(rect.left, rect.right - floatViewWidth, minY, maxY);
        // Taps are now recognised by the detector, which calls onImageClick itself.
        imageView.setOnClickListener(null);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The parent passed here is this float view, whose margins the detector changes,
                // so a drag moves the whole float view rather than the inner content view.
                View p = (View) v.getParent();
                return tm.onTouch(v, event, p);
            }
        });
    
    }


    /**
     * The reported content size is ignored; show is posted through the executor's UI-thread method
     * because it changes the view hierarchy.
     */
    protected void loadImage(int width, int height) {
        mILayoutContent.loadImage(width, height, imageView, this.mAdObjectInfo.getHrefUrl(), new ILayoutContentLoadCallback() {
            @Override
            public void onSuccess(AbstractLayer.ContentSize contentRealSize) {
                AdExecutorService.getInstance().excuteOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        show();
                    }
                });
            }
        });
    }

    void show() {
        if (!AdHelper.checkMainActivity((Activity) mContext, mSpaceInfo)) {
            return;
        }
        // 当前页面已添加同一广告位的悬浮窗时不再重复添加
        ViewGroup parentView = (ViewGroup) ((Activity) mContext).findViewById(android.R.id.content);
        if (parentView.findViewWithTag(mSpaceInfo.spaceCode) != null) {
            return;
        }
        // This tag is what the duplicate check above finds on a later call for the same space.
        this.setTag(mSpaceInfo.spaceCode);


        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;

        // Both sides take mSpaceInfo.height; a value of zero or less falls back to 144 px.
        floatViewHeight = mSpaceInfo.height;
        floatViewWidth = mSpaceInfo.height;
        if (floatViewHeight <= 0) {
            floatViewHeight = LOTTIE_HEIGHT;
        }
        if (floatViewWidth <= 0) {
            floatViewWidth = LOTTIE_WIDTH;
        }

        // Must run after the size is set, since the drag bounds subtract floatViewWidth and
        // floatViewHeight.
        initTouchMoveDetector();
        // The view is attached only when the content view is a FrameLayout; otherwise nothing is
        // added, but the show is still recorded and reported below.
        if (parentView instanceof FrameLayout) {
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(floatViewWidth, floatViewHeight);
            param.gravity = Gravity.NO_GRAVITY;
            // Example on a 1080×1920 screen with a 144-pixel view: a top-right buoy location gives
            // topMargin 320 and leftMargin 936.
            param.topMargin = AdFloatViewLocation.locationTop(screenHeight, mSpaceInfo.location);
            param.leftMargin = AdFloatViewLocation.locationLeft(screenWidth, floatViewWidth, mSpaceInfo.location);
            parentView.addView(this, param);
            if (parentView.isDirty()) {
                parentView.invalidate();
            }
        }

        //记录最后一次添加的View。
        AdHelper.recordLastFloatViewInMainActivity((Activity) mContext, this);
        AdLog.d("AdFloatView show!objectid:" + mAdObjectInfo.objectId + ", width: " + floatViewWidth + ", height: " + floatViewHeight);
        AdSpaceBehaviorManager.getInstance().onUserBehaviorFeedback("AdShow", mSpaceInfo.spaceCode, mAdObjectInfo.objectId);

        FloatViewManager.ShowingFloatViewInfo info = new FloatViewManager.ShowingFloatViewInfo();
        info.spaceInfo = mSpaceInfo;
        FloatViewManager.addShowingInfo(mSpaceInfo.spaceCode, info);



    }

    /**
     * 判断是否是新节点
     */
    public boolean isNewSpaceInfo(SpaceInfo targetSpace) {

        // A null current space counts as new for any non-null target; otherwise SpaceInfo.equals
        // decides, so a null target is reported as new.
        if (mSpaceInfo == null) {
            return targetSpace != null;
        } else {
            return !mSpaceInfo.equals(targetSpace);
        }
    }


    /**
     * Sends the same AdShow feedback as show, without adding or moving the view.
     */
    public void notifyHasShowed() {
        AdLog.d("layer notifyHasShowed!objectid:" + mAdObjectInfo.objectId);
        AdSpaceBehaviorManager.getInstance().onUserBehaviorFeedback("AdShow",
                mSpaceInfo.spaceCode, mAdObjectInfo.objectId);

    }
}
