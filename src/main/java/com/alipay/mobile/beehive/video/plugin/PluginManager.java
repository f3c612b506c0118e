/*
 * Keeps the overlay plugins of one video player view in a map keyed by fixed string tags, and
 * keeps that set in line with a UIConfig. inflatePlugins is the main path: for each optional
 * plugin it reads a config flag, creates and stores the plugin when the flag is on and the tag is
 * absent, or takes the view out of the container and drops the entry when the flag is off. After
 * that pass it hands the current listener, player view and report event to every stored plugin.
 * The other public methods look up one plugin by tag or fan a playback state call out to all of
 * them. The gesture handler and report event only reach plugins through inflatePlugins, so they
 * should be set before it runs.
 */
package com.alipay.mobile.beehive.video.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.video.base.GestureHandle;
import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.listeners.BeeVideoPlayerListener;
import com.alipay.mobile.beehive.video.plugin.base.BaseUIPlugin;
import com.alipay.mobile.beehive.video.plugin.operplugins.ContentSecurityPlugin;
import com.alipay.mobile.beehive.video.plugin.plugins.controls.CenterPlayBtnPlugin;
import com.alipay.mobile.beehive.video.plugin.plugins.controls.CloseBtnPlugin;
import com.alipay.mobile.beehive.video.plugin.plugins.controls.StdToolbarPlugin;
import com.alipay.mobile.beehive.video.plugin.plugins.controls.TopToolbarPlugin;
import com.alipay.mobile.beehive.video.plugin.plugins.extend.PlaceHolderPlugin;
import com.alipay.mobile.beehive.video.plugin.plugins.prompts.BufferingHintPlugin;
import com.alipay.mobile.beehive.video.plugin.plugins.prompts.CenterGesturePromptPlugin;
import com.alipay.mobile.beehive.video.plugin.plugins.prompts.ErrorHintPlugin;
import com.alipay.mobile.beehive.video.plugin.plugins.prompts.MobileNetPromptPlugin;
import com.alipay.mobile.beehive.video.plugin.plugins.prompts.NetworkHintPlugin;
import com.alipay.mobile.beehive.video.plugin.plugins.prompts.SliceProgressPlugin;
import com.alipay.mobile.beehive.video.plugin.plugins.watermark.WaterMarkPlugin;
import com.alipay.mobile.beehive.video.statistics.VideoReportEvent;
import com.alipay.mobile.beehive.video.view.BeeVideoPlayerView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 插件管理器
 */
public class PluginManager {

    /** 插件集合 */
    private Map<String, BaseUIPlugin> plugins = new HashMap<String, BaseUIPlugin>();

    /** 事件监听器 */
    private BeeVideoPlayerListener playerListener;

    /** 手势处理 */
    private GestureHandle gestureHandle;

    /** 播放器视图 */
    private BeeVideoPlayerView playerView;

    /** 上报事件 */
    private VideoReportEvent reportEvent;

    /** 日志标签 */
    private static final String TAG = "PluginManager";

    /**
     * The player view is kept for the whole life of the manager. It is read for the toolbar
     * duration, passed to the toolbar and center play button factories, and given to every plugin
     * through setPlayer in the refresh step of inflatePlugins. The constructor does no null check.
     */
    public PluginManager(BeeVideoPlayerView player) {
        playerView = player;
    }

    /**
     * 设置触摸手势处理
     *
     * @param handler 手势处理器
     */
    public final void setGestureHandler(GestureHandle handler) {
        LogUtils.debug(TAG, "setGestureHandler, handler=" + handler);
        // The handler is only attached as a touch listener when the place-holder plugin is first
        // created in inflatePlugins. Setting it later does not reach a place holder that already
        // exists, and before this call the field is null.
        gestureHandle = handler;
    }

