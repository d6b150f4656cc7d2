/*
 * Reads and writes rows of JunkCollectorTable, mapping each row to a JunkCollectorItemInfo and
 * back. Every query or write method takes the SQLiteDatabase as a parameter. The three list
 * queries share the same column-to-object mapping and differ only in which rows they pick: all of
 * them, those deleted before a cutoff, or the five oldest. Two aggregate queries give the oldest
 * delete time and the total size, and existence checks and deletes match rows by exact file path.
 * Most methods log errors and turn them into empty, zero or false results instead of throwing.
 */
package com.lenovo.safecenter.cleanmanager.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lenovo.safecenter.cleanmanager.services.JunkCollectorItemInfo;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JunkCollectorTableHelper {
    private static final String E_TAG = "AndroidRuntime ";
    private static final String TAG = "cleanmgr_junk_collector";
    /**
     * Lazily created shared instance. In the instance methods the parameter named db shadows this
     * field, so they use the database the caller passes.
     */
    private static JunkCollectorTableHelper db;
     
    /**
     * Creation happens under the class lock, so concurrent first calls share one instance.
     */
    public static JunkCollectorTableHelper getInstance() {
        synchronized (JunkCollectorTableHelper.class) {
            if (db == null) {
                db = new JunkCollectorTableHelper();
            }
            return db;
        }
    }

    /**
     * Returns every row of the table. If a read fails partway, the rows collected so far are still
     * returned.
     */
    public List<JunkCollectorItemInfo> queryAllJunkCollectorItemInfo(SQLiteDatabase db){
        List<JunkCollectorItemInfo> list = new ArrayList<JunkCollectorItemInfo>();
        Cursor cursor = null; 
        try{
            cursor = db.rawQuery("select * from " + JunkCollectorTable.TABLE_NAME, null);
            while(cursor.moveToNext()){
                String filename = cursor.getString(cursor.getColumnIndex(JunkCollectorTable.Columns.mFileName));
                String filePath = cursor.getString(cursor.getColumnIndex(JunkCollectorTable.Columns.mFilePath));
                String pkgname = cursor.getString(cursor.getColumnIndex(JunkCollectorTable.Columns.mFilePkgName));
                String origPath = cursor.getString(cursor.getColumnIndex(JunkCollectorTable.Columns.mOrigFilePath));
                long timeStamp = cursor.getLong(cursor.getColumnIndex(JunkCollectorTable.Columns.mDeleteTimeStamp));
                int source = cursor.getInt(cursor.getColumnIndex(JunkCollectorTable.Columns.mSource));
                long fileSize = cursor.getLong(cursor.getColumnIndex(JunkCollectorTable.Columns.mFileSize));
                String root = cursor.getString(cursor.getColumnIndex(JunkCollectorTable.Columns.mRoot));
                int deep = cursor.getInt(cursor.getColumnIndex(JunkCollectorTable.Columns.mDeep));
                
                // isDeep is stored as an INTEGER and read as true for any nonzero value, so 1 or 2
                // both give true and only 0 gives false.
                Boolean isDeep = false;
                if(deep != 0){
                    isDeep = true;
                }
                // In these arguments root comes before fileSize, and the timestamp before source,
                // which differs from the order the columns were read.
                JunkCollectorItemInfo item = new JunkCollectorItemInfo(filename, 
                                                                       filePath, 
                                                                       pkgname, 
                                                                       origPath, 
                                                                       root,
                                                                       fileSize, 
                                                                       timeStamp, 
                                                                       source,
                                                                       isDeep);

                list.add(item);
                LogUtil.d(TAG , "queryAllJunkCollectorItemInfo item= " + item.toString());
            }

        }catch(Exception e){
            e.printStackTrace();
            LogUtil.e(E_TAG + TAG , "queryAllJunkCollectorItemInfo e:" + e.toString());
        }finally{
            if(cursor != null){
                cursor.close();
            }
        } 
        Log.d("dev_tag_one", "list.size=" + list.size());
        return list;
    }

    /**
     * Selects rows whose delete timestamp is strictly below lastCollectorTime, so a row stamped
     * exactly at the cutoff is left out. For example, with a cutoff of 1000, a row at 999
     * qualifies and a row at 1000 does not.
     */
    public List<JunkCollectorItemInfo> queryAllBeforeDateJunkCollectorItemInfo(SQLiteDatabase db, long lastCollectorTime){
        List<JunkCollectorItemInfo> list = new ArrayList<JunkCollectorItemInfo>();
        Cursor cursor = null; 
        try{
            // The cutoff is bound as text, but the column's INTEGER affinity makes SQLite compare
            // the values as numbers.
            cursor = db.rawQuery("select * from JunkCollectorTable Where file_delete_time_stamp<?", new String[]{"" + lastCollectorTime});
            while(cursor.moveToNext()){
                String filename = cursor.getString(cursor.getColumnIndex(JunkCollectorTable.Columns.mFileName));
                String filePath = cursor.getString(cursor.getColumnIndex(JunkCollectorTable.Columns.mFilePath));
                String pkgname = cursor.getString(cursor.getColumnIndex(JunkCollectorTable.Columns.mFilePkgName));
                String origPath = cursor.getString(cursor.getColumnIndex(JunkCollectorTable.Columns.mOrigFilePath));
                long timeStamp = cursor.getLong(cursor.getColumnIndex(JunkCollectorTable.Columns.mDeleteTimeStamp));
                int source = cursor.getInt(cursor.getColumnIndex(JunkCollectorTable.Columns.mSource));
                long fileSize = cursor.getLong(cursor.getColumnIndex(JunkCollectorTable.Columns.mFileSize));
                String root = cursor.getString(cursor.getColumnIndex(JunkCollectorTable.Columns.mRoot));
                int deep = cursor.getInt(cursor.getColumnIndex(JunkCollectorTable.Columns.mDeep));
                
                Boolean isDeep = false;
                if(deep != 0){
                    isDeep = true;
                }
                JunkCollectorItemInfo item = new JunkCollectorItemInfo(filename, 
                                                                       filePath, 
                                                                       pkgname, 
                                                                       origPath, 
                                                                       root,
                                                                       fileSize, 
                                                                       timeStamp, 
                                                                       source,
                                                                       isDeep);

                list.add(item);

            }

        }catch(Exception e){
            e.printStackTrace();
            LogUtil.e(E_TAG + TAG , "queryAllJunkCollectorItemInfo e:" + e.toString());
        }finally{
            if(cursor != null){
                cursor.close();
            }
        } 
        return list;
    }
    
    /**
     * Returns at most five rows, those with the smallest delete timestamps, in ascending order.
     * Rows tied at the fifth place come back in no defined order.
     */
    public List<JunkCollectorItemInfo> queryEarlyestCollectorItem(SQLiteDatabase db){
        List<JunkCollectorItemInfo> list = new ArrayList<JunkCollectorItemInfo>();
        Cursor cursor = null; 
        try{
            cursor = db.rawQuery("select * from JunkCollectorTable ORDER BY file_delete_time_stamp LIMIT 5", null);
            while(cursor.moveToNext()){
                String filename = cursor.getString(cursor.getColumnIndex(JunkCollectorTable.Columns.mFileName));
                String filePath = cursor.getString(cursor.getColumnIndex(JunkCollectorTable.Columns.mFilePath));
                String pkgname = cursor.getString(cursor.getColumnIndex(JunkCollectorTable.Columns.mFilePkgName));
                String origPath = cursor.getString(cursor.getColumnIndex(JunkCollectorTable.Columns.mOrigFilePath));
                long timeStamp = cursor.getLong(cursor.getColumnIndex(JunkCollectorTable.Columns.mDeleteTimeStamp));
                int source = cursor.getInt(cursor.getColumnIndex(JunkCollectorTable.Columns.mSource));
                long fileSize = cursor.getLong(cursor.getColumnIndex(JunkCollectorTable.Columns.mFileSize));
                String root = cursor.getString(cursor.getColumnIndex(JunkCollectorTable.Columns.mRoot));
                int deep = cursor.getInt(cursor.getColumnIndex(JunkCollectorTable.Columns.mDeep));
                
                Boolean isDeep = false;
                if(deep != 0){
                    isDeep = true;
                }
                JunkCollectorItemInfo item = new JunkCollectorItemInfo(filename, 
                                                                       filePath, 
                                                                       pkgname, 
                                                                       origPath, 
                                                                       root,
                                                                       fileSize, 
                                                                       timeStamp, 
                                                                       source,
                                                                       isDeep);

                list.add(item);
                LogUtil.d("dev_tag_two" , "query earliset item: filepath=" + filePath);
            }

        }catch(Exception e){
            e.printStackTrace();
            LogUtil.e(E_TAG + TAG , "queryAllJunkCollectorItemInfo e:" + e.toString());
        }finally{
            if(cursor != null){
                cursor.close();
            }
        } 
        return list;
    }

    
    /**
     * Returns the smallest delete timestamp in the table, or 0 if the query throws.
     */
    public long queryEarlyestJunkCollectorItemInfoTimeStamp(SQLiteDatabase db){
        long earliestTime = 0;
        Cursor cursor = null; 
        try{
            // alias keeps the result column readable by its column name
            cursor = db.rawQuery("select Min(file_delete_time_stamp) AS file_delete_time_stamp from JunkCollectorTable", null);
            // An aggregate without GROUP BY always yields exactly one row, so this move succeeds
            // even on an empty table, where MIN is NULL.
            cursor.moveToNext();
            earliestTime = cursor.getLong(cursor.getColumnIndex(JunkCollectorTable.Columns.mDeleteTimeStamp));

        }catch(Exception e){
            e.printStackTrace();
            LogUtil.e(E_TAG + TAG , "queryAllJunkCollectorItemInfo e:" + e.toString());
        }finally{
            if(cursor != null){
                cursor.close();
            }
        } 
       
        return earliestTime;
    }

    
    /**
     * Totals file_size over all rows, e.g. sizes of 100 and 250 give 350. Returns 0 if the query
     * throws.
     */
    public long sumSizeOfJunk(SQLiteDatabase database) {
        long size = 0;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select sum(file_size) from JunkCollectorTable", null);

            if (cursor != null) {
                // The sum query gives a single row with a single column, so the loop assigns once
                // and reading position 0 is enough.
                while (cursor.moveToNext()) {
                     size = cursor.getLong(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(E_TAG + TAG, "Exception:" + e + "\n isExistRemanent()");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return size;
    }

    /**
     * A null database makes this a no-op. The id column is left out so AUTOINCREMENT assigns it.
     * The boolean depth flag is stored as 1 or 0 to match the INTEGER column the queries read
     * back.
     */
    public void insertItem(SQLiteDatabase db, JunkCollectorItemInfo item){
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(JunkCollectorTable.Columns.mFileName, item.getFileName());
        values.put(JunkCollectorTable.Columns.mFilePath, item.getFilePath());
        values.put(JunkCollectorTable.Columns.mOrigFilePath, item.getOrigFilePath());
        values.put(JunkCollectorTable.Columns.mFilePkgName, item.getFilePkgName());
        values.put(JunkCollectorTable.Columns.mDeleteTimeStamp, item.getDeleteTimeStamp());
        values.put(JunkCollectorTable.Columns.mSource, item.getJunkSource());
        values.put(JunkCollectorTable.Columns.mFileSize, item.getFileSize());
        values.put(JunkCollectorTable.Columns.mRoot, item.getRootPath());
        values.put(JunkCollectorTable.Columns.mDeep, item.getmDeep()?1:0);

        try {
            db.insert(JunkCollectorTable.TABLE_NAME, null, values);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(E_TAG + TAG , "insertAll() e:" + e.getMessage(), e);
        }
    }
    /**
     * Inserts items one at a time through insertItem, with no transaction in this method.
     * insertItem catches its own errors, so a failing item is logged and the rest are still
     * inserted.
     */
    public void insertAll(SQLiteDatabase db, List<JunkCollectorItemInfo> items){
        if (db == null) {
            return;
        }
        JunkCollectorItemInfo collectorItem = null;
        Iterator<JunkCollectorItemInfo> iterator = items.iterator();
        while(iterator.hasNext()){
            collectorItem = iterator.next();
            insertItem(db, collectorItem);
        }
        LogUtil.d(TAG , "end   insertAll() time =" + System.currentTimeMillis());
    }

    /**
     * Deletes all rows without catching errors, so SQL failures reach the caller.
     */
    private void clearTable(SQLiteDatabase db){
        db.execSQL(JunkCollectorTable.CLEAR_TABLE);
    }

    /**
     * Counts rows whose file_path equals the given path exactly, selecting only id. Returns true
     * for one or more matches, and false for none or on any query error.
     */
    public boolean isExistJunkCollectorItemInfo(SQLiteDatabase db, String fullFilePath){
        boolean result = false;
        int cout = 0;
        Cursor cursor = null;
        try{
            cursor = db.rawQuery("select id from JunkCollectorTable Where file_path=?", new String[]{fullFilePath});
            cout = cursor.getCount();
        }catch(Exception e){
            e.printStackTrace();
            LogUtil.e(E_TAG + TAG ,e.getMessage(), e);
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        result = cout >= 1;
        return result;
        
    }
    /**
     * Deletes every row with this exact path, so duplicates stored for the same file are all
     * removed. If the existence check finds nothing or fails, nothing is deleted, and any error is
     * only logged.
     */
    public void removeJunkCollectorItemInfo(SQLiteDatabase db, String fullFilePath){
       try{
           if(isExistJunkCollectorItemInfo(db, fullFilePath)){
               db.delete(JunkCollectorTable.TABLE_NAME, JunkCollectorTable.Columns.mFilePath+ "=?", new String[]{fullFilePath});
               LogUtil.d(TAG , "DB removeJunkCollectorItemInfo " + fullFilePath);
           }
       }catch(Exception e){
          e.printStackTrace();
          LogUtil.e(E_TAG + TAG , e.getMessage(), e);
       }
    }
}
