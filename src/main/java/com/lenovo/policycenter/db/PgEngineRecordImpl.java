/*
 * Logs engine actions per package in the engine_log table, which has no key, so each insert adds a
 * new row. getProtected folds the "protect" rows into one entity per (pkg, type, policy) together
 * with the number of rows in that group.
 */
package com.lenovo.policycenter.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class PgEngineRecordImpl extends PgEntityImpl<PgEngineRecordEntity> {
	public PgEngineRecordImpl(int dayToClear) {
		super(dayToClear);
	}
	
	public ArrayList<PgEngineRecordEntity> getProtected(SQLiteOpenHelper db){
		// With "*" beside count, SQLite takes dt from one row of each group. For example, three
		// rows with the same pkg, type and policy give one entity with count 3.
		return getRecords(db, new String[]{"*","count(pkg) as count"}, "type = ?", new String[]{
			"protect"
		}, "pkg, type, policy", null, null);
	}

	@Override
	public PgEngineRecordEntity parse(Cursor cursor) {
		PgEngineRecordEntity entity = new PgEngineRecordEntity();
		entity.setPkg(cursor.getString(cursor.getColumnIndex("pkg")));
		entity.setDt(cursor.getString(cursor.getColumnIndex("dt")));
		entity.setPolicy(cursor.getString(cursor.getColumnIndex("policy")));
		entity.setType(cursor.getString(cursor.getColumnIndex("type")));
		entity.setCount(cursor.getInt(cursor.getColumnIndex("count")));
		return entity;
	}

	@Override
	public void insert(SQLiteDatabase db, PgEngineRecordEntity pgEntity) {
		ContentValues values = new ContentValues();
		values.put("pkg", pgEntity.getPkg());
		// dt is set to the insertion time, not taken from the entity.
		values.put("dt", getCurrentDt());
		values.put("policy", pgEntity.getPolicy());
		values.put("type", pgEntity.getType());
		db.insert(getTableName(), null, values);
	}

	@Override
	public void replace(SQLiteDatabase db, PgEngineRecordEntity pgEntity) {	}

	@Override
	public String getCreateTable() {
		return "create table engine_log (pkg TEXT, type TEXT, policy TEXT, dt TEXT)";
	}

	@Override
	public String getTableName() {
		return "engine_log";
	}
	
	
}
