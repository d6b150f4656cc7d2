/*
 * Reports storage figures that it gets by reflection from a disk-cleaning module. scan fetches the
 * used percentage, the total and the used amount, and packs them into a result. The result always
 * has view type 3 and weight 3. The result goes to the HealthManager only when a manager is
 * present. The one-argument constructor leaves the manager null, so the item can be scanned on its
 * own and read back through getResult. This item never sends a score change.
 */
package com.lenovo.safecenter.lib.HealthCheck.item;

import android.content.Context;

import com.lenovo.safecenter.lib.HealthCheck.controllor.HealthManager;
import com.lenovo.safecenter.lib.HealthCheck.model.BaseHealthCheck;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthItemResult;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthKey;
import com.zenderen.utils.log.LogUtil;

import java.lang.reflect.Method;

public class HealthSpace extends BaseHealthCheck {
	private static final String TAG = "HealthCheck-Space";
	private String mClearCacheSize = null;
	private long size = 0;
	int mScore = 0;
	/**
     * cleanmanager模块对外暴露的类名
     * */
    private static final String REFLECT_CLASS = "com.lenovo.safecenter.cleanmanager.external.DiskCleanInterface";
    
    /**
     * cleanmanager模块暴露的接口：获取外部存储的一些信息
     * */
    
    private int getStoragePercent(Context context){
        // Each getter looks up a public static method that takes one Context and invokes it with a
        // null receiver. This one returns 0 if the class or method is missing, if the call throws,
        // or if the return is not an Integer. A failure therefore looks the same as 0 percent.
        final String GET_STORAGE_PERCENT = "getStoragePercent";
        int res = 0;
        
        try {
            Class<?> clazz = Class.forName(REFLECT_CLASS);
            Method method = clazz.getMethod(GET_STORAGE_PERCENT,  Context.class);
            LogUtil.d(TAG, GET_STORAGE_PERCENT);
            Object ret = method.invoke(null, context);
            res = ((Integer)ret).intValue();
        } catch (Exception e) {
            LogUtil.d(TAG, "call "+GET_STORAGE_PERCENT+" failure!");
            LogUtil.e(TAG, e.getMessage(), e);
        } 
        return res;
    }
    
    public long getStorageUsed(Context context){
        final String GET_STORAGE_USED = "getStorageUsed";
        // Same pattern, but the result is cast to Long, so the target must return a long. An int
        // return would fail the cast and yield 0.
        long res = 0;
        
        try {
            Class<?> clazz = Class.forName(REFLECT_CLASS);
            Method method = clazz.getMethod(GET_STORAGE_USED,  Context.class);
            LogUtil.d(TAG, GET_STORAGE_USED);
            Object ret = method.invoke(null, context);
            res = ((Long)ret).longValue();
        } catch (Exception e) {
            LogUtil.d(TAG, "call "+GET_STORAGE_USED+" failure!");
            LogUtil.e(TAG, e.getMessage(), e);
        } 
        return res;
    }
    
    public long getStorageTotal(Context context){
        final String GET_STORAGE_TOTAL = "getStorageTotal";
        // Returns 0 on any failure, and that 0 goes into count1 unchanged.
        long res = 0;
        
        try {
            Class<?> clazz = Class.forName(REFLECT_CLASS);
            Method method = clazz.getMethod(GET_STORAGE_TOTAL,  Context.class);
            LogUtil.d(TAG, GET_STORAGE_TOTAL);
            Object ret = method.invoke(null, context);
            res = ((Long)ret).longValue();
        } catch (Exception e) {
            LogUtil.d(TAG, "call "+GET_STORAGE_TOTAL+" failure!");
            LogUtil.e(TAG, e.getMessage(), e);
        } 
        return res;
    }
    
	public HealthSpace(Context context,HealthManager manager) {
		mContext = context;
		mKey = HealthKey.KEY_SPACE;
		isRootItem = false;
		mHealthManager = manager;
	}
	
	/**
	 * Without a manager, scan still builds the result but sends nothing and does not advance
	 * progress. optimiza then passes null into refreshTitle.
	 */
	public HealthSpace(Context context) {
		mContext = context;
		mKey = HealthKey.KEY_SPACE;
		isRootItem = false;
		mHealthManager = null;
	}

	@Override
	public void scan() {
		// Three separate reflective calls, each loading the class again. Each one falls back to 0
		// on its own, so a result can mix real figures with zeros.
		int storagePercent = getStoragePercent(mContext);
        	long totalSize = getStorageTotal(mContext);
        	long usedSize = getStorageUsed(mContext);
        	LogUtil.d(TAG,"storagePercent = "+storagePercent);

		result =new HealthItemResult();
		result.setKey(mKey);
		// count1 carries the total, count2 the used amount and the security level field the
		// percentage. View type and weight are fixed whatever these figures are.
		result.setCount1(totalSize);
		result.setCount2(usedSize);
		result.setSecurityLevel(storagePercent);
		result.setViewType(3);
		result.setWeight(3);
		result.setOnly(false);
		if (mHealthManager != null) {
			mHealthManager.onResult(result);
			mHealthManager.onProgressToNext();
		}
	}

	@Override
	public void onResumeFromManualOptimizeUI() {
	}

	@Override
	public void click() {
		
	}

	@Override
	public void onAction(int action) {
	}

	@Override
	public HealthItemResult getResult() {
		return result;
	}

	@Override
	public void onCancel() {
	}
	
	@Override
	public void clear() {
		result = null;
	}

	@Override
	public void optimiza() {
		// Optimizing only refreshes the title. No cleaning runs, and the scanned result is left as
		// it was.
		refreshTitle(mKey,null, null,mHealthManager);	
	}

	


}
