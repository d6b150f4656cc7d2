/*
 * Opens a singleton SQLite helper for a usage database with one table, userprofile, whose numeric
 * columns default to 0. Each instance method locks the helper and passes it to a static
 * UserProfileEntry method, which does the actual queries. dataRevert either deletes the whole
 * database file or hands a partial reset to UserProfileEntry. closeDB closes the helper and clears
 * the singleton, so the next getInstance builds a new one and onCreate recreates the table.
 */
package com.lenovo.policycenter.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;
import java.util.Map;

public class UserProfileDB extends SQLiteOpenHelper {

    public static final String DataBaseName = "userprofile001.db";
    public static final int DataBaseVersion = 1;

    private static UserProfileDB mInstance = null;

    /**
     * Holds the application context passed in by getInstance; dataRevert needs it to delete the
     * database file.
     */
    private Context myContext = null;

    private UserProfileDB(Context context) {
        super(context, DataBaseName, null, DataBaseVersion);
        // Write-ahead logging is turned on before any connection is opened, so it applies to the
        // first open.
        super.setWriteAheadLoggingEnabled(true);
        this.myContext = context;
    }

    public static synchronized UserProfileDB getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UserProfileDB(context.getApplicationContext());
        }

        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table userprofile " +
                "(name TEXT, " +
                "whichday INTEGER DEFAULT 0, " +
                "start INTEGER DEFAULT 0, " +
                "end INTEGER DEFAULT 0, " +
                "count INTEGER DEFAULT 0, " +
                "ontime INTEGER DEFAULT 0, " +
                "offtime INTEGER DEFAULT 0, " +
                "usedtime INTEGER DEFAULT 0)");
    }

    /**
     * Does nothing unless a singleton exists. With all set, the helper is closed first so the file
     * is not open when deleted; mInstance is then null, and the next getInstance recreates the
     * table through onCreate.
     */
    public synchronized void dataRevert(boolean all) {
        if (mInstance != null && myContext != null) {
            if (all) {
                closeDB();
                myContext.deleteDatabase(DataBaseName);
            } else {
                UserProfileEntry.dataRevert(mInstance);
            }
        }
    }

    public synchronized Map<String, Long> recordStatsUserProfile(final String aPkg, final long aStart, final long aEnd) {
        return UserProfileEntry.recordStats(this, aPkg, aStart, aEnd);
    }

    public synchronized void updateItemsUserProfile(List<UserProfileEntry> aItems) {
        UserProfileEntry.updateItems(this, aItems);
    }

    public synchronized List<UserProfileEntry> getDataUserProfile(final String aPkg, final long begin, final long end) {
        return UserProfileEntry.getDataFromDataBase(this, aPkg, begin, end);
    }

    public synchronized long getMinWhichday(final String aPkg) {
        return UserProfileEntry.getMinWhichday(this, aPkg);
    }

    public synchronized long getLastUsedTime(final String aPkg) {
        return UserProfileEntry.getLastUsedTime(this, aPkg);
    }

    public synchronized Map<String, Long> getLastUsedTimeTable() {
        return UserProfileEntry.getLastUsedTimeTable(this);
    }

    public synchronized void clearExpireData(final int aDays) {
        UserProfileEntry.clearExpireData(this, aDays);
    }

    /**
     * At version 1 there are no upgrade steps; a version change would leave the table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Locks the class, while the instance methods lock the helper object.
     */
    public static synchronized void closeDB() {
        if (mInstance != null) {
            mInstance.close();

            mInstance = null;
        }
    }
}
