/*
 * Embeds a native live-push view in an H5 page and relays calls and events between the page and
 * that view. The container calls getView, which fetches or creates the view through the shared
 * factory under a key built from viewId and the element id. onReceivedRender then applies app info
 * and push settings, and onReceivedMessage runs commands such as start or switchCamera. Native
 * state, error and network events come back through mLiveListener and go to the page as bridge
 * events tagged with the element id. The livePushView field is shared by all these paths and stays
 * null until getView succeeds, so render and command calls made before that are ignored.
 */
package com.alipay.mobile.beehive.live.h5;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.beehive.live.config.LivePushConfig;
import com.alipay.mobile.beehive.live.listeners.ILiveListener;
import com.alipay.mobile.beehive.live.utils.LogUtils;
import com.alipay.mobile.beehive.live.view.BeeLivePushView;
import com.alipay.mobile.h5container.api.H5Bridge;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CallBack;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebula.view.H5BaseEmbedView;

import java.util.Map;

/**
 * 推流组件
 */
public class H5BeeLivePushView extends H5BaseEmbedView {

    private static final String TAG = "H5BeeLivePushView";
    /**
     * Suffixes for the log tag: DOWN marks calls coming from the page, UP marks events sent to it.
     */
    private static final String H5_2_NATIVE = "[DOWN]";
    private static final String NATIVE_2_H5 = "[UP]";
    private BeeLivePushView livePushView;
    /**
     * Set only when onWebViewPause paused an active push, so onWebViewResume resumes just what the
     * system paused and not a push the page paused itself.
     */
    private boolean mPausedBySystem = false;//暂停标识
    /**
     * One config object is reused across render calls, so a field missing from a later render
     * keeps its earlier value unless parseConfigJson resets it.
     */
    private LivePushConfig pushConfig = new LivePushConfig();

    public H5BeeLivePushView() {
        LogUtils.info(TAG, "H5BeeLivePushView, Construct");
    }

    @Override
    public Bitmap getSnapshot(int width, int height, String viewId, String type, Map<String, String> params) {
        return null;
    }

    @Override
    public void triggerPreSnapshot() {

    }

    @Override
    public View getSpecialRestoreView(int width, int height, String viewId, String type, Map<String, String> params) {
        LogUtils.info(TAG + H5_2_NATIVE, "getSpecialRestoreView, viewId=" + viewId + ", mType=" + type + ", dimension=" + width + "x" + height + ", params=" + params);
        return null;
    }

    @Override
    public View getView(int width, int height, String viewId, String type, Map<String, String> params) {
        LogUtils.info(TAG + H5_2_NATIVE, "getView, viewId=" + viewId + ", mType=" + type + ", dimension=" + width + "x" + height + ", params=" + params);

        // 容错
        Context context = mContext.get();
        if (context == null)
            return null;

        // Stays empty when params carry no id, and events then report an empty element.
        String elementId = "";
        // 与onEmbedViewDestory使用相同的缓存key
        String key = viewId;
        // For viewId "v1" and id "pusher" the key is "v1_pusher"; without an id the key is just
        // "v1".
        if (params != null && params.containsKey("id")) {
            elementId = params.get("id");
            key = viewId + "_" + params.get("id");
        }
        // The factory may return a view cached earlier under the same key, so a re-created embed
        // reuses that native view; the key and listener are bound again to this instance on the
        // next lines.
        livePushView = H5BeeLivePushFactory.getInstance().createView(context, key);
        livePushView.setKey(elementId);
        livePushView.setLiveListener(mLiveListener);

        JSONObject json = new JSONObject();
        json.put("elementid", elementId);
        // Tells the page that this element can now take render data.
        sendMsgToH5("nbcomponent.canrender", json, null);

        return livePushView;
    }

    @Override
    public void onWebViewDestory() {
        LogUtils.info(TAG + H5_2_NATIVE, "onWebViewDestroy");
    }

