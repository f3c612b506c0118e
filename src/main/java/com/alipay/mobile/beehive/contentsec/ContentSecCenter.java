/*
 * Connects the player's event bus to frame-based content detection. The constructor subscribes to
 * init, player-state, frame-ack and statistics events, and dispatchEvent routes each one to
 * doInit, start, pause, stop, the detector or the scheduler. doInit must run first, because it
 * builds the PornDetector and AlgoScheduler only when the config and the video's app, protocol and
 * host pass its checks. After that the two drive each other in a loop through the shared mConfig:
 * the scheduler's callback asks the player for a frame, the frame ack goes to the detector, and
 * the detector's result switches the scheduler on or off.
 */
package com.alipay.mobile.beehive.contentsec;

import android.net.Uri;
import android.text.TextUtils;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.beehive.contentsec.algorithm.PornDetector;
import com.alipay.mobile.beehive.contentsec.config.VideoPornDetectConfig;
import com.alipay.mobile.beehive.contentsec.schedule.AlgoScheduler;
import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.utils.event.BeeEventBus;
import com.alipay.mobile.beehive.utils.event.PlayerEvent;
import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContentSecCenter {
    private static final String TAG = "[ConSecurity]ContentSecCenter";
    /**
     * May be null; then the constructor registers nothing, and doInit runs only if it is called
     * directly.
     */
    private BeeEventBus mEventBus;

    private PornDetector mPornDetector;
    private AlgoScheduler mAlgoScheduler;

    /**
     * Starts with its defaults and is refreshed in place by each doInit; the detector and
     * scheduler built from it hold this same instance.
     */
    private VideoPornDetectConfig mConfig = new VideoPornDetectConfig();

    public ContentSecCenter(BeeEventBus eventBus) {
        mEventBus = eventBus;

        if (mEventBus != null) {
            List<String> eventTypes = new ArrayList<String>();
            eventTypes.add("beebus://consec/do_init");
            eventTypes.add("beebus://playerinfo/player_playing");
            eventTypes.add("beebus://playerinfo/player_paused");
            eventTypes.add("beebus://playerinfo/player_stopped");
            eventTypes.add("beebus://consec/capture_one_frame_ack");
            eventTypes.add("beebus://playerinfo/player_statistics");

            // Every subscribed event is routed through dispatchEvent and reported as consumed by
            // returning true.
            BeeEventBus.IEventListener listener = new BeeEventBus.IEventListener() {
                @Override
                public boolean consumeEvent(PlayerEvent event) {
                    LogUtils.debug(TAG, "consumeEvent, event=" + event);
                    dispatchEvent(event);
                    return true;
                }
            };

            mEventBus.addListener(eventTypes, listener);
        }
    }

    /**
     * Config is refreshed from ConfigService on every call, before any check. The detector and
     * scheduler from an earlier init are stopped and cleared first, so an early return leaves
     * none in place.
     */
    public void doInit(Map<String, Object> data) {
        LogUtils.debug(TAG, "doInit, data=" + data);

        // 从ConfigService服务更新最新的算法配置
        final String key = "BeeVideoPornFrameDetect";
        // The service may be absent or may return an empty value; either way the config kept from
        // construction or from the last refresh stays in use.
        ConfigService configService = LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(ConfigService.class.getName());
        String config;
        if (configService != null && !TextUtils.isEmpty(config = configService.getConfig(key))) {
            LogUtils.info(TAG, "doInit, config=" + config);
            mConfig.updateFromJson(config);
            LogUtils.info(TAG, "doInit, parse config from ConfigService, mConfig=" + mConfig);
        }

        LogUtils.debug(TAG, "doInit, mConfig=" + mConfig);
        // stop must run before the fields are nulled, since it acts only while both are set; it
        // releases the previous detector's subscription and sends that detector's final report.
        stop();
        mPornDetector = null;
        mAlgoScheduler = null;
        if (!mConfig.enableNative) {
            LogUtils.warn(TAG, "doInit, enableNative=" + mConfig.enableNative + ", do not call porn detect!!! ");
            return;
        }

        String businessId = getStringFromMap(data, "businessId");
        String appId = getStringFromMap(data, "appId");
        String appVersion = getStringFromMap(data, "appVersion");
        String videoId = getStringFromMap(data, "videoId");

        LogUtils.debug(TAG, "doInit, businessId=" + businessId + ", appId=" + appId + ", videoId=" + videoId);
        // The white list is one string tested with contains, so any appId that is a substring of
        // it matches, e.g. appId "123" matches a list "1234;5678".
        if (!TextUtils.isEmpty(mConfig.appIdWhiteList) && !TextUtils.isEmpty(appId) &&
                mConfig.appIdWhiteList.contains(appId)) {
            LogUtils.warn(TAG, "doInit, appId=" + appId + " is in white list, do not call porn detect!!! ");
            return;
        }

        // videoId is url like 'https://', 'rtmp://', 'file://' and so on
        if (TextUtils.isEmpty(videoId)) {
            LogUtils.warn(TAG, "doInit, videoId invalid, do not call porn detect!!! ");
            return;
        }

        String proto;
        int index = videoId.indexOf("://");
        if (index >= 0) {
            proto = videoId.substring(0, index);
        } else if (videoId.startsWith("/")) {
            // an absolute path is treated as a local file
            proto = "file";
        } else {
            // videoId without protocol is treated as a video id
            proto = "vid";
        }
        LogUtils.info(TAG, "doInit, proto=" + proto);
        // proto can only be empty when videoId starts with "://", as in "://x", where the text
        // before index 0 is empty.
        if (TextUtils.isEmpty(proto)) {
            LogUtils.warn(TAG, "doInit, videoId protocol invalid, do not call porn detect!!! ");
            return;
        }

        // This is also a substring test, so proto "http" matches a list that contains only
        // "https".
        if (!TextUtils.isEmpty(mConfig.sourceWhiteList) &&
                mConfig.sourceWhiteList.contains(proto)) {
            LogUtils.warn(TAG, "doInit, protocol is in white list, do not call porn detect!!! ");
            return;
        }

        if (!TextUtils.isEmpty(mConfig.domainWhiteList)) {
            // Entries are ';'-separated and each is tested as a substring of the videoId's host. An
            // empty entry between separators, as in "a.com;;b.com", matches every host.
            String[] domains = mConfig.domainWhiteList.split(";");
            // Ids without a scheme, such as "vid" ids or absolute paths, give a null host, so the
            // domain check is skipped for them.
            String host = Uri.parse(videoId).getHost();
            if (host != null && domains != null && domains.length > 0) {
                for (String domain : domains) {
                    if (host.contains(domain)) {
                        LogUtils.warn(TAG, "doInit, domain is in white list, do not call porn detect!!! ");
                        return;
                    }
                }
            }
        }

        // Absolute paths were mapped to "file" above, so they are caught here as well.
        if (!mConfig.enableLocalDetect && "file".equals(proto)) {
            LogUtils.warn(TAG, "doInit, local detect is disabled, do not call porn detect!!! ");
            return;
        }

        // The detector registers its ack subscriber in its own constructor, so it listens for acks
        // from this point on.
        mPornDetector = new PornDetector(businessId, appId, videoId, appVersion);
        mAlgoScheduler = new AlgoScheduler(
                new AlgoScheduler.IScheduleListener() {
                    @Override
                    public void onScheduled() {
                        // send event to Player module to capture one frame and send back it
                        LogUtils.debug(TAG, "AlgoScheduler Activated, send TYPE_CAPTURE_ONE_FRAME");
                        // The capture_one_frame_ack reply, when it arrives, is routed by
                        // dispatchEvent to mPornDetector.process.
                        PlayerEvent event = new PlayerEvent("beebus://consec/capture_one_frame");
                        mEventBus.dispatchEvent(event);
                    }
                }
        );
        mPornDetector.setConfig(mConfig);
        mAlgoScheduler.setConfig(mConfig);

        // This closes the loop: a detection above the threshold activates the scheduler, and any
        // other handled result deactivates it.
        mPornDetector.setListener(
                new PornDetector.IDetectListener() {
                    @Override
                    public void onDetectResult(boolean activated) {
                        mAlgoScheduler.setActivated(activated);
                    }
                }
        );
    }

    /**
     * Branches that need the detector or the scheduler skip silently when doInit has not built
     * them, so frame acks and statistics that arrive before init, or after a rejected init, are
     * dropped.
     */
    private void dispatchEvent(PlayerEvent event) {
        if (event == null) return;

        if ("beebus://consec/do_init".equals(event.uri)) { // init resource and parameters
            if (event.data != null) {
                // The payload carries the businessId, appId, appVersion and videoId strings that
                // doInit reads.
                Map<String, Object> data = (Map<String, Object>)event.data;
                doInit(data);
            }
        } else if ("beebus://playerinfo/player_playing".equals(event.uri)) { // Player Start Render
            start();
        } else if ("beebus://playerinfo/player_paused".equals(event.uri)) { // Player pause Render
            pause();
        } else if ("beebus://playerinfo/player_stopped".equals(event.uri)) { // Player Stop
            stop();
        } else if ("beebus://consec/capture_one_frame_ack".equals(event.uri)) { // Captured one frame
            if (event.data != null && mPornDetector != null) {
                Map<String, Object> data = (Map<String, Object>)event.data;
                mPornDetector.process(data);
            }
        } else if ("beebus://playerinfo/player_statistics".equals(event.uri)) { // player statistics data
            if (event.data != null && mAlgoScheduler != null) {
                Map<String, Object> data = (Map<String, Object>)event.data;
                mAlgoScheduler.setStatisticsData(data);
            }
        }
    }

    /**
     * Resumes after a pause or stop: the detector re-registers its subscriber and the scheduler
     * restarts. Does nothing until doInit has built the scheduler, which it always does together
     * with the detector.
     */
    public void start() {
        LogUtils.debug(TAG, "start");
        if (mConfig != null && mAlgoScheduler != null) {
            mPornDetector.start();
            mAlgoScheduler.start();
        }
    }

    /**
     * Only the scheduler is stopped, so no new frames are requested. Unlike stop, the detector
     * stays subscribed and no report is sent.
     */
    public void pause() {
        LogUtils.debug(TAG, "pause");
        if (mAlgoScheduler != null) {
            mAlgoScheduler.stop();
        }
    }

    /**
     * Acts only when both objects exist; stopping the detector also posts its release request and
     * sends its report.
     */
    public void stop() {
        LogUtils.debug(TAG, "stop");
        if (mAlgoScheduler != null && mPornDetector != null) {
            mAlgoScheduler.stop();
            mPornDetector.stop();
        }
    }

    /**
     * Returns "" rather than null for a null map, an empty key, a missing key or a non-String
     * value, so callers can rely on TextUtils.isEmpty alone.
     */
    private String getStringFromMap(Map<String, Object> data, String key) {
        if (data != null && !TextUtils.isEmpty(key)) {
            Object obj = data.get(key);
            if (obj != null && obj instanceof String) {
                return (String)obj;
            } else {
                return "";
            }
        }
        return "";
    }
}
