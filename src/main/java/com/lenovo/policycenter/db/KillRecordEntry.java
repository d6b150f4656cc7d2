/*
 * Represents one row of the engine table, which records package kills with a name, a datetime, a
 * bt status text, a kill time and a disAuto flag. An instance is filled by setters or by parse
 * from a cursor row, and update writes it as a new row. The static methods work on the table as a
 * whole: they re-mark bt for given package and kill-time pairs, list packages whose bt is "1",
 * return all rows, delete old rows and build seven-day statistics. bkPower is held in memory only
 * and is never written to the table.
 */
package com.lenovo.policycenter.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.ArrayMap;

import com.lenovo.policycenter.externel.EngineExecInfo;
import com.lenovo.policycenter.utils.StringUtils;
import com.lenovo.policycenter.utils.TimeTool;

import java.util.ArrayList;

public class KillRecordEntry implements DbEntry {

	private String packageName;
	private String datetime;
	private String name;
	private String bt;
	private long killTime;
	private double bkPower = 0;
	private int disAuto = 0;
	public static final String TABLE = "engine";
	// 历史记录时间限制：一周
	private static final long HISTORY_TIME = 86400000 * 7;
	public static final String KILL_TABLE = "create table " + TABLE + " (" + "package TEXT"
			+ ", name TEXT" + ", datetime TEXT" + ", bt TEXT"
			+ ",killTime INTEGER DEFAULT 0"+ ",disAuto INTEGER DEFAULT 0" +")";

	public KillRecordEntry() {
		// New entries start with bt "0", so a row inserted without setBt gets that status.
		this.bt = "0";
	}

	public synchronized void update(SQLiteOpenHelper db) {
		ContentValues value = new ContentValues();
		value.put("package", this.getPackageName());
		// The datetime column takes the insertion time from TimeTool, not the datetime field,
		// which only parse sets.
		value.put("datetime", TimeTool.initDateNowLong());
		value.put("bt", this.getBt());
		value.put("name", this.getName());
		value.put("killTime", this.getKillTime());
		value.put("disAuto", this.getDisAuto());
		// insert always adds a row. The table has no key, so the same package and kill time can be
		// stored more than once.
		db.getWritableDatabase().insert(TABLE, null, value);
	}

	public void parse(Cursor c) {
		this.setPackageName(c.getString(c.getColumnIndex("package")));
		this.setDatetime(c.getString(c.getColumnIndex("datetime")));
		this.setBt(c.getString(c.getColumnIndex("bt")));
		this.setName(c.getString(c.getColumnIndex("name")));
		this.setKillTime(c.getLong(c.getColumnIndex("killTime")));
		this.setDisAuto(c.getInt(c.getColumnIndex("disAuto")));
	}

	protected static synchronized void update(SQLiteOpenHelper db, ArrayMap<String, Long> pkgs, String action) {
		if (pkgs == null) {
			return;
		}
		int n = pkgs.size();
		StringBuilder where = new StringBuilder("");
		for (int i = 0; i < n; i++) {
			// Pairs are joined with "or". For {a=5, b=7} the clause is (package='a' and
			// killTime='5') or (package='b' and killTime='7'), with the package names written into
			// the SQL text.
			if (i > 0) {
				where.append(" or (package='").append(pkgs.keyAt(i)).append("' and killTime='").append(pkgs.valueAt(i)).append("') ");
			} else {
				where.append("(package='").append(pkgs.keyAt(i)).append("' and killTime='").append(pkgs.valueAt(i)).append("')");
			}
		}
		String select_where = where.toString();
		// An empty map gives an empty clause, and the update is then skipped, because an empty
		// where clause would change bt on every row.
		if (!StringUtils.isEmpty(select_where)) {
			ContentValues value = new ContentValues();
			value.put("bt", action);
			db.getWritableDatabase().update(TABLE, value, select_where, null);
		}
	}

	public void setBkPower(double power) {
		this.bkPower = power;
	}

	public double getBkPower() {
		return this.bkPower;
	}

	public void setKillTime(long time) {
		this.killTime = time;
	}
	
	public long getKillTime() {
		return this.killTime;
	}
	
	public int getDisAuto() {
		return disAuto;
	}

