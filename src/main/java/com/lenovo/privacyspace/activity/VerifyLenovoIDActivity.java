/*
 * Checks the signed-in account's password online and then lets the user choose how protected
 * features are unlocked from now on. initView wires the password field and buttons, and initData
 * reads the account name and the extras the caller passed. On confirm, after network and length
 * checks, the password goes to an asynchronous account check. A null result opens a dialog of
 * unlock methods. The lock-screen choice either verifies the existing screen lock or asks the user
 * to set one, and onActivityResult then calls setCorrespond; the separate-password choice opens
 * SetSeparateActivity instead.
 */
package com.lenovo.privacyspace.activity;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.privacyspace.base.BaseActivity;
import com.lenovo.privacyspace.constant.Constant;
import com.lenovo.privacyspace.utils.LenovoIdUtils;
import com.lenovo.privacyspace.utils.LenovoSharePrefsUtils;
import com.lenovo.privacyspace.utils.SeparatePwdUtils;
import com.lenovo.privacyspace.utils.UnlockUtils;
import com.lenovo.xuipermissionmanager.R;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.NetworkUtils;
import com.zenderen.utils.ui.ActivityUtil;

import java.util.Arrays;
import java.util.List;

import zui.app.MessageDialog;

public class VerifyLenovoIDActivity extends BaseActivity {

