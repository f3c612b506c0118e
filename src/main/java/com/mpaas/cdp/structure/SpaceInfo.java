/*
 * Holds one ad space as a query returns it: its codes, view ids, layout values and list of
 * materials, each a SpaceObjectInfo. equals and hashCode compare the toString text after some
 * values are cut out. These are the iOS view id, the request time, and the behavior counters and
 * timestamps of nested materials, so copies fetched at different times still match. compareTo
 * ranks candidates for the same space. identifier gives a separate field hash that includes the
 * request time, and the static helpers check for null before reading values.
 */
package com.mpaas.cdp.structure;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 广告位
 */
public class SpaceInfo implements Serializable, Comparable<SpaceInfo> {

    public String spaceCode;//广告位编码
    public String iOSViewId;
    public String androidViewId;
    public String h5ViewId;
    public String appId;//接收广告的应用的AppId，为空时优先级较低
    public List<SpaceObjectInfo> spaceObjectList;//广告物料列表，同一个广告位可存在多条物料

    public String location;
    public int height;
    public boolean hasPlaceholder;
    public boolean useCacheFirst;//优先走缓存的物料，若false，则优先走新拉取的物料
    public int width;
    public long reqRpcTime;//请求RPC的时间
    public String multiStyle;//广告位各物料之间的展示样式
    public int rotationTime;
    public boolean close;/*若为true，则该场景的广告位的所有内容均不展示*/
    /**
     * 某个广告位在该场景的最大展示数
     */
    public int displayMaxCount = 0;
    public long modifyTime;//上次更新时间
    public List<SpaceRuleInfo> localRuleList;
    public Map<String, String> extInfo;/*SpaceId级别的扩展信息*/

    public String toString() {
        // The text built here also drives equals and hashCode, so adding, renaming or reordering
        // fields changes which instances count as equal; nested lists print through
        // SpaceObjectInfo.toString and SpaceObjectBehavior.toString.
        final StringBuffer sb = new StringBuffer("SpaceInfo{");
        sb.append("spaceCode='").append(spaceCode).append('\'');
        sb.append(", iOSViewId='").append(iOSViewId).append('\'');
        sb.append(", androidViewId='").append(androidViewId).append('\'');
        sb.append(", h5ViewId='").append(h5ViewId).append('\'');
        sb.append(", appId='").append(appId).append('\'');
        sb.append(", spaceObjectList=").append(spaceObjectList);
        sb.append(", location='").append(location).append('\'');
        sb.append(", height=").append(height);
        sb.append(", hasPlaceholder=").append(hasPlaceholder);
        sb.append(", useCacheFirst=").append(useCacheFirst);
        sb.append(", width=").append(width);
        sb.append(", reqRpcTime=").append(reqRpcTime);
        sb.append(", multiStyle='").append(multiStyle).append('\'');
        sb.append(", rotationTime=").append(rotationTime);
        sb.append(", close=").append(close);
        sb.append(", displayMaxCount=").append(displayMaxCount);
        sb.append(", modifyTime=").append(modifyTime);
        sb.append(", localRuleList=").append(localRuleList);
        sb.append(", extInfo=").append(extInfo);
        sb.append('}');
        return sb.toString();
    }

    @Override public boolean equals(Object object) {
        if (object == null)
            return false;
        if (getClass() != object.getClass()) {
            return false;
        }
        String thisText = this.toString();
        String otherText = object.toString();
        if (thisText != null && otherText != null) {

            // Each pattern strips a label, its value and the separator after it, e.g.
            // "spaceCode='a', iOSViewId='x', androidViewId=..." becomes "spaceCode='a',
            // androidViewId=...", so instances that differ only in those values compare equal;
            // both sides go through the same chain.
            thisText = thisText.replaceAll("iOSViewId=.*?, ", "").replaceAll("reqRpcTime=.*?, ", "").replaceAll("behaviorUpdateTime=[0-9]*", "")
                .replaceAll("hadShowedTimes=[0-9]*", "").replaceAll("reqId=[0-9a-zA-Z]*", "").replaceAll(" type=.*?, ", " ");
            otherText = otherText.replaceAll("iOSViewId=.*?, ", "").replaceAll("reqRpcTime=.*?, ", "").replaceAll("behaviorUpdateTime=[0-9]*", "")
                .replaceAll("hadShowedTimes=[0-9]*", "").replaceAll("reqId=[0-9a-zA-Z]*", "").replaceAll(" type=.*?, ", " ");
            return thisText.equals(otherText);
        }
        return false;
    }

