/*
 * Works in two phases. First, the static loadLottieResource and loadLottieResourceSync fetch the
 * JSON or zip and the placeholder into the DownloadFileUtils cache, and checkLottieResourceIsReady
 * tells whether that is done. Then initLottieAnimationAsync on an instance finishes that fetch,
 * builds LottieParams pointing at the kept files and hands them to the base player through
 * applyParams. It reports the result through LottieInitCallback. The four fields are fixed at
 * construction and used by every step.
 */
package com.mpaas.mobile.beehive.lottie;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.android.phone.lottie.LottieComposition;
import com.mpaas.cdp.util.DevicePerformUtil;
import com.mpaas.mobile.beehive.lottie.player.ILottieDataStatus;
import com.mpaas.mobile.beehive.lottie.player.LottieParams;
import com.mpaas.mobile.beehive.lottie.player.LottiePlayer;
import com.mpaas.mobile.beehive.lottie.util.DownloadFileUtils;
import com.mpaas.mobile.beehive.lottie.util.MultiThreadUtils;

/**
 * The Lottie player of an ad: the animation at a URL (a JSON file, or a zip holding the JSON and
 * its images), with a placeholder image shown when it cannot play. The resources are downloaded
 * ahead (loadLottieResource…) and kept. On a low-end device an ad marked high-sensitive shows its
 * placeholder instead.
 */
public class CDPLottiePlayer extends LottiePlayer {

    private final String url;
    private final String md5;
    private final String placeholder;
    private final boolean highSensitive;

    public CDPLottiePlayer(Context context, String url, String md5, String placeholder, boolean highSensitive) {
        super(context, "cdp");
        this.url = url;
        this.md5 = md5;
        this.placeholder = placeholder;
        this.highSensitive = highSensitive;
    }

    public LottieComposition getComposition() {
        // Wraps whatever composition the base player's view holds at this moment, so it only has
        // meaning once the data is ready.
        return new LottieComposition(mLottieAnimationView.getComposition());
    }

    /** Loads the animation, downloading what is not kept yet (so not on the main thread); the callback hears the result. */
    public void initLottieAnimationAsync(final LottieInitCallback callback) {
        // This is worked out before anything is downloaded, so fromLocal tells whether the
        // resources were already kept when this call began.
        final boolean fromLocal = checkLottieResourceIsReady(url, placeholder, highSensitive);
        // The low-end check comes before any download. The placeholder shows through params that
        // have no local JSON, and the caller hears code 2.
        if (highSensitive && DevicePerformUtil.getDeviceLevel() == 1) {
            applyParams(params(null));
            downgradeToPlaceholder();
            callback.onFail(2, "low-end device, placeholder shown");
            return;
        }
        // This blocks while downloading. A non-zero code is a DownloadFileUtils error and goes to
        // the caller unchanged.
        int result = loadLottieResourceSync(url, md5, placeholder, highSensitive);
        if (result != 0) {
            callback.onFail(result, "cannot load " + url);
            return;
        }
        // The listener is set before applyParams so that it hears the base player's data callbacks
        // for these params.
        setLottieDataStatus(new ILottieDataStatus() {
            @Override
            public void onDataLoadReady() {
            }

            @Override
            public void onDataReady() {
                callback.onSuccess(fromLocal, getComposition());
            }

            @Override
            public void onDataFailed(String errMsg) {
                callback.onFail(3, errMsg);
            }
        });
        // A JSON file plays from its kept path. A zip gets no local path, so its params carry the
        // URL as the id, together with the md5.
        LottieParams params = params(isZip(url) ? null : DownloadFileUtils.queryCacheFile(url));
        applyParams(params);
    }

