package com.galdarix.smart.manufacture.entity;

public class MsgChildEntity {
    private CategoryEntity category;
    private int unreadCount;

    public CategoryEntity getCategory() {
        return category;
    }

    public void setCategory(CategoryEntity category) {
        this.category = category;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
