/*
 * Names and SQL for the AppJunkAutoOrDeepClean table, which stores one junk-clean rule per row.
 * AppJunkAutoOrDeepCleanTableHelper maps those rows to AppJunkCleanInfo objects and back.
 */
package com.lenovo.safecenter.cleanmanager.database;

import android.provider.BaseColumns;

public class AppJunkAutoOrDeepCleanTable {
    /**
     * DROP removes the table itself, while Delete_Table below empties it and keeps the schema.
     */
    public static final String DROP_DUPULICATION_TABLE = "DROP TABLE IF EXISTS AppJunkAutoOrDeepClean";
    public static final String Delete_Table = "DELETE FROM AppJunkAutoOrDeepClean";
    public static final String APPJUNKAUTOORDEEPCLEAN_TABLE_NAME = "AppJunkAutoOrDeepClean";

    public static final class Columns implements BaseColumns {
        private Columns() {
        }

        public static final String Id = "id";
        public static final String SpecialId = "specialid";
        /**
         * This TEXT column holds the whole path list joined with "//" by the helper's insertItem
         * and split on "//" again when read.
         */
        public static final String Path = "path";
        public static final String PathName = "name";
        public static final String PackageName = "packagename";
        public static final String StartWith = "startWith";
        public static final String RemoveStartWith = "removestartWith";
        public static final String Type = "type";
        public static final String Des = "des";
        /**
         * The helper's isExistAotuToDeep treats a row as moved to deep clean only when
         * ORI_DEEPNESS is 0 and DEEPNESS is 1.
         */
        public static final String DEEPNESS = "deepness";
        public static final String ORI_DEEPNESS = "original_deepness";
    }

    /**
     * Columns are created in this order: id, specialid, path, name, packagename, startWith,
     * removestartWith, type, original_deepness, deepness, des.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + APPJUNKAUTOORDEEPCLEAN_TABLE_NAME + " (" + Columns.Id + " INTEGER PRIMARY KEY AUTOINCREMENT," + Columns.SpecialId + " INTEGER,"
            + Columns.Path + " TEXT," + Columns.PathName + " TEXT," + Columns.PackageName + " TEXT,"
            + Columns.StartWith + " TEXT," + Columns.RemoveStartWith + " TEXT," + Columns.Type + " INTEGER,"
            + Columns.ORI_DEEPNESS + " INTEGER," + Columns.DEEPNESS + " INTEGER," + Columns.Des + " TEXT" + ");";

    /**
     * The helper reads every column by name through getColumnIndex and does not use these index
     * constants.
     */
    public static final int Column_Index_Id = 0;
    public static final int Column_Index_SpecialId = 1;
    public static final int Column_Index_Path = 2;
    public static final int Column_Index_PathName = 3;
    public static final int Column_Index_PackageName = 4;
    public static final int Column_Index_StartWith = 5;
    public static final int Column_Index_RemoveStartWith = 6;
    public static final int Column_Index_Type = 7;
    public static final int Column_Index_Des = 8;

}
