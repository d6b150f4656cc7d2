/*
 * Decides how an app-lock check verifies the user and starts that verification. A process-wide
 * singleton reads three inputs: a separate password from a global setting, the screen-lock quality
 * through reflection on LockPatternUtils, and the app-lock switch with a lock-screen-unlock
 * preference. verifyPass uses these to open either the system confirm-credential screen or the
 * separate-password activity for a result. Call syncSourceName and syncTopActivity beforehand,
 * because their values are kept on the shared instance and steer that choice.
 */
package com.syteza.safecenter.applock.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;

import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.CommonUtils;
import com.zenderen.utils.ui.ActivityUtil;

import java.lang.reflect.Method;

public class VerifyPwdUtils {
    public static int mainOrSelectFragment;
    private static volatile VerifyPwdUtils mInstance;
    /**
     * Replaced with the application context on every getInstance call; getSeparatePwd and
     * hasSeparatePwd read through it.
     */
    private static Context mContext;
    private static final String TAG = "SeparatePwdUtils";
    private String mSourcePackName; //保存启动应用锁的包名

    private String mTopActivityName;

    /**
     * Double-checked locking on the volatile mInstance creates the instance once, but the context
     * is stored even when the instance already exists.
     */
    public static VerifyPwdUtils getInstance(Context context) {
        mContext = context.getApplicationContext();
        if (mInstance == null) {
            synchronized (VerifyPwdUtils.class) {
                if (mInstance == null) {
                    mInstance = new VerifyPwdUtils();
                }
            }
        }
        return mInstance;
    }

    public String getSeparatePwd() {
        return Settings.Global.getString(mContext.getContentResolver(),"independent_password");
    }

    /**
     * True when the global setting holds a non-null, non-empty string.
     */
    public boolean hasSeparatePwd(){
        boolean hasPwd = !TextUtils.isEmpty(getSeparatePwd());
        LogUtil.d(TAG, "hasSeparatePwd sepPwd set:" + hasPwd);
        return !TextUtils.isEmpty(getSeparatePwd());
    }

