/*
 * Describes one pooled data fetch: which space codes to load, optional extra info for the remote
 * query, and a bit mask saying whether the memory cache, the remote call or both may serve it.
 * Static helpers build requests and masks, and test for the single-source levels.
 */
package com.mpaas.cdp.biz.logic.pool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 数据请求对象
 *
 */
public class DataRequest {
    /**
     * 只从内存缓存中获取
     */
    public static final int REQUEST_CACHED = 0x02;

    /**
     * 只进行远程请求
     */
    public static final int REQUEST_REMOTE = 0x08;

    /**
     * 请求级别，默认：缓存&&远程，即：可能从缓存中返回结果，也可能从远程请求中获取结果
     */
    private int requestLevel = REQUEST_CACHED | REQUEST_REMOTE;

    /**
     * 待fetch的SpaceCode列表
     */
    private List<String> requestCodes = new ArrayList<>();

    private Map<String, String> extInfo;

    /**
     * True only when the level is exactly the cached bit (0x02). The default 0x0A, a level of 0
     * and a null request are all false here.
     */
    public static boolean isOnlyCached(DataRequest request) {
        return request != null && request.requestLevel == REQUEST_CACHED;
    }

    public static boolean isOnlyRemote(DataRequest request) {
        return request != null && request.requestLevel == REQUEST_REMOTE;
    }

    /**
     * 创建请求对象，请求级别为缓存&&远程
     *
     * @param spaceCodeList
     * @param spaceExtInfo
     */
    public static DataRequest createRequest(List<String> spaceCodeList, Map<String, String> spaceExtInfo, boolean requestImmediately) {

        DataRequest request = new DataRequest();
        request.setRequestLevel(REQUEST_CACHED | REQUEST_REMOTE);
        // Keeps the caller's list reference rather than copying it.
        request.setRequestCodes(spaceCodeList);
        // extInfo has no setter, so these factory methods are the only place it is filled.
        request.extInfo = spaceExtInfo;
        return request;
    }
    public static DataRequest createRequest(List<String> spaceCodeList, Map<String, String> spaceExtInfo) {
        return createRequest(spaceCodeList,spaceExtInfo,false);
    }

    public int getRequestLevel() {
        return requestLevel;
    }

    public DataRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }

    public List<String> getRequestCodes() {
        return requestCodes;
    }

    public DataRequest setRequestCodes(List<String> requestCodes) {
        this.requestCodes = requestCodes;
        return this;
    }

    public Map<String, String> getExtInfo() {
        return extInfo;
    }

    public static int buildDataRequestLevel(Boolean immediately, Boolean cached) {
        // Builds the mask from two optional flags, where null counts as false. (true, true) gives
        // 0x0A and (true, null) gives 0x08. (false, false) gives 0, which neither isOnly check
        // accepts.
        int requestLevel = 0;
        if(immediately!=null&&immediately){
            requestLevel|= buildDataRequestRemote();

        }
        if(cached!=null&&cached){
            requestLevel|=REQUEST_CACHED;
        }
        return requestLevel;
    }

    public static int buildDataRequestRemote() {
        return REQUEST_REMOTE;
    }

    public static int buildDataRequestLocal() {
        return REQUEST_CACHED;
    }
}
