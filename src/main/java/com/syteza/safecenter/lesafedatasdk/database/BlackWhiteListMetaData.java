/*
 * Holds the names, CREATE TABLE statements, selection strings and integer codes for the
 * BlackWhite.db database that BlackWhiteListDBHelper builds. One version table stores a Version
 * string for each BusinessId. The three list tables share one shape: an Id key, a package name and
 * an integer Type. Each nested class pairs its CREATE statement with a "column = ? " selection
 * that reads the rows for one code, so a caller passes that code as the single selection argument.
 */
package com.syteza.safecenter.lesafedatasdk.database;

import android.provider.BaseColumns;

public class BlackWhiteListMetaData {

    public static final String DATABASE_NAME = "BlackWhite.db";
    public static final int DATABASE_VERSION = 1;
    /**
     * Evaluates to "Id DESC", so the highest Id comes first. Naming ID before its declaration
     * compiles because ID is a compile-time constant and is inlined.
     */
    public static final String DEFAULT_ORDERBY = BlackWhiteListMetaData.ID + " DESC";

    /**
     * Primary key column of all four tables. As an INTEGER PRIMARY KEY it aliases the SQLite
     * rowid, so a row inserted without an Id gets one assigned. The _ID inherited from BaseColumns
     * is not a column in these tables.
     */
    public static final String ID = "Id";

    /**
     * Path strings, one for each table, in the same order as the tables declared below.
     */
    public static final String URI_PATH_VERSION = "blackwhite/version";
    public static final String URI_PATH_ACCELERATE = "blackwhite/accelerate";
    public static final String URI_PATH_AUTORUNAPP = "blackwhite/autorunapp";
    public static final String URI_PATH_PAUSINGAPP = "blackwhite/pausingapp";

    public static class TableBWListVersion implements BaseColumns {
        public static final String TABLE_NAME = "BWListVersion";

        /**
         * The field names used here are declared further down. This only works because they are
         * constant strings inlined at compile time; a non-constant field would be read as null at
         * this point. IF NOT EXISTS makes a second run harmless.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE  IF NOT EXISTS " + TableBWListVersion.TABLE_NAME + " (" +
                        BlackWhiteListMetaData.ID + " INTEGER PRIMARY KEY, " +
                        TableBWListVersion.FIELD_VERSION + " VARCHAR(256) NOT NULL, " +
                        TableBWListVersion.FIELD_BUSINESSID + " INTEGER NOT NULL " +
                        ");";

        public static final String FIELD_VERSION = "Version";
        public static final String FIELD_BUSINESSID = "BusinessId";

        /**
         * Has one placeholder: passing {"2"} as the selection arguments matches the row whose
         * BusinessId equals BUSINESSID_AUTORUN.
         */
        public static final String SQL_VERSION_QUERY = FIELD_BUSINESSID + " = ? ";

        public static final int BUSINESSID_ACCELERATE = 1;
        public static final int BUSINESSID_AUTORUN = 2;
        public  static final int BUSINESSID_PAUSINGAPP = 3;
    }

    public static class TableAccelerateList implements BaseColumns {
        public static final String TABLE_NAME = "AccelerateList";

        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE  IF NOT EXISTS " + TableAccelerateList.TABLE_NAME + " (" +
                        BlackWhiteListMetaData.ID + " INTEGER PRIMARY KEY, " +
                        TableAccelerateList.FIELD_PKGNAME + " VARCHAR(256) NOT NULL, " +
                        TableAccelerateList.FIELD_TYPE + " INTEGER NOT NULL" +
                        ");";

        public static final String FIELD_PKGNAME = "PkgName";
        public static final String FIELD_TYPE = "Type";

        public static final String SQL_ACCELERATE_QUERY = FIELD_TYPE + " = ? ";

        /**
         * Codes stored in the Type column. They are saved as integers, so changing a value changes
         * the meaning of rows already stored.
         */
        public static final int TYPE_DIRECT_HIDE = 1;
        public static final int TYPE_RECOMMAND_RESERVE = 2;
        public static final int TYPE_SMART_CLEAN_SPECIAL_TYPE = 3;
        public static final int TYPE_SMART_CLEAN_REQUIRED_STOP_TYPE = 4;
    }

    public static class TableAutorunAppListTable implements BaseColumns {
        public static final String TABLE_NAME = "AutorunAppList";

        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE  IF NOT EXISTS " + TableAutorunAppListTable.TABLE_NAME + " (" +
                        BlackWhiteListMetaData.ID + " INTEGER PRIMARY KEY, " +
                        TableAutorunAppListTable.FIELD_PKGNAME + " VARCHAR(256) NOT NULL, " +
                        TableAutorunAppListTable.FIELD_TYPE + " INTEGER NOT NULL" +
                        ");";

        public static final String FIELD_PKGNAME = "PkgName";
        public static final String FIELD_TYPE = "Type";

        public static final String SQL_AUTORUNAPP_QUERY = FIELD_TYPE + " = ? ";

        public static final int TYPE_AUTORUN_HIDE_PKG = 1;
        public static final int TYPE_AUTORUN_SPEC_PKG = 2;
        public static final int TYPE_AUTORUN_SILENT_APP_BLACKLIST = 3;
        public static final int TYPE_AUTORUN_SILENT_APP_WHITELIST = 4;
    }

    public static class TablePausingAppList implements BaseColumns{
        public static final String TABLE_NAME = "PausingAppList";

        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE  IF NOT EXISTS " + TablePausingAppList.TABLE_NAME + " (" +
                        BlackWhiteListMetaData.ID + " INTEGER PRIMARY KEY, " +
                        TablePausingAppList.FIELD_PKGNAME + " VARCHAR(256) NOT NULL, " +
                        TablePausingAppList.FIELD_TYPE + " INTEGER NOT NULL" +
                        ");";

        public static final String FIELD_PKGNAME = "PkgName";
        public static final String FIELD_TYPE = "Type";

        public static final String SQL_PAUSINGAPP_QUERY = FIELD_TYPE + " = ? ";

        /**
         * Has the same name as TableAccelerateList.TYPE_RECOMMAND_RESERVE but the value 1 instead
         * of 2, so always qualify it with its class.
         */
        public static final int TYPE_RECOMMAND_RESERVE = 1;
        public static final int TYPE_PAUSINGAPP_SPECIAL_APPS_FOR_SPORT = 2;
        public static final int TYPE_PAUSINGAPP_SPECIAL_APPS_FOR_NAVIGATION = 3;
        public static final int TYPE_PAUSINGAPP_SPECIAL_APPS_FOR_HIDDEN = 4;
    }
}
