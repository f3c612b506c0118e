// Stand-in for the face-liveness SDK's detector listener, written from its caller (SilentActivity).
package com.sensetime.ssidmobile.sdk.liveness.silent;

import com.sensetime.ssidmobile.sdk.liveness.silent.model.Location;
import com.sensetime.ssidmobile.sdk.liveness.silent.model.SilentResult;

public interface OnSilentLivenessListener {

    void onFaceLocation(Location location);

    void onFaceCount(int count);

    void onFaceStatus(int code);

    void onSuccess(SilentResult silentResult);

    void onFailure(int resultCode);
}
