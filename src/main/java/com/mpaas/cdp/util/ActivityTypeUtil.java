/*
 * Tells native activities from H5 container pages by a type check: subclasses of
 * H5ContainerActivity count as container pages, and a null activity gives false.
 */
package com.mpaas.cdp.util;

import android.app.Activity;

import com.mpaas.nebula.adapter.api.H5ContainerActivity;

public class ActivityTypeUtil {

    /** Whether the activity is a native page, not a page of the H5 container. */
    public static boolean isNativeActivity(Activity activity) {
        return activity != null && !(activity instanceof H5ContainerActivity);
    }
}
