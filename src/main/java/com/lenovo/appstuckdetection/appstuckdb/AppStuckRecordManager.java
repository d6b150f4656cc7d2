/*
 * Keeps two SQLite tables through the helper: AppStuckRecordTable counts stuck events per package
 * and activity, and MemoryStatusRecordTable holds high-memory periods as a start point plus a
 * duration. insertOrUpdateStuckRecord merges a new event into a matching row. It reads rows with
 * their _id so that updateStuckRecord can rewrite them in place. checkAndUploadStuckItems takes
 * every stuck row that started before local midnight, sums the counts per package, sends the top
 * twenty as one JSON analytics event and then deletes that same range. On the memory side,
 * checkHighUsedMemoryStatus stretches the newest period when it ended within fifteen minutes, and
 * the upload methods turn values into string maps for ZenderenAnalyticsTracker.
 */
package com.lenovo.appstuckdetection.appstuckdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lenovo.policycenter.utils.SQLFilter;
import com.zenderen.utils.AnalyticsTracker.ZenderenAnalyticsTracker;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores app-stuck records and memory-status records through AppStuckDBHelper and reports them
 * with ZenderenAnalyticsTracker. Database errors are swallowed, so reads return an empty or partial
 * list and writes silently do nothing.
 */
public class AppStuckRecordManager
{
    private static final String TAG = "FMSC::AppStuckRecordManager";
    private Context mContext;
    private AppStuckDBHelper mAppStuckDBHelper;
    /**
     * Window in milliseconds: 15*60*1000 = 900,000 ms, or fifteen minutes. A memory period whose
     * end (startpoint + duration) is newer than now minus this window is extended instead of being
     * treated as over. The product is computed in int arithmetic and fits.
     */
    public static final long MAX_MEMORY_VLIAD_RECORD_INTERVAL = 15*60*1000; 
    /**
     * Category and action strings passed to ZenderenAnalyticsTracker.trackEvent for the aggregated
     * stuck-app report.
     */
    private static final String AVATAR_CATEGORY_APPJANK = "SQ_APPJANK_DATA";
    private static final String AVATAR_APPJANK_ACTION_REPORT = "SQ_APPJANK_REPORT";
    
    /**
     * Category shared by both memory reports; the action constant below tells a high-usage report
     * from a start report.
     */
    private static final String AVATAR_CATEGORY_MEMORY_STATUS = "SQ_MEMORY_STATUS_DATA";
    private static final String AVATAR_HIGH_USED_ACTION_REPORT = "SQ_HIGH_USED_REPORT";
    private static final String AVATAR_START_ACTION_REPORT = "SQ_START_MEMORY_REPORT";
    
    public AppStuckRecordManager(Context context)
    {
        mContext = context;
        // The helper supplies the database handles; every query and write below goes through it,
        // with getDatabase(false) used for reads and getDatabase(true) used for writes.
        mAppStuckDBHelper = AppStuckDBHelper.getInstance(context);
    }
    
