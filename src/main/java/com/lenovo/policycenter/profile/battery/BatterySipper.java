/*
 * Wraps one framework battery-usage entry, held as an untyped Object, and copies its readings into
 * public fields by reading named properties, with the names chosen by Android version. The
 * constructor and add both end in resetValue, so the fields are reloaded from the wrapped object
 * after construction and after each merge, and add counts merges in accTimes. computeMah can then
 * recompute wake lock, mobile radio and Wi-Fi power from the copied times and bytes and the
 * helper's power profile. dump writes a readable multi-line report and uploadLog a compact
 * key-value string, both from the fields as they stand.
 */
package com.lenovo.policycenter.profile.battery;

import android.os.Build;
import android.os.Process;
import android.text.format.DateUtils;

import com.lenovo.policycenter.db.PgEngineRecordEntity;
import com.lenovo.policycenter.utils.StringUtils;
import com.lenovo.policycenter.utils.SystemTool;
import com.lenovo.policycenter.utils.ThrowReport;
import com.lenovo.policycenter.utils.UsageTool;

import java.util.ArrayList;

public class BatterySipper {
    /**
     * How much power was consumed by this application's usage
     */
    public double value;
    /**
     * Read straight from the wrapped object on every supported version; nothing else in this class
     * uses it.
     */
    public double noCoveragePercent;
    /**
     * What type of drain this application falls into
     */
    public DrainType drainType;

    /**
     * App's actual power use from CPU
     */
    public double cpuPowerMah;

    /**
     * App's use from WiFi
     */
    public double wifiPowerMah;

    /**
     * App's actual power use from wake lock
     */
    public double wakeLockPowerMah;
    /**
     * Copies of wakeLockPowerMah and wakeLockTime taken at the end of each resetValue; dump and
     * uploadLog report these copies, so a later computeMah, which overwrites wakeLockPowerMah,
     * does not change what they print.
     */
    public double wakeLockPowerMah2;

    /**
     * App's actual power use from cell radio
     */
    public double mobileRadioPowerMah;

    /**
     * App's actual power use from GPS, in mAh
     */
    public double gpsPowerMah;

    /**
     * App's actual power use from sensor, in mAh
     */
    public double sensorPowerMah;
    public double cameraPowerMah;
    public double flashlightPowerMah;



    /**
     * Read on Lollipop and later; computeMah treats it as milliseconds of active radio time and,
     * when positive, prefers it over byte counts.
     */
    public long mobileActive;
    /**
     * Not filled by resetValue; uploadLog reports these foreground and background byte counts only
     * when positive.
     */
    public long mobileFgBytes;
    public long mobileBgBytes;

    /**
     * Amount of time the CPU was running for all processes for this uid, in
     * milliseconds.
     */
    public long cpuTime;

    /**
     * Amount of time the CPU was running for the foreground applications of
     * this uid, in milliseconds.
     */
    public long cpuFgTime;

    /**
     * Read only on Lollipop and later; computeMah multiplies it by the awake CPU current.
     */
    public long wakeLockTime;
    public long wakeLockTime2;

    public long wifiRunningTime;

    public long cameraTimeMs;
    public long flashlightTimeMs;

    public long gpsTime;

    public long wifiRxBytes;

    public long wifiTxBytes;

    public long wifiFgBytes;
    public long wifiBgBytes;

    public long mobileTxBytes;

    public long mobileRxBytes;

    public String[] mPackages;

    /**
     * May carry a suffix after a colon, which getPkg strips; uploadLog replaces a blank value with
     * the text null.
     */
    public String packageWithHighestDrain;

    public long usageTime;
    /**
     * Used only by computeMah, which needs it non-null and needs its power profile.
     */
    private BatteryStatsHelper helper;
    /**
     * The wrapped framework entry; resetValue reads from it and add merges another entry's object
     * into it, so it is the source the fields are reloaded from.
     */
    private Object mObj = null;

    /**
     * -1 means not fetched yet; resetValue calls getUid only in that case, so the uid is fetched
     * once and kept across merges.
     */
    public int uid = -1;
    /**
     * Incremented once per add call and printed by dump.
     */
    public int accTimes = 0;

