// Stand-in for the face-liveness SDK's face location: where the face was found, in frame pixels.
package com.sensetime.ssidmobile.sdk.liveness.silent.model;

import android.graphics.Rect;

public class Location {

    public final Rect rect;

    public Location(Rect rect) {
        this.rect = rect;
    }
}
