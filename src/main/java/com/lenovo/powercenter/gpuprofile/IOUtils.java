/*
 * Plain java.io helpers for profile files: existence checks, listing with a FilenameFilter,
 * deletion and stream copies. copyFile and createFile open their streams through getInputStream
 * and getOutputStream and hand them to copyStream, which closes them. getOutputStream creates any
 * missing parent directories, so a copy can target a new folder.
 */
package com.lenovo.powercenter.gpuprofile;

import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class IOUtils {

    private static final String LOG_TAG = "ProfileCopy";

    public static boolean doesExist(String path) {
        return new File(path).exists();
    }

    /**
     * Creates or truncates the file at path and fills it from is. copyStream closes both streams,
     * and the finally block also closes fos if the copy never started.
     */
    public static void createFile(String path, InputStream is) throws IOException {
        FileOutputStream fos = null;

        try {
            fos = IOUtils.getOutputStream(path);
            copyStream(fos, is);
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * A failed delete is only logged and is not reported to the caller.
     */
    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        boolean ret = file.delete();
        LogUtil.d(LOG_TAG, "deleteFile delete file" + ret);
    }

    /**
     * Deletes each direct entry the filter accepts. A missing or unreadable directory makes the
     * listing null, which is treated as nothing to delete.
     */
    public static void deleteFilesInDirectory(String path, FilenameFilter filenameFilter) {
        try {
            File[] files = getListOfFiles(path, filenameFilter);

            if ((files != null) && (files.length > 0)) {
                for (File currentFile : files) {
                    boolean ret = currentFile.delete();
                    LogUtil.w(LOG_TAG, "deleteFilesInDirectory delete file " + ret);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when path is not a directory or cannot be read.
     */
    public static File[] getListOfFiles(String path, FilenameFilter filenameFilter) {
        File dir = new File(path);
        return dir.listFiles(filenameFilter);
    }

    /**
     * Takes target first, then src. Copies each accepted file of src into target under the same
     * name, and keeps going after a failure but returns false if any single copy threw. An empty
     * or missing src returns true.
     */
    public static boolean copyDir(String target, String src, FilenameFilter filter) {
        boolean ret = true;
        try {
            File[] files = getListOfFiles(src, filter);
            if ((files != null) && (files.length > 0)) {
                for (File file : files) {
                    try {
                        copyFile(target + File.separator + file.getName(), file.getAbsolutePath());
                    } catch (Exception e) {
                        ret = false;
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Takes target first, then src. If the output cannot be opened, the input is closed before the
     * exception is rethrown; otherwise copyStream closes both streams.
     */
    public static void copyFile(String target, String src) throws IOException {
        LogUtil.d(LOG_TAG, "copy [" + src + "] target [" + target + "]");
        InputStream fis = getInputStream(src);
        OutputStream fos;
        try {
            fos = getOutputStream(target);
        } catch (IOException e) {
            fis.close();
            throw e;
        }
        copyStream(fos, fis);
    }

    /**
     * Closes in, then out, whether or not the copy worked. A read or write error is printed and
     * passed to the caller, as are errors from closing.
     */
    public static void copyStream(OutputStream out, InputStream in) throws IOException {
        try {
            if (in != null) {
                try {
                    byte[] temp = new byte[4096];
                    int length;
                    // read returns -1 at the end of the stream. A read of 0 bytes writes an empty
                    // chunk and the loop continues.
                    while ((length = in.read(temp)) >= 0) {
                        out.write(temp, 0, length);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    public static InputStream  getInputStream(String path) throws FileNotFoundException {
        File file = new File(path);
        InputStream fis = new FileInputStream(file);
        return fis;
    }

    /**
     * Missing parent directories are created first. mkdirs returns false when they already exist,
     * and that result is only logged. An existing file at path is truncated.
     */
    public static FileOutputStream getOutputStream(String path) throws FileNotFoundException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            boolean ret = parent.mkdirs();
            LogUtil.d(LOG_TAG, "getOutputStream mkdirs " + ret);
        }

        FileOutputStream fos = new FileOutputStream(file);
        return fos;
    }

    /**
     * Returns bare names, not full paths. A missing directory gives an empty list.
     */
    public static List<String> listFiles(String path, FilenameFilter filter) {
        File dir = new File(path);
        List<String> ret = new ArrayList<>();

        try {
            File [] files = dir.listFiles(filter);
            if ((files != null) && (files.length > 0)) {
                for (File file : files) {
                    ret.add(file.getName());
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return ret;
    }
}
