/*
 * Wire protobuf message that pairs a SpaceLocalRulePb rule type with a repeated list of EntryPBPB
 * extension entries. It is built by the copy constructor or tag by tag through fillTagValue, and
 * equals and hashCode cover both fields, with the hash cached in the inherited hashCode field.
 */
package com.alipay.mcdp.biz.rpc.model.pb;

import com.mpaas.cdp.pb.SpaceLocalRulePb;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class SpaceRuleInfoPBPB extends Message {
    public static final int TAG_EXTINFO = 2;
    public static final int TAG_RULETYPE = 1;
    public static final SpaceLocalRulePb DEFAULT_RULETYPE = SpaceLocalRulePb.LBS;
    public static final List<EntryPBPB> DEFAULT_EXTINFO = Collections.emptyList();

    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<EntryPBPB> extInfo;

    @ProtoField(tag = 1, type = Message.Datatype.ENUM)
    public SpaceLocalRulePb ruleType;

    public SpaceRuleInfoPBPB(SpaceRuleInfoPBPB builder) {
        super(builder);
        if (builder == null) {
            return;
        }
        this.ruleType = builder.ruleType;
        this.extInfo = copyOf(builder.extInfo);
    }

    public SpaceRuleInfoPBPB() {
    }

    /**
     * Tag 1 casts the value to the enum and tag 2 stores the list through immutableCopyOf. Other
     * tags are ignored, and the same instance is returned so calls can be chained.
     */
    public final SpaceRuleInfoPBPB fillTagValue(int tag, Object value) {
        if (tag != 1) {
            if (tag == 2) {
                this.extInfo = immutableCopyOf((List) value);
            }
        } else {
            this.ruleType = (SpaceLocalRulePb) value;
        }
        return this;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SpaceRuleInfoPBPB)) {
            return false;
        }
        SpaceRuleInfoPBPB spaceRuleInfoPBPB = (SpaceRuleInfoPBPB) obj;
        return equals(this.ruleType, spaceRuleInfoPBPB.ruleType) && equals(this.extInfo, spaceRuleInfoPBPB.extInfo);
    }

    public final int hashCode() {
        int cached = this.hashCode;
        if (cached != 0) {
            return cached;
        }
        SpaceLocalRulePb spaceLocalRulePb = this.ruleType;
        // A null ruleType counts as 0 and a null list as 1, so with both null the hash is 0*37 + 1
        // = 1.
        int hashCode = (spaceLocalRulePb != null ? spaceLocalRulePb.hashCode() : 0) * 37;
        List<EntryPBPB> list = this.extInfo;
        int hashCode2 = hashCode + (list != null ? list.hashCode() : 1);
        this.hashCode = hashCode2;
        return hashCode2;
    }
}
