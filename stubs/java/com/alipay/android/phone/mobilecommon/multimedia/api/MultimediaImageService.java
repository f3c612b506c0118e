// Stand-in for the multimedia SDK's image service, written from its callers. An image is a local
// path, a URL, or an id of the multimedia file server (see MultimediaVideoService); it is read off
// the main thread and shown on it. The cache keeps bitmaps as PNG files in the app's cache
// directory under images/, named by the MD5 of their key.
package com.alipay.android.phone.mobilecommon.multimedia.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APCacheBitmapReq;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageLoadRequest;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.CacheImageOptions;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.load.DisplayImageOptions;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.ext.ExternalService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MultimediaImageService extends ExternalService {

    private interface Result {
        void done(Bitmap bitmap, Exception error);
    }

    /** Reads the image in the background and hands it (or null and the error) to the main thread. */
    private static void load(String idOrPath, final Result result) {
        final String source = MultimediaVideoService.resolve(idOrPath);
        MultimediaVideoService.runInBackground(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception error = null;
                try {
                    if (source == null) {
                        throw new IOException("no image");
                    } else if (source.startsWith("/")) {
                        bitmap = BitmapFactory.decodeFile(source);
                    } else {
                        try (InputStream in = new URL(source).openStream()) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap loaded = bitmap;
                final Exception failure = bitmap == null && error == null ? new IOException("cannot decode " + source) : error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        result.done(loaded, failure);
                    }
                });
            }
        });
    }

    private static void answer(APImageDownLoadCallback callback, String path, Bitmap bitmap, Exception error) {
        if (callback == null) {
            return;
        }
        if (bitmap != null) {
            callback.onSucc(new APImageDownloadRsp(path, APImageDownloadRsp.Code.SUC));
        } else {
            callback.onError(new APImageDownloadRsp(path, APImageDownloadRsp.Code.LOAD_FAILED), error);
        }
    }

    /** Loads the request's image into its view, or shows its default drawable. */
    public void loadImage(final APImageLoadRequest request, String businessId) {
        load(request.path, new Result() {
            @Override
            public void done(Bitmap bitmap, Exception error) {
                if (bitmap != null) {
                    request.imageView.setImageBitmap(bitmap);
                } else if (request.defaultDrawable != null) {
                    request.imageView.setImageDrawable(request.defaultDrawable);
                }
                answer(request.callback, request.path, bitmap, error);
            }
        });
    }

    /** Loads the image and hands it to the options' displayer. */
    public void loadCustomImage(final String id, final View view, final DisplayImageOptions options,
                                final APImageDownLoadCallback callback, String businessId) {
        load(id, new Result() {
            @Override
            public void done(Bitmap bitmap, Exception error) {
                if (bitmap != null) {
                    Drawable drawable = new BitmapDrawable(LauncherApplicationAgent.getInstance()
                            .getApplicationContext().getResources(), bitmap);
                    options.getDisplayer().display(view, drawable, id);
                }
                answer(callback, id, bitmap, error);
            }
        });
    }

    private static File cacheFile(String key) {
        String name;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            name = String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return new File(LauncherApplicationAgent.getInstance().getApplicationContext().getCacheDir(), "images/" + name + ".png");
    }

    /** The cached bitmap of the key, or null. */
    public Bitmap loadCacheBitmap(APCacheBitmapReq request) {
        File file = cacheFile(request.key);
        return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /** Keeps the bitmap under the key when the options ask for the disk cache. */
    public void saveImageCache(Bitmap bitmap, String key, CacheImageOptions options, String businessId) {
        if (!options.isCacheInDisk()) {
            return;
        }
        File file = cacheFile(key);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            file.delete();
        }
    }

    @Override
    protected void onCreate(Bundle params) {
    }

    @Override
    protected void onDestroy(Bundle params) {
    }
}
