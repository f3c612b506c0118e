/*
 * Shows image content in an APMGifView, taking the image for hrefUrl from one of three sources.
 * The first is a bitmap already in the shared cache map. The second is a local file played as an
 * animation when the map holds an "isGif_"-prefixed key for the URL. The third is a local file
 * decoded into a bitmap. Every successful path reports the content size through the callback
 * synchronously, and when no local file exists the method only logs.
 */
package com.mpaas.cdp.ui.layer.substance;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alipay.multimedia.widget.APMGifView;
import com.mpaas.cdp.biz.misc.AdMisc;
import com.mpaas.cdp.impl.AdContent;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.ui.layer.AbstractLayer;
import com.mpaas.cdp.util.AdLog;

import java.io.File;
import java.util.Map;

public class GifImgLayoutContent implements ILayoutContent {
    /**
     * Holds bitmaps keyed by hrefUrl plus "isGif_" + hrefUrl marker keys. When it is null, both
     * the cache path and the animation path are skipped.
     */
    private Map<String, Bitmap> mBitmapCacheMap;

    @Override
    public void setBitmapCache(Map<String, Bitmap> bitmapCacheMap) {
        mBitmapCacheMap = bitmapCacheMap;
    }

    @Override
    public View createView(Context ctx, SpaceInfo spaceInfo, SpaceObjectInfo spaceObjectInfo) {
        APMGifView gifView = new APMGifView(ctx);
        gifView.setScaleType(ImageView.ScaleType.FIT_XY);
        return gifView;
    }

    /**
     * width and height are only logged here, never used for sizing.
     */
    @Override
    public void loadImage(int width, int height, View contentView, final String hrefUrl,
                          ILayoutContentLoadCallback iLayoutContentLoadCallback) {
        final Context ctx = contentView.getContext();
        final APMGifView imgView = (APMGifView) contentView;
        try {
            String localPath;
            // The in-memory map is consulted before any disk lookup.
            if (mBitmapCacheMap != null && mBitmapCacheMap.get(hrefUrl) != null) {
                Bitmap bitmap = mBitmapCacheMap.get(hrefUrl);
                imgView.setImageBitmap(bitmap);
                AdLog.d("getImgView,use cache bitmap");
                if (iLayoutContentLoadCallback != null) {
                    AbstractLayer.ContentSize contentRealSize = new AbstractLayer.ContentSize();
                    contentRealSize.width = bitmap.getWidth();
                    contentRealSize.height = bitmap.getHeight();
                    iLayoutContentLoadCallback.onSuccess(contentRealSize);
                }
            } else if (!TextUtils.isEmpty(localPath = AdMisc.getImageLocalPathCache(hrefUrl))) {
                Bitmap bitmap = null;
                File file = new File(localPath);
                AdLog.d("img localPath " + localPath);
                // Only the presence of the marker key matters, not its value.
                if (mBitmapCacheMap != null && mBitmapCacheMap.containsKey("isGif_" + hrefUrl)) {
                    imgView.init(localPath);
                    imgView.startAnimation();
                    AdLog.d("getImgView,isGif");
                } else {
                    bitmap = AdContent.decodeBitmap(file);
                    imgView.setImageBitmap(bitmap);
                    AdLog.w("getImgView,decode bitmap");
                }
                if (iLayoutContentLoadCallback != null) {
                    AbstractLayer.ContentSize contentRealSize = new AbstractLayer.ContentSize();
                    // In the animation branch bitmap stays null, so the reported ContentSize keeps
                    // its unset width and height.
                    if (bitmap != null) {
                        contentRealSize.width = bitmap.getWidth();
                        contentRealSize.height = bitmap.getHeight();
                    }
                    iLayoutContentLoadCallback.onSuccess(contentRealSize);
                }
            } else {
                AdLog.e("getImgView is empty  url=" + hrefUrl);
            }

            AdLog.d("AbstractLayer.loadImage path:" + hrefUrl + " " + width + " " + height);
        } catch (Exception e) {
            // An exception from the lookup, the decode or the callback is logged as a warning; if
            // it is thrown before onSuccess, the callback is never told.
            AdLog.w("layer imgload error:" + e);
        }
    }

}
