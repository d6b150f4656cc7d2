/*
 * Gate activity that stands in front of a locked app's launch. onCreate reads the target package,
 * user id, component and a pre-verified flag from the launching intent and writes them into
 * Settings.Global. Ignored activities, and the browser opened by antitheft, go straight through.
 * Everything else goes to gotoVerifyPass, which either accepts at once or opens password
 * verification for a result. On success, the "zuisecurity" binder service is told the app is
 * unlocked. checkForPendingIntent then resumes the original launch in this order of preference:
 * the recents task, a cloudsync deep link, the carried IntentSender, or a start by package.
 */
package com.syteza.safecenter.applock.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.IZuiSecurityService;
import android.app.ULockAppInfo;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.receiver.DialogDismissReceiver;
import com.zenderen.utils.services.CommonUtils;
import com.zenderen.utils.ui.ActivityUtil;
import com.syteza.safecenter.applock.R;
import com.syteza.safecenter.applock.constant.Constant;
import com.syteza.safecenter.applock.utils.AMSHideMethodHelper;
import com.syteza.safecenter.applock.utils.AppLockSharePrefsUtils;
import com.syteza.safecenter.applock.utils.Utils;
import com.syteza.safecenter.applock.utils.VerifyPwdUtils;

import zui.app.ActionDialog;

public class AppLockAuthenticateActivity extends Activity {
    private static final String TAG = "APPLOCK::AuthActivity";

    private Context mContext;

    private String mPkgName;
    private int mUserId;
    private boolean mIsVerified;
    private String mLabel;
    private String mSourcePackageName;
    private boolean mIsFinish;
    private String mComponentName;
    private boolean isAlreadySetSeparatePwd = false;
    private AMSHideMethodHelper mAMSHideMethodHelper;
    /**
     * Runs the delayed cloudsync launch in checkForPendingIntent.
     */
    Handler mHandler = new Handler();
    private boolean isLockScreenUnlock;

    private IZuiSecurityService mService;

