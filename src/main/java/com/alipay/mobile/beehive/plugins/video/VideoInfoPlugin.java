/*
 * Serves the getPosterFromVideoUrl bridge call: it turns a video src sent by a page into a
 * first-frame JPEG in a cache directory and replies with an image URL for that file. handleEvent
 * accepts only calls from an H5Page. onActionCalled picks a cache directory. getPosterFromVideo
 * then moves to an IO pool thread and picks a loader from the shape of src. Every loader ends in
 * saveFileAndNotifyJS, which writes the bitmap and maps the file to a local id and then a URL, or
 * in notifyJsFail. The file is named after the MD5 hex of src, so a repeat request for the same
 * src is answered from the file already on disk.
 */
package com.alipay.mobile.beehive.plugins.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.mobilecommon.multimedia.api.APMToolService;
import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaVideoService;
import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.utils.MicroServiceUtil;
import com.alipay.mobile.beehive.video.utils.BeeImageLoader;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.h5container.service.H5EventHandlerService;
import com.alipay.mobile.nebula.process.H5IpcServer;
import com.alipay.mobile.nebula.resourcehandler.H5ResourceHandlerUtil;
import com.alipay.mobile.nebula.util.H5Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Plugin for video info: fetch first frame image
 *
 * @ingroup H5Plugin
 */
public class VideoInfoPlugin extends H5SimplePlugin {
    /**
     * Action name registered in onPrepare and compared again in onActionCalled; pages invoke the
     * plugin by this exact string.
     */
    private static final String ACTION_GET_ONE_FRAME = "getPosterFromVideoUrl";

    /**
     * Key read from the event params to get the video address that drives the routing in
     * getPosterFromVideo.
     */
    private static final String ATTR_IN_SRC = "src";

    /**
     * Key under which a success reply carries the image URL built from the saved frame's local id.
     */
    private static final String ATTR_OUT_FRAME_PATH = "apFilePath";

    /**
     * Sent as a string in the "error" field when src or the resource id is empty or malformed.
     */
    private static final String ERROR_INVALID_PARAM = "-1";

    /**
     * Sent as a string in the "error" field for every other failure: no cache directory, no
     * executor, a loader error or an exception.
     */
    private static final String ERROR_INTERNAL_EXCEPTION = "-2";

    private static final String TAG = "VideoInfoPlugin";

    /**
     * One loader shared by every request this plugin handles; its listeners deliver frames that
     * end in saveFileAndNotifyJS, or errors that end in notifyJsFail.
     */
    private BeeImageLoader mImageLoader = new BeeImageLoader("beehive");

    /**
     * 当前Plugin注册所关注的事件集合。
     * @param filter Plugin事件监听器
     */
    @Override
    public void onPrepare(H5EventFilter filter) {
        // Only this action is registered, yet onActionCalled still compares the name before doing
        // any work.
        filter.addAction(ACTION_GET_ONE_FRAME);
    }

