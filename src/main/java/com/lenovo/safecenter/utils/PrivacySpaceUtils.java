/*
 * Decides whether the privacy space is in use and sends the user to the screen that fits the
 * current lock setup. Both public methods read the same two inputs: whether UnlockUtils reports a
 * lock screen credential, and whether a global setting flag equals 1. Only authPass launches
 * screens, and it also checks for a separate password. One shared instance is used, and both
 * methods read the application context stored by the most recent getInstance call, so getInstance
 * has to run first. Each launch first registers a two-pane pairing rule for its target and then
 * starts that target from the calling activity.
 */
package com.lenovo.safecenter.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.lenovo.privacyspace.activity.VerifySeparatePwdActivity;
import com.lenovo.privacyspace.utils.LenovoSharePrefsUtils;
import com.lenovo.privacyspace.utils.SeparatePwdUtils;
import com.lenovo.privacyspace.utils.UnlockUtils;
import com.syteza.safecenter.embedding.EmbeddingRulesController;
import com.syteza.safecenter.ui.MainNavigationActivity;

public class PrivacySpaceUtils {

    private static volatile PrivacySpaceUtils mInstance = null;
    /**
     * Stores the application context, not the caller's activity, so the static field does not keep
     * an activity alive.
     */
    private static Context mContext = null;

    public static PrivacySpaceUtils getInstance(Context context) {
        // Runs on every call, even when the instance already exists, so the context is always the
        // one from the latest caller.
        mContext = context.getApplicationContext();
        // Double-checked locking; the volatile field ensures that a thread seeing it non-null also
        // sees a fully built instance.
        if (mInstance == null) {
            synchronized (PrivacySpaceUtils.class) {
                if (mInstance == null) {
                    mInstance = new PrivacySpaceUtils();
                }
            }
        }
        return mInstance;
    }

    // In use when the privacy space switch is on and either a lock screen or a separate password is set.
    public boolean isUsedPrivacySpace() {
        boolean isUnLockScreenPwdState = UnlockUtils.isLockPatternPasswdType(mContext) != 0;
        if (!isUnLockScreenPwdState) {
            // A side effect inside a query: with no lock screen credential, the stored
            // sp_lockscreen_unlock flag is reset to false on each call.
            LenovoSharePrefsUtils.putBoolean(mContext, "sp_lockscreen_unlock", false);
        }
        // A missing setting reads as 0 and so counts as switched off.
        boolean isPrivacyPwdState = Settings.Global.getInt(mContext.getContentResolver(), "zui_privacy_space_switch_status", 0) == 1;
        // For example, switch on, no lock screen and no separate password gives false; switch off
        // gives false whatever passwords exist.
        if (isPrivacyPwdState
                && (isUnLockScreenPwdState
                || SeparatePwdUtils.getInstance(mContext).hasSeparatePwd())) {
            return true;
        }
        return false;
    }

    /**
     * Outcomes: switch off opens the unlock-method chooser; switch on with a separate password
     * opens password verification; switch on with a lock screen but no separate password opens app
     * lock; switch on with neither launches nothing.
     */
    public void authPass(Activity activity) {
        boolean isUnLockScreenPwdState = UnlockUtils.isLockPatternPasswdType(mContext) != 0;
        boolean isPrivacyPwdState = Settings.Global.getInt(mContext.getContentResolver(), "zui_privacy_space_switch_status", 0) == 1;
        if (isPrivacyPwdState) {
            // The separate-password check runs twice; the inner test sends the no-lock,
            // no-separate-password case past every launch.
            if (!isUnLockScreenPwdState || SeparatePwdUtils.getInstance(mContext).hasSeparatePwd()) {
                if (SeparatePwdUtils.getInstance(mContext).hasSeparatePwd()) {
                    EmbeddingRulesController.getInstance().registerTwoPanePairRule(
                            activity,
                            "com.syteza.safecenter",
                            VerifySeparatePwdActivity.class.getName());
                    Intent intent = new Intent(mContext, VerifySeparatePwdActivity.class);
                    intent.putExtra("verify_title", 3);
                    intent.putExtra("activity_tag", MainNavigationActivity.class.getName());
                    intent.putExtra("extra_source", activity.getClass().getName());
                    intent.putExtra("extra_show_back_button", 0);
                    activity.startActivity(intent);
                }
            } else {
                callAppLockMain(activity);
            }
        } else {
            EmbeddingRulesController.getInstance().registerTwoPanePairRule(
                    activity,
                    "com.syteza.safecenter",
                    "com.lenovo.privacyspace.activity.ChooseUnlockMethodActivity");
            Intent intent = new Intent();
            // Built from package and class strings, not a class reference, so it depends on that
            // class name existing in that package.
            intent.setComponent(new ComponentName("com.syteza.safecenter", "com.lenovo.privacyspace.activity.ChooseUnlockMethodActivity"));
            intent.putExtra("activity_tag", MainNavigationActivity.class.getName());
            intent.putExtra("extra_source", activity.getClass().getName());
            intent.putExtra("extra_show_back_button", 0);
            activity.startActivity(intent);
        }
    }

    /**
     * Unlike the other two launches, this one does not pass extra_show_back_button.
     */
    private void callAppLockMain(Activity activity) {
        EmbeddingRulesController.getInstance().registerTwoPanePairRule(
                activity,
                "com.syteza.safecenter",
                "com.syteza.safecenter.applock.ui.AppLockMainActivity");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.syteza.safecenter", "com.syteza.safecenter.applock.ui.AppLockMainActivity"));
        intent.putExtra("activity_tag", MainNavigationActivity.class.getName());
        intent.putExtra("extra_source", activity.getClass().getName());
        activity.startActivity(intent);
    }

}
