/*
 * Static helpers for the lock-screen credential. They report whether a user's active credential is
 * numeric, and store or read a per-user length under the secure setting "SIMPLE_PASSWORD_LENGTH".
 * They also switch and read the system setting that shows typed passwords.
 */
package com.lenovo.privacyspace.utils;

import android.app.admin.DevicePolicyManager;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.android.internal.widget.LockPatternUtils;

public class FapUtils {
    public static boolean isSimplePassword(Context context, LockPatternUtils utils, int userId) {
        // A numeric quality is not enough on its own; isSecure must also be true, so a user
        // without a lock gets false.
        int quality = utils.getActivePasswordQuality(userId);
        return (utils.isSecure(userId) && (quality == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC
                || quality == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX));
    }

    public static int getPasswordLength(Context context, int userId) {
        ContentResolver res = context.getContentResolver();
        int value;
        try {
            // Without a default, getIntForUser throws when the setting is missing; the catch turns
            // that, and any other failure, into -1.
            value = Settings.Secure.getIntForUser(res, "SIMPLE_PASSWORD_LENGTH", userId);
        } catch (Exception e) {
            value = -1;
        }
        return value;
    }

    public static void putPasswordLength(Context context, int value, int userId) {
        try {
            ContentResolver res = context.getContentResolver();
            Settings.Secure.putIntForUser(res, "SIMPLE_PASSWORD_LENGTH", value, userId);
        } catch (Exception e) {
            // A failed write is only printed, so the caller gets no signal.
            e.printStackTrace();
        }
    }

    /**
     * 设置 是否默认显示输入的密码的开关值
     */
    public static boolean setVisiblePasswordEnabled(ContentResolver resolver, boolean enabled) {
        return Settings.System.putInt(resolver, Settings.System.TEXT_SHOW_PASSWORD,
                enabled ? 1 : 0);
    }

    /**
     * 获取 是否默认显示输入的密码的开关值
     */
    public static boolean isVisiblePasswordEnabled(ContentResolver resolver) {
        // When the setting is unset, the default of 1 makes this report true.
        return Settings.System.getInt(resolver, Settings.System.TEXT_SHOW_PASSWORD,
                1) == 1;
    }

}
