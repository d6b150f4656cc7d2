/*
 * Lets subclasses reach the database held by the shared PolicyDatabaseHelper singleton.
 */
package com.lenovo.policycenter.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class BaseTable {

    protected static SQLiteDatabase getDatabase(Context context) {
        return PolicyDatabaseHelper.getInstance(context).getDatabase(true);
    }
}
