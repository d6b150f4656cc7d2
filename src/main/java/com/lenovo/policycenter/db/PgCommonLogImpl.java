/*
 * Reads and writes the log table through the base class. addLog passes entities to addRecords,
 * which inserts each one and may purge old rows. getAllLogs returns every row for one key through
 * getRecords and parse.
 */
package com.lenovo.policycenter.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class PgCommonLogImpl extends PgEntityImpl<PgCommonLogEntity> {

	public PgCommonLogImpl(int dayToClear) {
		super(dayToClear);
	}
	
	public ArrayList<PgCommonLogEntity> getAllLogs(SQLiteOpenHelper db, String key){
		// String.valueOf turns a null key into the text "null", so the query then matches that
		// literal and not rows whose key is null.
		return getRecords(db, null, "key = ?", new String[]{String.valueOf(key)}, null, null, null);
	}
	
	public void addLog(SQLiteOpenHelper db, ArrayList<PgCommonLogEntity> data){
		addRecords(db, data);
	}

	@Override
	public PgCommonLogEntity parse(Cursor cursor) {
		String key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
		String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
		String dt = cursor.getString(cursor.getColumnIndexOrThrow("dt"));
		PgCommonLogEntity data = new PgCommonLogEntity();
		data.setKey(key);
		data.setValue(value);
		data.setDt(dt);
		return data;
	}

	@Override
	public void insert(SQLiteDatabase db, PgCommonLogEntity pgEntity) {
		ContentValues values = new ContentValues();
		values.put("Key", pgEntity.getKey());
		values.put("value", pgEntity.getValue());
		// The stored dt is the time of insertion, not the entity's own dt.
		values.put("dt", getCurrentDt());
		db.insert(getTableName(), null, values);
	}

	@Override
	public void replace(SQLiteDatabase db, PgCommonLogEntity pgEntity) {	}

	@Override
	public String getCreateTable() {
		return PgCommonLogEntity.LOG_TABLE;
	}

	@Override
	public String getTableName() {
		return PgCommonLogEntity.TABLE_NAME;
	}


}
