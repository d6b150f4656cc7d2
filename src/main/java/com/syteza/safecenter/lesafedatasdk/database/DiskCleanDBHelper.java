/*
 * Opens SpaceClean.db at version 1 and builds its three tables from the statements in
 * DiskCleanMetaData. It also offers a helper that closes a cursor or a database.
 */
package com.syteza.safecenter.lesafedatasdk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DiskCleanDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "SpaceCleanDBHelper";

    public DiskCleanDBHelper(Context context) {
        super(context, DiskCleanMetaData.ApplicationInfoDatabaseName, null, DiskCleanMetaData.DatabaseVersion);
    }

    /**
     * Closes o only when it is a Cursor or an SQLiteDatabase; null and any other type are ignored
     * without error.
     */
    public void destory(Object o) {
        if (o != null) {
            if (o instanceof Cursor) {
                ((Cursor)o).close();
            } else if (o instanceof SQLiteDatabase) {
                ((SQLiteDatabase) o).close();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "create db " + db);
        db.execSQL(DiskCleanMetaData.CREATE_SPACE_CLEAN_TABLE);
        db.execSQL(DiskCleanMetaData.CREATE_SPACE_CLEAD_DESC_TABLE);
        db.execSQL(DiskCleanMetaData.CREATE_VERSION_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rerunning the IF NOT EXISTS statements adds only the tables that are missing. Existing
        // tables and their columns stay unchanged.
        onCreate(db);
    }
}
