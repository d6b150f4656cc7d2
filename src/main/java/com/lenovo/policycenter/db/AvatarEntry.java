/*
 * Defines the avatardbtable schema and the static routines that read and write it. Each row is a
 * key/value pair with an extra value, a timestamp and an upload flag. updateEntry stores or
 * replaces a pair as not uploaded, and the getData methods return pending rows newest first, using
 * the rowid as the id. updateKeyValue flags those rowids as uploaded, dataRevert then deletes the
 * flagged rows, and deleteHistory prunes old ones. Every static database routine here runs inside
 * a lock on AvatarEntry.class, so reads and writes through this class run one at a time.
 */
package com.lenovo.policycenter.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class AvatarEntry implements DbEntry{
	private String avatarKey;
	private String avatarValue;
	private String avatarValueEx;
	private int isUpload;

	public static final String TABLENAME = "avatardbtable";
	public static final String FIELD_KEY = "avatarKey";
	public static final String FIELD_VALUE = "avatarValue";
	public static final String FIELD_VALUE_EX = "avatarValueEx";
	public static final String FIELD_DATE = "avatarDate";
	public static final String FIELD_IS_UPLOAD = "isUpload";
	public static final String FIELD_ASID = "avatarId";

    public final static String AVATAR_LIST_ADD ="add";
    public final static String AVATAR_LIST_DELETE ="del";
	

	/**
	 * The composite primary key (avatarKey, avatarValue) allows one row per pair. avatarDate is
	 * declared TEXT, although it is given epoch milliseconds.
	 */
	public static final String AVATARDB_TABLE = "create table " + TABLENAME + "( " + FIELD_KEY
			+ " TEXT, " + FIELD_VALUE + " TEXT, " + FIELD_VALUE_EX + " TEXT, " + FIELD_DATE
			+ " TEXT, " + FIELD_IS_UPLOAD + " INTEGER, primary key(" + FIELD_KEY + ", "
			+ FIELD_VALUE +"))";
	
	
	/**
	 * A plain result holder. dataId carries the row's rowid, in the form that updateKeyValue
	 * matches against, and dataTime holds the stored milliseconds as text.
	 */
	public static class AvatarDataEntry {
		public int dataId;
		public String dataValue;
		public String dataValueEx;
		public String dataTime;
	}

	
	@Override
	public void parse(Cursor cursor) {
		
	}
	

	public void setAvatarKey(String s) {
		this.avatarKey = s;
	}

	public void setAvatarValue(String s) {
		this.avatarValue = s;
	}
	
	public void setAvatarValueEx(String s) {
		this.avatarValueEx = s;
	}
	

	public void setIsUpload(int upload) {
		this.isUpload = upload;
	}
	

	public static void updateEntry(SQLiteOpenHelper db, String key,String value,String valueEx) {
		synchronized (AvatarEntry.class) {
            SQLiteDatabase sd = db.getWritableDatabase();
            sd.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(FIELD_KEY, key);
            values.put(FIELD_VALUE, value);
            values.put(FIELD_VALUE_EX, valueEx);
            // The current epoch milliseconds become the row date that deleteHistory later compares
            // against its cutoff.
            values.put(FIELD_DATE, System.currentTimeMillis());
            values.put(FIELD_IS_UPLOAD, 0);
            // replace removes any row with the same key and value before inserting. A re-stored
            // pair therefore loses its upload mark, because isUpload is back to 0, and its old
            // extra value and date are replaced.
            sd.replace(TABLENAME, null, values);
            sd.setTransactionSuccessful();
            sd.endTransaction();
        }
	}

	//将指定rowid的数据标记为已上传
    protected static void updateKeyValue(SQLiteOpenHelper db,String Ids){
        if(db == null){
            return;
        }
        synchronized (AvatarEntry.class) {
        	SQLiteDatabase sd = db.getWritableDatabase();
        	try {
        		sd.beginTransaction();
        		StringBuffer sb = new StringBuffer();
        		sb.append("update ");
        		sb.append(TABLENAME);
        		sb.append(" set ");
        		sb.append(FIELD_IS_UPLOAD);
        		sb.append(" = 1");
        		sb.append(" where rowid in (");
        		// Ids is spliced in as raw text, so it must already be a comma-separated rowid
        		// list such as "3,7,12".
        		sb.append(Ids);
        		sb.append(")");
        		sd.execSQL(sb.toString());
        		sd.setTransactionSuccessful();
        	} finally{
        		sd.endTransaction();
        	}
        }
    }

	protected static ArrayList<AvatarDataEntry> getDataFromDB(SQLiteOpenHelper db) {
		ArrayList<AvatarDataEntry> result = new ArrayList<AvatarDataEntry>();
        synchronized (AvatarEntry.class) {
            // rowid is aliased to avatarId because the table has no explicit id column. avatarKey
            // is selected but not copied into the result.
            String[] selectFields = new String[]{"rowid as " + FIELD_ASID, FIELD_KEY, FIELD_VALUE, FIELD_VALUE_EX, FIELD_DATE};
            SQLiteDatabase cursorDB = db.getReadableDatabase();
            // The order-by argument also carries the limit, so at most 100 pending rows come back,
            // highest rowid first.
            Cursor cursor = cursorDB.query(TABLENAME, selectFields, FIELD_IS_UPLOAD + " = 0", null, null, null, "rowid desc limit 0," + 100);
            while (cursor.moveToNext()) {
            	AvatarDataEntry item = new AvatarDataEntry();
                item.dataId = cursor.getInt(cursor.getColumnIndexOrThrow(FIELD_ASID));
                item.dataValue = cursor.getString(cursor.getColumnIndexOrThrow(FIELD_VALUE));
                item.dataValueEx = cursor.getString(cursor.getColumnIndexOrThrow(FIELD_VALUE_EX));
                item.dataTime = cursor.getString(cursor.getColumnIndexOrThrow(FIELD_DATE));
                result.add(item);
            }
            cursor.close();
        }
        return result;
    }
    
	protected static ArrayList<AvatarDataEntry> getDataFromDB(SQLiteOpenHelper db,String avatarValueKey) {
        ArrayList<AvatarDataEntry> result = new ArrayList<AvatarDataEntry>();
        synchronized (AvatarEntry.class) {
            StringBuilder whereClause = new StringBuilder();
            String[] selectFields = new String[]{"rowid as " + FIELD_ASID, FIELD_KEY, FIELD_VALUE, FIELD_VALUE_EX, FIELD_DATE};
            SQLiteDatabase cursorDB = db.getReadableDatabase();
            whereClause.append(FIELD_IS_UPLOAD);
            whereClause.append(" = 0 ");
            String[] whereArgs = null;
            // With a null key the filter is only isUpload = 0, so every pending row is returned
            // with no limit. Otherwise the key is bound as a parameter.
            if (avatarValueKey != null) {
				whereClause.append(" and ");
				whereClause.append(FIELD_KEY);
				whereClause.append(" = ?");
				whereArgs = new String[]{avatarValueKey};
			}
            Cursor cursor = cursorDB.query(TABLENAME, selectFields, whereClause.toString(), whereArgs, null, null,
                    "rowid desc");
            while (cursor.moveToNext()) {
            	AvatarDataEntry item = new AvatarDataEntry();
                item.dataId = cursor.getInt(cursor.getColumnIndexOrThrow(FIELD_ASID));
                item.dataValue = cursor.getString(cursor.getColumnIndexOrThrow(FIELD_VALUE));
                item.dataValueEx = cursor.getString(cursor.getColumnIndexOrThrow(FIELD_VALUE_EX));
                item.dataTime = cursor.getString(cursor.getColumnIndexOrThrow(FIELD_DATE));
                result.add(item);
            }
            cursor.close();
        }
        return result;
    }
    
    protected static ArrayList<AvatarDataEntry> getDataFromDBLimit(SQLiteOpenHelper db,String avatarValueKey,int nlimit) {
        ArrayList<AvatarDataEntry> result = new ArrayList<AvatarDataEntry>();
        synchronized (AvatarEntry.class) {
            StringBuilder whereClause = new StringBuilder();
            String[] selectFields = new String[]{"rowid as " + FIELD_ASID, FIELD_KEY, FIELD_VALUE, FIELD_VALUE_EX, FIELD_DATE};
            SQLiteDatabase cursorDB = db.getReadableDatabase();
            whereClause.append(FIELD_IS_UPLOAD);
            whereClause.append(" = 0 ");
            String[] whereArgs = null;
            if (avatarValueKey != null) {
				whereClause.append(" and ");
				whereClause.append(FIELD_KEY);
				whereClause.append(" = ?");
				whereArgs = new String[]{avatarValueKey};
			}
            // nlimit is appended to the order-by text. For example, nlimit 20 gives "rowid desc
            // limit 0,20", which returns the 20 newest pending rows for the key.
            String str = "rowid desc limit 0," + nlimit;
            Cursor cursor = cursorDB.query(TABLENAME, selectFields, whereClause.toString(), whereArgs, null, null,
                    str);
            while (cursor.moveToNext()) {
            	AvatarDataEntry item = new AvatarDataEntry();
                item.dataId = cursor.getInt(cursor.getColumnIndexOrThrow(FIELD_ASID));
                item.dataValue = cursor.getString(cursor.getColumnIndexOrThrow(FIELD_VALUE));
                item.dataValueEx = cursor.getString(cursor.getColumnIndexOrThrow(FIELD_VALUE_EX));
                item.dataTime = cursor.getString(cursor.getColumnIndexOrThrow(FIELD_DATE));
                result.add(item);
            }
            cursor.close();
        }
        return result;
    }
	
	private static void deleteEntry(SQLiteOpenHelper helper){
		if(helper == null){
			return;
		}
		synchronized (AvatarEntry.class) {
			// Deletes every row whose flag is above zero, that is, rows marked by updateKeyValue.
			// Pending rows stay.
			helper.getWritableDatabase().delete(TABLENAME, FIELD_IS_UPLOAD + " > 0", null);
		}
	}
	

	protected static void dataRevert(SQLiteOpenHelper helper) {
		deleteEntry(helper);
	}
	
	protected static void deleteHistory(SQLiteOpenHelper helper,int num, int days) {
		if(helper == null){
            return;
        }
        synchronized (AvatarEntry.class) {
            long sysTime = System.currentTimeMillis();
            // The 24L makes the product long. For days = 30 it is 2,592,000,000 ms, which would
            // overflow an int.
            long expandTime = sysTime - days * 24L * 60 * 60 * 1000;
            SQLiteDatabase cursorDB = helper.getWritableDatabase();
            // The delete only applies while the largest rowid exceeds num, and then it removes
            // rows dated before the cutoff. With num 500 and a max rowid of 400, nothing is
            // removed, whatever the dates.
            cursorDB.execSQL("delete from " + TABLENAME + " where (select max(rowid) from " + TABLENAME + ")>" + num + " and " + FIELD_DATE +"<"+ expandTime);
        }
	}

	@Override
	public void update(SQLiteOpenHelper db) {
		
	}
		



}
