/*
 * Constants for the appinfo SQLite table: its name, a statement that deletes every row while
 * keeping the table, a numeric id, column names, and the creation statement.
 */
package com.lenovo.safecenter.cleanmanager.database;

import android.provider.BaseColumns;

/**
 * AppInfo表
 */
public class AppInfoTable {
	public static final String Delete_Table = "DELETE FROM appinfo";
	public static final String TABLE_NAME = "appinfo";
	public static final int TABLE_ID = 101;

	/**
	 * BaseColumns adds the _ID and _COUNT constants, but CREATE_TABLE builds the key from
	 * Columns.Id ("id").
	 */
	public static final class Columns implements BaseColumns {
		private Columns() {
		}

		public static final String Id = "id";
		public static final String PackageName = "packagename";
		public static final String Label = "label";
		public static final String Icon = "icon";
		public static final String Index1 = "index1";
		public static final String Index2 = "index2";
	}

	/**
	 * IF NOT EXISTS lets this statement run on every database open without failing when the table
	 * already exists. The icon column is a BLOB.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + " (" + Columns.Id + " INTEGER PRIMARY KEY AUTOINCREMENT," + Columns.PackageName + " TEXT,"
			+ Columns.Label + " TEXT," + Columns.Icon + " BLOB," + Columns.Index1 + " TEXT,"+ Columns.Index2 + " TEXT" + ");";
}
