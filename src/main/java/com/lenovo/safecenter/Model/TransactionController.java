/*
 * Builds and owns the red-dot agent, the sub-model agent and the function-card manager, loads the
 * function policy and message at construction, and forwards scans, queries and change events to
 * one DataChangeListener. initialize() refreshes four health areas. Space is scanned on a
 * background looper thread shared by all controllers, and its ready callback is handed back
 * through mHandler. Traffic, memory and auto-run are scanned on the calling thread in that order,
 * each followed by its callback. Card changes reach the listener through an inner adapter, and the
 * listener may be null, so it is checked before every call.
 */
package com.lenovo.safecenter.Model;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import com.lenovo.safecenter.Model.FunctionCard.FuncPolicyUtil;
import com.lenovo.safecenter.Model.FunctionCard.FunctionCardManager;

public class TransactionController {

	private static final String TAG = "TransactionController";

	private Context mContext;
	private DataChangeListener mListener;
	private RedPotAgent mRedPot;
	private SubModelsAgent mModels;
	private FuncPolicyUtil.FuncMessage mFuncMessage;

	FunctionCardManager mFunctionCard;
	/**
	 * Receives the runnables that runOnMainThread posts when it is called from the worker thread.
	 */
	DeferredHandler mHandler = new DeferredHandler();

	/**
	 * One worker thread is shared by every controller. The static block starts it before sWorker
	 * is built, because getLooper on an unstarted HandlerThread does not return a usable looper.
	 */
	static final HandlerThread sWorkerThread = new HandlerThread(
			"safecenter-loader");
	static {
		sWorkerThread.start();
	}
	static final Handler sWorker = new Handler(sWorkerThread.getLooper());

	public TransactionController(Context context, DataChangeListener listener) {
		mContext = context;
		mListener = listener;
		mRedPot = new RedPotAgent(mContext);
		mModels = new SubModelsAgent(mContext);
		FuncPolicyUtil.getInstance(mContext).loadPolicy(context);
		mFuncMessage = FuncPolicyUtil.getInstance(mContext).loadFuncMessage(
				context);
		// The card manager gets the same model and red-dot agents that the getters expose. Its
		// adapter reads mListener at call time, so a later setDataChangeListener also redirects
		// card events.
		mFunctionCard = new FunctionCardManager(context, mModels, mRedPot,
				new FunctionCardChangeListener());
	}

	public void setDataChangeListener(DataChangeListener listener) {
		mListener = listener;
	}

	public RedPotAgent getRedPotAgent() {
		return mRedPot;
	}

	public FunctionCardManager getFunctionCardManager() {
		return mFunctionCard;
	}

	public SubModelsAgent getModels() {
		return mModels;
	}

	public void initialize() {
		// The logged durations measure only the calling thread. The "Space" figure covers queueing
		// the work, not the scan itself.
		long lStart = System.currentTimeMillis();
		Log.i(TAG, "current time = " + lStart);
		// When initialize already runs on the worker, the space scan runs inline before the
		// others. Otherwise it is queued and may finish before, during or after the synchronous
		// scans below.
		runOnWorkerThread(new Runnable() {
			@Override
			public void run() {
				syncSpaceCleanDatas();
				// The callback runs on the worker thread, so runOnMainThread posts it to mHandler
				// instead of invoking the listener there.
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if (mListener != null) {
							mListener.onSpaceDataReady();
						}
					}
				});
			}
		});
		long lSpaceFinish = System.currentTimeMillis();
		Log.i(TAG, "Space spend = " + (lSpaceFinish - lStart));
		// These three scans block the caller one after another, and each ready callback fires
		// right after its own scan.
		syncTrafficDatas();
		if (mListener != null) {
			mListener.onTrafficDataReady();
		}
		long lTrafficFinish = System.currentTimeMillis();
		Log.i(TAG, "Traffic spend = " + (lTrafficFinish - lSpaceFinish));
		syncMemAccelerateDatas();
		if (mListener != null) {
			mListener.onMemoryDataReady();
		}
		long lMemoryFinish = System.currentTimeMillis();
		Log.i(TAG, "Memory spend = " + (lMemoryFinish - lTrafficFinish));

		syncAutorunDatas();
		if (mListener != null) {
			mListener.onAutoRunDataReady();
		}
		long lAutorunFinish = System.currentTimeMillis();
		Log.i(TAG, "Autorun spend = " + (lAutorunFinish - lMemoryFinish));
	}

	public boolean syncSpaceCleanDatas() {
		return mModels.syncSpaceCleanDatas();
	}

	public String getUnusedStorage() {
		return mModels.getUnusedStorage();
	}

	public boolean isSpaceBeyondThreshold() {
		return mModels.isSpaceBeyondThreshold();
	}

	public boolean syncTrafficDatas() {
		return mModels.syncTrafficDatas();
	}

	public boolean syncMemAccelerateDatas() {
		return mModels.syncMemAccelerateDatas();
	}

	public int getUsedMemPercentage() {
		return mModels.getUsedMemPercentage();
	}

	public boolean isMemBeyondThreshold() {
		return mModels.isMemBeyondThreshold();
	}

	public boolean syncAutorunDatas() {
		return mModels.syncAutorunDatas();
	}

	public long getAutorunAppCount() {
		return mModels.getAutorunAppCount();
	}

	public boolean isAutorunBeyondThreshold() {
		return mModels.isAutorunBeyondThreshold();
	}

	private void runOnMainThread(Runnable runnable) {
		// Compares the worker's thread id with the current thread id. On the worker it posts to
		// mHandler; on any other thread it runs the runnable immediately on that thread.
		if (sWorkerThread.getThreadId() == Process.myTid()) {
			mHandler.post(runnable);
		} else {
			runnable.run();
		}
	}

	private static void runOnWorkerThread(Runnable runnable) {
		// Running inline when already on the worker avoids queueing behind itself. Otherwise the
		// runnable joins the worker's queue in order with work posted by other controllers.
		if (sWorkerThread.getThreadId() == Process.myTid()) {
			runnable.run();
		} else {
			sWorker.post(runnable);
		}
	}

	/**
	 * Adapts FunctionCardManager events to the controller's listener, dropping them while no
	 * listener is set.
	 */
	private class FunctionCardChangeListener implements
			FunctionCardManager.DataChangeListener {

		@Override
		public void onDataChange() {
			if (mListener != null) {
				mListener.onFuntionCardChange();
			}
		}

		@Override
		public void onAddItem(int pos) {
			if (mListener != null) {
				mListener.onFuntionCardAddItem(pos);
			}
		}

	}

	/**
	 * Implemented by the view side. The four ready methods fire at most once each per initialize
	 * call, and the card methods are forwarded from FunctionCardManager.
	 */
	public interface DataChangeListener {
		void onFuntionCardChange();

		void onFuntionCardAddItem(int pos);

		void onSpaceDataReady();

		void onTrafficDataReady();

		void onMemoryDataReady();

		void onAutoRunDataReady();
	}

}
