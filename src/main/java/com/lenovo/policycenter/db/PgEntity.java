/*
 * Defines what a table helper supplies: cursor-to-object parsing, single-row insert and replace,
 * its table name and its create SQL.
 */
package com.lenovo.policycenter.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public interface PgEntity<T> {
	//解析游标中的当前数据,并返回一条数据.
	public T parse(Cursor cursor);
	//执行插入操作
	public void insert(SQLiteDatabase db, T pgEntity);
	//执行replace操作
	public void replace(SQLiteDatabase db, T pgEntity);
	public String getCreateTable();
	public String getTableName();
}
