/*
 * Sends captured video frames to an AI detection service over EventBusManager and turns the
 * service's answers into an on/off signal for the scheduler. The first process call initializes
 * the service by reflection. Frames are sent only after that call has succeeded and the init ack
 * has set serviceReady. Detection acks arrive on a background thread in DetectAckSubscriber, where
 * handleResult compares the configured label's confidence with the threshold, updates and sends
 * the SecReportEvent, and calls the listener. stop releases the service, unregisters the
 * subscriber and sends a final report, and start registers the subscriber again.
 */
package com.alipay.mobile.beehive.contentsec.algorithm;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.beehive.contentsec.config.VideoPornDetectConfig;
import com.alipay.mobile.beehive.contentsec.statistics.SecReportEvent;
import com.alipay.mobile.beehive.eventbus.EventBusManager;
import com.alipay.mobile.beehive.eventbus.IEventSubscriber;
import com.alipay.mobile.beehive.eventbus.ThreadMode;
import com.alipay.mobile.beehive.utils.JSONUtils;
import com.alipay.mobile.beehive.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class PornDetector {
    private static final String TAG = "[ConSecurity]PornDetector";

    private VideoPornDetectConfig config;
    private IDetectListener listener;

    /**
     * Set once the reflective init call returns without throwing and never cleared, so init is
     * retried on each process call until it succeeds.
     */
    private boolean algoInited = false;
    /**
     * Written from the init ack on the background thread; a non-zero status_code sets it back to
     * false.
     */
    private boolean serviceReady = false; // for init Model
    /**
     * Counts reports sent from handleResult, which increments it only while it is below
     * maxReportTimes.
     */
    private int reportCount = 0;
    /**
     * Number of frames posted for detection, copied into the report as its detected-times count.
     */
    private int frameCount = 0;

    private SecReportEvent report;
    private DetectAckSubscriber subscriber;

    public PornDetector(String businessId, String appId, String videoId, String appVersion) {
        LogUtils.info(TAG, "Constructor");

        // The subscriber must exist before start registers it below.
        subscriber = new DetectAckSubscriber();

        start();

        report = new SecReportEvent("porn", businessId, appId, videoId, appVersion);

        LogUtils.info(TAG, "Constructor finished");
    }

    /** Listens to the acks from construction on, and again after a stop, as the player plays on. */
    public final void start() {
        // receive the init and detect acks asynchronously on a background thread
        EventBusManager.getInstance().register(subscriber, ThreadMode.BACKGROUND,
                "Bee_AI_Porn_Detect_Init_Ack",
                "Bee_AI_Porn_Detect_Ack");
    }

    public final void setConfig(VideoPornDetectConfig config) {
        // The object is shared by reference, so process and handleResult read its fields as they
        // stand at each call.
        this.config = config;
        LogUtils.debug(TAG, "setConfig, mConfig=" + this.config);
    }

    public final void setListener(IDetectListener listener) {
        this.listener = listener;
    }

    /**
     * Called once per captured frame. Example: data {"bitmap": bmp, "pts": 2500} posts bmp with
     * the report's ids on Bee_AI_Porn_Detect_Req, raises frameCount by one and sets the report's
     * point to 2.5.
     */
    final public void process(Map<String, Object> data) {
        LogUtils.debug(TAG, "process, data=" + data);

        if (!algoInited) {
            try {
                String modelCloudKey = config.modelCloudKey;

                // the AI service is looked up by reflection
                Class frameDetectServiceClass = Class.forName("com.alipay.wallet.beeai.service.PornDetectService");
                if (frameDetectServiceClass != null) {
                    Method method = frameDetectServiceClass.getMethod("init", String.class);
                    if (method != null) {
                        LogUtils.info(TAG, "process, call init, modelCloudKey=" + modelCloudKey);
                        // 异步初始化模型和参数，初始化结果会以回调事件的形式抛出来
                        method.invoke(null, modelCloudKey);
                        LogUtils.info(TAG, "Constructor, Algorithm init called");
                        algoInited = true;
                    }
                }
            } catch (ClassNotFoundException e) {
                LogUtils.error(TAG, e);
            } catch (Throwable t) {
                LogUtils.error(TAG, t);
            }
        }

        // 初始化未成功，勿需后续操作
        if (!serviceReady || !algoInited) {
            LogUtils.warn(TAG, "process, Model Not Loaded Or Algorithm Not Inited, return!!");
            return;
        }

        if (reportCount > config.maxReportTimes) {
            LogUtils.warn(TAG, "process, MaxReportTimes reached, " + reportCount + " times now, return!!");
            return;
        }

        // Each key is handled on its own, so a map with only "pts" still moves the report's point
        // without sending a frame.
        if (data != null && data.size() > 0) {
            Object obj = data.get("bitmap");
            Bitmap bitmap;
            if (obj != null && obj instanceof Bitmap) {
                bitmap = (Bitmap) obj;
                LogUtils.debug(TAG, "process, bitmap size=" + bitmap.getWidth() + "x" + bitmap.getHeight());

                Map<String, Object> args = new HashMap<String, Object>();
                args.put("image", bitmap);
                args.put("appId", report.getSourceAppId());
                args.put("bizId", report.getBusinessId());
                args.put("vid", report.getVideoId());
                // EventBusManager联系BeeAI进行视频内容安全处理，处理结果会以回调事件的形式抛出来
                EventBusManager.getInstance().post(args, "Bee_AI_Porn_Detect_Req");

                frameCount++;
                report.setDetectedTimes(frameCount);
            }

            obj = data.get("pts");
            if (obj != null && (obj instanceof Integer)) {
                int pts = (Integer)obj;
                report.setPornPoint(pts / 1000.0f);
            }
        }
    }

    /**
     * Once unregistered, acks still in flight are no longer handled; the final report is then sent
     * with point and probability reset to zero.
     */
    public final void stop() {
        LogUtils.debug(TAG, "stop");

        // AI处理完成
        EventBusManager.getInstance().post("Bee_AI_Porn_Detect_Release_Req");
        EventBusManager.getInstance().unregister(subscriber,
                "Bee_AI_Porn_Detect_Init_Ack",
                "Bee_AI_Porn_Detect_Ack");

       // 上报视频内容安全结果
        report.setPornPoint(0.0f);
        report.setPornProbability(0.0f);
        report.clearFailCode();
        report.report();
    }

    /**
     * Example: with labelName "porn" and threshold 0.8, an entry {"label":"porn","conf":0.9} sets
     * the probability, sends a report while reportCount is below maxReportTimes and needReportMdap
     * is set, and leads the listener to receive true. An entry at 0.8 or below, or no matching
     * entry, gives false. Each matching entry above the threshold can send its own report. An
     * empty input or a parse error returns before the listener is called.
     */
    private void handleResult(String retJson) {
        LogUtils.debug(TAG, "handleResult, retJson=" + retJson);
        if (TextUtils.isEmpty(retJson)) return;

        boolean activated = false;
        try {
            JSONObject jsonObject = (JSONObject) JSONObject.parse(retJson);
            JSONArray arr = jsonObject.getJSONArray("algoResult");
            if (arr != null && !arr.isEmpty()) {
                for (Object obj : arr) {
                    JSONObject algoObj = (JSONObject)obj;
                    if (algoObj != null) {
                        String label = JSONUtils.getString(algoObj, "label", "");
                        float confidence;
                        if (!TextUtils.isEmpty(label) && config != null && label.equals(config.labelName)) { // Porn
                            confidence = JSONUtils.getFloat(algoObj, "conf", 0.0f);
                            LogUtils.info(TAG, "handleResult, key=" + label + ", confidence=" + confidence + ", reportTimes=" + reportCount);
                            if (confidence > config.pornProbabilityThreshold) {
                                report.clearFailCode();
                                report.setPornProbability(confidence);

                                if (reportCount < config.maxReportTimes && config.needReportMdap) {
                                    report.report();
                                    reportCount++;
                                }
                                activated = true;
                            }
                        }
                    }
                }
            }

            if (listener != null) {
                listener.onDetectResult(activated);
            }
        } catch (Throwable t) {
            LogUtils.warn(TAG, "handleResult exception, t=" + t);
        }
    }

    private static String getStringValue(Map<String, Object> data, String key, String defVal) {
        String str = defVal;
        if (data != null && !TextUtils.isEmpty(key)) {
            Object obj = data.get(key);
            if (obj != null && (obj instanceof String)) {
                str = (String) obj;
            }
        }
        return str;
    }

    /**
     * Returns -1 when the key is missing or is not an Integer; the ack handlers then treat it as a
     * failure, since only 0 counts as success.
     */
    private static int getIntValue(Map<String, Object> data, String key) {
        int value = -1;
        if (data != null && !TextUtils.isEmpty(key)) {
            Object obj = data.get(key);
            if (obj != null && (obj instanceof Integer)) {
                value = (Integer)obj;
            }
        }
        return value;
    }

    // IEventSubscriber used to handle algo results
    private final class DetectAckSubscriber implements IEventSubscriber {

        @Override
        public final void onEvent(String topic, Object data) {
            LogUtils.debug(TAG, "onEvent, key=" + topic + ", data=" + data);

            if ("Bee_AI_Porn_Detect_Init_Ack".equals(topic)) { // init
                if (data != null && data instanceof Map) {
                    Map<String, Object> retMap = (Map<String, Object>)data;

                    int code = getIntValue(retMap, "status_code");
                    String retMsg = getStringValue(retMap, "errorMsg", "");
                    String modelId = getStringValue(retMap, "model_id", "");

                    // model_id is stored on the report even when the status code marks a failure.
                    report.setModelId(modelId);
                    LogUtils.info(TAG, "onEvent, Bee_AI_Porn_Detect_Init_Ack, code=" + code + ", msg=" + retMsg);
                    if (code == 0) {
                        serviceReady = true; // 初始化成功之后才可以处理后续 Data
                    } else {
                        serviceReady = false;
                    }
                }
            } else if ("Bee_AI_Porn_Detect_Ack".equals(topic)) { // algo result
                if (data != null && data instanceof Map) {
                    Map<String, Object> retMap = (Map<String, Object>)data;

                    int code = getIntValue(retMap, "status_code");
                    String result = getStringValue(retMap, "result", "");

                    LogUtils.debug(TAG, "onEvent, code=" + code + ", result=" + result);
                    // A failed ack skips handleResult, so the listener is not called for this
                    // frame.
                    if (code != 0) {
                        LogUtils.warn(TAG, "onEvent, Bee_AI_Porn_Detect_Ack failed, code=" + code + ", result=" + result);
                        return;
                    }
                    handleResult(result);
                }
            }
        }
    }

    /**
     * ContentSecCenter implements this to pass each result to the scheduler's setActivated.
     */
    public interface IDetectListener {
        // result, true: Activate Scheduler, false: Deactivate Scheduler
        public void onDetectResult(boolean isPorn);
    }
}
