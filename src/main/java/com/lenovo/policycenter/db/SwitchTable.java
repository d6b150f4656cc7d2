/*
 * Static helpers keep integer switches and a cloud version number in one key/value table, with
 * each row found by its switch_key text. Every write goes through updateCloudSettings, which
 * updates matching rows or inserts one when none exist, then notifies listeners through
 * PolicyProvider. Reads never throw: on a missing row or any exception they return a default,
 * which is 0 for switch values and row counts and -1 for the version. The database handle comes
 * from getDatabase on each call.
 */
package com.lenovo.policycenter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.policycenter.policy.PolicyProvider;
import com.zenderen.utils.log.LogUtil;

public class SwitchTable extends BaseTable {
  private final static String TAG = "SwitchTable";

  public static final String TABLE_NAME_SWITCH_DATA = "function_switch_tb";
  public static final String TABLE_SWITCH_COLUMN_KEY = "switch_key";
  public static final String TABLE_SWITCH_COLUMN_VALUE = "switch_value";
  public static final String TABLE_SWITCH_KEY_ACCELERATE = "accelerate_enabled";
  public static final String TABLE_SWITCH_KEY_AUTORUN = "autorun_enabled";
  public static final String TABLE_SWITCH_KEY_VALUE_VERSION = "cloud_version";
  public static final String TABLE_SWITCH_COLUMN_DESCRIPTION = "switch_value_discription";
  
  /**
   * "if not exists" lets this statement run on a database that already has the table; switch_key
   * has no unique constraint, so one row per key holds only because writes update before they
   * insert.
   */
  public static final String CREATE_SWITCH_TABLE = "create table if not exists " + TABLE_NAME_SWITCH_DATA + "(" +
      "_id integer primary key autoincrement," +
      TABLE_SWITCH_COLUMN_KEY + " varchar(64), " +
      TABLE_SWITCH_COLUMN_VALUE + " integer, " +
      TABLE_SWITCH_COLUMN_DESCRIPTION + " varchar(64) " +
      ");";

  /**
   * Returns the value column of the first row whose key matches, or 0 when there is no such row or
   * the query fails; a null key is matched as the text "null" through String.valueOf.
   */
  public static int getLastCloudValue(final Context context, String key) {
    int flag = 0;
    Cursor cursor = null;
    String selection = TABLE_SWITCH_COLUMN_KEY + " = ?";
    try {
      SQLiteDatabase database = getDatabase(context);
      cursor = database.query(TABLE_NAME_SWITCH_DATA, null, selection, new String[]{String.valueOf(key)}, null, null, null);
      LogUtil.d(TAG, "getLastCloudValue: cursor " + cursor.getColumnCount() + ", " + cursor.getCount());
      if (cursor != null && cursor.moveToFirst()) {
        flag = cursor.getInt(cursor.getColumnIndex(TABLE_SWITCH_COLUMN_VALUE));
        LogUtil.d(TAG, "getLastCloudValue: flag " + flag);
      }
    } catch (Exception e) {
      LogUtil.e(TAG, e.toString());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return flag;
  }

  /**
   * Update first, insert only when no row matched. Example: the first write of "autorun_enabled"
   * updates 0 rows, the insert succeeds and 1 is returned; a second write updates the existing row
   * and also returns 1. An exception skips the notification and returns 0.
   */
  private static int updateCloudSettings(final Context context, ContentValues values, String key) {
    int affectedRow = 0;

    try {
      final SQLiteDatabase database = getDatabase(context);

      affectedRow = database.update(
          TABLE_NAME_SWITCH_DATA,
          values,
          TABLE_SWITCH_COLUMN_KEY + " = ?",
          new String[]{String.valueOf(key)}
      );

      // No existing row for this key: insert a new one
      if (affectedRow == 0) {
        // insert returns the new row id, or -1 when it fails, so any id of 0 or above counts as
        // one affected row.
        if (database.insert(TABLE_NAME_SWITCH_DATA, null, values) >= 0) {
          affectedRow = 1;
        }
      }

      LogUtil.d(TAG, "updateCloudSettings affectedRow = " + affectedRow);
      // Sent after both the update path and the insert path, even if the insert failed, but not
      // when an exception was thrown.
      PolicyProvider.notifySwitchChange(context.getContentResolver());
    } catch (Exception e) {
      LogUtil.e(TAG, e.toString());
    }

    return affectedRow;
  }

  /**
   * -1 means no version row exists yet or the query failed; the value is read as a long because
   * saveCloudVersion stores a long in the integer column.
   */
  public static long loadLastCloudVersion(final Context context) {
    long version = -1;
    Cursor cursor = null;

    try {
      final SQLiteDatabase database = getDatabase(context);
      cursor = database.query(
          TABLE_NAME_SWITCH_DATA,
          null,
          TABLE_SWITCH_COLUMN_KEY + "='" + TABLE_SWITCH_KEY_VALUE_VERSION + "'",
          null,
          null,
          null,
          null
      );

      if (cursor != null && cursor.moveToFirst()) {
        version = cursor.getLong(cursor.getColumnIndex(TABLE_SWITCH_COLUMN_VALUE));
        LogUtil.d(TAG, "loadLastCloudVersion: " + version);
      }
    } catch (Exception e) {
      LogUtil.e(TAG, e.toString());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return version;
  }

  /**
   * Counts every row in the table, including the version row, and gives 0 when the query fails.
   */
  public static int getRowCount(final Context context) {
    int rowCount = 0;
    Cursor cursor = null;
    try {
      final SQLiteDatabase database = getDatabase(context);
      cursor = database.query(
          TABLE_NAME_SWITCH_DATA,
          null,
          null,
          null,
          null,
          null,
          null
      );

      if (cursor != null) {
        rowCount = cursor.getCount();
        LogUtil.d(TAG, "getRowCount: " + rowCount);
      }
    } catch (Exception e) {
      LogUtil.e(TAG, e.toString());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return rowCount;
  }

  /**
   * The version shares the table with the switches under its own fixed key, so it goes through the
   * same update-or-insert path and triggers the same change notification.
   */
  public static void saveCloudVersion(final Context context, long version) {
    ContentValues values = new ContentValues();
    values.put(TABLE_SWITCH_COLUMN_KEY, TABLE_SWITCH_KEY_VALUE_VERSION);
    values.put(TABLE_SWITCH_COLUMN_VALUE, version);
    updateCloudSettings(context, values, TABLE_SWITCH_KEY_VALUE_VERSION);
  }

  public static void updateCloudValue(final Context context, String key, int enableValue) {

    LogUtil.d(TAG, "updateCloudValue: " + key + ", enable: " + enableValue);

    ContentValues values = new ContentValues();
    values.put(TABLE_SWITCH_COLUMN_KEY, key);
    values.put(TABLE_SWITCH_COLUMN_VALUE, enableValue);
    updateCloudSettings(context, values, key);
  }
}