    // Returns the records of the given package, or all records when the package is empty
    public List<AppStuckDBTables.AppStuckDBItem> getStuckRecordByPackage(String targetPkgName)
    {
        List<AppStuckDBTables.AppStuckDBItem> resultStuckRecords = new ArrayList<AppStuckDBTables.AppStuckDBItem>();
        try
        {
            SQLiteDatabase db = mAppStuckDBHelper.getDatabase(false);
            String selectSQL = "SELECT * " + " FROM " + "AppStuckRecordTable"
                    + " WHERE " + "pkgName" + " = ?";
            String[] selectArgs = new String[] { targetPkgName };
            
            String selectAllSQL = "SELECT * " + " FROM "
                    + "AppStuckRecordTable";
            // TextUtils.isEmpty is true for null as well as "", so getAllStuckRecords reaches this
            // branch.
            if (TextUtils.isEmpty(targetPkgName))
            {
                selectSQL = SQLFilter.doSQLFilter(selectAllSQL);
                // The full-table query has no placeholder, so the argument array must be dropped
                // or rawQuery would be given a bind value with no slot.
                selectArgs = null;
            }
            
            Cursor c = null;
            try
            {
                c = db.rawQuery(selectSQL, selectArgs);
                // The count check guards the do-while, which reads the first row before it tests
                // moveToNext; on an empty table the loop never runs and the empty list is
                // returned.
                if (c != null && c.getCount() > 0)
                {
                    c.moveToFirst();
                    do
                    {
                        AppStuckDBTables.AppStuckDBItem item = new AppStuckDBTables.AppStuckDBItem();
                        item.mPkgName = c.getString(c.getColumnIndex("pkgName"));
                        item.mActivityName = c.getString(c
                                .getColumnIndex("activityName"));
                        item.mStuckType = c.getInt(c.getColumnIndex("stucktype"));
                        item.mStuckCount = c.getInt(c.getColumnIndex("stuckcount"));
                        // _id is read here, unlike in the other stuck-record reads, so an item
                        // from this list can be passed to updateStuckRecord to rewrite its own
                        // row.
                        item.mID = c.getInt(c.getColumnIndex("_id"));
                        resultStuckRecords.add(item);
                    }
                    while (c.moveToNext());
                }
            }
            catch (Exception e)
            {
            }
            finally
            {
                if (c != null)
                {
                    c.close();
                }
            }
        }
        catch (Exception e)
        {
        }
        return resultStuckRecords;
    }
    
    /**
     * Read-modify-write on the rows of one package. If a row with the same package and activity
     * exists, its stuck type is overwritten with the new one and its count goes up by one.
     * Otherwise a new row starts at count 1. For example, two calls for ("p", "a", 3) leave one
     * row with stuckcount 2.
     */
    public void insertOrUpdateStuckRecord(String targetPackage, String emptyActivityString, int stuckType)
    {
        List<AppStuckDBTables.AppStuckDBItem> allSameItems = getStuckRecordByPackage(targetPackage);
        AppStuckDBTables.AppStuckDBItem targetItem = new AppStuckDBTables.AppStuckDBItem();
        targetItem.mPkgName = targetPackage;
        targetItem.mActivityName = emptyActivityString;
        targetItem.mStuckType = stuckType;
        targetItem.mStuckCount = 1;
        
        // The match works on the package and activity name only, so a different stuckType still
        // updates the same row and does not create a second one.
        AppStuckDBTables.AppStuckDBItem resultItem = checkExistStuckRecord(allSameItems, targetItem);
        if (resultItem == null)
        {
            insertStuckRecord(targetItem);
        }
        else
        {
            resultItem.mStuckType = stuckType;
            resultItem.mStuckCount++;
            // resultItem came from getStuckRecordByPackage, so it carries the _id that the
            // update's WHERE clause needs.
            updateStuckRecord(resultItem);
        }
    }
    
    public List<AppStuckDBTables.AppStuckDBItem> getAllStuckRecords()
    {
        // Passing null selects the full-table branch of getStuckRecordByPackage.
        return getStuckRecordByPackage(null);
    }
    
