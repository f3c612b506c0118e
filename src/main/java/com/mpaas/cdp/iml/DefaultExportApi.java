/*
 * getExtras returns a new, empty, mutable HashMap on each call, so entries a caller adds never
 * reach later calls.
 */
package com.mpaas.cdp.iml;

import com.mpaas.cdp.api.IMCdpExportApi;

import java.util.HashMap;
import java.util.Map;

/** No extra request parameters. */
class DefaultExportApi implements IMCdpExportApi {

    @Override
    public Map<String, String> getExtras() {
        return new HashMap<>();
    }
}
