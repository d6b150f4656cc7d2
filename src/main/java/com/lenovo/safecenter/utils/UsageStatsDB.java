/*
 * Manages a SQLite database of app usage statistics with one table, AppUsageStats, at schema
 * version 4. Each row has a unique package name plus launch count, record time, system-app flag,
 * last use time and a Frequency text column. onCreate builds the full table. onUpgrade only knows
 * the step from version 3 to 4, which adds Frequency if it is missing; any other starting version
 * is logged as an error and the schema is left as it is. onDowngrade is overridden with an empty
 * body, so the default SQLiteOpenHelper behaviour of throwing on a downgrade does not apply.
 */
package com.lenovo.safecenter.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenderen.utils.log.LogUtil;

public class UsageStatsDB extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "AppUsageStats";
    public static String DBNAME = "UsageStats.db";
    public static final int TABLE_ID = 1;

    public UsageStatsDB(Context context) {
        // SQLiteOpenHelper compares this version with the stored one to decide whether onCreate,
        // onUpgrade or onDowngrade runs.
        super(context, DBNAME, null, 4);

    }

    public void onCreate(SQLiteDatabase db) {

        db.execSQL("create table " + "IF NOT EXISTS " + TABLE_NAME + " (_id integer primary key autoincrement, "
                + "Packagename varchar(256) UNIQUE, " + "LaunchCount integer," + 
        		"RecordStateTime integer, " +
                "IsSystemApp integer, " + "LastUseTime integer," + "Frequency " + " varchar(80)" + 
        		")");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldV, int newV) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        int version = oldVersion;

        // Example: oldVersion 3 is upgraded to 4, which equals newVersion 4, so nothing is logged.
        // oldVersion 2 stays 2 and is logged as an error.
        if (version == 3) {
            upgradeToVersion4(db);
            version++;
        }

        if (version != newVersion) {
            LogUtil.e("UsageStatsDB", "error upgrading the database to version "
                    + newVersion);
        }
    }

    private void upgradeToVersion4(SQLiteDatabase db) {
        String tableName = TABLE_NAME;
        Boolean needTobeUpgraded = true;
        // The column names come from the cursor metadata even when the table has no rows. Checking
        // for Frequency first avoids running ALTER TABLE for a column that already exists, which
        // SQLite would reject.
        Cursor c = db.query(tableName, null, null, null, null, null, null);
        String[] columnName = c.getColumnNames();

        for (int i = 0; i < columnName.length; i++) {
            if (columnName[i].equals("Frequency")) {
                needTobeUpgraded = false;
            }
        }

        c.close();
        if (needTobeUpgraded) {
            db.execSQL("alter table " + " " + TABLE_NAME + " add Frequency " + " varchar(80)");
        }
    }
}
