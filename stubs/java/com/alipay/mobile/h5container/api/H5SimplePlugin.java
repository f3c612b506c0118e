// Stand-in for the H5 container's simple JSAPI plugin base, written from this app's plugin
// (MyJSApiPlugin). A page creates each registered plugin by class name (public no-arg constructor).
package com.alipay.mobile.h5container.api;

public class H5SimplePlugin {

    /** Adds the actions this plugin handles to the filter. */
    public void onPrepare(H5EventFilter filter) {
    }

    /** Returns true when the plugin handled the action. */
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        return false;
    }

    /** A page event of the filter (such as h5PagePhysicalBack): true consumes it. */
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        return false;
    }

    /** Runs when the page that created the plugin is destroyed. */
    public void onRelease() {
    }
}
