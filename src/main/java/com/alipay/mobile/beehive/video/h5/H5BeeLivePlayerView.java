/*
 * Connects an embedded H5 live-player element to a native player wrapper. getView gets a wrapper
 * from the shared factory, applies any initial "data" config and tells the page it can render.
 * onReceivedRender then applies the page's full config and starts or prepares playback.
 * onReceivedMessage turns page actions into player calls, and onReceiveNativeEvent sends player
 * events back as live-player messages. videoConfig and uiConfig start with every UI feature off
 * and are changed in place by each parseConfigJson call. Web view pause and resume hooks only
 * resume playback that this class paused itself.
 */
package com.alipay.mobile.beehive.video.h5;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.beehive.utils.JSONUtils;
import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.video.base.BeeVideoPlayerBuilder;
import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.h5.base.BeeBaseEmbedView;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.nebula.util.H5Utils;

import java.util.Map;

public class H5BeeLivePlayerView extends BeeBaseEmbedView implements BeeVideoPlayerViewWrapper.IEventListener {

    /**
     * Null until getView obtains a wrapper, so every later handler checks it before use.
     */
    private BeeVideoPlayerViewWrapper playerView; //原生播放器对象

    private VideoConfig           videoConfig;  //播放配置
    private UIConfig              uiConfig;     //UI配置
    private boolean               mPausedBySystem = false;

    public H5BeeLivePlayerView() {
        LogUtils.debug("H5BeePlayerView[DOWN]", "H5BeeLivePlayerView Constructed, hash=" + this.hashCode());

        // 默认关闭所有显示和功能, 由配置JSON决定
        BeeVideoPlayerBuilder builder = new BeeVideoPlayerBuilder();
        // One builder produces both configs; parseConfigJson later overrides some of these UI
        // flags on every parse.
        uiConfig = builder.setNeedBottomToolBar(false, false)//不需要底部工具栏
            .setNeedCenterPlayBtn(false, false)//不需要中间大播放按钮
            .setNeedCloseBtn(false, 0, false)//不显示页面关闭按钮
            .setNeedBufferingView(false)// 不显示全局loading icon
            .setToolbarStyle(false, false, false)//工具栏样式全部关闭
            .setNeedMobileNetHint(false)// 移动网络不显示提示
            .buildUIConfig();

        // The video id stays empty until a config supplies "src".
        videoConfig = builder.setVideoId("")
            .setBusinessId("NBVideoPlayerComponent")
            .setKeepScreenOn(true)//保持亮屏
            .setNeedThumbnail(false)//不显示预览图
            .buildVideoConfig();
    }

    @Override
    public View getView(int width, int height, String viewId, String mType,
                        Map<String, String> params) {
        LogUtils.info("H5BeePlayerView[DOWN]", "getView, viewId=" + viewId + ", mType=" + mType
                + ", dimension=" + width + "x" + height + ", params=" + params);

        // No view is created when the context is gone, and playerView stays null.
        Context context = mContext.get();
        if(null == context){
            return null;
        }
        // The factory key joins viewId and the "id" param, for example viewId "v1" with id "abc"
        // gives key "v1_abc" and modelId "abc". Without an id the key is viewId alone and modelId
        // is empty.
        String key = viewId;
        String modelId = "";
        if (params != null && params.containsKey("id")) {
            key += "_" + params.get("id");
            modelId = params.get("id");
        }
        // The factory hands back the existing wrapper when the key is already registered, so
        // embeds with the same key share one player.
        playerView =  H5BeePlayerFactory.getInstance().createView(context, key, modelId, this);
        if(null == playerView){
            return null;
        }

        // A malformed "data" string is only logged, and the constructor defaults stay in force.
        if(params != null){
            String data = params.get("data");
            if(!TextUtils.isEmpty(data)){
                try {
                    JSONObject jsonObject = JSON.parseObject(data);
                    if(jsonObject != null){
                        parseConfigJson(jsonObject);
                    }
                }catch (Exception e){
                    LogUtils.error("H5BeePlayerView", e);
                }
            }
        }

        // The page learns which element key the native view answers to before it sends render
        // config.
        JSONObject json = new JSONObject();
        json.put("elementid", playerView.getKey());
        sendMsgToH5("nbcomponent.canrender", json, null);//通知H5侧原生视图可以渲染
        return playerView;
    }

