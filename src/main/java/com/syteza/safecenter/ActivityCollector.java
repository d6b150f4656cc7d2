/*
 * Tracks every activity the application creates, through lifecycle callbacks that initCollector
 * registers, and keeps them in a list so finishOther can close them all. When certain feature
 * screens open while their red dot is showing, it stores a viewed flag with the current time and
 * sends a local health rescan broadcast. When the first tracked activity on a non-pad device is
 * one of six listed screens, it asks the application to show its protocol dialog. Tracking starts
 * only after initCollector runs.
 */
package com.syteza.safecenter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lenovo.fmsafe.cleanmanager.activity.DeepCleanActivity;
import com.lenovo.fmsafe.cleanmanager.activity.FmCleanMainActivity;
import com.lenovo.fmsafe.cleanmanager.activity.FmDeepCleanActivity;
import com.lenovo.fmsafe.cleanmanager.activity.SpaceCleanActivity;
import com.lenovo.performance.autorun.activitys.AutoRunMainActivity;
import com.lenovo.performancecenter.performance.MemoryAccelerationActivity;
import com.lenovo.safecenter.SafeCenterApplication;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.SafeCenterSharedPrefs;
import com.zenderen.utils.ui.ActivityUtil;
import com.syteza.safecenter.ui.PhoneMainActivity;

import java.util.LinkedList;

public class ActivityCollector {

    private static final String TAG = "ActivityCollector";

    public static final String EXTRA_SOURCE = "extra_source";

    /**
     * volatile for the double-checked locking in getInstance.
     */
    private volatile static ActivityCollector collector;

    /**
     * Public and mutable, held in creation order; entries leave only in onActivityDestroyed or
     * when a caller edits the list.
     */
    public LinkedList<Activity> activities = new LinkedList<>();

    private SafeCenterApplication mSafeCenterApplication;

    private ActivityCollector() {
    }

    public static ActivityCollector getInstance() {
        if (collector == null) {
            synchronized (ActivityCollector.class) {
                if (collector == null) {
                    collector = new ActivityCollector();
                }
            }
        }
        return collector;
    }

    /**
     * Keeps the application for the red-dot agent and the protocol dialog; each call registers one
     * more callback object.
     */
    public void initCollector(SafeCenterApplication safeCenterApplication) {
        mSafeCenterApplication = safeCenterApplication;
        safeCenterApplication.registerActivityLifecycleCallbacks(new MonitorAppActiviesStatus());
    }


    private class MonitorAppActiviesStatus implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            try {
                // Everything below is inside one try: if any step throws, the exception is printed
                // and the activity is not added to the list.
                Intent intent = activity.getIntent();
                String sourceActName = intent.getStringExtra(EXTRA_SOURCE);
                LogUtil.d(TAG, "onActivityCreated activity = " + activity.getClass().getSimpleName() + ", source activity = " + sourceActName);
                //判断进入的具体模块，记录对应红点已查看
                if (activity instanceof MemoryAccelerationActivity) {
                    if (mSafeCenterApplication.getTransactionControllerOrCreate().getRedPotAgent().isShowAccelerateRedPot) {
                        LogUtil.d(TAG, "onActivityCreated isEnterMemory_redpot");
                        SafeCenterSharedPrefs.putBooleanValue(activity, "isEnterMemory_redpot",
                                true);
                        SafeCenterSharedPrefs.putLongValue(activity, "prompt_memory_beyond_time",
                                System.currentTimeMillis());
                        // A local broadcast, so only receivers registered with
                        // LocalBroadcastManager in this process get the rescan request.
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.syteza.safecenter.health_rescan"));
                    }
                } else if (activity instanceof DeepCleanActivity) {
                    if (mSafeCenterApplication.getTransactionControllerOrCreate().getRedPotAgent().isShowDiskCleanRedPot) {
                        LogUtil.d(TAG, "onActivityCreated isEnterMemory_redpot");
                        SafeCenterSharedPrefs.putBooleanValue(activity, "isEnterStorageSpace_redpot",
                                true);
                        SafeCenterSharedPrefs.putLongValue(activity, "prompt_space_beyond_time",
                                System.currentTimeMillis());
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.syteza.safecenter.health_rescan"));
                    }
                } else if (activity instanceof AutoRunMainActivity) {
                    if (mSafeCenterApplication.getTransactionControllerOrCreate().getRedPotAgent().isShowAutoRunRedPot) {
                        LogUtil.d(TAG, "onActivityCreated isEnterAutoRunSlient_redpot");
                        SafeCenterSharedPrefs.putBooleanValue(activity,
                                "isEnterAutoRunSlient_redpot", true);
                        SafeCenterSharedPrefs.putLongValue(activity,
                                "prompt_autorunslientstartapp_count_beyond10_time",
                                System.currentTimeMillis());
                        SafeCenterSharedPrefs.putBooleanValue(activity, "isEnterAutoRun_redpot", true);
                        SafeCenterSharedPrefs.putLongValue(activity,
                                "prompt_autorunapp_count_beyond_time", System.currentTimeMillis());
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.syteza.safecenter.health_rescan"));
                    }
                }
                if(activities==null) activities = new LinkedList<>();
                Class cls = activity.getClass();
                String clsName = cls.getName();
                // An empty list means this is the only live tracked activity, so the dialog is
                // offered when the app is entered through any of the six screens; pad devices
                // never get it here.
                if (activities.size()==0 && !ActivityUtil.isPadDevice()
                        && (TextUtils.equals(clsName,FmCleanMainActivity.class.getName()) || TextUtils.equals(clsName,MemoryAccelerationActivity.class.getName())
                        || TextUtils.equals(clsName,PhoneMainActivity.class.getName()) || TextUtils.equals(clsName,FmDeepCleanActivity.class.getName())
                        || TextUtils.equals(clsName,SpaceCleanActivity.class.getName()) || TextUtils.equals(clsName,AutoRunMainActivity.class.getName()))){
                    mSafeCenterApplication.showProtocolDialog(activity);
                }
                // Added after the dialog check, so the size test sees the list without this
                // activity.
                activities.add(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            LogUtil.d(TAG, "onActivityDestroyed " + activity.getClass().getSimpleName());
            // Removing an activity that was never added, for example after the try failed, just
            // returns false.
            activities.remove(activity);
        }
    }


    /**
     * finish only asks each activity to close, so entries leave the list later through
     * onActivityDestroyed rather than during this loop.
     */
    public void finishOther() {
        if (activities != null) {
            for (Activity activity : activities) {
                activity.finish();
            }
        }
    }

}
