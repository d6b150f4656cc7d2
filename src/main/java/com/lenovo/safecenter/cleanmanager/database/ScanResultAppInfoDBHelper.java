/*
 * Stores and reads per-package app records (package name, label and a PNG-compressed icon) in an
 * "appinfo" SQLite table through one shared helper instance. Each call takes an already open
 * database from the caller, and the helper holds no connection of its own. isExistAppInfo lets a
 * caller choose between insertAppInfo and updateAppInfo, since insert does not check for an
 * existing row. Errors are logged and swallowed, not thrown.
 */
package com.lenovo.safecenter.cleanmanager.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenderen.utils.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ScanResultAppInfoDBHelper {
	private static final String TAG = "cleanmgr_filewatcher";

	private static ScanResultAppInfoDBHelper mdbHelper = null;

	/**
	 * Creates the single instance lazily under a class lock, so concurrent first calls still share
	 * one object.
	 */
	public static ScanResultAppInfoDBHelper getInstance() {
		synchronized (ScanResultAppInfoDBHelper.class) {
			if (mdbHelper == null) {
				mdbHelper = new ScanResultAppInfoDBHelper();
			}
		}
		return mdbHelper;
	}

	private ScanResultAppInfoDBHelper() {

	}

	public void insertAppInfo(SQLiteDatabase db, String packagename,
			String appname, Bitmap logo) {
		ContentValues values = new ContentValues();
		values.put("packagename", packagename);
		values.put("label", appname);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// With a null logo no icon value is put, so the row gets no icon from this call.
			if (logo != null) {
				logo.compress(Bitmap.CompressFormat.PNG, 100, out);
				values.put("icon", out.toByteArray());
				out.close();
			}
			values.put("index1", "");
			values.put("index2", "");
			// SQLiteDatabase.insert reports failure by returning -1 rather than throwing.
			db.insert("appinfo", null, values);
		} catch (Exception ex) {
			LogUtil.e("cleanmgr_filewatcher", ex.getMessage(), ex);
		}
	}

	public boolean isExistAppInfo(SQLiteDatabase db, String packageName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select id from appinfo Where packagename=?",
					new String[] { packageName });
			int iResult = cursor.getCount();
			// Any number of matching rows counts as present, so duplicates still give true.
			result = iResult >= 1;
		} catch (Exception ex) {
			result = false;
			LogUtil.e("cleanmgr", "Exception:" + ex + "\n isExistRemanent()");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public void updateAppInfo(SQLiteDatabase db, String packagename,
			String appname, Bitmap logo) {
		ContentValues values = new ContentValues();
		values.put("packagename", packagename);
		values.put("label", appname);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// With a null logo the icon column is left out of the update, so the stored icon is
			// kept.
			if (logo != null) {
				logo.compress(Bitmap.CompressFormat.PNG, 100, out);
				values.put("icon", out.toByteArray());
				out.close();
			}
			values.put("index1", "");
			values.put("index2", "");
			// Every row with this package name is updated with the same values.
			db.update("appinfo", values, "packagename=?",
					new String[] { packagename });
		} catch (Exception ex) {
			LogUtil.e("cleanmgr", ex.getMessage());
		}
	}

	public List<AppInfoDBItem> queryAllAppInfo(SQLiteDatabase db) {
		List<AppInfoDBItem> appItem = new ArrayList<AppInfoDBItem>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from appinfo", null);
			// If a row throws partway through, the items read before it are still returned.
			while (cursor.moveToNext()) {
				cursor.getInt(cursor.getColumnIndex("id"));
				String packageName = cursor.getString(cursor
						.getColumnIndex("packagename"));
				String label = cursor.getString(cursor
						.getColumnIndex("label"));
				byte[] array = cursor.getBlob(cursor.getColumnIndex("icon"));
				Bitmap icon = null;
				if (array != null) {
					icon = BitmapFactory.decodeByteArray(array, 0, array.length);
				}

				appItem.add(new AppInfoDBItem(packageName, label, icon));
			}
		} catch (Exception ex) {
			LogUtil.e("cleanmgr", ex.getMessage(), ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return appItem;
	}
}