    private EditText input_pwd;
    private TextView tv_lenovo_id;
    private MessageDialog messageDialog;
    /**
     * Starts true and is recomputed from the device's lock quality before the method dialog is
     * shown and on every activity result; the dialog's item listener reads it when an item is
     * tapped.
     */
    private boolean isAlreadySetLockPwd = true;
    private MessageDialog lockSreenDialog;
    private Button mBtnSure;
    private String mSourcePackName;
    private String mUserName;
    private String mActivityTag;
    /**
     * Forwarded unchanged to SetSeparateActivity and to UnlockUtils.startCorrespondActivity, so it
     * decides which feature opens after verification.
     */
    private String mFunctionType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verify_lenovo_id;
    }

    @Override
    protected void initView() {
        setTitle(R.string.privacy_pwd_verifition);
        input_pwd = findViewById(R.id.input_pwd);
        tv_lenovo_id = findViewById(R.id.tv_lenovo_id);
        ImageView img_clear = findViewById(R.id.img_clear);
        mBtnSure = findViewById(R.id.btn_sure);
        mBtnSure.setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);


        // Starts dim; the text watcher below switches to the full color once the trimmed input
        // reaches 4 characters.
        menu_text.setTextColor(getResources().getColor(R.color.light_666666_dark_99e0e0f0));
        img_clear.setOnClickListener(this);
        input_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Disabled on every edit and re-enabled in onTextChanged only when the trimmed
                // text is non-empty, so input of only spaces keeps the button off.
                mBtnSure.setEnabled(false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String sureText = input_pwd.getText().toString().trim();
                if (sureText.length() > 0){
                    mBtnSure.setEnabled(true);
                } else {
                    mBtnSure.setEnabled(false);
                }
                // Uses the trimmed length while onClick checks the raw length: "ab  " stays dim
                // here (2) but passes the length check in onClick (4).
                if (sureText.length() >= 4){
                    menu_text.setTextColor(getResources().getColor(R.color.light_191919_dark_e0e0f0));
                } else {
                    menu_text.setTextColor(getResources().getColor(R.color.light_666666_dark_99e0e0f0));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initData() {
        menu_text.setTextColor(getResources().getColor(R.color.light_666666_dark_99e0e0f0));
        mUserName = LenovoIDApi.getUserName(this);
        // With no signed-in name, tv_lenovo_id keeps its layout text and mUserName stays null or
        // empty for the later account check.
        if (!TextUtils.isEmpty(mUserName)) {
            String lenovoIdDisplay = UnlockUtils.getLenovoIdDisplay(mUserName);
            String verifyLenovoId = getResources().getString(R.string.privacy_verify_lenovoID, lenovoIdDisplay);
            tv_lenovo_id.setText(verifyLenovoId);
        }
        try {
            Intent intent = getIntent();
            mActivityTag = intent.getStringExtra("activity_tag");
            mSourcePackName = getIntent().getStringExtra("start_verify_separate_pkg_name");
            mFunctionType = getIntent().getStringExtra("privacy_function_type");
            LogUtil.d("privacy_verify", "VerifyLenovoIDActivity mActivityTag = " + mActivityTag +",,mSourcePackName = "+ mSourcePackName);
        } catch (Exception e) {
            // Any failure while reading the extras is rethrown unchecked, which ends the activity
            // instead of continuing with partial data; missing keys just give null.
            throw new RuntimeException(e);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_sure) {
            //输入法隐藏掉
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before any toast or dialog so they are not covered.
            imm.hideSoftInputFromWindow(input_pwd.getWindowToken(), 0);

            String pwd = input_pwd.getText().toString();
            // Checks run in this order, so an offline user with an empty field sees the network
            // toast, not the empty-password toast.
            if (!NetworkUtils.isNetworkAvailable(this)){
                Toast.makeText(this, R.string.privacy_no_network, Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(pwd)) {
                Toast.makeText(this, R.string.privacy_pwd_can_not_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            if (pwd.length() < 4) {
                Toast.makeText(this, R.string.privacy_pwd_lenght_can_not_less_than_4, Toast.LENGTH_SHORT).show();
                return;
            }

            // A null result means the password was accepted. The listed error codes each map to
            // one toast, and any other non-null code shows nothing and leaves the screen as is.
            LenovoIdUtils.getInstance(this).checkLenovoAccount(mUserName, input_pwd.getText().toString(), result -> {
                if (result == null){
                    showChoosePassWordDialog();
                } else if ("USS-0101".equals(result)) {
                    Toast.makeText(VerifyLenovoIDActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
                } else if ("USS-0151".equals(result)) {
                    Toast.makeText(VerifyLenovoIDActivity.this, "密码错误次数超限，账号暂时锁定。请10分钟后再试", Toast.LENGTH_SHORT).show();
                } else if ("USS-0201".equals(result) || "USS-0x0203".equals(result)){
                    Toast.makeText(VerifyLenovoIDActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (id == R.id.img_clear) {
            input_pwd.setText("");
        } else if(id == R.id.btn_cancel){
            finish();
        }
    }

    /**
     * Hands over to the separate-password setup with verify_pwd false, names this class as the
     * caller tag and finishes so Back does not return to the account check.
     */
    private void intentSetSeparate() {
        Intent intent = new Intent(this, SetSeparateActivity.class);
        intent.putExtra("verify_pwd", false);
        intent.putExtra("activity_tag", VerifyLenovoIDActivity.class.getName());
        intent.putExtra("privacy_function_type", mFunctionType);
        startActivity(intent);
        finish();
    }

    private void showChoosePassWordDialog(){
        // Read again on every call because the dialog below is built once and reused, and its item
        // listener depends on this flag.
        isAlreadySetLockPwd = UnlockUtils.isLockPatternPasswdType(this) != DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
        // Built lazily on the first successful check; later calls only show the cached dialog.
        if (messageDialog == null){
            ListView listView = new ListView(this);
            listView.setDividerHeight(0);
            listView.setDivider(null);
            messageDialog = new MessageDialog.Builder(this).setTitle(R.string.privacy_password_set)
                    .setView(listView)
                    .setOnKeyListener((dialog, keyCode, event) -> {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (messageDialog != null && messageDialog.isShowing()) {
                                messageDialog.dismiss();
                            }
                        }
                        return false;
                    })
                    .create();
            mDialogDismissReceiver.setDialog(messageDialog);
            ActivityUtil.setDialogType(messageDialog);
            // The switch below expects at least three entries: position 0 is the lock-screen path,
            // 1 the separate-password path and 2 only closes the dialog.
            List<CharSequence> lockTypeTexts = Arrays.asList(getResources().getTextArray(R.array.privacy_please_set_password_btn_texts));
            BaseAdapter baseAdapter = new UnlockMethodAdapter(lockTypeTexts);
            listView.setAdapter(baseAdapter);
            listView.setOnItemClickListener((parent, view, position, id) -> {
                switch (position){
                    case 0:
                        // With a screen lock present the system verification runs under
                        // REQUEST_LOCK_SCREEN_PWD_VERIFY; without one the user is first asked to
                        // set a lock.
                        if (isAlreadySetLockPwd) {
                            UnlockUtils.startLockScreenVerification(this, Constant.REQUEST_LOCK_SCREEN_PWD_VERIFY, 1);
                        } else {
                            lockScreenPassword();
                        }
                        break;
                    case 1:
                        intentSetSeparate();
                        break;
                    case 2:
                        messageDialog.dismiss();
                        break;
                }
                // Runs for every position, so the dialog always closes after a tap.
                messageDialog.dismiss();
            });
        }
        messageDialog.show();
    }

    /**
     * Lazily built prompt whose positive button launches screen-lock setup under
     * REQUEST_SET_LOCK_SCREEN_PWD; the negative button only closes it.
     */
    private void lockScreenPassword() {
        if (lockSreenDialog == null) {
            lockSreenDialog = new MessageDialog.Builder(this)
                    .setTitle(R.string.privacy_prompt_set_lock_screen_password)
                    .setPositiveButton(R.string.privacy_set_lock_screen_password, (dialog, which) -> {
                        UnlockUtils.setLockScreenPassword(this, Constant.REQUEST_SET_LOCK_SCREEN_PWD);
                    })
                    .setNegativeButton(R.string.privacy_cancel, (dialog, which) -> {

                    })
                    .create();
        }
        mDialogDismissReceiver.setDialog(lockSreenDialog);
        ActivityUtil.setDialogType(lockSreenDialog);
        lockSreenDialog.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-read because the user may have set or removed a screen lock in the activity that just
        // returned.
        isAlreadySetLockPwd = UnlockUtils.isLockPatternPasswdType(this) != DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
        // For the setup request resultCode is ignored, and success means a lock now exists; the
        // verify request below needs RESULT_OK instead.
        if (requestCode == Constant.REQUEST_SET_LOCK_SCREEN_PWD) {
            // returning from setting the lock screen password
            if (isAlreadySetLockPwd) {
                setCorrespond();
            }
        } else if (requestCode == Constant.REQUEST_LOCK_SCREEN_PWD_VERIFY){
            if (resultCode == RESULT_OK){
                setCorrespond();
            }
        }
    }

    /**
     * Switches the unlock method to the screen lock: sets the lock-screen flag in preferences,
     * stores an empty separate password, turns on the global switch and opens the activity for
     * mFunctionType.
     */
    private void setCorrespond(){
        LenovoSharePrefsUtils.putBoolean(this, "sp_lockscreen_unlock", true);
        SeparatePwdUtils.getInstance(this).setSeparatePwd("");
        // Writes to Settings.Global need the WRITE_SECURE_SETTINGS permission, so this line
        // depends on the app holding it.
        Settings.Global.putInt(this.getContentResolver(), "zui_privacy_space_switch_status", 1);
        UnlockUtils.startCorrespondActivity(this, mFunctionType);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both dialogs are closed whenever the activity leaves the screen; the cached instances
        // are kept for the next show.
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        if (lockSreenDialog != null && lockSreenDialog.isShowing()){
            lockSreenDialog.dismiss();
        }
    }

    private class UnlockMethodAdapter extends BaseAdapter {
        private List<CharSequence> strs;

        public UnlockMethodAdapter(List<CharSequence> strs) {
            this.strs = strs;
        }

        @Override
        public int getCount() {
            // A null list gives an empty adapter, not a crash.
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
            // Each call inflates a new row without reusing convertView, then sets the entry's
            // text.
            View view = LayoutInflater.from(VerifyLenovoIDActivity.this).inflate(R.layout.item_unlock_method, null, false);
            TextView nameTv = view.findViewById(R.id.tv_name);
            nameTv.setText((CharSequence) getItem(position));
            return view;
        }
    }
}
