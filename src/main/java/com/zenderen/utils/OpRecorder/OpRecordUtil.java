/*
 * Writes operation records to the SQLite table, reads them back as OpRecordInfo lists with display
 * text for their times, and marks them read. Inserts, deletions and the size check all run on one
 * single-thread executor, so they execute one at a time in the order they were queued. The delete
 * and size-check methods block on the returned Future, while saves and description deletes return
 * at once. The list readers query on the calling thread, and two of them mark unread rows as read
 * as a side effect. An insert counter kept in shared preferences drives a periodic purge of
 * week-old rows.
 */
package com.zenderen.utils.OpRecorder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.zenderen.utils.OpRecorder.OpRecordDBHelper.DatabaseTable;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.ResourceUtils;
import com.zenderen.utils.services.SafeCenterSharedPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class OpRecordUtil {
    private static final String TAG = "OpRecordUtil";

    /**
     * Values stored in the moduleid column. Module 0 is special: at most one such row is saved,
     * with time 0, and getWelComeLog tests for it.
     */
    public static final int MODULEID_MAIN = 0;
    public static final int MODULEID_AUTORUN = 1;
    public static final int MODULEID_SPACECLEAN = 2;
    public static final int MODULEID_VIRUS = 3;
    public static final int MODULEID_TRAFFIC = 4;
    public static final int MODULEID_ACCELERATE = 5;
    public static final int MODULEID_ROOTRISK = 6;

    /**
     * The executor is built when this holder class is first used. Its single thread runs tasks
     * strictly in submission order, so a delete queued after a save sees the inserted row.
     */
    private static final class DBLogConfig {
        private static final ThreadFactory sOpRecordThreadFactory = new ThreadFactory() {
            // Names threads "OpRecord Executor #1", "#2" and so on; the number only rises when a
            // task run through execute throws and the executor starts a replacement thread.
            private final AtomicInteger mImageLoaderCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r,
                        "OpRecord Executor #" + mImageLoaderCount.getAndIncrement());
            }
        };
        static final ExecutorService mExecutor = Executors.newSingleThreadExecutor(sOpRecordThreadFactory);
        /**
         * Row count above which DBLogSizeChecker empties the whole table.
         */
        static final int MAX_LOG_SIZE = 5000;
    }

    /**
     * Deletes the row with the given _id. The result is the number of rows removed, 0 or 1 because
     * _id is the primary key.
     */
    private static final class DBSingleLogDeletion implements Callable<Integer> {
        private final Context mContext;
        private final int mID;

        public DBSingleLogDeletion(Context context, int _id) {
            mContext = context;
            mID = _id;
        }

        @Override
        public Integer call() {
            // When this throws inside submit, the Future rethrows it as an ExecutionException, and
            // deleteLogFromDB turns that into -1.
            if (mContext == null) {
                throw new IllegalArgumentException();
            }
            SQLiteDatabase db = OpRecordDBHelper.getInstance(mContext).getReadableDatabase();
            return db.delete(DatabaseTable.TABLE_NAME, " " + DatabaseTable.COLUMN_ID + " = ?",
                    new String[]{String.valueOf(mID)});
        }
    }

    /**
     * Deletes every row in the table and returns what delete reports.
     */
    private static final class DBLogsDeletion implements Callable<Integer> {
        private final Context mContext;

        public DBLogsDeletion(Context context) {
            mContext = context;
        }

        @Override
        public Integer call() {
            if (mContext == null) {
                throw new IllegalArgumentException();
            }
            SQLiteDatabase db = OpRecordDBHelper.getInstance(mContext).getReadableDatabase();
            return db.delete(DatabaseTable.TABLE_NAME, null, null);
        }
    }

    /**
     * Counts all rows and empties the table when the count passes MAX_LOG_SIZE. For example, 5001
     * rows are all deleted and the result is true, while exactly 5000 rows are kept and the result
     * is false.
     */
    private static final class DBLogSizeChecker implements Callable<Boolean> {
        private final Context mContext;

        public DBLogSizeChecker(Context context) {
            mContext = context;
        }

        @Override
        public Boolean call() {
            if (mContext == null) {
                throw new IllegalArgumentException();
            }
            SQLiteDatabase db = OpRecordDBHelper.getInstance(mContext).getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + DatabaseTable.TABLE_NAME, null);
            if (cursor == null) {
                return false;
            }
            try {
                // COUNT(*) always yields exactly one row, so this succeeds on an empty table too,
                // with a count of 0.
                cursor.moveToFirst();
                int count = cursor.getInt(0);
                if (count > DBLogConfig.MAX_LOG_SIZE) {
                    db.delete(DatabaseTable.TABLE_NAME, null, null);
                    return true;
                }
            } finally {
                cursor.close();
            }

            return false;
        }
    }

    /**
     * Deletes every row whose description equals the message exactly; rows are matched by
     * description alone. Failures inside the delete are logged instead of thrown.
     */
    private static final class DBLogDeleter implements Runnable {
        private final Context mContext;
        private final long mTime;
        private final int mModuleId;
        private final String mMsg;
        private final int mRead;

        public DBLogDeleter(Context context, long time, int moduleId, String msg, int read) {
            mContext = context;
            mTime = time;
            mModuleId = moduleId;
            mMsg = msg;
            mRead = read;
        }

        @Override
        public void run() {
            if (mContext == null) {
                throw new IllegalArgumentException();
            }
            SQLiteDatabase db = null;
            try {
                db = OpRecordDBHelper.getInstance(mContext).getReadableDatabase();
                String delSql = "delete from " + DatabaseTable.TABLE_NAME + " where "
                        + DatabaseTable.COLUMN_EVENT_DESCRIPTION + "=?";
                // The message is passed as a bound argument, so quotes or other SQL characters in
                // it are matched literally.
                db.execSQL(delSql, new Object[]{mMsg});
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Blocks the caller until the executor reaches this task, behind any saves already queued.
     * Returns the number of rows removed, or -1 when the wait is interrupted or the task throws,
     * for example on a null context.
     */
    public static final int deleteLogFromDB(Context context, int _id) {
        Future<Integer> future = DBLogConfig.mExecutor.submit(new DBSingleLogDeletion(context, _id));
        try {
            return future.get();
        } catch (InterruptedException e) {
            Log.e("DBLogDelete", e.getMessage(), e);
        } catch (ExecutionException e) {
            Log.e("DBLogDelete", e.getMessage(), e);
        }

        return -1;
    }

    /**
     * Same blocking behaviour as deleteLogFromDB, but clears the whole table; -1 signals
     * interruption or a failed task.
     */
    public static final int deleteLogsFromDB(Context context) {
        Future<Integer> future = DBLogConfig.mExecutor.submit(new DBLogsDeletion(context));
        try {
            return future.get();
        } catch (InterruptedException e) {
            Log.e("DBLogDelete", e.getMessage(), e);
        } catch (ExecutionException e) {
            Log.e("DBLogDelete", e.getMessage(), e);
        }
        return -1;
    }

    /**
     * True only when the table was over the limit and was emptied. False covers both "no purge
     * needed" and any failure, including exceptions that are neither interruption nor execution
     * errors.
     */
    public static final boolean deleteLogsFromDBIfNeeded(Context context) {
        Future<Boolean> future = DBLogConfig.mExecutor.submit(new DBLogSizeChecker(context));
        try {
            return future.get();
        } catch (InterruptedException e) {
            Log.e("DBLogDelete", e.getMessage(), e);
        } catch (ExecutionException e) {
            Log.e("DBLogDelete", e.getMessage(), e);
        } catch (Exception e) {
            Log.e("DBLogDelete", e.getMessage(), e);
        }
        return false;
    }

    /**
     * Unread records, newest first. Afterwards, the returned rows are marked read on a
     * separate thread outside the executor. Rows inserted after this query stay unread.
     */
    public static final List<OpRecordInfo> getUnReadLogFromDB(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        LogUtil.d(TAG, "start = " + System.currentTimeMillis());
        // Final so the background update thread below can use the same handle after this method
        // returns.
        final SQLiteDatabase database = OpRecordDBHelper.getInstance(context).getReadableDatabase();

        Cursor cursor = database.rawQuery("select * from " + DatabaseTable.TABLE_NAME +
                " where " + DatabaseTable.COLUMN_EVENT_READ + "=? order by " +
                DatabaseTable.COLUMN_EVENT_TIME + " desc", new String[]{"0"});
        if (cursor == null) {
            return new ArrayList<OpRecordInfo>();
        }

        // Sized from the cursor's row count, so the list never has to grow.
        List<OpRecordInfo> data = new ArrayList<OpRecordInfo>(cursor.getCount());
        // Highest _id among the fetched rows. It stays 0 when nothing is unread, and then the
        // later update matches no row, because ids start at 1.
        int maxId = 0;
        try {
            while (cursor.moveToNext()) {
                OpRecordInfo item = new OpRecordInfo();
                item.setId(cursor.getInt(cursor.getColumnIndex(DatabaseTable.COLUMN_ID)));
                item.setTime(cursor.getLong(cursor.getColumnIndex(DatabaseTable.COLUMN_EVENT_TIME)));
                item.setModuleId(cursor.getInt(cursor.getColumnIndex(DatabaseTable.COLUMN_EVENT_MODULEID)));
                item.setDescription(cursor.getString(cursor.getColumnIndex(DatabaseTable.COLUMN_EVENT_DESCRIPTION)));
                item.setRead(cursor.getInt(cursor.getColumnIndex(DatabaseTable.COLUMN_EVENT_READ)));
                // The time is formatted to text here and parsed back in formatDisplayTime with the
                // same pattern, so milliseconds are dropped: 12:34:56.789 is judged as
                // 12:34:56.000.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH.mm:ss");
                String formatTime = formatter.format(Long.valueOf(item.getTime()));
                item.setTimeDes(formatDisplayTime(context, formatTime, "yyyy-MM-dd HH.mm:ss"));
                data.add(item);
                // For example, fetched ids 3, 7 and 9 give maxId 9, so the update covers only
                // unread rows with id 9 or lower.
                maxId = Math.max(maxId, item.getId());
            }
            // mark the fetched records as read in the background; later rows get higher ids
            final String[] args = {"0", String.valueOf(maxId)};
            // This thread runs outside the executor, so its update is not ordered against queued
            // inserts or deletes.
            new Thread("Main_UpdataDB") {
                @Override
                public void run() {
                    ContentValues values = new ContentValues();
                    values.put(DatabaseTable.COLUMN_EVENT_READ, 1);
                    database.update(DatabaseTable.TABLE_NAME, values,
                            DatabaseTable.COLUMN_EVENT_READ + "=? and " + DatabaseTable.COLUMN_ID + "<=?", args);
                }
            }.start();
        } catch (Exception ignored) {
        } finally {
            cursor.close();
        }
        LogUtil.d(TAG, "end = " + System.currentTimeMillis());
        return data;
    }

    /**
     * Returns rows whose read flag is 1, newest first, with the same row mapping as the unread
     * query and no changes to the table.
     */
    public static final List<OpRecordInfo> getReadedLogFromDB(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        LogUtil.d(TAG, "start = " + System.currentTimeMillis());
        SQLiteDatabase database = OpRecordDBHelper.getInstance(context).getReadableDatabase();

        Cursor cursor = database.rawQuery("select * from " + DatabaseTable.TABLE_NAME +
                " where " + DatabaseTable.COLUMN_EVENT_READ + "=? order by " +
                DatabaseTable.COLUMN_EVENT_TIME + " desc", new String[]{"1"});

        if (cursor == null) {
            return new ArrayList<OpRecordInfo>(0);
        }

        List<OpRecordInfo> data = new ArrayList<OpRecordInfo>(cursor.getCount());
        try {
            while (cursor.moveToNext()) {
                OpRecordInfo item = new OpRecordInfo();
                item.setId(cursor.getInt(cursor.getColumnIndex(DatabaseTable.COLUMN_ID)));
                item.setTime(cursor.getLong(cursor.getColumnIndex(DatabaseTable.COLUMN_EVENT_TIME)));
                item.setModuleId(cursor.getInt(cursor.getColumnIndex(DatabaseTable.COLUMN_EVENT_MODULEID)));
                item.setDescription(cursor.getString(cursor.getColumnIndex(DatabaseTable.COLUMN_EVENT_DESCRIPTION)));
                item.setRead(cursor.getInt(cursor.getColumnIndex(DatabaseTable.COLUMN_EVENT_READ)));
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH.mm:ss");
                String formatTime = formatter.format(Long.valueOf(item.getTime()));
                item.setTimeDes(formatDisplayTime(context, formatTime, "yyyy-MM-dd HH.mm:ss"));
                data.add(item);
            }
        } catch (Exception ignored) {
        } finally {
            cursor.close();
        }
        LogUtil.d(TAG, "end = " + System.currentTimeMillis());
        return data;
    }

    /**
     * Returns every row, newest first. It then marks all unread rows read on the calling thread,
     * with no id bound, unlike getUnReadLogFromDB.
     */
    public static final List<OpRecordInfo> getAllLogFromDB(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        LogUtil.d(TAG, "start = " + System.currentTimeMillis());
        final SQLiteDatabase database = OpRecordDBHelper.getInstance(context).getReadableDatabase();

        Cursor cursor = database.query(DatabaseTable.TABLE_NAME, null, null, null, null, null,
                DatabaseTable.COLUMN_EVENT_TIME + " DESC");

        if (cursor == null) {
            return new ArrayList<OpRecordInfo>(0);
        }

        List<OpRecordInfo> data = new ArrayList<OpRecordInfo>(cursor.getCount());
        try {
            while (cursor.moveToNext()) {
                OpRecordInfo item = new OpRecordInfo();
                item.setId(cursor.getInt(cursor.getColumnIndex(DatabaseTable.COLUMN_ID)));
                item.setTime(cursor.getLong(cursor.getColumnIndex(DatabaseTable.COLUMN_EVENT_TIME)));
                item.setModuleId(cursor.getInt(cursor.getColumnIndex(DatabaseTable.COLUMN_EVENT_MODULEID)));
                item.setDescription(cursor.getString(cursor.getColumnIndex(DatabaseTable.COLUMN_EVENT_DESCRIPTION)));
                item.setRead(cursor.getInt(cursor.getColumnIndex(DatabaseTable.COLUMN_EVENT_READ)));
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH.mm:ss");

                String formatTime = formatter.format(Long.valueOf(item.getTime()));
                item.setTimeDes(formatDisplayTime(context, formatTime, "yyyy-MM-dd HH.mm:ss"));
                data.add(item);
            }
            ContentValues values = new ContentValues();
            values.put(DatabaseTable.COLUMN_EVENT_READ, 1);
            // Runs inside the try, so an error while reading rows skips the update and leaves the
            // read flags as they were.
            database.update(DatabaseTable.TABLE_NAME, values,
                    DatabaseTable.COLUMN_EVENT_READ + "=?", new String[]{"0"});

        } catch (Exception ignored) {
        } finally {
            cursor.close();
        }
        LogUtil.d(TAG, "end = " + System.currentTimeMillis());
        return data;
    }

    /**
     * True when at least one module-0 row exists. False when none exists, and also when the query
     * throws, which is swallowed.
     */
    public static boolean getWelComeLog(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        LogUtil.d(TAG, "start = " + System.currentTimeMillis());
        Cursor cursor = null;
        try {
            cursor = OpRecordDBHelper.getInstance(context).getReadableDatabase().rawQuery("select * from " + DatabaseTable.TABLE_NAME +
                    " where " + DatabaseTable.COLUMN_EVENT_MODULEID + "=? ", new String[]{"0"});

            if (cursor == null) {
                return false;
            }

            int count = cursor.getCount();
            if (count > 0) {
                return true;
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtil.d(TAG, "end = " + System.currentTimeMillis());
        return false;
    }

    /**
     * The millis argument is a date string in the given pattern, not a number; an empty pattern
     * falls back to the one the readers use. Each failure path returns an empty string: a null
     * argument, a parse error, or any exception. The branches are tried in order, and the first
     * match decides the text.
     */
    public static String formatDisplayTime(Context mContext, String millis, String format) {
        if (TextUtils.isEmpty(format)) {
            format = "yyyy-MM-dd HH.mm:ss";
        }
        String result = "";
        try {
            if (millis != null) {
                SimpleDateFormat formatter = new SimpleDateFormat(format);
                Date date = formatter.parse(millis);
                Date now = new Date();
                SimpleDateFormat formatterYear = new SimpleDateFormat("yyyy");
                SimpleDateFormat formatterMD = new SimpleDateFormat("yyyy-MM-dd");

                // Formats now to its year and parses it back, giving midnight of January 1 this
                // year; the next line does the same with the day, giving midnight today.
                Date currentYearDate = new Date(formatterYear.parse(formatterYear.format(now)).getTime());
                Date currentDate = new Date(formatterMD.parse(formatterMD.format(now)).getTime());
                // Today's midnight minus exactly 24 hours.
                Date yesterdayDate = new Date(currentDate.getTime() - 24 * 60 * 60 * 1000);
                if (date != null) {
                    SimpleDateFormat formatterMDStr = null;
                    if (isEn(mContext)) {
                        formatterMDStr = new SimpleDateFormat("M/d/yyyy");
                    } else {
                        formatterMDStr = new SimpleDateFormat("M月d日");
                    }
                    long spaceSeconds = now.getTime() - date.getTime();
                    // Anything before this year shows a full date: M/d/yyyy in English, yyyy-M-d
                    // otherwise.
                    if (date.before(currentYearDate)) {
                        if (isEn(mContext)) {
                            formatter = new SimpleDateFormat("M/d/yyyy");
                        } else {
                            formatter = new SimpleDateFormat("yyyy-M-d");
                        }
                        result = formatter.format(date);
                    } else if (spaceSeconds < 0) {
                        if (Math.abs(spaceSeconds) < (24 * 3600 * 1000)) {
                            formatter = new SimpleDateFormat("HH:mm");
                            result = formatter.format(date);
                            if (!isEn(mContext)) {
                                return result;
                            }
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            int amPmFlag = calendar.get(Calendar.AM_PM);
                            if (0 == amPmFlag) {
                                result = result + "AM";
                            } else {
                                result = result + "PM";
                            }
                        } else {
                            result = formatterMDStr.format(date);
                        }
                    } else if (spaceSeconds < 60 * 1000) {
                        result = mContext.getString(ResourceUtils.getStringId(mContext, "mainui_just"));
                    } else if (spaceSeconds < 60 * 60 * 1000) {
                        // The division is on longs, so the minutes are truncated before Math.ceil
                        // runs. With now at 15:00:00 and the time at 14:20:30, the difference is
                        // 2,370,000 ms, which gives "39" followed by the minutes string.
                        result = (int) Math.ceil(spaceSeconds / (60 * 1000)) + mContext.getString(ResourceUtils.getStringId(mContext, "mainui_minites_ago"));
                    } else if (spaceSeconds < 4 * 60 * 60 * 1000 && date.after(currentDate)) {
                        result = (int) Math.ceil(spaceSeconds / (60 * 60 * 1000)) + mContext.getString(ResourceUtils.getStringId(mContext, "mainui_hours_ago"));
                    } else if (spaceSeconds > 4 * 60 * 60 * 1000 && spaceSeconds < 24 * 60 * 60 * 1000 && date.after(currentDate)) {
                        formatter = new SimpleDateFormat("HH:mm");
                        result = formatter.format(date);
                        if (!isEn(mContext)) {
                            return result;
                        }
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        int amPmFlag = calendar.get(Calendar.AM_PM);
                        if (0 == amPmFlag) {
                            result = result + "AM";
                        } else {
                            result = result + "PM";
                        }
                    } else if (date.after(yesterdayDate) && date.before(currentDate)) {
                        if (isEn(mContext)) {
                            result = new SimpleDateFormat("M/d/yyyy").format(date);
                        } else {
                            result = mContext.getString(ResourceUtils.getStringId(mContext, "mainui_yesterday")) + new SimpleDateFormat("HH:mm").format(date);
                        }
                    } else {
                        result = formatterMDStr.format(date);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Takes the language code from the current configuration and accepts any code that ends in
     * "en".
     */
    private static boolean isEn(Context context) {
        String lan = context.getResources().getConfiguration().locale.getLanguage();
        if (lan.endsWith("en")) {
            return true;
        }
        return false;
    }

    /**
     * Inserts one record (a module-0 record only while none is stored), then advances an insert
     * counter kept in shared preferences. On the insert that reads a counter of 201, records at
     * least a week old are purged and the counter restarts at 1.
     */
    private static final class DBLogKeeper implements Runnable {
        private final Context mContext;
        private final long mTime;
        private final int mModuleId;
        private final String mMsg;
        private final int mRead;

        public DBLogKeeper(Context context, long time, int moduleId, String msg, int read) {
            mContext = context;
            mTime = time;
            mModuleId = moduleId;
            mMsg = msg;
            mRead = read;
        }

        @Override
        public void run() {
            if (mContext == null) {
                throw new IllegalArgumentException();
            }
            // Repeats the module-0 check on the executor thread, right before inserting.
            if (mModuleId == 0 && getWelComeLog(mContext)) {
                return;
            }
            Calendar calendar = new GregorianCalendar();
            ContentValues values = new ContentValues();
            values.put(DatabaseTable.COLUMN_EVENT_TIME, mTime);
            values.put(DatabaseTable.COLUMN_EVENT_MODULEID, mModuleId);
            values.put(DatabaseTable.COLUMN_EVENT_DESCRIPTION, mMsg);
            values.put(DatabaseTable.COLUMN_EVENT_READ, mRead);
            // Stores the time as "yyyy-MM-dd HH.mm:ss" text in timedes; the readers ignore this
            // column and rebuild the display text from the time column.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH.mm:ss");
            String formatTime = formatter.format(Long.valueOf(mTime));
            values.put(DatabaseTable.COLUMN_EVENT_TIME_DES, formatTime);
            insertEntry(values);
            // The counter reads 0 when the preference is absent. The first purge happens on the
            // insert that reads 201, which is the 202nd insert. After the reset to 1, each purge
            // comes 201 inserts later.
            int countLog = getOpRecordLogCount(mContext);
            // every 200 inserts, purge records older than one week
            if (countLog > 200) {
                // One week is 604,800,000 ms. The int product 1000*60*60*24 (86,400,000) fits
                // before the long 7L widens the result.
                long delete = System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 7L;
                delOpRecordLogByTime(delete);
                setOpRecordLogCount(mContext, 1);
            } else {
                setOpRecordLogCount(mContext, countLog + 1);
            }
        }

        /**
         * If insert throws, the transaction ends without being marked successful and rolls back,
         * and the exception reaches run. Errors from endTransaction itself are discarded.
         */
        public void insertEntry(ContentValues values) {
            SQLiteDatabase dbb = OpRecordDBHelper.getInstance(mContext).getDatabase(true);
            dbb.beginTransaction();
            try {
                dbb.insert(DatabaseTable.TABLE_NAME, null, values);
                dbb.setTransactionSuccessful();
            } finally {
                try {
                    dbb.endTransaction();
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * Removes rows whose time is at or before the cutoff, except the row with _id 1. The
         * module-0 row, stored with time 0, is always under the cutoff, so it survives only when
         * its id is 1. Errors are discarded.
         */
        public void delOpRecordLogByTime(long time) {
            SQLiteDatabase ddb = OpRecordDBHelper.getInstance(mContext).getDatabase(true);
            try {
                ddb.delete(DatabaseTable.TABLE_NAME,
                        DatabaseTable.COLUMN_EVENT_TIME + "<=" + time + " and " + DatabaseTable.COLUMN_ID + "!=1", null);
            } catch (Exception ignored) {
            }
        }

        /**
         * Insert counter in shared preferences; 0 when the key has never been written.
         */
        public int getOpRecordLogCount(Context mContext) {
            int count = SafeCenterSharedPrefs.getIntValue(mContext,
                    "oprecord_log_count", 0);
            return count;
        }

        public void setOpRecordLogCount(Context mContext, int count) {
            SafeCenterSharedPrefs.putIntValue(mContext,
                    "oprecord_log_count", count);
        }

        private void ifTrafficBeyondRepeat() {

        }
    }

    /**
     * Module 0 is stored only while no module-0 row exists, and always with time 0, so it sorts
     * last in the newest-first lists. The existence check is repeated on the executor right
     * before the insert, which is only queued.
     */
    public static final synchronized void saveOpRecord(Context context, int moduleId, String msg) {
        // Both static synchronized methods share the class lock, so concurrent save and delete
        // calls queue their tasks one at a time. getWelComeLog runs its query on the calling
        // thread.
        LogUtil.d(TAG, "welcom = " + OpRecordUtil.getWelComeLog(context));
        if (moduleId == 0 && OpRecordUtil.getWelComeLog(context)) {
            return;
        }
        if (moduleId == 0) {
            DBLogConfig.mExecutor.execute(new DBLogKeeper(context, 0L, moduleId, msg, 0));
        } else {
            DBLogConfig.mExecutor.execute(new DBLogKeeper(context,
                    System.currentTimeMillis(), moduleId, msg, 0));
        }
    }

    /**
     * Queues the delete and returns before it runs. Later tasks on the executor see its effect,
     * but the caller gets no result or error.
     */
    public static final synchronized void deleteOpRecord(Context context, int moduleId, String msg) {
        DBLogConfig.mExecutor.execute(new DBLogDeleter(context,
                System.currentTimeMillis(), moduleId, msg, 0));
    }

    private OpRecordUtil() {
    }
}