	public void setDisAuto(int disAuto) {
		this.disAuto = disAuto;
	}
	
	public void setBt(String s) {
		this.bt = s;
	}

	public String getBt() {
		return this.bt;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String p) {
		this.packageName = p;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String t) {
		this.datetime = t;
	}

	/**
	 * 获取最近杀死的进程列表（和对应kill时间）
	 */
	protected static synchronized ArrayMap<String, Long> getLatestKilledPackages(SQLiteOpenHelper db) {
        SQLiteDatabase mDB = db.getReadableDatabase();
		Cursor cursor = null;
		ArrayMap<String, Long> pkgs = new ArrayMap<String, Long>();
		// killTime > 0 leaves out rows whose kill time stayed at the column default of 0.
		String where = "killTime>0 and bt='1'";
		cursor = mDB.query(TABLE,
								new String[] { "package", "killTime" }, where, null, null, null,
								null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
    			String name = cursor.getString(cursor.getColumnIndex("package"));
    			long kt = cursor.getLong(cursor.getColumnIndex("killTime"));
                // The map holds one kill time per package. When a package has several matching
                // rows, the last one read wins, and the query sets no order.
                pkgs.put(name, kt);
            }
		    cursor.close();
        }
		return pkgs;
	}
	
	protected static synchronized ArrayList<KillRecordEntry> getAllData(SQLiteOpenHelper db) {
        SQLiteDatabase mDB = db.getReadableDatabase();
		Cursor cursor = null;
		ArrayList<KillRecordEntry> result = new ArrayList<KillRecordEntry>();
		cursor = mDB.query(TABLE,
				null, null, null, null, null,
				null);
		while (cursor.moveToNext()) {
			KillRecordEntry entry = new KillRecordEntry();
			entry.parse(cursor);
			result.add(entry);
		}
		cursor.close();
		return result;
	}
	
	protected static synchronized void clearHistory(SQLiteOpenHelper db, long interval) {
		String nowAgo = String.valueOf(System.currentTimeMillis() - interval);
		// Rows with killTime 0 are also deleted, since 0 is below any positive cutoff. An interval
		// of 604800000 keeps only the last seven days.
		db.getWritableDatabase().execSQL("delete from " + TABLE + " where killTime <" + nowAgo);
	}

	protected static synchronized EngineExecInfo getStatisticsData(SQLiteOpenHelper db) {
		EngineExecInfo info = new EngineExecInfo();
		SQLiteDatabase dbInstance = db.getReadableDatabase();
		// All three queries count only rows killed within the last HISTORY_TIME.
		long sinceTime = System.currentTimeMillis() - HISTORY_TIME;
		final String WHERE_CLAUSE = "killTime > ?";
		final String[] WHERE_PARAM = { String.valueOf(sinceTime) };
		Cursor cursor = dbInstance.query(TABLE, new String[] { "count(distinct package) as pkgCount" },
				WHERE_CLAUSE, WHERE_PARAM, null, null, null);
		while (cursor.moveToNext()) {
			info.appCount = cursor.getInt(cursor.getColumnIndex("pkgCount"));
		}
		cursor.close();
		cursor = dbInstance.query(TABLE, new String[] { "count(*) as optTimes" }, WHERE_CLAUSE, WHERE_PARAM,
				null, null, null);
		while (cursor.moveToNext()) {
			info.optTimes = cursor.getInt(cursor.getColumnIndex("optTimes"));
		}
		cursor.close();
		cursor = dbInstance.query(TABLE, new String[] { "package", "count(*) as optTimes" }, WHERE_CLAUSE, WHERE_PARAM,
				"package", null, "optTimes desc");
		// The top list is capped at three packages ranked by row count. With one package in the
		// window both arrays have length one, and with none they are empty.
		int pkgCount = Math.min(cursor.getCount(), 3);
		int i = 0;
		info.topApk = new String[pkgCount];
		info.topApkOptTimes = new int[pkgCount];
		while (i < pkgCount && cursor.moveToNext()) {
			info.topApk[i] = cursor.getString(cursor.getColumnIndex("package"));
			info.topApkOptTimes[i] = cursor.getInt(cursor.getColumnIndex("optTimes"));
			i++;
		}
		cursor.close();
		return info;
	}
}
