package com.mpaas.cdp.api;

/** A host's business hook; the module calls nothing on it yet. */
public interface IMcdpBizApi {
}
