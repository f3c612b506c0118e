/*
 * Holds one behaviour record of a space object: the behaviour enum, the showTimes and
 * hadShowedTimes counters, the last update time, and whether the user closed or jumped from it.
 * fillTagValue sets one field per tag and returns this.
 */
package com.alipay.mcdp.biz.rpc.model.pb;

import com.mpaas.cdp.pb.SpaceObjectBehaviorPb;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Wire message: an object's fatigue behaviour and what the user did with it. Fields are matched by tag.
 */
public final class SpaceObjectBehaviorInfoPBPB extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.ENUM)
    public SpaceObjectBehaviorPb behavior;
    /**
     * showTimes is boxed, so it stays null when its tag is absent. hadShowedTimes, beside it,
     * defaults to 0 instead.
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer showTimes;
    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public int hadShowedTimes;
    @ProtoField(tag = 4, type = Message.Datatype.INT64)
    public long behaviorUpdateTime;
    @ProtoField(tag = 5, type = Message.Datatype.BOOL)
    public boolean closedByUser;
    @ProtoField(tag = 6, type = Message.Datatype.BOOL)
    public boolean jumpedByUser;

    public SpaceObjectBehaviorInfoPBPB() {
    }

    /** Stores a decoded value by tag; repeated tags take a list. Unknown tags are ignored. */
    public final SpaceObjectBehaviorInfoPBPB fillTagValue(int tag, Object value) {
        switch (tag) {
            case 1:
                this.behavior = (SpaceObjectBehaviorPb) value;
                break;
            case 2:
                this.showTimes = (Integer) value;
                break;
            case 3:
                this.hadShowedTimes = (Integer) value;
                break;
            case 4:
                this.behaviorUpdateTime = (Long) value;
                break;
            case 5:
                // These casts unbox into primitive fields, so a null value throws here.
                this.closedByUser = (Boolean) value;
                break;
            case 6:
                this.jumpedByUser = (Boolean) value;
                break;
            default:
                break;
        }
        return this;
    }
}
