/*
 * Declares an empty utility class with no fields or methods.
 */
package com.galdarix.smart.manufacture.silent.utils;

public class ConfigUtils {
}
