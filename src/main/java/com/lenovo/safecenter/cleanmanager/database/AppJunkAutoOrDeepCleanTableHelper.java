/*
 * Converts between rows of the AppJunkAutoOrDeepClean table and AppJunkCleanInfo objects through
 * one shared instance. The caller passes an open SQLiteDatabase into every call. Writes join each
 * rule's path list with "//" into one column, and reads split it back. Database errors are logged
 * and swallowed, so callers see an empty or partial list, false, or null instead of an exception.
 * removeItemInfo deletes a rule only when isExistAotuToDeep reports it as moved from auto to deep
 * clean.
 */
package com.lenovo.safecenter.cleanmanager.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppJunkAutoOrDeepCleanTableHelper {

	private static final String TAG = "AppJunkAutoOrDeepCleanTableHelper";
	private static AppJunkAutoOrDeepCleanTableHelper db = null;
	private static final String E_TAG = "AndroidRuntime ";

	/**
	 * The inner synchronized block takes the same monitor as the outer one, which Java allows. The
	 * instance is created lazily under that lock, so concurrent first calls still get one shared
	 * object.
	 */
	public static AppJunkAutoOrDeepCleanTableHelper getInstance() {
		synchronized (AppJunkAutoOrDeepCleanTableHelper.class) {

			synchronized (AppJunkAutoOrDeepCleanTableHelper.class) {
				if (db == null) {
					db = new AppJunkAutoOrDeepCleanTableHelper();
				}
			}
			return db;
		}
	}

	/*
	 * 查询数据库扫描所有的Item信息
	 */
	public List<AppJunkCleanInfo> queryAllAppJunkCleanInfo(SQLiteDatabase db) {
		// The list is returned even when an exception stops the loop, so it can hold the rows read
		// before the failure.
		List<AppJunkCleanInfo> list = new ArrayList<AppJunkCleanInfo>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from "+ AppJunkAutoOrDeepCleanTable.APPJUNKAUTOORDEEPCLEAN_TABLE_NAME, null);
			while (cursor.moveToNext()) {
				int specialid = cursor
						.getInt(cursor
								.getColumnIndex(AppJunkAutoOrDeepCleanTable.Columns.SpecialId));

				String pathStr = cursor
						.getString(cursor
								.getColumnIndex(AppJunkAutoOrDeepCleanTable.Columns.Path));
				// This split undoes the "//" join in insertItem, so "a//b" becomes [a, b];
				// trailing empty pieces are dropped by String.split. Arrays.asList gives a
				// fixed-size list, so add or remove on it throws. A null path value throws here
				// and ends the loop.
				List<String> pathList = Arrays.asList(pathStr.split("//"));
				
				String name = cursor
						.getString(cursor
								.getColumnIndex(AppJunkAutoOrDeepCleanTable.Columns.PathName));
				String packageName = cursor
						.getString(cursor
								.getColumnIndex(AppJunkAutoOrDeepCleanTable.Columns.PackageName));
				String startWith = cursor
						.getString(cursor
								.getColumnIndex(AppJunkAutoOrDeepCleanTable.Columns.StartWith));
				String removestartWith = cursor
						.getString(cursor
								.getColumnIndex(AppJunkAutoOrDeepCleanTable.Columns.RemoveStartWith));
				int type = cursor
						.getInt(cursor
								.getColumnIndex(AppJunkAutoOrDeepCleanTable.Columns.Type));
				String des = cursor
						.getString(cursor
								.getColumnIndex(AppJunkAutoOrDeepCleanTable.Columns.Des));
				// Columns are fetched by name, so reordering CREATE_TABLE does not affect this
				// mapping.
				int original_deepness = cursor.getInt(cursor
						.getColumnIndex(AppJunkAutoOrDeepCleanTable.Columns.ORI_DEEPNESS));
				int deepness = cursor.getInt(cursor
						.getColumnIndex(AppJunkAutoOrDeepCleanTable.Columns.DEEPNESS));
				AppJunkCleanInfo info = new AppJunkCleanInfo(specialid,pathList,name,packageName,startWith,removestartWith,type,des,original_deepness,deepness);

				list.add(info);
				LogUtil.d(TAG, "AppJunkCleanInfo item= " + info.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("AndroidRuntime " + TAG, "queryNormal2DeepInfo e:" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		Log.d("lvming345", "list.size=" + list.size());
		return list;
	}

	/**
	 * Description:
	 * 插入一个Item
	 * @param db
	 * @param item
	 */
	public void insertItem(SQLiteDatabase db, AppJunkCleanInfo item) {
		// A null database makes this method do nothing. A null path list throws in the loop below,
		// which sits outside the try.
		if (db != null) {
			ContentValues cv = null;
			cv = new ContentValues();
			
			cv.put(AppJunkAutoOrDeepCleanTable.Columns.SpecialId,item.getSpecial_id());
			
			// The first element is appended bare and each later one is preceded by "//", so [a, b,
			// c] becomes "a//b//c". An empty list stores "", which reads back as [""].
			StringBuffer sb = new StringBuffer();
			for (String str : item.getPathList()) {
				if (sb.length() == 0) {
					sb.append(str);
					continue;
				}
				sb.append("//").append(str);
			}
			cv.put(AppJunkAutoOrDeepCleanTable.Columns.Path,sb.toString());
			
			cv.put(AppJunkAutoOrDeepCleanTable.Columns.PathName,item.getPathName());
			cv.put(AppJunkAutoOrDeepCleanTable.Columns.PackageName,item.getPackageName());
			cv.put(AppJunkAutoOrDeepCleanTable.Columns.StartWith,item.getStartWith());
			cv.put(AppJunkAutoOrDeepCleanTable.Columns.RemoveStartWith,item.getRemovestartWith());
			cv.put(AppJunkAutoOrDeepCleanTable.Columns.Type,item.getType());
			cv.put(AppJunkAutoOrDeepCleanTable.Columns.Des,item.getDes());
			cv.put(AppJunkAutoOrDeepCleanTable.Columns.ORI_DEEPNESS,item.getOriginal_deepness());
			cv.put(AppJunkAutoOrDeepCleanTable.Columns.DEEPNESS,item.getDeepness());

			try {
				// SQLiteDatabase.insert reports most failures by returning -1 instead of throwing,
				// and that return value is not checked here.
				db.insert(AppJunkAutoOrDeepCleanTable.APPJUNKAUTOORDEEPCLEAN_TABLE_NAME, null, cv);

			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.e("AndroidRuntime " + TAG, "insertAll() e:" + e.getMessage(), e);
			}
		}
	}

	/**
	 * Description:
	 * 根据specialId删除Item
	 * @param db
	 * @param specialId
	 */
	public void removeItemInfo(SQLiteDatabase db, int specialId) {
        try{
            // The check looks only at the first row with this specialId, but the delete then
            // removes every row with that specialId.
            if(isExistAotuToDeep(db, specialId)) {
                int i =  db.delete(AppJunkAutoOrDeepCleanTable.APPJUNKAUTOORDEEPCLEAN_TABLE_NAME,AppJunkAutoOrDeepCleanTable.Columns.SpecialId + "=?",new String[]{specialId+""});
                LogUtil.d(TAG, "DB removeItemInfo i :" + i);
                LogUtil.d(TAG, "DB removeItemInfo special_id :" + specialId);
            }
        }
        catch (Exception e){
            e.printStackTrace();
            LogUtil.e("AndroidRuntime " + TAG, e.getMessage(), e);
        }
	}

	/**
	 * Each item is inserted in its own call, with no transaction, so an interruption leaves the
	 * items inserted so far. The list must not be null.
	 */
	public void insertAll(SQLiteDatabase db, List<AppJunkCleanInfo> list) {
		if (db != null) {
			for (AppJunkCleanInfo item : list) {
				insertItem(db,item);
			}
			LogUtil.d(TAG, "end   insertAll() time =" + System.currentTimeMillis());
		
		}
	}

	@SuppressWarnings("unused")
	private void clearTable(SQLiteDatabase db) {
		db.execSQL(AppJunkAutoOrDeepCleanTable.Delete_Table);
	}

	/**
	 * 判断是否已经存在该Service的DeepCleanInfo
	 * 
	 * @param db
	 * @param specialId
	 *            （serviceId）
	 * @return
	 */
	
	public boolean isExistAppJunkCleanInfo(SQLiteDatabase db,int specialId){
		// A query error returns false, the same answer as when no row exists.
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = db.rawQuery("select * from " + AppJunkAutoOrDeepCleanTable.APPJUNKAUTOORDEEPCLEAN_TABLE_NAME
					+ " Where " + AppJunkAutoOrDeepCleanTable.Columns.SpecialId + "=?", new String[]{specialId + ""});
			count = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("AndroidRuntime " + TAG, e.getMessage(), e);
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count >= 1;
	}
	/**
	 * 判断该Item是否由自动清理转为深度清理
	 * 
	 * @param db 
	 * @param specialId
	 * @return boolean
	 */
	public boolean isExistAotuToDeep(SQLiteDatabase db, int specialId) {
		Cursor cursor = null;
		int originaldeep = 0;
        int deep = 0;
		try {
			cursor = db.rawQuery("select * from "
					+ AppJunkAutoOrDeepCleanTable.APPJUNKAUTOORDEEPCLEAN_TABLE_NAME
					+ " Where "
					+ AppJunkAutoOrDeepCleanTable.Columns.SpecialId
					+ "=?", new String[] { specialId + "" });
			// Only the first matching row is examined. No match gives false.
			if (!cursor.moveToFirst()) {
				return false;
			}
			originaldeep = cursor
					.getInt(cursor
							.getColumnIndex(AppJunkAutoOrDeepCleanTable.Columns.ORI_DEEPNESS));
			deep = cursor
					.getInt(cursor
							.getColumnIndex(AppJunkAutoOrDeepCleanTable.Columns.DEEPNESS));
			// The check gives (0,1) true, while (1,1), (0,0) and (1,0) give false.
			if (originaldeep == 0 && deep == 1) {
				return true;
			} else {
				if (cursor != null) {
					cursor.close();
				}
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("AndroidRuntime " + TAG, e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// This is reached only after an exception, which is treated as "not moved".
		return false;
	}

	/*
	 * 查询一个Item
	 */

	@SuppressWarnings("unused")
	public AppJunkCleanInfo queryAppJunkCleanInfo(SQLiteDatabase db, int specialId) {
		Cursor cursor = null;

		try {

			cursor = db.rawQuery("select * from " + AppJunkAutoOrDeepCleanTable.APPJUNKAUTOORDEEPCLEAN_TABLE_NAME
					+ " Where " + AppJunkAutoOrDeepCleanTable.Columns.SpecialId + "=?", new String[]{specialId + ""});


			// Even when several rows share the specialId, only the first one is converted and
			// returned.
			if (cursor.getCount() > 0) {
				if (cursor.moveToNext()) {
					int specialid = cursor
							.getInt(cursor
									.getColumnIndex(AppJunkAutoOrDeepCleanTable.Columns.SpecialId));

					String pathStr = cursor
							.getString(cursor
									.getColumnIndex(AppJunkAutoOrDeepCleanTable.Columns.Path));
					List<String> pathList = Arrays.asList(pathStr.split("//"));

					String name = cursor
							.getString(cursor
									.getColumnIndex(AppJunkAutoOrDeepCleanTable.Columns.PathName));
					String packageName = cursor
							.getString(cursor
									.getColumnIndex(AppJunkAutoOrDeepCleanTable.Columns.PackageName));
					String startWith = cursor
							.getString(cursor
									.getColumnIndex(AppJunkAutoOrDeepCleanTable.Columns.StartWith));
					String removestartWith = cursor
							.getString(cursor
									.getColumnIndex(AppJunkAutoOrDeepCleanTable.Columns.RemoveStartWith));
					int type = cursor
							.getInt(cursor
									.getColumnIndex(AppJunkAutoOrDeepCleanTable.Columns.Type));
					String des = cursor
							.getString(cursor
									.getColumnIndex(AppJunkAutoOrDeepCleanTable.Columns.Des));
					int original_deepness = cursor.getInt(cursor
							.getColumnIndex(AppJunkAutoOrDeepCleanTable.Columns.ORI_DEEPNESS));
					int deepness = cursor.getInt(cursor
							.getColumnIndex(AppJunkAutoOrDeepCleanTable.Columns.DEEPNESS));
					AppJunkCleanInfo info = new AppJunkCleanInfo(specialid, pathList, name, packageName, startWith, removestartWith, type, des, original_deepness, deepness);
					return info;
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "queryAppJunk Exception:" + e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Returns null both when no row matches and when the query or the conversion throws.
		return null;
	}

}
