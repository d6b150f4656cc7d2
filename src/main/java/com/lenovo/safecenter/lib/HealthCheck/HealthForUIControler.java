/*
 * Sits between the UI facade and HealthManager. It builds the manager, fills it with one check
 * object per recognised key, and forwards scan, optimize, pause, cancel, exit and query calls to
 * it. Updates from the manager arrive through a default callback, which wraps each one in a
 * HealthResultEvent and posts it on the default event bus. The scan and optimize Handlers
 * registered by setSubscriber pick them up there. initScanList must run before any other method,
 * because it creates the manager they all delegate to.
 */
package com.lenovo.safecenter.lib.HealthCheck;

import android.content.Context;
import android.os.Handler;

import com.lenovo.safecenter.lib.HealthCheck.controllor.HealthManager;
import com.lenovo.safecenter.lib.HealthCheck.controllor.ICallbackForUI;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthAntiTapping;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthAppInstallMonitor;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthBootApp;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthChargeMonitor;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthCheckTime;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthClearCache;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthDeepClean;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthHarassIntercept;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthMemory;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthNoSetTrafficLimit;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthPrivateMonitor;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthProtectThief;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthRubbishMonitor;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthRunningAppProcess;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthSafeInputMethod;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthSafepaymen;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthSpace;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthStorageMonitor;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthTrafficMonitor;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthUnKnownMonitor;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthVirusKill;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthVirusRealTimeprotection;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthVirusUpdateLib;
import com.lenovo.safecenter.lib.HealthCheck.model.BaseHealthCheck;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthItemResult;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthKey;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthResultEvent;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Class description：HealthForUIControler 被HealthCheckInterface使用，为前台提供控制。<br>
 */
public class HealthForUIControler {
    private static final String TAG = "HealthCheck-HealthForUIControler";
    /**
     * Null until initScanList runs. Each later call to initScanList replaces it with a new
     * manager.
     */
    private HealthManager mHealthManager = null;
    /**
     * Callback used when scan is given null. Before posting, every method except
     * onPackageScanUpdated checks whether the manager has exited and returns early if so. Each
     * method puts its arguments into the event bundle under fixed names (progress, score,
     * statusId, maxProgress, action, isIndeterminate) or attaches the HealthItemResult.
     * Subscribers must read the values back under those same names.
     */
    private final ICallbackForUI mDefaultCallbackForUI = new ICallbackForUI(){
		@Override
		public void onProgressChanged(int progress) {
            if(isExit()){
				return;
			}
			HealthResultEvent evet = new HealthResultEvent(HealthResultEvent.HealthResultEventKey.ON_PROGRESS_CHANGED);
			evet.putBundleInt("progress", progress);
			EventBus.getDefault().post(evet);

		}
		@Override
		public void onScoreChanged(int score) {
            if(isExit()){
				return;
			}
			HealthResultEvent evet = new HealthResultEvent(HealthResultEvent.HealthResultEventKey.ON_SCORE_CHANGED);
			evet.putBundleInt("score", score);
			EventBus mEventBus = EventBus.getDefault();
			mEventBus.post(evet);
			
		}
		@Override
		public void onStatusChanged(int statusId) {
			if(isExit()){
                LogUtil.d(TAG, "onStatusChanged=isExit");
				return;
			}
			HealthResultEvent evet = new HealthResultEvent(HealthResultEvent.HealthResultEventKey.ON_STATUS_CHANGED);
			evet.putBundleInt("statusId", statusId);
			EventBus.getDefault().post(evet);
            LogUtil.d(TAG, "onStatusChanged=" + statusId);
		}	
		
        @Override
        public void onStarted(int arg,int startAction) {
			if(isExit()){
				return;
			}
			// The bundle carries two values: maxProgress from arg and action from startAction.
			// onFinished uses the same action key, so a subscriber can match a start event with
			// its finish event.
			HealthResultEvent health = new HealthResultEvent(HealthResultEvent.HealthResultEventKey.ON_STARTED);
			health.putBundleInt("maxProgress", arg);
			health.putBundleInt("action", startAction);
			EventBus.getDefault().post(health);
        }

        
        @Override
        public void onOperationTipsUpdated(HealthItemResult result) {
			if(isExit()){
				return;
			}
            // Carries the whole HealthItemResult, not bundle values, so subscribers read it from
            // the event's result.
            HealthResultEvent health = new HealthResultEvent(HealthResultEvent.HealthResultEventKey.ON_OPERATION_TIPS_UPDATED);
			health.setResult(result);
            EventBus mEventBus = EventBus.getDefault();
            mEventBus.post(health);
        }
        
        @Override
        public void onResult(HealthItemResult result) {
			if(isExit()){
				return;
			}
            HealthResultEvent eventHealth = new HealthResultEvent(HealthResultEvent.HealthResultEventKey.ON_RESULT);
            eventHealth.setResult(result);
            EventBus.getDefault().post(eventHealth);
        }

        @Override
		public void onFinished(int finishedAction) {
        	if(isExit()){
				return;
			}
			HealthResultEvent health = new HealthResultEvent(HealthResultEvent.HealthResultEventKey.ON_FINISHED);
			health.putBundleInt("action", finishedAction);
			EventBus.getDefault().post(health);
        }
        
        // This method has no exit check, so package scan updates are still posted after the
        // manager reports exit.
        @Override
		public void onPackageScanUpdated(HealthItemResult result) {
            HealthResultEvent event = new HealthResultEvent(HealthResultEvent.HealthResultEventKey.ON_PACKAGE_SCAN_UPDATED);
            event.setResult(result);
            EventBus.getDefault().post(event);
        }
        
        @Override
        public void setProgressBarIndeterminate(boolean isIndeterminate) {
			if(isExit()){
				return;
			}
			// The flag is stored as a boolean under isIndeterminate, while every other callback
			// stores ints.
			HealthResultEvent event = new HealthResultEvent(HealthResultEvent.HealthResultEventKey.SET_PROGRESSBAR_INDETERMINATE);
			event.putBundleBoolean("isIndeterminate", isIndeterminate);
			EventBus.getDefault().post(event);
        }
    };
    
    
    /**
     * Both handlers are kept so that exit can unregister them and setSubscriber can replace the
     * optimize handler.
     */
    private Handler mScanSubscriber = null;
    private Handler mOptSubscriber = null;
    
