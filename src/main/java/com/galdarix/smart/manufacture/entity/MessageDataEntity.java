/*
 * Holds message categories split into three lists: handle, handled and notify. Each entry pairs a
 * category with its unread count. There are no defaults, so any list is null until it is set.
 */
package com.galdarix.smart.manufacture.entity;

import java.util.ArrayList;

public class MessageDataEntity {
    private ArrayList<MsgChildEntity> handleCategory;
    private ArrayList<MsgChildEntity> handledCategory;
    private ArrayList<MsgChildEntity> notifyCategory;

    public ArrayList<MsgChildEntity> getHandleCategory() {
        return handleCategory;
    }

    public void setHandleCategory(ArrayList<MsgChildEntity> handleCategory) {
        this.handleCategory = handleCategory;
    }

    public ArrayList<MsgChildEntity> getNotifyCategory() {
        return notifyCategory;
    }

    public void setNotifyCategory(ArrayList<MsgChildEntity> notifyCategory) {
        this.notifyCategory = notifyCategory;
    }

    public ArrayList<MsgChildEntity> getHandledCategory() {
        return handledCategory;
    }

    public void setHandledCategory(ArrayList<MsgChildEntity> handledCategory) {
        this.handledCategory = handledCategory;
    }
}
