/*
 * Gives a collection's size safely for null, so callers can test for emptiness without checking
 * for null first.
 */
package com.mpaas.cdp.util;

import java.util.Collection;

public class CollectionUtils {

    /** The size of the collection; 0 for null. */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }
}
