package com.zenderen.utils.io;

/**
 * Path-name helpers of the shared layer, handed on to Apache commons-io.
 */
public final class FilenameUtils {

    /** Removes double and single dot segments and doubled separators; null when a ".." climbs above the root. */
    public static String normalize(String filename) {
        return org.apache.commons.io.FilenameUtils.normalize(filename);
    }

    private FilenameUtils() {
    }
}
