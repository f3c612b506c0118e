// Stand-in for the H5 container's app-update callback, written from this app's callers (they
// override onResult and call super).
package com.mpaas.nebula.adapter.api;

import android.util.Log;

public class MpaasNebulaUpdateCallback {

    public void onResult(boolean success, boolean isLimit) {
        Log.d("MPNebula", "updateAllApp: success=" + success + ", isLimit=" + isLimit);
    }
}
