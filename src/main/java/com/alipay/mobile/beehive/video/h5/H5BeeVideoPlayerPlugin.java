/*
 * Listens for the container's physical back action and, when it arrives, asks the player factory
 * to exit fullscreen in every registered player. Returning true consumes the back press when at
 * least one player left fullscreen; otherwise the event goes on to the base plugin's handling.
 */
package com.alipay.mobile.beehive.video.h5;

import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;

public class H5BeeVideoPlayerPlugin extends H5SimplePlugin {

    private static final String TAG = "H5BeeVideoPlayerPlugin";

    @Override
    public void onPrepare(H5EventFilter filter) {
        LogUtils.info(TAG, "onPrepare");
        // Without this registration interceptEvent never receives the back action.
        filter.addAction("h5PagePhysicalBack");
    }

    @Override
    public boolean interceptEvent(com.alipay.mobile.h5container.api.H5Event event, H5BridgeContext context) {
        String action = event.getAction();
        LogUtils.verbose(TAG, "interceptEvent, action=" + action);
        if ("h5PagePhysicalBack".equals(action)) {
            LogUtils.debug(TAG, "interceptEvent, CommonEvents.H5_PAGE_PHYSICAL_BACK");
            boolean result = H5BeePlayerFactory.getInstance().exitAllFullScreen();
            LogUtils.debug(TAG, "interceptEvent, CommonEvents.H5_PAGE_PHYSICAL_BACK, result=" + result);
            return result;
        }
        return super.interceptEvent(event, context);
    }
}
