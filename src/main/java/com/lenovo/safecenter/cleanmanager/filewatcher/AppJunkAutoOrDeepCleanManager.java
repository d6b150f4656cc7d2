/*
 * Singleton that reads and rewrites records in the auto-to-deep clean table through the shared
 * special-app-clean database. Each public method is synchronized and follows the same order: wait
 * for the helper's mutex flag to clear, set the flag, open the database, delegate to the table
 * helper, then close the database and clear the flag in finally. Exceptions are logged and turned
 * into default results: 0, false or null.
 */
package com.lenovo.safecenter.cleanmanager.filewatcher;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lenovo.safecenter.cleanmanager.database.AppJunkAutoOrDeepCleanTableHelper;
import com.lenovo.safecenter.cleanmanager.database.AppJunkCleanInfo;
import com.lenovo.safecenter.cleanmanager.database.SpecialAppCleanBaseDBHelper;

import java.util.List;

public class AppJunkAutoOrDeepCleanManager {
    private static final String TAG = "NormalToDeepManager";

    private static AppJunkAutoOrDeepCleanManager mInstance;

    /**
     * Lazily creates the single instance; synchronization keeps concurrent first calls from
     * building two objects.
     */
    public static synchronized AppJunkAutoOrDeepCleanManager getInstance() {
        if (null == mInstance) {
            mInstance = new AppJunkAutoOrDeepCleanManager();
        }
        return mInstance;
    }

    /**
     * 将普通清理项转为深度清理项
     *
     * @return 始终返回0
     */
    public synchronized int ChangeAppJunkAutoCleanItemsToDeep(Context context, List<AppJunkCleanInfo> cleanItems) {
        waitSpecialAppClean(context);
        SpecialAppCleanBaseDBHelper.getInstance(context).setmMutex(true);
        SQLiteDatabase db = null;
        try {
            db = SpecialAppCleanBaseDBHelper.getInstance(context).getDB();
            // Each item's removal by special id runs before its insert, inside one opened
            // database; an exception stops the loop, so earlier items stay written and later ones
            // are skipped.
            for (AppJunkCleanInfo item : cleanItems) {
                AppJunkAutoOrDeepCleanTableHelper.getInstance().removeItemInfo(db, item.getSpecial_id());
                AppJunkAutoOrDeepCleanTableHelper.getInstance().insertItem(db, item);
            }
        } catch (Exception e) {
            Log.e("ChangeDeepToNormal", "e :" + e.getMessage(), e);
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
            // Clearing the flag in finally releases it even when a database call throws; otherwise
            // later callers would each poll for the full wait.
            SpecialAppCleanBaseDBHelper.getInstance(context).setmMutex(false);
        }
        return 0;
    }

    public synchronized boolean isExistAutoToDeep(Context context, int specialId) {
        waitSpecialAppClean(context);
        SQLiteDatabase db = null;
        SpecialAppCleanBaseDBHelper.getInstance(context).setmMutex(true);
        try {
            db = SpecialAppCleanBaseDBHelper.getInstance(context).getDB();
            // A thrown exception skips this return and falls through to false after cleanup.
            return AppJunkAutoOrDeepCleanTableHelper.getInstance().isExistAotuToDeep(db, specialId);
        } catch (Exception e) {
            Log.e("ChangeDeepToNormal", "e :" + e.getMessage(), e);
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
            SpecialAppCleanBaseDBHelper.getInstance(context).setmMutex(false);
        }
        return false;
    }

    public synchronized AppJunkCleanInfo queryAppJunkCleanInfo(Context context, int specialId) {
        waitSpecialAppClean(context);
        SpecialAppCleanBaseDBHelper.getInstance(context).setmMutex(true);
        SQLiteDatabase db = null;
        AppJunkCleanInfo info = null;
        try {
            db = SpecialAppCleanBaseDBHelper.getInstance(context).getDB();
            info = AppJunkAutoOrDeepCleanTableHelper.getInstance().queryAppJunkCleanInfo(db, specialId);
        } catch (Exception e) {
            Log.e("ChangeDeepToNormal", "e :" + e.getMessage(), e);
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
            SpecialAppCleanBaseDBHelper.getInstance(context).setmMutex(false);
        }
        return info;
    }

    /**
     * Polls the flag every 100 ms for at most 20 sleeps (about 2 s), then returns even if the flag
     * is still set. For example, a flag held for 350 ms causes 4 sleeps before the loop exits.
     */
    private void waitSpecialAppClean(Context context) {
        int loopCnt = 0;
        while (SpecialAppCleanBaseDBHelper.getInstance(context).getmMutex()) {

            if (loopCnt >= 20) {
                break;
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt is only logged; the loop goes on and the iteration still counts
                // toward the limit.
                Log.e(TAG, e.getMessage(), e);
            }

            loopCnt++;
        }
    }
}
