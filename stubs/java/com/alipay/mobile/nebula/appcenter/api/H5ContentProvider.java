// Stand-in for the H5 container's content provider: the listener of a resource's response.
package com.alipay.mobile.nebula.appcenter.api;

import android.webkit.WebResourceResponse;

public interface H5ContentProvider {

    interface ResponseListen {
        void onGetResponse(WebResourceResponse response);
    }
}
