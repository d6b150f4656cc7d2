/*
 * Takes snapshots around a night-doze period. addEnterEvent records the time, battery level,
 * wakelocks, per-package DumpAlarm counts and a radio-state summary. addExitEvent classifies why
 * doze ended and compares the battery level and alarm counts with those snapshots. The singleton
 * carries mEnterTime, mEnterLevel and mAlarmMap between the two calls, so addEnterEvent must run
 * first. A restricted ObjectInputStream reads the stored enter map back.
 */
package com.lenovo.powercenter.deviceidle;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.lenovo.policycenter.profile.battery.BatteryStatusMonitor;
import com.lenovo.policycenter.utils.SystemTool;
import com.lenovo.policycenter.utils.ThrowReport;
import com.lenovo.policycenter.utils.dump.DumpAlarm;
import com.lenovo.policycenter.utils.dump.DumpPower;
import com.lenovo.policycenter.utils.dump.WakelockRecord;
import com.zenderen.utils.AnalyticsTracker.ZenderenAnalyticsTracker;
import com.zenderen.utils.log.LogUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Records night-doze enter and exit statistics and sends them through ZenderenAnalyticsTracker.
 * Enter data is kept in a private file and sent only with the matching exit. All public methods
 * swallow exceptions.
 */
public class ZuiDozeAvatar {
    private static final String TAG = "ZuiDozeAvatar";
    private static final String AVATAR_CATEGORY_NDOZE = "SQ_NDOZE_DATA";
    private static final String AVATAR_NDOZE_ACTION_ENTER = "SQ_NDOZE_ENTER";
    private static final String AVATAR_NDOZE_ACTION_EXIT = "SQ_NDOZE_EXIT";
    private static final String AVATAR_NDOZE_ACTION_CLEARLIST = "SQ_NDOZE_CLEARLIST";
    private static final String AVATAR_NDOZE_ITEM_SYSTEM_INFO = "SQ_NDOZE_SYSTEM_INFO";
    private static final String AVATAR_NDOZE_ACTION_EXIT_ERROR = "SQ_NDOZE_EXIT_ERROR";
    private static final String AVATAR_STR_DIVIDER = ",";
    private static final String AVATAR_STR_INDICATOR = ":";
    private static final String KEY_TIMESTAMP = "timestamp";

    private static ZuiDozeAvatar mInstance = new ZuiDozeAvatar();
    /**
     * -1 means the SIM slots have not been counted yet; getSignal counts them once and never
     * again, so later SIM changes are not reflected.
     */
    private static int mSimReadyCount = -1;

    private WifiManager mWifiManager;
    private BluetoothAdapter mBluetoothAdapter;
    private ConnectivityManager mConnectivityManager;
    private LocationManager mLocationManager;
    private TelephonyManager mTelephonyManager;
    private PhoneStateListener mPhoneStateListener = null;
    private long mEnterTime = 0L;
    /**
     * Last dBm value delivered to the phone-state listener; it stays 0 until the first callback,
     * so the first system-info string can report 0.
     */
    private int mSignalLength = 0;
    /**
     * Zero doubles as "no enter recorded": addExitEvent then takes its error branch, and resets
     * this to 0 after a full report.
     */
    private int mEnterLevel = 0;
    private HashMap<String, Integer> mAlarmMap = new HashMap<>();
    private static final String FILE_NZODE_ENTER_EVENT_RECORD = "zui_ndoze_last_enter_record.serializable";

    public static ZuiDozeAvatar getInstance() {
        return mInstance;
    }

    public void addEnterEvent(Context ctx) {
        try {
            mEnterTime = System.currentTimeMillis();
            BatteryStatusMonitor mMonitor = new BatteryStatusMonitor();
            mMonitor.updateBattery(ctx);
            mEnterLevel = mMonitor.getLevel();
            LogUtil.w(TAG, "Enter NDoze on " + mEnterLevel);
            HashMap<String, String> params = new HashMap<>();
            params.put(KEY_TIMESTAMP, String.valueOf(mEnterTime));
            params.put("ENTER_LEVEL", mEnterLevel + "");
            ArrayList<WakelockRecord> wakelocks = DumpPower.dump(ctx);
            if (wakelocks != null) {
                StringBuilder l = new StringBuilder();
                for (WakelockRecord record : wakelocks
                        ) {
                    // Each record becomes "uid:source," so two records give, for example,
                    // "1000:a,1001:b," with a trailing comma.
                    l.append(record.uid + AVATAR_STR_INDICATOR + record.source + AVATAR_STR_DIVIDER);
                }
                params.put("WAKELOCK_LIST", l.toString());
            }
            params.put(AVATAR_NDOZE_ITEM_SYSTEM_INFO, getSystemInfo(ctx));
            // The map is saved before the alarm dump; if that dump throws, the enter record is
            // still on disk but mAlarmMap keeps its earlier contents.
            writeEnterEventLocal(ctx, params);
            mAlarmMap = DumpAlarm.dump(ctx);
        } catch (Exception e) {
        }
    }

