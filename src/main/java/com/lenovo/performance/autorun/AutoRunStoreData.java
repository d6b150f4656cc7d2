/*
 * Keeps the autorun feature's SQLite data in one process-wide singleton that reaches the shared
 * database through PerformanceDatabaseHelper, taking the writable handle for writes and the read
 * handle for most queries. Each create method uses "if not exists", so it can run again safely,
 * but it must run before the other methods touch that table. AutoRunManager holds one row per
 * package with its autorun, stubborn and silent-start states and its attribute bits, and
 * appDisableComponentTable holds that package's component rows, written in the same transactions.
 * RelativeStartTable, autorun_op_log and processStatistic hold relative-start records, the
 * operation log and process start counts. Changes to manager or relative-start rows are followed
 * by the update-DB broadcast to the current user, and relative-start changes also call
 * RelativeStartDataBackup.backupToSdcard.
 */
package com.lenovo.performance.autorun;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.UserHandle;
import android.text.TextUtils;

import com.lenovo.performance.autorun.beans.AppRelativeStartRecord;
import com.lenovo.performance.autorun.beans.AutoRunDbItem;
import com.lenovo.performance.autorun.beans.AutoRunLogItem;
import com.lenovo.performance.autorun.utils.AutoRunLog;
import com.lenovo.performance.autorun.utils.RelativeStartDataBackup;
import com.lenovo.performancecenter.db.PerformanceDatabaseHelper;
import com.lenovo.policycenter.service.component.AvatarManagerCmp;
import com.lenovo.policycenter.utils.SQLFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Stateless apart from the application context, so every call opens its own cursor or transaction
 * and closes it before returning.
 */
public class AutoRunStoreData {
    /**
     * Written only by notDisableRelativeComponent; because it differs from
     * RELATIVE_COMPONENT_STATE_WAIT, recordAppRelativeStart stops counting starts for that
     * component once a row holds it.
     */
    public static final int RELATIVE_COMPONENT_STATE_NOT_DISABLE = 2;

    /**
     * Autorun states
     */
    public static final int APP_DISABLE_AUTORUN = 0;
    /**
     * ContentValues.put with a Boolean binds 1 or 0, so the isEnabled() values stored by
     * initTable, insertEntry and updateEntry line up with these two constants.
     */
    public static final int APP_ENABLE_AUTORUN = 1;

    /**
     * Relative start app states and app attributes
     */
    public static final int RELATIVE_COMPONENT_STATE_NEED_DISABLE = 1;
    /**
     * A relative-start row inserted for an "activity" start begins in WAIT and moves to
     * NEED_DISABLE after enough repeats. Any other start is inserted as NEED_DISABLE at once.
     */
    public static final int RELATIVE_COMPONENT_STATE_WAIT = 0;
    /**
     * Each attribute value from here to STUBBORN_APP, except the two relative states, is a single
     * distinct bit (2, 4, 8 and three high bits), so several can be combined in the one attr
     * column. NORMAL_APP is also the column default.
     */
    public static final int APP_IS_LAUNCHER_TYPE = 0x02000000;
    public static final int RELATIVE_APP_WHITE_LIST = 0x40000000;
    public static final int NORMAL_APP = 2;
    public static final int RELATIVE_START_APP = 8;
    public static final int USER_WHITE_LIST_APP = 0x20000000;
    public static final int STUBBORN_APP = 4;

    /**
     * Autorun op log types
     */
    public static final int OP_OTHER_AUTORUN = 1;
    /**
     * Values for the op_type column of autorun_op_log; getAutoRunLog returns the column as the
     * item's type without interpreting it.
     */
    public static final int OP_SELF_AUTORUN = 0;
    /**
     * Commonly used keys
     */
    public static final String TABLE_KEY_PKGNAME = "pkgName";
    /**
     * The *_INDEX constants are positions in a "select *" row of AutoRunManager and follow the
     * create statement's column order: _id 0, pkgName 1, state 2, stateBoot 3, stateConn 4,
     * statePresent 5, attr 6, uid 7, stubborn_state 8, slient_start_state 9. Adding or reordering
     * columns in createAutoRunManagerTable shifts them all.
     */
    private static final int TABLE_KEY_PKGNAME_INDEX = 1;
    private static final String TABLE_KEY_BOOT_STATE = "stateBoot";
    private static final String TABLE_KEY_CONN_STATE = "stateConn";
    private static final String TABLE_KEY_PRESENT_STATE = "statePresent";
    public static final String TABLE_KEY_ATTR = "attr";
    private static final int TABLE_KEY_ATTR_INDEX = 6;
    private static final int TABLE_KEY_UID_INDEX = 7;
    public static final String TABLE_KEY_STUBBORN_STATE = "stubborn_state";
    private static final int TABLE_KEY_STUBBORN_STATE_INDEX = 8;
    /**
     * The value must match the column name in createAutoRunManagerTable exactly as spelled there,
     * or inserts and updates would name a column the table lacks.
     */
    public static final String TABLE_KEY_SILENT_START_STATE = "slient_start_state";
    private static final int TABLE_KEY_SILENT_START_STATE_INDEX = 9;

    public static final String TABLE_KEY_UID = "uid";
    public static final String TABLE_KEY_COMPONENT = "componentName";
    public static final String TABLE_KEY_ACTION = "actionName";
    public static final String TABLE_KEY_STATE = "state";
    private static final int TABLE_KEY_STATE_INDEX = 2;
    public static final String TABLE_KEY_TIME = "rec_time";
    public static final String TABLE_KEY_COUNT = "count";

