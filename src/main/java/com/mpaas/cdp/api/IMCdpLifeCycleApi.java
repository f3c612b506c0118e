package com.mpaas.cdp.api;

/** A host's hook on the module's life cycle; the module calls nothing on it yet. */
public interface IMCdpLifeCycleApi {
}
