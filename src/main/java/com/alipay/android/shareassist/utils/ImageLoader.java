/*
 * Binds one URL to one ImageView at a requested size. loadImage asks the host's ImageLoaderService
 * to fetch the image under the business name "share" and sets the bitmap on the view when the load
 * finishes. The other callbacks are left empty.
 */
package com.alipay.android.shareassist.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.framework.service.common.ImageLoaderListener;
import com.alipay.mobile.framework.service.common.ImageLoaderService;

/** Shows an image URL in an image view, through the host's image loader. */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class ImageLoader {

    private final String mUrl;
    private final ImageView mImageView;
    private final int mWidth;
    private final int mHeight;

    /** A width or height of 0 or less keeps the image's own size. */
    public ImageLoader(String url, ImageView imageView, int width, int height) {
        mUrl = url;
        mImageView = imageView;
        mWidth = width;
        mHeight = height;
    }

    /** The view keeps what it shows when the image cannot be loaded. */
    public void loadImage() {
        ImageLoaderService service = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(ImageLoaderService.class.getName());
        // The service from findServiceByInterface is used without a null check, so it must be
        // registered before loadImage runs. Width and height are passed to startLoad as given.
        service.startLoad("share", null, mUrl, new ImageLoaderListener() {
            @Override
            public void onPreLoad(String agentKey) {
            }

            @Override
            public void onPostLoad(String agentKey, Bitmap bitmap) {
                mImageView.setImageBitmap(bitmap);
            }

            @Override
            public void onFailed(String agentKey, int errorCode, String msg) {
            }

            @Override
            public void onProgressUpdate(String agentKey, double progressRatio) {
            }

            @Override
            public void onCancelled(String agentKey) {
            }
        }, mWidth, mHeight);
    }
}
