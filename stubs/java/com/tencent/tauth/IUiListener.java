// Stand-in for the Tencent SDK's receiver of QQ's reply to a share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
