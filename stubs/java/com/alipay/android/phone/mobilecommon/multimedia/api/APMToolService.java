// Stand-in for the multimedia SDK's tool service, written from its callers: a local file is offered
// to pages under a local id ("apml" and the path in URL-safe Base64), which decodes back to the path.
package com.alipay.android.phone.mobilecommon.multimedia.api;

import android.os.Bundle;
import android.util.Base64;

import com.alipay.mobile.framework.service.ext.ExternalService;

import java.nio.charset.StandardCharsets;

public class APMToolService extends ExternalService {
    private static final String PREFIX = "apml";
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    public String encodeToLocalId(String path) {
        return path == null ? null : PREFIX + Base64.encodeToString(path.getBytes(StandardCharsets.UTF_8), FLAGS);
    }

    /** The path of a local id, or null for anything else. */
    public String decodeToPath(String localId) {
        if (localId == null || !localId.startsWith(PREFIX)) {
            return null;
        }
        try {
            return new String(Base64.decode(localId.substring(PREFIX.length()), FLAGS), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle params) {
    }

    @Override
    protected void onDestroy(Bundle params) {
    }
}
