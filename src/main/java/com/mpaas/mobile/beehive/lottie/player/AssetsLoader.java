/*
 * Loads a Lottie animation's JSON and its image assets for one player, and reports each stage
 * through OnDataStatusChangedListener. applyParams picks the JSON source and starts a placeholder
 * download alongside. Inline JSON is used first, then a URL path, then a djangoId download, and
 * downloaded text goes through parseParams into parseAssetsFromParams. Asset preparation streams
 * the JSON with JsonReader, gives the "players" section to IPreparePlayController, and loads each
 * asset into mParams while counting down mBitmapLatch. waitLatchThenDo then waits on that latch on
 * a background thread and runs the caller's work on the main thread, with mIsLoadSuccess and
 * mFailedMessage holding failures from JSON and asset loading.
 */
package com.mpaas.mobile.beehive.lottie.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.JsonReader;

import com.alipay.mobile.nebula.util.H5Utils;
import com.mpaas.mobile.beehive.lottie.TraceUtils;
import com.mpaas.mobile.beehive.lottie.util.DownloadFileUtils;
import com.mpaas.mobile.beehive.lottie.util.LogUtils;
import com.mpaas.mobile.beehive.lottie.util.MultiThreadUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据传入的url来获取lottie json中的data
 */
public class AssetsLoader {
    private static final String TAG = "AssetsLoader";

    private IPreparePlayController mIPrepareController;
    private OnDataStatusChangedListener mListener;
    private LottieParams mParams;
    /**
     * Starts with a count of zero, so waitLatchThenDo passes at once when no assets were prepared;
     * it is replaced by a latch sized to the asset count before any asset load starts.
     */
    private CountDownLatch mBitmapLatch = new CountDownLatch(0);
    /**
     * Starts true and is only ever set to false: by a failed asset, a failed JSON load, a latch
     * timeout or an interruption. Nothing here sets it back.
     */
    private boolean mIsLoadSuccess = true;
    private Context mContext;
    private String mSource;
    /**
     * Used only in log lines: the djangoId, or the path when one is given, joined with the source
     * and the context by "@".
     */
    private String mLottieSource;
    /**
     * Asset failures and the latch timeout keep the first message, while processError overwrites
     * it with the latest one.
     */
    private String mFailedMessage = "";

    public AssetsLoader(Context context, String source) {
        mContext = context;
        mSource = source;
    }

    /**
     * Must be set before applyParams: with inline JSON the callbacks fire inside that call, and
     * while the listener is null they are dropped.
     */
    public void setOnDataStatusChangedListener(OnDataStatusChangedListener listener) {
        mListener = listener;
    }

    /**
     * Read during asset preparation; while it is null, the "players" section is handed to no
     * controller.
     */
    public void setIPrepareController(IPreparePlayController iPrepareController) {
        mIPrepareController = iPrepareController;
    }

    public boolean isLoadSuccess() {
        return mIsLoadSuccess;
    }

    public LottieParams getParams() {
        return mParams;
    }

    public String getFailedMessage() {
        return mFailedMessage;
    }

    /**
     * 初始化，设置lottie格式
     */
    public void applyParams(LottieParams params) {
        // A null params leaves mParams unset and fires no callback.
        if (params == null) {
            LogUtils.e(TAG, "applyParams: params is null.");
            return;
        }
        LogUtils.d(TAG, "applyParams ->" + params.toString());
        mParams = params;
        mLottieSource = mParams.getDjangoId() + "@" + mSource + "@" + mContext;
        // The placeholder download starts before the JSON load and independently of it; its result
        // reaches the listener only through onPlaceholderLoaded.
        preparePlaceHolder(mParams.getPlaceholder());
        // Source priority is inline JSON, then path, then djangoId: with both lottieJson and path
        // set, for example, the path is never fetched.
        boolean hasLottieJson = !TextUtils.isEmpty(mParams.getLottieJson());
        if (hasLottieJson) {
            parseAssetsFromParams();
            return;
        }
        String path = mParams.getPath();
        if (TextUtils.isEmpty(path)) {
            String djangoId = mParams.getDjangoId();
            LogUtils.i(TAG, "applyParams: path is empty." + mLottieSource);
            // With no JSON, no path and no djangoId there is nothing to load, and no listener
            // callback reports it.
            if (TextUtils.isEmpty(djangoId)) {
                LogUtils.e(TAG, "applyParams: djangoId is empty." + mLottieSource);
            } else {
                parseAssetsFromDjangoId(djangoId, mParams.getMd5());
            }
        } else {
            // The log key is rebuilt with the path in place of the djangoId.
            mLottieSource = path + "@" + mSource + "@" + mContext;
            parseLottieFromUrl(path);
        }
    }

