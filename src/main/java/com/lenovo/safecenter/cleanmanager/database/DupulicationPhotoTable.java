/*
 * Holds the SQL strings and column names for the DupulicationPhoto table, which stores one row per
 * photo with its path, name, DCT hash, times, size and two index values. The integer constants
 * give each column's position in a cursor that selects all columns in the order CREATE_TABLE
 * declares them.
 */
package com.lenovo.safecenter.cleanmanager.database;

import android.provider.BaseColumns;

public class DupulicationPhotoTable {

    /** 重复图片数据表结列格式定义*/
    public static final String DUPULICATION_TABLE_NAME = "DupulicationPhoto";

    /**
     * Removes the table and all its rows, unlike Delete_Table, which keeps the table.
     */
    public static final String DROP_DUPULICATION_TABLE = "DROP TABLE IF EXISTS " + DUPULICATION_TABLE_NAME;

    /**
     * IF NOT EXISTS lets this run on every open without failing, but it leaves an existing table
     * with an older column layout unchanged.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + DUPULICATION_TABLE_NAME 
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    //full path(include file name)
                    + Columns.Path + " TEXT,"
                    // file name                    
                    + Columns.FileName + " TEXT,"
                    + Columns.HashValue + " TEXT,"
                    + Columns.LastModifiedTime + " INTEGER,"
                    + Columns.Size + " INTEGER,"
                    + Columns.HashValueTime + " INTEGER,"
                    + Columns.CreateTime + " INTEGER,"
                    + Columns.Index1 + " INTEGER,"
                    + Columns.Index2 + " TEXT"
                    + ");";
    
    /**
     * Clears all rows but keeps the table and its schema.
     */
    public static final String Delete_Table = "DELETE FROM " + DupulicationPhotoTable.DUPULICATION_TABLE_NAME;
    
    /**
     * The key column is the literal id written in CREATE_TABLE, not a name defined here.
     */
    public static final class Columns implements BaseColumns {
        /**
         * photo file path(full path including the filename).
         */
        public static final String Path = "path";

        /**
         * photo file name.
         */
        public static final String FileName = "name";

        /**重复图片分组 使用计算出来的DCT数值*/
        public static final String HashValue = "DCTHash";

        public static final String Index1 = "index1";
        public static final String Index2 = "index2";


        /** file size */
        public static final String Size = "size";

        /** last modified time */
        public static final String LastModifiedTime = "lastmodifiedTime";

        /** creation time */
        public static final String CreateTime = "CreatTime";

        /**重复图片分组 使用计算出来的hashValue的生成时间*/
        public static final String HashValueTime = "DCTHashTime";

        /**
         * Constants only, never instantiated.
         */
        private Columns() {
        }
    }

    /**
     * These positions hold only for a select of all columns on a table built by CREATE_TABLE; a
     * query listing columns in another order needs getColumnIndex instead.
     */
    public static final int Column_Index_Id = 0;
    public static final int Column_Index_Path = 1;
    public static final int Column_Index_FileName = 2;
    public static final int Column_Index_HashValue = 3;
    public static final int Column_Index_LastModifiedTime = 4;
    public static final int Column_Index_Size = 5;
    /**
     * 7 follows Column_Index_HashValueTime at 6 because CREATE_TABLE declares DCTHashTime before
     * CreatTime. index2 sits at position 9 and has no constant.
     */
    public static final int CreateTime = 7;
    public static final int Column_Index_HashValueTime = 6;
    public static final int Column_Index_Index1 = 8;


}
