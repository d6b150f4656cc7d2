/*
 * Routes log messages to Android's Log, to a SQLite table through LogDBHelper, and to append-only
 * text files under external storage. Database work runs on one single-thread executor. The di, dw,
 * dv and de writers queue inserts without waiting, while the deletion methods submit Callables to
 * that same executor and block on the result, so each deletion runs after every insert queued
 * before it. File writes use a separate single-thread executor and are skipped unless
 * DebugFlag.DEBUG is set. The read methods query the database directly on the caller's thread.
 */
package com.zenderen.utils.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <h1>The LogUtil Reporting Class</h1><br/>
 * <p>
 * 	Defines specific log levels, supports print through Log or filesystem, will control the file size in order to avoid the ultra-large on the ROM Size
 * </p>
 */
public final class LogUtil {
	/**
	 * Used when msg is null; the caller then returns right after the Log call, so neither the file
	 * write nor loggable runs for that message.
	 */
	private static final String DEFAULT_MSG = "No specific message.";
	public static final int FILE_LOG_THREAD_POOL_SIZE = 2;
	private static final boolean WRITE_2_FILE = false;
	private static final boolean useThread = false;
	private static final String TAG_DBLOG_DELETE = "DBLogDelete";
	private static List<String> mFilterTag = new ArrayList<String>();

	static {
		mFilterTag.add("cleanmgr_filewatcher");
		mFilterTag.add("filewatcher");
		mFilterTag.add("cleanmgr_clearball");
		mFilterTag.add("cleanmgr_onekeyclear");
		mFilterTag.add("cleanmgr_scanner");
		mFilterTag.add("UncaughtException");
		mFilterTag.add("FMSC::AccelerateInterface");
	}

	private LogUtil() {
		// NOP
	}
	
	public static final void show(Context context, String msg){
    }

	public static final void dd(Context context, String tag, String msg){
    }
	
	/**
	 * Context is checked on the caller's thread, so a null context fails here rather than later
	 * inside the queued task. The insert happens asynchronously, and this returns before the row
	 * exists.
	 */
	public static final void di(Context context, String tag, String msg){
		if(context == null){
			throw new IllegalArgumentException();
		}
		dwrite(context, Level.INFO, tag, msg);
	}
	
	public static final void dw(Context context, String tag, String msg){
		if(context == null){
			throw new IllegalArgumentException();
		}
		dwrite(context, Level.WARN, tag, msg);
	}
	
	public static final void dv(Context context, String tag, String msg){
		if(context == null){
			throw new IllegalArgumentException();
		}
		dwrite(context, Level.VERVOSE, tag, msg);
	}

	public static final void de(Context context, String tag, String msg){
		if(context == null){
			throw new IllegalArgumentException();
		}
		dwrite(context, Level.ERROR, tag, msg);
	}
	
	public static final void v(String tag, String msg){
    }
	
	/**
	 * Same as d(true, tag, msg), so the message also goes to the file log when DebugFlag.DEBUG
	 * allows it.
	 */
	public static final void d(String tag, String msg){
		d(true, tag, msg);
	}
	
	/**
	 * Order matters: Log.d first, then the optional file write, then loggable. A null msg stops
	 * after the first step.
	 */
	public static final void d(boolean writeToFile, String tag, String msg){
		if(msg == null){
			Log.d(tag, DEFAULT_MSG);
			return;
		}
		Log.d(tag, msg);
		if (writeToFile && DebugFlag.DEBUG) {
			fd(tag, msg);
		}
		loggable(tag, msg);

    }

	
	/**
	 * Unlike d(boolean, ...), this variant never writes to the file log; only Log.d with the
	 * throwable and loggable run.
	 */
	public static final void d(String tag, String msg, Throwable t) {
		if(msg == null){
			Log.d(tag, DEFAULT_MSG, t);
			return;
		}
		Log.d(tag, msg, t);
		loggable(tag, msg);

	}

	public static final void i(String tag, String msg){
    }