    @Override
    public void onWebViewResume() {
        LogUtils.info(TAG + H5_2_NATIVE, "onWebViewResume");
        if (mPausedBySystem) {
            mPausedBySystem = false;
            if (livePushView != null) {
                livePushView.resume();
            }
        }
    }

    @Override
    public void onWebViewPause() {
        LogUtils.info(TAG + H5_2_NATIVE, "onWebViewPause");
        if (livePushView != null) {
            // Only a push that is running is paused and flagged; an idle view is left alone.
            if (livePushView.isPushing()) {
                livePushView.pause();
                mPausedBySystem = true;
            }
        }
    }

    @Override
    public void onEmbedViewAttachedToWebView(int width, int height, String viewId, String type, Map<String, String> params) {
        LogUtils.info(TAG + H5_2_NATIVE, "onEmbedViewAttachedToWebView, viewId=" + viewId + ", mType=" + type + ", dimension=" + width + "x" + height + ", params=" + params);
    }

    @Override
    public void onEmbedViewDetachedFromWebView(int width, int height, String viewId, String type, Map<String, String> params) {
        LogUtils.info(TAG + H5_2_NATIVE, "onEmbedViewDetachedFromWebView, viewId=" + viewId + ", mType=" + type + ", dimension=" + width + "x" + height + ", params=" + params);
    }

    @Override
    public void onEmbedViewVisibilityChanged(int width, int height, String viewId, String type, Map<String, String> params, int reason) {
        LogUtils.info(TAG + H5_2_NATIVE, "onEmbedViewVisibilityChanged, viewId=" + viewId + ", mType=" + type + ", dimension=" + width + "x" + height + ", params=" + params + ", reason=" + reason);
    }

    @Override
    public void onEmbedViewParamChanged(int width, int height, String viewId, String type, Map<String, String> params, String[] paramName, String[] paramData) {
        LogUtils.info(TAG + H5_2_NATIVE, "onEmbedViewParamChanged, viewId=" + viewId + ", mType=" + type + ", dimension=" + width + "x" + height + ", params=" + params + ", name=" + paramName + ", value=" + paramData);
    }

    @Override
    public void onEmbedViewDestory(int width, int height, String viewId, String type, Map<String, String> params) {
        LogUtils.info(TAG + H5_2_NATIVE, "onEmbedViewDestory, viewId=" + viewId + ", mType=" + type + ", dimension=" + width + "x" + height + ", params=" + params);
        // Built the same way as in getView so the factory finds the same cache entry.
        String uniqueKey = viewId;
        if (params != null && params.containsKey("id")) {
            uniqueKey = viewId + "_" + params.get("id");
        }
        H5BeeLivePushFactory.getInstance().destroyView(uniqueKey);
    }

    @Override
    public void onReceivedMessage(String action, JSONObject param, H5BridgeContext context) {
        LogUtils.info(TAG + H5_2_NATIVE, "onReceivedMessage, actionType=" + action + ", data=" + param);
        // Empty actions and calls made before getView are dropped without sending any bridge
        // result.
        if (TextUtils.isEmpty(action) || livePushView == null)
            return;
        try {
            // An action that matches no case falls through the switch and is still reported as a
            // success.
            switch (action) {
                case "start":
                    livePushView.start();
                    break;
                case "stop":
                    livePushView.stop();
                    break;
                case "pause":
                    livePushView.pause();
                    break;
                case "resume":
                    livePushView.resume();
                    break;
                case "switchCamera":
                    livePushView.switchCamera();
                    break;
                case "snapshot":
                    livePushView.snapShot();
                    break;
                case "toggleTorch":
                    livePushView.toggleTorch();
                    break;
            }
            // Sent only if the command did not throw; after an exception nothing goes back to the
            // page.
            notifySuccess(context);
        } catch (Exception e) {
            LogUtils.logException(TAG, e);
        }
    }

