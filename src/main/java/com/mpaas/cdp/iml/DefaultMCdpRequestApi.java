/*
 * Both calls post the JSON as UTF-8 through RpcAdBizImpl.post, sharing its gateway base, status
 * check and server-time update, then parse the answer with fastjson into a SpaceQueryResp.
 */
package com.mpaas.cdp.iml;

import com.alibaba.fastjson.JSON;
import com.mpaas.cdp.api.IMCdpRequestApi;
import com.mpaas.cdp.biz.impl.RpcAdBizImpl;
import com.mpaas.cdp.structure.SpaceQueryResp;
import com.mpaas.cdp.util.AdLog;

import java.nio.charset.StandardCharsets;

/**
 * The default request api: the module's own RPC. Its gateway calls post the request's JSON to the
 * mobile gateway's JSON operations, for a host that turns the RPC off.
 */
public class DefaultMCdpRequestApi implements IMCdpRequestApi {

    @Override
    public boolean isEnableRpcFace() {
        return true;
    }

    @Override
    public Object initSpaceInfo(String json) {
        return post("/mcdp/gateway/init", json);
    }

    @Override
    public Object querySpaceInfo(String json) {
        return post("/mcdp/gateway/query", json);
    }

    /**
     * Any exception, including one from a null json or an unparsable answer, is logged with the
     * path and gives null; the interface types the result as Object.
     */
    private static SpaceQueryResp post(String path, String json) {
        try {
            byte[] answer = RpcAdBizImpl.post(path, "application/json", json.getBytes(StandardCharsets.UTF_8));
            return JSON.parseObject(new String(answer, StandardCharsets.UTF_8), SpaceQueryResp.class);
        } catch (Exception e) {
            AdLog.e("gateway " + path, e);
            return null;
        }
    }
}
