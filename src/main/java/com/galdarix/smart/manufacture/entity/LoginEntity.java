/*
 * Login response data: the access token, the refresh token and the LoginUser to store.
 */
package com.galdarix.smart.manufacture.entity;

public class LoginEntity {
    private String token;
    private String refreshToken;
    private LoginUser loginUser;

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public LoginUser getLoginUser() {
        return loginUser;
    }
}