    /**
     * 设置事件监听器
     */
    public final void setBeeVideoPlayerListener(BeeVideoPlayerListener listener) {
        // The field is stored first so that plugins created in a later inflatePlugins also receive
        // it in its refresh step. The loop below updates plugins that already exist, so for the
        // listener it does not matter whether this runs before or after inflating.
        playerListener = listener;
        // 刷新Plugin最新的事件监听器
        Set<String> keys = plugins.keySet();
        // Map values are never null through addPlugin or putPluginIfAbsent, so the inner null
        // check only guards the map's contract.
        if (keys != null) {
            for (String key : keys) {
                BaseUIPlugin pluginView = plugins.get(key);
                if (pluginView != null) {
                    pluginView.setBeeVideoPlayerListener(playerListener);
                }
            }
        }
        LogUtils.debug(TAG, "setBeeVideoPlayerListener, listener=" + listener);
    }

    /**
     * 设置上报事件
     *
     * @param event 上报入口
     */
    public final void setReportEvent(VideoReportEvent event) {
        LogUtils.debug(TAG, "setReportEvent, event=" + event);
        // Only stored here; unlike the listener it is not pushed to existing plugins. It reaches
        // them only in the refresh step at the end of inflatePlugins, so set it before inflating
        // or inflate again afterwards.
        reportEvent = event;
    }

