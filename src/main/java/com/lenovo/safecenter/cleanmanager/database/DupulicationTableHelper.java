/*
 * Reads and writes rows of the DupulicationPhoto table, each describing one image file by name,
 * path, size, creation and last-modified times, a DCT hash string with its time, and two index
 * fields. Each query or write method takes the SQLiteDatabase as a parameter, so the helper holds
 * no connection of its own. The existence check, single lookup and delete all match rows on the
 * pair of path and last-modified time. Most methods log and swallow errors, giving back empty,
 * false or null results instead of throwing.
 */
package com.lenovo.safecenter.cleanmanager.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DupulicationTableHelper {

    private static final String E_TAG = "AndroidRuntime ";
    private static final String TAG = "MayaScanImageFilesTask";
    /**
     * Lazily created shared instance. Inside the instance methods, the parameter also named db
     * shadows this field, so those methods use the database passed in.
     */
    private static DupulicationTableHelper db;
     
    /**
     * Creation and return both happen under the class lock, so concurrent first calls still end up
     * sharing one instance.
     */
    public static DupulicationTableHelper getInstance() {
        synchronized (DupulicationTableHelper.class) {
            if (db == null) {
                db = new DupulicationTableHelper();
            }
            return db;
        }
    }

    /**
     * Walks every row of DupulicationPhoto and maps each column, looked up by name, into a
     * DupulicationPhotoInfo. If reading fails midway, the exception is logged and the rows already
     * added are still returned. An empty list can therefore mean an empty table or a failure
     * before the first row.
     */
    public List<DupulicationPhotoInfo> queryAllDupulicationPhotoInfo(SQLiteDatabase db){
        List<DupulicationPhotoInfo> list = new ArrayList<DupulicationPhotoInfo>();
        Cursor cursor = null; 
        try{
            cursor = db.rawQuery("select * from DupulicationPhoto", null);
            while(cursor.moveToNext()){
                String filename = cursor.getString(cursor.getColumnIndex("name"));
                String filePath = cursor.getString(cursor.getColumnIndex("path"));
                String strDctHash = cursor.getString(cursor.getColumnIndex("DCTHash"));
                long lastModifiedTime = cursor.getLong(cursor.getColumnIndex("lastmodifiedTime"));
                Long fileSize = cursor.getLong(cursor.getColumnIndex("size"));
                long strDctHashTime = cursor.getLong(cursor.getColumnIndex("DCTHashTime"));
                long createTime = cursor.getLong(cursor.getColumnIndex("CreatTime"));
                int index1 = cursor.getInt(cursor.getColumnIndex("index1"));
                String index2 = cursor.getString(cursor.getColumnIndex("index2"));
                // Arguments go in the order name, path, size, create time, last-modified time,
                // hash, hash time, index1, index2. This is not the order the columns were read in
                // above.
                DupulicationPhotoInfo item = new DupulicationPhotoInfo(filename, 
                                                                       filePath, 
                                                                       fileSize, 
                                                                       createTime,
                                                                       lastModifiedTime, 
                                                                       strDctHash, 
                                                                       strDctHashTime, 
                                                                       index1, 
                                                                       index2);

                list.add(item);
                LogUtil.d(TAG , "DupulicationPhotoInfo item= " + item.toString());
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
     * Copies the nine fields into ContentValues under the same column names the queries read, then
     * inserts one row. A null database makes this a no-op, and an insert error is only logged.
     */
    public void insertItem(SQLiteDatabase db, DupulicationPhotoInfo item){
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("name", item.getFileName());
        values.put("path", item.getFilePath());
        values.put("DCTHash", item.getStrDCTHash());
        values.put("lastmodifiedTime", item.getLastModifiedTime());
        values.put("size", item.getFileSize());
        values.put("DCTHashTime", item.getStrDCTHashTime());
        values.put("CreatTime", item.getCreateTime());
        values.put("index1", item.getIndex1());
        values.put("index2", item.getIndex2());

        try {
            db.insert("DupulicationPhoto", null, values);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(E_TAG + TAG , "insertAll() e:" + e.getMessage(), e);
        }
    }
    /**
     * Inserts items one at a time through insertItem, with no transaction in this method. Because
     * insertItem catches its own errors, a failing item is logged and the loop goes on with the
     * rest.
     */
    public void insertAll(SQLiteDatabase db, List<DupulicationPhotoInfo> items){
        if (db == null) {
            return;
        }
        DupulicationPhotoInfo dupulicationItem = null;
        Iterator<DupulicationPhotoInfo> iterator = items.iterator();
        while(iterator.hasNext()){
            dupulicationItem= iterator.next();
            insertItem(db, dupulicationItem);
        }
        LogUtil.d(TAG , "end   insertAll() time =" + System.currentTimeMillis());
    }

    /**
     * Removes all rows but keeps the table. Unlike the other methods, it lets SQL errors reach the
     * caller.
     */
    private void clearTable(SQLiteDatabase db){
        db.execSQL("DELETE FROM DupulicationPhoto");
    }

    /**
     * Returns true when at least one row matches both path and last-modified time, and false on no
     * match or on a query error. The long is bound as decimal text, e.g. 1712000000000 becomes
     * "1712000000000".
     */
    public boolean isExistDupulicationPhotoInfo(SQLiteDatabase db, String fullFilePath, long lastModifiedTime){
        boolean result = false;
        int cout = 0;
        Cursor cursor = null;
        try{
            cursor = db.rawQuery("select * from DupulicationPhoto Where path=? and lastmodifiedTime = ?"
                    , new String[]{fullFilePath, "" + lastModifiedTime});
            cout = cursor.getCount();
        }catch(Exception e){
            e.printStackTrace();
            LogUtil.e(E_TAG + TAG ,e.getMessage(), e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        result = cout >= 1;
        return result;
    }
    /**
     * Runs the existence check first and deletes only if it finds a match. The delete uses the
     * same two conditions, so every row sharing that path and time is removed, and i holds that
     * count.
     */
    public void removeDupulicationPhotoItemInfo(SQLiteDatabase db, String fullFilePath, long lastModifiedTime){
       try{
           if(isExistDupulicationPhotoInfo(db, fullFilePath, lastModifiedTime)){
               int i = db.delete("DupulicationPhoto"
                       , "path=? and lastmodifiedTime=?" 
                       , new String[]{fullFilePath, "" + lastModifiedTime});
               LogUtil.d("clearInvaidPhotoInfo" , "DB removeDupulicationPhotoItemInfo i :" + i);
               LogUtil.d("clearInvaidPhotoInfo" , "DB removeDupulicationPhotoItemInfo :" + fullFilePath);
           }else{
               LogUtil.d("clearInvaidPhotoInfo" , "DB removeDupulicationPhotoItemInfo :" + fullFilePath + "not exist");
           }
       }catch(Exception e){
          e.printStackTrace();
          LogUtil.e(E_TAG + TAG , e.getMessage(), e);
       }
    }
    
    /**
     * Returns the first row matching path and last-modified time as a DupulicationPhotoInfo. It
     * returns null when nothing matches or the query fails, and any further matches are ignored.
     */
    public DupulicationPhotoInfo queryDupulicationPhotoItemInfo(SQLiteDatabase db, String fullFilePath, long lastModifiedTime){
        DupulicationPhotoInfo Item = null;
        Cursor cursor = null;
        try{
            cursor = db.rawQuery("select * from DupulicationPhoto Where path=? And lastmodifiedTime = ?"
                    , new String[]{fullFilePath, "" + lastModifiedTime});
            if(cursor.getCount() > 0 && cursor.moveToNext()){
                String filename = cursor.getString(cursor.getColumnIndex("name"));
                String filePath = cursor.getString(cursor.getColumnIndex("path"));
                String strDctHash = cursor.getString(cursor.getColumnIndex("DCTHash"));
                long fileLastmodifiedTime = cursor.getLong(cursor.getColumnIndex("lastmodifiedTime"));
                Long fileSize = cursor.getLong(cursor.getColumnIndex("size"));
                long fileDctHashTime = cursor.getLong(cursor.getColumnIndex("DCTHashTime"));
                long fileCreatTime = cursor.getLong(cursor.getColumnIndex("CreatTime"));
                int fileIndex1 = cursor.getInt(cursor.getColumnIndex("index1"));
                String  fileIndex2 = cursor.getString(cursor.getColumnIndex("index2")); 
                Item = new DupulicationPhotoInfo(filename
                                                                       , filePath
                                                                       , fileSize
                                                                       , fileCreatTime
                                                                       , fileLastmodifiedTime
                                                                       , strDctHash
                                                                       , fileDctHashTime
                                                                       , fileIndex1
                                                                        , fileIndex2);
            }
        }catch(Exception e){
            LogUtil.e("MayaScanImageFilesTask" ,"queryAppJunk Exception:" + e.getMessage(), e);
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
        return Item;
    }
}
