/*
 * Hosts a single video TextureView and sizes it for one of two scale modes. createTextureView
 * replaces any children with a fresh YoukuTextureView, and setVideoSize forwards the video's pixel
 * size to it. Each measure pass records the container's spec size and hands it to the child before
 * measuring, so the child can shrink to the video's aspect ratio inside it. Layout then centers
 * the child. In fill mode it animates scaleX/scaleY up until the child covers the container, and
 * in contain mode it animates any leftover scale back to 1.
 */
package com.alipay.mobile.beehive.video.base.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.alipay.mobile.beehive.utils.LogUtils;

public class YoukuContainerView extends FrameLayout {
    public static final String MODE_CONTAIN = "contain";
    public static final String MODE_FILL = "fill";
    private Context context;
    /**
     * Read only in onLayout, so setCenterCropped and setAutoFitCenter take effect at the next
     * layout pass rather than immediately.
     */
    private String scaleMode = MODE_CONTAIN;
    private int parentWidth;
    private int parentHeight;
    /**
     * Scale last given to the child by onLayout. Each new animation starts from it, and it is set
     * to the target as soon as the animation starts, not when it ends.
     */
    private float currentScale = 1.0f;
    private YoukuTextureView textureView;

    public YoukuContainerView(Context context) {
        super(context);
        initContext(context);
    }

    public YoukuContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public YoukuContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context);
    }

    private void initContext(Context context){
        this.context = context;
    }

    public void setCenterCropped(){
        LogUtils.debug("[YoukuVideoPlayView]YoukuContainerView", "setCenterCropped");
        this.scaleMode = MODE_FILL;
    }

    public void setAutoFitCenter(){
        LogUtils.debug("[YoukuVideoPlayView]YoukuContainerView", "setAutoFitCenter");
        this.scaleMode = MODE_CONTAIN;
    }

    /**
     * Does nothing until createTextureView has been called.
     */
    public void setVideoSize(int width, int height){
        if (textureView != null){
            textureView.setVideoSize(width, height);
        }
    }

    /**
     * Existing children are removed first, so after this call the new texture view is the only
     * child, which onLayout reads at index 0.
     */
    public TextureView  createTextureView(){
        if (getChildCount() > 0){
            this.removeAllViews();
        }
        textureView = new YoukuTextureView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(textureView, params);
        return textureView;
    }

    public TextureView getTextureView(){
        return textureView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Stored whatever the spec mode, because onLayout's fill ratios are computed from these
        // values.
        parentWidth = width;
        parentHeight = height;
        if (textureView != null){
            // Must run before super.onMeasure, which measures the child, because the child's
            // onMeasure reads this parent size.
            textureView.setParentSize(width, height);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (getChildCount() <= 0){
            return;
        }
        View child = this.getChildAt(0);
        if (child == null){
            return;
        }
        if (child instanceof YoukuTextureView){
            int childW = child.getMeasuredWidth();
            int childH = child.getMeasuredHeight();

            // center the child within this container (child coordinates are relative to this view)
            int l = (getMeasuredWidth() - childW) / 2;
            int t = (getMeasuredHeight() - childH) / 2;
            child.layout(l, t, l + childW, t + childH);

            if (MODE_FILL.equalsIgnoreCase(scaleMode)){

            // diff divided by (childH * parentHeight) equals childW/childH minus
            // parentWidth/parentHeight, so the check below accepts aspect ratios that differ by at
            // most 0.01.
            float diff = parentHeight * childW - parentWidth * childH;
            float total = childH * parentHeight * 0.01f;
            // aspect ratios match within 1%: no extra scaling needed
            if (diff <= total && diff >= - total){
                // Each scale change is a 10 ms pair of scaleX and scaleY animations starting from
                // currentScale, so both axes scale together.
                AnimatorSet scaleAnimation = new AnimatorSet();
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(child, "scaleX", currentScale, 1.0f).setDuration(10);
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(child, "scaleY", currentScale, 1.0f).setDuration(10);
                scaleAnimation.play(scaleXAnimator).with(scaleYAnimator);
                scaleAnimation.start();
                currentScale = 1.0f;
                return;
            }

            AnimatorSet scaleAnimation = new AnimatorSet();
            float ratio;
            // When the child is relatively narrower than the container, width is scaled to fill;
            // otherwise height is. Example: container 1080x1920 and child 1080x608 give 1080*1920,
            // which is not below 608*1080, so ratio = 1920/608 ≈ 3.16. The scaled child, about
            // 3413x1920, then covers the container with its sides cropped.
            if (childW * parentHeight < childH * parentWidth){
                ratio = parentWidth * 1.0f / childW;
            }else{
                ratio = parentHeight * 1.0f / childH;
            }
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(child, "scaleX", currentScale, ratio).setDuration(10);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(child, "scaleY", currentScale, ratio).setDuration(10);
            scaleAnimation.play(scaleXAnimator).with(scaleYAnimator);
            scaleAnimation.start();
            currentScale = ratio;

            }else if (currentScale != 1.0f){
                // Contain mode: any earlier fill scale is animated back to 1.
                AnimatorSet scaleAnimation = new AnimatorSet();
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(child, "scaleX", currentScale, 1.0f).setDuration(10);
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(child, "scaleY", currentScale, 1.0f).setDuration(10);
                scaleAnimation.play(scaleXAnimator).with(scaleYAnimator);
                scaleAnimation.start();
                currentScale = 1.0f;
            }
        }
    }
}
