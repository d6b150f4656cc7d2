/*
 * Returns the given path string unchanged, with no filtering applied.
 */
package com.zenderen.utils.storage;

public class PathUtils {

    public static String filter(String s) {
        return s;
    }
}
