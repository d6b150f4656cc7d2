/*
 * Runs a fixed set of device health checks and turns each check's result into cached fields and
 * shared-preference values, which the getters expose. The checks cover viruses, memory, running
 * processes, storage, auto-start apps, call and SMS interception, and traffic. A full scan runs on
 * the HealthScanner_work HandlerThread whenever one of three local broadcasts arrives. It also
 * runs on a polling thread, started by start(), that rescans every 15 minutes until stopped. After
 * each full scan, scan() reloads the function-card policy, counts how many prompt conditions are
 * met, and publishes that count as a launcher badge number plus a warning or normal icon
 * broadcast. scan() and scanOneItem() are both synchronized on the instance, so the two threads
 * never run checks or parseResult at the same time.
 */
package com.lenovo.safecenter.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.format.Formatter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lenovo.safecenter.Model.FunctionCard.FuncPolicyUtil;
import com.lenovo.safecenter.Model.FunctionCard.FunctionItem;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthBootApp;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthCallSmsIntercept;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthMemory;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthNoSetTrafficLimit;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthRunningAppProcess;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthSpace;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthTrafficMonitor;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthVirusKill;
import com.lenovo.safecenter.lib.HealthCheck.model.BaseHealthCheck;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthItemResult;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthKey;
import com.lenovo.safecenter.utils.DateTimeUtils;
import com.lenovo.safecenter.utils.ReflectUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.SafeCenterSharedPrefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Singleton obtained through getInstance(). Its fields hold the latest values parsed from the
 * check results and are only refreshed by scan() or scanOneItem().
 */
public class HealthScanner {
    private static final String TAG = "HealthScanner";

    /**
     * 1000 * 60 * 15 = 900000 ms, the time the polling thread sleeps between full scans.
     */
    private static final int CHECK_INTERVAL = 1000 * 60 * 15;

    /**
     * Created under the class lock in getInstance() and cleared by destroy().
     */
    private volatile static HealthScanner sInstance;

    /**
     * Checks keyed by HealthKey constant. Being a TreeMap, scan() visits them in ascending key
     * order, and registering a second check under an existing key replaces the first.
     */
    private TreeMap<Integer, BaseHealthCheck> mAllHealthCheckList = new TreeMap<Integer, BaseHealthCheck>();
    private boolean mIsRunning = false;
    private Context mContext = null;
    private HealthScannerThread mHealthScannerThread;
    private static boolean mPause;
    private final BroadcastReceiver mReceiver = new ProcessKeeperReceiver();
    private int mVirusAppNum = 0;
    private int mVirusFileNum = 0;
    private int mVirusNum = 0;
    /**
     * Stays null until the virus check returns a result.
     */
    private List<String> mVirusListContent = null;

    private long mAutoRunAppTotalCount = 0;
    private long mAutoRunAppCount = 0;
    private long mAutoRunSlientStartAppCount = 0;

    private int mUsedPercentage = 0;

    /**
     * Taken from the storage result's security level and compared in scan() against a threshold
     * that depends on the total size.
     */
    private int mStoragePercent = 0;
    /**
     * Raw total bytes, count1 of the storage result. isSpaceBeyondThreshold uses it to pick a
     * threshold row.
     */
    private long mTotalSpaceSize = 0;
    private String mUnusedStorageSize = null;
    private String mTotalStorageSize = null;
    private String mUsedStorageSize = null;

    private long mRunningAppNum = 0;
    private String mUsedMemoryByRunningApp = null;

    private int mInterceptSmsCount = 0;
    private int mIfInterceptCall = 0;

    private int mIfSetSlot1 = 0;
    private int mIfSetSlot2 = 0;

    private int mIfUnLimitSetSlot1 = 0;
    private int mIfUnLimitSetSlot2 = 0;

    private long mSlot1Remain = 0;
    private long mSlot2Remain = 0;
    private long mLimitTrafficSlot1 = 0;
    private long mLimitTrafficSlot2 = 0;

    private long mUsedTrafficSlot1 = 0;
    private long mUsedTrafficSlot2 = 0;

    private long mCurrentSlotRemain = 0;

    private int mFlowPackageType = 0;
    private long mFlowPackageValue = 0;
    private int mFlowPackageUsedPercent = 0;


    /**
     * Returned by getDefaultSpaceThreshold(); scan() takes its storage threshold from the policy
     * card instead.
     */
    private int defaultSpaceThreshold = 90;


