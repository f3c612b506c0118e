// Stand-in for the mobile framework's mPaaS logger (LoggerFactory.getMpaasLogger()). The analytics
// server is not rebuilt here: the behaviour events go to the Android log.
package com.alipay.mobile.common.logging.api;

import android.util.Log;

import com.alipay.mobile.common.logging.api.behavor.Behavor;

import java.util.Map;

public class MpaasLogger {

    /** Logs the event with its business type and extra parameters. */
    public void behavior(Behavor behavor, BizType bizType, Map<String, String> params) {
        Log.i("Behavor", bizType.getDesc() + " " + behavor + (params == null ? "" : " " + params));
    }
}