    private void parseAssetsFromParams() {
        // A variable Lottie needs its variable parameters merged into the JSON before assets can
        // be prepared. Without them it only signals onJsonLoadReady and prepares no assets. In
        // every other case onJsonReady fires before asset preparation begins.
        if (mParams.isVariableLottie()) {
            LogUtils.i(TAG, "this is variable lottie");
            if (mParams.getLottieParams() != null) {
                LogUtils.i(TAG, "variable param is set , send dataReady event...");
                mParams.setupLottieJsonWithVariableParams();
                if (mListener != null) {
                    mListener.onJsonReady();
                }
                prepareAssetsAndPlayController(mParams.getLottieJson());
            } else {
                LogUtils.i(TAG, "variable param is not set , send dataLoadReady event...");
                if (mListener != null) {
                    mListener.onJsonLoadReady();
                }
            }
        } else {
            LogUtils.i(TAG, "this is not variable lottie");
            if (mListener != null) {
                mListener.onJsonReady();
            }
            prepareAssetsAndPlayController(mParams.getLottieJson());
        }
    }

    /**
     * On success the djangoId's download folder is recorded as the lottie file, which
     * getBitmapsFromAssets uses to build file: URLs for assets when no assetsPath is set.
     */
    private void parseAssetsFromDjangoId(final String djangoId, String md5) {
        LottieHelper.getResourceFromDjangoId(djangoId, md5, new DownloadFileUtils.WrapResponseListener() {
            @Override
            public void onSuccess(InputStream is) {
                mParams.setLottieFile(DownloadFileUtils.getLottieFolder(djangoId));
                parseParams(is);
            }

            @Override
            public void onError(String msg) {
                processError("parseLottieFromDjangoId failed:" + msg);
            }
        });
    }

    private void parseLottieFromUrl(String path) {
        LogUtils.d(TAG, "parseLottieFromUrl : " + path + "," + mLottieSource);
        // Unlike the djangoId route, no lottie file is set here, so relative asset names resolve
        // against assetsPath.
        LottieHelper.getResourceWithUrl(path, new DownloadFileUtils.WrapResponseListener() {
            @Override
            public void onSuccess(InputStream is) {
                parseParams(is);
            }

            @Override
            public void onError(String msg) {
                processError("parseLottieFromUrl failed:" + msg);
            }
        });
    }

