/*
 * Reaches hidden activity-manager APIs through reflection to launch IntentSenders on behalf of an
 * activity, inspect and leave split-screen, change a task's windowing mode and remove tasks. The
 * constructor creates an ATMSHideMethodHelper first, then initMethod resolves each reflective
 * handle once. A failed lookup is only printed and leaves its handle null, so later calls depend
 * on those lookups having worked. Split-screen queries get root task info from the ATMS helper,
 * then read the task id or top activity out of the returned objects with cached TaskInfo fields.
 * Task ids below zero count as failure, and public results signal failure with null or -1.
 */
package com.syteza.safecenter.applock.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.IActivityManager;
import android.app.IApplicationThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import com.zenderen.utils.log.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class AMSHideMethodHelper {
    private static final String TAG = "APPLOCK::AMSHideMethodHelper";
    public static final int WINDOWING_MODE_UNDEFINED = 0;
    public static final int WINDOWING_MODE_FULL_SCREEN = 1;
    public static final int WINDOWING_MODE_PINNED = 2;
    public static final int WINDOWING_MODE_SPLIT_SCREEN_PRIMARY = 3;
    public static final int WINDOWING_MODE_SPLIT_SCREEN_SECONDARY = 4;
    /**
     * Sentinel below every mode constant above; startSplitWindowMode rejects any argument less
     * than or equal to it.
     */
    public static final int WINDOWING_MODE_INVALID = -1;

    /**
     * Activity type passed with every root task query made in this class.
     */
    private static final int ACTIVITY_TYPE_UNDEFINED = 0;

    private Context mContext;
    private ActivityManager mActivityManager;
    /**
     * Proxy obtained from ActivityManager.getService(); when that lookup fails it stays null and
     * IntentSender launches are skipped.
     */
    private IActivityManager mActivityManagerInterface = null;
    private Method mGetService = null;
    /**
     * Holds Activity.mMainThread, which is read from an activity and then passed to
     * getApplicationThread to obtain the caller's IApplicationThread.
     */
    private Field mApplicationThreadField;
    private Method mStartActivityAsCallerMethod;
    private Method mGetApplicationThreadMethod;
    private Method mRemoveTask;
    private Method mGetWhitelistToken = null;
    private Method mGetRunningTasks;
    /**
     * Resolves TaskInfo.taskId, the same field as mRunningTaskInfoStackIdField; it is read from
     * the root task infos returned by the ATMS helper.
     */
    private Field mStackInfoStackIdField;
    private Field mStackInfoTopActivityField;
    private Field mRunningTaskInfoStackIdField;
    private ATMSHideMethodHelper mATMSHideMethodHelper;

    public AMSHideMethodHelper(Context context) {
        this.mContext = context;
        mATMSHideMethodHelper = new ATMSHideMethodHelper(context);
        initMethod();
    }

    /**
     * Looks up the hidden framework methods and fields used by this helper via reflection.
     */
    private void initMethod() {
        mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Each block below runs only while its handle is still null, so a handle that resolved
        // once is not looked up again.
        if (mGetService == null) {
            try {
                Class<?> activityManagerClass = Class.forName("android.app.ActivityManager");
                mGetService = activityManagerClass.getDeclaredMethod("getService");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        if (mGetService != null && mActivityManagerInterface == null) {
            try {
                // getService is static, so Method.invoke ignores the ActivityManager passed as
                // receiver; the cast assumes the returned proxy implements IActivityManager.
                mActivityManagerInterface = (IActivityManager) mGetService.invoke(mActivityManager);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        if (mApplicationThreadField == null || mGetApplicationThreadMethod == null) {
            try {
                Class<?> activityClass = Class.forName("android.app.Activity");
                Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                mApplicationThreadField = activityClass.getDeclaredField("mMainThread");
                // mMainThread is not public, so access checks are turned off here before
                // getActivityAT calls get() on it.
                mApplicationThreadField.setAccessible(true);
                mGetApplicationThreadMethod = activityThreadClass.getDeclaredMethod("getApplicationThread");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        if (mGetRunningTasks == null) {
            try {
                Class<?> iActivityManagerClass = Class.forName("android.app.IActivityManager");
                // Resolves getTasks(int maxNum); getTopRunningTaskInfo passes 1 to get only the
                // top task.
                mGetRunningTasks = iActivityManagerClass.getDeclaredMethod("getTasks", int.class);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        if (mStackInfoStackIdField == null) {
            try {
                // RunningTaskInfo extends TaskInfo, so a field taken from TaskInfo can be read
                // from RunningTaskInfo and, as used below, from the objects the ATMS helper
                // returns.
                Class<?> stackInfoClass = Class.forName("android.app.TaskInfo");
                mStackInfoStackIdField = stackInfoClass.getDeclaredField("taskId");
                mStackInfoStackIdField.setAccessible(true);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        if (mStackInfoTopActivityField == null) {
            try {
                Class<?> stackInfoClass = Class.forName("android.app.TaskInfo");
                mStackInfoTopActivityField = stackInfoClass.getDeclaredField("topActivity");
                mStackInfoTopActivityField.setAccessible(true);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        if (mRunningTaskInfoStackIdField == null) {
            try {
                Class<?> runningTaskInfoClass = Class.forName("android.app.TaskInfo");
                mRunningTaskInfoStackIdField = runningTaskInfoClass.getDeclaredField("taskId");
                mRunningTaskInfoStackIdField.setAccessible(true);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        if (mRemoveTask == null) {
            try {
                Class<?> iActivityManagerClass = Class.forName("android.app.IActivityManager");
                // Resolves removeTask(int taskId) on the activity manager interface, for
                // invokeRemoveTask.
                mRemoveTask = iActivityManagerClass.getDeclaredMethod("removeTask", int.class);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the given IntentSender from the activity's application thread, passing the
     * request code through to the activity task manager.
     *
     * @param intentSender The IntentSender to launch.
     */
    public void invokeStartActivityIntentSenderForResult(Activity activty, IntentSender intentSender, IBinder who, String resultWho, int requestCode) {
        // Nothing is launched unless both the activity manager proxy and the activity's
        // application thread were obtained, and the caller gets no signal when either is missing.
        if (mActivityManagerInterface != null) {
            IApplicationThread whoAT = getActivityAT(activty);
            if (whoAT != null) {
                // May be null when the reflective lookup fails; the launch still goes ahead with a
                // null whitelist token.
                IBinder intentSenderWhitelistToken = getIntentSenderWhitelistToken(intentSender);
                // No fill-in intent, resolved type or options are sent, and both flag arguments
                // are 0, so nothing in the sender's intent is filled in or overridden; who and
                // resultWho are passed as the result target.
                invokeStartActivityIntentSender(whoAT,
                        intentSender != null ? intentSender : null,
                        intentSender != null ? intentSenderWhitelistToken : null /* whitelistToken */,
                        null /* fillIn */, null,
                        who,
                        resultWho,
                        requestCode, 0 /* flagsMask */, 0 /* flagsValues */,
                        null /* options */);
            }
        }
    }

    public boolean getSplitScreenMode() {
        // Split-screen is reported purely from whether a primary-mode root task exists.
        Object mDismissPrimary = getRootTaskInfo(WINDOWING_MODE_SPLIT_SCREEN_PRIMARY, ACTIVITY_TYPE_UNDEFINED);
        Object mDismissSecondary = getRootTaskInfo(WINDOWING_MODE_SPLIT_SCREEN_SECONDARY, ACTIVITY_TYPE_UNDEFINED);
        return (mDismissPrimary != null);
    }

    /**
     * Dismisses nothing itself. Once both split roots, the focused root task and the top running
     * task are found and their ids are valid, it writes the focused task id with a timestamp to a
     * system setting. pkgName is only logged.
     */
    public void checkAndDismissForPrimaryStack(String pkgName) {
        int mPrimaryStackId = -1;
        int mSecondaryStackId = -1;
        int mFocusedStackId = -1;

        Object mDismissPrimary = getRootTaskInfo(WINDOWING_MODE_SPLIT_SCREEN_PRIMARY, ACTIVITY_TYPE_UNDEFINED);
        Object mDismissSecondary = getRootTaskInfo(WINDOWING_MODE_SPLIT_SCREEN_SECONDARY, ACTIVITY_TYPE_UNDEFINED);
        Object mFocusedTask = getFocusedRootTaskInfo();

        if (mDismissPrimary == null || mDismissSecondary == null) {
            LogUtil.e(TAG, "return for not in SplitScreenMode");
            return;
        }
        if (mFocusedTask == null) {
            LogUtil.e(TAG, "return for mFocusedTask == null");
            return;
        }
        // Only checked for null here; its id is not used in this method.
        ActivityManager.RunningTaskInfo topRunningTaskInfo = getTopRunningTaskInfo();
        if (topRunningTaskInfo == null){
            LogUtil.e(TAG, "return for could not get Top RunningTaskInfo");
            return;
        }
        // An IllegalAccessException leaves the ids at -1, which the range check below turns into
        // an early return.
        try {
            mPrimaryStackId = mStackInfoStackIdField.getInt(mDismissPrimary);
            mSecondaryStackId = mStackInfoStackIdField.getInt(mDismissSecondary);
            mFocusedStackId = mStackInfoStackIdField.getInt(mFocusedTask);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        LogUtil.e(TAG, " primaryTaskId = " + mPrimaryStackId + " secondTaskId = " + mSecondaryStackId
                + " focusedTaskId = " + mFocusedStackId);
        if (mPrimaryStackId < 0 || mSecondaryStackId < 0 || mFocusedStackId < 0){
            LogUtil.e(TAG, "return for could not get valid StackId");
            return;
        }
        LogUtil.d(TAG, "Prepare to call setmDismissSplitScreenMode");
        LogUtil.d(TAG, "checkAndDismissForPrimaryStack pkgName:" + pkgName);
        //dismiss focused task in split screen
        String value = System.currentTimeMillis() + "," + mFocusedStackId;
        // Writing Settings.System needs the WRITE_SETTINGS permission, and a SecurityException
        // from it is not caught here.
        Settings.System.putString(mContext.getContentResolver(), "exit_split_for_cancel_lock_app",
                value);

    }

    /**
     * Returns the top activity of the split-screen primary root task, or null when there is no
     * such root task or the field read fails.
     */
    public ComponentName getSplitScreenPrimaryInfo() {
        Object mDismissPrimary = getRootTaskInfo(WINDOWING_MODE_SPLIT_SCREEN_PRIMARY, ACTIVITY_TYPE_UNDEFINED);
        ComponentName componentName = null;
        if (mDismissPrimary != null) {
            try {
                componentName = (ComponentName)mStackInfoTopActivityField.get(mDismissPrimary);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return componentName;
    }

    /**
     * Same as getSplitScreenPrimaryInfo, but for the secondary root task.
     */
    public ComponentName getSplitScreenSecondaryInfo() {
        Object mDismissSecondary = getRootTaskInfo(WINDOWING_MODE_SPLIT_SCREEN_SECONDARY, ACTIVITY_TYPE_UNDEFINED);
        ComponentName componentName = null;
        if (mDismissSecondary != null) {
            try {
                componentName = (ComponentName)mStackInfoTopActivityField.get(mDismissSecondary);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return componentName;
    }

    /**
     * Returns -1 when either split root or the top task cannot be resolved. Otherwise it calls
     * setmDismissSplitScreenMode with true when the top running task is the primary root. For
     * example, primary 12, secondary 15 and top 12 give true and return 3; top 15 gives false and
     * returns 4.
     */
    public int dismissSplitScreenMode(){
        int mPrimaryStackId = -1;
        int mSecondaryStackId = -1;
        int mTopTaskInfoStackId = -1;

        Object mDismissPrimary = getRootTaskInfo(WINDOWING_MODE_SPLIT_SCREEN_PRIMARY, ACTIVITY_TYPE_UNDEFINED);
        Object mDismissSecondary = getRootTaskInfo(WINDOWING_MODE_SPLIT_SCREEN_SECONDARY, ACTIVITY_TYPE_UNDEFINED);
        if (mDismissPrimary == null || mDismissSecondary == null){
            LogUtil.e(TAG, "return for not in SplitScreenMode");
            return -1;
        }
        ActivityManager.RunningTaskInfo topRunningTaskInfo = getTopRunningTaskInfo();
        if (topRunningTaskInfo == null){
            LogUtil.e(TAG, "return for could not get Top RunningTaskInfo");
            return -1;
        }
        try {
            mPrimaryStackId = mStackInfoStackIdField.getInt(mDismissPrimary);
            mSecondaryStackId = mStackInfoStackIdField.getInt(mDismissSecondary);
            // Read through TaskInfo.taskId, the same field used for the root task ids, so the ids
            // can be compared directly.
            mTopTaskInfoStackId = mRunningTaskInfoStackIdField.getInt(topRunningTaskInfo);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        LogUtil.e(TAG, " primaryStackId = " + mPrimaryStackId + " secondStackId = " + mSecondaryStackId
                + " topTaskInfoStackId = " + mTopTaskInfoStackId);
        if (mPrimaryStackId < 0 || mSecondaryStackId < 0 || mTopTaskInfoStackId < 0){
            LogUtil.e(TAG, "return for could not get valid StackId");
            return -1;
        }
        // Any top task that is not the primary root, including the secondary root itself, takes
        // the secondary branch.
        if (mPrimaryStackId == mTopTaskInfoStackId) {
            setmDismissSplitScreenMode(true);
            return WINDOWING_MODE_SPLIT_SCREEN_PRIMARY;
        } else {
            setmDismissSplitScreenMode(false);
            return WINDOWING_MODE_SPLIT_SCREEN_SECONDARY;
        }
    }

    /**
     * Moves the current top task into the given windowing mode without bringing it to top. Modes
     * at or below WINDOWING_MODE_INVALID are rejected, but any other value,
     * WINDOWING_MODE_UNDEFINED included, is passed to the ATMS helper.
     */
    public void startSplitWindowMode(int splitWindowMode) {
        int mTopTaskInfoStackId = -1;
        if (splitWindowMode <= WINDOWING_MODE_INVALID){
            LogUtil.e(TAG, "return for invalid window mode！");
            return;
        }
        ActivityManager.RunningTaskInfo topRunningTaskInfo = getTopRunningTaskInfo();
        if (topRunningTaskInfo == null){
            LogUtil.e(TAG, "return for could not get Top RunningTaskInfo");
            return;
        }
        try {
            // The reflectively read id only gates validity; the call below uses the public
            // RunningTaskInfo.id.
            mTopTaskInfoStackId = mRunningTaskInfoStackIdField.getInt(topRunningTaskInfo);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (mTopTaskInfoStackId < 0){
            LogUtil.e(TAG, "return for could not get valid Top RunningTaskInfo");
            return;
        }
        LogUtil.e(TAG, " topTaskInfoStackId = " + mTopTaskInfoStackId
                + " topTaskInfo.id = " + topRunningTaskInfo.id);
        setTaskWindowingMode(topRunningTaskInfo.id, splitWindowMode, false);
    }

    private void invokeStartActivityIntentSender(IApplicationThread caller, IntentSender target,
                                                 IBinder whitelistToken, Intent fillInIntent, String resolvedType,
                                                 IBinder resultTo, String resultWho, int requestCode,
                                                 int flagsMask, int flagsValues, Bundle options) {
        mATMSHideMethodHelper.invokeStartActivityIntentSender(caller, target, whitelistToken,
                fillInIntent, resolvedType, resultTo, resultWho, requestCode, flagsMask,
                flagsValues, options);
    }

    /**
     * Looks the method up on first use and caches it; returns null for a null sender or for any
     * lookup or invocation failure.
     */
    private IBinder getIntentSenderWhitelistToken(IntentSender intentSender) {
        if (intentSender == null) {
            return null;
        }
        try {
            if (mGetWhitelistToken == null) {
                Class<?> intentSenderClass = Class.forName("android.content.IntentSender");
                mGetWhitelistToken = intentSenderClass.getDeclaredMethod("getWhitelistToken");
            }
            return (IBinder) mGetWhitelistToken.invoke(intentSender);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Depends on mApplicationThreadField and mGetApplicationThreadMethod as resolved by
     * initMethod; returns null when the reflective read or call throws an access or invocation
     * error.
     */
    private IApplicationThread getActivityAT(Activity activity) {
        IApplicationThread whoAT = null;
        try {
            Object mainThread = mApplicationThreadField.get(activity);
            whoAT = (IApplicationThread) mGetApplicationThreadMethod.invoke(mainThread);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return whoAT;
    }

    private boolean invokeStartActivityAsCaller(Intent intent) {
        if (mStartActivityAsCallerMethod == null) {
            try {
                Class<?> activityClass = Class.forName("android.app.Activity");
                mStartActivityAsCallerMethod = activityClass.getDeclaredMethod("startActivityAsCaller", Intent.class,
                        Bundle.class, boolean.class, int.class);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        if (mStartActivityAsCallerMethod != null) {
            try {
                mStartActivityAsCallerMethod.invoke(this, intent, null, false, 0);
                return true;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Calls removeTask(taskId) on the activity manager proxy; its return value is discarded and
     * failures are only printed.
     */
    public void invokeRemoveTask(int taskId) {
        try {
            mRemoveTask.invoke(mActivityManagerInterface, taskId);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private void setTaskWindowingMode(int taskId, int windowingMode, boolean toTop){
        mATMSHideMethodHelper.setTaskWindowingMode(taskId, windowingMode, toTop);
    }

    private void setmDismissSplitScreenMode(boolean dismiss){
        mATMSHideMethodHelper.setmDismissSplitScreenMode(dismiss);
    }

    private Object getStackInfo(int windowingMode, int activityType){
        return mATMSHideMethodHelper.getStackInfo(windowingMode,activityType);
    }

    private Object getRootTaskInfo(int windowingMode, int activityType){
        return mATMSHideMethodHelper.getRootTaskInfo(windowingMode,activityType);
    }

    private Object getFocusedRootTaskInfo(){
        return mATMSHideMethodHelper.getFocusedRootTaskInfo();
    }

    /**
     * Requests at most one task, so a non-empty list holds the top task; returns null for an empty
     * list or a reflective access or invocation failure.
     */
    public ActivityManager.RunningTaskInfo getTopRunningTaskInfo() {
        try {
            List<ActivityManager.RunningTaskInfo> runningTasks =
                    (List<ActivityManager.RunningTaskInfo>) mGetRunningTasks.invoke(mActivityManagerInterface, 1);
            if (runningTasks.size() > 0){
                return runningTasks.get(0);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }
}
