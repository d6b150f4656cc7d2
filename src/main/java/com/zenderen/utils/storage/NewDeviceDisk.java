/*
 * Reports capacity figures for internal storage and for external or removable storage volumes,
 * along with the volume paths and per-user mounts those figures come from. On newer platforms,
 * internal total and free space come first from StorageStatsManager through reflected
 * StorageManager calls. Otherwise they come from StatFs on volume paths, or from sizes summed out
 * of /proc/partitions after a device-model and partition-name check picks a parsing rule. External
 * figures sum StatFs results over mount points filtered out of /proc/mounts. Volume paths come
 * from reflected StorageManager methods, falling back step by step to /proc/mounts or the primary
 * external directory when a method is missing.
 */
package com.zenderen.utils.storage;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.UserInfo;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StatFs;
import android.os.UserManager;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.zenderen.utils.io.FilenameUtils;
import com.zenderen.utils.log.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 实现读取 存储卡rom信息（包括内置sd卡，外置sd卡，emmc等）..
 */
public class NewDeviceDisk {

    /**
     * Read by getSize_1, getSize_2 and fsType, each of which opens and scans it afresh.
     */
    private static final String PATH = "/proc/partitions";
    /**
     * Volume id handed to the reflected findVolumeById in both framework size methods.
     */
    public static final String ID_PRIVATE_INTERNAL = "private";
    public static final String ID_EMULATED_INTERNAL = "emulated";

    /**
     * Only static members are used, so no instance of the outer class is needed.
     */
    private NewDeviceDisk() {

    }

    /**
     * Holds the log tag, the flags passed to getSize, and the codes and substrings that fsType
     * uses.
     */
    public class Constant{
        public static final String TAG = "NewDeviceDisk";

        private static final String USERDATA_SIZE="2";
        /**
         * ROM_SIZE_1 makes getSize use getSize_1, and ROM_SIZE_2 makes it use getSize_2.
         */
        private static final String ROM_SIZE_1="0";
        public static final String ROM_SIZE_2="1";

        /**
         * fsType returns one of these codes, or 0; isZui_mmc and isZui_ufs compare its result
         * against them.
         */
        private static final int UFS_CODE = 1;
        private static final int MMC_CODE = 2;
        /**
         * Matched by plain substring, so the mmc test must come first in fsType or an mmc line
         * could also be claimed by this one.
         */
        private static final String UFS_STRING = "sd";
        private static final String MMC_STRING = "mmc";
    }

