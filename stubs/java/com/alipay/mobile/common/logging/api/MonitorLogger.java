// Stand-in for the mobile framework's monitor logger (LoggerFactory.getMonitorLogger()). The
// monitoring server is not rebuilt here: the traces go to the Android log.
package com.alipay.mobile.common.logging.api;

import android.util.Log;

import java.util.Map;

public class MonitorLogger {

    public void keyBizTrace(String bizName, String subName, String bizCode, Map<String, String> params) {
        Log.i("Monitor", bizName + " " + subName + " " + bizCode + " " + params);
    }
}
