// Stand-in for the mobile framework's service description: the interface that callers look the
// service up by, and the class that implements it (created on first lookup when lazy).
package com.alipay.mobile.framework.service;

import com.alipay.mobile.framework.MicroDescription;

public class ServiceDescription extends MicroDescription<ServiceDescription> {

    private String mInterfaceClass;
    private boolean mLazy = true;

    public String getInterfaceClass() {
        return mInterfaceClass;
    }

    public void setInterfaceClass(String interfaceClass) {
        mInterfaceClass = interfaceClass;
    }

    public boolean isLazy() {
        return mLazy;
    }

    public void setLazy(boolean lazy) {
        mLazy = lazy;
    }
}
