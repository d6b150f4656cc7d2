/*
 * Reports how many apps are enabled to run at startup, using counts from static methods on a
 * reflected performance class. Each reflected call runs on its own single-thread executor with an
 * 8-second limit. scan() always posts view type 3 with counts attached. optimiza() re-reads one
 * count and picks view type 2 (apps remain) or 5 (none remain). click() hands off to a separate
 * page through an EventBus event. When the user comes back, onResumeFromManualOptimizeUI() marks
 * the result as view type 4. The manager is optional: with the one-argument constructor, callers
 * read the outcome through getResult().
 */
package com.lenovo.safecenter.lib.HealthCheck.item;

import android.content.Context;

import com.lenovo.safecenter.lib.HealthCheck.controllor.HealthManager;
import com.lenovo.safecenter.lib.HealthCheck.model.BaseHealthCheck;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthClickEvent;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthItemResult;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthKey;
import com.lenovo.safecenter.utils.reaper.HealthCheckAnalyticsTracker;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.EventBus;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class HealthBootApp extends BaseHealthCheck {

    private static final String TAG = "HealthCheck-BootApp";

    private static final String REFLECT_CLASS = "com.lenovo.performance.external_interface.AccelerateInterface";

    /**
     * Holds the count fetched by the last optimiza() call. It starts at 0 and stays unchanged if
     * that call fails or times out.
     */
    private int mBootCount = 0;

    /**
     * Without a manager, every onResult and onProgressToNext call in this class is skipped.
     */
    public HealthBootApp(Context context) {
        this.mContext = context;
        mKey = HealthKey.KEY_BOOT_SPEED_APP;
        isRootItem = true;
        mHealthManager = null;
    }

    public HealthBootApp(Context context, HealthManager healthManager) {
        this.mContext = context;
        mKey = HealthKey.KEY_BOOT_SPEED_APP;
        isRootItem = true;
        mHealthManager = healthManager;
    }

    @Override
    public void scan() {
        // A new pool is made for each scan and shut down with shutdownNow on every path, so a
        // worker that hangs past the timeout is interrupted rather than left running.
        final ExecutorService service = Executors.newFixedThreadPool(1);
        Callable<Object> callable = new Callable<Object>() {
            public Object call() throws Exception {
                // A null array (the reflection fallback) or one with fewer than seven entries
                // throws here. That surfaces as ExecutionException and is handled as a failed
                // scan.
                int[] retInt = getAutoRunEnabledNumbersInfo(mContext);
                for (int i = 0; i < retInt.length; ++i) {
                    LogUtil.d(TAG, "autoRunCount[" + i + "] = " + retInt[i]);
                }
                // Folds the raw counts into three values. For example, raw {2,3,0,0,1,0,4} gives
                // {2, 3+1+4=8, 4}, which becomes count3=2, count1=8 and count2=4 below.
                int[] result = new int[3];
                result[0] = retInt[0];
                result[1] = retInt[1] + retInt[4] + retInt[6];
                result[2] = retInt[6];
                return result;
            }
        };
        Future<Object> future = service.submit(callable);
        int[] resultInt;
        try {
            resultInt = (int[]) future.get(8000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            service.shutdownNow();
            // Even on failure the manager still advances progress, so the overall check does not
            // stall on this item. No result is posted, and result keeps its previous value.
            progressAfterFailedScan();
            return;
        } catch (ExecutionException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            service.shutdownNow();
            progressAfterFailedScan();
            return;
        } catch (TimeoutException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            service.shutdownNow();
            LogUtil.d(TAG, "HealthBootApp scan TimeoutException...");
            progressAfterFailedScan();
            return;
        }
        service.shutdownNow();

        int bootCount = resultInt[1];
        int pauseCount = resultInt[0];
        int number = resultInt[2];

        LogUtil.d(TAG, "getAutoRunEnabledCount = " + pauseCount);
        LogUtil.d(TAG, "getAutoRunEnabledCountForSlientStartApp = " + pauseCount);

        result = new HealthItemResult();
        result.setKey(mKey);
        result.setCount1(bootCount);
        result.setCount2(number);
        result.setCount3(pauseCount);
        // The scan result is always view type 3 with weight 3 whatever the counts are, and no
        // score change is sent.
        result.setViewType(3);
        result.setWeight(3);

        if (mHealthManager != null) {
            mHealthManager.onResult(result);
            mHealthManager.onProgressToNext();
        }
    }

    @Override
    public void optimiza() {
        refreshTitle(mKey, null, null, mHealthManager);
        ExecutorService service = Executors.newFixedThreadPool(1);
        Callable<Integer> callable = new Callable<Integer>() {
            public Integer call() throws Exception {
                return getAutoRunEnabledCount(mContext);
            }
        };
        Future<Integer> future = service.submit(callable);
        try {
            // On interruption, execution failure or timeout, optimiza() returns without updating
            // or re-posting the result.
            mBootCount = future.get(8000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            service.shutdownNow();
            return;
        } catch (ExecutionException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            service.shutdownNow();
            return;
        } catch (TimeoutException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            service.shutdownNow();
            LogUtil.d(TAG, "HealthBootApp scan TimeoutException...");
            return;
        }
        service.shutdownNow();
        LogUtil.d(TAG, "scanBootApp() bootCount=" + mBootCount);

        if (result != null) {
            // A positive count gives view type 2 with weight 5 and the new count. Zero gives view
            // type 5 with weight 9. A negative count leaves the result fields alone but still
            // re-posts it.
            if (mBootCount > 0) {
                result.setViewType(2);
                result.setWeight(5);
                result.setCount1(mBootCount);
            } else if (mBootCount == 0) {
                result.setViewType(5);
                result.setWeight(9);
            }

            if (mHealthManager != null) {
                mHealthManager.onResult(result);
            }
        }
    }

    @Override
    public void click() {
        // Sends an analytics report, posts an event asking for the boot speed page, and records
        // this item's key as the manager's current manual-optimize item.
        HealthCheckAnalyticsTracker.reportUserDisAutoStart();
        HealthClickEvent event = new HealthClickEvent(HealthClickEvent.EventType.SHOW_BOOT_SPEED_PAGE);
        EventBus.getDefault().post(event);
        if (mHealthManager != null) {
            mHealthManager.setCurrentManualOptimizeItemKey(mKey);
        }
    }

    @Override
    public void onResumeFromManualOptimizeUI() {
        doManual();
    }

    @Override
    public void clear() {
        result = null;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onAction(int action) {
        // Only acts while the result is in view type 2. Action 0 means nothing is left, so it
        // moves to view type 4. Any other value is taken as the remaining count and stored, for
        // example action 3 sets count1 to 3 and keeps view type 2.
        if (result != null && result.getViewType() == 2) {
            if (action == 0) {
                result.setViewType(4);
                result.setWeight(7);
                if (mHealthManager != null) {
                    this.mHealthManager.onResult(result);
                }
                return;
            }
            if (action != 0) {
                result.setViewType(2);
                result.setWeight(5);
                result.setCount1(action);
                if (mHealthManager != null) {
                    this.mHealthManager.onResult(result);
                }
                return;
            }
        }
    }

    @Override
    public HealthItemResult getResult() {
        return result;
    }

    /**
     * Lets the overall check move on after a failed or timed-out scan.
     */
    private void progressAfterFailedScan() {
        if (mHealthManager != null) {
            mHealthManager.onProgressToNext();
        }
    }

    /**
     * Sets view type 4 whatever the current view type is, as long as a scan result exists.
     */
    private void doManual() {
        LogUtil.d(TAG, "HealthBootApp doMannual....");
        if (result != null) {
            result.setViewType(4);
            result.setWeight(7);
            if (mHealthManager != null) {
                this.mHealthManager.onResult(result);
            }
        }
    }

    /**
     * Returns 0 on any failure, and optimiza() reads 0 as nothing left, giving view type 5.
     */
    public int getAutoRunEnabledCount(Context context) {
        try {
            Class<?> claz = Class.forName(REFLECT_CLASS);
            Method method = claz.getMethod("getAutoRunEnabledCount", Context.class);
            LogUtil.d(TAG, "getAutoRunEnabledCount");
            return (int) method.invoke(null, context);
        } catch (Exception e) {
            LogUtil.e(TAG, "call getAutoRunEnabledCount failure!");
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return 0;

    }

    /**
     * Returns 0 on any reflection or invocation failure.
     */
    private int getAutoRunEnabledCountForSlientStartApp(Context context) {
        try {
            Class<?> claz = Class.forName(REFLECT_CLASS);
            Method method = claz.getMethod("getAutoRunEnabledCountForSlientStartApp", Context.class);
            LogUtil.d(TAG, "getAutoRunEnabledCountForSlientStartApp");
            return (int) method.invoke(null, context);
        } catch (Exception e) {
            LogUtil.e(TAG, "call getAutoRunEnabledCountForSlientStartApp failure!");
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return 0;

    }

    /**
     * Returns null on failure, which scan()'s worker then fails on.
     */
    public int[] getAutoRunEnabledNumbersInfo(Context context) {
        try {
            Class<?> claz = Class.forName(REFLECT_CLASS);
            Method method = claz.getMethod("getAutoRunEnabledNumbersInfo", Context.class);
            LogUtil.d(TAG, "getAutoRunEnabledNumbersInfo");
            return (int[]) method.invoke(null, context);
        } catch (Exception e) {
            LogUtil.e(TAG, "call getAutoRunEnabledNumbersInfo failure!");
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return null;

    }

    /**
     * Returns false on any failure.
     */
    private boolean isAutoRunNeedHealthCheck(Context context) {
        try {
            Class<?> claz = Class.forName(REFLECT_CLASS);
            Method method = claz.getMethod("isAutoRunNeedHealthCheck", Context.class);
            LogUtil.d(TAG, "isAutoRunNeedHealthCheck");
            return (boolean) method.invoke(null, context);
        } catch (Exception e) {
            LogUtil.d(TAG, "call isAutoRunNeedHealthCheck failure!");
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return false;
    }
}
