/*
 * Defines the UserBlackTable schema as constants: the column names, the positions those columns
 * take in a select * result, and SQL to create the table and to empty it.
 */
package com.lenovo.safecenter.cleanmanager.database;

import android.provider.BaseColumns;

public class UserBlackTable {
    public static final String TABLE_NAME = "UserBlackTable";
    /**
     * Positions follow the column order in CREATE_TABLE: id 0, file_path 1, delete_times 2,
     * switch_deep 3.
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

    /**
     * IF NOT EXISTS lets this run on every open without touching an existing table or its rows.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + Columns.Id + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + Columns.mFilePath + " TEXT,"
            + Columns.mDeleteTimes + " INTEGER,"
            + Columns.mSwitchDeep + " INTEGER" + ");";
    public static final String CLEAR_TABLE = "DELETE FROM " + TABLE_NAME;
}
