/*
 * Collects string keys, package and class names, and two int codes used across the app-lock code.
 * They are interface fields, so each is implicitly public static final and is read by direct
 * reference.
 */
package com.syteza.safecenter.applock.constant;

public interface Constant {
    String PACKAGE_NAME = "com.syteza.safecenter";
    String SHOW_BACK_NAVIGATION = "show_back_navigation";
    /**
     * Fully qualified names are kept as plain strings, so renaming the target package or class is
     * not caught at compile time.
     */
    String ACTIVITY_MAIN_NAVIGATION = "com.syteza.safecenter.ui.MainNavigationActivity";
    String SETTINGS_PACKAGE_NAME = "com.android.settings";
    /**
     * Unlike the neighbouring class-name values, this value is a package prefix rather than a full
     * class name.
     */
    String VERIFY_LOCK_SCREEN_PASSWORD_NAME = "com.android.settings.password";
    String VERIFY_SEPARATE_CLASS_NAME = "com.lenovo.privacyspace.activity.VerifySeparatePwdActivity";
    String VERIFY_LEARNING_MODE_CLASS_NAME = "com.android.settings.learningmode.LearningModeConfirmCredentialActivity";
    /**
     * Holds a bare class name with no package part.
     */
    String CHOOSE_UNLOCK_ACTIVITY = "ChooseUnlockMethodActivity";
    String PRIVACY_SPACE_INDEPENDENT_PWD = "independent_password";
    int REQUEST_LOCK_SCREEN_PWD_VERIFY = 10001;
    int LOCK_REQUEST_VERIFICATION_PWD = 10002;
    String VERIFY_TITLE = "verify_title";
    String VERIFY_APP_LABEL_NAME = "app_label_name";
    String ACTIVITY_TAG = "activity_tag";
    String IS_NO_GO_HOME = "is_no_go_home";
    String START_VERIFY_SEPARATE_PKG_NAME = "start_verify_separate_pkg_name";
    String IS_DISABLE_FINGER_PRINT = "com.syteza.settings.extra.FORBID_FP";
    String SAFE_MAIN_FRAGMENT_APP_LOCK= "com.lenovo.safecenter.main.ui.fragment.ToolAppLockFragment";
    String IS_SHOW_PASS_UNLOCK = "com.android.settings.ConfirmCredentials.showWhenLocked";
    /** 应用锁功能是否开启标识 */
    String SECURE_APP_LOCK_ENABLED = "app_lock_enabled";
    //是否进入过应用锁
    String SP_IS_FIRST_IN_APP_LOCK = "is_first_in_app_lock";
    /** 锁屏密码解锁锁定标识 */
    String SP_LOCKSCREEN_UNLOCK = "sp_lockscreen_unlock";
    /** 开启应用锁指纹锁定标识 */
    String SP_FINGERPRINT_STATUS = "sp_fingerprint_status";
    /** PrivacySpace开关状态 */
    String PRIVACY_SPACE_SWITCH_STATUS = "zui_privacy_space_switch_status";
    /** 应用锁包名 */
    String APP_LOCK_PACK_NAME = "app_lock_pack_name";
    /** 应用锁的用户id */
    String APP_LOCK_USER_ID = "app_lock_user_id";
    /** 应用锁验证是否通过 */
    String APP_LOCK_IS_VERIFIED = "app_lock_is_verified";
    /** 应用锁组件名称 */
    String APP_LOCK_COMPONENT_NAME = "app_lock_component_name";
    String INTENT_EXTRA_TITLE = "android.app.extra.TITLE";
}
