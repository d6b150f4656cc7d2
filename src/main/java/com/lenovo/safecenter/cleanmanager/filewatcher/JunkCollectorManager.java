/*
 * Moves junk files and folders from external storage into a private trash area under the app's
 * files directory, records each moved item as a row in a SQLite table, and later restores items or
 * deletes them for good. judgeAndMoveJunkItem drives the move path: for each item,
 * generateJunkFolder picks a free trash path, adding "(n)" suffixes when needed, and
 * moveFiles2JunkFolder moves the data. The moved items are then inserted in one transaction, after
 * which the cached total size is refreshed from the table and the oldest rows are evicted until
 * the sum fits the size limit. restoreFromJunkCollector and rmOldItemsFromJunkCollector drop table
 * rows first and then move the files back or delete them. Table writes are guarded by a boolean
 * flag on JunkCollectorBaseDBHelper that tryLockDB polls; callers set it true around their writes
 * and false afterwards. Two preference keys hold the cached total junk size and the trash size
 * limit.
 */
package com.lenovo.safecenter.cleanmanager.filewatcher;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lenovo.safecenter.cleanmanager.database.JunkCollectorBaseDBHelper;
import com.lenovo.safecenter.cleanmanager.database.JunkCollectorTableHelper;
import com.lenovo.safecenter.cleanmanager.filesystem.FileUtils;
import com.lenovo.safecenter.cleanmanager.services.JunkCollectorItemInfo;
import com.lenovo.safecenter.cleanmanager.utils.CleanConfigManager;
import com.lenovo.safecenter.cleanmanager.utils.Constant;
import com.lenovo.safecenter.cleanmanager.utils.FileHelper;
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds no instance state; every member is static and shares the DB helper's mutex flag and the
 * two preference keys.
 */
public class JunkCollectorManager {
    private static final boolean Debug = false;
    private static final String TAG = "cleanmgr_junk_collector";

    /**
     * Pairs the chosen trash path with the suffix that made it unique; the suffix stays empty when
     * the first candidate path was free, and is "(n)" otherwise.
     */
    public static class junkFolderRecord {
        private String junkFolderPath;
        private String suffix;
        public junkFolderRecord(String path, String suff) {
            this.junkFolderPath = path;
            this.suffix = suff;
        }

        public String getJunkFolderPath() { return junkFolderPath; }
        public String getSuffix() { return suffix; }
    }

