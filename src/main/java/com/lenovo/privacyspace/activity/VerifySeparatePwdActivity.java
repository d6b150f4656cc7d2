/*
 * Asks for the numeric separate password before a privacy feature opens, and locks input for a
 * while after repeated failures. A hidden EditText takes input from the number keyboard and is
 * mirrored by the pin view. When the typed length equals the stored password length, handleNext
 * compares its MD5 with the stored hash. Failures are counted in shared preferences; at five, a
 * countdown blocks input and saves its remaining time so a new instance resumes it. A screen-off
 * receiver and checks in onPause and onStop close the screen in several cases, and forget-password
 * hands over to the account check.
 */
package com.lenovo.privacyspace.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.window.embedding.SplitController;

import com.lenovo.privacyspace.base.BaseActivity;
import com.lenovo.privacyspace.utils.LenovoSharePrefsUtils;
import com.lenovo.privacyspace.utils.SeparatePwdUtils;
import com.lenovo.privacyspace.utils.UnlockUtils;
import com.lenovo.privacyspace.widget.FapFourPinView;
import com.lenovo.privacyspace.widget.ZuiNumberKeyboardView;
import com.lenovo.xuipermissionmanager.R;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.CommonUtils;
import com.zenderen.utils.ui.ActivityUtil;

public class VerifySeparatePwdActivity extends BaseActivity {
    private static final String TAG = "VerifySeparatePwdActivity";
    private ZuiNumberKeyboardView number_key_board_view;
    private FapFourPinView four_pin_view;
    private int mVerifyTitle = 0;
    private String mActivityTag;
    private EditText password_entry;
    private LockScreenReceiver mLockScreenReceiver;
    /**
     * Failed attempts in a row, loaded from preferences so the count survives recreation; 5 or
     * more means locked out.
     */
    private int mVerityCount = 0;
    private TextView mTvHint;
    private TextView mBtnForgetPwd;
    /**
     * Set just before forget-password hands over, so the onStop triggered by that switch does not
     * run its own finish check; onResume clears it.
     */
    private boolean mIsClickForget = false;
    private String mAppLabelName;
    private String mSourcePackName;
    private String mFunctionType;
    private CountDownTimer mCountDownTimer;

    @Override
    protected int getLayoutId() {
        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays; it is set
        // here so it is in place before the layout is inflated.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // The split layout is used only on non-pad devices in split-screen mode.
        return !ActivityUtil.isPadDevice() && ActivityUtil.isSplitScreenMode(this)
                ? R.layout.activity_verify_separate_pwd_split : R.layout.activity_verify_separate_pwd;
    }

    @Override
    protected void initView() {
        if (null != getIntent()) {
            mVerifyTitle = getIntent().getIntExtra("verify_title", 0);
            mAppLabelName = getIntent().getStringExtra("app_label_name");
            mSourcePackName = getIntent().getStringExtra("start_verify_separate_pkg_name");
        }
        // Visibility is decided 10 ms later on the decor view's queue, not during initView.
        getWindow().getDecorView().postDelayed(() -> findViewById(R.id.layout_back).setVisibility(showBackButton(VerifySeparatePwdActivity.this) ? View.VISIBLE : View.GONE), 10);

        // Title code 3 gives the app-lock or third-app title depending on the app label, 1 gives
        // privacySpace and any other non-zero code gives privacyAlbum; 0 leaves the title and
        // mFunctionType unset.
        if (mVerifyTitle != 0) {
            if (mVerifyTitle == 3) {
                setTitle(TextUtils.isEmpty(mAppLabelName) ? getString(R.string.privacy_app_lock) : mAppLabelName);
                mFunctionType = TextUtils.isEmpty(mAppLabelName) ?
                        "appLock" : "thirdApp";
            } else {
                setTitle(mVerifyTitle == 1 ? R.string.privacy_model_name : R.string.privacy_privacy_photo_album);
                mFunctionType = mVerifyTitle == 1 ?
                        "privacySpace" : "privacyAlbum";
            }
        }
        mTvHint = findViewById(R.id.tv_hint);
        password_entry = findViewById(R.id.password_entry);
        four_pin_view = findViewById(R.id.four_pin_view);
        number_key_board_view = findViewById(R.id.number_key_board_view);
        mBtnForgetPwd = findViewById(R.id.btn_forget_pwd);
        mBtnForgetPwd.setOnClickListener(this);
        password_entry.requestFocus();

        number_key_board_view.setBindEditText(password_entry);
        //pin和edittext绑定
        four_pin_view.initCells();
        four_pin_view.bindEditText(password_entry);
        four_pin_view.setOnClickListener(this);

        mVerityCount = LenovoSharePrefsUtils.getInt(mContext, "verify_pass_error_count", 0);
        // Despite the key name, the stored value is milliseconds, written by onTick below.
        long remainSeconds = LenovoSharePrefsUtils.getLong(mContext, "delay_time_remain_seconds", 0);
        // Resumes a lockout left by an earlier instance; if the saved time is 0, CountDownTimer
        // finishes at once and setView clears the count.
        if (mVerityCount >= 5) {
            countDown(remainSeconds);
        }
        password_entry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // handleNext empties the field, which re-enters this watcher; the empty check
                // clears the pins and stops there.
                if (TextUtils.isEmpty(s.toString())) {
                    four_pin_view.clearPins();
                    return;
                }
                if (mVerityCount < 5) {
                    String inputText = String.valueOf(s);
                    // With a stored length of 4, the fourth digit triggers verification; before >
                    // 0 marks a deletion for the animation.
                    if (inputText.length() == four_pin_view.getPasswordLength()) {
                        handleNext(inputText);
                    } else {
                        four_pin_view.startInputAnimation(inputText, before > 0);
                    }
                } else {
                    // During a lockout any typed digit is wiped at once.
                    password_entry.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setRelEditTextLayout() {
        if (!CommonUtils.isPcMode(mContext) || !TextUtils.equals(Build.MODEL, "TB320FC")
                || !ActivityUtil.isCurrentLandscape(this) || SplitController.getInstance().isActivityEmbedded(this)
                || !UnlockUtils.isBoundLenovoId(this)) {
            return;
        }
        RelativeLayout.LayoutParams layoutParamsH = (RelativeLayout.LayoutParams) mTvHint.getLayoutParams();
        layoutParamsH.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_2);
        mTvHint.setLayoutParams(layoutParamsH);
        RelativeLayout.LayoutParams layoutParamsE = (RelativeLayout.LayoutParams) mBtnForgetPwd.getLayoutParams();
        layoutParamsE.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_1);
        mBtnForgetPwd.setLayoutParams(layoutParamsE);
    }

