/*
 * Reports the size of the app cache as a health-check item and deducts a score that grows with
 * that size. scan() gets the size through a reflective static call; a size of 0 only advances
 * progress, while any other size builds a result, formats the size for display and sends a
 * negative score to the manager. optimiza() reuses the result, size text and score that scan()
 * stored: it switches the result to view type 4 and weight 7, gives the points back, and records
 * the time in the "Optimization" preferences. So optimiza() depends on scan() having run first on
 * the same instance, and after clear() it skips the score and result updates.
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class HealthClearCache extends BaseHealthCheck {
    private static final String TAG = "HealthCheck-ClearCache";
    private static final String REFLECT_CLASS = "com.lenovo.safecenter.cleanmanager.external.WatchListInterface";
    private static final String KEY_CLEAN_CACHE_TIME = "cleanCacheTime";
    /**
     * Readable size text set by scan() and handed to the result in optimiza(); stays null until a
     * scan finds a nonzero size.
     */
    private String mClearCacheSize = null;
    private long size = 0;
    private ExecutorService exec = null;
    private Callable<Long> call = null;
    private Future<Long> future = null;

    /**
     * Points deducted in scan() and returned in optimiza(); it must not change between those calls
     * or the two score changes will not cancel out.
     */
    int mScore = 0;

    public HealthClearCache(Context context, HealthManager manager) {
        mContext = context;
        mKey = HealthKey.KEY_SCAN_CACHE;
        isRootItem = false;
        mHealthManager = manager;
    }

    /**
     * Looks up the class by name and invokes its static getCacheSize(Context). Any failure is
     * logged and returns 0, which scan() treats as "no cache": a missing class or method, an
     * exception thrown inside, or a null return that fails to unbox.
     */
    private long getCacheSize(Context context) {
        long result = 0;
        try {
            Class<?> clazz = Class.forName(REFLECT_CLASS);
            Method method = clazz.getMethod("getCacheSize", Context.class);
            LogUtil.d(TAG, "getCacheSize");
            result = (Long) method.invoke(null, context);
        } catch (Exception ex) {
            LogUtil.d(TAG, "call getCacheSize failure!");
            LogUtil.e(TAG, ex.getMessage(), ex);
        }
        return result;
    }

    @Override
    public void onAction(int arg) {
        // do nothing
    }

    @Override
    public void optimiza() {
        // Runs before the null check, so the title refresh happens even when there is no result.
        refreshTitle(mKey, null, null, mHealthManager);
        LogUtil.d(TAG, "result = " + result + " sore = " + mScore);
        if (result != null) {
            clearAllTrash(mContext);
            result.setDataFormate(mClearCacheSize);
            result.setViewType(4);
            result.setWeight(7);
            result.setOnly(false);
            // A positive value reverses the negative change sent in scan().
            mHealthManager.onScoreChanged(mScore);
            mHealthManager.onResult(result);

        }
        // The timestamp is written even when there was no result; commit() writes synchronously.
        mContext.getSharedPreferences("Optimization", Context.MODE_PRIVATE).edit()
                .putLong(KEY_CLEAN_CACHE_TIME, System.currentTimeMillis()).commit();
        LogUtil.d(TAG, "commit");
    }

    @Override
    public void clear() {
        result = null;
    }
    @Override
    public void click() {

    }

    @Override
    public void scan() {
        long cacheSize = getCacheSize(mContext);
        LogUtil.d(TAG, "cacheSize = " + cacheSize);
        if (cacheSize == 0) {
            mHealthManager.onProgressToNext();
        } else {
            result = new HealthItemResult();
            result.setKey(mKey);
            result.setViewType(3);
            result.setWeight(3);
            result.setOnly(false);
            mClearCacheSize = Formatter.formatFileSize(mContext, cacheSize);
            // Sizes fall into bands of 10, 50, 100 and 200 MiB. For example, 30 MiB is 31457280
            // bytes, which is above 10485760 and at most 52428800, so the score is 5. A negative
            // size matches no band, so mScore keeps whatever value it held before.
            if (cacheSize > 0 && cacheSize <= 1024 * 1024 * 10) {
                mScore = 3;
            } else if (cacheSize > 1024 * 1024 * 10 && cacheSize <= 1024 * 1024 * 50) {
                mScore = 5;
            } else if (cacheSize > 1024 * 1024 * 50 && cacheSize <= 1024 * 1024 * 100) {
                mScore = 8;
            } else if (cacheSize > 1024 * 1024 * 100
                    && cacheSize <= 1024 * 1024 * 200) {
                mScore = 10;
            } else if (cacheSize > 1024 * 1024 * 200) {
                mScore = 13;
            }
            // Points are deducted before the result is shown and before progress moves on.
            mHealthManager.onScoreChanged(-mScore);
            mHealthManager.onResult(result);
            mHealthManager.onProgressToNext();
        }
    }

    @Override
    public HealthItemResult getResult() {
        return null;
    }

    @Override
    public void onCancel() {
        // Cancels with interruption if a task exists; does nothing while future is null.
        if (future != null) {
            future.cancel(true);
        }
    }

    @Override
    public void onResumeFromManualOptimizeUI() {

    }

    private void clearAllTrash(Context context) {


    }

}
