/*
 * Filters automatic app launches: for each app process the system reports as started, the code
 * decides whether the user or a foreground app caused it, and force-stops the package when its
 * stored settings forbid the start. The component-start listener records the caller of each start
 * in mProcessStartRecord and tracks the foreground package. The process listener hands new
 * processes to ProcessStateHandler, which keeps mUidSnapshot (the uids exempt from killing) and
 * posts kill requests to mHandler for killApp and killAppByOOM. GroupUIDHandler links caller and
 * callee uids, so exemptions granted under a foreground caller lapse when that caller leaves the
 * top. onCreate must run before any of this.
 */
package com.lenovo.performance.autorun.services;

import android.app.ActivityManager;
import android.app.IZuiProcessListener;
import android.app.IZuiProcessStateListener;
import android.app.IZuiSecurityService;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.lenovo.performance.autorun.AutoRunItem;
import com.lenovo.performance.autorun.AutoRunStoreData;
import com.lenovo.performance.autorun.beans.AppRelativeStartRecord;
import com.lenovo.performance.autorun.beans.AutoRunCollectBean;
import com.lenovo.performance.autorun.beans.AutoRunDbItem;
import com.lenovo.performance.autorun.beans.PackageName;
import com.lenovo.performance.autorun.beans.ProcessRecord;
import com.lenovo.performance.autorun.rule.NormalAutoRun;
import com.lenovo.performance.autorun.utils.AutoRunCheck;
import com.lenovo.performance.autorun.utils.AutoRunLog;
import com.lenovo.performance.autorun.utils.AutoRunWhiteList;
import com.lenovo.performance.autorun.utils.Utils;
import com.lenovo.performance.util.AppCategory;
import com.lenovo.policycenter.service.component.AvatarManagerCmp;
import com.zenderen.utils.AnalyticsTracker.ZenderenAnalyticsTracker;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.CommonUtils;
import com.zenderen.utils.services.IBaseModuleService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance is expected. onCreate stores it in the static mInstance, which the static
 * SendMessage helpers and getInstance read. The host drives it through onCreate, onStartCommand
 * and onDestroy.
 */
public class AutoRunService implements IBaseModuleService {

    private static final String TAG = "AutoRunService";

    private static final String VERSION = "2.01";

    public static final String ACTION_ACTIVITY_SWITCH = "com.lenovo.safecenter.activityswitch";

    /**
     * Results of checkTopStatus. That method produces TOP_STATE_LAST_TOPPED and
     * TOP_STATE_LAST_TOPPING only by passing on the result of checkLastTopState. Any value other
     * than TOP_STATE_NONE stops killApp, unless the kill comes from boot completion.
     */
    public static final int TOP_STATE_LAST_TOPPING = 4;

    public static final int TOP_STATE_TOPPING = 3;

    public static final int TOP_STATE_LAST_TOPPED = 2;

    public static final int TOP_STATE_TOPPED = 1;

    public static final int TOP_STATE_NONE = 0;

    /**
     * Start kinds taken from the prefix of the action string in mProcessStateListener. They are
     * passed on as ActivityStack.startType and as the mode extra of the activity-switch broadcast.
     * ID_UNKNOWN marks a non-activity event, which skips top tracking.
     */
    public static final int ID_START_ACTIVITY = 0;

    public static final int ID_RESTART_ACTIVITY = 1;

    public static final int ID_RESUME_ACTIVITY = 2;

    public static final int ID_IDLE_ACTIVITY = 3;

    public static final int ID_UNKNOWN = -1;

    /**
     * Values of mCallBackTopState. A new top package starts at TOP_ACTIVITY_STATE_STARTED and
     * moves to TOP_ACTIVITY_STATE_STARTED_AND_IDLE when an idle-activity event arrives for that
     * same package.
     */
    private static final int TOP_ACTIVITY_STATE_STARTED = 0;

    private static final int TOP_ACTIVITY_STATE_STARTED_AND_IDLE = 1;

    // msg definition
    public static final int MSG_UPDATE_SCAN_REQ = 1;

    /**
     * What-codes for mHandler messages. The meaning of arg1, arg2 and obj for each code is fixed
     * by the matching case in mHandler's callback.
     */
    public static final int MSG_KILL_APP = 2;

    public static final int MSG_UPDATE_STUBBORN_ATTR = 3;

    public static final int MSG_UPDATE_AUTORUN_ITEM = 4;

    public static final int MSG_UPDATE_BASE_PROCESS = 6;

    public static final int MSG_ENABLE_COMPONENT = 7;

    public static final int MSG_SILENT_APP_KILL = 9;

    public static final int MSG_BOOT_STAGE_RESET = 11;

    public static final int MSG_SAVE_OP_LOG = 12;

    public static final int MSG_SEND_TOP_ACTIVITY = 13;

    public static final int MSG_INSERT_LOG_COUNTDOWN = 14;

    /**
     * Posted 20 s after a repeated kill attempt finds the package still waiting for its stop. It
     * clears the pending marks so that a later killApp may force-stop the package again.
     */
    public static final int MSG_KILL_RESPONSE_TIMEOUT = 15;

    public static final int MSG_UPDATE_UNDISABLED_COMPONENTS = 16;

    public static final int MSG_ACTIVITY_STACK = 17;

    public static final int MSG_DELAYED_APP_KILL = 18;

    // broadcast action definition
    public static final String UPDATE_BASE_PROCESS = "com.lenovo.safecenter.action.UPDATE_BASE_PROCESS";

    public static final String THIRD_APP_AUTORUN_DATA_UPDATE_ACTION = "com.lenovo.safecenter.action.THIRD_APP_AUTORUN_DATA_UPDATE";

    public static final String UPDATE_DB_ACTION = "com.lenovo.safecenter.action.UPDATE_DB_ACTION";

    public static final String AUTO_RUN_RECEIVER_PERMISSION = "com.lenovo.safecenter.permission.autorun_service";

    // process state handler messages
    private static final int PROCESS_STATE_MSG_INIT = 0;

    private static final int PROCESS_STATE_MSG_START = 1;

    private static final int PROCESS_STATE_MSG_STOP = 2;

    /**
     * Delay in ms (10 s) before a queued operation log is written. saveOpLog restarts this delay
     * while the same package keeps being killed and its message is still queued.
     */
    public static final int SAVE_OP_LOG_DELAY_TIME = 10 * 1000;

    private ActivityManager mActivityManager;

    private PackageManager mPackageManager;

    /**
     * Maps package name to stored settings. getManageablePackage swaps in a whole new map, so the
     * field is volatile, and every get or put elsewhere holds mAutRunDataLocker so it cannot race
     * that swap.
     */
    private volatile HashMap<String, AutoRunDbItem> mAutoRunData;

    private AutoRunServiceUtils mAutoRunServiceUtils;

    /**
     * Foreground tracking: package, uid, wall-clock start time and TOP_ACTIVITY_STATE_* of the
     * last top change. mProcessStateListener writes them on a top change under mCallBackTopObj.
     * checkTopStatus and the getters read them without that lock, and onAppStopped zeroes only the
     * uid.
     */
    private PackageName mCallBackTopPkg;

    private Object mCallBackTopObj = new Object();

    private int mCallBackTopUid;

    private long mCallBackTopTime;

    private int mCallBackTopState;

    private Object mInitAccessibilityService = new Object();

    /**
     * Static, yet created in onCreate. A synchronized block on it throws if it is reached while
     * the field is still null, so listeners and handlers must not run before onCreate.
     */
    private static Object mAutRunDataLocker;

    /**
     * Set to the package found on top in ProcessStateHandler.onProcessStarted. In two branches it
     * changes only when it is already non-null and differs, ignoring case; the top-app branch sets
     * it unconditionally.
     */
    private volatile String mLauncherApp = null;

    /**
     * killAppByOOM force-stops at once when the process's adj reading is at least this value: 500
     * from Android P on, 4 on older releases.
     */
    private int OOM_THRESHOLD;

    /**
     * True during the first 30 s after onCreate, and only when the device had been up for at most
     * 120 s. While set, killAppByOOM kills without sampling context switches.
     */
    private volatile boolean mBootStage = false;

    /**
     * Package named in the last activity-switch broadcast. checkAppCheck compares against it so
     * that only real changes are broadcast.
     */
    private PackageName mAppCheckOldPkg = null;

    private Context mContext;

    /**
     * Packages to spare once. mProcessStateListener fills it for widget, accessibility,
     * special-class, preload, launcher-started and CTS-mode starts. killApp and getBypassReason
     * remove an entry when they honour it, and onAppStopped clears it, so one entry protects
     * against one kill decision.
     */
    private Vector<String> mKillFilter = new Vector<String>();

    /**
     * Set by ShutDown; from then on onAppStopped returns at once.
     */
    private boolean isShutDown = false;

    /**
     * Class names of installed accessibility services, rebuilt by InitAccessibilityService.
     * Guarded by mInitAccessibilityService because the binder listener reads it.
     */
    private Set<String> mAccessibilityService = new HashSet<String>();

    /**
     * Target class names that put the package into mKillFilter when uid 1000 starts them. Filled
     * by initSpecClass.
     */
    private Set<String> mSpecClass = new HashSet<>();

    /**
     * Maps uid to the process waiting for MSG_DELAYED_APP_KILL, one entry per uid. Guarded by
     * locking the array itself. An entry is removed when its message fires or when the app stops.
     */
    private SparseArray<ProcessInfoBean> mDelayedKillRecords = new SparseArray<>();

    /**
     * Pending operation-log records keyed by package name. MSG_SAVE_OP_LOG writes them to the
     * database after SAVE_OP_LOG_DELAY_TIME.
     */
    private HashMap<String, OpBean> mOpBean;

    /**
     * Per-package kill counters. killAppCount uses them to stop retrying a package that keeps
     * coming back.
     */
    private HashMap<String, StopAppBean> mStopAppBeans;

    /**
     * Packages force-stopped by killApp whose stop has not yet been reported. onAppStopped or the
     * 20 s timeout removes them. While a package is listed here, killApp does not force-stop it
     * again.
     */
    private Hashtable<PackageName, Integer> mKillPackageRespone;

    /**
     * Packages with a queued MSG_KILL_RESPONSE_TIMEOUT. The value is the very PackageName sent as
     * the message object. Handler.removeMessages matches objects by identity, so keeping this
     * instance lets onAppStopped cancel that message.
     */
    private HashMap<PackageName, PackageName> mKillResponseTimeOutQuery;

    /**
     * Packages seen as running, keyed and valued by name. Filled on enable and top-start events,
     * emptied per package in onAppStopped, and walked by ShutDown.
     */
    private volatile HashMap<String, String> mRunningList;

    /**
     * Dedicated thread for ProcessStateHandler, so process starts are judged off both the binder
     * threads and mHandler.
     */
    private HandlerThread mProcessStateHandleThread;

    private ProcessStateHandler mProcessStateHandler;

    // key = package of the started process, value = CallBean
    private ConcurrentHashMap<PackageName, CallBean> mProcessStartRecord;

    /**
     * Set in onCreate. SendMessage and SendMessageDelayed do nothing while it is null.
     */
    private static AutoRunService mInstance;

    /**
     * Caller processes whose starts ProcessStateHandler.onProcessStarted lets through.
     * initCallFilterUidList resolves their uids into mCallUidFilterList at startup.
     */
    public Set<String> mCallFilter = new HashSet<String>() {
        {
            add("com.android.systemui");
            add("com.lenovo.menu_assistant");
            add("com.lenovo.lsf.device");
        }
    };

    /**
     * uids of the mCallFilter packages as installed for this context's user; a package that is not
     * installed is skipped.
     */
    public List<Integer> mCallUidFilterList = new ArrayList<Integer>();

    private GroupUIDHandler mGroupUIDHandler;

    /**
     * Thread for the caller/callee uid tree. All tree changes are posted to mGroupUIDHandler on
     * this thread, so they run in the order they were sent.
     */
    private HandlerThread mRunGroupHandlerThread;

    /**
     * Static increaseLaunchCount(Context, String, boolean), found by reflection. It is null when
     * the class or method is absent, and checkAppCheck then retries the lookup.
     */
    private Method mUsageStatsUtils;

