// Stand-in for the mobile framework's image loader service, written from its callers: it fetches
// an image URL (or reads a local file) off the main thread, decodes it, and calls back on the
// main thread.
package com.alipay.mobile.framework.service.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoaderService {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Loads path (http(s) URL or file path) for the business; a positive width and height scale
     * the image to them. The listener hears onPreLoad, then onPostLoad or onFailed.
     */
    public void startLoad(String business, String source, String path, ImageLoaderListener listener, int width, int height) {
        listener.onPreLoad(path);
        new Thread(() -> {
            Bitmap bitmap = null;
            String error = null;
            try (InputStream in = path.startsWith("http") ? open(path) : new FileInputStream(path)) {
                bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null && width > 0 && height > 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                }
            } catch (Exception e) {
                error = String.valueOf(e);
            }
            Bitmap loaded = bitmap;
            String message = error != null ? error : "not an image";
            mMainHandler.post(() -> {
                if (loaded != null) {
                    listener.onPostLoad(path, loaded);
                } else {
                    listener.onFailed(path, -1, message);
                }
            });
        }, business).start();
    }

    private static InputStream open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IllegalStateException("HTTP " + connection.getResponseCode());
        }
        return connection.getInputStream();
    }
}
