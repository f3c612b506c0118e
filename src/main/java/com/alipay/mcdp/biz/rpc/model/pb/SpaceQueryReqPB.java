/*
 * Holds a space query request: the list of space codes wanted, the caller's user and device ids,
 * product and OS versions, device brand and model, location as strings, and free key/value extras.
 * Its public fields can be set directly. fillTagValue lets a decoder rebuild a request tag by tag,
 * returning this after each call.
 */
package com.alipay.mcdp.biz.rpc.model.pb;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;
import java.util.List;

/**
 * Wire request message: the spaces asked for and who asks. Fields are matched by tag.
 */
public final class SpaceQueryReqPB extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING, label = Message.Label.REPEATED)
    public List<String> spaceCodeList;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String userId;
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String utdid;
    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public String productId;
    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public String productVersion;
    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public String osVersion;
    @ProtoField(tag = 7, type = Message.Datatype.STRING)
    public String mobileBrand;
    @ProtoField(tag = 8, type = Message.Datatype.STRING)
    public String mobileModel;
    /**
     * Longitude and latitude travel as strings, so their format and precision are whatever the
     * sender writes; nothing parses them here.
     */
    @ProtoField(tag = 9, type = Message.Datatype.STRING)
    public String longitude;
    @ProtoField(tag = 10, type = Message.Datatype.STRING)
    public String latitude;
    @ProtoField(tag = 11, label = Message.Label.REPEATED)
    public List<EntryPBPB> extInfo;

    /**
     * The constructor leaves every field null; only fillTagValue or direct assignment sets them.
     */
    public SpaceQueryReqPB() {
    }

    /** Stores a decoded value by tag; repeated tags take a list. Unknown tags are ignored. */
    public final SpaceQueryReqPB fillTagValue(int tag, Object value) {
        switch (tag) {
            case 1:
                // spaceCodeList is replaced by the copy of the given list, so one call must carry
                // all the codes. A later call for tag 1 drops the earlier list.
                this.spaceCodeList = immutableCopyOf((List) value);
                break;
            case 2:
                this.userId = (String) value;
                break;
            case 3:
                this.utdid = (String) value;
                break;
            case 4:
                this.productId = (String) value;
                break;
            case 5:
                this.productVersion = (String) value;
                break;
            case 6:
                this.osVersion = (String) value;
                break;
            case 7:
                this.mobileBrand = (String) value;
                break;
            case 8:
                this.mobileModel = (String) value;
                break;
            case 9:
                this.longitude = (String) value;
                break;
            case 10:
                this.latitude = (String) value;
                break;
            case 11:
                this.extInfo = immutableCopyOf((List) value);
                break;
            default:
                break;
        }
        return this;
    }
}