    /**
     * Posts to the live instance's mHandler after delayMillis. ProcessStateHandler uses it to
     * schedule delayed kills.
     */
    public static void SendMessageDelayed(int what, int arg1, int arg2, Object obj, int delayMillis) {
        if (mInstance == null)
            return;
        Message msg = mInstance.mHandler.obtainMessage(what);
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        mInstance.mHandler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Posts to the live instance's mHandler with no delay.
     */
    public static void SendMessage(int what, int arg1, int arg2, Object obj, boolean isSysprocess) {
        if (mInstance == null)
            return;
        Message msg = mInstance.mHandler.obtainMessage(what);
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        mInstance.mHandler.sendMessage(msg);
    }

    public static AutoRunService getInstance() {
        return mInstance;
    }

    /**
     * Polls a relatively started app while its caller's uid is exempt. It kills at once when the
     * adj reading reaches OOM_THRESHOLD, during boot stage, or once the caller has lost its
     * exemption. Otherwise it samples the context-switch counter and reposts MSG_SILENT_APP_KILL,
     * whose handler calls back here, until ten samples exist. The traceid given to killApp (10 to
     * 13) only shows in the log which exit was taken.
     */
    public void killAppByOOM(RequestKillAppBean silent_kill_bean) {
        int oom = mAutoRunServiceUtils.getProcessOOmAdj(silent_kill_bean.pid);
        AutoRunLog.d(TAG,
                "killAppByOOM: pkg = " + silent_kill_bean.pkg + ", OOM = " + oom
                        + ", queryCount = " + silent_kill_bean.queryCount
                        + ", mBootStage = " + mBootStage
                        + ", pid = " + silent_kill_bean.pid);
        // The adj is read fresh on every round, so a process that has drifted into the background
        // is killed at the next poll.
        if (oom >= OOM_THRESHOLD) {
            killApp(silent_kill_bean.pkg, silent_kill_bean.uid,
                    1, silent_kill_bean.component, false, 10);
            return;
        }
        if (mBootStage) {
            killApp(silent_kill_bean.pkg, silent_kill_bean.uid,
                    1, silent_kill_bean.component, false, 11);
            return;

        }

        // The caller's uid was exempt when MSG_SILENT_APP_KILL checked it. If cleanShadowNode or
        // onAppStopped has dropped it since, nothing keeps the callee alive any more.
        if (!mProcessStateHandler.isInUidSnapshot(silent_kill_bean.callUid, silent_kill_bean.pkg)) {
            killApp(silent_kill_bean.pkg, silent_kill_bean.uid,
                    1, silent_kill_bean.component, false, 12);
            return;
        }

        // queryCount reaches 10 only after cxt[0] through cxt[9] have each been filled by one
        // round, so the whole array holds real samples here.
        if (silent_kill_bean.queryCount > 9) {
            // many repeated context switch counts mean the process stayed idle, so kill it.
            ArrayList<Long> remove_temp = new ArrayList<Long>();
            for (int i = 0; i < silent_kill_bean.cxt.length; i++) {
                if (!remove_temp.contains(silent_kill_bean.cxt[i]))
                    remove_temp.add(silent_kill_bean.cxt[i]);
            }
            AutoRunLog.d(TAG, "killAppByOOM: silent_kill_bean.cxt.length: "
                    + silent_kill_bean.cxt.length + ", after remove duplicate count: "
                    + remove_temp.size());
            // The duplicate count is 10 minus the number of distinct samples, and the test asks
            // for at least 5 duplicates, i.e. at most 5 distinct values. Samples 100 six times,
            // then 140, 150, 160, 170 give 5 distinct: 10-5-1=4, so the app is killed. Samples 100
            // five times, then 120, 130, 140, 150, 160 give 6 distinct: 10-6-1=3, so the app is
            // kept.
            if ((silent_kill_bean.cxt.length - remove_temp.size() - 1) >= 4) {
                killApp(silent_kill_bean.pkg, silent_kill_bean.uid,
                        1, silent_kill_bean.component, false, 13);
                return;
            } else {
                // An app that kept working is exempted (reason 0) and entered in the uid tree as a
                // shadow child of its caller. It therefore loses the exemption again when the
                // caller's branch is cleaned after a top change.
                mProcessStateHandler.addToUidSnapshot(silent_kill_bean.uid, silent_kill_bean.pkg, 0);
                Message msg = mGroupUIDHandler.obtainMessage();
                msg.what = GroupUIDHandler.MESSAGE_ADD_SHADOW_NODE;
                msg.arg1 = silent_kill_bean.callUid;
                msg.arg2 = silent_kill_bean.uid;
                mGroupUIDHandler.sendMessage(msg);

                return;
            }
        }

        // On the first round only, an enable request for the package is posted to mHandler while
        // polling continues.
        if (silent_kill_bean.queryCount == 1) {
            Message msg2 = mHandler.obtainMessage(MSG_ENABLE_COMPONENT);
            msg2.obj = new PackageName(silent_kill_bean.uid, silent_kill_bean.pkg);
            msg2.arg1 = 10;
            msg2.arg2 = 1001;
            mHandler.sendMessage(msg2);
        }

        // query the context switch count again later
        Message msg = mHandler.obtainMessage(MSG_SILENT_APP_KILL);
        // Each round copies the identifying fields and earlier samples into a new bean whose
        // queryCount is one higher.
        RequestKillAppBean silent_kill_bean_temp = new RequestKillAppBean();
        silent_kill_bean_temp.pkg = silent_kill_bean.pkg;
        silent_kill_bean_temp.pid = silent_kill_bean.pid;
        silent_kill_bean_temp.otherPids = silent_kill_bean.otherPids;
        silent_kill_bean_temp.uid = silent_kill_bean.uid;
        silent_kill_bean_temp.queryCount = (silent_kill_bean.queryCount + 1);
        silent_kill_bean_temp.callUid = silent_kill_bean.callUid;
        for (int i = 0; i < silent_kill_bean.cxt.length; i++) {
            silent_kill_bean_temp.cxt[i] = silent_kill_bean.cxt[i];
        }
        // This round's sample goes into slot queryCount. Round 1 therefore fills cxt[1], after
        // sendKillRelativeRequest has filled cxt[0].
        silent_kill_bean_temp.cxt[silent_kill_bean.queryCount] = mAutoRunServiceUtils
                .getProcessCtxtSwitch(silent_kill_bean.pid);
        AutoRunLog.d(TAG, "killAppByOOM: silent_kill_bean.queryCount = "
                + silent_kill_bean.queryCount + "illAppBean.cxt = "
                + silent_kill_bean_temp.cxt[silent_kill_bean.queryCount]);
        msg.obj = silent_kill_bean_temp;
        // The delay grows with the new count: 1000 ms before round 2, rising to 5000 ms before
        // round 10. Adding the first 500 ms, the final verdict comes about 27.5 s after the start.
        mHandler.sendMessageDelayed(msg, silent_kill_bean_temp.queryCount * 500);
    }

    /**
     * Builds all state before any callback can arrive. First come the data lock, the maps and the
     * group thread. Next come the managed-package map and the process-state thread with its
     * initial snapshot. Only then come the binder listeners and receivers that use them.
     */
    @Override
    public void onCreate(Context context, IBinder binder) {
        mContext = context.getApplicationContext();
        mInstance = this;
        // get system version and set OOM threshold
        String sdk_version = Build.VERSION.SDK_INT + "";
        OOM_THRESHOLD = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? 500 : 4;
        AutoRunLog.i(TAG, "onCreate: Build.VERSION: " + sdk_version + ", OOM_THRESHOLD: "
                + OOM_THRESHOLD);
        AutoRunLog.i(TAG, "onCreate: AutoRun module VERSION: " + VERSION);
        mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        mPackageManager = mContext.getPackageManager();
        mAutRunDataLocker = new Object();
        mOpBean = new HashMap<String, OpBean>();
        mStopAppBeans = new HashMap<String, StopAppBean>();
        mKillPackageRespone = new Hashtable<PackageName, Integer>();
        mKillResponseTimeOutQuery = new HashMap<PackageName, PackageName>();
        mRunningList = new HashMap<String, String>();
        mProcessStartRecord = new ConcurrentHashMap<PackageName, CallBean>();
        mRunGroupHandlerThread = new HandlerThread("group UID");
        mRunGroupHandlerThread.start();
        mGroupUIDHandler = new GroupUIDHandler(mContext, mRunGroupHandlerThread.getLooper());
        mAutoRunServiceUtils = new AutoRunServiceUtils(mContext);
        mAutoRunServiceUtils.Initial();
        initSpecClass();
        getUsageStatsUtilsMethod();
        getManageablePackage();
        AutoRunLog.i(TAG, "onCreate: current elapsedRealtime: " + SystemClock.elapsedRealtime());
        // mBootStage turns on only when elapsedRealtime is at most 120000 ms (2 minutes), and
        // MSG_BOOT_STAGE_RESET clears it 30 s later.
        if (SystemClock.elapsedRealtime() <= 120000L) {
            mBootStage = true;
            mHandler.sendEmptyMessageDelayed(MSG_BOOT_STAGE_RESET, 30000L);
        }
        mProcessStateHandleThread = new HandlerThread("AutoRun process state handler");
        mProcessStateHandleThread.start();
        mProcessStateHandler = new ProcessStateHandler(mProcessStateHandleThread.getLooper());
        // Until PROCESS_STATE_MSG_INIT fills mUidSnapshot, ProcessStateHandler.onProcessStarted
        // ignores every start, because the set is empty.
        mProcessStateHandler.sendMessage(mProcessStateHandler.obtainMessage(PROCESS_STATE_MSG_INIT));
        if (Utils.getAutoRunInterceptStatisticsTimer(mContext) == 0) {
            Date date = new Date(System.currentTimeMillis());
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // The statistics timer is stored only once the wall clock reads a year after 1970, so
            // an unset clock does not become the start point. Until then the check repeats on each
            // onCreate.
            if (c.get(Calendar.YEAR) > 1970) {
                Utils.setAutoRunInterceptStatisticsTimer(mContext, System.currentTimeMillis());
            }
        }
        // The first run stores the current time. Later runs restart the timer whenever
        // sendTimeChangeBroadcast finds at least 3 days elapsed and has sent its broadcast.
        if (Utils.getAutoRunNotificationTrigerTimer(mContext) == 0) {
            Utils.setAutoRunNotificationTrigerTimer(mContext, System.currentTimeMillis());
        } else {
            if (sendTimeChangeBroadcast()) {
                Utils.setAutoRunNotificationTrigerTimer(mContext, System.currentTimeMillis());
            }
        }
        // Registered last, so every callback finds mProcessStateHandler, mGroupUIDHandler and
        // mAutoRunData already built.
        registerProcessListener();
        AutoRunPkgReceiver.register(mContext);
        AutoRunReceiver.register(mContext);
        InitAccessibilityService();
        initCallFilterUidList();
        AutoRunLog.i(TAG, "onCreate: service onCreate finished.");
    }

    /**
     * Marks pkgName as started by another app (attr bit 8) and returns the item to use from now
     * on. That is the old item, updated if needed; a new item when the package is managed but not
     * stored; or oldDbitem unchanged otherwise, which may be null. The memory map is updated at
     * once under mAutRunDataLocker, while the database write runs on a new thread.
     */
    private AutoRunDbItem addRelativeStart(String pkgName, AutoRunDbItem oldDbitem, final int uid,
            final int mode, String action, String targetClass, int origiator) {
        AutoRunLog.d(TAG, "addRelativeStart() called with: pkgName = [" + pkgName + "], uid = [" + uid
                + "], state = [" + mode + "], action = [" + action + "], className = [" + targetClass
                + "], traceId = [" + origiator + "]");
        // Keeps only the part before the first colon, so an action "a:b" is recorded as "a".
        if (!TextUtils.isEmpty(action) && action.contains(":"))
            action = action.split(":")[0];
        AutoRunDbItem dbitem = oldDbitem;
        if (oldDbitem != null && oldDbitem.isInDB()) {
            // An item already marked relative is left alone, so repeated relative starts cost no
            // database write.
            if (!AutoRunCheck.isRelativeApp(oldDbitem.getAttrs())) {
                AutoRunLog.i(TAG, "addRelativeStart: update relative start attr(RELATIVE_START_APP) for package: " + pkgName);
                // 8 marks a relative start app
                final int attr = oldDbitem.getAttrs() | 8;
                // The item is changed and put back while holding the lock that every map reader
                // takes.
                synchronized (mAutRunDataLocker) {
                    mAutoRunData.remove(pkgName);
                    oldDbitem.setAttrs(attr);
                    oldDbitem.setRelativeStartState(mode);
                    mAutoRunData.put(pkgName, oldDbitem);
                }
                new Thread() {
                    public void run() {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("attr", attr);
                        contentValues.put("slient_start_state", mode);
                        AutoRunStoreData.getInstance(mContext).updateEntry(contentValues,
                                pkgName);
                    }
                }.start();
            }
        } else if (mAutoRunServiceUtils.isManagedApp(pkgName)) {
            AutoRunLog.i(TAG, "addRelativeStart: add new relative start package: " + pkgName);
            dbitem = new AutoRunDbItem(0, 8, pkgName, uid, 0, mode);
            // Packages of the special white-list type also get bit 0x40000000 before being stored.
            if (AutoRunWhiteList.getType(pkgName) == AutoRunWhiteList.TYPE_AUTORUN_SPEC_PKG) {
                dbitem.setAttrs(dbitem.getAttrs() | 0x40000000);
            }
            synchronized (mAutRunDataLocker) {
                mAutoRunData.remove(pkgName);
                mAutoRunData.put(pkgName, dbitem);
            }
            final int attr = dbitem.getAttrs();
            new Thread() {
                public void run() {
                    AutoRunItem item = new AutoRunItem(pkgName);
                    item.setAttrs(attr);
                    item.setSilentStartState(mode);
                    AutoRunStoreData.getInstance(mContext).insertEntry(item);
                }
            }.start();
        } else {
            AutoRunLog.i(TAG, "addRelativeStart: skip not managed package: " + pkgName);
        }
        // The start is added to the relative-start list only when the target component is not on
        // the not-disabled list. The only caller passes a non-empty targetClass.
        if (!mAutoRunServiceUtils.mAutoRunComponentManager.isNotDisabledComponent(new ComponentName(pkgName, targetClass))) {
            AutoRunStoreData.getInstance(mContext).recordAppRelativeStart(pkgName, action,
                    targetClass, origiator);
        }
        return dbitem;
    }

    /**
     * Handles activity starts only. The caller's relative-start records come from the cache in
     * mAutoRunServiceUtils, falling back to the database. The first record with the same component
     * and action and a state other than 2 is marked not-to-disable, and the loop stops there.
     */
    public void checkRelativeStartComponent(String callPkg, String action, String component, int callUid) {
        if (!"activity".equals(action) || TextUtils.isEmpty(component)) {
            return;
        }
        ArrayList<AppRelativeStartRecord> componsList;
        synchronized (mAutoRunServiceUtils.mRelativeList) {
            componsList = mAutoRunServiceUtils.mRelativeList.get(callPkg);
        }
        if (componsList == null) {
            componsList = AutoRunStoreData.getInstance(mContext).getAppRelativeStartList(callPkg);
        }
        if (componsList != null) {
            for (AppRelativeStartRecord record : componsList) {
                if (component.equals(record.mComponent)) {
                    if (action.equals(record.mAction) && record.mState != 2) {
                        AutoRunStoreData.getInstance(mContext).notDisableRelativeComponent(callPkg, action, component, callUid);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the set of accessibility service class names from a query on the
     * AccessibilityService intent action. A null result or any exception leaves the previous set
     * in place.
     */
    private void InitAccessibilityService() {
        try {
            Intent in = new Intent("android.accessibilityservice.AccessibilityService");
            List<ResolveInfo> intentServices = mPackageManager.queryIntentServices(in,
                    131072);
            if (intentServices != null) {
                synchronized (mInitAccessibilityService) {
                    mAccessibilityService.clear();
                    for (ResolveInfo info : intentServices) {
                        AutoRunLog.d(TAG, "InitAccessibilityService: get AccessibilityService: "
                                + info.serviceInfo.name);
                        mAccessibilityService.add(info.serviceInfo.name);
                    }
                }
            }
        } catch (Exception e) {
            AutoRunLog.e(TAG, "InitAccessibilityService: get AccessibilityService failed!");
        }

    }

    public void initSpecClass() {
        mSpecClass.add("com.taobao.android.sso.internal.AlipayAuthenticationService");
    }

    /**
     * Looks the method up by reflection. Any failure is swallowed and leaves mUsageStatsUtils as
     * it was.
     */
    public void getUsageStatsUtilsMethod() {

        try {
            Class usageStatsUtilsclass = Class
                    .forName("com.lenovo.safecenter.utils.UsageStatsUtils");
            mUsageStatsUtils = usageStatsUtilsclass.getDeclaredMethod("increaseLaunchCount",
                    Context.class, String.class,
                    boolean.class);
        } catch (Exception e) {

        }
    }

    /**
     * Broadcasts the time-change action to the current user when Utils.isOverOneDay counts at
     * least 3 days since the stored trigger time, and returns true only then. Exceptions yield
     * false.
     */
    public boolean sendTimeChangeBroadcast() {
        try {
            long trigerTime = Utils.getAutoRunNotificationTrigerTimer(mContext);
            long days = Utils.isOverOneDay(trigerTime, System.currentTimeMillis());
            if (days >= 3) {
                mContext.sendBroadcastAsUser(new Intent("com.syteza.safecenter.TIME_CHANGE_ACTION"),
                        UserHandle.CURRENT);
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Returns the first package sharing the uid. It returns "" when the lookup throws, which
     * includes a null or empty package array. Callers test for "" or let the later map lookup
     * fail.
     */
    private String getFirstPackageForUid(int uid) {
        try {
            return mPackageManager.getPackagesForUid(uid)[0];
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Scans /proc for pids owned by the uid and returns them under consecutive keys from 0: pids
     * 1200 and 1350 give {0:1200, 1:1350}. It returns null if the pid list cannot be read, and an
     * empty array if no pid matches.
     */
    public SparseIntArray getPidForUid(int uidGPS) {
        SparseIntArray pids = new SparseIntArray();
        int[] listPid = android.os.Process.getPids("/proc", null);
        if (listPid == null)
            return null;
        int count = 0;
        for (int i = 0; i < listPid.length; i++) {
            int uid = android.os.Process.getUidForPid(listPid[i]);

            if (uid == uidGPS) {
                pids.put(count, listPid[i]);
                count++;
            }
        }
        return pids;
    }

    /**
     * Closes the helper and unregisters the two receivers.
     */
    @Override
    public void onDestroy() {
        if (mAutoRunServiceUtils != null) {
            mAutoRunServiceUtils.close();
        }
        AutoRunPkgReceiver.unRegister(mContext);
        AutoRunReceiver.unRegister(mContext);
    }

    /**
     * Reloads the stored settings into a new map. It then adds a default entry for each installed
     * package that is manageable but not yet stored, so the kill logic knows those packages. The
     * whole reload holds mAutRunDataLocker, so readers see either the old map or the complete new
     * one.
     */
    private void getManageablePackage() {
        synchronized (mAutRunDataLocker) {
            mAutoRunData = AutoRunStoreData.getInstance(mContext).getAutoRunManagerData();
            try {
                // get all installed packages
                List<PackageInfo> allInstalledPackages = mPackageManager
                        .getInstalledPackages(0);
                if (allInstalledPackages != null) {
                    for (PackageInfo pkgInfo : allInstalledPackages) {
                        if (!mAutoRunData.containsKey(pkgInfo.applicationInfo.packageName) &&
                                mAutoRunServiceUtils.mAutoRunComponentManager.isManageable(pkgInfo.applicationInfo)) {
                            mAutoRunData.put(pkgInfo.applicationInfo.packageName, new AutoRunDbItem(
                                    0, 0, pkgInfo.applicationInfo.packageName,
                                    pkgInfo.applicationInfo.uid, 0,
                                    0, false));
                        }
                    }
                }
            } catch (Exception e) {
                AutoRunLog.e(TAG, "getManageablePackage: getInstalledPackages failed!");
            }
        }
    }

    /**
     * Registers both listeners with the security service. If the service is missing, nothing is
     * registered; an exception is only logged and there is no retry.
     */
    private void registerProcessListener() {
        try {
            IZuiSecurityService iZuiSecurityService = AutoRunServiceUtils.getISecurityService();
            if (iZuiSecurityService != null) {
                iZuiSecurityService.registerProcessStateListenerWithMask(mProcessStateListener, 127);
                AutoRunLog.i(TAG, "register: registerProcessStateListenerWithMask ok.");
                iZuiSecurityService.registerProcessListener(mProcessListener, 3);
                AutoRunLog.i(TAG, "register: registerProcessListener ok.");
            }
        } catch (Exception e) {
            AutoRunLog.e(TAG, "register: registerProcessListener failed.", e);
        }
    }

    private boolean isAccessibilityService(String className) {
        synchronized (mInitAccessibilityService) {
            if (mAccessibilityService.contains(className)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Cancels a queued MSG_SAVE_OP_LOG for the package. hasEqualMessages and removeEqualMessages
     * compare the object with equals, so any equal string matches.
     */
    private void removeOpLog(String pkgName) {
        Message msg = mHandler.obtainMessage(MSG_SAVE_OP_LOG);
        msg.obj = pkgName;
        if (mHandler.hasEqualMessages(MSG_SAVE_OP_LOG, pkgName)) {
            mHandler.removeEqualMessages(MSG_SAVE_OP_LOG, pkgName);
        }
    }

    /**
     * Keeps at most one pending op log per package. A second kill while one is pending only pushes
     * its write back by another 10 s. A new mode-1 record needs the CallBean of the start, because
     * the caller's package is stored as the origin; without it nothing is recorded.
     */
    private void saveOpLog(String pkgName, int mode, int uid) {

        if (mOpBean.containsKey(pkgName)) {
            Message msg = mHandler.obtainMessage(MSG_SAVE_OP_LOG);
            msg.obj = pkgName;
            if (mHandler.hasEqualMessages(MSG_SAVE_OP_LOG, pkgName)) {
                // push this message back to make sure the time is enough to
                // insert a record.
                mHandler.removeEqualMessages(MSG_SAVE_OP_LOG, pkgName);
                mHandler.sendMessageDelayed(msg, SAVE_OP_LOG_DELAY_TIME);
            }
        } else {
            String oriPkg = null;
            if (mode == 1) {
                CallBean callBean = mProcessStartRecord.get(
                        new PackageName(UserHandle.getUserId(uid), pkgName));
                if (callBean == null) {
                    return;
                }
                oriPkg = getFirstPackageForUid(callBean.mUid);
                if (oriPkg.length() == 0) {
                    return; // get pkgname failed, don't record this op.
                }

            }
            mOpBean.put(pkgName, new OpBean(pkgName, mode, oriPkg, uid));
            Message msg = mHandler.obtainMessage(MSG_SAVE_OP_LOG);
            msg.obj = pkgName;
            mHandler.sendMessageDelayed(msg, SAVE_OP_LOG_DELAY_TIME);
        }
    }

    private String getTopStatusString(int stat) {
        switch (stat) {
            case TOP_STATE_NONE:
                return "TOP_STATE_NONE";
            case TOP_STATE_TOPPED:
                return "TOP_STATE_TOPPED";
            case TOP_STATE_LAST_TOPPED:
                return "TOP_STATE_LAST_TOPPED";
            case TOP_STATE_TOPPING:
                return "TOP_STATE_TOPPING";
            case TOP_STATE_LAST_TOPPING:
                return "TOP_STATE_LAST_TOPPING";
            default:
                return "Error: unknown state: " + stat;
        }
    }

    /**
     * Classifies how far pn is in the foreground. With no top known, isTopApplication decides. If
     * neither the package nor the uid is the current top, checkLastTopState decides. Otherwise an
     * idle top means TOPPED, and a start less than 10 s old (e.g. 4 s) means TOPPING. An older
     * start is checked against the running tasks. Every other case gives TOP_STATE_NONE.
     */
    private int checkTopStatus(PackageName pn, int uid, String component) {
        if (mActivityManager == null) {
            mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        }
        if (mCallBackTopPkg == null) {
            boolean isTopApp = mAutoRunServiceUtils.isTopApplication(uid);
            AutoRunLog.d(TAG, "checkTopStatus: mCallBackTopPkg == null, uid " + uid +
                    " is top app = " + isTopApp);
            return isTopApp ? TOP_STATE_TOPPED : TOP_STATE_NONE;
        }
        // Both package and uid must differ to take this branch. A match on either one treats the
        // request as coming from the current top.
        if (!mCallBackTopPkg.equals(pn) && uid != mCallBackTopUid) {
            int state = mAutoRunServiceUtils.checkLastTopState(uid);
            AutoRunLog.d(TAG, "checkTopStatus: uid " + uid + " state = " + state);
            return state;
        }

        if (mCallBackTopState == TOP_ACTIVITY_STATE_STARTED_AND_IDLE) {
            AutoRunLog.d(TAG, "checkTopStatus: className " +
                    component + " TOP_STATE_TOPPED");
            return TOP_STATE_TOPPED;
        }

        if (mCallBackTopState == TOP_ACTIVITY_STATE_STARTED) {
            // mCallBackTopTime is wall-clock ms, so a clock change shifts this 10 s window.
            if ((System.currentTimeMillis() - mCallBackTopTime) < 10000L) {
                AutoRunLog.d(TAG, "checkTopStatus: className " + component +
                        " TOP_STATE_TOPPING");
                return TOP_STATE_TOPPING;
            } else {
                List<ActivityManager.RunningTaskInfo> task = mActivityManager.getRunningTasks(2);
                if (task != null && task.size() != 0) {
                    ActivityManager.RunningTaskInfo runningTaskInfo = task.get(0);
                    if (runningTaskInfo.topActivity != null) {
                        AutoRunLog.d(TAG, "checkTopStatus: TopActivity: " +
                                runningTaskInfo.topActivity + ", checkPkg " +
                                (pn != null ? pn.getName() : "") + ", className: " + component);
                        String topPackName = runningTaskInfo.topActivity.getPackageName();
                        String toptopClassName = runningTaskInfo.topActivity.getClassName();
                        // A permission-grant activity on top also counts as TOPPED for the checked
                        // package.
                        if (pn != null
                                && (topPackName.equals(pn.getName()) ||
                                (topPackName.equals("com.android.permissioncontroller") &&
                                        toptopClassName.contains(
                                                "GrantPermissionsActivity")))) {
                            return TOP_STATE_TOPPED;
                        }
                        // Otherwise the uid of the top activity's package is compared. A different
                        // uid, or an unknown package, falls through to TOP_STATE_NONE.
                        try {
                            int topPackUid = mPackageManager.getPackageInfo(topPackName, 0)
                                    .applicationInfo.uid;
                            if (topPackUid == uid) {
                                AutoRunLog.d(TAG, "checkTopStatus: getRunningTasks top uid == " + uid +
                                        " TOP_STATE_TOPPED");
                                return TOP_STATE_TOPPED;
                            }
                            AutoRunLog.d(TAG, "checkTopStatus: getRunningTasks top uid != " + uid +
                                    " TOP_STATE_NONE");
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } else
                    AutoRunLog.d(TAG, "checkTopStatus: getRunningTasks is null " + component +
                            " TOP_STATE_NONE");
            }
        }

        return TOP_STATE_NONE;
    }

    /**
     * Each check below returns before any force-stop: spared once by mKillFilter, a widget on the
     * launcher, in the foreground (unless from boot completion), uid exempt, PC mode, not stored,
     * or user white-listed. True means killed or already waiting for the stop. False means spared,
     * or killAppCount gave up.
     */
    private boolean killApp(String pkg, int uid, int mode, String component,
            boolean isFromBootComplete, int traceid) {
        AutoRunLog.d(TAG,
                "killApp: try to kill package name = " + pkg + ", uid = " + uid + ", type = "
                + mode + ", component = " + component + ", traceid = " + traceid);
        PackageName mp = new PackageName(UserHandle.getUserId(uid), pkg);
        // The filter entry is consumed and the uid exempted (reason 5), so later starts of this
        // uid are spared as well.
        if (mKillFilter.contains(pkg)) {
            AutoRunLog.d(TAG, "killApp: package " + pkg + " in mKillFilter, don't kill.");
            mProcessStateHandler.addToUidSnapshot(uid, pkg, 5);
            mKillFilter.remove(pkg);
            return false;
        }

        // check the process is widget
        if (CommonUtils.isWidgetInLauncher(mContext, pkg)) {
            AutoRunLog.d(TAG, "killApp: package " + pkg + " is widget, don't kill.");
            mProcessStateHandler.addToUidSnapshot(uid, pkg, 5);
            return false;
        }

        // isFromBootComplete lets a start from boot completion be killed even if it has already
        // reached the foreground.
        if (checkTopStatus(mp, uid, component) != TOP_STATE_NONE
                && !isFromBootComplete) {
            AutoRunLog.d(TAG, "killApp: package " + pkg + " is top app, don't kill.");
            return false;
        }

        if (mProcessStateHandler.isInUidSnapshot(uid, pkg)) {
            AutoRunLog.d(TAG, "killApp: package " + pkg + " in UidSnapshot, don't kill.");
            return false;
        }

        // PC模式下,不拦截任何第三方APP
        if (AutoRunWhiteList.isPcMode(mContext)) {
            AutoRunLog.d(TAG, "killApp: in PC mode don't kill any package.");
            return false;
        }

        AutoRunDbItem dbitem;
        synchronized (mAutRunDataLocker) {
            dbitem = mAutoRunData.get(pkg);
        }

        if (dbitem == null || !dbitem.isInDB()) {
            AutoRunLog.d(TAG, "killApp: package " + pkg + " is not managed, don't kill.");
            return false;
        }

        if (AutoRunCheck.isUseWhiteListApp(dbitem.getAttrs())) {
            AutoRunLog.d(TAG, "killApp: package " + pkg + " in user white list, don't kill.");
            return false;
        }

        // A package force-stopped earlier but not yet reported as stopped is not stopped again.
        // The first such repeat arms a single 20 s timeout that clears the pending state.
        Object obj = mKillPackageRespone.get(mp);
        if (obj != null) {
            if (mKillResponseTimeOutQuery.get(mp) == null) {
                AutoRunLog.d(TAG, "killApp: Send KillResponseTimeOut msg (delay 20s) for package " +
                        pkg);
                mKillResponseTimeOutQuery.put(mp, mp);
                Message grace_msg = mHandler.obtainMessage(MSG_KILL_RESPONSE_TIMEOUT);
                grace_msg.obj = mp;
                // delay this message for 20s.
                mHandler.sendMessageDelayed(grace_msg, 20000);
            }

            AutoRunLog.d(TAG, "killApp: package " + pkg +
                    " in kill pending queue, not need to kill again.");
            return true;
        }

        // Order matters here: saveOpLog reads the CallBean in mProcessStartRecord to find the
        // caller, so it must run before that record is removed.
        mProcessStateHandler.removeWaitKillUid(uid);
        saveOpLog(pkg, mode, uid);
        int userId = UserHandle.getUserId(uid);
        mProcessStartRecord.remove(new PackageName(userId, pkg));
        mAutoRunServiceUtils.forceStopPackage(pkg, userId, 0);
        AutoRunLog.i(TAG, "killApp: Force Stop Package: " +
                pkg + ", uid : " + uid);

        // Marks the stop as pending until onAppStopped or MSG_KILL_RESPONSE_TIMEOUT clears it.
        mKillPackageRespone.put(mp, 1);

        boolean bDisableAutoRun = AutoRunCheck.isDisableAutoRun(dbitem.getState());
        boolean bDisableSilentStart = AutoRunCheck.isDisableAutoRun(dbitem.getRelativeStartState()) &&
                AutoRunCheck.isRelativeApp(dbitem.getAttrs());
        // Flag 2 means auto run is disabled; flag 8 means relative start is disabled on a relative
        // app. Both together give 2 | 8 = 10; auto run alone gives 2.
        int flags = (bDisableAutoRun ? 2 : 0)
                | (bDisableSilentStart ? 8 : 0);
        mAutoRunServiceUtils.sendDisableAppMessage(pkg, flags, userId);

        // killAppCount runs after the force-stop, so even when it returns false the package has
        // been stopped this time.
        return killAppCount(pkg, uid, mode, 0);
    }

    /**
     * Counts kills per package in a window that slides with each kill. A gap of more than 60 s
     * resets the counter to 1; otherwise it grows. The first kill stores 0. With kills less than
     * 60 s apart, the 23rd finds count 21 > 20: it exempts the uid (reason 2), reports a failure
     * event, and drops the counter and the pending op log. Math.abs makes a backward clock jump
     * count as a long gap.
     */
    private boolean killAppCount(String pkg, int uid, int mode, int origiator) {

        if (mStopAppBeans.get(pkg) != null) {
            StopAppBean stopApp = mStopAppBeans.get(pkg);
            if (Math.abs(stopApp.time - System.currentTimeMillis()) > 60 * 1000) {
                mStopAppBeans.remove(pkg);
                mStopAppBeans.put(pkg, new StopAppBean(pkg, 1, System.currentTimeMillis()));
            } else {
                AutoRunLog.i(TAG, "killAppCount: " + pkg + " had been kill count = "
                        + stopApp.count);
                if (stopApp.count > 20) {
                    AutoRunLog.i(TAG, "killAppCount: " + pkg + " kill count > 20, stop kill.");
                    mProcessStateHandler.addToUidSnapshot(uid, pkg, 2);
                    // mode 0 and mode 1 pick separate failure events. origiator, always 0 when
                    // called from killApp, is passed as the event value.
                    if (mode == 0) {
                        ZenderenAnalyticsTracker.trackEvent("SQ_SSF", "GenSSFFail", pkg, origiator);
                    } else {
                        ZenderenAnalyticsTracker.trackEvent("SQ_SSF", "ConSSFFail", pkg, origiator);
                    }
                    mStopAppBeans.remove(pkg);
                    removeOpLog(pkg);
                    return false;
                }
                stopApp.count++;
                stopApp.time = System.currentTimeMillis();
                mStopAppBeans.put(pkg, stopApp);
            }
            AvatarManagerCmp.reportAutorunKill(mContext, pkg, mode, stopApp.count);
        } else {
            mStopAppBeans.put(pkg, new StopAppBean(pkg, 0, System.currentTimeMillis()));
            AvatarManagerCmp.reportAutorunKill(mContext, pkg, mode, 0);
        }
        return true;
    }

    /**
     * Clears every trace of the uid once its package has stopped: group-tree node, exemption,
     * waiting and delayed kills, kill filter, top uid and start record. If no kill by this code
     * was pending, a stored, non-white-listed package without a launcher widget gets its disable
     * message again when a state is disabled. Otherwise the pending marks and their timeout are
     * cleared.
     */
    public void onAppStopped(int uid, String pkgGPS) {
        if (isShutDown) {
            AutoRunLog.d(TAG, "onAppStopped: do nothing when shutdown flying, uid: " + uid + ", pkg: " + pkgGPS);
            return;
        }

        if (mPackageManager == null) {
            AutoRunLog.e(TAG, "onAppStopped: skip by mPackageManager == null, uid: " + uid + ", pkg: " + pkgGPS);
            return;
        }

        // An empty name is filled in from the uid, which gives "" if no package is found.
        String pkgName = TextUtils.isEmpty(pkgGPS) ? getFirstPackageForUid(uid) : pkgGPS;

        AutoRunLog.d(TAG, "onAppStopped: uid = " + uid + ", pkgName = " + pkgName);

        Message msg = mGroupUIDHandler.obtainMessage();
        msg.what = GroupUIDHandler.MESSAGE_REMOVE_NODE;
        msg.arg1 = uid;
        mGroupUIDHandler.sendMessage(msg);

        mProcessStateHandler.removeFromUidSnapshot(uid);
        mProcessStateHandler.removeWaitKillUid(uid);
        synchronized (mDelayedKillRecords) {
            mDelayedKillRecords.remove(uid);
        }
        mKillFilter.remove(pkgName);

        // Only the uid is cleared; mCallBackTopPkg keeps naming the last top package.
        if (mCallBackTopUid == uid) {
            mCallBackTopUid = 0;
        }

        if (pkgName == null) {
            return;
        }

        if (!isShutDown) {
            synchronized (mRunningList) {
                mRunningList.remove(pkgName);
            }
        }

        PackageName checkKey = new PackageName(UserHandle.getUserId(uid), pkgName);
        mProcessStartRecord.remove(checkKey);

        // No pending kill from this code means the app stopped by some other means.
        Object obj = mKillPackageRespone.get(checkKey);
        if (obj == null) {
            AutoRunDbItem dbitem;
            synchronized (mAutRunDataLocker) {
                dbitem = mAutoRunData.get(pkgName);
            }
            if (dbitem != null && dbitem.isInDB()) {
                // has widget
                if (CommonUtils.isWidgetInLauncher(mContext, dbitem.getPkg())) {
                    AutoRunLog.i(TAG, "onAppStopped: " + pkgName +
                            " has widget in launcher, skip.");
                    return;
                }
                boolean bDisableAutoRun = false;
                boolean bDisableSilentStart = false;
                if (!AutoRunCheck.isUseWhiteListApp(dbitem.getAttrs())) {
                    bDisableAutoRun = AutoRunCheck.isNormalApp(dbitem.getAttrs())
                            && AutoRunCheck.isDisableAutoRun(dbitem.getState());
                    bDisableSilentStart = AutoRunCheck.isRelativeApp(dbitem.getAttrs())
                            && !AutoRunCheck.isRelativeWhiteListApp(dbitem.getAttrs())
                            && AutoRunCheck.isDisableAutoRun(dbitem.getRelativeStartState());
                    if (bDisableAutoRun || bDisableSilentStart) {
                        int flags = (bDisableAutoRun ? 2 : 0)
                                | (bDisableSilentStart ? 8 : 0);
                        mAutoRunServiceUtils.sendDisableAppMessage(pkgName, flags,
                                UserHandle.getUserId(uid));
                    }
                }
            }
            return;
        }
        // The stored PackageName is the same object the timeout message carries, so removeMessages
        // can find the message.
        if (mKillResponseTimeOutQuery.get(checkKey) != null) {
            AutoRunLog.d(TAG, "onAppStopped: Remove MSG_KILL_RESPONSE_TIMEOUT for " + pkgName);
            mHandler.removeMessages(MSG_KILL_RESPONSE_TIMEOUT, mKillResponseTimeOutQuery
                    .get(checkKey));
            mKillResponseTimeOutQuery.remove(checkKey);
        }

        if (mKillPackageRespone.get(checkKey) != null) {
            mKillPackageRespone.remove(checkKey);
        }
    }

    /**
     * Runs on shutdown. It sets isShutDown, then checks each package in mRunningList. If the
     * package is normal, not user white-listed, has auto run disabled and is not the current input
     * method, it is force-stopped with user id -1 and its boot-complete components are disabled.
     * mRunningList stays locked for the whole walk.
     */
    public void ShutDown() {
        AutoRunLog.i(TAG, "ShutDown: on ACTION_SHUTDOWN!");
        isShutDown = true;
        boolean bDisableAutoRun;
        synchronized (mRunningList) {
            for (Map.Entry<String, String> it : mRunningList.entrySet()) {
                String pkgName = it.getValue();
                AutoRunDbItem dbitem;
                synchronized (mAutRunDataLocker) {
                    dbitem = mAutoRunData.get(pkgName);
                }
                if (dbitem != null) {
                    bDisableAutoRun = AutoRunCheck.isNormalApp(dbitem.getAttrs())
                            && !AutoRunCheck.isUseWhiteListApp(dbitem.getAttrs())
                            && AutoRunCheck.isDisableAutoRun(dbitem.getState())
                            && !AppCategory.getCurrentInputMethod(mContext).contains(pkgName);
                    if (bDisableAutoRun) {
                        AutoRunLog.i(TAG, "ShutDown: forceStopPackage = " + pkgName);
                        mAutoRunServiceUtils.forceStopPackage(pkgName, -1, 0);
                        mAutoRunServiceUtils.mAutoRunComponentManager.DisableBootCompleteCompents(
                                pkgName, -1);
                    }
                }
            }
        }
    }

    /**
     * Sends the activity-switch broadcast when the top package differs from the last one sent, or
     * whenever it is the default launcher, and then remembers it. For a non-launcher package it
     * also calls the reflected launch counter, passing whether the package is a system app. If the
     * method was not found, this switch goes uncounted and the lookup is retried.
     */
    private void checkAppCheck(int uid, PackageName mAppCheckNewPkg, int mode)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        String defaultLauncher = AppCategory.getDefaultLauncher(mContext);
        if (mAppCheckOldPkg == null || !mAppCheckOldPkg.equals(mAppCheckNewPkg)
                || Objects.equals(mAppCheckNewPkg.getName(), defaultLauncher)) {
            Intent msgIntent = new Intent(ACTION_ACTIVITY_SWITCH);
            msgIntent.putExtra("newPkg", mAppCheckNewPkg.getName());
            msgIntent.putExtra("newUid", uid);
            msgIntent.putExtra("oldPkg", mAppCheckOldPkg == null ? "" : mAppCheckOldPkg.getName());
            msgIntent.putExtra("mode", mode);
            mContext.sendBroadcastAsUser(msgIntent, UserHandle.CURRENT);
            mAppCheckOldPkg = mAppCheckNewPkg;
            if (!Objects.equals(mAppCheckNewPkg.getName(), defaultLauncher)) {
                Object[] objects = new Object[] {
                        mContext, mAppCheckNewPkg.getName(),
                        mAutoRunServiceUtils.isSystemApp(mAppCheckNewPkg.getName())
                };
                if (mUsageStatsUtils != null) {
                    mUsageStatsUtils.invoke(null, objects);
                } else {
                    getUsageStatsUtilsMethod();
                }
            }
        }
    }

    /**
     * Checks in a fixed order and returns the first reason code that applies; callers pass it to
     * addToUidSnapshot. The codes are input method 9, default launcher 4, launcher widget 5, kill
     * filter 12 (consuming the entry), and -1 otherwise.
     */
    private int getBypassReason(String pkg) {
        List<String> inputmethod = AppCategory.getCurrentInputMethod(mContext);
        if (inputmethod.contains(pkg)) {
            AutoRunLog.d(TAG, "getBypassReason: " + pkg + " in INPUTMETHOD, don't kill it");
            return 9;
        }
        if (AppCategory.isDefaultLauncher(mContext, pkg)) {
            AutoRunLog.d(TAG, "getBypassReason: " + pkg + " in DefaultLauncher, don't kill it");
            return 4;
        }
        // check the process is widget
        if (CommonUtils.isWidgetInLauncher(mContext, pkg)) {
            AutoRunLog.d(TAG, "getBypassReason: " + pkg + " has Widget In Launcher, don't kill it");
            return 5;
        }
        if (mKillFilter.contains(pkg)) {
            AutoRunLog.d(TAG, "getBypassReason: " + pkg + " in mKillFilter, don't kill it");
            mKillFilter.remove(pkg);
            return 12;
        }
        return -1;
    }

    /**
     * After a wall-clock change, restamps mStartupTime on each waiting delayed kill. The queued
     * MSG_DELAYED_APP_KILL messages are timed on uptime and stay as they are.
     */
    public void onTimeSet() {
        synchronized (mDelayedKillRecords) {
            for (int i = 0; i < mDelayedKillRecords.size(); i++) {
                if (mDelayedKillRecords.valueAt(i) != null) {
                    mDelayedKillRecords.valueAt(i).resetTime();
                }
            }
        }

    }

    /**
     * Last package seen on top, or null before any top change. It survives onAppStopped, which
     * clears only the uid.
     */
    public String getTopPkgName() {
        if (mCallBackTopPkg != null) {
            return mCallBackTopPkg.getName();
        } else {
            return null;
        }
    }

    /**
     * 0 before the first top change and after the top uid has stopped.
     */
    public int getTopUid() {
        return mCallBackTopUid;
    }

    /**
     * Resolves each mCallFilter package to its uid. A missing package throws, and that package is
     * skipped.
     */
    private void initCallFilterUidList() {
        AutoRunLog.i(TAG, "enter into initCallFilterUidList");
        for (String pkg : mCallFilter) {
            try {
                AutoRunLog.i(TAG, "initCallFilterUidList start add uid for " + pkg);
                ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(pkg, 0);
                if (info != null) {
                    mCallUidFilterList.add(info.uid);
                    AutoRunLog.i(TAG, "initCallFilterUidList packageName = " + pkg + " uid = " + info.uid);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Handler class to handle msg about dealing with app state done in this
     * service.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        // Runs on the looper of the thread that constructed this object, since the Handler gets
        // only a callback. Kill messages, op logs and component updates are processed here one at
        // a time. Returns true for every message.
        @Override
        public boolean handleMessage(Message msg) {
            AutoRunLog.d(TAG, "handleMessage: " + getMsgWhatString(msg.what));
            switch (msg.what) {
                case MSG_UPDATE_BASE_PROCESS: {
                    // Start records are dropped before the snapshot is rebuilt, so earlier starts
                    // are not judged against the new base.
                    mProcessStartRecord.clear();
                    mProcessStateHandler
                            .sendMessage(mProcessStateHandler.obtainMessage(PROCESS_STATE_MSG_INIT));
                    break;
                }
                // Forwards the enable request. A package with a stored entry is also listed in
                // mRunningList, so ShutDown looks at it.
                case MSG_ENABLE_COMPONENT: {
                    Object obj = msg.obj;
                    int mode = msg.arg1;
                    int reason = msg.arg2;
                    if (obj == null || !(obj instanceof PackageName)) {
                        break;
                    }
                    PackageName pn = (PackageName) obj;
                    mAutoRunServiceUtils.sendEnableAppMessage(pn, mode, reason);
                    AutoRunDbItem dbItem;
                    synchronized (mAutRunDataLocker) {
                        dbItem = mAutoRunData.get(pn.getName());
                    }
                    if (dbItem != null) {
                        synchronized (mRunningList) {
                            mRunningList.put(pn.getName(), pn.getName());
                        }
                    }
                    break;
                }
                case MSG_UPDATE_SCAN_REQ:// base on time scan
                    // Only a period of 86400000 ms (24 h) triggers the sync; other periods are
                    // ignored.
                    if (msg.arg1 == 86400000) {
                        mAutoRunServiceUtils.mAutoRunComponentManager
                                .updateSyncComponents(false);
                    }
                    break;
                case MSG_SEND_TOP_ACTIVITY: {
                    // Reflection and broadcast failures are swallowed; an obj of the wrong type
                    // ends the same way.
                    try {
                        PackageName pn = (PackageName) msg.obj;
                        int uid = msg.arg1;
                        int mode = msg.arg2;
                        checkAppCheck(uid, pn, mode);
                    } catch (Exception e) {
                    }
                    break;
                }
                // Marks the uid's first package as stubborn (bit 4) when it is a normal app
                // without that bit. Memory is updated under the lock and the database on this
                // thread. Other packages sharing the uid are not marked.
                case MSG_UPDATE_STUBBORN_ATTR: {
                    int uid = msg.arg1;

                    String pkgName = getFirstPackageForUid(uid);
                    AutoRunDbItem dbItem;
                    synchronized (mAutRunDataLocker) {
                        dbItem = mAutoRunData.get(pkgName);
                    }

                    if (dbItem == null) {
                        AutoRunLog.e(TAG, "handleMessage: pkgName " + pkgName +
                                " not in AutoRunData.");
                        break;
                    }

                    int attrs = dbItem.getAttrs();
                    if (AutoRunCheck.isNormalApp(attrs) && !AutoRunCheck.isStubbornApp(attrs)) {
                        // 4 marks a stubborn app
                        attrs |= 4;
                        ContentValues contentValues = new ContentValues();
                        synchronized (mAutRunDataLocker) {
                            mAutoRunData.remove(pkgName);
                            dbItem.setAttrs(attrs);
                            mAutoRunData.put(pkgName, dbItem);
                        }
                        contentValues.put("attr", attrs);
                        contentValues.put("stubborn_state", 0);
                        AutoRunLog.i(TAG, "handleMessage: pkgName " + pkgName
                                + " new attr: " + attrs);
                        AutoRunStoreData.getInstance(mContext).updateEntry(contentValues,
                                pkgName);
                    }
                    break;
                }
                case MSG_UPDATE_AUTORUN_ITEM: {
                    // update local auto run data.
                    getManageablePackage();
                    InitAccessibilityService();
                    break;
                }

                // Decides a relative start posted by sendKillRelativeRequest or by killAppByOOM's
                // reposts. Each polling round therefore repeats these checks and stops as soon as
                // the app is exempt. An exempt caller still fails to protect the callee when the
                // caller is not visible in the uid tree, when the package is in mIgnoreOOM, or
                // when preKill is set. Otherwise polling continues in killAppByOOM.
                case MSG_SILENT_APP_KILL: {
                    RequestKillAppBean killAppBean = (RequestKillAppBean) msg.obj;
                    int bypassReason = getBypassReason(killAppBean.pkg);
                    if (bypassReason != -1) {
                        mProcessStateHandler.addToUidSnapshot(killAppBean.uid, killAppBean.pkg, bypassReason);
                        break;
                    }

                    // The app's own uid is already exempt, so no kill and no further polling
                    // follow.
                    if (mProcessStateHandler.isInUidSnapshot(killAppBean.uid, killAppBean.pkg)) {
                        break;
                    }
                    if (mProcessStateHandler.isInUidSnapshot(killAppBean.callUid, killAppBean.pkg)) {
                        if (!mGroupUIDHandler.isVisible(killAppBean.callUid)) {
                            killApp(killAppBean.pkg, killAppBean.uid, 1, killAppBean.component, false, 2);
                            break;
                        } else if (mAutoRunServiceUtils.mIgnoreOOM.contains(killAppBean.pkg)) {
                            killApp(killAppBean.pkg, killAppBean.uid, 1, killAppBean.component, false, 3);
                            break;
                        } else if (killAppBean.preKill) {
                            killApp(killAppBean.pkg, killAppBean.uid, 1, killAppBean.component, false, 4);
                            break;
                        }
                        killAppByOOM(killAppBean);
                    } else {
                        // The caller is not exempt, so the relatively started app is killed
                        // without polling.
                        killApp(killAppBean.pkg, killAppBean.uid, 1, killAppBean.component, false, 1);
                    }
                    break;
                }
                // Plain kill request from sendKillAppRequest, after the same bypass test. arg1
                // carries the boot-completion flag.
                case MSG_KILL_APP: {
                    RequestKillAppBean killAppBean = (RequestKillAppBean) msg.obj;
                    int bypassReason = getBypassReason(killAppBean.pkg);
                    if (bypassReason != -1) {
                        mProcessStateHandler.addToUidSnapshot(killAppBean.uid, killAppBean.pkg, bypassReason);
                        break;
                    }

                    boolean bIsFromBootComplete = msg.arg1 == 1 ? true : false;
                    killApp(killAppBean.pkg, killAppBean.uid, 0,
                            null, bIsFromBootComplete, 0);
                    break;
                }
                case MSG_BOOT_STAGE_RESET: {
                    mBootStage = false;
                    break;
                }
                // The log is written only if the package's uid, taken from getPackageInfo, was not
                // exempted during the wait. Exceptions such as an unknown package are swallowed.
                case MSG_SAVE_OP_LOG: {
                    try {
                        String pkgName = (String) msg.obj;
                        int uid = mPackageManager.getPackageInfo(pkgName, 0).applicationInfo.uid;
                        if (!mProcessStateHandler.isInUidSnapshot(uid, pkgName)) {
                            mAutoRunServiceUtils.saveOpLogToDB(mOpBean.get(pkgName));
                            mOpBean.remove(pkgName);
                        }
                    } catch (Exception e) {
                    }
                    break;
                }
                // Ends the package's log countdown by dropping it from mLogCountDown. Exceptions,
                // including an obj of the wrong type, are swallowed.
                case MSG_INSERT_LOG_COUNTDOWN: {
                    try {
                        String pkgName = (String) msg.obj;
                        mAutoRunServiceUtils.mLogCountDown.remove(pkgName);
                    } catch (Exception e) {
                    }
                    break;
                }
                // Clears the pending-kill marks so the next killApp for this package may
                // force-stop it again.
                case MSG_KILL_RESPONSE_TIMEOUT: {
                    if (msg.obj != null) {
                        PackageName pn = (PackageName) msg.obj;
                        if (mKillPackageRespone.get(pn) != null) {
                            mKillPackageRespone.remove(pn);
                        }
                        if (mKillResponseTimeOutQuery.get(pn) != null) {
                            mKillResponseTimeOutQuery.remove(pn);
                        }
                    }
                    break;
                }
                // Rebuilds the launcher-class, widget and reserved-component lists in that order,
                // then syncs components with true.
                case MSG_UPDATE_UNDISABLED_COMPONENTS: {
                    mAutoRunServiceUtils.mAutoRunComponentManager.initLauncherClass();
                    mAutoRunServiceUtils.mAutoRunComponentManager.initWidget();
                    mAutoRunServiceUtils.mAutoRunComponentManager.initReservedComponents();
                    mAutoRunServiceUtils.mAutoRunComponentManager.updateSyncComponents(true);
                    break;
                }
                // Activity events are handled here, on mHandler's thread, in the order the
                // listener posted them.
                case MSG_ACTIVITY_STACK: {
                    mAutoRunServiceUtils.handleActivityStack((AutoRunServiceUtils.ActivityStack) msg.obj);
                    break;
                }
                // arg1 is the uid key. The kill is skipped when the uid was exempted in the
                // meantime, and the record is dropped either way.
                case MSG_DELAYED_APP_KILL: {
                    int key = msg.arg1;
                    ProcessInfoBean bean = null;
                    synchronized (mDelayedKillRecords) {
                        bean = mDelayedKillRecords.get(key);
                        if (bean != null) {
                            if (!mProcessStateHandler.isInUidSnapshot(key, bean.mPkgname))
                                killApp(bean.mPkgname, bean.mUid, 0, null, false, 5);
                            mDelayedKillRecords.remove(bean.mUid);
                        }
                    }
                    break;
                }
                default:
                    AutoRunLog.e(TAG, "handleMessage: Unexpected value:" + msg.what);
                    break;
            }
            return true;
        }
    });

    /**
     * Names for the log only. MSG_UPDATE_UNDISABLED_COMPONENTS appears in logs as
     * MSG_UPDATE_WIDGET, and unknown codes appear as Unknown.
     */
    private String getMsgWhatString(int whatId) {

        String result = "Unknown";

        switch (whatId) {
            case MSG_UPDATE_SCAN_REQ:
                result = "MSG_UPDATE_SCAN_REQ";
                break;
            case MSG_KILL_APP:
                result = "MSG_KILL_APP";
                break;
            case MSG_UPDATE_STUBBORN_ATTR:
                result = "MSG_UPDATE_STUBBORN_ATTR";
                break;
            case MSG_UPDATE_AUTORUN_ITEM:
                result = "MSG_UPDATE_AUTORUN_ITEM";
                break;
            case MSG_UPDATE_BASE_PROCESS:
                result = "MSG_UPDATE_BASE_PROCESS";
                break;
            case MSG_ENABLE_COMPONENT:
                result = "MSG_ENABLE_COMPONENT";
                break;
            case MSG_SILENT_APP_KILL:
                result = "MSG_SILENT_APP_KILL";
                break;
            case MSG_BOOT_STAGE_RESET:
                result = "MSG_BOOT_STAGE_RESET";
                break;
            case MSG_SAVE_OP_LOG:
                result = "MSG_SAVE_OP_LOG";
                break;
            case MSG_SEND_TOP_ACTIVITY:
                result = "MSG_SEND_TOP_ACTIVITY";
                break;
            case MSG_INSERT_LOG_COUNTDOWN:
                result = "MSG_INSERT_LOG_COUNTDOWN";
                break;
            case MSG_KILL_RESPONSE_TIMEOUT:
                result = "MSG_KILL_RESPONSE_TIMEOUT";
                break;
            case MSG_UPDATE_UNDISABLED_COMPONENTS:
                result = "MSG_UPDATE_WIDGET";
                break;
            case MSG_ACTIVITY_STACK:
                result = "MSG_ACTIVITY_STACK";
                break;
            case MSG_DELAYED_APP_KILL:
                result = "MSG_DELAYED_APP_KILL";
                break;
            default:
                break;
        }

        return result;

    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    /**
     * Binder callbacks for process birth and death, run on binder threads. They only derive names
     * and post work; ProcessStateHandler makes the decisions.
     */
    private IZuiProcessListener mProcessListener = new IZuiProcessListener.Stub() {
        @Override
        public void onProcessStarted(int userID, int pid, int uid, String processName,
                String hostingType, String hostingName) {
            AutoRunLog.d(TAG, "IZuiProcessListener onProcessStarted() called with: userID = [" + userID
                    + "], pid = [" + pid + "], uid = [" + uid + "], processName = [" + processName
                    + "], hostingType = [" + hostingType + "], hostingName = [" + hostingName + "]");
            // The package is the process name up to the first colon, so "com.example:push" gives
            // "com.example". An empty name falls back to the uid's first package.
            String packageName = processName;
            if(!TextUtils.isEmpty(processName)) {
                if (processName.contains(":")) {
                    packageName = processName.substring(0, processName.indexOf(":"));
                }
            } else {
                packageName = getFirstPackageForUid(uid);
            }
            // Processes hosted for an activity get an enable request (mode 10, reason 3)
            // immediately, before ProcessStateHandler judges them.
            if ("top-activity".equals(hostingType)
                    || "activity".equals(hostingType)
                    || "next-activity".equals(hostingType)
                    || "next-top-activity".equals(hostingType)) {
                mAutoRunServiceUtils.sendEnableAppMessage(
                        new PackageName(UserHandle.getUserId(uid), packageName),
                        10,
                        3);
            }
            mProcessStateHandler.sendMessage(mProcessStateHandler.obtainMessage(
                    PROCESS_STATE_MSG_START, new ProcessInfoBean(uid, pid, packageName)));
            // Statistics are collected only once NormalAutoRun is initialized.
            if (mAutoRunServiceUtils != null && NormalAutoRun.initialized()) {
                mAutoRunServiceUtils.statisticProcessState(processName, hostingType, null);
            }
        }

        @Override
        public void onProcessDied(int userId, int pid, int uid, String processName, String reason,
                int setAdj, int setProcState) {

            AutoRunLog.d(TAG,
                    "IZuiProcessListener onProcessDied() called with: userId = [" + userId
                            + "], pid = [" + pid + "], uid = [" + uid + "], processName = ["
                            + processName
                            + "], reason = [" + reason + "], setAdj = [" + setAdj
                            + "], setProcState = [" + setProcState + "]");

            // The reason is cut to its first word, so "kill background" becomes "kill"; a missing
            // reason is logged as "died".
            if (!TextUtils.isEmpty(reason)) {
                if (reason.contains(" ")) {
                    reason = reason.substring(0, reason.indexOf(" "));
                }
            } else {
                reason = "died";
            }
            mProcessStateHandler.sendMessage(mProcessStateHandler.obtainMessage(
                    PROCESS_STATE_MSG_STOP, new ProcessInfoBean(uid, pid, processName)));
            if (mAutoRunServiceUtils != null && NormalAutoRun.initialized()) {
                mAutoRunServiceUtils.statisticProcessState(processName, null, reason);
            }
        }
    };

    /**
     * Called for each component start, with caller and target. It tracks the foreground package
     * from activity events. Then, for targets whose uid is not exempt, it decides which packages
     * to spare and records the first caller of each started package in mProcessStartRecord for
     * ProcessStateHandler.
     */
    private IZuiProcessStateListener mProcessStateListener = new IZuiProcessStateListener.Stub() {

        @Override
        public void onProcessStarted(int sourceUid, String sourceProcess, int targetUid,
                String targetProcess, String action,
                String targetClass) {

            AutoRunLog.d(TAG,
                    "IZuiProcessStateListener onProcessStarted() called with: srcUid = ["
                            + sourceUid + "], srcProcess = [" + sourceProcess
                            + "], targetUid = [" + targetUid + "], targetProcess = ["
                            + targetProcess + "], action = [" + action + "], targetClass = ["
                            + targetClass + "]");
            String pkgName;

            if (mPackageManager == null) {
                mPackageManager = mContext.getPackageManager();
            }

            // Same derivation as for process starts: cut at the first colon, or take the uid's
            // first package when the name is empty.
            if (!TextUtils.isEmpty(targetProcess)) {
                if (targetProcess.contains(":")) {
                    pkgName = targetProcess.substring(0, targetProcess.indexOf(":"));
                } else {
                    pkgName = targetProcess;
                }
            } else {
                pkgName = getFirstPackageForUid(targetUid);
            }

            PackageName topPkg = new PackageName(UserHandle.getUserId(targetUid), pkgName);

            boolean isTopChange = false;
            int lastTopUid = 0;
            int id = ID_UNKNOWN;
            // Prefix matching: "activity..." is a start, and the three other prefixes cover
            // resume, idle and restart. Anything else, including null, stays ID_UNKNOWN.
            if (action != null) {
                if (action.startsWith("activity")) {
                    id = ID_START_ACTIVITY;
                } else if (action.startsWith("resume activity")) {
                    id = ID_RESUME_ACTIVITY;
                } else if (action.startsWith("idle activity")) {
                    id = ID_IDLE_ACTIVITY;
                } else if (action.startsWith("restart activity")) {
                    id = ID_RESTART_ACTIVITY;
                }
            }

            if (id != ID_UNKNOWN) {
                // Activities skipped by needSkipActivity, and packages that skipDockedPkg matches,
                // leave top tracking untouched.
                if (targetUid > 0
                        && !mAutoRunServiceUtils.needSkipActivity(
                                new ComponentName(pkgName, targetClass))
                        && !mAutoRunServiceUtils.skipDockedPkg(topPkg)) {
                    // uid 1000 is exempted outright (reason 10).
                    if (targetUid == 1000) {
                        mProcessStateHandler.addToUidSnapshot(targetUid, pkgName, 10);
                    }
                    AutoRunLog.d(TAG,
                            "IZuiProcessStateListener onProcessStarted: mCallBackTopUid = "
                                    + mCallBackTopUid + ", mCallBackTopPkg = "
                                    + (mCallBackTopPkg == null ? "null" : mCallBackTopPkg.getName()));
                    synchronized (mCallBackTopObj) {
                        // A top change needs a new uid and a non-idle event. Idle events only mark
                        // the current top idle further down.
                        if (targetUid != mCallBackTopUid && id != ID_IDLE_ACTIVITY) {
                            // When the top moves away from the settings package, AppCategory is
                            // told the default launcher may have changed.
                            if (mCallBackTopPkg != null
                                    && "com.android.settings".equals(mCallBackTopPkg.getName())) {
                                AppCategory.defaultLauncherMaybeChanged();
                            }
                            lastTopUid = mCallBackTopUid;
                            mCallBackTopPkg = topPkg;
                            mCallBackTopUid = targetUid;
                            mCallBackTopTime = System.currentTimeMillis();
                            mCallBackTopState = TOP_ACTIVITY_STATE_STARTED;
                            isTopChange = true;
                        }
                    }

                    // Every recognized activity event is posted to mHandler for
                    // handleActivityStack, whether or not the top changed.
                    AutoRunServiceUtils.ActivityStack stack = new AutoRunServiceUtils.ActivityStack();
                    stack.classname = targetClass;
                    stack.packagename = topPkg;
                    stack.startType = id;
                    stack.uid = targetUid;
                    stack.time = System.currentTimeMillis();
                    Message msg = mHandler.obtainMessage(MSG_ACTIVITY_STACK);
                    msg.obj = stack;
                    mHandler.sendMessage(msg);

                    if (isTopChange) {
                        // Only a fresh start that becomes the new top enables the package and
                        // marks it running.
                        if (id == ID_START_ACTIVITY) {
                            mAutoRunServiceUtils.sendEnableAppMessage(new PackageName(
                                    UserHandle.getUserId(targetUid), pkgName),
                                    10,
                                    3);
                            synchronized (mRunningList) {
                                mRunningList.put(pkgName, pkgName);
                            }
                        }

                        // The GC is queued on the group thread, and ADD_NODE is queued after it.
                        // The new top is therefore re-added as a visible root after the shadow
                        // nodes are cleared, including one for the top itself.
                        Message msg_temp = mGroupUIDHandler.obtainMessage();
                        msg_temp.what = GroupUIDHandler.MESSAGE_GC_SHADOW_NODE;
                        msg_temp.arg1 = lastTopUid;
                        msg_temp.arg2 = targetUid;
                        mGroupUIDHandler.sendMessage(msg_temp);

                        msg_temp = mGroupUIDHandler.obtainMessage();
                        msg_temp.what = GroupUIDHandler.MESSAGE_ADD_NODE;
                        msg_temp.arg1 = targetUid;
                        mGroupUIDHandler.sendMessage(msg_temp);
                    }

                    // The default launcher is sent on every event, matching checkAppCheck, which
                    // always rebroadcasts it.
                    if (isTopChange || pkgName.equals(AppCategory.getDefaultLauncher(mContext))) {
                        Message msg_temp = mHandler.obtainMessage(MSG_SEND_TOP_ACTIVITY);
                        msg_temp.arg1 = targetUid;
                        msg_temp.arg2 = id;
                        msg_temp.obj = topPkg;
                        mHandler.sendMessage(msg_temp);
                    }
                }

                // This idle check also runs for events that failed the filters above, and only
                // while the idle package is still the recorded top.
                if (id == ID_IDLE_ACTIVITY && topPkg.equals(mCallBackTopPkg)) {
                    mCallBackTopState = TOP_ACTIVITY_STATE_STARTED_AND_IDLE;
                }
            }

            // In CTS mode every target is spared once and no start is recorded.
            if (AutoRunWhiteList.isCtsMode()) {
                AutoRunLog.i(TAG,
                        "IZuiProcessStateListener onProcessStarted: in CTS mode."
                                + "add kill filter for targetPkg " + pkgName
                                + ", targetClass " + targetClass);
                mKillFilter.add(pkgName);
                return;
            }

            // Everything below applies only while the target uid is not exempt.
            if (!mProcessStateHandler.isInUidSnapshot(targetUid, topPkg.getName())) {
                if (targetUid != 1000) {
                    AutoRunCollectBean collect = new AutoRunCollectBean();
                    collect.setRequestAndResponseUid(sourceUid, targetUid);
                    collect.setRequestClass(targetClass);
                    collect.setAction(action);
                    collect.setRequestProcssName(sourceProcess);
                    collect.setResponseProcessName(targetProcess);
                    collect.setTime(System.currentTimeMillis());
                    mAutoRunServiceUtils.sendCollectMessage(1, collect, 0, 0);
                }
                boolean bFilterPackage = false;
                if (mAutoRunServiceUtils.isWidgetCall(action, pkgName, targetClass)) {
                    AutoRunLog.i(TAG,
                            "IZuiProcessStateListener onProcessStarted: add kill filter for widget, "
                                    + "targetPkg = " + pkgName + ", targetClass = " + targetClass);
                    mKillFilter.add(pkgName);
                    bFilterPackage = true;
                }

                // started by the system uid
                if (!bFilterPackage && sourceUid == 1000) {
                    // Starts made by uid 1000 spare accessibility services, special classes, and
                    // starts from the preload process.
                    if (isAccessibilityService(targetClass)) {
                        AutoRunLog.i(TAG,
                                "IZuiProcessStateListener onProcessStarted: add kill filter for accessibility service, "
                                        + "targetPkg = " + pkgName + ", targetClass = " + targetClass);
                        mKillFilter.add(pkgName);
                        bFilterPackage = true;
                    } else if (mSpecClass.contains(targetClass)) {
                        AutoRunLog.i(TAG,
                                "IZuiProcessStateListener onProcessStarted: add kill filter for special class, "
                                        + "targetPkg = " + pkgName + ", targetClass = " + targetClass);
                        mKillFilter.add(pkgName);
                        bFilterPackage = true;
                    } else if ("preload".equals(sourceProcess)) {
                        AutoRunLog.i(TAG,
                                "IZuiProcessStateListener onProcessStarted: add kill filter for preload app, "
                                        + "targetPkg = " + pkgName + ", targetClass = " + targetClass);
                        mKillFilter.add(pkgName);
                        bFilterPackage = true;
                    } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                        // A boot-completed delivery from uid 1000 removes the target's exemption,
                        // so ProcessStateHandler judges it again. It also resets a status-bar
                        // settings string, depending on a switch that defaults to 1.
                        mProcessStateHandler.removeFromUidSnapshot(targetUid);
                        ContentResolver resolver = mContext.getContentResolver();
                        if (Settings.System.getInt(resolver,
                                "permission_sensitivi_action_switch", 1) == 1) {
                            Settings.System.putString(resolver,
                                    "zui_private_statusbar_status",
                                    "0|0|0/1|0|0/2|0|0");
                            LogUtil.w(TAG, "boot completed reset permission use ");
                        } else {
                            Settings.System.putString(resolver,
                                    "zui_private_statusbar_status",
                                    "false");
                            LogUtil.w(TAG, "boot completed reset permission use : false");
                        }
                    }
                }
                // A start coming from the default launcher's process spares the target too.
                if (AppCategory.isDefaultLauncher(mContext, sourceProcess)) {
                    mKillFilter.add(pkgName);
                    bFilterPackage = true;
                }

                // Only the first caller is kept per user and package, until a kill, a stop or
                // MSG_UPDATE_BASE_PROCESS removes the record. The type is 2 for a provider action,
                // 0 for other actions and 1 for a null action. Type 2 makes ProcessStateHandler
                // poll a relative start even when the app is on top.
                if (!bFilterPackage) {
                    if (mProcessStartRecord.get(new PackageName(
                            UserHandle.getUserId(targetUid), pkgName)) == null) {
                        int type;
                        if (action != null) {
                            type = "provider".equals(action) ? 2 : 0;
                        } else {
                            type = 1;
                        }
                        CallBean callBean = new CallBean(sourceUid, sourceProcess, type, action,
                                targetClass);
                        mProcessStartRecord.put(topPkg, callBean);
                    }
                }
            }
        }
    };

    /**
     * Kill counter for one package: the count, and the time of the last counted kill.
     */
    static class StopAppBean {
        public StopAppBean(String pkgName, int count, long time) {
            this.pkgName = pkgName;
            this.count = count;
            this.time = time;
        }

        public String pkgName;
        public int count;
        public long time;
    }

    /**
     * Op-log record. oriPkgname is set only for mode 1, and time is when the record was created.
     */
    static class OpBean {
        public OpBean(String pkgName, int mode, String oriPkgName, int uid) {
            this.pkgname = pkgName;
            this.type = mode;
            this.oriPkgname = oriPkgName;
            this.time = System.currentTimeMillis();
            this.uid = uid;
        }

        public String pkgname;
        public int type;
        public String oriPkgname;
        public long time;
        public int uid;
    }

    /**
     * Who started a package: caller uid and process, start type (0 action, 1 no action, 2
     * provider), action string and target component.
     */
    static class CallBean {

        public CallBean(int uid, String process, int type, String action, String com) {
            mUid = uid;
            mSrcProcess = process;
            mType = type;
            mAction = action;
            mTargetComponent = com;
        }

        public int mUid;

        public String mSrcProcess;

        public int mType;

        public String mAction;

        public String mTargetComponent;

        @Override
        public String toString() {
            return "[CallBean: uid = " + mUid + ", srcProcess = " + mSrcProcess
                    + ", type = " + mType + ", action = " + mAction + ", target component = "
                    + mTargetComponent + "]";
        }
    }

    /**
     * Request passed from ProcessStateHandler to mHandler. MSG_KILL_APP uses pkg and uid;
     * MSG_SILENT_APP_KILL also uses the caller uid and the context-switch samples.
     */
    static class RequestKillAppBean {
        /**
         * App's Pkg.
         */
        public String pkg;

        /**
         * Target component of the start request.
         */
        public String component;

        /**
         * When true, MSG_SILENT_APP_KILL kills without OOM polling, even if the caller is exempt
         * and visible.
         */
        public boolean preKill;

        public String otherPids;

        /**
         * App's uid.
         */
        public int uid;

        /**
         * App's pid
         */
        public int pid;

        /**
         * Times for querying.
         */
        public int queryCount;

        /**
         * Recorded context switch counts.
         */
        public long[] cxt = new long[10];

        /**
         * The uid of the caller that started the app.
         */
        public int callUid;

    }

    /**
     * Runs on its own thread and owns mUidSnapshot (the uids exempt from killing) and
     * mWaitKillUids (the first process seen per uid). Other threads call its public methods, hence
     * the locks on both collections.
     */
    private class ProcessStateHandler extends Handler {

        private Set<Integer> mUidSnapshot = new HashSet<Integer>();

        private SparseArray<ProcessInfoBean> mWaitKillUids = new SparseArray<ProcessInfoBean>();

        public ProcessStateHandler(Looper looper) {
            super(looper);
        }

        /**
         * Acts on PROCESS_STATE_MSG_INIT and PROCESS_STATE_MSG_START; other codes are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROCESS_STATE_MSG_INIT:
                    initProcess();
                    break;
                case PROCESS_STATE_MSG_START:
                    onProcessStarted((ProcessInfoBean) msg.obj);
                    break;
                default:
                    break;
            }
        }

        /**
         * Exempts the uid of every running process, except packages stored with auto run not
         * allowed and not user white-listed, which stay open to judgement. A uid skipped for one
         * package can still be added through another package of the same process. Stored packages
         * that get exempted also get an enable request. An empty process list leaves the snapshot
         * as it was.
         */
        private void initProcess() {
            // get all run process
            List<ProcessRecord> processlist = Utils.getRunningProcessList(mActivityManager, false);
            if (processlist.size() == 0) {
                AutoRunLog.e(TAG, "ProcessStateHandler: initProcess: get run_process failed.");
                return;
            }

            AutoRunDbItem dbitem;
            AutoRunLog.d(TAG, "ProcessStateHandler: initProcess: run_process.size = "
                    + processlist.size());
            synchronized (mUidSnapshot) {
                mUidSnapshot.clear();
                for (ProcessRecord record : processlist) {
                    for (String pkgName : record.getPkgList()) {
                        synchronized (mAutRunDataLocker) {
                            dbitem = mAutoRunData.get(pkgName);
                        }

                        if (dbitem != null && dbitem.isInDB()) {
                            if (!AutoRunCheck.isAllowAutoRun(dbitem.getState())
                                    && !AutoRunCheck.isUseWhiteListApp(dbitem.getAttrs())) {
                                continue;
                            }
                        }
                        if (!isInUidSnapshot(record.getUid(), pkgName)) {
                            mUidSnapshot.add(record.getUid());
                            if (dbitem != null) {
                                Message msg = mHandler.obtainMessage(MSG_ENABLE_COMPONENT);
                                msg.obj = new PackageName(UserHandle.getUserId(record.getUid()),
                                        pkgName);
                                msg.arg1 = 10;
                                msg.arg2 = 1003;
                                mHandler.sendMessage(msg);
                            }
                        }
                    }
                }
                AutoRunLog.d(TAG, "ProcessStateHandler: initProcess: mUidSnapshot.Size = "
                        + mUidSnapshot.size());
            }

            // Waiting entries from before the rebuild are discarded.
            synchronized (mWaitKillUids) {
                mWaitKillUids.clear();
            }
        }

        /**
         * Exempts the uid once. The first add posts an enable request for pkg (or for the uid's
         * first package when pkg is null) and a collect message with the reason; repeats add
         * nothing. Either way the uid leaves mWaitKillUids.
         */
        public void addToUidSnapshot(int uid, String pkg, int bindReason) {
            synchronized (mUidSnapshot) {
                if (!isInUidSnapshot(uid, pkg)) {
                    mUidSnapshot.add(uid);
                    try {
                        Message msg = mHandler.obtainMessage(MSG_ENABLE_COMPONENT);
                        msg.obj = new PackageName(
                                UserHandle.getUserId(uid), pkg == null ? getFirstPackageForUid(uid) : pkg);
                        msg.arg1 = 10;
                        msg.arg2 = bindReason;
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        AutoRunLog.e(TAG,
                                "ProcessStateHandler: addUid: sendMessage MSG_ENABLE_COMPONENT error.",
                                e);
                    }
                    mAutoRunServiceUtils.sendCollectMessage(2, null, bindReason, uid);
                }
            }
            removeWaitKillUid(uid);
        }

        public void removeFromUidSnapshot(int uid) {
            synchronized (mUidSnapshot) {
                mUidSnapshot.remove(uid);
            }
        }

        /**
         * Isolated uids are never stored. For them the package's app uid is looked up and tested
         * instead, so an isolated process of an exempt app counts as exempt. An unknown package
         * counts as not exempt.
         */
        public boolean isInUidSnapshot(int uid, String pkg) {
            synchronized (mUidSnapshot) {
                boolean result = mUidSnapshot.contains(uid);
                if (!result && UserHandle.isIsolated(uid)) {
                    ApplicationInfo info;
                    try {
                        info = mContext.getPackageManager()
                                .getApplicationInfo(pkg, 0);
                        if (info != null) {
                            result = mUidSnapshot.contains(info.uid);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        AutoRunLog
                                .e(TAG,
                                        "ProcessStateHandler: inUidSnapshot: package name not found.",
                                        e);
                    }
                }
                return result;
            }
        }

        public void removeWaitKillUid(int uid) {
            synchronized (mWaitKillUids) {
                mWaitKillUids.remove(uid);
            }
        }

        /**
         * Queues MSG_KILL_APP 500 ms later for a non-exempt process, unless its adj reading is 200
         * or lower. The bean carries no caller or samples, because the plain kill path needs none.
         */
        private void sendKillAppRequest(ProcessInfoBean processInfo,
                boolean bFromBootComplete) {
            if (!isInUidSnapshot(processInfo.mUid, processInfo.mPkgname)) {
                AutoRunLog.i(TAG,
                        "ProcessStateHandler: sendKillAppRequest: " + processInfo.toString()
                                + ", bFromBootComplete=" + bFromBootComplete);
                RequestKillAppBean killAppBean = new RequestKillAppBean();
                killAppBean.pkg = processInfo.mPkgname;
                killAppBean.pid = processInfo.mPid;
                killAppBean.uid = processInfo.mUid;
                killAppBean.queryCount = 0;
                killAppBean.otherPids = processInfo.mOtherPids;
                if (mAutoRunServiceUtils.getProcessOOmAdj(processInfo.mPid) <= 200) {
                    return;
                }
                Message msg = mHandler.obtainMessage(MSG_KILL_APP);
                msg.obj = killAppBean;
                msg.arg1 = bFromBootComplete ? 1 : 0;
                mHandler.sendMessageDelayed(msg, 500L);
            }
        }

        /**
         * Like sendKillAppRequest, but starts the polling path. It takes the first context-switch
         * sample into cxt[0], sets queryCount to 1 and the caller uid, and queues
         * MSG_SILENT_APP_KILL 500 ms later.
         */
        private void sendKillRelativeRequest(ProcessInfoBean processInfo, CallBean callBean) {
            if (!isInUidSnapshot(processInfo.mUid, processInfo.mPkgname)) {
                AutoRunLog.i(TAG, "ProcessStateHandler: sendKillRelativeRequest: "
                        + processInfo.toString() + ", " + callBean.toString());
                if (mAutoRunServiceUtils.getProcessOOmAdj(processInfo.mPid) <= 200) {
                    return;
                }
                RequestKillAppBean register_kill_bean = new RequestKillAppBean();
                register_kill_bean.pkg = processInfo.mPkgname;
                register_kill_bean.component = callBean.mTargetComponent;
                register_kill_bean.pid = processInfo.mPid;
                register_kill_bean.otherPids = processInfo.mOtherPids;
                register_kill_bean.uid = processInfo.mUid;
                register_kill_bean.queryCount = 1;
                register_kill_bean.callUid = callBean.mUid;
                register_kill_bean.cxt[0] = mAutoRunServiceUtils.getProcessCtxtSwitch(processInfo.mPid);
                AutoRunLog.i(TAG, "ProcessStateHandler: sendKillRelativeRequest: killAppBean.cxt = "
                        + register_kill_bean.cxt[0]);

                Message msg = mHandler.obtainMessage(MSG_SILENT_APP_KILL);
                msg.obj = register_kill_bean;
                mHandler.sendMessageDelayed(msg, 500L);
            }
        }

        /**
         * Schedules at most one delayed kill per uid, mDelay seconds later (30 gives 30000 ms),
         * and posts an enable request now. Further starts of the same uid while one is waiting are
         * ignored.
         */
        private void delayedAppKill(ProcessInfoBean processInfoBean, CallBean callBean) {
            synchronized (mDelayedKillRecords) {
                ProcessInfoBean bean = mDelayedKillRecords.get(processInfoBean.mUid);
                if (bean == null) {
                    mDelayedKillRecords.put(processInfoBean.mUid, processInfoBean);
                    AutoRunLog.i(TAG, "ProcessStateHandler: delayedAppKill: processInfoBean = " +
                            processInfoBean.toString() + ", " + callBean.toString());
                    SendMessageDelayed(MSG_DELAYED_APP_KILL, processInfoBean.mUid,
                            0, null, processInfoBean.mDelay * 1000);
                    SendMessage(MSG_ENABLE_COMPONENT, 10, 103,
                            new PackageName(UserHandle.getUserId(processInfoBean.mUid), processInfoBean.mPkgname), false);
                }
            }
        }

        /**
         * Judges one new process. It skips everything until the snapshot exists, and skips
         * launcher callers. It then tracks the first process per uid, gets the top status and
         * notes relative starts. Finally it exempts, delays, rescans after 1 s, or requests a kill
         * according to the stored settings, the caller and the top status.
         */
        private void onProcessStarted(ProcessInfoBean processInfo) {
            PackageName topPkg = new PackageName(UserHandle.getUserId(processInfo.mUid),
                    processInfo.mPkgname);
            CallBean callBean = mProcessStartRecord.get(topPkg);

            AutoRunLog.d(TAG, "ProcessStateHandler: onProcessStarted: processInfoBean = "
                    + processInfo.toString());
            AutoRunLog.d(TAG, "ProcessStateHandler: onProcessStarted: callBean = "
                    + (callBean != null ? callBean.toString() : "null"));

            // mUidSnapshot.size() is read without the lock. An empty set means initProcess has not
            // filled it yet, or got an empty process list.
            if (mUidSnapshot.size() == 0) {
                AutoRunLog
                        .w(TAG,
                                "ProcessStateHandler: onProcessStarted: mUidSnapshot has not been initialized.");
                return;
            }

            if (callBean != null
                    && AppCategory.isDefaultLauncher(mContext, callBean.mSrcProcess)) {
                AutoRunLog.d(
                        TAG,
                        "ProcessStateHandler: onProcessStarted: mSrcProcess is Launcher, allow it start any component.");
                return;
            }

            boolean bFromBootComplete = false;
            // Only the first scan (mCount 0) registers the uid. Further pids of a waiting uid are
            // appended to the waiting record and are not judged separately. Delayed rescans skip
            // this step.
            if (processInfo.mCount == 0) {
                synchronized (mWaitKillUids) {
                    if (mWaitKillUids.get(processInfo.mUid) != null) {
                        AutoRunLog.i(
                                TAG,
                                "ProcessStateHandler: onProcessStarted: uid "
                                        + processInfo.mUid
                                        + " already in mWaitKillUids, add pid " + processInfo.mPid
                        );
                        mWaitKillUids.get(processInfo.mUid).setPids(
                                Integer.toString(processInfo.mPid));
                        return;
                    }
                    AutoRunLog.i(TAG,
                            "ProcessStateHandler: onProcessStarted: add uid "
                                    + processInfo.mUid + " pid " +
                                    processInfo.mPid + " to mWaitKillUids.");
                    mWaitKillUids.put(processInfo.mUid, processInfo);
                }
            }

            AutoRunDbItem dbitem;
            synchronized (mAutRunDataLocker) {
                dbitem = mAutoRunData.get(processInfo.mPkgname);
            }

            // check package name is top.
            int yourStat = checkTopStatus(topPkg, processInfo.mUid, callBean != null ? callBean.mTargetComponent : null);
            AutoRunLog.d(TAG, "ProcessStateHandler: onProcessStarted: top status = " +
                    getTopStatusString(yourStat));
            // && binds tighter than ||, so relative-start bookkeeping runs when the caller has
            // another uid and is either a third-party uid above 10000 outside mCallFilter, or
            // makes any provider start.
            if (callBean != null && processInfo.mUid != callBean.mUid
                    && (callBean.mUid > 10000 && !mCallFilter.contains(callBean.mSrcProcess)
                            || "provider".equals(callBean.mAction))) {
                // A background start of a component not on the not-disabled list records a
                // relative start. The returned item replaces dbitem, which can turn an unknown
                // package into a managed one.
                if (yourStat == TOP_STATE_NONE) {
                    if (!TextUtils.isEmpty(callBean.mAction) &&
                            !TextUtils.isEmpty(callBean.mTargetComponent) &&
                            !mAutoRunServiceUtils.mAutoRunComponentManager.isNotDisabledComponent(
                                    new ComponentName(processInfo.mPkgname, callBean.mTargetComponent))) {
                        dbitem = addRelativeStart(processInfo.mPkgname, dbitem,
                                processInfo.mUid, 0,
                                callBean.mAction, callBean.mTargetComponent,
                                0);
                    }
                } else if (yourStat == TOP_STATE_TOPPED || yourStat == TOP_STATE_LAST_TOPPED) {
                    checkRelativeStartComponent(processInfo.mPkgname,
                            "activity",
                            callBean.mTargetComponent,
                            0);
                }
            }
            // Unknown packages are exempted with reason 10.
            if (dbitem == null) {
                addToUidSnapshot(processInfo.mUid, processInfo.mPkgname, 10);
                AutoRunLog.d(TAG,
                        "ProcessStateHandler: onProcessStarted: " + processInfo.mPkgname
                                + " is not managed app.");
                return;
            } else {
                if (AutoRunCheck.isUseWhiteListApp(dbitem.getAttrs())) {
                    if (yourStat == TOP_STATE_TOPPED) {
                        if (mLauncherApp != null
                                && !mLauncherApp.equalsIgnoreCase(processInfo.mPkgname)) {
                            AutoRunLog
                                    .d(TAG,
                                            "ProcessStateHandler: onProcessStarted: get new mLauncherApp = "
                                                    + processInfo.mPkgname);
                            mLauncherApp = processInfo.mPkgname;
                        }
                    }
                    addToUidSnapshot(processInfo.mUid, processInfo.mPkgname, 6);
                    AutoRunLog.d(TAG,
                            "ProcessStateHandler: onProcessStarted: " + processInfo.mPkgname
                                    + " is USER_WHITE_LIST_APP");
                    return;
                } else {
                    // The uid is already exempt, so only foreground handling remains.
                    // addToUidSnapshot on an exempt uid adds nothing but clears its waiting entry,
                    // just as removeWaitKillUid does.
                    if (isInUidSnapshot(processInfo.mUid, processInfo.mPkgname)) {
                        if (yourStat == TOP_STATE_TOPPED) {
                            if (mLauncherApp != null
                                    && !mLauncherApp.equalsIgnoreCase(processInfo.mPkgname)) {
                                AutoRunLog
                                        .d(TAG,
                                                "ProcessStateHandler: onProcessStarted: get new mLauncherApp = "
                                                        + processInfo.mPkgname);
                                mLauncherApp = processInfo.mPkgname;
                                addToUidSnapshot(processInfo.mUid, processInfo.mPkgname, 3);
                            } else {
                                removeWaitKillUid(processInfo.mUid);
                            }
                        } else if (yourStat == TOP_STATE_LAST_TOPPED) {
                            addToUidSnapshot(processInfo.mUid, processInfo.mPkgname, 3);
                        } else {
                            removeWaitKillUid(processInfo.mUid);
                        }
                        return;
                    } else if (yourStat == TOP_STATE_TOPPING
                            || yourStat == TOP_STATE_LAST_TOPPING) {
                        processInfo.increaseCount();
                        mProcessStateHandler.sendMessageDelayed(
                                mProcessStateHandler.obtainMessage(PROCESS_STATE_MSG_START,
                                        processInfo),
                                1000L);
                        AutoRunLog.i(TAG,
                                "ProcessStateHandler: onProcessStarted: delay to scan package "
                                        + processInfo.mPkgname);
                        return;
                    }

                    // A bypass reason exempts the uid with that code.
                    int bypassReason = getBypassReason(processInfo.mPkgname);
                    if (bypassReason != -1) {
                        AutoRunLog
                                .d(TAG,
                                        "ProcessStateHandler: onProcessStarted: "
                                                + processInfo.mPkgname + " by Pass = " + yourStat);
                        addToUidSnapshot(processInfo.mUid, processInfo.mPkgname, bypassReason);
                    } else if ((yourStat == TOP_STATE_TOPPED || yourStat == TOP_STATE_LAST_TOPPING)
                            && !((callBean != null) && (callBean.mUid == -1) && (Intent.ACTION_BOOT_COMPLETED
                                            .equals(callBean.mAction)))) {
                        AutoRunLog
                                .d(TAG,
                                        "ProcessStateHandler: onProcessStarted: "
                                                + processInfo.mPkgname + " is TOP APP, topStatus = "
                                                + yourStat);
                        mLauncherApp = processInfo.mPkgname;
                        addToUidSnapshot(processInfo.mUid, processInfo.mPkgname, 3);
                    } else {
                        if (callBean != null) {
                            // A package starting its own components is left alone, without an
                            // exemption.
                            if (processInfo.mUid == callBean.mUid) {
                                AutoRunLog.d(TAG,
                                        "ProcessStateHandler: onProcessStarted: skip self component start");
                                return;
                            }
                            // Listed callers, matched by process name or uid, may start the
                            // package.
                            if (mCallFilter.contains(callBean.mSrcProcess) || mCallUidFilterList.contains(callBean.mUid)) {
                                AutoRunLog.i(TAG, "ProcessStateHandler: onProcessStarted: " +
                                        callBean.mSrcProcess + " Uid: " + callBean.mUid + " start package " +
                                        processInfo.mPkgname + " pid " + processInfo.mPid + ", allow to auto run.");
                                return;
                            }
                            // System callers below uid 10000 that did not use a provider: if the
                            // user allowed auto run, the uid is exempted (7). Otherwise
                            // isNotDisabledAction gives a delay in seconds (>0), an exemption (0),
                            // or a kill request now (<0).
                            if (callBean.mUid < 10000 && !"provider".equals(callBean.mAction)) {
                                AutoRunLog.i(TAG, "ProcessStateHandler: onProcessStarted: find new " +
                                        "system relative auto run package " + processInfo.toString() + ", " +
                                        callBean.toString());
                                if (AutoRunCheck.isAllowAutoRun(dbitem.getState())) {
                                    AutoRunLog.i(TAG, "ProcessStateHandler: onProcessStarted: skip system relative auto run " +
                                            "by user enable. package " + processInfo.mPkgname +
                                            " pid " + processInfo.mPid);
                                    addToUidSnapshot(processInfo.mUid, processInfo.mPkgname, 7);
                                } else {
                                    int delayedKill = mAutoRunServiceUtils.mAutoRunComponentManager
                                            .isNotDisabledAction(
                                                    callBean.mUid, callBean.mAction, processInfo.mPkgname,
                                                    callBean.mTargetComponent);
                                    if (delayedKill > 0) {
                                        AutoRunLog.i(TAG, "ProcessStateHandler: onProcessStarted: delay to kill " +
                                                "system relative auto run. package " + processInfo.mPkgname +
                                                " pid " + processInfo.mPid);
                                        processInfo.setDelayed(delayedKill);
                                        delayedAppKill(processInfo, callBean);
                                    } else if (delayedKill == 0) {
                                        AutoRunLog.i(TAG, "ProcessStateHandler: onProcessStarted: skip system relative " +
                                                "auto run by Not Disabled Action. package " + processInfo.mPkgname +
                                                " pid " + processInfo.mPid);
                                        addToUidSnapshot(processInfo.mUid, processInfo.mPkgname, 11);
                                    } else {
                                        AutoRunLog.i(TAG, "ProcessStateHandler: onProcessStarted: try to kill " +
                                                "system relative auto run. package " + processInfo.mPkgname +
                                                " pid " + processInfo.mPid);
                                        // bFromBootComplete is set inline from the caller's action
                                        // and passed on.
                                        sendKillAppRequest(processInfo, bFromBootComplete = Intent.ACTION_BOOT_COMPLETED
                                                .equals(callBean.mAction));
                                    }
                                }
                            } else {
                                AutoRunLog.i(TAG, "ProcessStateHandler: onProcessStarted: find new third-part relative " +
                                        "auto run package " + processInfo.toString() + ", " +
                                        callBean.toString());

                                int attrs = dbitem.getAttrs();

                                // Third-party or provider callers: a relative app is killed only
                                // when relative and normal auto run are both disabled and the app
                                // is not relative white-listed. Even then a topped target is
                                // spared, unless the start came through a provider (type 2), which
                                // goes to the polling path.
                                if (AutoRunCheck.isRelativeApp(attrs)) {
                                    if (AutoRunCheck.isDisableAutoRun(dbitem.getRelativeStartState()) &&
                                            AutoRunCheck.isDisableAutoRun(dbitem.getState()) &&
                                            !AutoRunCheck.isRelativeWhiteListApp(attrs)) {
                                        // type 2: started through a provider
                                        if ((yourStat == TOP_STATE_TOPPED || yourStat == TOP_STATE_LAST_TOPPING) &&
                                                !(callBean.mType == 2)) {
                                            AutoRunLog.i(TAG, "ProcessStateHandler: onProcessStarted: skip this " +
                                                    "relative auto run by top and not provider, package " +
                                                    processInfo.mPkgname + " pid " + processInfo.mPid);
                                            addToUidSnapshot(processInfo.mUid, processInfo.mPkgname, 3);
                                        } else {
                                            AutoRunLog.i(TAG, "ProcessStateHandler: onProcessStarted: "
                                                    + "SILENT_START_APP and not in whitelist, try to kill package "
                                                    + processInfo.mPkgname + " pid " + processInfo.mPid);
                                            sendKillRelativeRequest(processInfo, callBean);
                                        }
                                    } else {
                                        AutoRunLog.i(TAG, "ProcessStateHandler: onProcessStarted: skip this relative " +
                                                "auto run by whitelist, package " + processInfo.mPkgname +
                                                " pid " + processInfo.mPid);
                                        addToUidSnapshot(processInfo.mUid, processInfo.mPkgname, 7);
                                    }
                                } else {
                                    // Apps not marked relative follow their normal auto-run state.
                                    if (AutoRunCheck.isDisableAutoRun(dbitem.getState())) {
                                        AutoRunLog.i(TAG, "ProcessStateHandler: onProcessStarted: not SILENT_START_APP, "
                                                + "try to kill package " + processInfo.mPkgname + " pid " + processInfo.mPid);
                                        sendKillAppRequest(processInfo, bFromBootComplete = Intent.ACTION_BOOT_COMPLETED
                                                .equals(callBean.mAction));
                                    } else {
                                        AutoRunLog.i(TAG, "ProcessStateHandler: onProcessStarted: skip this normal " +
                                                "auto run by user enable. package " + processInfo.mPkgname +
                                                " pid " + processInfo.mPid);
                                        addToUidSnapshot(processInfo.mUid, processInfo.mPkgname, 7);
                                    }
                                }
                            }
                        } else {
                            // No caller was recorded, so the normal auto-run state alone decides.
                            if (AutoRunCheck.isAllowAutoRun(dbitem.getState())) {
                                AutoRunLog.i(TAG, "ProcessStateHandler: onProcessStarted: find new normal auto run " +
                                        "package: " + processInfo.mPkgname + ", which has enabled by user.");
                                addToUidSnapshot(processInfo.mUid, processInfo.mPkgname, 7);
                            } else {
                                AutoRunLog.i(TAG, "ProcessStateHandler: onProcessStarted: find new normal auto run " +
                                        "package: " + processInfo.mPkgname + ", try to kill it.");
                                sendKillAppRequest(processInfo, bFromBootComplete);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * One process as seen by ProcessStateHandler. The same object is reposted for delayed rescans
     * and stored in mWaitKillUids and mDelayedKillRecords.
     */
    static class ProcessInfoBean {
        /**
         * uid for app
         */
        public int mUid;

        /**
         * pid for app
         */
        public int mPid;

        /**
         * times the scan of this process was delayed.
         */
        public int mCount;

        /**
         * pkg name for process
         */
        public String mPkgname;

        /**
         * pid for other process with the same pkgname
         */
        public String mOtherPids;

        public long mStartupTime;

        public int mDelay;

        public ProcessInfoBean(int uid, int pid, String packageName) {
            this.mUid = uid;
            this.mPid = pid;
            this.mPkgname = packageName;
            mCount = 0;
        }

        public String getPids() {
            return mOtherPids;
        }

        /**
         * Collects pids of the same uid as a comma list: null becomes "1300", then adding "1400"
         * gives "1300,1400".
         */
        public void setPids(String pid) {
            if (mOtherPids != null && !mOtherPids.contains(pid)) {
                mOtherPids = mOtherPids + "," + pid;
            } else {
                mOtherPids = pid;
            }
        }

        /**
         * time is in seconds; delayedAppKill multiplies it by 1000.
         */
        public void setDelayed(int time) {
            mStartupTime = System.currentTimeMillis();
            mDelay = time;
        }

        public void resetTime() {
            mStartupTime = System.currentTimeMillis();
        }

        public void increaseCount() {
            mCount++;
        }

        @Override
        public String toString() {
            return "[ProcessInfoBean: uid = " + mUid + ", pid = " + mPid + ", package = " + mPkgname
                    + ", mOtherPids = " + mOtherPids + ", mStartupTime = " + mStartupTime
                    + ", mDelay = " + mDelay + ", mCount = " + mCount + "]";
        }
    }

    /**
     * Node of the uid tree. Parents are the caller uids (-1 for a root) and children the uids it
     * started. isVisible marks the current top, and isShadow marks nodes added for relative
     * starts.
     */
    static class Node {
        public Set<Integer> parentUid;
        public int myUid;
        public Set<Integer> child;
        public long loadTime;
        public boolean isVisible;
        public boolean isUpdateLevel;
        public boolean isShadow;
        public int myPid;

        /**
         * The first argument is the caller uid, stored as the sole parent; the second is the
         * node's own uid. addWatchNode, the only creator shown, passes -1 as pid.
         */
        public Node(int uid, int myUid, int myPid, boolean isVisible, boolean isShadow) {
            parentUid = new HashSet<>();
            parentUid.add(uid);
            this.myUid = myUid;
            this.myPid = myPid;
            this.child = new HashSet<>();
            this.isVisible = isVisible;
            this.isShadow = isShadow;
            loadTime = System.currentTimeMillis();
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            Iterator<Integer> it = child.iterator();
            builder.append("CHILD_UID = ");

            while (it.hasNext()) {
                builder.append(it.next());
                builder.append("   ");
            }

            builder.append(" \r\n");
            builder.append("isShadow = ");
            builder.append(isShadow);
            builder.append(" \r\n");
            builder.append("isUpdateLevel = ");
            builder.append(isUpdateLevel);
            builder.append("   isVisible = ");
            builder.append(isVisible);
            builder.append("   myUid = ");
            builder.append(myUid);
            builder.append(" \r\n");
            builder.append("loadTime = ");
            builder.append(loadTime);
            builder.append(" \r\n");
            builder.append("PPUID = ");
            Iterator<Integer> pid = parentUid.iterator();

            while (pid.hasNext()) {
                builder.append(pid.next());
                builder.append("   ");
            }

            return builder.toString();
        }
    }

    /**
     * Keeps the uid group tree on the "group UID" thread. mRunMap is concurrent because isVisible
     * is read on the mHandler thread.
     */
    class GroupUIDHandler extends Handler {
        /**
         * ADD_NODE makes arg1 a visible root; REMOVE_NODE drops arg1; ADD_SHADOW_NODE links caller
         * arg1 to callee arg2. GC_SHADOW_NODE cleans from old top arg1, with new top arg2.
         */
        public static final int MESSAGE_ADD_NODE = 0;

        public static final int MESSAGE_REMOVE_NODE = 2;

        public static final int MESSAGE_ADD_SHADOW_NODE = 1;

        public static final int MESSAGE_GC_SHADOW_NODE = 3;

        private static final String TAG = "GTREE";

        public GroupUIDHandler(Context mContext, Looper looper) {
            super(looper);
        }

        /**
         * Maps uid to node. Only this handler's thread changes the tree; isVisible reads it from
         * mHandler's thread.
         */
        private ConcurrentHashMap<Integer, Node> mRunMap = new ConcurrentHashMap<>();

        /**
         * GC first cleans the old top's invisible shadow branch, then removes every remaining
         * shadow node.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GroupUIDHandler.MESSAGE_ADD_NODE:
                    addWatchNode(msg.arg1, -1, true, false);
                    break;
                case GroupUIDHandler.MESSAGE_REMOVE_NODE:
                    removeNode(msg.arg1);
                    break;
                case GroupUIDHandler.MESSAGE_ADD_SHADOW_NODE:
                    addShadowNode(msg.arg1, msg.arg2);
                    break;
                case GroupUIDHandler.MESSAGE_GC_SHADOW_NODE:
                    cleanShadowNode(msg.arg1, msg.arg2);
                    cleanRootShadowNode(msg.arg2);
                    break;
            }
        }

        /**
         * Unlinks uid from its parents' child sets and its children's parent sets before removing
         * it. The children stay in the map, each with one parent fewer.
         */
        public void removeNode(int uid) {
            AutoRunLog.d(TAG, "removeNode uid = " + uid);
            Node removeNode = mRunMap.get(uid);
            if (removeNode == null) {
                return;
            }
            Iterator<Integer> parentUID = removeNode.parentUid.iterator();
            while (parentUID.hasNext()) {
                Integer tmpUid = parentUID.next();
                Node tempUid = mRunMap.get(tmpUid);
                if (tempUid != null) {
                    tempUid.child.remove(uid);
                }
            }

            Iterator<Integer> iter = removeNode.child.iterator();
            while (iter.hasNext()) {
                Integer tmpUid = iter.next();
                Node temp = mRunMap.get(tmpUid);
                if (temp != null) {
                    temp.parentUid.remove(uid);
                }
            }
            mRunMap.remove(uid);
            dump();
        }

        /**
         * A caller without a node becomes an invisible shadow root with parent -1, and the callee
         * is listed as its child. A new callee becomes an invisible shadow under the caller. An
         * existing shadow gains the caller as another parent, and an existing non-shadow node
         * keeps its parents.
         */
        public void addShadowNode(int callerUid, int watchUid) {
            AutoRunLog.d(TAG, "addShadowNode uid = " + watchUid);
            Node parent = mRunMap.get(callerUid);
            if (parent == null) {
                addWatchNode(callerUid, -1, false, true);
            }
            parent = mRunMap.get(callerUid);
            parent.child.add(watchUid);
            mRunMap.put(callerUid, parent);
            Node node = mRunMap.get(watchUid);
            if (node == null) {
                addWatchNode(watchUid, callerUid, false, true);
            } else if (node.isShadow) {
                node.parentUid.add(callerUid);
                mRunMap.put(watchUid, node);
            }

            dump();
        }

        /**
         * Creates the node, or overwrites an existing node's flags and resets its parents to
         * callerUid alone while keeping its children. MESSAGE_ADD_NODE uses this to make the new
         * top a visible root.
         */
        public void addWatchNode(int uid, int callerUid, boolean visible, boolean shadow) {
            AutoRunLog.d(TAG, "addWatchNode uid = " + uid + "  calluid = " + callerUid
                    + "    visible = " + visible + "    shadow = " + shadow);
            Node parent = mRunMap.get(uid);
            if (parent == null) {
                Node node = new Node(callerUid, uid, -1, visible, shadow);
                mRunMap.put(uid, node);
            } else {
                parent.isVisible = visible;
                parent.isShadow = shadow;
                parent.parentUid.clear();
                parent.parentUid.add(callerUid);

                mRunMap.put(uid, parent);
            }
            dump();
        }

        // here clean the root shadow node, also remove from mRunMap
        public void cleanRootShadowNode(int topUid) {
            // Shadow uids are collected first and removed afterwards, so the map is not changed
            // during its own scan. These roots leave the map only; unlike the children removed in
            // cleanShadowNode, their uids stay in mUidSnapshot.
            ArrayList<Integer> lis = new ArrayList<Integer>();
            for (Map.Entry<Integer, Node> key_value : mRunMap.entrySet()) {
                Node end_node = key_value.getValue();
                if (end_node.isShadow) {
                    lis.add(end_node.myUid);
                }
            }
            Iterator<Integer> it = lis.iterator();
            while (it.hasNext()) {
                Integer tempUID = it.next();
                cleanShadowNode(tempUID, topUid);
                mRunMap.remove(tempUID);
            }

        }

        /**
         * Turns the node into a visible, non-shadow root with parent -1 and flags it as raised.
         */
        public void upLevelTopNode(int topUid) {
            AutoRunLog.d(TAG, "upLevelTopNode uid = " + topUid);
            Node topUIdNode = mRunMap.get(topUid);
            if (topUIdNode == null) {
                return;
            }
            topUIdNode.isVisible = true;
            topUIdNode.isShadow = false;
            topUIdNode.isUpdateLevel = true;
            topUIdNode.parentUid.clear();
            topUIdNode.parentUid.clear();
            topUIdNode.parentUid.add(-1);

            mRunMap.put(topUid, topUIdNode);

        }

        /**
         * Depth-first. Each child that is an invisible shadow is either the new top, which is
         * raised to a visible root, or is cleaned recursively, unlinked from its other parents and
         * queued for removal; either way it leaves this node's child set. Queued uids then leave
         * the map and mUidSnapshot, so their next start is judged again, and this node is marked
         * invisible. Example: old top A started B and B started C, both shadows; cleaning A
         * removes C, then B.
         */
        public void cleanShadowNode(int shadowUid, int topUid) {
            AutoRunLog.d(TAG, "cleanShadowNode uid = " + shadowUid + "  top uid = " + topUid);
            Set<Integer> list = new HashSet<Integer>();
            Node parent = mRunMap.get(shadowUid);
            if (parent == null) {
                return;
            }
            Iterator<Integer> it = parent.child.iterator();

            AutoRunLog.d("GROUP", "" + parent.child.size());
            while (it.hasNext()) {
                Integer group = it.next();
                AutoRunLog.d(TAG, "" + group);
                Node end_node = mRunMap.get(group);
                // only invisible shadow nodes are removed
                if (end_node != null && end_node.isShadow
                        && !end_node.isVisible) {
                    if (end_node.myUid != topUid) {
                        list.add(end_node.myUid);
                        cleanShadowNode(end_node.myUid, topUid);
                        Iterator<Integer> parentUIDS = end_node.parentUid.iterator();
                        while (parentUIDS.hasNext()) {
                            int parentUid = parentUIDS.next();
                            if (parent.myUid != parentUid) {
                                Node parentNode = mRunMap.get(parentUid);
                                if (parentNode != null) {
                                    parentNode.child.remove(end_node.myUid);
                                }
                            }
                        }

                    } else {
                        upLevelTopNode(topUid);
                    }

                    // Removing through the iterator keeps the iteration valid while the set
                    // shrinks.
                    it.remove();
                }
            }

            Iterator<Integer> shadow = list.iterator();
            while (shadow.hasNext()) {
                Integer shadowNode = shadow.next();
                if (shadowNode != null) {
                    AutoRunLog.d(TAG, "remove_uid = " + shadowNode);

                    mRunMap.remove(shadowNode);
                    mProcessStateHandler.removeFromUidSnapshot(shadowNode);
                }
            }
            // The cleaned node itself stays in the map but is no longer visible.
            parent.isVisible = false;
            mRunMap.put(shadowUid, parent);
        }

        /**
         * An unknown uid counts as not visible, which leads MSG_SILENT_APP_KILL to kill the
         * callee.
         */
        public boolean isVisible(int uid) {
            Node temp_node = mRunMap.get(uid);
            return temp_node != null ? temp_node.isVisible : false;
        }

        /**
         * Logs the whole tree. It is called after single-node adds and removals on this thread.
         */
        private void dump() {
            Iterator<Map.Entry<Integer, Node>> it = mRunMap.entrySet().iterator();
            StringBuilder builder = new StringBuilder();
            AutoRunLog.d(TAG, "==============================");

            while (it.hasNext()) {
                Map.Entry<Integer, Node> node = it.next();
                Node end_node = node.getValue();
                builder.append("KEY_UID =");
                builder.append(node.getKey());
                builder.append("\r\n");
                builder.append(end_node.toString());
                builder.append("\r\n");

            }
            AutoRunLog.d(TAG, builder.toString());

            AutoRunLog.d(TAG, "\r\n==============================");
        }

    }

}
