/*
 * Supplies shared SQLite plumbing for table helpers: batched writes that call the subclass's
 * insert or replace, cursor reads that map each row through parse, and an age purge on dt. The
 * purge state is held per instance, so each helper object tracks its own last purge day.
 */
package com.lenovo.policycenter.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lenovo.policycenter.utils.TimeTool;

import java.util.ArrayList;
import java.util.Calendar;

public abstract class PgEntityImpl<T> implements PgEntity<T>{
	
	/**
	 * Day of month of the last purge; -1 makes the first addRecords call on a new instance purge
	 * whenever autoClearDay is positive.
	 */
	private int clearDay = -1;
	private int autoClearDay = 0;
	
	/**
	 * PgEntityImpl的子类均支持自动删除,autoClearDay指出了自动删除在数据超过多少天后执行删除;
	 * 在addRecords()中执行插入后, 会判断是否超过一天;如果超过则执行在autoClearDay天前的定时删除;
	 * 注意的是:如果东西插入频率下降,有可能导致 自动删除间隔很长时间.这时候还是要手动删除;
	 * @param dayToClear 自动删除的间隔,如果 <= 0则不执行自动删除
	 */
	public PgEntityImpl(int dayToClear){
		autoClearDay = dayToClear;
	}
	//获取创建 T 数据类型数据的时间.
	public String getCurrentDt(){
		return TimeTool.initDateNowLong();
	}
	//获取删除多少天前的数据,根据这个时间点,在这个时间点之前的数据,将会被删除掉.
	public String getClearDt(){
		// The product is computed as a long. For example, 7 gives -604,800,000 ms, and 25 or more
		// days also fit.
		return TimeTool.initDateNowLong(autoClearDay * 24L * 3600 * 1000 * -1);
	}

	//多条插入时不考虑rep方式插入
	public void addRecords(SQLiteOpenHelper db, ArrayList<T> records){
		addRecords(db, records, false);
	}
	
	//插入一个对象队列
	/**
	 * 提供批量插入实现;replace为true时,若已存在相对主键,则replace原来数据
	 * @param replace
	 * 			是否使用replace方式插入重复主键数据
	 */
	public void addRecords(SQLiteOpenHelper db, ArrayList<T> records, boolean replace){
		SQLiteDatabase database = db.getWritableDatabase();
		try {
			database.beginTransaction();
			int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			for(int i = 0; i < records.size(); i++){
				if(replace){
					replace(database, records.get(i));
				}else{
					insert(database, records.get(i));
				}
			}
			// The purge runs in the same transaction after the writes, so an exception from any
			// insert discards both. clearDay changes only when a purge runs, so with autoClearDay
			// at 0 it stays -1.
			if(currentDay != clearDay){
				//执行自动删除
				if(autoClearDay > 0){
					// Removes rows whose dt string sorts before getClearDt().
					database.delete(getTableName(), "dt < ?", new String[]{getClearDt()});
					clearDay = currentDay;
				}
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}
	
	//清楚所有数据 
	public void clearAllRecord(SQLiteOpenHelper db){
		SQLiteDatabase database = db.getWritableDatabase();
		// Removes every row in the table; the avatar helper overrides this to keep some keys.
		database.delete(getTableName(), null, null);
	}
	
	//获取全部记录
	public ArrayList<T> getRecords(SQLiteOpenHelper db, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy){
		Cursor cursor = db.getReadableDatabase().query(getTableName(), columns, selection, selectionArgs, groupBy, having, orderBy);
		ArrayList<T> list = new ArrayList<T>();
		while(cursor.moveToNext()){
			list.add(parse(cursor));
		}
		cursor.close();
		return list;
	}
	
	//返回只包含一条数据的数据,若查询结果只有一条或者没有查询到,则返回,否则抛异常
	public T getOneRecord(SQLiteOpenHelper db, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy){
		Cursor cursor = db.getReadableDatabase().query(getTableName(), columns, selection, selectionArgs, groupBy, having, orderBy);
		if(cursor.getCount() > 1){
			cursor.close();
			throw new SQLException("getOneRecord only return 1 record!");
		}
		// The null start value is what callers get when the query matches no row.
		T record = null;
		while(cursor.moveToNext()){
			record = parse(cursor);
		}
		cursor.close();
		return record;
	}
}
