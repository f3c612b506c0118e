// Stand-in for the DingTalk share SDK's image object: image bytes (PNG, so the caller may recycle
// the bitmap), an image URL or a local image path.
package com.android.dingtalk.share.ddsharemodule.message;

import android.graphics.Bitmap;

public class DDImageMessage implements DDMediaMessage.IMediaObject {
    public byte[] mImageData;
    public String mImageUrl;
    public String mImagePath;

    public DDImageMessage() {
    }

    public DDImageMessage(Bitmap bitmap) {
        mImageData = DDMediaMessage.png(bitmap);
    }
}
