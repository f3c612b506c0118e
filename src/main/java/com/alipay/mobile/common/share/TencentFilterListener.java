/*
 * Registered through ShareService.setTencentFilterListener; it sees only the type and the content.
 */
package com.alipay.mobile.common.share;

/** Lets the host stop a share (true) before it is sent. */
public interface TencentFilterListener {
    boolean isFilter(int shareType, ShareContent shareContent);
}
