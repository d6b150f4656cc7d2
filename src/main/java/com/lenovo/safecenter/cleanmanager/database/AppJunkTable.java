/*
 * Holds the SQL text and column names for the appjunk table. Its columns follow the fields of
 * AppJunkDBItem, plus an id key and an extra index1 column.
 */
package com.lenovo.safecenter.cleanmanager.database;

import android.provider.BaseColumns;

public class AppJunkTable {

    public static final String TABLE_NAME = "appjunk";

    /**
     * IF NOT EXISTS lets this run on every open without error or loss of data once the table
     * exists.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "packagename TEXT,"
                    + "lable TEXT,"
                    + "path TEXT,"
                    + "size INTEGER,"
                    + "count INTEGER,"
                    + "pathname TEXT,"
                    + "info TEXT,"
                    + "alert TEXT,"
                    + "deep INTEGER,"
                    + "ischeck INTEGER,"
                    + "type TEXT,"
                    + "index1 TEXT"+
                    ");";
    /**
     * Removes every row but keeps the table and its schema.
     */
    public static final String Delete_Table =
            "DELETE FROM " + TABLE_NAME;
    public static final int TABLE_ID = 0x66;

    
    /**
     * Names here must match those in CREATE_TABLE; the key column is id, not the _id that
     * BaseColumns provides, and the private constructor stops instances.
     */
    public static final class Columns implements BaseColumns {

        public static final String Id = "id";

        public static final String PackageName = "packagename";

		public static final String Lable = "lable";

		public static final String Path = "path";

		public static final String Size = "size";

		public static final String Count = "count";

		public static final String PathName = "pathname";

		public static final String Info = "info";

		public static final String Deep = "deep";

		public static final String IsCheck = "ischeck";

		public static final String Type = "type";

		public static final String Alert = "alert";

		public static final String Index1 = "index1";

        private Columns() {}
    }

}
