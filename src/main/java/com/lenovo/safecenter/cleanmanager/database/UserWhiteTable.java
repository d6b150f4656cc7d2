/*
 * Defines the UserWhiteTable schema as constants: column names, their positions in a select *
 * result, and SQL to create the table and delete all its rows. The layout matches UserBlackTable
 * column for column.
 */
package com.lenovo.safecenter.cleanmanager.database;

import android.provider.BaseColumns;

public class UserWhiteTable {
    public static final String TABLE_NAME = "UserWhiteTable";
    /**
     * Index values follow the column order in CREATE_TABLE, so
     * cursor.getInt(Column_Index_DeleteTimes) reads delete_times from a select * result.
     */
    public static final int Column_Index_Id = 0;
    public static final int Column_Index_FilePath = 1;
    public static final int Column_Index_DeleteTimes = 2;
    public static final int Column_Index_SwitchDeep = 3;

    public static final class Columns implements BaseColumns {
        private Columns() {
        }

        public static final String Id = "id";
        public static final String mFilePath = "file_path";
        public static final String mDeleteTimes = "delete_times";
        public static final String mSwitchDeep = "switch_deep";
    }

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + Columns.Id + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + Columns.mFilePath + " TEXT,"
            + Columns.mDeleteTimes + " INTEGER,"
            + Columns.mSwitchDeep + " INTEGER" + ");";
    /**
     * DELETE without a WHERE clause removes every row but leaves the table and its definition in
     * place.
     */
    public static final String CLEAR_TABLE = "DELETE FROM " + TABLE_NAME;
}
