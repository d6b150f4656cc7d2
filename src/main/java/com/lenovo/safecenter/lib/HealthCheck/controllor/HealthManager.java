/*
 * Runs a set of health-check items, kept in a map ordered by integer key, through a scan or an
 * optimization pass on a background thread, and reports progress, score, status and results to one
 * UI callback. Items report back through the ICallbackForResult methods, which adjust the shared
 * progress and score and forward to the UI until exit is requested. A scan has to run before
 * optimize, because the scan's worker thread installs the UI callback that optimize checks for. A
 * second scan or optimize call is skipped while isWorking is set. A broadcast receiver registered
 * at construction forwards state-change broadcasts to the matching items until it is released
 * after exit.
 */
package com.lenovo.safecenter.lib.HealthCheck.controllor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lenovo.safecenter.lib.HealthCheck.model.BaseHealthCheck;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthItemResult;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthKey;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class HealthManager implements ICallbackForResult {
    private static final String TAG = "HealthCheck-Manager";
    public static final int ACTION_HEALTH_OPTIMIZE = 1;
    public static final int ACTION_HEALTH_SCAN = 0;
    private static final int REFRESH_TIME = 30;
    /**
     * Upper end of the progress scale. It is passed to onStarted and is reached at the end of a
     * scan. Change it with initValueMaxProgress.
     */
    private int MAX_PROGRESS = 100;
    /**
     * Items by key. Because this is a TreeMap, scans, optimization without keys and the
     * weight-based lookups visit items in ascending key order.
     */
    private TreeMap<Integer, BaseHealthCheck> mAllHealthCheckList = new TreeMap<>();
    private Context mContext;
    /**
     * -1 means that no item is waiting for a return from a manual optimization screen.
     */
    private int mCurrentManualOptimizeItemKey = -1;
    private ICallbackForUI mHealthCheckCallback;
    private int mProgress = 0;
    /**
     * Position of the current item within the copied scan list, not its key.
     */
    private int mScanIndex = 0;
    /**
     * Reset to 100 at every scan and moved by onScoreChanged. After a pass, a value below 100
     * gives status 1 and any other value gives status 3.
     */
    private int mScore = 100;
    /**
     * Status codes set in this class: 0 while scanning, 2 while optimizing, 4 after a
     * cancel-driven pause, and 1 or 3 after a pass, depending on the score.
     */
    private int mStatus = 0;
    /**
     * Step added by onProgressToNext. It is 6 unless initValueScaleEveryCheck changes it.
     */
    private int mValueProgressEveryCheck = 6;
    /**
     * Volatile because the calling thread and the worker thread both read and write these flags.
     */
    private volatile boolean isExit = false;
    private volatile boolean isWorking = false;
    /**
     * Lets releaseReceiver unregister the receiver at most once.
     */
    private boolean isReceiverRegistered = false;
    private boolean isRoot = false;
    /**
     * Each known action carries an int extra, which goes to onAction of the item under the
     * matching key. Nothing happens when the item map is empty or that key was never added. Status
     * extras default to 1 and count extras default to 0 when absent.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (HealthManager.this.mAllHealthCheckList != null && !HealthManager.this.mAllHealthCheckList.isEmpty()) {
                String action = intent.getAction();
                if (action.equals("com.lenovo.safecenter.intent.action.AUTOSTART_APP_STATE_CHANGED")) {
                    int cntApp = intent.getIntExtra("autoAppCount", 0);
                    if (HealthManager.this.mAllHealthCheckList.containsKey(HealthKey.KEY_BOOT_SPEED_APP)) {
                        HealthManager.this.mAllHealthCheckList.get(HealthKey.KEY_BOOT_SPEED_APP).onAction(cntApp);
                    }
                } else if (action.equals("com.lenovo.safecenter.intent.action.ANTITAPPING_STATE_CHANGED")) {
                    int enable = intent.getIntExtra("status", 1);
                    LogUtil.d(HealthManager.TAG, "AntiTapping action isOn=" + enable);
                    if (HealthManager.this.mAllHealthCheckList.containsKey(HealthKey.KEY_ANTI_TAPPING)) {
                        HealthManager.this.mAllHealthCheckList.get(HealthKey.KEY_ANTI_TAPPING).onAction(enable);
                    }
                } else if (action.equals("com.lenovo.safecenter.intent.action.HARASS_INTERCEPT_STATE_CHANGED")) {
                    int enable = intent.getIntExtra("status", 1);
                    LogUtil.d(HealthManager.TAG, "Harass intercept action isOn=" + enable);
                    if (HealthManager.this.mAllHealthCheckList.containsKey(HealthKey.KEY_HARASS_INTERCEPT_SWITCH)) {
                        HealthManager.this.mAllHealthCheckList.get(HealthKey.KEY_HARASS_INTERCEPT_SWITCH).onAction(enable);
                    }
                } else if (action.equals("com.lenovo.safecenter.intent.action.ANTITHEFT_STATE_CHANGED")) {
                    int enable = intent.getIntExtra("status", 1);
                    LogUtil.d(HealthManager.TAG, "Protect thief action isOn=" + enable);
                    if (HealthManager.this.mAllHealthCheckList.containsKey(HealthKey.KEY_PROTECT_THIEF_SWITCH)) {
                        HealthManager.this.mAllHealthCheckList.get(HealthKey.KEY_PROTECT_THIEF_SWITCH).onAction(enable);
                    }
                } else if (action.equals("com.lenovo.safecenter.intent.action.SAFEINPUT_STATE_CHANGED")) {
                    int enable = intent.getIntExtra("status", 1);
                    LogUtil.d(HealthManager.TAG, "Safe input action isOn=" + enable);
                    if (HealthManager.this.mAllHealthCheckList.containsKey(HealthKey.KEY_SAFE_INPUT_METHOD_ON)) {
                        HealthManager.this.mAllHealthCheckList.get(HealthKey.KEY_SAFE_INPUT_METHOD_ON).onAction(enable);
                    }
                } else if (action.equals("com.lenovo.safecenter.intent.action.SAFEPAYMENT_STATE_CHANGED")) {
                    int enable = intent.getIntExtra("status", 1);
                    LogUtil.d(HealthManager.TAG, "Safe payment action isOn=" + enable);
                    if (HealthManager.this.mAllHealthCheckList.containsKey(HealthKey.KEY_SAFE_PAY_MEN_ON)) {
                        HealthManager.this.mAllHealthCheckList.get(HealthKey.KEY_SAFE_PAY_MEN_ON).onAction(enable);
                    }
                } else if (action.equals("com.lenovo.safecenter.intent.action.TRAFFIC_LIMIT_STATE_CHANGED")) {
                    int enable = intent.getIntExtra("status", 1);
                    LogUtil.d(HealthManager.TAG, "Traffic limit action isOn=" + enable);
                    if (HealthManager.this.mAllHealthCheckList.containsKey(HealthKey.KEY_NO_SET_TRAFFIC_LIMIT)) {
                        HealthManager.this.mAllHealthCheckList.get(HealthKey.KEY_NO_SET_TRAFFIC_LIMIT).onAction(enable);
                    }
                } else if (action.equals("com.lenovo.safecenter.intent.action.ANTIVIRUS_STATE_CHANGED")) {
                    int enable = intent.getIntExtra("status", 1);
                    LogUtil.d(HealthManager.TAG, "Virus RTM action isOn=" + enable);
                    if (HealthManager.this.mAllHealthCheckList.containsKey(HealthKey.KEY_PROTECT_VIRUS_SWITCH)) {
                        HealthManager.this.mAllHealthCheckList.get(HealthKey.KEY_PROTECT_VIRUS_SWITCH).onAction(enable);
                    }
                } else if (action.equals("com.lenovo.safecenter.intent.action.ANTIVIRUS_VIRUS_COUNT")) {
                    int count = intent.getIntExtra("virus_count", 0);
                    LogUtil.d(HealthManager.TAG, "Virus Count=" + count);
                    if (HealthManager.this.mAllHealthCheckList.containsKey(HealthKey.KEY_KILL_VIRUS)) {
                        HealthManager.this.mAllHealthCheckList.get(HealthKey.KEY_KILL_VIRUS).onAction(count);
                    }
                }
            }
        }
    };
    /**
     * Item whose optimiza() is running, so that cancel can call its onCancel. It is reset to null
     * at the start of each optimization pass.
     */
    private BaseHealthCheck nowOptimizeItem = null;

    /**
     * The receiver is registered right away, so exit() must eventually be called for it to be
     * unregistered.
     */
    public HealthManager(Context c) {
        this.mContext = c;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lenovo.safecenter.intent.action.ANTITAPPING_STATE_CHANGED");
        filter.addAction("com.lenovo.safecenter.intent.action.AUTOSTART_APP_STATE_CHANGED");
        filter.addAction("com.lenovo.safecenter.intent.action.HARASS_INTERCEPT_STATE_CHANGED");
        filter.addAction("com.lenovo.safecenter.intent.action.ANTITHEFT_STATE_CHANGED");
        filter.addAction("com.lenovo.safecenter.intent.action.SAFEINPUT_STATE_CHANGED");
        filter.addAction("com.lenovo.safecenter.intent.action.SAFEPAYMENT_STATE_CHANGED");
        filter.addAction("com.lenovo.safecenter.intent.action.TRAFFIC_LIMIT_STATE_CHANGED");
        filter.addAction("com.lenovo.safecenter.intent.action.ANTIVIRUS_STATE_CHANGED");
        filter.addAction("com.lenovo.safecenter.intent.action.ANTIVIRUS_VIRUS_COUNT");
        // Only senders holding this permission can deliver these actions. The receiver is
        // unregistered once, on exit.
        this.mContext.registerReceiver(this.mReceiver, filter, "com.syteza.safecenter.permission.mainui.sendbroadcast", null);
        this.isReceiverRegistered = true;
    }

    /**
     * Forwarded to the UI as onOperationTipsUpdated. Like the other forwarders, it does nothing
     * once exit is requested and relies on the UI callback that scan installs.
     */
    public void itemProcess(HealthItemResult itemResult) {
        if (!isExit()) {
            this.mHealthCheckCallback.onOperationTipsUpdated(itemResult);
        }
    }

    /**
     * Progress is forced to the maximum before the bar is switched, for example to 100 with the
     * default scale.
     */
    public void setProgressBarIndeterminate(boolean isShow) {
        if (!isExit()) {
            setScanProgress(getMAX_PROGRESS());
            this.mHealthCheckCallback.setProgressBarIndeterminate(isShow);
        }
    }

    public void onProgressPlus1() {
        setScanProgress(getScanProgress() + 1);
    }

    /**
     * Adds the per-check step. With the default 6, progress goes from 12 to 18.
     */
    public void onProgressToNext() {
        setScanProgress(getScanProgress() + getValueProgressEveryCheck());
    }

    /**
     * The value is added to the current score, so a change of -15 takes 100 to 85.
     */
    public void onScoreChanged(int value) {
        setScore(getScore() + value);
    }

    /**
     * Recomputes the status from the score: 85 gives 1, and 100 gives 3.
     */
    public void manualOptimizeSucces() {
        if (this.mScore < 100) {
            setStatus(1);
        } else {
            setStatus(3);
        }
    }

    public void onResult(HealthItemResult result) {
        if (!isExit()) {
            this.mHealthCheckCallback.onResult(result);
        }
    }

    public void onPackageScanUpdated(HealthItemResult result) {
        if (!isExit()) {
            this.mHealthCheckCallback.onPackageScanUpdated(result);
        }
    }

    /**
     * The call is ignored while a pass is running. The UI callback is stored on the worker thread
     * before the scan starts. exit() skips the receiver release while work is running, so the
     * worker releases it here if exit was requested during the scan.
     */
    public void scan(final ICallbackForUI callback, final boolean realscan, final int limit) {
        LogUtil.d(TAG, "HealthManager scan ||isWorking=" + this.isWorking);
        if (!this.isWorking) {
            this.isWorking = true;
            new Thread(new Runnable() {
                public void run() {
                    HealthManager.this.mHealthCheckCallback = callback;
                    HealthManager.this.onScanStarted(realscan, limit);
                    HealthManager.this.isWorking = false;
                    if (HealthManager.this.isExit) {
                        HealthManager.this.releaseReceiver();
                    }
                }
            }).start();
        }
    }

    /**
     * keys picks the items to optimize. Null or empty means every item whose result weight is 3.
     */
    public void optimize(final ArrayList<Integer> keys) {
        LogUtil.d(TAG, "HealthManager optimize ||isWorking=" + this.isWorking);
        // Wait a short while for a running scan to finish before optimizing
        int cnt = 0;
        // The loop sleeps at most 10 times for 300 ms, about 3 seconds, and an interrupted sleep
        // does not count toward the 10. If work is still running after that, this optimization is
        // skipped.
        while (this.isWorking && cnt < 10) {
            try {
                LogUtil.d(TAG, "sleep cnt=" + cnt);
                Thread.sleep(300);
                cnt++;
            } catch (InterruptedException e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
        if (!this.isWorking) {
            this.isWorking = true;
            new Thread(new Runnable() {
                public void run() {
                    HealthManager.this.onOptimizeStarted(keys);
                    HealthManager.this.isWorking = false;
                    if (HealthManager.this.isExit) {
                        HealthManager.this.releaseReceiver();
                    }
                }
            }).start();
        }
    }

    /**
     * Call this before scanning, because onStarted and the end of a scan read this value.
     */
    public void initValueMaxProgress(int max) {
        this.MAX_PROGRESS = max;
    }

    public void initValueScaleEveryCheck(int value) {
        this.mValueProgressEveryCheck = value;
    }

    /**
     * A later call with the same key replaces the earlier item.
     */
    public void addCheckItem(int key, BaseHealthCheck check) {
        this.mAllHealthCheckList.put(Integer.valueOf(key), check);
    }

    public int getItemsSize() {
        return this.mAllHealthCheckList.size();
    }

    /**
     * The key is reset to -1 only when an item exists under it, so a resume with no stored key
     * does nothing.
     */
    public void onResumeFromManualOptimizeUI() {
        if (this.mAllHealthCheckList != null && !this.mAllHealthCheckList.isEmpty()
                && this.mAllHealthCheckList.containsKey(Integer.valueOf(this.mCurrentManualOptimizeItemKey))) {
            this.mAllHealthCheckList.get(Integer.valueOf(this.mCurrentManualOptimizeItemKey)).onResumeFromManualOptimizeUI();
            this.mCurrentManualOptimizeItemKey = -1;
        }
    }

    public boolean isExit() {
        return this.isExit;
    }

    /**
     * isExit is never reset, so after this call every setter and forwarder stops notifying the UI.
     * During a scan (0) or an optimization (2), only the flag is set: the running loop clears the
     * items after its current item, and the receiver is unregistered when the work ends. In any
     * other status, the items are cleared and the receiver is unregistered here.
     */
    public void exit() {
        int status = this.mStatus;
        this.isExit = true;
        // isWorking is checked as well, so a status left at 0 or 2 after its pass ended does not
        // block the cleanup below.
        if ((status == 0 || status == 2) && this.isWorking) {
            return;
        }
        clear();
        releaseReceiver();
    }

    /**
     * The method is synchronized with the flag so that exit() and a finishing worker thread cannot
     * both unregister. The platform throws IllegalArgumentException for a second unregister.
     */
    private synchronized void releaseReceiver() {
        if (this.isReceiverRegistered) {
            this.isReceiverRegistered = false;
            this.mContext.unregisterReceiver(this.mReceiver);
        }
    }

    /**
     * This signals only the current item. The optimization loop itself stops through the status 4
     * that pause() sets.
     */
    private void doCancel() {
        BaseHealthCheck baseHealthCheck = this.nowOptimizeItem;
        if (baseHealthCheck != null) {
            baseHealthCheck.onCancel();
        }
    }

    /**
     * During optimization (2), the status becomes 4, which the loop sees after the current item,
     * and that item gets onCancel. During a scan (0), the whole manager exits. In any other status
     * nothing happens.
     */
    public void cancel() {
        int status = this.mStatus;
        if (status == 2) {
            pause();
            doCancel();
        } else if (status == 0) {
            exit();
        }
    }

    /**
     * Only the optimization loop checks for status 4, so a running scan keeps going. Like every
     * setter, this has no effect after exit.
     */
    public void pause() {
        setStatus(4);
    }

    public int getCurrentManualOptimizeItemKey() {
        return this.mCurrentManualOptimizeItemKey;
    }

    public void setCurrentManualOptimizeItemKey(int key) {
        this.mCurrentManualOptimizeItemKey = key;
    }

    public int getScanIndex() {
        return this.mScanIndex;
    }

    public int getStatus() {
        return this.mStatus;
    }

    public boolean containsKey(int m_key) {
        return this.mAllHealthCheckList.containsKey(Integer.valueOf(m_key));
    }

    /**
     * Returns 0 for an empty map, which is also the state after clear().
     */
    public int getAllItemSize() {
        if (this.mAllHealthCheckList == null || this.mAllHealthCheckList.isEmpty()) {
            return 0;
        }
        return this.mAllHealthCheckList.size();
    }

    /**
     * Counts items whose result has the given weight, skipping items with no result yet. If the
     * map changes during the count, the exception is logged and the count so far is returned.
     */
    public int getSizeByWeightType(int weightType) {
        int size = 0;
        if (this.mAllHealthCheckList != null && !this.mAllHealthCheckList.isEmpty()) {
            Iterator<Map.Entry<Integer, BaseHealthCheck>> it = this.mAllHealthCheckList.entrySet().iterator();
            try {
                while (it.hasNext()) {
                    BaseHealthCheck item = it.next().getValue();
                    if (item.result != null && item.result.getWeight() == weightType) {
                        size++;
                    }
                }
            } catch (ConcurrentModificationException e) {
                LogUtil.e(TAG, e.getMessage(), e);
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
        return size;
    }

    /**
     * Returns null both for an unknown key and for an empty map.
     */
    public BaseHealthCheck getHealthCheckItemByKey(int m_key) {
        if (this.mAllHealthCheckList == null || this.mAllHealthCheckList.isEmpty()) {
            return null;
        }
        return this.mAllHealthCheckList.get(Integer.valueOf(m_key));
    }

    /**
     * The following methods count items by result weight: 1 here, then 5, 9, 3 and 7.
     */
    public int getNumDangerItem() {
        return getSizeByWeightType(1);
    }

    public int getNumManualItem() {
        return getSizeByWeightType(5);
    }

    public int getNumSafeItem() {
        return getSizeByWeightType(9);
    }

    public int getNumCanOptimizationItem() {
        return getSizeByWeightType(3);
    }

    public int getNumHasOptimizationItem() {
        return getSizeByWeightType(7);
    }

    /**
     * The setters below update the field and notify the UI only before exit. After exit, the
     * stored value no longer changes.
     */
    private void setStatus(int status) {
        if (!isExit()) {
            this.mStatus = status;
            this.mHealthCheckCallback.onStatusChanged(this.mStatus);
        }
    }

    public int getScore() {
        return this.mScore;
    }

    private void setScore(int value) {
        if (!isExit()) {
            this.mScore = value;
            this.mHealthCheckCallback.onScoreChanged(this.mScore);
        }
    }

    private int getScanProgress() {
        return this.mProgress;
    }

    private void setScanProgress(int progress) {
        if (!isExit()) {
            this.mProgress = progress;
            this.mHealthCheckCallback.onProgressChanged(this.mProgress);
        }
    }

    private int getMAX_PROGRESS() {
        return this.MAX_PROGRESS;
    }

    private int getValueProgressEveryCheck() {
        return this.mValueProgressEveryCheck;
    }

    /**
     * Returns null when no items exist. Otherwise it returns a list, which can be empty when no
     * result has this weight.
     */
    public ArrayList<HealthItemResult> getHealthItemResultByWeightType(int weightType) {
        if (this.mAllHealthCheckList == null || this.mAllHealthCheckList.isEmpty()) {
            return null;
        }
        ArrayList<HealthItemResult> r = new ArrayList<>();
        for (Map.Entry<Integer, BaseHealthCheck> entry : this.mAllHealthCheckList.entrySet()) {
            BaseHealthCheck item = entry.getValue();
            if (item.result != null && item.result.getWeight() == weightType) {
                r.add(item.result);
            }
        }
        return r;
    }

    /**
     * Runs on the worker thread. onStarted gets action 0 before any item runs. Score and progress
     * are reset to 100 and 0 first, so each scan starts from a fresh total.
     */
    private void onScanStarted(boolean realscan, int limit) {
        LogUtil.d(TAG, "onScanStarted...");
        this.mHealthCheckCallback.onStarted(this.MAX_PROGRESS, 0);
        setStatus(0);
        ArrayList<BaseHealthCheck> list = getAllCheckItems();
        LogUtil.d(TAG, "mValueProgressEveryCheck=" + this.mValueProgressEveryCheck);
        setScore(100);
        setScanProgress(0);
        onDoScan(list, realscan, limit);
        onFinished(0);
    }

    /**
     * Each item's scan() runs to completion on this thread before the next item starts.
     */
    private void onDoScan(ArrayList<BaseHealthCheck> list, boolean realscan, int limit) {
        for (int i = 0; i < list.size(); i++) {
            BaseHealthCheck item = list.get(i);
            this.mScanIndex = i;
            LogUtil.d(TAG, "checkItem.key=" + item.mKey);
            item.scan();
            // The item is stored back under its own key. The loop walks the copied list, not the
            // map.
            this.mAllHealthCheckList.put(Integer.valueOf(item.mKey), item);
            // Exit is checked only between items, so a requested exit waits for the current scan()
            // to return. The items are then cleared, no final status is set, and onScanStarted
            // still calls onFinished(0).
            if (isExit) {
                LogUtil.d(TAG, "isExit scan");
                clear();
                return;
            }
        }
        if (this.mScore < 100) {
            setStatus(1);
        } else {
            setStatus(3);
        }
    }

    /**
     * Returns without any UI call if no scan has installed the UI callback yet.
     */
    private void onOptimizeStarted(ArrayList<Integer> keys) {
        LogUtil.d(TAG, "===================Optimization.start======================");
        if (this.mHealthCheckCallback == null) {
            return;
        }
        this.mHealthCheckCallback.onStarted(this.MAX_PROGRESS, 1);
        setProgressBarIndeterminate(true);
        setStatus(2);
        doOptimiza(getAllCanOptimizaItems(keys));
        onFinished(1);
        LogUtil.d(TAG, "===================Optimization.end======================");
    }

    /**
     * A list from getAllCanOptimizaItems is never null. An empty list goes straight to the
     * score-based status.
     */
    private void doOptimiza(ArrayList<BaseHealthCheck> list) {
        this.nowOptimizeItem = null;
        if (list == null) {
            setStatus(1);
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            BaseHealthCheck item = list.get(i);
            this.nowOptimizeItem = item;
            item.optimiza();
            this.mAllHealthCheckList.put(Integer.valueOf(item.mKey), item);
            LogUtil.d(TAG, "optimiza checkItem.key=" + item.mKey);
            // A pause from cancel stops the loop after the current item. Status 4 stays, no final
            // status is set, and onFinished(1) still follows.
            if (this.mStatus == 4) {
                LogUtil.d(TAG, "===================Optimization.end======================");
                return;
            } else if (isExit) {
                LogUtil.d(TAG, "isExit Optimization");
                clear();
                return;
            } else {
                // Items that continue are spaced 30 ms apart.
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                }
            }
        }
        if (this.mScore < 100) {
            setStatus(1);
        } else {
            setStatus(3);
        }
    }

    /**
     * Without keys, this takes every item whose result weight is 3, in ascending key order. For
     * example, keys 2, 4 and 7 with weights 3, 9 and 3 give items 2 and 7. With keys, it follows
     * the given order, skips keys that have no item or no result, and adds an item twice if its
     * key is listed twice.
     */
    private ArrayList<BaseHealthCheck> getAllCanOptimizaItems(ArrayList<Integer> keys) {
        ArrayList<BaseHealthCheck> list = new ArrayList<>();
        if (this.mAllHealthCheckList == null) {
            return list;
        }
        if (keys == null || keys.size() == 0) {
            for (Map.Entry<Integer, BaseHealthCheck> entry : this.mAllHealthCheckList.entrySet()) {
                BaseHealthCheck item = entry.getValue();
                if (item.result != null && item.result.getWeight() == 3) {
                    list.add(item);
                }
            }
        } else {
            for (int i = 0; i < keys.size(); i++) {
                LogUtil.d(TAG, "keys=" + keys.get(i));
                if (!(this.mAllHealthCheckList.get(keys.get(i)) == null || this.mAllHealthCheckList.get(keys.get(i)).result == null)) {
                    list.add(this.mAllHealthCheckList.get(keys.get(i)));
                }
            }
        }
        return list;
    }

    /**
     * Progress is set to the maximum only for a scan. The UI's onFinished is called even after
     * exit, because this call does not check isExit.
     */
    private void onFinished(int status) {
        if (status == 0) {
            setScanProgress(this.MAX_PROGRESS);
        }
        this.mHealthCheckCallback.onFinished(status);
    }

    /**
     * Copies the items in ascending key order, so the scan can put items back into the map while
     * it walks this list.
     */
    private ArrayList<BaseHealthCheck> getAllCheckItems() {
        Iterator<Map.Entry<Integer, BaseHealthCheck>> itr = this.mAllHealthCheckList.entrySet().iterator();
        ArrayList<BaseHealthCheck> list = new ArrayList<>();
        while (itr.hasNext()) {
            BaseHealthCheck item = itr.next().getValue();
            LogUtil.d(TAG, "getAllCheckItems item.mKey=" + item.mKey);
            list.add(item);
        }
        return list;
    }

    /**
     * Each item's own clear() runs before the map is emptied. Afterwards, the count and lookup
     * methods return 0 or null until items are added again.
     */
    private void clear() {
        if (this.mAllHealthCheckList != null && !this.mAllHealthCheckList.isEmpty()) {
            for (Map.Entry<Integer, BaseHealthCheck> entry : this.mAllHealthCheckList.entrySet()) {
                entry.getValue().clear();
            }
            this.mAllHealthCheckList.clear();
        }
    }
}
