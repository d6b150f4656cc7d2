/*
 * Drives the fan from a game-assistant global setting and reports the fan's cooling state. The
 * constructor resets the setting to 0 and registers an observer whose callbacks run on the
 * supplied work handler. Each change re-reads the value, maps it through a fixed gear table and
 * sends the gear to the fan service under one scene id, until stop() unregisters the observer.
 * Separate static helpers check a system boolean resource for fan support, find and cache the
 * cooling-device directory whose type is pwm-fan, and parse its cur_state as the current limit.
 */
package com.lenovo.powercenter.thermallimit;

import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.zenderen.utils.io.FilenameUtils;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import zui.thermal.FanManager;

class FanController {
    private static final String TAG = "ThermalLimit::FanController";

    private static final String KEY_GAME_ASSISTANT_AUTO = "key_game_assistant_fan_auto";
    private static final Uri GAME_ASSISTANT_AUTO = Settings.Global.getUriFor(KEY_GAME_ASSISTANT_AUTO);

    /**
     * 游戏助手设置值到风扇档位的映射，越界时使用 -1
     */
    private static final int[] LEGACY_GAME_ASSISTANT_GEARS = {
            -1,
            0x100,
            -1,
            0x0,
            0x1,
            0x2,
    };

    /**
     * Scene id sent with every gear request, so the fan service receives all gears from this class
     * under the same scene.
     */
    private static final int SCENE_LEGACY_GAME_ASSISTANT = 0x1;

    private final Context mContext;
    private final SettingsObserver mSettingsObserver;

    /**
     * Last setting value read by the observer; it is touched only in onChange on the work handler
     * and starts at 0, matching the value the constructor forces.
     */
    private int mGameAuto;

    FanController(Context context, Handler workHandler) {
        mContext = context;
        mSettingsObserver = new SettingsObserver(workHandler);

        // 启动时将游戏助手风扇设置重置为 0
        int gameAuto = Settings.Global.getInt(mContext.getContentResolver(), KEY_GAME_ASSISTANT_AUTO, 0);
        // The reset runs before the observer is registered, so a value left in the global setting
        // from an earlier run is not carried into this one.
        if (gameAuto != 0) {
            LogUtil.w(TAG, "constructor: " + KEY_GAME_ASSISTANT_AUTO
                    + " is not 0, actually [" + gameAuto + "], resetting to 0");
            Settings.Global.putInt(mContext.getContentResolver(), KEY_GAME_ASSISTANT_AUTO, 0);
        }

        // notifyForDescendants is false, so only this exact setting URI triggers onChange.
        mContext.getContentResolver().registerContentObserver(GAME_ASSISTANT_AUTO, false, mSettingsObserver);
    }

    static boolean isSupportFan() {
        return isZuiFeatureEnabled("FanService");
    }

    /**
     * Builds a resource name from the feature (e.g. "FanService" becomes
     * "config_fanservice_enabled") and reads that boolean from the system package; an empty
     * feature or an undefined resource (identifier 0) both give false.
     */
    public static boolean isZuiFeatureEnabled(String feature) {
        if (TextUtils.isEmpty(feature)) {
            return false;
        }
        Resources resources = Resources.getSystem();
        String resource = "config_" + feature.toLowerCase() + "_enabled";
        int rid = resources.getIdentifier(resource, "bool", "android");
        if (rid == 0) {
            return false;
        }
        return resources.getBoolean(rid);
    }

    private void adjustFanRegulator() {
        int gear = -1;
        // Example: 4 maps to 0x1 and 1 to 0x100, while 6 or -1 skip the lookup and send -1.
        if (mGameAuto >= 0 && mGameAuto < LEGACY_GAME_ASSISTANT_GEARS.length) {
            gear = LEGACY_GAME_ASSISTANT_GEARS[mGameAuto];
        }
        LogUtil.w(TAG, "adjustFanRegulator: gameAuto=" + mGameAuto + ", GameAuto gear=" + gear);
        setGear(gear);
    }

    private void setGear(int gear) {
        // The errors are caught so that a build lacking the fan service class or this setGear
        // method only logs instead of crashing the work thread; a null service skips the call.
        try {
            FanManager fanManager = mContext.getSystemService(FanManager.class);
            if (fanManager != null) {
                fanManager.setGear(SCENE_LEGACY_GAME_ASSISTANT, gear);
            }
        } catch (NoClassDefFoundError | NoSuchMethodError | Exception e) {
            LogUtil.e(TAG, "setGear: failed with e=" + e);
        }
    }

    /**
     * Cached absolute path of the fan's cooling-device directory; once set it is never cleared,
     * and while it stays null every call to getFanThermalReportLimit repeats the scan.
     */
    private static String sFanThermalReportDir;

    /**
     * Returns cur_state as an integer, or -1 when fan support is off, no fan directory is found,
     * or the node cannot be read or parsed.
     */
    static int getFanThermalReportLimit() {
        if (!isSupportFan()) {
            return -1;
        }

        if (sFanThermalReportDir == null) {
            initFanThermalReportDir();
        }

        if (sFanThermalReportDir == null) {
            return -1;
        }

        try {
            String currentState = readKernelNodeContent(sFanThermalReportDir, "cur_state");
            return Integer.parseInt(currentState);
        } catch (IOException | NumberFormatException e) {
            // 读取失败时返回 -1
        }

        return -1;
    }

    private static void initFanThermalReportDir() {
        File thermalDirectory = new File("/sys/devices/virtual/thermal/");
        if (!thermalDirectory.isDirectory()) {
            return;
        }

        File[] listFiles = thermalDirectory.listFiles();
        if (listFiles == null) {
            return;
        }

        // The first cooling_device* entry whose type is pwm-fan wins; listFiles gives no defined
        // order, and an unreadable type node is logged and skipped so the scan continues.
        for (File file : listFiles) {
            if (file.getName().startsWith("cooling_device") && file.isDirectory()) {
                try {
                    String type = readKernelNodeContent(file.getAbsolutePath(), "type");
                    if ("pwm-fan".equals(type)) {
                        LogUtil.w(TAG, "getThermalLimitPath: found fan thermal dir " + file);
                        sFanThermalReportDir = file.getAbsolutePath();
                        return;
                    }
                } catch (IOException e) {
                    LogUtil.e(TAG, "getThermalLimitPath: " + e);
                }
            }
        }
    }

    private static String readKernelNodeContent(String fileDir, String... subDir) throws IOException {
        byte[] bytes = Files.readAllBytes(Paths.get(fileDir, subDir));
        // Newlines are stripped so a node holding "pwm-fan\n" compares equal to "pwm-fan" and
        // "3\n" parses as 3; bytes are decoded with the platform default charset.
        return FilenameUtils.normalize(new String(bytes)).replace("\n", "");
    }

    void stop() {
        mContext.getContentResolver().unregisterContentObserver(mSettingsObserver);
    }

    private class SettingsObserver extends ContentObserver {
        public SettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            LogUtil.w(TAG, "SettingsObserver onChange: uri=" + uri);
            // The check drops callbacks carrying a null or different URI; the value is read with
            // default 0 before mapping.
            if (GAME_ASSISTANT_AUTO.equals(uri)) {
                mGameAuto = Settings.Global.getInt(mContext.getContentResolver(), KEY_GAME_ASSISTANT_AUTO, 0);
                adjustFanRegulator();
            }
        }
    }
}
