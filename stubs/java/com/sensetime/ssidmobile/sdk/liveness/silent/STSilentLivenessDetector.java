// Stand-in for the face-liveness SDK's detector. The SDK verifies its licence file before anything
// else, and no licence that it could verify can be had here: the constructor always refuses with
// the licence error, as the SDK does with a licence it cannot verify. The other members are what
// SilentActivity calls on a detector; no detector is ever made, so they do nothing.
package com.sensetime.ssidmobile.sdk.liveness.silent;

import android.content.Context;
import android.graphics.Rect;

import com.sensetime.ssidmobile.sdk.liveness.silent.model.config.SilentConfig;

public class STSilentLivenessDetector {

    /** STException code of a licence that cannot be verified. */
    public static final int ERROR_LICENSE_INVALID = 4;

    public STSilentLivenessDetector(Context context, SilentConfig config, OnSilentLivenessListener listener)
            throws STException {
        throw new STException("license invalid", ERROR_LICENSE_INVALID);
    }

    public static void enableLog(boolean enable, OnLogsCallback callback) {
    }

    public void setOrientation(int orientation) {
    }

    public void setTargetRect(Rect rect) {
    }

    public void start() {
    }

    public void input(byte[] data, int format, int width, int height) throws STException {
    }

    public void release() {
    }
}