    /**
     * 初始化插件
     *
     * @param context         上下文
     * @param uiConfig        UI配置
     * @param videoConfig     视频配置
     * @param container       占位空间
     */
    public final void inflatePlugins(Context context, UIConfig uiConfig,
                                     VideoConfig videoConfig, FrameLayout container) {
        // Safe to call more than once: each block only adds a missing plugin or removes an
        // unwanted one, so a second call with the same config leaves the map unchanged. uiConfig
        // and container are used without null checks. The blocks run in a fixed order and each
        // stores its plugin under its own tag.
        LogUtils.debug(TAG, "inflatePlugins, uiConfig=" + uiConfig
                        + ", videoConfig=" + videoConfig + ", container=" + container);
        // place holder view
        if (TextUtils.isEmpty(uiConfig.placeHolderId)
                && uiConfig.placeHolderDefaultDrawable == null) {
            // The place holder is removed only when there is no id and also no default drawable.
            // Either one alone keeps it; for example, an empty id with a drawable set still loads
            // it. Unlike the blocks below, the remove branch comes first here.
            LogUtils.debug(TAG, "parseUIConfig, remove place-holder view");
            BaseUIPlugin pluginView = getPlugin("place_holder");
            if (pluginView != null) {
                // The view is detached from the container before its entry is dropped. Once
                // dropped, hasPlugin returns false, so turning the config back on builds a fresh
                // instance instead of reusing this one.
                container.removeView(pluginView);
                plugins.remove("place_holder");
            }
            LogUtils.debug(TAG, "parseUIConfig, remove place-holder view finished");
        } else {
            LogUtils.debug(TAG, "parseUIConfig, load place-holder view");
            if (!hasPlugin("place_holder")) {
                // The gesture handler is attached only at creation, so this plugin gets whatever
                // handler was set before the first inflate, possibly null.
                PlaceHolderPlugin pluginView = PlaceHolderPlugin.createPlugin(context, uiConfig,
                                videoConfig, container);
                pluginView.setOnTouchListener(gestureHandle);
                putPluginIfAbsent("place_holder", pluginView);
            }
            LogUtils.debug(TAG, "parseUIConfig, load place-holder view finished");
        }

        // std toolbar view
        if (uiConfig.needBottomToolbar
                        || uiConfig.showMuteBtn
                        || uiConfig.showFullScreenBtn) {
            // Any one of the three flags keeps the toolbar. For example, needBottomToolbar false
            // with only showMuteBtn true still loads it; all three must be false to remove it.
            LogUtils.debug(TAG, "parseUIConfig, load std-toolbar view");
            // The duration is read on every call but only used when the toolbar is first created.
            // An existing toolbar keeps its earlier value until updateProgress2 pushes a new one.
            long duration = playerView.getDuration();
            // Checking before creating avoids building a view that putPluginIfAbsent would discard
            // anyway.
            if (!hasPlugin("std_tool_bar")) {
                StdToolbarPlugin pluginView = StdToolbarPlugin
                                .createPlugin(context, playerView, uiConfig, videoConfig, container, duration);
                putPluginIfAbsent("std_tool_bar", pluginView);
            }
            LogUtils.debug(TAG, "parseUIConfig, load std-toolbar view finished");
        } else {
            LogUtils.debug(TAG, "parseUIConfig, remove std-toolbar view");
            BaseUIPlugin pluginView = getPlugin("std_tool_bar");
            if (pluginView != null) {
                container.removeView(pluginView);
                plugins.remove("std_tool_bar");
            }
            LogUtils.debug(TAG, "parseUIConfig, remove std-toolbar view finished");
        }

        // slice progress bar
        if (uiConfig.needSliceProgress) {
            LogUtils.debug(TAG, "parseUIConfig, load slice-progress-bar view");
            if (!hasPlugin("slice_progress_bar")) {
                SliceProgressPlugin pluginView = SliceProgressPlugin
                                .createPlugin(context, uiConfig, videoConfig, container);
                putPluginIfAbsent("slice_progress_bar", pluginView);
            }
            LogUtils.debug(TAG, "parseUIConfig, load slice-progress-bar view finished");
        } else {
            LogUtils.debug(TAG, "parseUIConfig, remove slice-progress-bar view");
            BaseUIPlugin pluginView = getPlugin("slice_progress_bar");
            if (pluginView != null) {
                container.removeView(pluginView);
                plugins.remove("slice_progress_bar");
            }
            LogUtils.debug(TAG, "parseUIConfig, remove slice-progress-bar view finished");
        }

        // center play btn
        if (uiConfig.needCenterPlayBtn) {
            LogUtils.debug(TAG, "parseUIConfig, load center-play-btn view");
            // The center button factory is named createView rather than createPlugin but is stored
            // the same way. It also receives the player view.
            if (!hasPlugin("center_play_btn")) {
                CenterPlayBtnPlugin pluginView = CenterPlayBtnPlugin
                                .createView(context, playerView, uiConfig, videoConfig,
                                        container);
                putPluginIfAbsent("center_play_btn", pluginView);
            }
            LogUtils.debug(TAG, "parseUIConfig, load center-play-btn view finished");
        } else {
            LogUtils.debug(TAG, "parseUIConfig, remove center-play-btn view");
            BaseUIPlugin pluginView = getPlugin("center_play_btn");
            if (pluginView != null) {
                container.removeView(pluginView);
                plugins.remove("center_play_btn");
            }
            LogUtils.debug(TAG, "parseUIConfig, remove center-play-btn view finished");
        }

        // mobile net hint
        if (uiConfig.mobileNetHintLevel == 1) {
            // Only level exactly 1 selects this lighter hint; level 2 or more selects the prompt
            // handled further below. With level 2, this branch removes network_hint and the later
            // block adds network_prompt, so at most one of the two exists. A level of 0 or less
            // removes both.
            LogUtils.debug(TAG, "parseUIConfig, load mobile-net-hint view");
            if (!hasPlugin("network_hint")) {
                NetworkHintPlugin pluginView = NetworkHintPlugin.createView(context,
                                uiConfig, videoConfig, container);
                putPluginIfAbsent("network_hint", pluginView);
            }
            LogUtils.debug(TAG, "parseUIConfig, load mobile-net-hint view finished");
        } else {
            LogUtils.debug(TAG, "parseUIConfig, remove mobile-net-hint view");
            BaseUIPlugin pluginView = getPlugin("network_hint");
            if (pluginView != null) {
                container.removeView(pluginView);
                plugins.remove("network_hint");
            }
            LogUtils.debug(TAG, "parseUIConfig, remove mobile-net-hint view finished");
        }

        // buffering view
        if (uiConfig.needBufferingView) {
            LogUtils.debug(TAG, "parseUIConfig, load buffering view");
            if (!hasPlugin("buffering_hint")) {
                BufferingHintPlugin pluginView = BufferingHintPlugin.createPlugin(context,
                                uiConfig, videoConfig, container);
                putPluginIfAbsent("buffering_hint", pluginView);
            }
            LogUtils.debug(TAG, "parseUIConfig, load buffering view finished");
        } else {
            LogUtils.debug(TAG, "parseUIConfig, remove buffering view");
            BaseUIPlugin pluginView = getPlugin("buffering_hint");
            if (pluginView != null) {
                container.removeView(pluginView);
                plugins.remove("buffering_hint");
            }
            LogUtils.debug(TAG, "parseUIConfig, remove buffering view finished");
        }

        // center gesture prompt
        if (uiConfig.needGestureOper) {
            LogUtils.debug(TAG, "parseUIConfig, load gesture-oper view");
            if (!hasPlugin("center_gesture_prompt")) {
                CenterGesturePromptPlugin pluginView = CenterGesturePromptPlugin
                                .createPlugin(context, uiConfig, videoConfig, container);
                putPluginIfAbsent("center_gesture_prompt", pluginView);
            }
            LogUtils.debug(TAG, "parseUIConfig, load gesture-oper view finished");
        } else {
            LogUtils.debug(TAG, "parseUIConfig, remove gesture-oper view");
            BaseUIPlugin pluginView = getPlugin("center_gesture_prompt");
            if (pluginView != null) {
                container.removeView(pluginView);
                plugins.remove("center_gesture_prompt");
            }
            LogUtils.debug(TAG, "parseUIConfig, remove gesture-oper view finished");
        }

        // error hint view
        if (uiConfig.needErrorHint) {
            LogUtils.debug(TAG, "parseUIConfig, load error-hint view");
            if (!hasPlugin("error_hint")) {
                ErrorHintPlugin pluginView = ErrorHintPlugin
                                .createPlugin(context, uiConfig, videoConfig, container);
                putPluginIfAbsent("error_hint", pluginView);
            }
            LogUtils.debug(TAG, "parseUIConfig, load error-hint view finished");
        } else {
            LogUtils.debug(TAG, "parseUIConfig, remove error-hint view");
            BaseUIPlugin pluginView = getPlugin("error_hint");
            if (pluginView != null) {
                container.removeView(pluginView);
                plugins.remove("error_hint");
            }
            LogUtils.debug(TAG, "parseUIConfig, remove error-hint view finished");
        }

        // mobile net prompt
        if (uiConfig.mobileNetHintLevel >= 2) {
            // This is the counterpart of the level 1 check above; together the two checks split
            // the level into none, hint or prompt.
            LogUtils.debug(TAG, "parseUIConfig, load mobile-net-prompt view");
            if (!hasPlugin("network_prompt")) {
                MobileNetPromptPlugin pluginView = MobileNetPromptPlugin
                                .createPlugin(context, uiConfig, videoConfig, container);
                putPluginIfAbsent("network_prompt", pluginView);
            }
            LogUtils.debug(TAG, "parseUIConfig, load mobile-net-prompt view finished");
        } else {
            LogUtils.debug(TAG, "parseUIConfig, remove mobile-net-prompt view");
            BaseUIPlugin pluginView = getPlugin("network_prompt");
            if (pluginView != null) {
                container.removeView(pluginView);
                plugins.remove("network_prompt");
            }
            LogUtils.debug(TAG, "parseUIConfig, remove mobile-net-prompt view finished");
        }

        // close btn view
        if (uiConfig.needCloseBtn) {
            LogUtils.debug(TAG, "parseUIConfig, load close-btn view");
            if (!hasPlugin("close_btn")) {
                CloseBtnPlugin pluginView = CloseBtnPlugin
                                .createPlugin(context, uiConfig, videoConfig, container);
                putPluginIfAbsent("close_btn", pluginView);
            }
            LogUtils.debug(TAG, "parseUIConfig, load close-btn view finished");
        } else {
            LogUtils.debug(TAG, "parseUIConfig, remove close-btn view");
            BaseUIPlugin pluginView = getPlugin("close_btn");
            if (pluginView != null) {
                container.removeView(pluginView);
                plugins.remove("close_btn");
            }
            LogUtils.debug(TAG, "parseUIConfig, remove close-btn view finished");
        }

        // top tool bar
        if (uiConfig.needBackView) {
            LogUtils.debug(TAG, "parseUIConfig, load top-back view");
            if (!hasPlugin("top_tool_bar")) {
                TopToolbarPlugin pluginView = TopToolbarPlugin
                                .createPlugin(context, uiConfig, videoConfig, container);
                putPluginIfAbsent("top_tool_bar", pluginView);
            }
            LogUtils.debug(TAG, "parseUIConfig, load top-back view finished");
        } else {
            LogUtils.debug(TAG, "parseUIConfig, remove top-back view");
            BaseUIPlugin pluginView = getPlugin("top_tool_bar");
            if (pluginView != null) {
                container.removeView(pluginView);
                plugins.remove("top_tool_bar");
            }
            LogUtils.debug(TAG, "parseUIConfig, remove top-back view finished");
        }

        // YouKu watermark
        if (uiConfig.needYoukuWaterMark) {
            LogUtils.debug(TAG, "parseUIConfig, load youku-watermark view");
            // The flag and tag refer to a fixed watermark plugin; it follows the same
            // add-or-remove rule as the blocks above.
            if (!hasPlugin("water_mark_yk")) {
                WaterMarkPlugin pluginView = WaterMarkPlugin
                                .createPlugin(context, uiConfig, videoConfig, container);
                putPluginIfAbsent("water_mark_yk", pluginView);
            }
            LogUtils.debug(TAG, "parseUIConfig, load youku-watermark view finished");
        } else {
            LogUtils.debug(TAG, "parseUIConfig, remove youku-watermark view");
            BaseUIPlugin pluginView = getPlugin("water_mark_yk");
            if (pluginView != null) {
                container.removeView(pluginView);
                plugins.remove("water_mark_yk");
            }
            LogUtils.debug(TAG, "parseUIConfig, remove youku-watermark view finished");
        }

        // content security
        if (!hasPlugin("content_security")) {
            // This plugin has no config flag. It is created on the first inflate and is never
            // removed by this method, only by removePlugin.
            ContentSecurityPlugin pluginView = ContentSecurityPlugin
                            .createPlugin(context, uiConfig, videoConfig, container);
            putPluginIfAbsent("content_security", pluginView);
            LogUtils.debug(TAG, "parseUIConfig, load content-security view finished");
        }

        // refresh callback
        Set<String> keys = plugins.keySet();
        // Runs after every add and remove, so newly created plugins and any plugin stored earlier
        // through addPlugin all receive the current listener, player view and report event. Fields
        // that were never set are passed on as null.
        if (keys != null) {
            for (String key : keys) {
                BaseUIPlugin pluginView = plugins.get(key);
                if (pluginView != null) {
                    pluginView.setBeeVideoPlayerListener(playerListener);
                    pluginView.setPlayer(playerView);
                    pluginView.setReportEvent(reportEvent);
                }
            }
        }
    }

