/*
 * Full-screen lock view shown over a locked app while its owner is verified. It inflates the
 * unlock layout and shows the app label, an optional delay message and fingerprint prompts.
 * Outcomes go through the callback: the cancel button sends cancelWindow with 0, a released back
 * key sends it with 1, and AuthOk sends VerifyThrough. updateView re-runs init, so one instance
 * can be reused for another uid and package. In landscape the second text group is hidden on
 * attach, and it is shown again on a change to portrait.
 */
package com.syteza.safecenter.applock.windowViews;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.fingerprint.FingerprintManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syteza.safecenter.applock.interfaces.ILockScreenCallBack;
import com.syteza.safecenter.applocklib.R;

public class AppLockPatternWindowView extends LinearLayout implements View.OnKeyListener, View.OnClickListener {
    private TextView mAppLabel;
    private TextView mAppLabelSub;

    private TextView mScanPrompt;
    private TextView mCancel;
    private TextView mHardWareError; // 硬件错误信息
    private LinearLayout mRootLayout;
    private final ILockScreenCallBack mCallBack;
    private View mRoot;
    private Context mContext;
    /**
     * Uid of the locked app, passed back in each callback so the receiver can tell which lock
     * window reacted.
     */
    private int mUid;
    private String mPkgName;

    /**
     * Delay length inserted into the delay prompts as a format argument.
     */
    private String time = "1.5";
    private String mLabel;

    public AppLockPatternWindowView(Context context, String pkgName, String appLabel, ILockScreenCallBack callback,
                                    int uid, boolean showDelay) {
        super(context);
        mContext = context.getApplicationContext();
        mRoot = inflate(mContext, R.layout.applock_unlock_view, this);
        this.mPkgName = pkgName;
        mCallBack = callback;
        this.mUid = uid;
        this.mLabel = appLabel;
        initView();
        init(showDelay);
    }

    /**
     * True when the locale's language code ends with "en"; this picks the two-line delay prompt.
     */
    private boolean isEn(Context context) {
        if (context.getResources().getConfiguration().locale.getLanguage().endsWith("en")) {
            return true;
        }
        return false;
    }