    /**
     * Reads the stream into a string sized by available(), substitutes the configured lottie
     * parameters, stores the result as the params' JSON and then goes on as if that JSON had been
     * passed inline. An IOException escapes unchecked through sneakyThrow instead of reaching
     * processError.
     */
    private void parseParams(InputStream is) {
        LogUtils.d(TAG, "parseLottieFromUrl." + mLottieSource);
        try {
            byte[] buf = new byte[is.available()];
            is.read(buf);
            String origin = new String(buf);
            LogUtils.d(TAG, "[" + mParams.getElementId() + "] origin json -> " + origin);

            String lottieJson = LottieHelper.replaceLottieStringWithParams(origin, mParams.getLottieParams());
            mParams.setLottieJson(lottieJson);
            parseAssetsFromParams();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /////////////////////////prepare lottie assets(start)/////////////////////////////

    void prepareAssetsAndPlayController(String lottieJson) {
        // Package-visible entry point that always takes the streaming JsonReader route.
        prepareAssetsAndPlayControllerSyncByJsonReader(lottieJson);
    }

    private void prepareAssetsSyncByJSONObject(String lottieJson) {
        // Builds the whole JSON as a JSONObject. A parse error is only logged and returns, with no
        // failure recorded and no listener call; after that it follows the same latch and asset
        // steps as the JsonReader route.
        JSONObject lottieJsonObject = null;
        try {
            lottieJsonObject = new JSONObject(lottieJson);
        } catch (JSONException e) {
            LogUtils.e(TAG, "prepare assets error：" + e.getMessage());
        }
        if (lottieJsonObject == null) {
            return;
        }
        // 处理 playcontroller 相关
        if (mIPrepareController != null) {
            mIPrepareController.preparePlayController(lottieJsonObject);
        }

        // 处理 assets 相关
        HashMap<String, String> assetIdPathMaps = LottieHelper.getAssetsFromJson(lottieJsonObject);
        if (lottieJsonObject.has("assets") && !assetIdPathMaps.isEmpty()) {
            mBitmapLatch = new CountDownLatch(assetIdPathMaps.size());
            for (Map.Entry<String, String> entry : assetIdPathMaps.entrySet()) {
                String assetId = entry.getKey();
                String assetInfo = entry.getValue();
                LogUtils.d(TAG, "lottie asset -> " + assetId + ": " + assetInfo + "," + mLottieSource);
                getBitmapsFromAssets(assetId, assetInfo);
            }
            onBitmapLoaded();
        } else {
            LogUtils.i(TAG, "prepareAssetsAndPlayControllerSyncByJSONObject : empty assets");
            onBitmapLoaded();
        }
    }

    private void prepareAssetsAndPlayControllerSyncByJsonReader(String lottieJson) {
        // Empty JSON returns with no callback. Only top-level keys are visited: "assets" goes to
        // LottieHelper.prepareAssets, "players" goes to the controller, and every other value is
        // skipped.
        if (TextUtils.isEmpty(lottieJson)) {
            return;
        }
        StringReader strReader = new StringReader(lottieJson);
        // 处理 assets 相关
        HashMap<String, String> assetIdPathMaps = null;
        JsonReader jsonReader = new JsonReader(strReader);
        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                switch (name) {
                    case "assets":
                        // The loop then reads the next name, so prepareAssets must leave the
                        // reader past the assets value.
                        assetIdPathMaps = LottieHelper.prepareAssets(jsonReader);
                        break;
                    case "players":
                        // 处理 playcontroller 相关
                        if (mIPrepareController != null) {
                            mIPrepareController.preparePlayController(jsonReader);
                        }
                        break;
                    default:
                        jsonReader.skipValue();
                        break;
                }
            }
            jsonReader.endObject();
        } catch (IOException e) {
            processError("JsonReader解释异常: ->" + e);
            LogUtils.e(TAG, "error lottie -> " + lottieJson);
            return;
        } catch (AssertionError e) {
            processError("JsonReader解释出错: ->" + e);
            return;
        } finally {
            // The reader is closed on every exit, including the early returns above.
            try {
                jsonReader.close();
            } catch (IOException e) {
                LogUtils.e(TAG, "prepareAssetsAndPlayController jsonReader.close error:" + e.getMessage());
            }
        }

        if (assetIdPathMaps != null && !assetIdPathMaps.isEmpty()) {
            // The latch is sized before the first load starts, and each load counts it down
            // exactly once. With 3 assets, for example, the count is 3 and waitLatchThenDo
            // proceeds after the third success or failure.
            mBitmapLatch = new CountDownLatch(assetIdPathMaps.size());
            for (Map.Entry<String, String> entry : assetIdPathMaps.entrySet()) {
                String assetId = entry.getKey();
                String assetInfo = entry.getValue();
                LogUtils.d(TAG, "lottie asset -> " + assetId + ": " + assetInfo + "," + mLottieSource);
                getBitmapsFromAssets(assetId, assetInfo);
            }
            // Fires right after the loads are started, whether or not their callbacks have run
            // yet; code that needs the images waits through waitLatchThenDo.
            onBitmapLoaded();
        } else {
            LogUtils.i(TAG, "prepareAssetsAndPlayControllerSyncByJSONObject : empty assets");
            onBitmapLoaded();
        }
    }