    @Override
    public void onReceivedRender(JSONObject param, H5BridgeContext context) {
        LogUtils.info(TAG + H5_2_NATIVE, "onReceivedRender, jsonObject=" + param);
        if (livePushView == null) {
            LogUtils.error(TAG, "onReceivedRender, playerView is null!");
            return;
        }

        // Both stay empty when the page or its params are unavailable.
        String appId = "";
        String appVersion = "";
        if (mH5Page != null && mH5Page.get() != null) {
            appId = H5Utils.getString(mH5Page.get().getParams(), "appId");
            appVersion = H5Utils.getString(mH5Page.get().getParams(), "appVersion");
        }
        LogUtils.info(TAG, "onReceivedRender, appId=" + appId + ", appVersion=" + appVersion);
        livePushView.setAppInfo(appId, appVersion);

        // 解析配置到LivePushConfig
        parseConfigJson(param);

        // Applied after parsing so the view gets the merged settings, and success is reported even
        // when parsing hit an error, because parseConfigJson catches its own exceptions.
        livePushView.setLiveConfig(pushConfig);
        notifySuccess(context);
    }

    /**
     * 解析H5传入的推流属性到LivePushConfig
     */
    private void parseConfigJson(JSONObject jsonObject) {
        LogUtils.info(TAG + H5_2_NATIVE, "parseConfigJson, jsonObject=" + jsonObject.toJSONString());
        try {
            // business-id, url, beauty and devicePosition fall back to fixed defaults on every
            // render rather than to their previous values, so leaving one out resets it; the other
            // keys keep their earlier value.
            pushConfig.businessId = getString(jsonObject, "business-id", "NBLivePushComponent");
            pushConfig.pushUrl = getString(jsonObject, "url", "");
            pushConfig.mode = getString(jsonObject, "mode", pushConfig.mode);
            pushConfig.autoPush = getBoolean(jsonObject, "autopush", pushConfig.autoPush);
            pushConfig.muted = getBoolean(jsonObject, "muted", pushConfig.muted);
            pushConfig.enableCamera = getBoolean(jsonObject, "enableCamera", pushConfig.enableCamera);
            pushConfig.autoFocus = getBoolean(jsonObject, "autoFocus", pushConfig.autoFocus);
            pushConfig.orientation = getString(jsonObject, "orientation", pushConfig.orientation);
            // The page's beauty value is scaled by ten, so 0.5 becomes 5.0, and a missing key
            // gives 0.
            pushConfig.beautyLevel = getFloat(jsonObject, "beauty", 0f) * 10f;
            pushConfig.aspectRatio = getString(jsonObject, "aspect", pushConfig.aspectRatio);
            pushConfig.minBitrate = getFloat(jsonObject, "minBitrate", pushConfig.minBitrate);
            pushConfig.maxBitrate = getFloat(jsonObject, "maxBitrate", pushConfig.maxBitrate);
            pushConfig.whiteness = getFloat(jsonObject, "whiteness", pushConfig.whiteness);
            pushConfig.waitingImage = getString(jsonObject, "waiting-image", pushConfig.waitingImage);
            pushConfig.waitingImageHash = getString(jsonObject, "waiting-image-hash", pushConfig.waitingImageHash);
            pushConfig.zoom = getBoolean(jsonObject, "zoom", pushConfig.zoom);
            pushConfig.backgroundMute = getBoolean(jsonObject, "backgroundMute", pushConfig.backgroundMute);
            pushConfig.bitrate = getFloat(jsonObject, "bitrate", pushConfig.bitrate);
            pushConfig.cameraPosition = getString(jsonObject, "devicePosition", "front");

        } catch (Exception e) {
            LogUtils.logException(TAG, e);
        }
    }

    /**
     * Does nothing when the call came without a bridge context.
     */
    private void notifySuccess(H5BridgeContext context) {
        if (context != null) {
            LogUtils.info(TAG, "notifySuccess");
            JSONObject json = new JSONObject();
            json.put("success", true);
            context.sendBridgeResult(json);
        }
    }

