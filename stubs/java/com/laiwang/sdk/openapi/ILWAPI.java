// Stand-in for the Laiwang share SDK's API (see LWAPIFactory).
package com.laiwang.sdk.openapi;

import android.content.Context;

import com.laiwang.sdk.message.IILWMessage;

public interface ILWAPI {
    void registCallback(IILaiwangApiCallback callback);

    boolean isLWAppInstalled();

    boolean transactData(Context context, IILWMessage message, int requestCode);

    interface IILaiwangApiCallback {
        int onDisplay(String token);
    }
}
