/*
 * Collects a new numeric separate password twice, as a first entry and then a confirmation, and
 * saves it through SeparatePwdUtils only when both entries match. The custom number keyboard types
 * into input_pwd, and a text watcher enables the title-bar menu action once at least four
 * characters are present. That action runs a two-stage flow picked by the menu's current label,
 * continue or confirm, and updatePageUi switches between the stages. After saving, the flow either
 * offers account binding or goes straight to LenovoIDApi login, whose callback may start follow-up
 * screens and always finishes. A screen-off receiver is registered in initData and unregistered in
 * onDestroy.
 */
package com.lenovo.privacyspace.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.textclassifier.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.window.embedding.SplitController;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.privacyspace.base.BaseActivity;
import com.lenovo.privacyspace.receiver.SeparatePwdReceiver;
import com.lenovo.privacyspace.utils.DialogButtonCallback;
import com.lenovo.privacyspace.utils.LenovoSharePrefsUtils;
import com.lenovo.privacyspace.utils.SeparatePwdUtils;
import com.lenovo.privacyspace.utils.UnlockUtils;
import com.lenovo.privacyspace.widget.ZuiNumberKeyboardView;
import com.lenovo.xuipermissionmanager.R;
import com.lenovo.xuipermissionmanager.Utils;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.services.CommonUtils;
import com.zenderen.utils.ui.ActivityUtil;

public class SetSeparateActivity extends BaseActivity {
    private TextView mTextAgainInput;
    private EditText input_pwd;
    /**
     * Holds the first entry after the continue stage; the confirm stage compares the second entry
     * against it, and it is also passed to the binding screen.
     */
    private String continuePwd = "";
    /**
     * Set from the "verify_pwd" extra; when true the title reads as a reset and a new password
     * whose digest equals the stored one is rejected.
     */
    private boolean mIsVerifyPwd;
    private Context mContext;
    private Handler mHandler;
    private SeparatePwdReceiver mSeparatePwdReceiver;
    private String mIntentPwd;
    private String mActivityTag;
    /**
     * Static, so the value is shared by every instance; it is set in initData and read later in
     * the login callback.
     */
    private static String mFunctionType;
    private RelativeLayout mRelEditText;
    private SeparatePwdUtils mSeparatePwdUtils;
    /**
     * Becomes true only when no account user name exists at confirm time; a later successful login
     * then records the bound name and shows the bind-success toast.
     */
    private boolean mIsOffToOnLine = false;
    private String mSourcePackageName;
    private ZuiNumberKeyboardView mNumberKeyboardView;
    private static final String TAG = "SetSeparateActivity";


    @Override
    protected int getLayoutId() {
        // mContext is assigned here as a side effect; initData, onClick and the login callback
        // read it.
        mContext = this;
        return R.layout.activity_set_separate;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the typed text is saved across recreation; continuePwd is not stored in the bundle.
        outState.putString("save_new_pass_word", input_pwd.getText().toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String password = savedInstanceState.getString("save_new_pass_word", "");
        input_pwd.setText(password);
        input_pwd.setSelection(input_pwd.getText().length());
        // Rebinds the keyboard after the restored text replaces the field contents.
        mNumberKeyboardView.setBindEditText(input_pwd);
    }

    @Override
    protected void initView() {
        if (getIntent() != null) {
            // Both extras fall back to false and null when absent, so a plain launch sets a new
            // password rather than resetting one.
            mIsVerifyPwd = getIntent().getBooleanExtra("verify_pwd", false);
            mSourcePackageName = getIntent().getStringExtra("privacy_source_package_name");
        }
        layout_setting.setVisibility(View.VISIBLE);
        menu_text.setVisibility(View.VISIBLE);
        setTitleWithMenuText(mIsVerifyPwd ? R.string.privacy_reset_password : R.string.privacy_set_setparate_pwd_title,
                R.string.privacy_continue);

        mRelEditText = (RelativeLayout) findViewById(R.id.rel_edittext);
        input_pwd = (EditText) findViewById(R.id.input_pwd);
        ImageView img_clear = (ImageView) findViewById(R.id.img_clear);
        mTextAgainInput = (TextView) findViewById(R.id.text_again_input);
        mNumberKeyboardView = (ZuiNumberKeyboardView) findViewById(R.id.number_key_board_view);
        menu_text.setTextColor(getResources().getColor(R.color.light_cccccc_dark_e0e0f0));
        // The action starts disabled and stays so until the watcher sees four or more characters.
        menu_text.setEnabled(false);

        setRelEditTextLayout();
        img_clear.setOnClickListener(this);
        input_pwd.requestFocus();
        input_pwd.setEnabled(true);
        input_pwd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Any touch hides the system soft keyboard and stops it showing on focus, so only the
        // custom keyboard is used; returning false lets normal touch handling such as cursor
        // placement continue.
        input_pwd.setOnTouchListener((v, event) -> {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            input_pwd.setShowSoftInputOnFocus(false);
            return false;
        });

        input_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Length is measured after trimming, so "123" keeps the action disabled while
                // "1234" enables it.
                String s = input_pwd.getText().toString().trim();
                if (s.length() < 4) {
                    menu_text.setTextColor(getResources().getColor(R.color.light_cccccc_dark_e0e0f0));
                    menu_text.setEnabled(false);
                } else if (s.length() >= 4) {
                    menu_text.setTextColor(getResources().getColor(R.color.light_191919_dark_e0e0f0));
                    menu_text.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mNumberKeyboardView.setBindEditText(input_pwd);
        // The keyboard's done key behaves like tapping the menu action, but only while that action
        // is enabled.
        mNumberKeyboardView.setOnKeyDonePressListener(() -> {
            if (menu_text.isEnabled()) {
                onClick(layout_setting);
            }
        });
    }

    private void setRelEditTextLayout() {
        // The smaller top margin applies only when all four conditions hold: PC mode, that exact
        // model, landscape orientation and no split embedding.
        if (CommonUtils.isPcMode(mContext) &&
                TextUtils.equals(Build.MODEL, "TB320FC") &&
                ActivityUtil.isCurrentLandscape(this) &&
                !SplitController.getInstance().isActivityEmbedded(this)) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRelEditText.getLayoutParams();
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_5);
            mRelEditText.setLayoutParams(params);
        }
    }

