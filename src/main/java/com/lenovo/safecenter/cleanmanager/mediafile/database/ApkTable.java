/*
 * Holds the SQL and column names for two tables of APK paths, one for APK files and one for
 * damaged ones, plus a holder for a single path.
 */
package com.lenovo.safecenter.cleanmanager.mediafile.database;

import android.provider.BaseColumns;

public class ApkTable {
	public static final String Create_Table = "CREATE TABLE IF NOT EXISTS lesafemedia_apk (id INTEGER PRIMARY KEY AUTOINCREMENT,path TEXT);";
	public static final String Create_Table_DAMAGED = "CREATE TABLE IF NOT EXISTS lesafemedia_damagedapk (id INTEGER PRIMARY KEY AUTOINCREMENT,path TEXT);";
		
	/**
	 * These statements clear every row but keep each table, so the create statements need not be
	 * run again.
	 */
	public static final String Delete_Table = "DELETE FROM lesafemedia_apk";
	public static final String Delete_Table_Damaged = "DELETE FROM lesafemedia_damagedapk";
	
    public static final String TABLE_NAME = "lesafemedia_apk";
    public static final String TABLE_DAMAGED_APK = "lesafemedia_damagedapk";
    public static final int TABLE_ID = 11;

    public static final class Columns implements BaseColumns {
        private Columns() {}
               
        public static final String Id = "id";           
        public static final String Path = "path";
    }
    
    private String path;
    
    /**
     * The path is stored exactly as given, null included.
     */
    public ApkTable(String path){
    	this.path = path;
    }
    
    public String getPath(){
    	return path;
    }
    
    public void setPath(String path){
    	this.path = path;
    }
}
