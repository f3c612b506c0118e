/*
 * Registered through ShareService.setContactShareListener; both methods receive the whole
 * ShareContent, including extData.
 */
package com.alipay.mobile.common.share;

/** The host's own sending of shares to Alipay contacts (1024, 2048, 16384) and of SMS with extra data. */
public interface ContactShareListener {
    void shareMessage(ShareContent shareContent);

    void shareSMS(ShareContent shareContent);
}
