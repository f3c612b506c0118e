/*
 * Overrides nothing, leaving each IMCdpLifeCycleApi method as the interface defines it.
 */
package com.mpaas.cdp.iml;

import com.mpaas.cdp.api.IMCdpLifeCycleApi;

class DefaultMCdpLifeCycleApi implements IMCdpLifeCycleApi {
}
