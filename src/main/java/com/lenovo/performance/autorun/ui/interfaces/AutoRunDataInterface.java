/*
 * Keeps an in-memory list of auto-run items, loaded through AutoRunDataLayerManager, and serves
 * category counts and filtered, sorted sub-lists from it. Callers need to call init and then
 * onResume before any list or count method, because onResume loads mAllList and refreshCount fills
 * the cached counters that getDataCount returns. The update, add and remove methods replace the
 * item in mAllList by package name and re-sort mAllList. They then persist the change and toggle
 * the package's components through AutoRunComponentManager on worker threads, and recount. A
 * database-update broadcast only marks the data stale, and the reload itself waits for the next
 * onResume or reLoadData.
 */
package com.lenovo.performance.autorun.ui.interfaces;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;

import androidx.collection.ArraySet;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lenovo.performance.autorun.AutoRunComponentManager;
import com.lenovo.performance.autorun.AutoRunDataLayerManager;
import com.lenovo.performance.autorun.AutoRunItem;
import com.lenovo.performance.autorun.AutoRunStoreData;
import com.lenovo.performance.autorun.beans.AppRelativeStartRecord;
import com.lenovo.performance.autorun.utils.AutoRunCheck;
import com.lenovo.performance.autorun.utils.AutoRunLog;
import com.lenovo.performance.autorun.utils.ComparatorForSlientStartApp;
import com.lenovo.performance.autorun.utils.Utils;
import com.lenovo.performance.util.AutoRunItemSort;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AutoRunDataInterface {

    private static final String TAG = "AutoRunDataInterface";

    /**
     * List selectors for getData. TYPE_USER_WHITELIST has no case there, so passing it yields an
     * empty list.
     */
    public static final int TYPE_NORMAL_APP_ALL = 0;
    public static final int TYPE_NORMAL_APP = 1;
    public static final int TYPE_STUBBURN = 2;
    public static final int TYPE_SILENT_START = 3;
    public static final int TYPE_USER_WHITELIST = 5;

    /**
     * Counter selectors for getDataCount. Their values overlap the list selectors above (1, 2, 3,
     * 5), but within this class the two sets are read by different switches.
     */
    public static final int TYPE_GET_NORMAL_ENABLE_APP_COUNT = 1;
    public static final int TYPE_GET_NORMAL_APP_COUNT = 2;
    public static final int TYPE_GET_USER_WHITE_LIST_COUNT = 3;

    public static final int TYPE_GET_ENABLE_SILENT_START_APP_COUNT = 4;
    public static final int TYPE_GET_ENABLE_STUBBURN_APP = 5;
    public static final int TYPE_GET_SILENT_START_COUNT = 6;

    public static final int TYPE_GET_SILENT_APP_WHITELIST_COUNT = 7;

    public static final int TYPE_ALL_USER_WHITELIST = 10;

    public static final int TYPE_SILENT_APP_WHITELIST = 12;

    public static final int TYPE_SILENT_APP_ADD_WHITELIST = 13;

    /**
     * Application context set by init, and null until init runs.
     */
    private Context mContext = null;

    /**
     * Handler on the main looper, used to run the deferred re-sorts of mAllList after edits.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * True once onResume has loaded mAllList and counted it. init and reLoadData clear it, and a
     * pending database change clears it inside onResume. It is volatile so isInitComplete sees
     * writes made on another thread.
     */
    private volatile boolean mInit = false;

    private AutoRunDataLayerManager mAutoRunDataLayerManager;

    /**
     * Shared list of every loaded item. Every read and write of its contents locks on the list
     * object itself. It stays null until the first onResume load.
     */
    private List<AutoRunItem> mAllList = null;

    private BroadcastReceiver mMainReceiver;

    /**
     * Set by MainReceiver when the database changes, consumed by onResume and checked by
     * reLoadData.
     */
    private boolean mDBChange = false;

    /**
     * Wall-clock time of the last load in onResume, compared by isDataChanged.
     */
    private long mUpdateTime = 0;

    /**
     * Normal items that are not user-whitelisted and are disabled.
     */
    private int mNormalAppCount = 0;

    /**
     * Sum of mRelativeAppCount and mNormalAppCount from the previous refreshCount. It starts at 0,
     * so a first count of 0 sends no broadcast.
     */
    private int mLastAppCount;

    /**
     * Enabled normal items, including stubborn ones whose stub-born state is not 1.
     */
    private int mNormalEnabledAppCount = 0;

    private int mUserWhiteListAppCount = 0;

    /**
     * Enabled stubborn normal items whose stub-born state is 1.
     */
    private int mEnabledStubburnCount = 0;

    private int mRelativeAppCount = 0;

    /**
     * Relative items outside both whitelists whose silent start state is 1. mRelativeAppCount
     * holds the same items with any other state.
     */
    private int mRelativeEnabledAppCount = 0;

    private int mRelativeWhiteListAppCount = 0;

    /**
     * Only flags the change. The reload happens later in onResume or reLoadData.
     */
    class MainReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mDBChange = true;
        }
    }


    public AutoRunDataInterface() {

    }

    /**
     * Can be called more than once: a receiver from an earlier call is unregistered first, and the
     * IllegalArgumentException for an already unregistered receiver is ignored.
     */
    public void init(Context context) {
        if (mMainReceiver != null) {
            try {
                mContext.unregisterReceiver(mMainReceiver);
            } catch (IllegalArgumentException e) {
                // already unregistered by onDestroy
            }
        }
        // The application context outlives any Activity passed in, so holding it here and in the
        // receiver registration does not keep that Activity alive.
        mContext = context.getApplicationContext();
        // Forces the next onResume to reload from the data layer.
        mInit = false;
        mMainReceiver = new MainReceiver();
        mContext.registerReceiver(mMainReceiver, new IntentFilter("com.lenovo.safecenter.action.UPDATE_DB_ACTION"));

        mAutoRunDataLayerManager = AutoRunDataLayerManager.getInstance(mContext);

        // The list is emptied in place rather than replaced, so the same object is handed to
        // loadData on the next onResume.
        if (mAllList != null) {
            synchronized (mAllList) {
                mAllList.clear();
            }
        }
    }

    /**
     * Recomputes all seven counters in one pass over mAllList. Each item is tested against the
     * normal group and the relative group independently, so one item can add to a counter in each.
     * User-whitelisted items add only to mUserWhiteListAppCount (when normal) and are skipped in
     * the relative group.
     */
    private void refreshCount() {
        // Counters are reset first so they reflect only the current list contents.
        mNormalAppCount = 0;
        mNormalEnabledAppCount = 0;
        mUserWhiteListAppCount = 0;
        mEnabledStubburnCount = 0;
        mRelativeAppCount = 0;
        mRelativeEnabledAppCount = 0;
        mRelativeWhiteListAppCount = 0;
        synchronized (mAllList) {
            for (AutoRunItem item : mAllList) {
                // Example: a normal, non-whitelisted, enabled stubborn item with stub-born state 1
                // adds to mEnabledStubburnCount. With state 0 it adds to mNormalEnabledAppCount.
                // If disabled, it adds to mNormalAppCount whatever its stubborn state.
                int attr = item.getAttrs();
                if (AutoRunCheck.isNormalApp(attr)) {
                    if (AutoRunCheck.isUseWhiteListApp(attr)) {
                        mUserWhiteListAppCount++;
                    } else {
                        if (item.isEnabled()) {
                            if (AutoRunCheck.isStubbornApp(attr)) {
                                if (item.getStubBornState() == 1) {
                                    mEnabledStubburnCount++;
                                } else {
                                    mNormalEnabledAppCount++;
                                }
                            } else {
                                mNormalEnabledAppCount++;
                            }
                        } else {
                            mNormalAppCount++;
                        }
                    }
                }

                // A relative item lands in one counter: relative-whitelisted, else silent start
                // state 1 (enabled), else mRelativeAppCount.
                if (AutoRunCheck.isRelativeApp(attr)) {
                    if (!AutoRunCheck.isUseWhiteListApp(attr)) {
                        if (AutoRunCheck.isRelativeWhiteListApp(attr)) {
                            mRelativeWhiteListAppCount++;
                        } else {
                            if (item.getSilentStartState() == 1) {
                                mRelativeEnabledAppCount++;
                            } else {
                                mRelativeAppCount++;
                            }
                        }
                    }
                }
            }
        }


        AutoRunLog.d(TAG, "refreshCount: Total Item = " + mAllList.size());
        AutoRunLog.d(TAG, "refreshCount: mNormalAppCount = " +
                mNormalAppCount + ", mNormalEnabledAppCount = " + mNormalEnabledAppCount +
                ", mUserWhiteListAppCount = " + mUserWhiteListAppCount + ", mEnabledStubburnCount = " + mEnabledStubburnCount);
        AutoRunLog.d(TAG, "refreshCount: mRelativeAppCount = " + mRelativeAppCount +
                ", mRelativeEnabledAppCount = " + mRelativeEnabledAppCount + ", mRelativeWhiteListAppCount = " + mRelativeWhiteListAppCount);

        // Listeners are told only when the total of disabled normal items plus non-started
        // relative items changes. Example: 3 and 2 give 5; if the last total was 4, a local
        // broadcast is sent and 5 is stored.
        if (mLastAppCount != (mRelativeAppCount + mNormalAppCount)) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.syteza.safecenter.auto_run_app_count_changed"));
            mLastAppCount = (mRelativeAppCount + mNormalAppCount);
        }
    }

    /**
     * Returns counters cached by the last refreshCount. They stay 0 until onResume has loaded
     * data, and an unknown type gives 0.
     */
    public int getDataCount(int type) {
        switch (type) {
            case TYPE_GET_NORMAL_ENABLE_APP_COUNT:
                return mNormalEnabledAppCount;
            case TYPE_GET_NORMAL_APP_COUNT:
                return mNormalAppCount;
            case TYPE_GET_USER_WHITE_LIST_COUNT:
                return mUserWhiteListAppCount;
            case TYPE_GET_ENABLE_SILENT_START_APP_COUNT:
                return mRelativeEnabledAppCount;
            case TYPE_GET_ENABLE_STUBBURN_APP:
                return mEnabledStubburnCount;
            case TYPE_GET_SILENT_START_COUNT:
                return mRelativeAppCount;
            case TYPE_GET_SILENT_APP_WHITELIST_COUNT:
                return mRelativeWhiteListAppCount;
            default:
                return 0;
        }
    }

    /**
     * Re-enables each recorded relative-start component of the package whose record state is 1.
     * Records with any other state are skipped, and a null record list does nothing. The whitelist
     * worker threads call it, so it runs off the main thread there.
     */
    public void EnableCollectComponent(AutoRunStoreData storeData, String packageName, AutoRunComponentManager componentManager) {
        ArrayList<AppRelativeStartRecord> records = storeData.getAppRelativeStartList(packageName);
        if (records != null) {
            for (AppRelativeStartRecord record : records) {
                if (record.mState == 1)
                    componentManager.EnableAndDisableComponent(packageName, record.mComponent, record.mAction,
                            true, UserHandle.myUserId(), 0x22);
            }
        }
    }

    /**
     * Worker that disables the components the store lists for a package, but only when that
     * package is not currently running.
     */
    class DisableAutoRun extends Thread {
        private int mType;
        private AutoRunItem mItem;
        private Context mContext;

        public DisableAutoRun(Context context, AutoRunItem item, int type) {
            mItem = item;
            mType = type;
            mContext = context;
        }

        @Override
        public void run() {
            AutoRunComponentManager componentManager = AutoRunComponentManager.getInstance(mContext);
            // The OR test passes only when mType has no bit outside TYPE_STUBBURN. For example, 2
            // | 2 == 2 passes, 8 | 2 == 10 fails, and 0 also passes.
            if ((TYPE_STUBBURN | mType) == TYPE_STUBBURN) {
                ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                // A running package is left alone, so its components keep their current state.
                if (!Utils.isRunningPackage(activityManager, mItem.getPackageName())) {
                    AutoRunStoreData autoRunStoreData = AutoRunStoreData.getInstance(mContext);
                    //use whiteList
                    ArrayList<AutoRunItem.ComponentItem> componentItems = autoRunStoreData.getDisableComponent(mItem.getPackageName());
                    if (componentItems != null) {
                        for (AutoRunItem.ComponentItem componentItem : componentItems) {
                            componentManager.EnableAndDisableComponent(mItem.getPackageName(), componentItem.getComponentName().getClassName(),
                                    componentItem.getActions(), false, UserHandle.myUserId(), 0x3);
                        }
                    }
                }
            }
        }
    }

    /**
     * Worker that re-enables components for a package, with mType choosing which set.
     */
    class allowAutoRun extends Thread {
        private int mType;
        private AutoRunItem mItem;
        private Context mContext;

        public allowAutoRun(Context context, AutoRunItem item, int type) {
            mItem = item;
            mType = type;
            mContext = context;
        }

        @Override
        public void run() {
            AutoRunComponentManager componentManager = AutoRunComponentManager.getInstance(mContext);
            AutoRunStoreData autoRunStoreData = AutoRunStoreData.getInstance(mContext);
            // Passes for mType 0 or 2 and re-enables every component the store lists for the
            // package.
            if ((mType | TYPE_STUBBURN) == TYPE_STUBBURN) {
                //use whiteList
                ArrayList<AutoRunItem.ComponentItem> componentItems = autoRunStoreData.getDisableComponent(mItem.getPackageName());
                if (componentItems != null) {
                    for (AutoRunItem.ComponentItem componentItem : componentItems) {
                        componentManager.EnableAndDisableComponent(mItem.getPackageName(), componentItem.getComponentName().getClassName(),
                                componentItem.getActions(), true, UserHandle.myUserId(), 0x1);
                    }
                }
            }
            // Passes for mType 0 or 8 and re-enables recorded relative-start components with state
            // 1. updateData passes 2 or 8, so one call runs only one of the two branches.
            if ((mType | 8) == 8) {
                ArrayList<AppRelativeStartRecord> records = autoRunStoreData.getAppRelativeStartList(mItem.getPackageName());
                if (records != null) {
                    for (AppRelativeStartRecord record : records) {
                        if (record.mState == 1)
                            componentManager.EnableAndDisableComponent(mItem.getPackageName(), record.mComponent,
                                    record.mAction, true, UserHandle.myUserId(), 0x2);
                    }
                }
            }
        }
    }

    /**
     * Copies the list at construction, so later changes to the caller's list do not reach the
     * write. run sorts mAllList under its lock, then writes the copied items through the data
     * layer.
     */
    class closeAllNormalAutoRunAppThread extends Thread {
        private final List<AutoRunItem> data1;
        public closeAllNormalAutoRunAppThread(Context c, List<AutoRunItem> data) {
            data1 = new ArrayList<>(data);
        }
        @Override
        public void run() {
            synchronized (mAllList) {
                Collections.sort(mAllList);
            }
            mAutoRunDataLayerManager.updataDbData(data1);
        }
    }

    /**
     * Same copy-then-write as the normal variant, without re-sorting mAllList.
     */
    class closeAllRelativeAutoRunAppThread extends Thread {
        private final List<AutoRunItem> data1;
        public closeAllRelativeAutoRunAppThread(Context c, List<AutoRunItem> data) {
            data1 = new ArrayList<>(data);
        }
        @Override
        public void run() {
            mAutoRunDataLayerManager.updataDbData(data1);
        }
    }

    /**
     * refreshCount reads mAllList right away and does not wait for the worker thread's database
     * write.
     */
    public void closeAllNormal(List<AutoRunItem> allNormal) {
        new closeAllNormalAutoRunAppThread(mContext,allNormal).start();
        refreshCount();
    }

    public void closeAllRelative(List<AutoRunItem> allRelative) {
        new closeAllRelativeAutoRunAppThread(mContext,allRelative).start();
        refreshCount();
    }

    /**
     * Same as getData(type, null), with no keyword filter.
     */
    public List<AutoRunItem> getData(int type) {
        return getData(type, null);
    }

    /**
     * Builds a new list for the type by scanning mAllList under its lock and sorting it, then
     * applies an optional case-insensitive label filter. An unknown type returns an empty list.
     * The result holds the same item objects as mAllList, so changing one changes the shared
     * list's item.
     */
    public List<AutoRunItem> getData(int type, String keyword) {
        List<AutoRunItem> outputList = new ArrayList<>();

        switch (type) {
            // Union of TYPE_NORMAL_APP and TYPE_STUBBURN: every normal item that is not
            // user-whitelisted.
            case TYPE_NORMAL_APP_ALL: {
                synchronized (mAllList) {
                    for (AutoRunItem item : mAllList) {
                        int attr = item.getAttrs();
                        if (AutoRunCheck.isNormalApp(attr) && !AutoRunCheck.isUseWhiteListApp(attr)) {
                            outputList.add(item);
                        }
                    }
                }
                Collections.sort(outputList);
            }
            break;
            case TYPE_NORMAL_APP: {
                synchronized (mAllList) {
                    for (AutoRunItem item : mAllList) {
                        int attr = item.getAttrs();
                        if (AutoRunCheck.isNormalApp(attr) && !AutoRunCheck.isUseWhiteListApp(attr) &&
                                !AutoRunCheck.isStubbornApp(attr)) {
                            outputList.add(item);
                        }
                    }
                }
                Collections.sort(outputList);
            }
            break;
            case TYPE_STUBBURN: {
                synchronized (mAllList) {
                    for (AutoRunItem item : mAllList) {
                        int attr = item.getAttrs();
                        if (AutoRunCheck.isNormalApp(attr) && !AutoRunCheck.isUseWhiteListApp(attr) &&
                                AutoRunCheck.isStubbornApp(attr)) {
                            outputList.add(item);
                        }
                    }
                }
                Collections.sort(outputList);
            }
            break;
            // Relative items outside both whitelists, ordered by ComparatorForSlientStartApp.
            // TYPE_SILENT_APP_ADD_WHITELIST selects the same items but orders them with
            // AutoRunItemSort.
            case TYPE_SILENT_START: {
                outputList = new ArrayList<>();
                synchronized (mAllList) {
                    for (AutoRunItem item : mAllList) {
                        int attr = item.getAttrs();
                        if (AutoRunCheck.isRelativeApp(attr)) {
                            if (!AutoRunCheck.isUseWhiteListApp(attr) &&
                                    !AutoRunCheck.isRelativeWhiteListApp(attr)) {
                                outputList.add(item);
                            }
                        }
                    }
                }
                Collections.sort(outputList, new ComparatorForSlientStartApp());
            }
            break;
            case TYPE_ALL_USER_WHITELIST: {
                synchronized (mAllList) {
                    for (AutoRunItem item : mAllList) {
                        int attr = item.getAttrs();
                        if (AutoRunCheck.isUseWhiteListApp(attr)) {
                            outputList.add(item);
                        }
                    }
                }
                Collections.sort(outputList);
            }
            break;
            //针对静默应用添加白名单，注意此处型静默应用为三者的结合
            case TYPE_SILENT_APP_WHITELIST: {
                // Relative items that are relative-whitelisted but not user-whitelisted.
                outputList = new ArrayList<>();
                synchronized (mAllList) {
                    for (AutoRunItem item : mAllList) {
                        int attr = item.getAttrs();
                        if (AutoRunCheck.isRelativeApp(attr)) {
                            if (!AutoRunCheck.isUseWhiteListApp(attr)) {
                                if (AutoRunCheck.isRelativeWhiteListApp(attr)) {
                                    outputList.add(item);
                                }
                            }
                        }
                    }
                }
                Collections.sort(outputList, new AutoRunItemSort());
            }
            break;
            case TYPE_SILENT_APP_ADD_WHITELIST: {
                outputList = new ArrayList<>();
                synchronized (mAllList) {
                    for (AutoRunItem item : mAllList) {
                        int attr = item.getAttrs();
                        if (AutoRunCheck.isRelativeApp(attr)) {
                            if (!AutoRunCheck.isUseWhiteListApp(attr)) {
                                if (!AutoRunCheck.isRelativeWhiteListApp(attr)) {
                                    outputList.add(item);
                                }
                            }
                        }
                    }
                }
                Collections.sort(outputList, new AutoRunItemSort());
            }
            break;

        }

        // Both sides are lower-cased, so the keyword "map" keeps an item labelled "My Maps". Items
        // with a null label are dropped whenever a keyword is given.
        if (keyword != null) {
            List<AutoRunItem> filterList = new ArrayList<>();
            for (AutoRunItem item : outputList) {
                String label = item.getAppLabel();
                if (label != null) {
                    if (label.toLowerCase().contains(keyword.toLowerCase())) {
                        filterList.add(item);
                    }
                }
            }
            return filterList;
        }

        return outputList;
    }

    /**
     * True only when this object has loaded its list and the data layer reports mLoadComplete.
     */
    public boolean isInitComplete() {
        return (mInit && mAutoRunDataLayerManager.mLoadComplete) ? true : false;
    }

    /**
     * The caller passes back the time of its own earlier read. Example: a read at 1000 and a
     * reload stamped 1500 gives 1000 < 1500, so the result is true.
     */
    public boolean isDataChanged(long time) {
        return (time < mUpdateTime);
    }

    public void onStop() {
        // do not have to do anything
    }

    /**
     * Reloads only when needed. A pending database-change flag first clears mInit, and a cleared
     * mInit triggers loadData, recounting and a new timestamp.
     */
    public void onResume() {
        if (mDBChange) {
            mDBChange = false;
            mInit = false;
        }

        if (!mInit) {
            // The previous list is passed in and the returned list replaces it. mAllList has to be
            // assigned before refreshCount, which locks and scans it.
            mAllList = mAutoRunDataLayerManager.loadData(mAllList);
            refreshCount();
            mUpdateTime = System.currentTimeMillis();
            AutoRunLog.v(TAG, "mUpdateTime = " + mUpdateTime);
            // Set last, so isInitComplete reports true only after the counters are ready.
            mInit = true;
        }
    }

    /**
     * Unregisters the receiver and closes the shared component manager. Both calls sit in one try,
     * so if unregistering throws, close is skipped and the exception is swallowed.
     */
    public void onDestroy() {
        try {
            mContext.unregisterReceiver(mMainReceiver);
            AutoRunComponentManager.getInstance(mContext).close();
        } catch (Exception e) {

        }
    }

    /**
     * Replaces the stored item matched by package name, re-sorts on the main thread, toggles
     * components on a worker thread, persists the item and recounts. type is expected to be
     * TYPE_NORMAL_APP, TYPE_STUBBURN or TYPE_SILENT_START. Other values are logged and skip the
     * component step, but the item is still persisted.
     */
    public void updateData(final AutoRunItem item, int type) {
        synchronized (mAllList) {
            for (AutoRunItem i : mAllList) {
                // Only the first match is removed, and the loop stops right after removal so the
                // for-each never advances over a changed list. If nothing matches, the item is
                // simply appended.
                if (i.getPackageName().equals(item.getPackageName())) {
                    mAllList.remove(i);
                    break;
                }
            }
            mAllList.add(item);
        }

        // The sort runs later on the main looper, so readers may briefly see mAllList unsorted.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mAllList) {
                    Collections.sort(mAllList);
                }
            }
        });

        switch (type) {
            case TYPE_NORMAL_APP:
            case TYPE_STUBBURN:
                if (item.isEnabled()) {
                    // Type 2 makes allowAutoRun run only its component-list branch, and
                    // DisableAutoRun acts on the same list.
                    new allowAutoRun(mContext, item, 2).start();
                } else {
                    new DisableAutoRun(mContext, item, 2).start();
                }
                break;
            case TYPE_SILENT_START:
                // Only turning silent start on touches components. Any other state disables
                // nothing here.
                if (item.getSilentStartState() == 1) {
                    new allowAutoRun(mContext, item, 8).start();
                }
                break;
            default:
                AutoRunLog.e(TAG, "updateData: unknown support type = " + type);
                break;
        }

        // The database write runs on the calling thread, before refreshCount.
        mAutoRunDataLayerManager.updataDbData(item);
        refreshCount();
    }

    /**
     * Marks each given item as user-whitelisted in memory: sets bit 0x20000000, enables it, sets
     * stub-born state 1 and replaces any entry with the same package name. The store write and
     * component re-enabling run on addUserWhiteListThread, and a tracking event then reports the
     * package names.
     */
    public void addUserWhiteListData(List<AutoRunItem> data) {
        StringBuffer printLog = new StringBuffer("");
        synchronized (mAllList) {
            //需要修改内存中的数据，以便更新后主界面列表能够自动更新
            for (AutoRunItem i : data) {
                for (AutoRunItem a : mAllList) {
                    if (a.getPackageName().equals(i.getPackageName())) {
                        mAllList.remove(a);
                        break;
                    }
                }
                i.setAttrs(i.getAttrs() | 0x20000000);
                i.setEnabled(true);
                i.setStubBornState(1);
                mAllList.add(i);
                // Builds a comma-terminated list of package names, e.g. "a.b,c.d," for two items,
                // which is used for the log line and the tracking event.
                if (i!= null && (i.getPackageName() != null)) {
                    printLog.append(i.getPackageName() + ",");
                }
            }

            //增加一个内存中列表重排的动作
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mAllList) {
                        Collections.sort(mAllList);
                    }
                }
            });
        }
        //addUserWhiteListThread直接操作全局数据库
        new addUserWhiteListThread(mContext, data, null).start();
        refreshCount();
        Log.d("AutoRunTrace","The sorted string" + printLog.toString());
        //上传统计结果
        if (mContext != null) {
                // Event code 1 marks an add, and removeUserWhiteListData sends 2 for a removal.
                EventTrackerUtils.trackZSC143Event(mContext,1,printLog.toString());
        }
    }

    /**
     * Undoes the user whitelist for one item in memory. It clears bit 0x20000000 (0xdfffffff is
     * its complement), disables the item and resets stub-born state only for stubborn apps.
     * Persisting, the global setting write and the re-sort run on removeUserWhiteListThread.
     */
    public void removeUserWhiteListData(AutoRunItem data) {
        StringBuffer printLog = new StringBuffer("");
        synchronized (mAllList) {
            //需要修改内存中的数据，以便更新后主界面列表能够自动更新
            for (AutoRunItem i : mAllList) {
                if (i.getPackageName().equals(data.getPackageName())) {
                    mAllList.remove(i);
                    break;
                }
            }
            data.setEnabled(false);
            data.setAttrs(data.getAttrs() & 0xdfffffff);
            if (AutoRunCheck.isStubbornApp(data.getAttrs())) {
                data.setStubBornState(0);
            }
            mAllList.add(data);
            if (data!= null && (data.getPackageName() != null)) {
                printLog.append(data.getPackageName() + ",");
            }
        }
        new removeUserWhiteListThread(mContext, data).start();
        refreshCount();
        Log.d("AutoRunTrace","The deleted string 143" + printLog.toString());
        //上传统计结果
        if (mContext != null) {
                EventTrackerUtils.trackZSC143Event(mContext,2,printLog.toString());
        }
    }

    /**
     * Writes each item of data1 as user-whitelisted, collecting every row into one map for a
     * single updateEntry call. It also re-enables the package's listed components and its recorded
     * relative-start components.
     */
    class addUserWhiteListThread extends Thread {

        private final Context context;

        private final List<AutoRunItem> data1;

        private Set<AutoRunItem> data2 = null;

        public addUserWhiteListThread(Context context, List<AutoRunItem> d1, Set<AutoRunItem> d2) {
            data1 = new ArrayList<>(d1);
            if (d2 != null) {
                data2 = new ArraySet<>(d2);
            }
            this.context = context;
        }

        public void run() {
            AutoRunComponentManager componentManager = AutoRunComponentManager.getInstance(context);
            AutoRunStoreData autoRunStoreData = AutoRunStoreData.getInstance(context);

            HashMap<String, ContentValues> map = new HashMap<>();

            for (AutoRunItem item : data1) {


                ContentValues values = new ContentValues();
                int attr = item.getAttrs();
                // The stored attr drops bit 0x40000000 and gains 0x20000000. Example: attrs
                // 0x40000001 is stored as 0x20000001.
                attr &= 0xbfffffff;
                attr |= 0x20000000;
                values.put("attr", attr);
                values.put("state", 1);
                values.put("stubborn_state", 1);
                // Rows are keyed by package name, so if data1 holds the same package twice, only
                // the last row is kept.
                map.put(item.getPackageName(), values);

                ArrayList<AutoRunItem.ComponentItem> componentItems = autoRunStoreData.getDisableComponent(item.getPackageName());

                if (componentItems != null) {
                    for (AutoRunItem.ComponentItem componentItem : componentItems) {
                        componentManager.EnableAndDisableComponent(item.getPackageName(), componentItem.getComponentName().getClassName(),
                                componentItem.getActions(), true, UserHandle.myUserId(), 0x4);
                    }
                }

                EnableCollectComponent(autoRunStoreData, item.getPackageName(), componentManager);
            }

            autoRunStoreData.updateEntry(map);

            // The only construction of this thread in this class passes null for d2, so this
            // branch does not run from here.
            if (data2 != null) {
                for (AutoRunItem item : data2) {

                    ContentValues values = new ContentValues();
                    int attr = item.getAttrs();
                    attr &= 0xbfffffff;
                    attr |= 0x20000000;
                    values.put("attr", attr);
                    // The second put of "attr" replaces the first, so the stored value is the
                    // item's attrs with only 0x20000000 added.
                    attr = item.getAttrs();
                    attr |= 0x20000000;
                    values.put("attr", attr);
                    values.put("state", 1);
                    values.put("stubborn_state", 1);
                    autoRunStoreData.updateEntry(values, item.getPackageName());

                    ArrayList<AutoRunItem.ComponentItem> componentItems = autoRunStoreData.getDisableComponent(item.getPackageName());

                    if (componentItems != null) {
                        for (AutoRunItem.ComponentItem componentItem : componentItems) {
                            componentManager.EnableAndDisableComponent(item.getPackageName(), componentItem.getComponentName().getClassName(),
                                    componentItem.getActions(), true, UserHandle.myUserId(), 0x5);
                        }
                    }
                    EnableCollectComponent(autoRunStoreData, item.getPackageName(), componentManager);
                }
            }
        }
    }

    /**
     * Persists the removal of the user whitelist for one item, then sets the global setting
     * "<package>|auto_run_state_change" to 1. It re-sorts mAllList on this worker thread rather
     * than on the main thread.
     */
    class removeUserWhiteListThread extends Thread {

        private final Context context;

        AutoRunItem data1;

        public removeUserWhiteListThread(Context context, AutoRunItem d1) {
            this.data1 = d1;
            this.context = context;
        }

        public void run() {
            AutoRunStoreData autoRunStoreData = AutoRunStoreData.getInstance(context);
            int attr = data1.getAttrs();
            attr &= 0xdfffffff;
            ContentValues values = new ContentValues();
            values.put("attr",attr);
            // Stores state 0 and stub-born state 0 whether or not the app is stubborn.
            values.put("state",0);
            values.put("stubborn_state",0);
            autoRunStoreData.updateEntry(values, data1.getPackageName());
            // Example: package "a.b" gives the key "a.b|auto_run_state_change".
            StringBuffer globalKey = new StringBuffer(data1.getPackageName());
            globalKey.append("|");
            globalKey.append("auto_run_state_change");
            LogUtil.d(TAG,"removeUserWhiteListThread globalKey = " + globalKey);
            Settings.Global.putInt(context.getContentResolver(), globalKey.toString(), 1);

            synchronized (mAllList) {
                Collections.sort(mAllList);
            }
        }
    }

    /**
     * Marks each item as silent-start whitelisted in memory by setting bit 0x40000000 and silent
     * start state 1, replacing any entry with the same package name. addSilentAppWhiteListThread
     * then persists the change and re-enables recorded components.
     */
    public void addSilentAppWhiteListData(List<AutoRunItem> data) {
        synchronized (mAllList) {
            //需要修改内存中的数据，以便更新后主界面列表能够自动更新
            for (AutoRunItem i : data) {

                for (AutoRunItem a : mAllList) {
                    if (a.getPackageName().equals(i.getPackageName())) {
                        mAllList.remove(a);
                        break;
                    }
                }
                i.setAttrs(i.getAttrs() | 0x40000000);
                i.setSilentStartState(1);
                mAllList.add(i);
            }
            //增加一个内存中列表重排的动作
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mAllList) {
                        Collections.sort(mAllList);
                    }
                }
            });
        }
        //addSilentAppWhiteListThread直接操作全局数据库
        new addSilentAppWhiteListThread(mContext, data, null).start();
        refreshCount();
    }

    /**
     * Clears bit 0x40000000 and the silent start state on the item, swaps it into mAllList,
     * schedules a main-thread re-sort and persists on removeSilentAppWhiteListThread.
     */
    public void removeSilentAppWhiteListData(AutoRunItem data) {
        synchronized (mAllList) {
            //需要修改内存中的数据，以便更新后主界面列表能够自动更新
            for (AutoRunItem i : mAllList) {
                if (i.getPackageName().equals(data.getPackageName())) {
                    mAllList.remove(i);
                    break;
                }
            }
            data.setAttrs(data.getAttrs() & 0xbfffffff);
            data.setSilentStartState(0);
            mAllList.add(data);
        }

        //增加一个内存中列表重排的动作
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mAllList) {
                    Collections.sort(mAllList);
                }
            }
        });

        new removeSilentAppWhiteListThread(mContext, data).start();
        refreshCount();
    }

    /**
     * Unlike addUserWhiteListThread, this writes one updateEntry per item and leaves the store's
     * listed components alone. It only re-enables recorded relative-start components.
     */
    class addSilentAppWhiteListThread extends Thread {

        private final Context context;

        private final List<AutoRunItem> data1;

        private Set<AutoRunItem> data2 = null;

        public addSilentAppWhiteListThread(Context context, List<AutoRunItem> d1, Set<AutoRunItem> d2) {
            data1 = new ArrayList<>(d1);
            if (d2 != null) {
                data2 = new ArraySet<>(d2);
            }
            this.context = context;
        }

        public void run() {
            AutoRunComponentManager componentManager = AutoRunComponentManager.getInstance(context);
            AutoRunStoreData autoRunStoreData = AutoRunStoreData.getInstance(context);

            for (AutoRunItem item : data1) {

                ContentValues values = new ContentValues();
                int attr = item.getAttrs();
                attr |= 0x40000000;
                values.put("attr", attr);
                // The key is spelled "slient_start_state". Keep that spelling, which the removal
                // thread uses too.
                values.put("slient_start_state", 1);
                autoRunStoreData.updateEntry(values, item.getPackageName());

                EnableCollectComponent(autoRunStoreData, item.getPackageName(), componentManager);
            }
            if (data2 != null) {
                for (AutoRunItem item : data2) {

                    ContentValues values = new ContentValues();
                    int attr = item.getAttrs();
                    attr |= 0x40000000;
                    values.put("attr",attr);
                    values.put("slient_start_state", 1);
                    autoRunStoreData.updateEntry(values, item.getPackageName());

                    EnableCollectComponent(autoRunStoreData, item.getPackageName(), componentManager);
                }
            }
        }
    }

    /**
     * Persists the cleared bit 0x40000000 and silent start state 0. Unlike the user-whitelist
     * removal, it writes no global setting and does not sort.
     */
    class removeSilentAppWhiteListThread extends Thread {

        private final Context context;

        AutoRunItem data1;

        public removeSilentAppWhiteListThread(Context context, AutoRunItem d1) {
            this.data1 = d1;
            this.context = context;
        }

        public void run() {
            AutoRunStoreData autoRunStoreData = AutoRunStoreData.getInstance(context);
            int attr = data1.getAttrs();
            attr &= 0xbfffffff;
            ContentValues values = new ContentValues();
            values.put("attr",attr);
            values.put("slient_start_state",0);
            autoRunStoreData.updateEntry(values, data1.getPackageName());
        }
    }

    /**
     * Forces a reload only when clearAllData is true or a database change is pending, and
     * otherwise does nothing. onResume then clears the pending flag too.
     */
    public void reLoadData(boolean clearAllData) {
        if (clearAllData || mDBChange) {
            mInit = false;
            onResume();
        }
    }
}