    public void addExitEvent(Context ctx) {
        try {
            String exitReason = "SCREEN_ON";
            // Screen on gives SCREEN_ON. Otherwise the reason is MAINTAIN, raised to TIME_OUT only
            // when the current hour equals the configured end hour and the minute is at or before
            // the end minute. With an end of 7:00, a time of 7:00 gives TIME_OUT, while 7:01 or
            // 8:00 stays MAINTAIN.
            if (!SystemTool.isScreenOn(ctx)) {
                exitReason = "MAINTAIN";
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                int endHour = ZuiNightDozeSettingsObserver.getInstance(ctx).getNightDozeEndHour();
                int endMinute = ZuiNightDozeSettingsObserver.getInstance(ctx).getNightDozeEndMinute();
                if (hour == endHour) {
                    if (minute <= endMinute) {
                        exitReason = "TIME_OUT";
                    }
                }
            }
            // Elapsed milliseconds cast to int, which wraps once the span passes Integer.MAX_VALUE
            // ms, about 24.8 days.
            int maintainInterval = (int) (System.currentTimeMillis() - mEnterTime);
            Map<String, String> params = new HashMap<>();
            // With no enter level, only an error event carrying the reason and interval is sent,
            // with an empty parameter map; battery and alarm comparison is skipped.
            if (mEnterLevel == 0) {
                ZenderenAnalyticsTracker.trackEvent(AVATAR_CATEGORY_NDOZE, AVATAR_NDOZE_ACTION_EXIT_ERROR, exitReason, maintainInterval, params);
                return;
            }
            BatteryStatusMonitor mMonitor = new BatteryStatusMonitor();
            mMonitor.updateBattery(ctx);
            int endLevel = mMonitor.getLevel();
            params.put("END_LEVEL", Integer.toString(endLevel));
            // Enter level minus end level: 80 at enter and 74 now gives 6, and charging during
            // doze makes it negative.
            params.put("USED_LEVEL", Integer.toString(mEnterLevel - endLevel));
            HashMap<String, Integer> endAlarmMap = DumpAlarm.dump(ctx);
            if (endAlarmMap != null) {
                int totalTimes = 0;
                String differenceList = "";
                // For each package in the exit dump, its exit count minus its enter count (0 if it
                // was absent at enter) gives the alarms fired during doze. For example, 12 at exit
                // and 9 at enter gives 3, appended as "pkg:3,". Packages with no increase, or
                // present only at enter, are left out.
                for (String packageName : endAlarmMap.keySet()) {
                    int startTimes = endAlarmMap.get(packageName);
                    int endTimes = mAlarmMap.containsKey(packageName) ? mAlarmMap.get(packageName) : 0;
                    int realTimes = startTimes - endTimes;
                    if (realTimes > 0) {
                        differenceList += packageName + AVATAR_STR_INDICATOR + realTimes + AVATAR_STR_DIVIDER;
                        totalTimes += realTimes;
                    }
                }
                params.put("WAKEUP_LIST", differenceList);
                params.put("WAKEUP_TIMES", totalTimes + "");
            }
            LogUtil.w(TAG, "Exit NDoze on " + (mEnterLevel - endLevel) + ", " + endLevel);
            // Together with mEnterLevel being reset below, this makes a repeated exit call without
            // a new enter take the error branch.
            mAlarmMap.clear();
            params.put(AVATAR_NDOZE_ITEM_SYSTEM_INFO, getSystemInfo(ctx));
            // write event
            ZenderenAnalyticsTracker.trackEvent(AVATAR_CATEGORY_NDOZE, AVATAR_NDOZE_ACTION_ENTER, null, 0, readEnterEventLocal(ctx));
            ZenderenAnalyticsTracker.trackEvent(AVATAR_CATEGORY_NDOZE, AVATAR_NDOZE_ACTION_EXIT, exitReason, maintainInterval, params);
            // clear
            mEnterLevel = 0;
        } catch (Exception e) {
        }
    }

    /**
     * Sends the set's size both as a parameter and as the event value, plus the set's toString
     * form; a null set sends nothing.
     */
    public void addClearListEvent(Context ctx, Set<String> clearCandidateTmp) {
        if (clearCandidateTmp == null) {
            return;
        }
        try {
            Map<String, String> params = new HashMap<>();
            params.put("CLEAR_SIZE", clearCandidateTmp.size() + "");
            params.put("CLEAR_LIST", clearCandidateTmp.toString());
            ZenderenAnalyticsTracker.trackEvent(AVATAR_CATEGORY_NDOZE, AVATAR_NDOZE_ACTION_CLEARLIST, null, clearCandidateTmp.size(), params);
        } catch (Exception e) {
        }
    }


    /**
     * Fetches the system services again on every getSystemInfo call, then lets getSignal register
     * the listener and count SIMs once.
     */
    private void init(Context ctx) {
        mWifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mConnectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        mLocationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        mTelephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        getSignal();
    }

    private String getItemString(String item, int key) {
        return item + AVATAR_STR_INDICATOR + key + AVATAR_STR_DIVIDER;
    }

