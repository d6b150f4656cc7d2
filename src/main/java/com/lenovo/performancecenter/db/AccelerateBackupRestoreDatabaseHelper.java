/*
 * Keeps a separate database file holding a backup copy of the user's protected package list and
 * one smart-clean on/off flag. A list backup replaces the whole list: it deletes every row, then
 * inserts one row per name. The flag backup updates the flag's row and inserts one only when no
 * row matched. The getters read these back and return an empty list or false when nothing is
 * stored or a query fails. onCreate builds both tables, and onUpgrade reruns it.
 */
package com.lenovo.performancecenter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: AccelerateBackupRestoreDatabaseHelper
 * @Description: 处理备份和恢复有关数据库操作。
 */

public class AccelerateBackupRestoreDatabaseHelper extends SQLiteOpenHelper{

	private static String databaseName = "acceleratebackupandrestore.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing files, and onUpgrade only
	 * creates tables that are absent.
	 */
	private static int dadabaseversion = 1;
	
	public AccelerateBackupRestoreDatabaseHelper(Context context) {
		super(context, databaseName, null, dadabaseversion);
	}
	
	// 获取备份的用户保护列表
	public List<String> getUserProtectedAppList(){
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = this.getReadableDatabase();
		
		try {
			// Rows come back in SQLite's order, and duplicates are kept because pkgName has no
			// UNIQUE constraint. A SQLiteException here returns whatever was collected, usually an
			// empty list.
			Cursor cursor = db.rawQuery("select " + "pkgName" + " from " + AccelerateBackupRestoreTables.USER_PROTECTED_APP_TABLE_NAME, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						do {
							list.add(cursor.getString(0));
						} while (cursor.moveToNext());
					}						
				} finally{
					cursor.close();
				}
			}
		} catch (SQLiteException e) {
			// do nothing
		}
		
		return list;
	}
	
	// 将用户保护列表写入备份表
	public boolean makeBackupForUserProtectedAppList(List<String> pkglist) {
		// Null or empty input returns false before the database is opened, so an empty list never
		// wipes an existing backup.
		if (pkglist == null || pkglist.size() <= 0) return false;
		
		SQLiteDatabase db = null;		
		try {
			db = this.getWritableDatabase();
			// Clearing first makes the table mirror pkglist exactly. The delete and the inserts
			// run outside a transaction, so each statement takes effect on its own.
			clearUserProtectedAppList(db);
			
			for (String pkgName : pkglist) {
				addUserProtectedApp(db, pkgName);
			}
		} catch (SQLiteException e) {
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		
		return true;
	}
	
	// 添加用户保护应用
	private void addUserProtectedApp(SQLiteDatabase db, String pkg){
		ContentValues contentvalues = new ContentValues();
		contentvalues.put(AccelerateBackupRestoreTables.APPLICATIONS_PKG_NAME, pkg);
		// Each name becomes its own row, and SQLite assigns the autoincrement _id.
		db.insert(AccelerateBackupRestoreTables.USER_PROTECTED_APP_TABLE_NAME, null, contentvalues);
	}
	
	// 清空用户保护应用列表
	private void clearUserProtectedAppList(SQLiteDatabase db) {
		db.execSQL("delete from " + AccelerateBackupRestoreTables.USER_PROTECTED_APP_TABLE_NAME);
	}
	
	// 获取SmartClean设置
	public boolean getUserSettingOnSmartClean(){
		boolean su = false;
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			Cursor cursor = db.rawQuery("select " + AccelerateBackupRestoreTables.SMART_CLEAN_SETTING_VALUE + " from " + 
											AccelerateBackupRestoreTables.USER_SMART_CLEAN_SETTING_TABLE_NAME + " where " + 
											AccelerateBackupRestoreTables.SMART_CLEAN_SETTING_SEGMENT_DESC + " = ? ", 
											new String[]{AccelerateBackupRestoreTables.SMART_CLEAN_SETTING_ITEM_DESC});
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						// Any non-zero stored value reads as true. If no row has the smart-clean
						// key, su stays false.
						su = cursor.getInt(0) == 0 ? false : true;
					}
				} finally {
					cursor.close();
				}
			}
		} catch (SQLiteException e) {
			// do nothing
		} finally {
			db.close();
		}
		return su;
	}
	
	// 写入备份SmartClean
	public boolean makeBackupForUserSetingOnSmartClean(boolean active) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			
			ContentValues contentValues = new ContentValues();
			// The key column is written too, so the same values serve both the update and the
			// fallback insert.
			contentValues.put(AccelerateBackupRestoreTables.SMART_CLEAN_SETTING_SEGMENT_DESC, AccelerateBackupRestoreTables.SMART_CLEAN_SETTING_ITEM_DESC);
			contentValues.put(AccelerateBackupRestoreTables.SMART_CLEAN_SETTING_VALUE, active ? 1 : 0);
			
			// update returns the number of rows changed. A result of 0 means no settings row
			// exists yet, as on the first backup, so the insert below creates it and later calls
			// update that one row.
			int updateRet = db.update(AccelerateBackupRestoreTables.USER_SMART_CLEAN_SETTING_TABLE_NAME, contentValues, AccelerateBackupRestoreTables.SMART_CLEAN_SETTING_SEGMENT_DESC + "=?", new String[]{AccelerateBackupRestoreTables.SMART_CLEAN_SETTING_ITEM_DESC});
			if (updateRet == 0) {
				db.insert(AccelerateBackupRestoreTables.USER_SMART_CLEAN_SETTING_TABLE_NAME, null, contentValues);
			}
		} catch (SQLiteException e) {
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return true;
	}
	
	// 获取数据库文件名
	public String getDatabaseFileName(){
		return databaseName;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(AccelerateBackupRestoreTables.Create_User_Protected_Table);
		db.execSQL(AccelerateBackupRestoreTables.Create_Smartclean_Setting_Table);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both CREATE statements use "if not exists", so this only adds missing tables and leaves
		// existing rows and columns unchanged.
		onCreate(db);		
	}

}