    /**
     * Guards only the creation and teardown of mHealthScannerThread, not the scan data, which the
     * synchronized scan methods protect.
     */
    private Object mLock = new Object();

    private HealthScanner(Context context) {
        // Keeps the application context, which lives as long as the process, rather than whatever
        // context the caller passed.
        mContext = context.getApplicationContext();
        // The checks are registered before the receiver, so a broadcast arriving right away always
        // finds the full list.
        initScanList(mContext);

        // 创建工作线程
        HandlerThread thread = new HandlerThread("HealthScanner_work");
        thread.start();
        // Work posted here runs one item at a time on HealthScanner_work, away from the main
        // thread.
        mWorkHandler = new Handler(thread.getLooper());

        // 注册广播监听
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.syteza.safecenter.auto_run_app_count_changed");
        filter.addAction("com.syteza.safecenter.virus_count_changed");
        filter.addAction("com.syteza.safecenter.health_rescan");

        LocalBroadcastManager localManager = LocalBroadcastManager.getInstance(mContext);
        // Each of the three actions triggers one full scan. Because the receiver is registered
        // with LocalBroadcastManager, only broadcasts sent in this process through
        // LocalBroadcastManager reach it.
        localManager.registerReceiver(mLocalReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.i(TAG, "local broadcast receiver " + intent.getAction());
                // onReceive runs on the main thread, so the scan is posted to the worker handler
                // instead of being run inline.
                mWorkHandler.post(() -> scan());
            }
        }, filter);
    }

    /**
     * Registering a check under a key already in the map replaces the earlier check.
     */
    public void addCheckItem(int key, BaseHealthCheck item) {
        mAllHealthCheckList.put(key, item);
    }

    private long mScreenShotSize = 0;
    private int mScreenShotPicsCount = 0;
    private int mVerifyCodeSmsCount = 0;
    private Handler mWorkHandler;
    private BroadcastReceiver mLocalReceiver;

    private void initScanList(Context context) {
        addCheckItem(HealthKey.KEY_KILL_VIRUS, new HealthVirusKill(context));

        addCheckItem(HealthKey.KEY_MEMORY, new HealthMemory(context));

        addCheckItem(HealthKey.KEY_SCAN_RUNNING_APP_PROCESS, new HealthRunningAppProcess(context));

        addCheckItem(HealthKey.KEY_SPACE, new HealthSpace(context));

        addCheckItem(HealthKey.KEY_BOOT_SPEED_APP, new HealthBootApp(context));

        addCheckItem(HealthKey.KEY_CALLSMSINTERCEPT, new HealthCallSmsIntercept(context));

        addCheckItem(HealthKey.KEY_TRAFFIC_RT_MONITOR, new HealthTrafficMonitor(context));

        addCheckItem(HealthKey.KEY_NO_SET_TRAFFIC_LIMIT, new HealthNoSetTrafficLimit(context));
    }

    /**
     * Only the first caller's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public synchronized static HealthScanner getInstance(Context appContext) {
        if (sInstance == null) {
            LogUtil.d(TAG, "new HealthScanner ");
            sInstance = new HealthScanner(appContext);
        }
        return sInstance;
    }

    /**
     * Unregisters the local receiver, quits the worker thread and clears the static reference. The
     * next getInstance() builds a new scanner with its own worker thread and receiver.
     */
    public void destroy() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mLocalReceiver);
        // quitSafely lets messages that are already due run, then stops the looper; anything
        // posted later is dropped.
        mWorkHandler.getLooper().quitSafely();
        sInstance = null;
    }

    public void pause() {
        LogUtil.d(TAG, "pause ");
        mPause = true;
    }

    public void resume() {
        LogUtil.d(TAG, "resume");
        mPause = false;
    }

    public int getVirusNum() {
        return mVirusNum;
    }

    public int getVirusAppNum() {
        return mVirusAppNum;
    }

    public int getVirusFileNum() {
        return mVirusFileNum;
    }

    public List<String> getVirusListContent() {
        return mVirusListContent;
    }

    public long getAutoRunAppCount() {
        return mAutoRunAppCount;
    }

    public long getAutoRunAppTotalCount() {
        return mAutoRunAppTotalCount;
    }

    public long getAutoRunSlientStartAppCount() {
        return mAutoRunSlientStartAppCount;
    }

    public int getUsedPercentage() {
        return mUsedPercentage;
    }

    public int getStoragePercent() {
        return mStoragePercent;
    }

    public long getTotalSpaceSize() {
        return mTotalSpaceSize;
    }

    public String getUnusedStorageSize() {
        return mUnusedStorageSize;
    }

    public long getRunningAppNum() {
        return mRunningAppNum;
    }

    public String getUsedMemoryByRunningApp() {
        return mUsedMemoryByRunningApp;
    }

    public int getInterceptSmsCount() {
        return mInterceptSmsCount;
    }

    public int getIfInterceptCall() {
        return mIfInterceptCall;
    }


    /**
     * Only slots 1 and 2 are stored; any other slot number returns 0. The same rule holds for the
     * other per-slot getters below.
     */
    public int getIfSetSlot(int slot) {
        if (slot == 1) {
            return mIfSetSlot1;
        } else if (slot == 2) {
            return mIfSetSlot2;
        }

        return 0;
    }

    public int getIfUnLimitSetSlot(int slot) {
        if (slot == 1) {
            return mIfUnLimitSetSlot1;
        } else if (slot == 2) {
            return mIfUnLimitSetSlot2;
        }

        return 0;
    }


    public String getTotalStorageSize() {
        return mTotalStorageSize;
    }

    public String getUsedStorageSize() {
        return mUsedStorageSize;
    }

    public long getSlotRemain(int slot) {

        if (1 == slot) {
            return mSlot1Remain;
        } else if (2 == slot) {

            return mSlot2Remain;
        }
        return 0;
    }

    public long getSlotLimit(int slot) {

        if (1 == slot) {
            return mLimitTrafficSlot1;
        } else if (2 == slot) {

            return mLimitTrafficSlot2;
        }

        return 0;
    }

    public long getSlotUsed(int slot) {

        if (1 == slot) {
            return mUsedTrafficSlot1;
        } else if (2 == slot) {
            return mUsedTrafficSlot2;
        }
        return 0;
    }


    public int getFlowPackageType() {
        return mFlowPackageType;
    }

    public long getFlowPackageValue() {
        return mFlowPackageValue;
    }

    public int getFlowPackageUsedPercent() {
        return mFlowPackageUsedPercent;
    }

    public long getCurrentSlotRemain() {
        return mCurrentSlotRemain;
    }

    public int getDefaultSpaceThreshold() {
        return defaultSpaceThreshold;
    }

    /**
     * Dispatches on the result key. Each case copies the counts into fields and logs them, and
     * every case except the traffic monitor also saves them to shared preferences under keys named
     * after the fields. Unknown keys are ignored.
     */
    private void parseResult(HealthItemResult result) {
        switch (result.getKey()) {
            case HealthKey.KEY_KILL_VIRUS:

                // count1 is the app count and count2 the file count; the int casts truncate values
                // that do not fit in an int.
                mVirusAppNum = (int) result.getCount1();
                mVirusFileNum = (int) result.getCount2();
                mVirusListContent = result.getListContent();

                LogUtil.d(TAG, "mVirusAppNum = " + mVirusAppNum);
                LogUtil.d(TAG, "mVirusFileNum = " + mVirusFileNum);
                LogUtil.d(TAG, "mVirusListContent = " + mVirusListContent);

                SafeCenterSharedPrefs.putIntValue(mContext, "mVirusAppNum", mVirusAppNum);
                SafeCenterSharedPrefs.putIntValue(mContext, "mVirusFileNum", mVirusFileNum);
                mVirusNum = mVirusAppNum + mVirusFileNum;
                SafeCenterSharedPrefs.putIntValue(mContext, "mVirusNum", mVirusNum);
                // When at least three entries exist, the first three are saved. With exactly two,
                // the third slot is set to "". Any other size writes no entries, so previously
                // saved entries stay. When mVirusNum > 0, the list must be non-null for size() to
                // succeed.
                if (mVirusNum > 0 && mVirusListContent.size() >= 3) {
                    SafeCenterSharedPrefs.putStringValue(mContext, "mVirusListContent1", mVirusListContent.get(0));
                    SafeCenterSharedPrefs.putStringValue(mContext, "mVirusListContent2", mVirusListContent.get(1));
                    SafeCenterSharedPrefs.putStringValue(mContext, "mVirusListContent3", mVirusListContent.get(2));
                }
                if (mVirusNum > 0 && mVirusListContent.size() == 2) {
                    SafeCenterSharedPrefs.putStringValue(mContext, "mVirusListContent1", mVirusListContent.get(0));
                    SafeCenterSharedPrefs.putStringValue(mContext, "mVirusListContent2", mVirusListContent.get(1));
                    SafeCenterSharedPrefs.putStringValue(mContext, "mVirusListContent3", "");
                }

                break;

            case HealthKey.KEY_MEMORY:
                mUsedPercentage = (int) result.getCount1();

                LogUtil.d(TAG, "mUsedPercentage = " + mUsedPercentage);

                SafeCenterSharedPrefs.putIntValue(mContext, "mUsedPercentage", mUsedPercentage);

                break;

            case HealthKey.KEY_SCAN_RUNNING_APP_PROCESS:
                mRunningAppNum = result.getCount1();
                mUsedMemoryByRunningApp = result.getDataFormate();
                LogUtil.d(TAG, "mRunningAppNum = " + mRunningAppNum);
                LogUtil.d(TAG, "mUsedMemoryByRunningApp = " + mUsedMemoryByRunningApp);
                SafeCenterSharedPrefs.putLongValue(mContext, "mRunningAppNum", mRunningAppNum);
                SafeCenterSharedPrefs.putStringValue(mContext, "mUsedMemoryByRunningApp", mUsedMemoryByRunningApp);
                break;

            case HealthKey.KEY_SPACE:
                mStoragePercent = result.getSecurityLevel();
                // Unused equals total minus used. For example, count1 64000000000 and count2
                // 40000000000 give 24000000000 bytes, which Formatter turns into a readable size
                // of about 24 GB.
                mUnusedStorageSize = Formatter.formatFileSize(mContext, result.getCount1() - result.getCount2());
                mTotalSpaceSize = result.getCount1();
                // Removes spaces from the formatted text, so "64 GB" becomes "64GB". The unused
                // size above keeps its space.
                mTotalStorageSize = Formatter.formatFileSize(mContext, result.getCount1()).replace(" ", "");
                mUsedStorageSize = Formatter.formatFileSize(mContext, result.getCount2()).replace(" ", "");
                LogUtil.d(TAG, "mStoragePercent = " + mStoragePercent);
                LogUtil.d(TAG, "mUnusedStorageSize = " + mUnusedStorageSize);
                LogUtil.d(TAG, "mTotalStorageSize = " + mTotalStorageSize);
                LogUtil.d(TAG, "mUsedStorageSize = " + mUsedStorageSize);
                SafeCenterSharedPrefs.putIntValue(mContext, "mStoragePercent", mStoragePercent);
                SafeCenterSharedPrefs.putStringValue(mContext, "mUnusedStorageSize", mUnusedStorageSize);
                SafeCenterSharedPrefs.putStringValue(mContext, "mTotalStorageSize", mTotalStorageSize);
                SafeCenterSharedPrefs.putStringValue(mContext, "mUsedStorageSize", mUsedStorageSize);
                SafeCenterSharedPrefs.putLongValue(mContext, "mTotalSpaceSize", mTotalSpaceSize);
                break;

            case HealthKey.KEY_BOOT_SPEED_APP:
                mAutoRunAppCount = result.getCount1();
                mAutoRunSlientStartAppCount = result.getCount2();
                mAutoRunAppTotalCount = result.getCount3();
                LogUtil.d(TAG, "mAutoRunAppCount = " + mAutoRunAppCount);
                LogUtil.d(TAG, "mAutoRunSlientStartAppCount = " + mAutoRunSlientStartAppCount);
                LogUtil.d(TAG, "mAutoRunAppTotalCount = " + mAutoRunAppTotalCount);
                SafeCenterSharedPrefs.putLongValue(mContext, "mAutoRunAppCount", mAutoRunAppCount);
                SafeCenterSharedPrefs.putLongValue(mContext, "mAutoRunSlientStartAppCount", mAutoRunSlientStartAppCount);
                SafeCenterSharedPrefs.putLongValue(mContext, "mAutoRunAppTotalCount", mAutoRunAppTotalCount);
                break;

            case HealthKey.KEY_CALLSMSINTERCEPT:
                mInterceptSmsCount = (int) result.getCount1();
                mIfInterceptCall = (int) result.getCount2();
                LogUtil.d(TAG, "mInterceptSmsCount = " + mInterceptSmsCount);
                LogUtil.d(TAG, "mIfInterceptCall = " + mIfInterceptCall);
                SafeCenterSharedPrefs.putIntValue(mContext, "mInterceptSmsCount", mInterceptSmsCount);
                SafeCenterSharedPrefs.putIntValue(mContext, "mIfInterceptCall", mIfInterceptCall);
                break;

            case HealthKey.KEY_TRAFFIC_RT_MONITOR:
                // These three values are kept only in memory and are not written to preferences.
                mFlowPackageType = (int) result.getCount1();
                mFlowPackageValue = result.getCount2();
                mFlowPackageUsedPercent = (int) result.getCount3();
                break;

            case HealthKey.KEY_NO_SET_TRAFFIC_LIMIT:
                mIfSetSlot1 = (int) result.getCount1();
                mIfSetSlot2 = (int) result.getCount2();
                mIfUnLimitSetSlot1 = (int) result.getCount3();
                mIfUnLimitSetSlot2 = (int) result.getCount4();
                LogUtil.d(TAG, "mIfSetSlot1 = " + mIfSetSlot1);
                LogUtil.d(TAG, "mIfSetSlot2 = " + mIfSetSlot2);
                LogUtil.d(TAG, "mIfUnLimitSetSlot1 = " + mIfUnLimitSetSlot1);
                LogUtil.d(TAG, "mIfUnLimitSetSlot2 = " + mIfUnLimitSetSlot2);
                SafeCenterSharedPrefs.putIntValue(mContext, "mIfSetSlot1", mIfSetSlot1);
                SafeCenterSharedPrefs.putIntValue(mContext, "mIfSetSlot2", mIfSetSlot2);
                SafeCenterSharedPrefs.putIntValue(mContext, "mIfUnLimitSetSlot1", mIfUnLimitSetSlot1);
                SafeCenterSharedPrefs.putIntValue(mContext, "mIfUnLimitSetSlot2", mIfUnLimitSetSlot2);
                break;
            default:
                break;
        }

    }

    /**
     * The key must be one that is registered; otherwise get() returns null before optimiza() can
     * be called.
     */
    public void clickOptimize(int itemKey) {
        mAllHealthCheckList.get(itemKey).optimiza();
    }

    /**
     * At most one polling thread exists at a time; calling start() again while it is set does
     * nothing.
     */
    public void start() {
        synchronized (mLock) {
            if (mHealthScannerThread == null) {
                mHealthScannerThread = new HealthScannerThread();
                mHealthScannerThread.start();
            }
        }
    }

    public void stopHealthScannerThread() {
        synchronized (mLock) {
            if (mHealthScannerThread != null) {
                // The flag ends the loop, and the interrupt wakes the thread from its 15-minute
                // sleep, or makes the next sleep throw at once, so the thread exits after at most
                // the scan in progress.
                mHealthScannerThread.setStop();
                mHealthScannerThread.interrupt();
                // Clearing the field lets a later start() create a fresh thread. An old thread
                // still finishing a scan is kept apart from the new one by the synchronized
                // scan().
                mHealthScannerThread = null;
            }
        }
    }
    /**
     * Runs a single check and folds in its result without recomputing the badge count. A key with
     * no registered check does nothing.
     */
    public synchronized void scanOneItem (int item){
        BaseHealthCheck healthItem = mAllHealthCheckList.get(item);
        if (healthItem != null){
            LogUtil.d(TAG, "scan item.mKey=" + healthItem.mKey);
            healthItem.scan();

            LogUtil.d(TAG, "scan item.getResult=" + healthItem.getResult());

            if (healthItem.getResult() != null) {
                parseResult(healthItem.getResult());
            }
        }


    }

    /**
     * Runs every check in key order and parses each non-null result, then derives the badge number
     * from the fresh fields and the policy cards.
     */
    public synchronized void scan() {
        Iterator iter = mAllHealthCheckList.entrySet().iterator();
        ArrayList<Integer> removeKeyList = new ArrayList<Integer>();
        while (iter.hasNext()) {
            Map.Entry<Integer, BaseHealthCheck> entry = (Map.Entry<Integer, BaseHealthCheck>) iter.next();
            BaseHealthCheck healthItem = entry.getValue();
            LogUtil.d(TAG, "scan item.mKey=" + healthItem.mKey);
            healthItem.scan();

            LogUtil.d(TAG, "scan item.getResult=" + healthItem.getResult());
            LogUtil.i(TAG, "timeScanItem = "+ System.currentTimeMillis() );
            if (healthItem.getResult() != null) {
                parseResult(healthItem.getResult());
            }

        }

        // Each condition adds at most 1: any virus, memory, storage, related auto-start, and
        // auto-start. The badge number therefore ranges from 0 to 5.
        int number = 0;
        if (getVirusNum() > 0) {
            number++;
        }

        // The policy is reloaded before the cards are read, so thresholds and tip frequencies
        // reflect the current policy.
        FuncPolicyUtil.getInstance(mContext).loadPolicy(mContext);

        //check memory
        Boolean isInTheSameDay = false;
        FunctionItem memoryFunItem = FuncPolicyUtil.getInstance(mContext).findCardItem("promptopt", "memory");
        if (memoryFunItem != null) {
            // A tipFreq of 1 suppresses the prompt only if the last prompt fell on the same day.
            // Otherwise the prompt is suppressed while the day count since the last prompt is at
            // most tipFreq. For example, with tipFreq 3, 2 days gives 2 > 3 = false, so it is
            // suppressed, while 4 days lets it count.
            if (1 == memoryFunItem.getTipFreq()) {
                isInTheSameDay = DateTimeUtils.isInTheSameDay(System.currentTimeMillis(), SafeCenterSharedPrefs.getLongValue(mContext, "prompt_memory_beyond_time", 0));
            } else {
                isInTheSameDay = DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext, "prompt_memory_beyond_time", 0)) > memoryFunItem.getTipFreq() ? false : true;
            }
            LogUtil.d(TAG, "memory threshold = " + memoryFunItem.getCondition() + ",tipFreq = " + memoryFunItem.getTipFreq());
            // Counts only when usage is at or above the condition, the memory red-dot flag is
            // false, and the prompt is not suppressed.
            if (mUsedPercentage >= memoryFunItem.getCondition() && !SafeCenterSharedPrefs.getBooleanValue(mContext, "isEnterMemory_redpot", false) && !isInTheSameDay) {
                number++;
            }
        }


        //check space
        FunctionItem spaceFunItem = FuncPolicyUtil.getInstance(mContext).findCardItem("promptopt", "space");
        if (spaceFunItem != null) {
            // The threshold is picked by total storage size rather than read from getCondition().
            long threshold = isSpaceBeyondThreshold(spaceFunItem);
            LogUtil.d(TAG, "space,threshold = " + threshold + ",tipFreq = " + spaceFunItem.getTipFreq());
            // Storage always uses the day-count rule, even when tipFreq is 1.
            isInTheSameDay = DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext, "prompt_space_beyond_time", 0)) > spaceFunItem.getTipFreq() ? false : true;
            if (mStoragePercent >= threshold && !isInTheSameDay && !SafeCenterSharedPrefs.getBooleanValue(mContext, "isEnterStorageSpace_redpot", false)) {
                number++;
            }
        }

        //check AutoRunSlientStartApp
        FunctionItem autoRunSlientFunItem = FuncPolicyUtil.getInstance(mContext).findCardItem("promptopt", "relatedautostart");
        if (autoRunSlientFunItem != null) {
            LogUtil.d(TAG, "AutoRunSlient,threshold = " + autoRunSlientFunItem.getCondition() + ",tipFreq = " + autoRunSlientFunItem.getTipFreq());
            isInTheSameDay = DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext, "prompt_autorunslientstartapp_count_beyond10_time", 0)) > autoRunSlientFunItem.getTipFreq() ? false : true;
            // Compares the silent-start count parsed from the auto-start check's count2 against
            // the card condition.
            if (mAutoRunSlientStartAppCount >= autoRunSlientFunItem.getCondition() && !isInTheSameDay && !SafeCenterSharedPrefs.getBooleanValue(mContext, "isEnterAutoRunSlient_redpot", false)) {
                number++;
            }
        }

        //check AutoRunApp
        FunctionItem autoRunFunItem = FuncPolicyUtil.getInstance(mContext).findCardItem("promptopt", "autostart");
        if (autoRunFunItem != null) {
            LogUtil.d(TAG, "AutoRun,threshold = " + autoRunFunItem.getCondition() + ",tipFreq = " + autoRunFunItem.getTipFreq());
            isInTheSameDay = DateTimeUtils.getDaysNumFromToday(SafeCenterSharedPrefs.getLongValue(mContext, "prompt_autorunapp_count_beyond_time", 0)) > autoRunFunItem.getTipFreq() ? false : true;
            if (mAutoRunAppCount >= autoRunFunItem.getCondition() && !isInTheSameDay && !SafeCenterSharedPrefs.getBooleanValue(mContext, "isEnterAutoRun_redpot", false)) {
                number++;
            }
        }
        LogUtil.i(TAG, "number = " + number);
        // Publishes the count even when it is 0, which switches the icon back to normal.
        setNumIcon(number);
    }

    /**
     * Walks the keys in ascending order and returns the value of the first key that is at least
     * the total bytes; if no key qualifies, it returns the largest key's value. For example, with
     * {32G→90, 64G→85, 128G→80}, a 64G total gives 85 and a 256G total gives 80. The map must be
     * non-empty, or lastKey() throws.
     */
    private long isSpaceBeyondThreshold(FunctionItem spaceFunItem) {
        TreeMap<Long, Long> conditionMap = spaceFunItem.getConditionMap();
        long threshold = conditionMap.get(conditionMap.lastKey());// default to the threshold of the largest size key

        Iterator<Long> itea = conditionMap.keySet().iterator();
        while (itea.hasNext()) {
            long itemConditionLong = itea.next();
            if (mTotalSpaceSize <= itemConditionLong) {
                threshold = conditionMap.get(itemConditionLong);
                break;
            }
        }
        return threshold;
    }

    public int getVerifyCodeSmsCount() {
        return mVerifyCodeSmsCount;
    }

    public long getScreenShotSize() {
        return mScreenShotSize;
    }

    public int getScreenShotPicsCount() {
        return mScreenShotPicsCount;
    }

    private void scanLowFreqCardData() {
        mVerifyCodeSmsCount = ReflectUtils.getVerifyCodeSMS(mContext);
        long[] screenShot = ReflectUtils.getScreenShotPicsSizeCount(mContext);
        // The returned array needs at least two elements: index 0 is the count and index 1 the
        // size.
        mScreenShotPicsCount = (int) screenShot[0];
        mScreenShotSize = screenShot[1];
    }

    /**
     * Broadcasts the badge count to all users with the main activity's component string, and
     * mirrors the count into Settings.System as text, so 3 becomes "3". It then sends the warning
     * icon action when the number is positive, or the normal icon action otherwise.
     */
    public void setNumIcon(int number) {
        Intent intentNew = new Intent("com.android.intent.action.NEW_NOTIFICATION");
        intentNew.putExtra("packageName", "com.syteza.safecenter/com.syteza.safecenter.ui.MainNavigationActivity");
        intentNew.putExtra("messageNum", number);
        mContext.sendBroadcastAsUser(intentNew, android.os.UserHandle.ALL);
        android.provider.Settings.System.putString(mContext.getContentResolver(),
                "NEWMSG_" + "com.syteza.safecenter/com.syteza.safecenter.ui.MainNavigationActivity", number + "");
        LogUtil.i(TAG, "setNumIcon number = " + number);
        if (number > 0) {
            LogUtil.i(TAG, "send = " + "com.syteza.safecenter.action.warnning_icon");
            mContext.sendBroadcastAsUser(new Intent("com.syteza.safecenter.action.warnning_icon"), android.os.UserHandle.ALL);
        } else {
            LogUtil.i(TAG, "send = " + "com.syteza.safecenter.action.normal_icon");
            mContext.sendBroadcastAsUser(new Intent("com.syteza.safecenter.action.normal_icon"), android.os.UserHandle.ALL);
        }
    }


    private class ProcessKeeperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent content) {
        }

    }

    /**
     * Only clears mIsRunning. It does not end the polling thread; stopHealthScannerThread() does
     * that.
     */
    public void stop() {
        mIsRunning = false;
    }

    /*******************************************************************************
     *
     * Health Scanner Thread
     *
     *******************************************************************************
     */

    class HealthScannerThread extends Thread {
        /**
         * Set by setStop() and checked once per loop, after the sleep.
         */
        private boolean mStop = false;

        public HealthScannerThread() {
            setName("Main_" + "HealthScanner");
        }

        public void run() {
            // do-while makes the first scan run immediately on start. An interrupt without
            // setStop() only cuts one sleep short, and the loop continues.
            do {
                scan();
                try {
                    sleep(CHECK_INTERVAL);
                } catch (InterruptedException e) {
                }
            } while (!mStop);

        }

        public void setStop() {
            mStop = true;
        }
    }

}
