/*
 * Routes the two space queries either to an RPC implementation or to the request API's gateway
 * methods, which take the request serialised as a JSON string. The choice is read from the request
 * API once, in the constructor, so a later change to the switch only affects newly built
 * instances.
 */
package com.mpaas.cdp.biz.impl;

import com.alibaba.fastjson.JSON;
import com.mpaas.cdp.api.MCdpApi;
import com.mpaas.cdp.biz.AdBiz;
import com.mpaas.cdp.structure.SpaceQueryReq;
import com.mpaas.cdp.structure.SpaceQueryResp;

public class AdBizImpl implements AdBiz {
    /**
     * RPC和网关接口控制
     */
    private AdBiz rpcBiz;
    private boolean enableRpc;

    public AdBizImpl() {

        this.enableRpc = MCdpApi.API.api().getCdpRequestApi().isEnableRpcFace();       //获取是否使用RPC的开关
        // The field is always null at this point, so an RPC implementation is built even when the
        // gateway path will be used.
        if (rpcBiz == null) {
            this.rpcBiz = new RpcAdBizImpl();
        }
    }

    /**
     * init接口
     * @param spaceQueryReq rpc或者网关要求的请求参数
     * @return rpc和网关返回的数据
     */
    @Override
    public SpaceQueryResp initialSpaceInfo(SpaceQueryReq spaceQueryReq) {
        if (enableRpc) {
            return rpcBiz.initialSpaceInfo(spaceQueryReq);
        } else {
            return (SpaceQueryResp) MCdpApi.API.api().getCdpRequestApi()
                .initSpaceInfo(JSON.toJSONString(spaceQueryReq));
        }
    }


    /**
     * queryBySpaceCode接口
     * @param spaceQueryReq rpc或者网关要求的请求参数
     * @return rpc和网关返回的数据
     */
    @Override
    public SpaceQueryResp queryBySpaceCode(SpaceQueryReq spaceQueryReq) {
        if (enableRpc) {
            return rpcBiz.queryBySpaceCode(spaceQueryReq);
        } else {
            return (SpaceQueryResp) MCdpApi.API.api().getCdpRequestApi()
                .querySpaceInfo(JSON.toJSONString(spaceQueryReq));
        }
    }

}
