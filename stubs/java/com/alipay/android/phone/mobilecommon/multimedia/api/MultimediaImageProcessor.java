// Stand-in for the mobile framework's image processor: decodes an image file.
package com.alipay.android.phone.mobilecommon.multimedia.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alipay.android.phone.mobilecommon.multimedia.api.data.image.processor.decode.APDecodeOptions;

import java.io.File;

public class MultimediaImageProcessor {

    public DecodeResult decodeBitmap(File file, APDecodeOptions options) {
        DecodeResult result = new DecodeResult();
        result.bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        return result;
    }

    public static class DecodeResult {
        /** The decoded image, or null when the file is none. */
        public Bitmap bitmap;
    }
}
