/*
 * Holds one process-wide map from string key to native player wrapper, so embed views can create,
 * share and release players by key. createView and destroyView synchronize on the single instance,
 * so a key's check-and-insert or removal is not interleaved with the other. A destroyed key is
 * removed from the map before its player is torn down. exitAllFullScreen serves the back-key
 * plugin by scanning every registered player.
 */
package com.alipay.mobile.beehive.video.h5;

import android.content.Context;

import com.alipay.mobile.beehive.utils.LogUtils;

import java.util.AbstractMap;
import java.util.concurrent.ConcurrentHashMap;

public class H5BeePlayerFactory {

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile H5BeePlayerFactory          instance    = null;

    private ConcurrentHashMap<String, BeeVideoPlayerViewWrapper> playerViews = new ConcurrentHashMap<String, BeeVideoPlayerViewWrapper>();

    private H5BeePlayerFactory(){}

    /**
     * 单例对象获取
     */
    public static H5BeePlayerFactory getInstance() {
        // The lock is taken only while the instance is still null.
        if (instance == null) {
            synchronized (H5BeePlayerFactory.class) {
                if (instance == null) {
                    instance = new H5BeePlayerFactory();
                }
            }
        }
        return instance;
    }

    public final synchronized BeeVideoPlayerViewWrapper createView(Context context, String key, String modelId, BeeVideoPlayerViewWrapper.IEventListener listener) {
        LogUtils.info("H5BeePlayerFactory", "createView start, viewId=" + key + ", size=" + playerViews.size());
        // A repeat key returns the registered wrapper, and the listener argument is then ignored.
        if(playerViews.containsKey(key)){
            LogUtils.info("H5BeePlayerFactory", "createView finished, already exist, viewId=" + key);
            return playerViews.get(key);
        }

        BeeVideoPlayerViewWrapper playerView = new BeeVideoPlayerViewWrapper(context, key);
        playerView.setEventListener(listener);
        playerViews.put(key, playerView);
        LogUtils.info("H5BeePlayerFactory", "createView finished, viewId=" + key + ", size=" + playerViews.size());
        return playerView;
    }

    public final synchronized void destroyView(String key) {
        LogUtils.info("H5BeePlayerFactory-ReleaseCall", "destroyView start, key=" + key + ", size=" + playerViews.size());
        // An unknown key changes nothing.
        if(playerViews.containsKey(key)){
            BeeVideoPlayerViewWrapper playerView = playerViews.get(key);
            playerViews.remove(key);
            if(playerView != null){
                playerView.destroyPlay();
            }
        }
        LogUtils.info("H5BeePlayerFactory-ReleaseCall", "destroyView finished, key=" + key + ", size=" + playerViews.size());
    }

    /**
     * 全屏状态下，退出全屏
     * @return 是否有播放器退出了全屏
     */
    public final boolean exitAllFullScreen() {
        boolean result = false;
        // Returns true if at least one registered player was fullscreen and was told to exit.
        for (String key : ((AbstractMap<String, BeeVideoPlayerViewWrapper>) playerViews).keySet()) {
            BeeVideoPlayerViewWrapper playerView = playerViews.get(key);
            if (playerView.isFullScreen()) {
                LogUtils.info("H5BeePlayerFactory", "player, key=" + key + " is fullscreen");
                playerView.exitFullScreen();
                result = true;
            }
        }
        return result;
    }
}
