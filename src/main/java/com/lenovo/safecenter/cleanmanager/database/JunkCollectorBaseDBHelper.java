/*
 * Owns the handle to the junk_collector_list.db SQLite file through a nested SQLiteOpenHelper.
 * getInstance builds the object once, and building it runs the JunkCollectorTable create statement
 * right away, so the table exists before any caller asks for the database through getDB. A static
 * AtomicBoolean flag, read and written through synchronized accessors that log each access, is
 * shared across the process.
 */
package com.lenovo.safecenter.cleanmanager.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenderen.utils.log.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class JunkCollectorBaseDBHelper {
    private SQLiteDatabase db = null;
    public static int DB_VERSION = 1;
    private Context mContext; 
    private static final String DB_NAME = "junk_collector_list.db";
    private static JunkCollectorBaseDBHelper mInstance;
    private DBHelper mHelper;
    private static AtomicBoolean mMutex = new AtomicBoolean(false);
    
    private class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context, String name) {
            super(context, name, null, DB_VERSION);
        }

        /**
         * Creates the junk collector table. A failure is logged rather than thrown, so opening the
         * database still goes ahead.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            try{
                 db.execSQL(JunkCollectorTable.CREATE_TABLE);
            }catch(Exception e){
                LogUtil.e("cleanmgr" ,e.getMessage(), e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {          

        }
    }
    public static  synchronized Boolean getmMutex() {
        LogUtil.i("cleanmgr_filewatcher", "JunkCollectorBaseDB getmMutex = " + mMutex.get());
        return mMutex.get();
    }
    
    public static synchronized void setmMutex(Boolean mMutex) {
        LogUtil.i("cleanmgr_filewatcher", "JunkCollectorBaseDB setmMutex = " + mMutex);
        JunkCollectorBaseDBHelper.mMutex.set(mMutex);
    }

    private JunkCollectorBaseDBHelper(Context context){
        mContext = context;
        mHelper = new DBHelper(mContext, DB_NAME);
        // onCreate is called by hand on the opened database. The statement uses IF NOT EXISTS, so
        // repeating it on an existing file does nothing and the table is guaranteed to be present.
        mHelper.onCreate(mHelper.getReadableDatabase());
    }
    /**
     * The first caller's context is kept; contexts passed on later calls are ignored.
     */
    public synchronized static JunkCollectorBaseDBHelper getInstance(Context mContext){
       if(mInstance == null)
           mInstance = new JunkCollectorBaseDBHelper(mContext);
        return mInstance;
    }
    
    /**
     * Reuses the cached database while it is open and reopens it through the helper otherwise.
     * Callers should fetch it here each time rather than keep a handle that may have been closed.
     */
    public SQLiteDatabase getDB() throws Exception{
        if(db == null || !db.isOpen()){
            db = mHelper.getReadableDatabase();
        }
        return db;
    }
    
}