    public static final String TABLE_KEY_TYPE = "type";
    public static final String TABLE_KEY_PROCESSNAME = "processName";
    public static final String TABLE_KEY_REASON = "reason";
    public static final String TABLE_KEY_TRACKERINTERVALENDTIME = "trackerIntervalEndTime";

    /**
     * A and B are literal column names in autorun_op_log and SlientStartAppRelLog. getAutoRunLog
     * reads column A as the log item's package name.
     */
    public static final String OP_SOURCE_PKG = "B";
    public static final String OP_TARGET_PKG = "A";
    public static final String OP_STATE = "op_state";
    public static final String OP_TYPE = "op_type";
    public static final String OP_TIME = "op_time";
    /**
     * setAutoRunLogState rewrites only rows whose op_state is still OP_UNREAD.
     */
    public static final int OP_UNREAD = 0;
    public static final int OP_READ = 1;
    public static final String PKG_B = "B";
    public static final String PKG_A = "A";


    /**
     * Table names are concatenated straight into SQL text, so they must stay plain identifiers.
     */
    public static final String TABLE_NAME_AUTO_RUN_MANAGER = "AutoRunManager";
    public static final String TABLE_NAME_SILENT_START_APP = "SlientStartAppRelLog";
    public static final String TABLE_NAME_APP_RELATIVE_START = "RelativeStartTable";
    public static final String TABLE_NAME_AUTO_RUN_OP_LOG = "autorun_op_log";
    public static final String TABLE_NAME_PROCESS_START_STATISTIC = "processStatistic";
    public static final String TABLE_NAME_APP_DISABLE_COMPONENT = "appDisableComponentTable";
    private static final String TAG = "AutoRunStoreData";
    /**
     * Lazily set by getInstance and never cleared, so the first context passed decides which
     * application context every later call uses.
     */
    private static AutoRunStoreData mInstance = null;
    private Context mContext;

    private AutoRunStoreData() {

    }

