/*
 * Defines SpaceClean.db: its version, its file name, the CREATE statements for three tables and
 * the column names each table uses. DBTables supplies the table names and the three column classes
 * supply the column names. The statements join these into SQL that DiskCleanDBHelper runs. Every
 * table has an Id key declared with AUTOINCREMENT.
 */
package com.syteza.safecenter.lesafedatasdk.database;

import android.provider.BaseColumns;

public class DiskCleanMetaData {
	public static final int DatabaseVersion = 1;
	
	public static final String ApplicationInfoDatabaseName = "SpaceClean.db";
	
	/**
	 * A row inserted without ClearType, Suggestion or Deepness gets 1 in that column, and one
	 * without ImgInWhiteList gets 0. An explicit NULL in any of these four is rejected by NOT
	 * NULL. AUTOINCREMENT keeps Id from reusing the values of deleted rows.
	 */
	public static final String CREATE_SPACE_CLEAN_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ DBTables.SPACECLEAN
			+ " ("
			+ SpaceCleanTableColumns.ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ SpaceCleanTableColumns.PACKAGENAME + " VARCHAR, "
			+ SpaceCleanTableColumns.PATH + " VARCHAR, "
			+ SpaceCleanTableColumns.PATAHLEVEL + " INTEGER, "
			+ SpaceCleanTableColumns.CLEARTYPE
			+ " INTEGER NOT NULL DEFAULT 1, "
			+ SpaceCleanTableColumns.SUGGESTION
			+ " INTEGER NOT NULL DEFAULT 1, "
			+ SpaceCleanTableColumns.DEEPNESS
			+ " INTEGER NOT NULL DEFAULT 1, "
			+ SpaceCleanTableColumns.IMGINWHITELIST
			+ " INTEGER NOT NULL DEFAULT 0, "
			+ SpaceCleanTableColumns.RESERVED + " VARCHAR"
			+ ")";

	/**
	 * Every column except Id is a nullable VARCHAR. The constant PACKAGEID names the column
	 * SpaceCleanId.
	 */
	public static final String CREATE_SPACE_CLEAD_DESC_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ DBTables.SPACECLEANDESC 
			+ " ("
			+ SpaceCleanDescTableColumns.ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ SpaceCleanDescTableColumns.PACKAGEID + " VARCHAR, "
			+ SpaceCleanDescTableColumns.APPNAME + " VARCHAR, "
			+ SpaceCleanDescTableColumns.LABEL + " VARCHAR, "
			+ SpaceCleanDescTableColumns.DESCRIPTION + " VARCHAR, "
			+ SpaceCleanDescTableColumns.USERPROMPTS + " VARCHAR, "
			+ SpaceCleanDescTableColumns.ROOTDIR + " VARCHAR, " 
			+ SpaceCleanDescTableColumns.COMPANYNAME + " VARCHAR, " 
			+ SpaceCleanDescTableColumns.RESERVED + "  VARCHAR" 
			+ ")";
	
	/**
	 * Both Version and Desc are nullable strings, and nothing in the schema limits this table to
	 * one row.
	 */
	public static final String CREATE_VERSION_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ DBTables.VERSION
			+ " ("
			+ VersionTableColumns.ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ VersionTableColumns.VERSION + " VARCHAR, "
			+ VersionTableColumns.DESC + " VARCHAR"
			+ ")";
	
	public final static class DBTables {
		public static final String SPACECLEAN = "SpaceClean";
		public static final String SPACECLEANDESC = "SpaceCleanDesc";
		/**
		 * The version table is named SpaceCleanVersion, not Version.
		 */
		public static final String VERSION = "SpaceCleanVersion";
	}
	
	
	/**
	 * The _ID inherited from BaseColumns does not appear in the CREATE statements; they use ID,
	 * which is "Id".
	 */
	public class SpaceCleanTableColumns implements BaseColumns {
		public static final String ID = "Id";
		public static final String PACKAGENAME = "PkgName";
		public static final String PATH = "Path";
		public static final String PATAHLEVEL = "PathLevel";
		public static final String CLEARTYPE = "ClearType";
		public static final String SUGGESTION = "Suggestion";
		public static final String DEEPNESS = "Deepness";
		public static final String IMGINWHITELIST = "ImgInWhiteList";
		public static final String RESERVED = "Reserved";
	}
	
	public class SpaceCleanDescTableColumns implements BaseColumns {
		public static final String ID = "Id";
		public static final String PACKAGEID = "SpaceCleanId";
		public static final String APPNAME = "AppName";
		public static final String LABEL = "Label";
		public static final String DESCRIPTION = "Description";
		public static final String USERPROMPTS = "UserPrompts";
		public static final String ROOTDIR = "RootDir";
		public static final String COMPANYNAME = "CompanyName";
		public static final String RESERVED = "Reserved";
	}
	
	public class VersionTableColumns implements BaseColumns {
		public static final String ID = "Id";
		public static final String VERSION = "Version";
		public static final String DESC = "Desc";
	}
	
	
}
