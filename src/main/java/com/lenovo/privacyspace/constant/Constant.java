/*
 * Shared constants: component and package names of activities inside and outside this app, intent
 * actions, request codes, intent extra keys, key strings for stored flags, gallery file names and
 * paths, and NEED_VERIFICATION_UIS, the activities that need verification. As interface fields
 * they are all implicitly public, static and final. NEED_VERIFICATION_UIS comes from
 * Arrays.asList, so it has a fixed size: add or remove throws UnsupportedOperationException.
 */
package com.lenovo.privacyspace.constant;

import com.lenovo.privacyspace.activity.BindLenovoIDActivity;
import com.lenovo.privacyspace.activity.PrivacyAlbumActivity;
import com.lenovo.privacyspace.activity.PrivacyFolderActivity;
import com.lenovo.privacyspace.activity.PrivacySpaceActivity;
import com.lenovo.privacyspace.activity.SetSeparateActivity;

import java.util.Arrays;
import java.util.List;

public interface Constant {

    /**
     * Fully qualified class names used to start activities by explicit component; a wrong string
     * shows up only at run time, when the target cannot be found.
     */
    String GALLERY_PACKAGE_NAME = "com.syteza.gallery";
    String GALLERY_ACTIVITY = "com.syteza.gallery.main.ui.activity.MainActivity";
    String SAFE_PRIVACY_APP_LOCK = "com.lenovo.privacyspace.activity.PrivacySpaceActivity";
    String APP_LOCK_AUTH_PRIVACY_ACTIVITY = "com.syteza.safecenter.applock.ui.AppLockAuthenticateActivity";

    String SAFE_MAIN_NAVIGATION_ACTIVITY = "com.syteza.safecenter.ui.MainNavigationActivity";
    String APP_LOCK_SWITCH_ACTIVITY = "com.syteza.safecenter.applock.ui.AppLockMainActivity";
    String PRIVACY_GALLERY_ACTION = "com.syteza.gallery.open_privacy_gallery";
    String APP_LOCK_ACTIVITY = "com.android.settings.fap.activities.FapAppLockActivity";
    String SET_FINGER_PRINT_ACTIVITY = "com.android.settings.fap.activities.FapFpEnrollActivity";
    String PRIVACY_ALBUM_ACTIVITY = "com.lenovo.privacyspace.activity.PrivacyAlbumActivity";
    String VERIFICATION_ACTIVITY = "com.lenovo.privacyspace.activity.VerificationActivity";//verification
    String PRIVACY_CHOOSE_PWD_ACTIVITY = "com.lenovo.privacyspace.activity.ChooseUnlockMethodActivity";

    /**
     * Request codes for startActivityForResult; each must stay distinct so onActivityResult can
     * tell the results apart. BaseActivity finishes when code 3 returns anything other than
     * RESULT_OK.
     */
    int REQUEST_SET_LOCK_SCREEN_PWD = 0;
    int REQUEST_LOCK_SCREEN_PWD_VERIFY = 1;
    int REQUEST_SEPARATE_PWD_VERIFY = 2;
    int REQUEST_VERIFICATION_RESULT = 3;
    int REQUEST_FORGET_PASSWORD = 4;
    int REQUEST_PWD_BIND_LENOVO_ACCOUNT = 5;
    int REQUEST_PWD_BIND_LENOVOID_SUCCESS = 6;
    int REQUEST_CHOOSE_UNLOCK_METHOD = 7;
    int REQUEST_SET_SEPARATE_PWD = 8;
    int REQUEST_APP_LOCK_PWD_VERIFY = 9;
    int REQUEST_SET_FINGER_SWITCH = 10;
    int REQUEST_SETTINGS_VERIFICATION = 11;
    int REQUEST_CHOOSE_APP_LOCK = 12;
    int REQUEST_ADD_FINGER_PRINT = 14;
    /**
     * Keys for intent extras; the sending and receiving sides must use the same string.
     */
    String INTENT_SOURCE_PACKAGE_NAME = "intent_source_package_name";
    String INTENT_IS_STACK_BACK = "intent_is_stack_back";
    String PRIVACY_FUNCTION_TYPE = "privacy_function_type";//隐私空间功能类型
    String PRIVACY_CLOSE_APP_LOCK_ENABLED = "privacy_close_app_lock_enabled";
    String LENOVO_USER_ID = "lenovo_user_id";
    String OLD_LENOVO_USER_ID = "old_lenovo_user_id";

