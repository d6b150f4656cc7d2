/*
 * Drives the private-space settings screen: the encrypted album and app-lock entries, the choice
 * between the device lock-screen password and a separate space password, account binding, the
 * fingerprint, face and folder switches, and closing the space. initView binds views and
 * listeners, and initData and setShowUi set which rows show from stored preferences. onResume and
 * onWindowFocusChanged re-read the lock-screen and separate-password state each time the screen
 * returns. Actions that need a password go through authPass, which starts one of two verifiers
 * with a request code. onActivityResult then dispatches on that code to open the unlock-method
 * dialog, close the space, open app lock or flip fingerprint unlock. mIsClosePrivacySpace is
 * shared state that tells the close flow apart from the unlock-method flow, because both use the
 * same verification request codes.
 */
package com.lenovo.privacyspace.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.window.embedding.SplitController;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.privacyspace.base.BaseActivity;
import com.lenovo.privacyspace.constant.Constant;
import com.lenovo.privacyspace.utils.DialogButtonCallback;
import com.lenovo.privacyspace.utils.LenovoIdUtils;
import com.lenovo.privacyspace.utils.LenovoSharePrefsUtils;
import com.lenovo.privacyspace.utils.SeparatePwdUtils;
import com.lenovo.privacyspace.utils.UnlockUtils;
import com.lenovo.xuipermissionmanager.R;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.services.NetworkUtils;
import com.zenderen.utils.ui.ActivityUtil;

import java.util.Arrays;
import java.util.List;

import zui.app.MessageDialog;
import zui.widget.Switch;

/**
 * 说明：隐空间界面，包括加密相册入口，上锁应用，设置解锁方式，关闭隐空间等操作
 */
