/*
 * Sets up a content security component for the player when that class is present at runtime, and
 * relays play and pause state to it over the player's event bus. The class is looked up by name
 * and built reflectively with the player's event bus. It is then sent an init event carrying the
 * business, app and video identifiers from the video config. onPlayerSet only initialises when a
 * config is already present, so the config has to be set before the player; createPlugin sets it
 * first.
 */
package com.alipay.mobile.beehive.video.plugin.operplugins;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.utils.event.BeeEventBus;
import com.alipay.mobile.beehive.utils.event.PlayerEvent;
import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.plugin.base.BaseUIPlugin;
import com.alipay.mobile.beevideo.R;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class ContentSecurityPlugin extends BaseUIPlugin {

    /**
     * Stays null until reflective construction succeeds, and guards against initialising twice.
     */
    private Object securityCenter;
    private VideoConfig videoConfig;

    public static ContentSecurityPlugin createPlugin(Context context, UIConfig uiConfig, VideoConfig config, FrameLayout container) {
        LogUtils.debug("ContentSecurityPlugin", "createPlugin");
        ContentSecurityPlugin plugin = new ContentSecurityPlugin(context);
        plugin.setConfig(config);
        return plugin;
    }

    public ContentSecurityPlugin(Context context) {
        super(context);
    }

    public ContentSecurityPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentSecurityPlugin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void viewInflated(Context context, View root) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_player_content_security;
    }

    @Override
    protected void onPlayerSet() {
        LogUtils.debug("ContentSecurityPlugin", "onPlayerSet");
        // init contentSec
        if (securityCenter == null) {
            // A failure leaves securityCenter null, so the next distinct player set tries again.
            try {
                // Throws when the class is absent; the catch below logs it and the plugin carries
                // on without the component.
                Class clazz = Class.forName("com.alipay.mobile.beehive.contentsec.ContentSecCenter");
                if (clazz != null && mPlayer != null && videoConfig != null) {
                    Constructor c = clazz.getConstructor(BeeEventBus.class);
                    securityCenter = c.newInstance(mPlayer.getEventBus());

                    // dispatch init param
                    Map<String, Object> data = new HashMap<>();
                    // Init values travel over the same bus the component was built with, as a map
                    // keyed by field name.
                    data.put("businessId", videoConfig.businessId);
                    data.put("appId", videoConfig.appId);
                    data.put("appVersion", videoConfig.appVersion);
                    data.put("videoId", videoConfig.videoId);

                    PlayerEvent event = new PlayerEvent("beebus://consec/do_init");
                    event.data = data;
                    mPlayer.getEventBus().dispatchEvent(event);
                }
            } catch (Throwable e) {
                LogUtils.error("ContentSecurityPlugin", e);
            }
        }
    }

    @Override
    public void releaseControl() {
        super.releaseControl();
    }

    @Override
    public void setPlaying(boolean val) {
        super.setPlaying(val);

        if (mPlayer != null) {
            LogUtils.debug("ContentSecurityPlugin", "setPlaying, isPlaying=" + val);
            // Reads the flag super just stored, and dispatches on every call, even when the state
            // has not changed.
            if (mIsPlaying) {
                mPlayer.getEventBus().dispatchEvent(new PlayerEvent("beebus://playerinfo/player_playing"));
            } else {
                mPlayer.getEventBus().dispatchEvent(new PlayerEvent("beebus://playerinfo/player_paused"));
            }
        }
    }

    public void setConfig(VideoConfig config) {
        videoConfig = config;
    }
}
