/*
 * Defines the schema for DeleteTable, which has the same id, path and type columns as
 * DeepDeleteTable under another table name.
 */
package com.lenovo.safecenter.cleanmanager.database;

import android.provider.BaseColumns;

public class DeleteTable {

    public static final String TABLE_NAME = "DeleteTable";
    
    public static final String CREATE_TABLE = 
            "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "path TEXT," +
                    "type INTEGER" +
                    ");";
    /**
     * Deletes all rows while keeping the table.
     */
    public static final String CLEAR_TABLE =
            "DELETE FROM "+TABLE_NAME;
	
	
	/** column indexes **/
    public static final int Column_Index_Id = 0;

    /**
     * Path at 1 and type at 2 follow the CREATE_TABLE order and apply only when a query returns
     * the columns in that order.
     */
    public static final int Column_Index_Path = 1;

    public static final int Column_Index_Type = 2;

    /**
     * Database table column def
     */
    public static final class Columns implements BaseColumns {
        public static final String Id = "id";

        public static final String Path = "path";
        
        public static final String Type = "type";

        private Columns() {}
    }
	
	
}