    @Override public int hashCode() {
        String text = this.toString();
        // Uses exactly the same stripping chain as equals so that equal objects get equal hash
        // codes; any change must be made in both places.
        text = text.replaceAll("iOSViewId=.*?, ", "").replaceAll("reqRpcTime=.*?, ", "").replaceAll("behaviorUpdateTime=[0-9]*", "")
            .replaceAll("hadShowedTimes=[0-9]*", "").replaceAll("reqId=[0-9a-zA-Z]*", "").replaceAll(" type=.*?, ", " ");
        return text.hashCode();
    }

    /**
     * 
     * 针对广告位选择、若广告位相同，应该取指定AppId的；若无，则取对应AppId为空，且ViewId不为空的
     *
     */
    @Override
    public int compareTo(SpaceInfo o) {
        // Scores 10 for an empty appId and 1 for a "*" view id, and lower sorts first; e.g. this
        // with appId "a" and view "*" scores 1, other with empty appId and view "v" scores 10,
        // giving -9, so this comes first, and a set appId always outweighs the view id. o must not
        // be null.
        int otherScore = 0;
        int thisScore = 0;
        if (TextUtils.isEmpty(o.appId)) {
            otherScore += 10;
        }
        if ("*".equalsIgnoreCase(o.androidViewId)) {
            otherScore += 1;
        }
        if (TextUtils.isEmpty(this.appId)) {
            thisScore += 10;
        }
        if ("*".equalsIgnoreCase(this.androidViewId)) {
            thisScore += 1;
        }
        return thisScore - otherScore;
    }

    public static boolean isLauncher(SpaceInfo spaceInfo) {
        if (spaceInfo == null) {
            return false;
        }
        if (TextUtils.isEmpty(spaceInfo.spaceCode)) {
            return false;
        }
        // Matching ignores case, so "startpage" also counts.
        if (spaceInfo.spaceCode.equalsIgnoreCase("STARTPAGE")) {
            return true;
        } else {
            return false;
        }
    }

    public int identifier() {
        // Combines the fields with the usual 31 multiplier and lets int overflow wrap; unlike
        // equals it includes reqRpcTime, but it leaves out iOSViewId, height, width,
        // hasPlaceholder, useCacheFirst, modifyTime, spaceObjectList, localRuleList and extInfo.
        int hash = 0;
        hash = (spaceCode != null ? spaceCode.hashCode() : 0);
        hash = 31 * hash + (androidViewId != null ? androidViewId.hashCode() : 0);
        hash = 31 * hash + (h5ViewId != null ? h5ViewId.hashCode() : 0);
        hash = 31 * hash + (appId != null ? appId.hashCode() : 0);
        hash = 31 * hash + (location != null ? location.hashCode() : 0);
        // Folds the 64-bit time into 32 bits by XOR of its high and low halves.
        hash = 31 * hash + (int)(reqRpcTime ^ (reqRpcTime >>> 32));
        hash = 31 * hash + (multiStyle != null ? multiStyle.hashCode() : 0);
        hash = 31 * hash + rotationTime;
        hash = 31 * hash + (close ? 1 : 0);
        hash = 31 * hash + displayMaxCount;
        return hash;

    }

    public static String spaceObjectInfoExtInfo(SpaceObjectInfo o, String key) {
        // Returns null for a null material, a null map or an absent key.
        if (o == null) {
            return null;
        }
        if (o.bizExtInfo == null) {
            return null;
        }

        return o.bizExtInfo.get(key);
    }
}
