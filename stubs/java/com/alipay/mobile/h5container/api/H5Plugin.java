// Stand-in for the H5 container's plugin: it adds its actions to the filter, handles JSAPI calls
// (handleEvent) and hears page events before the page does (interceptEvent).
package com.alipay.mobile.h5container.api;

public interface H5Plugin {

    void onInitialize(H5CoreNode coreNode);

    void onPrepare(H5EventFilter filter);

    boolean handleEvent(H5Event event, H5BridgeContext context);

    boolean interceptEvent(H5Event event, H5BridgeContext context);

    void onRelease();
}
