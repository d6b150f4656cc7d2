/*
 * Lets the user pick how the privacy space is protected: the device lock screen or a separate
 * password. Once that choice is verified or set, it turns the space on. initView and initData read
 * the caller from intent extras (or the referrer) and read the current password state. The chooser
 * dialog built in onClick starts a verify or set-up screen for a result. onActivityResult then
 * re-reads the password state, writes the switch settings and preferences, and either opens the
 * next screen or returns a result. The two password flags are shared by the dialog handlers and
 * the result handling, and both dialogs are created once and reused.
 */
package com.lenovo.privacyspace.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.window.embedding.SplitController;

import com.lenovo.privacyspace.base.BaseActivity;
import com.lenovo.privacyspace.constant.Constant;
import com.lenovo.privacyspace.utils.DialogButtonCallback;
import com.lenovo.privacyspace.utils.LenovoSharePrefsUtils;
import com.lenovo.privacyspace.utils.SeparatePwdUtils;
import com.lenovo.privacyspace.utils.UnlockUtils;
import com.lenovo.xuipermissionmanager.R;
import com.lenovo.xuipermissionmanager.Utils;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;

import java.util.Arrays;
import java.util.List;

import zui.app.MessageDialog;

public class ChooseUnlockMethodActivity extends BaseActivity {
    /**
     * True when the device has a lock-screen credential. It is refreshed in initData and at the
     * top of onActivityResult, and decides whether choice 0 verifies the existing lock or asks the
     * user to set one.
     */
    private boolean isAlreadySetLockPwd = true;
    private MessageDialog messageDialog;
    /**
     * Created on first need in lockScreenPassword, reused on later calls, and dismissed in onStop.
     */
    private MessageDialog lockSreenDialog;
    /**
     * Package that opened this screen, taken from the intent extra or else from the referrer. It
     * decides the back button in initView and where each successful flow goes next.
     */
    private String sourcePackageName;
    /**
     * Used only to check for enrolled fingerprints after the lock screen has been verified.
     */
    private FingerprintManagerCompat manager;