    /**
     * 获取插件
     *
     * @param tag 插件标签
     *
     * @return BaseUIPlugin对象
     */
    public final BaseUIPlugin getPlugin(String tag) {
        // An empty or null tag gives null, the same result as a tag that was never stored, so
        // callers cannot tell the two apart.
        BaseUIPlugin pluginView = null;
        if (!TextUtils.isEmpty(tag)) {
            pluginView = plugins.get(tag);
        }
        return pluginView;
    }

    /**
     * 显示或隐藏视图
     *
     * @param tag       插件标签
     * @param show      显示或隐藏
     * @param autoHide  自动隐藏
     * @param animation 有动画或无动画
     */
    public final void showOrHideView(String tag, boolean show,
                                     boolean autoHide, boolean animation) {
        // An empty tag or a tag with no stored plugin makes this a silent no-op.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        BaseUIPlugin pluginView = plugins.get(tag);
        if(pluginView != null) {
            LogUtils.debug(TAG, "showOrHideView, tag=" + tag + ", show=" + show
                    + ", autoHide=" + autoHide + ", animation=" + animation);
            // autoHide only affects showing; hideControl receives just the animation flag.
            if (show) {
                pluginView.showControl(autoHide, animation);
            } else {
                pluginView.hideControl(animation);
            }
        }
    }

