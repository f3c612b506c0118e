/*
 * A single-constant enum, so the provider is made once when the class initialises, and every
 * caller of MCdpApi.API.api() shares it along with any api a host swapped in.
 */
package com.mpaas.cdp.api;

import com.mpaas.cdp.iml.DefaultIMCdpApiProvider;

/**
 * The module's access to its environment: MCdpApi.API.api() gives the provider of the log,
 * request, download, logging and user apis, the default ones unless a host replaces them through
 * the provider's setters.
 */
public enum MCdpApi {
    API;

    /**
     * Final and created with the enum, so the provider itself is never replaced; only the apis it
     * holds can be.
     */
    private final IMCdpApiProvider provider = new DefaultIMCdpApiProvider();

    public IMCdpApiProvider api() {
        return provider;
    }
}
