/*
 * Singleton that registers itself with the RunningProcessStateMonitor singleton when it is
 * created, so it receives foreground, background and exit events keyed by uid. Its handlers only
 * log the event along with the package name last given to setPackage.
 */
package com.syteza.safecenter.applock.utils;

import android.app.IZuiSecurityService;
import android.app.ULockAppInfo;
import android.content.Context;
import android.os.RemoteException;
import android.provider.Settings;

import com.zenderen.utils.log.LogUtil;

public class AppLockRunningProcessStateController implements RunningProcessStateMonitor.OnPackageStateChangeListener{
    private static final String TAG = "AppLockRunningProcessStateController";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile AppLockRunningProcessStateController mInstance;
    private Context mContext;
    private String mPackageName;
    private RunningProcessStateMonitor mRunningProcessStateMonitor;
    private IZuiSecurityService mService;

    /**
     * The first caller's context is kept for the life of the singleton; contexts passed on later
     * calls are ignored.
     */
    public static AppLockRunningProcessStateController getInstance(Context context) {
        if (mInstance == null) {
            synchronized (AppLockRunningProcessStateController.class) {
                if (mInstance == null) {
                    mInstance = new AppLockRunningProcessStateController(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Because this runs only inside the getInstance lock, listener registration happens once.
     */
    private AppLockRunningProcessStateController(Context context){
        mContext = context;
        mRunningProcessStateMonitor = RunningProcessStateMonitor.getInstance(mContext);
        mRunningProcessStateMonitor.addPackageStateListener(this);
    }

    /**
     * Stored only for the callback log messages; it is not matched against the uid those callbacks
     * receive.
     */
    public void setPackage(String packageName){
        mPackageName = packageName;
    }

    @Override
    public void onPackageEnterBackground(int uid) {
        LogUtil.d(TAG,"onPackageEnterBackground is called " + "mPackageName = " + mPackageName + ",," + "uid = " + uid);
    }

    @Override
    public void onPackageEnterForeground(int uid) {
        LogUtil.d(TAG,"onPackageEnterForeground is called " + "mPackageName = " + mPackageName + ",," + "uid = " + uid);
    }

    @Override
    public void onPackageExit(int uid) {
        LogUtil.d(TAG,"onPackageExit is called " + "mPackageName = " + mPackageName + ",," + "uid = " + uid);
    }

    private void resetUnLockFlag() {
        LogUtil.d(TAG,"resetUnLockFlag is called");
        StringBuffer buffer = new StringBuffer(mPackageName).append("_is_unlocked");
        try {
            if (mService == null) {
                mService = ZuiSecurityServiceHelper.getISecurityService();
            }
            if (mService.isProtectedApp(new ULockAppInfo(mPackageName, 0))) {
                LogUtil.d(TAG,"resetUnLockFlag update system data");
                Settings.System.putInt(mContext.getContentResolver(), buffer.toString(), 0);
            }
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }
}
