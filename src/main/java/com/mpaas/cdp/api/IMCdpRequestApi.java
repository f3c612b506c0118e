/*
 * Both gateway calls return Object, so whoever calls them must cast the result before use.
 */
package com.mpaas.cdp.api;

/**
 * How the ad server is asked: by the module's own RPC (isEnableRpcFace), or through the gateway
 * calls below, which take the request as JSON and return a SpaceQueryResp.
 */
public interface IMCdpRequestApi {

    boolean isEnableRpcFace();

    Object initSpaceInfo(String json);

    Object querySpaceInfo(String json);
}
