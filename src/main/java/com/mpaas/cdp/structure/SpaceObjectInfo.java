/*
 * Describes one material shown in an ad space: its content, links, colors, validity window,
 * priority and recorded user behaviors. Static helpers read layout and log values from the
 * bizExtInfo and logExtInfo string maps, each with its own result for missing data. The two
 * private links fall back to each other when one is empty. The prepared flag is kept out of
 * toString, so it never affects SpaceInfo equality.
 */
package com.mpaas.cdp.structure;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SpaceObjectInfo implements Serializable {

    public String objectId;//物料ID
    public String contentType;/*物料内容类型*/
    public int contentHeight; /*物料内容的高度*/
    public boolean selfAdapt = false;
    public List<String> crontabList;
    public List<SpaceObjectBehavior> behaviors;/*物料的用户行为信息*/
    public String widgetId;/*小部件的id*/
    public String content;/*具体内容*/
    private String hrefUrl;/*跳转的连接地址*/
    private String shortImgUrl;/*短连接地址*/
    public String actionUrl;/*物料的点击行为*/
    public String clientMinVersion;/*客户端最小版本支持*/
    public String clientMaxVersion;/*客户端最大版本支持*/

    public long gmtStart;
    public long gmtEnd;
    public boolean timeSensitive;/*是否有时效性*/

    public String fgColor;/*前景色*/
    public String bgColor;/*背景色*/
    public String textColor;/*文字色*/
    public String widgetColor;/*框色*/
    public int priority;/*多个物料之间的优先级*/

    public String mrpRuleId;
    public Map<String, String> bizExtInfo;/*与物料相关的业务扩展属性*/
    public Map<String, String> logExtInfo;/*与物料相关的日志属性*/
    
    /**
     * Boxed, so setPrepared can leave it null; it starts false.
     */
    private Boolean prepared = false;

    @Override
    public String toString() {
        // This text reaches SpaceInfo equals and hashCode through the material list, so fields
        // appended here become part of that comparison.
        final StringBuffer sb = new StringBuffer("SpaceObjectInfo{");
        sb.append("objectId='").append(objectId).append('\'');
        sb.append(", contentType='").append(contentType).append('\'');
        sb.append(", contentHeight=").append(contentHeight);
        sb.append(", crontabList=").append(crontabList);
        sb.append(", behaviors=").append(behaviors);
        sb.append(", widgetId='").append(widgetId).append('\'');
        sb.append(", content='").append(content).append('\'');
        sb.append(", hrefUrl='").append(hrefUrl).append('\'');
        sb.append(", shortImgUrl='").append(shortImgUrl).append('\'');
        sb.append(", actionUrl='").append(actionUrl).append('\'');
        sb.append(", gmtStart=").append(gmtStart);
        sb.append(", gmtEnd=").append(gmtEnd);
        sb.append(", fgColor='").append(fgColor).append('\'');
        sb.append(", bgColor='").append(bgColor).append('\'');
        sb.append(", textColor='").append(textColor).append('\'');
        sb.append(", widgetColor='").append(widgetColor).append('\'');
        sb.append(", priority=").append(priority);
        sb.append(", mrpRuleId='").append(mrpRuleId).append('\'');
        sb.append(", bizExtInfo=").append(bizExtInfo);
        sb.append(", timeSensitive=").append(timeSensitive);
        sb.append(", clientMinVersion='").append(clientMinVersion).append('\'');
        sb.append(", clientMaxVersion='").append(clientMaxVersion).append('\'');
        sb.append(", logExtInfo=").append(logExtInfo);
        sb.append(", selfAdapt=").append(selfAdapt);
        sb.append('}');
        return sb.toString();
    }

    public static int picHeight(SpaceObjectInfo spaceObjectInfo) {
        return parseValueFromBizExt(spaceObjectInfo, "picHeight");

    }

    public static int picWidth(SpaceObjectInfo spaceObjectInfo) {
        return parseValueFromBizExt(spaceObjectInfo, "picWidth");
    }

    private static int parseValueFromBizExt(SpaceObjectInfo spaceObjectInfo, String key) {
        // Returns -1 for a null material, map or value, or for text that is not all digits, e.g.
        // "240" gives 240 but "-5" or "2.5" gives -1; a digit string beyond int range still
        // reaches parseInt and throws NumberFormatException.
        if (spaceObjectInfo == null) {
            return -1;
        }
        if (spaceObjectInfo.bizExtInfo == null) {
            return -1;
        }
        String value = spaceObjectInfo.bizExtInfo.get(key);
        if (TextUtils.isEmpty(value)) {
            return -1;
        }
        if (!TextUtils.isDigitsOnly(value)) {
            return -1;
        }
        return Integer.parseInt(value);
    }

    public int contentHeight() {
        return contentHeight;
    }

    public static String gmtModified(SpaceObjectInfo o) {
        // The material must not be null; a missing map gives an empty string while a missing key
        // gives null.
        if (o.bizExtInfo == null) {
            return "";
        }
        return o.bizExtInfo.get("gmtModified");

    }

    public static String LAYER_TYPE(SpaceObjectInfo o) {
        // Both the material and its bizExtInfo map must be non-null here.
        return o.bizExtInfo.get("LAYER_TYPE");
    }

    public static String bizExtInfo(SpaceObjectInfo o, String key) {
        return bizExtInfo(o, key, null);
    }

    public static String bizExtInfo(SpaceObjectInfo o, String key, String def) {
        // The default comes back for a null material, a null map, or a key that is absent or
        // mapped to null; an empty string value is returned as is.
        if (o == null) {
            return def;
        }
        if (o.bizExtInfo == null) {
            return def;
        }
        String val = o.bizExtInfo.get(key);
        if (val == null) {
            return def;
        }
        return val;
    }

    public Boolean getPrepared() {
        return prepared;
    }

    public void setPrepared(Boolean prepared) {
        this.prepared = prepared;
    }

    public static String shortImgUrl(SpaceObjectInfo spaceObjectInfo) {
        // Falls back to hrefUrl when the short link is null or empty, e.g. short "" and href "h"
        // gives "h"; the material must not be null.
        if (TextUtils.isEmpty(spaceObjectInfo.shortImgUrl)) {
            return spaceObjectInfo.hrefUrl;
        }
        return spaceObjectInfo.shortImgUrl;
    }

    public static String hrefUrl(SpaceObjectInfo spaceObjectInfo) {
        // Mirrors shortImgUrl by preferring hrefUrl, else shortImgUrl, which may itself be null or
        // empty.
        if (TextUtils.isEmpty(spaceObjectInfo.hrefUrl)) {
            return spaceObjectInfo.shortImgUrl;
        }
        return spaceObjectInfo.hrefUrl;
    }

    public String getHrefUrl() {
        return hrefUrl;
    }

    public String getShortImgUrl() {
        return shortImgUrl;
    }

    public void setHrefUrl(String hrefUrl) {
        this.hrefUrl = hrefUrl;
    }

    public void setShortImgUrl(String shortImgUrl) {
        this.shortImgUrl = shortImgUrl;
    }

    public static String groupId(SpaceObjectInfo spaceObjectInfo) {
        // A null material or map gives an empty string, but a map without groupId gives null.
        if (spaceObjectInfo == null) {
            return "";
        }
        if (spaceObjectInfo.logExtInfo == null) {
            return "";
        }
        return spaceObjectInfo.logExtInfo.get("groupId");
    }
}
