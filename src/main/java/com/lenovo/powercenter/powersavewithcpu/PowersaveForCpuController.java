/*
 * Applies CPU frequency profiles according to the system power save state, using one shared
 * instance. The base and per-app profile lists come from the PmConfigList singleton when the
 * instance is built. init then reads the power save state once, registers a receiver, collects the
 * per-app package names, applies a profile and logs both lists. performPowerSaveModeUpdate picks a
 * battery-dependent profile while power save is on and otherwise the first base profile, and
 * passes it to CpuStatusContorlUtils.configCPU.
 */
package com.lenovo.powercenter.powersavewithcpu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.text.TextUtils;

import com.lenovo.powercenter.PerformanceBoost.PmConfigList;
import com.lenovo.powercenter.PerformanceBoost.PmConfigList.CpuFreq;
import com.lenovo.powercenter.PerformanceBoost.PmConfigList.PowersaveCPUConfig;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *  Class responsible to apply CPU config depending on the power save mode state.
 */
public class PowersaveForCpuController {
    
    private static final String TAG = "FMSC::PowersaveForCpuController";
    public static final boolean isPowersaveForCpuFeatureON = false;
    /**
     * Set by the first getInstance(Context) call; the no-argument getInstance returns null until
     * then.
     */
    private static PowersaveForCpuController sInstance;
    
    private Context mContext;
    private PowerManager mPowerManager;
    private CpuStatusContorlUtils mCpuStatusContorlUtils;
    private List<PowersaveCPUConfig> mPowersaveCPUConfigList =
            PmConfigList.getInstance().getPowersaveCPUConfigList();      // basic powersave profile
    private List<PowersaveCPUConfig> mAppPowersaveCPUConfigList =
            PmConfigList.getInstance().getPowersaveCPUConfigAppList();   // special profile for apps
    private static final String ACTIVITY_SWITCH = "com.lenovo.safecenter.activityswitch";
    /**
     * Assigned only in init, so it holds the state read at that moment; before init it stays
     * false.
     */
    private boolean mPowerSaveOn;   // current power save mode state.
    private PowersaveStateChangeReceiver mPowersaveStateChangeReceiver;
    
    private static final String[] REQUIRED_APPS_FOR_POWERSAVE = { 
        "com.syteza.camera",
    };
    /**
     * Package names copied from the per-app profiles by initSpecialApps, used for a membership
     * test before the profile list itself is searched.
     */
    private List<String> mPowersaveAppsList = new ArrayList<String>();
    
    private PowersaveForCpuController(Context context) {
        mContext = context;
        mCpuStatusContorlUtils = new CpuStatusContorlUtils();
    }
    
    /**
     * The context is kept only from the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static PowersaveForCpuController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PowersaveForCpuController(context);
        }
        return sInstance;
    }
    
    public static PowersaveForCpuController getInstance() {
        return sInstance;
    }
    
    /**
     * mPowerManager and mPowerSaveOn are only set here, so the rest of the class depends on this
     * running first. Each call registers another receiver and appends the app names again.
     */
    public void init() {
        LogUtil.d(TAG, "enter init");
        mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mPowerSaveOn = mPowerManager.isPowerSaveMode();
        
        initReceiver();
        initSpecialApps();
        
        // Runs after the state is read, so the profile applied at startup matches the power save
        // state seen by init.
        performPowerSaveModeUpdate();
        dumpPowersaveCPUConfig();
        LogUtil.d(TAG, "leave init");
    }

    private void initSpecialApps() {
        for (PowersaveCPUConfig item : mAppPowersaveCPUConfigList) {
            mPowersaveAppsList.add(item.mPkgName);
        }
    }
    
    /**
     * When a selector rejects its input it returns null, and that null is passed to configCPU as
     * is.
     */
    public void performPowerSaveModeUpdate() {
        if (mPowerSaveOn) {
            // apply the battery dependent CPU config if power save mode is enabled.
            LogUtil.d(TAG, "Current PowerSave mode status:" + mPowerSaveOn);
            int status = mCpuStatusContorlUtils.getCurrentPowerStatus(mContext);
            LogUtil.d(TAG, "Battery status: " + status);
            PowersaveCPUConfig config = selectPowersaveByBattery(status);
            mCpuStatusContorlUtils.configCPU(config);
            return;
        }
        mCpuStatusContorlUtils.configCPU(selectDefaultPowersaveCofig());
    }
    
    /**
     * Does nothing outside power save mode; inside it, a package found in mPowersaveAppsList gets
     * its own profile applied, replacing whichever profile was applied last.
     */
    private void checkRequiredApps(String pkg) {
        if (!mPowerSaveOn) {
            return;
        }
        LogUtil.d(TAG, "Check required apps when in powersave mode " + pkg);
        if (mPowersaveAppsList.contains(pkg)) {
            mCpuStatusContorlUtils.configCPU(selectPowersaveConfigForApp(pkg));
        }
    }
    
