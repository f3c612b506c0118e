/*
 * Read-only fields. verified defaults to false when the answer omits it, so a missing flag reads
 * as not verified.
 */
package com.galdarix.smart.manufacture.entity;

/**
 * The server's answer to a face check; it goes back to the asking H5 page as JSON.
 */
public class FaceVerifyResult {
    private String loginName;
    private String userName;
    private boolean verified;

    public String getLoginName() {
        return loginName;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isVerified() {
        return verified;
    }
}