    /**
     * The context is not stored. Check items receive their context through initScanList instead.
     */
    public HealthForUIControler(Context context) {
    }
    
    /**
     * Like every method below that delegates to mHealthManager, this needs initScanList to have
     * run first.
     */
    public int getScore() {
       return mHealthManager.getScore();
    }

    /**
     * 注册需要页面接受消息的“subscriber”
     * @param type 0 为扫描的 handler，1 为优化的 handler
     */
    public void setSubscriber(int type, Handler subscriber) {

		// Type 0 replaces the stored scan handler without unregistering the previous one. Type 1
		// unregisters the earlier optimize handler first. Any other type is ignored.
		if (type == 0) {
			mScanSubscriber = subscriber;
			EventBus.getDefault().register(mScanSubscriber);
		} else if (type == 1) {
			//先解除上次注册的--优化的handler
			if (mOptSubscriber != null) {
				EventBus.getDefault().unregister(mOptSubscriber);
			}

			mOptSubscriber = subscriber;
			EventBus.getDefault().register(mOptSubscriber);
			
		}
	}

    /**
     * 初始化扫描列表，将需要扫描的检查项添加到HealthManager中
     */
    public void initScanList(Context context, List<Integer> scanList) {
        // A new manager is created on every call, so items from an earlier list are dropped, not
        // merged.
        mHealthManager = new HealthManager(context);
        // Each key is compared against the branches below and mapped to its check class, which
        // receives both the context and the manager. A key that matches no branch adds nothing.
        // Items are added in list order.
        for(Integer item : scanList){
            if(HealthKey.KEY_PROTECT_VIRUS_SWITCH == item.intValue()){//病毒实时防护
                mHealthManager.addCheckItem(item, new HealthVirusRealTimeprotection(context, mHealthManager));
            }else if(HealthKey.KEY_UNCHECK_TIME == item.intValue()){//定时检测
                mHealthManager.addCheckItem(item, new HealthCheckTime(context, mHealthManager));
            }else if(HealthKey.KEY_PROTECT_THIEF_SWITCH == item.intValue()){//安全防盗
                mHealthManager.addCheckItem(item, new HealthProtectThief(context, mHealthManager));
            }else if(HealthKey.KEY_NO_SET_TRAFFIC_LIMIT == item.intValue()){
				mHealthManager.addCheckItem(item, new HealthNoSetTrafficLimit(context, mHealthManager));//无流量上限
			}else if(HealthKey.KEY_BOOT_SPEED_APP == item.intValue()){
				mHealthManager.addCheckItem(item, new HealthBootApp(context, mHealthManager));//开机自启动
			}else if(HealthKey.KEY_SCAN_RUNNING_APP_PROCESS == item.intValue()){
                 mHealthManager.addCheckItem(item, new HealthRunningAppProcess(context, mHealthManager));//获取后台运行的应用处理
            }else if(HealthKey.KEY_SCAN_CACHE == item.intValue()){
                 mHealthManager.addCheckItem(item, new HealthClearCache(context, mHealthManager));
			}else if(HealthKey.KEY_ANTI_TAPPING == item.intValue()){
                mHealthManager.addCheckItem(item, new HealthAntiTapping(context, mHealthManager));
            }else if(HealthKey.KEY_HARASS_INTERCEPT_SWITCH == item.intValue()){
                mHealthManager.addCheckItem(item, new HealthHarassIntercept(context, mHealthManager));
            }else if(HealthKey.KEY_SAFE_PAY_MEN_ON == item.intValue()){
                mHealthManager.addCheckItem(item, new HealthSafepaymen(context, mHealthManager));
            }else if(HealthKey.KEY_SAFE_INPUT_METHOD_ON == item.intValue()){//安全输入法	
                mHealthManager.addCheckItem(item, new HealthSafeInputMethod(context, mHealthManager));
            }else if(HealthKey.KEY_VIRUS_UPDATE_LIB == item.intValue()){//病毒库更新
                mHealthManager.addCheckItem(item, new HealthVirusUpdateLib(context, mHealthManager));
            }else if(HealthKey.KEY_RUBBISH_RT_MONITOR == item.intValue()){
				mHealthManager.addCheckItem(item, new HealthRubbishMonitor(context, mHealthManager));//检测垃圾文件
			}else if(HealthKey.KEY_APP_INSTALL_RT_MONITOR == item.intValue()){
				mHealthManager.addCheckItem(item, new HealthAppInstallMonitor(context, mHealthManager));
			}else if(HealthKey.KEY_CHARGE_RT_MONITOR == item.intValue()){
				mHealthManager.addCheckItem(item, new HealthChargeMonitor(context, mHealthManager));
			}else if(HealthKey.KEY_PRIVATE_RT_MONITOR == item.intValue()){
				mHealthManager.addCheckItem(item, new HealthPrivateMonitor(context, mHealthManager));
			}else if(HealthKey.KEY_STORAGE_RT_MONITOR == item.intValue()){
				mHealthManager.addCheckItem(item, new HealthStorageMonitor(context, mHealthManager));
			}else if(HealthKey.KEY_TRAFFIC_RT_MONITOR == item.intValue()){
				mHealthManager.addCheckItem(item, new HealthTrafficMonitor(context, mHealthManager));//流量监测
			}else if(HealthKey.KEY_UNKNOWN_RT_MONITOR == item.intValue()){
				mHealthManager.addCheckItem(item, new HealthUnKnownMonitor(context, mHealthManager));
			}else if(HealthKey.KEY_DEEP_CLEAN == item.intValue()){
				mHealthManager.addCheckItem(item, new HealthDeepClean(context, mHealthManager));
			}else if(HealthKey.KEY_KILL_VIRUS == item.intValue()){
                mHealthManager.addCheckItem(item, new HealthVirusKill(context, mHealthManager));
            }else if(HealthKey.KEY_MEMORY == item.intValue()){
                mHealthManager.addCheckItem(item, new HealthMemory(context, mHealthManager));
            }else if(HealthKey.KEY_SPACE == item.intValue()){
                mHealthManager.addCheckItem(item, new HealthSpace(context,mHealthManager));
            }
        }
        mHealthManager.initValueMaxProgress(100);/*这个值是保存百分比的*/
        // Each item's share of the 100 comes from integer division. If getItemsSize() returns 8,
        // each share is 100/8 = 12 and the shares add up to 96. If it returns 3, each share is 33
        // and they add up to 99. getItemsSize() must be non-zero here, otherwise the division
        // throws ArithmeticException.
        mHealthManager.initValueScaleEveryCheck(100/mHealthManager.getItemsSize());
    }

