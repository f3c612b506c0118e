/*
 * Copies protobuf RPC models into the SDK's structure classes and back. A query request is copied
 * field by field into SpaceQueryReqPB, with its extInfo map turned into a list of key/value
 * entries. A response is rebuilt by walking its space list, each space's local rules and objects,
 * and each object's behaviors, translating enum wrappers through PBEnumConvertUtil and entry lists
 * into HashMaps. Several target fields have no source in the message and are filled with fixed
 * empty strings or false.
 */
package com.mpaas.cdp.biz.transport;

import com.alipay.mcdp.biz.rpc.model.pb.EntryPBPB;
import com.alipay.mcdp.biz.rpc.model.pb.SpaceInfoPBPB;
import com.alipay.mcdp.biz.rpc.model.pb.SpaceObjectBehaviorInfoPBPB;
import com.alipay.mcdp.biz.rpc.model.pb.SpaceObjectInfoPBPB;
import com.alipay.mcdp.biz.rpc.model.pb.SpaceQueryReqPB;
import com.alipay.mcdp.biz.rpc.model.pb.SpaceQueryRespPB;
import com.alipay.mcdp.biz.rpc.model.pb.SpaceRuleInfoPBPB;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectBehavior;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.structure.SpaceQueryReq;
import com.mpaas.cdp.structure.SpaceQueryResp;
import com.mpaas.cdp.structure.SpaceRuleInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PbConverter {

    /**
     * Returns null for a null space. localRuleList is always a non-null list, possibly empty, but
     * the early return leaves spaceObjectList unset when the message has no objects.
     */
    private static SpaceInfo convertSpaceInfo(SpaceInfoPBPB spaceInfoPB) {
        if (spaceInfoPB == null) {
            return null;
        }
        SpaceInfo spaceInfo = new SpaceInfo();
        // The message's zoneCode becomes spaceCode; appId has no counterpart and is set to an
        // empty string.
        spaceInfo.spaceCode = spaceInfoPB.zoneCode;
        spaceInfo.appId = "";
        spaceInfo.androidViewId = spaceInfoPB.androidViewId;
        spaceInfo.h5ViewId = spaceInfoPB.h5ViewId;
        spaceInfo.rotationTime = spaceInfoPB.rotationTime;
        spaceInfo.width = spaceInfoPB.width;
        spaceInfo.displayMaxCount = spaceInfoPB.displayMaxCount;
        spaceInfo.height = spaceInfoPB.height;
        spaceInfo.location = PBEnumConvertUtil.getLocation(spaceInfoPB.location);
        spaceInfo.reqRpcTime = spaceInfoPB.reqRpcTime;
        spaceInfo.multiStyle = PBEnumConvertUtil
                .getMultiStyle(spaceInfoPB.multiStyle);
        // extInfo is never null here, because the entry-list helper returns an empty map for
        // missing input.
        spaceInfo.extInfo = convertEntryPBListToMap(spaceInfoPB.extInfo);

        List<SpaceRuleInfo> localRuleList = new ArrayList<SpaceRuleInfo>();
        if (spaceInfoPB.localRuleList != null && spaceInfoPB.localRuleList.size() > 0) {
            // Each rule keeps only its extInfo and rule type; an unknown type becomes an empty
            // string.
            for (SpaceRuleInfoPBPB spaceRuleInfoPb : spaceInfoPB.localRuleList) {
                SpaceRuleInfo spaceRuleInfo = new SpaceRuleInfo();
                spaceRuleInfo.extInfo = convertEntryPBListToMap(spaceRuleInfoPb.extInfo);
                spaceRuleInfo.ruleType = PBEnumConvertUtil.getRuleType(spaceRuleInfoPb.ruleType);
                localRuleList.add(spaceRuleInfo);
            }
        }
        spaceInfo.localRuleList = localRuleList;

        List<SpaceObjectInfoPBPB> spaceObjectInfoPBList = spaceInfoPB.spaceObjectList;
        if (spaceObjectInfoPBList == null || spaceObjectInfoPBList.size() == 0) {
            return spaceInfo;
        }

        List<SpaceObjectInfo> spaceObjectInfoList = new ArrayList<SpaceObjectInfo>();
        // Builds one SpaceObjectInfo per message object, in message order.
        for (SpaceObjectInfoPBPB spaceObjectInfoPB : spaceObjectInfoPBList) {
            spaceObjectInfoList.add(convert2SpaceObjectInfo(spaceObjectInfoPB));
        }
        spaceInfo.spaceObjectList = spaceObjectInfoList;
        return spaceInfo;
    }

    /**
     * Also public for converting single objects. The input's fields are read directly, so it must
     * not be null.
     */
    public static SpaceObjectInfo convert2SpaceObjectInfo(SpaceObjectInfoPBPB spaceObjectInfoPB) {
        SpaceObjectInfo spaceObjectInfo = new SpaceObjectInfo();
        // The colors entry list is read once into a map, and fgColor, bgColor, textColor and
        // widgetColor are looked up by those exact keys, so a missing key leaves that field null.
        Map<String, String> colors = convertEntryPBListToMap(spaceObjectInfoPB.colors);

        spaceObjectInfo.content = spaceObjectInfoPB.content;
        spaceObjectInfo.actionUrl = spaceObjectInfoPB.actionUrl;
        spaceObjectInfo.setHrefUrl(spaceObjectInfoPB.hrefUrl);
        spaceObjectInfo.fgColor = colors.get("fgColor");
        spaceObjectInfo.bgColor = colors.get("bgColor");
        spaceObjectInfo.gmtStart = spaceObjectInfoPB.gmtStart;
        spaceObjectInfo.gmtEnd = spaceObjectInfoPB.gmtEnd;
        spaceObjectInfo.objectId = String.valueOf(spaceObjectInfoPB.objectId);
        spaceObjectInfo.priority = spaceObjectInfoPB.priority;
        spaceObjectInfo.textColor = colors.get("textColor");
        spaceObjectInfo.contentType = PBEnumConvertUtil.getContentType(spaceObjectInfoPB.contentType);
        spaceObjectInfo.widgetColor = colors.get("widgetColor");
        // widgetId and mrpRuleId have no counterpart in the message and are fixed to empty
        // strings; timeSensitive below is likewise fixed to false.
        spaceObjectInfo.widgetId = "";
        spaceObjectInfo.mrpRuleId = "";
        spaceObjectInfo.setShortImgUrl(spaceObjectInfoPB.shortImgUrl);
        spaceObjectInfo.bizExtInfo = convertEntryPBListToMap(spaceObjectInfoPB.bizExtInfo);
        // Boxed optional values are unwrapped with defaults: an absent contentHeight gives 0, and
        // an absent selfAdapt gives false.
        spaceObjectInfo.contentHeight = spaceObjectInfoPB.contentHeight == null ? 0 : spaceObjectInfoPB.contentHeight.intValue();
        spaceObjectInfo.crontabList = spaceObjectInfoPB.crontabList;
        spaceObjectInfo.timeSensitive = false;
        spaceObjectInfo.logExtInfo = convertEntryPBListToMap(spaceObjectInfoPB.logExtInfo);
        spaceObjectInfo.selfAdapt = (spaceObjectInfoPB.selfAdapt != null ? spaceObjectInfoPB.selfAdapt.booleanValue() : false);
        spaceObjectInfo.clientMinVersion = spaceObjectInfoPB.clientMinVersion;
        spaceObjectInfo.clientMaxVersion = spaceObjectInfoPB.clientMaxVersion;
        // When the message has no behaviors, behaviors stays unset rather than becoming an empty
        // list.
        if (spaceObjectInfoPB.behaviors != null && spaceObjectInfoPB.behaviors.size() > 0) {
            List<SpaceObjectBehavior> behaviors = new ArrayList<SpaceObjectBehavior>();
            for (SpaceObjectBehaviorInfoPBPB spaceObjectBehaviorInfoPB : spaceObjectInfoPB.behaviors) {
                SpaceObjectBehavior spaceObjectBehavior = convertSpaceObjectBehavior(spaceObjectBehaviorInfoPB);
                behaviors.add(spaceObjectBehavior);
            }
            spaceObjectInfo.behaviors = behaviors;
        }
        return spaceObjectInfo;
    }

    /**
     * Unknown behavior codes fall back to DELIVERY_PER_DAYS through the enum helper.
     */
    private static SpaceObjectBehavior convertSpaceObjectBehavior(SpaceObjectBehaviorInfoPBPB spaceObjectBehaviorInfoPB) {
        SpaceObjectBehavior spaceObjectBehavior = new SpaceObjectBehavior();
        spaceObjectBehavior.behavior = PBEnumConvertUtil.getSpaceObjectBehavior(spaceObjectBehaviorInfoPB.behavior);
        // Any exception while reading showTimes, such as a null boxed value, leaves it at 0; the
        // remaining fields are copied as they are, with no defaults.
        try {
            spaceObjectBehavior.showTimes = spaceObjectBehaviorInfoPB.showTimes
                    .intValue();
        } catch (Exception e) {
            spaceObjectBehavior.showTimes = 0;
        }
        spaceObjectBehavior.hadShowedTimes = spaceObjectBehaviorInfoPB.hadShowedTimes;
        spaceObjectBehavior.behaviorUpdateTime = spaceObjectBehaviorInfoPB.behaviorUpdateTime;
        spaceObjectBehavior.closedByUser = spaceObjectBehaviorInfoPB.closedByUser;
        spaceObjectBehavior.jumpedByUser = spaceObjectBehaviorInfoPB.jumpedByUser;
        return spaceObjectBehavior;
    }

    /**
     * Copies request fields one to one. spaceCodeList is assigned by reference, not copied, and a
     * null or empty extInfo is sent as null.
     */
    public static SpaceQueryReqPB convert2SpaceQueryReqPB(SpaceQueryReq req) {
        SpaceQueryReqPB reqPB = new SpaceQueryReqPB();
        reqPB.spaceCodeList = req.spaceCodeList;
        reqPB.userId = req.userId;
        reqPB.utdid = req.utdid;
        reqPB.productId = req.productId;
        reqPB.productVersion = req.productVersion;
        reqPB.osVersion = req.osVersion;
        reqPB.mobileBrand = req.mobileBrand;
        reqPB.mobileModel = req.mobileModel;
        reqPB.longitude = req.longitude;
        reqPB.latitude = req.latitude;
        reqPB.extInfo = convertMapToEntryPBList(req.extInfo);
        return reqPB;
    }

    /**
     * resultPB must be non-null; spaceInfoList comes back null, not an empty list, when the
     * response has no spaces.
     */
    public static SpaceQueryResp convert2SpaceQueryResult(SpaceQueryRespPB resultPB) {
        SpaceQueryResp result = new SpaceQueryResp();
        result.resultCode = resultPB.resultCode;
        result.resultDesc = resultPB.resultDesc;
        result.spaceInfoList = convertSpaceInfoList(resultPB.spaceInfoList);
        return result;
    }

    private static List<SpaceInfo> convertSpaceInfoList(List<SpaceInfoPBPB> spaceInfoPBList) {
        if (spaceInfoPBList == null || spaceInfoPBList.size() == 0) {
            return null;
        }
        List<SpaceInfo> spaceInfoList = new ArrayList<SpaceInfo>();
        // A null element in the list becomes a null entry, because convertSpaceInfo returns null
        // for it.
        for (SpaceInfoPBPB spaceInfoPB : spaceInfoPBList) {
            spaceInfoList.add(convertSpaceInfo(spaceInfoPB));
        }
        return spaceInfoList;
    }

    /**
     * Always returns a new mutable map. Null entries are skipped, and a repeated key keeps the
     * last value; for example, entries a=1 then a=2 give {a=2}.
     */
    private static Map<String, String> convertEntryPBListToMap(List<EntryPBPB> entries) {
        if (entries == null || entries.size() == 0) {
            return new HashMap<String, String>();
        }
        Map<String, String> map = new HashMap<String, String>();
        for (EntryPBPB entry : entries) {
            if (entry != null) {
                map.put(entry.key, entry.value);
            }
        }
        return map;
    }

    /**
     * In this direction a null or empty map gives null, and entry order follows the map's
     * iterator.
     */
    private static List<EntryPBPB> convertMapToEntryPBList(Map<String, String> map) {
        if (map == null || map.size() == 0) {
            return null;
        }

        List<EntryPBPB> entries = new ArrayList<EntryPBPB>();
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            EntryPBPB element = new EntryPBPB();
            element.key = entry.getKey();
            element.value = entry.getValue();
            entries.add(element);
        }
        return entries;
    }
}
