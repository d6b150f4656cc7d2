/*
 * A singleton helper that reads and writes rows of the DeleteTable table, each a path with an
 * integer type, through a SQLiteDatabase the caller passes to every method. The query methods walk
 * a cursor into a new list, log any exception and return whatever rows they had read by then.
 * insertAll writes a whole list inside one transaction. removeDeleteItemInfo first runs the same
 * path lookup as isExistDeleteItemInfo and deletes only when that lookup finds a row.
 */
package com.lenovo.safecenter.cleanmanager.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.safecenter.cleanmanager.services.DeleteItemInfo;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DeleteTableHelper {
	/**
	 * Shared instance, created on the first getInstance call while holding the class lock.
	 */
	private static DeleteTableHelper db = null;

	private DeleteTableHelper() {
	}

	public static DeleteTableHelper getInstance() {
		synchronized (DeleteTableHelper.class) {
			synchronized (DeleteTableHelper.class) {
				if (db == null) {
					db = new DeleteTableHelper();
				}
			}
			return db;
		}
	}

	private static final String TAG = "cleanmgr_onekeyclear";

	/**
	 * Builds one DeleteItemInfo per row from the path and type columns. An empty table gives an
	 * empty list, never null, and the cursor is closed in finally on every path.
	 */
	public List<DeleteItemInfo> queryAllDeleteItemInfo(SQLiteDatabase db) {
		List<DeleteItemInfo> files = new ArrayList<DeleteItemInfo>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from DeleteTable", null);
			while (cursor.moveToNext()) {
				DeleteItemInfo file = new DeleteItemInfo(cursor.getString(cursor
						.getColumnIndex("path")),cursor.getInt(cursor
								.getColumnIndex("type")));
				files.add(file);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "queryAllDeleteItem e:" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return files;
	}
	
	/**
	 * Same walk as queryAllDeleteItemInfo but keeps only the path column, so rows with equal paths
	 * appear once each.
	 */
	public List<String> queryAll(SQLiteDatabase db) {
		List<String> files = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from DeleteTable", null);
			while (cursor.moveToNext()) {
				files.add(cursor.getString(cursor
						.getColumnIndex("path")));
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return files;
	}

	public void insertAll(SQLiteDatabase db, List<DeleteItemInfo> files) {
		// A null database ends the call before any transaction is opened, so the finally block's
		// endTransaction is never reached.
		if (db == null) {
			return;
		}

		LogUtil.d(TAG, "start insertAll() time ="
				+ System.currentTimeMillis());
		try {
			db.beginTransaction();
			for (DeleteItemInfo file : files) {
				ContentValues cv = new ContentValues();
				cv.put("path", file.getPath());
				cv.put("type", file.getType());
				// A failing row is logged and skipped, so the loop goes on and the other rows
				// still commit. SQLiteDatabase.insert reports most errors by returning -1 rather
				// than throwing, so rawID -1 in the log marks a row that was not written.
				try {
					long rawID = db.insert("DeleteTable", null, cv);
					LogUtil.d(TAG, "DB insert delete item" + file.getPath()+" type="+file.getType()
							+ " rawID=" + rawID);
				} catch (Exception e) {
					LogUtil.e(TAG, "insertAll() e:" + e.getMessage(), e);
				}
			}
			// Reached only when the loop finishes; if files is null or anything outside the inner
			// try throws, endTransaction runs without this and the whole batch is rolled back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
		} finally {
			db.endTransaction();
			LogUtil.d(TAG, "end   insertAll() time ="
					+ System.currentTimeMillis());
		}
	}

	private void clearTable(SQLiteDatabase db) {
		db.execSQL("DELETE FROM DeleteTable");
	}

	/**
	 * True when at least one row has exactly this path. If the query throws, the error is logged
	 * and the result is false; the early return still closes the cursor in finally.
	 */
	public boolean isExistDeleteItemInfo(SQLiteDatabase db, String path) {
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = db.rawQuery("select id from DeleteTable Where path=?",
					new String[] { path });
			count = cursor.getCount();
			if (count >= 1) {
				return true;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	public void removeDeleteItemInfo(SQLiteDatabase db, String path) {
		try {
			// When the lookup fails or finds nothing, no delete runs; when it succeeds, every row
			// with this path is removed, not only the first.
			if (isExistDeleteItemInfo(db, path)) {
				db.delete("DeleteTable", "path=?",
						new String[] { path });
				LogUtil.d(TAG, "DB removeDeleteItemInfo " + path);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
	}
}
