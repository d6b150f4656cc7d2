/*
 * Handles package add and remove broadcasts. It takes the package name from the intent data and
 * skips everything before Honeycomb or while a one-key uninstall is running. When this app itself
 * is being replaced, it stores status 4 under "zenderen_sd_result_db_status". On a fresh install
 * of any package, it deletes that package's leftover app-junk rows from the scan result database.
 * The deletion is guarded by a static mutex flag on ScanResultBaseDBHelper.
 */
package com.lenovo.safecenter.cleanmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.lenovo.safecenter.cleanmanager.database.ScanResultAppJunkDBHelper;
import com.lenovo.safecenter.cleanmanager.database.ScanResultBaseDBHelper;
import com.lenovo.safecenter.cleanmanager.services.UninstallManager;
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.zenderen.utils.log.LogUtil;

public class UninstallReceiver extends BroadcastReceiver {
    /**
     * Set in onReceive before deleteRemanentItemFromDB, which opens the database with it.
     */
    private Context mContext;
    String packagename = "";
    long size = 0l;

    @Override
    public void onReceive(Context context, Intent intent) {
            LogUtil.d("cleanmgr_filewatcher", "action = " + intent.getAction());
        LogUtil.i("cleanmgr_uninstall", "onReceive ＝" + intent);
        boolean replacePkg = intent.getBooleanExtra(Intent.EXTRA_REPLACING,
                false);
        // Reset on every broadcast, so a name from an earlier broadcast cannot leak into this one.
        packagename = null;
        String pName = intent.getDataString();
        if (pName != null) {
            // Drops the "package:" scheme prefix, which is eight characters;
            // "package:com.example.app" becomes "com.example.app".
            packagename = pName.substring(8);
            LogUtil.d("cleanmgr_filewatcher", "action = "
                    + intent.getAction() + " packagename  = "
                    + intent.getDataString() + " replacePkg = " + replacePkg);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || UninstallManager.isOneKeyUninstalling(context)) {
            return;
        }
        if (packagename == null) {
            return;
        }
        mContext = context;
        try {
            // During an update, both REMOVED and ADDED arrive with EXTRA_REPLACING set. Only this
            // app's own package changes the stored status, and either broadcast writes the same
            // value.
            if (replacePkg) {
                String preferencePkgname = mContext.getPackageName();
                if (preferencePkgname.equals(packagename) && intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    LenovoSharePrefsUtils.putInt(mContext,"zenderen_sd_result_db_status",4);
                    LogUtil.i("cleanmgr_uninstall", "PACKAGE_REMOVED packagename = " + packagename);
                } else if (preferencePkgname.equals(packagename) && intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                    LenovoSharePrefsUtils.putInt(mContext,"zenderen_sd_result_db_status",4);
                    LogUtil.i("cleanmgr_uninstall", "ACTION_PACKAGE_ADDED packagename = " + packagename);
                }
            } else {
                // Plain removals and replacements of other packages fall through with nothing
                // done.
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                    packagename = intent.getDataString().substring(8);
                    LogUtil.i("cleanmgr_filewatcher", "install " + packagename);
                    deleteRemanentItemFromDB(packagename);
                }
            }
        } catch (Exception e) {
            LogUtil.e("cleanmanager_",e.getMessage(),e);
        }
    }

    /**
     * Deletes the app-junk rows stored for pname in database 0. If the mutex flag is already set,
     * the deletion is skipped rather than queued.
     */
    private void deleteRemanentItemFromDB(String pname) {
        if (ScanResultBaseDBHelper.getmMutex()) {
            return;
        }
        ScanResultBaseDBHelper.setmMutex(true);
        SQLiteDatabase mDb = null;
        try {
            mDb = ScanResultBaseDBHelper.getInstance(mContext).getDB(0);
            ScanResultAppJunkDBHelper.getInstance().deleteAppJunkByPackageName(mDb, pname, 0);
        } catch (Exception e) {
            // The finally block still runs after this return, so the mutex is released and the
            // database closed even on failure.
            return;
        } finally {
            ScanResultBaseDBHelper.setmMutex(false);
            // The close happens only when getDB succeeded, so a failed open is not closed.
            if (mDb != null) {
                ScanResultBaseDBHelper.getInstance(mContext).closeDatabase(0);
            }
        }
    }
}
