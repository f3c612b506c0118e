/*
 * Module-internal hooks: showing the ads for an activity, the live map of slot callbacks, and a
 * boolean test of a space against an app id and an activity name.
 */
package com.mpaas.cdp.biz;

import android.app.Activity;

import java.util.Map;

/** What the module's own parts ask of the ad service beyond its public API. */
public interface IBizInternalService {

    /** Shows the ads of the page the activity is. */
    void checkAndShowAd(Activity activity);

    /** The registered slots' callbacks by their key (space code + "+" + activity class). */
    Map<String, IAdDataChangeCallBack> getAdvertisementViewCallBackMap();

    boolean isMatchSpaceInfo(com.mpaas.cdp.structure.SpaceInfo spaceInfo, String appId, String activityName);
}