    /**
     * Extra value 0 shows the button unless the activity is embedded; any other value shows it
     * unless the source package is the one compared here, in which case, as with a null intent, it
     * shows only when not embedded.
     */
    private boolean showBackButton(Activity activity){
        Intent intent = getIntent();
        if (intent != null) {
            int showBackButton = intent.getIntExtra("extra_show_back_button",1);
            if (showBackButton == 0) {
                return !SplitController.getInstance().isActivityEmbedded(activity);
            } else if (!TextUtils.equals(mSourcePackName, "com.syteza.safecenter")) {
                return true;
            }
        }
        return !SplitController.getInstance().isActivityEmbedded(activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume so a later onStop runs its finish check again.
        mIsClickForget = false;
        mActivityTag = getIntent().getStringExtra("activity_tag");
        if (!UnlockUtils.isBoundLenovoId(this)) {
            mBtnForgetPwd.setVisibility(View.GONE);
        } else {
            mBtnForgetPwd.setVisibility(View.VISIBLE);
        }
        SeparatePwdUtils separatePwdUtils = SeparatePwdUtils.getInstance(this);
        int separatePwdLength = separatePwdUtils.getSeparatePwdLength();
        // Re-read on resume so the pin view's length matches the password currently stored, which
        // decides when handleNext fires.
        four_pin_view.setPasswordLength(separatePwdLength);
    }

    @Override
    protected void onPause() {
        super.onPause();

        String topActivity = ActivityUtil.getTopActivity(VerifySeparatePwdActivity.this);
        // Finishes only outside multi-window mode, when the top activity is one of the two named
        // components and the caller tag matches the named one.
        if (!isInMultiWindowMode() &&
                (TextUtils.equals(topActivity, "com.syteza.safecenter.applock.ui.AppLockAuthenticateActivity") ||
                        TextUtils.equals(topActivity, "com.syteza.launcher.drawer.NormalLauncher")) &&
                TextUtils.equals(mActivityTag, "com.syteza.safecenter.applock.ui.AppLockAuthenticateActivity")) {
            if (null != mLockScreenReceiver) {
                // Unregistered and nulled here so onDestroy does not unregister it a second time,
                // which would throw IllegalArgumentException.
                this.mContext.getApplicationContext().unregisterReceiver(mLockScreenReceiver);
                mLockScreenReceiver = null;
            }
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        String topActivity = ActivityUtil.getTopActivity(VerifySeparatePwdActivity.this);
        LogUtil.d(TAG, "onStop topActivity " + topActivity + ",,isInMultiWindowMode:" + isInMultiWindowMode()+",,mSourcePackName = "+ mSourcePackName);
        // Finishes on stop unless the source is the package compared here, forget-password was
        // tapped, the launcher is on top, a configuration change is running or the window is in
        // multi-window mode.
        if (!TextUtils.equals(mSourcePackName, "com.syteza.gallery") && !mIsClickForget &&
                !TextUtils.equals(topActivity, "com.syteza.launcher.drawer.NormalLauncher") && !isChangingConfigurations()
                && !isInMultiWindowMode()) {
            finish();
        }
    }

    @Override
    protected void initData() {
        //接收锁屏的广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mLockScreenReceiver = new LockScreenReceiver();
        // Registered on the application context, so every unregister call must use that same
        // context, as onPause and onDestroy do.
        this.mContext.getApplicationContext().registerReceiver(mLockScreenReceiver, filter);

        mActivityTag = getIntent().getStringExtra("activity_tag");
        if (!UnlockUtils.isBoundLenovoId(this)) {
            mBtnForgetPwd.setVisibility(View.GONE);
        } else {
            mBtnForgetPwd.setVisibility(View.VISIBLE);
        }
        SeparatePwdUtils separatePwdUtils = SeparatePwdUtils.getInstance(this);
        int separatePwdLength = separatePwdUtils.getSeparatePwdLength();
        four_pin_view.setPasswordLength(separatePwdLength);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_back) {
            // Result code 1 is distinct from RESULT_OK (-1) and RESULT_CANCELED (0); the caller
            // can read it as not verified.
            setResult(1);
            finish();
        } else if (id == R.id.btn_forget_pwd) {
            mIsClickForget = true;
            Intent intent = new Intent(this, VerifyLenovoIDActivity.class);
            intent.putExtra("start_verify_separate_pkg_name", mSourcePackName);
            intent.putExtra("activity_tag", mActivityTag);
            intent.putExtra("privacy_function_type", mFunctionType);
            startActivity(intent);
            finish();
        }
    }

    private void handleNext(String password) {
        //验证密码
        password_entry.setText("");
        // Counted before the check; a match resets the stored count to 0.
        mVerityCount += 1;
        LogUtil.d(TAG, "handleNext mVerityCount:" + mVerityCount);
        SeparatePwdUtils separatePwdUtils = SeparatePwdUtils.getInstance(this);
        String oldPwd = separatePwdUtils.getSeparatePwd();
        // The stored value is compared against the MD5 of the input, so it must hold the hash, not
        // the plain PIN.
        if (separatePwdUtils.getMD5(password).equals(oldPwd)) {
            LenovoSharePrefsUtils.putInt(VerifySeparatePwdActivity.this, "verify_pass_error_count", 0);
            // For this caller tag the screen opens the app-lock main activity in the other package
            // directly instead of returning a result.
            if (TextUtils.equals(mActivityTag, "com.syteza.safecenter.ui.MainNavigationActivity")) {
                Intent intent = new Intent();
                ComponentName comp = new ComponentName("com.syteza.safecenter", "com.syteza.safecenter.applock.ui.AppLockMainActivity");
                intent.setComponent(comp);
                intent.putExtra("activity_tag",ChooseUnlockMethodActivity.class.getSimpleName());
                startActivity(intent);
                finish();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            // On a miss the activity stays open; result 1 is set for when it later finishes.
            setResult(1);
            four_pin_view.startPasswordErrorAnimation("");
            LenovoSharePrefsUtils.putInt(VerifySeparatePwdActivity.this, "verify_pass_error_count", mVerityCount);
            if (mVerityCount < 5) {
                mTvHint.setText(getString(R.string.privacy_input_pwd_verify_error));
            } else {
                LenovoSharePrefsUtils.putInt(VerifySeparatePwdActivity.this, "verify_pass_error_count", mVerityCount);
                countDown(31000);
            }
        }
    }

    private void countDown(final long time) {
        // Ticks every second; each tick shows the remaining whole seconds and saves the remaining
        // milliseconds so a recreated screen resumes the same lockout.
        mCountDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTvHint.setText(getString(R.string.privacy_input_pwd_delay_verity, millisUntilFinished / 1000));
                LenovoSharePrefsUtils.putLong(mContext, "delay_time_remain_seconds", millisUntilFinished);
            }

            @Override
            public void onFinish() {
                setView();
            }
        }.start();
    }

