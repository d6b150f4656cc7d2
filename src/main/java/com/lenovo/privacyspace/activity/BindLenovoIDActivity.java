/*
 * Binds the signed-in account to the privacy space by having the user re-enter that account's
 * password, or lets the user skip binding. initData reads the routing extras and fetches the
 * account name asynchronously; that name fills the label and is later sent with the typed password
 * to LenovoIdUtils. bindNowClick checks the network, then emptiness, then a minimum length of 4
 * before the remote check runs; a null result counts as success. Success and skip both store any
 * incoming separate password, then leave by the same routing on mTag and mActivityOrigin.
 */
package com.lenovo.privacyspace.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.privacyspace.base.BaseActivity;
import com.lenovo.privacyspace.utils.DialogButtonCallback;
import com.lenovo.privacyspace.utils.LenovoIdUtils;
import com.lenovo.privacyspace.utils.LenovoSharePrefsUtils;
import com.lenovo.privacyspace.utils.SeparatePwdUtils;
import com.lenovo.privacyspace.utils.UnlockUtils;
import com.lenovo.xuipermissionmanager.R;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.services.NetworkUtils;

public class BindLenovoIDActivity extends BaseActivity {
    private static final String TAG = "BindLenovoIDActivity";
    private Context mContext;
    private EditText input_pwd;
    private TextView tv_lenovo_id;
    private Button mBtnBindNow;
    /**
     * Filled only inside the getStData callback; on success it is saved under "sp_bindid" as the
     * bound account.
     */
    private String mUserName;
    /**
     * Password handed in by the caller; when non-empty it is saved as the separate password on
     * both the bind and the skip path.
     */
    private String mIntentPwd;
    /**
     * mTag and mActivityOrigin decide how the screen exits; when both are null, every exit falls
     * through to opening PrivacySpaceActivity.
     */
    private String mTag;
    private String mActivityOrigin;
    private String mSourcePackageName;

    @Override
    protected int getLayoutId() {
        // Set here because initView and the async callbacks all use mContext, so getLayoutId must
        // run before them.
        mContext = this;
        return R.layout.activity_bind_lenovo_i_d;
    }