    /**
     * Produces text such as "WIFI:1,BT:0,DATA:1,GPS:0,NFC:0,SIM_COUNT:1,SIGNAL_LEN:-95,". Entries
     * for null managers are omitted, and an exception returns whatever had been built so far.
     */
    private String getSystemInfo(Context ctx) {
        String result = "";
        try {
            init(ctx);
            if (mWifiManager != null) {
                result += getItemString("WIFI", mWifiManager.isWifiEnabled() ? 1 : 0);
            }
            if (mBluetoothAdapter != null){
                result += getItemString("BT", mBluetoothAdapter.isEnabled() ? 1 : 0);
            }
            if (mConnectivityManager != null) {
                result += getItemString("DATA", getMobileDataStatus() ? 1 : 0);
            }
            if (mLocationManager != null){
                result += getItemString("GPS", getGpsStatus() ? 1 : 0);
            }
            result += getItemString("NFC", getNfcEnable(ctx));
            result += getItemString("SIM_COUNT", mSimReadyCount);
            result += getItemString("SIGNAL_LEN", mSignalLength);
        } catch (Exception e) {
        }
        return result;
    }

    // get the mobile data status
    private boolean getMobileDataStatus() {
        boolean status = false;
        // getMobileDataEnabled is looked up by reflection on the manager's runtime class; any
        // failure is passed to ThrowReport and yields false.
        Class cmClass = mConnectivityManager.getClass();
        Method method = null;
        try {
            if (cmClass != null) {
                method = cmClass.getMethod("getMobileDataEnabled");
            }
            if (method != null) {
                status = (boolean) method.invoke(mConnectivityManager);
            }
        } catch (Exception e) {
            ThrowReport.report(e);
        }
        return status;
    }

    private boolean getGpsStatus() {
        boolean status = false;
        status = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return status;
    }

    /**
     * Synchronized so only one listener is created. Listening and counting run only while
     * mSimReadyCount is -1, so after success the listener is registered just once; if listen
     * throws, both are retried next time. notReady counts the slots whose state is
     * SIM_STATE_READY.
     */
    private synchronized void getSignal() {
        try {
            if (mPhoneStateListener == null) {
                mPhoneStateListener = new PhoneStateListener() {
                    @Override
                    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                        super.onSignalStrengthsChanged(signalStrength);
                        try {
                            // getDbm is called by reflection; a failure keeps the previous value.
                            Method m = SignalStrength.class.getMethod("getDbm");
                            mSignalLength = (int) m.invoke(signalStrength);
                        } catch (Exception e) {
                        }
                    }
                };
            }
            if (mSimReadyCount == -1) {
                mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                int countCard = mTelephonyManager.getPhoneCount();
                int notReady = 0;
                for (int i = 0; i < countCard; i++) {
                    if (mTelephonyManager.getSimState(i) == TelephonyManager.SIM_STATE_READY) {
                        notReady += 1;
                    }
                }
                mSimReadyCount = notReady;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns 1 or 0: a missing NFC manager returns 0, and a null adapter throws inside the try
     * and also yields 0.
     */
    private int getNfcEnable(Context ctx) {
        try {
            NfcManager mNfcManager = (NfcManager) ctx.getSystemService(Context.NFC_SERVICE);
            if (mNfcManager == null) {
                return 0;
            }
            NfcAdapter mAdapter = mNfcManager.getDefaultAdapter();
            return mAdapter.isEnabled() ? 1 : 0;
        } catch (Exception e) {
        }
        return 0;
    }

    private void writeEnterEventLocal(Context ctx, HashMap<String, String> map) {
        // MODE_PRIVATE overwrites the file, so only the latest enter record is kept.
        try (FileOutputStream fOut = ctx.openFileOutput(FILE_NZODE_ENTER_EVENT_RECORD, Context.MODE_PRIVATE);
             ObjectOutputStream output = new ObjectOutputStream(fOut)) {
            output.writeObject(map);
        } catch (IOException e) {
            LogUtil.e("ZuiDozeAvatar", "writeEnterEventLocal: e = " + e);
        }
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, String> readEnterEventLocal(Context ctx) {
        try {
            HashMap<String, String> map = null;
            try (FileInputStream fIn = ctx.openFileInput(FILE_NZODE_ENTER_EVENT_RECORD);
                 ObjectInputStream inputStream = new SsrbObjectInputStream(fIn)) {
                // A missing file (FileNotFoundException is an IOException) or an object that is
                // not a map ends in the catch below and returns null.
                map = (HashMap<String, String>) inputStream.readObject();
            }
            return map;
        } catch (IOException | ClassCastException | ClassNotFoundException e) {
            LogUtil.e("ZuiDozeAvatar", "readEnterEventLocal: e = " + e);
            return null;
        }
    }

    // Only allows HashMap to be deserialized from the record file
    private static class SsrbObjectInputStream extends ObjectInputStream {
        public SsrbObjectInputStream(InputStream in) throws IOException {
            super(in);
        }
        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            // Any class descriptor other than java.util.HashMap, a HashMap subclass included,
            // raises ClassNotFoundException, which readEnterEventLocal turns into null.
            if (!desc.getName().equals(HashMap.class.getName())) {
                throw new ClassNotFoundException("Unsupported Class: " + desc.getName());
            }
            return super.resolveClass(desc);
        }
    }
}