    public BatterySipper(Object objBatterySippler, BatteryStatsHelper helper) {
        this.mObj = objBatterySippler;
        this.helper = helper;
        resetValue(mObj);
    }

    public enum DrainType {
        IDLE, CELL, PHONE, WIFI, BLUETOOTH, FLASHLIGHT, SCREEN, APP, USER, UNACCOUNTED, OVERCOUNTED;

        /**
         * Maps a constant's name to this enum; any name not listed falls back to SCREEN rather
         * than null. A null argument makes the switch throw NullPointerException, which the catch
         * in resetValue reports.
         */
        public static DrainType parse(String type) {
            DrainType drainType = null;
            switch (type) {
                case "IDLE":
                    drainType = IDLE;
                    break;
                case "CELL":
                    drainType = CELL;
                    break;
                case "PHONE":
                    drainType = PHONE;
                    break;
                case "WIFI":
                    drainType = WIFI;
                    break;
                case "BLUETOOTH":
                    drainType = BLUETOOTH;
                    break;
                case "FLASHLIGHT":
                    drainType = FLASHLIGHT;
                    break;
                case "SCREEN":
                    drainType = SCREEN;
                    break;
                case "APP":
                    drainType = APP;
                    break;
                case "USER":
                    drainType = USER;
                    break;
                case "UNACCOUNTED":
                    drainType = UNACCOUNTED;
                    break;
                case "OVERCOUNTED":
                    drainType = OVERCOUNTED;
                    break;

            }
            if (drainType == null) {
                drainType = SCREEN;
            }
            return drainType;
        }
    }

    /**
     * Prints one component as tag, time and power; skipped only when both are zero or negative, so
     * time 0 with power 0.4 still prints.
     */
    public void dumpLine(StringBuffer sb, long uS, double dValue, String tag) {

        if (uS <= 0 && dValue <= 0) {
            return;
        }
        sb.append(tag).append("  ");
        sb.append(" time: ");
        sb.append(uS);
        sb.append("        power: ");
        sb.append(StringUtils.doubleToString(dValue));

        sb.append("\n");
    }

    /**
     * Byte-count variant: divides by 1024 twice before formatting, so 3145728 bytes becomes 3.0
     * and is shown with an M suffix.
     */
    public void dumpLine(StringBuffer sb, double dValue, String tag) {

        if (dValue <= 0) {
            return;
        }

        dValue = dValue / 1024 / 1024;
        sb.append(tag).append("  ");
        sb.append(" bytes: ");
        sb.append(StringUtils.doubleToString(dValue))
                .append("M");

        sb.append("\n");
    }

    /**
     * Appends a header with uid, package, drain type, usage time, total and merge count, then one
     * line per component with a positive time or power.
     */
    public void dump(StringBuffer sb) {

        sb.append("uid: ").append(uid).append(" pkg: ").append(packageWithHighestDrain).append("\n");
        sb.append("drainType: ").append(drainType.toString());
        sb.append(" usageTime: ");
        // usageTime is in milliseconds and formatElapsedTime takes seconds, so 3723000 ms prints
        // as 1:02:03.
        sb.append(DateUtils.formatElapsedTime(usageTime / 1000));
        sb.append("  value: ");
        sb.append(StringUtils.doubleToString(value));
        sb.append(" accTimes: ");
        sb.append(accTimes);
        sb.append("-------------\n");

        dumpLine(sb, cpuTime, cpuPowerMah, "cpu");
        // Guarded because the floating-point ratio with a zero cpuTime gives NaN or infinity; the
        // foreground line scales CPU power by the foreground fraction, e.g. 10 mAh with 1000 of
        // 4000 ms in foreground prints 2.5.
        if (cpuTime > 0) {
            dumpLine(sb, cpuFgTime, cpuPowerMah * ((double) cpuFgTime / cpuTime), "cpuFg");
        }

        dumpLine(sb, wifiRunningTime, wifiPowerMah, "wifi");
        dumpLine(sb, wifiTxBytes, "wifiTx");
        dumpLine(sb, wifiRxBytes, "wifiRx");

        dumpLine(sb, mobileTxBytes, "mobileTx");
        dumpLine(sb, mobileRxBytes, "mobileRx");

        // Uses the snapshot copies, so the figures are those read from the wrapped object.
        dumpLine(sb, wakeLockTime2, wakeLockPowerMah2, "wakelock");
        dumpLine(sb, mobileActive, mobileRadioPowerMah, "mobile");
        dumpLine(sb, gpsTime, gpsPowerMah, "gps");

        // No sensor time exists here, so 0 is passed and the line appears only when sensor power
        // is positive.
        dumpLine(sb, 0, sensorPowerMah, "sensor");
        dumpLine(sb, cameraTimeMs, cameraPowerMah, "camera");
        dumpLine(sb, flashlightTimeMs, flashlightPowerMah, "flash");
        sb.append("\n");
    }

