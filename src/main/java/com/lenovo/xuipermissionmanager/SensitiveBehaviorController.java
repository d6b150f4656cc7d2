/*
 * Keeps the sensitive-behavior data held by ZuiOpsServiceHelper in step with app lifecycles and a
 * system setting. On creation it subscribes to RunningProcessStateMonitor and observes the
 * Settings.System value KEY_SENSITIVE_ACTION_SWITCH. When an app's uid exits, it clears that uid's
 * data on a background HandlerThread. When the switch reads 1, it asks the helper to refresh op
 * states. Background and foreground events are only logged.
 */
package com.lenovo.xuipermissionmanager;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;

import com.zenderen.utils.log.LogUtil;

public class SensitiveBehaviorController implements RunningProcessStateMonitor.OnPackageStateChangeListener {
    private static final String TAG = "SensitiveBehaviorController";
    private RunningProcessStateMonitor mRunningProcessStateMonitor;
    private Context mContext;
    private SensitiveSwitchContentObserver mSensitiveSwitchContentObserver;

    /**
     * Static, and created in getInstance only after the constructor returns. Exit events that
     * arrive in between see a null handler and are dropped.
     */
    private static HandlerThread mHandlerThread;
    private static Handler mHandler;
    private static SensitiveBehaviorController mInstance;

    /**
     * Keeps the context exactly as passed, without converting it to the application context.
     */
    private SensitiveBehaviorController(Context context) {
        mContext = context;
        mRunningProcessStateMonitor = RunningProcessStateMonitor.getInstance(context);
        mRunningProcessStateMonitor.addPackageStateListener(this);
        registerSensitiveStatusUri(context);
    }

    public static SensitiveBehaviorController getInstance(Context context) {

        if (mInstance == null) {
            synchronized (SensitiveBehaviorController.class) {
                if (mInstance == null) {
                    mInstance = new SensitiveBehaviorController(context);

                    mHandlerThread = new HandlerThread("SensitiveBehavior");
                    mHandlerThread.start();
                    mHandler = new Handler(mHandlerThread.getLooper());
                }
            }
        }
        return mInstance;
    }

    private void registerSensitiveStatusUri(Context context) {

        LogUtil.i(TAG, "registerSensitiveStatusUri");
        // Keeps this instance from registering a second observer.
        if (mSensitiveSwitchContentObserver == null) {
            // With a null Handler, onChange is delivered on a binder thread, not a Looper thread.
            mSensitiveSwitchContentObserver = new SensitiveSwitchContentObserver(context, null);
            Uri uri = Settings.System.getUriFor(SharePrefsUtils.KEY_SENSITIVE_ACTION_SWITCH);
            LogUtil.i(TAG, "SensitiveBehaviorController getUri : " + uri);
            context.getContentResolver().registerContentObserver(uri, false, mSensitiveSwitchContentObserver);
        }
    }

    @Override
    public void onPackageEnterBackground(int uid) {
        LogUtil.d(TAG, "onPackageEnterBackground is called.");
    }

    @Override
    public void onPackageEnterForeground(int uid) {
        LogUtil.d(TAG, "onPackageEnterForeground is called.");
    }

    private int mUid;

    @Override
    public void onPackageExit(int uid) {
        LogUtil.d(TAG, "onPackageExit is called uid:" + uid);
        // Only stored; the posted task uses the uid parameter that the lambda captures.
        this.mUid = uid;
        if (mHandler != null) {
            mHandler.post(() -> {
                LogUtil.d(TAG, "startHandlerThread run is called.");
                ZuiOpsServiceHelper.getInstance(mContext).clearDataByUid(uid);
            });
        }

    }

    class SensitiveSwitchContentObserver extends ContentObserver {
        private Context mContext;

        public SensitiveSwitchContentObserver(Context context, Handler handle) {
            super(handle);
            mContext = context;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LogUtil.i(TAG, "SensitiveSwitchContentObserver enter onChange");
            // A missing setting defaults to 1 and so counts as on; any other value skips the
            // refresh.
            int state = Settings.System.getInt(mContext.getContentResolver(), SharePrefsUtils.KEY_SENSITIVE_ACTION_SWITCH, 1);
            if (state == 1) {
                ZuiOpsServiceHelper.getInstance(mContext).updateOpsStateForSettings();
            }
        }
    }
}
