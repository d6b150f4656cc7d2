/*
 * Cleans a list of delete items on a background thread, handling each by its type. Unused apps are
 * uninstalled, cache and remnant items are set aside for a follow-up OneKeyCleanTask, and all
 * other items are deleted at once, or in debug mode queued for the junk collector. doInBackground
 * keeps a shared-prefs uninstalling flag set while it loops, adds every path to
 * WatchRubbishManager's deleting-path list, and adds up fileCount and fileSize. It then records
 * the set-aside items in the deep-delete table and adds the totals to the weekly clean counters.
 * onPostExecute either starts the follow-up task with those items and the callback, or clears the
 * deep-clean flag and notifies the callback itself.
 */
package com.lenovo.safecenter.cleanmanager.controller;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.lenovo.safecenter.cleanmanager.database.DeepDeleteTableHelper;
import com.lenovo.safecenter.cleanmanager.database.DeleteBaseDBHelper;
import com.lenovo.safecenter.cleanmanager.database.DupulicationTableHelper;
import com.lenovo.safecenter.cleanmanager.database.JunkCollectorBaseDBHelper;
import com.lenovo.safecenter.cleanmanager.database.ScanResultBaseDBHelper;
import com.lenovo.safecenter.cleanmanager.database.SpecialAppCleanBaseDBHelper;
import com.lenovo.safecenter.cleanmanager.filewatcher.DupulucationPhotoManager;
import com.lenovo.safecenter.cleanmanager.filewatcher.JunkCollectorManager;
import com.lenovo.safecenter.cleanmanager.filewatcher.WatchRubbishManager;
import com.lenovo.safecenter.cleanmanager.services.DeleteItemInfo;
import com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback;
import com.lenovo.safecenter.cleanmanager.services.JunkCollectorItemInfo;
import com.lenovo.safecenter.cleanmanager.utils.FileHelper;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.lenovo.safecenter.cleanmanager.utils.Utils;
import com.lenovo.safepay.utils.PackageManagerZSpace;
import com.zenderen.utils.PackageManager.LedroidPackageManager;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class OneKeyCleanTaskWithOther extends AsyncTask<Void, Void, Integer> {
    private final static String TAG = "OneKeyCleanTask";
    private Context mContext;
    private IRemoteCleanCallback icall;
    private List<DeleteItemInfo> deleteList;
    private LedroidPackageManager lpm = null;
    private PackageManagerZSpace zSpace;

    /**
     * Filled by dealwithNowDelete only in debug mode, for files under 512 MB; the end of
     * doInBackground hands it to JunkCollectorManager.
     */
    List<JunkCollectorItemInfo> junkCollectorList = new LinkedList<JunkCollectorItemInfo>();
    /**
     * Cache and remnant items that are counted but not deleted here; they go into the deep-delete
     * table and are then passed to OneKeyCleanTask in onPostExecute.
     */
    private List<DeleteItemInfo> remant_cache_delete_list;

    /**
     * Running totals for this run, added to the weekly counters. For immediate deletes the size is
     * what dealwithNowDelete reports, which is 0 when nothing was removed, yet the count still
     * goes up by one.
     */
    private long fileCount = 0;
    private long fileSize = 0;

    public OneKeyCleanTaskWithOther(Context context, List<DeleteItemInfo> list, IRemoteCleanCallback icall) {
        this.mContext = context;
        this.icall = icall;
        this.deleteList = list;
        lpm = new LedroidPackageManager(mContext);
        zSpace = PackageManagerZSpace.getPackageManagerSpec(mContext);
        remant_cache_delete_list = new ArrayList<DeleteItemInfo>();
    }

    @Override
    protected Integer doInBackground(Void... arg0) {
        Thread.currentThread().setName("OneKeyCleanTaskWithOther");
        LogUtil.d(TAG, "OneKeyCleanTaskWithOther do in back");
        // Each path is added to this shared list before it is handled. Only the plain
        // immediate-delete branch removes it again, so app, cache, remnant and duplicate-photo
        // paths stay listed.
        List<String> belist = WatchRubbishManager.getInstance().getDeletingPathList();
        LogUtil.d(TAG, "deleteList.size=" + deleteList.size());
        // The flag stays true for the whole loop and is reset right after it.
        LenovoSharePrefsUtils.putBoolean(mContext, "cleanmgr_fm_key_uninstalling", true);
        long junksize=0;
        for (DeleteItemInfo each : deleteList) {
            LogUtil.d(TAG, "path=" + each.getPath());
            belist.add(each.getPath());
            // Apps are counted with the item's own size before the uninstall result is known.
            if (each.getType() == DeleteItemInfo.UNUSEAPP) {
                fileCount ++ ;
                fileSize += each.getSize();
                dealwithApp(each);
            }else if( each.getType() == DeleteItemInfo.CACHE||each.getType() == DeleteItemInfo.REMANENT){
                LogUtil.d(TAG, "add remant_cache_delete_list =" + each.getPath());
                File ff = new File(each.getPath());
                fileSize += each.getSize();
                if (ff.isFile()) {
                    fileCount ++;
                } else {
                    fileCount += FileHelper.getFileCount(ff);
                }
                remant_cache_delete_list.add(each);
            }else {
                // Duplicate photos are deleted now, and their row in the duplication table, keyed
                // by path and last-modified time, is removed.
                if (each.getType() == DeleteItemInfo.DUPULICATION_PHOTO) {
                    long temsize=dealwithNowDelete(each);
                    junksize+=temsize;
                    fileCount ++;
                    fileSize += temsize;
                    //there may be a duplicate photo record for this file
                    DupulucationPhotoManager.getInstance().waitPhotoDB(mContext);
                    // The mutex is raised for this write and lowered in finally, so a failed
                    // removal still releases it.
                    SpecialAppCleanBaseDBHelper.getInstance(mContext).setmMutex(true);
                    SQLiteDatabase mWriterDB = null;
                    try {
                        mWriterDB = SpecialAppCleanBaseDBHelper.getInstance(mContext).getDB();
                        File file = new File(each.getPath());
                        DupulicationTableHelper.getInstance().removeDupulicationPhotoItemInfo(mWriterDB, each.getPath(), file.lastModified());
                    } catch (Exception e) {
                        Log.e(TAG, "e :" + e.getMessage(), e);
                        e.printStackTrace();
                    }finally {
                        if (mWriterDB != null &&mWriterDB.isOpen())
                            mWriterDB.close();
                        SpecialAppCleanBaseDBHelper.getInstance(mContext).setmMutex(false);
                    }
                } else {
                    LogUtil.d(TAG, "remove path=" + each.getPath());
                    // Any other type is deleted immediately, and its path is taken off the
                    // deleting list once it is handled.
                    long temsize=dealwithNowDelete(each);
                    junksize+=temsize;
                    fileCount ++;
                    fileSize += temsize;
                    belist.remove(each.getPath());
                }
            }
        }
        LenovoSharePrefsUtils.putBoolean(mContext, "cleanmgr_fm_key_uninstalling", false);
        // waitForDeleteDB runs first so the insert does not start while another writer holds the
        // delete-DB mutex.
        if (remant_cache_delete_list != null && remant_cache_delete_list.size() > 0) {
            waitForDeleteDB();
            insertIntoDeleteTable();
        }

        LogUtil.de(mContext,"detele_file" ,"clean other sumsize= "+FormatsizeToolUtils.newFormat(junksize));
        LogUtil.d(TAG, "OneKeyCleanTaskWithOther do in finish");

        // In debug mode the files that dealwithNowDelete queued instead of deleting are moved into
        // the junk collector here.
        if(WatchRubbishManager.is_debug){
            try {
                SQLiteDatabase mWriterDB = JunkCollectorBaseDBHelper.getInstance(mContext).getDB();

                if (junkCollectorList != null && junkCollectorList.size() != 0) {
                    JunkCollectorManager.judgeAndMoveJunkItem(mContext, mWriterDB,
                            junkCollectorList, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        // Missing counters default to 0 and this run's totals are added; for example, a stored
        // count of 10 plus 3 files gives 13. fileCount is narrowed to int.
        int oldFileCount = LenovoSharePrefsUtils.getInt(mContext,
                "one_week_clean_count", 0);
        long oldFileSize = LenovoSharePrefsUtils.getLong(mContext,
                "one_week_clean_size", 0);

        LogUtil.d(TAG, "oldFileCount=" + oldFileCount);
        LogUtil.d(TAG, "oldFileSize=" + oldFileSize);
        LogUtil.d(TAG, "increaseCount=" + fileCount);
        LogUtil.d(TAG, "increaseSize=" + fileSize);

        LenovoSharePrefsUtils.putInt(mContext,
                "one_week_clean_count", oldFileCount + Long.valueOf(fileCount).intValue());
        LenovoSharePrefsUtils.putLong(mContext,
                "one_week_clean_size", oldFileSize + fileSize);
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {

        // start thread delete remant and cache list
        if (remant_cache_delete_list != null && remant_cache_delete_list.size() != 0) {
            LogUtil.d(TAG, "in controller OneKeyCleanTaskWithOther OneKeyClean start");
            OneKeyCleanTask deleteTask = new OneKeyCleanTask(mContext, remant_cache_delete_list,
                    true,false);
            deleteTask.setRemoteCallBack(icall);
            // From API 11 the follow-up task is put on the shared thread pool instead of the
            // default executor.
            if (Build.VERSION.SDK_INT >= 11) {
                deleteTask.executeOnExecutor(THREAD_POOL_EXECUTOR);
            } else {
                deleteTask.execute();
            }
        } else {
            // With nothing set aside, this task ends the clean: it clears the deep-clean flag and
            // signals the callback; a failing callback is only logged.
            LenovoSharePrefsUtils.putBoolean(mContext,"is_deep_clean_doing",false);
            LogUtil.d(TAG,
                    "in controller OneKeyCleanTaskWithOther OneKeyClean not need start remant and cache list is null or size =0");
            if (icall != null) {
                try {
                    icall.onStartDeleteFile();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("lvming100",e.getMessage(),e);
                }
            }
        }
    }

    @Override
    protected void onCancelled() {
    }

    // uninstall app
    public void dealwithApp(DeleteItemInfo item) {
        String packageName = item.getPath();
        LogUtil.d(TAG, "uninstallApp "+packageName);
        if (zSpace.hasPkgInZSpace(item.getPath())) {
            if (zSpace.isBinderAlive()) {
                zSpace.uninstallPackageInSercurity(item.getPath(), null);
            }
        } else {
            try {

                Intent intent = new Intent(mContext, mContext.getClass());
                PendingIntent sender = PendingIntent.getActivity(mContext, 0, intent,
                        PendingIntent.FLAG_MUTABLE);

                PackageManager pm = mContext.getPackageManager();

                pm.getPackageInstaller().uninstall(packageName, sender.getIntentSender());

                LogUtil.i(TAG, "The name of the APP package to the uninstalled is:"
                        + packageName);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.i(TAG, "Cannot uninstall app" + e.getMessage());
            }
        }
        LogUtil.de(mContext, "detele_file","uninstallApp "+packageName);
    }

    /**
     * Returns the bytes counted as removed. The size is measured before deletion, and the result
     * is 0 if the file is missing or the delete fails.
     */
    private long dealwithNowDelete(DeleteItemInfo deleteInfo) {
        LogUtil.d(TAG, "real delete ::: delete file: " + deleteInfo.getPath());
        File f = new File(deleteInfo.getPath());
        long fileSize = FileHelper.getFileSizes(f);
        long reallyoDelete=0;
        if (f.exists()) {
            // 1024 * 1024 * 512 is 536,870,912 bytes; in debug mode a smaller file is not deleted
            // but queued and still counted as removed.
            if(WatchRubbishManager.is_debug && fileSize<1024 * 1024 * 512){
                //collect the item so it is moved to the junk collector later
                JunkCollectorItemInfo junkitem = new JunkCollectorItemInfo(
                        "", "", "", deleteInfo.getPath(), "",
                        fileSize, System.currentTimeMillis(),deleteInfo.getType(),true);

                junkCollectorList.add(junkitem);
                reallyoDelete=fileSize;
                FileHelper.sendMediaMsg(mContext,f);
                LogUtil.d(TAG, "add to junkCollector : " + junkitem.toString());

            }else if (f.getAbsoluteFile().delete()) {
                String filePath = f.getAbsolutePath();
                reallyoDelete=fileSize;
                LogUtil.d(TAG, "real delete ::: delete file: " + filePath + " fileSize=  " + reallyoDelete);
                LogUtil.d("cleanmgr_onekeyclear", "begin to delete provider:" + f.getAbsolutePath());
                try {
                    // Removes the MediaStore row whose _data equals the deleted path. getUrl gives
                    // null for types outside its cases, and any provider error is caught so the
                    // file still counts as deleted.
                    mContext.getContentResolver().delete(getUrl(deleteInfo), "_data=?",
                        new String[] {
                            f.getAbsolutePath()
                        });
                } catch (Exception e) {
                    LogUtil.e("cleanmgr_onekeyclear", "delete provider:" + e.getMessage(), e);
                }
                LogUtil.d("cleanmgr_onekeyclear", "delete provider:" + f.getAbsolutePath());
                FileHelper.sendMediaMsg(mContext,f);
                recordDeleteLog(deleteInfo, fileSize);
            } else {
                LogUtil.de(mContext, "detele_file","deep clean file is delete fail "+deleteInfo.getPath());
            }
        } else {
            LogUtil.de(mContext, "detele_file", "deep clean file is not exist " + deleteInfo.getPath());
        }
        return reallyoDelete;
    }

    /**
     * Picks the MediaStore collection for a type. Video with size -1 uses the video table, other
     * video and big files use the generic files table, and any other type gets null.
     */
    private Uri getUrl(DeleteItemInfo deleteInfo) {
        switch (deleteInfo.getType()) {
            case DeleteItemInfo.IMAGE:
                return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            case DeleteItemInfo.AUDIO:
                return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            case DeleteItemInfo.VIDEO:
                if (deleteInfo.getSize() == -1) {
                    return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return Uri.parse("content://media/external/file");
                }

            case DeleteItemInfo.BIGFILE:
                return Uri.parse("content://media/external/file");
        }
        return null;
    }


    /**
     * Writes one log line of the form "remove file <path> || <type name> || All Delete <size>".
     * The directory check runs after the path has been deleted.
     */
    private void recordDeleteLog(DeleteItemInfo deleteInfo, long fileSize) {

        StringBuffer sb = new StringBuffer();
        sb.append("remove");
        if (new File(deleteInfo.getPath()).isDirectory()) {
            sb.append(" Directory ");
        } else {
            sb.append(" file ");
        }
        sb.append(deleteInfo.getPath()).append(" || ").append(Utils.getDeleteItemInfoName(deleteInfo.getType()));
        sb.append(" || ").append("All Delete " + FormatsizeToolUtils.newFormat(fileSize));

        LogUtil.de(mContext, "detele_file", sb.toString());
    }

    /**
     * Polls the delete-DB mutex every 100 ms at most 20 times, so it waits about 2 seconds at most
     * and then goes on either way.
     */
    private void waitForDeleteDB(){
        int retry = 0;
        while (DeleteBaseDBHelper.getmMutex() && retry < 20) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            retry ++;
            LogUtil.w("cleanmgr_onekeyclear",
                    "--- cleanJunk waiting for writerDB available!");
        }
        LogUtil.d("cleanmgr_onekeyclear",
                "start cleanJunk because writerDB is available!");
    }
    /**
     * Holds the delete-DB mutex while it writes and releases it after the try, even if an
     * exception was caught. Paths already in the table are skipped, and the rest go in one bulk
     * insert.
     */
    private void insertIntoDeleteTable() {
        DeleteBaseDBHelper.setmMutex(true);
        try {
            SQLiteDatabase mWriterDB = DeleteBaseDBHelper.getInstance(mContext).getDB();

            DeepDeleteTableHelper mTableHelper = DeepDeleteTableHelper.getInstance();

            List<DeleteItemInfo> bulklist = new ArrayList<DeleteItemInfo>();
            if (remant_cache_delete_list != null && remant_cache_delete_list.size() > 0) {
                for (DeleteItemInfo each : remant_cache_delete_list) {
                    if (!mTableHelper.isExistDeleteItemInfo(mWriterDB, each.getPath())) {
                        LogUtil.d(TAG, "insert in to delete tab + path=" + each.getPath());
                        bulklist.add(each);
                    }
                }
                DeepDeleteTableHelper.getInstance().insertAll(mWriterDB, bulklist);
            }
        } catch (Exception e) {
            LogUtil.e("cleanmanager_", e.getMessage(), e);
        }
        DeleteBaseDBHelper.setmMutex(false);
    }
}
