/*
 * Finds mounted storage volumes and reports storage sizes. The constructor reaches the platform
 * StorageManager by reflection and caches its volume-path and volume-state methods. It then reads
 * the first two volume paths and their states into public fields and fills pathlist through
 * getRealExpath. getRealExpath picks its source from what reflection found: the primary external
 * directory, the kernel mount table read by getExternalPath, or each reflected path whose state is
 * mounted. The static size helpers query StatFs and do not use that instance state.
 */
package com.zenderen.utils.storage;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemProperties;

import com.zenderen.utils.io.FilenameUtils;
import com.zenderen.utils.log.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class StorageUtils {
    private static final String TAG = "StorageUtils";
    /**
     * Holds the mounted volumes; getRealExpath appends to this same list and returns it.
     */
    public ArrayList<File> pathlist = new ArrayList<File>();
    public String[] paths = null;
    public String primaryPath = null;
    public String secondaryPath = null;
    public String primaryState = null;
    public String secondaryState = null;
    /**
     * Reflected handles to StorageManager methods; each stays null when its lookup fails, and
     * getRealExpath uses that to choose its source.
     */
    public Method mgetVolumePaths = null;
    public Method mgetVolumeState = null;
    public Method mgetVolumeList = null;
    public Class<?> mStorageManager = null;
    public Object storageManager = null;
    private final Context mContext;

    public StorageUtils(Context context) {
        mContext = context;
        try {
            // Class.forName only checks that the class exists; a failure leaves mStorageManager
            // null, so the reflection block below is skipped.
            mStorageManager = Class.forName("android.os.storage.StorageManager");
        } catch (ClassNotFoundException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        storageManager = mContext.getSystemService(Context.STORAGE_SERVICE);
        if (mStorageManager != null && storageManager != null) {
            try {
                // All three lookups and the reads share one try, so the first failure stops the
                // rest. With fewer than two paths, paths[1] throws and the error is logged;
                // secondaryPath and both states stay null while paths keeps the array.
                mgetVolumePaths = storageManager.getClass().getMethod("getVolumePaths");
                mgetVolumeList = storageManager.getClass().getMethod("getVolumeList");
                mgetVolumeState = storageManager.getClass().getMethod("getVolumeState", String.class);
                paths = (String[]) mgetVolumePaths.invoke(storageManager);
                primaryPath = paths[0];
                secondaryPath = paths[1];
                primaryState = (String) mgetVolumeState.invoke(storageManager, primaryPath);
                secondaryState = (String) mgetVolumeState.invoke(storageManager, secondaryPath);
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
        //如果为空就重新获取已挂载的存储路径。
        if (pathlist == null || pathlist.size() == 0) {
            // getRealExpath appends to pathlist and returns that same list, so this assignment
            // keeps the reference.
            pathlist = getRealExpath();
        }
    }

    public ArrayList<File> getRealExpath() {
        if (mContext != null) {
            // Without the service, the primary external directory is added without checking
            // whether it is mounted.
            if (mStorageManager == null || storageManager == null) {
                pathlist.add(Environment.getExternalStorageDirectory());
            } else {
                // When getVolumePaths is unavailable, mount points are parsed from the kernel
                // mount table, but only if primary external storage reports mounted.
                if (mgetVolumePaths == null) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        for (String path : getExternalPath()) {
                            pathlist.add(new File(path));
                        }
                    }
                } else if (mgetVolumeState == null) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        pathlist.add(Environment.getExternalStorageDirectory());
                    }
                }
                // paths stays null when the volume paths could not be read
                if (paths != null) {
                    // Each path is queried separately; a failing state call is logged and the loop
                    // goes on to the next path.
                    for (String path : paths) {
                        try {
                            if (mgetVolumeState.invoke(storageManager, path).equals(Environment.MEDIA_MOUNTED)) {
                                pathlist.add(new File(path));
                            }
                        } catch (Exception e) {
                            LogUtil.e(TAG, e.getMessage(), e);
                        }
                    }
                }
            }
        } else {
            // Returns null only when the instance holds no context.
            return null;
        }
        return pathlist;
    }

    public String checkEmmc() {
        return SystemProperties.get("persist.sys.emmc");
    }

    public String checkFuseGradient() {
        String str = SystemProperties.get("persist.sys.switch_storage");
        if (str != null) {
            // Only the text before the first comma is returned; for example "a,b" yields "a".
            String[] filenameSplit = str.split(",");
            return filenameSplit[0];
        }
        return null;
    }

    public ArrayList<String> getExternalPath() {
        ArrayList<String> mountPoints = new ArrayList<String>();
        BufferedReader bufferedReader = null;
        try {
            // /proc/mounts lists one mount per line as device, mount point, type, options and two
            // numbers, separated by spaces.
            File kernMountFile = new File(FilenameUtils.normalize("/proc/mounts"));
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(kernMountFile)));
            String extstorage = Environment.getDataDirectory().getAbsolutePath();
            String systemstorage = Environment.getRootDirectory().getAbsolutePath();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Skip non-vold external mount points
                if (line.startsWith("/dev") && !line.contains("/asec") && !line.contains("mmcblk") && !line.contains("loop") && line.contains("vold")) {
                    // Index 1 is the mount point. For "/dev/block/vold/public /mnt/media vfat rw 0
                    // 0" it is "/mnt/media", which is kept because it matches none of the excluded
                    // directories.
                    String[] lineElements = line.split(" ");
                    if (!lineElements[1].equals(extstorage) && !lineElements[1].equals(systemstorage) && !lineElements[1].equals("/cache") &&
                            !lineElements[1].equals("/persist") && !lineElements[1].equals("/preload")) {
                        mountPoints.add(PathUtils.filter(lineElements[1]));
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            // The reader is closed in finally so the file handle is released even when parsing
            // throws; whatever was collected before the error is still returned.
            if (bufferedReader != null)
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                }

        }

        LogUtil.d(TAG, "mountPoints.size::" + mountPoints.size());
        return mountPoints;
    }

    //total space for sdcard
    public static long getTotalSdcardSize(File sdcard) {
        String path = sdcard.getAbsolutePath();
        try {
            StatFs mySDFileStatus = new StatFs(path);

            int blockSize = mySDFileStatus.getBlockSize();
            int totalBlocks = mySDFileStatus.getBlockCount();

            // The cast makes the product long; in int arithmetic, 4096-byte blocks times 1,000,000
            // blocks (4,096,000,000) would overflow.
            return blockSize * ((long) totalBlocks);
        } catch (IllegalArgumentException e) {
            // StatFs rejects a path it cannot query with IllegalArgumentException, which is
            // reported here as a size of 0.
            LogUtil.e(TAG, e.getMessage(), e);
            return 0;
        }
    }

    //available space for sdcard
    public static long getAvailableSdcardSize(File sdcard) {
        String path = sdcard.getAbsolutePath();
        try {
            StatFs mySDFileStatus = new StatFs(path);

            int blockSize = mySDFileStatus.getBlockSize();
            int availableBlocks = mySDFileStatus.getAvailableBlocks();
            // Uses the same long arithmetic as the total, but counts only the blocks StatFs
            // reports as available.
            return blockSize * ((long) availableBlocks);
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            return 0;
        }
    }


    public static long getTotalDataStorageSize() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            // Both factors are already long, so the product does not wrap at the int limit.
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            return 0;
        }
    }

    public static long getAvailableDataStorageSize() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            return 0;
        }
    }

    public static long getUsedDataStorageSize() {
        // Each size reads the filesystem through its own StatFs call, so space changing between
        // the two calls shifts the result; a failure in either call counts as 0.
        return getTotalDataStorageSize() - getAvailableDataStorageSize();
    }


    public static long getUsedDataSDCardSize(File sdcard) {
        // Applies the same subtraction to the given volume; if its path is rejected, both sides
        // are 0 and the result is 0.
        return getTotalSdcardSize(sdcard) - getAvailableSdcardSize(sdcard);
    }
}
