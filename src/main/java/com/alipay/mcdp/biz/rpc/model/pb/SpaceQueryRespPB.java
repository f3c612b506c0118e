/*
 * Wire protobuf message for a space-query response, holding a repeated list of SpaceInfoPBPB
 * entries plus result code and description strings. Instances are filled by the copy constructor
 * or one tag at a time through fillTagValue, and equals and hashCode cover the same three fields.
 */
package com.alipay.mcdp.biz.rpc.model.pb;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class SpaceQueryRespPB extends Message {
    public static final String DEFAULT_RESULTCODE = "";
    public static final String DEFAULT_RESULTDESC = "";
    public static final int TAG_RESULTCODE = 2;
    public static final int TAG_RESULTDESC = 3;
    public static final int TAG_SPACEINFOLIST = 1;
    public static final List<SpaceInfoPBPB> DEFAULT_SPACEINFOLIST = Collections.emptyList();

    @ProtoField(tag = 1, label = Message.Label.REPEATED)
    public List<SpaceInfoPBPB> spaceInfoList;

    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String resultDesc;

    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String resultCode;

    /**
     * Null input leaves every field null; otherwise the list goes through copyOf and both strings
     * are shared.
     */
    public SpaceQueryRespPB(SpaceQueryRespPB builder) {
        super(builder);
        if (builder == null) {
            return;
        }
        this.spaceInfoList = copyOf(builder.spaceInfoList);
        this.resultCode = builder.resultCode;
        this.resultDesc = builder.resultDesc;
    }

    public SpaceQueryRespPB() {
    }

    /**
     * Tags 1, 2 and 3 set the list, resultCode and resultDesc, matching the ProtoField tags; any
     * other tag changes nothing, and a value of the wrong type throws ClassCastException.
     */
    public final SpaceQueryRespPB fillTagValue(int tag, Object value) {
        if (tag != 1) {
            if (tag != 2) {
                if (tag == 3) {
                    this.resultDesc = (String) value;
                    return this;
                }
            } else {
                this.resultCode = (String) value;
                return this;
            }
        } else {
            this.spaceInfoList = immutableCopyOf((List) value);
            return this;
        }
        return this;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SpaceQueryRespPB)) {
            return false;
        }
        SpaceQueryRespPB spaceQueryRespPB = (SpaceQueryRespPB) obj;
        return equals(this.spaceInfoList, spaceQueryRespPB.spaceInfoList) && equals(this.resultCode, spaceQueryRespPB.resultCode) && equals(this.resultDesc, spaceQueryRespPB.resultDesc);
    }

    public final int hashCode() {
        // A cached value of 0 means the hash has not been computed yet, so it is built here and
        // stored for later calls.
        int cached = this.hashCode;
        if (cached != 0) {
            return cached;
        }
        List<SpaceInfoPBPB> list = this.spaceInfoList;
        // A null list counts as 1, the same as an empty list's hash, and null strings count as 0.
        // With all fields null the result is 1*37 = 37, then (37+0)*37 = 1369, then 1369.
        int hashCode = (list != null ? list.hashCode() : 1) * 37;
        String code = this.resultCode;
        int hashCode2 = (hashCode + (code != null ? code.hashCode() : 0)) * 37;
        String desc = this.resultDesc;
        int hashCode3 = hashCode2 + (desc != null ? desc.hashCode() : 0);
        this.hashCode = hashCode3;
        return hashCode3;
    }
}