    /**
     * Storing getApplicationContext() rather than the caller's context keeps the long-lived
     * singleton from holding on to a shorter-lived context. Later calls ignore their argument.
     */
    public static AutoRunStoreData getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AutoRunStoreData();
            mInstance.mContext = context.getApplicationContext();
        }
        return mInstance;
    }


    public void createAutoRunManagerTable() {
        // The defaults matter because initTable does not set uid or slient_start_state, so those
        // rows get -1 and 1. Rows inserted without attr get NORMAL_APP.
        SQLiteDatabase sqLiteDatabase = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(true);
        sqLiteDatabase
                .execSQL(
                        "create table if not exists AutoRunManager" +
                                "(_id integer primary key autoincrement," +
                                "pkgName varchar(64)," +
                                "state integer," +
                                "stateBoot integer," +
                                "stateConn integer," +
                                "statePresent integer ," +
                                "attr integer DEFAULT " + NORMAL_APP + "," +
                                "uid integer DEFAULT -1," +
                                "stubborn_state integer DEFAULT 0," +
                                "slient_start_state integer DEFAULT 1"
                                + ");"
                );
        AutoRunLog.d(TAG, "create table " + TABLE_NAME_AUTO_RUN_MANAGER);
    }

    public void createAppSilentStartTable() {
        // Each row pairs a package in column A with one in column B.
        SQLiteDatabase sqLiteDatabase = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(true);
        sqLiteDatabase
                .execSQL(
                        "create table if not exists " + TABLE_NAME_SILENT_START_APP +
                                "(_id integer primary key autoincrement," +
                                "A varchar(64)," +
                                "B varchar(64)"
                                + ");"
                );
        AutoRunLog.d(TAG, "create table " + TABLE_NAME_SILENT_START_APP);
    }

    public void createAppRelativeStartTable() {
        // One row per (pkgName, actionName, componentName) seen by recordAppRelativeStart.
        // rec_time and count are filled only for "activity" starts.
        SQLiteDatabase sqLiteDatabase = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(true);

        /**
         * create app relative table
         */
        sqLiteDatabase
                .execSQL(
                        "create table if not exists " + TABLE_NAME_APP_RELATIVE_START +
                                "(_id integer primary key autoincrement," +
                                "pkgName varchar(64), " +
                                "actionName varchar(64) , " +
                                "componentName varchar(64), " +
                                "rec_time integer, " +
                                "count integer, " +
                                "state integer" +
                                ");"
                );
        AutoRunLog.d(TAG, "create table " + TABLE_NAME_APP_RELATIVE_START);


        /**
         * add index for app to accelerate query operation
         */
        sqLiteDatabase.execSQL("create index if not exists indexAppCollect   " +
                "on " + TABLE_NAME_APP_RELATIVE_START + "(pkgName)");
    }

    public void createOpLogTable() {
        SQLiteDatabase sqLiteDatabase = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(true);
        // dummy is declared but never read or written by the shown code.
        sqLiteDatabase
                .execSQL(
                        "create table if not exists " + TABLE_NAME_AUTO_RUN_OP_LOG +
                                "(_id integer primary key autoincrement," +
                                "A varchar(64)," +
                                "B varchar(64)," +
                                "op_type integer ," +
                                "op_time integer , " +
                                "op_state integer , " +
                                "dummy  varchar(20)"
                                + ");"
                );
        AutoRunLog.d(TAG, "create table " + TABLE_NAME_AUTO_RUN_OP_LOG);
    }

    public void createProcessStatisticTable() {
        SQLiteDatabase sqLiteDatabase = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(true);
        // Only created here; no other method of this class reads or writes the statistic table.
        sqLiteDatabase
                .execSQL(
                        "create table if not exists " + TABLE_NAME_PROCESS_START_STATISTIC +
                                "(_id integer primary key autoincrement," +
                                "processName varchar(64), " +
                                "reason varchar(32), " +
                                "type integer, " +
                                "count integer, " +
                                "trackerIntervalEndTime integer"
                                + ");"
                );
        AutoRunLog.d(TAG, "create table " + TABLE_NAME_PROCESS_START_STATISTIC);
    }


    /**
     * app Disabled component table only for the active disabled component
     */
    public void createAppDisabledComponentTable() {
        // Rows store only the component's class name; getDisableComponent rebuilds the full
        // ComponentName from the pkgName column.
        SQLiteDatabase sqLiteDatabase = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(true);
        /**
         * create app disabled component table
         */
        sqLiteDatabase
                .execSQL(
                        "create table if not exists " + TABLE_NAME_APP_DISABLE_COMPONENT +
                                "(_id integer primary key autoincrement," +
                                "pkgName varchar(64), " +
                                "actionName varchar(64) , " +
                                "componentName varchar(64), " +
                                "dummy  varchar(20)"
                                + ");"
                );
        AutoRunLog.d(TAG, "create table " + TABLE_NAME_APP_DISABLE_COMPONENT);

        /**
         * add index for app to accelerate query operation
         */
        sqLiteDatabase.execSQL("create index if not exists indexAppCollect   " +
                "on " + TABLE_NAME_APP_DISABLE_COMPONENT + "(pkgName)");
    }


    public void deleteEntry(String packageName, boolean relative) {
        // With relative false, the package's manager and component rows are removed as well as its
        // relative-start rows. With relative true, only the relative-start rows go and ret1 stays
        // 0.
        SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(true);
        int ret1 = 0;
        int ret3 = 0;
        try {
            if (!relative) {
                ret1 = db.delete(TABLE_NAME_AUTO_RUN_MANAGER, "pkgName=?",
                        new String[]{
                                packageName
                        });
                db.delete(TABLE_NAME_APP_DISABLE_COMPONENT, "pkgName=?",
                        new String[]{packageName});
            }
            // Relative-start rows are always deleted, and a backup is taken whether or not any row
            // matched.
            ret3 = db.delete(TABLE_NAME_APP_RELATIVE_START, "pkgName=?",
                    new String[]{
                            packageName
                    });
            RelativeStartDataBackup.getInstance(mContext).backupToSdcard();
        } catch (Exception ex) {
            AutoRunLog.e(TAG, "deleteEntry: error", ex);
        }
        // The broadcast depends only on manager and relative-start rows; a delete that removed
        // only component rows sends nothing.
        if (ret1 > 0 || ret3 > 0) {
            mContext.sendBroadcastAsUser(new Intent("com.lenovo.safecenter.action.UPDATE_DB_ACTION"),
                    UserHandle.CURRENT);
        }
    }

    public LinkedList<AutoRunLogItem> getAutoRunLog(int begin, int count) {
        // Newest first by _id. An empty list, never null, comes back when the query fails or the
        // table is empty.
        LinkedList<AutoRunLogItem> result = new LinkedList<>();
        SQLiteDatabase sqLiteDatabase = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(false);
        StringBuilder sb = new StringBuilder();
        sb.append("select * ");
        sb.append(" from ");
        sb.append(TABLE_NAME_AUTO_RUN_OP_LOG);
        sb.append(" order by ");
        sb.append("_id");
        sb.append(" desc");
        // SQLite reads "limit a,b" as offset a and row count b, so begin 20 and count 10 return
        // the 21st to 30th newest rows.
        sb.append(" limit ");
        sb.append(begin);
        sb.append(",");
        sb.append(count);
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.rawQuery(sb.toString(), null);
        } catch (Exception e) {
            AutoRunLog.e(TAG, "getAutoRunLog: rawQuery error", e);
        }
        try {
            // rawQuery errors are caught above, leaving cursor null, which this check turns into
            // an empty result.
            if (cursor != null && cursor.moveToFirst()) {
                // Column positions are looked up by name once, before the loop, instead of relying
                // on column order.
                int pkgNameIndex = cursor.getColumnIndex(OP_TARGET_PKG);
                int typeIndex = cursor.getColumnIndex(OP_TYPE);
                int stateIndex = cursor.getColumnIndex(OP_STATE);
                int timeIndex = cursor.getColumnIndex(OP_TIME);
                int idIndex = cursor.getColumnIndex("_id");

                do {
                    result.add(
                            new AutoRunLogItem(
                                    cursor.getString(pkgNameIndex),
                                    cursor.getInt(typeIndex),
                                    cursor.getInt(stateIndex),
                                    cursor.getLong(timeIndex),
                                    cursor.getLong(idIndex)
                            ));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            AutoRunLog.e(TAG, "getAutoRunLog: error", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


    public ArrayList<AppRelativeStartRecord> getAppRelativeStartList(String pkgName) {
        SQLiteDatabase sqLiteDatabase = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(false);
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ");
        sb.append(TABLE_NAME_APP_RELATIVE_START);
        sb.append(" where ");
        sb.append(TABLE_KEY_PKGNAME);
        sb.append(" = ?");
        String sqlQueryStr = sb.toString();
        // Stays null unless at least one row is found, so callers get null rather than an empty
        // list for an unknown package or a failed query.
        ArrayList<AppRelativeStartRecord> result = null;
        Cursor cursor = null;
        try {
            // The package name is bound as a parameter, so it needs no quoting.
            cursor = sqLiteDatabase.rawQuery(sqlQueryStr, new String[]{pkgName});
        } catch (Exception e) {
            AutoRunLog.e(TAG, "getAppRelativeStartList: rawQuery error", e);
        }
        try {
            if (cursor != null && cursor.moveToFirst()) {
                result = new ArrayList<>();
                int actionNameIndex = cursor.getColumnIndex(TABLE_KEY_ACTION);
                int componentNameIndex = cursor.getColumnIndex(TABLE_KEY_COMPONENT);
                int stateIndex = cursor.getColumnIndex(TABLE_KEY_STATE);
                do {
                    result.add(new AppRelativeStartRecord(
                            pkgName,
                            cursor.getString(actionNameIndex),
                            cursor.getString(componentNameIndex),
                            cursor.getInt(stateIndex)
                            ));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            AutoRunLog.e(TAG, "getAppRelativeStartList: error", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public void recordAppRelativeStart(String pkgName, String actionName, String componentName, int commandId) {
        // Without a package and component the row could not be matched later, so nothing is
        // recorded.
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(componentName)) {
            return;
        }
        // Only this lookup uses the read handle; the writes below go through insertEntry,
        // updateEntry and the writable handle.
        SQLiteDatabase sqLiteDatabase = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(false);
        String conditions = "select * from " + TABLE_NAME_APP_RELATIVE_START + " where "
                + TABLE_KEY_PKGNAME + " = ? and "
                + TABLE_KEY_COMPONENT + " = ? and ";
        String[] params;
        // A null or empty action is matched with "is null" because SQL "= ?" never matches a NULL
        // column. Only the non-empty case binds the action as a third argument.
        if (TextUtils.isEmpty(actionName)) {
            conditions = conditions + TABLE_KEY_ACTION + " is null";
            params = new String[]{pkgName, componentName};
        } else {
            conditions = conditions + TABLE_KEY_ACTION + " = ?";
            params = new String[]{pkgName, componentName, actionName};
        }
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.rawQuery(conditions, params);
        } catch (Exception e) {
            AutoRunLog.e(TAG, "recordAppRelativeStart: rawQuery error", e);
        }
        try {
            // A failed query leaves cursor null, and that case is treated like no match, so a new
            // row is inserted.
            if (cursor == null || cursor.getCount() == 0) {
                AutoRunLog.i(TAG, "recordAppRelativeStart: add new item: pkgName = " + pkgName +
                        ", action = " + actionName + ", component = " + componentName + ", traceId = " + commandId);
                ContentValues contentValues = new ContentValues();
                contentValues.put(TABLE_KEY_PKGNAME, pkgName);
                contentValues.put(TABLE_KEY_ACTION, actionName);
                contentValues.put(TABLE_KEY_COMPONENT, componentName);
                // An "activity" start is only counted at first: the row starts with count 1 and
                // WAIT, and nothing is backed up or reported yet.
                if ("activity".equals(actionName)) {
                    contentValues.put(TABLE_KEY_TIME, System.currentTimeMillis());
                    contentValues.put(TABLE_KEY_COUNT, 1);
                    contentValues.put(TABLE_KEY_STATE, RELATIVE_COMPONENT_STATE_WAIT);
                    insertEntry(TABLE_NAME_APP_RELATIVE_START, contentValues);
                } else {
                    // Any other start is marked NEED_DISABLE straight away, then backed up and
                    // passed to AvatarManagerCmp.reportAutorunRelative.
                    contentValues.put(TABLE_KEY_STATE, RELATIVE_COMPONENT_STATE_NEED_DISABLE);
                    insertEntry(TABLE_NAME_APP_RELATIVE_START, contentValues);
                    RelativeStartDataBackup.getInstance(mContext).backupToSdcard();
                    AvatarManagerCmp.reportAutorunRelative(mContext, actionName, pkgName, componentName);
                }
            } else {
                // For an existing row, only "activity" starts change anything; repeats of other
                // actions leave the table untouched.
                if ("activity".equals(actionName)) {
                    if (cursor.moveToFirst()) {
                        int countIndex = cursor.getColumnIndex(TABLE_KEY_COUNT);
                        int count = cursor.getInt(countIndex);
                        int stateIndex = cursor.getColumnIndex(TABLE_KEY_STATE);
                        int state = cursor.getInt(stateIndex);
                        // Rows already at NEED_DISABLE or NOT_DISABLE are skipped, so counting
                        // ends once a row leaves WAIT.
                        if (state == RELATIVE_COMPONENT_STATE_WAIT) {
                            ContentValues contentValues = new ContentValues();
                            count++;
                            contentValues.put(TABLE_KEY_COUNT, count);
                            // Example: the first start inserts count 1, the second sets count 2,
                            // the third sets count 3 and NEED_DISABLE, and a fourth finds state 1
                            // and does nothing. Each update here is backed up and reported.
                            if (count >= 3) {
                                contentValues.put(TABLE_KEY_STATE, RELATIVE_COMPONENT_STATE_NEED_DISABLE);
                            }
                            // The where clause pins the action to 'activity', matching the branch
                            // taken above; the private updateEntry sends no broadcast for this
                            // table.
                            updateEntry(TABLE_NAME_APP_RELATIVE_START, contentValues,
                                    TABLE_KEY_PKGNAME + " = ?" + " and " +
                                            TABLE_KEY_ACTION + " = " + "\'activity\'" + "  and " + TABLE_KEY_COMPONENT + " = ?",
                                    new String[]{pkgName, componentName});
                            AutoRunLog.i(TAG, "recordAppRelativeStart: update exist item: pkgName = " + pkgName +
                                    " action = " + actionName + " component = " + componentName + " count = " + count + " traceId = " + commandId);
                            RelativeStartDataBackup.getInstance(mContext).backupToSdcard();
                            AvatarManagerCmp.reportAutorunRelative(mContext, actionName, pkgName, componentName);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AutoRunLog.e(TAG, "recordAppRelativeStart: error", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * User can set the relation start component as not need disable manually.
     */
    public void notDisableRelativeComponent(String packageName, String actionName, String componentName, int commandId) {
        try {
            // Only the row whose action is 'activity' for this package and component changes.
            // actionName and commandId are used only in the log line. NOT_DISABLE keeps
            // recordAppRelativeStart from counting the row again.
            ContentValues contentValues = new ContentValues();
            contentValues.put(TABLE_KEY_STATE, RELATIVE_COMPONENT_STATE_NOT_DISABLE);
            updateEntry(TABLE_NAME_APP_RELATIVE_START, contentValues,
                    TABLE_KEY_PKGNAME + " = ?" + " and " +
                            TABLE_KEY_ACTION + " = " + "\'activity\'" + "  and " + TABLE_KEY_COMPONENT + " = ?",
                    new String[]{packageName, componentName});
            AutoRunLog.i(TAG, "notDisableRelativeComponent: pkgName = " + packageName +
                    " action = " + actionName + " component = " + componentName + " " + commandId);
            // Runs only if updateEntry does not throw; updateEntry logs its own database errors,
            // so a failed update is still followed by a backup.
            RelativeStartDataBackup.getInstance(mContext).backupToSdcard();
        } catch (Exception ex) {
            AutoRunLog.e(TAG, "notDisableRelativeComponent: error", ex);
        }
    }

    public void setAutoRunLogState(int state) {
        // Marks every still-unread log row with the given state in one statement. Rows already
        // holding another state are left as they are.
        SQLiteDatabase sqLiteDatabase = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(true);
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(OP_STATE, state);
            StringBuilder sb = new StringBuilder();
            sb.append(OP_STATE);
            sb.append(" = ");
            // OP_UNREAD is an int constant, so concatenating it into the where clause needs no
            // binding.
            sb.append(OP_UNREAD);
            sqLiteDatabase.update(TABLE_NAME_AUTO_RUN_OP_LOG, contentValues, sb.toString(), null);
        } catch (Exception ex) {
            AutoRunLog.e(TAG, "setAutoRunLogState: error", ex);
        }
    }

    public void delAutoRunLogByTime(long endTime) {
        // Removes log rows whose op_time is at or before endTime. The row with _id 1 is excluded
        // from the delete whatever its time.
        SQLiteDatabase sqLiteDatabase = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(true);
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(OP_TIME);
            sb.append(" <= ");
            sb.append(endTime);
            sb.append(" and ");

            sb.append("_id");
            sb.append("!=");
            sb.append("1");
            sqLiteDatabase.delete(TABLE_NAME_AUTO_RUN_OP_LOG,
                    sb.toString(), null);
        } catch (Exception ex) {
            AutoRunLog.e(TAG, "delAutoRunLogByTime: error", ex);
        }
    }

    public int getAutoRunLogCount() {
        // Returns 0 when the table is empty or the query fails.
        SQLiteDatabase sqLiteDatabase = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(false);
        StringBuilder sb = new StringBuilder();
        sb.append("select count(");
        sb.append("_id");
        sb.append(") as count ");
        sb.append(" from ");
        sb.append(TABLE_NAME_AUTO_RUN_OP_LOG);
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = sqLiteDatabase.rawQuery(sb.toString(), null);
            if (cursor != null && cursor.moveToFirst()) {
                int countIndex = cursor.getColumnIndex("count");
                count = cursor.getInt(countIndex);
            }

        } catch (Exception ex) {
            AutoRunLog.e(TAG, "getAutoRunLogCount: error", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }


    public ArrayList<AutoRunDbItem> getAutoRunManagerData(String selection, String[] selectionArgs) {
        // selection is passed whole to rawQuery, so it must be a complete select statement. It
        // must return AutoRunManager's columns in table order, because rows are read by the fixed
        // *_INDEX positions. If a row fails partway, the rows read so far are returned.
        ArrayList<AutoRunDbItem> result = new ArrayList<>();
        SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(false);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selection, selectionArgs);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    result.add(new AutoRunDbItem(
                            cursor.getInt(TABLE_KEY_STATE_INDEX),
                            cursor.getInt(TABLE_KEY_ATTR_INDEX),
                            cursor.getString(TABLE_KEY_PKGNAME_INDEX),
                            cursor.getInt(TABLE_KEY_UID_INDEX),
                            cursor.getInt(TABLE_KEY_STUBBORN_STATE_INDEX),
                            cursor.getInt(TABLE_KEY_SILENT_START_STATE_INDEX)
                    ));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            AutoRunLog.e(TAG, "getAutoRunManagerData: error", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public HashMap<String, AutoRunDbItem> getAutoRunManagerData() {
        // Keyed by pkgName; if two rows share a package, the later row read replaces the earlier
        // one. An empty map comes back on error.
        HashMap<String, AutoRunDbItem> result = new HashMap<>();
        SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(false);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * "
                    + " from " + TABLE_NAME_AUTO_RUN_MANAGER, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String pkgName = cursor.getString(TABLE_KEY_PKGNAME_INDEX);
                    result.put(pkgName, new AutoRunDbItem(
                            cursor.getInt(TABLE_KEY_STATE_INDEX),
                            cursor.getInt(TABLE_KEY_ATTR_INDEX),
                            pkgName,
                            cursor.getInt(TABLE_KEY_UID_INDEX),
                            cursor.getInt(TABLE_KEY_STUBBORN_STATE_INDEX),
                            cursor.getInt(TABLE_KEY_SILENT_START_STATE_INDEX)
                    ));

                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            AutoRunLog.e(TAG, "getAutoRunManagerData: error", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public AutoRunDbItem getAutoRunManagerData(final String pkgName) {
        // Reads only the first row for the package; returns null when the package has no row or
        // the query fails.
        SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(false);
        Cursor cursor = null;
        AutoRunDbItem result = null;
        try {
            cursor = db.rawQuery("select * "
                    + " from " + TABLE_NAME_AUTO_RUN_MANAGER
                    + " where " + TABLE_KEY_PKGNAME + "=?;", new String[]{pkgName});
            if (cursor != null && cursor.moveToFirst()) {
                result = new AutoRunDbItem(
                        cursor.getInt(TABLE_KEY_STATE_INDEX),
                        cursor.getInt(TABLE_KEY_ATTR_INDEX),
                        cursor.getString(TABLE_KEY_PKGNAME_INDEX),
                        cursor.getInt(TABLE_KEY_UID_INDEX),
                        cursor.getInt(TABLE_KEY_STUBBORN_STATE_INDEX),
                        cursor.getInt(TABLE_KEY_SILENT_START_STATE_INDEX)
                );
            }
        } catch (Exception ex) {
            AutoRunLog.e(TAG, "getAutoRunManagerData: error", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public boolean isExistInTable(String tableName, String conditions) {
        // conditions is placed verbatim after "where", so it must be complete SQL with any
        // literals already quoted. A null conditions value tests whether the table has any row at
        // all.
        SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(false);
        StringBuilder sb = new StringBuilder();
        sb.append("select * ");
        sb.append(" from ");
        sb.append(tableName);
        if (conditions != null) {
            sb.append(" where ");
            sb.append(conditions);
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sb.toString(), null);
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception ex) {
            AutoRunLog.e(TAG, "isExistInTable: error", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }


    /**
     * Fills the tables with the given apps when the manager table is still empty.
     */
    public void initTable(final List<AutoRunItem> apps) {
        // Seeds the tables only on first use; if AutoRunManager already has rows, nothing changes.
        SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(true);
        Cursor cursor = null;
        try {
            cursor =
                    db.rawQuery("select count(_id) as count" + " from " + TABLE_NAME_AUTO_RUN_MANAGER, null);
            if (cursor != null && cursor.moveToFirst()) {
                int countIndex = cursor.getColumnIndex("count");
                if (cursor.getInt(countIndex) == 0) {
                    db.beginTransaction();
                    // The component table is emptied and refilled inside the same transaction as
                    // the manager inserts, so a failed seed rolls both back together.
                    db.delete(TABLE_NAME_APP_DISABLE_COMPONENT, null, null);
                    try {
                        for (AutoRunItem item : apps) {
                            ContentValues values = new ContentValues();
                            values.put(TABLE_KEY_PKGNAME, item.getPackageName());
                            // state and stubborn_state both take isEnabled(), stored as 1 or 0.
                            // silent-start state and uid are left to their column defaults.
                            values.put(TABLE_KEY_STATE, item.isEnabled());
                            values.put(TABLE_KEY_STUBBORN_STATE, item.isEnabled());
                            values.put(TABLE_KEY_ATTR, item.getAttrs());
                            db.insert(TABLE_NAME_AUTO_RUN_MANAGER, null, values);
                            // Each component item becomes one row holding the package, the
                            // component's class name and its action string.
                            for (AutoRunItem.ComponentItem componentItem : item.getComponentItems().values()) {
                                values = new ContentValues();
                                values.put(TABLE_KEY_PKGNAME, item.getPackageName());
                                values.put(TABLE_KEY_COMPONENT, componentItem.getComponentName().getClassName());
                                values.put(TABLE_KEY_ACTION, componentItem.getActionString());
                                db.insert(TABLE_NAME_APP_DISABLE_COMPONENT, null, values);
                            }
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
            }
        } catch (Exception ex) {
            AutoRunLog.e(TAG, "initTable: error", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void initDisableComponentTable(final List<AutoRunItem> apps) {
        // Replaces the whole component table with the components of the given apps. An exception
        // during the inserts rolls back the delete too, so the old rows remain. AutoRunManager is
        // not touched.
        SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(true);
        db.beginTransaction();
        try {
            db.delete(TABLE_NAME_APP_DISABLE_COMPONENT, null, null);
            try {
                for (AutoRunItem item : apps) {
                    for (AutoRunItem.ComponentItem componentItem : item.getComponentItems().values()) {
                        ContentValues values = new ContentValues();
                        values.put(TABLE_KEY_PKGNAME, item.getPackageName());
                        values.put(TABLE_KEY_COMPONENT, componentItem.getComponentName().getClassName());
                        values.put(TABLE_KEY_ACTION, componentItem.getActionString());
                        db.insert(TABLE_NAME_APP_DISABLE_COMPONENT, null, values);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            AutoRunLog.e(TAG, "initDisableComponentTable: error", ex);
        }
    }

    public ArrayList<AutoRunItem.ComponentItem> getDisableComponent(String packageName) {
        // Returns null when the package has no component rows or the query fails, otherwise one
        // ComponentItem per row.
        SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(false);
        String sql = "select * "
                + " from " + TABLE_NAME_APP_DISABLE_COMPONENT
                + " where "
                + " "
                + TABLE_KEY_PKGNAME + " = ?";
        Cursor cursor = null;
        ArrayList<AutoRunItem.ComponentItem> componentItems = null;
        try {
            cursor = db.rawQuery(sql, new String[]{packageName});
        } catch (Exception e) {
            AutoRunLog.e(TAG, "getDisableComponent: rawQuery error", e);
        }
        try {
            if (cursor != null && cursor.moveToFirst()) {
                componentItems = new ArrayList<>();
                int actionIndex = cursor.getColumnIndex(TABLE_KEY_ACTION);
                int componentIndex = cursor.getColumnIndex(TABLE_KEY_COMPONENT);
                do {
                    String actionStr = cursor.getString(actionIndex);
                    // Stored action strings are split on commas, so "a,b" becomes the two actions
                    // "a" and "b". A null or empty action gives an item built with "".
                    if (!TextUtils.isEmpty(actionStr)) {
                        componentItems.add(new AutoRunItem.ComponentItem(
                                new ComponentName(packageName, cursor.getString(componentIndex)),
                                actionStr.split(","))
                        );
                    } else {
                        componentItems.add(new AutoRunItem.ComponentItem(
                                new ComponentName(packageName, cursor.getString(componentIndex)),
                                "")
                        );
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            AutoRunLog.e(TAG, "getDisableComponent: error", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return componentItems;
    }

    public boolean isTableExist(String tableName) {
        // A null name is rejected before any query is run.
        if (tableName == null) {
            AutoRunLog.e(TAG, "isTableExist: tableName is null ");
            return false;
        }
        SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(false);
        // sqlite_master lists every table in the database; the count is above 0 only when a table
        // with this exact name exists.
        String queryStr = "select count(name) as c from Sqlite_master "
                + "where type ='table' and name =?";
        Cursor c = null;
        boolean ret = false;
        try {
            // The name is trimmed, so surrounding spaces in the argument do not stop a match.
            c = db.rawQuery(queryStr, new String[]{tableName.trim()});
            if (c != null && c.moveToNext()) {
                if (c.getInt(0) > 0) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            AutoRunLog.e(TAG, "isTableExist: rawQuery error for table" + tableName, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        AutoRunLog.d(TAG, "isTableExist: table = " + tableName + ", isExist = " + ret);
        return ret;
    }

    /**
     * helper method that adds the package into the table
     */
    public void insertEntry(final AutoRunItem item) {
        // Adds one package row and its component rows in one transaction. Component rows are
        // inserted only when the manager insert returns a positive row id, since insert returns -1
        // on failure. The broadcast goes out after the transaction ends, and only for a successful
        // insert.
        SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(true);
        db.beginTransaction();
        boolean send = false;
        try {
            {
                ContentValues values = new ContentValues();
                values.put(TABLE_KEY_PKGNAME, item.getPackageName());
                // state and stubborn_state both take isEnabled(); uid keeps its column default of
                // -1.
                values.put(TABLE_KEY_STATE, item.isEnabled());
                values.put(TABLE_KEY_STUBBORN_STATE, item.isEnabled());
                values.put(TABLE_KEY_SILENT_START_STATE, item.getSilentStartState());
                values.put(TABLE_KEY_ATTR, item.getAttrs());
                if (db.insert(TABLE_NAME_AUTO_RUN_MANAGER, null, values) > 0) {
                    for (AutoRunItem.ComponentItem componentItem : item.getComponentItems().values()) {
                        values = new ContentValues();
                        values.put(TABLE_KEY_PKGNAME, item.getPackageName());
                        values.put(TABLE_KEY_COMPONENT, componentItem.getComponentName().getClassName());
                        values.put(TABLE_KEY_ACTION, componentItem.getActionString());
                        db.insert(TABLE_NAME_APP_DISABLE_COMPONENT, null, values);
                    }
                    send = true;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AutoRunLog.e(TAG, "insertEntry error", e);
        } finally {
            try {
                db.endTransaction();
            } catch (Exception ex) {
                AutoRunLog.e(TAG, "insertEntry endTransaction error", ex);
            }
        }
        if (send) {
            mContext.sendBroadcastAsUser(new Intent("com.lenovo.safecenter.action.UPDATE_DB_ACTION"),
                    UserHandle.CURRENT);
        }
    }

    /**
     * helper method that adds the rows into the table
     */
    public void insertEntry(String name, List<ContentValues> lists) {
        // All rows go into one transaction, so an exception rolls back every row.
        // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing, so such
        // a row is skipped while the others commit.
        SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(true);
        db.beginTransaction();
        try {
            for (ContentValues list : lists) {
                db.insert(name, null, list);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AutoRunLog.e(TAG, "insertEntry error for table " + name, e);
        } finally {
            try {
                db.endTransaction();
            } catch (Exception ex) {
                AutoRunLog.e(TAG, "insertEntry endTransaction error for table " + name, ex);
            }
        }
    }

    /**
     * helper method that adds the row into the table
     */
    public void insertEntry(String name, ContentValues values) {
        // Inserts a single row in its own transaction and sends no broadcast;
        // recordAppRelativeStart relies on it for new relative-start rows.
        SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(true);
        db.beginTransaction();
        try {
            {
                db.insert(name, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AutoRunLog.e(TAG, "insertEntry error for table " + name, e);
        } finally {
            try {
                db.endTransaction();
            } catch (Exception ex) {
                AutoRunLog.e(TAG, "insertEntry endTransaction error for table " + name, ex);
            }
        }
    }

    public void updateEntry(String name, ContentValues values, String selection) {
        // selection is used without bound arguments, so any values in it must already be written
        // into the SQL text.
        updateEntry(name, values, selection, null);
    }

    private void updateEntry(String name, ContentValues values, String selection, String[] selectionArgs) {
        // Updates every row matching selection in its own transaction. The broadcast is sent only
        // for the AutoRunManager table, so relative-start updates through here stay quiet.
        SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(true);
        db.beginTransaction();
        try {
            db.update(name, values, selection, selectionArgs);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            AutoRunLog.e(TAG, "updateEntry: error", ex);
        } finally {
            db.endTransaction();
        }
        if (name.equals(TABLE_NAME_AUTO_RUN_MANAGER)) {
            mContext.sendBroadcastAsUser(new Intent("com.lenovo.safecenter.action.UPDATE_DB_ACTION"),
                    UserHandle.CURRENT);
        }
    }

    public void updateEntry(ContentValues values, String packageName) {
        // Updates only the given package's manager row with whatever columns values holds. The
        // broadcast follows whether or not the update succeeded.
        SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(true);
        db.beginTransaction();
        try {
            db.update(TABLE_NAME_AUTO_RUN_MANAGER, values, TABLE_KEY_PKGNAME + "=?", new String[]{packageName});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            AutoRunLog.e(TAG, "updateEntry: error", ex);
        } finally {
            db.endTransaction();
        }
        mContext.sendBroadcastAsUser(new Intent("com.lenovo.safecenter.action.UPDATE_DB_ACTION"),
                UserHandle.CURRENT);
    }

    public void updateEntry(HashMap<String, ContentValues> lists) {
        // Keys are package names and values are that package's column changes. All updates commit
        // or roll back together, and one broadcast follows.
        SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(true);
        db.beginTransaction();
        try {
            for (Map.Entry<String, ContentValues> entry : lists.entrySet()) {
                db.update(TABLE_NAME_AUTO_RUN_MANAGER, entry.getValue(), TABLE_KEY_PKGNAME + "=?", new String[]{entry.getKey()});
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            AutoRunLog.e(TAG, "updateEntry: error", ex);
        } finally {
            db.endTransaction();
        }
        mContext.sendBroadcastAsUser(new Intent("com.lenovo.safecenter.action.UPDATE_DB_ACTION"),
                UserHandle.CURRENT);
    }

    public void updateEntry(AutoRunItem item) {
        SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(true);
        // Writes state, stubborn state, silent-start state and, when set, attributes for one
        // package, then replaces its component rows, all in one transaction.
        boolean enabled = item.isEnabled();
        ContentValues values = new ContentValues();
        values.put(TABLE_KEY_STATE, enabled);
        values.put(TABLE_KEY_STUBBORN_STATE, enabled);
        values.put(TABLE_KEY_SILENT_START_STATE, item.getSilentStartState());
        // An attrs value of 0 is taken as unset, so the stored attr column keeps its old value
        // instead of being cleared.
        if (item.getAttrs() != 0) {
            values.put(TABLE_KEY_ATTR, item.getAttrs());
        }
        db.beginTransaction();
        try {
            db.update(TABLE_NAME_AUTO_RUN_MANAGER, values, TABLE_KEY_PKGNAME + "=?", new String[]{item.getPackageName()});
            // The package's old component rows are deleted before the current ones are inserted,
            // so components the item no longer has disappear from the table.
            db.delete(TABLE_NAME_APP_DISABLE_COMPONENT, TABLE_KEY_PKGNAME + " = ?", new String[]{item.getPackageName()});
            for (AutoRunItem.ComponentItem componentItem : item.getComponentItems().values()) {
                values = new ContentValues();
                values.put(TABLE_KEY_PKGNAME, item.getPackageName());
                values.put(TABLE_KEY_COMPONENT, componentItem.getComponentName().getClassName());
                values.put(TABLE_KEY_ACTION, componentItem.getActionString());
                db.insert(TABLE_NAME_APP_DISABLE_COMPONENT, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            AutoRunLog.e(TAG, "updateEntry: error", ex);
        } finally {
            db.endTransaction();
        }
        mContext.sendBroadcastAsUser(new Intent("com.lenovo.safecenter.action.UPDATE_DB_ACTION"),
                UserHandle.CURRENT);
    }

    public void updateEntry(List<AutoRunItem> items) {
        // Batch update of state, stubborn state and silent-start state only; attributes and
        // component rows are left unchanged. All items commit together and one broadcast follows.
        SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(true);
        db.beginTransaction();
        try {
            for (AutoRunItem item : items) {
                boolean enabled = item.isEnabled();
                ContentValues values = new ContentValues();
                values.put(TABLE_KEY_STATE, enabled);
                values.put(TABLE_KEY_STUBBORN_STATE, enabled);
                values.put(TABLE_KEY_SILENT_START_STATE, item.getSilentStartState());
                db.update(TABLE_NAME_AUTO_RUN_MANAGER, values, TABLE_KEY_PKGNAME + "=?", new String[]{item.getPackageName()});
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            AutoRunLog.e(TAG, "updateEntry: error", ex);
        } finally {
            db.endTransaction();
        }
        mContext.sendBroadcastAsUser(new Intent("com.lenovo.safecenter.action.UPDATE_DB_ACTION"),
                UserHandle.CURRENT);
    }

    public Object getValue(String tableName, String key, Object type, String where) {
        // key, tableName and where are concatenated into the SQL, so where must be a full
        // condition with literals already quoted.
        SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(false);
        String sql = "select  " + key + " from " + tableName
                + "   where " + where;
        Cursor cursor = null;
        Object obj = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                // type is only a sample whose class picks the getter: an Integer reads getInt, a
                // Long reads getLong, and anything else, null included, reads getString. Only the
                // first matching row is read.
                if (type instanceof Integer) {
                    obj = cursor.getInt(cursor.getColumnIndex(key));
                    return obj;
                } else if (type instanceof Long) {
                    obj = cursor.getLong(cursor.getColumnIndex(key));
                    return obj;
                } else {
                    obj = cursor.getString(cursor.getColumnIndex(key));
                    return obj;
                }
            }
        } catch (Exception ex) {
            AutoRunLog.e(TAG, "getValue: error", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when no row matches or the query fails, so null means both "not found" and
        // "error".
        return null;
    }
}
