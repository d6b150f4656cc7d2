/*
 * SQL for a status table that holds one integer status row per media table, keyed 0 to 4 for APK,
 * audio, video, big file and image.
 */
package com.lenovo.safecenter.cleanmanager.mediafile.database;

import android.provider.BaseColumns;

/**
 * 
 * Class name:StatusTable
 * Description: definition the db status' table
 *
 */
public class StatusTable {
	public static final String Create_Table = "CREATE TABLE IF NOT EXISTS ZendeRenMedia_Status (id INTEGER PRIMARY KEY,status INTEGER);";
	public static final String Truncate_Table = "DELETE FROM ZendeRenMedia_Status";
	/**
	 * Each row starts at status 0, the same value as ConfigKey.DB_INIT. The ids are primary keys,
	 * so these inserts fail while rows remain; run Truncate_Table first.
	 */
	public static final String Init_ApkTable_Status = "INSERT INTO ZendeRenMedia_Status VALUES (0,0);";
	public static final String Init_AudioTable_Status = "INSERT INTO ZendeRenMedia_Status VALUES (1,0);";
	public static final String Init_VideoTable_Status = "INSERT INTO ZendeRenMedia_Status VALUES (2,0);";
	public static final String Init_BigFileTable_Status = "INSERT INTO ZendeRenMedia_Status VALUES (3,0);";
	public static final String Init_ImageTable_Status = "INSERT INTO ZendeRenMedia_Status VALUES (4,0);";
	
    public static final String TABLE_NAME = "ZendeRenMedia_Status";
    public static final int TABLE_ID = 11;

    public static final class Columns implements BaseColumns {
        private Columns() {}
               
        public static final String Id = "id";           
        public static final String Status = "status";
    }
}
