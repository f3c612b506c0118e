/*
 * The single hook through which the host tells the module who the user is.
 */
package com.mpaas.cdp.api;

public interface IMCdpEnvApi {

    /** The user the ads are for, or null / "" when none is known. */
    String userId();
}
