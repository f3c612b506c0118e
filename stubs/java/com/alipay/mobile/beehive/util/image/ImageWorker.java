// Stand-in for the vendor's image loader: loads an image from a URL (downloaded), a local file or
// the app's assets off the main thread, and tells the callback.
package com.alipay.mobile.beehive.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

public class ImageWorker {

    private final Context context;

    public ImageWorker(Context context) {
        this.context = context;
    }

    /** width and height: the size wanted (the image is decoded whole here). */
    public void loadImage(final String source, final ImageWorkerCallback callback, int width, int height) {
        new Thread(() -> {
            callback.onStart(source);
            try (InputStream in = open(source)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    callback.onFailure(source, 1, "not an image");
                } else {
                    callback.onSuccess(source, new BitmapDrawable(context.getResources(), bitmap));
                }
            } catch (Exception e) {
                callback.onFailure(source, 2, e.toString());
            }
        }, "ImageWorker").start();
    }

    private InputStream open(String source) throws Exception {
        if (source.startsWith("http://") || source.startsWith("https://")) {
            return new URL(source).openStream();
        }
        if (new File(source).isFile()) {
            return new FileInputStream(source);
        }
        return context.getAssets().open(source);
    }
}
