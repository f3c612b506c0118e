/*
 * Mutable pair of a title and an int image resource id; the getters and setters neither check nor
 * change either value.
 */
package com.galdarix.smart.manufacture.entity;

public class MsgHeaderEntity {
    private String title;
    /**
     * Defaults to 0 until setImgResId is called.
     */
    private int imgResId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getImgResId() {
        return imgResId;
    }

    public void setImgResId(int imgResId) {
        this.imgResId = imgResId;
    }
}
