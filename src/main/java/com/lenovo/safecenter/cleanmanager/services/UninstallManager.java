/*
 * Finds leftover files of packages on storage roots, measures them, and then deletes them, saves
 * them to the scan-result database, or briefly ignores them. The shared state is the
 * WatchRubbishManager singleton's remanent map, its per-package ignore map and its global ignore
 * path list, plus the ScanResultBaseDBHelper mutex flag. queryRemanentPath builds AppJunkDBItem
 * lists from clean records, and getSumSize measures them and stores them in the remanent map.
 * deleteRemanent, add2DeepDB and both handleCancelClick overloads read the remanent map.
 * getSumSize is the only method here that fills that map, so it must run before those four, or
 * they find nothing for the package.
 */
package com.lenovo.safecenter.cleanmanager.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;

import com.lenovo.safecenter.cleanmanager.database.AppJunkDBItem;
import com.lenovo.safecenter.cleanmanager.database.ScanResultAppJunkDBHelper;
import com.lenovo.safecenter.cleanmanager.database.ScanResultBaseDBHelper;
import com.lenovo.safecenter.cleanmanager.filewatcher.WatchRubbishManager;
import com.lenovo.safecenter.cleanmanager.utils.FileHelper;
import com.lenovo.safecenter.cleanmanager.utils.FileHolder;
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.zenderen.utils.log.LogUtil;
import com.syteza.safecenter.lesafedatasdk.CleanRecordBaseItem;
import com.syteza.safecenter.lesafedatasdk.DataInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UninstallManager {
    private static final String TAG = "cleanmgr_uninstall";

    /**
     * Reads the flag from the helper's preferences and returns false when the key has never been
     * written.
     */
    public static boolean isOneKeyUninstalling(Context mContext) {
        return LenovoSharePrefsUtils.getBoolean(mContext, "cleanmgr_fm_key_uninstalling", false);
    }

    /**
     * Stores "from3rdParty" in the "Delete_Rubbish_Size" file with MODE_MULTI_PROCESS, so a
     * process reading the same file with that mode reloads the value. commit writes synchronously,
     * and its boolean result is ignored.
     */
    public static void setShareForUninstall(Context context, boolean value) {
        SharedPreferences mSharePrefs = context.getSharedPreferences("Delete_Rubbish_Size",
                Context.MODE_MULTI_PROCESS);
        mSharePrefs.edit().putBoolean("from3rdParty", value)
                .commit();
    }
    
    /**
     * Runs the single-package query once per name and keys each result by that name. A busy
     * database gives an empty list rather than an error. A duplicated name is queried twice, and
     * the later result overwrites the earlier one.
     */
    public static HashMap<String, List<AppJunkDBItem>> queryRemanentPath(Context context, List<String> pkgList, int deepness) {
        HashMap<String, List<AppJunkDBItem>> ret = new HashMap<String, List<AppJunkDBItem>>();
        for (String pkg : pkgList) {
            List<AppJunkDBItem> list = queryRemanentPath(context, pkg, deepness);
            ret.put(pkg, list);
        }
        return ret;
    }
    
    /**
     * get the pkg related files.
     * @param context
     * @param pkg
     * @param deepness only sdcards whose path ends with this number are searched.
     * @return
     */
    public static List<AppJunkDBItem> queryRemanentPath(Context context, String pkg, int deepness) {
        // Holds only shallow records whose path exists on a selected card; deep records never
        // appear here.
        List<AppJunkDBItem> list = new ArrayList<AppJunkDBItem>();
        
        // Both structures are shared through the WatchRubbishManager singleton, so paths added
        // below are seen by every other user of that singleton.
        Map<String, List<String>> ignoreMap = WatchRubbishManager.getInstance().getIgnoreMap();
        List<String> ignorePathList = WatchRubbishManager.getInstance().getIgnorePathList();
        
        List<File> sdcardList = new ArrayList<File>();
        List<File> tmpSdcardList = WatchRubbishManager.getInstance().getSdcardList();
        for (File externalFile : tmpSdcardList) {
            // Selection is a plain string suffix test. With deepness 0, "/storage/sdcard0" is kept
            // and "/storage/sdcard1" is dropped, but "/mnt/sdcard10" would also be kept.
            if (externalFile.getAbsolutePath().endsWith(""+deepness)) {
                sdcardList.add(externalFile);
            }
        }
        List<CleanRecordBaseItem> deepRecords = new ArrayList<CleanRecordBaseItem>();
        List<CleanRecordBaseItem> shallowRecords = new ArrayList<CleanRecordBaseItem>();
        
        // Creating the list up front lets the add calls further down run without a null check.
        if (ignoreMap.get(pkg)==null) {
            ignoreMap.put(pkg, new ArrayList<String>());
        }
        
        synchronized (UninstallManager.class) {
            // skip the query while the scan result database is in use.
            if (ScanResultBaseDBHelper.getmMutex()) {
                return list;
            }
            
            // The flag is set under the class lock so only one caller here proceeds at a time, and
            // it is cleared after both record lookups.
            ScanResultBaseDBHelper.setmMutex(true);
        }
        
        SQLiteDatabase db = null;
        try {
            db = ScanResultBaseDBHelper.getInstance(context)
                        .getDB(0);
            // Removes the package's stored junk rows from database 0 before fresh records are
            // read. A failure is logged and the query carries on.
            ScanResultAppJunkDBHelper.getInstance().deleteAppJunkByPackageName(db, pkg);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            if (db != null) {
                // Closes only when getDB returned a handle, so a failure inside getDB does not
                // trigger a close.
                ScanResultBaseDBHelper.getInstance(context).closeDatabase(0);
            }
        }
        
        DataInterface dataInterface = new DataInterface();
        try {
            // Records fetched with argument 2 go to deepRecords and those with 1 to
            // shallowRecords. If the first call throws, both keep the empty lists created above.
            // If the second call throws, the deep results are kept.
            deepRecords = dataInterface.getSpaceCleanRecByPkgName(context, pkg, 2);
            shallowRecords = dataInterface.getSpaceCleanRecByPkgName(context, pkg, 1);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        
        ScanResultBaseDBHelper.setmMutex(false);
        
        // Each deep record is joined to every selected card, whether or not the file exists. For
        // example, card "/storage/sdcard0" and record path "Android/data/x" give
        // "/storage/sdcard0/Android/data/x", which is added to the global list and the package's
        // ignore entry.
        if (deepRecords != null && deepRecords.size()>0) {
            for (CleanRecordBaseItem entry : deepRecords) {
                for (File sdcard : sdcardList) {
                    // Only the global list is null-checked; the map entry is guaranteed by the
                    // step that created it earlier.
                    if (ignorePathList!=null) {
                        ignorePathList.add(sdcard.getAbsolutePath() + "/" + entry.getPath());
                    }
                    ignoreMap.get(pkg).add(sdcard.getAbsolutePath() + "/" + entry.getPath());
                }
            }
        }

        if (shallowRecords != null && shallowRecords.size()>0) {
            for (CleanRecordBaseItem entry : shallowRecords) {
                for (File sdcard : sdcardList) {
                    LogUtil.i(TAG, "sdcard.getAbsolutePath():"+sdcard.getAbsolutePath());
                    String path = sdcard.getAbsolutePath() + "/" + entry.getPath();
                    File pathFile = new File(path);
                    LogUtil.i(TAG, "remanent path:"+path);
                    // Only paths present on disk become items, and they carry the record's own
                    // deepness. Their size and count are filled in later by getSumSize through
                    // setSize and setCount.
                    if (pathFile.exists()) {
                        list.add(new AppJunkDBItem(entry.getPackageName(), entry.getAppName(), 
                                sdcard.getAbsolutePath() + "/" + entry.getPath(), 0L, 0, 
                                entry.getLabel(), entry.getDescription(), 
                                entry.getUserPrompts(), entry.getDeepness(), 0, 0));
                    }
                }
            }
        }
        
        return list;
    }
    
    /**
     * get the sum size of the pkg related remanent files.
     * @param pkg
     * @param list
     * @return
     */
    public static long getSumSize(String pkg, List<AppJunkDBItem> list) {
        // Measures every item but sums only those whose getDeep() is 0. For example, a 4096-byte
        // file with deep 0 and a 10 MB folder with deep 1 return 4096, yet both items get their
        // size set. A missing path resets the item to size 0 and count 0. A null or empty list
        // returns 0 and leaves any older remanent-map entry for the package unchanged.
        long sumSize = 0;
        if (list!=null && list.size()>0) {
            // Publishing the list here is what lets deleteRemanent, add2DeepDB and
            // handleCancelClick find it later.
            WatchRubbishManager.getInstance().getRemanentMap().put(pkg, list);
            for (AppJunkDBItem item : list) {
                LogUtil.d(TAG, "UninstallManager item path=" + item.getPath());
                long size = 0;
                int count = 0;
                File file = new File(item.getPath());
                if (file.exists()) {
                    if (file.isFile()) {
                        LogUtil.d(TAG, "isFile");
                        size = FileHelper.getFileSizes(file);
                        count += 1;
                    } else if (file.isDirectory()) {
                        LogUtil.d(TAG, "isDirectory");
                        // A directory is measured recursively by FileHelper, which returns both
                        // the byte total and the file count.
                        FileHolder folderSize = FileHelper.getFilefolderSizeAndCount(file);
                        size = folderSize.getSize();
                        count += folderSize.getCount();
                    }
                    
                    if (item.getDeep() == 0) {
                        sumSize+=size;
                    }
                }
                item.setSize(size);
                item.setCount(count);
            }
        }
        return sumSize;
    }
    
    /**
     * Adds up the per-package totals. As a side effect, it puts every non-empty package list into
     * the remanent map.
     */
    public static long getSumSize(HashMap<String, List<AppJunkDBItem>> remanentMap) {
        long sumSize = 0;
        for (Map.Entry<String, List<AppJunkDBItem>> entry : remanentMap.entrySet()) {
            long size = getSumSize(entry.getKey(), entry.getValue());
            sumSize += size;
        }
        return sumSize;
    }
    
    /**
     * delete an app's remanents except deep clean remanents.
     * @param pkg
     */
    public static void deleteRemanent(String pkg) {
        
        // Works only on a list that getSumSize stored earlier; without one it returns at once.
        List<AppJunkDBItem> list = WatchRubbishManager.getInstance().getRemanentMap().get(pkg);
        if (list==null||list.size()==0) {
            return;
        }
        for (AppJunkDBItem item : list) {
            // Items with deep 1 are kept on disk, and any other deep value is deleted. Each
            // deleted path is added to the ignore map and ignore list before removal, and those
            // entries stay until clearIgnoreList or a cancel handler removes them.
            if (item.getDeep()==1) {
                continue;
            }
            LogUtil.d(TAG, "delete item = " + item.getPath() + " getDeep == 0");
            if (WatchRubbishManager.getInstance().getIgnoreMap().get(pkg)==null) {
                WatchRubbishManager.getInstance().getIgnoreMap().put(pkg, new ArrayList<String>());
            }
            WatchRubbishManager.getInstance().getIgnoreMap().get(pkg).add(item.getPath());
            WatchRubbishManager.getInstance().getIgnorePathList().add(item.getPath());
            File file = new File(item.getPath());
            if (file.isFile()) {
                // The delete results are not checked, so a failed removal passes silently.
                file.delete();
            } else if (file.isDirectory()) {
                FileHelper.removeFile(file, false);
            }
        }
        // The remanent entry is dropped even if some deletions failed.
        WatchRubbishManager.getInstance().getRemanentMap().remove(pkg);
    }
    
    /**
     * 清除某应用的忽略策略
     * @param pkg
     */
    public static void clearIgnoreList(String pkg) {
        // Creating an empty list first keeps the loop from hitting null; the entry is removed at
        // the end anyway.
        if (WatchRubbishManager.getInstance().getIgnoreMap().get(pkg)==null) {
            WatchRubbishManager.getInstance().getIgnoreMap().put(pkg, new ArrayList<String>());
        }
        for (String path : WatchRubbishManager.getInstance().getIgnoreMap().get(pkg)) {
            if (WatchRubbishManager.getInstance().getIgnorePathList().contains(path)) {
                // List.remove(Object) drops only the first matching occurrence, so a path added
                // twice to the global list keeps one copy.
                WatchRubbishManager.getInstance().getIgnorePathList().remove(path);
            }
        }
        WatchRubbishManager.getInstance().getIgnoreMap().remove(pkg);
    }
    
    /**
     * 清除应用的忽略策略
     * @param packagenamelist
     */
    public static void clearIgnoreList(List<String> packagenamelist) {
        for (String pkg : packagenamelist) {
            clearIgnoreList(pkg);
        }
    }

    /**
     * 暂时忽略该应用的残留路径
     * @param context
     * @param packagename
     */
    public static void handleCancelClick(final Context context, final String packagename) {
        // Returns at once and does the work on a new thread. It moves the package's remanent paths
        // into the ignore structures, drops the remanent entry, waits 200 ms, then removes those
        // ignore entries again. This overload writes nothing to the database.
        new Thread("UninstallManagerHandleCancel_227") {
            @Override
            public void run() {
                if (WatchRubbishManager.getInstance().getRemanentMap().get(packagename)==null) {
                    return;
                }
                List<AppJunkDBItem> list = WatchRubbishManager
                        .getInstance().getRemanentMap()
                        .get(packagename);
                
                
                for (AppJunkDBItem item : list) {
                    if (WatchRubbishManager.getInstance().getIgnoreMap().get(packagename)==null) {
                        WatchRubbishManager.getInstance().getIgnoreMap().put(packagename, new ArrayList<String>());
                    }
                    WatchRubbishManager.getInstance().getIgnoreMap().get(packagename).add(item.getPath());
                    WatchRubbishManager.getInstance().getIgnorePathList().add(item.getPath());
                }
                
                WatchRubbishManager.getInstance().getRemanentMap().remove(packagename);
                
                try {
                    // The ignore entries live for about this long. An interruption is only logged,
                    // and cleanup still runs.
                    sleep(200);
                } catch (InterruptedException e) {
                    LogUtil.e("cleanmgr_filewatcher", e.getMessage(), e);
                }
                List<String> ignoreList = null;
                ignoreList = WatchRubbishManager
                        .getInstance().getIgnoreMap()
                        .get(packagename);
                
                if (ignoreList!=null) {
                    // The package's ignore list may also hold paths added earlier by
                    // queryRemanentPath or deleteRemanent, and those are cleared from the global
                    // list too.
                    for (String oPath : ignoreList) {
                        if (WatchRubbishManager
                                .getInstance().getIgnorePathList().contains(oPath)) {
                            WatchRubbishManager
                                    .getInstance().getIgnorePathList().remove(oPath);
                        }
                    }
                }
                WatchRubbishManager
                        .getInstance().getIgnoreMap().remove(packagename);
            }
        }.start();
    }
    
    /**
     * Saves only the deep-1 items of the stored remanent list into database 0 in one transaction.
     * An item is updated when a row with the same path exists and inserted otherwise. It leaves
     * the remanent map and the ignore structures unchanged.
     */
    public static void add2DeepDB(Context context, String packagename) {
        List<AppJunkDBItem> list = WatchRubbishManager
                .getInstance().getRemanentMap()
                .get(packagename);
        if (list==null) {
            return;
        }
        
        SQLiteDatabase db = null;
        try {
            db = ScanResultBaseDBHelper.getInstance(context)
                        .getDB(0);
            // The transaction listener's callbacks are empty, so it adds no behaviour beyond a
            // plain transaction.
            db.beginTransactionWithListener(new SQLiteTransactionListener() {

                @Override
                public void onBegin() {
                    
                }

                @Override
                public void onCommit() {
                    
                }

                @Override
                public void onRollback() {
                    
                }
                
            });
            
            ScanResultAppJunkDBHelper mAppJunkDBHelper = ScanResultAppJunkDBHelper.getInstance();

            for (AppJunkDBItem item : list) {
                if (item.getDeep()!=1) {
                    continue;
                }
                LogUtil.d(TAG, "add item = " + item.getPath() + " getDeep == " + item.getDeep());
                if (mAppJunkDBHelper.isExistAppJunk(db, item.getPath())) {
                    mAppJunkDBHelper.updateAppJunk(db, item);
                } else {
                    mAppJunkDBHelper.insertAppJunk(db, item);
                }
                
            }
            
            // If any insert or update throws, this line is skipped, and endTransaction then rolls
            // back every row written in this call.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            if (db != null) {
                // The check covers a failure before the transaction began, where there is nothing
                // to end.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                ScanResultBaseDBHelper.getInstance(context)
                        .closeDatabase(0);
            }
        }
    }
    
    /**
     * 将应用残留加入数据库并暂时忽略其路径
     * @param context
     * @param packagenamelist
     */
    public static void handleCancelClick(final Context context, final List<String> packagenamelist) {
        // For each package, on one background thread, it stores every item, whatever its deep
        // value, in database 0 within its own transaction and adds each path to the ignore
        // structures. It then pauses 200 ms and clears that package's ignore entries. Packages are
        // handled in turn, so N packages take at least N × 200 ms.
        new Thread("UninstallManagerHandleCancel_297") {
            @Override
            public void run() {
                for (String packagename: packagenamelist) {
                    List<AppJunkDBItem> list = WatchRubbishManager.getInstance().getRemanentMap().get(packagename);
                    // A package without a stored remanent list is skipped with no pause.
                    if (list==null) {
                        continue;
                    }
                    
                    boolean saved = false;
                    SQLiteDatabase db = null;
                    try {
                        db = ScanResultBaseDBHelper.getInstance(context).getDB(0);
                        db.beginTransactionWithListener(new SQLiteTransactionListener() {

                            @Override
                            public void onBegin() {
                                
                            }

                            @Override
                            public void onCommit() {
                                
                            }

                            @Override
                            public void onRollback() {
                                
                            }
                            
                        });
                        
                        ScanResultAppJunkDBHelper mAppJunkDBHelper = ScanResultAppJunkDBHelper.getInstance();
                        
                        for (AppJunkDBItem item : list) {
                            if (WatchRubbishManager.getInstance().getIgnoreMap().get(packagename)==null) {
                                WatchRubbishManager.getInstance().getIgnoreMap().put(packagename, new ArrayList<String>());
                            }
                            // Ignore entries are added inside the try, so a database failure
                            // partway through can leave only some paths added. The cleanup after
                            // the pause still removes them.
                            WatchRubbishManager.getInstance().getIgnoreMap().get(packagename).add(item.getPath());
                            WatchRubbishManager.getInstance().getIgnorePathList().add(item.getPath());
                            if (mAppJunkDBHelper.isExistAppJunk(db, item.getPath())) {
                                mAppJunkDBHelper.updateAppJunk(db, item);
                            } else {
                                mAppJunkDBHelper.insertAppJunk(db, item);
                            }
                        }
                        db.setTransactionSuccessful();
                        saved = true;
                    } catch (Exception e) {
                        LogUtil.e(TAG, e.getMessage(), e);
                    } finally {
                        if (db != null) {
                            // endTransaction commits if setTransactionSuccessful was reached and
                            // rolls back otherwise.
                            db.endTransaction();
                            db.close();
                        }
                    }
                    
                    // On a failed save the remanent entry is kept, so the package's list stays
                    // available to later calls.
                    if (saved) {
                        WatchRubbishManager.getInstance().getRemanentMap().remove(packagename);
                    }
                    
                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        LogUtil.e("cleanmgr_filewatcher", e.getMessage(), e);
                    }
                    List<String> ignoreList = null;
                    ignoreList = WatchRubbishManager
                            .getInstance().getIgnoreMap()
                            .get(packagename);
                    if (ignoreList!=null) {
                        for (String oPath: ignoreList) {
                            if (WatchRubbishManager
                                    .getInstance().getIgnorePathList().contains(oPath)) {
                                WatchRubbishManager
                                        .getInstance().getIgnorePathList().remove(oPath);
                            }
                        }
                    }
                    WatchRubbishManager
                            .getInstance().getIgnoreMap().remove(packagename);
                }
            }
        }.start();
    }
}
