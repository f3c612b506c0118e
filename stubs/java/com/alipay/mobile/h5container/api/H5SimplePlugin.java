// Stand-in for the H5 container's simple JSAPI plugin base, written from this app's plugin
// (MyJSApiPlugin). A page creates each registered plugin by class name (public no-arg constructor).
package com.alipay.mobile.h5container.api;

public class H5SimplePlugin implements H5Plugin {

    @Override
    public void onInitialize(H5CoreNode coreNode) {
    }

    /** Adds the actions this plugin handles to the filter. */
    @Override
    public void onPrepare(H5EventFilter filter) {
    }

    /** Returns true when the plugin handled the action. */
    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        return false;
    }

    /** A page event of the filter (such as h5PagePhysicalBack): true consumes it. */
    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        return false;
    }

    /** Runs when the page that created the plugin is destroyed. */
    @Override
    public void onRelease() {
    }
}
