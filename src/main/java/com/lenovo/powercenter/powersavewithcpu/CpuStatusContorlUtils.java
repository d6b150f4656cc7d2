/*
 * Drives CPU power saving by writing Linux sysfs files: online flags for cores 4 to 7 and scaling
 * minimum and maximum frequencies for cores 0 to 3. One instance carries state between calls: the
 * restore range read from core 0 at construction, which may be replaced from Settings.Secure, the
 * last config applied, and whether the required-app range is active. startCPUPowersaveMode and
 * quitCPUPowersaveMode switch the high cores off or on and apply or lift the low range, the two
 * app-mode methods swap between the two limited ranges, and configCPU applies a config-driven
 * setup. Each sysfs write goes through writeSysFile, which logs failures instead of throwing.
 */
package com.lenovo.powercenter.powersavewithcpu;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.lenovo.powercenter.PerformanceBoost.PmConfigList;
import com.zenderen.utils.log.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CpuStatusContorlUtils {

    private static final String TAG = "FMSC" + "::CpuStatusContorlUtils";

    /**
     * %d takes the core index; writing "0" takes that core offline and "1" brings it back.
     */
    private static final String CPU_ONLINE_FALG_PATH = "/sys/devices/system/cpu/cpu%d/online";
    // Min & Max freq path
    private static final String CPU_SCALING_MIN_FREQ_FALG_PATH = "/sys/devices/system/cpu/cpu%d/cpufreq/scaling_min_freq";
    private static final String CPU_SCALING_MAX_FREQ_FALG_PATH = "/sys/devices/system/cpu/cpu%d/cpufreq/scaling_max_freq";

    /**
     * Settings.Secure key whose value has the form "min:max", the restore range for cores 0 to 3.
     */
    private static final String KEY_SUBMAIN_CPU_FREQ_DEFAULT = "submain_cpu_freq_default";

    /**
     * Frequencies in kHz, the unit of the cpufreq scaling files; this pair is the plain power-save
     * range.
     */
    private static final String SUBMAIN_CPU_MAX_FREQ_POWER_SAVE_MODE_DEFAULT = "1113600";
    private static final String SUBMAIN_CPU_MIN_FREQ_POWER_SAVE_MODE_DEFAULT = "300000";

    // for required app
    private static final String SUBMAIN_CPU_MAX_FREQ_POWER_SAVE_MODE_REQUIRED_APP = "1478400";
    /**
     * This pair, 576000 to 1478400, is a higher range than the plain power-save one, applied by
     * startRequiredAppCpuMode.
     */
    private static final String SUBMAIN_CPU_MIN_FREQ_POWER_SAVE_MODE_REQUIRED_APP = "576000";

    /**
     * Set only by configCPU after a non-empty config; the mode methods never clear it, so a config
     * equal to it is still skipped after quitCPUPowersaveMode.
     */
    private PmConfigList.PowersaveCPUConfig mLatestPowersaveCPUConfig;
    /**
     * Restore range for cores 0 to 3, read from core 0 when the object is built; a value that
     * could not be read is refused by writeSysFile with only a warning.
     */
    private String SUBMAIN_CPU_MAX_FREQ_DEFAULT;
    private String SUBMAIN_CPU_MIN_FREQ_DEFAULT;

    // for required app
    private boolean isInRequiredAppMode = false;

    /**
     * Create the instance before any limit is written; built afterwards, it would read the limited
     * frequencies as the restore range.
     */
    public CpuStatusContorlUtils() {
        initDefaultSubmainCpuFreqValues();
    }

    /**
     * Takes cores 4 to 7 offline, then pins cores 0 to 3 to the 300000 to 1113600 range and leaves
     * required-app mode.
     */
    public void startCPUPowersaveMode() {

        stopMainCPUs();

        restricFreqForSubmainCpu();

        isInRequiredAppMode = false;
    }

    /**
     * Brings cores 4 to 7 online and writes the restore range to cores 0 to 3; isInRequiredAppMode
     * keeps whatever value it had.
     */
    public void quitCPUPowersaveMode() {

        startMainCPUs();

        removeRestricFreqForSubmainCpu();
    }

    /**
     * Changes only the frequency range of cores 0 to 3; the online state of cores 4 to 7 is not
     * touched.
     */
    public void startRequiredAppCpuMode(){
        LogUtil.d(TAG, "change to required App Cpu Power save Mode");
        restricFreqForSubmainCpuForRequiredApp();

        isInRequiredAppMode = true;
    }

    /**
     * Reapplies the plain power-save range to cores 0 to 3, undoing startRequiredAppCpuMode.
     */
    public void startNormalAppCpuMode(){
        LogUtil.d(TAG, "change to normal App Cpu Power save Mode");
        restricFreqForSubmainCpu();

        isInRequiredAppMode = false;
    }

    public boolean isCurrentRequiredAppMode(){
        return isInRequiredAppMode;
    }

    /**
     * On first use, an empty or "null:null" value, stores the range this instance read at
     * construction; otherwise it adopts the stored pair instead. This lets a range captured before
     * limits were applied survive a new instance built while limits are in force. Example: a
     * stored "300000:1804800" sets min 300000 and max 1804800.
     */
    public void checkAndRestoreSubmainCpuDefaultFreq(Context context) {

        String value = Settings.Secure.getString(context.getContentResolver(), KEY_SUBMAIN_CPU_FREQ_DEFAULT);
        if (TextUtils.isEmpty(value) || "null:null".equals(value)) {
            Settings.Secure.putString(
                    context.getContentResolver(),
                    KEY_SUBMAIN_CPU_FREQ_DEFAULT, SUBMAIN_CPU_MIN_FREQ_DEFAULT + ":" + SUBMAIN_CPU_MAX_FREQ_DEFAULT);

            LogUtil.d(TAG, "Set default submain cpu freq value = " + SUBMAIN_CPU_MIN_FREQ_DEFAULT + ":" + SUBMAIN_CPU_MAX_FREQ_DEFAULT);
        } else {

            LogUtil.d(TAG, "Get default submain cpu freq value = " + value);

            String[] str = value.split(":");
            // A value with fewer than two parts, such as "300000" or ":", leaves the range read at
            // construction in place.
            if (str.length < 2) {
                LogUtil.w(TAG, "Restore error for CPU default freq with value :" + value);
                return;
            }

            // refresh the global default freq.
            SUBMAIN_CPU_MIN_FREQ_DEFAULT = str[0];
            SUBMAIN_CPU_MAX_FREQ_DEFAULT = str[1];
        }
    }

    /**
     * Applies the Power Save CPU config, unless the same config is already in use.
     */
    public void configCPU(PmConfigList.PowersaveCPUConfig cpuConfig) {
        // A null config or one with an empty frequency list is ignored and leaves
        // mLatestPowersaveCPUConfig unchanged.
        if (cpuConfig == null || cpuConfig.mCpuFreqList.size() <= 0) {
            LogUtil.w(TAG, "Return from configCPU for Empty PowersaveCPUConfig");
            return;
        }

        LogUtil.d(TAG, "Start to use config:\n" + cpuConfig.toString());

        if (mLatestPowersaveCPUConfig != null) {
            // What counts as the same config is decided by PowersaveCPUConfig's equals.
            if (mLatestPowersaveCPUConfig.equals(cpuConfig)) {
                LogUtil.d(TAG, "No more action for CPU config has been used!");
                return;
            }
        }

        // Core 0 frequencies are written before cores 4 to 7 change state; the config is recorded
        // afterwards even if some writes failed, because failures are only logged.
        configFreqForSubmainCpu(cpuConfig);
        configCPUForMainCpu(cpuConfig);

        mLatestPowersaveCPUConfig = cpuConfig;
    }

    /**
     * For each of cores 4 to 7 that has an entry, min and max both 0 take the core offline and
     * both 1 bring it online; any other pair leaves its online flag alone. Being public, it can
     * also be called without configCPU's duplicate check.
     */
    public void configCPUForMainCpu(PmConfigList.PowersaveCPUConfig cpuConfig) {
        for (int i = 4; i <= 7; i++) {
            PmConfigList.CpuFreq cpuFreq = cpuConfig.get(i);
            if (cpuFreq != null) {
                if (cpuFreq.mFreqMin == 0 && cpuFreq.mFreqMax == 0) {    // 0 means disable the CPU
                    if (!writeSysFile(String.format(CPU_ONLINE_FALG_PATH, i), "0")) {
                        LogUtil.w(TAG, "Set disable CPU flag fail on CPU" + i + "!");
                    }
                }
                if (cpuFreq.mFreqMin == 1 && cpuFreq.mFreqMax == 1) {    // 1 means enable the CPU
                    if (!writeSysFile(String.format(CPU_ONLINE_FALG_PATH, i), "1")) {
                        LogUtil.w(TAG, "Set enable CPU flag fail on CPU" + i + "!");
                    }
                }
            }
        }
    }

    private void stopMainCPUs() {
        // A failed write for one core is logged and the loop still goes on to the next core.
        for (int i = 4; i <= 7; i++) {
            if (!writeSysFile(String.format(CPU_ONLINE_FALG_PATH, i), "0")) {
                LogUtil.w(TAG, "Set disable CPU flag fail on CPU" + i + "!");
            }
        }
    }

    private void startMainCPUs() {
        for (int i = 4; i <= 7; i++) {
            if (!writeSysFile(String.format(CPU_ONLINE_FALG_PATH, i), "1")) {
                LogUtil.w(TAG, "Set disable CPU flag fail on CPU" + i + "!");
            }
        }
    }

    /**
     * Writes the min/max freq configured for CPU0 to CPU0.
     */
    private void configFreqForSubmainCpu(PmConfigList.PowersaveCPUConfig cpuConfig) {
        Integer index = 0;
        // A null entry for core 0 skips both writes, so cores 0 to 3 keep their current range.
        PmConfigList.CpuFreq cpuFreq = cpuConfig.get(0);

        // set Min freq
        if (cpuFreq != null) {
            if (!writeSysFile(String.format(CPU_SCALING_MIN_FREQ_FALG_PATH, index), String.valueOf(cpuFreq.mFreqMin))) {
                LogUtil.w(TAG, "Set min freq CPU flag fail on CPU" + index + "!");
            }
        }

        // set Max freq
        if (cpuFreq != null) {
            if (!writeSysFile(String.format(CPU_SCALING_MAX_FREQ_FALG_PATH, index), String.valueOf(cpuFreq.mFreqMax))) {
                LogUtil.w(TAG, "Set max freq CPU flag fail on CPU" + index + "!");
            }
        }
    }

    private void restricFreqForSubmainCpu() {
        // Each of cores 0 to 3 gets the same range, minimum written before maximum.
        for (int i = 0; i <= 3; i++) {
            if (!writeSysFile(String.format(CPU_SCALING_MIN_FREQ_FALG_PATH, i), SUBMAIN_CPU_MIN_FREQ_POWER_SAVE_MODE_DEFAULT)) {
                LogUtil.w(TAG, "Set min freq CPU flag fail on CPU" + i + "!");
            }
            if (!writeSysFile(String.format(CPU_SCALING_MAX_FREQ_FALG_PATH, i), SUBMAIN_CPU_MAX_FREQ_POWER_SAVE_MODE_DEFAULT)) {
                LogUtil.w(TAG, "Set max freq CPU flag fail on CPU" + i + "!");
            }
        }
    }

    private void removeRestricFreqForSubmainCpu() {
        // Writes the restore range, as read by the constructor or adopted by
        // checkAndRestoreSubmainCpuDefaultFreq, to each of cores 0 to 3.
        for (int i = 0; i <= 3; i++) {
            if (!writeSysFile(String.format(CPU_SCALING_MIN_FREQ_FALG_PATH, i), SUBMAIN_CPU_MIN_FREQ_DEFAULT)) {
                LogUtil.w(TAG, "Reset min freq CPU flag fail on CPU0!");
            }
            if (!writeSysFile(String.format(CPU_SCALING_MAX_FREQ_FALG_PATH, i), SUBMAIN_CPU_MAX_FREQ_DEFAULT)) {
                LogUtil.w(TAG, "Reset max freq CPU flag fail on CPU0!");
            }
        }
    }

    // for required app
    private void restricFreqForSubmainCpuForRequiredApp() {
        for (int i = 0; i <= 3; i++) {
            if (!writeSysFile(String.format(CPU_SCALING_MIN_FREQ_FALG_PATH, i), SUBMAIN_CPU_MIN_FREQ_POWER_SAVE_MODE_REQUIRED_APP)) {
                LogUtil.w(TAG, "Set min freq CPU flag fail on CPU0!");
            }
            if (!writeSysFile(String.format(CPU_SCALING_MAX_FREQ_FALG_PATH, i), SUBMAIN_CPU_MAX_FREQ_POWER_SAVE_MODE_REQUIRED_APP)) {
                LogUtil.w(TAG, "Set max freq CPU flag fail on CPU0!");
            }
        }
    }

    /**
     * Both values come from core 0 alone and are later written back to all of cores 0 to 3.
     */
    private void initDefaultSubmainCpuFreqValues() {
        SUBMAIN_CPU_MIN_FREQ_DEFAULT = readSysFile(String.format(CPU_SCALING_MIN_FREQ_FALG_PATH, 0));
        LogUtil.d(TAG, "Initial default MIN Freq for submain CPU " + SUBMAIN_CPU_MIN_FREQ_DEFAULT);

        // Get the current values so we can use it to restore.
        SUBMAIN_CPU_MAX_FREQ_DEFAULT = readSysFile(String.format(CPU_SCALING_MAX_FREQ_FALG_PATH, 0));
    }

    /**
     * Returns the first line of the file with surrounding whitespace trimmed, or "" when opening
     * or reading it throws an IOException.
     */
    private String readSysFile(String filePath) {
        LogUtil.d(TAG, "Read Sys File,FilePath: " + filePath);
        String result = "";
        InputStream inputStream = null;

        try {
            inputStream = new FileInputStream(new File(filePath));
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = bufferedReader.readLine();
                result = receiveString.trim();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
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

        return result;
    }

    /**
     * Package-private; returns true only when the value was written, flushed and closed without an
     * IOException. An empty path or value is rejected before the file is opened.
     */
    boolean writeSysFile(String filePath, String value) {
        LogUtil.w(TAG, "Write Sys File,FilePath: " + filePath + " Value: " + value);
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(value)) {
            LogUtil.w(TAG, "Write Sys File failed for invalid paraments.");
            return false;
        }

        FileOutputStream fos = null;
        boolean result = false;
        try {
            fos = new FileOutputStream(filePath);
            fos.write(value.getBytes());
            fos.flush();
            // Closing inside the try makes a failure while closing count as a failed write; the
            // close in finally then runs again on an already closed stream.
            fos.close();

            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Uses float division and truncates: level 37 of scale 50 gives 0.74, so 74. If both extras
     * are missing, -1 / -1 gives 1.0, which returns 100.
     */
    public int getCurrentPowerStatus(Context context) {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        float batteryPct = level / (float) scale;
        int percentStatus = (int) (batteryPct * 100);
        return percentStatus;
    }
}
