/*
 * What an interceptor receives: the shared parameter and a way to continue.
 */
package com.youku.playerservice;

/** The rest of an interceptor chain, with the action's parameter. */
public interface Chain<T> {
    T getParam();

    void proceed();
}
