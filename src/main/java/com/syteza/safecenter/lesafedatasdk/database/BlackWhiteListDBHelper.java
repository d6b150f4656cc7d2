/*
 * Opens the BlackWhite.db SQLite database at version 1 through Android's SQLiteOpenHelper. The
 * helper calls onCreate only when the database file does not exist yet, and onCreate then runs the
 * four CREATE TABLE statements held in BlackWhiteListMetaData, one for each table.
 */
package com.syteza.safecenter.lesafedatasdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BlackWhiteListDBHelper extends SQLiteOpenHelper {

    public BlackWhiteListDBHelper(Context context) {
        super(context, BlackWhiteListMetaData.DATABASE_NAME, null, BlackWhiteListMetaData.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(BlackWhiteListMetaData.TableBWListVersion.SQL_CREATE_TABLE);
        db.execSQL(BlackWhiteListMetaData.TableAccelerateList.SQL_CREATE_TABLE);
        db.execSQL(BlackWhiteListMetaData.TableAutorunAppListTable.SQL_CREATE_TABLE);
        db.execSQL(BlackWhiteListMetaData.TablePausingAppList.SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