    /**
     * 更新进度展示
     *
     * @param duration    总时长
     */
    public final void updateProgress2(long duration) {
        // Each plugin gets a fixed 0 and -1 around the given duration. The loop does not check for
        // null because the add paths never store null values.
        Set<String> keys = plugins.keySet();
        if (keys != null) {
            for (String key : keys) {
                plugins.get(key).updateProgress(0L,
                                duration, -1);
            }
        }
    }

    /**
     * 状态同步
     *
     * @param playing 播放或暂停
     */
    public final void notifyPlaying(boolean playing) {
        // Every stored plugin receives the same state, whether or not it is attached to the
        // container.
        LogUtils.debug(TAG, "notifyPlaying, playing=" + playing);
        Set<String> keys = plugins.keySet();
        if (keys != null) {
            for (String key : keys) {
                plugins.get(key).setPlaying(playing);
            }
        }
    }

    /**
     * 拖动状态
     */
    public final void notifySeeking() {
        // The value sent is always false, whatever the caller's current state; this method only
        // clears the seeking state.
        LogUtils.debug(TAG, "notifySeeking, seeking=" + false);
        Set<String> keys = plugins.keySet();
        if (keys != null) {
            for (String key : keys) {
                plugins.get(key).setIsSeeking(false);
            }
        }
    }

