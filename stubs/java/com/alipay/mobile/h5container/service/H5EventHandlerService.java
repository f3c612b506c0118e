// Stand-in for the H5 container's event service of a tiny-app process, which hands out IPC proxies
// to the main process. This app runs no such process, so the host registers none.
package com.alipay.mobile.h5container.service;

import com.alipay.mobile.framework.service.ext.ExternalService;

public abstract class H5EventHandlerService extends ExternalService {
    public abstract <T> T getIpcProxy(Class<T> cls);
}
