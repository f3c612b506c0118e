package com.alipay.mobile.beehive.urltransform;

import android.text.TextUtils;

import com.alipay.android.phone.mobilecommon.multimedia.api.APMToolService;
import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaVideoService;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.utils.MicroServiceUtil;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.service.H5EventHandlerService;
import com.alipay.mobile.nebula.process.H5IpcServer;
import com.alipay.mobile.nebula.util.H5Utils;

public class BeeIDTransUtils {

    /**
     * vid must be non-null. type is kept as passed unless vid is a resource id, which sets type 1,
     * and then 3 on a successful resolution.
     */
    public static PlayerCoreInfo generateCoreInfo(String vid, int type) {
        PlayerCoreInfo info = new PlayerCoreInfo(vid, type);

        //1. 直接播放远程http地址的视频    1a. https://resource/匹配本地视频
        // 2. 直接播放本地路径（/来判断）, 或file开头的本地路径也走此逻辑
        // 3. 播放DJANGOID
        if (vid.startsWith("https://resource/")) {
            info.type = 1;
            // The config value replaces the default "true" only when it is non-empty.
            // Boolean.parseBoolean gives true only for "true" in any case, so text such as "yes"
            // turns resolution off and the trimmed id is played with type 1.
            String key = "enableNewCoreWhenPlayingLocalIdOrDJangoId";
            boolean newCore;
            String val = "true";
            ConfigService configService =
                    LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(ConfigService.class.getName());
            if (configService != null) {
                String temp = configService.getConfig(key);
                if (!TextUtils.isEmpty(temp)) {
                    val = temp;
                }
            }
            try {
                newCore = Boolean.parseBoolean(val);
            } catch (Exception e) {
                newCore = true;
                LogUtils.exception("BeeVideoPlayerViewWrapper", e);
            }
            LogUtils.info("BeeVideoPlayerViewWrapper", "generateCoreInfo, key=" + key + ", val=" + val + ", newCore=" + newCore);
            // Resource ids always clear needUps, whether or not they resolve below.
            info.needUps = false;
            LogUtils.info("BeeVideoPlayerViewWrapper", "generateCoreInfo, local resource, vid=" + vid);
            String newVid = vid.replace("https://resource/", "");
            if (!TextUtils.isEmpty(newVid)) {
                if (newVid.endsWith(".video")) {
                    newVid = newVid.replace(".video", "");
                } else if (newVid.endsWith(".image")) {
                    newVid = newVid.replace(".image", "");
                }
                // This url is provisional. If resolution is off or fails, the trimmed id, still
                // carrying any "|" part, is what gets played, with type 1.
                info.url = newVid;
            }
            LogUtils.info("BeeVideoPlayerViewWrapper", "generateCoreInfo, after trim, newVid=" + newVid);
            if (!TextUtils.isEmpty(newVid)) {
                if (newCore) {
                    // Ids starting with "apml" are local ids; any other id is handled as a DJango
                    // id.
                    if (newVid.startsWith("apml")) {
                        LogUtils.info("BeeVideoPlayerViewWrapper", "generateCoreInfo, is LocalId");
                        String localPath = decodeLocalIdToPath(newVid);
                        //apml类型，直接使用Id转换为路径
                        LogUtils.error("BeeVideoPlayerViewWrapper", "generateCoreInfo, call ipc, path=" + localPath);
                        if (!TextUtils.isEmpty(localPath) && (localPath.startsWith("/") ||
                                localPath.startsWith("file://"))) {
                            if (localPath.startsWith("file://")) {
                                localPath = localPath.replace("file://", "");
                                LogUtils.info("BeeVideoPlayerViewWrapper", "generateCoreInfo, trim file://, localPath=" + localPath);
                            }
                            info.url = localPath;
                            info.type = 3;
                        }
                    } else {
                        //DJANGO ID类型，有大小标识
                        if (newVid.contains("|")) {
                            // Keeps only the part before the first "|", so "abc|xyz" gives "abc".
                            newVid = newVid.substring(0, newVid.indexOf("|"));
                            LogUtils.info("BeeVideoPlayerViewWrapper", "generateCoreInfo, DJangoId, newVid=" + newVid);
                        }
                        if (!TextUtils.isEmpty(newVid)) {
                            //尝试无缝升级，读取VFS逻辑，若升级成功，直接读取本地内容
                            String localPath = resolveVideoPath(newVid);
                            LogUtils.info("BeeVideoPlayerViewWrapper", "generateCoreInfo, after getVideoPathById, localPath=" + localPath);
                            // A local hit counts only when the returned path starts with "/".
                            // Otherwise the id is turned into a network URL.
                            if (!TextUtils.isEmpty(localPath) && localPath.startsWith("/")) {
                                //无缝升级成功
                                info.url = localPath;
                                info.type = 3;
                            } else {
                                MultimediaVideoService videoService = MicroServiceUtil.getService(MultimediaVideoService.class);
                                if (videoService != null) {
                                    try {
                                        //无缝升级失败，直接利用DJANGO ID再取成http资源
                                        String url = videoService.buildUrl(newVid, null);
                                        LogUtils.info("BeeVideoPlayerViewWrapper", "generateCoreInfo, call buildUrl, url=" + url);
                                        // The buildUrl result is used only when it starts with
                                        // "http". If it does not, or if buildUrl throws, url keeps
                                        // the value set above and type stays 1.
                                        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                                            info.url = url;
                                            info.type = 3;
                                        }
                                    } catch (Exception e) {
                                        LogUtils.exception("BeeVideoPlayerViewWrapper", e);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (vid.startsWith("http") || vid.startsWith("rtmp") ||
                vid.startsWith("/") || vid.startsWith("file")) {
            // Addresses the player can open directly skip needUps but keep the type passed in.
            info.needUps = false;
            if (vid.startsWith("file://")) {
                info.url = vid.replace("file://", "");
            }
        }
        LogUtils.info("BeeVideoPlayerViewWrapper", "generateCoreInfo finished, info=" + info);
        return info;
    }

    /**
     * Returns whatever path the lookup yields, which may be null or not absolute; the caller
     * checks for a leading "/". Any Throwable, including an IPC failure, is logged and becomes
     * null.
     */
    private static String resolveVideoPath(String djangoId) {
        LogUtils.info("BeeVideoPlayerViewWrapper", "getVideoPathById, djangoId=" + djangoId);
        // In the tiny process the video service is reached through an H5IpcServer proxy instead of
        // being called in-process.
        if (H5Utils.isInTinyProcess()) {
            H5EventHandlerService h5EventHandlerService = MicroServiceUtil.getService(H5EventHandlerService.class);
            if (h5EventHandlerService != null) {
                try {
                    H5IpcServer h5IpcServer = h5EventHandlerService.getIpcProxy(H5IpcServer.class);
                    if (h5IpcServer != null) {
                        String path = h5IpcServer.getVideoPathById(djangoId);
                        LogUtils.info("BeeVideoPlayerViewWrapper", "getVideoPathById throw IPC, path=" + path);
                        return path;
                    }
                } catch (Throwable t) {
                    LogUtils.exception("BeeVideoPlayerViewWrapper", t);
                }
            }
        } else {
            MultimediaVideoService videoService = MicroServiceUtil.getService(MultimediaVideoService.class);
            if (videoService != null) {
                try {
                    String path = videoService.getVideoPathById(djangoId);
                    LogUtils.info("BeeVideoPlayerViewWrapper", "getVideoPathById, path=" + path);
                    return path;
                } catch (Throwable t) {
                    LogUtils.exception("BeeVideoPlayerViewWrapper", t);
                }
            }
        }
        return null;
    }

    /**
     * Uses the same routing as resolveVideoPath. Outside the tiny process it calls
     * APMToolService.decodeToPath, and it returns null with a warning when that service is absent.
     */
    private static String decodeLocalIdToPath(String localId) {
        if (H5Utils.isInTinyProcess()) {
            H5EventHandlerService h5EventHandlerService = MicroServiceUtil.getService(H5EventHandlerService.class);
            if (h5EventHandlerService != null) {
                try {
                    H5IpcServer h5IpcServer = h5EventHandlerService.getIpcProxy(H5IpcServer.class);
                    if (h5IpcServer != null) {
                        return h5IpcServer.decodeToPath(localId);
                    }
                } catch (Throwable t) {
                    LogUtils.exception("BeeVideoPlayerViewWrapper", t);
                }
            }
        } else {
            APMToolService  apmToolService = MicroServiceUtil.getService(APMToolService.class);

            if (apmToolService != null) {
                String path= apmToolService.decodeToPath(localId);
                LogUtils.info("BeeVideoPlayerViewWrapper", "localId :"+localId + " path:"+path);
                return path;
            }else {
                LogUtils.warn("BeeVideoPlayerViewWrapper", "apmToolService ==null ");
            }
        }
        return null;
    }


    /**
     * Result holder filled by generateCoreInfo, which overwrites its public fields in place as
     * resolution steps succeed.
     */
    public static class PlayerCoreInfo {
        public String  url;
        public int     type;
        public boolean needUps;

        public PlayerCoreInfo(String url, int type) {
            this.url = url;
            this.type = type;
            // needUps starts true and is cleared only by generateCoreInfo, for resource ids and
            // directly playable addresses.
            needUps = true;
        }

        @Override
        public String toString() {
            // Used by the final log line of generateCoreInfo to record the chosen result.
            return "PlayerCoreInfo{" +
                    "url='" + url + '\'' +
                    ", type=" + type +
                    ", needUps=" + needUps +
                    '}';
        }
    }

}
