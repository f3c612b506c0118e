/*
 * Displays a static image in a rounded-corner ImageView, loading hrefUrl asynchronously through
 * the beehive ImageWorker at the requested width and height. On success the drawable is set on the
 * UI thread through AdExecutorService. The callback then receives the bitmap's real size, but only
 * while the context is still usable. Start, progress, failure and cancel events are ignored, so a
 * failed load never reaches the callback. The bitmap cache passed to setBitmapCache is not kept.
 */
package com.mpaas.cdp.ui.layer.substance;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.alipay.mobile.beehive.util.image.ImageWorker;
import com.alipay.mobile.beehive.util.image.ImageWorkerCallback;
import com.mpaas.cdp.biz.transport.AdExecutorService;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.ui.APRoundAngleImageView;
import com.mpaas.cdp.ui.layer.AbstractLayer;
import com.mpaas.cdp.util.AdLog;

import java.util.Map;

public class ImgLayoutContent implements ILayoutContent {
    @Override
    public void setBitmapCache(Map<String, Bitmap> bitmapCacheMap) {

    }

    @Override
    public View createView(Context ctx, SpaceInfo spaceInfo, SpaceObjectInfo spaceObjectInfo) {
        ImageView imgView = new APRoundAngleImageView(ctx);
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imgView;
    }

    @Override
    public void loadImage(int width, int height, View contentView, final String hrefUrl,final ILayoutContentLoadCallback iLayoutContentLoadCallback) {
        // A one-element array lets the anonymous Runnable clear the context reference while the
        // variable itself stays final.
        final Context[] ctx = {contentView.getContext()};
        final ImageView imgView = (ImageView) contentView;
        try {
            ImageWorkerCallback callback =  new ImageWorkerCallback() {
                @Override
                public void onStart(String source) {
                }
                @Override
                public void onProgress(String source, double progress) {
                }
                @Override
                public void onSuccess(final String source, final BitmapDrawable bitmapDrawable) {
                    AdExecutorService.getInstance().excuteOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                imgView.setImageDrawable(bitmapDrawable);
                                // A non-Activity context always passes; an Activity passes only
                                // when it is not finishing. The drawable is set before this check,
                                // so the image appears even when the callback is skipped.
                                if (ctx[0] != null && (!(ctx[0] instanceof Activity) || !((Activity) ctx[0]).isFinishing())) {
                                    if(iLayoutContentLoadCallback != null){
                                        AbstractLayer.ContentSize contentRealSize = new AbstractLayer.ContentSize();
                                        contentRealSize.width = bitmapDrawable.getBitmap().getWidth();
                                        contentRealSize.height = bitmapDrawable.getBitmap().getHeight();
                                        iLayoutContentLoadCallback.onSuccess(contentRealSize);
                                    }
                                } else {
                                    AdLog.d("layer show failed,activity finished");
                                    // Once cleared, any later success from this same load also
                                    // sees null and skips the callback.
                                    ctx[0] = null;
                                }
                            } catch (Exception e) {
                                AdLog.e("layer show error ",e);
                            }
                        }
                    });
                }
                @Override
                public void onFailure(String source, int code, String msg) {
                }
                @Override
                public void onCancel(String source) {
                }

            };
            // ImageWorker is created with the context captured before any clearing could happen.
            ImageWorker  render  = new ImageWorker(ctx[0]);
            render.loadImage(hrefUrl, callback,width,height);
            AdLog.d("AbstractLayer.loadImage path:" + hrefUrl + " " + width + " " + height);
        } catch (Exception e) {
           // This only catches exceptions from setting up or starting the load; errors inside the
           // UI Runnable are caught there.
           AdLog.w("layer imgload error:"+e);
        }
    }
}
