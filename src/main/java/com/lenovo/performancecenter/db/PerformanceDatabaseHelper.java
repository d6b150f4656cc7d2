/*
 * Opens the performance module's main database as a lazily created, process-wide singleton and
 * defines its schema. onCreate builds every table and index with "if not exists", so onUpgrade and
 * onDowngrade both rerun it to add anything missing without touching existing data. After that,
 * onUpgrade uses one transaction to add four AutoRunManager columns that checkColumn does not
 * find, and it repeats three of the CREATE statements. getDatabase returns a readable or writable
 * handle; if opening fails, it closes the helper and tries once more.
 */
package com.lenovo.performancecenter.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenderen.utils.log.LogUtil;

/**
 * 
 * <p>描述:性能模块数据库表操作相关类</p>
 * <p>功能:
 * 1.建表初始化
 * <p>用法:
 * 直接调用
 */
public class PerformanceDatabaseHelper  extends SQLiteOpenHelper{
	
	private static final String TAG = "PerformanceDatabaseHelper";

	public static final String ApplicationInfoDatabaseName = "perf_leemcenter.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases; lowering it
	 * makes it call onDowngrade.
	 */
	public static final int DatabaseVersion = 16;
	
	private static PerformanceDatabaseHelper sInstance = null;
	
	/**
	 * Being synchronized ensures that concurrent first calls create only one instance. The static
	 * field keeps the application context, so no Activity is held by it.
	 */
	public synchronized static PerformanceDatabaseHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PerformanceDatabaseHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Only drops the static reference and does not close this helper; the next getInstance call
	 * builds a new instance.
	 */
	public void clear(){
	    LogUtil.d(TAG, "sInstance clear ");
	    sInstance = null;
	}
	
	public PerformanceDatabaseHelper(Context context) {
		super(context, ApplicationInfoDatabaseName, null, DatabaseVersion);
		LogUtil.d(TAG, "ApplicationInfoDatabaseName create");
	}
	
	/**
	 * w chooses a writable handle (true) or a readable one (false). On SQLiteException the helper
	 * is closed and the same open is tried once more. A second failure is not caught, so it
	 * reaches the caller.
	 */
	public SQLiteDatabase getDatabase(boolean w) {
		SQLiteDatabase db = null;
		try {
			db = (w ? this.getWritableDatabase(): this.getReadableDatabase());
		} catch (SQLiteException e){
			this.close();
			LogUtil.e(TAG, e.getMessage(), e);
			db = (w ? this.getWritableDatabase(): this.getReadableDatabase());
		}
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String create_sql = "create table if not exists ApplicationsInfo(" +
				"_id integer primary key autoincrement," +	//数据id
				"pkgName varchar(40)," +	//应用包名
				"appName varchar(60)," +	//应用名称
				"appIcon integer," +	//应用图标
				"procName varchar(60)," +	//应用进程名称
				"state integer," +	//应用状态
				"flag integer" +	//应用类型
				");";
		db.execSQL(create_sql);
		
		db.execSQL("create table if not exists HiddenWhitelist(" +
				"_id integer primary key autoincrement," +	//数据id
				"pkgName varchar(40)" +	//应用包名
				");");
		
		// 新建TemporaryWhitelist表
		db.execSQL("create table if not exists TemporaryWhitelist(" +
		        "_id integer primary key autoincrement," +
		        "pkgName varchar(40)" +
		        ");");
		
		// 新建冻屏应用信息表
		db.execSQL("create table if not exists freezingappinfo(" + 
				"_id integer primary key autoincrement," + // id 标识
				"pkgName varchar(60) UNIQUE," + // 包名
				"priority integer DEFAULT 0," + // 优先等级
				"status integer DEFAULT 0" + // 运行状态
				");");
		
		// 新建冻屏应用操作记录表
		db.execSQL("create table if not exists freezingappoperationslog(" + 
				"_id integer primary key autoincrement, " + // id标识
				"pkgName varchar(60), " + // 包名
				"pid integer not null, " + // 执行操作的pid
				"operation integer not null, " + // 操作类型
				"timestamp DATETIME DEFAULT (datetime(current_timestamp,'localtime'))" + // 执行操作时间
				");");

		// 新建自启动收集表
		db.execSQL("create table " + " if not exists " + "autorun_collect(" +
				"_id integer primary key autoincrement," +
				"request_pkgname varchar(20)," +
				"response_pkgname varchar(20)," +
				"request_uid integer," +
				"response_uid integer," +
				"request_type integer," +
				"request_class varchar(100)," +
				"response_priority integer DEFAULT -1," +
				"request_version varchar(20)," +
				"response_version varchar(20)," +
				"request_action varchar(50)," +
				"occur_count integer, " +
				"bypass integer DEFAULT -1," +
				"time integer," +
				"memo varchar(50)," +
				"check_sum varchar(50));");
		// Indexes check_sum for lookups by that column. "if not exists" keeps repeated onCreate
		// calls from failing here.
		db.execSQL("create index " + " if not exists "
				+ "autorun_collect_index  " + " on autorun_collect(check_sum)");
		
		// 游戏加速列表及清理参数表
		db.execSQL("create table if not exists AccGameslist(" +
		        "_id integer primary key autoincrement," +	//数据id
		        "type integer," +	//类型
		        "pkgName varchar(40)" +	//应用包名
		        ");");
		db.execSQL("create table if not exists AccCleanParams(" +
		        "_id integer primary key autoincrement," +	//数据id
		        "type varchar(40)," +	//类型
		        "pkgName integer" +
		        ");");
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Reruns table creation without dropping anything, so a lower DatabaseVersion keeps
		// existing data. Without this override, SQLiteOpenHelper's default onDowngrade throws.
		onCreate(db);
	}
	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This runs before the transaction below, so tables it creates stay even if a later ALTER
		// fails.
		onCreate(db);
		
