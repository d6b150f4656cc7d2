/*
 * Row contract: parse reads cursor columns into the object, and update writes through a helper.
 */
package com.lenovo.policycenter.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

public interface DbEntry {
    void parse(Cursor c);

    void update(SQLiteOpenHelper helper);
}
