/*
 * Tracks which package most recently came to the foreground, using process-state events from a
 * system security service. init registers one binder listener with that service. Each callback
 * cuts the target process name down to its package and classifies the action string. When a start,
 * resume or restart action names a different package, that package replaces mLastTopPkg.
 */
package com.lenovo.powercenter.PerformanceBoost;

import android.app.IZuiProcessStateListener;
import android.app.IZuiSecurityService;
import android.content.Context;
import android.os.IBinder;
import android.os.ServiceManager;
import android.text.TextUtils;

import com.zenderen.utils.log.LogUtil;

public class PerformanceBoost {

    private static final String TAG = "PERFBOOST";
    private static PerformanceBoost mInstance;
    private final Context mContext;

    private final static int ID_START_ACTIVITY = 0;
    private final static int ID_RESTART_ACTIVITY = 1;
    private final static int ID_RESUME_ACTIVITY = 2;
    private final static int ID_IDLE_ACTIVITY = 3;

    // Top Process
    private String mLastTopPkg = null;
    private static final String[] IGNORE_PROCESS_PKGS = {"com.android.permissioncontroller"};

    // Activity State Listener
    private IZuiSecurityService mSecurityService;
    private IZuiProcessStateListener mActivityStateListener = new IZuiProcessStateListener.Stub() {
        @Override
        public void onProcessStarted(int srcUid, String srcProcess, int targetUid, String targetProcess, String action, String targetClass) {
            LogUtil.w(TAG, " srcUid: " + srcUid + ", srcProcess: " + srcProcess + ", targetUid: " + targetUid + ", targetProcess: " + targetProcess + ", action: " + action + ", targetClass: " + targetClass);

            // Strip the sub-process suffix to get the package name
            if (!TextUtils.isEmpty(targetProcess)) {
                // A name such as com.example.app:remote becomes com.example.app, and an empty name
                // becomes null, so neither can become the tracked package.
                if (targetProcess.contains(":")) targetProcess = targetProcess.substring(0, targetProcess.indexOf(":"));
            } else {
                targetProcess = null;
            }

            int activityIntent = -1;
            if (action != null){
                // The prefixes are tested in this order. "resume activity" and the others do not
                // begin with "activity", so each reaches its own branch, and any other action
                // keeps -1.
                if (action.startsWith("activity")){
                   activityIntent = ID_START_ACTIVITY;
                } else if (action.startsWith("resume activity")){
                   activityIntent = ID_RESUME_ACTIVITY;
                } else if (action.startsWith("idle activity")){
                   activityIntent = ID_IDLE_ACTIVITY;
                } else if (action.startsWith("restart activity")){
                   activityIntent = ID_RESTART_ACTIVITY;
                }
            }

            // Idle and unrecognised actions leave the tracked package untouched.
            if (targetProcess != null && activityIntent != ID_IDLE_ACTIVITY && activityIntent != -1) {
                // Only a change of package is logged and stored, so repeated resumes of the same
                // app produce one entry.
                if (!targetProcess.equals(mLastTopPkg)) {
                    LogUtil.i(TAG, "Send MSG_APP_STARTING msg : process : " + targetProcess);
                    mLastTopPkg = targetProcess;
                }
            }
        }
    };

    private PerformanceBoost(Context context) {
        mContext = context;
    }

    /**
     * The first caller's context is kept, and later calls return that same instance whatever
     * context they pass.
     */
    public static PerformanceBoost getInstance(Context context) {
        if (mInstance == null)
            mInstance = new PerformanceBoost(context);
        return mInstance;
    }

    /**
     * Returns null until the context overload has created the instance.
     */
    public static PerformanceBoost getInstance() {
        return mInstance;
    }

    public boolean init() {
        synchronized(this) {
            registerActivityListener();
            LogUtil.w(TAG, "Performance Boost Init.");
            // Returns true even when the service is absent or registration throws.
            return true;
        }
    }

    private void registerActivityListener() {
        try {
            // The service handle is looked up once and then reused. If the lookup finds nothing,
            // no listener is registered, and a later init tries the lookup again.
            if (mSecurityService == null) {
                IBinder sc = ServiceManager.getService("zuisecurity");
                if (sc != null)
                    mSecurityService = IZuiSecurityService.Stub.asInterface(sc);
            }
            if (mSecurityService != null) {
                mSecurityService.registerProcessStateListenerWithMask(mActivityStateListener, 0x43);
                LogUtil.w(TAG, "registerProcessStateListenerWithMask OK 0x43");
            }
        } catch (NoSuchMethodError e) {
            // Only this error is logged; any other exception ends registration without a log
            // entry.
            LogUtil.w(TAG, e.getMessage());
        } catch (Exception e) {
        }
    }
}
