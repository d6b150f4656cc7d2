/*
 * Restores app-lock entries from a backup SQLite database. The work runs on the IntentService
 * worker thread. getBackUpData reads package names from the "applock" table of the database at a
 * fixed path and keeps only packages that are still installed. onHandleIntent then inserts,
 * through DataManager, those apps that are not already in the locked list. The restore state is
 * set to 0 before any work and to 1 only after a run with no exception, so a failed run leaves it
 * at 0.
 */
package com.syteza.safecenter.applock.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.syteza.safecenter.applock.beans.AppInfo;
import com.syteza.safecenter.applock.datalayer.DataManager;
import com.syteza.safecenter.applock.utils.AssetDatabaseOpenHelper;
import com.syteza.safecenter.applock.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AppLockBackUpService extends IntentService {

    public AppLockBackUpService() {
        super(AppLockBackUpService.class.getName());
    }

    /**
     * The name argument is ignored, so the worker thread is named after the class in either
     * constructor.
     */
    public AppLockBackUpService(String name) {
        super(AppLockBackUpService.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Writing 0 first marks a restore as in progress or failed until the last line is reached.
        Utils.setApplockRestoreDbState(this, 0);
        try {
            List<AppInfo> listAll = getBackUpData();

            DataManager manager = new DataManager(this);
            List<AppInfo> listExists = manager.getLockApp();
            List<ContentValues> listValues = new ArrayList<ContentValues>();
            for (AppInfo appInfo : listAll) {
                // contains uses AppInfo's equals, so an app that is already locked is not inserted
                // a second time.
                if (!listExists.contains(appInfo)) {
                    ContentValues values = new ContentValues();
                    values.put("pn", appInfo.getPakcageName());
                    values.put("la", appInfo.getName());
                    listValues.add(values);
                }
            }
            // When every backed-up app is already locked, or the backup is empty, insert is not
            // called at all.
            if (listValues.size() != 0) {
                manager.insert(listValues.toArray(new ContentValues[listValues.size()]));
            }
        } catch (Exception e) {
            Log.e("AppLockBackUpService", "Restore of app lock data failed", e);
            // Returning here skips the final state write, so the state stays 0 after any
            // exception.
            return;
        }
        Utils.setApplockRestoreDbState(this, 1);
    }

    /**
     * Builds one AppInfo for each backup row whose package is installed. A package that is no
     * longer installed throws NameNotFoundException, which is swallowed, so its row is dropped
     * without notice.
     */
    private List<AppInfo> getBackUpData() {
        List<AppInfo> listApp = new ArrayList<AppInfo>();
        PackageManager pm = this.getPackageManager();

        SQLiteDatabase db = new AssetDatabaseOpenHelper(getApplicationContext(),
                "/data/data/com.syteza.safecenter/backup/2.db").getWritableDatabase();
        // Every column is selected, but only "pn" is read from each row.
        Cursor cursor = db.rawQuery("select *  from applock",null);
        if(cursor!=null){
            try{
                int indexPackageName = cursor.getColumnIndex("pn");
                // An empty table skips the loop and returns an empty list.
                if(cursor.getCount()>0){
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String packageName = cursor.getString(indexPackageName);
                        try {
                            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                            // Concatenating with "" turns the CharSequence label into a String.
                            String appName = "" + info.loadLabel(pm);
                            Drawable appIcon = info.loadIcon(pm);
                            AppInfo appInfo = new AppInfo(info.packageName, appName, appIcon, null);
                            listApp.add(appInfo);
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                        // The cursor advances outside the try, so a row with a missing package
                        // still moves the loop forward instead of repeating forever.
                        cursor.moveToNext();
                    }
                }
            }finally{
                if(cursor !=null){
                    cursor.close();
                }
            }
        }
        db.close();

        return listApp;
    }

}