    @Override
    public void onReceivedRender(JSONObject jsonObject, H5BridgeContext h5BridgeContext) {
        LogUtils.info("H5BeePlayerView[DOWN]", "onReceivedRender, jsonObject=" + jsonObject);
        if(null == playerView){
            LogUtils.debug("H5BeePlayerView[DOWN]", "onReceivedRender, playerView is null!");
            return;
        }

        // Both stay empty strings when the page reference is missing or cleared.
        String appId = "";
        String version = "";
        if(null != mH5Page && null != mH5Page.get()){
            appId = H5Utils.getString(mH5Page.get().getParams(), "appId");
            version = H5Utils.getString(mH5Page.get().getParams(), "appVersion");
        }
        LogUtils.info("H5BeePlayerView", "onReceivedRender, appId=" + appId + ", appVersion=" + version);
        playerView.setAppId(appId, version);

        // This is a second parse, after any "data" parse in getView. Fields such as src and muted
        // fall back to their current values, but mode, min-cache, max-cache and object-fit reset
        // to their defaults when absent from this payload.
        parseConfigJson(jsonObject);

        // Config must be parsed first so the player receives the updated videoConfig and uiConfig
        // here.
        boolean autoPlay = JSONUtils.getBoolean(jsonObject, "autoplay", false);
        playerView.setPlayerConfig(videoConfig, uiConfig, autoPlay);

        // The default of -100 is passed unchanged when the page gives no direction.
        int direction = JSONUtils.getInt(jsonObject, "direction", -100);
        playerView.setFullScreenDirection(direction);

        notifySuccess(h5BridgeContext);
    }


    @Override
    public void onEmbedViewVisibilityChanged(int width, int height, String viewId, String mType,
                                             Map<String, String> params, int reason) {
        // The base class is told first, then the wrapper gets the visibility reason.
        super.onEmbedViewVisibilityChanged(width, height, viewId, mType, params, reason);
        if(playerView != null){
            playerView.visChanged(reason);
        }
    }

    @Override
    public void onEmbedViewDestory(int width, int height, String viewId, String mType, Map<String, String> params) {
        // Release goes through the factory by key, which unregisters the wrapper and destroys its
        // playback.
        super.onEmbedViewDestory(width, height, viewId, mType, params);
        if (playerView != null) {
            H5BeePlayerFactory.getInstance().destroyView(playerView.getKey());
        }
    }

    @Override
    public void onWebViewResume() {
        super.onWebViewResume();
        // Only a pause made by onWebViewPause is undone, so a player the page paused stays paused.
        if (mPausedBySystem) {
            mPausedBySystem = false;
            if (playerView != null) {
                playerView.resumePlay();
            }
        }
    }

    @Override
    public void onWebViewPause() {
        super.onWebViewPause();
        // Only a playing player is paused, and the flag marks a pause made by the web view rather
        // than by the page. The resume hook clears it and resumes playback.
        if (playerView != null && playerView.isPlaying()) {
            playerView.pausePlay();
            mPausedBySystem = true;
        }
    }

