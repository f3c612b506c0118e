/*
 * Loads video thumbnails and placeholder images through the host app's MultimediaImageService.
 * Frame loads run on an IO executor from TaskScheduleService. getVideoFrame checks the image cache
 * by key, and on a miss extracts a frame with MediaMetadataRetriever, saving it to disk cache when
 * asked. Results reach ILoadListener on that worker thread. loadFromVid first resolves a video id
 * to a CDN url through a video-info request, then loads that url's frame cached under the vid.
 * loadJungleFrame and loadPlaceHolder hand the download to the image service instead; the first
 * rasterizes the displayed Drawable, and the second waits until the ImageView has a size.
 */
package com.alipay.mobile.beehive.video.utils;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaImageService;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.APDisplayer;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APCacheBitmapReq;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageLoadRequest;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.CacheImageOptions;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.load.DisplayImageOptions;
import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.utils.MicroServiceUtil;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.PlayerConfig;
import com.youku.playerservice.UpsVideoInfoRequest;
import com.youku.playerservice.VideoInfoRequest;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.data.StreamSegItem;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.playerservice.statistics.PlayTimeTrack;
import com.youku.playerservice.util.concurrent.Callable;

import java.util.HashMap;

public class BeeImageLoader {

    /**
     * Passed with each placeholder request in displayPlaceHolder; no other method reads it.
     */
    private String businessId;

    public BeeImageLoader(String businessId) {
        this.businessId = businessId;
        // The service is looked up eagerly because loadJungleFrame and getVideoFrame read the
        // imageService field directly, not through getImageService.
        getImageService();
    }

    /**
     * The whole flow runs on an IO thread. The CDN request happens before any cache lookup, so a
     * cache hit under the vid saves only the frame extraction. With no executor, FAILED (-100) is
     * reported at once on the caller's thread.
     */
    public final void loadFromVid(final Context context, final String vid, final String ccode, final ILoadListener listener) {
        TaskScheduleService ts = MicroServiceUtil.getService(TaskScheduleService.class);
        if (ts != null) {
            ts.acquireExecutor(TaskScheduleService.ScheduleType.IO).execute(new Runnable() {
                @Override
                public void run() {
                    requestCdnUrl(context, vid, ccode, new IRequestListener() {
                        @Override
                        public void onSuccess(String vid, String cdnUrl) {
                            loadBitmapWithCache(cdnUrl, vid, listener);
                        }

                        @Override
                        public void onError(int errCode) {
                            // errCode is either the video-info error code or FAILED from
                            // requestCdnUrl.
                            if (listener != null) {
                                listener.onError(errCode, null);
                            }
                        }
                    });
                }
            });
        } else {
            listener.onError(Status.FAILED.getValue(), null);
        }
    }
    
    public final void loadBitmap(String url, ILoadListener listener) {
        // The url doubles as the cache key, so the same url from different callers shares one
        // cached frame.
        loadBitmapWithCache(url, url, listener);
    }

    /**
     * 不保存缓存
     */
    public final void loadBitmapWithoutCache(String url, ILoadListener listener) {
        // Despite the name, getVideoFrame still reads the cache; only saving a newly extracted
        // frame is skipped.
        loadBitmapAsync(url, url, listener, false);
    }