    /**
     * 当前Plugin注册所关注事件的回调接口。
     * @param event 事件句柄
     * @param bridgeContext 回调句柄
     * @return 是否处理
     */
    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext bridgeContext) {
        String action = event.getAction();
        // An event from any target other than a page gets INVALID_PARAM and still returns true, so
        // it counts as handled.
        if (!(event.getTarget() instanceof H5Page)) {
            LogUtils.info(TAG, "not from h5 page.");
            bridgeContext.sendError(event, H5Event.Error.INVALID_PARAM);
            return true;
        }
        LogUtils.info(TAG, "onActionCalled:" + action);
        // onActionCalled always returns true; the real result reaches the page later through the
        // bridge context.
        return onActionCalled(action, event, bridgeContext);

    }

    /**
     * 处理H5发送过来的消息
     * @param action 消息标发
     * @param event 事件句柄
     * @param bridgeContext 回调句柄
     * @return true 表示处理，false 表示不处理
     */
    private boolean onActionCalled(String action, H5Event event, H5BridgeContext bridgeContext) {
        LogUtils.debug(TAG, "onActionCalled, action=" + action + ", event=" + event);
        // Any other action skips the block and still returns true with no reply.
        if (TextUtils.equals(ACTION_GET_ONE_FRAME, action)) {
            String src = event.getParam().getString(ATTR_IN_SRC);
            String tempPath = null;
            try {
                // Any exception in this lookup is caught below and leaves tempPath null, which
                // then produces the -2 reply.
                Context context = LauncherApplicationAgent
                        .getInstance().getMicroApplicationContext().getApplicationContext();
                if (context != null) {
                    File file = context.getExternalCacheDir(); // 获取sdcard/Android/data/
                                                               // 目录
                    // 当外部存储没有挂载或者没有该该目录读写权限时，使用内部存储
                    if (file == null || !file.exists() || !file.isDirectory()) {
                        // Falls back to the app's internal cache when the external cache is
                        // missing or is not a directory.
                        file = context.getCacheDir();
                    }
                    if (file != null) {
                        // tempPath is the directory that every saved frame for this request goes
                        // into.
                        tempPath = file.getAbsolutePath();
                    }
                }
            } catch (Exception e) {
                LogUtils.error(TAG, e);
            }
            LogUtils.debug(TAG, "onActionCalled, tempPath=" + tempPath);
            // The cache directory is checked before src. A request with an empty src and no cache
            // directory therefore reports -2, not -1.
            if (TextUtils.isEmpty(tempPath)) {
                notifyJsFail(ERROR_INTERNAL_EXCEPTION, "Cannot find tempPath", bridgeContext);
                return true;
            }
            // 获取第一帧
            getPosterFromVideo(bridgeContext, src, tempPath);
        }
        // Returned whether or not the frame is ready; loading finishes on the pool thread or in
        // loader callbacks.
        return true;
    }

    /**
     * 提取首帧图的具体实现
     * @param bridgeContext 回调句柄
     * @param src 视频地址
     * @param tempPath cache目录
     */
    private void getPosterFromVideo(final H5BridgeContext bridgeContext, final String src,
                                    final String tempPath) {
        LogUtils.debug(TAG, "getPosterFromVideo, src=" + src + ", tempPath=" + tempPath);
        // A null or empty src is rejected with -1 on the calling thread, before any executor is
        // acquired.
        if (TextUtils.isEmpty(src)) {
            notifyJsFail(ERROR_INVALID_PARAM, "Param Error: src is null!", bridgeContext);
            return;
        }
        TaskScheduleService taskScheduleService = getServiceByInterface(TaskScheduleService.class);
        // The IO executor runs the whole lookup, so file checks, decoding and service calls stay
        // off the bridge thread.
        ThreadPoolExecutor executor = taskScheduleService.acquireExecutor(TaskScheduleService.ScheduleType.IO);
        // Without an executor there is nowhere to run the work, so the page gets -2 at once.
        if (executor == null) {
            LoggerFactory.getTraceLogger().warn("beehive", "获取线程池失败");
            notifyJsFail(ERROR_INTERNAL_EXCEPTION, "Internal Error: acquireExecutor failed!", bridgeContext);
            return;
        }
        // Everything below runs on the pool thread; replies are sent from it or from loader
        // callback threads.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Any unchecked exception in the routing below is caught at the end and turned
                // into a -2 reply.
                try {
                    String videoPath = src;
                    // Example: with tempPath "/data/cache", the file is "/data/cache/<md5 hex of
                    // src>.jpg". The same src always maps to the same file, which is what makes
                    // the exists check below act as a cache.
                    final String savePath = tempPath + "/" + md5(src) + ".jpg";
                    LogUtils.debug(TAG, "getPosterFromVideo, savePath=" + savePath);
                    // On a hit nothing is loaded. The existing file is encoded to a local id and a
                    // URL as in saveFileAndNotifyJS. The file's age and content are not checked.
                    if (new File(savePath).exists()) {
                        // 文件存在直接返回
                        LogUtils.info(TAG, "getPosterFromVideo, cache valid");
                        String localId = encodeToLocalId(savePath);
                        LogUtils.debug(TAG, "getPosterFromVideo, localId=" + localId);
                        String localIdToUrl = H5ResourceHandlerUtil.localIdToUrl(localId,
                                "image");
                        LogUtils.debug(TAG, "getPosterFromVideo, localIdToUrl=" + localIdToUrl);
                        notifySuccess(bridgeContext, localIdToUrl);
                        return;
                    } else {
                        if (videoPath.startsWith("https://resource/")) {
                            // 本地资源
                            LogUtils.debug(TAG, "getPosterFromVideo, local resource, videoId=" + videoPath);
                            String videoId = videoPath.replace("https://resource/", "");
                            if(!TextUtils.isEmpty(videoId)) {
                                // A resource id without the ".video" suffix, or an empty one, is
                                // rejected with -1 by the branches at the end of this block.
                                if(videoId.endsWith(".video")){
                                    videoId = videoId.replace(".video", "");// 去掉.video后缀
                                    LogUtils.debug(TAG, "getPosterFromVideo, after trim, videoPath=" + videoId);
                                    if(TextUtils.isEmpty(videoId)) {
                                        notifyJsFail(ERROR_INVALID_PARAM, "Param Error: invalid param", bridgeContext);
                                        return;
                                    }
                                    // Ids starting with "apml" are resolved to a path through
                                    // decodeToPathIPC. That call uses IPC in the tiny process and
                                    // APMToolService otherwise, and the path it returns is what
                                    // gets loaded.
                                    if (videoId.startsWith("apml")) {
                                        String path = decodeToPath(videoId);
                                        LogUtils.debug(TAG, "getPosterFromVideo, decodeToPath, path=" + path);
                                        String ipcPath = decodeToPathIPC(videoId);
                                        LogUtils.info(TAG, "getPosterFromVideo, call ipc, path=" + ipcPath);
                                        loadBmpFromUrl(ipcPath, savePath, bridgeContext);
                                    } else {
                                        // For ids containing "|", only the text after the first
                                        // bar is used. Example: "a|b|c" becomes "b|c", which is
                                        // passed to loadJungleFrame.
                                        if (videoId.contains("|")) {
                                            int index = videoId.indexOf("|");
                                            videoId = videoId.substring(index + 1);
                                            LogUtils.debug(
                                                    TAG,
                                                    "getPosterFromVideo, is localId, videoPath="
                                                            + videoId);
                                            // The frame comes from loadJungleFrame, not from
                                            // loadBmpFromUrl; its success and error callbacks
                                            // reply the same way the other routes do.
                                            mImageLoader.loadJungleFrame(videoId,
                                                    new BeeImageLoader.ILoadListener() {
                                                        @Override
                                                        public void onLoaded(String url,
                                                                             Bitmap bitmap) {
                                                            LogUtils.debug(TAG,
                                                                    "getPosterFromVideo, loadFrameFromJungleId success");
                                                            saveFileAndNotifyJS(bitmap, savePath,
                                                                    bridgeContext);
                                                        }

                                                        @Override
                                                        public void onError(int errorCode,
                                                                             Exception e) {
                                                            LogUtils.error(TAG, e);
                                                            notifyJsFail(
                                                                    ERROR_INTERNAL_EXCEPTION,
                                                                    "内部错误：loadFrameFromJungleId 失败",
                                                                    bridgeContext);
                                                        }
                                                    });
                                        } else {
                                            // 使用Video标准获取首帧图
                                            MultimediaVideoService videoService = MicroServiceUtil
                                                    .getService(MultimediaVideoService.class);
                                            // Without the video service no URL can be built, so
                                            // the page gets -2.
                                            if(videoService == null) {
                                                notifyJsFail(
                                                        ERROR_INTERNAL_EXCEPTION,
                                                        "内部错误：获取MultiMediaVideoService失败",
                                                        bridgeContext);
                                                return;
                                            }
                                            try {
                                                // buildUrl turns the bare id into a loadable URL; an
                                                // empty result is reported as -2, and a non-empty
                                                // one goes through loadBmpFromUrl.
                                                String url = videoService.buildUrl(videoId, null);
                                                LogUtils.debug(TAG, "getPosterFromVideo, call buildUrl, url="
                                                        + url);
                                                if (!TextUtils.isEmpty(url)) {
                                                    loadBmpFromUrl(url, savePath, bridgeContext);
                                                } else {
                                                    notifyJsFail(ERROR_INTERNAL_EXCEPTION,
                                                            "内部错误：buildUrl返回异常",
                                                            bridgeContext);
                                                }
                                            } catch (Exception e) {
                                                LogUtils.error(TAG, e);
                                            }
                                        }
                                    }
                                }else{
                                    notifyJsFail(ERROR_INVALID_PARAM, "Param Error: invalid param", bridgeContext);
                                }
                            }else{
                                notifyJsFail(ERROR_INVALID_PARAM, "Param Error: invalid param", bridgeContext);
                            }

                        } else if (videoPath.startsWith("http")
                                || videoPath.startsWith("rtmp")
                                || videoPath.startsWith("/")
                                || videoPath.startsWith("file")) {
                            // 能直接播放的url，直接获取首帧图
                            if(videoPath.startsWith("file://")){
                                videoPath = videoPath.replace("file://","");
                            }
                            LogUtils.debug(TAG, "getPosterFromVideo, can play directly, videoPath=" + videoPath);
                            // http, rtmp and absolute paths reach the loader exactly as the page
                            // sent them.
                            loadBmpFromUrl(videoPath, savePath, bridgeContext);
                        } else {
                            // ups请求首帧图
                            LogUtils.debug(TAG, "getPosterFromVideo, doUpsRequest");
                            // The vid route hands the whole src to loadFromVid together with the
                            // launcher's base context.
                            Context application = LauncherApplicationAgent
                                    .getInstance().getBaseContext();
                            mImageLoader.loadFromVid(application, videoPath, "",
                                    new BeeImageLoader.ILoadListener() {
                                        @Override
                                        public void onLoaded(String url, Bitmap bitmap) {
                                            // A bitmap is saved only if it is present and not
                                            // recycled.
                                            if (bitmap != null && !bitmap.isRecycled()) {
                                                LogUtils.debug(TAG,
                                                        "loadFrameFromUrl, bitmap size="
                                                                + bitmap.getWidth() + "x"
                                                                + bitmap.getHeight());
                                                saveFileAndNotifyJS(bitmap, savePath,
                                                        bridgeContext);
                                            }
                                        }

                                        @Override
                                        public void onError(int errorCode, Exception e) {
                                            // Any vid loading error becomes a -2 reply with a
                                            // fixed message; the error code and exception are not
                                            // passed on.
                                            LogUtils.warn(TAG, "");
                                            notifyJsFail(ERROR_INTERNAL_EXCEPTION,
                                                    "内部错误：Ups获取首帧图异常",
                                                    bridgeContext);
                                        }
                                    });
                        }
                    }
                } catch (Exception e) {
                    // Last-resort handler for the pool task, for example a runtime exception from
                    // md5, file checks or a service call.
                    LogUtils.error(TAG, e);
                    notifyJsFail(ERROR_INTERNAL_EXCEPTION, "内部错误：获取首帧图异常", bridgeContext);
                }
            }
        });
    }

    /**
     * @param bridgeContext 回调句柄
     * @param url 首帧地址
     * @param savePath 生成图片的保存地址
     */
    private void loadBmpFromUrl(String url, final String savePath,
                                final H5BridgeContext bridgeContext) {
        // Shared by the apml, buildUrl and direct routes. It loads without the loader's cache, and
        // the frame is then kept under savePath, which is the cache that later requests hit.
        LogUtils.debug(TAG, "loadBmpFromUrl, url=" + url);
        mImageLoader.loadBitmapWithoutCache(url, new BeeImageLoader.ILoadListener() {
            @Override
            public void onLoaded(String url, Bitmap bitmap) {
                // A bitmap is saved only if it is present and not recycled.
                if (bitmap != null && !bitmap.isRecycled()) {
                    LogUtils.debug(TAG, "loadFrameFromUrl success, bitmap size=" + bitmap.getWidth()
                            + "x" + bitmap.getHeight());
                    saveFileAndNotifyJS(bitmap, savePath, bridgeContext);
                }
            }

            @Override
            public void onError(int errorCode, Exception e) {
                // Load errors are logged with their code and reported to the page as -2 with a
                // fixed message.
                LogUtils.warn(TAG, "loadBmpFromUrl failed, code=" + errorCode + ", e=" + e);
                notifyJsFail(ERROR_INTERNAL_EXCEPTION, "内部错误：获取首帧图异常", bridgeContext);
            }
        });
    }

    /**
     * 该sdk的返回的路径
     *
     * @param localId localId
     * @return 实际路径
     */
    protected String decodeToPath(String localId) {
        // Looks up APMToolService through the micro application context by interface name and
        // returns its decoding of localId.
        APMToolService apmToolService = getServiceByInterface(APMToolService.class);
        return apmToolService.decodeToPath(localId);
    }

    /**
     * 获取实际的路径，tiny进程通过IPC调用
     *
     * @param localId 传人localId
     * @return 实际路径
     */
    private String decodeToPathIPC(String localId) {
        // In the tiny process the id is decoded over IPC through the H5IpcServer proxy; elsewhere
        // APMToolService is called directly. A missing service, a missing proxy or any Throwable
        // from the IPC call gives null.
        if (H5Utils.isInTinyProcess()) {
            H5EventHandlerService eventHandlerService = MicroServiceUtil.getService(H5EventHandlerService.class);
            if (eventHandlerService != null) {
                try {
                    H5IpcServer h5IpcServer = eventHandlerService.getIpcProxy(H5IpcServer.class);
                    if (h5IpcServer != null) {
                        return h5IpcServer.decodeToPath(localId);
                    }
                } catch (Throwable throwable) {
                    LogUtils.error(TAG, throwable);
                }
            }
        } else {
            APMToolService apmToolService = MicroServiceUtil.getService(APMToolService.class);
            if (apmToolService != null) {
                String path = apmToolService.decodeToPath(localId);
                LogUtils.debug(TAG, "localId :" + localId + " path:" + path);
                return path;
            } else {
                LogUtils.warn(TAG, "apmToolService ==null ");
            }
        }
        return null;
    }

    /**
     * 获取资源localId，tiny进程通过ipc方式
     */
    private String encodeToLocalId(String savePath) {
        // The reverse of decodeToPathIPC, with the same process split and null results. It is used
        // both on a cache hit and after a fresh save, so both paths return the same kind of URL.
        if (H5Utils.isInTinyProcess()) {
            H5EventHandlerService h5service = MicroServiceUtil.getService(H5EventHandlerService.class);
            if (h5service != null) {
                try {
                    H5IpcServer h5IpcServer = h5service.getIpcProxy(H5IpcServer.class);
                    if (h5IpcServer != null) {
                        String localId = h5IpcServer.encodeToLocalId(savePath);
                        LogUtils.debug(TAG, "encodeToLocalId by IPC, localId :" + localId + " path:" + savePath);
                        return localId;
                    }
                } catch (Throwable throwable) {
                    LogUtils.error(TAG, throwable);
                }
            }
        } else {
            APMToolService apmToolService = MicroServiceUtil.getService(APMToolService.class);
            if (apmToolService != null) {
                String localId = apmToolService.encodeToLocalId(savePath);
                LogUtils.debug(TAG, "encodeToLocalId, localId :" + localId + " path:" + savePath);
                return localId;
            } else {
                LogUtils.warn(TAG, "apmToolService ==null ");
            }
        }
        return null;
    }

    /**
     * 保存文件并且回调给js
     *
     * @param bitmap 要保存的图片
     * @param savePath 保存的地址
     * @param bridgeContext 回调句柄
     */
    private void saveFileAndNotifyJS(Bitmap bitmap, String savePath, H5BridgeContext bridgeContext) {
        // A null bitmap leads to a -2 reply carrying the "invalid param" message.
        if (bitmap != null) {
            LogUtils.debug(TAG,
                    "saveFileAndNotifyJS, bitmap size=" + bitmap.getWidth() + "x"
                            + bitmap.getHeight());
            File file = new File(savePath);
            // Any existing file at savePath is deleted first so the new frame fully replaces it.
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream bos = null;
            try {
                bos = new FileOutputStream(file);
                // Writes the frame as JPEG at quality 90 into the stream opened on savePath.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            } catch (FileNotFoundException e) {
                LogUtils.error(TAG, e);
                notifyJsFail(ERROR_INTERNAL_EXCEPTION, "Save Bitmap failed", bridgeContext);
                return;
            } finally {
                // The stream is flushed and closed before the path is encoded below, so the file
                // is complete when the page receives its URL.
                if (bos != null) {
                    try {
                        bos.flush();
                        bos.close();
                    } catch (IOException e) {
                        LogUtils.error(TAG, e);
                    }
                }
            }
            // The saved file is turned into a local id and then into an "image" URL; that URL is
            // what the page receives as apFilePath.
            String localId = encodeToLocalId(savePath);
            LogUtils.debug(TAG, "saveFileAndNotifyJS, localId=" + localId);
            String localIdToUrl = H5ResourceHandlerUtil.localIdToUrl(localId,
                    "image");
            LogUtils.debug(TAG, "saveFileAndNotifyJS, localIdToUrl=" + localIdToUrl);
            notifySuccess(bridgeContext, localIdToUrl);
        } else {
            LogUtils.warn(TAG, "saveFileAndNotifyJS, bitmap is null!");
            // A null bitmap reaches here only from a loader callback, so the page still gets
            // exactly one failure reply for it.
            notifyJsFail(ERROR_INTERNAL_EXCEPTION, "Param Error: invalid param", bridgeContext);
        }
    }

    /**
     * 成功回调
     * @param bridgeContext 回调句柄
     * @param infoPath 返回给JS的数据
     */
    private void notifySuccess(H5BridgeContext bridgeContext, String infoPath) {
        // Success reply shape: {"success":true,"apFilePath":url}. It goes out through
        // sendBridgeResult with the data in the body.
        JSONObject json = new JSONObject();
        json.put("success", true);
        json.put(ATTR_OUT_FRAME_PATH, infoPath);
        LogUtils.debug(TAG, "notifySuccess, sendBridgeResult, json=" + json.toJSONString());
        bridgeContext.sendBridgeResult(json);
    }

    /**
     * 失败回调
     * @param errCode 错误码
     * @param errMsg 错误详情
     * @param bridgeContext 回调句柄
     */
    private void notifyJsFail(String errCode, String errMsg, H5BridgeContext bridgeContext) {
        // Failure reply shape: {"success":false,"error":code,"errorMessage":msg}. It is also sent
        // through sendBridgeResult rather than sendError, so the page tells outcomes apart by the
        // success flag.
        JSONObject json = new JSONObject();
        json.put("success", false);
        json.put("error", errCode);
        json.put("errorMessage", errMsg);
        LogUtils.debug(TAG, "notifyJsFail, sendBridgeResult, json=" + json.toJSONString());
        bridgeContext.sendBridgeResult(json);
    }

    /**
     * 根据接口获取服务
     *
     * @return 服务实例
     */
    private static <T> T getServiceByInterface(Class clazz) {
        // Looks up the service by the class's name in the micro application context; the unchecked
        // generic return lets callers assign the result to the interface type.
        return LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(clazz.getName());
    }

    /**
     * Builds the cache file name from src. It hashes the default-charset bytes of s and appends
     * each digest byte, masked to 0..255, as hex text.
     */
    private String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());
            byte[] messageDigest = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            LogUtils.error(TAG, e);
            // If MD5 is unavailable, the raw src string becomes the file name instead of a hash.
            return s;
        }
    }
}
