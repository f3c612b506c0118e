/*
 * Watches H5 page lifecycle events and starts ad work from them without ever consuming an event:
 * interceptEvent returns false for every action, and handleEvent handles nothing. A finished page
 * is checked for H5 ads and also reported to DelayShowWebViewTrigger; a resumed page is only
 * checked, and a page error is only reported. The page and URL come from the event target, and
 * both are null when that target is not an H5Page.
 */
package com.mpaas.cdp.trigger;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CoreNode;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5Plugin;
import com.mpaas.cdp.util.AdLog;

public class AdViewH5Plugin implements H5Plugin {

    @Override
    public void onInitialize(H5CoreNode coreNode) {

    }

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        return false;
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        // Events without an action are passed through untouched.
        if(event==null || event.getAction()==null){
            return false;
        }
        String eventName = event.getAction();
        // A null page or URL makes CheckAdInH5Trigger.check return early.
        H5Page h5Page = getEventPage(event);
        String currentOpenPageUrl = getEventUrl(event);

        AdLog.d("h5page action:"+eventName+" url:"+currentOpenPageUrl);

        if("h5PageFinished".equals(eventName)) {
            CheckAdInH5Trigger.check(h5Page, currentOpenPageUrl);
            DelayShowWebViewTrigger.postNotify(eventName, h5Page, currentOpenPageUrl);
        }else if("h5PageResume".equals(eventName)){
            CheckAdInH5Trigger.check(h5Page, currentOpenPageUrl);
        }else if("h5PageError".equals(eventName)){
            DelayShowWebViewTrigger.postNotify(eventName, h5Page, currentOpenPageUrl);
        }
        return false;
    }

    private static String getEventUrl(H5Event event) {
        H5CoreNode h5CoreNode = event.getTarget();
        if(h5CoreNode instanceof H5Page){
            return ((H5Page)h5CoreNode).getUrl();
        }
        return null;
    }

    private static H5Page getEventPage(H5Event event) {
        H5CoreNode h5CoreNode = event.getTarget();
        if(h5CoreNode instanceof H5Page){
            return (H5Page)h5CoreNode;
        }
        return null;
    }

    @Override
    public void onPrepare(H5EventFilter h5EventFilter) {
        // These three actions are exactly the ones interceptEvent branches on.
        h5EventFilter.addAction("h5PageFinished");
        h5EventFilter.addAction("h5PageResume");
        h5EventFilter.addAction("h5PageError");
    }

    @Override
    public void onRelease() {

    }
}