		// If any statement in the try throws, setTransactionSuccessful is skipped and
		// endTransaction rolls back every change made inside it. The exception is swallowed, so
		// the database open still succeeds.
		db.beginTransaction();
		
		try{
			// SQLite has no ADD COLUMN IF NOT EXISTS, so each check keeps a repeat upgrade from
			// failing on a duplicate column. For example, a table that already has attr skips this
			// ALTER and goes on to the uid check.
			if (!checkColumn(db, "AutoRunManager", "attr"))
			{
				// DEFAULT 2 fills the new column in every existing row.
				db.execSQL("ALTER TABLE AutoRunManager ADD COLUMN attr integer  DEFAULT 2");
			}

			if (!checkColumn(db, "AutoRunManager", "uid"))
			{
				db.execSQL("ALTER TABLE AutoRunManager ADD COLUMN uid integer  DEFAULT -1");
			}
			
			
			if (!checkColumn(db, "AutoRunManager", "stubborn_state"))
			{
				db.execSQL("ALTER TABLE AutoRunManager ADD COLUMN stubborn_state integer  DEFAULT 1");
			}

			if (!checkColumn(db, "AutoRunManager", "slient_start_state"))
			{
				db.execSQL("ALTER TABLE AutoRunManager ADD COLUMN slient_start_state integer  DEFAULT 1");
			}
			// 新建TemporaryWhitelist表
            db.execSQL("create table if not exists TemporaryWhitelist(" +
                    "_id integer primary key autoincrement," +
                    "pkgName varchar(40)" +
                    ");");
            
            // 新建冻屏应用信息表
            db.execSQL("create table if not exists freezingappinfo(" + 
            		"_id integer primary key autoincrement," + // id 标识
            		"pkgName varchar(60) UNIQUE," + // 包名
            		"priority integer DEFAULT 0," + // 优先等级
            		"status integer DEFAULT 0" + // 运行状态
            		");");
            
    		// 新建冻屏应用操作记录表
    		db.execSQL("create table if not exists freezingappoperationslog(" + 
    				"_id integer primary key autoincrement, " + // id标识
    				"pkgName varchar(60), " + // 包名
    				"pid integer not null, " + // 执行操作的pid
    				"operation integer not null, " + // 操作类型
    				"timestamp DATETIME DEFAULT (datetime(current_timestamp,'localtime'))" + // 执行操作时间
    				");");
            
			db.setTransactionSuccessful();
		}
		catch(Exception e){
			
		}
		finally{
			db.endTransaction();
		}
	}
	
	
    /**
     * Runs "select * from" on the table and scans the result's column names. The cursor reports
     * its columns even when it holds no rows, so an empty table still works. The result is false
     * only when the query succeeds and the name is absent; a missing table therefore also skips
     * its ALTER.
     */
    private static boolean checkColumn(SQLiteDatabase db, String tableName,
                                String columnName) {
    	// 查询出错时视为该列已存在
    	boolean result = true;
    	StringBuilder sql = new StringBuilder(64);
    	sql.append("select * from ").append(tableName);
    	Cursor cursor = null;
    	try {
    		cursor = db.rawQuery(sql.toString(), null);
    		boolean found = false;
    		if (cursor != null) {
    			for (int i = 0; i < cursor.getColumnCount(); i++) {
    				if (columnName.equals(cursor.getColumnName(i))) {
    					found = true;
    					break;
    				}
    			}
    		}
    		result = found;
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		if (cursor != null)
    			cursor.close();
    	}
    	return result;
    }
	
}
