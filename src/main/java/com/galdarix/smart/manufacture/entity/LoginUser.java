/*
 * Room entity whose rows are keyed by loginName. userName and avatarUrl are plain columns.
 */
package com.galdarix.smart.manufacture.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The logged-in user, kept in Room (one row at a time) and handed to H5 pages as JSON.
 */
@Entity(tableName = "login_user")
public class LoginUser {
    @PrimaryKey
    @NonNull
    private String loginName = "";
    private String userName;
    private String avatarUrl;

    @NonNull
    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(@NonNull String loginName) {
        this.loginName = loginName;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Room uses these setters to fill the private fields when it reads a row.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