    /**
     * 获取内部存储卡最大可用容量
     */
    public static long getAvailableDataStorageSize(Context context) {
        long result = 0;
        // On O and later the framework value is used unless it is 0. A 0 covers both a failed
        // reflective lookup and a full volume, and either way the StatFs route below is tried.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            result = getFreeSizeByFramework(context);
            if (result != 0) return result;
        }
        File path = null;
        ArrayList<File> result_list = new ArrayList<File>();
        // An empty path list leaves result at 0, which is then returned.
        result_list = getRealExpathByUserId(context);
        // 只保留最后一个路径的可用容量
        for (File file : result_list) {
            path = file;
            // A path that StatFs rejects with IllegalArgumentException leaves result at the
            // previous path's value. Example: path A with 4096-byte blocks and 10 free, then path
            // B failing, gives 40960.
            try {
                StatFs fs = new StatFs(path.getPath());
                long count = fs.getBlockSizeLong();
                long size = fs.getAvailableBlocksLong();
                result = count * size;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * 获取真实的内部存储卡总容量(8.0之前只提供新的内置flash大小)
     */
    public static long getTotalDataStorageSize(Context context) {
        long result = 0l;
        // Unlike the free-size method, a 0 from the framework is returned as it is on O and later,
        // with no fallback.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
           return  result = getTotalSizeByFramework(context);
        }
        // The mmc test runs before the ufs test, and each calls fsType, so /proc/partitions can be
        // read twice before the StatFs fallback is reached.
        if (NewDeviceDisk.isZui_mmc()) {
            LogUtil.d(Constant.TAG, "fs is mmc fs");
            return result = getSize(Constant.ROM_SIZE_1);
        } else if (NewDeviceDisk.isZui_ufs()) {
            LogUtil.d(Constant.TAG, "fs is ufs fs");
            return result = getSize(Constant.ROM_SIZE_2);
        } else {
            LogUtil.d(Constant.TAG, "fs is unknown fs");
            // Neither partition rule applies, so the StatFs total of the data directory is used
            // instead.
            result = getTotalUserDataStorageSize();
            return result;
        }
    }

    /**
     * 8.0以上获取总容量
     */
    private static Long getTotalSizeByFramework(Context context) {
        // Resolves the private internal volume by id with the reflected findVolumeById, reads its
        // filesystem UUID string through getFsUuid, and turns it into a UUID with the reflected
        // convert. It then asks StorageStatsManager for total bytes. Any exception along the
        // chain, including a missing method or a null volume, is logged and yields 0.
        try {
            StorageStatsManager manager = context.getSystemService(StorageStatsManager.class);
            StorageManager storageManager = context.getSystemService(StorageManager.class);
            Method findVolumeById = storageManager.getClass().getMethod("findVolumeById",String.class);
            Method convert = storageManager.getClass().getMethod("convert",String.class);
            LogUtil.d("refelct","findVolumeById");
            Object o=findVolumeById.invoke(storageManager, ID_PRIVATE_INTERNAL);
            LogUtil.d("refelct","o="+o);
            Method getFsUuid = o.getClass().getMethod("getFsUuid");
            LogUtil.d("refelct","getFsUuid");
            String uuid= (String) getFsUuid.invoke(o);
            LogUtil.d("refelct","uuid="+uuid);
            long total = manager.getTotalBytes( (UUID) convert.invoke(storageManager,uuid));
            LogUtil.d("refelct","total="+total);
            // The boxed Long is unboxed by getTotalDataStorageSize, the only caller.
            return total;
        } catch (Exception e) {
            LogUtil.d("refelct","e="+e.getMessage());
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * 8.0以上 获取可用容量
     */
    private static Long getFreeSizeByFramework(Context context) {
        // Same reflective chain as getTotalSizeByFramework; only the last StorageStatsManager call
        // differs, asking for free bytes. A failure yields 0, which sends
        // getAvailableDataStorageSize to its StatFs fallback.
        try {
            StorageStatsManager manager = context.getSystemService(StorageStatsManager.class);
            StorageManager storageManager = context.getSystemService(StorageManager.class);
            Method findVolumeById = storageManager.getClass().getMethod("findVolumeById",String.class);
            Method convert = storageManager.getClass().getMethod("convert",String.class);
            LogUtil.d("refelct","findVolumeById");
            Object o=findVolumeById.invoke(storageManager, ID_PRIVATE_INTERNAL);
            LogUtil.d("refelct","o="+o);
            Method getFsUuid = o.getClass().getMethod("getFsUuid");
            LogUtil.d("refelct","getFsUuid");
            String uuid= (String) getFsUuid.invoke(o);
            LogUtil.d("refelct","uuid="+uuid);
            long free = manager.getFreeBytes( (UUID) convert.invoke(storageManager,uuid));
            LogUtil.d("refelct","free="+free);
            return free;
        } catch (Exception e) {
            LogUtil.d("refelct","e="+e.getMessage());
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * 从/proc/partition判断主分区的大小，来做为rom大小
     *
     * @return 判断获取到的主分区rom大小
     */
    private static long getSize_1() {
        // Finds the first line with exactly four whitespace-separated fields whose first field is
        // 179 and second is 0, and returns its third field times 1024. Example: "179 0 1000 name"
        // gives 1,024,000.
        Long rom = 0l;
        File file = new File(PATH);
        BufferedReader br = null;
        FileReader fr = null;
        try {
            fr = new FileReader(file);
            br = new BufferedReader(fr);
            String line = br.readLine();
            while (line != null) {
                // contains is only a cheap prefilter; the exact field comparison happens below.
                if (line.contains("179")) {
                    line = line.trim();
                    String[] ss = line.split("\\s+");
                    // The header line and any line with another field count are skipped.
                    if (ss.length != 4) {
                        line = br.readLine();
                        continue;
                    }
                    String a = ss[0];
                    String b = ss[1];
                    if (a.equals("179") && b.equals("0")) {
                        // A non-numeric third field throws NumberFormatException, which none of
                        // the catch blocks handle, so it reaches the caller.
                        rom = Long.valueOf(ss[2]) * 1024L;
                        // Only the first matching line counts; later lines with the same fields
                        // are not read.
                        break;
                    }
                }
                line = br.readLine();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtil.i(Constant.TAG,  "for mmc get new rom size = " + rom);
        // Stays 0 when the file can't be opened or no line matches.
        return rom;
    }

    /**
     * 从/proc/partition判断主分区的大小，来做为rom大小
     *
     * @return 判断获取到的主分区rom大小
     */
    private static long getSize_2() {
        // Unlike getSize_1, this adds up every matching line instead of stopping at the first one.
        Long rom = 0l;
        File file = new File(PATH);

        BufferedReader br = null;
        FileReader fr = null;
        try {
            fr = new FileReader(file);
            br = new BufferedReader(fr);
            String line = br.readLine();
            while (line != null) {
                // contains("8") lets through many lines, such as any size containing the digit 8;
                // only the exact field test below decides.
                if (line.contains("8")) {
                    line = line.trim();
                    String[] ss = line.split("\\s+");
                    if (ss.length != 4) {
                        line = br.readLine();
                        continue;
                    }
                    String a = ss[0];
                    String b = ss[1];
                    // Example: "8 0 100 a" and "8 16 200 b" give (100 + 200) × 1024 = 307200,
                    // while "8 1 50 a1" is ignored because isMainPartitions rejects "1".
                    if (a.equals("8") && isMainPartitions(b)) {
                        rom += Long.valueOf(ss[2]) * 1024L;
                    }
                }
                line = br.readLine();

            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtil.i(Constant.TAG, "for ufs get new rom size = " + rom);
        return rom;
    }

    /**
     * 返回机身实际rom
     */
    private static Long getSize(String flag) {
        // Selects the parser by flag: "0" goes to getSize_1, any flag ending in "1" goes to
        // getSize_2, and anything else returns 0.
        Long rom = 0l;
        if (flag.equals("0")) {
            rom = getSize_1();
        } else if (flag.endsWith("1")) {
            rom = getSize_2();
        }
        return rom;
    }

    /**
     * 获取扩展存储卡最大可用容量
     */
    public static long getAvailableSdcardStorageSize() {
        // Adds available bytes over every mount point from getExternalPath. A point that StatFs
        // rejects contributes nothing, and no mounts gives 0.
        long result = 0;
        StatFs sf = null;
        ArrayList<String> result_list = new ArrayList<String>();
        // 获取各个扩展存储分区的路径
        result_list = getExternalPath();
        if (result_list != null) {
            for (String tempPath : result_list) {
                try {
                    sf = new StatFs(tempPath);
                    // The int block size is widened to long before multiplying: 4096 × 1,000,000
                    // blocks = 4,096,000,000, which is beyond int range.
                    int count = sf.getBlockSize();
                    long size = sf.getAvailableBlocks();
                    result += (long) count * size;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 获取扩展存储卡已用容量
     */
    public static long getUsedSdcardStorageSize() {
        // Each of the two calls rereads /proc/mounts and runs StatFs again, so the two figures
        // come from separate passes.
        return getTotalSdcardStorageSize() - getAvailableSdcardStorageSize();
    }

    /**
     * 获取真实的内部存储卡路径
     */
    public static ArrayList<File> getRealExpath(Context context) {
        // Tries three sources in order. First, reflected getVolumePaths plus getVolumeState,
        // keeping paths whose state is "mounted". If getVolumePaths is missing, it uses the
        // /proc/mounts paths. If only getVolumeState is missing, it uses the primary external
        // directory.
        ArrayList<File> result_list = new ArrayList<File>();
        Class<?> mStorageManager = null;
        Method method_getVolumePaths = null;
        Object realstorage = null;
        try {
            mStorageManager = Class.forName("android.os.storage.StorageManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        LogUtil.d(Constant.TAG, "mStorageManager = " + mStorageManager);
        Method mgetState = null;
        if (context != null) {
            realstorage = context.getSystemService(Context.STORAGE_SERVICE);
            if ((mStorageManager != null) && (realstorage != null)) {
                try {
                    // Both lookups share one try, so a missing getVolumePaths skips the
                    // getVolumeState lookup too; the null checks below are ordered to match.
                    method_getVolumePaths = realstorage.getClass().getMethod("getVolumePaths");
                    mgetState = realstorage.getClass().getMethod("getVolumeState", new Class[] {
                        String.class
                    });
                } catch (NoSuchMethodException e) {
                    LogUtil.e(Constant.TAG, e.getMessage());
                }
                if (method_getVolumePaths == null) {
                    LogUtil.d(Constant.TAG, "getVolumePaths not found");
                    // The fallbacks add paths only while primary external storage reports
                    // MEDIA_MOUNTED; otherwise the empty list is returned.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        ArrayList<String> result_getExternalPath = getExternalPath();
                        for (int i = 0; i < result_getExternalPath.size(); i++) {
                            result_list.add(new File(result_getExternalPath.get(i)));
                        }
                    }
                    return result_list;
                }

                if (mgetState == null) {
                    LogUtil.d(Constant.TAG, "getVolumeState not found");
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        result_list.add(Environment.getExternalStorageDirectory());
                    }
                    return result_list;
                }

                String[] paths = null;
                try {
                    paths = (String[]) method_getVolumePaths.invoke(realstorage);
                } catch (IllegalArgumentException e1) {
                    LogUtil.e(Constant.TAG, e1.getMessage());
                } catch (IllegalAccessException e1) {
                    LogUtil.e(Constant.TAG, e1.getMessage());
                } catch (InvocationTargetException e1) {
                    LogUtil.e(Constant.TAG, e1.getMessage());
                }
                // paths stays null when the reflective call throws, which gives an empty list.
                if (paths == null) {
                    return result_list;
                }
                for (int i = 0; i < paths.length; i++) {
                    LogUtil.d(Constant.TAG, "path [ " + i + "]= " + paths[i]);
                    try {
                        // States are compared as strings against "mounted". A path whose state
                        // call throws is logged and left out.
                        if (mgetState.invoke(realstorage, paths[i]).equals("mounted")) {
                            result_list.add(new File(paths[i]));
                        }
                    } catch (IllegalArgumentException e) {
                        LogUtil.e(Constant.TAG, e.getMessage());
                    } catch (IllegalAccessException e) {
                        LogUtil.e(Constant.TAG, e.getMessage());
                    } catch (InvocationTargetException e) {
                        LogUtil.e(Constant.TAG, e.getMessage());
                    }
                }
            } else {
                // Reached when the StorageManager class can't be loaded or the storage service is
                // null.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    result_list.add(Environment.getExternalStorageDirectory());
                }
            }

            return result_list;
        }
        return result_list;
    }

    /**
     * Like getRealExpath, but where getVolumeList(int, int) exists it gathers mounted volumes for
     * every user. Returns an empty list when the context is null or the path lookup throws.
     */
    public static ArrayList<File> getRealExpathByUserId(Context context) {
        ArrayList<File> result_list = new ArrayList<File>();
        Class<?> mStorageManager = null;
        Method method_getVolumePaths = null;
        Method mgetVolumeList = null;
        Object realstorage = null;
        try {
            mStorageManager = Class.forName("android.os.storage.StorageManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        LogUtil.d("getRealExpathByUserId", "mStorageManager = " + mStorageManager);
        Method mgetState = null;
        List<String> pathlist = new ArrayList<String>();
        if (context != null) {
            realstorage = context.getSystemService(Context.STORAGE_SERVICE);
            if ((mStorageManager != null) && (realstorage != null)) {
                try {
                    method_getVolumePaths = realstorage.getClass().getMethod("getVolumePaths");
                    mgetState = realstorage.getClass().getMethod("getVolumeState", new Class[] {
                        String.class
                    });
                    // Looked up last in the same try. If it is absent, getVolumePaths and
                    // getVolumeState are already set, so the code below falls back to
                    // getVolumePaths.
                    mgetVolumeList = realstorage.getClass().getMethod("getVolumeList", int.class, int.class);
                    if (mgetVolumeList == null)
                        LogUtil.d("getRealExpathByUserId", "getVolumeList not found");
                    else
                        LogUtil.d("getRealExpathByUserId", "getVolumeList  found");
                } catch (NoSuchMethodException e) {
                    LogUtil.e("getRealExpathByUserId", e.getMessage(), e);
                }
                if (method_getVolumePaths == null) {
                    LogUtil.d("getRealExpathByUserId", "getVolumePaths not found");
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        ArrayList<String> result_getExternalPath = getExternalPath();
                        for (int i = 0; i < result_getExternalPath.size(); i++) {
                            result_list.add(new File(result_getExternalPath.get(i)));
                        }
                    }
                    return result_list;
                }

                if (mgetState == null) {
                    LogUtil.d("getRealExpathByUserId", "getVolumeState not found");
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        result_list.add(Environment.getExternalStorageDirectory());
                    }
                    return result_list;
                }

                String[] paths = null;
                try {
                    // Each user's volumes are queried in turn and every MEDIA_MOUNTED path is
                    // appended without removing repeats. Example: two users who both see one
                    // mounted volume at the same path yield a two-element array.
                    if (mgetVolumeList != null) {
                        LogUtil.d("getRealExpathByUserId", "mgetVolumeList!=null");
                        UserManager um = UserManager.get(context);
                        List<UserInfo> users = um.getUsers();
                        for (UserInfo userinfo : users) {
                            LogUtil.d("getRealExpathByUserId", "Userinfo＝" + new Integer(userinfo.id));
                            // getVolumeList(int, int) is static, the receiver is ignored
                            StorageVolume[] storageVolumes = (StorageVolume[]) mgetVolumeList.invoke(
                                mStorageManager, new Integer(userinfo.id), new Integer(0));
                            for (int i = 0; i < storageVolumes.length; i++) {
                                if (storageVolumes[i].getState().equals(Environment.MEDIA_MOUNTED)) {
                                    pathlist.add(storageVolumes[i].getPath());
                                }
                                LogUtil.d("getRealExpathByUserId", "storageVolumes[" + i + "].getPath()＝"
                                                                   + storageVolumes[i].getPath());
                            }
                        }

                        // Copying into an array lets both branches feed the same loop below.
                        paths = new String[pathlist.size()];
                        for (int i = 0; i < pathlist.size(); i++) {
                            paths[i] = pathlist.get(i);
                        }
                    } else {
                        // Without the per-user method, paths come from getVolumePaths with no
                        // state filter.
                        paths = (String[]) method_getVolumePaths.invoke(realstorage);
                    }
                } catch (IllegalArgumentException e1) {
                    LogUtil.e("getRealExpathByUserId", e1.getMessage(), e1);
                } catch (IllegalAccessException e1) {
                    LogUtil.e("getRealExpathByUserId", e1.getMessage(), e1);
                } catch (InvocationTargetException e1) {
                    LogUtil.e("getRealExpathByUserId", e1.getMessage(), e1);
                }
                if (paths == null) {
                    return result_list;
                }

                for (int i = 0; i < paths.length; i++) {
                    LogUtil.d("getRealExpathByUserId", "path [ " + i + "]= " + paths[i]);
                    try {
                        // getVolumeState is called here only for the log message. The path is
                        // added whatever its state, but if that call throws, the add is skipped.
                        LogUtil.d("getRealExpathByUserId",
                            "mgetState.invoke(realstorage, paths[i])= " + mgetState.invoke(realstorage, paths[i]));
                        result_list.add(new File(paths[i]));
                    } catch (IllegalArgumentException e) {
                        LogUtil.e("getRealExpathByUserId", e.getMessage());
                    } catch (IllegalAccessException e) {
                        LogUtil.e("getRealExpathByUserId", e.getMessage());
                    } catch (InvocationTargetException e) {
                        LogUtil.e("getRealExpathByUserId", e.getMessage());
                    }
                }
            } else {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    result_list.add(Environment.getExternalStorageDirectory());
                }
            }

            return result_list;
        }
        return result_list;
    }

    /**
     * Maps each user id to the paths of that user's MEDIA_MOUNTED volumes, using reflected
     * getVolumeList(int, int). A user with no mounted volume maps to an empty list. The map is
     * empty when the context is null or the class, service or method is missing.
     */
    public static Map<Integer, List<String>> getRealUserAndPath(Context context) {
        Map<Integer, List<String>> result_map = new HashMap<Integer, List<String>>();
        Class<?> mStorageManager = null;
        Method mgetVolumeList = null;
        Object realstorage = null;
        try {
            mStorageManager = Class.forName("android.os.storage.StorageManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        LogUtil.d("getRealUserAndPath", "mStorageManager = " + mStorageManager);
        if (context != null) {
            realstorage = context.getSystemService(Context.STORAGE_SERVICE);
            if ((mStorageManager != null) && (realstorage != null)) {
                try {
                    mgetVolumeList = realstorage.getClass().getMethod("getVolumeList", int.class, int.class);
                    if (mgetVolumeList == null)
                        LogUtil.d("getRealUserAndPath", "getVolumeList not found");
                    else
                        LogUtil.d("getRealUserAndPath", "getVolumeList  found");
                } catch (NoSuchMethodException e) {
                    LogUtil.e("getRealUserAndPath", e.getMessage(), e);
                }

                if (mgetVolumeList != null) {
                    // A throw while querying one user stops the loop, but users already processed
                    // stay in the map.
                    try {
                        LogUtil.d("getRealUserAndPath", "mgetVolumeList!=null");
                        UserManager um = UserManager.get(context);
                        List<UserInfo> users = um.getUsers();
                        for (UserInfo userinfo : users) {
                            LogUtil.d("getRealUserAndPath", "Userinfo＝" + userinfo.id);
                            // The int arguments are boxed through invoke's varargs.
                            StorageVolume[] mountList = (StorageVolume[]) mgetVolumeList.invoke(mStorageManager,
                                userinfo.id, 0);
                            List<String> pathlist = new ArrayList<String>();
                            for (int i = 0; i < mountList.length; i++) {
                                if (mountList[i].getState().equals(Environment.MEDIA_MOUNTED)) {
                                    pathlist.add(mountList[i].getPath());
                                }
                                LogUtil.d("getRealUserAndPath", "storageVolumes[" + i + "].getPath()＝"
                                                                + mountList[i].getPath());
                            }
                            result_map.put(userinfo.id, pathlist);
                        }
                    } catch (IllegalArgumentException e1) {
                        LogUtil.e("getRealUserAndPath", e1.getMessage(), e1);
                    } catch (IllegalAccessException e1) {
                        LogUtil.e("getRealUserAndPath", e1.getMessage(), e1);
                    } catch (InvocationTargetException e1) {
                        LogUtil.e("getRealUserAndPath", e1.getMessage(), e1);
                    }
                }
            }
        }
        return result_map;
    }

    /**
     * Returns a myStorageVolume built from true and the path of the first volume whose isEmulated
     * is true. Otherwise it returns one built from false and a null path. That default also comes
     * back when a lookup fails, the context is null or the list call throws.
     */
    public static myStorageVolume isFuse(Context context) {
        boolean fuse = false;
        String path = null;
        myStorageVolume result_fuse = new myStorageVolume(fuse, path);
        Class<?> mStorageManager = null;
        Class<?> mStorageVolume = null;
        Method mgetVolumeList = null;
        Object realstorage = null;
        Method misEmulated = null;
        Method mgetPath = null;
        try {
            mStorageManager = Class.forName("android.os.storage.StorageManager");
            mStorageVolume = Class.forName("android.os.storage.StorageVolume");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        LogUtil.d("NewDeviceDisk", "mStorageManager = " + mStorageManager);
        if (context != null) {
            realstorage = context.getSystemService(Context.STORAGE_SERVICE);
            if ((mStorageManager != null) && (realstorage != null)) {
                try {
                    // isEmulated and getPath are taken from the StorageVolume class, so they can
                    // be invoked on each Parcelable element of the list.
                    mgetVolumeList = realstorage.getClass().getMethod("getVolumeList");
                    misEmulated = mStorageVolume.getMethod("isEmulated");
                    mgetPath = mStorageVolume.getMethod("getPath");
                } catch (NoSuchMethodException e) {
                    LogUtil.e("NewDeviceDisk", e.getMessage());
                    // One missing method is enough to return the default before any volume is
                    // read.
                    return result_fuse;
                }
            }
        }
        Parcelable[] mountList = null;
        if (mgetVolumeList != null) {
            try {
                mountList = (Parcelable[]) mgetVolumeList.invoke(realstorage);
            } catch (IllegalArgumentException e) {
                LogUtil.e("NewDeviceDisk", e.getMessage(), e);
            } catch (IllegalAccessException e) {
                LogUtil.e("NewDeviceDisk", e.getMessage());
            } catch (InvocationTargetException e) {
                LogUtil.e("NewDeviceDisk", e.getMessage());
            }
        }

        if ((mountList != null)) {
            for (int i = 0; i < mountList.length; i++) {
                Parcelable mmm = mountList[i];
                // A volume whose reflective call throws is logged, and the scan moves on to the
                // next one.
                try {
                    boolean aaa = false;
                    aaa = (Boolean) misEmulated.invoke(mmm);
                    if (aaa == true) {
                        path = (String) mgetPath.invoke(mmm);
                        result_fuse = new myStorageVolume(aaa, path);
                        return result_fuse;
                    }
                    LogUtil.d("NewDeviceDisk", "aaa = " + aaa + " mmm = " + mmm);
                } catch (IllegalArgumentException e) {
                    LogUtil.e("NewDeviceDisk", e.getMessage());
                } catch (IllegalAccessException e) {
                    LogUtil.e("NewDeviceDisk", e.getMessage());
                } catch (InvocationTargetException e) {
                    LogUtil.e("NewDeviceDisk", e.getMessage());
                }

            }
        }
        return result_fuse;
    }

    /**
     * 获取扩展存储卡真实存储路径
     */
    public static ArrayList<String> getExternalPath() {
        // Each mount line is kept only if it starts with /dev, mentions vold, and contains none of
        // /asec, mmcblk or loop. Its mount point is then dropped if it equals the system root, the
        // data directory, /cache, /persist or /preload.
        String mount = "/proc/mounts";
        ArrayList<String> result_list = new ArrayList<String>();
        BufferedReader br = null;
        try {
            File fstab = new File(FilenameUtils.normalize(mount));
            br = new BufferedReader(new InputStreamReader(new FileInputStream(fstab)));

            // Root and data paths are read once, before the loop, and compared exactly against
            // each mount point.
            String root = Environment.getRootDirectory().getAbsolutePath();
            String data = Environment.getDataDirectory().getAbsolutePath();
            while (true) {
                String line = br.readLine();
                if (line == null)
                    break;
                if (line.startsWith("/dev") && !line.contains("/asec") && line.contains("vold")
                           && !line.contains("mmcblk") && !line.contains("loop")) {
                    // Fields are split on single spaces, so the mount point is the second field.
                    // Example: "/dev/block/vold/x /storage/y vfat rw 0 0" yields /storage/y before
                    // PathUtils.filter.
                    String[] fields = line.split(" ");
                    if (!fields[1].equals(root) && !fields[1].equals(data) && !fields[1].equals("/cache")
                        && !fields[1].equals("/persist") && !fields[1].equals("/preload")) {
                        result_list.add(PathUtils.filter(fields[1]));
                    }
                }
            }

        } catch (Exception e) {
            LogUtil.e("NewDeviceDisk", e.getMessage());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    LogUtil.e("NewDeviceDisk", e.getMessage());
                }
            }
        }
        return result_list;
    }

    /**
     * 获取扩展存储卡总容量
     */
    public static long getTotalSdcardStorageSize() {
        // Mirrors getAvailableSdcardStorageSize, but multiplies by the total block count. Example:
        // 4096-byte blocks × 2,000,000 blocks on one mount, plus a rejected mount, gives
        // 8,192,000,000.
        long result = 0;
        StatFs sf = null;
        ArrayList<String> result_list = new ArrayList<String>();
        // 获取各个扩展存储分区的路径
        result_list = getExternalPath();
        if (result_list != null) {
            for (String tempPath : result_list) {
                try {
                    sf = new StatFs(tempPath);
                    int count = sf.getBlockSize();
                    long size = sf.getBlockCount();
                    result += (long) count * size;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Total bytes of the filesystem holding the given file, or 0 when StatFs rejects its path. The
     * file must be non-null, since its path is read at once.
     */
    public static long getTotalSdcardSize(File file) {
        long result = 0;
        StatFs sf = null;
        String paths = file.getAbsolutePath();
        if (paths != null) {
            try {
                sf = new StatFs(paths);

                int count = sf.getBlockSize();
                long size = sf.getBlockCount();
                result += (long) count * size;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Available bytes of the filesystem holding the given file, worked out the same way as
     * getTotalSdcardSize.
     */
    public static long getAvailableSdcardSize(File file) {
        long result = 0;
        StatFs sf = null;
        String paths = file.getAbsolutePath();
        if (paths != null) {
            try {
                sf = new StatFs(paths);
                int count = sf.getBlockSize();
                long size = sf.getAvailableBlocks();
                result += (long) count * size;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 获取内部存储卡已用容量
     */
    public static long getUsedDataStorageSize(Context context) {
        // Total and available come from separate calls, and each picks its own source by platform
        // version and fallback.
        return getTotalDataStorageSize(context) - getAvailableDataStorageSize(context);
    }

    /**
     * StatFs total of the data directory, or 0 if StatFs rejects the path.
     */
    private static long getTotalUserDataStorageSize() {
        long totalSize = 0;
        File path = Environment.getDataDirectory();
        try {
            StatFs sf = new StatFs(path.getPath());
            long count = sf.getBlockSize();
            long size = sf.getBlockCount();
            totalSize = count * size;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return totalSize;
    }

    /**
     * Accepts only these six exact strings, the multiples of 16 from 0 to 80; "1", "96" and " 0"
     * are all rejected.
     */
    private static boolean isMainPartitions(String ss) {
        return (ss.equals("0") || ss.equals("16") || ss.equals("32") || ss.equals("48") || ss.equals("64") || ss.equals("80"));
    }

    /**
     * True when the model equals one of four fixed names, or when fsType returns the mmc code. The
     * log line and the file read run on every call.
     */
    public static Boolean isZui_mmc() {
        String deviceModel = android.os.Build.MODEL;
        LogUtil.i(Constant.TAG, "-----------11111 in isZui_mmc model = " + deviceModel + " brand = "
                                + android.os.Build.BRAND);
        return deviceModel.equals("Lenovo X90") || deviceModel.equals("ShenQi X90") || deviceModel.equals("ZUK Z1")
               || (deviceModel.equals("ZUK Z2131")) || (fsType() == Constant.MMC_CODE);
    }

    /**
     * Same test against two fixed names and the ufs code; because fsType is called each time,
     * /proc/partitions is reread.
     */
    public static Boolean isZui_ufs() {
        String deviceModel = android.os.Build.MODEL;
        LogUtil.i(Constant.TAG, "-----------11111in isZui_ufs  model = " + deviceModel + " brand = "
                                + android.os.Build.BRAND);
        return deviceModel.equals("ZUK Z2121") || deviceModel.equals("ZUK Z2151") || (fsType() == Constant.UFS_CODE);
    }

    /**
     * 根据/proc/partitions前几行判断存储类型
     *
     * @return 2为mmc，1为ufs，0为未知
     */
    private static int fsType() {
        // Skips the first line, then checks at most the next five. On each line "mmc" is tested
        // before "sd", and the first hit decides: 2 for mmc, 1 for ufs. Example: a header, a blank
        // line, then a line naming an mmc device gives 2. No match, a missing file or a read error
        // gives 0.
        File file = new File(PATH);
        int flag = 0;
        BufferedReader br = null;
        FileReader fr = null;
        try {
            fr = new FileReader(file);
            br = new BufferedReader(fr);
            String line = br.readLine();
            int i = 0;
            // The counter stops the scan after five lines past the first, so a name further down
            // the file is never seen.
            while (line != null && i < 5) {
                i++;
                line = br.readLine();
                if (line == null) {
                    break;
                }
                if (line.contains(Constant.MMC_STRING)) {
                    flag = Constant.MMC_CODE;
                    break;
                } else if (line.contains(Constant.UFS_STRING)) {
                    flag = Constant.UFS_CODE;
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return flag;
    }
}
