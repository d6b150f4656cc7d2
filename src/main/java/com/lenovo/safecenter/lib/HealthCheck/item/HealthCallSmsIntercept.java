package com.lenovo.safecenter.lib.HealthCheck.item;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import com.lenovo.safecenter.lib.HealthCheck.controllor.HealthManager;
import com.lenovo.safecenter.lib.HealthCheck.model.BaseHealthCheck;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthItemResult;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthKey;
import com.zenderen.utils.log.LogUtil;

/*
 * 骚扰拦截
 */
public class HealthCallSmsIntercept extends BaseHealthCheck {

    private static final String TAG = "HealthCheck-HarassIntercept";

    /**
     * Count from the most recent scan. It is 0 before any scan, and also 0 when the query fails.
     */
    private int mInterceptSmsCount = 0;

    private static final String REFLECT_CLASS = "com.lenovo.safecenter.antispam.utils.Utils";

    public HealthCallSmsIntercept(Context context) {
        this.mContext = context;
        mKey = HealthKey.KEY_CALLSMSINTERCEPT;
        isRootItem = false;
        mHealthManager = null;
    }

    public HealthCallSmsIntercept(Context context, HealthManager healthManager) {
        this.mContext = context;
        mKey = HealthKey.KEY_CALLSMSINTERCEPT;
        isRootItem = false;
        mHealthManager = healthManager;
    }


    @Override
    public void scan() {
        result = new HealthItemResult();
        result.setKey(mKey);
        //黑名单（拦截骚扰电话、短信）不参加评分，但是要显示
        //需要判断用户是否打开了黑名单拦截
        mInterceptSmsCount = findInterceptSmsCount(mContext);
        result.setCount1(mInterceptSmsCount);
        // Falls back to 0 when the setting is absent.
        result.setCount2(Settings.System.getInt(
                mContext.getContentResolver(), "call_intercept_flag", 0));
        if (mHealthManager != null) {
            mHealthManager.onResult(result);
            mHealthManager.onProgressToNext();
        }
    }

    @Override
    public void optimiza() {
        refreshTitle(mKey, null, null, mHealthManager);
    }

    @Override
    public void click() {

    }

    @Override
    public void onResumeFromManualOptimizeUI() {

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
    }

    @Override
    public HealthItemResult getResult() {
        return result;
    }

    /**
     * Counts rows matching "read = 0". A null cursor or any exception leaves the count at 0. The
     * cursor is closed in finally on every path. The query uses mContext's application context,
     * not the context argument.
     */
    private int findInterceptSmsCount(Context context) {
        int retInt = 0;
        Cursor cursor = null;
        try {
            cursor = mContext.getApplicationContext().
                    getContentResolver().query(Uri.parse("content://garbagesms"), null, "read = 0", null, null);
            if (cursor != null) {
                LogUtil.v(TAG, "InterceptSmsCount = " + cursor.getCount());
                retInt = cursor.getCount();
            } else {
                LogUtil.v(TAG, "InterceptSmsCount = " + 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retInt;
    }
}
