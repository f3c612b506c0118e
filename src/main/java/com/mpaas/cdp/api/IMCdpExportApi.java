/*
 * A host implements this to add its own parameters to requests.
 */
package com.mpaas.cdp.api;

import java.util.Map;

public interface IMCdpExportApi {

    /** Extra parameters sent with every ad request. */
    Map<String, String> getExtras();
}
