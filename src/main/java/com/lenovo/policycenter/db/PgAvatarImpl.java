/*
 * Keeps per-package key/value settings in the avatar table, where the (pkg, key) primary key makes
 * each replace overwrite the row for that pair. The two JSON loaders first delete every row except
 * those keyed appType, uiWhiteList or uiSystemAppList, then replace rows, all in one transaction,
 * so a JSONException rolls back the delete too. fullReplaceKey and replaceKeyValue stamp rows with
 * one fixed dt, and getRequest reports the newest dt per package. Reads use getRecords from the
 * base class together with parse.
 */
package com.lenovo.policycenter.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lenovo.policycenter.profile.AppCategory;
import com.lenovo.policycenter.utils.StringUtils;
import com.lenovo.policycenter.utils.ThrowReport;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PgAvatarImpl extends PgEntityImpl<PgAvatarEntity> {
	public PgAvatarImpl(int dayToClear){
		super(dayToClear);
	}
	
	public ArrayList<PgAvatarEntity> getAllData(SQLiteOpenHelper db){
		return getRecords(db, null, null, null, null, null, null);
	}
	
	public ArrayList<PgAvatarEntity> getAllKeysData(SQLiteOpenHelper db, String key){
		return getRecords(db, null, "key = ?", new String[] {key}, null, null, null);
	}
	
	public ArrayList<PgAvatarEntity> getAllPkgsData(SQLiteOpenHelper db, String pkg){
		return getRecords(db, null, "pkg = ?", new String[]{pkg}, null, null, null);
	}
	
	/**
	 * Builds one "pkg@dt," entry per package holding its largest dt compared as text, e.g. rows
	 * (a,"1"), (a,"3"), (b,"2") give "a@3,b@2,". An empty table gives "", and a package whose dt
	 * values are all null gives "a@null,". The query does not fix the order of the groups.
	 */
	public String getRequest(SQLiteOpenHelper db){
		Cursor cursor = db.getReadableDatabase().rawQuery("select pkg,max(dt) as dt  from avatar group by pkg", null);
		StringBuffer buf = new StringBuffer();
		while(cursor.moveToNext()){
			String pkg = cursor.getString(cursor.getColumnIndexOrThrow("pkg"));
			String dt  = cursor.getString(cursor.getColumnIndexOrThrow("dt"));
			buf.append(pkg).append("@");
			buf.append(dt).append(",");
		}
		cursor.close();
		return buf.toString();
	}
	
	/**
	 * Overrides the base wipe so rows under the three kept keys survive, and does nothing on a
	 * read-only handle.
	 */
	public void clearAllRecord(SQLiteOpenHelper db){
		SQLiteDatabase database = db.getWritableDatabase();
		if(database.isReadOnly()){
			return;
		}
		deleteOnlineData(database);
	}
	
	/**
	 * Rows with a null key also stay, because in SQLite "key != ?" is null rather than true for
	 * them.
	 */
	private void deleteOnlineData(SQLiteDatabase database){
		database.delete(getTableName(), "key != ? and key != ? and key != ?", 
				new String[] {"appType",
				"uiWhiteList",
				"uiSystemAppList"});
	}
	
	/**
	 * Turns each element into an appType row for its "name" ("" when absent), whose value is the
	 * AppCategory number for its "type" and "bigType". A missing type or bigType throws
	 * JSONException, which is reported, and endTransaction then undoes every row and the delete.
	 */
	public void fastInsertKVJsonType(SQLiteOpenHelper db, JSONArray data){
		SQLiteDatabase database = db.getWritableDatabase();
		if(database.isReadOnly()){
			return;
		}
		try{
			database.enableWriteAheadLogging();
			database.beginTransaction();
			deleteOnlineData(database);
			ContentValues values = new ContentValues();
			for(int i = 0,length = data.length();i < length;i +=1){
				JSONObject object = (JSONObject) data.get(i);
				values.put("pkg", 
						object.has("name") ? object.getString("name"):"");
				// SQLite column names ignore case, so "Key" fills the key column.
				values.put("Key", "appType");
				values.put("value", 
						String.valueOf(AppCategory.getValue(object.getString("type"), object.getString("bigType"))));
				// Elements with the same name overwrite one another, and because dt is never put
				// these rows keep a null dt.
				database.replace(getTableName(), null, values);
			}
			database.setTransactionSuccessful();
		}catch(JSONException e){
			ThrowReport.report(e);
		}finally{
			database.endTransaction();
		}
	}
	
	public void fastInsertKVJson(SQLiteOpenHelper db, JSONArray data){
		SQLiteDatabase database = db.getWritableDatabase();
		if(database.isReadOnly()){
			return;
		}
		try{
			database.enableWriteAheadLogging();
			database.beginTransaction();
			deleteOnlineData(database);
			ContentValues values = new ContentValues();
			for(int i = 0,length = data.length();i < length;i +=1){
				JSONObject object = (JSONObject) data.get(i);
				values.put("pkg", 
						object.has("pkgName") ? object.getString("pkgName"):"");
				String key = object.has("key") ? object.getString("key") : "";
				// With the static flag set, systemAppList entries are left out.
				if(PgAvatarEntity.ignoreBigdataSystemAppList){
					if(StringUtils.equals(key, "systemAppList")){
						continue;
					}
				}
				values.put("Key", key);
				values.put("value", 
						object.has("value1") ? object.getString("value1"):"");
				values.put("value2", 
						object.has("value2") ? object.getString("value2"):"");
				values.put("dt", object.has("date") ? object.getString("date"):"");
				database.replace(getTableName(), null, values);
			}
			database.setTransactionSuccessful();
		}catch(JSONException e){
			ThrowReport.report(e);
		}finally{
			database.endTransaction();
		}
	}
	
	/**
	 * 直接替换原来的key
	 * @param key key
	 * @param value 新的value值;
	 */
	public void fullReplaceKey(SQLiteOpenHelper db, String key, String value, String...array){
		// Deletes every row with this key, then writes one row per package in array with the given
		// value; an empty array only deletes. value2 stays null. Any exception skips
		// setTransactionSuccessful, so the delete is rolled back.
		SQLiteDatabase database =db.getWritableDatabase();
		if(database.isReadOnly()){
			return;
		}
		try{
			database.enableWriteAheadLogging();
			database.beginTransaction();
			database.delete(getTableName(), "key = ?", new String[] {key});
			ContentValues values = new ContentValues();
			for(int i = 0,len = array.length;i < len ;i += 1){
				values.put("pkg", array[i]);
				values.put("Key", key);
				values.put("value", value);
				values.put("dt", "20010101121212");
				database.replace(getTableName(), null, values);
			}
			database.setTransactionSuccessful();
		}finally{
			database.endTransaction();
		}
	}
	
	/**
	 * 替换pkg相关的key,value
	 */
	public void replaceKeyValue(SQLiteOpenHelper db,String pkg, String key, String value){
		// Writes one row outside any transaction; replacing an existing (pkg, key) row drops its
		// old value2.
		SQLiteDatabase database =db.getWritableDatabase();
		database.enableWriteAheadLogging();
		if(database.isReadOnly()){
			return;
		}
		ContentValues values = new ContentValues();
		values.put("pkg", pkg);
		values.put("Key", key);
		values.put("value", value);
		values.put("dt", "20010101121212");
		database.replace(getTableName(), null, values);
	}
	
	@Override
	public PgAvatarEntity parse(Cursor cursor) {
		// dt is not read, so parsed entities get no date from the row.
		String pkg = cursor.getString(cursor.getColumnIndexOrThrow("pkg"));
		String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
		String value2 = cursor.getString(cursor.getColumnIndexOrThrow("value2"));
		String key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
		PgAvatarEntity entity = new PgAvatarEntity();
		entity.setKey(key);
		entity.setValue(value);
		entity.setValue2(value2);
		entity.setPkg(pkg);
		return entity;
	}

	@Override
	public void insert(SQLiteDatabase db, PgAvatarEntity pgEntity) {
	}
	
	@Override
	public void replace(SQLiteDatabase db, PgAvatarEntity entity) {
		if(db.isReadOnly()){
			return;
		}
		ContentValues values = new ContentValues();
		values.put("pkg", entity.getPkg());
		values.put("Key", entity.getKey());
		values.put("value", entity.getValue());
		values.put("value2", entity.getValue2());
		values.put("dt", entity.getDt());
		db.replace(getTableName(), null, values);
	}

	@Override
	public String getCreateTable() {
		return "create table avatar (pkg TEXT, key TEXT, value TEXT,value2 TEXT,dt TEXT,primary key(pkg, key))";
	}

	@Override
	public String getTableName() {
		return "avatar";
	}
	
}