    /**
     * Caller tag from the activity_tag extra. The main-navigation tag makes back and cancel return
     * result code 2, and sends a successful setup to the external app-lock screen.
     */
    private String mActivityTag;
    private Button mBtnCheckPrivacySpace;
    /**
     * True when a separate privacy-space password exists. It is refreshed alongside
     * isAlreadySetLockPwd and chooses between verify and set-up for choice 1.
     */
    private boolean isAlreadySetSeparatePwd = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_unlock_method;
    }

    @Override
    protected void initView() {
        setTitle(R.string.privacy_model_name);
        mBtnCheckPrivacySpace = (Button) findViewById(R.id.btn_check_privacy_space);

        mBtnCheckPrivacySpace.setOnClickListener(this);
        final ImageView imgIcon = (ImageView) findViewById(R.id.img_icon);
        // Runs on the icon's message queue. Landscape gets a fixed 44 dp top margin; any other
        // orientation uses the dimension resource.
        imgIcon.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imgIcon.getLayoutParams();
                if (ActivityUtil.isCurrentLandscape(ChooseUnlockMethodActivity.this)) {
                    layoutParams.topMargin = (int) Utils.dp2px(ChooseUnlockMethodActivity.this, 44);
                } else {
                    layoutParams.topMargin = (int) getResources().getDimension(R.dimen.ps_privacy_choose_icon_margin_top);
                }
                imgIcon.setLayoutParams(layoutParams);
            }
        });
        if (getIntent() != null) {
            sourcePackageName = getIntent().getStringExtra("intent_source_package_name");
        }

        if (TextUtils.isEmpty(sourcePackageName)) {
            sourcePackageName = UnlockUtils.reflectGetReferrer(this);
        }
        // Callers from the gallery package or system Settings always get a back button. Other
        // callers get it only if showBackButton returns true, checked 10 ms later on the decor
        // view's queue.
        if (TextUtils.equals(sourcePackageName, "com.syteza.gallery") ||
                TextUtils.equals(sourcePackageName, "com.android.settings")) {
            layout_back.setVisibility(View.VISIBLE);
        } else {
            getWindow().getDecorView().postDelayed(() -> {
                findViewById(R.id.layout_back).setVisibility(showBackButton(this) ? View.VISIBLE : View.GONE);
            }, 10);
        }
        manager = FingerprintManagerCompat.from(this);
    }

    /**
     * Only an extra_show_back_button value of 0 makes the button depend on embedding; the default
     * 1 and any other value show it. With value 0, or with no intent, the button is hidden while
     * the activity is embedded in a split. Example: extra 0 while embedded gives false, so
     * layout_back becomes GONE.
     */
    private boolean showBackButton(Activity activity) {
        Intent intent = getIntent();
        if (intent != null) {
            int showBackButton = intent.getIntExtra("extra_show_back_button", 1);
            if (showBackButton == 0) {
                return !SplitController.getInstance().isActivityEmbedded(activity);
            } else {
                return true;
            }
        }
        return SplitController.getInstance().isActivityEmbedded(activity) ? false : true;
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            mActivityTag = getIntent().getStringExtra("activity_tag");
        }
        // A password quality of unspecified means no lock-screen credential is set.
        isAlreadySetLockPwd = (UnlockUtils.isLockPatternPasswdType(this) != DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
        isAlreadySetSeparatePwd = SeparatePwdUtils.getInstance(this).hasSeparatePwd();
        // Callers tagged as the main-navigation screen are prompted at once to set a password.
        if (TextUtils.equals(mActivityTag, "com.syteza.safecenter.ui.MainNavigationActivity")) {

            showSetPassWordTipDialog();
        }
    }

    /**
     * Negative just cancels. Positive cancels and then replays a tap on the check button, so the
     * user lands in the same unlock-method chooser as a direct tap. The dialog title is empty.
     */
    private void showSetPassWordTipDialog() {
        mPrivacyDialogUtils.setMessageDialog(new DialogButtonCallback() {
            @Override
            public void onNegativeButtonClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }

            @Override
            public void onPositiveButtonClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ChooseUnlockMethodActivity.this.onClick(mBtnCheckPrivacySpace);
            }
        }, "", getString(R.string.privacy_app_lock_use_before_set_password), getString(R.string.privacy_album_dialog_set_btn), getString(R.string.privacy_cancel));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Result code 2 is set only for the main-navigation caller; other callers finish with no
        // explicit result. onBackPressed does the same.
        if (id == R.id.layout_back) {
            if (!TextUtils.isEmpty(mActivityTag) && (TextUtils.equals(mActivityTag, "com.syteza.safecenter.ui.MainNavigationActivity"))) {
                setResult(2);
            }
            finish();
        } else if (id == R.id.btn_check_privacy_space) {
            // The chooser dialog and its list are built on the first tap and reused on later taps.
            if (messageDialog == null) {
                ListView listView = new ListView(this);
                listView.setDividerHeight(0);
                listView.setDivider(null);
                messageDialog = new MessageDialog.Builder(this)
                        .setTitle(R.string.privacy_please_set_password)
                        .setView(listView)
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    if (messageDialog != null && messageDialog.isShowing()) {
                                        messageDialog.dismiss();
                                    }
                                }
                                return false;
                            }
                        }).create();
                mDialogDismissReceiver.setDialog(messageDialog);
                ActivityUtil.setDialogType(messageDialog);
                // Rows come from a string array. Positions 0 and 1 map to the lock-screen and
                // separate-password branches below; any other position only dismisses.
                listView.setAdapter(new UnlockMethodAdapter(Arrays.asList(getResources().getTextArray(R.array.privacy_please_set_password_btn_texts))));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                // With a lock set, the user verifies it and the outcome returns as
                                // REQUEST_LOCK_SCREEN_PWD_VERIFY. Without one, a prompt offers to
                                // set it.
                                if (ChooseUnlockMethodActivity.this.isAlreadySetLockPwd) {
                                    UnlockUtils.startLockScreenVerification(ChooseUnlockMethodActivity.this, Constant.REQUEST_LOCK_SCREEN_PWD_VERIFY, 1);
                                } else {
                                    lockScreenPassword();
                                }
                                ChooseUnlockMethodActivity.this.messageDialog.dismiss();
                                break;
                            case 1:
                                // An existing separate password is verified. Otherwise the set-up
                                // screen opens with the caller package, and its outcome is handled
                                // under REQUEST_SET_SEPARATE_PWD.
                                if (isAlreadySetSeparatePwd) {
                                    Intent separatePwdIntent = new Intent(ChooseUnlockMethodActivity.this, VerifySeparatePwdActivity.class);
                                    separatePwdIntent.putExtra("verify_title", 1);
                                    startActivityForResult(separatePwdIntent, Constant.REQUEST_SEPARATE_PWD_VERIFY);
                                } else {
                                    Intent separatePwdIntent = new Intent(ChooseUnlockMethodActivity.this, SetSeparateActivity.class);
                                    separatePwdIntent.putExtra("privacy_source_package_name", sourcePackageName);
                                    startActivityForResult(separatePwdIntent, Constant.REQUEST_SET_SEPARATE_PWD);
                                }
                                ChooseUnlockMethodActivity.this.messageDialog.dismiss();
                                break;
                            case 2:
                                ChooseUnlockMethodActivity.this.messageDialog.dismiss();
                                break;
                            default:
                                ChooseUnlockMethodActivity.this.messageDialog.dismiss();
                                break;
                        }
                    }
                });
            }
            // Re-pointed on each show because lockScreenPassword points the dismiss receiver at
            // its own dialog.
            mDialogDismissReceiver.setDialog(messageDialog);
            messageDialog.show();
        }
    }

    /**
     * Prompts the user to set a device lock. The positive button opens the set-password flow,
     * whose outcome returns as REQUEST_SET_LOCK_SCREEN_PWD; cancel's empty listener leaves the
     * dialog to close by itself. The dialog is built once, while the dismiss receiver and dialog
     * type are applied on every show.
     */
    private void lockScreenPassword() {
        if (lockSreenDialog == null) {
            lockSreenDialog = new MessageDialog.Builder(this)
                    .setTitle(R.string.privacy_prompt_set_lock_screen_password)
                    .setPositiveButton(R.string.privacy_set_lock_screen_password, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UnlockUtils.setLockScreenPassword(ChooseUnlockMethodActivity.this, Constant.REQUEST_SET_LOCK_SCREEN_PWD);
                        }
                    })
                    .setNegativeButton(R.string.privacy_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create();
        }
        mDialogDismissReceiver.setDialog(lockSreenDialog);

        ActivityUtil.setDialogType(lockSreenDialog);
        lockSreenDialog.show();
    }

    /**
     * Sets the secure app_lock_enabled setting to 1 only when the stored
     * privacy_close_app_lock_enabled flag is true. Otherwise the setting is left unchanged.
     */
    private void setAppLockEnabled() {
        if (LenovoSharePrefsUtils.getBoolean(mContext, "privacy_close_app_lock_enabled", false)) {
            Settings.Secure.putInt(getContentResolver(), "app_lock_enabled", 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-read first because the child screen may have set or removed a password, and every
        // case below branches on these flags.
        isAlreadySetLockPwd = UnlockUtils.isLockPatternPasswdType(this) != DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
        isAlreadySetSeparatePwd = SeparatePwdUtils.getInstance(this).hasSeparatePwd();
        switch (requestCode) {
            case Constant.REQUEST_CHOOSE_APP_LOCK:
                LogUtil.d("ChooseUnlockMethodActivity", "Constant.REQUEST_CHOOSE_APP_LOCK resultCode:" + resultCode);
                // Result code 2 from the app-lock chooser is passed straight up and closes this
                // screen; other codes keep it open.
                if (resultCode == 2) {
                    setResult(2);
                    finish();
                }
                break;
            case Constant.REQUEST_SET_SEPARATE_PWD:
                // The result code is ignored here; success means a separate password now exists.
                // If none exists, this screen stays open on the chooser.
                if (isAlreadySetSeparatePwd) {
                    // Stores false under sp_lockscreen_unlock, whereas both lock-screen paths
                    // below store true.
                    LenovoSharePrefsUtils.putBoolean(this, "sp_lockscreen_unlock", false);
                    Settings.Global.putInt(getContentResolver(), "zui_privacy_space_switch_status", 1);
                    setAppLockEnabled();
                    // Callers from this app's own package or Settings are sent onward to another
                    // screen; any other caller just gets RESULT_OK back.
                    if (TextUtils.equals(sourcePackageName, getApplication().getPackageName())
                            || TextUtils.equals(sourcePackageName, "com.android.settings")) {
                        if (!TextUtils.isEmpty(mActivityTag) && (TextUtils.equals(mActivityTag, "com.syteza.safecenter.ui.MainNavigationActivity"))) {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.syteza.safecenter", "com.syteza.safecenter.applock.ui.AppLockMainActivity"));
                            intent.putExtra("activity_tag", ChooseUnlockMethodActivity.class.getSimpleName());
                            startActivity(intent);

                        } else {
                            Intent privacyIntent = new Intent(this, PrivacySpaceActivity.class);
                            // Passes 1 when the caller was Settings and 0 when it was this app's
                            // own package.
                            privacyIntent.putExtra("extra_show_back_button", TextUtils.equals(sourcePackageName, "com.android.settings") ? 1 : 0);
                            startActivity(privacyIntent);
                        }
                    } else {
                        setResult(RESULT_OK);
                    }
                    finish();
                }
                break;
            case Constant.REQUEST_SEPARATE_PWD_VERIFY:
                // The space is switched on only for RESULT_OK, and only a caller from this app's
                // own package opens the privacy space next. In every case this screen finishes and
                // forwards the child's result code.
                if (resultCode == Activity.RESULT_OK) {
                    Settings.Global.putInt(getContentResolver(), "zui_privacy_space_switch_status", 1);
                    setAppLockEnabled();
                    LenovoSharePrefsUtils.putBoolean(this, "sp_lockscreen_unlock", false);

                    if (TextUtils.equals(sourcePackageName, getApplication().getPackageName())) {
                        Intent privacyIntent = new Intent(this, PrivacySpaceActivity.class);
                        startActivity(privacyIntent);
                    }
                }
                setResult(resultCode);
                finish();

                break;
            case Constant.REQUEST_SET_LOCK_SCREEN_PWD:
                // The tracking event is sent whether or not a lock was actually set.
                if (mContext != null) {
                    EventTrackerUtils.trackZSC133Event(mContext, 1, 1);
                }
                // Success is judged by the refreshed flag, not the result code. If no lock was
                // set, nothing else happens and the chooser stays open.
                if (isAlreadySetLockPwd) {
                    Log.d("Morganqrs",
                            "The lock screen set: " + " isAlreadySetLockPwd:" + isAlreadySetLockPwd);
                    LenovoSharePrefsUtils.putBoolean(ChooseUnlockMethodActivity.this, "sp_lockscreen_unlock", true);
                    if (TextUtils.equals(sourcePackageName, getApplication().getPackageName())
                            || TextUtils.equals(sourcePackageName, "com.android.settings")) {
                        Settings.Global.putInt(getContentResolver(), "zui_privacy_space_switch_status", 1);
                        setAppLockEnabled();
                        if (!TextUtils.isEmpty(mActivityTag) && (TextUtils.equals(mActivityTag, "com.syteza.safecenter.ui.MainNavigationActivity"))) {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.syteza.safecenter", "com.syteza.safecenter.applock.ui.AppLockMainActivity"));
                            intent.putExtra("activity_tag", ChooseUnlockMethodActivity.class.getSimpleName());
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(this, PrivacySpaceActivity.class));

                        }
                    } else {
                        // External callers get the switch turned on and RESULT_OK, but
                        // setAppLockEnabled is not called on this path.
                        Settings.Global.putInt(getContentResolver(), "zui_privacy_space_switch_status", 1);
                        resultCode = RESULT_OK;
                        setResult(resultCode);
                    }

                    finish();
                }
                break;
            case Constant.REQUEST_LOCK_SCREEN_PWD_VERIFY:
                if (resultCode == Activity.RESULT_OK) {
                    // The fingerprint status is written only when a fingerprint is enrolled; the
                    // manager is created in initView.
                    if (manager != null && manager.hasEnrolledFingerprints()) {
                        Settings.Secure.putInt(getContentResolver(), "sp_fingerprint_status", 1);
                    }
                    LenovoSharePrefsUtils.putBoolean(ChooseUnlockMethodActivity.this, "sp_lockscreen_unlock", true);
                    if (TextUtils.equals(sourcePackageName, getApplication().getPackageName())
                            || TextUtils.equals(sourcePackageName, "com.android.settings")) {
                        Settings.Global.putInt(getContentResolver(), "zui_privacy_space_switch_status", 1);
                        setAppLockEnabled();
                        // Unlike the other paths, the privacy-space activity tag also routes to
                        // the external app-lock screen here.
                        if (!TextUtils.isEmpty(mActivityTag) && (
                                TextUtils.equals(mActivityTag, "com.syteza.safecenter.ui.MainNavigationActivity") ||
                                TextUtils.equals(mActivityTag, "com.lenovo.privacyspace.activity.PrivacySpaceActivity"))) {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.syteza.safecenter", "com.syteza.safecenter.applock.ui.AppLockMainActivity"));
                            intent.putExtra("activity_tag", ChooseUnlockMethodActivity.class.getSimpleName());
                            startActivity(intent);
                            this.finish();
                        } else {
                            Intent privacyIntent = new Intent(this, PrivacySpaceActivity.class);
                            startActivity(privacyIntent);
                        }
                    } else {
                        Settings.Global.putInt(getContentResolver(), "zui_privacy_space_switch_status", 1);
                    }
                }
                // Every outcome, including a cancelled verification, finishes this screen with the
                // child's result code.
                setResult(resultCode);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        // Closes both dialogs whenever the activity stops, so neither is still showing when the
        // user returns.
        super.onStop();
        LogUtil.d("ChooseUnlock", "onStop is called");
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        if (lockSreenDialog != null && lockSreenDialog.isShowing()) {
            lockSreenDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the layout_back branch of onClick: result code 2 is set only for the
        // main-navigation caller.
        if (!TextUtils.isEmpty(mActivityTag) && (TextUtils.equals(mActivityTag, "com.syteza.safecenter.ui.MainNavigationActivity"))) {
            setResult(2);
        }
        finish();
    }

    /**
     * Feeds the chooser list with one row per string. The item id is the row position, and the
     * click handler relies on positions matching the string array's order.
     */
    private class UnlockMethodAdapter extends BaseAdapter {
        private List<CharSequence> strs;

        public UnlockMethodAdapter(List<CharSequence> strs) {
            this.strs = strs;
        }

        public int getCount() {

            // A null list yields an empty chooser.
            return strs != null ? strs.size() : 0;
        }

        public Object getItem(int position) {

            return strs.get(position);
        }

        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call, and its tv_name text is set to the string at
            // that position.
            convertView = LayoutInflater.from(ChooseUnlockMethodActivity.this).inflate(R.layout.item_unlock_method, null, false);
            TextView textView = (TextView) convertView.findViewById(R.id.tv_name);
            textView.setText((CharSequence) this.getItem(position));
            return convertView;
        }
    }
}
