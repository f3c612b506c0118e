/*
 * Immutable chain node: each proceed builds a new node one index further on, sharing the same list
 * and parameter.
 */
package com.youku.playerservice;

import java.util.List;

/** Runs the interceptors in order from index; each goes on to the next by proceeding. */
public class RealInterceptionChain<T> implements Chain<T> {
    private final List<Interceptor<T>> interceptors;
    private final int index;
    private final T param;

    public RealInterceptionChain(List<Interceptor<T>> interceptors) {
        // The one-argument form starts at index 0 with a null parameter.
        this(interceptors, 0, null);
    }

    public RealInterceptionChain(List<Interceptor<T>> interceptors, int index, T param) {
        this.interceptors = interceptors;
        this.index = index;
        this.param = param;
    }

    @Override
    public T getParam() {
        return param;
    }

    @Override
    public void proceed() {
        // Past the last interceptor proceed does nothing. For example, with two interceptors, node
        // 0 calls the first with node 1, node 1 calls the second with node 2, and node 2 stops.
        if (index < interceptors.size()) {
            interceptors.get(index).intercept(new RealInterceptionChain<T>(interceptors, index + 1, param));
        }
    }
}
