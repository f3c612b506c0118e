/*
 * Serves the H5 JavaScript bridge calls for CDP ad spaces: handleEvent routes each action name to
 * a handler that reads the call's JSON parameters, checks them, and then either queries
 * CdpAdvertisementService or records a behavior through AdSpaceBehaviorManager. Space info lookups
 * reply later, through the H5BridgeContext captured in a callback. View updates and removals by
 * space code are handed to AdExecutorService and send no bridge reply. onPrepare lists the six
 * actions the container should deliver here, and each handler returns true, so the container
 * treats the call as consumed even when it answers with an error or not at all.
 */
package com.mpaas.cdp.trigger;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.common.utils.StringUtils;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CoreNode;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5Plugin;
import com.mpaas.cdp.CdpAdvertisementService;
import com.mpaas.cdp.api.MCdpApi;
import com.mpaas.cdp.biz.transport.AdExecutorService;
import com.mpaas.cdp.impl.AdSpaceBehaviorManager;
import com.mpaas.cdp.impl.CdpAdvertisementServiceImpl;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.util.AdLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdH5Plugin implements H5Plugin {

    @Override
    public void onInitialize(H5CoreNode coreNode) {

    }

    @Override
    public boolean handleEvent(final H5Event h5Event,final H5BridgeContext h5BridgeContext) {
        // The action name alone picks the handler; each handler reads its own parameters from
        // getParam().
        String eventName = h5Event.getAction();
        AdLog.d("AdH5Plugin handle action: "+eventName);
        if ("getCdpSpaceInfo".equals(eventName)) {
            return handleSpaceInfo(h5Event, h5BridgeContext);
        }
        // Both feedback actions go to the same handler and are processed identically.
        if("cdpFeedback".equals(eventName) || "cdpFeedbackForServer".equals(eventName)){
            return handleFeedback(h5Event, h5BridgeContext);
        }
        if("getCdpSpaceInfos".equals(eventName)){
            return handleSpaceInfos(h5Event, h5BridgeContext);
        }
        if("cdpUpdateView".equals(eventName)){
            return handleUpdateView(h5Event, h5BridgeContext);
        }
        if("cdpRemoveView".equals(eventName)){
            return handleRemoveView(h5Event, h5BridgeContext);
        }
        // Returning false leaves any other action to other plugins or the container.
        return false;
    }

    /**
     * Looks up one ad space by code and replies with the SpaceInfo as JSON, or with a null result
     * if the lookup fails; an empty spaceCode is answered with INVALID_PARAM before the service is
     * touched.
     */
    private boolean handleSpaceInfo(H5Event h5Event, H5BridgeContext h5BridgeContext) {
        final JSONObject args = h5Event.getParam();
        final H5BridgeContext context = h5BridgeContext;
        final String spaceCode = args.getString("spaceCode");
        if (StringUtils.isEmpty(spaceCode)) {
            context.sendError(h5Event, H5Event.Error.INVALID_PARAM);
            return true;
        }
        // immediately defaults to false. A value that cannot be read as a boolean is swallowed and
        // leaves it false, and so is a present key with a null value, whose unboxing throws.
        boolean immediately = false;
        try {
            if(args.containsKey("immediately")) {
                immediately = args.getBoolean("immediately");
            }
        }catch (Exception e){

        }
        // Only the key's presence is tested, so {"multiCallback": false} still selects the
        // kept-callback replies below.
        final boolean multiCallback = args.containsKey("multiCallback");//是否需要上报多个回调

        Map<String,String> localOptionParameter = null;
        try {
            // extInfo is flattened into string values with String.valueOf, so {"a":1,"b":true}
            // becomes a="1", b="true" and a null value becomes the text "null". Without an extInfo
            // object the map stays null, and any exception while reading discards the whole map.
            if(args.getJSONObject("extInfo")!=null && args.getJSONObject("extInfo").entrySet()!=null) {
                localOptionParameter = new HashMap<>();
                Set<Map.Entry<String, Object>> entrySet = args.getJSONObject("extInfo").entrySet();
                for (Map.Entry<String,Object> entry : entrySet) {
                    if(entry!=null && entry.getKey()!=null) {
                        localOptionParameter.put(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
            }
        } catch (Exception ee) {
            localOptionParameter = null;
        }
        AdLog.d("AdH5Plugin.handleEvent extInfo:  "+localOptionParameter);
        // The service can be absent; the call is then consumed without any reply, so the page's
        // callback never fires.
        CdpAdvertisementService advertisementService = MCdpApi.API.api().getCdpAdvertisementService();
        if (advertisementService == null){
            AdLog.w("advertisementService == null");
            return true;
        }
        // The callback may run after this method has returned, so it works only from the captured
        // final context and multiCallback values.
        advertisementService.getSpaceInfoByCode(spaceCode, localOptionParameter, immediately, new CdpAdvertisementService.IAdGetSingleSpaceInfoCallBack() {
            @Override
            public void onSuccess(SpaceInfo spaceInfo) {
                if(!multiCallback) {
                    // fastjson converts the SpaceInfo bean into a JSONObject for the bridge.
                    context.sendBridgeResult((JSONObject) JSON.toJSON(spaceInfo));
                }else{
                    // Keeps the page's callback registered, so later results for the same call can
                    // still be delivered to it.
                    context.sendBridgeResultWithCallbackKept((JSONObject) JSON.toJSON(spaceInfo));
                }
            }
            @Override
            public void onFail() {
                if(!multiCallback) {
                    // A failed lookup is reported as a null result, not as a bridge error.
                    context.sendBridgeResult(null);
                }else{
                    context.sendBridgeResultWithCallbackKept(null);
                }
            }
        });
        return true;
    }

    /**
     * Batch form of handleSpaceInfo with the same immediately, multiCallback and extInfo handling,
     * but the reply is one JSON object keyed by space code.
     */
    private boolean handleSpaceInfos(H5Event h5Event, H5BridgeContext h5BridgeContext) {
        final JSONObject args = h5Event.getParam();
        final H5BridgeContext context = h5BridgeContext;
        List<String> spaceCodeList = null;
        try {
            // spaceCodes is a JSON array string such as ["A","B"]. A missing key yields a null
            // list and gets INVALID_PARAM below, while malformed text makes parseArray throw and
            // the call is consumed with no reply.
            spaceCodeList = JSONArray.parseArray(args.getString("spaceCodes"), String.class);
        }catch (Exception e){
            return true;
        }
        if (spaceCodeList==null || spaceCodeList.size()==0) {
            context.sendError(h5Event, H5Event.Error.INVALID_PARAM);
            return true;
        }
        boolean immediately = false;
        try {
            if(args.containsKey("immediately")) {
                immediately = args.getBoolean("immediately");
            }
        }catch (Exception e){

        }
        final boolean multiCallback = args.containsKey("multiCallback");//是否需要上报多个回调

        Map<String,String> localOptionParameter = null;
        try {
            if(args.getJSONObject("extInfo")!=null && args.getJSONObject("extInfo").entrySet()!=null) {
                localOptionParameter = new HashMap<>();
                Set<Map.Entry<String, Object>> entrySet = args.getJSONObject("extInfo").entrySet();
                for (Map.Entry<String,Object> entry : entrySet) {
                    if(entry!=null && entry.getKey()!=null) {
                        localOptionParameter.put(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
            }
        } catch (Exception ee) {
            localOptionParameter = null;
        }
        AdLog.d("AdH5Plugin.handleEvent getCdpSpaceInfos"+args.getString("spaceCodes")+" extInfo:  "+localOptionParameter);
        CdpAdvertisementService advertisementService = MCdpApi.API.api().getCdpAdvertisementService();
        if (advertisementService == null){
            AdLog.w("advertisementService == null");
            return true;
        }
        advertisementService.batchGetSpaceInfoByCode(spaceCodeList, localOptionParameter, immediately, new CdpAdvertisementService.IAdGetSpaceInfoCallBack() {
            @Override
            public void onSuccess(List<SpaceInfo> adSpaceInfos) {
                // For infos with codes A and B the reply is {"A": {...}, "B": {...}}. Null entries
                // are skipped, and if two infos share a code the later one replaces the earlier.
                JSONObject allCodeMap = new JSONObject();
                if(adSpaceInfos!=null) {
                    for (SpaceInfo adSpaceInfo : adSpaceInfos) {
                        if(adSpaceInfo!=null) {
                            allCodeMap.put(adSpaceInfo.spaceCode, adSpaceInfo);
                        }
                    }
                }
                if(!multiCallback) {
                    context.sendBridgeResult(allCodeMap);
                }else{
                    context.sendBridgeResultWithCallbackKept(allCodeMap);
                }
            }
            @Override
            public void onFail(List<String> adSpaceCodeList) {
                if(!multiCallback) {
                    context.sendBridgeResult( null );
                }else{
                    context.sendBridgeResultWithCallbackKept( null );
                }
            }
        });
        return true;
    }

    /**
     * Records a user behavior for one ad object and answers {"success": true} at once; spaceCode,
     * objectId and behavior must all be non-empty.
     */
    private static boolean handleFeedback(H5Event h5Event, H5BridgeContext h5BridgeContext) {

        JSONObject args = h5Event.getParam();
        H5BridgeContext context = h5BridgeContext;
        String spaceCode;
        // A spaceInfo object in the parameters takes precedence: its spaceCode is used even if a
        // separate spaceCode parameter is also sent.
        SpaceInfo spaceInfo = args.getObject("spaceInfo",SpaceInfo.class);//使用SpaceInfo信息，可能为空
        if(spaceInfo!=null){
            spaceCode=spaceInfo.spaceCode;
        }else{
            spaceCode = args.getString("spaceCode");//使用spaceCode的话，无法知道消息实体
        }
        String objectId = args.getString("objectId");
        String behavior = args.getString("behavior");
        if (StringUtils.isEmpty(spaceCode) || StringUtils.isEmpty(objectId) || StringUtils.isEmpty(behavior)) {
            context.sendError(h5Event, H5Event.Error.INVALID_PARAM);
            return true;
        }

        // The service is only checked for presence here; the feedback itself goes through
        // AdSpaceBehaviorManager.
        CdpAdvertisementService advertisementService = MCdpApi.API.api().getCdpAdvertisementService();
        if(advertisementService == null){
            AdLog.w("advertisementService == null");
            return true;
        }
        AdSpaceBehaviorManager.getInstance().onUserBehaviorFeedback(behavior, spaceCode, objectId);
        JSONObject result = new JSONObject();
        result.put("success", true);
        context.sendBridgeResult(result);
        return true;
    }

    /**
     * Asks the service to refresh the ad views for one space code in a background task; the page
     * gets INVALID_PARAM for an empty code and otherwise no reply.
     */
    private boolean handleUpdateView(H5Event h5Event, H5BridgeContext h5BridgeContext) {

        JSONObject args = h5Event.getParam();
        String spaceCode = args.getString("spaceCode");
        if (StringUtils.isEmpty(spaceCode)) {
            h5BridgeContext.sendError(h5Event, H5Event.Error.INVALID_PARAM);
            return true;
        }
        final String clsSpaceCode = spaceCode;
        AdExecutorService.getInstance().executeConcurrentTask(new Runnable() {
            @Override
            public void run() {
                AdLog.d("AdH5Plugin.cdpUpdateView "+clsSpaceCode);
                CdpAdvertisementService advertisementService = MCdpApi.API.api().getCdpAdvertisementService();
                if (advertisementService == null){
                    AdLog.w("advertisementService == null");
                    return;
                }
                ((CdpAdvertisementServiceImpl) advertisementService).updateAdvertisementBySpaceCode(clsSpaceCode);
            }
        });
        return true;
    }


    /**
     * Closes ads either inside the calling page's content view or, failing that, by space code. In
     * both cases it reports an AdClose behavior for spaceCode and objectId.
     */
    private boolean handleRemoveView(H5Event h5Event, H5BridgeContext h5BridgeContext) {
        // Unlike the other handlers, this one checks the service before the parameters, so with no
        // service even an empty spaceCode is consumed without a reply.
        final CdpAdvertisementService advertisementService = MCdpApi.API.api().getCdpAdvertisementService();
        if (advertisementService == null){
            AdLog.w("advertisementService == null");
            return true;
        }

        JSONObject args = h5Event.getParam();
        final String spaceCode = args.getString("spaceCode");
        final String objectId = args.getString("objectId");
        View rootView = null;
        try{
            // If the event target is not an H5Page the cast throws; the exception is logged and
            // rootView stays null, which leads to the spaceCode path.
            rootView = ((H5Page) h5Event.getTarget()).getContentView();
        }catch (Exception e){
            AdLog.e("cdpRemoveView", e);
        }
        // With a content view present, removal runs on the calling thread and spaceCode is not
        // checked, so a null spaceCode is passed on to the behavior report.
        if(rootView!=null){
            AdLog.d("AdH5Plugin.cdpRemoveView "+spaceCode+" "+objectId);
            ((CdpAdvertisementServiceImpl) advertisementService).removeAdviewByView(rootView);
            AdSpaceBehaviorManager.getInstance().onUserBehaviorFeedback("AdClose", spaceCode, objectId);
            return true;
        }
        // spaceCode is only required when removal has to fall back to finding views by code.
        if (StringUtils.isEmpty(spaceCode)) {
            h5BridgeContext.sendError(h5Event, H5Event.Error.INVALID_PARAM);
            return true;
        }
        // Removal by code and its AdClose report run together on the executor, after this method
        // has already returned true.
        AdExecutorService.getInstance().executeConcurrentTask(new Runnable() {
            @Override
            public void run() {
                AdLog.d("AdH5Plugin.cdpRemoveView "+spaceCode+" "+objectId);
                ((CdpAdvertisementServiceImpl)advertisementService).removeAdviewBySpaceCode(spaceCode);
                AdSpaceBehaviorManager.getInstance().onUserBehaviorFeedback("AdClose", spaceCode, objectId);
            }
        });
        return true;
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        // No event is intercepted; this plugin acts only through handleEvent.
        return false;
    }

    @Override
    public void onPrepare(H5EventFilter h5EventFilter) {
        // These names must match the ones handleEvent compares against, or the container will not
        // route those calls here.
        h5EventFilter.addAction("getCdpSpaceInfo");

        h5EventFilter.addAction("getCdpSpaceInfos");

        h5EventFilter.addAction("cdpFeedback");

        h5EventFilter.addAction("cdpFeedbackForServer");

        h5EventFilter.addAction("cdpUpdateView");

        h5EventFilter.addAction("cdpRemoveView");
    }

    @Override
    public void onRelease() {

    }
}
