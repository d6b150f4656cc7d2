/*
 * Collects stateless helpers used around unlocking the privacy features. Some query the device:
 * the user id and lock-screen password quality through reflection on hidden platform classes, the
 * top activity, the keyguard, an activity's referrer, a bound account, and whether the privacy
 * album folder holds any visible file. Others build intents to start password setup, credential
 * confirmation, the verification screen, fingerprint enrollment or the screen for a function type;
 * startActivityForResult results return to the calling activity with its requestCode.
 */
package com.lenovo.privacyspace.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.privacyspace.activity.PrivacyAlbumActivity;
import com.lenovo.privacyspace.activity.PrivacySpaceActivity;
import com.lenovo.privacyspace.activity.VerificationActivity;
import com.lenovo.xuipermissionmanager.R;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class UnlockUtils {
    /**
     * Invokes the hidden static UserHandle.myUserId by reflection; the receiver passed to invoke
     * is ignored for a static method. Any failure is caught and gives -1.
     */
    public static int getUserHandleId(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Method getUserIdMethod = null;
        int userId = -1;
        try {
            getUserIdMethod = UserHandle.class.getDeclaredMethod("myUserId");
            userId = (Integer) getUserIdMethod.invoke(packageManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userId;
    }

    /**
     * Constructs the hidden LockPatternUtils with the application context and calls
     * getActivePasswordQuality for the current user id. Returns that int quality value, or 0 when
     * any reflective step throws.
     */
    public static int isLockPatternPasswdType(Context context) {
        int quality = 0;
        try {
            Context ctxt = context.getApplicationContext();
            int userId = getUserHandleId(ctxt);
            LogUtil.d("lockPatternPasswdType", "userId : " + userId);
            Object lockPatternUtils = Class.forName("com.android.internal.widget.LockPatternUtils").getConstructor(Context.class).newInstance(ctxt);
            quality = (Integer) Class.forName("com.android.internal.widget.LockPatternUtils").getMethod(
                    "getActivePasswordQuality", Integer.TYPE).invoke(lockPatternUtils, userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return quality;
    }

    /**
     * Checks only the first entry of getRunningTasks(1) and compares its top activity's class name
     * with VerificationActivity.
     */
    public static boolean isActivityTop(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo taskInfo = am.getRunningTasks(1).get(0);
        String curClassName = taskInfo.topActivity.getClassName();
        return curClassName.equals(VerificationActivity.class.getName());
    }

    /**
     * True while the keyguard restricts input, that is while the lock screen is up.
     */
    public static boolean isLockScreen(Context context) {
        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * Reads Activity's hidden mReferrer field by reflection, so context must be an Activity; a
     * missing class or field, or denied access, is caught and gives null.
     */
    public static String reflectGetReferrer(Context context) {
        String result = null;
        Field field;
        try {
            field = Class.forName("android.app.Activity").getDeclaredField("mReferrer");
            field.setAccessible(true);
            result = (String) field.get(context);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * True only for a non-empty string made entirely of ASCII digits.
     */
    public static boolean isNumber(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        if (!TextUtils.isEmpty(str)) {
            return pattern.matcher(str).matches();
        } else {
            return false;
        }
    }

    /**
     * The bound name comes from the default store under sp_bindid and must equal the account API's
     * current user name exactly.
     */
    public static boolean isBoundLenovoId(Context context) {
        String boundUserName=LenovoSharePrefsUtils.getString(context, "sp_bindid", "");
        //若存的boundUserName为空, 返回false;若都存在则使用username的值判断
        String currentAccount = LenovoIDApi.getUserName(context);
        return !TextUtils.isEmpty(boundUserName)
                && boundUserName.equals(currentAccount);
    }

    /**
     * Masks an account name for display. An all-digit name must have 11 digits: 12345678901
     * becomes 123****8901, and other digit strings give null. Otherwise the index of the first '@'
     * decides: below 3, including no '@' at all (-1), the name comes back unchanged; at 3, the
     * first character is kept and the next two become **; above 3, the three characters before '@'
     * become ***, so '@' at 6 keeps characters 0 to 2. Empty or null input gives null.
     */
    public static String getLenovoIdDisplay(String lenovoid) {
        if (!TextUtils.isEmpty(lenovoid)) {
            if (isNumber(lenovoid)) {
                if (isNumber(lenovoid) && lenovoid.length() == 11) {
                    lenovoid = lenovoid.substring(0, 3) + "****" + lenovoid.substring(7);
                } else {
                    lenovoid = null;
                }
            } else {
                String atSign = "@";
                int indexZero = lenovoid.indexOf(atSign);
                int COUNT = 3;
                if (indexZero < COUNT) {
                    return lenovoid;
                } else if (indexZero == COUNT) {
                    lenovoid = lenovoid.substring(0, 1) + "**" + lenovoid.substring(indexZero);
                } else if (indexZero > COUNT) {
                    lenovoid = lenovoid.substring(0, indexZero - 3) + "***" + lenovoid.substring(indexZero);
                } else {
                    lenovoid = null;
                }
            }
        } else {
            lenovoid = null;
        }
        return lenovoid;
    }

    /**
     * 设置锁屏密码
     */
    public static void setLockScreenPassword(Activity activity, int requestCode) {
        // Asks the platform password setup screen for at least PASSWORD_QUALITY_SOMETHING, the
        // lowest quality that requires any lock; the outcome returns with requestCode.
        Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
        intent.putExtra("android.app.extra.PASSWORD_QUALITY", DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startVerification(Activity activity, int requestCode) {
        // setClass makes the intent explicit, so VerificationActivity opens regardless of the
        // action string.
        Intent privacyIntent = new Intent("com.lenovo.privacyspace.verification");
        privacyIntent.setClass(activity, VerificationActivity.class);
        privacyIntent.putExtra("intent_is_stack_back", true);
        activity.startActivityForResult(privacyIntent, requestCode);
    }

    /**
     * 直接进入指纹采集界面
     */
    public static Intent getFpEnrollIntent() {
        // Names a settings activity by component and adds the caller's user id; starting it throws
        // ActivityNotFoundException where that component does not exist.
        Intent mdmIntent = new Intent();
        ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.fap.activities.FapFpEnrollActivity");
        mdmIntent.setComponent(cn);
        mdmIntent.setAction("android.settings.FINGERPRINT_ENROLL");
        mdmIntent.putExtra("android.intent.extra.USER_ID", UserHandle.myUserId());
        return mdmIntent;
    }

    /**
     * Types 1, 2 and 3 select the privacy space, privacy album and app lock titles; any other type
     * gives an empty title.
     */
    private static String getVerifyTitle(Context context, int type) {
        String verify_title = "";
        if (type == 1) {
            verify_title = context.getString(R.string.privacy_model_name);
        } else if (type == 2) {
            verify_title = context.getString(R.string.privacy_privacy_photo_album);
        } else if (type == 3) {
            verify_title = context.getString(R.string.privacy_app_lock);
        }
        return verify_title;
    }


    /**
     * A TITLE extra on the calling activity's own intent takes precedence over the title for type.
     * The confirm-credential request sets the showWhenLocked extra to false and the FORBID_FP
     * extra to true unless secure setting sp_fingerprint_status is 1.
     */
    public static void startLockScreenVerification(Activity activity, int requestCode, int type) {
        String mVerifyTitle = null;
        if(activity.getIntent() != null){
            mVerifyTitle = activity.getIntent().getStringExtra("android.app.extra.TITLE");
        }
        if (TextUtils.isEmpty(mVerifyTitle)) {
            mVerifyTitle = getVerifyTitle(activity, type);
        }

        boolean hasFingerPrintPwd = Settings.Secure.getInt(activity.getContentResolver(),
                "sp_fingerprint_status", 0) == 1;
        Intent gotoValidateIntent = new Intent();
        gotoValidateIntent.setAction("android.app.action.CONFIRM_DEVICE_CREDENTIAL");
        gotoValidateIntent.putExtra("com.android.settings.ConfirmCredentials.showWhenLocked", false);
        gotoValidateIntent.putExtra("com.syteza.settings.extra.FORBID_FP", !hasFingerPrintPwd);
        gotoValidateIntent.putExtra("android.app.extra.TITLE", mVerifyTitle);
        activity.startActivityForResult(gotoValidateIntent, requestCode);
    }

    /**
     * 文件夹下是否存在隐私相册(存在:相册内容大于隐藏文件,不存在:相册内容为0个或者剩余的均为隐藏文件)
     */
    public static boolean isExistPrivacyAlbum() {
        // The fixed path lies on user 0's primary shared storage. A missing folder, or listFiles
        // returning null for an unreadable one, counts as no album.
        final File fileDir = new File("/storage/emulated/0/DCIM/Camera/ZuiGalleryGroup/.MyPrivacy");
        boolean isExist = false;
        if (fileDir.exists()) {
            File[] files = fileDir.listFiles();

            if (files == null) {
                return false;
            }

            LogUtil.d("UnlockUtils", "isExistPrivacyAlbum files.length = " + files.length);

            int count = 0;
            for (File file : files) {
                String name = file.getName();
                if (file.isFile()
                        && !TextUtils.equals(name, ".nomedia")
                        && !TextUtils.equals(name, ".Privacy")
                        && !TextUtils.equals(name, ".VideoCover")) {
                    count++;
                }
            }
            if (count >= 1) { //防止文件夹下只有隐藏文件的情况
                isExist = true;
            }
        }

        return isExist;
    }

    /**
     * Picks the target from functionType: the app lock screen by component, the verification
     * action tagged with PrivacyAlbumActivity for the album, an app-lock confirmation for a
     * third-party app filled from global settings, or PrivacySpaceActivity. The calling activity
     * is finished right after starting the target.
     */
    public static void startCorrespondActivity(final Activity activity, String functionType) {
        Intent intent = null;
        if (TextUtils.equals(functionType, "appLock")) {
            intent = new Intent();
            ComponentName applock = new ComponentName("com.syteza.safecenter", "com.syteza.safecenter.applock.ui.AppLockMainActivity");
            intent.setComponent(applock);
        } else if (TextUtils.equals(functionType, "privacyAlbum")) {
            intent = new Intent();
            intent.setAction("com.lenovo.privacyspace.verification");
            intent.putExtra("activity_tag", PrivacyAlbumActivity.class.getName());
        } else if (TextUtils.equals(functionType, "thirdApp")) {
            String thirdAppLockPkgName = Settings.Global.getString(activity.getContentResolver(), "app_lock_pack_name");
            String activityName = Settings.Global.getString(activity.getContentResolver(), "app_lock_component_name");
            // Absent settings give null strings and a user id of -1, and these are passed on
            // unchanged.
            int userId = Settings.Global.getInt(activity.getContentResolver(), "app_lock_user_id", -1);
            intent = new Intent();
            intent.setAction("android.app.action.CONFIRM_APP_LOCK");
            intent.putExtra(Intent.EXTRA_PACKAGE_NAME, thirdAppLockPkgName);
            intent.putExtra("android.intent.extra.USER_ID", userId);
            intent.putExtra(Intent.EXTRA_COMPONENT_NAME, activityName);
            intent.putExtra("app_lock_is_verified", true);
        } else if (TextUtils.equals(functionType, "privacySpace")) {
            intent = new Intent(activity, PrivacySpaceActivity.class);
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
