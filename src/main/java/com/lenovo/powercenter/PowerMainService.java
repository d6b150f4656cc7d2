/*
 * Runs the power module's startup and teardown for a host service. onCreate wires up thermal
 * limiting, doze handling (skipped on two device models), background app handling, a
 * battery-change listener and battery saver monitoring. onDestroy unregisters the receivers and
 * stops the observers it set up. The battery listener keeps the last battery level and the last
 * full-charge capacity across broadcasts to record charge cycles and capacity changes. onDestroy
 * relies on onCreate having run, and it releases the doze and thermal parts only when their setup
 * actually happened.
 */
package com.lenovo.powercenter;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;

import com.lenovo.powercenter.BackgroundApp.BackgroundApp;
import com.lenovo.powercenter.batterysavemode.ZuiBatterySaveModeManager;
import com.lenovo.powercenter.deviceidle.ZuiBatteryReceiver;
import com.lenovo.powercenter.deviceidle.ZuiDozeUtil;
import com.lenovo.powercenter.deviceidle.ZuiNightDozeReceiver;
import com.lenovo.powercenter.deviceidle.ZuiNightDozeSettingsObserver;
import com.lenovo.powercenter.deviceidle.ZuiPowerWhitelistService;
import com.lenovo.powercenter.thermallimit.ThermalLimitReceiver;
import com.lenovo.powercenter.thermallimit.ZuiThermalLimitController;
import com.lenovo.powercenter.utils.TimeUtil;
import com.lenovo.powercenter.utils.ZuiBatteryStringUtil;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.IBaseModuleService;

public class PowerMainService implements IBaseModuleService {
    private static final String TAG = "PowerMainService";

    private ZuiBatteryReceiver zuiBatteryReceiver;

    private ZuiNightDozeReceiver zuiNightDozeReceiver;

    private ZuiNightDozeSettingsObserver mZuiNightDozeSettingsObserver;

    private ThermalLimitReceiver mThermalLimitReceiver;

    private ZuiThermalLimitController mZuiThermalLimitController;

    private boolean mZuiThermalLimitFeatureEnabled;

    /**
     * -1 means there is no capacity baseline yet; it is set back to -1 whenever charging stops or
     * a change has been saved.
     */
    private int mLastCapacity;

    private int mLastBatteryLevel;

    private static final String ZUI_POWER_WHITELIST = "zui_power_whitelist";

    private static final String ZUI_DOZE_PRE_CLEAN_ENABLE = "com.syteza.smart_doze_pre_clean_enable";

    private static final String ZUI_DOZE_PRE_CLEAN_LOOP = "com.syteza.smart_doze_pre_clean_loop";

    private static final String ZUI_DOZE_PRE_CLEAN_CANCEL = "com.syteza.smart_doze_pre_clean_cancel";


    private Context mContext = null;

