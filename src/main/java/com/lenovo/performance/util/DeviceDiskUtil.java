/*
 * Reports byte sizes of the data partition and of external storage volumes by multiplying StatFs
 * block size by block counts; used space is total minus available. External volumes come from a
 * /proc/mounts scan for vold-backed devices, skipping system, data and a few fixed mount points,
 * and the multi-volume totals sum over that scan. getRealExpath instead asks the storage service,
 * through reflected getVolumePaths and getVolumeState, which volumes are mounted. When those are
 * unavailable it falls back to the mounts scan or the primary external directory. Errors are
 * printed and counted as zero or skipped rather than thrown, except that getRealExpath can return
 * null.
 */
package com.lenovo.performance.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.zenderen.utils.io.FilenameUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.storage.PathUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 获取手机上的某些磁盘空间大小
 */
public class DeviceDiskUtil {

    private DeviceDiskUtil() {
    }

    /**
     * 获取data存储的总空间  
     *
     * @return 字节数
     */
    public static long getTotalDataStorageSize() {
        // Multiplying as long avoids int overflow: 4096-byte blocks times 8,000,000 blocks is
        // 32,768,000,000 bytes, far beyond the int maximum of 2,147,483,647; a path StatFs rejects
        // yields 0.
        long totalSize = 0L;
        File file = Environment.getDataDirectory();
        try {
            StatFs statFs = new StatFs(file.getPath());           
            int blockSize = statFs.getBlockSize();
            int totalBlocks = statFs.getBlockCount();
            totalSize = (long) blockSize * (long) totalBlocks;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return totalSize;
    }

    /**
     * 获取data存储可用的总空间
     *
     * @return 字节数
     */
    public static long getAvailableDataStorageSize() {
        long totalAvailable = 0L;
        File file = Environment.getDataDirectory();
        try {
            StatFs statFs = new StatFs(file.getPath());        
            int blockSize = statFs.getBlockSize();
            // Available blocks are the free blocks StatFs reports as usable by ordinary apps,
            // which can be fewer than all free blocks.
            int availableBlocks = statFs.getAvailableBlocks();
            totalAvailable = (long) blockSize * (long) availableBlocks;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return totalAvailable;
    }

    /**
     * 获取已经使用的data空间
     *
     * @return 字节数
     */
    public static long getUsedDataStorageSize() {
        long totalUsedSize  = 0L;
        // Each term runs its own StatFs query and a failed query counts as 0; total 32 GB and
        // available 10 GB give 22 GB.
        totalUsedSize = getTotalDataStorageSize() - getAvailableDataStorageSize();

        return totalUsedSize;
    }

    /**
     * 获取所有的 sdcard的总空间大小
     * @return 字节数
     */
    public static long getTotalSdcardStorageSize() {
        // Sums every volume from the /proc/mounts scan; a path StatFs rejects is skipped, and
        // finding no volumes gives 0.
        ArrayList<String> pathList = getExternalPath();
        long totalSize = 0L;
        if (pathList != null) {
            for (String path : pathList) {
                try {
                    StatFs statFs = new StatFs(path);                
                    int blockSize = statFs.getBlockSize();
                    int totalBlocks = statFs.getBlockCount();
                    totalSize += (long) blockSize * (long) totalBlocks;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    continue;
                }

            }
        }
        return totalSize;
    }

    /**
     * 获取 路径的总空间大小
     * @param file 路径
     * @return 字节数
     */
    public static long getTotalSdcardSize(File file) {
        // Size of the whole file system holding the given path, not of the path's own contents; a
        // rejected path yields 0.
        long size = 0L;
        String path = file.getAbsolutePath();
        if (path != null) {
            try {
                StatFs statFs = new StatFs(path);
                int blockSize = statFs.getBlockSize();
                int totalBlocks = statFs.getBlockCount();
                size += (long) blockSize * (long) totalBlocks;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return size;

    }

     /**
     * 获取 路径的剩余空间大小
     * @param file 路径
     * @return 字节数
     */
    public static long getAvailableSdcardSize(File file) {
        // Same as getTotalSdcardSize but counts the available blocks.
        long size = 0L;
        String path = file.getAbsolutePath();
        if (path != null) {
            try {
                StatFs statFs = new StatFs(path);
                int blockSize = statFs.getBlockSize();
                int totalBlocks = statFs.getAvailableBlocks();
                size += (long) blockSize * (long) totalBlocks;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return size;

    }

    /**
     * 获取sdcard 可用的总空间
     * @return 字节数
     */

    public static long getAvailableSdcardStorageSize() {
        // Mirrors getTotalSdcardStorageSize, summing available blocks over the same path list.
        long totalAvailable = 0L;
        ArrayList<String> pathList = getExternalPath();

        if (pathList != null) {
            for (String path : pathList) {
                try {
                    StatFs statFs = new StatFs(path);                
                    int blockSize = statFs.getBlockSize();
                    int availableBlocks = statFs.getAvailableBlocks();
                    totalAvailable += (long) blockSize * (long) availableBlocks;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    continue;
                }

            }
        }

        return totalAvailable;
    }

        /**
     * 获取sdcard使用的总空间大小
     * @return 字节数
     */

    public static long getUsedSdcardStorageSize() {
        long totalUsedSize = 0;
        // Each term rescans /proc/mounts and queries StatFs on its own, so the two sums are taken
        // at slightly different moments.
        totalUsedSize = getTotalSdcardStorageSize() - getAvailableSdcardStorageSize();
        return totalUsedSize;
    }

    /**
     * Each /proc/mounts line holds the device, mount point, file system type and options separated
     * by spaces, so items[1] is the mount point; a line is kept only if it starts with /dev,
     * mentions vold and contains none of /asec, mmcblk or loop. Example: "/dev/block/vold/8:1
     * /storage/usb vfat rw 0 0" passes and adds /storage/usb after PathUtils.filter.
     */
    public static ArrayList<String> getExternalPath() {
        ArrayList<String> externalPath = new ArrayList<String>();

        BufferedReader bufferedReader = null;

        try {
            File file = new File(FilenameUtils.normalize("/proc/mounts"));
            bufferedReader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(file)));
            String mDataPath = Environment.getDataDirectory()
                    .getAbsolutePath();
            String mRootPath = Environment.getRootDirectory()
                    .getAbsolutePath();
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
               
                if (line.startsWith("/dev") && !line.contains("/asec") 
                        && line.contains("vold")&&!line.contains("mmcblk")&&!line.contains("loop")) {

                    String[] items = line.split(" ");

                    // Skips the system and data directories and three fixed mount points even when
                    // they pass the device filters.
                    if (items[1].equals(mRootPath)
                            || items[1].equals(mDataPath)
                            || items[1].equals("/cache")
                            || items[1].equals("/persist")
                            || items[1].equals("/preload"))
                        continue;
                   
                    externalPath.add(PathUtils.filter(items[1]));
                }
            }
        } catch (Exception e) {
            // Any failure, including a line too short for items[1], ends the scan, but paths found
            // before it are still returned and the reader is closed in finally.
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return externalPath;
    }
    /**
     * Returns the roots of mounted storage volumes. If getVolumePaths is missing it uses the
     * /proc/mounts scan; if only getVolumeState is missing it uses the primary external directory,
     * each only when primary storage is mounted. It returns null for a null context or an
     * unreadable path list, so callers must handle null as well as an empty list.
     */
    public static ArrayList<File> getRealExpath(Context context) {

        ArrayList<File> list = new ArrayList<File>();

        Class<?> mStorageManager = null;
        try {
            mStorageManager = Class.forName("android.os.storage.StorageManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        LogUtil.d("yhh", "mStorageManager = " + mStorageManager);
        if (context == null)
            return null;
        Object mStorageService = context.getSystemService(Context.STORAGE_SERVICE);
        // 通过反射获取StorageManager中的方法
        if (mStorageManager != null && mStorageService != null) {

            Method getVolumePathsMethod = null;
            Method mGetVolumeStateMethod = null;
            try {
                // Looked up on the service object's runtime class; if getVolumePaths is missing
                // the exception skips the getVolumeState lookup, so both stay null and the first
                // fallback applies.
                getVolumePathsMethod = mStorageService.getClass().getMethod(
                        "getVolumePaths");
                mGetVolumeStateMethod = mStorageService.getClass().getMethod(
                        "getVolumeState", String.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

            if (getVolumePathsMethod == null) {
                LogUtil.d("yhh", "getVolumePaths not found");
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    ArrayList<String> externallist = getExternalPath();
                    for (int i = 0; i < externallist.size(); i++) {
                        list.add(new File(externallist.get(i)));
                    }
                }

                return list;
            }

            if (mGetVolumeStateMethod == null) {
                LogUtil.d("yhh", "getVolumeState not found");
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    list.add(Environment.getExternalStorageDirectory());
                }
                return list;
            }
            // 调用getVolumePaths()方法
            String[] paths = null;
            try {
                paths = (String[]) getVolumePathsMethod.invoke(mStorageService);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

            // Also null when the invoke above threw, since those exceptions are only printed.
            if (paths == null)
                return null;
            for (int i = 0; i < paths.length; i++) {
                LogUtil.d("yhh", "path [ " + i + "]= " + paths[i]);
                try {
                    // Calling equals on the literal means a null or non-string state simply fails
                    // to match and that path is left out.
                    if ("mounted".equals(mGetVolumeStateMethod.invoke(
                            mStorageService, paths[i]))) {
                        list.add(new File(paths[i]));
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Reached when the StorageManager class or the storage service is unavailable.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                list.add(Environment.getExternalStorageDirectory());
            }
        }

        return list;
    
    }

}
