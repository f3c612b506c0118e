/*
 * Carries the inputs of an ad space query: the space codes wanted, user and device identity, app
 * version and location as text, plus free-form extension values; toString prints every field.
 */
package com.mpaas.cdp.structure;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 广告位查询请求
 */
public class SpaceQueryReq implements Serializable {

    public List<String> spaceCodeList;/*需要请求的spaceCodeList*/
    /**
     * Extension values sent with the fixed fields; when null, toString prints "null".
     */
    public Map<String, String> extInfo;
    public String userId;
    public String utdid;
    public String productId;
    public String productVersion;
    public String osVersion;
    public String mobileBrand;
    public String mobileModel;
    /**
     * Coordinates are kept as strings, so whoever fills or reads them does any parsing or
     * formatting.
     */
    public String longitude;
    public String latitude;

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("SpaceQueryReq{");
        sb.append("spaceCodeList=").append(spaceCodeList);
        sb.append(", extInfo=").append(extInfo);
        sb.append(", userId='").append(userId).append('\'');
        sb.append(", utdid='").append(utdid).append('\'');
        sb.append(", productId='").append(productId).append('\'');
        sb.append(", productVersion='").append(productVersion).append('\'');
        sb.append(", osVersion='").append(osVersion).append('\'');
        sb.append(", mobileBrand='").append(mobileBrand).append('\'');
        sb.append(", mobileModel='").append(mobileModel).append('\'');
        sb.append(", longitude='").append(longitude).append('\'');
        sb.append(", latitude='").append(latitude).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
