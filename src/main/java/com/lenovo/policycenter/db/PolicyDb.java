/*
 * Wraps one SQLite database as a process-wide singleton and routes calls to three table helpers,
 * which are created in the constructor and build their tables in onCreate. Most reads and writes
 * go to the avatar table helper, keyed by a collection or type name. Lists read through getCache
 * are kept per type in cacheData, and every write to the avatar table clears that map so the next
 * read reloads from the database. closeDB closes the helper and drops the singleton, and the next
 * getInstance opens a new one.
 */
package com.lenovo.policycenter.db;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lenovo.policycenter.utils.PolicyLog;
import com.lenovo.policycenter.utils.StringUtils;
import com.lenovo.policycenter.utils.ThrowReport;
import com.lenovo.policycenter.utils.cache.FastCache;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolicyDb extends SQLiteOpenHelper {
    /**
     * Set lazily by getInstance and cleared by closeDB, so a call after closeDB builds and opens a
     * fresh helper.
     */
    private static PolicyDb mInstance = null;
    private PgEngineRecordImpl engineRecordDbImpl;
    private PgCommonLogImpl commonLogTableImpl;
    public static final String DATABASE_NAME = "policycenter001.db";
    public static final int DATABASE_VERSION = 1;
    private PgAvatarImpl powerGuardImpl;
    /**
     * Maps a type name such as "config" to the list last read for it; filled only by getCache,
     * emptied by resetCache, and both lock this helper.
     */
    private HashMap<String, ArrayList<PgAvatarEntity>> cacheData = new HashMap<
            String, ArrayList<PgAvatarEntity>>();

    /**
     * Keeps the application context rather than the caller's, so the long-lived singleton does not
     * hold on to a shorter-lived context.
     */
    public final static synchronized PolicyDb getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PolicyDb(context.getApplicationContext());
        }

        return mInstance;
    }

    /**
     * Each table helper is built once here and reused for every query and for table creation.
     */
    private PolicyDb(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.engineRecordDbImpl = new PgEngineRecordImpl(5);
        this.commonLogTableImpl = new PgCommonLogImpl(2);
        this.powerGuardImpl = new PgAvatarImpl(0);
    }

    /**
     * Runs only when the database file has no tables yet; the three CREATE statements come from
     * the helpers, so the schema lives in them.
     */
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL(this.powerGuardImpl.getCreateTable());
        db.execSQL(this.engineRecordDbImpl.getCreateTable());
        db.execSQL(this.commonLogTableImpl.getCreateTable());
    }

    /**
     * Clearing the cache right after the delete keeps getCache from returning rows that are no
     * longer stored.
     */
    public void dataRevert() {
        this.powerGuardImpl.clearAllRecord(this);
        this.resetCache();
    }

    /**
     * Both the local per-type cache and FastCache are cleared after the replace so later reads see
     * the new key.
     */
    public void fullReplaceKey(final String uiType, final String key, final String... uiList) {
        this.powerGuardImpl.fullReplaceKey(this, uiType, key, uiList);
        this.resetCache();
        FastCache.clearCache();
    }

    public synchronized void changeSystemList(final String key, final String value) {
        this.powerGuardImpl.replaceKeyValue(this, key, "uiSystemAppList", value);
        this.resetCache();
        FastCache.clearCache();
    }

    /**
     * Unlike changeSystemList, this clears only the local per-type cache and leaves FastCache as
     * it is.
     */
    public void changeWhiteList(final String key, final String value) {
        this.powerGuardImpl.replaceKeyValue(this, key, "uiWhiteList", value);
        this.resetCache();
    }

    public ArrayList<PgAvatarEntity> getMarkedSystemAppList() {
        return this.getMergeList("systemAppList", "uiSystemAppList");
    }

    public ArrayList<PgAvatarEntity> getUISystemAppList() {
        return this.powerGuardImpl.getAllKeysData(this, "uiSystemAppList");
    }

    public ArrayList<PgAvatarEntity> getWhiteList() {
        return this.getMergeList("whiteList", "uiWhiteList");
    }

    /**
     * Linear scan of the cached "config" list; the first entry whose key matches wins, and expect
     * comes back when none matches, including on an empty list.
     */
    public String getOnlineParam(final String key, final String expect) {
        final ArrayList<PgAvatarEntity> entityList = this.getCache("config");
        for (int i = 0; i < entityList.size(); ++i) {
            if (StringUtils.equals(entityList.get(i).getKey(), key)) {
                return entityList.get(i).getValue();
            }
        }

        return expect;
    }

    /**
     * Same scan as the string overload, but it returns the whole entity and null when no key
     * matches.
     */
    public PgAvatarEntity getOnlineParam(final String pkg) {
        final ArrayList<PgAvatarEntity> entityList = this.getCache("config");
        for (int i = 0; i < entityList.size(); ++i) {
            if (StringUtils.equals(entityList.get(i).getKey(), pkg)) {
                return entityList.get(i);
            }
        }

        return null;
    }

    /**
     * Result is listB with every entry of listA whose package is not already in listB appended.
     * Example: A holds packages x and y, B holds y and z; y is skipped, x is added, giving y, z,
     * x, with B's entry kept for y.
     */
    public ArrayList<PgAvatarEntity> getMergeList(final String collectionA, final String collectionB) {
        boolean contains = false;
        final ArrayList<PgAvatarEntity> listA = this.powerGuardImpl.getAllKeysData(this, collectionA);
        final ArrayList<PgAvatarEntity> listB = this.powerGuardImpl.getAllKeysData(this, collectionB);

        for (int i = 0; i < listA.size(); ++i) {
            for (int j = 0; j < listB.size(); ++j) {
                if (StringUtils.equals(listA.get(i).getPkg(), listB.get(j).getPkg())) {
                    contains = true;
                    break;
                }
            }

            // contains is reset after each match so the next entry of listA starts unmatched.
            if (!contains) {
                listB.add(listA.get(i));
            } else {
                contains = false;
            }
        }

        return listB;
    }

    /**
     * One line per row: "uid  pkg  key  value  value2". The uid is left out when the package is
     * not installed. The line is marked "stoped" when the package is missing or FLAG_STOPPED is set
     * in its flags.
     */
    public String dump(final Context context) {
        final ArrayList<PgAvatarEntity> list = this.powerGuardImpl.getAllData(this);
        final StringBuffer sb = new StringBuffer();

        for (int i = 0; i < list.size(); ++i) {
            try {
                final int uid = context.getPackageManager().getApplicationInfo(list.get(i).getPkg(), 0).uid;
                sb.append(uid);
                sb.append("  ");
            } catch (final PackageManager.NameNotFoundException e2) {
                PolicyLog.e(e2);
            }

            sb.append(list.get(i).getPkg());
            sb.append("  ");
            sb.append(list.get(i).getKey());
            sb.append("  ");
            sb.append(list.get(i).getValue());
            sb.append("  ");
            sb.append(list.get(i).getValue2());
            // Starts false, so a package that cannot be found is also reported as stopped.
            boolean flag = false;

            try {
                flag = (context.getPackageManager().getApplicationInfo(list.get(i).getPkg(), 0).flags & ApplicationInfo.FLAG_STOPPED) == 0;
            } catch (final PackageManager.NameNotFoundException e4) {
            }

            if (!flag) {
                sb.append("   ++++++   stoped");
            }

            sb.append("\n");
        }

        return sb.toString();
    }

    /**
     * On the first call for a type, the list is loaded from the avatar table and stored; later
     * calls return that same list object until a write clears the cache.
     */
    public synchronized ArrayList<PgAvatarEntity> getCache(final String uiType) {
        ArrayList<PgAvatarEntity> entityList = this.cacheData.get(uiType);

        if (entityList == null) {
            entityList = this.powerGuardImpl.getAllPkgsData(this, uiType);
            this.cacheData.put(uiType, entityList);
        }

        return entityList;
    }

    private synchronized void resetCache() {
        this.cacheData.clear();
    }

    public String getKDT() {
        return this.powerGuardImpl.getRequest(this);
    }

    /**
     * The payload must be a JSON array; the cache is cleared before parsing, so even a payload
     * that fails to parse drops all cached lists.
     */
    public synchronized void updateKVWithtype(final String payload) {
        try {
            this.resetCache();
            final JSONArray data = new JSONArray(payload);
            this.powerGuardImpl.fastInsertKVJsonType(this, data);
        } catch (JSONException e) {
            ThrowReport.report(e);
        }
    }

    /**
     * Expects an object with a "date" string and a "data" array; "date" is read first, so if it is
     * missing, nothing is inserted and the fallback is returned.
     */
    public synchronized String updateKV(final String payload) {
        try {
            this.resetCache();
            final JSONObject jsonObject = new JSONObject(payload);
            final String date = jsonObject.getString("date");
            this.powerGuardImpl.fastInsertKVJson(this, jsonObject.getJSONArray("data"));
            return date;
        } catch (JSONException e) {
            ThrowReport.report(e);
            // Fixed value returned whenever parsing or field lookup throws, so callers always get
            // a date-shaped string.
            return "20010101121212";
        }
    }

    public ArrayList<PgAvatarEntity> getAllTypes() {
        return this.powerGuardImpl.getAllKeysData(this, "appType");
    }

    public ArrayList<PgEngineRecordEntity> getProtected() {
        return this.engineRecordDbImpl.getProtected(this);
    }

    public void addProtected(final ArrayList<PgEngineRecordEntity> records) {
        this.engineRecordDbImpl.addRecords(this, records);
    }

    public void clearEngineRecord() {
        this.engineRecordDbImpl.clearAllRecord(this);
    }

    public void addCommonLog(final String logName, final String logContent) {
        final ArrayList<PgCommonLogEntity> logs = new ArrayList<PgCommonLogEntity>(1);
        final PgCommonLogEntity log = new PgCommonLogEntity();
        log.setKey(logName);
        log.setValue(logContent);
        logs.add(log);
        this.commonLogTableImpl.addLog(this, logs);
    }

    public ArrayList<PgCommonLogEntity> getAllCommonLogs(final String logName) {
        return this.commonLogTableImpl.getAllLogs(this, logName);
    }

    /**
     * With DATABASE_VERSION at 1 nothing runs here; raising the version without adding steps
     * leaves the existing tables unchanged.
     */
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    /**
     * Locks the class rather than the instance; after it runs, getInstance creates and reopens a
     * new helper.
     */
    public static synchronized void closeDB() {
        if (mInstance != null) {
            mInstance.close();
            mInstance = null;
        }
    }
}