    private static final String ZUI_SECURITY_SERVICE_NAME = "zuisecurity";
    private Runnable mDelayStartActivityTask = () -> {
        LogUtil.d(TAG, "Start target activity after delay!");
        checkForPendingIntent();
        finish();
    };
    /**
     * Looks up the binder once and caches it in mService. It returns null when the service is not
     * registered or the lookup throws. Synchronization makes concurrent callers share a single
     * lookup.
     */
    public synchronized IZuiSecurityService getService() {
        try {
            if (mService == null) {
                Log.d(TAG, "getService() called");
                IBinder b = ServiceManager.getService(ZUI_SECURITY_SERVICE_NAME);
                if (b != null) {
                    Log.d(TAG, "getService() called1111=;");
                    mService = IZuiSecurityService.Stub.asInterface(b);
                    LogUtil.d(TAG, "getService " + mService);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getService Exception " + e);
        }
        return mService;
    }

    /**
     * In expand PC mode this dialog replaces the whole lock flow. Its button dismisses the dialog
     * and finishes the activity. The dismiss receiver is registered here, which is why onDestroy
     * checks for it.
     */
    private void showExpandPcModeDialog() {
        ActionDialog.Builder builder =
                new ActionDialog.Builder(this);
        builder.setNegativeButton(R.string.applock_expand_pc_mode_dialog_button,
                (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                });
        builder.setTitle(R.string.applock_expand_pc_mode_dialog_title);
        builder.setMessage(R.string.applock_expand_pc_mode_dialog_content);

        final ActionDialog dialog = builder.create();
        // An existing receiver is reused and only given the new dialog.
        if (mDialogDismissReceiver == null) {
            mDialogDismissReceiver = new DialogDismissReceiver();
        }
        mDialogDismissReceiver.setDialog(dialog);
        ActivityUtil.setDialogType(dialog);
        ActivityUtil.registerDialogDismissReceiver(mDialogDismissReceiver, this);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "AppLockAuthenticateActivity onCreate");

        if (CommonUtils.isExpandPcMode(getApplicationContext())) {
            showExpandPcModeDialog();
            // Returning early leaves the service, package and user fields unset; only the dialog
            // path runs.
            return;
        }
        getService();
        mContext = this;
        mSourcePackageName = FmActivityUtils.reflectGetReferrer(this);
        PackageManager pm = null;
        try {
            pm = mContext.getPackageManager();
            mPkgName = this.getIntent().getStringExtra(Intent.EXTRA_PACKAGE_NAME);
            // A missing user id extra defaults to user 0.
            mUserId = this.getIntent().getIntExtra(Intent.EXTRA_USER_ID, 0);
            mComponentName = this.getIntent().getStringExtra(Intent.EXTRA_COMPONENT_NAME);
            mIsVerified = this.getIntent().getBooleanExtra(Constant.APP_LOCK_IS_VERIFIED, false);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        // A package name takes priority over a component name. With only a component, the label
        // comes from the activity's package, except for the camera gallery package, which uses the
        // activity's own label.
        if (!TextUtils.isEmpty(mPkgName)) {
            LogUtil.d(TAG, "componentName is null");
            mLabel = Utils.getProgramNameByPackageName(this, mPkgName);
            Settings.Global.putString(getContentResolver(), Constant.APP_LOCK_PACK_NAME, mPkgName);
        } else if (!TextUtils.isEmpty(mComponentName)) {
            ActivityInfo acInfo = Utils.getActivityInfo(this, pm, mComponentName);
            Settings.Global.putString(getContentResolver(), Constant.APP_LOCK_COMPONENT_NAME, mComponentName);
            if (acInfo == null) {
                LogUtil.d(TAG, "acInfo is null");
                mLabel = Utils.getProgramNameByPackageName(this, mPkgName);
            } else {
                if (TextUtils.equals(acInfo.packageName, "com.syteza.cameragallery")) {
                    mLabel = acInfo.loadLabel(pm).toString();
                } else {
                    mLabel = Utils.getProgramNameByPackageName(this, acInfo.packageName);
                }
            }
        }
        // The user id is written on every pass, including when neither a package nor a component
        // was supplied.
        Settings.Global.putInt(getContentResolver(), Constant.APP_LOCK_USER_ID, mUserId);
        mAMSHideMethodHelper = new AMSHideMethodHelper(this);
        // This bypass marks the app unlocked exactly as authenticatedSuccess does, but without
        // asking for a password.
        if (Utils.checkIgnoreActivity(mComponentName) || checkBrowserFromAntitheft()) {
            ULockAppInfo info = new ULockAppInfo(mPkgName, mUserId);
                try {
                    mService.setLocked(false);
                    mService.setLastUnlockedApp(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            checkForPendingIntent();
            finish();
            return;
        }

        gotoVerifyPass();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume is called.");
    }

    public void gotoVerifyPass() {
        // With no package, user 0 and no component, there is nothing to verify, so no prompt is
        // shown.
        if (TextUtils.isEmpty(mPkgName) && mUserId == 0 && TextUtils.isEmpty(mComponentName)) {
            return;
        }
        // The source package is synced before verification starts, so the verifier sees the
        // current caller.
        if (!TextUtils.isEmpty(mSourcePackageName)) {
            VerifyPwdUtils.getInstance(this).syncSourceName(mSourcePackageName);
        }

        // Either check is enough to accept: VerifyPwdUtils reporting no verification needed, or
        // the intent arriving already verified.
        if (VerifyPwdUtils.getInstance(this).noVerityPass(this) || mIsVerified) {
            authenticatedSuccess();
        } else {
            try {
                // If the service's last unlocked app has this same package and user, the activity
                // only finishes. There is no prompt and no relaunch.
                ULockAppInfo last = mService.getLastUnlockedApp();
                if(last != null) {
                    if(last.getPkgName().equals(mPkgName) && last.getUserId() == mUserId) {
                        finish();
                        return;
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // The prompt opens after 200 ms on a new Handler. Its result comes back to
            // onActivityResult under LOCK_REQUEST_VERIFICATION_PWD.
            new Handler().postDelayed(() -> VerifyPwdUtils.getInstance(mContext).verifyPass(this, Constant.LOCK_REQUEST_VERIFICATION_PWD, mLabel),200);
        }
    }

    /**
     * True only when three things hold: the carried IntentSender was created by the antitheft
     * package, the target is the browser, and Utils reports antitheft status on.
     */
    private boolean checkBrowserFromAntitheft() {
        IntentSender target = getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        if (target != null && "com.syteza.antitheft".equals(target.getCreatorPackage())
                && "com.syteza.browser".equals(mPkgName)) {
            return Utils.getAntiTheftStatus(this);
        }
        return false;
    }

    /**
     * Tells the security service the app is unlocked and records it as last unlocked, then hands
     * over to the target.
     */
    private void authenticatedSuccess() {
        ULockAppInfo info = new ULockAppInfo(mPkgName, mUserId);
            try {
                mService.setLocked(false);
                mService.setLastUnlockedApp(info);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        LogUtil.d(TAG, "onSucceeded, pkgName = " + mPkgName);
        String componentName = getIntent().getStringExtra(Intent.EXTRA_COMPONENT_NAME);
        // For components Utils treats as invisible, the app is started by package and the activity
        // is not finished here.
        if (Utils.checkInvisibleActivity(componentName)) {
            Utils.startActivityByPackage(this, mPkgName, mUserId);
        } else {
            checkForPendingIntent();
            // For the menu assistant, the result is RESULT_CANCELED and finishAffinity closes
            // every activity of this affinity in the task.
            if ("com.lenovo.menu_assistant".equals(mPkgName)) {
                setResult(RESULT_CANCELED);
                finishAffinity();
            } else {
                LogUtil.d(TAG, "authenticatedSuccess finish executed.");
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "onActivityResult requestCode:" + requestCode + ",,resultCode:" + resultCode);
        switch (requestCode) {
            case Constant.LOCK_REQUEST_VERIFICATION_PWD:
                //验证密码成功
                if (resultCode == RESULT_OK) {
                    // Only RESULT_OK counts as a successful verification.
                    authenticatedSuccess();
                } else if (resultCode == 1) {
                    // Result code 1 sends the task to the back unless "is_no_go_home" is set or
                    // the caller was Settings.
                    mIsFinish = AppLockSharePrefsUtils.getBoolean(this, "is_no_go_home",
                            false);
                    if (!mIsFinish && !TextUtils.equals(mSourcePackageName, "com.android.settings")) {
                        moveTaskToBack(true);
                    }
                    finish();
                } else if (resultCode == RESULT_CANCELED) {
                    // On cancel, the task goes to the back unless a separate password exists or
                    // the caller was Settings.
                    if (!VerifyPwdUtils.getInstance(mContext).hasSeparatePwd()
                            && !TextUtils.equals(mSourcePackageName, "com.android.settings")) {
                        moveTaskToBack(true);
                    }
                    finish();
                } else {
                    // Any other code sends the task to the back only when this app is not in the
                    // foreground.
                    if (!ActivityUtil.isAppOnForeground(mContext)) {
                        moveTaskToBack(true);
                    }
                    finish();
                }
                break;

            default:
                break;


        }
    }

    protected void checkForPendingIntent() {
        LogUtil.w(TAG, "checkForPendingIntent 111");
        // -1 means the intent carried no task id.
        int taskId = getIntent().getIntExtra(Intent.EXTRA_TASK_ID, -1);
        if (taskId != -1) {
            try {
                LogUtil.w(TAG, "checkForPendingIntent 222 taskId = " + taskId);
                // A successful start from recents brings the existing task forward and ends the
                // method. A RemoteException falls through to the other routes.
                ActivityManager.getService().startActivityFromRecents(taskId, ActivityOptions.makeBasic().toBundle());
                return;
            } catch (RemoteException e) {
                LogUtil.d(TAG, "checkForPendingIntent 333");
            }
        }
        String componentName = getIntent().getStringExtra(Intent.EXTRA_COMPONENT_NAME);
        // For the matching cloudsync component, the deep link starts 500 ms later and the
        // IntentSender is not used.
        if (Utils.checkStartCloudsyncActivity(this, componentName, mAMSHideMethodHelper)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "Start cloudsync ui after delayed!");
                    Uri uri = Uri.parse("lecloudsrv://ptn/backup_of_reset.do");
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    startActivity(intent);
                }

            }, 500);
            return;
        }
        IntentSender target = getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        // The flag is reset before any launch, so later verification results start from false.
        AppLockSharePrefsUtils.putBoolean(this, "is_no_go_home", false);
        try {
            if (target != null) {
                IBinder resultTo = (IBinder) getIntent().getExtra("extra_applock_result_to");
                String who = (String) getIntent().getExtra("extra_applock_result_who");
                // The default of -1 makes the requestCode > 0 test fail when the extra is absent.
                Integer requestCode = (Integer) getIntent().getExtra("extra_applock_request_code", -1);
                if (Utils.checkNeedStartForResult(target.getCreatorPackage(), componentName) && requestCode > 0) {
                    // This activity reports cancel, while the target is started with the original
                    // caller's resultTo, who and request code.
                    setResult(RESULT_CANCELED, null);
                    mAMSHideMethodHelper.invokeStartActivityIntentSenderForResult(this, target, resultTo, who, requestCode);
                } else {
                    // Request code -1 asks for no result to be delivered back to this activity.
                    startIntentSenderForResult(target, -1, null, 0, 0, 0);
                    setResult(RESULT_OK, getIntent());
                }
            } else {
                LogUtil.w(TAG, "could not get useful IntentSender start by package " + mPkgName);
                // With no IntentSender, the app is started from its package name and user id.
                Utils.startActivityByPackage(this, mPkgName, mUserId);
            }
        } catch (IntentSender.SendIntentException e) {
            LogUtil.d(TAG, "checkForPendingIntent 555");
        }
    }

    public boolean appLockEnabled(Context context) {
        // An unset value reads as 0, so app lock counts as disabled.
        return (1 == Settings.Secure.getInt(context.getContentResolver(), "app_lock_enabled", 0));
    }
    public DialogDismissReceiver mDialogDismissReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only if the PC-mode dialog was shown, so this is the only case
        // needing unregistration.
        if (mDialogDismissReceiver != null) {
            unregisterReceiver(mDialogDismissReceiver);
        }
    }

}
