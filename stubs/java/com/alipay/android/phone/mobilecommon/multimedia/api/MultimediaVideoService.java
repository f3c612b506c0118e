// Stand-in for the multimedia SDK's video service, written from its callers. Video ids name files
// of the multimedia file server, here the backend stand-in's /files/<id> (the manufacture.backend
// setting); a downloaded copy would lie in the app's cache under video/<id>. Thumbnails are the
// first frame, read off the main thread and shown as the view's background. Camera views for live
// push are SightCameraView.
package com.alipay.android.phone.mobilecommon.multimedia.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.video.data.CameraParams;
import com.alipay.android.phone.mobilecommon.multimedia.widget.SightCameraView;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.alipay.mobile.framework.service.ext.ExternalService;

import java.io.File;
import java.util.HashMap;

public class MultimediaVideoService extends ExternalService {

    /** The file server URL of an id, or null when no server is set. */
    static String fileServerUrl(String id) {
        String server = System.getProperty("manufacture.backend");
        return server == null || id == null ? null : server + "/files/" + id;
    }

    /** A local path or URL as it is; a file:// URL as its path; an id as its server URL. */
    static String resolve(String idOrPath) {
        if (idOrPath == null || idOrPath.startsWith("/") || idOrPath.contains("://") && !idOrPath.startsWith("file://")) {
            return idOrPath;
        }
        return idOrPath.startsWith("file://") ? idOrPath.substring("file://".length()) : fileServerUrl(idOrPath);
    }

    static void runInBackground(Runnable task) {
        TaskScheduleService service = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(TaskScheduleService.class.getName());
        service.acquireExecutor(TaskScheduleService.ScheduleType.IO).execute(task);
    }

    public String buildUrl(String id, Bundle params) {
        return fileServerUrl(id);
    }

    public String getVideoPathById(String id) {
        File file = new File(LauncherApplicationAgent.getInstance().getApplicationContext().getCacheDir(), "video/" + id);
        return file.isFile() ? file.getAbsolutePath() : null;
    }

    /** True for an existing local file or an id with a downloaded copy. */
    public boolean isVideoAvailable(String idOrPath) {
        return idOrPath != null && (idOrPath.startsWith("/") ? new File(idOrPath).isFile() : getVideoPathById(idOrPath) != null);
    }

    public void loadVideoThumb(final String id, final View view, final Drawable defaultDrawable,
                               final APImageDownLoadCallback callback, String businessId) {
        final String source = resolve(id);
        runInBackground(new Runnable() {
            @Override
            public void run() {
                Bitmap frame = null;
                Exception error = null;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    if (source.startsWith("/")) {
                        retriever.setDataSource(source);
                    } else {
                        retriever.setDataSource(source, new HashMap<String, String>());
                    }
                    frame = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                } catch (Exception e) {
                    error = e;
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
                final Bitmap thumb = frame;
                final Exception failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (thumb != null) {
                            view.setBackground(new BitmapDrawable(view.getResources(), thumb));
                            callback.onSucc(new APImageDownloadRsp(id, APImageDownloadRsp.Code.SUC));
                        } else {
                            view.setBackground(defaultDrawable);
                            callback.onError(new APImageDownloadRsp(id, APImageDownloadRsp.Code.LOAD_FAILED), failure);
                        }
                    }
                });
            }
        });
    }

    /** A camera view for the owner (a page or screen) that records or pushes live. */
    public SightCameraView createCameraView(Object owner, Context context, CameraParams params) {
        return new SightCameraView(context, params);
    }

    @Override
    protected void onCreate(Bundle params) {
    }

    @Override
    protected void onDestroy(Bundle params) {
    }
}
