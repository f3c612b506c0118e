/*
 * A read-only message record: its subject, time, alert text, two flags, tags, body and the
 * category it belongs to.
 */
package com.galdarix.smart.manufacture.entity;

import java.util.List;

/**
 * One message of a category.
 */
public class CategoryDataEntity {
    private String id;
    private String subject;
    private String createTime;
    private String alerting;
    /**
     * handled and read default to false when the data omits them.
     */
    private boolean handled;
    private boolean read;
    /**
     * Null when the data has no tags, so callers check before iterating.
     */
    private List<String> tags;
    private String content;
    private CategoryEntity category;

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getAlerting() {
        return alerting;
    }

    public boolean isHandled() {
        return handled;
    }

    public boolean isRead() {
        return read;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getContent() {
        return content;
    }

    public CategoryEntity getCategory() {
        return category;
    }
}
