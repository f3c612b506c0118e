/*
 * Reports success only; this interface has no failure method.
 */
package com.mpaas.cdp.ui.layer.substance;

import com.mpaas.cdp.ui.layer.AbstractLayer;

public interface ILayoutContentLoadCallback {

    void onSuccess(AbstractLayer.ContentSize contentSize);
}
