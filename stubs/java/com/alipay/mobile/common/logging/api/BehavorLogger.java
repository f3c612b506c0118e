// Stand-in for the mobile framework's behaviour logger (LoggerFactory.getBehavorLogger()). The
// analytics server is not rebuilt here: the events go to the Android log.
package com.alipay.mobile.common.logging.api;

import android.util.Log;

import com.alipay.mobile.common.logging.api.behavor.Behavor;

public class BehavorLogger {

    public void click(Behavor behavor) {
        Log.i("Behavor", "click " + behavor);
    }

    public void event(String eventId, Behavor behavor) {
        Log.i("Behavor", "event " + eventId + " " + behavor);
    }
}
