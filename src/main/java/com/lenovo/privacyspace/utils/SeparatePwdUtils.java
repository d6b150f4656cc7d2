/*
 * Keeps a separate password in system settings as a Base64 MD5 digest plus its length, alongside
 * switches for app lock and the privacy space. The singleton holds no state of its own and works
 * through the static application context that each getInstance call replaces. hasSeparatePwd
 * reports whether a digest is stored, and an empty password stores null in its place.
 */
package com.lenovo.privacyspace.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.zenderen.utils.log.LogUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class SeparatePwdUtils {
    private static final String TAG = "SeparatePwdUtils";
    private static volatile SeparatePwdUtils mInstance;

    private static Context mContext;

    /**
     * Double-checked locking on the volatile field creates one instance; getInstance must run
     * before any instance method, since those read the static context it sets.
     */
    public static SeparatePwdUtils getInstance(Context context) {
        mContext = context.getApplicationContext();
        if (mInstance == null) {
            synchronized (SeparatePwdUtils.class) {
                if (mInstance == null) {
                    mInstance = new SeparatePwdUtils();
                }
            }
        }
        return mInstance;
    }

    public void setSeparatePwd(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            //删除密码
            if (!LenovoSharePrefsUtils.getBoolean(mContext, "sp_lockscreen_unlock", false)) {
                // Clearing the password turns app_lock_enabled off only while the
                // sp_lockscreen_unlock flag in the default store is false.
                Settings.Secure.putInt(mContext.getContentResolver(), "app_lock_enabled", 0);
            }
        } else {
            // Setting a password resets that flag to false and turns the privacy space switch on.
            LenovoSharePrefsUtils.putBoolean(mContext, "sp_lockscreen_unlock", false);
            Settings.Global.putInt(mContext.getContentResolver(), "zui_privacy_space_switch_status", 1);
        }
        // For an empty or null pwd the digest is null and the stored length is 0.
        String pwdMd5 = getMD5(pwd);
        LogUtil.d(TAG, "setSeparatePwd");
        Settings.Global.putInt(mContext.getContentResolver(), "independent_password_length", pwd == null ? 0 : pwd.length());
        Settings.Global.putString(mContext.getContentResolver(),
                "independent_password", pwdMd5);
    }

    public String getSeparatePwd() {
        return Settings.Global.getString(mContext.getContentResolver(),
                "independent_password");
    }

    public int getSeparatePwdLength() {
        return Settings.Global.getInt(mContext.getContentResolver(),
                "independent_password_length", 0);
    }

    public boolean hasSeparatePwd() {
        String pwd = getSeparatePwd();
        boolean hasPwd = !TextUtils.isEmpty(pwd);
        LogUtil.d(TAG, "hasSeparatePwd:" + hasPwd);
        return hasPwd;
    }

    /**
     * Hashes the bytes of val in the platform default charset; the 16-byte digest encodes to 24
     * Base64 characters. Empty or null input gives null, and if MD5 is unavailable the input comes
     * back unchanged.
     */
    public String getMD5(String val) {
        if (TextUtils.isEmpty(val)) {
            return null;
        }

        String out;
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bs = md5.digest(val.getBytes());
            out = Base64.getEncoder().encodeToString(bs);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            out = val;
        }
        return out;
    }

}
