/*
 * Shows the agreement screen with a network checkbox and accept and decline buttons, and returns
 * the user's choice to the caller as a result code. Shortly after creation, a handler message
 * starts disk-clean initialisation. Accepting stores the checkbox state in both
 * DefaultPreferenceUtils and Settings.System, then finishes with 1000. Declining or pressing back
 * stores nothing and finishes with 1001.
 */
package com.lenovo.safecenter.MainTab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.utils.DefaultPreferenceUtils;
import com.lenovo.safecenter.utils.ReflectUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;
import com.syteza.safecenter.R;

/**
 * Function :安全中心CTA页面
 */

public class CTAActivity extends Activity implements OnClickListener {
    /**
     * The field is static, so other code can tell whether an instance of this screen exists; it is
     * set in onCreate and cleared in onDestroy.
     */
    public static boolean isActive = false;
    private static final String TAG = "CTAActivity";
    private boolean mIsShowUserAgreeLayout = true;
    /**
     * Starts true, so the checkbox first appears checked; the checkbox click toggles it and the
     * accept button reads it.
     */
    private boolean mIsChecked = true;
    private Context mContext = null;

    private ListView mainui_logs = null;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * activity, so messages run on the main thread.
     */
    private final Handler mHandler = new Handler() {
        private long all_size=0;
        @Override
        public void handleMessage(Message msg) {
            // Only message 0, sent from onCreate, is handled: it calls ReflectDiskCleanInit with
            // the application context rather than the activity. Other codes are ignored.
            switch (msg.what) {
                case 0:
                    ReflectUtils.ReflectDiskCleanInit(mContext.getApplicationContext(), true);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.i(TAG, "......onCreate");
        super.onCreate(savedInstanceState);
        mContext = CTAActivity.this;
        ActivityUtil.configureStatusBarStyle(this);
        isActive = true;

        setContentView(R.layout.activity_guide);
        final ImageView checkboxEnableNet = findViewById(R.id.checkboxNet);
        LogUtil.d(TAG, "CTA ONCREATE");

        TextView positiveButton = findViewById(com.zenderen.utils.R.id.positiveButton);
        TextView negativeButton = findViewById(com.zenderen.utils.R.id.negativeButton);
        // 延迟初始化磁盘清理
        mHandler.sendEmptyMessageDelayed(0, 10);
        // Since mIsChecked starts true, the checked image is applied here each time the activity
        // is created.
        if (mIsChecked)
            // 默认勾上
            checkboxEnableNet.setImageResource(R.drawable.user_network_checked);
        checkboxEnableNet.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mIsChecked = !mIsChecked;

                if (mIsChecked) {
                    checkboxEnableNet.setImageResource(R.drawable.user_network_checked);
                } else {
                    checkboxEnableNet.setImageResource(R.drawable.user_network_unchecked);
                }

            }
        });
        positiveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checked writes UserIsCheckNextNotPrompt = 1 and IsShowUserProtocol = 0 to system
                // settings, with the matching booleans in preferences; unchecked writes the
                // opposite pair, 0 and 1.
                if (mIsChecked == true) {
                    DefaultPreferenceUtils.get(getApplication()).setUserIsCheckNextNotPrompt(true);
                    DefaultPreferenceUtils.get(getApplication()).setIsShowUserProtocol(false);
                    Settings.System.putInt(mContext.getContentResolver(), "UserIsCheckNextNotPrompt", 1);
                    Settings.System.putInt(mContext.getContentResolver(), "IsShowUserProtocol", 0);
                } else {
                    DefaultPreferenceUtils.get(getApplication()).setIsShowUserProtocol(true);
                    DefaultPreferenceUtils.get(getApplication()).setUserIsCheckNextNotPrompt(false);
                    Settings.System.putInt(mContext.getContentResolver(), "UserIsCheckNextNotPrompt", 0);
                    Settings.System.putInt(mContext.getContentResolver(), "IsShowUserProtocol", 1);
                }

                Intent intent = new Intent();
                // The positive button returns 1000, while the negative button and the back key
                // return 1001.
                setResult(1000, intent);
                finish();
                // Called after finish to replace the default transition with slide_fixed for the
                // screen coming in and dialog_exit for this one.
                overridePendingTransition(com.zenderen.utils.R.anim.slide_fixed,
                        com.zenderen.utils.R.anim.dialog_exit);
            }
        });
        negativeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(1001, intent);
                finish();
                overridePendingTransition(com.zenderen.utils.R.anim.slide_fixed,
                        com.zenderen.utils.R.anim.dialog_exit);
            }
        });
    }

    /**
     * 点返回键直接结束.
     */
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Back acts like the negative button: result 1001, finish, and the same animation.
        // Returning true consumes the key so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtil.d(TAG, "CTA ONCREATE");
            Intent intent = new Intent();
            setResult(1001, intent);
            finish();
            overridePendingTransition(com.zenderen.utils.R.anim.slide_fixed,com.zenderen.utils.R.anim.dialog_exit);
            return true;
        } else {
            return super.onKeyDown(keyCode, msg);
        }
    }

    @Override
    public void onClick(View v) {
    }

    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        isActive = false;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        LogUtil.i(TAG, "onPause");
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i(TAG, ".....onResume");

    }
}
