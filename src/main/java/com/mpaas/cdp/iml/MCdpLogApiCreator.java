/*
 * create returns a fresh anonymous IMCdpLogApi that maps d and both e forms onto android.util.Log
 * under the caller's tag.
 */
package com.mpaas.cdp.iml;

import android.util.Log;

import com.mpaas.cdp.api.IMCdpLogApi;

/** The default log api: Android's log. */
class MCdpLogApiCreator {

    static IMCdpLogApi create() {
        return new IMCdpLogApi() {
            @Override
            public void d(String tag, String msg) {
                // String.valueOf turns a null message into "null", so Log always gets a non-null
                // string.
                Log.d(tag, String.valueOf(msg));
            }

            @Override
            public void e(String tag, String msg) {
                Log.e(tag, String.valueOf(msg));
            }

            @Override
            public void e(String tag, String msg, Throwable t) {
                Log.e(tag, String.valueOf(msg), t);
            }
        };
    }
}
