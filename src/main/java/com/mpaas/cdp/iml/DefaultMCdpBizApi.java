/*
 * Declares no members, so every IMcdpBizApi method keeps the interface's own behaviour.
 */
package com.mpaas.cdp.iml;

import com.mpaas.cdp.api.IMcdpBizApi;

class DefaultMCdpBizApi implements IMcdpBizApi {
}
