/*
 * Wraps a download content provider at CONTENT_URI. It names that table's columns and its status,
 * control, visibility and destination codes, and offers static helpers that insert, update, delete
 * and query rows through the caller's ContentResolver. startDownload inserts a row and returns the
 * id parsed from the returned Uri. pauseDownload, resumeDownload and retryDownload later rewrite
 * that row's control and status columns by id, and the delete helpers remove rows by id, APKID,
 * Uri or status range. No state is kept between calls; every value lives in the provider.
 */
package com.syteza.safecenter.lesafedatasdk.download;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zenderen.utils.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

/**
 * Implements BaseColumns only to inherit the _ID column name used in the projection and in the id
 * selections below.
 */
public final class Downloads implements BaseColumns {
	public final static String PERMISSION_ACCESS = "android.permission.ACCESS_DOWNLOAD_MANAGER";
	public final static String PERMISSION_ACCESS_ADVANCED = "android.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
	public final static String PERMISSION_CACHE = "android.permission.ACCESS_CACHE_FILESYSTEM";
	public final static String PERMISSION_SEND_INTENTS = "android.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";

	/**
	 * Column names of the provider's table; the keys put into ContentValues and the names passed
	 * to getColumnIndex must match these strings exactly.
	 */
	public final static String COLUMN_TITLE = "title";
	public final static String COLUMN_URI = "uri";
	public final static String COLUMN_STATUS = "status";
	public final static String COLUMN_APP_DATA = "entity";
	public final static String COLUMN_COOKIE_DATA = "cookiedata";
	public final static String COLUMN_FILE_NAME_HINT = "hint";
	public final static String COLUMN_DESTINATION = "destination";
	public final static String COLUMN_NOTIFICATION_EXTRAS = "notificationextras";
	public final static String COLUMN_NOTIFICATION_CLASS = "notificationclass";
	public final static String COLUMN_NOTIFICATION_PACKAGE = "notificationpackage";
	public final static String COLUMN_DESCRIPTION = "description";
	public final static String COLUMN_VISIBILITY = "visibility";
	public final static String COLUMN_START_TIME = "starttime";
	public final static String COLUMN_SAVEPATH = "savepath";
	public final static String COLUMN_CURRENT_BYTES = "current_bytes";
	public final static String COLUMN_TOTAL_BYTES = "total_bytes";
	public final static String COLUMN_MIME_TYPE = "mimetype";
	public final static String COLUMN_LAST_MODIFICATION = "lastmod";
	// 应用唯一标识
	public final static String COLUMN_APKID = "apkid";
	public final static String COLUMN_CONTROL = "control";
	public final static String COLUMN_USER_AGENT = "useragent";
	public final static String COLUMN_REFERER = "referer";
	public final static String COLUMN_OTHER_UID = "otheruid";
	// 完成标志
	public final static String COLUMN_COMPLETED = "completed";
	public final static String COLUMN_NO_INTEGRITY = "no_integrity";
	public final static String COLUMN_RESERVE1="reserve1";
	public final static String COLUMN_RESERVE2="reserve2";
	
	public final static String COLUMN_DOWNLOAD_ICON="downloadicon";
	
	public final static String COLUMN_NOTIFICATION_URI="notificationuri";
	
	public final static String COLUMN_NOTIFICATION_DURATION="nitificationduration";
	
	public final static String COLUMN_NOTIFICATION_APKID="notificationapkid";
	
	public final static String COLUMN_NOTIFICATION_SAVEPATH="notificationsavepath";
	
	/**
	 * Destination codes stored in COLUMN_DESTINATION; startDownload writes only 0 or 2 of these.
	 */
	public final static int DESTINATION_EXTERNAL = 0;

    public final static int DESTINATION_CACHE_PARTITION = 1;

    public final static int DESTINATION_CACHE_PARTITION_PURGEABLE = 2;

    public final static int DESTINATION_CACHE_PARTITION_NOROAMING = 3;
    
    /**
     * Visibility codes for COLUMN_VISIBILITY; startDownload picks 1 or 2 from its notification
     * flag, while pause, resume and retry always write 1.
     */
    public final static int VISIBILITY_VISIBLE = 0;