    /**
     * Appends a time item and a power item, each as name-value>; the pair is skipped only when
     * both values are zero or negative.
     */
    public void uploadLogLine(StringBuffer sb, String byteName, long uS, String dValueName, double dValue) {
        if (uS <= 0 && dValue <= 0) {
            return;
        }

        sb.append(byteName).append("-").append(uS).append(">");
        sb.append(dValueName).append("-").append(StringUtils.doubleToString(dValue)).append(">");
    }

    /**
     * Single-value form, appended only when the value is positive.
     */
    public void uploadLogLine2(StringBuffer sb, String byteName, long uS) {
        if (uS <= 0) {
            return;
        }

        sb.append(byteName).append("-").append(uS).append(">");
    }

    /**
     * Writes this entry as a chain of items, each key and value joined by a dash and ended by >,
     * e.g. uid-10123>. arrayList must be non-null.
     */
    public void uploadLog(StringBuffer sb, UsageTool.PkgEvents pkgEvents,
                          ArrayList<PgEngineRecordEntity> arrayList) {
        // Entries totalling 5 or less add nothing, not even the package item.
        if (value <= 5) {
            return;
        }

        // This assigns the field itself, so later getPkg calls and dumps also see the text null.
        if (StringUtils.isBlank(packageWithHighestDrain)) {
            packageWithHighestDrain = "null";
        }

        sb.append("pkg-").append(packageWithHighestDrain).append(">");
        sb.append("uid-").append(uid).append(">");
        sb.append("type-").append(drainType.toString()).append(">");
        sb.append("usageMs-").append(usageTime).append(">");
        sb.append("value-").append(StringUtils.doubleToString(value)).append(">");
        // Received and sent bytes are summed into one total per network.
        uploadLogLine2(sb, "wifiBytes", wifiRxBytes + wifiTxBytes);
        uploadLogLine2(sb, "mobileBytes", mobileRxBytes + mobileTxBytes);

        uploadLogLine2(sb, "wifiFgBytes", wifiFgBytes);
        uploadLogLine2(sb, "wifiBgBytes", wifiBgBytes);

        uploadLogLine2(sb, "mobileFgBytes", mobileFgBytes);
        uploadLogLine2(sb, "mobileBgBytes", mobileBgBytes);

        uploadLogLine(sb, "cpuMs", cpuTime, "cpuMah", cpuPowerMah);
        if (cpuTime > 0) {
            uploadLogLine(sb, "cpuFgMs", cpuFgTime, "cpuFgMah", 0);
        }

        uploadLogLine(sb, "wifiMs", wifiRunningTime, "wifiMah", wifiPowerMah);

        uploadLogLine(sb, "wakeMs", wakeLockTime2, "wakeMah", wakeLockPowerMah2);
        uploadLogLine(sb, "mobileMs", mobileActive, "mobileMah", mobileRadioPowerMah);
        uploadLogLine(sb, "gpsMs", gpsTime, "gpsMah", gpsPowerMah);

        uploadLogLine(sb, "sensorMs", 0, "sensorMah", sensorPowerMah);
        uploadLogLine(sb, "cameraMs", cameraTimeMs, "cameraMah", cameraPowerMah);
        uploadLogLine(sb, "flashlightMs", flashlightTimeMs, "flashlightMah", flashlightPowerMah);

        // Activity count and foreground time are added only when events were supplied and only for
        // application uids, FIRST_APPLICATION_UID and above.
        if (pkgEvents != null && uid >= Process.FIRST_APPLICATION_UID) {
            uploadLogLine2(sb, "actCount", pkgEvents.activityCount);
            uploadLogLine2(sb, "fgTime", pkgEvents.fgTime);
        }

        // Every record whose package equals getPkg() is appended as a policy-count item, so
        // several records for one package each add an item.
        for (int j = 0; j < arrayList.size(); j++) {
            if (StringUtils.equals(arrayList.get(j).getPkg(), getPkg())) {
                sb.append(arrayList.get(j).getPolicy()).append("-"). append(arrayList.get(j).getCount()).append(">");
            }
        }
    }