    /**
     * 释放所有插件
     */
    public final void releaseAllPlugins() {
        // Each plugin's releaseControl is called, but the entries stay in the map and the views
        // stay in the container, so later fan-out calls still reach the released plugins.
        LogUtils.debug(TAG, "releaseAllPlugins");
        Set<String> keys = plugins.keySet();
        if (keys != null) {
            for (String key : keys) {
                plugins.get(key).releaseControl();
            }
        }
    }

    /**
     * 添加插件
     *
     * @param tag        插件标签
     * @param pluginView 待添加的插件
     */
    public final void addPlugin(String tag, BaseUIPlugin pluginView) {
        // Unlike putPluginIfAbsent, this replaces any plugin already stored under the tag. It does
        // not add the view to a container, and the plugin gets no player or report event until the
        // next inflatePlugins.
        if (pluginView != null && !TextUtils.isEmpty(tag)) {
            plugins.put(tag, pluginView);
        }
    }

    /**
     * 移除插件
     *
     * @param tag 插件标签
     */
    public final void removePlugin(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            // Only the map entry is dropped; the view stays in whatever container holds it, unlike
            // the remove branches in inflatePlugins, which also call removeView.
            BaseUIPlugin pluginView = plugins.get(tag);
            if (pluginView != null) {
                plugins.remove(tag);
            }
        }
    }

    /////////////////////私有方法分割线////////////////////////
    /**
     * 如果对应key插件不存在则添加
     *
     * @param tag        插件Key
     * @param pluginView 插件对象
     */
    private void putPluginIfAbsent(String tag, BaseUIPlugin pluginView) {
        // An existing non-null entry always wins; the new plugin is ignored and not released.
        if (hasPlugin(tag)) {
            return;
        }
        if (!TextUtils.isEmpty(tag) && pluginView != null) {
            plugins.put(tag, pluginView);
        }
    }

    /**
     * 是否包含指定插件
     *
     * @param tag 插件Key
     *
     * @return 是否存在
     */
    private boolean hasPlugin(String tag) {
        boolean hasContains = false;
        if (!TextUtils.isEmpty(tag)) {
            // A key mapped to null counts as absent, so both checks must pass.
            hasContains = plugins.containsKey(tag) && plugins.get(tag) != null;
        }
        return hasContains;
    }
}
