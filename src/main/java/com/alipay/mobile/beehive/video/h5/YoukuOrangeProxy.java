/*
 * Answers the player library's configuration lookups from the host ConfigService, found through
 * the launcher's application context. The lookup uses key only, and group is not consulted.
 * defaultValue comes back when the service is missing or returns an empty or null value.
 */
package com.alipay.mobile.beehive.video.h5;

import android.text.TextUtils;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.youku.player.util.OrangeConfigProxy;

/**
 * 阿里橙配置
 *
 */
public class YoukuOrangeProxy implements OrangeConfigProxy.OrangeConfigProxyGetter
{
    @Override
    public String getConfig(String group, String key, String defaultValue)
    {
        ConfigService configService = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(ConfigService.class.getName());
        String ret = defaultValue;
        if(configService != null)
        {
            String config = configService.getConfig(key);
            // An empty string counts as unset, so it never overrides defaultValue.
            if(!TextUtils.isEmpty(config))
            {
                ret = config;
            }
        }
        LogUtils.debug("[Youku]OrangeProxy", "getConfig, key=" + key + ", ret=" + ret);
        return ret;
    }
}
