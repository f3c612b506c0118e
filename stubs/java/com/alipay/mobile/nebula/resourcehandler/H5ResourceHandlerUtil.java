// Stand-in for the H5 container's resource URLs: a local id is offered to the page as
// https://resource/<localId>.<type>, the form the media modules resolve back.
package com.alipay.mobile.nebula.resourcehandler;

public class H5ResourceHandlerUtil {

    public static String localIdToUrl(String localId, String type) {
        return localId == null ? null : "https://resource/" + localId + "." + type;
    }
}
