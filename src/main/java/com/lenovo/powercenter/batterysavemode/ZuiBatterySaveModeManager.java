/*
 * Sets the display refresh rate and night mode while the platform's battery saver is on, and puts
 * them back afterwards. A broadcast receiver, active once startBatterySaveModeMonitor is called,
 * refreshes mPowerSaveOn on each power-save change. It then applies or restores the refresh rate,
 * saving the previous value in a Global setting first. A content observer registered in the
 * constructor reacts to two user switches in Settings.Global, but only while mPowerSaveOn is true.
 * The refresh switch reapplies or restores the rate, and the dark-mode switch forces night mode or
 * restores the saved one. Refresh values go through a provider at mAutoRefreshSettingsUri using a
 * Setting column.
 */
package com.lenovo.powercenter.batterysavemode;

import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import com.zenderen.utils.log.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ZuiBatterySaveModeManager {

    private static final String TAG = "ZuiBatterySaveModeManager";

    private static final String DARKMODE_SWITCH_SETTINGS = "zui_power_save_auto_start_darkmode_enabled";
    private static final String DARKMODE_NIGHT_SETTINGS = "ui_night_mode";

    private static final String AUTO_REFRESH_BATTERY_SAVE_USER_SETTINGS = "zui_power_save_disable_auto_refresh_enabled";
    private static final String AUTO_REFRESH_SETTINGS_KEY_BACKUP = "auto_refresh_battery_save_mode_value_backup";
    private static final String DARKMODE_NIGHT_MODE_BACKUP = "zui_power_save_auto_start_darkmode_night_mode_backup";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile ZuiBatterySaveModeManager sZuiBatterySaveModeManager = null;

    private PowerManager mPowerManager;
    private boolean mPowerSaveOn;
    Uri mAutoRefreshSettingsUri;

    private static final Uri URI_AUTO_REFRESH_BATTERY_SAVE_USER_SETTINGS = Settings.Global
            .getUriFor(AUTO_REFRESH_BATTERY_SAVE_USER_SETTINGS);
    private static final Uri URI_DARKMODE_SWITCH_SETTINGS = Settings.Global
            .getUriFor(DARKMODE_SWITCH_SETTINGS);

    private Context mContext;

    private BatterySaveModeObserver mBatterySaveModeObserver;

    /**
     * It is built with no Handler, so onChange runs on the thread that delivers the notification
     * rather than on a looper thread.
     */
    class BatterySaveModeObserver extends ContentObserver {
        public BatterySaveModeObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            LogUtil.d(TAG, "BatterySaveModeObserver changed uri = " + uri.toString()
                    + " selfChange = " + selfChange);

            // mPowerSaveOn is set at construction and refreshed only by the power-save broadcast.
            // Before startBatterySaveModeMonitor is called, changes are judged against the state
            // read at startup.
            if (!mPowerSaveOn) {
                LogUtil.d(TAG, "Ignore Battery Save Settings Uri = " + uri.toString()
                        + " changed for Power Save mode Off");
                return;
            }
            if (URI_AUTO_REFRESH_BATTERY_SAVE_USER_SETTINGS.equals(uri)) {
                autoRefreshBatterySaveModeSettingsChanged();
            } else if (URI_DARKMODE_SWITCH_SETTINGS.equals(uri)){
                darkmodeBatterySaveModeSettingsChanged();
            }
        }
    }

    private ZuiBatterySaveModeManager(Context context) {
        mAutoRefreshSettingsUri = Uri.parse("content://com.lenovo.safecenter" +
                ".power.RefreshRateProvider");
        mContext = context;
        mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The starting state is read before the observers are registered, so the first onChange
        // already has a value to check.
        mPowerSaveOn = mPowerManager.isPowerSaveMode();
        initObserver();
        LogUtil.w(TAG, "ZuiBatterySaveModeManager Init success, mPowerSaveOn = "
                + mPowerSaveOn);
    }

    public static ZuiBatterySaveModeManager getInstance(Context context) {
        if (sZuiBatterySaveModeManager == null) {
            synchronized (ZuiBatterySaveModeManager.class) {
                if (sZuiBatterySaveModeManager == null) {
                    sZuiBatterySaveModeManager = new ZuiBatterySaveModeManager(context);
                }
            }
        }
        return sZuiBatterySaveModeManager;
    }

    private BroadcastReceiver mBatterySaveModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "Received BatterySaveMode action  " + intent.getAction());
            // The filter registered in startBatterySaveModeMonitor carries only this action, so
            // every delivered intent takes this branch.
            if (PowerManager.ACTION_POWER_SAVE_MODE_CHANGED.equals(intent.getAction())) {
                checkStateOnBatterySaveMode();
            }
        }
    };

    public void startBatterySaveModeMonitor() {
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        mContext.registerReceiver(mBatterySaveModeReceiver, ifilter);
    }

    private void checkStateOnBatterySaveMode() {
        mPowerSaveOn = mPowerManager.isPowerSaveMode();
        checkAutoRefreshSettingsStateForSaveMode();
    }

    private void checkAutoRefreshSettingsStateForSaveMode() {
        // Only the exact string 0 disables the feature. An unset setting returns null and counts
        // as enabled.
        if ("0".equals(Settings.Global.getString(mContext.getContentResolver(),
                AUTO_REFRESH_BATTERY_SAVE_USER_SETTINGS))) {
            LogUtil.w(TAG, "Auto Refresh Settings for Battery Save Mode disabled!");
            return;
        }

        LogUtil.d(TAG, "checkAutoRefreshSettingsStateForSaveMode mPowerSaveOn = "
                + mPowerSaveOn);
        if (mPowerSaveOn) {
            // The backup must run before the override, or it would read back the 60.0 just written
            // instead of the user's rate.
            backupAutoRefreshSettings();
            setAutoRefreshBatterySaveMode();
        } else {
            restoreAutoRefreshSettings();
        }
    }

    private void backupAutoRefreshSettings() {
        Cursor cursor = null;

        try {
            cursor = mContext.getContentResolver().query(mAutoRefreshSettingsUri, null, null,
                    null, null);

            if (cursor != null) {
                // Only the first row's first column is read, as a float, and it is stored as its
                // decimal string, so a rate of 120 is saved as 120.0.
                if (cursor.moveToNext()) {
                    LogUtil.d(TAG, "backupAutoRefreshSettings moveToNext cursor.getFloat(0)="
                            + cursor.getFloat(0));

                    Settings.Global.putString(mContext.getContentResolver(),
                            AUTO_REFRESH_SETTINGS_KEY_BACKUP, String.valueOf(cursor.getFloat(0)));
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void restoreAutoRefreshSettings() {
        try {
            String selectOption = Settings.Global.getString(mContext.getContentResolver(),
                    AUTO_REFRESH_SETTINGS_KEY_BACKUP);
            LogUtil.d(TAG, "restoreAutoRefreshSettings selectOption = "
                    + selectOption);
            ContentValues values = new ContentValues();
            // The string saved by backupAutoRefreshSettings goes back unchanged. When no backup
            // exists, the Setting value is null.
            values.put("Setting", selectOption);
            mContext.getContentResolver().update(mAutoRefreshSettingsUri, values, null,
                    null);
        } catch (Exception e) {
        }
    }

    private void setAutoRefreshBatterySaveMode() {
        try {
            // The battery-saver rate is fixed and uses the same decimal-string form as the backup.
            String selectOption = "60.0";
            ContentValues values = new ContentValues();
            values.put("Setting", selectOption);
            LogUtil.d(TAG, "setAutoRefreshBatterySaveMode selectOption = "
                    + selectOption);
            mContext.getContentResolver().update(mAutoRefreshSettingsUri, values, null,
                    null);
        } catch (Exception e) {
        }
    }

    private void initObserver() {
        mBatterySaveModeObserver = new BatterySaveModeObserver();
        mContext.getContentResolver().registerContentObserver(
                URI_AUTO_REFRESH_BATTERY_SAVE_USER_SETTINGS, false, mBatterySaveModeObserver);
        mContext.getContentResolver().registerContentObserver(
                URI_DARKMODE_SWITCH_SETTINGS, false, mBatterySaveModeObserver);
    }

    private void autoRefreshBatterySaveModeSettingsChanged() {
        String settingValue = Settings.Global.getString(mContext.getContentResolver(),
                AUTO_REFRESH_BATTERY_SAVE_USER_SETTINGS);
        // Values other than 0 and 1 change nothing.
        if ("0".equals(settingValue)) {
            LogUtil.d(TAG, "Auto Refresh Settings for Battery Save Mode disabled!");
            restoreAutoRefreshSettings();
        } else if ("1".equals(settingValue)){
            LogUtil.d(TAG, "Auto Refresh Settings for Battery Save Mode enabled!");
            backupAutoRefreshSettings();
            setAutoRefreshBatterySaveMode();
        }
    }

    private void restoreDarkModeSettings(){
        UiModeManager uiModeManager = mContext.getSystemService(UiModeManager.class);
        int nightMode = uiModeManager.getNightMode();
        int backupNightMode = -1;

        String backupNightModeString = Settings.Global.getString(mContext.getContentResolver(),
                DARKMODE_NIGHT_MODE_BACKUP);

        // -1 is the marker written after a restore, so a second restore with no new override in
        // between does nothing.
        if ("-1".equals(backupNightModeString)) {
            LogUtil.w(TAG, "restoreDarkModeSettings nothing need to do for invalid backup dark mode!");
            return;
        }

        try {
            // A null or non-numeric backup throws NumberFormatException, and the current night
            // mode is reapplied instead.
            backupNightMode = Integer.valueOf(backupNightModeString);
        } catch (NumberFormatException e) {
            backupNightMode = uiModeManager.getNightMode();
        }

        setZuiNightModeOverride(uiModeManager, backupNightMode);

        // Resetting the marker makes each backup single-use.
        Settings.Global.putString(mContext.getContentResolver(),
                DARKMODE_NIGHT_MODE_BACKUP, "-1");
    }

    private void setDarkModeBatterySaveMode(){
        UiModeManager uiModeManager = mContext.getSystemService(UiModeManager.class);
        int nightMode = uiModeManager.getNightMode();
        LogUtil.d(TAG, "setDarkModeBatterySaveMode getNightMode = " + nightMode
                + " settingsUiMode = " + Settings.Secure.getString(mContext.getContentResolver(),
                DARKMODE_NIGHT_SETTINGS));

        // The current mode is saved before night is forced, so restoreDarkModeSettings can return
        // to it.
        Settings.Global.putString(mContext.getContentResolver(),
                DARKMODE_NIGHT_MODE_BACKUP, String.valueOf(nightMode));
        setZuiNightModeOverride(uiModeManager, UiModeManager.MODE_NIGHT_YES);
    }

    private void setZuiNightModeOverride(UiModeManager uiModeManager, int night){
        try {
            // The override method is looked up by name at run time. When UiModeManager lacks it,
            // the stack trace is printed and the night mode stays as it was. Exceptions thrown
            // inside the method arrive wrapped in InvocationTargetException.
            Method setZuiNightModeOverride = UiModeManager.class.getMethod(
                    "setZuiNightModeOverride", int.class);
            setZuiNightModeOverride.invoke(uiModeManager, night);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Night mode is changed only through this switch, since power-save broadcasts reach only the
     * refresh-rate path.
     */
    private void darkmodeBatterySaveModeSettingsChanged(){
        String settingValue = Settings.Global.getString(mContext.getContentResolver(),
                DARKMODE_SWITCH_SETTINGS);

        if ("0".equals(settingValue)) {
            LogUtil.d(TAG, "DarkMode Settings for Battery Save Mode disabled!");
            restoreDarkModeSettings();
        } else if ("1".equals(settingValue)){
            LogUtil.d(TAG, "DarkMode Settings for Battery Save Mode enabled!");
            setDarkModeBatterySaveMode();
        }
    }
}
