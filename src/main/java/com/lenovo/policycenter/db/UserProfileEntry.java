/*
 * Keeps per-package usage counters in a SQLite table. Each row is keyed by package name, a day
 * number and a one-hour slot, and the class reads those rows back for reporting. updateItems
 * merges a batch of in-memory entries into the current day and current UTC hour slot, all in one
 * transaction: it adds counters to an existing row or inserts a new one. The static query methods
 * filter the same table by name, day and slot, aggregate the latest used time, or count rows per
 * package; clearExpireData and dataRevert delete rows. Instances are plain value holders, filled
 * from cursor rows or by callers before they are passed to updateItems.
 */
package com.lenovo.policycenter.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.ArrayMap;

import com.lenovo.policycenter.profile.Constant;
import com.lenovo.policycenter.profile.FileLogger;
import com.lenovo.policycenter.profile.UserProfileManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class UserProfileEntry implements DbEntry {

    private static final String TABLENAME = "userprofile";

    private static final String TAG = "ZQB_UserProfileEntry";

    /**
     * The table has no primary key, so (name, whichday, start, end) stays unique only because
     * updateItems looks for a matching row before it inserts.
     */
    protected static final String USERPROFILE_TABLE = "create table "
            + TABLENAME
            + " (name TEXT, whichday INTEGER DEFAULT 0, start INTEGER DEFAULT 0, end INTEGER DEFAULT 0, "
            + "count INTEGER DEFAULT 0, ontime INTEGER DEFAULT 0, offtime INTEGER DEFAULT 0, usedtime INTEGER DEFAULT 0)";

    private final String pkgName;

    private long launchedCount = 0;

    private long onTime = 0;
    private long offTime = 0;
    private long usedTime = 0;

    private long startHour = 0;
    private long endHour = 0;

    /**
     * whichDay, startHour and endHour are filled only when a row is read back; updateItems ignores
     * them and uses the current day and hour instead.
     */
    private long whichDay = 0;

    public UserProfileEntry(String pName) {
        this.pkgName = pName;
    }

    /**
     * Merges each entry's counters into the row for the current day and hour slot. An empty list
     * returns before the database is opened; items must not be null, since size() is called on it
     * first.
     */
    protected static void updateItems(SQLiteOpenHelper dbHelper, List<UserProfileEntry> items) {
        if (items.size() <= 0) {
            FileLogger.write(TAG, "updateItems: no valid data to update");
            return;
        }
        // The slot is computed once, before the loop, so every entry in the batch lands in the
        // same slot even if the hour changes mid-batch. The hour is taken in GMT+0, so start is
        // 0..23 and end is 1..24; at 14:30 UTC, start=14 and end=15.
        long whichday = UserProfileManager.getDays();
        long starthour = Calendar.getInstance(TimeZone.getTimeZone("GMT+0")).get(Calendar.HOUR_OF_DAY);
        long endhour = starthour + 1;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // If anything in the loop throws, setTransactionSuccessful is skipped and endTransaction
        // rolls back the whole batch, not just the failing entry.
        db.beginTransaction();
        try {
            for(UserProfileEntry entry : items) {
                String pkgname = entry.getPkgName();
                long ontime = entry.getOnTime();
                long offtime = entry.getOffTime();
                long usedtime = entry.getUsedTime();
                long count = entry.getLaunchedCount();

                FileLogger.write(TAG, "updateItems: name=" + pkgname
                        + " whichday=" + whichday
                        + " start=" + starthour
                        + " end=" + endhour
                        + " count=" + count
                        + " ontime=" + ontime
                        + " offtime=" + offtime
                        + " usedtime=" + usedtime
                        );

                String[] argv = new String[] {
                        pkgname, 
                        String.valueOf(whichday),      // which day 
                        String.valueOf(starthour),     // start hour 
                        String.valueOf(endhour)        // end hour 
                        };
                Cursor cursor =  db.query(TABLENAME, null,
                        "name = ? and whichday = ? and start = ? and end = ?", argv, null, null, null);

                // This existence check chooses update or insert. If a name appears twice in one
                // batch, its first insert is visible inside the transaction, so the second
                // occurrence takes the update path.
                boolean bExist = (cursor.getCount() >= 1 ? true : false);
                cursor.close();
                // Example: a stored row has count=3 and ontime=40, and the entry carries count=2
                // and ontime=5; the row becomes count=5 and ontime=45, while usedtime is
                // overwritten with the entry's value.
                if(bExist) {
                    /* counters accumulate, usedtime just keeps the latest value */
                    String sql = "update " + TABLENAME + " set count = count + " + count +
                            ", ontime = ontime + " + ontime +
                            ", offtime = offtime + " + offtime +
                            ", usedtime = '" + usedtime + "'" +
                            " where name = ?" +
                            " and whichday = " + whichday +
                            " and start = " + starthour +
                            " and end = " + endhour;

                    FileLogger.write(3, TAG, "updateTable: SQL: " + sql);

                    // The name is bound as the single ? argument; day, hours and counters are
                    // numbers written directly into the SQL text.
                    db.execSQL(sql, new Object[] { pkgname });
                } else {
                    ContentValues values = new ContentValues();
                    values.put("name", pkgname);
                    values.put("whichday", whichday);
                    values.put("start", starthour);
                    values.put("end", endhour);
                    values.put("count", count);
                    values.put("ontime", ontime);
                    values.put("offtime", offtime);
                    values.put("usedtime", usedtime);
                    db.insert(TABLENAME, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // clears all data
    protected static void dataRevert(SQLiteOpenHelper dbHelper) {
        clearExpireData(dbHelper, 0);
    }

    /**
     *  erase data not in days range
     * @param dbHelper
     * @param days  keep data within latest 'days' period, erase the older data; 0 or less erases all.
     */
    protected static void clearExpireData(SQLiteOpenHelper dbHelper, long days) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Example: if getDays() returns 100 and days is 7, rows with whichday below 93 are
        // deleted, so days 93 through 100 remain.
        if (days <= 0) {
            db.delete(TABLENAME, null, null);
        } else {
            String[] argv = new String[] {
                    String.valueOf(UserProfileManager.getDays() - days)      // which day 
                    };
            db.delete(TABLENAME, "whichday < ?", argv);
        }
    }

    // get the minium whichday of pacakgename
    protected static Long getMinWhichday(SQLiteOpenHelper dbHelper, String pkgName) {
        // An aggregate query without GROUP BY returns exactly one row, so moveToFirst lands on it;
        // next keeps its 0 only when the cursor reports no columns. The long is autoboxed into the
        // Long return value.
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] argv = new String[] { pkgName };

        String fmt = "select min(whichday) from " + TABLENAME + " where name = ?";

        Cursor cursor = db.rawQuery(fmt, argv);
        cursor.moveToFirst();
        long next = 0; 
        if (cursor.getColumnCount() > 0) {
           next = cursor.getLong(0);
        }
        cursor.close();
        return next;
    }

    // get the maximum usedTime of pacakgename
    protected static Long getLastUsedTime(SQLiteOpenHelper dbHelper, String pkgName) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] argv = new String[] { pkgName };

        String fmt = "select max(usedtime) from " + TABLENAME + " where name = ?";

        // Same single-row aggregate pattern as getMinWhichday, but it takes max(usedtime); since
        // updateItems overwrites usedtime on each merge, this is the largest value written into
        // any of the package's slots.
        Cursor cursor = db.rawQuery(fmt, argv);
        cursor.moveToFirst();
        long next = 0; 
        if (cursor.getColumnCount() > 0) {
           next = cursor.getLong(0);
        }
        cursor.close();
        return next;
    }

    // get the maximum usedTime of pacakge group by name
    protected static Map<String, Long> getLastUsedTimeTable(SQLiteOpenHelper dbHelper) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // GROUP BY gives one row per distinct name, so each put below adds a new key. The
        // unaliased expression is exposed under the column name "max(usedtime)", which is the
        // exact string getColumnIndex looks up.
        String fmt = "select name, max(usedtime) from " + TABLENAME + " group by name";

        Cursor cursor = db.rawQuery(fmt, null);

        Map<String, Long> table = new ArrayMap<String, Long>();

        while (cursor.moveToNext()) {

            String name = cursor.getString(cursor.getColumnIndex("name"));
            // The value is read as text and parsed with Long.decode, not read with getLong.
            long used = Long.decode(cursor.getString(cursor.getColumnIndex("max(usedtime)")));

            FileLogger.write(TAG, name + " = " + FileLogger.dateTime(used));

            table.put(name, used);
        }

        cursor.close();

        return table;
    }

    /**
     * whichday of 0 or less means any day, and start below 0 means any hour slot; end is always
     * matched as start + 1, the same way updateItems writes it. Example: ("a", 0, 9) builds "name
     * = ? and start = ? and end = ?" with the args a, 9, 10.
     */
    protected static List<UserProfileEntry> getDataFromDataBase(SQLiteOpenHelper dbHelper, String pkgName, long whichday,
            long start) {

        FileLogger.write(TAG, "getDataFromDataBase: pkgname=" + pkgName + " whichDay=" + whichday
                + " whichPeriod=" + start);

        List<String> argv = new ArrayList<String>();

        StringBuilder selection = new StringBuilder();

        selection.append("name = ?");
        argv.add(pkgName);

        if (whichday > 0) {
            selection.append(" and whichday = ?");
            argv.add(String.valueOf(whichday)); // time day
        }

        if (start >= 0) {
            selection.append(" and start = ? and end = ?");
            argv.add(String.valueOf(start)); // start hour
            argv.add(String.valueOf(start + 1)); // end hour    
        }

        String where = selection.toString();

        FileLogger.write(TAG, "selection: " + where);

        // Placeholders and arguments are appended in the same order, so args[i] binds the i-th ?
        // in the selection.
        String[] args = new String[argv.size()];

        for (int i = 0; i < argv.size(); ++i) {
            args[i] = argv.get(i);
            FileLogger.write(TAG, "selectionArgs[" + i + "] " + args[i]);
        }

        List<UserProfileEntry> entries = new ArrayList<UserProfileEntry>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLENAME, null, where, args, null, null, null);

        while (cursor.moveToNext()) {

            String name = cursor.getString(cursor.getColumnIndex("name"));
            UserProfileEntry entry = new UserProfileEntry(name);

            // Every numeric column goes through getString and Long.decode rather than getLong, so
            // each column must hold text that decode can parse.
            entry.setWhichDay(Long.decode(cursor.getString(cursor.getColumnIndex("whichday"))));

            entry.setStartHour(Long.decode(cursor.getString(cursor.getColumnIndex("start"))));
            entry.setEndHour(Long.decode(cursor.getString(cursor.getColumnIndex("end"))));
            entry.setLaunchedCount(Long.decode(cursor.getString(cursor.getColumnIndex("count"))));
            entry.setOnTime(Long.decode(cursor.getString(cursor.getColumnIndex("ontime"))));
            entry.setOffTime(Long.decode(cursor.getString(cursor.getColumnIndex("offtime"))));
            entry.setUsedTime(Long.decode(cursor.getString(cursor.getColumnIndex("usedtime"))));

            entries.add(entry);
        }

        cursor.close();

        return entries;
    }

    /**
     * count stat records per package name
     * 
     * @param dbHelper
     * @return
     */
    protected static Map<String, Long> recordStats(SQLiteOpenHelper dbHelper, String pkgName, 
            long whichday, long start) {
        FileLogger.write(3, TAG, "recordStats: name=" + pkgName + " whichDay=" + whichday
                + " whichPeriod=" + start);
        

        String where = null;
        String[] args = null;
        
        if (pkgName != null) {
            
            List<String> argv = new ArrayList<String>();
    
            StringBuilder selection = new StringBuilder();
    
            selection.append("name = ?");
            argv.add(pkgName);
    
            if (whichday > 0) {
                selection.append(" and whichday = ?");
                argv.add(String.valueOf(whichday)); // time day
            }
    
            if (start >= 0) {
                selection.append(" and start = ? and end = ?");
                argv.add(String.valueOf(start)); // start hour
                argv.add(String.valueOf(start + 1)); // end hour    
            }
    
            where = selection.toString();
    
            FileLogger.write(2, TAG, "selection: " + where);
    
            args = new String[argv.size()];
    
            for (int i = 0; i < argv.size(); ++i) {
                args[i] = argv.get(i);
                FileLogger.write(2, TAG, "selectionArgs[" + i + "] " + args[i]);
            }
        }
        
        Map<String, Long> recordTable = new ArrayMap<String, Long>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLENAME, null, where, args, null, null, null);

        while (cursor.moveToNext()) {

            String name = cursor.getString(cursor.getColumnIndex("name"));
            
            long count = 0;
            
            // The first row seen for a name starts from 0, so after ++count that name's total is
            // 1.
            if (recordTable.containsKey(name)) {
                count = recordTable.get(name);
            }
            ++count;

            recordTable.put(name, count);
        }

        // dumpCursor calls moveToFirst itself, so it can run on the cursor after the loop has
        // exhausted it.
        if (Constant.DEBUG_LF_DETAIL) {
            dumpCursor(TAG, cursor);
        }

        cursor.close();

        return recordTable;
    }

    // dump UserProfile DB data 
    public static void dumpCursor(String tag, Cursor cursor) {
        // This needs a non-null cursor. The method moves the cursor and leaves it open, so the
        // caller closes it and should not rely on its position afterwards.
        if (cursor.getCount() < 1) {
            FileLogger.write(tag, "Cursor is null or empty");
            return;
        }

        FileLogger.write(tag, "dumpCursor[" + cursor.getCount() + "]: ");
        cursor.moveToFirst();
        do {
            final String[] names = cursor.getColumnNames();
            StringBuilder sb = new StringBuilder();
            for(final String name : names) {
                sb.append(name + "=" + cursor.getString(cursor.getColumnIndex(name))+ " ");
            }
            FileLogger.write(tag, sb.toString());
        } while (cursor.moveToNext());
    }

    /**
     * Both DbEntry callbacks are empty; reading and writing go through the static methods above.
     */
    @Override
    public void parse(Cursor cursor) {
    }

    @Override
    public void update(SQLiteOpenHelper dbHelper) {
    }

    public String getPkgName() {
        return pkgName;
    }

    public long getLaunchedCount() {
        return launchedCount;
    }

    public void setLaunchedCount(long launches) {
        this.launchedCount = launches;
    }

    public long getOnTime() {
        return onTime;
    }

    public void setOnTime(long onTime) {
        this.onTime = onTime;
    }

    public long getOffTime() {
        return offTime;
    }

    public void setOffTime(long offTime) {
        this.offTime = offTime;
    }

    public long getUsedTime() {
        return usedTime;
    }

    public void setUsedTime(long usedTime) {
        this.usedTime = usedTime;
    }

    public long getWhichDay() {
        return whichDay;
    }

    public void setWhichDay(long whichday) {
        this.whichDay = whichday;
    }
    public long getStartHour() {
        return startHour;
    }
    public void setStartHour(long start) {
        this.startHour = start;
    }
    public long getEndHour() {
        return endHour;
    }
    public void setEndHour(long value) {
        this.endHour = value;
    }
}
