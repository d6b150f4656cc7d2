/*
 * Routes a caller to the right unlock step for the privacy space and relays the outcome. onCreate
 * gathers the caller package through a reflection helper, whether a separate password exists,
 * whether the device has a screen lock, the lock-screen unlock preference and a global switch
 * setting. It then starts one child activity for result, except when lock-screen unlock is chosen
 * but no screen lock exists, where it shows a toast and finishes. onActivityResult may open the
 * privacy space or the private gallery on success, may restart lock-screen verification for a
 * finish-task result code, and otherwise passes the result code back and finishes.
 */
package com.lenovo.privacyspace.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.lenovo.privacyspace.constant.Constant;
import com.lenovo.privacyspace.utils.LenovoSharePrefsUtils;
import com.lenovo.privacyspace.utils.SeparatePwdUtils;
import com.lenovo.privacyspace.utils.UnlockUtils;
import com.lenovo.xuipermissionmanager.R;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.log.LogUtil;

public class VerificationActivity extends Activity {
    private String sourcePackageName;
    private static final String TAG = "VerificationActivity";
    private boolean isAlreadySetSeparatePwd = false;
    private boolean isLockScreenUnlock;
    /**
     * When true, a successful verification opens nothing further and only the result is forwarded.
     */
    private boolean isStackBack;
    private String mActivityTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourcePackageName = UnlockUtils.reflectGetReferrer(this);
        if (getIntent() != null) {
            isStackBack = getIntent().getBooleanExtra("intent_is_stack_back", false);
            mActivityTag = getIntent().getStringExtra("activity_tag");
        }
        isAlreadySetSeparatePwd = SeparatePwdUtils.getInstance(this).hasSeparatePwd();
        // A screen lock counts as set whenever its reported quality differs from
        // PASSWORD_QUALITY_UNSPECIFIED.
        boolean isLockPwdType = UnlockUtils.isLockPatternPasswdType(this) != DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
        isLockScreenUnlock = LenovoSharePrefsUtils.getBoolean(this, "sp_lockscreen_unlock", false);
        int separateStatus = Settings.Global.getInt(getContentResolver(), "zui_privacy_space_switch_status", 0);
        // The method chooser appears when the switch setting is 0 or missing, or when there is
        // neither a screen lock nor a separate password; for example, switch 1 with no screen lock
        // but a stored separate password skips the chooser.
        if ((!isLockPwdType && !isAlreadySetSeparatePwd) || separateStatus == 0) {
            Intent intent = new Intent(this, ChooseUnlockMethodActivity.class);
            intent.putExtra("intent_source_package_name", sourcePackageName);
            startActivityForResult(intent, Constant.REQUEST_CHOOSE_UNLOCK_METHOD);
        } else if (TextUtils.equals(sourcePackageName, "com.android.settings")) {
            Intent privacySpaceIntent = new Intent(this, PrivacySpaceActivity.class);
            privacySpaceIntent.putExtra("intent_source_package_name",sourcePackageName);
            startActivityForResult(privacySpaceIntent, Constant.REQUEST_SETTINGS_VERIFICATION);
        } else if (isLockScreenUnlock) {
            if (isLockPwdType) {
                // Mode 1 is passed unless the caller is the gallery package or the album activity
                // tag, which get mode 2.
                boolean isLockScreenEnd = !TextUtils.equals(sourcePackageName, "com.syteza.gallery")
                        && !TextUtils.equals(mActivityTag, "com.lenovo.privacyspace.activity.PrivacyAlbumActivity");
                UnlockUtils.startLockScreenVerification(this, Constant.REQUEST_LOCK_SCREEN_PWD_VERIFY,
                        isLockScreenEnd ? 1 : 2);
            } else {
                Toast.makeText(this, R.string.privacy_prompt_set_lock_screen_password, Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            // Otherwise the separate password is verified, and gallery or album callers receive
            // title variant 2 along with their package name.
            Intent separateIntent = new Intent(this, VerifySeparatePwdActivity.class);
            // 从相册进来用于区分标题
            if (TextUtils.equals(sourcePackageName, "com.syteza.gallery")
                    || TextUtils.equals(mActivityTag, "com.lenovo.privacyspace.activity.PrivacyAlbumActivity")) {

                separateIntent.putExtra("verify_title", 2);
                separateIntent.putExtra("start_verify_separate_pkg_name", sourcePackageName);
            }
            startActivityForResult(separateIntent, Constant.REQUEST_SEPARATE_PWD_VERIFY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays -2 if the public FINISH_TASK_WITH_ACTIVITY field cannot be read by reflection.
        int code = -2;
        try {
            code = getClass().getField("FINISH_TASK_WITH_ACTIVITY").getInt(this);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "requestCode:" + requestCode + ",,resultCode:" + resultCode + ",,code:" + code);
        switch (requestCode) {
            case Constant.REQUEST_LOCK_SCREEN_PWD_VERIFY:
            case Constant.REQUEST_SEPARATE_PWD_VERIFY:
            case Constant.REQUEST_CHOOSE_UNLOCK_METHOD:
                // On success, when not returning through the stack and the caller is empty or this
                // app, it opens the privacy space if no tag was given, or else opens the private
                // gallery action and tracks the event; other callers only get the result
                // forwarded.
                if (resultCode == RESULT_OK) {
                    if (!isStackBack) {
                        if (TextUtils.isEmpty(sourcePackageName) ||
                                getApplication().getPackageName().equals(sourcePackageName)) {
                            if (TextUtils.isEmpty(mActivityTag)) {
                                Intent privacySpaceIntent = new Intent(this, PrivacySpaceActivity.class);
                                startActivity(privacySpaceIntent);
                            } else {
                                Intent intent = new Intent();
                                intent.setAction("com.syteza.gallery.open_privacy_gallery");
                                intent.putExtra("privateGallery", true);
                                startActivity(intent);
                                EventTrackerUtils.trackZGL119Event(this, 2);
                                finish();
                            }
                        }
                    }
                } else if (resultCode == code) {
                    LogUtil.d(TAG, "resultCode == code sourcePackageName:" + sourcePackageName + ",,mActivityTag:" + mActivityTag);
                    if (TextUtils.equals(sourcePackageName, getApplication().getPackageName()) &&
                            !TextUtils.isEmpty(mActivityTag)) {
                        if (TextUtils.equals(mActivityTag, PrivacyAlbumActivity.class.getName())) {
                            if (isLockScreenUnlock) {
                                UnlockUtils.startLockScreenVerification(this, Constant.REQUEST_LOCK_SCREEN_PWD_VERIFY, 2);
                                return;
                            }
                        }
                    } else if (TextUtils.equals(sourcePackageName, "com.syteza.gallery")) {
                        if (isLockScreenUnlock) {
                            UnlockUtils.startLockScreenVerification(this, Constant.REQUEST_LOCK_SCREEN_PWD_VERIFY, 2);
                            return;
                        }
                    }
                }
                // Every other path passes the child's result code straight back to the caller.
                setResult(resultCode);
                finish();
                break;
            case Constant.REQUEST_SETTINGS_VERIFICATION:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
