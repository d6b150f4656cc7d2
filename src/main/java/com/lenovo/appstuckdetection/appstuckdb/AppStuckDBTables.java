/*
 * Holds the table and column names for the stuck-app and memory-status tables, and the CREATE
 * TABLE statements that AppStuckDBHelper.onCreate builds from those names. Because the names are
 * constants, the SQL and the Java code use the same spelling. Two plain holder classes each mirror
 * one row of a table as public fields, and neither has any mapping logic of its own. Both tables
 * use the same "_id" key column name.
 */
package com.lenovo.appstuckdetection.appstuckdb;

public class AppStuckDBTables {

	public static final String APPSTUCK_TABLE_NAME = "AppStuckRecordTable";
	public static final String APPSTUCK_ID = "_id";
    public static final String APPSTUCK_PKG_NAME = "pkgName";
    public static final String APPSTUCK_ACTIVITY_NAME = "activityName";
    public static final String APPSTUCK_TYPE = "stucktype";
    public static final String APPSTUCK_LEVEL = "stucklevel";
    public static final String APPSTUCK_PID = "stuckpid";
    public static final String APPSTUCK_HISTORY_COUNT = "stuckcount";
    public static final String APPSTUCK_CPU_DETAILINFO = "cpuinfo";
    public static final String APPSTUCK_MEMORY_DETAILINFO = "memoryinfo";
    public static final String APPSTUCK_TIME_FLAG = "start_time";
    public static final String APPSTUCK_DURATION_TIME_FLAG = "duration_time";
	
	public static final String MEMORY_STATUS_TABLE_NAME = "MemoryStatusRecordTable";
	public static final String MEMORY_STATUS_ID = "_id";
    public static final String MEMORY_STATUS_USED_PERCENT = "percentage";
    public static final String MEMORY_STATUS_START_POINT = "startpoint";
    public static final String MEMORY_STATUS_TIME_DURATION = "duration";
    public static final String MEMORY_STATUS_DETAIL_INFO = "detailinfo";
    
	/**
	 * Under SQLite's affinity rules, the "long" columns get NUMERIC affinity, and the varchar
	 * lengths are not enforced. The key is an autoincrement integer, so SQLite will not reuse the
	 * id of a deleted row. Running this statement against a table that already exists changes
	 * nothing.
	 */
	public static final String Create_appstuck_record_Table = "create table if not exists "
			+ APPSTUCK_TABLE_NAME + "(" 
			+ APPSTUCK_ID + " integer primary key autoincrement,"
            + APPSTUCK_PKG_NAME + " varchar(40)," 
            + APPSTUCK_ACTIVITY_NAME + " varchar(100)," 
            + APPSTUCK_TYPE + " integer," 
            + APPSTUCK_LEVEL + " integer," 
            + APPSTUCK_PID + " integer," 
            + APPSTUCK_HISTORY_COUNT + " integer," 
            + APPSTUCK_CPU_DETAILINFO + " varchar(1000)," 
            + APPSTUCK_MEMORY_DETAILINFO + " varchar(1000)," 
            + APPSTUCK_TIME_FLAG + " long,"
            + APPSTUCK_DURATION_TIME_FLAG + " long);";
	
	/**
	 * Stores memory usage as an integer percentage, together with the moment that usage level
	 * started, how long it lasted, and free-form detail text.
	 */
	public static final String Create_memory_status_record_Table = "create table if not exists "
			+ MEMORY_STATUS_TABLE_NAME + "(" 
			+ MEMORY_STATUS_ID + " integer primary key autoincrement,"
            + MEMORY_STATUS_USED_PERCENT + " integer," 
            + MEMORY_STATUS_START_POINT + " long," 
            + MEMORY_STATUS_TIME_DURATION + " long," 
            + MEMORY_STATUS_DETAIL_INFO + " varchar(1000));";
	
    /**
     * Mirrors one AppStuckRecordTable row field by field: mStuckCount goes with stuckcount,
     * mCpuUsageInfo with cpuinfo, mAppStuckStartTime with start_time, and mAppStuckDuration with
     * duration_time.
     */
    public static class AppStuckDBItem {
    	public int mID;
    	public String mPkgName;
    	public String mActivityName;
    	public int mStuckType;
    	public int mStuckLevel;
    	public int mStuckPid;
    	public int mStuckCount;
    	public String mCpuUsageInfo;
    	public String mMemoryUsageInfo;
    	
    	public long mAppStuckStartTime;
    	public long mAppStuckDuration;
    }
    
    public static class MemoryStatusDBItem {
    	public int mID;
    	public int mPercentage;
    	public long mStartPoint;
    	public long mDuration;
    	public String mDetailInfo;
    	
        @Override
        public String toString() {
            // For example, id 3, percentage 85, start 1000 and duration 500 give "id: 3
            // Percentage: 85 StartTime: 1000 Duration: 500", followed by a newline and "
            // DetailInfo: ..."; a null mDetailInfo prints as "null".
            String str = "id: " + mID + " Percentage: " + mPercentage
            		+ " StartTime: " + mStartPoint
            		+ " Duration: " + mDuration
            		+ "\n DetailInfo: " + mDetailInfo;
            return "" + str;
        }
    }
    
}
