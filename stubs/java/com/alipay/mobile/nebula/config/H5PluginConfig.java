// Stand-in for the H5 container's plugin registration: the plugin class, its scope ("service":
// it answers JSAPI calls; "page": it hears the page's events) and the events it is for.
package com.alipay.mobile.nebula.config;

public class H5PluginConfig {

    public String bundleName;
    public String className;
    public String scope;
    /** Whether the container creates the plugin only when one of its events comes; the stand-in creates each at once. */
    public boolean lazyInit;
    public String events;

    /** The events, separated by "|". */
    public void setEvents(String events) {
        this.events = events;
    }
}