    /**
     * The event is dropped when the page reference is empty or the page has no bridge.
     */
    private void sendMsgToH5(String eventId, JSONObject object, H5CallBack callBack) {
        H5Page page = mH5Page.get();
        if (page != null) {
            H5Bridge bridge = page.getBridge();
            if (bridge != null) {
                bridge.sendToWeb(eventId, object, callBack);
            }
        }
    }

    /**
     * One listener is shared by every view this component binds. Each event reads the element id
     * from the current livePushView, so it reports whichever view getView bound last.
     */
    private final ILiveListener mLiveListener = new ILiveListener() {

        @Override
        public final void onLiveStateChanged(int code) {
            LogUtils.debug(TAG + NATIVE_2_H5, "onLiveStateChanged, code=" + code);
            if (livePushView == null) {
                LogUtils.error(TAG, "onLiveStateChanged, livePushView is null!");
                return;
            }
            JSONObject json = new JSONObject();
            JSONObject data = new JSONObject();
            // Payload shape is {data: {element, code}}.
            data.put("element", livePushView.getKey());
            data.put("code", code);
            json.put("data", data);
            LogUtils.info(TAG, "onLiveStateChanged, json=" + json.toJSONString());
            sendMsgToH5("nbcomponent.live-pusher.onChangeState", json, null);
        }

        @Override
        public final void onError(int code, String message) {
            LogUtils.error(TAG + NATIVE_2_H5, "onError, code=" + code);
            if (livePushView == null) {
                LogUtils.error(TAG, "onError, livePushView is null!");
                return;
            }
            JSONObject json = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("element", livePushView.getKey());
            // The error code goes under error, and errorMessage is added only when the message is
            // non-null.
            data.put("error", code);
            if (message != null) {
                data.put("errorMessage", message);
            }
            json.put("data", data);
            LogUtils.error(TAG, "onError, json=" + json.toJSONString());
            sendMsgToH5("nbcomponent.live-pusher.onError", json, null);
        }

        @Override
        public final void onNetStatusChanged(int code) {
            LogUtils.debug(TAG + NATIVE_2_H5, "onNetStatusChanged, code=" + code);
            if (livePushView == null) {
                LogUtils.error(TAG, "onNetStatusChanged, livePushView is null!");
                return;
            }
            JSONObject json = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("element", livePushView.getKey());
            JSONObject info = new JSONObject();
            // Network status sits one level deeper, as data.info.status.
            info.put("status", code);
            data.put("info", info);
            json.put("data", data);
            LogUtils.error(TAG, "onNetStatusChanged, json=" + json.toJSONString());
            sendMsgToH5("nbcomponent.live-pusher.onNetStatus", json, null);
        }
    };

    /**
     * Returns the default when the key is missing or reading it throws; a key that is present with
     * a null value yields null rather than the default.
     */
    private String getString(JSONObject json, String key, String defaultValue) {
        String value = defaultValue;
        try {
            if (json.containsKey(key)) {
                value = json.getString(key);
            }
        } catch (Exception e) {
            LogUtils.logException(TAG, e);
        }
        return value;
    }

    private float getFloat(JSONObject json, String key, float defaultValue) {
        float value = defaultValue;
        try {
            if (json.containsKey(key)) {
                // A value that cannot be converted throws inside the try, so the default is kept
                // and the error is only logged.
                value = json.getFloatValue(key);
            }
        } catch (Exception e) {
            LogUtils.logException(TAG, e);
        }
        return value;
    }

    private boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        boolean value = defaultValue;
        try {
            if (json.containsKey(key)) {
                // As with getFloat, a conversion failure keeps the default and is only logged.
                value = json.getBooleanValue(key);
            }
        } catch (Exception e) {
            LogUtils.logException(TAG, e);
        }
        return value;
    }
}
