// Stand-in for the face-liveness SDK's result, written from its caller (SilentActivity.onSuccess).
package com.sensetime.ssidmobile.sdk.liveness.silent.model;

public class SilentResult {

    /** JPEG of the face crop (the target rect of the last frame). */
    public byte[] cropJPEGImage;
}
