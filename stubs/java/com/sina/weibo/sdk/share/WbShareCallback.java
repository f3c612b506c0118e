// Stand-in for the Weibo SDK's receiver of the Weibo app's reply to a share.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