    // Waits up to 10 x 100ms for the DB mutex; returns true if it is still held
    private static boolean tryLockDB() {
        // The flag is polled at most 10 times, 100 ms apart, so the wait is bounded at roughly one
        // second; an interrupt is logged and still counts as one wait.
        int waitCount = 0;
        while (JunkCollectorBaseDBHelper.getmMutex()
                && waitCount < 10) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            waitCount++;
            LogUtil.d(TAG, "waiting for JunkCollectorBaseDBHelper available... waitCount = " + waitCount);
        }
        // The flag is read again after the loop, so true means it is still busy and the caller
        // must not write; callers that get false then set the flag true themselves before writing.
        return JunkCollectorBaseDBHelper.getmMutex();

    }
    /**
     * With useDB true, tmpVal is ignored and the cached total is recomputed as the table's size
     * sum. With useDB false, tmpVal is stored as is; for example, a cached 500 minus 120 removed
     * stores 380. Returns the result of the preference write.
     */
    private static boolean
    modifyCollectorSize(Context context,
            SQLiteDatabase db, boolean useDB, long tmpVal) {
        long newTotalSize = tmpVal;
        if (useDB) {
            newTotalSize = JunkCollectorTableHelper.getInstance()
                    .sumSizeOfJunk(db);
        }
        return LenovoSharePrefsUtils.putLong(context,
                "total_junk_collector_size", newTotalSize);
    }

    /**
     * Stores the trash size limit; any value below 10000 is replaced by the default the next time
     * getJunkDbSizeLimit reads it.
     */
    public static boolean modifyCollectorSpaceSize(Context context, long tmpVal) {
        return LenovoSharePrefsUtils.putLong(context,
                "junk_collector_space_size", tmpVal);
    }

    /**
     * Evicts the earliest items until the table's size sum is no larger than the limit. Each pass
     * removes the earliest batch, both rows and files, and re-reads the sum from the table rather
     * than subtracting. An empty query result ends the loop, so an empty table cannot make it
     * spin.
     */
    private static void
    maintainJunkCollectorDB(Context context, SQLiteDatabase db) {
        JunkCollectorTableHelper jctHelper = JunkCollectorTableHelper
                .getInstance();
        // 清除最早的文件
        long dbTotalSize = jctHelper.sumSizeOfJunk(db);
        getJunkDbFreeSize(context, db);
        long junkSizeLimit = getJunkDbSizeLimit(context);
        LogUtil.i(TAG, "dbTotalSize = " + dbTotalSize +
                " JunkSizeLimit = " + junkSizeLimit
                );
        // Example: with a limit of 2 GiB and a sum of 2.3 GiB, the earliest batch is removed and
        // the sum re-read, repeating until it is at most 2 GiB or no rows remain.
        while (dbTotalSize > junkSizeLimit) {
            List<JunkCollectorItemInfo> lJInfos = jctHelper
                    .queryEarlyestCollectorItem(db);
            if (lJInfos == null || lJInfos.size() == 0)
                break;
            if (lJInfos.size() > 0)
                LogUtil.i(TAG, "will remove items:  "
                        + lJInfos.get(0).getFilePath());
            rmItemsFromJunkCollector(db, lJInfos);
            dbTotalSize = jctHelper.sumSizeOfJunk(db);
        }
    }

    /**
     * Limit minus the current table sum; the result is negative when the trash is over its limit.
     */
    private static long getJunkDbFreeSize(Context context, SQLiteDatabase db) {
        long junkDbSize = getJunkDbSizeLimit(context);
        return junkDbSize - JunkCollectorTableHelper.getInstance()
                .sumSizeOfJunk(db);
    }

    /**
     * A stored value below 10000, including the 0 returned when the key is absent, is treated as
     * unset and replaced by 2 * 1024^3 = 2147483648 bytes. That value is persisted so later reads
     * return it directly. The long casts keep the product out of int range, since 2^31 exceeds
     * Integer.MAX_VALUE.
     */
    private static long getJunkDbSizeLimit(Context context) {
        long junkDbSize = LenovoSharePrefsUtils.getLong(context,
                "junk_collector_space_size",
                0);
        if (junkDbSize < 10000) {
            junkDbSize = (long) 2 * 1024 * (long) 1024 * (long) 1024; //默认2G大小
            LenovoSharePrefsUtils.putLong(context,
                    "junk_collector_space_size", junkDbSize);
        }
        return junkDbSize;
    }

    /**
     * Makes room for enlargeSize bytes by evicting the earliest items while the requested size
     * exceeds a running free-space estimate. The loop stops when the estimate reaches the request
     * or no earliest items remain. The returned free space is recomputed from the table, not taken
     * from the estimate.
     */
    private static long enlargeJunkCollectorSize(Context context,
            SQLiteDatabase db, long enlargeSize) {
        long junkDbSize = getJunkDbSizeLimit(context);
        LogUtil.i(TAG, "JunkSizeLimit = " + junkDbSize);
        JunkCollectorTableHelper jctHelper = JunkCollectorTableHelper
                .getInstance();
        long freeSize = junkDbSize - jctHelper.sumSizeOfJunk(db);
        long removeJunkSize = 0;
        while (enlargeSize > freeSize) {
            List<JunkCollectorItemInfo> lJInfos = jctHelper
                    .queryEarlyestCollectorItem(db);
            if (lJInfos == null || lJInfos.size() == 0)
                break;
            removeJunkSize += rmItemsFromJunkCollector(db, lJInfos);
            freeSize += removeJunkSize;
            LogUtil.i(TAG, "removeJunkSize = " + removeJunkSize);
        }
        return junkDbSize - jctHelper.sumSizeOfJunk(db);
    }

    /**
     * Maps a source path that lies under one of the sdcard roots to dstPath + "/.safecenterTrash"
     * + the remainder of the path below that root. Example: with root /storage/sdcard0, orig
     * /storage/sdcard0/DCIM/tmp and dst /files, the result is /files/.safecenterTrash/DCIM/tmp.
     * The first root in list order whose string is a prefix wins, and null is returned when no
     * root matches.
     */
    private static String createJunkCollectorFilePath(Context context,
            String dstPath, String origFilePath) {
        String tFilePath = dstPath;
        for (File mExternalData : WatchRubbishManager.getInstance()
                .getSdcardList()) {
            String sdcard_path = mExternalData.getAbsolutePath();
            if (origFilePath.startsWith(sdcard_path)) {
                int startIndex = sdcard_path.length();
                tFilePath += "/.safecenterTrash" +
                        origFilePath.substring(startIndex);
                return tFilePath;
            }
        }
        return null;
    }

    /**
     * True only when the file exists and was modified less than earlyCheckTime ms ago. A
     * modification time in the future gives a negative delta and counts as not recent; a null or
     * missing file is never recent.
     */
    private static boolean isRecentFile(File p, long earlyCheckTime) {
        long cur_time = System.currentTimeMillis();
        long delta_time = 0;
        boolean retval = false;
        if (p != null && p.exists()) {
            delta_time = cur_time - p.lastModified();
            retval  = (delta_time < earlyCheckTime);
            if (delta_time < 0) {
                retval = false;
            }
        }
        return retval;
    }

    /**
     * Walks a directory tree depth first and stops at the first regular file modified within
     * earlyCheckTime. A tree that holds only empty directories yields false, as do a null or
     * missing path.
     */
    private static boolean recentModifyAvoid(File oldPath, long earlyCheckTime)  {
        if (oldPath == null || !oldPath.exists()) {
            return false;
        }

        boolean retval = false;
        if (oldPath.isFile()) {
            retval =  isRecentFile(oldPath, earlyCheckTime);
        } else {
            for (File i : oldPath.listFiles()) {
                if (i == null) {
                    continue;
                }
                if (i.isFile()) {
                    retval = isRecentFile(i, earlyCheckTime);
                } else {
                    retval = recentModifyAvoid(i, earlyCheckTime);
                }
                if (retval) {
                    break;
                }
            }
        }
        return retval;
    }

    /**
     * Moves oFilePath to fPath, creating fPath's parent directories first. Regular files take a
     * single move. Directories get a direct move of their children, then up to two merge passes,
     * with success judged by re-listing the source rather than by the move calls' results.
     */
    private static boolean moveFiles2JunkFolder(Context context,
            String oFilePath, String fPath) {
        boolean isSucceed = false;
        File sfPath = new File(fPath);
        File oldPath = new File(oFilePath);
        oFilePath += "/";
        fPath += "/";
        // Both paths now end in "/", so the subtraction also removes that slash. Example: fPath
        // /a/b/tmp becomes /a/b/tmp/ (length 9); 9 - 3 - 1 = 5 gives the parent /a/b/.
        int subIndex = fPath.length()
                - sfPath.getName().length() - 1;
        int retryCounter = 0;
        String parentDir = fPath.substring(0, subIndex);
        File parentDirFile = new File(parentDir);
        if (!parentDirFile.exists()) {
            parentDirFile.mkdirs();
        }

        // The trash directory is created before any child is moved, so it exists even if every
        // child move fails.
        if (oldPath.isDirectory()) {
            sfPath.mkdir();
            while (!isSucceed &&  retryCounter <  3) {
                // The first attempt moves every child without checking the target. Later attempts
                // merge into trash children that already exist, so a partly completed first pass
                // can be finished.
                if  (retryCounter == 0) {
                    directMvFolder(oldPath, oFilePath, sfPath, fPath);
                } else {
                    mergeMvFolder(oldPath, oFilePath, sfPath, fPath);
                }
                retryCounter++;
                String[] subF = oldPath.list();
                // An empty listing means everything left the source. A null listing, from an
                // unreadable or vanished source, is handled like a non-empty one.
                if (!(subF != null && subF.length == 0)) {
                    // A non-empty source also ends the retries when some file in it was modified
                    // within one twelfth of the configured interval, so leftovers that are still
                    // being written are not chased further.
                    if (recentModifyAvoid(oldPath, CleanConfigManager.getInstance().getNOT_DELETE_INTERVAL() / 12)) {
                        isSucceed = true;
                    }
                    LogUtil.i(TAG, "+++++++++not mv folder empty and failed oFilePath = "
                            + oFilePath + "  retryCounter = " + retryCounter +
                            " +++++++");
                } else {
                    isSucceed = true;
                    LogUtil.i(TAG, "1111111111mv folder suceed retryCounter = " + retryCounter + "1111111");
                }
            }
        } else {
            // For a single file, the FileHelper result is returned directly.
            isSucceed = FileHelper.moveFile(oldPath, sfPath);
            LogUtil.i(TAG, "mv " + oFilePath + " "  + fPath +  " retval = " + isSucceed);
        }
        return isSucceed;
    }

    /**
     * Creates the full newFilePath chain and then deletes only its last component. This leaves the
     * parents in place and the final name free, so "mv src dst" renames the source to that name
     * instead of nesting it inside. If the path already exists, mkdirs returns false and no mv
     * runs. The return value is the mkdirs result; the mv exit code is only logged by exeShell.
     */
    private static boolean moveJunk2TmpFolder(String mcFilePath, String newFilePath) {
        boolean retval = false;
        LogUtil.i(TAG, " mcFilePath = " + mcFilePath +
                " exist = " + new File(mcFilePath).exists());
        File newf = new File(newFilePath);
        retval = newf.mkdirs();
        if (retval) {
            newf.delete();
            LogUtil.i(TAG, " newfile = " + newFilePath +
                    " exist = " + newf.exists());
            exeShell(new String[] {"mv", mcFilePath, newFilePath});
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LogUtil.i(TAG, "move2TmpFolder retval = " + retval);
        } else {
            Log.i(TAG, "make newPath failed! ");
        }
        return retval;
    }

    /**
     * A plain File.renameTo, which reports failure as false instead of throwing; the outcome is
     * only logged.
     */
    private static boolean renameToFolder(String oFilePath, String newPath) {
        boolean retval = false;
        retval = new File(oFilePath).renameTo(new File(newPath));
        Log.i(TAG, "renameToFolder oFilePath= " + oFilePath + "  newPath=  " + newPath + " retval = " +
                retval);
        return retval;
    }

    /**
     * Merges a staged folder into an existing target level by level: a child missing at the target
     * is renamed into place, a child whose target is a directory is merged recursively, and a
     * child whose target is a regular file is left where it is.
     */
    private static boolean moveSubFolder(String mcSubFilePath, String tFilePath) {
        boolean retval = false;
        File tFile = new File(tFilePath);
        File mcSubFile = new File(mcSubFilePath);
        LogUtil.d(TAG, " tFilePath = " + mcSubFilePath +
            " oFilePath = " + tFilePath +
            " exist = " + tFile.exists());
        String[] subPaths = mcSubFile.list();
        if (subPaths == null || subPaths.length == 0) {
            LogUtil.d(TAG, "empty tmp subfolder directory " + mcSubFile.getAbsolutePath());
            return retval;
        }
        for (String child : subPaths) {
            if (child == null)
                continue;
            File cFile = new File(tFilePath + "/" + child);
            if (cFile.exists()) {
                if (!cFile.isFile()) {
                    // 目标目录已存在，递归合并子目录
                    moveSubFolder(mcSubFilePath + "/" + child,
                            tFilePath + "/" + child);
                }
            } else {
                renameToFolder(mcSubFilePath + "/" + child,
                        tFilePath + "/" + child);
            }
        }
        return retval;
    }

    /**
     * Merge pass used on retries. Both path strings end in "/", so child paths are formed by
     * concatenation. A child whose trash counterpart is a file is skipped and stays in the source,
     * an existing trash directory is merged recursively, and anything absent is moved whole. There
     * is no return value; the caller re-lists the source to judge success.
     */
    private static void mergeMvFolder(File oFile, String oFilePath, File jFile, String jFilePath) {
        String[] subF = oFile.list();
        LogUtil.i(TAG, " -----in mergeMvFolder jFilePath = " + jFilePath +
                " isExists =  " + jFile.exists() + " oFilePath = " + oFilePath +
                " subF = " + subF +
                " \n----------first mv failed try more times---------");
        if (subF != null) {
            for (String i : subF) {
                // The trailing "/" keeps the invariant that every path string passed down ends in
                // a slash, so the next level can append child names directly.
                File jChildFile = new File(jFilePath + i + "/");
                String nextJFilePath = jFilePath + i + "/";
                String nextOFilePath = oFilePath + i + "/";
                File oChildFile = new File(oFilePath + i + "/");
                if (jChildFile.exists()) {
                    if (!jChildFile.isDirectory()) {
                        continue;
                    }
                    mergeMvFolder(oChildFile, nextOFilePath, jChildFile, nextJFilePath);
                } else {
                    if (oChildFile.isDirectory()) {
                        FileHelper.moveDirectoryToDirectory(oChildFile, jChildFile, true);
                    } else {
                        FileHelper.moveFile(oChildFile, jChildFile);
                    }
                }
            }
        }
    }

    /**
     * First-pass move: every child is moved without checking whether the target exists. The result
     * is false if any single move failed, and true for an empty or null listing. The caller
     * ignores it and checks the source listing instead.
     */
    private static boolean directMvFolder(File oFile, String oFilePath, File jFile, String jFilePath) {
        boolean retval = true;
        boolean retvalTmp = false;
        String[] subF = oFile.list();
        LogUtil.i(TAG, " jFilePath = " + jFilePath +
                " isExists =  " + jFile.exists() + " oFilePath = " + oFilePath +
                " subF = " + subF);
        if (subF != null) {
            for (String i : subF) {
                File oChildFile = new File(oFilePath + i);
                File jChildFile = new File(jFilePath + i);
                if (oChildFile.isDirectory()) {
                    retvalTmp = FileHelper.moveDirectoryToDirectory(oChildFile, jChildFile, true);
                } else {
                    retvalTmp = FileHelper.moveFile(oChildFile, jChildFile);
                }
                if (retvalTmp == false) {
                    retval = false;
                }
            }
        }
        return retval;
    }

    /**
     * Restores trash path pathA to original path pathB. If pathB is an existing directory, the
     * trash copy is first moved by mv into a staging folder under the external storage root's
     * .safecenterTrash, mirroring pathB's path below its sdcard root. The staged children are then
     * renamed or merged into pathB, and the staging root is deleted. If pathB exists as a regular
     * file, nothing is done. If pathB is absent, its parent is created and pathA is moved there
     * with mv.
     */
    private static boolean moveFolderRestore(Context context, String pathA, String pathB) {
        File recoverFolderPath = new File(pathB);
        File fPath = new File(pathA);
        // pathB carries no trailing slash here. Example: /sd/DCIM/tmp has length 12 and name
        // length 3, so 12 - 3 - 1 = 8 gives the parent /sd/DCIM.
        int subIndex = pathB.length()
                - recoverFolderPath.getName().length() - 1;
        LogUtil.d(TAG, "oFilePath = " + pathB);
        String parentDir = pathB.substring(0, subIndex);
        String filename = Constant.EXTERNAL_STORAGE_DIR;

        if (recoverFolderPath.exists()) {
            if (recoverFolderPath.isDirectory()) {
                String tmp_path = createJunkCollectorFilePath(context,
                        filename, pathB);
                moveJunk2TmpFolder(pathA, tmp_path);
                File tmpFolder = new File(tmp_path);
                String[] subPaths = tmpFolder.list();
                // An empty or unreadable staging folder becomes an empty array, so the merge loop
                // is skipped but the staging cleanup below still runs.
                if (subPaths == null || subPaths.length == 0) {
                    LogUtil.d(TAG, "empty tmp subfolder directory " + recoverFolderPath.getAbsolutePath());
                    subPaths = new String[0];
                }
                for (String child : subPaths) {
                    if (child == null)
                        continue;
                    File childFile = new File(pathB + "/" +
                            child);
                    LogUtil.d(TAG, "childFile = " + child + " isExists = " + childFile.exists());
                    // Children missing from the original folder are renamed into it directly; only
                    // existing subdirectories need the level-by-level merge.
                    if (!childFile.exists()) {
                        renameToFolder(tmp_path + "/"
                                + child, pathB + "/" + child);
                    } else if (childFile.isDirectory()) {
                        // 目标目录已存在，逐层合并子目录
                        moveSubFolder(tmp_path + "/" +
                                child, pathB + "/" + child);
                    }
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Removes the whole staging root under external storage, including anything still
                // left in it after the merge.
                FileHelper.removeFile(
                        new File(Constant.EXTERNAL_STORAGE_DIR
                                + "/.safecenterTrash"),
                        false);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            File parentDirFile = new File(parentDir);
            if (!parentDirFile.exists()) {
                parentDirFile.mkdirs();
            }
            // mv to pathB gives the restored item its original last name component.
            String[] restoreCommand = new String[] {"mv", pathA, pathB};
            LogUtil.d(TAG, "parentDir = " + parentDir);
            // The array form hands the paths to mv as separate arguments, so spaces in file names
            // are not split; the exit code is only logged.
            exeShell(restoreCommand);
        }
        return false;
    }

    /**
     * Finds a trash path for oFilePath that is free, after an empty folder left at a candidate has
     * been deleted. Example: if tmp and tmp(1) are occupied and tmp(2) is free, it returns tmp(2)
     * with suffix "(2)". A record is produced only when the free name was found with counter below
     * 6, so suffixes run from none to "(5)". Unless forceMoveout is set, it also returns null when
     * anything under the source was modified within the configured interval.
     */
    private static junkFolderRecord generateJunkFolder(Context context, SQLiteDatabase db, String oFilePath, boolean forceMoveout) {
        String fPath = "";
        String orignalPath = "";
        int counter = 0;
        String junkBaseFilesDir = context.getFilesDir().getPath();
        String suffix = "";
        String tmpPath = createJunkCollectorFilePath(context, junkBaseFilesDir, oFilePath);
        fPath = tmpPath;
        orignalPath = tmpPath;
        boolean isExist = isExistAfterDeleteEmptyFolder(db, new File(fPath));
        while (isExist) {
            counter++;
            // Without forceMoveout the search gives up once counter exceeds 6. With it, the search
            // continues until a free name appears, but the counter < 6 check below still applies.
            if (forceMoveout == false && counter > 6) {
                break;
            }
            suffix = "(" + counter + ")";
            fPath = orignalPath + suffix;
            isExist = isExistAfterDeleteEmptyFolder(db, new File(fPath));
        }

        junkFolderRecord xjf = null;
        if (counter < 6) {
            long notDeleteInterval = CleanConfigManager.getInstance().getNOT_DELETE_INTERVAL();
            boolean bAvoid = recentModifyAvoid(new File(oFilePath), notDeleteInterval);
            LogUtil.i(TAG, "---------------------------------\n FILE " +
                oFilePath + " need avoid status: = " + bAvoid);
            if (forceMoveout || bAvoid == false) {
                xjf = new junkFolderRecord(fPath, suffix);
            }
        } else {
            LogUtil.i(TAG, "FILE " + oFilePath + " generate more than 6 times");
        }
        return xjf;
    }

    /**
     * Reports whether a trash path is occupied. A missing path is free. A path that is not an
     * empty directory is occupied. An empty directory loses its table row (when the mutex can be
     * taken) and is deleted, and counts as occupied only if the delete fails. Any exception also
     * counts as occupied.
     */
    private static boolean isExistAfterDeleteEmptyFolder(
            SQLiteDatabase db, File file) {
        boolean retval = false;
        if (file.exists()) {
            if (FileUtils.isEmptryDir(file)) {
                try {
                    boolean waitRes = tryLockDB();
                    LogUtil.d(TAG, "come into isExistAfterDeleteEmptyFolder locked = " + waitRes);
                    if (waitRes == false) {
                        // The row is removed only when the mutex was obtained; the empty folder is
                        // deleted either way.
                        JunkCollectorBaseDBHelper.setmMutex(true);
                        JunkCollectorTableHelper jctHelper = JunkCollectorTableHelper
                                .getInstance();
                        if (jctHelper.isExistJunkCollectorItemInfo(db, file.getAbsolutePath())) {
                            jctHelper.removeJunkCollectorItemInfo(db, file.getAbsolutePath());
                        }
                        JunkCollectorBaseDBHelper.setmMutex(false);
                    }
                    retval = file.delete();
                    retval = !retval;
                } catch (Exception e) {
                    e.printStackTrace();
                    retval = true;
                }
            } else {
                retval = true;
            }
        }
        return retval;
    }

    /**
     * Runs one command and blocks until it exits. Runtime.exec(String) splits the string on
     * whitespace. Both exeShell overloads are static synchronized on the class, so commands run
     * one at a time. Failures and interrupts are logged and swallowed.
     */
    private static synchronized void exeShell(String cmd) {
        Process process = null;
        try {
            int exitval = 0;
            process = Runtime.getRuntime()
                    .exec(cmd, null, null);
            exitval = process.waitFor();
            Thread.sleep(5);
            LogUtil.d(TAG, "-----after execute--------\n "
                    + cmd + " exitVal=" + exitval + "\n"
                    + "-------------------\n ");
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        } finally {
            closeProcess(process);
        }
    }

    /**
     * Array form: each element is passed as one argument without splitting, and it shares the
     * class lock with the string form.
     */
    private static synchronized void exeShell(String[] cmdArray) {
        Process process = null;
        try {
            int exitval = 0;
            process = Runtime.getRuntime()
                    .exec(cmdArray, null, null);
            exitval = process.waitFor();
            Thread.sleep(5);
            LogUtil.d(TAG, "-----after execute--------\n "
                    + Arrays.toString(cmdArray) + " exitVal=" + exitval + "\n"
                    + "-------------------\n ");
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        } finally {
            closeProcess(process);
        }
    }

    /**
     * Closes the three pipes and then destroys the process. An IOException on one close skips the
     * remaining closes, but destroy still runs.
     */
    private static void closeProcess(Process process) {
        if (process == null) {
            return;
        }
        try {
            process.getOutputStream().close();
            process.getInputStream().close();
            process.getErrorStream().close();
        } catch (IOException e) {
            LogUtil.e(TAG, e.toString());
        }
        process.destroy();
    }

    /**
     * Deletes rows for all items in one transaction, then deletes the trash files. The result is
     * the sum of the recorded sizes of the items whose trash path still existed, so missing files
     * add 0. If the mutex stays busy, nothing is touched and 0 is returned.
     */
    private static long
    rmItemsFromJunkCollector(SQLiteDatabase db, List<JunkCollectorItemInfo> lJInfos) {
        long before_time = System.currentTimeMillis();
        long current_time = before_time;
        long retval = 0;
        File jFile = null;
        String jPath = "";
        boolean waitRes = tryLockDB();
        LogUtil.d(TAG, "come into rmItemsFromJunkCollector locked = " + waitRes);
        if (waitRes == false) {
            JunkCollectorBaseDBHelper.setmMutex(true);
            try {
                db.beginTransaction();
                JunkCollectorTableHelper jctHelper = JunkCollectorTableHelper
                        .getInstance();
                for (JunkCollectorItemInfo item : lJInfos) {
                    jPath = item.getFilePath();
                    jctHelper.removeJunkCollectorItemInfo(db, jPath);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            } finally {
                // The flag is cleared in finally, so an exception during a row removal does not
                // leave the table locked.
                JunkCollectorBaseDBHelper.setmMutex(false);
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }
            for (JunkCollectorItemInfo item : lJInfos) {
                jPath = item.getFilePath();
                jFile = new File(jPath);
                // 只统计并删除仍存在的文件
                if (jFile.exists()) {
                    retval += item.getFileSize();
                    LogUtil.e(TAG, "in  rmItemsFromJunkCollector jPath = "
                                    + jPath  + " retval = " + retval);
                    FileHelper.removeFile(jFile, false, true);
                }
            }
        }
        current_time = System.currentTimeMillis();
        LogUtil.d(TAG, "after  rmItemsFromJunkCollector === total exec time  ==== "
                        + (current_time - before_time));
        return retval;
    }

    /**
     * The lock is checked up front and again before the insert. Items are moved one by one, and those whose trash path
     * exists afterwards are inserted in a single transaction. The trash is then trimmed to its
     * size limit.
     */
    public static void judgeAndMoveJunkItem(Context context,
            SQLiteDatabase db, List<JunkCollectorItemInfo> allJunkLists, boolean forceMoveout) {
        long total_time = 0;
        long before_time, current_time;
        String oPath = "";
        String fPath = "";
        // Filled while moving files without holding the mutex; the rows are inserted later in a
        // single pass.
        List<JunkCollectorItemInfo> xjItems = new LinkedList<JunkCollectorItemInfo>();
        JunkCollectorTableHelper jctHelper = JunkCollectorTableHelper.getInstance();
        LogUtil.i(TAG, "enter judgeAndMoveJunkItem size = "  + allJunkLists.size());

        before_time = System.currentTimeMillis();
        boolean isLocked = tryLockDB();
        // Returns early when the mutex stays busy or the list is empty. The mutex is checked
        // again before the insert, since it may be taken during the moves.
        if (isLocked || allJunkLists.size() == 0) {
            LogUtil.e(TAG, "enter judgeAndMoveJunkItem tryLockDB() = " + isLocked);
            return;
        }

        for (JunkCollectorItemInfo xjii : allJunkLists) {
            boolean isExistMap = false;
            oPath = xjii.getOrigFilePath();
            // Null means no free trash name was found, or the source was modified too recently to
            // move.
            junkFolderRecord xjf = generateJunkFolder(context, db, oPath, forceMoveout);

            if (xjf != null ) {
                fPath = xjf.getJunkFolderPath();
            } else {
                LogUtil.i(TAG, "junk should avoid to  move into trash, file path = " + oPath);
                continue;
            }

            String suffix = xjf.getSuffix();
            // Skips a trash path that already has a row, so one path never gets two rows.
            isExistMap = jctHelper.isExistJunkCollectorItemInfo(db, fPath);
            if (!(fPath == null || isExistMap)) {
                File junkFile = new File(oPath);
                if (junkFile.exists()) {
                    // 放到 数组中
                    Long jCurTime = System.currentTimeMillis();
                    // The move result is not checked. For directories the trash folder is created
                    // up front, so its existence below does not prove that all of its contents
                    // moved.
                    moveFiles2JunkFolder(context, xjii.getOrigFilePath(), fPath);
                    File junkFileFa = new File(fPath);
                    if (junkFileFa.exists()) {
                        JunkCollectorItemInfo xji = null;
                        // The display name gets the same suffix as the path, and the size is the
                        // source item's recorded size, not measured again after the move.
                        xji = new JunkCollectorItemInfo(
                                xjii.getFileName() + suffix,
                                fPath,
                                xjii.getFilePkgName(),
                                oPath,
                                xjii.getRootPath(),
                                xjii.getFileSize(),
                                jCurTime,
                                /* fSource */xjii.getJunkSource(),
                                xjii.getmDeep());
                        xjItems.add(xji);
                    }
                } else {
                    LogUtil.i(TAG, "oPath =  " + oPath + " file not exists");
                }
            } else {
                LogUtil.i(TAG, "enter judgeAndMoveJunkItem continue fPath = " + fPath + " isExistJunkCollectorItemInfo =  " + isExistMap);
            }
        }
        LogUtil.i(TAG, "before enlargeJunkCollectorSize llTmpItems size= " + xjItems.size());
        // Checked again because another writer may have taken the mutex during the file moves.
        isLocked = tryLockDB();
        try {
            // When the mutex is busy, the transaction commits with no inserts, and the size
            // refresh and trimming in finally are skipped.
            db.beginTransaction();
            LogUtil.i(TAG, "before moveItemToJunkCollector locked = " + isLocked);
            if (isLocked == false) {
                JunkCollectorBaseDBHelper.setmMutex(true);
                for (JunkCollectorItemInfo item : xjItems) {
                    jctHelper.insertItem(db, item);
                }
                // The flag is also cleared in finally, so an exception from insertItem cannot
                // leave it set.
                JunkCollectorBaseDBHelper.setmMutex(false);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
            if (isLocked == false) {
                JunkCollectorBaseDBHelper.setmMutex(false);
                LogUtil.i(TAG, "before modifyCollectorSize ");
                // With useDB true, this stores the table sum as the total junk size.
                modifyCollectorSize(context, db, true,
                        0);
                LogUtil.i(TAG, "before maintainJunkCollectorDB ");
                // Trimming runs after the insert so the newly added items count toward the limit;
                // eviction takes the earliest items first.
                maintainJunkCollectorDB(context, db);
            }
        }
        current_time = System.currentTimeMillis();
        total_time = current_time - before_time;
        LogUtil.d(TAG, "after  judgeAndMoveJunkItem " +
                " === total exec time  ==== "
                + total_time + " locked = " + isLocked);
    }

    /**
     * Removes the rows for every item in one transaction before any file moves, so an item that is
     * not restored ends with its trash file but no row. For each item whose trash copy exists, it
     * restores via moveFolderRestore unless the original exists and overwrit is false. It then
     * lowers the cached total by that item's size and sends a media update for the original path.
     * Nothing happens if the mutex stays busy.
     */
    public static void
    restoreFromJunkCollector(Context context, SQLiteDatabase db,
            List<JunkCollectorItemInfo> lItem,
            boolean overwrit) {
        LogUtil.i(TAG, "restoreFromJunkCollector and overwrit=" + overwrit);
        long total_time = 0;
        long before_time, current_time;
        before_time = System.currentTimeMillis();
        File jFile = null;
        String jPath = "";
        File oFile = null;
        JunkCollectorTableHelper jctHelper = JunkCollectorTableHelper
                .getInstance();
        long restoreSize = 0;
        boolean waitRes = tryLockDB();
        if (waitRes == false) {
            JunkCollectorBaseDBHelper.setmMutex(true);
            try {
                db.beginTransaction();
                for (JunkCollectorItemInfo item : lItem) {
                    jPath = item.getFilePath();
                    // Rows are matched by absolute path, the same form
                    // isExistAfterDeleteEmptyFolder uses.
                    jctHelper.removeJunkCollectorItemInfo(db, new File(jPath)
                            .getAbsolutePath());
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            } finally {
                JunkCollectorBaseDBHelper.setmMutex(false);
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }
            for (JunkCollectorItemInfo item : lItem) {
                jPath = item.getFilePath();
                jFile = new File(jPath);
                oFile = new File(item.getOrigFilePath());
                final long itemSize = item.getFileSize();
                if (jFile.exists()) {
                    // 更改文件路径信息
                    LogUtil.i(TAG, "in restoreFromJunkCollector file exist " + jFile.getAbsolutePath());
                    if (oFile.exists()) {
                        // 对于原有文件夹存在的情况，是否被覆盖
                        LogUtil.i(TAG, "file orig exist " + oFile.getAbsolutePath());
                        if (overwrit) {
                            LogUtil.i(TAG, "overwrite= " + overwrit);
                            // 覆盖文件夹
                            moveFolderRestore(context, jFile.getAbsolutePath(), oFile.getAbsolutePath());
                        } else {
                            LogUtil.i(TAG, "overwrite= " + overwrit);
                            // 目标文件已经存在，且不希望覆盖原有文件。
                        }
                    } else {
                        moveFolderRestore(context, jFile.getAbsolutePath(), oFile.getAbsolutePath());
                        LogUtil.i("cleanmgr_mediascanner", "file restore success file path = " + oFile.getAbsolutePath());
                    }
                    // Counted whenever the trash copy existed, including the no-overwrite case
                    // where nothing moved, because the row is already gone.
                    restoreSize += itemSize;
                }
                // The subtraction is done once per item from the freshly read cached value.
                // Example: cached 1000 with items of 200 and a missing one gives 800, then 800
                // again. The reset below keeps each subtraction to one item.
                modifyCollectorSize(
                        context,
                        db,
                        false,
                        LenovoSharePrefsUtils.getLong(context,
                                "total_junk_collector_size",
                                0) - restoreSize);
                restoreSize = 0;
                // Sent for every item's original path, whether or not a restore took place.
                FileHelper.sendMediaMsg(context, oFile);
                current_time = System.currentTimeMillis();
                total_time = current_time - before_time;
                LogUtil.d(TAG,
                                "after  restoreFromJunkCollector "
                                        + " === total exec time  ==== "
                                        + total_time + " locked = " + waitRes);
            }
        }
    }

    /**
     * Deletes items whose records fall before a cutoff of now minus 604800000 ms (7 * 24 * 3600 *
     * 1000), then lowers the cached total by the freed size. It opens the database through the
     * helper singleton. It returns early when nothing qualifies, and it prints and swallows any
     * exception.
     */
    public static void rmOldItemsFromJunkCollector(Context context) {
        JunkCollectorTableHelper jctHelper = JunkCollectorTableHelper
                .getInstance();
        long currTime = System.currentTimeMillis();
        SQLiteDatabase db;
        LogUtil.e(TAG, "come into  rmOldItemsFromJunkCollector");
        try {
            JunkCollectorBaseDBHelper dbHelper = JunkCollectorBaseDBHelper
                    .getInstance(context);
            db = dbHelper.getDB();
            // 7 days
            long bftime = currTime - 604800000L;
            LogUtil.e(TAG, "come into  rmOldItemsFromJunkCollector timeStamp= " + bftime);
            List<JunkCollectorItemInfo> lJItems = jctHelper
                    .queryAllBeforeDateJunkCollectorItemInfo(db,
                            bftime);
            if (lJItems == null || lJItems.size() == 0)
                return;
            LogUtil.e(TAG, "will remove old junk files, lJItems num = "
                    + lJItems.size());

            // Only files still present count toward the freed size; if the mutex stays busy, 0
            // comes back and the cached total is left unchanged.
            long rmItemsSize = rmItemsFromJunkCollector(db, lJItems);
            modifyCollectorSize(
                    context,
                    db,
                    false,
                    LenovoSharePrefsUtils.getLong(context,
                            "total_junk_collector_size",
                            0) - rmItemsSize);
            long total_time = 0;
            long current_time = System.currentTimeMillis();
            total_time = current_time - currTime;

            LogUtil.d(TAG,
                            "after  rmOldItemsFromJunkCollector "
                                    + "=== total exec time  ==== "
                                    + total_time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the table query's list unchanged and only logs how long the query took.
     */
    public static List<JunkCollectorItemInfo>
    getAllJunkCollectorItemInfo(Context context, SQLiteDatabase db) {
        LogUtil.d(TAG, "before getAllJunkCollectorItemInfo");
        long tslsi_time = System.currentTimeMillis();
        List<JunkCollectorItemInfo> rFile_list = JunkCollectorTableHelper
                .getInstance().queryAllJunkCollectorItemInfo(db);
        long current_time = System.currentTimeMillis();
        LogUtil.d(TAG, "after  getAllJunkCollectorItemInfo "
                                + "=== total exec time  ==== "
                                + (current_time - tslsi_time));
        return rFile_list;
    }

}