    /**
     * Returns every row whose stucktype equals the argument, bound as a string parameter. The
     * items have no mID set from the table and no timing or usage fields.
     */
    public List<AppStuckDBTables.AppStuckDBItem> getStuckRecordByStuckType(int stuckType)
    {
        List<AppStuckDBTables.AppStuckDBItem> resultStuckRecord = new ArrayList<AppStuckDBTables.AppStuckDBItem>();
        try
        {
            SQLiteDatabase db = mAppStuckDBHelper.getDatabase(false);
            String sql = "SELECT * FROM " + "AppStuckRecordTable"
                    + " WHERE " + "stucktype" + "=?";
            Cursor c = null;
            try
            {
                c = db.rawQuery(sql, new String[] { String.valueOf(stuckType) });
                if (c != null && c.getCount() > 0)
                {
                    c.moveToFirst();
                    do
                    {
                        AppStuckDBTables.AppStuckDBItem item = new AppStuckDBTables.AppStuckDBItem();
                        item.mPkgName = c.getString(c.getColumnIndex("pkgName"));
                        item.mActivityName = c.getString(c
                                .getColumnIndex("activityName"));
                        item.mStuckType = c.getInt(c.getColumnIndex("stucktype"));
                        item.mStuckCount = c
                                .getInt(c.getColumnIndex("stuckcount"));
                        resultStuckRecord.add(item);
                    }
                    while (c.moveToNext());
                }
            }
            catch (Exception e)
            {
            }
            finally
            {
                if (c != null)
                {
                    c.close();
                }
            }
        }
        catch (Exception e)
        {
        }
        return resultStuckRecord;
    }
    
    /**
     * Linear scan that returns the first item equal to target on both package and activity name,
     * or null when none matches. An empty list gives null, which leads to an insert.
     */
    private AppStuckDBTables.AppStuckDBItem checkExistStuckRecord(List<AppStuckDBTables.AppStuckDBItem> list,
            AppStuckDBTables.AppStuckDBItem target)
    {
        AppStuckDBTables.AppStuckDBItem resultItem = null;
        List<AppStuckDBTables.AppStuckDBItem> items = list;
        for (AppStuckDBTables.AppStuckDBItem i : items)
        {
            if (i.mPkgName.equals(target.mPkgName) && i.mActivityName.equals(target.mActivityName))
            {
                resultItem = i;
                break;
            }
        }
        return resultItem;
    }
    
