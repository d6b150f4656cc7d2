/*
 * Reads the memory usage percentage through a reflective static call, run on a single-thread
 * executor. This lets scan() stop waiting after a timeout and lets onCancel() cancel the pending
 * future. On success the percentage goes into count1 of a result with view type 3 and weight 3,
 * which is sent to the manager if one was given. With the manager-less constructor, callers read
 * the result through getResult(). A failure, timeout, interrupt or cancellation returns early,
 * with no new result and no progress call.
 */
package com.lenovo.safecenter.lib.HealthCheck.item;

import android.content.Context;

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

public class HealthMemory extends BaseHealthCheck {

    private static final String TAG = "HealthCheck-Memory";
    private static final String REFLECT_CLASS = "com.lenovo.performance.external_interface.AccelerateInterface";

    /**
     * Holds the last successfully read percentage; failed scans leave it unchanged.
     */
    private int mUsedPercentage = 0;

    /**
     * Replaced on every scan(); future is the handle that onCancel() cancels.
     */
    private ExecutorService exec = null;
    private Callable<Object> call = null;
    private Future<Object> future = null;

    public HealthMemory(Context context) {
        mContext = context;
        mKey = HealthKey.KEY_MEMORY;
        isRootItem = false;
        mHealthManager = null;
    }

    public HealthMemory(Context context, HealthManager manager) {
        mContext = context;
        mKey = HealthKey.KEY_MEMORY;
        isRootItem = false;
        mHealthManager = manager;
    }

    @Override
    public void clear() {
        result = null;
    }

    /**
     * A reflection failure or a null return yields 0, which scan() reports as 0% used.
     */
    private int getUsedPercentage(Context context) {
        int result = 0;
        try {
            Class<?> clazz = Class.forName(REFLECT_CLASS);
            Method method = clazz.getMethod("getUsedPercentage", Context.class);
            LogUtil.d(TAG, "getUsedPercentage");
            result = (Integer) method.invoke(null, context);
        } catch (Exception ex) {
            LogUtil.d(TAG, "call getUsedPercentage failure!");
            LogUtil.e(TAG, ex.getMessage(), ex);
        }
        return result;
    }

    @Override
    public void click() {
    }

    @Override
    public void onAction(int arg) {

    }

    @Override
    public void optimiza() {
        refreshTitle(mKey, null, null, mHealthManager);

    }

    @Override
    public void scan() {
        // A new pool is created for each scan, and every exit path below calls shutdownNow() on
        // it.
        exec = Executors.newFixedThreadPool(1);
        call = new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                LogUtil.d(TAG, "get memory time start = " + System.currentTimeMillis());
                int percentage = getUsedPercentage(mContext);
                LogUtil.d(TAG, "get memory time end = " + System.currentTimeMillis());
                return percentage;
            }
        };
        future = exec.submit(call);
        int value = 0;
        try {
            // wait at most 80 seconds for the memory query
            value = (Integer) future.get(80 * 1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            LogUtil.d(TAG, "Interrupted");
            // shutdownNow() interrupts the worker thread if the call is still running.
            exec.shutdownNow();
            return;
        } catch (ExecutionException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            exec.shutdownNow();
            return;
        } catch (TimeoutException e) {
            exec.shutdownNow();
            LogUtil.d(TAG, "HealthMemory scan TimeoutException...");
            return;
        } catch (CancellationException e) {
            LogUtil.d(TAG, "cancel!");
            exec.shutdownNow();
            return;
        }
        exec.shutdownNow();
        mUsedPercentage = value;
        LogUtil.d(TAG, "UsedPercentage = " + mUsedPercentage);
        result = new HealthItemResult();
        result.setKey(mKey);
        result.setCount1(mUsedPercentage);
        result.setViewType(3);
        result.setWeight(3);
        // Without a manager, the result is reachable only through getResult().
        if (mHealthManager != null) {
            mHealthManager.onResult(result);
            mHealthManager.onProgressToNext();
        }
    }

    @Override
    public HealthItemResult getResult() {
        // Returns null before the first successful scan and after clear().
        return result;
    }

    @Override
    public void onCancel() {
        if (future != null) {
            future.cancel(true);
        }
    }

    @Override
    public void onResumeFromManualOptimizeUI() {

    }

}
