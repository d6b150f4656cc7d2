/*
 * Keeps a table of available app updates, one row per package name, in a content provider at
 * Updatable.CONTENT_URI, and converts its rows to and from UpdateInfo objects. A single
 * process-wide instance is built from the Application context. Every read and write goes through
 * its ContentResolver inside one shared lock, so the query-then-write in insertOrUpdate cannot
 * interleave with another caller's read or delete on this instance. Column names are spelled out
 * both in toContentValues and in getUpdatableInfos, so a column change must be made in both
 * places.
 */
package com.lenovo.safepay.appstore.download;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class UpdatableManager {
    private static final String TAG = UpdatableManager.class.getSimpleName();
    private static final boolean DEBUG = true;

    private Context appContext = null;
    private static volatile UpdatableManager sInstance = null;
    private ContentResolver contentResolver;
    /**
     * Guards every provider access made through this instance; the private do...Locked helpers
     * assume the caller already holds it.
     */
    private Object lock = new Object();

    private UpdatableManager(Context context) {
        appContext = context;
        contentResolver = context.getContentResolver();
    }

    /**
     * The Application check applies only while no instance exists: a non-Application or null
     * context is logged and yields null. Once created, the same instance is returned for any
     * context.
     */
    public static UpdatableManager getInstance(Context context) {
        if (sInstance == null) {
            if (!(context instanceof Application)) {
                LogUtil.e(TAG, "getInstance must pass Application for parameter context!");
                return null;
            }
            // Double-checked locking on the class, with the volatile field, gives one instance
            // even when threads race on the first call.
            synchronized (UpdatableManager.class) {
                if (sInstance == null) {
                    sInstance = new UpdatableManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * One row of the updates table; empty strings and zeros are the defaults for any field a
     * caller leaves unset.
     */
    public static class UpdateInfo {
        public String pkgName = "";
        public String appName = "";
        public int verCode = 0;
        public String verName = "";
        public long apkSize = 0;
        public String notes = "";

        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put("up_pkgname", pkgName);
            values.put("up_appname", appName);
            values.put("up_versioncode", verCode);
            values.put("up_versionname", verName);
            values.put("up_size", apkSize);
            values.put("up_notes", notes);

            return values;
        }

        @Override
        public String toString() {
            return "UpdateInfo{" +
                    "pkgName='" + pkgName + '\'' +
                    ", appName='" + appName + '\'' +
                    ", verCode=" + verCode +
                    ", verName='" + verName + '\'' +
                    ", apkSize=" + apkSize +
                    ", notes='" + notes + '\'' +
                    '}';
        }
    }

    /**
     * Returns a new list, empty when the query yields no cursor or no rows; rows keep the order
     * the provider returns them in.
     */
    public List<UpdateInfo> getUpdatableInfos() {
        if (DEBUG) {
            LogUtil.d(TAG, "getUpdatableInfos");
        }

        List<UpdateInfo> infos = new ArrayList<>();
        synchronized (lock) {
            Cursor cursor = contentResolver.query(Updatable.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    UpdateInfo info = new UpdateInfo();
                    info.pkgName = ProviderUtil.getString(cursor, "up_pkgname");
                    info.appName = ProviderUtil.getString(cursor, "up_appname");
                    info.verCode = ProviderUtil.getInt(cursor, "up_versioncode");
                    info.verName = ProviderUtil.getString(cursor, "up_versionname");
                    info.apkSize = ProviderUtil.getLong(cursor, "up_size");
                    info.notes = ProviderUtil.getString(cursor, "up_notes");
                    infos.add(info);
                }
                cursor.close();
            }
        }

        return infos;
    }

    /**
     * Upserts each item keyed by package name. An item with an empty name is logged and skipped,
     * and an exception on one item is printed while the loop moves on. The result adds 1 per
     * successful insert plus the rows reported by each update. For example, three items (one with
     * an empty name, one new, one already stored once) give 0 + 1 + 1 = 2.
     */
    public int insertOrUpdate(List<UpdateInfo> updateInfoList) {
        if (DEBUG) {
            LogUtil.d(TAG, "insertOrUpdate");
        }

        int retCount = 0;

        synchronized (lock) {
            for (UpdateInfo info : updateInfoList) {
                Cursor cursor = null;

                try {
                    if (TextUtils.isEmpty(info.pkgName)) {
                        LogUtil.e(TAG, "insertOrUpdate, ignore info = " + info);
                        continue;
                    }

                    ContentValues values = info.toContentValues();
                    cursor = contentResolver.query(Updatable.CONTENT_URI, new String[]{"up_pkgname"},
                            "up_pkgname=?", new String[]{info.pkgName}, null);
                    // A null cursor is treated as "no row", so the item is inserted.
                    retCount += (cursor == null || cursor.getCount() == 0) ? doInsertLocked(values) : doUpdateLocked(values, info.pkgName);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        return retCount;
    }

    private int doInsertLocked(ContentValues values) {
        if (DEBUG) {
            LogUtil.d(TAG, "doInsertLocked");
        }

        // Counts 1 when the provider returns a row URI and 0 when it returns null.
        return contentResolver.insert(Updatable.CONTENT_URI, values) == null ? 0 : 1;
    }

    private int doUpdateLocked(ContentValues values, String pkgName) {
        if (DEBUG) {
            LogUtil.d(TAG, "doUpdateLocked");
        }

        // Returns the provider's count of affected rows for this package name.
        return contentResolver.update(Updatable.CONTENT_URI, values,
                "up_pkgname=?", new String[]{pkgName});
    }

    public int delete(String pkgName) {
        if (DEBUG) {
            LogUtil.d(TAG, "delete");
        }

        synchronized (lock) {
            return contentResolver.delete(Updatable.CONTENT_URI, "up_pkgname=?", new String[]{pkgName});
        }
    }

    /**
     * Passing no selection clears the whole table; returns the number of rows removed.
     */
    public int deleteAll() {
        if (DEBUG) {
            LogUtil.d(TAG, "delete");
        }

        synchronized (lock) {
            return contentResolver.delete(Updatable.CONTENT_URI, null, null);
        }
    }
}