    @Override
    public void onReceivedMessage(String action, JSONObject jsonObject, H5BridgeContext h5BridgeContext) {
        LogUtils.info("H5BeePlayerView[DOWN]", "onReceivedMessage, actionType=" + action + ", data=" + jsonObject);
        if (TextUtils.isEmpty(action) || null == playerView) {
            return;
        }

        // Dispatch is two-step: the action string maps to a command number, then the number picks
        // the player call. An unknown action leaves -1, matches no case and is still answered with
        // success.
        try {
            int command = -1;
            switch (action) {
                case "play":
                    command = 0;
                    break;
                case "pause":
                    command = 1;
                    break;
                case "resume":
                    command = 2;
                    break;
                case "stop":
                    command = 4;
                    break;
                case "mute":
                    command = 3;
                    break;
                case "requestFullScreen":
                    command = 5;
                    break;
                case "exitFullScreen":
                    command = 6;
                    break;
                default:
                    break;
            }

            switch (command) {
                case 0: // play
                    playerView.startPlay(videoConfig.startPlayPos);
                    break;
                case 1: // pause
                    playerView.pausePlay();
                    break;
                case 2: // resume
                    playerView.resumePlay();
                    break;
                case 4: // stop
                    playerView.stopPlay();
                    break;
                case 3: // mute
                    // Without an "ison" key the mute state is left as it is.
                    if (jsonObject != null && jsonObject.containsKey("ison")) {
                        boolean isMute = JSONUtils.getBoolean(jsonObject, "ison", false);
                        playerView.setMute(isMute);
                    }
                    break;
                case 5: // requestFullScreen
                    // The direction is read as a float and truncated, so 90.0 becomes 90; with no
                    // "direction" key it is 0.
                    int requestDirection = 0;
                    if (jsonObject != null && jsonObject.containsKey("direction")) {
                        requestDirection = (int) JSONUtils.getFloat(jsonObject, "direction", 0.01f);
                    }
                    playerView.enterFullScreen(requestDirection);
                    break;
                case 6: // exitFullScreen
                    playerView.exitFullScreen();
                    break;
                default:
                    break;
            }

            // Success is reported only when no exception occurred; on failure the error is logged
            // and no reply is sent.
            notifySuccess(h5BridgeContext);
        } catch (Exception ex) {
            LogUtils.error("H5BeePlayerView", ex);
        }
    }

    @Override
    public void onReceiveNativeEvent(H5Event h5Event) {
        LogUtils.info("H5BeePlayerView[UP]", "onReceiveNativeEvent, event=" + h5Event);
        if(null == playerView){
            LogUtils.debug("H5BeePlayerView", "onReceiveNativeEvent, playerView is null!");
            return;
        }
        // Every outgoing message nests eventData under "data", with "element" set to the wrapper
        // key.
        JSONObject jsonObject = new JSONObject();
        JSONObject eventData = new JSONObject();
        eventData.put("element", playerView.getKey());
        switch(h5Event.type){
            // A fullscreen change is sent only when extra holds a Boolean; arg goes out as the
            // direction. Event types not listed here are dropped.
            case 2:
                // 全屏切换事件
                if(h5Event.extra != null && h5Event.extra instanceof Boolean){
                    boolean isFullScreen = (boolean) h5Event.extra;
                    eventData.put("fullScreen", isFullScreen);
                    eventData.put("direction", h5Event.arg);
                    jsonObject.put("data", eventData);
                    LogUtils.info("H5BeePlayerView", "onReceiveNativeEvent, EVENT_SCREEN_CHANGED, json="+jsonObject.toJSONString());
                    sendMsgToH5("nbcomponent.live-player.onFullScreenChange", jsonObject, null);
                }
                break;
            // Errors share the onChangeState channel with state changes, carrying the native code
            // unchanged.
            case -1:
                //错误事件
                eventData.put("code", h5Event.code);
                jsonObject.put("data", eventData);
                LogUtils.debug("H5BeePlayerView", "onReceiveNativeEvent, EVENT_ERROR, json="+jsonObject.toJSONString());
                sendMsgToH5("nbcomponent.live-player.onChangeState", jsonObject, null);
                break;
            case 0:
                //状态变化
                handleState(h5Event);
                break;
        }
    }