    /**
     * Resets all visible state, so it runs both at construction and on each reuse through
     * updateView.
     */
    private void init(boolean showDelay) {
        setFocusableInTouchMode(true);
        setFocusable(true);
        setOnKeyListener(this);

        // The three listed packages get immersive mode with the navigation bar hidden, and AuthOk
        // later clears exactly these bits. Other apps get layout flags only, so they draw behind
        // the system bars without hiding them.
        if (!TextUtils.isEmpty(mPkgName) && ("com.syteza.cameragallery".equals(mPkgName)|| "com.syteza.camera".equals(mPkgName) || "com.mfp.jelly.official".equals(mPkgName))) {
            mRoot.setSystemUiVisibility(SYSTEM_UI_FLAG_IMMERSIVE | SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            mRoot.setSystemUiVisibility(
                    SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
        // With a delay in English, the message is split: the label goes in the main line and the
        // time in the sub line. Other languages format the label and time into one string. Both
        // pass through Html.fromHtml, so the delay strings may carry markup.
        if(showDelay) {
            boolean isEn = isEn(mContext);
            String delayPrompt = mContext.getResources().getString(R.string.app_unlock_delay);
            if(isEn){
                String delaySubPrompt = mContext.getResources().getString(R.string.app_unlock_delay_sub);
                String prompt = String.format(delayPrompt, mLabel);
                String subPrompt = String.format(delaySubPrompt, time);
                mAppLabel.setText(Html.fromHtml(prompt));
                mAppLabelSub.setText(Html.fromHtml(subPrompt));
            }else{
                String str = String.format(delayPrompt, mLabel, time);
                mAppLabel.setText(Html.fromHtml(str));
            }
            if(!mAppLabelSub.isShown()){
                mAppLabelSub.setVisibility(VISIBLE);
            }
        } else {
            if(mAppLabelSub.getVisibility() != GONE){
                mAppLabelSub.setVisibility(GONE);
            }
            String string = mContext.getResources().getString(R.string.app_unlock);
            String format = String.format(string, mLabel);
            mAppLabel.setText(format);
        }
        // Clears prompts from a previous attempt and re-enables cancel after onClick disabled it.
        mScanPrompt.setText("");
        mHardWareError.setText("");
        mCancel.setText(R.string.unlock_view_cancel);
        mCancel.setEnabled(true);
    }

    /**
     * Returns to the plain unlock title and hides the sub line, ending the delay display.
     */
    public void updateDelayPrompt(){
        String string = mContext.getResources().getString(R.string.app_unlock);
        String format = String.format(string, mLabel);
        mAppLabel.setText(format);
        mAppLabelSub.setVisibility(GONE);
    }

    private void initView() {
        mAppLabel = mRoot.findViewById(R.id.appname);
        mScanPrompt = mRoot.findViewById(R.id.input_prompt);
        mCancel = mRoot.findViewById(R.id.cancel);
        mHardWareError = mRoot.findViewById(R.id.hardware_error_prompt);
        mRootLayout = mRoot.findViewById(R.id.text_group2);
        mAppLabelSub = mRoot.findViewById(R.id.sub_appname);
        mCancel.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            // Disabled so repeated taps send only one cancel until init re-enables it.
            mCancel.setEnabled(false);
            mCallBack.cancelWindow(mUid, 0);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.i("APPLOCK", "dispatchKeyEvent" + event.getAction());
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Log.i("APPLOCK", "keyCode : " + keyCode + " , uid : " + mUid);
        // Only the release of back triggers cancel, so one press reports once; returning false
        // leaves the event to normal handling.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            mCallBack.cancelWindow(mUid, 1);
        }
        return false;
    }

    public void updateView(int uid, String pkgName, String appLabel, boolean showDelay) {
        mPkgName = pkgName;
        mUid = uid;
        mLabel = appLabel;
        init(showDelay);
    }

    /**
     * When scanning is off, the error code and prompt are ignored. A lockout shows the fixed
     * failure text, and HW_UNAVAILABLE or UNABLE_TO_PROCESS also fills the hardware error line.
     */
    public void displayTryPrompt(int errorCode, String prompt, boolean enableScan) {
        // The hardware error line is not cleared here; only init resets it.
        if (enableScan) {
            if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                mScanPrompt.setText(R.string.unlock_fail);
            } else if (errorCode == FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE || errorCode == FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS) {
                mScanPrompt.setText(prompt);
                mHardWareError.setText(R.string.hardware_error_prompt);
            } else {
                mScanPrompt.setText(prompt);
            }
        } else {
            mScanPrompt.setText(R.string.applock_unlock_try);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        Log.i("APP_VIEW", "onConfigurationChanged = " + newConfig.orientation);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mRootLayout.setVisibility(VISIBLE);
        }
        super.onConfigurationChanged(newConfig);
    }

    public void AuthOk() {
        if (!TextUtils.isEmpty(mPkgName) && ("com.syteza.cameragallery".equals(mPkgName)|| "com.syteza.camera".equals(mPkgName) || "com.mfp.jelly.official".equals(mPkgName))) {
            // Removes only the immersive and hide-navigation bits and keeps any other system UI
            // flags, then reports success.
            mRoot.setSystemUiVisibility(mRoot.getSystemUiVisibility() & ~(SYSTEM_UI_FLAG_IMMERSIVE | SYSTEM_UI_FLAG_HIDE_NAVIGATION));// 声明当前想要调整的UI
        }
        mCallBack.VerifyThrough(mUid);
    }

    @Override
    protected void onAttachedToWindow() {
        Log.i("APP_VIEW", "onAttachedToWindow = " + mContext.getResources().getConfiguration().orientation);
        if (mContext.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            mRootLayout.setVisibility(GONE);
        }
        super.onAttachedToWindow();
    }
}