    /**
     * Reloads fields using property names picked by version: M and later read the Ms and Mah names
     * including per-component power, Lollipop reads older names and no component power, ICS_MR1
     * through KitKat read only core times and totals, and older releases read only the uid. Values
     * are cast and unboxed directly, so a missing property, a null or a mismatched type throws;
     * the catch reports it, and every field after the failing read keeps its previous value.
     */
    private void resetValue(Object object) {
        int version = SystemTool.getAndroidVersion();

        try {
            if (version >= Build.VERSION_CODES.M) {
                drainType = DrainType.parse(ConvertObject.getProperty(object, "drainType").toString());
                usageTime = (Long) ConvertObject.getProperty(object, "usageTimeMs");
                cpuTime = (Long) ConvertObject.getProperty(object, "cpuTimeMs");
                cpuFgTime = (Long) ConvertObject.getProperty(object, "cpuFgTimeMs");
                value = (Double) ConvertObject.getProperty(object, "totalPowerMah");
                noCoveragePercent = (Double) ConvertObject.getProperty(object, "noCoveragePercent");

                mobileActive = (Long) ConvertObject.getProperty(object, "mobileActive");
                mPackages = (String[]) ConvertObject.getProperty(object, "mPackages");

                wakeLockTime = (Long) ConvertObject.getProperty(object, "wakeLockTimeMs");
                wifiRunningTime = (Long) ConvertObject.getProperty(object, "wifiRunningTimeMs");
                cameraTimeMs = (Long) ConvertObject.getProperty(object, "cameraTimeMs");
                flashlightTimeMs = (Long) ConvertObject.getProperty(object, "flashlightTimeMs");
                gpsTime = (Long) ConvertObject.getProperty(object, "gpsTimeMs");

                wifiRxBytes = (Long) ConvertObject.getProperty(object, "wifiRxBytes");
                wifiTxBytes = (Long) ConvertObject.getProperty(object, "wifiTxBytes");

                mobileTxBytes = (Long) ConvertObject.getProperty(object, "mobileTxBytes");
                mobileRxBytes = (Long) ConvertObject.getProperty(object, "mobileRxBytes");

                cpuPowerMah = (Double) ConvertObject.getProperty(object, "cpuPowerMah");
                wifiPowerMah = (Double) ConvertObject.getProperty(object, "wifiPowerMah");
                wakeLockPowerMah = (Double) ConvertObject.getProperty(object, "wakeLockPowerMah");
                mobileRadioPowerMah = (Double) ConvertObject.getProperty(object, "mobileRadioPowerMah");
                gpsPowerMah = (Double) ConvertObject.getProperty(object, "gpsPowerMah");
                sensorPowerMah = (Double) ConvertObject.getProperty(object, "sensorPowerMah");
                cameraPowerMah = (Double) ConvertObject.getProperty(object, "cameraPowerMah");
                flashlightPowerMah = (Double) ConvertObject.getProperty(object, "flashlightPowerMah");

                packageWithHighestDrain = (String) ConvertObject.getProperty(object, "packageWithHighestDrain");

            } else if (version >= Build.VERSION_CODES.LOLLIPOP) {
                drainType = DrainType.parse(ConvertObject.getProperty(object, "drainType").toString());
                // Before M the total comes from value and times lack the Ms suffix; component
                // power fields are left untouched here, so they hold whatever computeMah or
                // earlier code set.
                usageTime = (Long) ConvertObject.getProperty(object, "usageTime");
                cpuTime = (Long) ConvertObject.getProperty(object, "cpuTime");
                cpuFgTime = (Long) ConvertObject.getProperty(object, "cpuFgTime");
                value = (Double) ConvertObject.getProperty(object, "value");
                noCoveragePercent = (Double) ConvertObject.getProperty(object, "noCoveragePercent");

                mobileActive = (Long) ConvertObject.getProperty(object, "mobileActive");
                mPackages = (String[]) ConvertObject.getProperty(object, "mPackages");

                wakeLockTime = (Long) ConvertObject.getProperty(object, "wakeLockTime");
                wifiRunningTime = (Long) ConvertObject.getProperty(object, "wifiRunningTime");
                gpsTime = (Long) ConvertObject.getProperty(object, "gpsTime");

                wifiRxBytes = (Long) ConvertObject.getProperty(object, "wifiRxBytes");
                wifiTxBytes = (Long) ConvertObject.getProperty(object, "wifiTxBytes");

                mobileTxBytes = (Long) ConvertObject.getProperty(object, "mobileTxBytes");
                mobileRxBytes = (Long) ConvertObject.getProperty(object, "mobileRxBytes");
                packageWithHighestDrain = (String) ConvertObject.getProperty(object, "packageWithHighestDrain");
            } else if (version >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                drainType = DrainType.parse(ConvertObject.getProperty(object, "drainType").toString());
                usageTime = (Long) ConvertObject.getProperty(object, "usageTime");
                cpuTime = (Long) ConvertObject.getProperty(object, "cpuTime");
                cpuFgTime = (Long) ConvertObject.getProperty(object, "cpuFgTime");
                value = (Double) ConvertObject.getProperty(object, "value");
                noCoveragePercent = (Double) ConvertObject.getProperty(object, "noCoveragePercent");

                wifiRunningTime = (Long) ConvertObject.getProperty(object, "wifiRunningTime");
                gpsTime = (Long) ConvertObject.getProperty(object, "gpsTime");
            }
            // Copies whatever the two source fields hold at this point; on M and later that is the
            // values just read.
            wakeLockPowerMah2 = wakeLockPowerMah;
            wakeLockTime2 = wakeLockTime;

            if (uid < 0) {
                // getUid is invoked reflectively with no arguments and its Integer result is
                // unboxed.
                uid = (Integer) ConvertObject.doInvokeMethod(mObj, "getUid", null, (Class[]) null);
            }
        } catch (Exception e) {
            ThrowReport.report(e);
        }
    }

