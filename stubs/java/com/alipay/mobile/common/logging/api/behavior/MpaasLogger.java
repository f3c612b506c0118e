// Stand-in for the mobile framework's newer behaviour logger: writes each behaviour, with its
// business type, to the Android log.
package com.alipay.mobile.common.logging.api.behavior;

import android.util.Log;

import com.alipay.mobile.common.logging.api.BizType;
import com.alipay.mobile.common.logging.api.behavor.Behavor;

public class MpaasLogger {

    public void behavior(Behavor behavor, BizType bizType, String bizName, String type) {
        Log.i("Behavor", bizType + "/" + bizName + (type != null ? " " + type : "") + ": " + behavor);
    }
}
