/*
 * Single-method contract that each step of a RealInterceptionChain implements.
 */
package com.youku.playerservice;

/** A step of a chain around a player action: it may act, then go on with chain.proceed(), or stop it. */
public interface Interceptor<T> {
    void intercept(Chain<T> chain);
}
