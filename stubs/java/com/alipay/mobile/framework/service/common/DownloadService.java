// Stand-in for the mobile framework's download service: downloads a request's URL to its path
// off the main thread and tells the request's callback how it went.
package com.alipay.mobile.framework.service.common;

import com.alipay.mobile.common.transport.Response;
import com.alipay.mobile.common.transport.TransportCallback;
import com.alipay.mobile.common.transport.download.DownloadRequest;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadService {

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);

    public void addDownload(final DownloadRequest request) {
        mExecutor.execute(() -> {
            TransportCallback callback = request.getTransportCallback();
            if (callback != null) {
                callback.onPreExecute(request);
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    if (callback != null) {
                        callback.onFailed(request, code, connection.getResponseMessage());
                    }
                    return;
                }
                File file = new File(request.getPath());
                File part = new File(request.getPath() + ".part");
                file.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream()) {
                    Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                if (callback != null) {
                    callback.onPostExecute(request, new Response());
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onFailed(request, 0, e.toString());
                }
            }
        });
    }
}
