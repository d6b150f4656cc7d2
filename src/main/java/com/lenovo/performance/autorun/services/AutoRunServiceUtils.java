package com.lenovo.performance.autorun.services;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.ActivityManager;
import android.app.IActivityManager;
import android.app.IProcessObserver;
import android.app.IZuiSecurityService;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.SparseArray;
import android.view.IDockedStackListener;

import com.lenovo.performance.autorun.AutoRunComponentManager;
import com.lenovo.performance.autorun.AutoRunDataLayerManager;
import com.lenovo.performance.autorun.AutoRunItem.ComponentItem;
import com.lenovo.performance.autorun.AutoRunStoreData;
import com.lenovo.performance.autorun.beans.AppRelativeStartRecord;
import com.lenovo.performance.autorun.beans.AutoRunCollectBean;
import com.lenovo.performance.autorun.beans.PackageName;
import com.lenovo.performance.autorun.utils.AutoRunCheck;
import com.lenovo.performance.autorun.utils.AutoRunLog;
import com.lenovo.performance.autorun.utils.ProcessStateCallback;
import com.lenovo.performance.autorun.utils.Utils;
import com.lenovo.performancecenter.db.PerformanceDatabaseHelper;
import com.zenderen.utils.AnalyticsTracker.ZenderenAnalyticsTracker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoRunServiceUtils {
    private static final String TAG = "AutoRunServiceUtils";

    /**
     * These two codes serve as msg.what for the enable and disable handlers; each handler logs and
     * ignores any other code.
     */
    private static final int THREAD_MSG_ENABLE_COMPONENT = 1;
    private static final int THREAD_MSG_DISABLE_COMPONENT = 2;

    // The interval of statistic should be 24 hours.
    private static final int STATISTIC_INTERNAL = 24 * 60 * 60 * 1000;

    /**
     * Assigned in Initial; every handler and the delayed timer task dereference it, so no work may
     * be posted before Initial has run.
     */
    public AutoRunComponentManager mAutoRunComponentManager;
    private Context mContext;
    private ActivityManager mActivityManager;

    // Stack to store activity start detail, used for stats activities for a app.
    private Stack<ActivityStack> mStack;
    /**
     * Labels of apps whose op log was written recently. SaveOpLogToDB adds a label only when it is
     * absent and drops later ops with a label already here. Several SaveOpLogToDB threads can run
     * at once, so every check-and-add is done under this vector's lock.
     */
    public Vector<String> mLogCountDown = new Vector<String>();
    public Set<String> mIgnoreOOM = new HashSet<String>() {
        {
            add("com.tencent.qqpimsecure");
        }
    };

    /**
     * Kept so close can unregister the same instance that was handed to AccountManager; it stays
     * null when the account service was unavailable.
     */
    private OnAccountsUpdateListener mAccountListener;

    //Disable App Handler
    private HandlerThread mDisableAppHandlerThread;
    /**
     * Each handler gets its own HandlerThread in Initial, so disable, enable, collection and DB
     * work each run in order on their own thread and do not block one another.
     */
    private DisableAppHandler mDisableAppHandler;
    //Enable App Handler
    private HandlerThread mEnableAppHandlerThread;
    private EnableAppHandler mEnableAppHandler;
    //Disable component guarded by AutoRunService
    private HashMap<String, ArrayList<ComponentItem>> mDisableComponents;

    // Handler for process statistic DB operations.
    public HandlerThread mDBHandlerThread;
    /**
     * Null until Initial runs; statisticProcessState checks for null, so statistic calls made
     * before Initial are ignored.
     */
    public Handler mDBHandler = null;

    //App releated start/stop list to speed up check process.
    HashMap<String, ArrayList<AppRelativeStartRecord>> mRelativeList;
    //Activity should skip auto run
    private Set<ComponentName> mSkipActivities;

    //Collect info
    private HandlerThread mCollectHandlerThread;
    private CollectHandler mCollectHandler;
    /**
     * Binder proxy shared by all instances, filled in lazily by getISecurityService.
     */
    private static IZuiSecurityService mISecurityService;
    /**
     * Static list shared by all instances; its own monitor guards every access in register,
     * unregister and the DB handler's notification loop.
     */
    private static ArrayList<ProcessStateCallback> mProcessStateCallbackList = new ArrayList<ProcessStateCallback>();

    /**
     * A value of 0 means the SystemUI uid has not been found yet; isSystemUI fills it in after its
     * first successful lookup.
     */
    private int mUidSystemUI = 0;

    /**
     * The following process id & uid are set by mProcessObserver when the
     * foreground activities change.
     */
    private int mForegroundActivityPid;
    /**
     * Both fields start at -1, which matches no real uid, so isTopApplication returns false until
     * the observer reports a foreground change.
     */
    private int mForegroundActivityUid;

    /**
     * The constructor only builds in-memory collections. System services, threads, handlers and
     * observers are created in Initial, so none of the send methods work until Initial has been
     * called.
     */
    public AutoRunServiceUtils(Context context) {
        mStack = new Stack<ActivityStack>();
        // ComponentName equality compares both package and class, so needSkipActivity matches only
        // these exact three components.
        mSkipActivities = new HashSet<ComponentName>() {
            {
                add(new ComponentName("com.android.permissioncontroller",
                        "com.android.packageinstaller.permission.ui.GrantPermissionsActivity"));
                add(new ComponentName("android", "android.accounts.ChooseTypeAndAccountActivity"));
                add(new ComponentName("com.lenovo.lsf",
                        "com.lenovo.lsf.lenovoid.ui.PsLoginActivity"));
            }
        };
        mForegroundActivityPid = -1;
        mForegroundActivityUid = -1;
        mContext = context;
        mDisableComponents = new HashMap<String, ArrayList<ComponentItem>>();
        mRelativeList = new HashMap<String, ArrayList<AppRelativeStartRecord>>();
    }

    /**
     * Looks up the binder once and caches the interface. If the service is not registered, the
     * error is logged and null is returned, and the cache stays empty so the next call tries
     * again; every caller must handle null.
     */
    public static IZuiSecurityService getISecurityService() {
        if(mISecurityService == null) {
            IBinder b = ServiceManager.getService("zuisecurity");    
            if(b != null) {
                mISecurityService = IZuiSecurityService.Stub.asInterface(b);
            } else {
                AutoRunLog.e(TAG, "Get zuisecurity service failed!!!");
            }
        }
        return mISecurityService;
    }

    /**
     * A registered callback is notified on the DB handler thread for each process start or death
     * statistic. Duplicates are not filtered, so a callback registered twice is notified twice,
     * and each unregister removes only one occurrence.
     */
    public static void registerProcessStateCallback(ProcessStateCallback callback) {
        synchronized (mProcessStateCallbackList) {
            AutoRunLog.i(TAG, "registerProcessStateCallback " + callback + " from uid " + Binder.getCallingUid() + ", pid " + Binder.getCallingPid());
            mProcessStateCallbackList.add(callback);
        }
    }

    public static void unRegisterProcessStateCallback(ProcessStateCallback callback) {
        synchronized (mProcessStateCallbackList) {
            AutoRunLog.i(TAG, "unRegisterProcessStateCallback " + callback + " from uid " + Binder.getCallingUid() + ", pid " + Binder.getCallingPid());
            mProcessStateCallbackList.remove(callback);
        }
    }
    /**
     * Must run exactly once, before any send method, statisticProcessState or saveOpLogToDB,
     * because those use the handlers and the component manager created here.
     */
    public void Initial() {
        mActivityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // AutoRunComponentManager should be create firstly.
        mAutoRunComponentManager = AutoRunComponentManager.getInstance(mContext);

        // Init handlers.
        mDisableAppHandlerThread = new HandlerThread("disable_app_component");
        // The thread must be started before getLooper, since HandlerThread.getLooper returns null
        // for a thread that is not alive and otherwise blocks until the looper is ready.
        mDisableAppHandlerThread.start();
        mDisableAppHandler = new DisableAppHandler(mContext,
                mDisableAppHandlerThread.getLooper());

        // Only the enable thread runs at background priority; the other three threads take the
        // default priority.
        mEnableAppHandlerThread = new HandlerThread("enable_app_component",
                Process.THREAD_PRIORITY_BACKGROUND);
        mEnableAppHandlerThread.start();
        mEnableAppHandler = new EnableAppHandler(mContext,
                mEnableAppHandlerThread.getLooper());

        // HandlerThread & handler for data collection.
        mCollectHandlerThread = new HandlerThread("collect_app_info");
        mCollectHandlerThread.start();
        mCollectHandler = new CollectHandler(mContext, mCollectHandlerThread.getLooper());

        // HandlerThread & handler for process status DB.
        mDBHandlerThread = new HandlerThread("process_status_db_handler");
        mDBHandlerThread.start();
        mDBHandler = new DBHandler(mContext, mDBHandlerThread.getLooper());

        // From this point the observer updates the foreground pid and uid from binder threads.
        registerProcessObserver();

        // Delay 20 s.
        Timer T = new Timer();
        // The one-shot task runs on the Timer's own thread 20000 ms later. Cancelling inside run
        // ends that thread once the task finishes, because no other task is scheduled on it.
        T.schedule(new TimerTask() {
            @Override
            public void run() {
                mAutoRunComponentManager.alwaysEnabledAndDisabledComponents();
                T.cancel();
            }
        }, 20000);

        AccountManager accountManager = (AccountManager) mContext
                .getSystemService(Context.ACCOUNT_SERVICE);
        if (null != accountManager) {
            mAccountListener = new OnAccountsUpdateListener() {
                @Override
                public void onAccountsUpdated(Account[] accounts) {
                    // Any change to accounts triggers a sync-component update; the accounts array
                    // itself is not looked at.
                    mAutoRunComponentManager.updateSyncComponents(true);
                }
            };
            // A null handler delivers callbacks on the main thread, and false means the listener
            // is not called at once with the current accounts.
            accountManager.addOnAccountsUpdatedListener(mAccountListener, null, false);
        }

        // The boolean result is ignored. On failure only a log line is written and
        // mDockedStackExists stays false.
        registerDockedStackListener();
    }

    /**
     * quit discards messages that have not run yet, so queued disable, enable, collect or DB work
     * is lost. The handler fields stay non-null after close, and a later send posts to a dead
     * looper, where sendMessage simply returns false.
     */
    public void close() {
        if (null != mDisableAppHandlerThread) {
            mDisableAppHandlerThread.quit();
        }

        if (null != mEnableAppHandlerThread) {
            mEnableAppHandlerThread.quit();
        }

        if (null != mCollectHandlerThread) {
            mCollectHandlerThread.quit();
        }

        if (null != mDBHandlerThread) {
            mDBHandlerThread.quit();
        }

        if (null != mAccountListener) {
            AccountManager accountManager = (AccountManager) mContext
                    .getSystemService(Context.ACCOUNT_SERVICE);
            if (null != accountManager) {
                accountManager.removeOnAccountsUpdatedListener(mAccountListener);
            }
        }

        unRegisterProcessObserver();
    }

    /**
     * obj carries the package name, arg1 the type bits tested by AutoRunCheck, and arg2 the user
     * id. Calling this before Initial throws because the handler is still null.
     */
    public void sendDisableAppMessage(String pkgName, int type, int userId) {
        Message msg = mDisableAppHandler.obtainMessage(THREAD_MSG_DISABLE_COMPONENT);
        msg.obj = pkgName;
        msg.arg1 = type;
        msg.arg2 = userId;
        mDisableAppHandler.sendMessage(msg);
    }

    /**
     * The user id is not passed here: the enable handler reads it from the PackageName object, and
     * arg2 carries a reason that is only logged.
     */
    public void sendEnableAppMessage(PackageName pkgName, int type, int reason) {
        Message msg = mEnableAppHandler.obtainMessage(THREAD_MSG_ENABLE_COMPONENT);
        msg.obj = pkgName;
        msg.arg1 = type;
        msg.arg2 = reason;
        mEnableAppHandler.sendMessage(msg);
    }

    /**
     * action becomes msg.what. A value of 1 stores collect as a pending monitor, a value of 2
     * finalises the pending monitor for responseUid using bypassResponse and ignores collect, and
     * any other value is dropped.
     */
    public void sendCollectMessage(int action, AutoRunCollectBean collect,
            int bypassResponse, int responseUid) {
        Message message = mCollectHandler.obtainMessage(action);
        message.obj = collect;
        message.arg1 = bypassResponse;
        message.arg2 = responseUid;
        mCollectHandler.sendMessage(message);
    }

    /**
     * Keeps at most two entries, the top and the previous top. While fewer than two are stored,
     * each entry that is not type 3 is pushed, and type-3 entries are dropped. After that, a
     * type-3 entry only sets topState to 1 on a stored entry with the same uid, checking the top
     * first. A non-type-3 entry with a new uid drops the old previous top: for example, [A, B]
     * with new C becomes [B, C].
     */
    public void handleActivityStack(ActivityStack stack) {
        synchronized (mStack) {
            if (mStack.size() < 2) {
                if(stack.startType != 3) {
                    mStack.push(stack);
                }
                return;
            }
            
            // pop returns the top first, so pushing the previous top back and then the top
            // restores the original order; swapping the two pushes would swap their roles.
            ActivityStack topActivityStack = mStack.pop();
            ActivityStack lastTopActivityStack = mStack.pop();
            AutoRunLog.v(TAG, "handleActivityStack: new ActivityStack: " + stack.toString());
            AutoRunLog.v(TAG, "handleActivityStack: top: " + topActivityStack.toString());
            AutoRunLog.v(TAG, "handleActivityStack: last: " + lastTopActivityStack.toString());

            // A non-type-3 entry from the top's own uid is dropped here, so the top keeps the time
            // of its first entry.
            if (stack.uid == topActivityStack.uid) {
                if(stack.startType == 3) {
                    topActivityStack.topState = 1;
                }
                mStack.push(lastTopActivityStack);
                mStack.push(topActivityStack);
            } else {
                if(stack.startType == 3) {
                    if(stack.uid == lastTopActivityStack.uid) {
                        lastTopActivityStack.topState = 1;
                    }
                    mStack.push(lastTopActivityStack);
                    mStack.push(topActivityStack);
                } else {
                    /*
                    异常情况，不清楚如何处理。
                     暂时先把新来的放到第一个，后面的都一样了。
                    */
                    mStack.push(topActivityStack);
                    mStack.push(stack);
                }
            }
        }
    }

    /**
     * Returns 2 when fewer than two entries exist. Otherwise it compares uid with the previous
     * top. A different uid gives 0. The same uid with topState still 0 gives 4 if that entry is at
     * most 15000 ms old at call time, else 0. The same uid with topState set gives 0 if the top
     * began within 200 ms after it, else 2. For example, previous 10000 and top 10150 differ by
     * 150, which gives 0. The stack is left unchanged.
     */
    public int checkLastTopState(int uid) {
        synchronized (mStack) {
            if (mStack.size() < 2) {
                return 2;
            }

            int result;
            ActivityStack topActivityStack = mStack.pop();
            ActivityStack lastTopActivityStack = mStack.pop();

            if (uid == lastTopActivityStack.uid) {
                if (lastTopActivityStack.topState == 0) {
                    // Measures the age against the current wall clock, whereas the branch below
                    // compares the times of the two stored entries.
                    if (System.currentTimeMillis() - lastTopActivityStack.time <= 15000L) {
                        /*
                         * If this uid has this window, don't treat as a front
                         * app
                         */
                        result = 4;
                    } else {
                        AutoRunLog.i(TAG, "checkLastTopState: last top [" + lastTopActivityStack +
                                "] not idle in 15s, return TOP_STATE_NONE");
                        result = 0;
                    }
                } else {
                    if (topActivityStack.time
                            - lastTopActivityStack.time <= 200L) {
                        /*
                         * the top application's show in screen's time is too
                         * short
                         */
                        AutoRunLog.i(TAG, "checkLastTopState: last top [" + lastTopActivityStack +
                                "] show less than 200ms, return TOP_STATE_NONE");
                        result = 0;
                    } else {
                        result = 2;
                    }
                }
            } else {
                AutoRunLog.i(TAG, "checkLastTopState: uid[" + uid + "] != last top uid[" +
                        lastTopActivityStack.uid + "], return TOP_STATE_NONE");
                result = 0;
            }

            mStack.push(lastTopActivityStack);
            mStack.push(topActivityStack);
            return result;
        }
    }

    /**
     * A new thread is started for each op, and nothing orders concurrent ops except the
     * mLogCountDown lock inside each thread.
     */
    public void saveOpLogToDB(AutoRunService.OpBean bean) {
        SaveOpLogToDB th = new SaveOpLogToDB(bean);
        th.start();
    }

    /**
     * Returns true only when the component is a known widget component and the action is null or
     * matches none of the autorun intents. Null package or class names give false.
     */
    public boolean isWidgetCall(String action, String packageName, String className) {
        if (packageName == null || className == null) {
            return false;
        }

        ComponentName cmp = new ComponentName(packageName, className);
        if (mAutoRunComponentManager.isWidgetComponent(cmp)) {
            if (null != action) {
                // A case-insensitive match with any listed autorun action means the call is not
                // treated as a widget call, even for a widget component.
                final int len = AutoRunDataLayerManager.AUTORUN_INTENTS_STRING.length;
                for (int i = 0; i < len; i++) {
                    if (AutoRunDataLayerManager.AUTORUN_INTENTS_STRING[i]
                        .equalsIgnoreCase(action)) {
                        return false;
                    }
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Returns false for a missing package, null package info or any other exception; every
     * exception is logged and none is thrown.
     */
    public boolean isSystemApp(String packageName) {
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            if (info == null) {
                AutoRunLog.e(TAG, "PackageInfo for "+ packageName +" is null.");
                return false;
            }
            return isSystemApp(info.applicationInfo);
        } catch (NameNotFoundException e) {
            AutoRunLog.e(TAG, packageName + " not exist.");
        } catch (Exception e) {
            AutoRunLog.e(TAG, "getPackageInfo failed.", e);
        }
        return false;
    }

    /**
     * FLAG_SYSTEM and FLAG_UPDATED_SYSTEM_APP are distinct single bits, so their sum is the same
     * mask as a bitwise OR. The result is true when either bit is set and false for null info.
     */
    public boolean isSystemApp(ApplicationInfo info) {
        if (null != info
                && 0 != (info.flags & ApplicationInfo.FLAG_SYSTEM
                        + ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) {
            return true;
        }
        return false;
    }

    /**
     * The SystemUI uid is looked up lazily and cached. If the lookup fails, the cache stays 0 and
     * the lookup is retried on the next call.
     */
    public boolean isSystemUI(int uid) {
        boolean result = false;
        if (0 == mUidSystemUI) {
            try {
                PackageInfo pi = mContext.getPackageManager().getPackageInfo(
                        "com.android.systemui", 0);
                if (null != pi && null != pi.applicationInfo) {
                    mUidSystemUI = pi.applicationInfo.uid;
                }
            } catch (NameNotFoundException e) {
                AutoRunLog.e(TAG, "com.android.systemui not exist.");
            }
        }

        if (mUidSystemUI == uid) {
            result = true;
        }

        return result;
    }

    /**
     * Any failure, such as an unknown package, gives false; otherwise the answer comes from the
     * component manager's isManageable rule.
     */
    public boolean isManagedApp(String packageName) {
        try {
            PackageManager packageManager = mContext.getPackageManager();

            ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
            return mAutoRunComponentManager.isManageable(ai);
        } catch (Exception e) {
            AutoRunLog.e(TAG, "get ApplicationInfo failed. pkgName = "+ packageName, e);
        }
        return false;
    }

    public boolean needSkipActivity(ComponentName cmp) {
        return mSkipActivities.contains(cmp);
    }

    /**
     * Force-stops once and then times more, so times + 1 calls are made in total; 0 or a negative
     * value means a single call. The first exception stops the remaining calls and is only logged.
     */
    public void forceStopPackage(String pkgName, int userId, int times) {
        if (null != mActivityManager) {
            try {
                mActivityManager.forceStopPackageAsUser(pkgName, userId);
                for (int i = 0; i < times; i++) {
                    mActivityManager.forceStopPackageAsUser(pkgName, userId);
                }
            } catch (Exception e) {
                AutoRunLog.e(TAG, "forceStopPackage failed! ", e);
            }
        }
    }

    /**
     * Both kernel-state getters are synchronized on this instance, so their calls run one at a
     * time. This one passes selector 1 and returns -10002 when the service is unavailable or the
     * call throws.
     */
    public synchronized int getProcessOOmAdj(int pid) {
        try {
            IZuiSecurityService securityService = getISecurityService();
            if (null != securityService) {
                return securityService.getProcessKernelState(
                    pid, 1);
            }
        } catch (Exception e) {
            AutoRunLog.e(TAG, "getProcessOOmAdj failed! ", e);
        }

        return -10002;
    }

    /**
     * Same as above but with selector 2 and a fallback of -10003, so each query has its own
     * failure value.
     */
    public synchronized int getProcessCtxtSwitch(int pid) {
        try {
            IZuiSecurityService securityService = getISecurityService();
            if (null != securityService) {
                return securityService.getProcessKernelState(
                    pid, 2);
            }
        } catch (Exception e) {
            AutoRunLog.e(TAG, "getProcessKernelState failed! ", e);
        }

        return -10003;
    }

    /**
     * Compares against the last uid reported as having foreground activities. A report that an app
     * lost the foreground does not clear it, so the uid stays set until another app is reported.
     */
    public boolean isTopApplication(int uid) {
        return (uid == mForegroundActivityUid);
    }

    // Process handler.
    private class DisableAppHandler extends Handler {
        /**
         * Store singleton used to load the disable lists the first time a package is disabled.
         */
        private AutoRunStoreData mStoreData;

        public DisableAppHandler(Context context, Looper looper) {
            super(looper);
            mStoreData = AutoRunStoreData.getInstance(context);
        }

        /**
         * A normal type disables each stored component with reason 21 and caches the list for the
         * enable handler. A relative type disables only records with mState 1, using reason 22,
         * and caches the whole list. A type can pass both checks, and then both parts run. If the
         * store returns null, nothing is cached and any earlier cached list for the package stays
         * in place.
         */
        @Override
        public void handleMessage(Message msg) {
            String pkgName;
            int type;
            int userId;
            switch (msg.what) {
                case THREAD_MSG_DISABLE_COMPONENT:
                    pkgName = (String) msg.obj;
                    if (pkgName == null || pkgName.length() == 0) {
                        AutoRunLog.e(TAG, "DisableAppHandler: msg.obj is null!");
                        return;
                    }
                    type = msg.arg1;
                    userId = msg.arg2;
                    if (AutoRunCheck.isNormalApp(type)) {
                        AutoRunLog.i(TAG, "DisableAppHandler: Disable pkg = "
                                + pkgName + " type = NORMAL_APP " + "userId = " + userId);
                        ArrayList<ComponentItem> components = mStoreData
                            .getDisableComponent(pkgName);
                        if (components != null) {
                            for (ComponentItem component : components) {
                                mAutoRunComponentManager.EnableAndDisableComponent(
                                    pkgName,
                                    component.getComponentName().getClassName(),
                                    component.getActions(), false, userId,
                                    21);
                            }
                            // Locked because EnableAppHandler reads this map from its own thread.
                            synchronized (mDisableComponents) {
                                mDisableComponents.put(pkgName, components);
                            }
                        }
                    }
                    if (AutoRunCheck.isRelativeApp(type)) {
                        AutoRunLog.i(TAG, "DisableAppHandler: Disable pkg = "
                                + pkgName + " type = SILENT_START_APP "
                                + "userId = " + userId);

                        ArrayList<AppRelativeStartRecord> records = mStoreData
                                .getAppRelativeStartList(pkgName);
                        if (null != records) {
                            Iterator<AppRelativeStartRecord> iter = records.iterator();
                            while (iter.hasNext()) {
                                AppRelativeStartRecord entry = iter.next();
                                if (entry.mState == 1) {
                                    mAutoRunComponentManager.EnableAndDisableComponent(
                                        pkgName, entry.mComponent, entry.mAction, false, userId,
                                        22);
                                }
                            }
                            // The whole record list is cached, including records not in state 1,
                            // because the enable side filters on state again.
                            synchronized (mRelativeList) {
                                mRelativeList.put(pkgName, records);
                            }
                        }
                    }
                    break;
                default:
                    AutoRunLog.e(TAG, "DisableAppHandler: unknown message type"
                            + msg.what + ", Please check!");
                    break;
            }
        }
    };

    private class EnableAppHandler extends Handler {
        private AutoRunStoreData mStoreData;

        public EnableAppHandler(Context context, Looper looper) {
            super(looper);
            mStoreData = AutoRunStoreData.getInstance(context);
        }

        @Override
        public void handleMessage(Message msg) {
            String pkgName;
            int type;
            int userId;
            switch (msg.what) {
                case THREAD_MSG_ENABLE_COMPONENT:
                    // Anything other than a PackageName is rejected before the cast, which would
                    // otherwise throw.
                    if (null == msg.obj || !(msg.obj instanceof PackageName)) {
                        AutoRunLog.e(TAG, "EnableAppHandler: msg.obj is null or not PackageName.");
                        return;
                    }
                    pkgName = ((PackageName) msg.obj).getName();
                    type = msg.arg1;
                    userId = ((PackageName)msg.obj).getUserId();
                    if (pkgName == null || pkgName.length() == 0) {
                        AutoRunLog.e(TAG, "EnableAppHandler: pkgName is null!");
                        return;
                    }
                    if (AutoRunCheck.isNormalApp(type)) {
                        AutoRunLog.i(TAG, "EnableAppHandler: Enable pkg = "
                                + pkgName + " type = NORMAL_APP" + " userId = " + userId);
                        ArrayList<ComponentItem> components;
                        synchronized (mDisableComponents) {
                            components = mDisableComponents.get(pkgName);
                        }
                        if (components == null) {
                            AutoRunLog.d(TAG, "EnableAppHandler: Enable pkg " + pkgName
                                    + " load disable from DB.");
                            components = mStoreData.getDisableComponent(pkgName);
                        }

                        if (components != null) {
                            for (ComponentItem component : components) {
                                mAutoRunComponentManager.EnableAndDisableComponent(
                                    pkgName,
                                    component.getComponentName().getClassName(),
                                    component.getActions(), true, userId,
                                    24);
                            }
                        }
                    }

                    if (AutoRunCheck.isRelativeApp(type)) {
                        AutoRunLog.i(TAG, "EnableAppHandler: Enable pkg = "
                                + pkgName + " type = SILENT_START_APP userId = " + userId);
                        ArrayList<AppRelativeStartRecord> records;
                        synchronized (mRelativeList) {
                            records = mRelativeList.get(pkgName);
                        }
                        if (records == null) {
                            AutoRunLog.d(TAG, "EnableAppHandler: Enable pkg " + pkgName
                                    + " load relative from DB.");
                            records = mStoreData.getAppRelativeStartList(pkgName);
                        }
                        if (records != null) {
                            Iterator<AppRelativeStartRecord> iter = records.iterator();
                            while (iter.hasNext()) {
                                AppRelativeStartRecord entry = iter.next();
                                // Only state-1 records are turned back on, matching the disable
                                // side, so records in other states stay as they are.
                                if (entry.mState == 1) {
                                    mAutoRunComponentManager.EnableAndDisableComponent(pkgName,
                                            entry.mComponent, entry.mAction, true, userId,
                                            23);
                                }
                            }
                        }
                    }
                    AutoRunLog.d(TAG, "EnableAppHandler: Enable pkg " + pkgName + ", userId = "
                        + userId + ", type = " + type + ", reason = " + msg.arg2);
                    mAutoRunComponentManager.checkAndEnableComponents(pkgName, userId);
                    break;
                default:
                    AutoRunLog.e(TAG, "EnableAppHandler: unknown message type"
                            + msg.what + ", Please check!");
                    break;
            }
        }
    };

    // collect information.
    static class CollectHandler extends Handler {
        /**
         * All of this handler's work runs on the collect thread, and mCollect is touched only from
         * handleMessage, so it needs no lock.
         */
        public final static int MESSAGE_ADD_MONITOR = 1;
        public final static int MESSAGE_REMOVE_MONITOR = 2;
        private Context context;
        private AutoRunStoreData StoreData;
        /**
         * Pending collect beans keyed by response uid, with at most one per uid.
         */
        private SparseArray<AutoRunCollectBean> mCollect;

        public CollectHandler(Context context, Looper looper) {
            super(looper);
            this.context = context;
            StoreData = AutoRunStoreData.getInstance(context);
            mCollect = new SparseArray<AutoRunCollectBean>();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_ADD_MONITOR:
                    if (null != msg.obj) {
                        addMonitor((AutoRunCollectBean) msg.obj);
                    }
                    break;
                case MESSAGE_REMOVE_MONITOR:
                    removeMonitor(msg.arg1, msg.arg2);
                    break;
                default:
                    break;
            }
        }

        /**
         * The first bean for a response uid wins; later adds for the same uid are ignored until
         * removeMonitor clears it.
         */
        private void addMonitor(AutoRunCollectBean collect) {
            if (null == mCollect.get(collect.getResponseUid())) {
                mCollect.put(collect.getResponseUid(), collect);
            }
        }

        /**
         * With nothing pending for responseUid, this only clears the key. Otherwise it fills in
         * the request type, package names and versions, then either raises occur_count on the
         * existing row with the same checksum or inserts a new row.
         */
        private void removeMonitor(int bypass, int responseUid) {
            if (null != mCollect.get(responseUid)) {
                AutoRunCollectBean collect = mCollect.get(responseUid);
                collect.setByPassResonse(bypass);
                String data = collect.getAction();
                if (null != data) {
                    // The request type is 2 for the action "provider", 0 for any other action, and
                    // 1 when there is no action.
                    if ("provider".equals(data)) {
                        collect.setRequestType(2);
                    } else {
                        collect.setRequestType(0);
                    }
                } else {
                    collect.setRequestType(1);
                }

                String[] tmpRequest = null;
                String[] tmpResponse = null;
                PackageManager pm = context.getPackageManager();
                if (null != pm) {
                    // A shared uid can map to several packages; only the first one is used below.
                    tmpRequest = pm.getPackagesForUid(collect.getRequestUid());
                    tmpResponse = pm.getPackagesForUid(collect.getResponseUid());
                } else {
                    mCollect.remove(responseUid);
                    return;
                }

                if (null != tmpRequest && tmpRequest.length > 0) {
                    // Uid 1000 is the system uid, which many packages share, so it is recorded
                    // under a fixed label instead of whichever package comes first.
                    if (collect.getRequestUid() == 1000) {
                        collect.setRequestPackageName("SYSTEM:1000");
                    } else {
                        collect.setRequestPackageName(tmpRequest[0]);
                    }
                    try {
                        PackageInfo pi = pm.getPackageInfo(
                            collect.getRequestPackageName(), 0);
                        if (null != pi) {
                            collect.setRequestVersion(pi.versionName);
                        } else {
                            collect.setRequestVersion("Unknown");
                        }
                    } catch (NameNotFoundException e) {
                        collect.setRequestVersion("Unknown");
                    }
                } else {
                    // Without a package for the uid, the process name is used, and "Unknown" is
                    // used when that is null too.
                    if (null != collect.getRequestProcessName()) {
                        collect.setRequestPackageName(
                            collect.getRequestProcessName());
                    } else {
                        collect.setRequestPackageName("Unknown");
                    }
                }

                if (null != tmpResponse && tmpResponse.length > 0) {
                    collect.setResponsePackageName(tmpResponse[0]);
                } else {
                    if (null != collect.getResponseProcessName()) {
                        collect.setResponsePackageName(
                            collect.getResponseProcessName());
                    } else {
                        collect.setResponsePackageName("Unknown");
                    }
                }

                PackageInfo packageInfo = null;

                try {
                    packageInfo = pm.getPackageInfo(
                        collect.getResponsePakcageName(), 0);
                    if (null != packageInfo) {
                        collect.setResponseVersion(packageInfo.versionName);
                    } else {
                        collect.setResponseVersion("Unknown");
                    }
                } catch (NameNotFoundException e) {
                    collect.setResponseVersion("Unknown");
                }

                // Rows are de-duplicated by the bean's hashCode, taken after every field is set,
                // so events with equal hashes share one row and only its count grows.
                int sum = collect.hashCode();
                // Removed before the database work, so a new add for this uid can begin while the
                // row is written.
                mCollect.remove(responseUid);

                AutoRunLog.d("COLLECT", collect.toString());
                AutoRunLog.d("COLLECT", "checksum = " + sum);

                // The checksum is an int, so it goes into the where clause without quoting.
                boolean isExists = StoreData.isExistInTable(
                        "autorun_collect", "check_sum"
                        + " = " + sum);

                AutoRunLog.d("COLLECT", "isExists = " + isExists);

                ContentValues values = new ContentValues();
                if (isExists) {
                    Object obj = StoreData.getValue(
                        "autorun_collect",
                        "occur_count", 0,
                        "check_sum" + " = " + sum);
                    if (null != obj) {
                        AutoRunLog.d("COLLECT",
                                "object is not null");
                        // The cast assumes getValue returns an Integer for occur_count; when obj
                        // is null, nothing is written.
                        int num = (Integer) obj;
                        AutoRunLog.d("COLLECT", "value = "
                                + num);
                        // For example, a stored count of 3 becomes 4.
                        values.put("occur_count", num + 1);
                        StoreData.updateEntry("autorun_collect",
                            values, "check_sum" + " = " + sum);
                    }
                } else {
                    values.put("request_pkgname",
                            collect.getRequestPackageName());
                    values.put("response_pkgname",
                            collect.getResponsePakcageName());
                    values.put("request_uid",
                            collect.getRequestUid());
                    values.put("response_uid",
                            collect.getResponseUid());
                    values.put("request_type",
                            collect.getRequestType());
                    values.put("request_class",
                            collect.getRequestClass());
                    values.put("response_priority",
                            collect.getResponsePriority());
                    values.put("request_version",
                            collect.getRequestVersion());
                    values.put("response_version",
                            collect.getResponseVersion());
                    values.put("bypass",
                            collect.getByPass());
                    values.put("time", collect.getTime());
                    values.put("memo", collect.getMemo());
                    values.put("request_action",
                            collect.getAction());
                    values.put("check_sum", sum);
                    // A new row starts at 1, so the first repeat of the event raises it to 2.
                    values.put("occur_count", 1);
                    AutoRunLog.d("COLLECT", "insertEntry "+ values.toString());
                    StoreData.insertEntry("autorun_collect",
                            values);
                }
            } else {
                mCollect.remove(responseUid);
            }
        }
    }

    /**
     * Message payload for the DB handler. mIntervalEndTime ties each event to the 24-hour bucket
     * in which it was counted.
     */
    static class ProcessStatisticInfo {
        public static final int PROCESS_START = 1;
        public static final int PROCESS_DIED = 2;
        String mProcessName;
        int mType;
        String mReason;
        long mIntervalEndTime;

        public ProcessStatisticInfo(String processName, int type, String reason,
                long intervalEndTime) {
            mProcessName = processName;
            mType = type;
            mReason = reason;
            mIntervalEndTime = intervalEndTime;
        }

        public String toString() {
            return "mProcessName = " + mProcessName +
                    ", mType = " + getTypeString(mType) +
                    ", mReason = " + mReason +
                    ", mIntervalEndTime = " + mIntervalEndTime;
        }

        /**
         * Any value other than the two constants prints as "unknown".
         */
        public String getTypeString(int type) {
            if (type == PROCESS_START) {
                return "START";
            } else if (type == PROCESS_DIED) {
                return "DIED";
            } else {
                return "unknown";
            }
        }
    }

    class DBHandler extends Handler {
        public static final int UPDATE_PROCESS_STATISTIC = 1;
        public static final int SUBMIT_PROCESS_STATISTIC = 2;

        private AutoRunStoreData mStoreData;

        public DBHandler(Context context, Looper looper) {
            super(looper);
            mStoreData = AutoRunStoreData.getInstance(context);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PROCESS_STATISTIC:
                    ProcessStatisticInfo info = (ProcessStatisticInfo)msg.obj;
                    updateProcessStatistic(info);
                    synchronized(mProcessStateCallbackList) {
                        for (ProcessStateCallback callBack : mProcessStateCallbackList) {
                            if (callBack != null) {
                                // Every type other than START is reported as a death.
                                if (info.mType == ProcessStatisticInfo.PROCESS_START) {
                                    callBack.OnProcessStart(info.mProcessName, info.mReason);
                                } else {
                                    callBack.OnProcessDied(info.mProcessName, info.mReason);
                                }
                            }
                        }
                    }
                    break;
                case SUBMIT_PROCESS_STATISTIC:
                    submitProcessStatistic((Long)msg.obj);
                    break;
            }
        }

        /**
         * One row exists per process name, reason, type and interval end. Its count is increased
         * by one, or a row is inserted with 1. The read goes through mStoreData and the write
         * through db, and no other statistic write runs on this thread in between.
         */
        public void updateProcessStatistic(ProcessStatisticInfo info) {
            AutoRunLog.d(TAG, "updateProcessStatistic: " + info.toString());
            if (info != null) {
                SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(true);
                // Escape quotes so names and reasons stay string literals in the where clause.
                String processName = String.valueOf(info.mProcessName).replace("'", "''");
                // For example, a reason of can't becomes can''t, so the quote stays inside the
                // literal.
                String reason = String.valueOf(info.mReason).replace("'", "''");
                String where = "processName = '" + processName + "' and " +
                        "reason = '" + reason + "' and " +
                        "type = " + info.mType + " and " +
                        "trackerIntervalEndTime = " + info.mIntervalEndTime;

                Integer count = (Integer)mStoreData.getValue("processStatistic", "count", 0, where);
                // The flag makes sure releaseReference is called only after acquireReference has
                // succeeded, which keeps the two calls paired.
                boolean acquired = false;
                try {
                    db.acquireReference();
                    acquired = true;
                    ContentValues values = new ContentValues();
                    if (count != null) {
                        values.put("count", count.intValue() + 1);
                        db.update("processStatistic", values, where, null);
                    } else {
                        values.put("processName", info.mProcessName);
                        values.put("reason", info.mReason);
                        values.put("type", info.mType);
                        values.put("trackerIntervalEndTime", info.mIntervalEndTime);
                        values.put("count", 1);
                        db.insert("processStatistic", null, values);
                    }
                } catch (Exception e) {
                    AutoRunLog.e(TAG, "updateProcessStatistic: change table failed! ", e);
                } finally {
                    if (acquired) {
                        db.releaseReference();
                    }
                }
            }
        }

        /**
         * Sends every row for exactly this interval as one event. It then deletes all rows whose
         * end time is at or before this one, including older leftovers, whether or not any rows
         * were found. If anything throws before the delete, the rows stay in the table.
         */
        public void submitProcessStatistic(long intervalEndTime) {
            AutoRunLog.d(TAG, "submitProcessStatistic: " + "intervalEndTime = " + intervalEndTime);
            Cursor cr = null;
            try {
                SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(true);
                String sql = "select * from processStatistic where trackerIntervalEndTime = " + intervalEndTime;
                cr = db.rawQuery(sql, null);
                if (cr != null && cr.moveToFirst()) {
                    JSONObject statistic = new JSONObject();
                    JSONArray statisticArray = new JSONArray();
                    int nameIndex = cr.getColumnIndex("processName");
                    int reasonIndex = cr.getColumnIndex("reason");
                    int typeIndex = cr.getColumnIndex("type");
                    int countIndex = cr.getColumnIndex("count");
                    do {
                        JSONObject record = new JSONObject();
                        record.put("processname", cr.getString(nameIndex));
                        // Type 1 is written as "start", and any other type as "die".
                        record.put("type", cr.getInt(typeIndex) == 1? "start" : "die");
                        record.put("reason", cr.getString(reasonIndex));
                        record.put("count", cr.getInt(countIndex));
                        statisticArray.put(record);
                    } while (cr.moveToNext());

                    statistic.put("statistic", statisticArray);
                    HashMap<String, String> tracker = new HashMap<String, String>();
                    tracker.put("endTime", Long.toString(intervalEndTime));
                    tracker.put("statistic", statistic.toString());
                    AutoRunLog.d(TAG, "submitProcessStatistic: tracker " + statistic.toString());
                    // beginTime is end + 1 − 24 h, the first millisecond of the interval; for
                    // example, an end of 172,799,999 gives 86,400,000.
                    ZenderenAnalyticsTracker.trackEvent("SQ_PROCESS_START_STATISTIC", "STATISTIC",
                            "beginTime", (int)(intervalEndTime + 1 - STATISTIC_INTERNAL), tracker);
                }

                db.delete("processStatistic", "trackerIntervalEndTime <= " + intervalEndTime, null);
            } catch (Exception e) {
                AutoRunLog.e(TAG, "submitProcessStatistic error. ", e);
            } finally {
                if(cr != null) {
                    cr.close();
                }
            }
        }
    }

    /**
     * The last millisecond before the next multiple of 86,400,000 ms since the epoch. For example,
     * a time of 129,600,000 gives (216,000,000 / 86,400,000) = 2, then 2 × 86,400,000 − 1 =
     * 172,799,999. A time exactly on a multiple, such as 86,400,000, gives the same end, so each
     * bucket runs from k·D to (k+1)·D − 1.
     */
    private long mStatisticIntervalEndTime =
            ((System.currentTimeMillis() + STATISTIC_INTERNAL) /
                    STATISTIC_INTERNAL) * STATISTIC_INTERNAL - 1;
    /**
     * A non-null startReason records a start with that reason; otherwise a death with diedReason
     * is recorded. Both message kinds go to the one DB thread and are handled in the order they
     * are sent.
     */
    public void statisticProcessState(String runningProcessName, String startReason,
            String diedReason) {
        if (mDBHandler != null) {
            Message msg = mDBHandler.obtainMessage(DBHandler.UPDATE_PROCESS_STATISTIC);
            msg.obj = new ProcessStatisticInfo(runningProcessName,
                    startReason != null? ProcessStatisticInfo.PROCESS_START : ProcessStatisticInfo.PROCESS_DIED,
                    startReason != null? startReason : diedReason, mStatisticIntervalEndTime);
            mDBHandler.sendMessage(msg);
            // The event that first passes the end was already tagged with the old end above, and
            // the submit for the old end is queued after it, so that event is included. The new
            // end is then worked out from the current time, and buckets with no events are
            // skipped.
            if (System.currentTimeMillis() > mStatisticIntervalEndTime) {
                msg = mDBHandler.obtainMessage(DBHandler.SUBMIT_PROCESS_STATISTIC);
                msg.obj = new Long(mStatisticIntervalEndTime);
                mDBHandler.sendMessage(msg);
                mStatisticIntervalEndTime =
                        ((System.currentTimeMillis() + STATISTIC_INTERNAL) /
                          STATISTIC_INTERNAL) * STATISTIC_INTERNAL - 1;
            }
        }
    }

    private class SaveOpLogToDB extends Thread {
        AutoRunService.OpBean mData;
        public SaveOpLogToDB(AutoRunService.OpBean data) {
            mData = data;
        }

        @Override
        public void run() {
            List<ContentValues> ops = new ArrayList<ContentValues>();
            PackageManager pm = mContext.getPackageManager();
            try {
                ContentValues op = new ContentValues();
                // A package that no longer exists throws here, and the catch at the end drops the
                // op without recording it.
                String A = pm.getApplicationInfo(mData.pkgname, 0).loadLabel(pm).toString();
                String B = null;
                int oper= mData.type;
                // An origin equal to the package sets oper to 0 and leaves B null. A different
                // origin sets B to the origin's label. A null origin keeps mData.type, and B stays
                // null.
                if (mData.oriPkgname != null) {
                    if (mData.pkgname.equals(mData.oriPkgname)) {
                        oper = 0;
                    } else {
                        B = pm.getApplicationInfo(mData.oriPkgname, 0).loadLabel(pm).toString();
                    }
                }
                // A Chinese label longer than 5 characters keeps 5 characters plus "..."; any
                // other label longer than 10 keeps 10, so "Calculator Pro" becomes
                // "Calculator...".
                if (Utils.isChinese(A)) {
                    if(null != A) {
                        final int tmp = 5;
                        if(A.length() > tmp) {
                            A = A.substring(0, tmp) + "...";
                        }
                    }
                } else {
                    if(null != A) {
                        final int tmp = 10;
                        if(A.length() > tmp) {
                            A = A.substring(0, tmp) + "...";
                        }
                    }
                }
                op.put("A", A);
                op.put("B", B);
                op.put("op_type", oper);
                op.put("op_time", mData.time);
                op.put("op_state", 0);
                ops.add(op);
                AutoRunStoreData data = AutoRunStoreData.getInstance(mContext);
                boolean firstOp;
                // The check and the add happen under one lock, so two threads with the same label
                // cannot both count as the first.
                synchronized (mLogCountDown) {
                    firstOp = !mLogCountDown.contains(A);
                    if (firstOp) {
                        mLogCountDown.add(A);
                    }
                }
                // Only the first op for a label is stored and counted, and duplicates end
                // silently. For the first op, a countdown message carrying the label is scheduled
                // 40000 ms later.
                if (firstOp) {
                    AutoRunService.SendMessageDelayed(AutoRunService.MSG_INSERT_LOG_COUNTDOWN, 0, 0, A, 40000);

                    // Finalises the pending collect monitor for this op's uid with bypass value 8;
                    // the work runs on the collect thread.
                    Message message = mCollectHandler.obtainMessage(CollectHandler.MESSAGE_REMOVE_MONITOR);
                    message.arg1 = 8;
                    message.arg2 = mData.uid;
                    mCollectHandler.sendMessage(message);

                    Utils.setAutoRunInterceptTotal(mContext, Utils.getAutoRunINterceptTotal(mContext) + 1L);
                    data.insertEntry("autorun_op_log", ops);
                    int count = Utils.getAutoRunLogCount(mContext);
                    // Once the count passes 200, logs older than 604,800,000 ms (7 days) are
                    // deleted and the count is reset to 1; otherwise it is increased. For example,
                    // 201 triggers the cleanup and 150 becomes 151.
                    if (count > 200) {
                        long curTime = System.currentTimeMillis();
                        data.delAutoRunLogByTime(curTime - 604800000L);
                        Utils.setAutoRunLogCount(mContext, 1);
                    } else {
                        Utils.setAutoRunLogCount(mContext, count + 1);
                    }
                    Utils.setAutoRunInterceptWeeklyCount(mContext, Utils.getAutoRunInterceptWeeklyCount(mContext) + 1);
                }
            } catch (Exception e) {
                // Do nothing.
            }
        }
    }

    /**
     * Set from the listener's binder callback.
     */
    private boolean mDockedStackExists = false;
    private PackageName[] mLastDockedPkg = new PackageName[2];
    /**
     * Only changes to whether a docked stack exists are recorded, and the other callbacks do
     * nothing. asBinder returns this because a Stub is itself the Binder.
     */
    public IDockedStackListener mDockedStackListener = new IDockedStackListener.Stub() {
        @Override
        public void onDividerVisibilityChanged(boolean visible) throws RemoteException {

        }
        @Override
        public void onDockedStackExistsChanged(boolean exists) throws RemoteException {
            AutoRunLog.d(TAG, "onDockedStackExistsChanged: exists = " + exists);
            mDockedStackExists = exists;
        }

        @Override
        public void onAdjustedForImeChanged(boolean visible, long duration) throws RemoteException {

        }
        @Override
        public void onDockedStackMinimizedChanged(boolean minimized, long animDuration,
                boolean isHomeStackResizable) throws RemoteException {

        }
        @Override
        public void onDockSideChanged(int newDockSide) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    };

    /**
     * Gets the window manager service through the static
     * WindowManagerGlobal.getWindowManagerService, where the receiver passed to invoke is ignored.
     * It then finds registerDockedStackListener on the returned object's class and passes the
     * listener. getMethod throws instead of returning null, so failures land in the catch and the
     * method returns false.
     */
    private boolean registerDockedStackListener() {
        Class <?> cls  = null;
        boolean success = false;
        try {
            cls = Class.forName("android.view.WindowManagerGlobal");
            if (null != cls) {
                Method method = cls.getMethod(
                     "getWindowManagerService");
                if (null != method) {
                    method.setAccessible(true);

                    Object windowMangerService = method.invoke(cls);
                    Method method2 = windowMangerService.getClass().getMethod(
                        "registerDockedStackListener", IDockedStackListener.class);
                    if (null != method2) {
                        method2.setAccessible(true);
                        method2.invoke(windowMangerService, mDockedStackListener);
                        success = true;
                        AutoRunLog.i(TAG, "registerDockedStackListener ok");
                    } else {
                        AutoRunLog.e(TAG, "registerDockedStackListener: can find method registerDockedListener");
                    }
                } else {
                    AutoRunLog.e(TAG, "registerDockedStackListener: can find method getWindowManagerService");
                }
            } else {
                AutoRunLog.e(TAG, "registerDockedStackListener: can find " + "android.view.WindowManagerGlobal");
            }
        } catch (Exception e) {
            AutoRunLog.e(TAG, "registerDockedStackListener fail", e);
        }

        return success;
    }

    /**
     * Returns false for every package.
     */
    boolean skipDockedPkg(PackageName pkg) {
        return false;
    }

    // Monitor the onForegroundActivitiesChanged.
    private IProcessObserver mProcessObserver = new IProcessObserver.Stub() {
        @Override
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) throws RemoteException {
            AutoRunLog.d(TAG, "onForegroundActivitiesChanged: new pid = " + pid + ", uid = " + uid + ", foregroundActivities = " + foregroundActivities);
            if (foregroundActivities) {
                mForegroundActivityPid = pid;
                mForegroundActivityUid = uid;
            }
        }

        @Override
        public void onProcessStarted(int pid, int processUid, int packageUid, String packageName,
                String processName) throws RemoteException {
        }

        @Override
        public void onProcessDied(int pid, int uid) throws RemoteException {
        }

        @Override
        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) throws RemoteException {
        }
    };

    /**
     * Returns after a log line when the observer or the activity manager service is missing; a
     * RemoteException is logged and not thrown.
     */
    private void registerProcessObserver() {
        if (null == mProcessObserver) {
            AutoRunLog.e(TAG, "registerProcessObserver: mProcessObserver is null, please create it firstly.");
            return;
        }

        IActivityManager am = ActivityManager.getService();
        if (null == am) {
            AutoRunLog.e(TAG, "registerProcessObserver: get ActivityManager failed!");
            return;
        }

        try {
            am.registerProcessObserver(mProcessObserver);
        }  catch (RemoteException e) {
            AutoRunLog.e(TAG, "registerProcessObserver failed! ", e);
        }
    }

    /**
     * Mirrors registerProcessObserver and uses the same observer instance, so the registration
     * made in Initial is the one removed.
     */
    private void unRegisterProcessObserver() {
        if (null == mProcessObserver) {
            AutoRunLog.e(TAG, "unRegisterProcessObserver: mProcessObserver is null.");
            return;
        }

        IActivityManager am = ActivityManager.getService();
        if (null == am) {
            AutoRunLog.e(TAG, "unRegisterProcessObserver: get ActivityManager failed!");
            return;
        }

        try {
            am.unregisterProcessObserver(mProcessObserver);
        }  catch (RemoteException e) {
            AutoRunLog.e(TAG, "unregisterProcessObserver failed! ", e);
        }
    }

    // Activity stack.
    public static class ActivityStack {
        /**
         * The uid is compared across entries, and time is the start time in ms used for the 15000
         * ms and 200 ms checks.
         */
        public int uid;
        public long time;
        public String classname;
        /**
         * Starts at 0 and becomes 1 when a type-3 entry for the same uid arrives;
         * checkLastTopState treats 0 and any other value differently.
         */
        public int topState;
        public int startType;
        public PackageName packagename;

        /**
         * topState, startType and packagename are left out, so log lines do not show them.
         */
        public String toString() {
            return "uid = " + uid + "        time = " + time + "        classname = " + classname;
        }
    }

}
