/*
 * Keeps the first-launch timestamp under the preference key fm_cleanmgr_first_launchtime, where 0
 * means unset. setFmSafeLaunchTime writes the current time only while the stored value is 0, so
 * the first call wins, and getFmSafeLaunchTime returns 0 until that happens.
 * ChangeFmSafeLaunchTime overwrites the value without any check.
 */
package com.lenovo.safecenter.cleanmanager.external;

import android.content.Context;

import com.lenovo.safecenter.cleanmanager.utils.CleanDateUtil;
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.zenderen.utils.log.LogUtil;

import java.util.Date;

public class LaunchTime {

    private static final String TAG = "LaunchTime";

    public static void setFmSafeLaunchTime(Context context) {
        LogUtil.d(TAG, "setFmSafeLaunchTime");
        if (LenovoSharePrefsUtils.getLong(context,
                "fm_cleanmgr_first_launchtime", 0l, true) == 0) {
            LogUtil.d(TAG, "getFmSafeLaunchTime is 0. set " + CleanDateUtil.getDateString(new Date(System.currentTimeMillis()), CleanDateUtil.NOW_DATE));
            LenovoSharePrefsUtils.putLong(context,
                    "fm_cleanmgr_first_launchtime", System.currentTimeMillis(), true);
            // Reads the value back only to log what was actually stored.
            LogUtil.d(TAG, "get set after time " + CleanDateUtil.getDateString(new Date(LenovoSharePrefsUtils.getLong(context,
                    "fm_cleanmgr_first_launchtime", 0l, true)), CleanDateUtil.NOW_DATE));
        }
    }

    public static long getFmSafeLaunchTime(Context context) {
        long fm_cleanmgr_first_launchtime = LenovoSharePrefsUtils.getLong(context,
                "fm_cleanmgr_first_launchtime", 0l, true);
        LogUtil.d(TAG, "getFmSafeLaunchTime " + CleanDateUtil.getDateString(new Date(fm_cleanmgr_first_launchtime), CleanDateUtil.NOW_DATE));
        return fm_cleanmgr_first_launchtime;
    }

    /**
     * Replaces the stored time. Writing 0 makes the next setFmSafeLaunchTime store the current
     * time again.
     */
    public static void ChangeFmSafeLaunchTime(Context context, long input) {
        LenovoSharePrefsUtils.putLong(context,
                "fm_cleanmgr_first_launchtime", input, true);
    }

}
