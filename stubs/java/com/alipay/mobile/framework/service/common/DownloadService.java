// Stand-in for the mobile framework's download service: fetches a DownloadRequest's URL over HTTP
// into its path on a background thread, telling the request's callback how it goes.
package com.alipay.mobile.framework.service.common;

import com.alipay.mobile.common.transport.Request;
import com.alipay.mobile.common.transport.Response;
import com.alipay.mobile.common.transport.TransportCallback;
import com.alipay.mobile.common.transport.download.DownloadRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DownloadService {

    /** The code onFailed gets when the server can't be reached or the file can't be written. */
    public static final int NETWORK_ERROR = 2;

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    /**
     * Starts the download; the future holds the server's answer, or null when the download failed
     * or was cancelled. A cancelled download leaves its partial file for the callback to remove.
     */
    public Future<Response> addDownload(DownloadRequest request) {
        return mExecutor.submit(() -> download(request));
    }

    private static Response download(DownloadRequest request) {
        TransportCallback callback = request.getCallback();
        callback.onPreExecute(request);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                callback.onFailed(request, code, connection.getResponseMessage());
                return null;
            }
            long length = connection.getContentLengthLong();
            File file = new File(request.getPath());
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (request.isCanceled()) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (length > 0) {
                        callback.onProgressUpdate(request, (double) done / length);
                    }
                }
            }
            if (request.isCanceled()) {
                callback.onCancelled(request);
                return null;
            }
            Response response = new Response(code);
            callback.onPostExecute(request, response);
            return response;
        } catch (IOException | RuntimeException e) {
            callback.onFailed(request, NETWORK_ERROR, String.valueOf(e.getMessage()));
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
