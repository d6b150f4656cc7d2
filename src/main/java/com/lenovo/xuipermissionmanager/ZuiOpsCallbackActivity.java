/*
 * Shows a prompt that asks the user to allow or deny an app-op request described by the launching
 * intent, then forwards the answer. The op code, uid and package come from intent extras. Allow
 * sends MODE_ALLOWED and Deny sends MODE_IGNORED. A 10-second timer sends MODE_IGNORED if neither
 * button is pressed. Each of these paths calls sendModeBroadcast and then finishes the activity.
 */
package com.lenovo.xuipermissionmanager;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zenderen.utils.log.LogUtil;

public class ZuiOpsCallbackActivity extends Activity {

    private static final String TAG = "ZuiOpsCallbackActivity";

    private TextView mTextResult = null;
    /**
     * These fields stay -1 or null when the intent is null or lacks the extra, and are sent on
     * unchanged.
     */
    private int mCode = -1;
    private int mUid = -1;
    private String mPkg = null;
    private Runnable mTimeoutRunnable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm_activity_callback);
        // Touching outside must not close the prompt before an answer has been sent.
        setFinishOnTouchOutside(false);
        mTextResult = (TextView) findViewById(R.id.text_result);
        findViewById(R.id.btn_allow).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendModeBroadcast(AppOpsManager.MODE_ALLOWED);
                        Log.d(TAG, "startService allow");
                        finish();
                    }
                }
        );

        findViewById(R.id.btn_deny).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendModeBroadcast(AppOpsManager.MODE_IGNORED);
                        Log.d(TAG, "startService deny");
                        finish();
                    }
                }
        );

        Intent i = getIntent();
        if (i != null) {
            mCode = i.getIntExtra("zui_request_code", -1);
            mUid = i.getIntExtra("zui_request_uid", -1);
            mPkg = i.getStringExtra("zui_request_pkg");
            // When the string extra is empty, the package name is read from the extras bundle as a
            // fallback.
            if (TextUtils.isEmpty(mPkg)) {
                Bundle bundle = i.getExtras();
                if(bundle!=null){
                    mPkg = bundle.getString("zui_request_pkg");
                }
            }
            // Shows the display name from ZuiOpsServiceHelper.mNameMap when one is known, and
            // otherwise the raw package name.
            String pkgName = ZuiOpsServiceHelper.mNameMap.get(mPkg);
            if (pkgName == null) pkgName = mPkg;

            AppInfoData appInfoData = AppInfoData.getInstance(this);
            String text = pkgName + getResources().getString(R.string.trying)
                    + appInfoData.mUtils.opToPermsName(mCode);
            mTextResult.append(text + "\r\n");
            Log.d(TAG, "activity showPopup");
        }
        // Deny automatically if the user does not answer in time.
        mTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                sendModeBroadcast(AppOpsManager.MODE_IGNORED);
                Log.d(TAG, "timeout deny");
                finish();
            }
        };
        // Posting on the TextView runs the auto-deny on the UI thread after 10000 ms, unless
        // sendModeBroadcast removes it first.
        mTextResult.postDelayed(mTimeoutRunnable, 10000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Despite its name, this starts a service rather than sending a broadcast. The timeout is
     * removed first so a button answer is not followed by a second auto-deny. If startService
     * throws, the error is logged and no toast is shown.
     */
    private void sendModeBroadcast(int mode) {
        mTextResult.removeCallbacks(mTimeoutRunnable);
        try {
            Intent intent = new Intent();
            intent.setPackage("com.syteza.safecenter");
            intent.setAction("com.lenovo.safecenter.intent.action.START_SERVICE");
            intent.putExtra("service_id", 6);
            intent.putExtra("zui_request_code", mCode);
            intent.putExtra("zui_request_uid", mUid);
            intent.putExtra("zui_request_pkg", mPkg);
            intent.putExtra("zui_request_mode", mode);
            startService(intent);
            Log.d(TAG, "sendModeBroadcast mode " + mode + ", code " + mCode + "," + mPkg);
            ZuiOpsServiceHelper.showResultToast(this, mCode, mPkg, mode);
        } catch (Exception e) {
            LogUtil.e(TAG, "sendModeBroadcast Exception " + e);
        }
    }

}
