// Stand-in for the player service's remote-config hook: values come from the getter the app sets,
// else the default.
package com.youku.player.util;

public class OrangeConfigProxy {

    public interface OrangeConfigProxyGetter {
        String getConfig(String namespace, String key, String defaultValue);
    }

    private static final OrangeConfigProxy INSTANCE = new OrangeConfigProxy();
    private volatile OrangeConfigProxyGetter getter;

    public static OrangeConfigProxy getInstance() {
        return INSTANCE;
    }

    public void setProxy(OrangeConfigProxyGetter getter) {
        this.getter = getter;
    }

    public String getConfig(String namespace, String key, String defaultValue) {
        return getter != null ? getter.getConfig(namespace, key, defaultValue) : defaultValue;
    }
}
