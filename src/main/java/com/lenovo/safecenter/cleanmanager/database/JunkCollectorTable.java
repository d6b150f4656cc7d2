/*
 * Defines the JunkCollectorTable schema as string constants: the create statement, a delete-all
 * statement, column names in Columns, and fixed positional indexes. The Column_Index values mirror
 * the column order in CREATE_TABLE, counting the id column as 0. Reordering or adding a column
 * there means renumbering them.
 */
package com.lenovo.safecenter.cleanmanager.database;

import android.provider.BaseColumns;

public class JunkCollectorTable {

    public static final String TABLE_NAME = "JunkCollectorTable";

    /**
     * id is the autoincrement key. file_delete_time_stamp and file_size are INTEGER, and isDeep
     * holds the 1 or 0 that the table helper writes.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" 
                                            + Columns.Id + " INTEGER PRIMARY KEY AUTOINCREMENT," 
                                            + Columns.mFileName + " TEXT,"
                                            + Columns.mFilePath + " TEXT,"
                                            + Columns.mOrigFilePath + " TEXT," 
                                            + Columns.mFilePkgName + " TEXT,"
                                            + Columns.mDeleteTimeStamp + " INTEGER," 
                                            + Columns.mRoot + " TEXT,"
                                            + Columns.mFileSize + " INTEGER,"
                                            + Columns.mSource + " INTEGER,"
                                            + Columns.mDeep + " INTEGER" 
                                            + ");";
    /**
     * Positions follow CREATE_TABLE exactly, for reading a select * cursor by position; e.g.
     * file_size is the eighth column and so index 7.
     */
    public static final int Column_Index_Id = 0;
    public static final int Column_Index_FileName = 1;
    public static final int Column_Index_FilePath = 2;
    public static final int Column_Index_OrigFilePath = 3;
    public static final int Column_Index_FilePkgName = 4;
    public static final int Column_Index_DeleteTimeStamp = 5;
    public static final int Column_Index_Root = 6;
    public static final int Column_Index_FileSize = 7;
    public static final int Column_Index_Source = 8;
    public static final int Column_Index_mDeep = 9;
    
    /**
     * Empties the table while keeping it and its schema.
     */
    public static final String CLEAR_TABLE = "DELETE FROM " + TABLE_NAME;

    /**
     * Column name strings used by both the create statement and the table helper. The key column
     * is named id, not the _id that BaseColumns provides.
     */
    public static final class Columns implements BaseColumns {
        private Columns(){
        }
        public static final String Id = "id";
        public static final String mFileName = "file_name";
        public static final String mFilePath = "file_path";
        public static final String mOrigFilePath = "file_orig_path";
        public static final String mFilePkgName = "file_pkg_name";
        public static final String mDeleteTimeStamp = "file_delete_time_stamp";
        public static final String mRoot = "root";
        public static final String mFileSize = "file_size";
        public static final String mSource = "source";
        public static final String mDeep = "isDeep";
    }
}
