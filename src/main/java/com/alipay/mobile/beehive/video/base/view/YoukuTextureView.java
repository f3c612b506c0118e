/*
 * Measures a texture view to the largest size with the video's aspect ratio that fits inside a
 * parent size supplied by its container. setVideoSize and setParentSize store their sizes and
 * request layout, and onMeasure combines them, keeping the full parent size when the two aspect
 * ratios are nearly equal.
 */
package com.alipay.mobile.beehive.video.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.alipay.mobile.beehive.utils.LogUtils;

public class YoukuTextureView extends TextureView {
    private int videoWidth;
    private int videoHeight;
    private int parentWidth;
    private int parentHeight;

    public YoukuTextureView(Context context) {
        super(context);
    }

    public YoukuTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YoukuTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoSize(int w,  int h){
        LogUtils.debug("[YoukuVideoPlayView]YoukuTextureView", "setVideoSize, size=" + w + "x" + h);
        videoWidth = w;
        videoHeight = h;
        requestLayout();
        if (!isInLayout()){
            requestLayout();
        }
    }

    /**
     * Called from the container's onMeasure on every pass, and the stored values are read by this
     * view's next onMeasure.
     */
    public void setParentSize(int parentW, int parentH){
        parentWidth = parentW;
        parentHeight = parentH;
        if (!isInLayout()){
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // While either video dimension is zero, these defaults are kept: the spec size, or the
        // video size under an UNSPECIFIED spec.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        int w = videoWidth;
        int h = videoHeight;
        if (w > 0 && h > 0){
            width = parentWidth;
            height = parentHeight;
            // diff divided by (parentHeight * h) equals parentWidth/parentHeight minus w/h, so a
            // gap of at most 0.01 keeps the full parent size.
            float diff = parentWidth * h - w * parentHeight;
            float total = parentHeight * h * 0.01f;
            if (diff <= total && diff >= -total){
                width = parentWidth;
                height = parentHeight;
            }else{
                // fit the video's aspect ratio inside the parent, keeping even dimensions
                if (w * height < h * width){
                    width = w * height / h;
                }else if (w * height > h * width){
                    height = h * width / w;
                }
                if (width % 2 == 1){
                    width = width - 1;
                }
                if (height % 2 == 1){
                    height = height - 1;
                }
            }
        }
        setMeasuredDimension(width, height);
    }
}