    public final static int VISIBILITY_VISIBLE_NOTIFY_COMPLETED = 1;

    public final static int VISIBILITY_HIDDEN = 2;
    
    /**
     * Status codes follow HTTP-like ranges: 190 to 195 are unfinished states below 200, 200 is
     * success, and every failure code, including 490 to 497, lies in 400 to 499, so the range
     * predicates below classify them.
     */
    public static final int STATUS_PENDING = 190;
    
    public static final int STATUS_RUNNING = 192;

    public static final int STATUS_RUNNING_PAUSED = 193;

    public static final int STATUS_WAITING = 194;

    public static final int STATUS_RUN_PENDING = 195;
    
    public static final int STATUS_SUCCESS = 200;
    
	public static final int STATUS_BAD_REQUEST = 400;
	
	public static final int STATUS_CANCELED = 490;
	
	public static final int STATUS_UNKNOWN_ERROR = 491;

	public static final int STATUS_FILE_ERROR = 492;

	public static final int STATUS_UNHANDLED_REDIRECT = 493;

	public static final int STATUS_UNHANDLED_HTTP_CODE = 494;
	
	public static final int STATUS_PRECONDITION_FAILED = 412;

	public static final int STATUS_LENGTH_REQUIRED = 411;

	public static final int STATUS_NOT_ACCEPTABLE = 406;

	public static final int STATUS_HTTP_DATA_ERROR = 495;

	public static final int STATUS_HTTP_EXCEPTION = 496;

	public static final int STATUS_TOO_MANY_REDIRECTS = 497;
	
	/**
	 * Control codes written to COLUMN_CONTROL: pauseDownload writes 1, resumeDownload and
	 * retryDownload write 0.
	 */
	public final static int CONTROL_RUN = 0;

    public final static int CONTROL_PAUSED = 1;
    
    public static final String COLUMN_WIFIONLY = "wifionly";
    
    public final static String ACTION_DOWNLOAD_COMPLETED = "com.syteza.safecenter.action.zenderen_DOWNLOAD_COMPLETED";
    
    /** web下载服务器download content provider uri地址*/
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.syteza.lesafedownload/download");
	
	private static final String TAG = "ZendeRen_Downloads";
    
    /**
     * Returns whether the status is a client error.
     */
    public static boolean isStatusClientError(int status) {
        // Example: 412 and 490 give true; 399 and 500 give false.
        return (status >= 400 && status < 500);
    }
    
    /**
     * Returns whether the status is a serve error.
     */
    public static boolean isStatusServerError(int status) {
        return (status >= 500 && status < 600);
    }
    
    /**
     * Returns whether the status is an error.
     */
    public static boolean isStatusError(int status) {
        // Union of the client and server ranges, so any 4xx or 5xx code, including 490 (canceled),
        // counts as an error.
        return (status >= 400 && status < 600);
    }
    
    /**
     * Returns whether the status is an informational status.
     */
    public static boolean isStatusInformational(int status) {
        // Covers 190 to 195, so every pending, running, paused, waiting or run-pending status is
        // informational.
        return (status >= 100 && status < 200);
    }
    
    /**
     * Returns whether the status is a success.
     */
    public static boolean isStatusSuccess(int status) {
        return (status >= 200 && status < 300);
    }
    
    /**
     * Returns whether the download has completed (either with success or
     * error).
     */
    public static boolean isStatusCompleted(int status) {
        // Success or error ranges; 200 and 490 give true, while 193 (paused) and any 3xx value
        // give false.
        return (status >= 200 && status < 300) || (status >= 400 && status < 600);
    }
    
    /**
     * Returns whether the status is an running.
     */
    
    public static boolean isStatusRunning(int status) {
    	// Exact match on 192 only; 190 and 194 are not running here, although isStatusDownloading
    	// counts them.
    	return (status == STATUS_RUNNING);
    }
    
    /**
     * Returns whether the status is an cancel.
     */
    
    public static boolean isStatusCancel(int status) {
    	return (status == STATUS_CANCELED);
    }
    
    /**
     * Returns whether the status is an paused.
     */
    
