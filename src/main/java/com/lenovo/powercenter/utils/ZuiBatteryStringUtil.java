/*
 * Battery helpers that read status and level from a battery broadcast Intent, track battery
 * ageing, and read a charge-mode sysfs node. Ageing is kept in the persist.vendor.battery.age
 * property as five comma-separated integers, read in order as original capacity, old capacity, new
 * capacity, cycle count and age percent. When that property is empty, getBatteryAge supplies a
 * default built from the PowerProfile design capacity. saveNewCapacity and saveNewCycle each parse
 * the record and compute a candidate age with calcNewAge. Each then writes the record back with
 * the age set to the smaller of the stored and computed values, so these methods never raise the
 * stored age.
 */
package com.lenovo.powercenter.utils;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemProperties;

import com.android.internal.os.PowerProfile;
import com.lenovo.powercenter.R;
import com.zenderen.utils.io.FilenameUtils;
import com.zenderen.utils.log.LogUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ZuiBatteryStringUtil {
    private static final String TAG_BATTERY = "Battery_Age";
    private static final String mPersistSys = "persist.vendor.battery.age";
    private static final String strComma = ",";
    public static boolean isPowerCenterDebug = false;
    public static String ZUI_NIGHT_DOZE_BROADCAST_REMOVE = "com.syteza.smart_night_doze_broadcast_set";
    public static String ZUI_NIGHT_DOZE_BROADCAST_RESTORE = "com.syteza.smart_night_doze_broadcast_restore";
    public static String ZUI_NIGHT_DOZE_REMOVED = "zui_night_doze_removed";

    public static boolean isBatteryCharging(Intent intent) {
        return intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
                == BatteryManager.BATTERY_STATUS_CHARGING;
    }

    /**
     * Scales the raw level to a percentage, e.g. level 45 with scale 50 gives 90. A missing level
     * reads as 0 and a missing scale as 100; a scale of 0 throws ArithmeticException.
     */
    public static int getBatteryLevel(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        return level * 100 / scale;
    }

    /**
     * Shifts the capacity window: fields 1 and 2 move down and newCapacity becomes field 2. For
     * example, "4000,3900,3850,120,95" with newCapacity 3800 becomes
     * "3900,3850,3800,120,min(age,95)". Any parse or computation exception is logged, and nothing
     * is written.
     */
    public static void saveNewCapacity(Context context, int newCapacity) {
        try {
            String mdefaultStr = getBatteryAge(context, SystemProperties.get(mPersistSys));
            String[] batteryAge = mdefaultStr.split(strComma);
            if (batteryAge.length == 5) {
                int originalCapacity = Integer.valueOf(batteryAge[0]);
                int oldCapacity = Integer.valueOf(batteryAge[1]);
                int oldnewCapacity = Integer.valueOf(batteryAge[2]);
                int cycle = Integer.valueOf(batteryAge[3]);
                int agejudgement = Integer.valueOf(batteryAge[4]);
                int agejudgement_capacity = calcNewAge(
                        context, oldCapacity, oldnewCapacity, newCapacity, cycle);
                String capacityStr = oldCapacity + strComma +
                                    oldnewCapacity + strComma +
                                    newCapacity + strComma +
                                    cycle + strComma +
                                    Math.min(agejudgement_capacity, agejudgement);
                // A record longer than 40 characters is logged and not written.
                if (capacityStr.length() <= 40) {
                    LogUtil.d(TAG_BATTERY, "set properties : " + capacityStr);
                    SystemProperties.set(mPersistSys, capacityStr);
                } else {
                    LogUtil.d(TAG_BATTERY, "save error, batteryAge len: " + capacityStr.length());
                }

            } else {
                LogUtil.d(TAG_BATTERY, "parse error, current len: " + batteryAge.length);
            }
        } catch (Exception e) {
            LogUtil.w(TAG_BATTERY, "write error : " + e);
        }
    }

    /**
     * Adds one cycle and computes the age with the incremented count; the three capacity fields
     * are written back as their original strings.
     */
    public static void saveNewCycle(Context context) {
        try {
            String mdefaultStr = getBatteryAge(context, SystemProperties.get(mPersistSys));
            String[] batteryAge = mdefaultStr.split(strComma);
            if (batteryAge.length == 5) {
                int originalCapacity = Integer.valueOf(batteryAge[0]);
                int oldCapacity = Integer.valueOf(batteryAge[1]);
                int newCapacity = Integer.valueOf(batteryAge[2]);
                int cycle = Integer.valueOf(batteryAge[3]);
                int agejudgement = Integer.valueOf(batteryAge[4]);
                int agejudgement_cycle = calcNewAge(
                        context, originalCapacity, oldCapacity, newCapacity, ++cycle);
                String capacityStr = batteryAge[0] + strComma + batteryAge[1] + strComma +
                    batteryAge[2] + strComma + cycle + strComma +
                    Math.min(agejudgement, agejudgement_cycle);
                if (capacityStr.length() <= 40) {
                    SystemProperties.set(mPersistSys, capacityStr);
                } else {
                    LogUtil.d(TAG_BATTERY, "save error, batteryAge len: " + capacityStr.length());
                }
            } else {
                LogUtil.d(TAG_BATTERY, "parse error, current len: " + batteryAge.length);
            }
        } catch (Exception e) {
            LogUtil.w(TAG_BATTERY, "write error : " + e);
        }
    }

    /**
     * Returns defaultStr unchanged unless it is empty. SystemProperties.get returns an empty
     * string for an unset property; in that case the record becomes the design capacity three
     * times, cycle 0 and age 100, e.g. "5000,5000,5000,0,100".
     */
    private static String getBatteryAge(Context context, String defaultStr) {
        PowerProfile powerProfile = new PowerProfile(context);
        int defaultCapacity = (int) powerProfile.getBatteryCapacity();

        if (defaultStr.length() == 0) {
            defaultStr = defaultCapacity + strComma
                    + defaultCapacity + strComma
                    + defaultCapacity + strComma
                    + 0 + strComma
                    + 100;
        }

        return defaultStr;
    }

    /**
     * Returns field 4 of the stored record, or 100 when the record does not have exactly five
     * fields or the field fails to parse. Unlike the save methods, it does not fall back to the
     * PowerProfile default.
     */
    public static int getAge() {
        int ageDefault = 100;
        try {
            String ageStr = SystemProperties.get(mPersistSys);
            String[] valsStr = ageStr.split(strComma);
            if(valsStr.length == 5) {
                return Integer.valueOf(valsStr[4]);
            }
        } catch (Exception e) {
            LogUtil.w(TAG_BATTERY, e.toString());
        }
        return ageDefault;
    }

    /**
     * Returns the larger of two percentages. The first is the capacities' mean against the design
     * capacity, in integer steps: 4900+4800+4700=14400, /3=4800, *100=480000, /5000=96. The second
     * is looked up from config_zuiBatteryAge by cycle band. A design capacity of 0 throws
     * ArithmeticException, which the save methods catch.
     */
    private static int calcNewAge(
            Context context, int originalCapacity, int oldCapacity, int newCapacity, int cycle) {
        PowerProfile powerProfile = new PowerProfile(context);
        int designedCapacity = (int) powerProfile.getBatteryCapacity();
        int[] batteryCycle = context.getResources().getIntArray(R.array.config_zuiBatteryCycle);
        int[] batteryAge = context.getResources().getIntArray(R.array.config_zuiBatteryAge);

        // Average of the three capacities as a percentage of the designed capacity
        int agePercent_capacity = (originalCapacity + oldCapacity + newCapacity) / 3 * 100 / designedCapacity;
        // Counts cycles in hundreds, truncating, so 250 cycles gives 2.
        int cycleB = cycle / 100;

        // First cycle threshold not yet reached
        int batteryCycleAge;
        // Stops at the first threshold greater than cycleB; with thresholds {1,3,5} and cycleB 2
        // the index is 1. When cycleB passes every threshold, the index equals the array length.
        for (batteryCycleAge = 0; batteryCycleAge < batteryCycle.length
                && cycleB >= batteryCycle[batteryCycleAge]; batteryCycleAge++) {
        }
        int agePercent_cycle;
        // An index beyond the end of config_zuiBatteryAge falls back to 79.
        if (batteryAge.length > batteryCycleAge) {
            agePercent_cycle = batteryAge[batteryCycleAge];
        } else {
            agePercent_cycle = 79;
        }
        LogUtil.d(TAG_BATTERY, "calcNewAge ageCapacity: " + agePercent_capacity +  " ageCycle: " + agePercent_cycle);

        return Math.max(agePercent_capacity, agePercent_cycle);
    }

    /**
     * True only when the node reads exactly 1; an unreadable or non-numeric node yields -1 and
     * therefore false.
     */
    public static boolean isBatteryHealthEnabled() {
        int batteryMode_op = readSysNodeInt("/sys/class/power_supply/battery/user_charge_op", -1);
        return  batteryMode_op == 1;
    }

    /**
     * Reads the whole file, normalizes it with FilenameUtils and strips newlines before parsing.
     * Only IOException and NumberFormatException are caught and turned into default_value.
     */
    private static int readSysNodeInt(String path, int default_value) {
        try {
            byte[] fileData = Files.readAllBytes(Paths.get(path));
            String num = FilenameUtils.normalize(new String(fileData)).replace("\n", "");
            return Integer.parseInt(num);
        } catch (IOException | NumberFormatException e) {
            LogUtil.w("SystemUtil", "readSysNodeInt: " + path + " " +e);
        }
        return default_value;
    }
}
