// Stand-in for the DingTalk share SDK's message: a media object with its title, text and
// thumbnail (kept as PNG bytes, so the caller may recycle the bitmap).
package com.android.dingtalk.share.ddsharemodule.message;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

public class DDMediaMessage implements Serializable {
    public IMediaObject mMediaObject;
    public String mTitle;
    public String mContent;
    public String mThumbUrl;
    public byte[] mThumbData;

    public void setThumbImage(Bitmap bitmap) {
        mThumbData = png(bitmap);
    }

    static byte[] png(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public interface IMediaObject extends Serializable {
    }
}
