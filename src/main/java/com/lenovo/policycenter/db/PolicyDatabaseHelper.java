/*
 * Opens the policy database file and creates its switch and white-list tables. getInstance hands
 * out one shared helper built from the application context. getDatabase opens a handle and retries
 * once after closing the shared helper. Upgrades and downgrades both rerun the create statements.
 */
package com.lenovo.policycenter.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenderen.utils.log.LogUtil;

public class PolicyDatabaseHelper extends SQLiteOpenHelper{
    private static final String DataBaseName = "safecenter.policy.db";
    private static final int DBVersion = 1;
    private static String TAG = "PolicyDatabaseHelper";

    private static PolicyDatabaseHelper sInstance;

    public static synchronized PolicyDatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PolicyDatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    public PolicyDatabaseHelper(Context context) {
        super(context, DataBaseName, null, DBVersion);
    }

    public SQLiteDatabase getDatabase(boolean write) {
        SQLiteDatabase db;
        try {
            // On SQLiteException the shared instance is closed, the error is logged, and the open
            // is tried once more; a second failure propagates to the caller.
            db = write ? getWritableDatabase() : getReadableDatabase();
        } catch (SQLiteException e) {
            sInstance.close();
            LogUtil.e(TAG, e.getMessage(), e);
            db = write ? getWritableDatabase() : getReadableDatabase();
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists function_switch_tb(_id integer primary key autoincrement,switch_key varchar(64), switch_value integer, switch_value_discription varchar(64) );");
        // white_list_tb keys on (module, pkg_name), so a package can appear once per module.
        db.execSQL("create table if not exists white_list_tb(_id integer, module varchar(64), pkg_name varchar(256), discription varchar(64), primary key(module, pkg_name));");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The create statements use "if not exists", so rerunning them keeps existing tables and
        // their rows.
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
