package com.mpaas.cdp.biz;

import com.mpaas.cdp.structure.SpaceQueryReq;
import com.mpaas.cdp.structure.SpaceQueryResp;

/** The ad server's two operations. */
public interface AdBiz {

    /** Every space of the user. */
    SpaceQueryResp initialSpaceInfo(SpaceQueryReq spaceQueryReq);

    /** The spaces of the request's codes. */
    SpaceQueryResp queryBySpaceCode(SpaceQueryReq spaceQueryReq);
}
