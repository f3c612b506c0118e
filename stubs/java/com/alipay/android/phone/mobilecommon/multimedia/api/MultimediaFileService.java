// Stand-in for the mobile framework's multimedia file service: downloads a file by its cloud id
// (here its URL) into the app's cache, checks it against an md5 when one is given, and finds a
// file downloaded before.
package com.alipay.android.phone.mobilecommon.multimedia.api;

import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;
import com.alipay.android.phone.mobilecommon.multimedia.file.APFileDownCallback;
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileQueryResult;
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileReq;
import com.alipay.mobile.common.utils.MD5Util;
import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class MultimediaFileService {

    /** The download's md5 differs from the one asked for. */
    public static final int CODE_ERR_FILE_MD5_WRONG = 4;

    private static File cacheFile(String url) {
        return new File(LauncherApplicationAgent.getInstance().getApplicationContext().getCacheDir(),
                "multimedia/" + MD5Util.encrypt(url));
    }

    public APFileQueryResult queryCacheFile(String url) {
        APFileQueryResult result = new APFileQueryResult();
        File file = cacheFile(url);
        result.success = file.isFile();
        result.path = result.success ? file.getAbsolutePath() : null;
        return result;
    }

    /** Downloads the file now (if not kept yet); the callback hears the start and the end. */
    public APFileDownloadRsp downLoadSync(APFileReq req, APFileDownCallback callback, String bizType) {
        APMultimediaTaskModel task = new APMultimediaTaskModel();
        APFileDownloadRsp rsp = new APFileDownloadRsp();
        rsp.setFileReq(req);
        if (callback != null) {
            callback.onDownloadStart(task);
        }
        File file = cacheFile(req.getCloudId());
        try {
            if (!file.isFile()) {
                HttpURLConnection connection = (HttpURLConnection) new URL(req.getCloudId()).openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new java.io.IOException(req.getCloudId() + " answered " + connection.getResponseCode());
                }
                File part = new File(file.getPath() + ".part");
                file.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream()) {
                    Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                if (req.getMd5() != null && !req.getMd5().equalsIgnoreCase(MD5Util.encrypt(Files.readAllBytes(part.toPath())))) {
                    part.delete();
                    rsp.setRetCode(CODE_ERR_FILE_MD5_WRONG);
                    if (callback != null) {
                        callback.onDownloadError(task, rsp);
                    }
                    return rsp;
                }
                Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            req.setSavePath(file.getAbsolutePath());
            rsp.setRetCode(0);
            if (callback != null) {
                callback.onDownloadFinished(task, rsp);
            }
        } catch (Exception e) {
            rsp.setRetCode(1);
            if (callback != null) {
                callback.onDownloadError(task, rsp);
            }
        }
        return rsp;
    }
}