    /**
     * Converts milliseconds times average current into mAh by dividing by 3600000, e.g. 1800000 ms
     * at 40 gives 20 mAh.
     */
    public void computeMah() {
        PowerProfile profile = helper.getPowerProfile();
        double mobilePowerPer1024 = helper.getMobilePowerPerPacket();
        double wifiPowerPer1024 = helper.getWifiPowerPerPacket();
        wakeLockPowerMah = (wakeLockTime * profile.getAveragePower("cpu.awake"))
                / 3600000;
        // Active radio time wins; only when it is 0 or less is power estimated from total bytes
        // times the helper's per-packet figure.
        if (mobileActive > 0) {
            mobileRadioPowerMah = (mobileActive * profile
                    .getAveragePower("radio.active")) / 3600000;
        } else {
            mobileRadioPowerMah = (mobileRxBytes + mobileTxBytes) * mobilePowerPer1024;
        }
        // Wi-Fi power is a traffic term plus a running-time term, both always added.
        wifiPowerMah = (wifiRxBytes + wifiTxBytes) * wifiPowerPer1024 + (wifiRunningTime
                * profile.getAveragePower("wifi.on")) / 3600000;
    }

    public int getUid() {
        return uid;
    }

    /**
     * Returns the part before the first colon, e.g. com.example.app:remote gives com.example.app;
     * if the split yields nothing, the raw field, possibly null, is returned.
     */
    public String getPkg() {
        String[] tmp = StringUtils.split(packageWithHighestDrain, ":");
        if (tmp != null && tmp.length > 0) {
            return tmp[0];
        } else {
            return packageWithHighestDrain;
        }
    }

    /**
     * Only the other entry's wrapped object is used, its copied fields are ignored, and that
     * object's runtime class is the parameter type for the reflective lookup of add.
     */
    public void add(BatterySipper right) {
        accTimes++;
        // merge the other sipper into the wrapped system object, then reload the fields
        ConvertObject.doInvokeMethod(mObj,"add", new Object[]{right.mObj},right.mObj.getClass());
        resetValue(mObj);
    }
}
