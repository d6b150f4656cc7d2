package com.zenderen.utils.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stream helpers of the shared layer, handed on to Apache commons-io.
 */
public final class IOUtils {

    /** Reads the whole stream as UTF-8 text (the config files read with it are JSON). */
    public static String toString(InputStream input) throws IOException {
        return org.apache.commons.io.IOUtils.toString(input, StandardCharsets.UTF_8);
    }

    public static void closeQuietly(Closeable closeable) {
        org.apache.commons.io.IOUtils.closeQuietly(closeable);
    }

    private IOUtils() {
    }
}
