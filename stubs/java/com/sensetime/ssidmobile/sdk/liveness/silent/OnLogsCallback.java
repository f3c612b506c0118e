// Stand-in for the face-liveness SDK's log callback, written from its caller (SilentActivity).
package com.sensetime.ssidmobile.sdk.liveness.silent;

public interface OnLogsCallback {

    /**
     * @param type    an android.util.Log priority
     * @param message the log line
     */
    void onLogs(int type, String message);
}
