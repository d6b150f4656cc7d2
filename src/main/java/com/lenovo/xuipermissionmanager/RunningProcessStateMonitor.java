/*
 * Turns uid importance changes reported by ActivityManager into three events: exit, background and
 * foreground. Each event goes out to the registered listeners in registration order. getInstance
 * gives a lazily created shared instance, and building an instance registers one system importance
 * listener. Listeners are kept in a plain list, added without duplicates and removed by equality.
 */
package com.lenovo.xuipermissionmanager;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class RunningProcessStateMonitor {
    private static final String TAG = "RunningProcessStateMonitor";

    private List<OnPackageStateChangeListener> mPackageStateChangeListener = new ArrayList<>();

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile RunningProcessStateMonitor mInstance;

    private Context mContext;

    /**
     * The constructor is public, so each direct construction registers one more importance
     * listener besides the shared instance's.
     */
    public RunningProcessStateMonitor(Context context) {
        mContext = context.getApplicationContext();
        initListener();
    }

    public static RunningProcessStateMonitor getInstance(Context context) {
        if (mInstance == null) {
            synchronized (RunningProcessStateMonitor.class) {
                if (mInstance == null) {
                    mInstance = new RunningProcessStateMonitor(context);
                }
            }
        }
        return mInstance;
    }

    public void addPackageStateListener(OnPackageStateChangeListener callback) {
        if (mPackageStateChangeListener.contains(callback)) {
            LogUtil.d(TAG, "addPackageStateListener this listener has been added before " + callback);
        } else {
            mPackageStateChangeListener.add(callback);
        }
    }

    public void removePackageStateListener(OnPackageStateChangeListener callback) {
        if (mPackageStateChangeListener.contains(callback)) {
            mPackageStateChangeListener.remove(callback);
        } else {
            LogUtil.d(TAG, "removePackageStateListener this listener has not been added before " + callback);
        }
    }

    public interface OnPackageStateChangeListener {

        void onPackageEnterBackground(int uid);

        void onPackageEnterForeground(int uid);

        void onPackageExit(int uid);
    }

    /**
     * The system reports a uid when its importance crosses IMPORTANCE_PERCEPTIBLE (230). GONE
     * (1000) publishes exit, 400 and above publishes background, 230 to 399 also publishes
     * background, and anything below 230 publishes foreground. Example: 300 is not GONE, is below
     * 400 and at least 230, so it publishes background; 200 publishes foreground.
     */
    private void initListener() {
        ActivityManager am =
                (ActivityManager) mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        am.addOnUidImportanceListener(new ActivityManager.OnUidImportanceListener() {
            @Override
            public void onUidImportance(final int uid, final int importance) {
                LogUtil.d(TAG, "onUidImportance uid = " + uid + " importance= " + importance);
                if (importance == RunningAppProcessInfo.IMPORTANCE_GONE) {
                    publishPackageExit(uid);
                } else if (importance >= RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    publishPackageEnterBackground(uid);
                } else if (importance >= RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE) {
                    publishPackageEnterBackground(uid);
                } else {
                    publishPackageEnterForeground(uid);
                }
            }
        }, RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE);
    }

    private void publishPackageEnterBackground(int uid) {
        LogUtil.d(TAG, "publishPackageEnterBackground uid = " + uid);
        // Listeners are called synchronously on the importance callback's thread, one after
        // another; if one throws, the rest are not called.
        for (OnPackageStateChangeListener callback : mPackageStateChangeListener) {
            callback.onPackageEnterBackground(uid);
        }
    }

    private void publishPackageEnterForeground(int uid) {
        LogUtil.d(TAG, "publishPackageEnterForeground uid = " + uid);
        for (OnPackageStateChangeListener callback : mPackageStateChangeListener) {
            callback.onPackageEnterForeground(uid);
        }
    }

    private void publishPackageExit(int uid) {
        LogUtil.d(TAG, "publishPackageExit uid = " + uid);
        for (OnPackageStateChangeListener callback : mPackageStateChangeListener) {
            callback.onPackageExit(uid);
        }
    }

}
