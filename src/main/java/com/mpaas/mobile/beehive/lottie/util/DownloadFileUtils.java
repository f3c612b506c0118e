/*
 * Fetches remote files for Lottie animations and hands them to callers in two ways: the transport
 * DownloadService writes a per-URL temp file under filesDir/lottie, and the multimedia file
 * service downloads synchronously by cloud id. Zips are unzipped into a directory named by the
 * URL's MD5, where getLottieFolder later finds the animation root. Results reach callers through
 * WrapResponseListener, which turns a stream into onSuccess or onError. A static map records the
 * local save path of each successful synchronous load, and the multimedia service is looked up
 * lazily and kept in a static field shared by all methods.
 */
package com.mpaas.mobile.beehive.lottie.util;

import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaFileService;
import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;
import com.alipay.android.phone.mobilecommon.multimedia.file.APFileDownCallback;
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileQueryResult;
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileReq;
import com.alipay.mobile.common.transport.Request;
import com.alipay.mobile.common.transport.Response;
import com.alipay.mobile.common.transport.TransportCallback;
import com.alipay.mobile.common.transport.download.DownloadRequest;
import com.alipay.mobile.common.utils.MD5Util;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.DownloadService;
import com.alipay.mobile.nebula.appcenter.api.H5ContentProvider;
import com.mpaas.cdp.util.ZipHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadFileUtils {
    private static final String TAG = "DownloadFileUtils";
    public static final String MULTI_MEDIA_BIZ_TYPE = "MULTI_MEDIA_BIZ_TYPE";
    /**
     * Looked up on first use by queryCacheFile or loadMeidaSync and reused afterwards.
     */
    private static MultimediaFileService multimediaFileService;
    /**
     * Maps a URL string to a local save path; loadMeidaSync fills it on success and callers can
     * also write it through putImageLocalPathCache.
     */
    private static Map<String, String> imageLocalPathCache = new ConcurrentHashMap<>();
    private static String LOTTIE_FILE_DIR = "lottie";

    /**
     * Returns null only when url is null. If the temp file already exists, the listener runs
     * synchronously before this returns and the returned request is never queued; otherwise the
     * request is queued and the listener runs later from the transport callbacks.
     */
    public static DownloadRequest getFileFromUrl(String url, final WrapResponseListener listener) {
        if (url == null) {
            LogUtils.e(TAG, "getFileFromUrl -> url is null.");
            return null;
        }
        
        DownloadService downloadService = LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(DownloadService.class.getName());
        DownloadRequest downloadRequest = new DownloadRequest(url);

        // The path is filesDir/lottie/<md5(url)>_tmp, apart from the <md5(url)>_unzip directory
        // unzipLottieSync unzips into.
        final File cacheFile = getLottieFile(url);
        // Any existing file is treated as a finished download and replayed to the listener.
        if (cacheFile.exists()) {
            processFile(cacheFile, listener);
            return downloadRequest;
        }

        // The transport writes the response body into cacheFile, which onPostExecute then reads
        // back through processFile.
        downloadRequest.setPath(cacheFile.getAbsolutePath());
        downloadRequest.setTransportCallback(new TransportCallback() {
            @Override
            public void onCancelled(Request request) {
                LogUtils.i(TAG, "取消下载");
            }

            @Override
            public void onPreExecute(Request request) {
                LogUtils.i(TAG, "准备下载");
            }

            @Override
            public void onPostExecute(Request request, Response response) {
                LogUtils.i(TAG, "下载完成");
                processFile(cacheFile, listener);
            }

            @Override
            public void onProgressUpdate(Request request, double percent) {
                LogUtils.i(TAG, "下载进度: " + (percent * 100.0d));
            }

            @Override
            public void onFailed(Request request, int code, String msg) {
                LogUtils.i(TAG, "下载失败");
                // The message joins the code and text, so code 404 with "Not Found" gives "404:
                // Not Found".
                listener.onError(code + ": " + msg);
            }
        });

        downloadService.addDownload(downloadRequest);

        return downloadRequest;
    }

    /**
     * The stream is closed in finally as soon as onSuccess returns, so the listener must read it
     * before returning. If opening fails or onSuccess throws, onError gets the exception's text.
     */
    private static void processFile(File cacheFile, WrapResponseListener listener) {
        FileInputStream is = null;
        try {
            is = new FileInputStream(cacheFile);
            listener.onSuccess(is);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(e.toString());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the cached path only when the service reports success; a null result or a failed
     * query gives null.
     */
    public static String queryCacheFile(String url) {
        if (multimediaFileService == null) {
            multimediaFileService = LauncherApplicationAgent.getInstance()
                    .getMicroApplicationContext()
                    .findServiceByInterface(MultimediaFileService.class.getName());
        }
        APFileQueryResult cache = multimediaFileService.queryCacheFile(url);
        if (cache != null && cache.success) {
            return cache.path;
        }
        return null;
    }

    private static File getLottieFile(String url) {
        String name = MD5Util.encrypt(url);
        name = name + "_tmp";
        return new File(LauncherApplicationAgent.getInstance().getFilesDir() +
                File.separator + LOTTIE_FILE_DIR +
                File.separator + name);
    }

    /**
     * Keys are whatever strings callers pass; loadMeidaSync stores entries under the raw url.
     */
    public static String getImageLocalPathCache(String urlDecode) {
        return imageLocalPathCache.get(urlDecode);
    }
    public static void putImageLocalPathCache(String urlDecode, String resPath) {
        imageLocalPathCache.put(urlDecode, resPath);
    }


    /**
     * Uses MULTI_MEDIA_BIZ_TYPE as the business type.
     */
    public static APFileDownloadRsp loadMeidaSync(String url, String md5) {
        return loadMeidaSync(url, MULTI_MEDIA_BIZ_TYPE, md5);
    }

    /**
     * Returns the save path only for retCode 0 with a non-null path; every other case, including
     * an empty url (null response), gives an empty string.
     */
    public static String loadMeidaSyncAsString(String url, String bizType, String md5) {
        APFileDownloadRsp downLoadSyncResult = loadMeidaSync(url, bizType, md5);
        if (downLoadSyncResult!= null && downLoadSyncResult.getRetCode() == 0
                && downLoadSyncResult.getFileReq() != null
                && downLoadSyncResult.getFileReq().getSavePath() != null) {
            return downLoadSyncResult.getFileReq().getSavePath();
        }
        return "";
    }

    /**
     * The URL is sent as the cloud id. The md5 is attached only when it is non-empty, so the
     * service can check the file against it. An empty url returns null without touching the
     * service.
     */
    private static APFileDownloadRsp loadMeidaSync(String url, String bizType, String md5) {
        APFileDownloadRsp downLoadSyncResult = null;
        if (TextUtils.isEmpty(url)) {
            return downLoadSyncResult;
        }
        if (multimediaFileService == null) {
            multimediaFileService = LauncherApplicationAgent.getInstance()
                    .getMicroApplicationContext()
                    .findServiceByInterface(MultimediaFileService.class.getName());
        }

        APFileReq req = new APFileReq();
        req.setCloudId(url);
        if (!TextUtils.isEmpty(md5)) {
            req.setMd5(md5);
            LogUtils.d(TAG, "loadMeidaSync setmd5:" + md5);
        }

        try {
            LottieFileDownCallback syncFileDownCallback = new LottieFileDownCallback();
            downLoadSyncResult = multimediaFileService.downLoadSync(req, syncFileDownCallback,
                    bizType);
            // When downLoadSync returns null, the response captured by the callback's finished or
            // error hook is used instead; it stays null if neither hook ran.
            if (downLoadSyncResult == null) {
                downLoadSyncResult = syncFileDownCallback.getSyncFileDownRsp();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "loadMeidaSync error", e);
            // Any exception becomes a response with retCode 1, so callers see a non-zero failure
            // code instead of null.
            downLoadSyncResult = new APFileDownloadRsp();
            downLoadSyncResult.setRetCode(1);
        }
        LogUtils.e(TAG,"loadMeidaSync " + url);
        if (downLoadSyncResult != null
                && downLoadSyncResult.getRetCode() == 0
                && downLoadSyncResult.getFileReq() != null
                && downLoadSyncResult.getFileReq().getSavePath() != null) {
            // Only loads with retCode 0 and a save path are cached, keyed by the raw url.
            imageLocalPathCache.put(url, downLoadSyncResult.getFileReq().getSavePath());
        } else if (downLoadSyncResult != null
                && downLoadSyncResult.getRetCode() == 4) {
            LogUtils.w(TAG, "loadMeidaSync CODE_ERR_FILE_MD5_WRONG " + url);
        }
        return downLoadSyncResult;
    }

    /**
     * Unzips into <md5>_unzip first, then renames it to <md5>. Returns the unzip result even when
     * the rename fails, so callers should check getLottieFolder.
     */
    public static boolean unzipLottieSync(String url,String path) {
        LogUtils.d(TAG, "unzipLottieSync path:" + path);
        // 目录下解压到临时目录
        String name = MD5Util.encrypt(url);
        name = name + "_unzip";
        File dir = new File(LauncherApplicationAgent.getInstance().getFilesDir().getAbsolutePath() +
                File.separator + LOTTIE_FILE_DIR +  File.separator + name);
        // mkdirs returns false when the directory already exists, so the result is only logged;
        // files left from an earlier attempt stay in the _unzip directory.
        boolean mkdirRet = dir.mkdirs();
        LogUtils.d(TAG, "unzipLottieSync mkdirRet=" + mkdirRet + " dir:" + dir.getAbsolutePath());
        boolean unzip = false;
        try {
            File zipFile = new File(path);
            // The trailing separator is appended so ZipHelper receives the target as a directory
            // prefix.
            unzip = ZipHelper.unZip(new FileInputStream(zipFile),(dir.getAbsolutePath() + File.separator));
            LogUtils.d(TAG, "unzipLottieSync unzip=" + unzip);
        } catch (Exception e) {
            LogUtils.e(TAG, "unzipLottieSync", e);
            // unzip is still false here, so an exception always reports failure and skips the
            // rename.
            return unzip;
        }
        if (unzip) {
            // 解压成功，重命名
            boolean rename = dir.renameTo(getLottieUnzipDir(url));
            LogUtils.d(TAG, "unzipLottieSync rename=" + rename);
        }
        return unzip;
    }

    /**
     * Returns null for an empty URL; otherwise filesDir/lottie/<md5(url)>, with no suffix.
     */
    private static File getLottieUnzipDir(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String name = MD5Util.encrypt(url);
        return new File(LauncherApplicationAgent.getInstance().getFilesDir().getAbsolutePath() +
                File.separator + LOTTIE_FILE_DIR +
                File.separator + name);
    }

    /**
     * Returns null when the directory is missing or empty. If the first entry ends in .json, the
     * animation sits at the top level and the unzip directory itself is returned; otherwise that
     * first entry is returned as a wrapping folder. Which entry comes first depends on
     * File.listFiles, whose order is not specified.
     */
    public static File getLottieFolder(String url) {
        File unzipDir = getLottieUnzipDir(url);
        if (unzipDir == null) {
            return null;
        }
        if (!unzipDir.exists()) {
            return null;
        }
        if (unzipDir.listFiles() == null || unzipDir.listFiles().length == 0) {
            return null;
        }
        File folder = unzipDir.listFiles()[0];
        if (folder.getName().endsWith(".json")) {
            return unzipDir;
        } else {
            return folder;
        }
    }

    /**
     * Keeps the last finished or error response from the multimedia service so loadMeidaSync can
     * fall back to it; the start and progress hooks do nothing. A new instance is made for each
     * call.
     */
    public static class LottieFileDownCallback implements APFileDownCallback {

        private APFileDownloadRsp syncFileDownRsp = null;

        @Override
        public void onDownloadStart(APMultimediaTaskModel apMultimediaTaskModel) {

        }

        @Override
        public void onDownloadProgress(APMultimediaTaskModel apMultimediaTaskModel, int progress, long downloadedSize, long totalSize) {

        }

        @Override
        public void onDownloadBatchProgress(APMultimediaTaskModel apMultimediaTaskModel, int progress, int index, long downloadedSize, long totalSize) {

        }

        @Override
        public void onDownloadFinished(APMultimediaTaskModel apMultimediaTaskModel, APFileDownloadRsp apFileDownloadRsp) {
            LogUtils.d(TAG,"syncFileDownCallback onDownloadFinished " + apFileDownloadRsp);
            syncFileDownRsp = apFileDownloadRsp;
        }

        @Override
        public void onDownloadError(APMultimediaTaskModel apMultimediaTaskModel, APFileDownloadRsp apFileDownloadRsp) {
            LogUtils.w(TAG,"syncFileDownCallback onDownloadError " + apFileDownloadRsp);
            syncFileDownRsp = apFileDownloadRsp;
        }

        public APFileDownloadRsp getSyncFileDownRsp() {
            return syncFileDownRsp;
        }
    }

    /**
     * Adapts the H5ContentProvider response callback into onSuccess and onError on an input
     * stream; the error code constants can be stored by callers through setErrorCode.
     */
    public abstract static class WrapResponseListener implements H5ContentProvider.ResponseListen {
        public static final int RESPONSE_IS_NULL = 1;
        public static final int UNZIP_FAILED = 2;
        public static final int LOTTIE_DIR_CREATE_FAILED = 3;
        public static final int READ_LOTTIE_DIR_FAILED = 4;
        public static final int LOTTIE_FILE_IS_EMPTY = 5;
        public static final int READ_LOTTIE_FAILED = 6;
        public static final int LOTTIE_MD5_WRONG = 7;

        private int errorCode = 0;

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        @Override
        public void onGetResponse(WebResourceResponse response) {
            if (response == null) {
                onError("response is null.");
                return;
            }
            InputStream data = response.getData();
            if (data == null) {
                onError("data is null.");
                return;
            }

            try {
                // available() returning 0 counts as empty data. An IOException here is only
                // printed, and processing continues to onSuccess.
                if (data.available() == 0) {
                    onError("data is empty.");
                    return;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            // onSuccess must read the stream before returning because it is closed in finally. A
            // failed close also calls onError, so onError can follow a completed onSuccess.
            try {
                onSuccess(data);
            } catch (Exception e) {
                LogUtils.e(TAG,"DownloadFileUtils.onSuccess处理异常：", e);
                onError(e.toString());
            } finally {
                try {
                    data.close();
                } catch (IOException e) {
                    onError(e.toString());
                }
            }
        }

        public abstract void onSuccess(InputStream is);
        public abstract void onError(String msg);
    }
}
