/*
 * Registered through ShareService.setGroupShareListener; receives the whole ShareContent.
 */
package com.alipay.mobile.common.share;

/** The host's own sending of shares to an Alipay group (8192). */
public interface GroupShareListener {
    void shareMessage(ShareContent shareContent);
}
