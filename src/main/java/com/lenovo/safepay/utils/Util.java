/*
 * Sets or clears FLAG_SECURE on an Activity's window, which blocks or allows screen capture, based
 * on a global setting.
 */
package com.lenovo.safepay.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

import com.zenderen.utils.log.LogUtil;

public class Util {
	public static void setScreenCaptureEnable(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // true here means FLAG_SECURE is added. The setting value 1, a missing value (-1) and any
        // value other than 0 all block capture; only 0 clears the flag.
        boolean enable = isScreenCaptureDisabledV(activity.getApplicationContext());
        LogUtil.i("Util", "setScreenCaptureEnable enable=" + enable);
        if (!enable) {
            lp.flags &= ~WindowManager.LayoutParams.FLAG_SECURE;
        } else {
            lp.flags |= WindowManager.LayoutParams.FLAG_SECURE;
        }
        // Writing the attributes back is the step that applies the flag change to the window.
        activity.getWindow().setAttributes(lp);
    }

    public static boolean isScreenCaptureDisabledV(Context context) {
        int mode = Settings.Global.getInt(context.getContentResolver(),
                "zspace_screen_capture_enable", -1);
        if (mode == 1) {
            return true;
        } else if (mode == 0) {
            return false;
        }
        return true;
    }
}
