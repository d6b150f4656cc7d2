/*
 * Holds the contract for the app-lock table: the provider authority and base URI, the table and
 * column names, and the SQL used to create the table or add cn to older copies. AppLockProvider
 * runs CREATE_TABLE from its helper, and runs ADD_COLUMN_TALBE when checkColumn does not find cn.
 */
package com.syteza.safecenter.applock.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class TableLockApp implements BaseColumns {
    public static final String AUTHORITY = "com.syteza.safecenter.applock.provider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    /**
     * The provider also writes the literal applock in query, insert and delete, so renaming it
     * here alone does not change those.
     */
    public static final String TABLE_NAME = "applock";
    public static final String COLUMN_PACKAGENAME = "pn";
    public static final String COLUMN_DUMMY = "data1";
    public static final String COLUMN_PACKAGE_LABEL = "la";
    public static final String COLUMN_CLASSNAME = "cn";

    public static final String EXIST_TABLE = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='applock'";

    /**
     * The if not exists clause lets onUpgrade run this again on an existing database without
     * error.
     */
    public static final String CREATE_TABLE = "create table if not exists applock("
            + "_id integer primary key autoincrement," + "pn varchar(20),"
            + "data1 varchar(20), la varchar(20), cn varchar(100));";

    public static final String REMOVE_TALBE = "DROP TABLE IF EXISTS applock";
    public static final String ADD_COLUMN_TALBE = "ALTER TABLE applock ADD cn varchar(100)";

    public static final String DROP_TABLE = "  DROP TABLE database_name.table_name; ";

}
