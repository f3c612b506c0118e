/*
 * Unlike the standard library's Callable, call takes a key and declares no checked exception.
 */
package com.youku.playerservice.util.concurrent;

/** Answers a value for a key when asked (such as the user's tokens for a request). */
public interface Callable<T> {
    T call(String key);
}
