// Stand-in for the mobile framework's description of a module part (service, receiver, valve,
// micro-app): the class that the framework creates for it.
package com.alipay.mobile.framework;

public abstract class MicroDescription<T extends MicroDescription<T>> {

    private String mClassName;

    public String getClassName() {
        return mClassName;
    }

    public void setClassName(String className) {
        mClassName = className;
    }
}