    /**
     * Writes only the package, count and start time. These are the three columns that
     * getUploadStuckRecordList reads back for the daily upload, so rows written here take part in
     * checkAndUploadStuckItems as long as start_time is set.
     */
    public void insertPartStuckRecord(AppStuckDBTables.AppStuckDBItem item)
    {
        // getDatabase is called outside the try, so a failure to open the database reaches the
        // caller; only failures of the insert itself are swallowed.
        SQLiteDatabase db = mAppStuckDBHelper.getDatabase(true);
        try
        {
            ContentValues values = new ContentValues();
            values.put("pkgName", item.mPkgName);
            values.put("stuckcount", item.mStuckCount);
            values.put("start_time", item.mAppStuckStartTime);
            db.insert("AppStuckRecordTable", null, values);
            LogUtil.d(TAG, "in insertPartStuckRecord Add new AppStuckDBItem success!");
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * Writes all eight data columns of an item as a new row; _id is left for the database to
     * assign.
     */
    public void insertStuckRecord(AppStuckDBTables.AppStuckDBItem item)
    {
        SQLiteDatabase db = mAppStuckDBHelper.getDatabase(true);
        try
        {
            ContentValues values = new ContentValues();
            values.put("pkgName", item.mPkgName);
            values.put("activityName", item.mActivityName);
            values.put("stucktype", item.mStuckType);
            values.put("stuckcount", item.mStuckCount);
            values.put("cpuinfo", item.mCpuUsageInfo);
            values.put("memoryinfo", item.mMemoryUsageInfo);
            values.put("start_time", item.mAppStuckStartTime);
            values.put("duration_time", item.mAppStuckDuration);
            db.insert("AppStuckRecordTable", null, values);
            LogUtil.d(TAG, "Add new AppStuckDBItem success!");
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * Rewrites the package, activity, type and count of the row whose _id equals item.mID. Timing
     * and usage columns are left unchanged.
     */
    private void updateStuckRecord(AppStuckDBTables.AppStuckDBItem item)
    {
        SQLiteDatabase db = mAppStuckDBHelper.getDatabase(true);
        try
        {
            ContentValues values = new ContentValues();
            values.put("pkgName", item.mPkgName);
            values.put("activityName", item.mActivityName);
            values.put("stucktype", item.mStuckType);
            values.put("stuckcount", item.mStuckCount);
            db.update("AppStuckRecordTable", values,
                    "_id" + "=?", new String[] { String.valueOf(item.mID) });
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * Decides whether the newest memory period is still running. It loads the row with the largest
     * startpoint and computes its end as startpoint + duration. If that end is later than now
     * minus fifteen minutes, the row's duration is stretched to now - startpoint and true is
     * returned. An empty table or a read failure gives false. The percentage argument is only
     * logged.
     */
    public boolean checkHighUsedMemoryStatus(int curMemoryUsedPercentage)
    {
        LogUtil.d(TAG, "enter into checkHighUsedMemoryStatus  with memory used: " + curMemoryUsedPercentage);
        boolean needAddNewRecord = false;
        long curTimeMillis = System.currentTimeMillis();
        long lastStartPoint = 0;
        int id = 0;
        try
        {
            SQLiteDatabase db = mAppStuckDBHelper.getDatabase(false);
            // The subquery finds the latest startpoint. If two rows share it, both match and only
            // the first one read below is used.
            String sql = "SELECT * FROM " + "MemoryStatusRecordTable" +
                    " WHERE " + "startpoint" +
                    " IN (" + "SELECT MAX(" + "startpoint" + ") " +
                    "FROM " + "MemoryStatusRecordTable" + ")" ;
            
            Cursor c = null;
            try
            {
                c = db.rawQuery(sql, null);
                if (c != null && c.getCount() > 0)
                {
                    c.moveToFirst();
                    AppStuckDBTables.AppStuckDBItem item = new AppStuckDBTables.AppStuckDBItem();
                    id = c.getInt(c.getColumnIndex("_id"));
                    lastStartPoint = c.getLong(c.getColumnIndex("startpoint"));
                    long checkTime = lastStartPoint + c.getLong(
                            c.getColumnIndex("duration"));
                    LogUtil.d(TAG," starttime + durationtime = " + checkTime + " currenttime = " + curTimeMillis);
                    // Example: startpoint 1,000,000 and duration 1 give an end of 1,000,001. At
                    // now = 1,500,000 the limit is 600,000, so the result is true and the duration
                    // becomes 500,000. At now = 2,000,000 the limit is 1,100,000, so the result is
                    // false.
                    if (checkTime > curTimeMillis - MAX_MEMORY_VLIAD_RECORD_INTERVAL)
                    {
                        needAddNewRecord = true;
                    }
                }
            }
            catch (Exception e)
            {
            }
            finally
            {
                if (c != null)
                {
                    c.close();
                }
            }
        }
        catch (Exception e)
        {
        }
        
        if (needAddNewRecord)
        {
            // The update runs after the cursor is closed. The new duration is measured from the
            // stored start point, not added to the old duration.
            updateMemoryStatusById(id, curTimeMillis - lastStartPoint);
        }
        LogUtil.d(TAG, "leave checkHighUsedMemoryStatus with result " + needAddNewRecord);
        return needAddNewRecord;
    }
    
    /**
     * Starts a new memory period at the current time. Because it is the newest startpoint, the
     * next checkHighUsedMemoryStatus within fifteen minutes extends this row.
     */
    public void insertNewMemoryStatusRecord(int curMemoryUsedPercentage, String curMemoryInfo)
    {
        LogUtil.d(TAG, "enter into insertNewMemoryStatusRecord");
        SQLiteDatabase db = mAppStuckDBHelper.getDatabase(true);
        try
        {
            ContentValues values = new ContentValues();
            values.put("percentage", curMemoryUsedPercentage);
            values.put("startpoint", System.currentTimeMillis());
            values.put("duration", 1); //not break, the first record
            values.put("detailinfo", curMemoryInfo);
            db.insert("MemoryStatusRecordTable", null, values);
            LogUtil.d(TAG, "Add new AppStuckDBItem success!");
        }
        catch (Exception e)
        {
        }
        LogUtil.d(TAG, "leave insertNewMemoryStatusRecord");
    }
    
    /**
     * Loads every memory-status row with all five columns. There is no ORDER BY, so SQL gives no
     * ordering guarantee for the list.
     */
    public List<AppStuckDBTables.MemoryStatusDBItem> fetchAllMemoryStatusRecords()
    {
        List<AppStuckDBTables.MemoryStatusDBItem> resultMemoryStatusRecord = 
                new ArrayList<AppStuckDBTables.MemoryStatusDBItem>();
        try
        {
            SQLiteDatabase db = mAppStuckDBHelper.getDatabase(false);
            String sql = "SELECT * FROM " + "MemoryStatusRecordTable";
            Cursor c = null;
            try
            {
                c = db.rawQuery(sql, null);
                if (c != null && c.getCount() > 0)
                {
                    c.moveToFirst();
                    do
                    {
                        AppStuckDBTables.MemoryStatusDBItem item = new AppStuckDBTables.MemoryStatusDBItem();
                        item.mID = c.getInt(c.getColumnIndex("_id"));
                        item.mPercentage = c.getInt(c.getColumnIndex("percentage"));
                        item.mStartPoint = c.getLong(c.getColumnIndex("startpoint"));
                        item.mDuration = c.getLong(c.getColumnIndex("duration"));
                        item.mDetailInfo = c.getString(c.getColumnIndex("detailinfo"));
                        resultMemoryStatusRecord.add(item);
                    }
                    while (c.moveToNext());
                }
            }
            catch (Exception e)
            {
            }
            finally
            {
                if (c != null)
                {
                    c.close();
                }
            }
        }
        catch (Exception e)
        {
        }
        return resultMemoryStatusRecord;
    }
    
    /**
     * Removes every memory-status row; the next checkHighUsedMemoryStatus then finds nothing and
     * returns false.
     */
    public void clearMemoryStatusTable()
    {
        SQLiteDatabase db = mAppStuckDBHelper.getDatabase(true);
        try
        {
            String sql = "DELETE FROM " + "MemoryStatusRecordTable";
            db.execSQL(sql);
        }
        catch (Exception e)
        {
        }
    }
    
    public void deleteMemoryStatusById(int id)
    {
        SQLiteDatabase db = mAppStuckDBHelper.getDatabase(true);
        try
        {
            String sql = "DELETE FROM " + "MemoryStatusRecordTable"
                    + " WHERE " + "_id" + "=?";
            // The id is bound as a string argument to execSQL instead of being concatenated into
            // the statement.
            db.execSQL(sql, new String[] {String.valueOf(id)});
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * Sends one high-usage period as string values under the memory-status category. The label
     * argument is null and the numeric value is 0, so all data travels in the map.
     */
    public void uploadMemoryStatusToServer(int memoryUsedPercentage, long startTime, long duration, String memoryInfo)
    {
        Map<String, String> values = new HashMap<String, String>();
        values.put("MemoryUsed", String.valueOf(memoryUsedPercentage));
        values.put("StartTime", String.valueOf(startTime));
        values.put("Duration", String.valueOf(duration));
        values.put("MemoryInfo", memoryInfo);
        LogUtil.d(TAG, "call trackEvent with parameters: " + 
                "MemoryUsed" + " " + memoryUsedPercentage + " " + 
                "StartTime" + " " + startTime + " " +
                "Duration" + " " + duration + " " +
                "MemoryInfo" + " " + memoryInfo);
        ZenderenAnalyticsTracker.trackEvent(AVATAR_CATEGORY_MEMORY_STATUS, AVATAR_HIGH_USED_ACTION_REPORT, 
                null, 0, values);
    }
    
    /**
     * Same category as the high-usage report but with the start action; it carries a start type in
     * place of a start time and a duration.
     */
    public void uploadStartMemoryStatusToServer(int memoryUsedPercentage, String memoryInfo, int startType)
    {
        Map<String, String> values = new HashMap<String, String>();
        values.put("MemoryUsed", String.valueOf(memoryUsedPercentage));
        values.put("StartType", String.valueOf(startType));
        values.put("MemoryInfo", memoryInfo);
        LogUtil.d(TAG, "call trackEvent with parameters: " + 
                "MemoryUsed" + " " + memoryUsedPercentage + " " + 
                "StartType" + " " + startType + " " +
                "MemoryInfo" + " " + memoryInfo);
        ZenderenAnalyticsTracker.trackEvent(AVATAR_CATEGORY_MEMORY_STATUS, AVATAR_START_ACTION_REPORT, 
                null, 0, values);
    }
    
    /**
     * Changes only the duration column of the row. The start point stays fixed, so the period
     * always spans startpoint to startpoint + duration.
     */
    private void updateMemoryStatusById(int id, long duration)
    {
        LogUtil.d(TAG, "enter into updateMemoryStatusById");
        SQLiteDatabase db = mAppStuckDBHelper.getDatabase(true);
        try
        {
            ContentValues values = new ContentValues();
            values.put("duration", duration);
            db.update("MemoryStatusRecordTable", 
                    values,
                    "_id" + "=?", 
                    new String[] { String.valueOf(id) });
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * Daily flush. The cutoff is local midnight today, so only rows that started on earlier days
     * are uploaded. The delete runs after the upload and uses the same cutoff, so today's rows
     * stay for the next run. With no qualifying rows, nothing is sent or deleted.
     */
    public void checkAndUploadStuckItems()
    {
        LogUtil.d(TAG, "enter into checkAndUploadStuckItems");
        long todayFlag = getTodayFlag();
        List<AppStuckDBTables.AppStuckDBItem> resultStuckRecord = getUploadStuckRecordList(todayFlag);
        if (resultStuckRecord != null && resultStuckRecord.size() > 0)
        {
            LogUtil.w(TAG, resultStuckRecord.size() + " items log will be uploaded.");
            uploadAppStuckItems(resultStuckRecord);
            deleteUsedStuckItem(todayFlag);
        }
    }
    
    /**
     * Merges the rows by package, ranks the packages by total count and reports at most twenty of
     * them. The first item seen for each package is changed in place to hold the sum. For example,
     * A:2, B:5, A:4 becomes A:6, B:5, which sorts as A then B.
     */
    private void uploadAppStuckItems(List<AppStuckDBTables.AppStuckDBItem> appStuckItems)
    {
        Map<String, AppStuckDBTables.AppStuckDBItem> appItemMap = 
                new HashMap<String, AppStuckDBTables.AppStuckDBItem>();
        for (AppStuckDBTables.AppStuckDBItem item : appStuckItems)
        {
            AppStuckDBTables.AppStuckDBItem tmp = appItemMap.get(item.mPkgName);
            if (tmp != null)
            {
                tmp.mStuckCount += item.mStuckCount;
            }
            else
            {
                appItemMap.put(item.mPkgName, item);
            }
        }
        
        appStuckItems.clear();
        // The caller's list is emptied and refilled with one item per package; the order comes
        // from the HashMap until the sort below runs.
        appStuckItems.addAll(appItemMap.values());
        
        Collections.sort(appStuckItems, new Comparator<AppStuckDBTables.AppStuckDBItem>()
                {

                    @Override
                    public int compare(AppStuckDBTables.AppStuckDBItem lhs,
                            AppStuckDBTables.AppStuckDBItem rhs) {
                        // Descending by count. Collections.sort is stable, so packages with equal
                        // counts keep the HashMap's order, which is unspecified.
                        return rhs.mStuckCount - lhs.mStuckCount;
                    }
            
                });
        
        //take TOP 20
        List<AppStuckDBTables.AppStuckDBItem> top20Items = appStuckItems;
        if (appStuckItems.size() > 20)
        {
            // subList is a view of the sorted list; the caller does not use the list again before
            // it is discarded.
            top20Items = appStuckItems.subList(0, 20);
        }
        // Payload shape: {"jankAppInfo":[{"package":...,"jankcount":...},...]}, serialized into
        // the single map value "JankAppsInfo".
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try
        {
            for (int i = 0; i < top20Items.size(); i++)
            {
                JSONObject tempJsonObject = new JSONObject();
                tempJsonObject.put("package", top20Items.get(i).mPkgName);
                tempJsonObject.put("jankcount", top20Items.get(i).mStuckCount);
                jsonArray.put(tempJsonObject);
            }
            jsonObject.put("jankAppInfo", jsonArray);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        Map<String, String> values = new HashMap<String, String>();
        values.put("JankAppsInfo", jsonObject.toString());
        LogUtil.d(TAG, "Upload Jank Apps Info: " + jsonObject.toString());
        ZenderenAnalyticsTracker.trackEvent(AVATAR_CATEGORY_APPJANK, AVATAR_APPJANK_ACTION_REPORT, null, 0, values);
    }
    
    /**
     * Selects rows whose start_time is below the cutoff passed in, which checkAndUploadStuckItems
     * sets to the start of today. Only the package, count and start time are read. In SQLite, rows
     * with a NULL start_time fail the comparison and are never selected.
     */
    private List<AppStuckDBTables.AppStuckDBItem> getUploadStuckRecordList(long yesterdayFlag)
    {
        List<AppStuckDBTables.AppStuckDBItem> resultStuckRecord = new ArrayList<AppStuckDBTables.AppStuckDBItem>();
        try
        {
            SQLiteDatabase db = mAppStuckDBHelper.getDatabase(false);
            String sql = "SELECT * FROM " + "AppStuckRecordTable"
                    + " WHERE " + "start_time" + "<?";
            Cursor c = null;
            try
            {
                c = db.rawQuery(sql, new String[] { String.valueOf(yesterdayFlag) });
                if (c != null && c.getCount() > 0)
                {
                    c.moveToFirst();
                    do
                    {
                        AppStuckDBTables.AppStuckDBItem item = new AppStuckDBTables.AppStuckDBItem();
                        item.mPkgName = c.getString(c.getColumnIndex("pkgName"));
                        item.mStuckCount = c.getInt(c.getColumnIndex("stuckcount"));
                        item.mAppStuckStartTime = c.getLong(c.getColumnIndex("start_time"));
                        resultStuckRecord.add(item);
                    }
                    while (c.moveToNext());
                }
            }
            catch (Exception e)
            {
            }
            finally
            {
                if (c != null)
                {
                    c.close();
                }
            }
        }
        catch (Exception e)
        {
        }
        return resultStuckRecord;
    }
    
    /**
     * Uses the same condition as getUploadStuckRecordList, so it removes the rows that the
     * preceding upload was built from.
     */
    private void deleteUsedStuckItem(long yesterdayFlag)
    {
        SQLiteDatabase db = mAppStuckDBHelper.getDatabase(true);
        try
        {
            String sql = "DELETE FROM " + "AppStuckRecordTable"
                    + " WHERE " + "start_time" + "<?";
            db.execSQL(sql, new String[] { String.valueOf(yesterdayFlag) });
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * Returns the epoch milliseconds of 00:00:00.000 today in the default time zone. For example,
     * a current time of 14:35:20.123 becomes midnight of the same day.
     */
    private static long getTodayFlag()
    {
        Calendar cal = Calendar.getInstance();
        // Setting the day of the year to its own value leaves the date unchanged; only the time
        // fields below move.
        cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }
}
