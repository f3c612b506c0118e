/*
 * Wraps the result of an ad space query: a result code, its description and the returned spaces,
 * with checks for RPC success and for usable data.
 */
package com.mpaas.cdp.structure;

import java.io.Serializable;
import java.util.List;

/**
 * 广告位查询结果
 */
public class SpaceQueryResp implements Serializable {

    public static final String SUCCESS = "0";

    public String resultCode;
    public String resultDesc;

    public List<SpaceInfo> spaceInfoList;

    @Override
    public String toString() {
        return "SpaceQueryResp{" + "spaceInfoList=" + spaceInfoList + '}';

    }

    public static boolean isSuccess(SpaceQueryResp resp) {
        if (resp == null) {
            return false;
        }
        if (!isRpcSuccess(resp)) {
            return false;
        }
        // A code of "0" with a null or empty list still fails here, though isRpcSuccess accepts
        // it.
        if (resp.spaceInfoList == null || resp.spaceInfoList.isEmpty()) {
            return false;
        }

        return true;
    }

    public static boolean isRpcSuccess(SpaceQueryResp resp) {
        return resp != null && SUCCESS.equals(resp.resultCode);
    }
}