    /**
     * Ends the lockout: the normal prompt returns and the stored and in-memory counts go back to
     * 0.
     */
    private void setView() {
        mTvHint.setText(getString(R.string.privacy_input_pwd_verify_identity));
        mVerityCount = 0;
        LenovoSharePrefsUtils.putInt(mContext, "verify_pass_error_count", mVerityCount);
    }

    @Override
    public void onBackPressed() {
        // For this caller tag, outside expanded PC mode, Back sends the user to the home screen
        // and leaves this activity in place; otherwise it finishes with result 1.
        if (!CommonUtils.isExpandPcMode(this) && !TextUtils.isEmpty(mActivityTag) && mActivityTag.equals("com.syteza.safecenter.applock.ui.AppLockAuthenticateActivity")) {
            goHome(this);
        } else {
            setResult(1);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 5 with RESULT_OK opens separate-password setup with verify_pwd true and
        // finishes this screen.
        if (resultCode == RESULT_OK && requestCode == 5) {
            Intent intent = new Intent(this, SetSeparateActivity.class);
            intent.putExtra("verify_pwd", true);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer keeps onTick from writing after destroy; the last saved remaining
        // time stays for the next instance.
        if (null != mCountDownTimer) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        if (null != mLockScreenReceiver) {
            this.mContext.getApplicationContext().unregisterReceiver(mLockScreenReceiver);
            mLockScreenReceiver = null;
        }
    }

    class LockScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen off finishes the screen unless it is in multi-window mode or the source is
            // the package compared here.
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_SCREEN_OFF) && !isInMultiWindowMode()
                    && !TextUtils.equals(mSourcePackName, "com.syteza.gallery") ){
                finish();
            }
        }
    }

    public static void goHome(Context context) {
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the home screen.
        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launcherIntent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(launcherIntent);
    }
}
