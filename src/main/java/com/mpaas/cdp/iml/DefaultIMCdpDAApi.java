/*
 * Loads the data-analytics implementation by class name on the first share call and forwards every
 * share to it. A class-level lock plus a re-check inside it keeps concurrent first calls from
 * creating more than one instance. If loading fails, the share is dropped.
 */
package com.mpaas.cdp.iml;

import com.mpaas.cdp.api.IMcdpDAApi;
import com.mpaas.cdp.api.MCdpApi;

class DefaultIMCdpDAApi implements IMcdpDAApi {

    private static String className = DefaultIMCdpDAApi.class.getName();

    private IMcdpDAApi delegate;

    @Override
    public void share(String sceneCode, String posId) {
        if (delegate == null) {
            synchronized (DefaultIMCdpDAApi.class) {
                if (delegate == null) {
                    try {
                        delegate = (IMcdpDAApi)
                                Class.forName("com.mpaas.cdp.api.iml.DefaultDAApiIml")
                                        .newInstance();
                    } catch (Exception e) {
                        // Only the exception message is logged, not the stack trace.
                        MCdpApi.API.api().getCdpLogApi().e(className, e.getMessage());
                    }
                }
            }
        }
        // After a failed load the field stays null, so the share is skipped and the next call
        // retries the load.
        if (delegate != null) {
            delegate.share(sceneCode, posId);
        }
    }
}
