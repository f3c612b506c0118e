// Stand-in for the face-liveness SDK's face location, the type that the detector listener
// (SilentActivity.onFaceLocation) receives.
package com.sensetime.ssidmobile.sdk.liveness.silent.model;

public class Location {
}