    private LottieParams params(String localJson) {
        LottieParams params = new LottieParams();
        if (localJson != null) {
            params.setPath("file:" + localJson);
        } else {
            params.setDjangoId(url);
            params.setMd5(md5);
        }
        if (!TextUtils.isEmpty(placeholder)) {
            String localPlaceholder = DownloadFileUtils.queryCacheFile(placeholder);
            // The placeholder is the kept file when there is one; otherwise it is the URL as
            // given.
            params.setPlaceholder(localPlaceholder != null ? "file:" + localPlaceholder : placeholder);
        }
        params.setRepeatCount(-1);
        return params;
    }

    private static boolean isZip(String url) {
        // Only the part before any query counts, and case is ignored: "a.ZIP?v=2" becomes "a.zip",
        // so it is a zip.
        return url != null && url.toLowerCase().split("\\?")[0].endsWith(".zip");
    }

    /** Whether the animation (unpacked, for a zip) and its placeholder are kept here already. */
    public static boolean checkLottieResourceIsReady(String url, String placeholder, boolean highSensitive) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // A zip is ready only once it is unpacked, not just downloaded, while a JSON is ready once
        // its file is kept. If a placeholder is set, it must be kept too.
        boolean ready = isZip(url) ? DownloadFileUtils.getLottieFolder(url) != null : DownloadFileUtils.queryCacheFile(url) != null;
        return ready && (TextUtils.isEmpty(placeholder) || DownloadFileUtils.queryCacheFile(placeholder) != null);
    }

    /** Downloads (and unpacks) the animation and its placeholder now: 0 when they are here, else an error code. */
    public static int loadLottieResourceSync(String url, String md5, String placeholder, boolean highSensitive) {
        if (TextUtils.isEmpty(url)) {
            return DownloadFileUtils.WrapResponseListener.RESPONSE_IS_NULL;
        }
        if (checkLottieResourceIsReady(url, placeholder, highSensitive)) {
            return 0;
        }
        // The md5 checks the animation file. The placeholder below is downloaded without one.
        String path = DownloadFileUtils.loadMeidaSyncAsString(url, DownloadFileUtils.MULTI_MEDIA_BIZ_TYPE, md5);
        if (TextUtils.isEmpty(path)) {
            return DownloadFileUtils.WrapResponseListener.RESPONSE_IS_NULL;
        }
        // A zip that was downloaded but not yet unpacked is unpacked here from the returned path.
        if (isZip(url) && DownloadFileUtils.getLottieFolder(url) == null && !DownloadFileUtils.unzipLottieSync(url, path)) {
            return DownloadFileUtils.WrapResponseListener.UNZIP_FAILED;
        }
        if (!TextUtils.isEmpty(placeholder) && TextUtils.isEmpty(
                DownloadFileUtils.loadMeidaSyncAsString(placeholder, DownloadFileUtils.MULTI_MEDIA_BIZ_TYPE, null))) {
            return DownloadFileUtils.WrapResponseListener.RESPONSE_IS_NULL;
        }
        return 0;
    }

    /** loadLottieResourceSync off the calling thread; the callback, if any, hears the result. */
    public static void loadLottieResource(final String url, final String md5, final String placeholder, final boolean highSensitive,
                                          final LottieInitCallback callback) {
        MultiThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                int result = loadLottieResourceSync(url, md5, placeholder, highSensitive);
                if (callback == null) {
                    return;
                }
                if (result == 0) {
                    // No composition exists here, because nothing was loaded into a view, and
                    // fromLocal is false no matter what was kept. The callback runs on the
                    // background thread.
                    callback.onSuccess(false, null);
                } else {
                    callback.onFail(result, "cannot load " + url);
                }
            }
        });
    }

    public interface LottieInitCallback {
        /**
         * fromLocal tells whether nothing had to be downloaded. composition may be null, as it is
         * from loadLottieResource.
         */
        void onSuccess(boolean fromLocal, LottieComposition composition);

        /**
         * code is a DownloadFileUtils error code, or 2 for the low-end placeholder, or 3 for a
         * failure that the player reports.
         */
        void onFail(int code, String msg);
    }
}
