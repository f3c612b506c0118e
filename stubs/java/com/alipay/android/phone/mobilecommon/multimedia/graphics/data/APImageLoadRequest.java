// Stand-in for the multimedia SDK's request to load an image (a path, URL or id) into a view.
package com.alipay.android.phone.mobilecommon.multimedia.graphics.data;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback;

public class APImageLoadRequest {
    public ImageView imageView;
    public int width;
    public int height;
    public String path;
    /** Shown when the image cannot be loaded. */
    public Drawable defaultDrawable;
    public String businessId;
    public APImageDownLoadCallback callback;
    private String bizType;

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }
}
