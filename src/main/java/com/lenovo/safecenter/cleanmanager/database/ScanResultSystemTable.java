/*
 * Holds the table name, column names, column positions and SQL text for the SystemJunk table,
 * which stores system junk scan results.
 */
package com.lenovo.safecenter.cleanmanager.database;

import android.provider.BaseColumns;

public class ScanResultSystemTable {

    public static final String SCANRESULT_TABLE_NAME = "SystemJunk";
    
    // Column index
    public static final int Column_Index_Id = 0;
    /**
     * Positions follow the column order in CREATE_TABLE. They match a cursor from SELECT * but not
     * a projection that lists the columns in another order.
     */
    public static final int Column_Index_Path = 1;
    public static final int Column_Index_Deep = 2;
    public static final int Column_Index_Type = 3;
    public static final int Column_Index_Size = 4;
    public static final int Column_Index_Count = 5;
    public static final int Column_Index_IsCheck = 6;
    public static final int Column_Index_Index1 = 7;
    

    // Table column names of the system junk scan result table
    public static final class Columns implements BaseColumns {
    	
    	private Columns() {
        }
    	
    	/**
    	 * The key column is named id, not the _id that BaseColumns declares as _ID.
    	 */
    	public static final String Id = "id";
    	public static final String Path = "path";
    	public static final String Deep = "deep";
        public static final String Type = "type";
        public static final String Size = "size";
        public static final String Count = "count";
        public static final String IsCheck = "isCheck";
        public static final String Index1 = "index1";
    }

    // Sql statement to create the system junk scan result table
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + SCANRESULT_TABLE_NAME
            + " ("
            + Columns.Id + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + Columns.Path + " TEXT,"
            + Columns.Deep + " INTEGER,"
            + Columns.Type + " INTEGER,"
            + Columns.Size + " INTEGER,"
            + Columns.Count + " INTEGER,"
            + Columns.IsCheck + " INTEGER,"
            + Columns.Index1 + " TEXT"
            + ");";

    // Sql statement to drop the system junk scan result table
    public static final String DROP_SCANRESULT_TABLE = "DROP TABLE IF EXISTS "
            + SCANRESULT_TABLE_NAME;

    /**
     * Removes every row but keeps the table, unlike DROP_SCANRESULT_TABLE. SQLite does not reset
     * the AUTOINCREMENT counter this way, so new ids continue upward.
     */
    public static final String Delete_Table = "DELETE FROM " + SCANRESULT_TABLE_NAME;

}