    /**
     * Maps native state codes to the page's codes: stop 0 to 2006, playing 1 to 2004, pause 2 to
     * 2005, loading 3 to 2007. Any other code sends nothing. It is only reached after the null
     * check on playerView.
     */
    private void handleState(H5Event h5Event) {
        JSONObject jsonObject = new JSONObject();
        JSONObject eventData = new JSONObject();
        eventData.put("element", playerView.getKey());
        switch(h5Event.code){
            case 0: // 停止
                eventData.put("code", 2006);
                jsonObject.put("data", eventData);
                LogUtils.verbose("H5BeePlayerView[UP]", "onReceiveNativeEvent-handleState, CODE_STATE_INFO_STOP, jsonObject="+jsonObject.toJSONString());
                sendMsgToH5("nbcomponent.live-player.onChangeState", jsonObject, null);
                break;
            case 1: // 播放中
                eventData.put("code", 2004);
                jsonObject.put("data", eventData);
                LogUtils.verbose("H5BeePlayerView[UP]", "onReceiveNativeEvent-handleState, CODE_STATE_INFO_PLAYING, jsonObject="+jsonObject.toJSONString());
                sendMsgToH5("nbcomponent.live-player.onChangeState", jsonObject, null);
                break;
            case 2: // 暂停
                eventData.put("code", 2005);
                jsonObject.put("data", eventData);
                LogUtils.verbose("H5BeePlayerView[UP]", "onReceiveNativeEvent-handleState, CODE_STATE_INFO_PAUSE, jsonObject="+jsonObject.toJSONString());
                sendMsgToH5("nbcomponent.live-player.onChangeState", jsonObject, null);
                break;
            case 3: // 加载中
                eventData.put("code", 2007);
                jsonObject.put("data", eventData);
                LogUtils.verbose("H5BeePlayerView[UP]", "onReceiveNativeEvent-handleState, CODE_STATE_INFO_LOADING, jsonObject="+jsonObject.toJSONString());
                sendMsgToH5("nbcomponent.live-player.onChangeState", jsonObject, null);
                break;
        }
    }

    /**
     * 对相关配置进行解析
     */
    private void parseConfigJson(JSONObject configJson) {
        // configJson must not be null, because it is used here before the try block.
        LogUtils.info("H5BeePlayerView[DOWN]", "parseConfigJson, jsonObject=" + configJson.toJSONString());
        try {
            // An absent "src" keeps the current video id.
            videoConfig.videoId = JSONUtils.getString(configJson, "src", videoConfig.videoId);

            videoConfig.playMode = JSONUtils.getString(configJson, "mode", "live");

            String objectFit;

            videoConfig.isMuteWhenPlaying = JSONUtils.getBoolean(configJson, "muted", videoConfig.isMuteWhenPlaying);

            // An absent key counts as "vertical" (1) and "horizontal" gives 0; any other value
            // leaves playOrientation unchanged.
            String orientation = JSONUtils.getString(configJson, "orientation", "vertical");
            if ("vertical".equals(orientation)) {
                videoConfig.playOrientation = 1;
            } else if ("horizontal".equals(orientation)) {
                videoConfig.playOrientation = 0;
            }

            // Both cache times reset to 1.0 and 3.0 on every parse that lacks them.
            videoConfig.minCacheTime = JSONUtils.getFloat(configJson, "min-cache", 1.0f);

            videoConfig.maxCacheTime = JSONUtils.getFloat(configJson, "max-cache", 3.0f);

            // Invalid JSON, or JSON that is not an object, is logged and the previous extraInfo is
            // kept.
            String extraInfo = JSONUtils.getString(configJson, "extra-info", "");
            if (!TextUtils.isEmpty(extraInfo)) {
                try {
                    videoConfig.extraInfo = (JSONObject) JSONObject.parse(extraInfo);
                } catch (Exception ex) {
                    LogUtils.error("H5BeePlayerView", ex);
                }
            }

            // UIConfig
            uiConfig.needBottomToolbar = false;//不需要底部进度条和全屏按钮
            uiConfig.needCenterPlayBtn = false;//不需要中间大播放按钮
            uiConfig.needBackView = true;//需要返回按钮

            // "fill" turns center crop on and "contain", also the default, turns it off; other
            // values leave it unchanged.
            objectFit = JSONUtils.getString(configJson, "object-fit", "contain");
            if (!TextUtils.isEmpty(objectFit)) {
                if (objectFit.equals("fill")) {
                    videoConfig.needCenterCrop = true;
                } else if (objectFit.equals("contain")) {
                    videoConfig.needCenterCrop = false;
                }
            }

            // The gesture flags are fixed here and are never read from the config.
            uiConfig.needGestureOper = true;
            uiConfig.needPageGesture = false;
            uiConfig.needProgressGesture = false;
        } catch (Exception e) {
            LogUtils.error("H5BeePlayerView", e);
        }

        LogUtils.info("H5BeePlayerView", "pauseConfigJson, videoConfig="+videoConfig);
        LogUtils.info("H5BeePlayerView", "pauseConfigJson, uiConfig="+uiConfig);
    }
}