    private void onBitmapLoaded() {
        if (mListener != null) {
            mListener.onBitmapsLoaded();
        }
    }

    private void getBitmapsFromAssets(final String assetId, final String assetInfo) {
        // Every branch, success or failure, stores an entry under assetId and counts the latch
        // down once, so the latch reaches zero even when assets fail.
        if (assetInfo.contains(";base64,")) {
            //base64
            String base64Data = assetInfo.substring(assetInfo.indexOf(";base64,") + 8);
            LogUtils.d(TAG, "base64 -> " + base64Data);
            byte[] decode = null;
            try {
                decode = Base64.decode(base64Data, Base64.NO_WRAP);
            } catch (Exception e) {
                LogUtils.e(TAG, e.toString());
            }
            // A failed or empty decode still stores an Asset built from those bytes, so the asset
            // map keeps an entry for the id. Only the first failure message is kept.
            if (decode == null || decode.length == 0) {
                mIsLoadSuccess = false;
                if (TextUtils.isEmpty(mFailedMessage)) {
                    mFailedMessage = "Base64 decode failed.";
                }
                LogUtils.e(TAG, "getBitmapsFromAssets: base64 decode failed." + mLottieSource);
            }
            mParams.getAssets().put(assetId, new LottieParams.Asset(decode));
            mBitmapLatch.countDown();
        } else {
            TraceUtils.trace("preDownloadUrl", assetInfo, assetId);
            // src from download
            String url;
            // When an assetsPath is set, or no lottie file was downloaded, the asset name is
            // appended to assetsPath. Otherwise it becomes a file: URL inside the djangoId folder:
            // folder /a/b and img_0.png give file:/a/b/img_0.png.
            if (!TextUtils.isEmpty(mParams.getAssetsPath()) || mParams.getLottieFile() == null) {
                url = mParams.getAssetsPath() + assetInfo;
            } else {
                url = "file:" + mParams.getLottieFile().getAbsolutePath() + File.separator + assetInfo;
            }
            LogUtils.d(TAG, "url -> " + url);
            LottieHelper.getResourceWithUrl(url, new DownloadFileUtils.WrapResponseListener() {
                @Override
                public void onSuccess(InputStream is) {
                    LogUtils.e(TAG, "getBitmapsFromAssets success ");
                    TraceUtils.trace("downloadUrlSuccess", assetInfo, assetId);
                    mParams.getAssets().put(assetId, new LottieParams.Asset(is));
                    mBitmapLatch.countDown();
                }

                @Override
                public void onError(String msg) {
                    mIsLoadSuccess = false;
                    if (TextUtils.isEmpty(mFailedMessage)) {
                        mFailedMessage = msg;
                    }
                    TraceUtils.trace("downloadUrlFailed", assetInfo, assetId);
                    LogUtils.e(TAG, "getBitmapsFromAssets error-> " + msg);
                    // A failed download is stored as a null entry rather than left absent, and it
                    // still counts the latch down.
                    mParams.getAssets().put(assetId,
                                            null);
                    mBitmapLatch.countDown();
                }
            });
        }
    }

    /////////////////////////prepare lottie assets(end)/////////////////////////////

