/*
 * Compares strings safely for null: two nulls are equal, and a null and a non-null are not.
 */
package com.mpaas.cdp.util;

public class StringUtils {

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
