// Stand-in for the face-liveness SDK's exception, written from its callers (the config classes and
// SilentActivity, which reads the public code).
package com.sensetime.ssidmobile.sdk.liveness.silent;

public class STException extends Exception {

    public int code;

    public STException(String message, int code) {
        super(message);
        this.code = code;
    }
}
