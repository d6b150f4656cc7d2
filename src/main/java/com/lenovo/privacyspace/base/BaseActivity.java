/*
 * Abstract base activity that places each subclass's layout inside a shared frame with a title, a
 * back area, a settings icon and a right-side text. onCreate builds the frame and header, wires
 * clicks, sets up a dialog-dismiss receiver and a PrivacyDialogUtils bound to it, then calls
 * initView and initData in that order. onStop cancels the helper's dialog, and onDestroy releases
 * it and unregisters the receiver. A failed verification result closes the screen.
 */
package com.lenovo.privacyspace.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.privacyspace.constant.Constant;
import com.lenovo.privacyspace.utils.PrivacyDialogUtils;
import com.lenovo.xuipermissionmanager.R;
import com.zenderen.utils.receiver.DialogDismissReceiver;
import com.zenderen.utils.ui.ActivityUtil;

public abstract class BaseActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "BaseActivity";
    private TextView tv_title;
    public DialogDismissReceiver mDialogDismissReceiver;
    public PrivacyDialogUtils mPrivacyDialogUtils;
    public Context mContext;
    public RelativeLayout layout_back;
    public ImageView img_setting;
    public RelativeLayout layout_setting;
    public TextView menu_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the application context, not this activity, so it must not be used for anything
        // that needs an activity window or theme.
        this.mContext = getApplicationContext();
        setContentView(R.layout.activity_base);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.base_layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Inflated with a null parent, so any layout_ attributes on the root of the subclass XML
        // are dropped; the match-parent params built above decide how it fills base_layout.
        View inflate = getLayoutInflater().inflate(getLayoutId(), null);
        linearLayout.addView(inflate, params);
        tv_title = (TextView) findViewById(R.id.tv_title);
        layout_setting = (RelativeLayout) findViewById(R.id.layout_setting);
        img_setting = (ImageView) findViewById(R.id.img_setting);
        // The settings icon and its container both report to onClick, but onClick here reacts only
        // to the back area, so a subclass must override onClick to give them behaviour.
        img_setting.setOnClickListener(this);
        menu_text = (TextView) findViewById(R.id.right_tv);

        //返回图片点击事件
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);
        findViewById(R.id.layout_setting).setOnClickListener(this);
        // The null checks mean these objects are created once per instance; the receiver is handed
        // to ActivityUtil and later passed to unregisterReceiver in onDestroy.
        if (null == mDialogDismissReceiver) {
            mDialogDismissReceiver = new DialogDismissReceiver();
        }
        ActivityUtil.registerDialogDismissReceiver(mDialogDismissReceiver, this);
        if (null == mPrivacyDialogUtils) {
            mPrivacyDialogUtils = new PrivacyDialogUtils(this, mDialogDismissReceiver);
        }
        // The hooks run last, so subclasses can already call setTitle or setImgSetting and use
        // mPrivacyDialogUtils inside them.
        initView();
        initData();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                finish();
                break;
        }
    }


    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * Both the container and the icon are made visible, since either may start hidden.
     */
    public void setImgSetting(final int resId) {
        layout_setting.setVisibility(View.VISIBLE);
        img_setting.setVisibility(View.VISIBLE);
        img_setting.setImageResource(resId);
    }

    /**
     * Every setTitle variant hides the settings icon, so setImgSetting must be called after
     * setTitle for the icon to show.
     */
    @Override
    public void setTitle(int titleId) {
        tv_title.setText(titleId);
        img_setting.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        tv_title.setText(title);
        img_setting.setVisibility(View.GONE);
    }

    /**
     * Goes through setTitle, so it also hides the settings icon.
     */
    public void setTitleWithMenuText(int titleId, int menuTextId) {
        setTitle(titleId);
        menu_text.setText(menuTextId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "onConfigurationChanged: ");
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        Log.e(TAG, "onMultiWindowModeChanged: ");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e(TAG, "onRestart: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels any dialog as soon as the activity is no longer visible.
        if (mPrivacyDialogUtils != null) {
            mPrivacyDialogUtils.cancelDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the verification request is handled; any result other than RESULT_OK, such as
        // RESULT_CANCELED when the user backs out, finishes this screen as well.
        if (requestCode == Constant.REQUEST_VERIFICATION_RESULT) {
            if (resultCode != RESULT_OK) {
                finish();
            }
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mPrivacyDialogUtils != null){
            mPrivacyDialogUtils.release();
        }
        if (mDialogDismissReceiver != null) {
            // The receiver's dialog reference is cleared before unregistering, and the field is
            // set to null so the null check stops a second unregister.
            mDialogDismissReceiver.setDialog(null);
            unregisterReceiver(mDialogDismissReceiver);
            mDialogDismissReceiver = null;
        }

    }
}
