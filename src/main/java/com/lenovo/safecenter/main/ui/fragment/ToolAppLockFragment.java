/*
 * A home-screen tool tile that opens the app-lock screen only after the user passes an unlock
 * check. A click goes through authPass, which sends the user to an unlock-method chooser (request
 * 7), to the system device-credential confirmation (request 9) or to the separate-password
 * verifier (request 9 or 2). onActivityResult then opens the app-lock main activity on a
 * successful request 9, and re-runs authPass when request 9 returns result code 2 or when the
 * chooser is cancelled while a preference flag is unset. The request codes are what tie each
 * launch site to its branch in onActivityResult.
 */
package com.lenovo.safecenter.main.ui.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.privacyspace.activity.VerifySeparatePwdActivity;
import com.lenovo.privacyspace.utils.LenovoSharePrefsUtils;
import com.lenovo.privacyspace.utils.SeparatePwdUtils;
import com.lenovo.privacyspace.utils.UnlockUtils;
import com.lenovo.safecenter.utils.MainConst;
import com.lenovo.safecenter.utils.ReflectUtils;
import com.lenovo.xuipermissionmanager.SharePrefsUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;
import com.syteza.safecenter.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ToolAppLockFragment extends ToolItemBaseFragment {

    private static final String TAG = "ToolAppLockFragment";
    /**
     * A result with this code and RESULT_OK makes onActivityResult open the app-lock activity in
     * the settings package.
     */
    private final int REQUEST_LOCK_SCREEN_PWD_VERIFY = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");
    }

    /**
     * Picks the unlock route from three inputs: whether a lock-screen credential is set, a stored
     * lock-screen preference and a global switch. A separate password, when present, wins over the
     * lock-screen route.
     */
    private void authPass(boolean mHasInputed) {
        boolean isOpenPattern = false;
        // Any nonzero return is taken to mean a lock-screen credential is set.
        if (UnlockUtils.isLockPatternPasswdType(mContext) != 0) {
            isOpenPattern = true;
        }
        boolean mPassedLockScreen = LenovoSharePrefsUtils.getBoolean(mContext, "sp_lockscreen_unlock", false);
        boolean isOpenSwitch = Settings.Global.getInt(mContext.getContentResolver(), "zui_privacy_space_switch_status", 0) == 1;

        // The chooser opens when the switch is off, whatever else is set. With the switch on, it
        // opens only when there is no separate password and either the preference or the
        // credential is missing. For example, switch on, preference true, credential set and no
        // separate password skips this branch and reaches callStandardUnlockUI.
        if (!isOpenSwitch || ((!mPassedLockScreen || !isOpenPattern) && !SeparatePwdUtils.getInstance(mContext).hasSeparatePwd())) {
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName("com.syteza.safecenter", "com.lenovo.privacyspace.activity.ChooseUnlockMethodActivity");
            intent.setComponent(componentName);
            intent.putExtra("activity_tag", ToolAppLockFragment.class.getName());
            startActivityForResult(intent, 7);
            return;
        }

        // When both branches fail, authPass starts nothing.
        if (isOpenPattern && mPassedLockScreen && !SeparatePwdUtils.getInstance(mContext).hasSeparatePwd()) {
            callStandardUnlockUI();
        } else if (SeparatePwdUtils.getInstance(mContext).hasSeparatePwd()) {
            Intent unlockIntent = new Intent(mContext, VerifySeparatePwdActivity.class);
            unlockIntent.putExtra("verify_title", 3);
            // The request code depends on mHasInputed: 9 when it is true, so a successful check
            // leads into the app-lock screen, and 2 otherwise.
            startActivityForResult(unlockIntent, mHasInputed ? 9 : 2);
        }
    }

    /**
     * set standard UI
     */
    private void callStandardUnlockUI() {
        // The title comes from the host activity's own intent extra and falls back to the app-lock
        // string when that extra is missing or empty.
        String title = null;
        if (getActivity().getIntent() != null) {
            title = getActivity().getIntent().getStringExtra("android.app.extra.TITLE");
        }
        if (TextUtils.isEmpty(title)) {
            title = getActivity().getString(R.string.privacy_app_lock);
        }
        // Fingerprint use is forbidden unless this secure setting is exactly 1.
        boolean fingerprintState = Settings.Secure.getInt(getActivity().getContentResolver(), "sp_fingerprint_status", 0) == 1;
        Intent intent = new Intent();
        intent.setAction("android.app.action.CONFIRM_DEVICE_CREDENTIAL");
        intent.putExtra("com.android.settings.ConfirmCredentials.showWhenLocked", false);
        intent.putExtra("com.syteza.settings.extra.FORBID_FP", !fingerprintState);
        intent.putExtra("android.app.extra.TITLE", title);
        // Request 9 means a RESULT_OK from the credential screen opens the app-lock main activity
        // in onActivityResult.
        startActivityForResult(intent, 9);
    }

    @Override
    protected void doOnClick() {
        // The argument is always true here, so the separate-password verifier is started with
        // request 9.
        authPass(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Pads, with Wi-Fi or with a SIM, get a different icon from phones.
        if (ActivityUtil.isPadWithWifi() || ActivityUtil.isPadWithSim()) {
            mIcon.setImageResource(R.drawable.ic_app_lock_blue_cc697bff);
        } else {
            mIcon.setImageResource(R.drawable.tool_applock);
        }
        TextView title = (TextView) mView.findViewById(R.id.item_title);
        title.setText(R.string.tool_title_applock);
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads the active password quality for the current user by reflection on LockPatternUtils,
     * building it with a Context constructor. Any failure along the way is printed and gives 0.
     */
    private int getLockPatternPasswdType(Context context) {
        int passwordType = 0;
        try {
            int userId = UserHandle.myUserId();
            Class<?> clsLockPatternUtils = Class.forName("com.android.internal.widget.LockPatternUtils");
            Constructor<?> constructor = clsLockPatternUtils.getConstructor(new Class[]{Context.class});
            Object utils = constructor.newInstance(context);
            Method method = clsLockPatternUtils.getMethod("getActivePasswordQuality", Integer.TYPE);
            passwordType = (Integer) method.invoke(utils, userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return passwordType;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i(TAG, "onActivityResult: rqCode = " + requestCode + "  rtCode = " + resultCode);
        // Results that arrive after the fragment has left its activity are dropped, since the
        // branches below start activities from this fragment.
        if(!isAdded()) {
            LogUtil.e(TAG, "onActivityResult, ToolAppLockFragment is no attched activity");
            return;
        }

        if (requestCode == REQUEST_LOCK_SCREEN_PWD_VERIFY
                && resultCode == Activity.RESULT_OK) {
            ReflectUtils.jumpActivity(mContext,
                    "com.android.settings",
                    MainConst.APP_LOCK_ACTIVITY);
        }

        if (requestCode == 9) {
            if (resultCode == Activity.RESULT_OK) {
                //当从锁屏密码验证Activity返回要跳到的Activity
                Intent applockIntent = new Intent();
                ComponentName applockCn = new ComponentName("com.syteza.safecenter",
                        "com.syteza.safecenter.applock.ui.AppLockMainActivity");
                applockIntent.setComponent(applockCn);
                startActivityForResult(applockIntent, 9);
            } else if (resultCode == 2) {
                authPass(true);
            }
        } else if (requestCode == 7) {
            // A cancelled chooser triggers a retry only while the first-entry flag is still false.
            if (resultCode == Activity.RESULT_CANCELED &&
                    !SharePrefsUtils.getBoolean(mContext, "is_first_in_app_lock", false)) {//设置密码后，返回
                authPass(true);
            }
        }
    }
}
