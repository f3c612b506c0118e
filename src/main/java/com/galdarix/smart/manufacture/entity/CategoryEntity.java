/*
 * Read-only message category, identified by categoryId and carrying its display name and an alias
 * applet id.
 */
package com.galdarix.smart.manufacture.entity;

public class CategoryEntity {
    private String categoryId;
    private String categoryName;
    /**
     * The micro-app that opens this category's messages.
     */
    private String aliasAppletId;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getAliasAppletId() {
        return aliasAppletId;
    }
}
