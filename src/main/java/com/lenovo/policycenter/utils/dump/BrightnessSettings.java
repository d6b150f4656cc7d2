/*
 * Reads and writes the system screen brightness level and automatic-brightness mode through
 * Settings.System on the context's content resolver.
 */
package com.lenovo.policycenter.utils.dump;

import android.content.Context;
import android.provider.Settings;

public class BrightnessSettings {

    /** 判断是否开启自动亮度调节 */
    public static boolean isAutoBrightness(Context context) {
        // Stays false when the mode setting is missing, so a missing setting reads as not
        // automatic.
        boolean automicBrightness = false;
        try {
            automicBrightness = Settings.System.getInt(
                    context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return automicBrightness;
    }

    public static int getCurrentBrightness(Context context) {
        // Falls back to 17 when the brightness setting is missing, after printing the stack trace.
        int brightness = 17;
        try {
            brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return brightness;
    }

    public static void setManualMode(Context context) {
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }
    
    public static void startAutoBrightness(Context context) {
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }
    
    /**
     * Writes the fixed level 2; a level saved earlier with getCurrentBrightness can be written
     * back with restroeBrightness.
     */
    public static void setMinBrightness(Context context) {
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 2);
    }

    /**
     * Writes the value exactly as given, with no range check, and ignores putInt's result.
     */
    public static void restroeBrightness(Context context, int brightness) {
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

}