    /**
     * Outcomes are onLoaded, FAILED when no frame comes back, EXCEPTION with the thrown exception,
     * or NO_EXECUTOR. All except NO_EXECUTOR are delivered on the worker thread.
     */
    private void loadBitmapAsync(final String url, final String cacheKey, final ILoadListener listener, final boolean needSaveCache) {
        LogUtils.info("[VideoInfoPlugin]BeeImageLoader", "realLoadBitmapFromUrlOrLocalPath, key=" + cacheKey + ", path=" + url);
        TaskScheduleService ts = MicroServiceUtil.getService(TaskScheduleService.class);
        if (ts != null) {
            ts.acquireExecutor(TaskScheduleService.ScheduleType.IO).execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = getVideoFrame(url, cacheKey, needSaveCache);
                        if (bitmap != null) {
                            LogUtils.info("[VideoInfoPlugin]BeeImageLoader", "loadBitmapFromUrlOrLocalPath, bitmap size=" + bitmap.getWidth() + "x" + bitmap.getHeight());
                            if (listener != null) {
                                // The listener receives the source url, not the cache key. In
                                // loadFromVid that is the CDN url.
                                listener.onLoaded(url, bitmap);
                            }
                        } else {
                            if (listener != null) {
                                listener.onError(Status.FAILED.getValue(), null);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.error("[VideoInfoPlugin]BeeImageLoader", e);
                        if (listener != null) {
                            listener.onError(Status.EXCEPTION.getValue(), e);
                        }
                    }
                }
            });
        } else {
            LogUtils.debug("[VideoInfoPlugin]BeeImageLoader", "loadBitmapFromUrlOrLocalPath failed, ts is null!");
            if (listener != null) {
                listener.onError(Status.NO_EXECUTOR.getValue(), null);
            }
        }
    }

    private void loadBitmapWithCache(final String url, final String cacheKey, final ILoadListener listener) {
        loadBitmapAsync(url, cacheKey, listener, true);
    }

    public final void loadJungleFrame(final String jungleId, final ILoadListener listener) {
        // The bitmap result arrives through this displayer, not through onSucc below.
        APDisplayer apd = new APDisplayer() {
            @Override
            public void display(View imageLoadtargetView, Drawable drawable, String path) {
                LogUtils.debug("[VideoInfoPlugin]BeeImageLoader", "loadFrameFromJungleId, in display");
                // A null drawable produces no callback at all, so the listener is never told.
                if (drawable != null) {
                    try {
                        // Drawables without an intrinsic size report -1. createBitmap then throws
                        // IllegalArgumentException, which the catch turns into FAILED.
                        int w = drawable.getIntrinsicWidth();
                        int h = drawable.getIntrinsicHeight();
                        LogUtils.debug("[VideoInfoPlugin]BeeImageLoader", "loadFrameFromJungleId, in display, dimension=" + w + "x" + h);
                        // Opaque drawables use RGB_565 at 2 bytes per pixel, others ARGB_8888 at
                        // 4. A 640x360 frame takes 460800 bytes opaque or 921600 otherwise.
                        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                : Bitmap.Config.RGB_565;
                        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
                        //canvas the drawable into
                        Canvas canvas = new Canvas(bitmap);
                        // A Drawable paints only inside its bounds, so without this the canvas
                        // would stay blank.
                        drawable.setBounds(0, 0, w, h);
                        drawable.draw(canvas);
                        if (bitmap != null) {
                            LogUtils.verbose("[VideoInfoPlugin]BeeImageLoader", "loadFrameFromJungleId, bitmap size=" + bitmap.getWidth() + "x" + bitmap.getHeight());
                            if (listener != null) {
                                listener.onLoaded(jungleId, bitmap);
                            }
                        } else {
                            if (listener != null) {
                                listener.onError(Status.FAILED.getValue(), null);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.error("[VideoInfoPlugin]BeeImageLoader", e);
                        if (listener != null) {
                            listener.onError(Status.FAILED.getValue(), null);
                        }
                    }
                }
            }
        };
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().displayer(apd).build();
        // jungleId is passed as the image path, and "beevideo" is the same business tag used when
        // saving frame caches.
        imageService.loadCustomImage(jungleId, null, displayImageOptions, new APImageDownLoadCallback() {
            @Override
            public void onSucc(APImageDownloadRsp apImageDownloadRsp) {
                LogUtils.info("[VideoInfoPlugin]BeeImageLoader", "loadFrameFromJungleId, loadCustomImage, onSucc");
            }

            @Override
            public void onProcess(String path, int percent) {

            }

            @Override
            public void onError(APImageDownloadRsp apImageDownloadRsp, Exception e) {
                LogUtils.info("[VideoInfoPlugin]BeeImageLoader", "loadFrameFromJungleId, loadCustomImage, onError");
                if (listener != null) {
                    // The response and its retmsg are read without null checks, so the service
                    // must supply them on error.
                    listener.onError(apImageDownloadRsp.getRetmsg().getCode().value(), e);
                }
            }
        }, "beevideo");
    }

    public final void loadPlaceHolder(final ImageView imageView, final String placeHolderId, final Drawable defaultDrawable) {
        // Before layout a view measures 0x0, so the load waits for the first pre-draw pass.
        if (imageView.getWidth() > 0 && imageView.getHeight() > 0) {//已经有大小可以直接展示
            LogUtils.info("[VideoInfoPlugin]BeeImageLoader", "loadPlaceHolder, call loadPlaceHolder directly");
            displayPlaceHolder(imageView, placeHolderId, defaultDrawable);
        } else {
            LogUtils.info("[VideoInfoPlugin]BeeImageLoader", "loadPlaceHolder, add TreeObserver");
            imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
                public boolean onPreDraw() {
                    // Removing itself first makes the listener fire once. Returning false cancels
                    // that drawing pass.
                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    LogUtils.info("[VideoInfoPlugin]BeeImageLoader", "loadPlaceHolder, onPreDraw, call loadPlaceHolder now");
                    displayPlaceHolder(imageView, placeHolderId, defaultDrawable);
                    return false;
                }
            });
        }
    }

    /******************************私有方法************************************/

    private void requestCdnUrl(Context context, final String vid, String ccode, final IRequestListener listener) {
        PlayVideoInfo videoInfo = new PlayVideoInfo();
        videoInfo.setVid(vid);

        // For example, version "10.5.0", release "13" and model "X1" give the fixed SDK prefix
        // followed by "10.5.0;Android;13;X1".
        String appVer = getAppVersion();
        String userAgent = "AlipayPlayerSdk;";
        userAgent += appVer;
        userAgent += ";Android;";
        userAgent += Build.VERSION.RELEASE + ";";
        userAgent += Build.MODEL;

        // A fixed default ccode is set here and replaced below only when the caller's ccode is
        // non-empty. The dynamic-properties callback answers every key with "".
        PlayerConfig config = new PlayerConfig()
                .setCCode("01010112")
                .setOsVersion("1.0.0")
                .setUserAgent(userAgent)
                .setVerName(appVer)
                .setDynamicProperties(new Callable<String>() {
                    @Override
                    public String call(String s) {
                        return emptyString();
                    }

                    private String emptyString() {
                        return "";
                    }
                });
        if (!TextUtils.isEmpty(ccode)) {
            config.setCCode(ccode);
        }
        PlayTimeTrack t = new PlayTimeTrack();

        // Each call builds its own request and PlayTimeTrack; nothing is reused between vids.
        UpsVideoInfoRequest upsVideoInfoRequest = new UpsVideoInfoRequest(context, config, t);
        upsVideoInfoRequest.requestVideoInfo(videoInfo, new VideoInfoRequest.Callback() {
            @Override
            public void onVideoInfoReady(SdkVideoInfo sdkVideoInfo) {
                LogUtils.info("[VideoInfoPlugin]BeeImageLoader", "loadBitmapFromUrlOrLocalPath, do ups onSuccess");
                // Only the first segment of the current stream is used, so its CDN url is where
                // the frame is read from.
                if (sdkVideoInfo != null && sdkVideoInfo.getCurrentStream() != null && sdkVideoInfo.getCurrentStream().getStreamSegList() != null && sdkVideoInfo.getCurrentStream().getStreamSegList().size() > 0) {
                    StreamSegItem streamSegItem = sdkVideoInfo.getCurrentStream().getStreamSegList().get(0);
                    String cdnUrl = streamSegItem.getCdnUrl();
                    LogUtils.info("[VideoInfoPlugin]BeeImageLoader", "loadBitmapFromUrlOrLocalPath, cdnUrl=" + cdnUrl);
                    if (listener != null && !TextUtils.isEmpty(cdnUrl)) {
                        listener.onSuccess(vid, cdnUrl);
                    } else {
                        // An empty cdnUrl is reported as FAILED. This branch calls listener
                        // without the null check used above.
                        listener.onError(Status.FAILED.getValue());
                    }
                } else {
                    listener.onError(Status.FAILED.getValue());
                }
            }

            @Override
            public void onVideoRequestError(VideoRequestError videoRequestError) {
                // A null error object ends the request with no callback.
                if (listener != null && videoRequestError != null) {
                    listener.onError(videoRequestError.getCode());
                }
            }
        });
    }

    private Bitmap getVideoFrame(String url, String cacheKey, boolean needSaveCache) {
        // The cache is checked whatever needSaveCache says. A hit returns immediately without
        // touching the network.
        APCacheBitmapReq apCacheBitmapReq = new APCacheBitmapReq(cacheKey);
        Bitmap bitmap = imageService.loadCacheBitmap(apCacheBitmapReq);
        if (bitmap != null) {
            LogUtils.debug("[VideoInfoPlugin]BeeImageLoader", "getVideoFrame, has cache for key=" + cacheKey);
            return bitmap;
        }
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            // The prefix test matches both http and https. Those go through the header-map
            // overload with no extra headers, and anything else is treated as a local path.
            if (url.startsWith("http")) {
                media.setDataSource(url, new HashMap<String, String>());
            } else {
                media.setDataSource(url);
            }

            // With time 0 and OPTION_PREVIOUS_SYNC, the sync frame at or before the start is
            // returned, which is the first key frame.
            bitmap = media.getFrameAtTime(0, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            if (bitmap != null && needSaveCache) {
                LogUtils.debug("[VideoInfoPlugin]BeeImageLoader", "getVideoFrame, save bitmap to cache");
                CacheImageOptions imageOption = new CacheImageOptions();
                imageOption.setCacheInDisk(true);
                imageService.saveImageCache(bitmap, cacheKey, imageOption, "beevideo");
            }
        } catch (IllegalArgumentException e) {
            LogUtils.error("[VideoInfoPlugin]BeeImageLoader", e);
            // Returning null here makes loadBitmapAsync report FAILED rather than EXCEPTION, so
            // extraction errors reach the listener only as a code.
            return null;
        } catch (Exception ex) {
            LogUtils.error("[VideoInfoPlugin]BeeImageLoader", ex);
            return null;
        } finally {
            // release runs on every path. Its exception is only logged, so it cannot
            // replace the returned bitmap or the null.
            try {
                media.release();
            } catch (Exception re) {
                LogUtils.error("[VideoInfoPlugin]BeeImageLoader", re);
            }
        }
        return bitmap;
    }

    private void displayPlaceHolder(ImageView imageView, String placeHolderId, Drawable defaultDrawable) {
        LogUtils.info("[VideoInfoPlugin]BeeImageLoader", "loadPlaceHolder, placeHolderId=" + placeHolderId);
        APImageLoadRequest req = new APImageLoadRequest();
        req.imageView = imageView;
        // Size hints are sent only once the view is measured; otherwise width and height keep the
        // request's defaults.
        if (imageView != null && imageView.getWidth() > 0 && imageView.getHeight() > 0) {
            LogUtils.info("[VideoInfoPlugin]BeeImageLoader", "loadPlaceHolder, view dimension=" + imageView.getWidth() + "x" + imageView.getHeight());
            req.width = imageView.getWidth();
            req.height = imageView.getHeight();
        }
        req.path = placeHolderId;
        req.defaultDrawable = defaultDrawable;
        req.businessId = businessId;
        req.setBizType("beehive");
        req.callback = new APImageDownLoadCallback() {
            @Override
            public void onSucc(APImageDownloadRsp apImageDownloadRsp) {
                LogUtils.info("[VideoInfoPlugin]BeeImageLoader", "loadPlaceHolder, onSucc, rsp=" + apImageDownloadRsp);
            }

            @Override
            public void onProcess(String path, int percent) {
                LogUtils.info("[VideoInfoPlugin]BeeImageLoader", "loadPlaceHolder, onProcess, i=" + percent);
            }

            @Override
            public void onError(APImageDownloadRsp apImageDownloadRsp, Exception e) {
                LogUtils.error("[VideoInfoPlugin]BeeImageLoader", "loadPlaceHolder, onError, rsp=" +  apImageDownloadRsp, e);
            }
        };
        // Unlike the other paths, this one uses the lazy getter, so it retries the lookup if the
        // constructor got null.
        getImageService().loadImage(req, businessId);
    }

    /**
     * Set in the constructor. It stays null if the service lookup failed, and protected access
     * lets subclasses read or replace it.
     */
    protected MultimediaImageService imageService;

    private MultimediaImageService getImageService() {
        if (imageService == null) {
            imageService = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                    .getExtServiceByInterface(MultimediaImageService.class.getName());
        }
        return imageService;
    }

    /**
     * Gives "" when package info can't be read, so the user agent and version name then carry an
     * empty version.
     */
    private static String getAppVersion() {
        String versionName = "";
        try {
            Application app = LauncherApplicationAgent.getInstance().getApplicationContext();
            versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception ep) {
            ep.printStackTrace();
        }
        return versionName;
    }

    public interface ILoadListener {
        void onError(int errCode, Exception exception);

        /**
         * url is the source url for frame loads but the jungleId for loadJungleFrame.
         */
        void onLoaded(String url, Bitmap bitmap);
    }

    private enum Status {
        /**
         * Local negative codes passed as errCode, alongside codes from the image service and
         * video-info request.
         */
        FAILED(-100), EXCEPTION(-101), NO_EXECUTOR(-102);

        private int value;

        Status(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Connects requestCdnUrl to loadFromVid, carrying the original vid so the frame can be cached
     * under it.
     */
    public interface IRequestListener {
        void onSuccess(String vid, String cdnUrl);

        void onError(int errCode);
    }
}
