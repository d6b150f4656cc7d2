/*
 * Loads a fixed set of memory-clean tuning values from a properties file bundled as a raw resource
 * and exposes them through getters. The constructor does all the work: it parses every key into a
 * field and then logs the result. After that, each getter returns data already read, and the file
 * is never read again. Two getters scale their value by mRAMFator; the rest return the parsed
 * value unchanged.
 */
package com.lenovo.performance.util;

import android.content.Context;

import com.lenovo.safecenter.acceleratelib.R;
import com.zenderen.utils.log.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SmartMemoryCleanPolicy {
    /**
     * Keys of the properties file. initPolicyFromFile reads every one with no defaults, so each
     * must be present with a value its parse call accepts.
     */
    private static final String PROP_KEY_APP_CONTINUE_RUNNING_TIME_IN_MICROSECONDS = "appcontinuerunningtimeinmicroseconds";
    private static final String PROP_KEY_APP_FREEZING_TIME_IN_MICROSECONDS = "apppausingtimeinmicroseconds";
    private static final String PROP_KEY_BACKGOUND_RUNNING_APPS_MAX_NUM = "backgroundrunningappsmaxnum";
    private static final String PROP_KEY_IGNORE_BACKGROUND_DOWNLOAD_APPS = "ignorebackgrounddownloadapps";
    private static final String PROP_KEY_IGNORE_BACKGROUND_GPS_APPS = "ignorebackgroundgpsapps";
    private static final String PROP_KEY_IGNORE_BACKGROUND_MUSIC_APPS = "ignorebackgroundmusicapps";
    private static final String PROP_KEY_LATEST_USED_APPS_1_HOUR = "latestusedapps1hour";
    private static final String PROP_KEY_LOW_BATTERY_APPS_NUM_TO_KEEP = "lowbatteryappsnumtokeep";
    private static final String PROP_KEY_LOW_POWER_BATTERY_LEFT_VALUE = "lowpowerleftbatteryvalue";
    private static final String PROP_KEY_MEMORY_USED_PERCENTAGE = "memoryusedpercentage";
    private static final String PROP_KEY_NETWORK_SPEED_CHECK_IN_KBYTES = "networkspeedcheckinkbytes";
    private static final String PROP_KEY_RUNNING_INTERVAL_CHECK_IN_MINUTES = "runningintervaltimecheckinminutes";
    private static final String PROP_KEY_SCREENLOCK_WAITING_TIME = "screenlockwaitingtime";
    private static final String TAG = "FMSC::SmartMemoryCleanPolicy";
    private int mAppContinueRunningIntervalTimeInMicroSeconds;
    private int mAppFreezingIntervalTimeInMicroSeconds;
    private int mBackgroundRunningApps;
    private Context mContext;
    private boolean mIgnoreBackgroundDownloadApps;
    private boolean mIgnoreBackgroundGPSApps;
    private boolean mIgnoredBackgroundMusicApps;
    private int mIgnoredLatestUsedApps;
    private int mLowBatteryLatestUsedApps;
    private float mLowPowerLeftBatteryValue;
    private int mMemoryUsedStartPoint;
    private int mNetworkSpeedCheckInKBytes;
    /**
     * Multiplier used by getBackgoundRunningApps and getIgnoredLatestUsedApps. It starts at 1.0
     * and nothing in this class reassigns it, so those getters return the file values as they are.
     */
    private float mRAMFator = 1.0f;
    private int mRunningIntervalTimeCheckInMinutes;
    private int mScreenlockWaitingTime;

    /**
     * Parsing runs before logging so the log shows the loaded values. Any unchecked exception from
     * the parse calls leaves the constructor, and no instance is created.
     */
    public SmartMemoryCleanPolicy(Context context) {
        this.mContext = context;
        initPolicyFromFile();
        logForSmartCleanPolicy();
    }

    private void initPolicyFromFile() {
        Properties props = new Properties();
        // The stream is closed in the finally block whether loading succeeds or not.
        InputStream in = this.mContext.getResources().openRawResource(R.raw.fm_smart_clean_policy);
        try {
            props.load(in);
            // For a missing key, Integer.parseInt receives null and throws NumberFormatException.
            // The IOException catch below does not handle it, so it propagates to the caller.
            this.mScreenlockWaitingTime = Integer.parseInt(props.getProperty(PROP_KEY_SCREENLOCK_WAITING_TIME));
            this.mMemoryUsedStartPoint = Integer.parseInt(props.getProperty(PROP_KEY_MEMORY_USED_PERCENTAGE));
            this.mBackgroundRunningApps = Integer.parseInt(props.getProperty(PROP_KEY_BACKGOUND_RUNNING_APPS_MAX_NUM));
            this.mIgnoredLatestUsedApps = Integer.parseInt(props.getProperty(PROP_KEY_LATEST_USED_APPS_1_HOUR));
            this.mLowBatteryLatestUsedApps = Integer.parseInt(props.getProperty(PROP_KEY_LOW_BATTERY_APPS_NUM_TO_KEEP));
            // Switches are case-insensitive: "on" or "ON" gives true. Any other text, or an absent
            // key, gives false, since equalsIgnoreCase on null returns false.
            this.mIgnoredBackgroundMusicApps = "on".equalsIgnoreCase(props.getProperty(PROP_KEY_IGNORE_BACKGROUND_MUSIC_APPS));
            this.mIgnoreBackgroundDownloadApps = "on".equalsIgnoreCase(props.getProperty(PROP_KEY_IGNORE_BACKGROUND_DOWNLOAD_APPS));
            this.mIgnoreBackgroundGPSApps = "on".equalsIgnoreCase(props.getProperty(PROP_KEY_IGNORE_BACKGROUND_GPS_APPS));
            this.mNetworkSpeedCheckInKBytes = Integer.parseInt(props.getProperty(PROP_KEY_NETWORK_SPEED_CHECK_IN_KBYTES));
            this.mRunningIntervalTimeCheckInMinutes = Integer.parseInt(props.getProperty(PROP_KEY_RUNNING_INTERVAL_CHECK_IN_MINUTES));
            // Unlike the other numeric keys, this one is parsed as a float; Float.parseFloat
            // throws NullPointerException if the key is absent.
            this.mLowPowerLeftBatteryValue = Float.parseFloat(props.getProperty(PROP_KEY_LOW_POWER_BATTERY_LEFT_VALUE));
            this.mAppFreezingIntervalTimeInMicroSeconds = Integer.parseInt(props.getProperty(PROP_KEY_APP_FREEZING_TIME_IN_MICROSECONDS));
            this.mAppContinueRunningIntervalTimeInMicroSeconds = Integer.parseInt(props.getProperty(PROP_KEY_APP_CONTINUE_RUNNING_TIME_IN_MICROSECONDS));
        } catch (IOException e) {
            // An IOException can only come from props.load. On that path every field keeps its
            // default of 0 or false, and mRAMFator stays 1.0.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    private void logForSmartCleanPolicy() {
        // Builds one multi-line string with a field value per line and writes it through LogUtil.e
        // under TAG.
        String log = ("SmartCleanPolicy:\n") + "mScreenlockWaitingTime : " + this.mScreenlockWaitingTime + "\n" + "mMemoryUsedStartPoint : " + this.mMemoryUsedStartPoint + "\n" + "mBackgroundRunningApps : " + this.mBackgroundRunningApps + "\n" + "mIgnoredLatestUsedApps : " + this.mIgnoredLatestUsedApps + "\n" + "mLowBatteryLatestUsedApps : " + this.mLowBatteryLatestUsedApps + "\n" + "mIgnoredBackgroundMusicApps : " + this.mIgnoredBackgroundMusicApps + "\n" + "mIgnoreBackgroundDownloadApps : " + this.mIgnoreBackgroundDownloadApps + "\n" + "mNetworkSpeedCheckInKBytes : " + this.mNetworkSpeedCheckInKBytes + "\n" + "mRunningIntervalTimeCheckInMinutes : " + this.mRunningIntervalTimeCheckInMinutes + "\n" + "mLowPowerLeftBatteryValue : " + this.mLowPowerLeftBatteryValue + "\n" + "mAppFreezingIntervalTimeInMicroSeconds : " + this.mAppFreezingIntervalTimeInMicroSeconds + "\n" + "mAppContinueRunningIntervalTimeInMicroSeconds : " + this.mAppContinueRunningIntervalTimeInMicroSeconds + "\n" + "mRAMFator : " + this.mRAMFator;
        LogUtil.e(TAG, log);
    }

    public int getScreenlockWaitingTime() {
        return this.mScreenlockWaitingTime;
    }

    public int getMemoryUsedCheckPoint() {
        return this.mMemoryUsedStartPoint;
    }

    public int getBackgoundRunningApps() {
        // Scales by mRAMFator and truncates toward zero: 5 with a factor of 1.5 gives 7.5,
        // returned as 7.
        return (int) (this.mBackgroundRunningApps * this.mRAMFator);
    }

    public int getIgnoredLatestUsedApps() {
        // Uses the same scaling: 3 with a factor of 0.5 gives 1.5, returned as 1.
        return (int) (this.mIgnoredLatestUsedApps * this.mRAMFator);
    }

    public int getIgnoredLatestUsedAppsOnLowPower() {
        // The low-battery count is returned without mRAMFator scaling, unlike
        // getIgnoredLatestUsedApps.
        return this.mLowBatteryLatestUsedApps;
    }

    public boolean isIgnoreBackgroundMusicAppsOn() {
        return this.mIgnoredBackgroundMusicApps;
    }

    public boolean isIgnoreBackgroundDownloadAppsOn() {
        return this.mIgnoreBackgroundDownloadApps;
    }

    public boolean isIgnoreBackgroundGPSAppsOn() {
        return this.mIgnoreBackgroundGPSApps;
    }

    public int getNetworkSpeedCheckInKBytes() {
        return this.mNetworkSpeedCheckInKBytes;
    }

    public int getAllowedIntervalTimeCheckInMinutes() {
        return this.mRunningIntervalTimeCheckInMinutes;
    }

    public float getLowPowerBatteryLeftValue() {
        return this.mLowPowerLeftBatteryValue;
    }

    public int getAppFreezingIntervalTimeInMS() {
        // Both interval getters return the parsed integers with no unit conversion.
        return this.mAppFreezingIntervalTimeInMicroSeconds;
    }

    public int getAppContinueRunningIntervalTimeInMS() {
        return this.mAppContinueRunningIntervalTimeInMicroSeconds;
    }
}