    @Override
    protected void initData() {
        // The singleton is fetched once and reused for reading, hashing and storing the password.
        if (mSeparatePwdUtils == null) {
            mSeparatePwdUtils = SeparatePwdUtils.getInstance(mContext);
        }
        Intent intent = getIntent();
        if (intent != null) {
            String intentPwd = intent.getStringExtra("intent_pwd");
            mActivityTag = intent.getStringExtra("activity_tag");
            mFunctionType = intent.getStringExtra("privacy_function_type");

            // Prefilling from "intent_pwd" fires the text watcher, so a prefilled value of four or
            // more characters enables the action at once.
            if (!TextUtils.isEmpty(intentPwd)) {
                input_pwd.setText(intentPwd);
            }
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        // The receiver is given this activity and listens only for screen-off broadcasts while it
        // is registered.
        mSeparatePwdReceiver = new SeparatePwdReceiver(this);
        registerReceiver(mSeparatePwdReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_setting:
                String temp_pass_word = input_pwd.getText().toString().trim();
                if (!menu_text.isEnabled()) {
                    return;
                }
                // The stage is chosen by comparing the visible menu label with the continue and
                // confirm strings, which updatePageUi sets.
                if (TextUtils.equals(menu_text.getText(), getString(R.string.privacy_continue))) {
                    // In reset mode the new entry is hashed with getMD5 and compared with the
                    // stored value; an equal result shows a toast and stays on the first stage,
                    // and the check is skipped when nothing is stored.
                    if (mIsVerifyPwd) {
                        String separatepwd = mSeparatePwdUtils.getSeparatePwd();
                        String inputPwdMd5 = mSeparatePwdUtils.getMD5(temp_pass_word);
                        if (!TextUtils.isEmpty(separatepwd)) {
                            if (TextUtils.equals(separatepwd, inputPwdMd5)) {
                                Toast.makeText(mContext, getString(R.string.privacy_pwd_repeat), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                    // Switches to the confirm stage, keeps the first entry and clears the field,
                    // which also disables the action again through the watcher.
                    updatePageUi(false);
                    continuePwd = temp_pass_word;
                    input_pwd.setText("");
                } else if (TextUtils.equals(menu_text.getText(), getString(R.string.privacy_confirm))) {

                    if (TextUtils.equals(continuePwd, temp_pass_word)) {
                        // On a match the password is saved and the lock-screen unlock preference
                        // is cleared; VerificationActivity reads that preference to choose
                        // separate-password verification.
                        mSeparatePwdUtils.setSeparatePwd(temp_pass_word);
                        LenovoSharePrefsUtils.putBoolean(mContext, "sp_lockscreen_unlock", false);
                        // With no account user name the bind dialog is shown first; otherwise
                        // login starts directly.
                        if (TextUtils.isEmpty(LenovoIDApi.getUserName(mContext))) {
                            mIsOffToOnLine = true;
                            LenovoSharePrefsUtils.putBoolean(mContext, "is_privacy_login", true);
                            showBindIdDialog();
                        } else {
                            loginLenovoId();
                        }
                    } else {
                        // On a mismatch the message is shown and the field cleared, and 2000 ms
                        // later updatePageUi(true) returns to the first stage; continuePwd keeps
                        // its value until the next continue overwrites it.
                        mTextAgainInput.setText(R.string.privacy_pwd_does_not_match);
                        input_pwd.setText("");
                        if (mHandler == null)
                            mHandler = new Handler();
                        mHandler.postDelayed(() -> updatePageUi(true), 2000);
                    }
                }
                break;
            case R.id.img_clear:
                input_pwd.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Logs and tracks the event, then offers binding: the positive button shows a tip and logs in,
     * while the negative button clears the lock-screen preference again, returns RESULT_OK and
     * finishes without logging in.
     */
    private void showBindIdDialog() {
        Log.d("PwdSetup", "Seperate Password Set successfully");
        android.util.Log.d("PwdSetup", "C133");
        if (mContext != null) {
            EventTrackerUtils.trackZSC133Event(mContext, 2, 1);
        }
        mPrivacyDialogUtils.setMessageDialog(new DialogButtonCallback() {
            @Override
            public void onPositiveButtonClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Toast.makeText(SetSeparateActivity.this, R.string.privacy_login_lenovoID_tip, Toast.LENGTH_SHORT).show();
                loginLenovoId();
            }

            @Override
            public void onNegativeButtonClick(DialogInterface dialog, int which) {
                dialog.cancel();
                LenovoSharePrefsUtils.putBoolean(SetSeparateActivity.this, "sp_lockscreen_unlock", false);
                setResult(RESULT_OK);
                finish();
            }
        }, getString(R.string.privacy_bind_lenovoID_title),
                getString(R.string.privacy_reset_pwd_bind_cotent), getString(R.string.privacy_bind_now),
                getString(R.string.privacy_not_bind_yet));
    }

    /**
     * Requests account data asynchronously; the callback acts only on success but finishes this
     * activity on success and failure alike.
     */
    private void loginLenovoId() {
        OnAuthenListener onAuthenListener = (result, msg) -> {
            Intent intent = new Intent();
            if (result) {

                if (mIsOffToOnLine) {
                    LenovoSharePrefsUtils.putString(mContext, "sp_bindid", LenovoIDApi.getUserName(mContext));
                    EventTrackerUtils.trackZSC135Event(mContext, 1);
                    Toast.makeText(this, R.string.privacy_lenovoid_bind_success, Toast.LENGTH_SHORT).show();
                }

                // When no account is bound yet, the binding screen is started with the first-entry
                // password, this class as the tag and the source package if one was given.
                if (!UnlockUtils.isBoundLenovoId(mContext)) {
                    intent.setClassName("com.syteza.safecenter", "com.lenovo.privacyspace.activity.BindLenovoIDActivity");
                    intent.putExtra("intent_pwd", continuePwd);
                    intent.putExtra("activity_tag", SetSeparateActivity.class.getName());
                    if (!TextUtils.isEmpty(mSourcePackageName)) {
                        intent.putExtra("privacy_source_package_name", mSourcePackageName);
                    }
                    startActivity(intent);
                }
                // When launched from VerifyLenovoIDActivity, the flow continues to the activity
                // that matches the stored function type.
                if (TextUtils.equals(mActivityTag, VerifyLenovoIDActivity.class.getName())) {
                    UnlockUtils.startCorrespondActivity(SetSeparateActivity.this, mFunctionType);
                }
            }
            finish();
        };
        LenovoIDApi.getStData(mContext, "com.syteza.safecenter", onAuthenListener, false);
    }

    /**
     * True restores the first-stage hint and the continue label; false shows the confirmation hint
     * and the confirm label.
     */
    private void updatePageUi(boolean mIsAgainError) {
        if (mIsAgainError) {
            mTextAgainInput.setText(R.string.privacy_set_separate_pwd_highlights);
            setTitleWithMenuText(mIsVerifyPwd ? R.string.privacy_reset_password : R.string.privacy_set_setparate_pwd_title,
                    R.string.privacy_continue);
        } else {
            mTextAgainInput.setText(R.string.privacy_pwd_input_confirm_text);
            setTitleWithMenuText(mIsVerifyPwd ? R.string.privacy_reset_password : R.string.privacy_set_setparate_pwd_title,
                    R.string.privacy_confirm);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset keep the receiver from being unregistered twice.
        if (mSeparatePwdReceiver != null) {
            unregisterReceiver(mSeparatePwdReceiver);
            mSeparatePwdReceiver = null;
        }
    }

}
