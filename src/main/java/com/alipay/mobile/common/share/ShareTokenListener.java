/*
 * Registered through ShareService.setShareTokenListener; it also gets the biz and an extra bundle.
 */
package com.alipay.mobile.common.share;

import android.os.Bundle;

/** Lets the host take over a share (true): it sends it itself, e.g. as a share token. */
public interface ShareTokenListener {
    boolean isFilter(int shareType, ShareContent shareContent, String biz, Bundle extra);
}
