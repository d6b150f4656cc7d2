/*
 * Reaches the hidden activity-task-manager binder by reflection once, in the constructor, and
 * sends every public call through invoke, which picks a method of that service object by name and
 * argument count alone. Each wrapper passes its arguments straight through. Results come back as
 * plain Object. A missing service, a method that can't be found and a call that throws all give
 * null, the last two with a log line, so callers must check for null before using a result.
 */
package com.syteza.safecenter.applock.utils;

import android.app.IApplicationThread;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.IBinder;

import com.zenderen.utils.log.LogUtil;

import java.lang.reflect.Method;

/**
 * Hidden activity-task-manager calls (IActivityTaskManager from ActivityTaskManager.getService()),
 * reached by reflection as AMSHideMethodHelper reaches the activity manager. A method the running
 * framework lacks is logged and gives null.
 */
public class ATMSHideMethodHelper {
    private static final String TAG = "ATMSHideMethodHelper";
    private final Context mContext;
    /**
     * Stays null when the reflection in the constructor fails; invoke then returns null at once
     * for every call, without logging.
     */
    private Object mService;

    public ATMSHideMethodHelper(Context context) {
        mContext = context;
        try {
            Class<?> atm = Class.forName("android.app.ActivityTaskManager");
            Method getService = atm.getDeclaredMethod("getService");
            // getService is a static hidden method, so it is made accessible and then invoked with
            // a null receiver.
            getService.setAccessible(true);
            mService = getService.invoke(null);
        } catch (Exception e) {
            LogUtil.w(TAG, "no activity task manager: " + e);
        }
    }

    private Object invoke(String name, Object... args) {
        if (mService == null) {
            return null;
        }
        // Matching looks at the name and the parameter count only, not the types, so the first
        // overload with the right count in getMethods order is called; if its types don't fit,
        // invoke throws, and the catch below logs it as failed.
        for (Method m : mService.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                try {
                    // Primitive ints and booleans arrive boxed in args, and reflection unboxes
                    // them for the target method.
                    return m.invoke(mService, args);
                } catch (Exception e) {
                    LogUtil.w(TAG, name + " failed: " + e);
                    return null;
                }
            }
        }
        LogUtil.w(TAG, name + " not available");
        return null;
    }

    public void invokeStartActivityIntentSender(IApplicationThread caller, IntentSender target,
                                                IBinder whitelistToken, Intent fillInIntent, String resolvedType,
                                                IBinder resultTo, String resultWho, int requestCode,
                                                int flagsMask, int flagsValues, Bundle options) {
        // The service takes the IIntentSender behind the IntentSender, so getTarget unwraps it; a
        // null target is passed on as null.
        invoke("startActivityIntentSender", caller, target == null ? null : target.getTarget(), whitelistToken,
                fillInIntent, resolvedType, resultTo, resultWho, requestCode, flagsMask, flagsValues, options);
    }

    public void setTaskWindowingMode(int taskId, int windowingMode, boolean toTop) {
        invoke("setTaskWindowingMode", taskId, windowingMode, toTop);
    }

    public void setmDismissSplitScreenMode(boolean dismiss) {
        invoke("setDismissSplitScreenMode", dismiss);
    }

    public Object getStackInfo(int windowingMode, int activityType) {
        return invoke("getStackInfo", windowingMode, activityType);
    }

    public Object getRootTaskInfo(int windowingMode, int activityType) {
        return invoke("getRootTaskInfo", windowingMode, activityType);
    }

    public Object getFocusedRootTaskInfo() {
        return invoke("getFocusedRootTaskInfo");
    }
}
