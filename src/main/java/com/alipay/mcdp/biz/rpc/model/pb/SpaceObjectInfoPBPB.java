/*
 * Describes one object placed in a space: ids, content and links, the gmtStart/gmtEnd window,
 * priority and type, and client version bounds. It also holds crontab strings, key/value lists for
 * colours and extras, and its SpaceObjectBehaviorInfoPBPB records. It is nested in
 * SpaceInfoPBPB.spaceObjectList and is filled by a decoder calling fillTagValue once per tag, each
 * call returning this.
 */
package com.alipay.mcdp.biz.rpc.model.pb;

import com.mpaas.cdp.pb.SpaceObjectTypePb;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;
import java.util.List;

/**
 * Wire message: one object (material) of a space. Fields are matched by tag.
 */
public final class SpaceObjectInfoPBPB extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String objectId;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String content;
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String actionUrl;
    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public String hrefUrl;
    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public String shortImgUrl;
    /**
     * gmtStart and gmtEnd are primitive longs, so an absent tag leaves 0 rather than null.
     */
    @ProtoField(tag = 6, type = Message.Datatype.INT64)
    public long gmtStart;
    @ProtoField(tag = 7, type = Message.Datatype.INT64)
    public long gmtEnd;
    @ProtoField(tag = 8, type = Message.Datatype.INT32)
    public int priority;
    @ProtoField(tag = 9, type = Message.Datatype.ENUM)
    public SpaceObjectTypePb contentType;
    /**
     * contentHeight and selfAdapt are boxed, so unlike priority or gmtStart they stay null when
     * their tag is not sent.
     */
    @ProtoField(tag = 10, type = Message.Datatype.INT32)
    public Integer contentHeight;
    @ProtoField(tag = 11, type = Message.Datatype.BOOL)
    public Boolean selfAdapt;
    /**
     * colors, bizExtInfo and logExtInfo below reuse EntryPBPB, so each is an ordered list of
     * key/value pairs. Nothing stops the same key from appearing twice.
     */
    @ProtoField(tag = 12, type = Message.Datatype.STRING, label = Message.Label.REPEATED)
    public List<String> crontabList;
    @ProtoField(tag = 13, type = Message.Datatype.STRING)
    public String clientMinVersion;
    @ProtoField(tag = 14, type = Message.Datatype.STRING)
    public String clientMaxVersion;
    @ProtoField(tag = 15, label = Message.Label.REPEATED)
    public List<EntryPBPB> colors;
    @ProtoField(tag = 16, label = Message.Label.REPEATED)
    public List<EntryPBPB> bizExtInfo;
    @ProtoField(tag = 17, label = Message.Label.REPEATED)
    public List<EntryPBPB> logExtInfo;
    @ProtoField(tag = 18, label = Message.Label.REPEATED)
    public List<SpaceObjectBehaviorInfoPBPB> behaviors;

    public SpaceObjectInfoPBPB() {
    }

    /** Stores a decoded value by tag; repeated tags take a list. Unknown tags are ignored. */
    public final SpaceObjectInfoPBPB fillTagValue(int tag, Object value) {
        switch (tag) {
            case 1:
                this.objectId = (String) value;
                break;
            case 2:
                this.content = (String) value;
                break;
            case 3:
                this.actionUrl = (String) value;
                break;
            case 4:
                this.hrefUrl = (String) value;
                break;
            case 5:
                this.shortImgUrl = (String) value;
                break;
            case 6:
                // This cast unboxes into a primitive, so a null here throws a
                // NullPointerException.
                this.gmtStart = (Long) value;
                break;
            case 7:
                this.gmtEnd = (Long) value;
                break;
            case 8:
                this.priority = (Integer) value;
                break;
            case 9:
                this.contentType = (SpaceObjectTypePb) value;
                break;
            case 10:
                // The target is boxed, so the given Integer is stored as is; a null passed in
                // clears the field instead of throwing.
                this.contentHeight = (Integer) value;
                break;
            case 11:
                this.selfAdapt = (Boolean) value;
                break;
            case 12:
                // Repeated tags replace the list wholesale, so a second call for the same tag
                // discards what the first one set.
                this.crontabList = immutableCopyOf((List) value);
                break;
            case 13:
                this.clientMinVersion = (String) value;
                break;
            case 14:
                this.clientMaxVersion = (String) value;
                break;
            case 15:
                this.colors = immutableCopyOf((List) value);
                break;
            case 16:
                this.bizExtInfo = immutableCopyOf((List) value);
                break;
            case 17:
                this.logExtInfo = immutableCopyOf((List) value);
                break;
            case 18:
                this.behaviors = immutableCopyOf((List) value);
                break;
            default:
                break;
        }
        return this;
    }
}
