package com.syteza.safecenter.applock.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens an existing database file by its path (such as a restored backup) rather than by name
 * in the app's database folder.
 */
public class AssetDatabaseOpenHelper {
    private final Context mContext;
    private final String mPath;

    public AssetDatabaseOpenHelper(Context context, String path) {
        mContext = context;
        mPath = path;
    }

    public SQLiteDatabase getWritableDatabase() {
        return SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.OPEN_READWRITE);
    }
}
