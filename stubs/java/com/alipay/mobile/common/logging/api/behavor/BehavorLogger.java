// Stand-in for the mobile framework's behaviour logger: writes each behaviour to the Android log.
package com.alipay.mobile.common.logging.api.behavor;

import android.util.Log;

public class BehavorLogger {

    public void event(String type, Behavor behavor) {
        Log.i("Behavor", type + ": " + behavor);
    }

    public void click(Behavor behavor) {
        event("clicked", behavor);
    }
}
