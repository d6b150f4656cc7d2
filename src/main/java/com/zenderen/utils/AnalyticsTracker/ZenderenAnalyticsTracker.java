/*
 * Static analytics entry points whose public methods all have empty bodies, so init, setEnable,
 * enableTrack, disableTrack and every track call return without effect. The one private helper
 * reads a global system setting to decide whether background data reporting is turned off.
 */
package com.zenderen.utils.AnalyticsTracker;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.zenderen.utils.log.LogUtil;

import java.util.Map;

/**
 * 统计上报入口，当前各上报方法均为空实现
 */
public final class ZenderenAnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";

    public static void init(Application application) {
    }

    public static void init(Context context, boolean isNewUser) {
    }

    public static void setEnable(boolean enable) {
    }

    public static void trackPageResume(String pageName, String referrer) {
    }

    public static void trackPagePause(String pageName, String referrer) {
    }

    public static void trackEvent(String eventId, String label) {
    }

    public static void trackEvent(String eventId, String category, String label, int count) {
    }

    public static void trackEvent(String eventId, String category, String label, int count,
                                  Map<String, String> params) {
    }

    public static void trackResume(Context context) {
    }

    public static void trackPause(Context context) {
    }

    public static void disableTrack() {
    }

    public static void enableTrack() {
    }

    public static void trackThrowable(Throwable throwable) {
    }

    private static boolean isDisableBackgroundDataReport(Context context) {
        // A null context counts as disabled, because the setting cannot be read without a content
        // resolver.
        if (context == null) {
            return true;
        }
        // A missing setting reads as 0. Only the exact value 1 means disabled, so 0 or 2 both
        // return false.
        int state = Settings.Global.getInt(context.getContentResolver(),
                "disable_background_data_report", 0);
        LogUtil.d(TAG, "disable_background_data_report state=" + state);
        return (1 == state);
    }
}
