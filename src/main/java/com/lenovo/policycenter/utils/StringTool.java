/*
 * Formats numbers to two decimal places and writes the unit power figures from a PowerProfile into
 * a caller-supplied StringBuffer as a list of name-value entries.
 */
package com.lenovo.policycenter.utils;

import com.lenovo.policycenter.profile.battery.PowerProfile;

import java.math.BigDecimal;

/**
 * StringTool
 */
public class StringTool {

    /**
     * new BigDecimal(double) keeps the exact binary value before rounding half up. For example, 3
     * becomes "3.00", and 2.675 becomes "2.67", because its stored value is slightly below 2.675.
     */
    public static String doubleToString(double data) {
        BigDecimal bd = new BigDecimal(data);
        BigDecimal rm = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return rm.toString();
    }

    /**
     * Appends 17 average-power entries and then the battery capacity, each written as
     * "NAME-value>" followed by a newline. For example, a reading of 0.1 is written as
     * "POWER_SCREEN_ON-0.10>". The caller's buffer is only appended to, never cleared.
     */
    public static void getUnitPower(PowerProfile mPowerProfile, StringBuffer sb) {
        sb.append("POWER_RADIO_ACTIVE" + "-"
                + doubleToString(mPowerProfile.getAveragePower("radio.active")));
        sb.append(">\n");
        sb.append("POWER_RADIO_ON" + "-"
                + doubleToString(mPowerProfile.getAveragePower("radio.on")));
        sb.append(">\n");
        sb.append("POWER_RADIO_SCANNING" + "-"
                + doubleToString(mPowerProfile.getAveragePower("radio.scanning")));
        sb.append(">\n");
        sb.append("POWER_SCREEN_ON" + "-"
                + doubleToString(mPowerProfile.getAveragePower("screen.on")));
        sb.append(">\n");
        sb.append("POWER_SCREEN_FULL" + "-"
                + doubleToString(mPowerProfile.getAveragePower("screen.full")));
        sb.append(">\n");
        sb.append("POWER_WIFI_ON" + "-"
                + doubleToString(mPowerProfile.getAveragePower("wifi.on")));
        sb.append(">\n");
        sb.append("POWER_WIFI_ACTIVE" + "-"
                + doubleToString(mPowerProfile.getAveragePower("wifi.active")));
        sb.append(">\n");
        sb.append("POWER_WIFI_SCAN" + "-"
                + doubleToString(mPowerProfile.getAveragePower("wifi.scan")));
        sb.append(">\n");
        sb.append("POWER_CPU_IDLE" + "-"
                + doubleToString(mPowerProfile.getAveragePower("cpu.idle")));
        sb.append(">\n");
        sb.append("POWER_CPU_ACTIVE" + "-"
                + doubleToString(mPowerProfile.getAveragePower("cpu.active")));
        sb.append(">\n");
        sb.append("POWER_CPU_AWAKE" + "-"
                + doubleToString(mPowerProfile.getAveragePower("cpu.awake")));
        sb.append(">\n");
        sb.append("POWER_BLUETOOTH_ON" + "-"
                + doubleToString(mPowerProfile.getAveragePower("bluetooth.on")));
        sb.append(">\n");
        sb.append("POWER_FLASHLIGHT" + "-"
                + doubleToString(mPowerProfile.getAveragePower("camera.flashlight")));
        sb.append(">\n");
        sb.append("POWER_GPS_ON" + "-"
                + doubleToString(mPowerProfile.getAveragePower("gps.on")));
        sb.append(">\n");
        sb.append("POWER_AUDIO" + "-"
                + doubleToString(mPowerProfile.getAveragePower("dsp.audio")));
        sb.append(">\n");
        sb.append("POWER_CAMERA" + "-"
                + doubleToString(mPowerProfile.getAveragePower("camera.avg")));
        sb.append(">\n");
        sb.append("POWER_VIDEO" + "-"
                + doubleToString(mPowerProfile.getAveragePower("dsp.video")));
        sb.append(">\n");
        // Capacity comes from getBatteryCapacity rather than from an average-power key, but it
        // uses the same two-decimal format.
        sb.append("Capacity" + "-"
                + doubleToString(mPowerProfile.getBatteryCapacity()));
        sb.append(">\n");
    }

}
