package com.zenderen.utils.io;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * File helpers of the shared layer. The copy, delete and compare operations hand on to Apache
 * commons-io; fileExist and fileisDir take plain path strings.
 */
public final class FileUtils {

    /** False for a null or empty path. */
    public static boolean fileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** True when the path names an existing directory. */
    public static boolean fileisDir(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isDirectory();
    }

    public static void copyFile(File srcFile, File destFile) throws IOException {
        org.apache.commons.io.FileUtils.copyFile(srcFile, destFile);
    }

    public static void copyDirectory(File srcDir, File destDir) throws IOException {
        org.apache.commons.io.FileUtils.copyDirectory(srcDir, destDir);
    }

    public static void deleteDirectory(File directory) throws IOException {
        org.apache.commons.io.FileUtils.deleteDirectory(directory);
    }

    public static boolean deleteQuietly(File file) {
        return org.apache.commons.io.FileUtils.deleteQuietly(file);
    }

    public static boolean contentEquals(File file1, File file2) throws IOException {
        return org.apache.commons.io.FileUtils.contentEquals(file1, file2);
    }

    private FileUtils() {
    }
}