    String INTENT_PWD = "intent_pwd";
    String INTENT_FORGET_PASSWORD = "intent_forget_pwd";
    String INTENT_RESET_PWD = "intent_reset_pwd";
    String INTENT_BIND_LENOVO_ID_SOURCE_PACKAGE_NAME = "bind_id_source_package_name";
    /**
     * Must match the platform's confirm-credential extra exactly, or the title is not picked up.
     */
    String INTENT_EXTRA_TITLE = "android.app.extra.TITLE";
    String ACTION_VERIFICATION = "com.lenovo.privacyspace.verification";
    /**
     * Platform action strings: confirming the device credential and starting fingerprint enrolment
     * in Settings.
     */
    String ACTION_UNLOCK_VERIFICATION = "android.app.action.CONFIRM_DEVICE_CREDENTIAL";
    String SET_FINGER_PRINT_ACTION = "android.settings.FINGERPRINT_ENROLL";

    String PRIVATE_GALLERY = "privateGallery";//打开私密相册
    String TARGET_ACTIVITY = "target_activity";//目标要打开的activity
    String START_VERIFY_SEPARATE_PKG_NAME = "start_verify_separate_pkg_name";//目标要双开的包名
    /**
     * Holds the same string as PACK_NAME_SAFECENTER below.
     */
    String LENOVO_ID_RID = "com.syteza.safecenter";
    String VERIFY_APP_LABEL_NAME = "app_label_name";//目标要双开的包名标签名

    /**
     * Key strings for stored flags and counters; changing one means values saved under the old key
     * are no longer read.
     */
    String SECURE_APP_LOCK_ENABLED = "app_lock_enabled";
    String DELAY_TIME_REMAIN_SECONDS = "delay_time_remain_seconds";
    String SET_SAVE_NEW_PASS_WORD = "save_new_pass_word"; // 修改密码成功后,需要保存新的密码
    String PRIVACY_SPACE_ENABLED = "privacy_space_enabled"; // 是否开启隐私空间
    String VERIFY_INTENT_PWD = "verify_pwd";//输入密码
    String VERIFY_TITLE = "verify_title";//密码界面标题
    String VERIFY_PASS_ERROR_COUNT = "verify_pass_error_count"; //锁屏密码验证输入密码连续错误次数
    /**
     * This key is read by the settings app, so it must be kept exactly as written.
     */
    String IS_SHOW_PASS_UNLOCK = "com.android.settings.ConfirmCredentials.showWhenLocked";
    String IS_JOIN_PRIVACY_SPACE = "is_join_privacy_space";
    String IS_NO_GO_HOME = "is_no_go_home";
    String SP_BINDID = "sp_bindid";
    String SP_LOCKSCREEN_UNLOCK = "sp_lockscreen_unlock";
    String SP_NOTIFICATION_COUNT = "nofity_count";
    String SP_FILE_ENGINE_STATUS = "sp_engine_status";
    String SP_FINGERPRINT_STATUS = "sp_fingerprint_status";
    String SP_FACE_STATUS = "sp_face_status";
    String SP_IS_FIRST_IN_APP_LOCK = "is_first_in_app_lock";
    String SP_IS_PRIVACY_LOGIN = "is_privacy_login";
    String PRIVACY_SPACE_SWITCH_STATUS = "zui_privacy_space_switch_status";
    String PACK_NAME_SAFECENTER = "com.syteza.safecenter";
    String PACK_NAME_SETTINGS = "com.android.settings";
    String PRIVACY_SPACE_INDEPENDENT_PWD = "independent_password";
    String PRIVACY_SPACE_INDEPENDENT_PWD_LENGTH = "independent_password_length";
    String NORMAL_LAUNCHER = "com.syteza.launcher.drawer.NormalLauncher";
    String ACTIVITY_TAG = "activity_tag";
    /**
     * An absolute path on primary external storage; it does not follow the storage location on
     * devices or users where that differs.
     */
    String FILE_PRIVACY_GALLERY_GROUP = "/storage/emulated/0/DCIM/Camera/ZuiGalleryGroup/.MyPrivacy";
    String ACTIVITY_ORIGIN = "activity_origin";
    /**
     * A folder holding a file with this name is skipped by the Android media scanner, which keeps
     * its contents out of media listings.
     */
    String GALLERY_NO_MEDIA_NAME = ".nomedia";
    String GALLERY_PRIVACY_NAME = ".Privacy";

    /**
     * Extra keys that carry the component, package, user and verified state of an app-lock
     * request.
     */
    String APP_LOCK_COMPONENT_NAME = "app_lock_component_name";
    String APP_LOCK_IS_VERIFIED = "app_lock_is_verified";
    String APP_LOCK_PACK_NAME = "app_lock_pack_name";
    String APP_LOCK_USER_ID = "app_lock_user_id";
    String GALLERY_VIDEO_COVER_NAME = ".VideoCover";
    /**
     * List of {@link android.app.Activity}'s, which needs to be verified
     */
    List<Class> NEED_VERIFICATION_UIS = Arrays.asList(
            PrivacySpaceActivity.class,
            PrivacyAlbumActivity.class,
            PrivacyFolderActivity.class,
            SetSeparateActivity.class,
            BindLenovoIDActivity.class);
}
