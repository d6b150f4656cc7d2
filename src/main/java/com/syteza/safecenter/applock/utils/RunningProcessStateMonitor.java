/*
 * Turns the activity manager's uid importance reports into three events, foreground, background
 * and exit, and passes each one to every registered listener in registration order. The
 * constructor registers one OnUidImportanceListener with IMPORTANCE_PERCEPTIBLE as the cut point.
 * getInstance guards creation of a shared instance with double-checked locking. Listeners are kept
 * in a plain list that refuses duplicates.
 */
package com.syteza.safecenter.applock.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RunningProcessStateMonitor {
    private static final String TAG = "RunningProcessStateMonitor";
    private Context mContext;
    private static volatile RunningProcessStateMonitor mInstance;
    /**
     * Plain ArrayList: adding or removing while a publish loop iterates, including from inside a
     * callback, makes the fail-fast iterator throw ConcurrentModificationException.
     */
    private List<OnPackageStateChangeListener> mPackageStateChangeListener = new ArrayList<>();

    /**
     * Callbacks carry only the uid; mapping it to a package is up to the listener.
     */
    public interface OnPackageStateChangeListener {
        void onPackageEnterBackground(int uid);
        void onPackageEnterForeground(int uid);
        void onPackageExit(int uid);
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

    /**
     * Each construction, whether through getInstance or directly, registers another importance
     * listener with the activity manager.
     */
    public RunningProcessStateMonitor(Context context) {
        mContext = context;
        initListener();
    }

    public void addPackageStateListener(OnPackageStateChangeListener listener){
        // contains uses equals, so a listener equal to one already present is refused and logged
        // instead of being notified twice.
        if (mPackageStateChangeListener.contains(listener)) {
            LogUtil.d(TAG,"addPackageStateListener this listener has been added before " + listener);
        } else {
            mPackageStateChangeListener.add(listener);
        }
    }

    public void removePackageStateListener(OnPackageStateChangeListener listener){
        if (mPackageStateChangeListener.contains(listener)) {
            mPackageStateChangeListener.remove(listener);
        } else {
            LogUtil.d(TAG,"removePackageStateListener this listener has not been added before " + listener);
        }
    }

    private void initListener(){
        ActivityManager mActivityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // This system API requires the PACKAGE_USAGE_STATS permission; reports arrive when a uid's
        // importance crosses the IMPORTANCE_PERCEPTIBLE cut point given below.
        mActivityManager.addOnUidImportanceListener(new ActivityManager.OnUidImportanceListener() {
            @Override
            public void onUidImportance(int uid, int importance) {
                LogUtil.d(TAG,"onUidImportance uid = " + uid + " importance= " + importance);
                // Order matters: IMPORTANCE_GONE (1000) is numerically above IMPORTANCE_CACHED
                // (400), so it must be tested first or exits would be reported as background. For
                // example, 1000 gives exit, 400 or 230 gives background, and 125 or 200 gives
                // foreground.
                if (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_GONE){
                    publishPackageExit(uid);
                } else if (importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED) {
                    //cached
                    publishPackageEnterBackground(uid);
                } else if (importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE) {
                    //perceptible, service or top sleeping, not cached yet
                    publishPackageEnterBackground(uid);
                } else {
                    //foreground or visible
                    publishPackageEnterForeground(uid);
                }
            }
        }, ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE);
    }

    /**
     * Listeners are called synchronously in list order, and an exception thrown by one stops the
     * remaining listeners from being notified.
     */
    private void publishPackageEnterBackground(int uid){
        LogUtil.d(TAG,"publishPackageEnterBackground uid = " + uid);
        Iterator iterator = mPackageStateChangeListener.iterator();
        while (iterator.hasNext()){
            OnPackageStateChangeListener listener = (OnPackageStateChangeListener) iterator.next();
            listener.onPackageEnterBackground(uid);
        }
    }

    private void publishPackageEnterForeground(int uid){
        LogUtil.d(TAG,"publishPackageEnterForeground uid = " + uid);
        Iterator iterator = mPackageStateChangeListener.iterator();
        while (iterator.hasNext()){
            OnPackageStateChangeListener listener = (OnPackageStateChangeListener) iterator.next();
            listener.onPackageEnterForeground(uid);
        }
    }

    private void publishPackageExit(int uid){
        LogUtil.d(TAG,"publishPackageExit uid = " + uid);
        Iterator iterator = mPackageStateChangeListener.iterator();
        while (iterator.hasNext()){
            OnPackageStateChangeListener listener = (OnPackageStateChangeListener) iterator.next();
            listener.onPackageExit(uid);
        }
    }
}
