/*
 * Stores (module, package) pairs in a database table, where module is one of the
 * TABLE_KEY_MODULE_* keys declared here. Callers can insert one pair, count all rows, or delete
 * every row; the database comes from the inherited getDatabase(context). Insert and clear notify
 * the PolicyProvider switch-change observers through the content resolver. Every database
 * exception is caught and logged, never rethrown.
 */
package com.lenovo.policycenter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lenovo.policycenter.policy.PolicyProvider;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.storage.PathUtils;

public class WhiteListTable extends BaseTable{
    final private static String TAG = "WhiteListTable";
    
    public static final String TABLE_NAME = "white_list_tb";
    public static final String TABLE_COLUMN_MODULE = "module";
    public static final String TABLE_COLUMN_PKG = "pkg_name";
    public static final String TABLE_COLUMN_DESCRIPTION = "discription";
    /**
     * The composite primary key on (module, pkg_name) makes a repeated pair fail to insert. _id is
     * a plain integer column and is never set here, and neither is the description column.
     */
    public static final String CREATE_SWITCH_TABLE = "create table if not exists " + TABLE_NAME
            + "(_id integer" +
            ", " + TABLE_COLUMN_MODULE +" varchar(64)" + 
            ", " + TABLE_COLUMN_PKG + " varchar(256)" + 
            ", " + TABLE_COLUMN_DESCRIPTION + " varchar(64)" + 
            ", primary key(" + TABLE_COLUMN_MODULE + 
            ", " + TABLE_COLUMN_PKG +")" + ");";

    
    public static final String TABLE_KEY_MODULE_ENABLE_NETWORK = "system_whitelist";
    public static final String TABLE_KEY_MODULE_ACCLERATE_CLEAN_PARAMETERS = "accelerate_background_clean_parameters";
    public static final String TABLE_KEY_MODULE_ACCLERATE_BACKGROUND_PROTECT_GAME = "accelerate_background_protect_games";
    public static final String TABLE_KEY_MODULE_SAFEPAY_DPM_PKG = "safepay_dpm_pkg";
    //电量百宝箱
    public static final String TABLE_KEY_MODULE_STANDBY = "standby";
    public static final String TABLE_KEY_MODULE_DOZE = "doze";
    public static final String TABLE_KEY_MODULE_POWER = "power";
    //流量卫士
    public static final String TABLE_KEY_MODULE_DATAUSAGE = "datausage";
    public static final String TABLE_KEY_MODULE_DATAUSAGE_PARAM = "datausage_param";
    //锁屏数据，应用锁等参数
    public static final String TABLE_KEY_MODULE_APPLICTION_LOCK = "application_lock_blacklist";
    public static final String TABLE_KEY_MODULE_LOCKSCREEN_DATA = "lockscren_blacklist";

    public static final String TABLE_KEY_MODULE_ACCLERATE_HEADPART_GAME = "accelerate_headpart_games";
    //清理垃圾
    public static final String TABLE_KEY_MODULE_DISK_CLEAN = "disk_clean";


    /**
     * Returns 1 when insert reports a row id of 0 or more, and 0 when it returns -1 or throws. A
     * duplicate (module, pkg) pair yields -1 and therefore 0. Observers are notified whenever
     * insert returns without throwing, even when it returned -1.
     */
    private static int updateTable(Context context, ContentValues cont){
        int ret = 0 ;

        try {
            long row = getDatabase(context).insert(TABLE_NAME, null, cont);
            ret = (row >= 0?1:0);
            LogUtil.d(TAG, "updateTable affectedRow = " + ret + ", " + row);
            PolicyProvider.notifySwitchChange(context.getContentResolver());
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        }
        return ret;
    }
    
    /**
     * Counts rows by querying the whole table and reading getCount. It returns 0 if the query
     * throws, and the finally block closes the cursor either way.
     */
    public static int  getRowCount(Context context) {
        int ret = 0;

        Cursor cursor = null;
        try {
            cursor = getDatabase(context).query(TABLE_NAME, null, null, null,
                    null, null, null);
            if (cursor != null) {
                ret = cursor.getCount();
                LogUtil.d(TAG, "getRowCount: " + ret);
            }

        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }
    
    public static void  addWhiteList(Context context, String module, String pkg) {
        LogUtil.d(TAG, "addWhiteList: " + module + ", pkg: " + pkg);

        ContentValues cv = new ContentValues();
        // Module and package are stored only after passing through PathUtils.filter.
        cv.put(TABLE_COLUMN_MODULE, PathUtils.filter(module));
        cv.put(TABLE_COLUMN_PKG, PathUtils.filter(pkg));
        
        // The 0/1 result from updateTable is dropped, so callers cannot tell a new pair from a
        // duplicate.
        updateTable(context, cv);
    }

    /**
     * Deletes every row; observers are notified only if the delete did not throw.
     */
    public static void ClearWhiteList(Context context) {
        try { 
            getDatabase(context).delete(TABLE_NAME, null, null);
            PolicyProvider.notifySwitchChange(context.getContentResolver());
            
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        }
    }
}