	public static final void i(String tag, String msg, Throwable t) {
		if(msg == null){
			Log.i(tag, DEFAULT_MSG, t);
			return;
		}
		Log.i(tag, msg, t);
		loggable(tag, msg);

	}

	public static final void w(String tag, String msg){
    }

	public static final void w(String tag, String msg, Throwable t) {

	}

	public static final void e(String tag, String msg){
    }

	public static final void e(String tag, String msg, Throwable t) {

	}

	public static final void v(String tag, String msg, Throwable t) {

		if(msg == null){
			Log.v(tag, DEFAULT_MSG, t);
			return;
		}
		Log.v(tag, msg, t);
		loggable(tag, msg);

	}

	/**
	 * Calls Log.isLoggable for the fixed tag "zui_safecenter" at DEBUG level through reflection,
	 * and only if that returns true logs the message again with Log.d under the caller's tag. Any
	 * exception from the reflective lookup or call is dropped, so logging never throws from here.
	 */
	private static void loggable(String tag, String msg) {
		try {
			boolean flag = Boolean.class.cast(Log.class.getMethod("isLoggable",
					String.class, int.class).invoke(null, "zui_safecenter", Log.DEBUG));
			if (flag) {
					Log.class.getMethod("d", String.class, String.class).invoke(
							null, tag, msg);

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Each f-method returns at once while DebugFlag.DEBUG is false; otherwise it queues one line
	 * on the file executor with its level code.
	 */
	public static final void fd(String tag, String msg){
		if (!DebugFlag.DEBUG) {
			return;
		}
		fwrite(Level.DEBUG, tag, msg);
	}
	
	public static final void fi(String tag, String msg){
		if (!DebugFlag.DEBUG) {
			return;
		}
		fwrite(Level.INFO, tag, msg);
	}
	
	public static final void fw(String tag, String msg){
		if (!DebugFlag.DEBUG) {
			return;
		}
		fwrite(Level.WARN, tag, msg);
	}
	
	public static final void fv(String tag, String msg){
		if (!DebugFlag.DEBUG) {
			return;
		}
		fwrite(Level.VERVOSE, tag, msg);
	}

	public static final void fe(String tag, String msg){
		if (!DebugFlag.DEBUG) {
			return;
		}
		fwrite(Level.ERROR, tag, msg);
	}
	
	/**
	 * Blocks the caller until the deletion task runs on the database executor, which happens only
	 * after all inserts queued before it. Returns the count of rows removed, or -1 if the wait is
	 * interrupted or the task throws (for example with a null context).
	 */
	public static final int deleteLogFromDB(Context context, int id){
		Future<Integer> f = DBLogConfig.mExecutor.submit(new DBSingleLogDeletion(context, id));
		try {
			return f.get();
		} catch (InterruptedException e) {
			e(TAG_DBLOG_DELETE, e.getMessage(), e);
		} catch (ExecutionException e) {
			e(TAG_DBLOG_DELETE, e.getMessage(), e);
		}
		return -1;
	}
	
	/**
	 * Removes every row from log_infos, after any inserts already queued. Returns -1 when waiting
	 * or the task fails.
	 */
	public static final int deleteLogsFromDB(Context context){
		Future<Integer> f = DBLogConfig.mExecutor.submit(new DBLogsDeletion(context));
		try {
			return f.get();
		} catch (InterruptedException e) {
			e(TAG_DBLOG_DELETE, e.getMessage(), e);
		} catch (ExecutionException e) {
			e(TAG_DBLOG_DELETE, e.getMessage(), e);
		}
		return -1;
	}
        /**
         * Runs the row-count check on the database executor and waits for it. Returns true only
         * when rows were deleted, and false when under the limit, when the cursor is null, or when
         * any exception occurs.
         */
        public static final boolean deleteLogsFromDBIfNeeded(Context context){
            boolean result = false;  
            Future<Boolean> f =   DBLogConfig.mExecutor.submit(new DBLogSizeChecker(context));
            try {
                result = f.get();
            } catch (InterruptedException e) {
                e(TAG_DBLOG_DELETE, e.getMessage(), e);
            } catch (ExecutionException e) {
                e(TAG_DBLOG_DELETE, e.getMessage(), e);
            } catch (Exception e){
                e(TAG_DBLOG_DELETE, e.getMessage(), e);
            }
            return result ;
        }
	
	/**
	 * Reads on the caller's thread, not through the executor, so inserts still queued by di, dw,
	 * dv or de may not be visible yet. Rows come back in the order SQLite returns them, since no
	 * ordering is given.
	 */
	public static final List<LogInfo> getAllLogFromDB(Context context){
		if(context == null){
			throw new IllegalArgumentException();
		}
		LogDBHelper helper = LogDBHelper.getInstance(context);
		Cursor cursor = helper.getReadableDatabase().query(LogDBHelper.DatabaseTable.TABLE_LOG, null, null, null, null, null, null);
		if(cursor == null){
			return new ArrayList<LogInfo>(0);
		}
		// Sized from the row count so the list does not grow while filling.
		List<LogInfo> results = new ArrayList<LogInfo>(cursor.getCount());
		try{
			while(cursor.moveToNext()){
				LogInfo info = new LogInfo();
				String columnName = LogDBHelper.DatabaseTable.COLUMN_ID;
				int columnIndex = cursor.getColumnIndex(columnName);
				info._id = cursor.getInt(columnIndex);
				columnName = LogDBHelper.DatabaseTable.COLUMN_EVENT_SEVERITY;
				columnIndex = cursor.getColumnIndex(columnName);
				// Severity holds a level code such as "INF", so it is read back as a string.
				info.severity = cursor.getString(columnIndex);
				columnName = LogDBHelper.DatabaseTable.COLUMN_EVENT_TIME;
				columnIndex = cursor.getColumnIndex(columnName);
				info.time = cursor.getString(columnIndex);
				columnName = LogDBHelper.DatabaseTable.COLUMN_EVENT_TAG;
				columnIndex = cursor.getColumnIndex(columnName);
				info.tag = cursor.getString(columnIndex);
				columnName = LogDBHelper.DatabaseTable.COLUMN_EVENT_DESCRIPTION;
				columnIndex = cursor.getColumnIndex(columnName);
				info.description = cursor.getString(columnIndex);
				results.add(info);
			}
		}catch (Exception e) {
		}finally{
			cursor.close();
		}
		return results;
	}

	/**
	 * Same row mapping as getAllLogFromDB, limited to rows whose tag equals Tag exactly; the tag
	 * is bound as a parameter rather than pasted into the SQL.
	 */
	public static final List<LogInfo> getAllLogFromDBByTag(Context context,String Tag){
		if(context == null){
			throw new IllegalArgumentException();
		}
		LogDBHelper helper = LogDBHelper.getInstance(context);
		// select conditions
		String machingConditions = LogDBHelper.DatabaseTable.COLUMN_EVENT_TAG+"=?";
		Cursor cursor = helper.getReadableDatabase().query(LogDBHelper.DatabaseTable.TABLE_LOG, null,machingConditions , new String[]{Tag} , null, null, null);
		if(cursor == null){
			return new ArrayList<LogInfo>(0);
		}
		List<LogInfo> results = new ArrayList<LogInfo>(cursor.getCount());
		try{
			while(cursor.moveToNext()){
				LogInfo info = new LogInfo();
				String columnName = LogDBHelper.DatabaseTable.COLUMN_ID;
				int columnIndex = cursor.getColumnIndex(columnName);
				info._id = cursor.getInt(columnIndex);
				columnName = LogDBHelper.DatabaseTable.COLUMN_EVENT_SEVERITY;
				columnIndex = cursor.getColumnIndex(columnName);
				info.severity = cursor.getString(columnIndex);
				columnName = LogDBHelper.DatabaseTable.COLUMN_EVENT_TIME;
				columnIndex = cursor.getColumnIndex(columnName);
				info.time = cursor.getString(columnIndex);
				columnName = LogDBHelper.DatabaseTable.COLUMN_EVENT_TAG;
				columnIndex = cursor.getColumnIndex(columnName);
				info.tag = cursor.getString(columnIndex);
				columnName = LogDBHelper.DatabaseTable.COLUMN_EVENT_DESCRIPTION;
				columnIndex = cursor.getColumnIndex(columnName);
				info.description = cursor.getString(columnIndex);
				results.add(info);
			}
		}catch (Exception e) {
		}finally{
			cursor.close();
		}
		return results;
	}

	/**
	 * Returns at once; the row is written later on the database executor in submission order.
	 */
	private static final void dwrite(Context context, String level, String tag, String msg){
		DBLogConfig.mExecutor.execute(new DBLogKeeper(context, level, tag, msg));
	}
	
	private static final void fwrite(String level, String tag, String msg){
		FileLogKeeper clogKeeper = new FileLogKeeper(level, tag, msg);
		FileLogConfig.mExecutor.execute(clogKeeper);
	}

	/**
	 * Held in a nested class, so its executor thread and storage path are set up only when file
	 * logging first touches it.
	 */
	private static final class FileLogConfig {
		static final File LOG_PATH = new File(Environment.getExternalStorageDirectory(), "safecenter.safe");
		static final String LOG_FILE = "safecenter.logtxt";
		static final String LOG_ERR_FILE = "error_safecenter.logtxt";
		/**
		 * 50 * 1024 * 1024 = 52,428,800 bytes per file before it is deleted and restarted.
		 */
		static final int MAX_LOG_SIZE = 50 * 1024 * 1024;
		static final String FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";
		private static final ThreadFactory sLogUtilThreadFactory = new ThreadFactory() {
	        private final AtomicInteger mImageLoaderCount = new AtomicInteger(1);

	        public Thread newThread(Runnable r) {
	            return new Thread(r, "LogUtil Executor #" + mImageLoaderCount.getAndIncrement());
	        }
	    };
		/**
		 * Single thread, so appends from concurrent callers reach each file one whole line at a
		 * time.
		 */
		static final ExecutorService mExecutor = Executors.newSingleThreadExecutor(sLogUtilThreadFactory);
	}
	
	private static final class FileLogKeeper implements Runnable{
		private final String mLevel ;
		private final String mTag ;
		private final String mMsg ;
		/**
		 * Writes nothing if the log directory is missing; it is not created here. A file over the
		 * cap, say 52,428,801 bytes, is deleted first, so the append below starts a fresh file.
		 */
		private void writeOutFile(String fileName){
			if (!FileLogConfig.LOG_PATH.exists()) {
				return;
			}
			File logFile = new File(FileLogConfig.LOG_PATH, fileName);
			if(logFile.isFile() && logFile.length() > FileLogConfig.MAX_LOG_SIZE){
				logFile.delete();
			}
			Calendar calendar = new GregorianCalendar();
			SimpleDateFormat sdf = new SimpleDateFormat(FileLogConfig.FORMAT_PATTERN);
			FileWriter writer = null;
			try {
				writer = new FileWriter(logFile, true);
				// Line layout is level, timestamp, tag and message, separated by tabs and ending
				// in a newline.
				writer.write("[" + mLevel + "]\t" + sdf.format(calendar.getTime()) + "\t" + mTag + "\t" + mMsg + "\n");
			} catch (IOException e) {
				LogUtil.e(mTag, e.getMessage());
			}finally{
				if(writer != null){
					try {
						writer.flush();
						writer.close();
					} catch (IOException e) {
						LogUtil.e(mTag, e.getMessage());
					}
				}
			}
		}
		public FileLogKeeper(String level, String tag, String msg){
			mLevel = level;
			mTag = tag;
			mMsg = msg;
		}
		/**
		 * An ERR line is written to both the error file and the main file. Every other level goes
		 * only to the main file.
		 */
		public void run(){
			if(mLevel.equals(Level.ERROR)){
				writeOutFile(FileLogConfig.LOG_ERR_FILE);
			}
			writeOutFile(FileLogConfig.LOG_FILE);
		}
	}
	
	private static final class DBLogConfig{
		/**
		 * Row-count threshold, not a byte size; DBLogSizeChecker compares COUNT(*) against it.
		 */
		static final int MAX_LOG_SIZE = 50000;
		private static final ThreadFactory sCleanDBThreadFactory = new ThreadFactory() {
	        private final AtomicInteger mCleanDBCount = new AtomicInteger(1);

	        public Thread newThread(Runnable r) {
	            return new Thread(r, "CleanDBThread Executor #" + mCleanDBCount.getAndIncrement());
	        }
	    };
		/**
		 * Inserts, deletions and the size check all share this one thread, which gives them a
		 * strict order.
		 */
		static final ExecutorService mExecutor = Executors.newSingleThreadExecutor(sCleanDBThreadFactory);
	}
	private static final class DBLogKeeper implements Runnable{
		private final Context mContext;
		private final String mLevel ;
		private final String mTag ;
		private final String mMsg ;
		public DBLogKeeper(Context context, String level, String tag, String msg){
			mContext = context;
			mLevel = level;
			mTag = tag;
			mMsg = msg;
		}
		/**
		 * The timestamp is taken when the task runs, not when the caller logged, so queued
		 * messages carry the time they were stored.
		 */
		public void run(){
			if(mContext == null){
				throw new IllegalArgumentException();
			}
			Calendar calendar = new GregorianCalendar();
			SimpleDateFormat sdf = new SimpleDateFormat(FileLogConfig.FORMAT_PATTERN);
			ContentValues values = new ContentValues();
			values.put(LogDBHelper.DatabaseTable.COLUMN_EVENT_SEVERITY, mLevel);
			values.put(LogDBHelper.DatabaseTable.COLUMN_EVENT_TIME, sdf.format(calendar.getTime()));
			values.put(LogDBHelper.DatabaseTable.COLUMN_EVENT_TAG, mTag);
			values.put(LogDBHelper.DatabaseTable.COLUMN_EVENT_DESCRIPTION, mMsg);
			LogDBHelper helper = LogDBHelper.getInstance(mContext);
			helper.getReadableDatabase().insert(LogDBHelper.DatabaseTable.TABLE_LOG, null, values);		
		}
	}
	
	private static final class DBSingleLogDeletion implements Callable<Integer>{
		private final Context mContext;
		private final int mID;
		public DBSingleLogDeletion(Context context, int id){
			mContext = context;
			mID = id;
		}
		public Integer call(){
			if(mContext == null){
				throw new IllegalArgumentException();
			}
			LogDBHelper helper = LogDBHelper.getInstance(mContext);
			// The result is the number of rows removed: 1 when a row had that _id, 0 otherwise.
			int id = helper.getReadableDatabase().delete(LogDBHelper.DatabaseTable.TABLE_LOG, " " + LogDBHelper.DatabaseTable.COLUMN_ID + " = ?", new String[]{String.valueOf(mID)});
			return id;
		}
	}
	
	private static final class DBLogsDeletion implements Callable<Integer>{
		private final Context mContext;
		public DBLogsDeletion(Context context){
			mContext = context;
		}
		public Integer call(){
			if(mContext == null){
				throw new IllegalArgumentException();
			}
			LogDBHelper helper = LogDBHelper.getInstance(mContext);
			int id = helper.getReadableDatabase().delete(LogDBHelper.DatabaseTable.TABLE_LOG, null, null);
			return id;
		}
	}
	
	private static final class DBLogSizeChecker implements Callable<Boolean>{
		private final Context mContext;
		public DBLogSizeChecker(Context context){
			mContext = context;
		}
		/**
		 * COUNT(*) always yields exactly one row, so moveToFirst then getInt(0) reads the total.
		 * With 50,001 rows, the limit of 50,000 is exceeded and up to 10,000 rows picked by the
		 * subquery are deleted, leaving 40,001. With exactly 50,000 rows, nothing is removed and
		 * false is returned.
		 */
		public Boolean call(){
			Log.e("LogSizeCheck", "DBLogSizeChecker begin call");
			if(mContext == null){
				throw new IllegalArgumentException();
			}
			LogDBHelper helper = LogDBHelper.getInstance(mContext);
			SQLiteDatabase database = helper.getReadableDatabase();
			String sql = "SELECT COUNT(*) FROM log_infos";
			Cursor cursor = database.rawQuery(sql, null);
			if(cursor == null){
				
				return false;
			}
			int rownum = 0;
			try{
				cursor.moveToFirst();		
				rownum = cursor.getInt(0);
				Log.e("LogSizeCheck", "cursor.getInt(0)="+rownum);
				if(rownum > DBLogConfig.MAX_LOG_SIZE){
					sql = "delete from log_infos where _id in (select _id from log_infos limit 0,10000)";
					Log.e("LogSizeCheck", sql);
					database.execSQL(sql);
				}else{
					return false;
				}
			} finally{
				if(cursor != null)
					cursor.close();
			}
			// Reached only after the delete ran; the else branch returns false through the
			// finally, which still closes the cursor.
			return true;
		}
	}
	
	/**
	 * Three-letter codes stored in the severity column and at the start of each file line.
	 * FileLogKeeper compares against ERROR to pick the extra error file.
	 */
	private static final class Level {
		static final String INFO = "INF";
		static final String WARN = "WRN";
		static final String DEBUG = "DBG";
		static final String VERVOSE = "VER";
		static final String ERROR = "ERR";
	}
	
	/**
	 * DEBUG gates all file logging in LogUtil. The paths are built once, from external storage,
	 * when the class loads. DEBUG_FLAG_SAFECENTER names the same directory as
	 * FileLogConfig.LOG_PATH.
	 */
	static class DebugFlag {
		private static final boolean DEBUG = false;
		static final boolean DEBUG_FLAG = false;
		static final String EXTERNAL_STORAGE_DIR = Environment
				.getExternalStorageDirectory().getPath();

		static final String DEBUG_FLAG_SAFECENTER = EXTERNAL_STORAGE_DIR
				+ "/safecenter.safe";
		static final String DEBUG_FLAG_HEALTHCHECK = EXTERNAL_STORAGE_DIR
				+ "/.safe/.healthcheck";
		static final String DEBUG_FLAG_NETMONITOR = EXTERNAL_STORAGE_DIR
				+ "/.safe/.net";
		static final String DEBUG_FLAG_SPEEDUP = EXTERNAL_STORAGE_DIR
				+ "/.safe/.speedup";
		static final String DEBUG_FLAG_DISKCLEAN = EXTERNAL_STORAGE_DIR
				+ "/.safe/.diskclean";
		static final String DEBUG_FLAG_ADBLOCK = EXTERNAL_STORAGE_DIR
				+ "/.safe/.adblock";
		static final String DEBUG_FLAG_ANTISPAM = EXTERNAL_STORAGE_DIR
				+ "/.safe/.antispam";
		static final String DEBUG_FLAG_ANTIVIRUS = EXTERNAL_STORAGE_DIR
				+ "/.safe/.antivirus";
		static final String DEBUG_FLAG_APPMANAGE = EXTERNAL_STORAGE_DIR
				+ "/.safe/.appmanage";

		static final String DEBUG_FLAG_PERMISSION = EXTERNAL_STORAGE_DIR
				+ "/.safe/.privacy";
		static final String DEBUG_FLAG_SAFEPAYMENT = EXTERNAL_STORAGE_DIR
				+ "/.safe/.payment";
		static final String DEBUG_FLAG_SYSTEMCHECK = EXTERNAL_STORAGE_DIR
				+ "/.safe/.system";

		static final String DEBUG_FLAG_LOCATION = EXTERNAL_STORAGE_DIR
				+ "/.safe/.location";

		static final String DEBUG_FLAG_NUMBER = EXTERNAL_STORAGE_DIR
				+ "/.safe/.number";

		private DebugFlag() {
			// NOP
		}
	}
	
}