    /**
     * Reads the current user id by calling UserHandle.myUserId through reflection; any failure is
     * printed and yields -1.
     */
    public int getUserHandleId(Context context) {
        PackageManager packageManager = context.getPackageManager();
        int uid = -1;
        try {
            // 反射获取用户uid
            Class<?> boxClass = UserHandle.class;
            Method methodID = boxClass.getDeclaredMethod("myUserId");
            uid = (int) methodID.invoke(packageManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uid;
    }

    /**
     * Builds LockPatternUtils by reflection with the given context and asks it for the current
     * user's active password quality. Any reflective failure leaves 0, which callers treat the
     * same as no screen lock.
     */
    public int isLockPatternPasswdType(Context context) {
        int lockPatternPasswdType = 0;
        try {
            int userId = getUserHandleId(context);
            LogUtil.d("lockPatternPasswdType", "userId : " + userId);
            Class<?> boxClass = Class.forName("com.android.internal.widget.LockPatternUtils");
            Object object = boxClass.getConstructor(new Class[]{Context.class}).newInstance(context);
            Method methodID = boxClass.getMethod("getActivePasswordQuality", new Class[]{Integer.TYPE});
            lockPatternPasswdType = (int) methodID.invoke(object, userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lockPatternPasswdType;
    }

    /**
     * Returns false when app lock is on and a way to verify exists: either a screen lock with the
     * lock-screen-unlock preference set, or a separate password. Otherwise it turns app lock off
     * in the secure setting and returns true. Example: app_lock_enabled 1, quality 0 and no
     * separate password gives true and writes 0.
     */
    public boolean noVerityPass(Context context){

        boolean isLockScreenUnlock = AppLockSharePrefsUtils.getBoolean(context, "sp_lockscreen_unlock", false);
        int isLockPattern = isLockPatternPasswdType(context); //判断是否设置过屏幕密码锁:0没有，其余值表明设置过

        int appLockState = Settings.Secure.getInt(context.getContentResolver(), "app_lock_enabled",0);

        if (appLockState != 0 && ((isLockPattern != 0 && isLockScreenUnlock) || hasSeparatePwd())){
            return false;
        }

        Settings.Secure.putInt(context.getContentResolver(), "app_lock_enabled", 0);

        return true;
    }

    public void syncSourceName(String sourceName){
        mSourcePackName = sourceName;
    }

    public void syncTopActivity(String topActivityName){
        mTopActivityName = topActivityName;
    }

    /**
     * The screen-lock path wins when both the preference and a screen lock exist, but it starts
     * nothing if the recorded top activity is already a settings password screen. Otherwise a
     * separate password opens the separate-password activity unless that activity is already on
     * top. If neither case applies, nothing starts and no result comes back for requestCode.
     */
    public void verifyPass(Activity activity, int requestCode, String appLabel){
        boolean hasSeparatePwd = hasSeparatePwd();
        boolean hasAppLockPwd  = isLockPatternPasswdType(activity) != 0;
        boolean isUnlock = AppLockSharePrefsUtils.getBoolean(activity, "sp_lockscreen_unlock", false);

        if (CommonUtils.isExpandPcMode(activity)){
            AppLockSharePrefsUtils.putBoolean(activity, "is_no_go_home", true);
        }
        if (isUnlock && hasAppLockPwd){
            LogUtil.d("zhourui8VerifyPass", "mTopActivityName = " + mTopActivityName);
            if (!TextUtils.isEmpty(mTopActivityName) &&  mTopActivityName.contains("com.android.settings.password")){
                return;
            }
            callStandardUnlockUI(activity, requestCode, appLabel);
        }else if (hasSeparatePwd
                && !TextUtils.equals(mTopActivityName,"com.lenovo.privacyspace.activity.VerifySeparatePwdActivity")){
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.syteza.safecenter" ,"com.lenovo.privacyspace.activity.VerifySeparatePwdActivity"));
            intent.putExtra("activity_tag", activity.getClass().getName());
            intent.putExtra("verify_title", 3);
            intent.putExtra("app_label_name", appLabel);
            // An unset source package is sent as an empty string, not null.
            intent.putExtra("start_verify_separate_pkg_name", TextUtils.isEmpty(mSourcePackName) ? "" : mSourcePackName);
            activity.startActivityForResult(intent ,requestCode);
        }
    }

    /**
     * The confirm-credential screen is titled with the caller's own EXTRA_TITLE when present, and
     * with appLabel otherwise.
     */
    public void callStandardUnlockUI(Activity activity, int requestCode, String appLabel) {
        Intent unlockIntent = new Intent();
        String title = null;
        if(activity.getIntent() != null){
            title = activity.getIntent().getStringExtra(KeyguardManager.EXTRA_TITLE); //获取启动Activity传进来的title
        }
        unlockIntent.putExtra(KeyguardManager.EXTRA_TITLE, TextUtils.isEmpty(title)
                ? appLabel : title);
        // Fingerprint is forbidden unless the secure setting is exactly 1.
        boolean enableFingerprint = (Settings.Secure.getInt(activity.getContentResolver(), "sp_fingerprint_status",0) == 1);
        unlockIntent.putExtra("com.syteza.settings.extra.FORBID_FP", !enableFingerprint);
        unlockIntent.setAction(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL);
        unlockIntent.putExtra("com.android.settings.ConfirmCredentials.showWhenLocked", false);
        LogUtil.d("zhourui8", "callStandardUnlockUI mSourcePackName = " + mSourcePackName);
        unlockIntent.putExtra("show_back_navigation", getIsShowBack()); //设置返回键是否显示
        activity.startActivityForResult(unlockIntent, requestCode);
    }

    //是否显示返回键：仅在平板上由本应用启动时不显示
    private boolean getIsShowBack(){
        if (!TextUtils.equals(mSourcePackName, "com.syteza.safecenter") || (!ActivityUtil.isPadDevice())){
            return true;
        }
        return false;
    }

    /**
     * Only the value 1 counts as enabled here, while noVerityPass treats any non-zero value as on.
     */
    public boolean appLockEnabled(Context context) {
        return 1 == Settings.Secure.getInt(context.getContentResolver(), "app_lock_enabled",0);
    }
}
