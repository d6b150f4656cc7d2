/*
 * Loads cleaning intervals and limits once from a properties file in the raw resources and serves
 * them as milliseconds. The single instance is created on the first getInstance call, and its
 * constructor reads each key; any value it fails to read keeps its built-in default.
 * setUrlIniParam can overwrite one value at run time and shows the resulting settings in a toast.
 * Interval fields are stored in minutes, except the trace interval in days, and the getters scale
 * them on every call.
 */
package com.lenovo.safecenter.cleanmanager.utils;

import android.content.Context;
import android.widget.Toast;

import com.lenovo.safecenter.cleanmanager.ResUtil;
import com.zenderen.utils.log.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CleanConfigManager {
    private final static String TAG = "CleanConfigManager";
    private static CleanConfigManager mInstance;
    private Context mContext = null;
    /**
     * Minutes-to-milliseconds factor of 60,000. Because it is a long, products such as 1440 *
     * 60,000 are computed in long arithmetic and cannot overflow int.
     */
    private long MinTOMill = 1 * 60 * 1000;
    private static final String NOT_DELETE_INTERVAL_STRING = "not_delete_interval";
    private static final String FULL_SCAN_INTERVAL_STRING = "full_scan_interval";
    private static final String AUTO_CLEAN_INTERVAL_STRING = "auto_clean_interval";
    private static final String AUTO_MANUAL_CLEAN_INTERVAL_STRING = "auto_manual_clean_interval";
    private static final String SCREEN_LOCK_AUTO_CLEAN_WAIT_TIME_STRING = "screen_lock_auto_clean_wait_time";
    private static final String MAX_OPERATION_CAPACITY_STRING = "max_operation_push_to_db";
    private static final String CLEANMGR_SOFTWARE_DATE = "soft_release_date";
    private static final String CLEANMGR_AUTO_TRACE = "trace_interval";
    /**
     * Defaults are in minutes, except the capacity, which is a count, and the trace interval,
     * which is in days. They stay in force for any key the properties file fails to supply.
     */
    private int NOT_DELETE_INTERVAL = 120;
    private int SCREEN_LOCK_AUTO_CLEAN_WAIT_TIME = 1;
    private int FULL_SCAN_INTERVAL = 24 * 60;
    private int AUTO_CLEAN_INTERVAL = 60;
    private int AUTO_MANUAL_CLEAN_INTERVAL = 480;
    private int MAX_OPERATION_CAPACITY = 5;
    private int AUTO_TARCE_INTERVA = 7;

    private CleanConfigManager() {
        // If this returns null, the resource lookup below throws and the catch leaves every
        // default in place.
        mContext = ServiceContext.getContext();
        LogUtil.d(TAG, "CleanConfigManager mContext=" + mContext);
        InputStream inputStream = null;
        Properties p = new Properties();
        try {
            inputStream = mContext.getResources().openRawResource(
                    ResUtil.getResourceId(mContext, "raw", "url"));

            p.load(inputStream);

            // Keys are parsed in this order inside one try. A missing key makes parseInt throw on
            // null, so that field and every later one keep their defaults while the earlier ones
            // keep their parsed values.
            NOT_DELETE_INTERVAL = Integer.parseInt(p
                    .getProperty(NOT_DELETE_INTERVAL_STRING));
            FULL_SCAN_INTERVAL = Integer.parseInt(p
                    .getProperty(FULL_SCAN_INTERVAL_STRING));
            AUTO_CLEAN_INTERVAL = Integer.parseInt(p
                    .getProperty(AUTO_CLEAN_INTERVAL_STRING));
            AUTO_MANUAL_CLEAN_INTERVAL = Integer.parseInt(p
                    .getProperty(AUTO_MANUAL_CLEAN_INTERVAL_STRING));
            SCREEN_LOCK_AUTO_CLEAN_WAIT_TIME = Integer.parseInt(p
                    .getProperty(SCREEN_LOCK_AUTO_CLEAN_WAIT_TIME_STRING));
            MAX_OPERATION_CAPACITY = Integer.parseInt(p
                    .getProperty(MAX_OPERATION_CAPACITY_STRING));
            // The release date is read only for the log line below.
            String mDate = p
                	.getProperty(CLEANMGR_SOFTWARE_DATE);
            AUTO_TARCE_INTERVA = Integer.parseInt(p
                    .getProperty(CLEANMGR_AUTO_TRACE));

            LogUtil.d(TAG, "SCREEN_LOCK_AUTO_CLEAN_WAIT_TIME="
                    + SCREEN_LOCK_AUTO_CLEAN_WAIT_TIME);
            LogUtil.d(TAG, "AUTO_MANUAL_CLEAN_INTERVAL="
                    + AUTO_MANUAL_CLEAN_INTERVAL);
            LogUtil.d(TAG, "AUTO_CLEAN_INTERVAL=" + AUTO_CLEAN_INTERVAL);
            LogUtil.d(TAG, "FULL_SCAN_INTERVAL=" + FULL_SCAN_INTERVAL);
            LogUtil.d(TAG, "NOT_DELETE_INTERVAL=" + NOT_DELETE_INTERVAL);
            LogUtil.d(TAG, "MAX_OPERATION_CAPACITY=" + MAX_OPERATION_CAPACITY);
            LogUtil.de(mContext, "cleanmgr_scanner", "current cleanmgr release date  = " + mDate);
            
        } catch (Exception e) {
            LogUtil.e(TAG, "e=" + e);
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Lazily creates the single instance under the class lock, so the properties file is read at
     * most once per process.
     */
    public synchronized static CleanConfigManager getInstance() {
        if (mInstance == null) {
            mInstance = new CleanConfigManager();
        }

        return mInstance;
    }

    /**
     * Keys 1 to 7 select, in order: lock wait, manual interval, auto interval, full scan interval,
     * not-delete interval, capacity and trace interval. Any other key changes nothing but still
     * produces the toast. Values use the same units as the defaults: minutes for keys 1 to 5 and
     * days for key 7. Toast.makeText needs a thread with a Looper, normally the main thread.
     */
    public void setUrlIniParam(Context context, int value, int key) {
        LogUtil.d(TAG, "setUrlIniParam mContext=" + context + ",key =" + key);
        switch (key) {
        case 1:
            SCREEN_LOCK_AUTO_CLEAN_WAIT_TIME = value;
            break;

        case 2:
            AUTO_MANUAL_CLEAN_INTERVAL = value;
            break;

        case 3:
            AUTO_CLEAN_INTERVAL = value;
            break;

        case 4:
            FULL_SCAN_INTERVAL = value;
            break;

        case 5:
            NOT_DELETE_INTERVAL = value;
            break;

        case 6:
            MAX_OPERATION_CAPACITY = value;
            break;

        case 7:
            AUTO_TARCE_INTERVA = value;

        default:
            break;
        }
        String report = "LOCK=" + getSCREEN_LOCK_AUTO_CLEAN_WAIT_TIME()
                + ",MANUAL=" + getAUTO_MANUAL_CLEAN_INTERVAL() + ",AUTO="
                + getAUTO_CLEAN_INTERVAL() + ",FULL="
                + getFULL_SCAN_INTERVAL() + ",NOT=" + getNOT_DELETE_INTERVAL()
                + ",MAX=" + getMAX_OPERATION_CAPACITY();
        Toast.makeText(context, report, Toast.LENGTH_LONG).show();
        LogUtil.d(TAG, "log setUrlIniParam " + report);
    }

    /**
     * Converts minutes to milliseconds; for example, the default 120 gives 120 * 60,000 =
     * 7,200,000.
     */
    public long getNOT_DELETE_INTERVAL() {
        return NOT_DELETE_INTERVAL * MinTOMill;
    }

    public long getFULL_SCAN_INTERVAL() {
        return FULL_SCAN_INTERVAL * MinTOMill;
    }

    public long getAUTO_CLEAN_INTERVAL() {
        return AUTO_CLEAN_INTERVAL * MinTOMill;
    }

    public long getAUTO_MANUAL_CLEAN_INTERVAL() {
        return AUTO_MANUAL_CLEAN_INTERVAL * MinTOMill;
    }

    public long getSCREEN_LOCK_AUTO_CLEAN_WAIT_TIME() {
        return SCREEN_LOCK_AUTO_CLEAN_WAIT_TIME * MinTOMill;
    }
    
    /**
     * Returned as a plain count, not scaled.
     */
    public long getMAX_OPERATION_CAPACITY() {
        return MAX_OPERATION_CAPACITY;
    }
    
    /**
     * Converts days to milliseconds in long arithmetic; for example, the default 7 gives 7 *
     * 86,400,000 = 604,800,000.
     */
    public long getAUTO_TARCE_INTERVA() {
    	return AUTO_TARCE_INTERVA * 24L * 60 * 60 * 1000;
    }
    
}
