/*
 * Health-check item that counts background app processes and the memory they use, through static
 * methods found by reflection, and can kill those processes. scan runs the lookup on a one-thread
 * executor with an 80-second limit. It turns the process count into a score, deducts that score
 * and reports view type 3. optimiza repeats the lookup, clears processes when the count is
 * positive, then marks the result fixed and adds the score back. onCancel cancels whichever lookup
 * is pending. The manager can be null (single-argument constructor), so every manager call is
 * guarded.
 */
package com.lenovo.safecenter.lib.HealthCheck.item;

import android.content.Context;
import android.text.format.Formatter;

import com.lenovo.safecenter.lib.HealthCheck.controllor.HealthManager;
import com.lenovo.safecenter.lib.HealthCheck.model.BaseHealthCheck;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthItemResult;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthKey;
import com.zenderen.utils.log.LogUtil;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class HealthRunningAppProcess extends BaseHealthCheck {
    /**
     * Set only by scan; optimiza reads it, not its own fresh lookup, to choose between view type 4
     * and view type 5.
     */
    private long mNumKilledAppProcess = 0;
    /**
     * Static, so shared by every instance. It is written by scan and added back by optimiza, which
     * restores exactly what scan deducted.
     */
    private static int mRunningAppScore;
    private String mUsedMemoryByRunningApp = null;
    private static final String KEY_CLEAN_RUNNINGAPP_TIME = "cleanRunningappTime";
    private static final String TAG = "HealthCheck-RunningApp";
    private static final String REFLECT_CLASS = "com.lenovo.performance.external_interface.AccelerateInterface";
    /**
     * The executor, task and future are replaced on each scan or optimiza call; onCancel acts on
     * whichever future is current.
     */
    private ExecutorService exec = null;
    private Callable<Object> call = null;
    private Future<Object> future = null;

    // mHealthManager is used to update UI; this constructor leaves it null
    public HealthRunningAppProcess(Context context) {
        this.mContext = context;
        this.mKey = HealthKey.KEY_SCAN_RUNNING_APP_PROCESS;
        this.isRootItem = false;
        mHealthManager = null;
    }

    public HealthRunningAppProcess(Context context, HealthManager manager) {
        this.mContext = context;
        this.mKey = HealthKey.KEY_SCAN_RUNNING_APP_PROCESS;
        this.isRootItem = false;
        this.mHealthManager = manager;
    }

    @Override
    public HealthItemResult getResult() {
        // Unlike the sibling items this returns the stored result, which is null before a
        // completed scan or after clear.
        return result;
    }

    @Override
    public void clear() {
        result = null;
    }

    @Override
    public void click() {
        // do nothing as long as this function is not overided
    }

    @Override
    public void optimiza() {
        refreshTitle(mKey, null, null, mHealthManager);   
        // A new single-thread pool is made per call and shut down on every exit path, the success
        // path included.
        exec = Executors.newFixedThreadPool(1);
        call = new Callable<Object>() {
            public Object call() throws Exception {
            	LogUtil.d(TAG, "get Running App time start = " + System.currentTimeMillis());
            	long[] rInfo = getHistoryRunningAppInfo(mContext);
            	LogUtil.d(TAG, "get Running App time end = " + System.currentTimeMillis());
                    // Index 0 is the process count; the failure fallback {0, 0} skips clearing.
                    if (rInfo[0] > 0) {
                    	LogUtil.d(TAG, "clear Running App time start = " + System.currentTimeMillis());
                        clearAllRunningApp(mContext);
                        LogUtil.d(TAG, "clear Running App time end = " + System.currentTimeMillis());
                    } 
                return rInfo;
            }
        };
        future = exec.submit(call);
        long[] rInfo = null;
        try {
        	// Blocks the caller for up to 80 * 1000 = 80000 ms while the worker thread runs.
        	rInfo = (long[]) future.get(80 * 1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        	LogUtil.d(TAG, "Interrupted");
            exec.shutdownNow();
            return;
        } catch (ExecutionException e) {
        	LogUtil.e(TAG, e.getMessage(), e);
            exec.shutdownNow();
            return;
        } catch (TimeoutException e) {
        	exec.shutdownNow();
        	LogUtil.d(TAG,"HealthRunningAppProcess scan TimeoutException...");
            return;
        } catch (CancellationException e) {
            LogUtil.d(TAG, "cancel!");
            exec.shutdownNow();
            return;
        }
        exec.shutdownNow();
        // Index 1 is a byte count, which Formatter.formatFileSize turns into readable text for the
        // result.
        mUsedMemoryByRunningApp = Formatter.formatFileSize(mContext, rInfo[1]);
        LogUtil.d(TAG, "AppProcess=" + mNumKilledAppProcess);

        if (result != null) {
            // A negative count fits neither branch; the result is then re-sent unchanged.
            if (mNumKilledAppProcess > 0) {
                result.setCount1((int) mNumKilledAppProcess);
                result.setDataFormate(mUsedMemoryByRunningApp);
                result.setViewType(4);
                result.setWeight(7);
                if (mHealthManager != null) {
                    mHealthManager
                    .onScoreChanged(mRunningAppScore);
                }
            } else if(mNumKilledAppProcess == 0){
            	result.setCount1((int) mNumKilledAppProcess);
            	result.setDataFormate(mUsedMemoryByRunningApp);
                result.setViewType(5);
                result.setWeight(9);
                if (mHealthManager != null) {
                    mHealthManager
                    .onScoreChanged(mRunningAppScore);
                }
            }
            if (mHealthManager != null) {
                mHealthManager.onResult(result);
            }
        }
        // 记录本次清理时间
        mContext.getSharedPreferences("Optimization",
    			Context.MODE_PRIVATE).edit().putLong(
    					KEY_CLEAN_RUNNINGAPP_TIME,
    					System.currentTimeMillis()).commit();
    	
       
    }

    @Override
    public void scan() {
    	 // Same executor, timeout and failure handling as optimiza, but the task only reads and
    	 // never clears.
    	 exec = Executors.newFixedThreadPool(1);
         call = new Callable<Object>() {
             public Object call() throws Exception {
             	LogUtil.d(TAG, "get Running App time start = " + System.currentTimeMillis());
             	long[] rInfo = getHistoryRunningAppInfo(mContext);
             	LogUtil.d(TAG, "get Running App time end = " + System.currentTimeMillis());
                     return rInfo;
             }
         };
         future = exec.submit(call);
         long[] rInfo = null;
         try {
         	rInfo = (long[]) future.get(80 * 1000, TimeUnit.MILLISECONDS);
         } catch (InterruptedException e) {
         	// On any failure scan returns without sending a result or calling onProgressToNext.
         	LogUtil.d(TAG, "Interrupted");
             exec.shutdownNow();
             return;
         } catch (ExecutionException e) {
         	LogUtil.e(TAG, e.getMessage(), e);
             exec.shutdownNow();
             return;
         } catch (TimeoutException e) {
         	exec.shutdownNow();
         	LogUtil.d(TAG,"HealthRunningAppProcess scan TimeoutException...");
             return;
         } catch (CancellationException e) {
             LogUtil.d(TAG, "cancel!");
             exec.shutdownNow();
             return;
         }
         exec.shutdownNow();
        mUsedMemoryByRunningApp = Formatter.formatFileSize(mContext, rInfo[1]);
        mNumKilledAppProcess = rInfo[0];
        // The score equals the count, capped at 20 (7 processes give 7, 35 give 20). It gains 1
        // more when the last stored check is over 3 * 24 * 60 * 60 = 259200 seconds old, so 35
        // processes on a first run (stored 0) give 21.
        if (mNumKilledAppProcess >= 20) {
            mRunningAppScore = 20;
        } else {
            mRunningAppScore = (int) mNumKilledAppProcess;
        }
        // Seconds, unlike the millisecond timestamp optimiza stores under a different key.
        long cur = System.currentTimeMillis() / 1000;
        long time = mContext
                .getSharedPreferences(
                    "Optimization",
                    Context.MODE_MULTI_PROCESS)
                .getLong("health_check_time", 0);
        if (Math.abs(cur - time) > 3 * 24 * 60 * 60) { // 3 days
            mRunningAppScore += 1;
        }
        // Stored after the comparison, so a rescan within three days gets no extra point.
        mContext
                .getSharedPreferences("Optimization",
                        Context.MODE_MULTI_PROCESS).edit()
                .putLong("health_check_time", cur).commit();
        LogUtil.d(TAG, "app number = " + mNumKilledAppProcess
                + " score = " + mRunningAppScore);
        result = new HealthItemResult();
        result.setKey(mKey);
        // Always type 3 with weight 3, even when the count is 0.
        result.setViewType(3);
        result.setWeight(3);
        result.setCount1((int) mNumKilledAppProcess);
        result.setDataFormate(mUsedMemoryByRunningApp);
        if (mHealthManager != null) {
            // Deducts the whole score; optimiza later adds the same static value back.
            mHealthManager.onScoreChanged(-mRunningAppScore);
            mHealthManager.onResult(result);
            mHealthManager.onProgressToNext();
        }
    }
    /**
     * Returns {process count, bytes used}; any reflection failure is logged and gives {0, 0}.
     */
    private long[] getHistoryRunningAppInfo(Context mContext) {
        try {
            Class<?> class_ = Class.forName(REFLECT_CLASS);
            Method method_getState;
            method_getState = class_.getMethod("getHistoryRunningAppInfo",
                    Context.class);
            LogUtil.d(TAG, "getHistoryRunningAppInfo");
            return (long[]) method_getState.invoke(null, mContext);
        } catch (Exception e) {
        	LogUtil.d(TAG, "call getRunningAppInfo failure!");
        	LogUtil.e(TAG, e.getMessage(), e);
        }
        return new long[] { 0, 0 };
    }
    private int[] getRunningAppInfo(Context mContext) {
        try {
            Class<?> class_ = Class.forName(REFLECT_CLASS);
            Method method_getState;
            method_getState = class_.getMethod("getRunningAppInfo",
                    Context.class);
            LogUtil.d(TAG, "getRunningAppInfo");
            return (int[]) method_getState.invoke(null, mContext);
        } catch (Exception e) {
        	LogUtil.d(TAG, "call getRunningAppInfo failure!");
        	LogUtil.e(TAG, e.getMessage(), e);
        }
        return new int[] { 0, 0 };
    }
    /**
     * Failures are logged and swallowed, so optimiza still records the clean time and updates the
     * result.
     */
    private void clearAllRunningApp(Context mContext) {
        try {
            Class<?> class_ = Class.forName(REFLECT_CLASS);
            Method method_getState;
            method_getState = class_.getMethod("clearAllRunningApp",
                    Context.class);
            LogUtil.d(TAG, "clearAllRunningApp");
            method_getState.invoke(null, mContext);
        } catch (Exception e) {
        	LogUtil.d(TAG, "call clearAllRunningApp failure!");
        	LogUtil.e(TAG, e.getMessage(), e);
        }
    }


    @Override
    public void onAction(int action) {
        // do nothing as long as this function is not overided
    }

    @Override
    public void onCancel() {
        // cancel(true) interrupts the worker, and the blocked get in scan or optimiza then throws
        // CancellationException and returns early.
        if (future != null) {
            future.cancel(true);
        }
    }

    @Override
    public void onResumeFromManualOptimizeUI() {

    }
}