    /**
     * 扫描所有的检查项目<br>
     * @param callbackForUI 回调接口，指示当前进度；为空时使用默认回调<br>
     */
    public void scan(ICallbackForUI callbackForUI,boolean bProcessWhiteEnable,int iBackGroudWaitUserClickAction) {
        // Null selects mDefaultCallbackForUI, which turns manager updates into bus events for the
        // registered Handlers.
        if(callbackForUI == null){
            callbackForUI = mDefaultCallbackForUI;
        }
        // Both flags are passed to the manager unchanged.
        mHealthManager.scan(callbackForUI,bProcessWhiteEnable,iBackGroudWaitUserClickAction);
    }
    /**
     * 优化所有的检查项<br> optimize the checking result.
     * @param ignoredItems the item will be ignored.
     */
    public void optimize(ArrayList<Integer> ignoredItems) {
        // ignoredItems is passed through as is. HealthCheckInterface.optimization always passes
        // null.
        mHealthManager.optimize( ignoredItems);
    }
    
    public void exit() {
    	LogUtil.d(TAG, "exit");
    	// The handlers are unregistered before the manager is stopped. The fields keep their
    	// references afterwards.
    	if(mScanSubscriber != null){
    		EventBus.getDefault().unregister(mScanSubscriber);
    	}
    	
    	if (mOptSubscriber != null) {
    		EventBus.getDefault().unregister(mOptSubscriber);
    	}	
        mHealthManager.exit();
    }
    
