/*
 * Singleton SQLite helper for the avatar001.db database, which creates its one table from
 * AvatarEntry's schema on first open. Callers get the shared instance through getInstance, and
 * each query or update method hands that instance to a static AvatarEntry routine. closeDB closes
 * the connection and clears the singleton, so the next getInstance builds a fresh helper.
 */
package com.lenovo.policycenter.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class AvatarDB extends SQLiteOpenHelper {
	// 数据库内各表参数声明
	public static final String DataBaseName = "avatar001.db";
	public static final int DataBaseVersion = 1;

    private static AvatarDB mInstance = null;

	private AvatarDB(Context context) {
		super(context, DataBaseName, null,
				DataBaseVersion);
	}

	public static synchronized AvatarDB getInstance(Context context) {
		if (mInstance == null) {
			// Only the application context is kept, so the long-lived singleton holds no activity
			// context.
			mInstance = new AvatarDB(context.getApplicationContext());
		}
		return mInstance;
	}
	public static synchronized void closeDB(){
		if(mInstance != null){
			mInstance.close();
			// Clearing the field makes the next getInstance reopen the database. A reference kept
			// from before this point still works, but its forwarding methods check the static
			// field rather than this object, so they return null or do nothing.
			mInstance = null;
		}
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(AvatarEntry.AVATARDB_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public void dataRevert() {
		if(mInstance != null){
			AvatarEntry.dataRevert(mInstance);
		}
	}
	
	public ArrayList<AvatarEntry.AvatarDataEntry> getUploadData() {
		if(mInstance != null)
			return AvatarEntry.getDataFromDB(mInstance);
		else
			return null;
	}
	
	public ArrayList<AvatarEntry.AvatarDataEntry> getUploadDataByKeyLimit(String key,int nlimit) {
		if(mInstance != null)
			return AvatarEntry.getDataFromDBLimit(mInstance,key,nlimit);
		else
			return null;
	}
	
	public ArrayList<AvatarEntry.AvatarDataEntry> getUploadDataByKey(String key) {
		if(mInstance != null)
			return AvatarEntry.getDataFromDB(mInstance,key );
		else
			return null;
	}
	
	public void updateKeyValue(String Ids) {
		if(mInstance != null)
			AvatarEntry.updateKeyValue(mInstance,Ids );
	}
	
	public void deleteHistory(int num, int days) {
		if(mInstance != null)
			AvatarEntry.deleteHistory(mInstance,num, days );
	}
	
	public void update(String key,String value,String value2) {
		if(mInstance != null)
			AvatarEntry.updateEntry(mInstance, key, value, value2);
	}

}