    private BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = ZuiBatteryStringUtil.getBatteryLevel(intent);
            LogUtil.d(TAG, "battery level: " + level);
            // A drop in level from the previous broadcast, for example 80 to 79, records a new
            // cycle; rises and equal levels do not.
            if (level < mLastBatteryLevel) {
                ZuiBatteryStringUtil.saveNewCycle(context);
            }
            mLastBatteryLevel = level;
            if (ZuiBatteryStringUtil.isBatteryCharging(intent)) {
                // The extra is divided by 1000 and truncated, so 4000500 becomes 4000; a missing
                // extra gives 0.
                int currentCapacity = intent.getIntExtra("zui_full_charge", 0) / 1000;
                if (mLastCapacity == -1) {
                    mLastCapacity = currentCapacity;
                } else {
                    // The first charging broadcast only stores a baseline. A differing value is
                    // saved only once level reaches 100, and then the baseline is cleared so the
                    // next charging broadcast takes a fresh one.
                    if (level == 100 && mLastCapacity != currentCapacity) {
                        mLastCapacity = -1;
                        Log.d(TAG, "battery currentCapacity changed: " + currentCapacity);
                        ZuiBatteryStringUtil.saveNewCapacity(context, currentCapacity);
                    }
                }
            } else {
                mLastCapacity = -1;
            }
        }
    };

    public void onCreate(Context context, IBinder binder) {
        mContext = context;
        LogUtil.d(TAG, "PowerMainService: onCreate");

        // Thermal limit
        setupThermalLimit();
        LogUtil.d(TAG, "PowerMainService: onCreate phase setupThermalLimit complete");

        // These models get no doze setup, so their doze receivers and observer stay null and
        // onDestroy skips them.
        if (!isLinden()) {
            setupDoze();
            LogUtil.d(TAG, "PowerMainService: onCreate phase setupDoze complete");
        } else {
            LogUtil.d(TAG, "PowerMainService: Linden excluded");
        }

        BackgroundApp.getInstance(context).init();
        LogUtil.d(TAG, "PowerMainService: onCreate phase BackgroundApp complete");

        if (Build.MODEL.equals("Lenovo L78051")) {
        }
        LogUtil.d(TAG, "Cpu switch off for power save disabled!");
        LogUtil.d(TAG, "PowerMainService: onCreate phase PowersaveForCpuController complete");

        // The battery broadcast is sticky, so registering returns the latest one, which seeds the
        // last level so that a drop in the first live broadcast can be detected.
        Intent batteryIntent  = context.registerReceiver(mBatteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        mLastBatteryLevel = ZuiBatteryStringUtil.getBatteryLevel(batteryIntent);
        // Starts with no capacity baseline, whatever the charging state.
        mLastCapacity = -1;
        LogUtil.d(TAG, "PowerMainService: onCreate phase battery age complete");

        // Battery saver mode monitor
        ZuiBatterySaveModeManager.getInstance(mContext).startBatterySaveModeMonitor();
    }

    private void setupDoze() {
        // A value of 0, which is also the default when the setting is unset, marks the one-time
        // setup below as not yet done; it becomes 1 once the whitelist service is started.
        int currentValue = Settings.System.getInt(mContext.getContentResolver(), ZUI_POWER_WHITELIST, 0);
        String globalValue = Settings.Global.getString(mContext.getContentResolver(), "battery_saver_constants");
        // Default battery saver constants are written only when none exist, on first setup or
        // after an upgrade, so an existing value is never overwritten.
        if ((currentValue == 0 || mContext.getPackageManager().isUpgrade()) && globalValue == null) {
            Settings.Global.putString(mContext.getContentResolver(), "battery_saver_constants", "gps_mode=0,force_all_apps_standby=false,force_background_check=false,optional_sensors_disabled=false,aod_disabled=false");
        }
        // An upgrade reruns the whitelist service even when the flag is already 1.
        if ((currentValue == 0) || mContext.getPackageManager().isUpgrade()) {
            Intent intent = new Intent(mContext, ZuiPowerWhitelistService.class);
            mContext.startServiceAsUser(intent, UserHandle.CURRENT);
            Settings.System.putInt(mContext.getContentResolver(), ZUI_POWER_WHITELIST, 1);
        }

        zuiBatteryReceiver = new ZuiBatteryReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a package: URI, so without this data scheme the filter
        // would match none of them.
        filter.addDataScheme("package");
        mContext.registerReceiver(zuiBatteryReceiver, filter);

        zuiNightDozeReceiver = new ZuiNightDozeReceiver();
        IntentFilter nightDozefilter = new IntentFilter();
        // Android P and later use the zui.intent.action names and earlier releases use the older
        // action strings, while the idle-mode and night doze begin and end actions are added in
        // both cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            nightDozefilter.addAction("zui.intent.action.DOZE_PRE_CLEAN_CANCEL");
            nightDozefilter.addAction("zui.intent.action.DOZE_PRE_CLEAN_ENABLE");
            nightDozefilter.addAction("zui.intent.action.DOZE_PRE_CLEAN_LOOP");
            nightDozefilter.addAction("zui.intent.action.FORCE_DOZE_MID");
        } else {
            nightDozefilter.addAction(ZUI_DOZE_PRE_CLEAN_CANCEL);
            nightDozefilter.addAction(ZUI_DOZE_PRE_CLEAN_ENABLE);
            nightDozefilter.addAction(ZUI_DOZE_PRE_CLEAN_LOOP);
            nightDozefilter.addAction("com.syteza.smart_force_doze_mid_release");
        }
        nightDozefilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        nightDozefilter.addAction("com.lenovo.powercenter.ACTION_NDOZE_TIME_TO_BEGIN");
        nightDozefilter.addAction("com.lenovo.powercenter.ACTION_NDOZE_TIME_TO_END");
        mContext.registerReceiver(zuiNightDozeReceiver, nightDozefilter);
        // If it is not currently night for doze and ZuiDozeUtil reports night doze as removed, it
        // is added back asynchronously.
        if (!TimeUtil.isNightForDoze() && ZuiDozeUtil.isNightDozeRemoved(mContext)) {
            ZuiDozeUtil.asyncAddNightDoze(mContext);
        }

        // Enable battery extreme mode by default when it has never been set
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            int value = Settings.System.getInt(mContext.getContentResolver(),
                    "zui_battery_extreme_enabled", -1);
            // -1 is the default when the setting is absent, so an earlier choice of 0 or 1 is left
            // alone.
            if (value == -1) {
                Settings.System.putInt(mContext.getContentResolver(),
                        "zui_battery_extreme_enabled", 1);
            }
        }

        mZuiNightDozeSettingsObserver = ZuiNightDozeSettingsObserver.getInstance(mContext);
        mZuiNightDozeSettingsObserver.start();
    }

    private void setupThermalLimit() {
        int zuiThermalConfigId = Resources.getSystem().getIdentifier("config_zuithermallimit_enabled", "bool", "android");
        // if key not exist in cust, it is function not supported by default.
        if (zuiThermalConfigId == 0) return;
        // if value == false, function is disabled by cust.
        if (!Resources.getSystem().getBoolean(zuiThermalConfigId)) return;

        // onDestroy checks this flag before touching the controller and receiver, which stay null
        // when either early return above is taken.
        mZuiThermalLimitFeatureEnabled = true;
        LogUtil.w(TAG, "setupThermalLimit: ZuiThermalLimit feature is enabled, initializing");
        mZuiThermalLimitController = ZuiThermalLimitController.getInstance(mContext);
        mZuiThermalLimitController.startObserving();
        mThermalLimitReceiver = new ThermalLimitReceiver();
        mContext.registerReceiver(mThermalLimitReceiver, ThermalLimitReceiver.INTENT_FILTER);
    }

    private boolean isLinden() {
        // Matching is by substring of the device model, so any model name containing either string
        // counts.
        return Build.MODEL.contains("TB360ZU") || Build.MODEL.contains("TB360FU");
    }

    public void onDestroy() {
        // This receiver is registered unconditionally in onCreate, so this line assumes onCreate
        // ran; otherwise mContext would be null.
        mContext.unregisterReceiver(mBatteryReceiver);

        // Doze parts are only set up when setupDoze() ran
        if (zuiBatteryReceiver != null) {
            mContext.unregisterReceiver(zuiBatteryReceiver);
        }
        if (zuiNightDozeReceiver != null) {
            mContext.unregisterReceiver(zuiNightDozeReceiver);
        }
        if (mZuiNightDozeSettingsObserver != null) {
            mZuiNightDozeSettingsObserver.stop();
        }

        if (mZuiThermalLimitFeatureEnabled) {
            LogUtil.w(TAG, "onDestroy: stop ZuiThermalLimit");
            mZuiThermalLimitController.stopObserving();
            mContext.unregisterReceiver(mThermalLimitReceiver);
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // The same START_STICKY value is returned for every start, whatever the arguments.
        return Service.START_STICKY;
    }
}