    public void cancel(){
        mHealthManager.cancel();
    }
    public void pause(){
        mHealthManager.pause();
    }
    public void onResumeFromManualOptimizeUI(){
        mHealthManager.onResumeFromManualOptimizeUI();
    }

	public boolean isExit() {
		// HealthCheckInterface.optimization reads this flag to decide whether to rebuild the
		// controller, and the default callback reads it to drop events.
		return mHealthManager.isExit();
	}

	public int getCurrentManualOptimizeItemKey() {
		return mHealthManager.getCurrentManualOptimizeItemKey();
	}
	
	public int getScanIndex() {
		return mHealthManager.getScanIndex();
	}

	public int getStatus() {
		return mHealthManager.getStatus();
	}

	public boolean containsKey(int itemKey) {
		return mHealthManager.containsKey(itemKey);
	}

	public int getAllItemSize() {
		return mHealthManager.getAllItemSize();
	}
	
	public int getSizeByWeightType(int type) {
		return mHealthManager.getSizeByWeightType(type);
	}

	public BaseHealthCheck getHealthCheckItemByKey(int typeKey) {
		return mHealthManager.getHealthCheckItemByKey(typeKey);
	}

	public int getNumDangerItem() {
		return mHealthManager.getNumDangerItem();
	}

	public int getNumManualItem() {
		return mHealthManager.getNumManualItem();
	}
	
	public int getNumSafeItem() {
		return mHealthManager.getNumSafeItem();
	}
	
	public int getNumCanOptimizationItem() {
		return mHealthManager.getNumCanOptimizationItem();
	}

	public int getNumHasOptimizationItem() {
		// Counts items of weight type 7 through getSizeByWeightType rather than through a separate
		// manager call.
		return getSizeByWeightType(7);
	}
	
	/**
	 * weightItem is passed straight to the manager. The same type values feed getSizeByWeightType.
	 */
	public ArrayList<HealthItemResult> getHealthItemResultByWeightType(int weightItem) {
		return mHealthManager.getHealthItemResultByWeightType(weightItem);
	}

    public void setContext(Context context) {
    }
}
