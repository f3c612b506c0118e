/*
 * Carries one string key and value pair, the element type of the list-of-pairs fields in the other
 * messages. fillTagValue lets a decoder set a field by tag number and returns this so calls chain.
 */
package com.alipay.mcdp.biz.rpc.model.pb;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Wire message: one key / value pair of a map. Fields are matched by tag.
 */
public final class EntryPBPB extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String key;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String value;

    public EntryPBPB() {
    }

    /** Stores a decoded value by tag; repeated tags take a list. Unknown tags are ignored. */
    public final EntryPBPB fillTagValue(int tag, Object value) {
        switch (tag) {
            case 1:
                this.key = (String) value;
                break;
            case 2:
                this.value = (String) value;
                break;
            default:
                break;
        }
        return this;
    }
}
