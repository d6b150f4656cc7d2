/*
 * Drives a repeating freeze and wakeup cycle on its own HandlerThread: a start-freeze message
 * freezes marked apps and schedules a wakeup after the freezing interval, and the wakeup message
 * resumes them and schedules the next freeze after the running interval. Both intervals are read
 * once from the smart memory clean policy in the constructor. Requests from other threads are
 * turned into messages on the same thread, so passes and list changes run one at a time. Until
 * startScheduler creates the handler, the public request methods return without doing anything.
 */
package com.lenovo.performance.freezeapplist;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lenovo.performance.external_interface.AccelerateInterface;

import java.util.List;

public class FreezeAppScheduler {

	/**
	 * Created by the first getInstance call; later calls return it and ignore their context.
	 */
	private static FreezeAppScheduler sFreezeAppScheduler = null;
    private Context mContext;
    private FreezeAppListManager mFreezeAppListManager;
    private int mSleepTimeForFreeze = 0;
    private int mRunningTimeBetweenFreeze = 0;
    private MyHandler mHandler;
    private Looper mLooper;
    private static final int MESSAGE_START_FREEZE_STATE = 0;
    private static final int MESSAGE_WAKEUP_FROM_FREEZE_STATE = 1;
    private static final int MESSAGE_CHECK_USER_START_APP_EVENT = 2;
    private static final int MESSAGE_ADD_APPS_TO_FREEZING_LIST = 3;
	
	public FreezeAppScheduler(Context context) {
		mContext = context;
		// Used directly as millisecond delays for sendEmptyMessageDelayed below.
		mSleepTimeForFreeze = AccelerateInterface.getSmartMemoryCleanPolicy().getAppFreezingIntervalTimeInMS();
		mRunningTimeBetweenFreeze = AccelerateInterface.getSmartMemoryCleanPolicy().getAppContinueRunningIntervalTimeInMS();
		mFreezeAppListManager = new FreezeAppListManager(context, this);
	}

	public static FreezeAppScheduler getInstance(Context context) {
		if (sFreezeAppScheduler == null) {
            sFreezeAppScheduler = new FreezeAppScheduler(context);
        }
        return sFreezeAppScheduler;
	}

	/**
	 * Starts a new thread each time it is called; the first freeze pass is queued immediately.
	 */
	public void startScheduler() {
		HandlerThread handlerThread = new HandlerThread("FreezeAppScheduler");
		handlerThread.start();
		mLooper = handlerThread.getLooper();
		mHandler = new MyHandler(mLooper);
		mHandler.sendEmptyMessage(MESSAGE_START_FREEZE_STATE);
	}

    public void stopScheduler() {
        if (mLooper != null) {
            mLooper.quit();
        }
    }

    /**
     * The wakeup runs on the caller's thread at once. If the app is still marked in the database,
     * a message then clears its mark on the scheduler thread, and any running pass is interrupted
     * so that message runs soon.
     */
    public void checkUserStartedApps(String pkgName) {
        if (mHandler == null) {
            return;
        }

        mFreezeAppListManager.tryToWakeupAppASAP(pkgName);

        if (mFreezeAppListManager.getFreezeAppList().contains(pkgName)) {
            Message msg = mHandler.obtainMessage(
                MESSAGE_CHECK_USER_START_APP_EVENT, pkgName);
            // Front of the queue so it runs before the message the interrupted pass queues at the
            // back, meaning the app's mark is cleared before the next freeze pass.
            mHandler.sendMessageAtFrontOfQueue(msg);
            mFreezeAppListManager.interruptCurrentWorking();
        }
    }

	/* will be called by FreezeAppListManager */
    public void sendEnterintoFreezeMessage() {
        if (mHandler == null) {
            return;
        }

        // Removing before sending leaves exactly one pending freeze message, queued behind any
        // that are already waiting.
        if (mHandler.hasMessages(MESSAGE_START_FREEZE_STATE)) {
            mHandler.removeMessages(MESSAGE_START_FREEZE_STATE);
        }
        mHandler.sendEmptyMessage(MESSAGE_START_FREEZE_STATE);
    }

	/* will be called by FreezeAppListManager */
    public void sendWakeupMessage() {
        if (mHandler == null) {
            return;
        }

        if (mHandler.hasMessages(MESSAGE_WAKEUP_FROM_FREEZE_STATE)) {
            mHandler.removeMessages(MESSAGE_WAKEUP_FROM_FREEZE_STATE);
        }
        mHandler.sendEmptyMessage(MESSAGE_WAKEUP_FROM_FREEZE_STATE);
    }

    public void addAppsToFreezeList(List<String> appList) {
        if (mHandler == null) {
            return;
        }

        Message msg = mHandler.obtainMessage(MESSAGE_ADD_APPS_TO_FREEZING_LIST,
            appList);
        mHandler.sendMessage(msg);
    }

	private class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_START_FREEZE_STATE:
                mFreezeAppListManager.enterIntoFreezeState();
                // Replacing any pending wakeup keeps one cycle. Example: with a 60000 ms freezing
                // interval, the wakeup runs 60 s after this pass ends. After an interrupted pass
                // the requeued freeze message runs next and replaces this delayed one.
                if (mHandler.hasMessages(MESSAGE_WAKEUP_FROM_FREEZE_STATE)) {
                    mHandler.removeMessages(MESSAGE_WAKEUP_FROM_FREEZE_STATE);
                }
                mHandler.sendEmptyMessageDelayed(MESSAGE_WAKEUP_FROM_FREEZE_STATE,
                		mSleepTimeForFreeze);
                break;
            case MESSAGE_WAKEUP_FROM_FREEZE_STATE:
                mFreezeAppListManager.wakeupFromFreezeState();
                // Same single-pending rule for the next freeze, scheduled after the running
                // interval.
                if (mHandler.hasMessages(MESSAGE_START_FREEZE_STATE)) {
                    mHandler.removeMessages(MESSAGE_START_FREEZE_STATE);
                }
                mHandler.sendEmptyMessageDelayed(MESSAGE_START_FREEZE_STATE,
                		mRunningTimeBetweenFreeze);
                break;
            case MESSAGE_CHECK_USER_START_APP_EVENT:
                String pkgName = (String) msg.obj;
                mFreezeAppListManager.checkAndWakeupApp(pkgName);
                break;
            case MESSAGE_ADD_APPS_TO_FREEZING_LIST:
                // The list comes from addAppsToFreezeList and is applied on this thread, between
                // passes.
                List<String> appList = (List<String>) msg.obj;
                mFreezeAppListManager.addAppsToFreezeList(appList);
                break;
            default:
                break;
            }
        }
    }
}
