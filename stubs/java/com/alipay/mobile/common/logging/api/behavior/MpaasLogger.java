// Stand-in for the mobile framework's mPaaS logger (LoggerFactory.getMpaasLogger(); the ads module
// looks for it by this name). The analytics server is not rebuilt here: the behaviour events go to
// the Android log.
package com.alipay.mobile.common.logging.api.behavior;

import android.util.Log;

import com.alipay.mobile.common.logging.api.BizType;
import com.alipay.mobile.common.logging.api.behavor.Behavor;

import java.util.Map;

public class MpaasLogger {

    /** Logs the event with its business type and extra parameters. */
    public void behavior(Behavor behavor, BizType bizType, Map<String, String> params) {
        Log.i("Behavor", bizType.getDesc() + " " + behavor + (params == null ? "" : " " + params));
    }

    /** Logs the event with its business type, the business and the event's type. */
    public void behavior(Behavor behavor, BizType bizType, String bizName, String type) {
        Log.i("Behavor", bizType.getDesc() + " " + behavor + " " + bizName + "/" + type);
    }
}