    void waitLatchThenDo(final Runnable success) {
        // The wait runs on a background thread so the calling thread is not blocked. success runs
        // on the main thread in every case except an interrupted wait.
        MultiThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If some assets are still pending after 10 seconds, the load is marked failed,
                    // so setPlayerParams takes its failure branch; success still runs on the main
                    // thread.
                    if (!mBitmapLatch.await(10, TimeUnit.SECONDS)) {
                        mIsLoadSuccess = false;
                        if (TextUtils.isEmpty(mFailedMessage)) {
                            mFailedMessage = "latch timeout";
                        }
                    }

                    H5Utils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (success != null) {
                                success.run();
                            }
                        }
                    });
                } catch (final InterruptedException e) {
                    // An interruption skips success entirely and reports onBitmapsLoadFailed on
                    // the main thread instead.
                    mIsLoadSuccess = false;
                    H5Utils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onBitmapsLoadFailed("latch timeout," + mLottieSource + e
                                                                      .getLocalizedMessage());
                            }
                        }
                    });
                }
            }
        });
    }

    private void preparePlaceHolder(String value) {
        // Downloads the placeholder image into mParams; a null or empty stream and a download
        // error are only logged and never mark the load as failed.
        if (TextUtils.isEmpty(value)) {
            LogUtils.i(TAG, "setPlaceHolder: url is empty." + mSource);
            return;
        }
        LottieHelper.getResourceWithUrl(value, new DownloadFileUtils.WrapResponseListener() {
            @Override
            public void onSuccess(InputStream is) {
                try {
                    if (is == null || is.available() == 0) {
                        LogUtils.e(TAG, "preparePlaceHolder -> onGetResponse: decode bitmap failed.");
                        return;
                    }
                } catch (IOException e) {
                    throw sneakyThrow(e);
                }
                mParams.setPlaceHolderAsset(new LottieParams.Asset(is));
                H5Utils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onPlaceholderLoaded();
                        }
                    }
                });
            }

            @Override
            public void onError(String msg) {
                LogUtils.e(TAG, "preparePlaceHolder error -> " + msg);
            }
        });
    }

    /**
     * Records a JSON-stage failure. Unlike asset failures, it overwrites mFailedMessage and tells
     * the listener at once through onJsonLoadFailed, on whichever thread called it.
     */
    private void processError(String errMsg) {
        LogUtils.e(TAG, "Lottie处理出错了：" + errMsg + "," + mLottieSource);
        mIsLoadSuccess = false;
        mFailedMessage = errMsg;
        if (mListener != null) {
            mListener.onJsonLoadFailed(errMsg);
        }
    }

    /**
     * 将受检异常原样抛出，调用方无需声明 throws
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes this cast unchecked, so the checked exception is thrown as it is. T
        // is inferred as RuntimeException at call sites, and the return type lets callers write
        // throw sneakyThrow(e) so the compiler sees that branch end.
        throw (T) thrown;
    }

    /**
     * The streaming route calls the JsonReader overload with the reader positioned at the
     * "players" value, and the JSONObject route passes the whole parsed object. The fastjson
     * overload is not called in this class.
     */
    public interface IPreparePlayController {

        void preparePlayController(JSONObject playControllerJsonObject);

        void preparePlayController(JsonReader jsonReader);

        void preparePlayController(com.alibaba.fastjson.JSONObject playControllerJsonObject);
    }

    /**
     * onJsonLoadFailed comes from processError, while onJsonLoadReady and onJsonReady come from
     * parseAssetsFromParams. onBitmapsLoaded fires once the asset loads have been started, and
     * onBitmapsLoadFailed only after an interrupted latch wait. onPlaceholderLoaded fires on the
     * main thread.
     */
    public interface OnDataStatusChangedListener {

        void onJsonLoadFailed(String message);

        void onJsonLoadReady();

        void onJsonReady();

        void onBitmapsLoadFailed(String message);

        void onBitmapsLoaded();

        void onPlaceholderLoaded();
    }
}