    private void initReceiver() {
        mPowersaveStateChangeReceiver = new PowersaveStateChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTIVITY_SWITCH);
        mContext.registerReceiver(mPowersaveStateChangeReceiver, filter);
    }
    
    public boolean getPowerSaveStat() {
        return mPowerSaveOn;
    }
    
    /**
     * Exact, case-sensitive match against the fixed array; a null pkg never matches because
     * equals(null) is false.
     */
    private boolean checkPowersaveRequiredApps(String pkg) {
        for (int i = 0; i < REQUIRED_APPS_FOR_POWERSAVE.length; i++) {
            if (REQUIRED_APPS_FOR_POWERSAVE[i].equals(pkg)) {
                return true;
            }
        }
        return false;
    }
    
    private class PowersaveStateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "Received " + intent.getAction());
            String action = intent.getAction();
        }
    }
    
    private void dumpPowersaveCPUConfig() {
        if (mPowersaveCPUConfigList == null || mAppPowersaveCPUConfigList == null) {
            LogUtil.d(TAG, "Empty CPU config item!");
            return;
        }
        LogUtil.d(TAG, "Powersave CPU config item!\n CPUConfigList size: " 
                + mPowersaveCPUConfigList.size() + "\n App CPUConfigList size: " + mAppPowersaveCPUConfigList.size());
        for (PowersaveCPUConfig item : mPowersaveCPUConfigList) {
            dumpCPUConfigItem(item);
        }
        LogUtil.d(TAG, "APP Powersave CPU config item!");
        for (PowersaveCPUConfig item : mAppPowersaveCPUConfigList) {
            dumpCPUConfigItem(item);
        }
    }
    
    private void dumpCPUConfigItem(PowersaveCPUConfig item) {
        LogUtil.d(TAG, "Level: " + item.mTargetLevel);
        LogUtil.d(TAG, "APPName: " + item.mPkgName);
        if (item.mCpuFreqList.size() <=0) {
            LogUtil.d(TAG, "Empty CPU config item!");
        }
        // Probes CPU indices 0 through 7 and logs only those for which item.get returns an entry.
        for (int i = 0; i <= 7; i++) {
            CpuFreq cpu = item.get(i);
            if (cpu != null) {
                LogUtil.d(TAG, "CPU" + i + ": " + cpu.mFreqMin + "~" 
                        + cpu.mFreqMax);
            }
        }
    }
    
    /**
     * Needs at least four base profiles and a status in 0..100, otherwise returns null. For
     * example, status 60 fails the 75 test and passes the 45 test, giving index 3; status 45 also
     * gives index 3, while 44 gives index 2.
     */
    private PowersaveCPUConfig selectPowersaveByBattery(int status) {
        if (mPowersaveCPUConfigList.size() < 4) {
            LogUtil.d(TAG, "Invalid CPU config size : " + mPowersaveCPUConfigList.size());
            return null;
        }
        if (status < 0 || status > 100) {
            LogUtil.d(TAG, "Invalid Battery status : " + status);
            return null;
        }
        PowersaveCPUConfig cpuConfig;
        // battery >= 75 -> config 0, >= 45 -> config 3, >= 15 -> config 2, otherwise config 1
        if (status >= 75) {
            cpuConfig = mPowersaveCPUConfigList.get(0);
        } else if (status >= 45) {
            cpuConfig = mPowersaveCPUConfigList.get(3);
        } else if (status >= 15) {
            cpuConfig = mPowersaveCPUConfigList.get(2);
        } else {
            cpuConfig = mPowersaveCPUConfigList.get(1);
        }
        return cpuConfig;
    }
    
    /**
     * Returns the first base profile, or null when the list is empty.
     */
    private PowersaveCPUConfig selectDefaultPowersaveCofig() {
        if (mPowersaveCPUConfigList.size() <= 0) {
            LogUtil.d(TAG, "Invalid CPU config size : " + mPowersaveCPUConfigList.size());
            return null;
        }
        return mPowersaveCPUConfigList.get(0);
    }
    
    /**
     * Returns the first per-app profile whose package name equals pkg; returns null for an empty
     * name or when nothing matches.
     */
    private PowersaveCPUConfig selectPowersaveConfigForApp(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            LogUtil.d(TAG, "Empty pacakge name!");
            return null;
        }
        for (PowersaveCPUConfig item : mAppPowersaveCPUConfigList) {
            if (item.mPkgName.equals(pkg)) {
                return item;
            }
        }
        return null;
    }
}
