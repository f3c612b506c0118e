/*
 * An RxJava Observer for downloads: onNext forwards to onDownLoadSuccess and onError to
 * onDownLoadFail, while subscription and completion do nothing. saveFile writes a response body to
 * disk and calls onProgress on whatever thread runs it.
 */
package com.galdarix.smart.manufacture.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

/**
 * Saves a downloaded body to a file, reporting progress, then hands the result to
 * onDownLoadSuccess or the error to onDownLoadFail.
 */
public abstract class FileDownLoadObserver<T> implements Observer<T> {

    public abstract void onDownLoadSuccess(T t);

    public abstract void onDownLoadFail(Throwable e);

    public abstract void onProgress(int progress, long total);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onDownLoadSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onDownLoadFail(e);
    }

    @Override
    public void onComplete() {
    }

    /**
     * Streams the body into destDir/fileName; onProgress is called each time the percentage grows.
     */
    public File saveFile(ResponseBody responseBody, String destDir, String fileName) throws IOException {
        File dir = new File(destDir);
        // Fails early with an IOException when the folder is missing and cannot be created.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + destDir);
        }
        File file = new File(dir, fileName);
        // contentLength is -1 when the length is unknown. Every progress value is then 0, so
        // onProgress fires only once.
        long total = responseBody.contentLength();
        long sum = 0;
        int lastProgress = -1;
        byte[] buf = new byte[8192];
        // Both streams close even when a read or write throws, and the exception then reaches the
        // caller. An existing file of the same name is overwritten.
        try (InputStream is = responseBody.byteStream(); OutputStream fos = new FileOutputStream(file)) {
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // Multiplying in long avoids overflow. With a total of 20000, reads of 8192 bytes
                // report 40, then 81, then 100 after the last 3616 bytes. An empty body never
                // calls onProgress.
                int progress = total > 0 ? (int) (sum * 100 / total) : 0;
                if (progress > lastProgress) {
                    lastProgress = progress;
                    onProgress(progress, total);
                }
            }
        }
        return file;
    }
}
