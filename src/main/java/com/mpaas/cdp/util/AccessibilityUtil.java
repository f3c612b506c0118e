/*
 * Sets accessibility properties on views for the ad module. Every method does nothing when given a
 * null view, so callers may pass a view that may be absent.
 */
package com.mpaas.cdp.util;

import android.view.View;

public class AccessibilityUtil {

    public static void setContentDesc(View view, String desc) {
        if (view != null) {
            view.setContentDescription(desc);
        }
    }

    /** Describes an ad view that has no text of its own. */
    public static void setDefaultContentDesc(View view) {
        // The description is one fixed string, the same for every ad view, and it replaces any
        // description the view had.
        setContentDesc(view, "广告");
    }

    /** Leaves a decorative view out of accessibility. */
    public static void setDisable(View view) {
        if (view != null) {
            // NO leaves only this view out, and its children can still be reached. Hiding a whole
            // subtree would take NO_HIDE_DESCENDANTS.
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    public static void setImportantForAccessibility(View view) {
        if (view != null) {
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }
}