    public static boolean isStatusPaused(int status) {
    	return (status == STATUS_RUNNING_PAUSED);
    }
    
    /**
     * Returns whether the status is an downloading.
     */
    
    public static boolean isStatusDownloading(int status) {
    	// Counts 190, 192 and 194 only. 193 (paused) and 195 (run pending) are not downloading,
    	// and a task paused through pauseDownload holds 193, so it is not counted here.
    	return (status == STATUS_RUNNING || status == STATUS_WAITING
    			|| status==STATUS_PENDING);
    }
    
    /**
     * Columns requested by both getDownloadItemById overloads and getDownloadSize. Those methods
     * look columns up by name, so the order here is free, but each column they read must stay
     * listed or getColumnIndexOrThrow throws.
     */
    public static final String[] DOWNLOAD_PROJECTION = new String[] {
            Downloads._ID,
    		Downloads.COLUMN_TITLE,
    		Downloads.COLUMN_STATUS,
    		Downloads.COLUMN_TOTAL_BYTES,
    	    Downloads.COLUMN_CURRENT_BYTES,
    	    Downloads.COLUMN_DESCRIPTION,
    	    Downloads.COLUMN_NOTIFICATION_PACKAGE,
    	    Downloads.COLUMN_LAST_MODIFICATION,
    		Downloads.COLUMN_VISIBILITY,
    		Downloads.COLUMN_SAVEPATH,
    		Downloads.COLUMN_APKID,
    		Downloads.COLUMN_URI,
    		Downloads.COLUMN_MIME_TYPE,
    	    Downloads.COLUMN_DOWNLOAD_ICON,
    	    Downloads.COLUMN_COMPLETED,
    	};
	/**
	 * <p>
	 * 启动下载
	 * 
	 * @param context
	 *            上下文对象，应用自身
	 * @param apkid
	 *            应用唯一ID
	 * @param uri
	 *            下载地址
	 * @param fileName
	 *            文件名
	 * @param drawablesource
	 *            下载app图标
	 * @param notification
	 *            是否支持通知栏显示
	 * @param wifionly
	 *            是否仅在WiFi下下载
	 * @param notificationPackage
	 *            通知栏PackageName
	 * @param notificationClass
	 *            通知栏点击启动详情Class
	 * @param notificationExtras
	 *            通知栏点击启动详情包含参数
	 * @return 下载任务ID，失败返回-1
	 */
	public static int startDownload(Context context, String apkid, String uri,
			String fileName, Drawable drawablesource,boolean notification,int wifionly,
			String notificationPackage, String notificationClass,
			String notificationExtras) {
		ContentValues values = new ContentValues();

		values.put(Downloads.COLUMN_APKID, apkid);
		values.put(Downloads.COLUMN_URI, uri);
		values.put(Downloads.COLUMN_NOTIFICATION_PACKAGE, notificationPackage);
		values.put(Downloads.COLUMN_NOTIFICATION_CLASS, notificationClass);
		// A true flag stores 1 (notify when completed); false stores 2 (hidden).
		if (notification)
			values.put(Downloads.COLUMN_VISIBILITY,
					Downloads.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		else
			values.put(Downloads.COLUMN_VISIBILITY, Downloads.VISIBILITY_HIDDEN);
		// Extras are left out of the insert entirely when null.
		if (notificationExtras != null)
			values.put(Downloads.COLUMN_NOTIFICATION_EXTRAS,
					notificationExtras);
		// 添加下载APK名称
		values.put(Downloads.COLUMN_FILE_NAME_HINT, fileName);
		// fileName fills both the hint and the title, so the title later read by the query helpers
		// is this name.
		values.put(Downloads.COLUMN_TITLE, fileName);
		// wifionly is stored as the given int without any mapping.
		values.put(Downloads.COLUMN_WIFIONLY, wifionly);
		// The icon is stored as PNG bytes; PNG is lossless, so the quality argument 80 has no
		// effect. A drawable that is not a BitmapDrawable throws ClassCastException, which the
		// empty catch absorbs, and the row is then inserted without an icon.
		if (drawablesource != null) {
			try {
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				((BitmapDrawable) drawablesource).getBitmap().compress(
						Bitmap.CompressFormat.PNG, 80, outputStream);
				values.put(Downloads.COLUMN_DOWNLOAD_ICON,
						outputStream.toByteArray());
				outputStream.close();
			} catch (Exception e) {
			}
		}
		// Destination 0 (external) when Utils.checkSdCard() returns true, otherwise 2 (purgeable
		// cache partition).
		if(Utils.checkSdCard()){
			values.put(Downloads.COLUMN_DESTINATION,
					Downloads.DESTINATION_EXTERNAL);
		}else{
			values.put(Downloads.COLUMN_DESTINATION,
					Downloads.DESTINATION_CACHE_PARTITION_PURGEABLE);
		}

		// insert returns the new row's Uri, or null, which leaves rowId at -1.
		Uri returnUri = context.getContentResolver().insert(
				CONTENT_URI, values);
		// 返回下载任务ID号
		String id = null;
		int rowId = -1;
		if (returnUri != null) {
			id = returnUri.getPathSegments().get(1);
			if (id != null && !id.isEmpty()) {
				rowId = Integer.parseInt(id);
			}
		}
		LogUtil.d(TAG, "startDownload : rowID = "+rowId+"|"+apkid+","+uri);
		// Returns -1 when insert returned null or the segment was empty.
		return rowId;
	}

	/**
	 * <p>
	 * 删除单个下载记录
	 * 
	 * @param context
	 *            上下文对象，应用自身
	 * @param id
	 *            下载任务ID
	 */
	public static void deleteDownloadRecord(Context context, long id) {
		try {
			// Addresses one row by appending the id to CONTENT_URI; a failure is printed and not
			// rethrown, and the deleted count is discarded.
			context.getContentResolver().delete(
					ContentUris.withAppendedId(Downloads.CONTENT_URI, id), null,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * 删除指定APKID的下载记录
	 * 
	 * @param context
	 *            上下文对象，应用自身
	 * @param apkid
	 *            下载唯一APKID
	 */
	public static void deleteDownloadRecord(Context context, String apkid) {
		// apkid is bound as a selection argument; String.valueOf turns a null apkid into the text
		// "null", so such a call matches only rows whose apkid is that text.
		String strCondition = Downloads.COLUMN_APKID + "=?";
		try {
			context.getContentResolver().delete(Downloads.CONTENT_URI,
					strCondition, new String[]{String.valueOf(apkid)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * 删除指定Uri的下载记录
	 * 
	 * @param context
	 *            上下文对象，应用自身
	 * @param uri
	 *            下载记录Uri
	 */
	public static void deleteDownloadRecord(Context context, Uri uri) {
		try {
			// No selection is added, so the Uri alone decides which rows the provider deletes.
			context.getContentResolver().delete(uri, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * 取消全部正在下载任务
	 * 
	 * @param context
	 *            上下文对象，应用自身
	 */
	public static void cancelAllDownloads(Context context) {
		// do not cancel successful downloads
		String strCondition = Downloads.COLUMN_STATUS + " < 200"
				+ " OR ((" + Downloads.COLUMN_STATUS + " >= 300) AND ("
				+ Downloads.COLUMN_STATUS + "< 400)) OR ("
				+ Downloads.COLUMN_STATUS + " >= 600)";
		// Rows are deleted rather than given a cancel status. Kept are 2xx and also failed 4xx and
		// 5xx rows; removed are rows below 200, from 300 to 399, or 600 and above. Example: 190
		// and 193 are removed, 200 and 490 kept.
		try {
			context.getContentResolver().delete(Downloads.CONTENT_URI,
					strCondition, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * 清空已完成（成功或失败）的下载任务
	 * 
	 * @param context
	 *            上下文对象，应用自身
	 */
	public static void clearAllDownloads(Context context) {
        // SQL AND binds tighter than OR, so this reads (200 to 299) OR (400 to 599), the same
        // ranges as isStatusCompleted. Example: 200 and 492 are deleted, 192 and 193 kept.
        String strCondition = "((" +
            Downloads.COLUMN_STATUS + " >= 200) AND (" +
            Downloads.COLUMN_STATUS + " < 300)) OR ("+
            Downloads.COLUMN_STATUS + " >= 400) AND("+
            Downloads.COLUMN_STATUS + " < 600)";
		try {
			context.getContentResolver().delete(Downloads.CONTENT_URI, strCondition, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * 暂停下载任务
	 * 
	 * @param context
	 *            上下文对象，应用自身
	 * @param id
	 *            下载任务ID
	 */
	public static int pauseDownload(Context context, long id) {
		// 暂停用户下载任务
		int returnCount = -1;
		try {
			ContentValues values = new ContentValues();
			values.put(Downloads.COLUMN_CONTROL, Downloads.CONTROL_PAUSED);
			// The status becomes 193 (paused), so isStatusPaused is true for this row and
			// isStatusDownloading and getDownloadSize do not count it.
			values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_RUNNING_PAUSED);
			// Visibility is forced to 1 whatever startDownload stored, so a download inserted
			// hidden becomes visible once paused.
			values.put(Downloads.COLUMN_VISIBILITY,
					Downloads.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			// Returns the number of rows updated, 0 for an unknown id, or -1 if the update threw.
			returnCount = context.getContentResolver().update(
					ContentUris.withAppendedId(Downloads.CONTENT_URI, id),
					values, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnCount;
	}

	/**
	 * <p>
	 * 恢复下载任务
	 * 
	 * @param context
	 *            上下文对象，应用自身
	 * @param id
	 *            下载任务ID
	 */
	public static int resumeDownload(Context context, long id) {
		int returnCount = -1;
		try {
			ContentValues values = new ContentValues();
			values.put(Downloads.COLUMN_CONTROL, Downloads.CONTROL_RUN);
			// Status 190 returns the row to the set that isStatusDownloading and getDownloadSize
			// count.
			values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
			values.put(Downloads.COLUMN_VISIBILITY,
					Downloads.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			// completed is written 0 together with status 190, so both columns describe an
			// unfinished task.
			values.put(Downloads.COLUMN_COMPLETED, 0);
			returnCount = context.getContentResolver().update(
					ContentUris.withAppendedId(Downloads.CONTENT_URI, id),
					values, null, null);
		} catch (Exception e) {
		}
		// -1 means the update threw; unlike pauseDownload, the exception is dropped without
		// printing.
		return returnCount;
	}
	
	/**
	 * <p>
	 * 重新下载
	 * 
	 * @param context
	 *            上下文对象，应用自身
	 * @param id
	 *            下载任务ID
	 */
	public static int retryDownload(Context context, long id){
		int returnCount = -1;
		Cursor c = null;
		try {
			// Only the row with this id is queried; the loop reads save path at index 0 and status
			// at index 1, so those positions depend on this projection's order.
			c = context.getContentResolver().query(
					ContentUris.withAppendedId(Downloads.CONTENT_URI, id),
					new String[]{Downloads.COLUMN_SAVEPATH,Downloads.COLUMN_STATUS}, null, null, null);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				int status= c.getInt(1);
				// Only a row with a 2xx status is reset; any other status leaves returnCount at
				// -1. Example: a row at 492 is not touched here.
				boolean flag = isStatusSuccess(status);
				if(flag){
					String filePath = c.getString(0);
					// A blank save path skips the delete; the row is reset either way.
					if(!TextUtils.isEmpty(filePath)){
						File file = new File(filePath);
						if(file.exists()){
							file.delete();
						}
					}
					ContentValues values = new ContentValues();
					values.put(Downloads.COLUMN_CONTROL, Downloads.CONTROL_RUN);
					values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
					values.put(Downloads.COLUMN_COMPLETED, 0);
					values.put(Downloads.COLUMN_VISIBILITY,
							Downloads.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					// current_bytes goes back to 0 along with status 190 and completed 0, so
					// progress restarts from zero.
					values.put(Downloads.COLUMN_CURRENT_BYTES, 0);
					returnCount = context.getContentResolver().update(
							ContentUris.withAppendedId(Downloads.CONTENT_URI, id),
							values, null, null);
				}
				c.moveToNext();
			}
		} finally {
			// The cursor is closed even if a query or update throws. Exceptions then reach the
			// caller, unlike pause and resume, which catch them.
			if (c != null) {
				c.close();
			}
		}
		return returnCount;
	}
	
	/**
	 * <p>
	 * 查询单个下载记录
	 * 
	 * @param activity
	 *            调用方Activity
	 * @param id
	 *            下载任务ID
	 */
	public static DownloadStatusItem getDownloadItemById(Activity activity,long id) {
		DownloadStatusItem downloadStatusItem = null;
		Cursor cursorAllApp = null;
		try {
			// The long id is concatenated into the selection, so it can only form a numeric
			// comparison such as _id=42.
			cursorAllApp = activity.getContentResolver().query(CONTENT_URI,
					DOWNLOAD_PROJECTION, Downloads._ID + "="
							+ id, null, null);
			// Only the first row is read; an empty cursor leaves the result null.
			if (cursorAllApp.moveToFirst()) {
				// String and status columns use getColumnIndex while byte and time columns use
				// getColumnIndexOrThrow; all of them are listed in DOWNLOAD_PROJECTION.
				String name = cursorAllApp.getString(cursorAllApp
						.getColumnIndex(Downloads.COLUMN_TITLE));
				String apkid = cursorAllApp.getString(cursorAllApp
						.getColumnIndex(Downloads.COLUMN_APKID));
				int status = cursorAllApp.getInt(cursorAllApp
						.getColumnIndex(Downloads.COLUMN_STATUS));
				String path = cursorAllApp.getString(cursorAllApp
						.getColumnIndex(Downloads.COLUMN_SAVEPATH));
				String packageName = cursorAllApp.getString(cursorAllApp
						.getColumnIndex(Downloads.COLUMN_NOTIFICATION_PACKAGE));
				long hasDownload = cursorAllApp.getLong(cursorAllApp
						.getColumnIndexOrThrow(Downloads.COLUMN_CURRENT_BYTES));
				long fileSize = cursorAllApp.getLong(cursorAllApp
						.getColumnIndexOrThrow(Downloads.COLUMN_TOTAL_BYTES));
				long lastModify = cursorAllApp.getLong(cursorAllApp
						.getColumnIndexOrThrow(Downloads.COLUMN_LAST_MODIFICATION));
				// The id passed in is used as given rather than reread from the row.
				downloadStatusItem = new DownloadStatusItem(id,name,apkid,status, path, packageName, hasDownload, fileSize, lastModify);
			}
		} finally {
			if (cursorAllApp != null) {
				cursorAllApp.close();
			}
		}
		return downloadStatusItem;
	}
	/**
	 * <p>
	 * 查询单个下载记录
	 * 
	 * @param activity
	 *            调用方Activity
	 * @param apkId
	 *            下载唯一APKID
	 */
	public static DownloadStatusItem getDownloadItemById(Activity activity,
			String apkId) {
		DownloadStatusItem downloadStatusItem = null;
		// a null APKID never matches any record
		if (apkId == null) {
			return null;
		}
		Cursor cursorAllApp = null;
		try {
			// The APKID is bound as an argument. If several rows share it, only the first in the
			// provider's order is returned.
			cursorAllApp = activity.getContentResolver().query(CONTENT_URI,
					DOWNLOAD_PROJECTION, Downloads.COLUMN_APKID + "=?",
					new String[]{apkId}, null);
			if (cursorAllApp.moveToFirst()) {
				String title = cursorAllApp.getString(cursorAllApp
						.getColumnIndex(Downloads.COLUMN_TITLE));
				String apkid = cursorAllApp.getString(cursorAllApp
						.getColumnIndex(Downloads.COLUMN_APKID));
				int status = cursorAllApp.getInt(cursorAllApp
						.getColumnIndex(Downloads.COLUMN_STATUS));
				String path = cursorAllApp.getString(cursorAllApp
						.getColumnIndex(Downloads.COLUMN_SAVEPATH));
				String packageName = cursorAllApp.getString(cursorAllApp
						.getColumnIndex(Downloads.COLUMN_NOTIFICATION_PACKAGE));
				// _ID is read with getInt, so the row id is narrowed to int here, unlike the long
				// overload.
				int id = cursorAllApp.getInt(cursorAllApp.getColumnIndex(_ID));
				long hasDownload = cursorAllApp.getLong(cursorAllApp
						.getColumnIndexOrThrow(Downloads.COLUMN_CURRENT_BYTES));
				long fileSize = cursorAllApp.getLong(cursorAllApp
						.getColumnIndexOrThrow(Downloads.COLUMN_TOTAL_BYTES));
				long lastModify = cursorAllApp.getLong(cursorAllApp
						.getColumnIndexOrThrow(Downloads.COLUMN_LAST_MODIFICATION));
				downloadStatusItem = new DownloadStatusItem(id,title,apkid,status, path, packageName, hasDownload, fileSize, lastModify);
			}
		} finally {
			if (cursorAllApp != null) {
				cursorAllApp.close();
			}
		}

		return downloadStatusItem;
	}

	/**
	 * <p>
	 * 查询正在下载的任务数量
	 * 
	 * @param context
	 *            上下文对象，应用自身
	 */
	public static int getDownloadSize(Context context) {
		ArrayList<DownloadStatusItem> downloadList = new ArrayList<DownloadStatusItem>();
		Cursor cursorAllApp = null;
		try {
			// Reads every row with no selection and builds one DownloadStatusItem per row before
			// any counting happens.
			cursorAllApp = context.getContentResolver().query(CONTENT_URI,
					DOWNLOAD_PROJECTION, null, null, null);
			if (cursorAllApp.moveToFirst() && cursorAllApp.getCount() > 0) {
				// Column indexes are looked up once before the loop; any column missing from the
				// cursor throws here.
				final int idColumn = cursorAllApp.getColumnIndexOrThrow(_ID);
				final int titleColumn = cursorAllApp.getColumnIndexOrThrow(Downloads.COLUMN_TITLE);
				final int statusColumn = cursorAllApp.getColumnIndexOrThrow(Downloads.COLUMN_STATUS);
				final int sizeColumn = cursorAllApp.getColumnIndexOrThrow(Downloads.COLUMN_TOTAL_BYTES);
				final int downloadSizeColumn = cursorAllApp.getColumnIndexOrThrow(Downloads.COLUMN_CURRENT_BYTES);
				final int apkidColumn = cursorAllApp.getColumnIndexOrThrow(Downloads.COLUMN_APKID);
				final int pathColumn = cursorAllApp.getColumnIndexOrThrow(Downloads.COLUMN_SAVEPATH);
				final int packageColumn = cursorAllApp.getColumnIndexOrThrow(Downloads.COLUMN_NOTIFICATION_PACKAGE);
				final int modifyColumn = cursorAllApp.getColumnIndexOrThrow(Downloads.COLUMN_LAST_MODIFICATION);
				while (!cursorAllApp.isAfterLast()) {
					long id = cursorAllApp.getLong(idColumn);
					String title = cursorAllApp.getString(titleColumn);
					long hasDownload = cursorAllApp.getLong(downloadSizeColumn);
					long fileSize = cursorAllApp.getLong(sizeColumn);
					String path = cursorAllApp.getString(pathColumn);
					String apkid = cursorAllApp.getString(apkidColumn);
					String packageName = cursorAllApp.getString(packageColumn);
					long lastModify = cursorAllApp.getLong(modifyColumn);
					int status = cursorAllApp.getInt(statusColumn);

					downloadList.add(new DownloadStatusItem(id,title,apkid,status, path, packageName, hasDownload, fileSize, lastModify));
					cursorAllApp.moveToNext();
				}
			}
		} finally {
			if (cursorAllApp != null) {
				cursorAllApp.close();
			}
		}
		// No rows, including an empty cursor, gives 0.
		int downloadingSize = downloadList.size();
		if (downloadingSize <= 0)
			return 0;
		int itemSize = 0;
		for (int i = 0; i < downloadingSize; ++i) {
			DownloadStatusItem item = downloadList.get(i);
			// 选出正在下载的和等待重新下载的任务
			if (isStatusDownloading(item.mStatus)) {
				itemSize++;
			} 
		}

		return itemSize;
	}
}
