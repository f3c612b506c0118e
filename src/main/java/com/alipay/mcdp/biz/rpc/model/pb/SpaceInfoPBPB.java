/*
 * Describes one display space as returned by a query: its codes and view ids, size and rotation
 * values, location and style enums, and nested lists of key/value extras, rules and
 * SpaceObjectInfoPBPB objects. A decoder fills it through fillTagValue, one tag at a time. Each
 * call overwrites the field of that tag and returns this, so calls can chain.
 */
package com.alipay.mcdp.biz.rpc.model.pb;

import com.mpaas.cdp.pb.SpaceLocationPb;
import com.mpaas.cdp.pb.SpaceMultiStylePb;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;
import java.util.List;

/**
 * Wire message: one space with its objects and rules. Fields are matched by tag.
 */
public final class SpaceInfoPBPB extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String zoneCode;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String androidViewId;
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String h5ViewId;
    /**
     * The int and long fields are primitives, so they read 0 when their tag never arrives, and an
     * absent value can't be told from a sent zero.
     */
    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public int rotationTime;
    @ProtoField(tag = 5, type = Message.Datatype.INT32)
    public int width;
    @ProtoField(tag = 6, type = Message.Datatype.INT32)
    public int displayMaxCount;
    @ProtoField(tag = 7, type = Message.Datatype.INT32)
    public int height;
    @ProtoField(tag = 8, type = Message.Datatype.ENUM)
    public SpaceLocationPb location;
    @ProtoField(tag = 9, type = Message.Datatype.INT64)
    public long reqRpcTime;
    @ProtoField(tag = 10, type = Message.Datatype.ENUM)
    public SpaceMultiStylePb multiStyle;
    @ProtoField(tag = 11, label = Message.Label.REPEATED)
    public List<EntryPBPB> extInfo;
    @ProtoField(tag = 12, label = Message.Label.REPEATED)
    public List<SpaceRuleInfoPBPB> localRuleList;
    @ProtoField(tag = 13, label = Message.Label.REPEATED)
    public List<SpaceObjectInfoPBPB> spaceObjectList;

    public SpaceInfoPBPB() {
    }

    /** Stores a decoded value by tag; repeated tags take a list. Unknown tags are ignored. */
    public final SpaceInfoPBPB fillTagValue(int tag, Object value) {
        switch (tag) {
            case 1:
                this.zoneCode = (String) value;
                break;
            case 2:
                this.androidViewId = (String) value;
                break;
            case 3:
                this.h5ViewId = (String) value;
                break;
            case 4:
                // The cast unboxes, so the decoder must pass an Integer here; a null or a value of
                // another type throws.
                this.rotationTime = (Integer) value;
                break;
            case 5:
                this.width = (Integer) value;
                break;
            case 6:
                this.displayMaxCount = (Integer) value;
                break;
            case 7:
                this.height = (Integer) value;
                break;
            case 8:
                this.location = (SpaceLocationPb) value;
                break;
            case 9:
                this.reqRpcTime = (Long) value;
                break;
            case 10:
                this.multiStyle = (SpaceMultiStylePb) value;
                break;
            case 11:
                // Each repeated tag replaces the whole list with what immutableCopyOf returns for
                // the given list, rather than appending. The decoder must therefore pass the full
                // list gathered for that tag in one call.
                this.extInfo = immutableCopyOf((List) value);
                break;
            case 12:
                this.localRuleList = immutableCopyOf((List) value);
                break;
            case 13:
                this.spaceObjectList = immutableCopyOf((List) value);
                break;
            default:
                break;
        }
        return this;
    }
}
