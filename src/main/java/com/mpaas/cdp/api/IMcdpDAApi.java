/*
 * A single call that reports a share with a scene code and a position id.
 */
package com.mpaas.cdp.api;

public interface IMcdpDAApi {

    void share(String sceneCode, String posId);
}
