/*
 * Detects and removes viruses by calling an antivirus module through reflection. scan reads the
 * infected app count, the infected file count and a content list. It reports view type 1 with a
 * -40 score change when anything is found, and view type 3 when nothing is. optimiza runs the
 * module's removal on a one-thread executor, waits up to ten minutes, and updates the shared
 * result from the count left afterwards. onCancel cancels that run. onAction moves the result
 * between the infected and cleaned states with +40 or -40, and a static manager copy lets
 * refreshPkgName send title updates without an instance.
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
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class HealthVirusKill extends BaseHealthCheck implements Observer{

    private static final String TAG = "HealthCheck-VirusKill";
    private static final String KEY_SCAN_DEEP_TIME = "virusKillTime";

    /**
     * Latest infected app count, set by scan, optimiza or onAction. A value of -1 marks a failed
     * lookup.
     */
    private int mVirusNum = 0;
    private int mVirusFileNum = 0;
    private List<String> mVirusListContent = null;
    /**
     * optimiza rebuilds the executor, task and future on each call. The future is kept so that
     * onCancel can cancel the latest run.
     */
    private ExecutorService exec = null;
    private Callable<Integer> call = null;
    private Future<Integer> future = null;
    /**
     * Static so that refreshPkgName can reach a manager without an instance. Each constructor
     * overwrites it, and the one-argument constructor sets it to null.
     */
    private static HealthManager mHealthManagerBak = null;
    /**
     * antivirus模块暴露给外部类的名称
     * */
    private static final String REFLECT_CLASS = "com.lenovo.safecenter.antivirus.external.AntiVirusInterface";

    private int getVirusAPKCount(Context context){
        final String VIRUS_APK_COUNT = "getVirusApkCount";
        // Returns 0 on failure, unlike getVirusCount. So scan cannot tell a failed file count from
        // zero.
        int res = 0;
        
        try {
            Class<?> clazz = Class.forName(REFLECT_CLASS);
            Method method = clazz.getMethod(VIRUS_APK_COUNT,  Context.class);
            LogUtil.d(TAG, VIRUS_APK_COUNT);
            Object ret = method.invoke(null, context);
            res = ((Integer)ret).intValue();
        } catch (Exception e) {
            LogUtil.d(TAG, "call "+VIRUS_APK_COUNT+" failure!");
            LogUtil.e(TAG, e.getMessage(), e);
        } 
        return res;
    }

    private int getVirusCount(Context context){
        final String VIRUS_APP_COUNT = "getVirusAppCount";
        int res = 0;
        
        try {
            Class<?> clazz = Class.forName(REFLECT_CLASS);
            Method method = clazz.getMethod(VIRUS_APP_COUNT,  Context.class);
            LogUtil.d(TAG, VIRUS_APP_COUNT);
            Object ret = method.invoke(null, context);
            res = ((Integer)ret).intValue();
        } catch (Exception e) {
            LogUtil.d(TAG, "call "+VIRUS_APP_COUNT+" failure!");
            // -1 separates a failure from a clean device. scan and optimiza treat any negative
            // value as a failure and skip scoring.
            res = -1;
            LogUtil.e(TAG, e.getMessage(), e);
        } 
        return res;
    }
    
    private List<String> getVirusContent(Context context){
        final String VIRUS_APP_COUNT = "getVirusContent";
        
        try {
            Class<?> clazz = Class.forName(REFLECT_CLASS);
            Method method = clazz.getMethod(VIRUS_APP_COUNT,  Context.class);
            LogUtil.d(TAG, "getVirusConent");
            Object ret = method.invoke(null, context);
            // The cast does not check the element type. On failure, null is returned, and scan
            // stores that as the list content.
            return (List<String>)ret;
        } catch (Exception e) {
            LogUtil.d(TAG, "call getVirusConent failure!");
            LogUtil.e(TAG, e.getMessage(), e);
        } 
        return null;
    }

    /**
     * Runs on optimiza's executor thread, so only the worker blocks while the module removes
     * threats.
     */
    private int dealVirus(Context context){
        final String VIRUS_DEAL_VIRUS = "dealVirus";
        
        try {
            Class<?> clazz = Class.forName(REFLECT_CLASS);
            Method method = clazz.getMethod(VIRUS_DEAL_VIRUS,  Context.class);
            LogUtil.d(TAG, VIRUS_DEAL_VIRUS);
            method.invoke(null, context);
            // The count returned is a fresh getVirusCount after dealing. That call yields -1
            // on failure, as does a failed dealVirus, and optimiza reads 0 as clean.
            return getVirusCount(context);
        } catch (Exception e) {
            LogUtil.d(TAG, "call "+VIRUS_DEAL_VIRUS+" failure!");
            LogUtil.e(TAG, e.getMessage(), e);
        } 
        return -1;
    }

	
	public HealthVirusKill(Context context) {
		mContext = context;
		mKey = HealthKey.KEY_KILL_VIRUS;
		isRootItem = false;
		mHealthManager = null;
		mHealthManagerBak = null;
	}
	
	public HealthVirusKill(Context context,HealthManager manager) {
		mContext = context;
		mKey = HealthKey.KEY_KILL_VIRUS;
		isRootItem = false;
		mHealthManager = manager;
		mHealthManagerBak = manager;
	}
	
	/**
	 * Sends a fresh result that holds only the key and a title detail to itemProcess. It does
	 * nothing while the static manager is null.
	 */
	public static void refreshPkgName(String name){
		LogUtil.d(TAG, "refreshPkgName!");
		HealthItemResult result = new HealthItemResult();
		result.setKey(HealthKey.KEY_KILL_VIRUS);
		result.setTitleDetail(name);
		if (mHealthManagerBak != null) {
			mHealthManagerBak.itemProcess(result);
		}
	}

	@Override
	public void click() {
	    // Records an analytics event and posts a KILL_VIRUS click event on the default EventBus.
	    // The manager is then told that this item is the one being optimized manually.
	    HealthCheckAnalyticsTracker.reportUninstallVirus();
		HealthClickEvent event = new HealthClickEvent(HealthClickEvent.EventType.KILL_VIRUS);
		EventBus.getDefault().post(event);

		if (mHealthManager != null) {
			mHealthManager.setCurrentManualOptimizeItemKey(mKey);
		}
	}
	
	@Override
	public void optimiza() {
		LogUtil.d(TAG, "optimiza!");
		refreshTitle(mKey,null, null,mHealthManager);	
		// A new single-thread pool is created on each call. Every exit path below calls
		// shutdownNow so the thread does not stay behind.
		exec = Executors.newFixedThreadPool(1);
		call = new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				int virusCount = dealVirus(mContext);
				return Integer.valueOf(virusCount);
			}
		};
		future = exec.submit(call);
		try{
			// Blocks the calling thread for up to 600000 ms, which is ten minutes. The value comes
			// from dealVirus's count.
			mVirusNum = future.get(600000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// Each failure path returns without touching the result or the score, so the item
			// keeps its scanned state.
			LogUtil.d(TAG, "Interrupted!");
			exec.shutdownNow();  
			return;
		} catch (ExecutionException e) {
			LogUtil.e(TAG, e.getMessage(), e);
			exec.shutdownNow();  
			return;
		} catch (TimeoutException e){
			// shutdownNow interrupts the worker if it is still running, and the count is dropped.
			exec.shutdownNow();
			LogUtil.d(TAG, "HealthBootApp scan TimeoutException...");
			return;
		} catch (CancellationException e){
			LogUtil.d(TAG, "cancel!");
			exec.shutdownNow();
			return;
		} 
		exec.shutdownNow();
		LogUtil.d(TAG, "VirusNum="+mVirusNum);
		// A negative count means the call failed: the result is reported unchanged, without any
		// score change. If result is null, nothing is reported.
		if (mVirusNum < 0) {
			if (null != result) {
				if(mHealthManager != null)
					mHealthManager.onResult(result);
			}
			return;
		}
		
		// Example: a remaining count of 2 sets count1 to 2, view type 1, weight 1 and -40, on top
		// of any delta scan already sent. A count of 0 sets view type 5 and weight 9 with no score
		// change.
		if (null != result) {
			if (mVirusNum > 0) {
				result.setCount1(mVirusNum);
				result.setViewType(1);
				result.setWeight(1);
				if(mHealthManager != null)
					mHealthManager.onScoreChanged(-40);
			} else if (mVirusNum == 0) {
				result.setCount1(mVirusNum);
				result.setViewType(5);
				result.setWeight(9);
			}
			if (mHealthManager != null) {
				mHealthManager.onResult(result);
			}
		}
	}

	@Override
	public void update(Observable o, Object arg) {
		return;
	}

	@Override
	public void scan() {
		// Three reflective calls in a row. Only the app count decides the outcome.
		mVirusNum = getVirusCount(mContext);

		mVirusFileNum = getVirusAPKCount(mContext);
		mVirusListContent = getVirusContent(mContext);
		LogUtil.d(TAG, "VirusNum="+mVirusNum+", mVirusFileNum="+mVirusFileNum);
		// On failure no new result is built, so any earlier result stays in place. Progress still
		// advances, so the manager's sequence is not held up.
		if (mVirusNum < 0) {
			LogUtil.d(TAG, "getVirusCount failure!");
			if (mHealthManager != null) {
				mHealthManager.onProgressToNext();
			}
			return;
		}

		// A fresh result replaces any earlier one, so state left by a previous optimiza or
		// onAction is lost.
		result = new HealthItemResult();
		result.setKey(mKey);
		
		// Example: 3 infected apps and 5 files give count1 3, count2 5, view type 1, weight 1 and
		// -40. 0 apps give view type 3 and weight 3 with no score change.
		if (mVirusNum > 0) {
			result.setCount1(mVirusNum);
			result.setCount2(mVirusFileNum);
			result.setListContent(mVirusListContent);
			result.setViewType(1);
			result.setWeight(1);
			if(mHealthManager != null){
				mHealthManager.onScoreChanged(-40);
				mHealthManager.onResult(result);
				mHealthManager.onProgressToNext();
			}
		} else if (mVirusNum == 0) {
			result.setCount1(mVirusNum);
			result.setCount2(mVirusFileNum);
			result.setListContent(mVirusListContent);
			result.setViewType(3);
			result.setWeight(3);
			if (mHealthManager != null) {
				mHealthManager.onResult(result);
				mHealthManager.onProgressToNext();
			}
		}
	}

	@Override
	public void onResumeFromManualOptimizeUI() {

	}
	

	@Override
	public HealthItemResult getResult() {
		return result;
	}

	@Override
	public void clear() {

	}

	@Override
	public void onCancel() {
		// cancel(true) interrupts the worker, and optimiza's pending get throws
		// CancellationException. Before any optimiza, future is null and nothing happens.
		if (null != future) {
			future.cancel(true);
		}
	}

	public void cancelScan() {
	}

	@Override
	public void onAction(int action) {
		if (null != result) {
			// From view type 5, 4 or 3, a positive action counts as a new infection. mVirusNum
			// rises to at least that value, the result goes to view type 1 and -40 is applied. An
			// action of 0 or less is ignored.
			if (result.getViewType() == 5
					|| result.getViewType() == 4
					|| result.getViewType() == 3) {
				if (action <= 0)return;
				if (mVirusNum < action)mVirusNum = action;
				result.setViewType(1);
				result.setWeight(1);
				result.setCount1(mVirusNum);
				if (mHealthManager != null){
					mHealthManager.onScoreChanged(-40);
					mHealthManager.onResult(result);
				}
			} else {
				if (result.getViewType() == 1) {
					// From view type 1, action 0 marks the item cleaned with view type 4, weight 7
					// and +40. count1 still shows the old count before mVirusNum is reset to 0.
					if (action == 0) {
						result.setViewType(4);
						result.setWeight(7);
						result.setCount1(mVirusNum);
                          
						if (mHealthManager != null){
							mHealthManager.onScoreChanged(40);
							mHealthManager.onResult(result);
						}

						mVirusNum=0;
					} else if (action > 0) {
						if (mVirusNum < action)mVirusNum = action;
						result.setViewType(1);
						result.setWeight(1);
						result.setCount1(action);
	                          
						if (mHealthManager != null){
							mHealthManager.onResult(result);
						}
					}
				}
			}
		}
	}
}