    @Override
    protected void initView() {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
        // Removes notification 119 as soon as this screen builds its views.
        notificationManager.cancel(119);
        setTitle(R.string.privacy_bind_lenovoID_title);
        TextView textTitle = findViewById(R.id.tv_top_title);
        input_pwd = findViewById(R.id.input_pwd);
        tv_lenovo_id = findViewById(R.id.tv_lenovo_id);
        ImageView imgClear = findViewById(R.id.img_clear);
        mBtnBindNow = findViewById(R.id.btn_bind_now);
        mBtnBindNow.setOnClickListener(this);
        findViewById(R.id.btn_not_bind_yet).setOnClickListener(this);
        // menu_text comes from BaseActivity; it starts in the dim color until at least 4
        // characters are typed.
        menu_text.setTextColor(getResources().getColor(R.color.light_666666_dark_99e0e0f0));
        imgClear.setOnClickListener(this);
        input_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The button is disabled before each edit and re-enabled in onTextChanged, so it
                // ends up enabled only when the trimmed text is non-empty.
                mBtnBindNow.setEnabled(false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String mPwd = input_pwd.getText().toString().trim();
                mBtnBindNow.setEnabled(mPwd.length() > 0);
                // The color threshold differs from the enable threshold: "ab" enables the button
                // but keeps menu_text dim, while "abcd" switches it to the bright color.
                if (mPwd.length() >= 4) {
                    menu_text.setTextColor(getResources().getColor(R.color.light_191919_dark_e0e0f0));
                } else {
                    menu_text.setTextColor(getResources().getColor(R.color.light_666666_dark_99e0e0f0));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    protected void initData() {
        // A missing extra just yields null, and the routing code treats null tags as the default
        // case.
        try {
            mIntentPwd = getIntent().getStringExtra("intent_pwd");
            mTag = getIntent().getStringExtra("activity_tag");
            mActivityOrigin = getIntent().getStringExtra("activity_origin");
            mSourcePackageName = getIntent().getStringExtra("privacy_source_package_name");
        } catch (Exception e) {
            e.printStackTrace();
        }
        menu_text.setTextColor(getResources().getColor(R.color.light_666666_dark_99e0e0f0));
        // mUserName stays null until this callback runs, and result is ignored. A bind tapped
        // earlier passes the null name on.
        LenovoIDApi.getStData(this, "com.syteza.safecenter", (result, msg) -> {
            mUserName = LenovoIDApi.getUserName(BindLenovoIDActivity.this);
            String lenovoIdDisplay = UnlockUtils.getLenovoIdDisplay(mUserName);
            // An empty display string still fills the label, with an empty argument, so the text
            // never keeps its layout default.
            if (TextUtils.isEmpty(lenovoIdDisplay)) {
                tv_lenovo_id.setText(getString(R.string.privacy_verify_lenovoID, ""));
            } else {
                tv_lenovo_id.setText(getString(R.string.privacy_verify_lenovoID, lenovoIdDisplay));
            }
        }, false);

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.btn_bind_now) { // bind lenovoId
            bindNowClick();
        } else if (id == R.id.img_clear) { // clear edit pwd
            // Clearing the text fires the watcher, which disables the bind button again.
            input_pwd.setText("");
        } else if (id == R.id.btn_not_bind_yet) { // not bind
            showBindIdDialog();
        }
    }

    private void bindNowClick() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard first so the toasts below are not covered.
        imm.hideSoftInputFromWindow(input_pwd.getWindowToken(), 0);
        // Untrimmed here, so spaces count toward the 4-character minimum even though the watcher
        // trims.
        String pwd = input_pwd.getText().toString();
        // Order matters: offline with an empty field shows only the no-network toast.
        if (!NetworkUtils.isNetworkAvailable(BindLenovoIDActivity.this)) {
            Toast.makeText(this, R.string.privacy_no_network, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, R.string.privacy_pwd_can_not_empty, Toast.LENGTH_SHORT).show();
        } else if (pwd.length() < 4) {
            Toast.makeText(this, R.string.privacy_pwd_lenght_can_not_less_than_4, Toast.LENGTH_SHORT).show();
        } else {
            // The callback passes null on success or an error string; only the codes handled below
            // show a toast, and any other string leaves the screen silent.
            LenovoIdUtils.getInstance(mContext).checkLenovoAccount(mUserName, input_pwd.getText().toString(), checkTypeResult -> {
                if (checkTypeResult == null) {
                    // Success writes the lockscreen-unlock flag as false and records the bound
                    // name before any routing.
                    LenovoSharePrefsUtils.putBoolean(mContext, "sp_lockscreen_unlock", false);
                    LenovoSharePrefsUtils.putString(mContext, "sp_bindid", mUserName);
                    EventTrackerUtils.trackZSC135Event(mContext, 1);
                    if (!TextUtils.isEmpty(mIntentPwd)) {
                        SeparatePwdUtils.getInstance(mContext).setSeparatePwd(mIntentPwd);
                    }
                    Toast.makeText(mContext, getString(R.string.privacy_lenovoid_bind_success), Toast.LENGTH_SHORT).show();
                    // First match wins. A PrivacySpaceActivity tag or a VerificationActivity
                    // origin returns RESULT_OK. A SetSeparateActivity tag finishes without setting
                    // a result, so the caller gets RESULT_CANCELED. Anything else launches
                    // PrivacySpaceActivity.
                    if (!TextUtils.isEmpty(mTag) && TextUtils.equals(mTag, "com.lenovo.privacyspace.activity.PrivacySpaceActivity")) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else if (TextUtils.equals(mActivityOrigin, "com.lenovo.privacyspace.activity.VerificationActivity")) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else if (TextUtils.equals(mTag, SetSeparateActivity.class.getName())) {
                        finish();
                    } else {
                        Intent intent = new Intent(this, PrivacySpaceActivity.class);
                        intent.putExtra("bind_id_source_package_name", mSourcePackageName);
                        // Passes 0 for the back-button extra and forwards the source package
                        // received in "privacy_source_package_name".
                        intent.putExtra("extra_show_back_button", 0);
                        startActivity(intent);
                        finish();
                    }
                } else if ("USS-0101".equals(checkTypeResult)) {
                    Toast.makeText(mContext, getString(R.string.lenovoid_pwd_verify_error), Toast.LENGTH_SHORT).show();
                } else if ("USS-0151".equals(checkTypeResult)) {
                    Toast.makeText(mContext, getString(R.string.lenovoid_pwd_verify_error_toomuch), Toast.LENGTH_SHORT).show();
                } else if ("USS-0201".equals(checkTypeResult) || "USS-0x0203".equals(checkTypeResult)) {
                    Toast.makeText(mContext, getString(R.string.available_net_fail), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Confirms skipping: the negative button (labelled "not bind yet") runs the skip path, and the
     * positive button retries binding.
     */
    private void showBindIdDialog() {
        mPrivacyDialogUtils.setMessageDialog(new DialogButtonCallback() {
            @Override
            public void onNegativeButtonClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Skipping still keeps the caller's separate password but writes neither
                // "sp_bindid" nor the lockscreen flag, unlike a successful bind.
                if (!TextUtils.isEmpty(mIntentPwd)) {
                    SeparatePwdUtils.getInstance(mContext).setSeparatePwd(mIntentPwd);
                }
                // Same routing as after a successful bind, so both exits land the caller in the
                // same place.
                if (!TextUtils.isEmpty(mTag) && TextUtils.equals(mTag, "com.lenovo.privacyspace.activity.PrivacySpaceActivity")) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if (TextUtils.equals(mActivityOrigin, "com.lenovo.privacyspace.activity.VerificationActivity")) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if (TextUtils.equals(mTag, SetSeparateActivity.class.getName())) {
                    finish();
                } else {
                    Intent intent = new Intent(BindLenovoIDActivity.this, PrivacySpaceActivity.class);
                    intent.putExtra("bind_id_source_package_name", mSourcePackageName);
                    intent.putExtra("extra_show_back_button", 0);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onPositiveButtonClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Reruns the full validation on whatever is in the field, so an empty or short
                // password only produces a toast here.
                bindNowClick();
            }
        }, getString(R.string.privacy_bind_lenovoID_title), getString(R.string.privacy_reset_pwd_bind_cotent),
                getString(R.string.privacy_bind_now), getString(R.string.privacy_not_bind_yet));

    }


}