public class PrivacySpaceActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    public static final String TAG = "PrivacySpaceActivity";
    /**
     * Assigned in getLayoutId; the dialog callbacks, the account callbacks and the preference
     * writes below all use it as their Context.
     */
    private Context mContext;

    private RelativeLayout rela_pwd_set, rela_bind_lenovoID, rela_fingerprint;
    private LinearLayout lin_photo_album, lin_app_lock, lin_unlock_method;
    private Switch switch_face, switch_folder, switch_fingerprint;
    private Button mPrivacySpaceClose, button_fingerprint;
    private TextView tv_lenovo_id, tv_unlock_method, mTextPrivacyDescribe;
    /**
     * The unbind, prompt, lock-screen and clear-password dialogs are built once and reused. onStop
     * dismisses five of these fields if they are showing; mClearSepPwdDialog is not among them.
     */
    private MessageDialog mClearSepPwdDialog, unBindDialog, lockSreenDialog, noPwdPromptDialog, verifyLenovoIDDialog, unlockMethodDialog;
    private ImageView mLineFingerPrint, mLineBindLenovoId;// 非横屏布局中的两根分隔线
    /**
     * Display source for the bound account. setShowUi reads it from the "sp_bindid" preference,
     * onResume reloads it from the account API, and the sign-in callback fills it only when it is
     * empty.
     */
    private String mUserName;
    /**
     * Caller package read in initData; the back button returns RESULT_OK only when it equals the
     * system Settings package.
     */
    private String mSourcePackageName;
    private String mSeparatePwd;
    private boolean mIsResetPwd = false;
    /**
     * Fingerprint switch state captured when lock-screen verification starts; onActivityResult
     * sets the opposite state only if verification succeeds.
     */
    private boolean mFingerChecked = false;
    /**
     * Mirrors the "sp_lockscreen_unlock" preference; initData and onWindowFocusChanged re-read it,
     * and onResume forces that preference to false when no lock-screen password exists.
     */
    private boolean isLockScreenUnlock;// 是否使用锁屏密码
    private boolean mIsAlreadySetSeparatePwd;// 是否设置隐空间密码
    private boolean isAlreadySetLockPwd;// 是否设置锁屏密码
    /**
     * Set only by the close dialog's positive action and cleared when verification fails. After a
     * successful verification it selects closeReset instead of setUnlockMethod.
     */
    private boolean mIsClosePrivacySpace = false;// 是否关闭隐空间
    private FingerprintManagerCompat manager;//指纹入口
    /**
     * Eye-icon state for the unbind password field, kept across dialogs. It starts true, so the
     * first tap switches to masked input with the invisible icon and flips it to false; the next
     * tap shows the password again.
     */
    boolean pwdVisualStatus = true;

    @Override
    protected int getLayoutId() {
        // Set here, before initView and initData use it in their listeners.
        mContext = this;
        // Pads always get the portrait layout; the landscape layout is used only on a non-pad
        // device that is currently in landscape.
        if (ActivityUtil.isPadDevice() || !ActivityUtil.isCurrentLandscape(this))
            return R.layout.activity_privacy_space;
        return R.layout.activity_privacy_space_land;
    }

    @Override
    protected void initView() {
        setTitle(R.string.privacy_model_name);
        getIntent();
        // Posted with a 10 ms delay on the decor view, so showBackButton runs after initView has
        // returned rather than during it.
        getWindow().getDecorView().postDelayed(
                () -> findViewById(R.id.layout_back)
                        .setVisibility(showBackButton(PrivacySpaceActivity.this) ? View.VISIBLE : View.GONE), 10);
        lin_photo_album = findViewById(R.id.lin_photo_album);
        lin_app_lock = findViewById(R.id.lin_app_lock);
        lin_unlock_method = findViewById(R.id.lin_unlock_method);
        rela_fingerprint = findViewById(R.id.rela_fingerprint);
        rela_pwd_set = findViewById(R.id.rela_pwd_set);
        rela_bind_lenovoID = findViewById(R.id.rela_bind_lenovoID);
        mTextPrivacyDescribe = (TextView) findViewById(R.id.text_privacy_describe);
        // The two separator lines exist only in the non-landscape layout, so they are looked up
        // only there; every later use is guarded by an orientation check.
        if (!ActivityUtil.isUseLandscapeLayout(this)) {
            mLineFingerPrint = findViewById(R.id.line_fingerprint);
            mLineBindLenovoId = findViewById(R.id.line_bind_lenovoID);
            mTextPrivacyDescribe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }

        tv_lenovo_id = findViewById(R.id.tv_lenovo_id);
        tv_unlock_method = findViewById(R.id.tv_unlock_method);
        switch_fingerprint = findViewById(R.id.switch_fingerprint);
        button_fingerprint = findViewById(R.id.button_fingerprint);
        switch_face = findViewById(R.id.switch_face);
        switch_folder = findViewById(R.id.switch_folder);

        mPrivacySpaceClose = findViewById(R.id.privacy_space_close);
        // The activity is the click listener for every entry; onClick routes by view id.
        mPrivacySpaceClose.setOnClickListener(this);
        lin_photo_album.setOnClickListener(this);
        lin_app_lock.setOnClickListener(this);
        rela_pwd_set.setOnClickListener(this);
        rela_bind_lenovoID.setOnClickListener(this);
        button_fingerprint.setOnClickListener(this);
        // Only the face and folder switches report changes here. The fingerprint switch changes
        // only through button_fingerprint and a verification result.
        switch_face.setOnCheckedChangeListener(this);
        switch_folder.setOnCheckedChangeListener(this);
        // May have no hardware; initData hides the fingerprint row in that case.
        manager = FingerprintManagerCompat.from(this);
    }

    private boolean showBackButton(Activity activity) {
        // Cases: an extra of 0 shows the button only when the activity is not embedded in a split.
        // A missing extra (default 1) or any other value always shows it. A null intent shows it
        // unless the activity is embedded.
        boolean showBackButton = true;
        Intent intent = getIntent();
        if (intent != null) {
            showBackButton = intent.getIntExtra("extra_show_back_button", 1) == 0 ? !SplitController.getInstance().
                    isActivityEmbedded(activity) : true;
        } else {
            showBackButton = SplitController.getInstance().isActivityEmbedded(activity) ? false : true;
        }
        return showBackButton;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Compared only in onClick for the back action.
        mSourcePackageName = intent.getStringExtra("intent_source_package_name");// 源包名

        isLockScreenUnlock = LenovoSharePrefsUtils.getBoolean(this, "sp_lockscreen_unlock", false);
        mIsAlreadySetSeparatePwd = SeparatePwdUtils.getInstance(this).hasSeparatePwd();
        // The label shows the current unlock mode. Lock-screen mode shows the unlock-method row
        // and hides the account row; separate-password mode does the reverse.
        tv_unlock_method.setText(isLockScreenUnlock ? R.string.privacy_lock_screen_password : R.string.privacy_separate_password);

        if (isLockScreenUnlock) {// 锁屏密码
            lin_unlock_method.setVisibility(View.VISIBLE);
            rela_bind_lenovoID.setVisibility(View.GONE);
            // isCurrentLandscape is the guard because the separator views were only looked up in
            // the portrait layout.
            if (!ActivityUtil.isCurrentLandscape(this))
                mLineBindLenovoId.setVisibility(View.GONE);
        } else {// 隐空间密码
            lin_unlock_method.setVisibility(View.GONE);
            rela_bind_lenovoID.setVisibility(View.VISIBLE);
            if (!ActivityUtil.isCurrentLandscape(this))
                mLineBindLenovoId.setVisibility(View.VISIBLE);
        }

        // Repeats the same visibility choice and also fills in the bound account name when one
        // exists.
        setShowUi();
        // Restores stored switch states with defaults of face off and folder on. These setChecked
        // calls do not write back because onCheckedChanged ignores changes that are not pressed.
        switch_face.setChecked(LenovoSharePrefsUtils.getBoolean(this, "sp_face_status", false));
        switch_folder.setChecked(LenovoSharePrefsUtils.getBoolean(this, "sp_engine_status", true));

        // Without fingerprint hardware the whole row is hidden, along with its separator in
        // portrait.
        if (manager == null || !manager.isHardwareDetected()) {
            rela_fingerprint.setVisibility(View.GONE);
            if (!ActivityUtil.isCurrentLandscape(this))
                mLineFingerPrint.setVisibility(View.GONE);
        }
    }

    /**
     * Called from initData and after a successful bind result. In separate-password mode it shows
     * the account row and, if bound, the display form of the name stored in "sp_bindid".
     */
    private void setShowUi() {
        if (!isLockScreenUnlock) {
            lin_unlock_method.setVisibility(View.GONE);
            rela_bind_lenovoID.setVisibility(View.VISIBLE);
            if (!ActivityUtil.isCurrentLandscape(this))
                mLineBindLenovoId.setVisibility(View.VISIBLE);
            if (UnlockUtils.isBoundLenovoId(this)) {
                mUserName = LenovoSharePrefsUtils.getString(mContext, "sp_bindid", "");
                tv_lenovo_id.setText(UnlockUtils.getLenovoIdDisplay(mUserName));
            }
        } else { // 使用锁屏密码
            lin_unlock_method.setVisibility(View.VISIBLE);
            rela_bind_lenovoID.setVisibility(View.GONE);
            if (!ActivityUtil.isCurrentLandscape(this))
                mLineBindLenovoId.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Programmatic setChecked calls, such as the restore in initData, leave isPressed false
        // and return here, so only real taps write preferences.
        if (!buttonView.isPressed()) {
            return;
        }
        int id = buttonView.getId();
        if (id == R.id.switch_face) {// 人脸入口
            LenovoSharePrefsUtils.putBoolean(this, "sp_face_status", isChecked);
        } else if (id == R.id.switch_folder) {// 文件夹上锁入口
            LenovoSharePrefsUtils.putBoolean(this, "sp_engine_status", isChecked);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.layout_back) super.onClick(view); // back finishes below, after its result is set
        if (id == R.id.layout_back) {
            // Any other caller gets no explicit result before finish.
            if (!TextUtils.isEmpty(mSourcePackageName) && TextUtils.equals(mSourcePackageName, "com.android.settings")) {
                setResult(Activity.RESULT_OK);
            }
            finish();
        } else if (id == R.id.lin_photo_album) {
            Log.d("Jamesxyz","ZSC136 1");
            EventTrackerUtils.trackZSC136Event(mContext,1);//进入事件
            EventTrackerUtils.trackZSC119Event(mContext,2);
            startActivity(new Intent(PrivacySpaceActivity.this, PrivacyAlbumActivity.class));
        } else if (id == R.id.button_fingerprint) {
            // With enrolled fingerprints the switch is not flipped yet: lock-screen verification
            // runs first under REQUEST_SET_FINGER_SWITCH, and onActivityResult applies the
            // opposite of the remembered state. Without them the switch is forced off and an
            // enrollment prompt is shown.
            if (manager.hasEnrolledFingerprints()) {
                UnlockUtils.startLockScreenVerification(this, Constant.REQUEST_SET_FINGER_SWITCH, 1);
                mFingerChecked = switch_fingerprint.isChecked();
            } else if (!manager.hasEnrolledFingerprints()) {
                EventTrackerUtils.trackZSC134Event(this,1,0);
                switch_fingerprint.setChecked(false);
                noPwdPrompt(true, Constant.REQUEST_ADD_FINGER_PRINT);
            }
        } else if (id == R.id.lin_app_lock) {
            Log.d("Jamesxyz","ZSC136 2");
            EventTrackerUtils.trackZSC136Event(mContext,2);//进入事件
            EventTrackerUtils.trackZSC104Event(mContext, 2);//进入事件
            // When neither a lock-screen nor a separate password exists, only the tracking calls
            // run and nothing opens.
            if (isAlreadySetLockPwd || SeparatePwdUtils.getInstance(this).hasSeparatePwd()) {// 启动上锁应用密码认证
                authPass(true);
            }
        } else if (id == R.id.rela_pwd_set) {
            // Verification here leads to the unlock-method dialog, unless mIsClosePrivacySpace is
            // still set.
            authPass(false);
        } else if (id == R.id.rela_bind_lenovoID) {
            LenovoSharePrefsUtils.putBoolean(mContext, "is_privacy_login", true);
            // Three outcomes: a bound account opens the unbind confirmation; a signed-in but
            // unbound user goes to BindLenovoIDActivity, whose OK result re-runs setShowUi;
            // otherwise the account sign-in runs and, on success, stores the name and updates the
            // label directly.
            if (UnlockUtils.isBoundLenovoId(PrivacySpaceActivity.this)) {
                unBindLenovoID();
            } else {
                if (LenovoIdUtils.getInstance(this).isLogin()) {
                    Intent intent = new Intent(this, BindLenovoIDActivity.class);
                    intent.putExtra("activity_tag", PrivacySpaceActivity.class.getName());
                    startActivityForResult(intent, Constant.REQUEST_PWD_BIND_LENOVO_ACCOUNT);
                } else {
                    LenovoIDApi.getStData(this, "com.syteza.safecenter", new OnAuthenListener() {
                        @Override
                        public void onFinished(boolean result, String msg) {
                            if (result) {
                                // Keeps a name already loaded by onResume and asks the API only
                                // when none is held.
                                if (TextUtils.isEmpty(mUserName)) {
                                    mUserName = LenovoIDApi.getUserName(mContext);
                                }
                                LenovoSharePrefsUtils.putString(mContext, "sp_bindid", mUserName);
                                EventTrackerUtils.trackZSC135Event(mContext,1);
                                tv_lenovo_id.setText(UnlockUtils.getLenovoIdDisplay(mUserName));
                                // 绑定id成功
                                Toast.makeText(mContext, R.string.privacy_lenovoid_bind_success, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, false);
                }
            }
        } else if (id == R.id.privacy_space_close) {
            // With album content the positive button leads to album verification instead of
            // closing, so the space cannot be closed directly while the album holds items.
            if (UnlockUtils.isExistPrivacyAlbum()) {// 存在隐私相册图片
                closeShowDialog(getString(R.string.privacy_close_space_content1),
                        getString(R.string.privacy_open_photo_album), true);
            } else {// 不存在隐私相册
                closeShowDialog(getString(R.string.privacy_close_space_content2),
                        getString(R.string.privacy_close_privacy_space), false);
            }
        }
    }

    /**
     * 启动密码验证：true 为进入上锁应用，false 为设置解锁方式或关闭隐空间。
     */
    private void authPass(boolean isPrivacySpace) {
        // Picks the verifier. The lock-screen path runs only when a lock password exists and no
        // separate password is set; any separate password takes the second path; with neither,
        // nothing starts. Example: lock password set, no separate password, isPrivacySpace false
        // gives REQUEST_LOCK_SCREEN_PWD_VERIFY with title 1, while isPrivacySpace true gives
        // REQUEST_APP_LOCK_PWD_VERIFY with title 3.
        if (isAlreadySetLockPwd && !SeparatePwdUtils.getInstance(this).hasSeparatePwd()) {
            int requestCode = isPrivacySpace ? Constant.REQUEST_APP_LOCK_PWD_VERIFY : Constant.REQUEST_LOCK_SCREEN_PWD_VERIFY;
            int verify_title = isPrivacySpace ? 3 : 1;
            UnlockUtils.startLockScreenVerification(this, requestCode, verify_title);
        } else if (SeparatePwdUtils.getInstance(this).hasSeparatePwd()) {
            int requestCode = isPrivacySpace ? Constant.REQUEST_APP_LOCK_PWD_VERIFY : Constant.REQUEST_SEPARATE_PWD_VERIFY;
            int verify_title = isPrivacySpace ? 3 : 1;
            Intent intent = new Intent(this, VerifySeparatePwdActivity.class);
            intent.putExtra("verify_title", verify_title);
            startActivityForResult(intent, requestCode);
        }
    }

    private void closeReset() {
        // Read before anything is written, so the saved "privacy_close_app_lock_enabled" flag
        // records whether app lock was on before closing.
        int enable = Settings.Secure.getInt(getContentResolver(), "app_lock_enabled", 0);
        SeparatePwdUtils.getInstance(mContext).setSeparatePwd("");// 清掉隐空间密码
        LenovoSharePrefsUtils.putBoolean(mContext, "privacy_close_app_lock_enabled", enable == 1);
        if (enable == 1) {
            Settings.Secure.putInt(getContentResolver(), "app_lock_enabled", 0);// 关闭应用锁
        }
        LenovoSharePrefsUtils.putBoolean(mContext, "sp_lockscreen_unlock", false);// 关闭隐空间后不再使用锁屏密码解锁
        // Setting the global switch to 0 makes the next onWindowFocusChanged send the user to
        // ChooseUnlockMethodActivity and finish this screen.
        Settings.Global.putInt(mContext.getContentResolver(), "zui_privacy_space_switch_status", 0);
        LenovoSharePrefsUtils.putString(mContext, "sp_bindid", "");// 清掉用户名
        // Fingerprint unlock is turned off along with the password, the unlock mode and the bound
        // name.
        Settings.Secure.putInt(getContentResolver(), "sp_fingerprint_status", 0);
        EventTrackerUtils.trackZSC135Event(mContext,2);//解绑事件
    }

    private void closeShowDialog(String subTitle, String positiveTitle, boolean isExistPrivacyAlbum) {
        // mPrivacyDialogUtils is shared with the base class, so it is reset before this dialog's
        // texts and callback are set.
        mPrivacyDialogUtils.resetDialog();
        mPrivacyDialogUtils.setMessageDialog(new DialogButtonCallback() {
            @Override
            public void onNegativeButtonClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }

            @Override
            public void onPositiveButtonClick(DialogInterface dialog, int which) {
                if (isExistPrivacyAlbum) {
                    // The "is_no_go_home" preference is set before album verification starts by
                    // action, with the album activity named as the tag.
                    LenovoSharePrefsUtils.putBoolean(mContext, "is_no_go_home", true);
                    Intent intentPrivacy = new Intent();
                    intentPrivacy.setAction("com.lenovo.privacyspace.verification");
                    intentPrivacy.putExtra("activity_tag", PrivacyAlbumActivity.class.getName());
                    startActivity(intentPrivacy);
                } else {
                    if (isAlreadySetLockPwd || SeparatePwdUtils.getInstance(mContext).hasSeparatePwd()) {// 验证关闭隐空间
                        // The flag is set before authPass, so onActivityResult runs closeReset
                        // instead of the unlock-method dialog once verification passes.
                        mIsClosePrivacySpace = true;
                        authPass(false);
                    }
                }
            }
        }, getString(R.string.privacy_close_privacy_space), subTitle, positiveTitle, getString(R.string.button_cancel));
    }

    private void setUnlockMethod() {
        // A plain ListView inside a MessageDialog acts as the option menu; positions 0, 1 and 2
        // line up with the string array chosen below.
        ListView view = new ListView(this);
        view.setDividerHeight(0);
        view.setDivider(null);

        unlockMethodDialog = new MessageDialog.Builder(this)
                .setTitle(R.string.privacy_password_set)
                .setView(view)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Dismisses on back and returns false, so the dialog's own key handling
                        // still runs.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (unlockMethodDialog != null && unlockMethodDialog.isShowing()) {
                                unlockMethodDialog.dismiss();
                            }
                        }
                        return false;
                    }
                }).create();
        mDialogDismissReceiver.setDialog(unlockMethodDialog);
        ActivityUtil.setDialogType(unlockMethodDialog);

        // Separate-password mode with a separate password set uses the _1 text array; every other
        // state uses the default array. The onItemClick branches below depend on this state in the
        // same way.
        view.setAdapter(new UnlockMethodAdapter(Arrays.asList(getResources().getTextArray(
                !isLockScreenUnlock && mIsAlreadySetSeparatePwd
                        ? R.array.privacy_please_set_password_btn_texts_1
                        : R.array.privacy_please_set_password_btn_texts))));
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    // Example: in separate mode with a password set, position 0 asks to clear it
                    // in favour of the lock-screen password; with no separate password, position 0
                    // switches straight to the lock-screen password.
                    case 0:// 清除隐空间密码/使用锁屏密码
                        if (mIsAlreadySetSeparatePwd) {// 已经设置隐空间密码，是否要清除
                            clearSeparatePwd();
                        } else {// 使用锁屏密码
                            setLockPwd();
                        }
                        break;
                    case 1:// 选用锁屏/隐空间密码
                        // In lock-screen mode, position 1 switches back to an existing separate
                        // password by flipping the preference and rows, or opens
                        // SetSeparateActivity to create one. In separate mode it resets the
                        // password through account verification, which needs a bound account.
                        if (isLockScreenUnlock) {// 使用锁屏密码
                            if (mIsAlreadySetSeparatePwd) {// 已设置隐空间密码，切换为隐空间密码
                                LenovoSharePrefsUtils.putBoolean(PrivacySpaceActivity.this, "sp_lockscreen_unlock", false);
                                tv_unlock_method.setText(R.string.privacy_separate_password);
                                lin_unlock_method.setVisibility(View.GONE);
                                rela_bind_lenovoID.setVisibility(View.VISIBLE);
                                if (!ActivityUtil.isCurrentLandscape(PrivacySpaceActivity.this))
                                    mLineBindLenovoId.setVisibility(View.VISIBLE);
                            } else {
                                Intent intent = new Intent(mContext, SetSeparateActivity.class);
                                startActivity(intent);
                            }
                        } else {// 使用隐空间密码
                            if (UnlockUtils.isBoundLenovoId(PrivacySpaceActivity.this)) {
                                Intent intent = new Intent(mContext, VerifyLenovoIDActivity.class);
                                intent.putExtra("intent_reset_pwd", true);
                                intent.putExtra("privacy_function_type", "privacySpace");
                                startActivity(intent);
                            } else {
                                Toast.makeText(PrivacySpaceActivity.this, R.string.privacy_not_bound_not_available, Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case 2:// 取消
                        unlockMethodDialog.dismiss();
                        break;
                }
                // Every tap, including cancel, ends by dismissing the dialog.
                unlockMethodDialog.dismiss();
            }
        });
        unlockMethodDialog.show();
    }

    private void setLockPwd() {
        // With a lock password, it switches to lock-screen mode at once, clears the separate
        // password and turns fingerprint unlock on if fingerprints are enrolled. Without one, it
        // prompts for a lock password; that result is handled under REQUEST_SET_LOCK_SCREEN_PWD.
        if (isAlreadySetLockPwd) {// 使用锁屏密码
            LenovoSharePrefsUtils.putBoolean(PrivacySpaceActivity.this, "sp_lockscreen_unlock", true);
            tv_unlock_method.setText(R.string.privacy_lock_screen_password);
            lin_unlock_method.setVisibility(View.VISIBLE);
            rela_bind_lenovoID.setVisibility(View.GONE);
            if (!ActivityUtil.isCurrentLandscape(this)) mLineBindLenovoId.setVisibility(View.GONE);
            // 设置了锁屏密码，去掉隐空间密码
            SeparatePwdUtils.getInstance(mContext).setSeparatePwd("");

            if (manager != null && manager.hasEnrolledFingerprints()) {// 已录入指纹，开启指纹解锁
                switch_fingerprint.setChecked(true);
                Settings.Secure.putInt(getContentResolver(), "sp_fingerprint_status", 1);
            }
        } else {
            lockScreenPassword();
        }
    }

    private void clearSeparatePwd() {
        // Built once; the positive button goes through setLockPwd, so clearing the separate
        // password always switches to, or asks for, the lock-screen password.
        if (mClearSepPwdDialog == null) {
            mClearSepPwdDialog = new MessageDialog.Builder(PrivacySpaceActivity.this)
                    .setTitle(R.string.privacy_clear_sep_pwd_title)
                    .setPositiveButton(R.string.privacy_use_lock_screen_password,
                            (dialog, which) -> {
                                setLockPwd();
                            })
                    .setNegativeButton(R.string.privacy_cancel, (dialog, which) -> {
                        dialog.cancel();
                    }).create();
        }
        mDialogDismissReceiver.setDialog(mClearSepPwdDialog);
        ActivityUtil.setDialogType(mClearSepPwdDialog);
        mClearSepPwdDialog.show();
    }

    private void unBindLenovoID() {
        // Stays empty when no name is held, so the message then shows an empty account.
        String lenovoIdDisplay = "";
        if (!TextUtils.isEmpty(mUserName)) {
            lenovoIdDisplay = UnlockUtils.getLenovoIdDisplay(mUserName);
        }
        if (unBindDialog == null) {
            unBindDialog = new MessageDialog.Builder(this)
                    .setTitle(R.string.privacy_bind_lenovoID)
                    .setMessage(getResources().getString(R.string.privacy_lenovoID_reset_pwd, lenovoIdDisplay))
                    .setNegativeButton(R.string.privacy_lenovoID_unbind,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The button labelled unbind opens the password check;
                                    // unbinding happens only after the account password is
                                    // confirmed.
                                    verifyLenovoID();//输入密码
                                }
                            })
                    .setPositiveButton(R.string.privacy_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).create();
        }
        mDialogDismissReceiver.setDialog(unBindDialog);
        ActivityUtil.setDialogType(unBindDialog);
        unBindDialog.setMessage(getResources().getString(R.string.privacy_lenovoID_reset_pwd, lenovoIdDisplay));
        unBindDialog.show();
    }

    /**
     * 去掉绑定的lenovoid输入密码的对话框
     */
    private void verifyLenovoID() {
        // A new dialog and view are built on each call, so field text and tips start fresh; the
        // view is local, and the listeners capture its widgets.
        View view = getLayoutInflater().inflate(R.layout.identity_verify_dialog_layout, null);
        TextView textView = (TextView) view.findViewById(R.id.privacy_unbind_dialog_title_text);
        EditText pwdEdit = (EditText) view.findViewById(R.id.privacy_unbind_pwd_edit);
        TextView wrongTips = (TextView) view.findViewById(R.id.privacy_dialog_wrong_tips);
        TextView cancelBtn = (TextView) view.findViewById(R.id.privacy_dialog_cancel_btn);
        TextView unbindBtn = (TextView) view.findViewById(R.id.privacy_dialog_unbind_btn);

        pwdEdit.setOnTouchListener((v, event) -> {
            // Index 2 is the right-hand compound drawable. Without an eye icon, touches pass
            // through unchanged.
            Drawable drawable = pwdEdit.getCompoundDrawables()[2];
            if (drawable == null) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Hit test for the eye icon. Example: width 600, right padding 24 and icon width
                // 48 mean an ACTION_UP at x greater than 528 toggles visibility.
                if (event.getX() > pwdEdit.getWidth() - pwdEdit.getPaddingRight() - drawable.getIntrinsicWidth()) {
                    if (!pwdVisualStatus) {
                        pwdEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.visual, 0);
                        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        pwdEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.invisible, 0);
                        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    Editable etable = pwdEdit.getText();
                    // Changing the input type resets the cursor, so it is moved back to the end of
                    // the text.
                    if (etable instanceof Spannable) {
                        Selection.setSelection(etable, etable.length());
                    }
                    pwdVisualStatus = !pwdVisualStatus;
                }
            }
            // Always false, so the EditText still handles focus and cursor placement for the same
            // touch.
            return false;
        });
        String lenovoIdDisplay = UnlockUtils.getLenovoIdDisplay(mUserName);
        textView.setText(getString(R.string.privacy_identity_dialog_title_text, UnlockUtils.getLenovoIdDisplay(lenovoIdDisplay)));

        MessageDialog.Builder builder = new MessageDialog.Builder(PrivacySpaceActivity.this);
        builder.setView(view);
        verifyLenovoIDDialog = builder.create();
        mDialogDismissReceiver.setDialog(verifyLenovoIDDialog);
        ActivityUtil.setDialogType(verifyLenovoIDDialog);
        verifyLenovoIDDialog.setCanceledOnTouchOutside(false);
        verifyLenovoIDDialog.show();
        unbindBtn.setOnClickListener(v -> {
            String unbindStr = pwdEdit.getText().toString().trim();
            // Network is checked first; the empty-password tip appears only when online.
            if (NetworkUtils.isNetworkAvailable(PrivacySpaceActivity.this)) {
                if (TextUtils.isEmpty(unbindStr)) {
                    wrongTips.setVisibility(View.VISIBLE);
                    wrongTips.setText(R.string.privacy_pwd_can_not_empty);
                } else {
                    // Disabled while the account check runs so repeated taps do not start parallel
                    // checks; the callback enables it again.
                    unbindBtn.setEnabled(false);
                    LenovoIdUtils.getInstance(mContext).checkLenovoAccount(mUserName, pwdEdit.getText().toString(), (errorCode) -> {
                        pwdEdit.setText("");
                        // The dialog is cancelled whatever the outcome, so after a wrong password
                        // the user starts again from the unbind confirmation.
                        if (verifyLenovoIDDialog != null) {
                            verifyLenovoIDDialog.cancel();
                            unbindBtn.setEnabled(true);
                        }
                        // A null error code means success: the stored name is cleared and the
                        // label reads not bound. Each listed code shows its own toast, and any
                        // other code shows nothing.
                        if (errorCode == null) {
                            // 账号、密码验证成功
                            LenovoSharePrefsUtils.putString(mContext, "sp_bindid", "");
                            EventTrackerUtils.trackZSC135Event(mContext,2);
                            mIsResetPwd = true;
                            tv_lenovo_id.setText(R.string.privacy_not_yet_bound);
                        } else if ("USS-0101".equals(errorCode)) {
                            Toast.makeText(mContext, getString(R.string.lenovoid_pwd_verify_error), Toast.LENGTH_SHORT).show();//用户名密码错误
                        } else if ("USS-0151".equals(errorCode)) {
                            Toast.makeText(mContext, getString(R.string.lenovoid_pwd_verify_error_toomuch), Toast.LENGTH_SHORT).show();//密码锁定
                        } else if ("USS-0201".equals(errorCode) || "USS-0x0203".equals(errorCode)) {
                            Toast.makeText(mContext, getString(R.string.available_net_fail), Toast.LENGTH_SHORT).show();//网络失败
                        }
                    });
                }
            } else {
                wrongTips.setVisibility(View.VISIBLE);
                wrongTips.setText(R.string.privacy_no_network);
            }
        });

        cancelBtn.setOnClickListener((v) -> {
            // Closes without unbinding and hides any tip shown earlier.
            verifyLenovoIDDialog.cancel();
            wrongTips.setVisibility(View.INVISIBLE);
        });
    }

    /**
     * 没设置人脸或指纹密码,提示用户设置
     */
    private void noPwdPrompt(boolean isFingerprint, int requestCode) {
        // Built once, so the title, button and requestCode from the first call stay for later
        // calls; the only caller passes true with REQUEST_ADD_FINGER_PRINT.
        if (noPwdPromptDialog == null) {
            noPwdPromptDialog = new MessageDialog.Builder(this)
                    .setTitle(isFingerprint ? R.string.privacy_no_fingerprint_pwd : R.string.privacy_no_face_pwd)
                    .setPositiveButton(isFingerprint ? R.string.privacy_set_fingerprint_pwd : R.string.privacy_set_face_pwd,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A successful enrollment comes back under
                                    // REQUEST_ADD_FINGER_PRINT, and onActivityResult then turns
                                    // fingerprint unlock on.
                                    startActivityForResult(UnlockUtils.getFpEnrollIntent(), requestCode);
                                }
                            }).setNegativeButton(R.string.privacy_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
        }
        mDialogDismissReceiver.setDialog(noPwdPromptDialog);
        ActivityUtil.setDialogType(noPwdPromptDialog);
        noPwdPromptDialog.show();
    }

    // 创建提醒设置锁屏密码对话框
    private void lockScreenPassword() {
        // 提示用户没有设置锁屏密码,去设置
        if (lockSreenDialog == null) {
            // Built once; its positive button launches lock-screen password setup under
            // REQUEST_SET_LOCK_SCREEN_PWD.
            lockSreenDialog = new MessageDialog.Builder(this)
                    .setTitle(R.string.privacy_prompt_set_lock_screen_password)
                    .setPositiveButton(R.string.privacy_set_lock_screen_password,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.d("Jamesxyz","C133 lockscreen");
                                    if(mContext != null) {
                                        EventTrackerUtils.trackZSC133Event(mContext,1,1);
                                    }
                                    UnlockUtils.setLockScreenPassword(PrivacySpaceActivity.this, Constant.REQUEST_SET_LOCK_SCREEN_PWD);
                                }
                            }).setNegativeButton(R.string.privacy_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create();
        }
        mDialogDismissReceiver.setDialog(lockSreenDialog);
        ActivityUtil.setDialogType(lockSreenDialog);
        lockSreenDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent sourceIntent = getIntent();
        if (TextUtils.equals(sourceIntent.getStringExtra("bind_id_source_package_name"), "com.syteza.gallery")) {
            //当从图库界面重新登录联想账号后，绑定联想账号
            finish();
        }
        // Any password quality other than UNSPECIFIED counts as a lock-screen password being set.
        isAlreadySetLockPwd = UnlockUtils.isLockPatternPasswdType(this) == DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED ? false : true;
        mIsAlreadySetSeparatePwd = SeparatePwdUtils.getInstance(this).hasSeparatePwd();
        // With no lock password, lock-screen mode is switched off in preferences so it is never
        // offered without a password.
        if (!isAlreadySetLockPwd) { // 未设置锁屏密码，则默认未使用解锁
            LenovoSharePrefsUtils.putBoolean(this, "sp_lockscreen_unlock", false);
        }
        // With a null manager this goes to the else branch. With no enrolled fingerprints the
        // switch shows off without changing the stored status; otherwise it mirrors
        // "sp_fingerprint_status".
        if (manager != null && !manager.hasEnrolledFingerprints()) {
            EventTrackerUtils.trackZSC134Event(this,1,0);
            switch_fingerprint.setChecked(false);
        } else {
            int status = Settings.Secure.getInt(getContentResolver(), "sp_fingerprint_status", 0);
            EventTrackerUtils.trackZSC134Event(this,1,status == 1 ? 1 : 0);
            switch_fingerprint.setChecked(status == 1);
        }
        mUserName = LenovoIDApi.getUserName(this);
        // When the account is not bound, any stale stored name is cleared and the label shows not
        // bound.
        if (UnlockUtils.isBoundLenovoId(this)) {
            tv_lenovo_id.setText(UnlockUtils.getLenovoIdDisplay(mUserName));
        } else {
            LenovoSharePrefsUtils.putString(mContext, "sp_bindid", "");
            EventTrackerUtils.trackZSC135Event(mContext, 2);
            tv_lenovo_id.setText(R.string.privacy_not_yet_bound);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain, such as after a dialog closes or another activity returns, so
        // state changed elsewhere is picked up here.
        if (!hasFocus) {
            return;
        }
        isAlreadySetLockPwd = UnlockUtils.isLockPatternPasswdType(this) == DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED ? false : true;
        mIsAlreadySetSeparatePwd = SeparatePwdUtils.getInstance(this).hasSeparatePwd();
        if (!isAlreadySetLockPwd) {
            LenovoSharePrefsUtils.putBoolean(this, "sp_lockscreen_unlock", false);
        }
        // Read after the forced write above, so removing the lock password in system settings
        // shows up here as separate-password mode.
        isLockScreenUnlock = LenovoSharePrefsUtils.getBoolean(this, "sp_lockscreen_unlock", false);
        tv_unlock_method.setText(isLockScreenUnlock ? R.string.privacy_lock_screen_password : R.string.privacy_separate_password);

        if (isLockScreenUnlock) {// 锁屏密码
            lin_unlock_method.setVisibility(View.VISIBLE);
            rela_bind_lenovoID.setVisibility(View.GONE);
            if (!ActivityUtil.isCurrentLandscape(this))
                mLineBindLenovoId.setVisibility(View.GONE);
        } else {// 隐空间密码
            lin_unlock_method.setVisibility(View.GONE);
            rela_bind_lenovoID.setVisibility(View.VISIBLE);
            if (!ActivityUtil.isCurrentLandscape(this))
                mLineBindLenovoId.setVisibility(View.VISIBLE);
        }

        // Redirect check. Example: the lock password was removed and no separate password exists,
        // so isLockScreenUnlock and mIsAlreadySetSeparatePwd are both false; app lock is turned
        // off and the user is sent to ChooseUnlockMethodActivity. A global switch of 0 after
        // closeReset does the same.
        int enable = Settings.Global.getInt(mContext.getContentResolver(), "zui_privacy_space_switch_status", 0);
        // 隐私空间已关闭或没有可用的解锁密码时，关闭当前界面，重新进入ChooseUnlockMethodActivity界面
        if (enable == 0 || (!isLockScreenUnlock && !mIsAlreadySetSeparatePwd)) {
            Settings.Secure.putInt(getContentResolver(), "app_lock_enabled", 0);// 关闭应用锁
            Intent intent = new Intent(this, ChooseUnlockMethodActivity.class);
            // The same back-button extra key that showBackButton reads on this screen.
            intent.putExtra("extra_show_back_button", 0);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (unlockMethodDialog != null && unlockMethodDialog.isShowing()) {
            unlockMethodDialog.dismiss();
        }
        if (unBindDialog != null && unBindDialog.isShowing()) {
            unBindDialog.dismiss();
        }
        if (verifyLenovoIDDialog != null && verifyLenovoIDDialog.isShowing()) {
            verifyLenovoIDDialog.dismiss();
        }
        if (noPwdPromptDialog != null && noPwdPromptDialog.isShowing()) {
            noPwdPromptDialog.dismiss();
        }
        if (lockSreenDialog != null && lockSreenDialog.isShowing()) {
            lockSreenDialog.dismiss();
        }
    }

    /**
     * revert false turns fingerprint unlock on and stores 1; revert true turns it off and stores
     * 0.
     */
    private void updateFingerPrintStatus(boolean revert) {
        switch_fingerprint.setChecked(!revert);
        Settings.Secure.putInt(getContentResolver(), "sp_fingerprint_status", !revert ? 1 : 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The order matters: the success branch for both password verifiers is tested before the
        // failure branch that clears mIsClosePrivacySpace.
        if (requestCode == Constant.REQUEST_PWD_BIND_LENOVO_ACCOUNT && resultCode == Activity.RESULT_OK) {// 绑定联想账号回调
            setShowUi();
        } else if (requestCode == Constant.REQUEST_SET_LOCK_SCREEN_PWD) {
            // 设置锁屏密码回调
            isAlreadySetLockPwd = UnlockUtils.isLockPatternPasswdType(this) != DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
            // The preference follows whether a lock password now exists; initData then rebuilds
            // the rows from it, and the separate password is dropped only when a lock password was
            // actually set.
            LenovoSharePrefsUtils.putBoolean(this, "sp_lockscreen_unlock", isAlreadySetLockPwd);// 设置锁屏密码后，默认使用锁屏密码
            initData();// 更新UI
            if (isAlreadySetLockPwd) {
                SeparatePwdUtils.getInstance(this).setSeparatePwd("");// 设置了锁屏密码，去掉隐空间密码
            }
        } else if ((requestCode == Constant.REQUEST_LOCK_SCREEN_PWD_VERIFY || requestCode == Constant.REQUEST_SEPARATE_PWD_VERIFY) && resultCode == RESULT_OK) {// 验证通过
            // The same verification result serves two flows; the flag set in the close dialog
            // decides between closing the space and showing the unlock-method options.
            if (mIsClosePrivacySpace) {
                closeReset();
            } else {
                setUnlockMethod();
            }
        } else if ((requestCode == Constant.REQUEST_SEPARATE_PWD_VERIFY && resultCode == 1)
                || (requestCode == Constant.REQUEST_LOCK_SCREEN_PWD_VERIFY && resultCode != Activity.RESULT_OK)) {
            if (mIsClosePrivacySpace) {
                mIsClosePrivacySpace = false;
            }
        } else if (requestCode == Constant.REQUEST_APP_LOCK_PWD_VERIFY) {//跳转到锁应用界面
            // On success the app-lock main screen is opened by explicit component. Result code 2
            // is the forgot-password path: it verifies again if the space is still on, and
            // otherwise goes to ChooseUnlockMethodActivity and finishes.
            if (resultCode == RESULT_OK) { // 验证密码
                Intent sIntent = new Intent();
                sIntent.setComponent(new ComponentName("com.syteza.safecenter",
                        "com.syteza.safecenter.applock.ui.AppLockMainActivity"));
                startActivityForResult(sIntent, 9);
            } else if (resultCode == 2) {// 忘记密码
                int enable = Settings.Global.getInt(mContext.getContentResolver(), "zui_privacy_space_switch_status", 0);
                if (enable == 1) {
                    authPass(true);// 重新进入隐空间
                } else {
                    Intent intent = new Intent(this, ChooseUnlockMethodActivity.class);
                    intent.putExtra("activity_tag", PrivacySpaceActivity.class.getName());
                    startActivity(intent);
                    finish();
                }
            }
        } else if (requestCode == Constant.REQUEST_SET_FINGER_SWITCH) {// 切换指纹解锁前的锁屏密码验证
            if (resultCode == RESULT_OK) {
                // Applies the opposite of the state captured at click. Example: mFingerChecked
                // false with RESULT_OK turns the switch on, stores 1 and tracks 1; a failed
                // verification leaves everything unchanged.
                EventTrackerUtils.trackZSC134Event(this, 1, !mFingerChecked ? 1 : 0);
                switch_fingerprint.setChecked(!mFingerChecked);
                Settings.Secure.putInt(getContentResolver(), "sp_fingerprint_status", !mFingerChecked ? 1 : 0);
            }
        } else if (requestCode == Constant.REQUEST_ADD_FINGER_PRINT) {// 录入指纹回调
            // Enrollment started from noPwdPrompt; success turns fingerprint unlock on.
            if (resultCode == RESULT_OK) {
                updateFingerPrintStatus(false);
            }
        }
    }

    /**
     * Feeds the unlock-method option strings to the ListView. The item id equals the position, so
     * onItemClick positions are indexes into the chosen array.
     */
    private class UnlockMethodAdapter extends BaseAdapter {
        private List<CharSequence> strs;

        public UnlockMethodAdapter(List<CharSequence> strings) {
            this.strs = strings;
        }

        @Override
        public int getCount() {
            // A null list gives an empty menu rather than an exception.
            return strs != null ? strs.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return strs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row for every call without reusing convertView, and the text comes
            // from getItem at the same position.
            View view = LayoutInflater.from(PrivacySpaceActivity.this).inflate(R.layout.item_unlock_method, null, false);
            TextView tv_name = view.findViewById(R.id.tv_name);
            tv_name.setText((CharSequence) getItem(position));
            return view;
        }
    }
}
