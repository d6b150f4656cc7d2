/*
 * Holds the sysfs path and uevent keys that the thermal code matches, choosing between two naming
 * schemes once at class load by the exact device model string.
 */
package com.lenovo.powercenter.thermallimit;

import android.os.Build;

class UEventConstants {
    static {
        // This static block sits ahead of the field declarations below, which works only because
        // those fields have no initializers; adding "= null" to any of them would overwrite the
        // value set here.
        if ("Lenovo L79031".equals(Build.MODEL)) {
            POWER_SUPPLY_SYSFS_PATH = "/sys/class/power_supply";
            OBSERVE_MATCH = "POWER_SUPPLY_NAME=thermal";
            UEVENT_DISPLAY_RATE_LIMIT = "POWER_SUPPLY_THERM_DISPLAY_RATE_LIMIT";
            UEVENT_MODEM_5G_LIMIT = "POWER_SUPPLY_THERM_MODEM_5G_LIMIT";
            UEVENT_SPEAKER_LIMIT = "POWER_SUPPLY_THERM_SPEAKER_LIMIT";
            UEVENT_CAMERA_LIMIT = "POWER_SUPPLY_THERM_CAMERA_LIMIT";
        } else {
            POWER_SUPPLY_SYSFS_PATH = "/sys/class/lenovo_supply";
            OBSERVE_MATCH = "LENOVO_SUPPLY_NAME=thermal";
            UEVENT_DISPLAY_RATE_LIMIT = "LENOVO_SUPPLY_THERM_DISPLAY_RATE_LIMIT";
            UEVENT_MODEM_5G_LIMIT = "LENOVO_SUPPLY_THERM_MODEM_5G_LIMIT";
            UEVENT_SPEAKER_LIMIT = "LENOVO_SUPPLY_THERM_SPEAKER_LIMIT";
            UEVENT_CAMERA_LIMIT = "LENOVO_SUPPLY_THERM_CAMERA_LIMIT";
        }
    }

    static String POWER_SUPPLY_SYSFS_PATH;
    static String OBSERVE_MATCH;
    static String UEVENT_DISPLAY_RATE_LIMIT;
    static String UEVENT_MODEM_5G_LIMIT;
    static String UEVENT_SPEAKER_LIMIT;
    static String UEVENT_CAMERA_LIMIT;

    // 风扇 UEVENT 匹配
    static final String FAN_OBSERVE_MATCH = "change@/devices/platform/soc/soc:fan/hwmon/hwmon0";
}
