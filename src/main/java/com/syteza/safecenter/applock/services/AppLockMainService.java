/*
 * Enforces an app lock: when a locked app's activity starts, a lock window is laid over it until
 * it is verified or cancelled. onCreate loads the locked-app table into mApp, registers broadcast
 * receivers and settings observers, and caches system services. Process-start events from the
 * hidden ActivityManager listener reach ProxyProcessStateListener through a dynamic proxy, which
 * calls isGoLock and moves AppLockStateMachine between NONE, WAITLOCK and UNLOCK. Every window
 * change and fingerprint result is posted to mHandler, which attaches or removes the
 * AppLockWindowViewImpl view and starts or stops FingerprintHelper, while mDisplay and the Secure
 * setting app_lock_display record whether the view is attached. initProcessStateListener has to
 * run before register so that a proxy exists to hand over.
 */
package com.syteza.safecenter.applock.services;

import android.app.ActivityManager;
import android.app.INotificationManager;
import android.app.IZuiSecurityService;
import android.app.KeyguardManager;
import android.app.Service;
import android.app.ULockAppInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.lenovo.performance.autorun.services.AutoRunServiceUtils;
import com.zenderen.utils.AnalyticsTracker.ZenderenAnalyticsTracker;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.CommonUtils;
import com.zenderen.utils.services.IBaseModuleService;
import com.syteza.safecenter.applock.beans.AppInfo;
import com.syteza.safecenter.applock.beans.NotificationBackend;
import com.syteza.safecenter.applock.datalayer.DataManager;
import com.syteza.safecenter.applock.db.AppLockProvider;
import com.syteza.safecenter.applock.interfaces.ILockScreenCallBack;
import com.syteza.safecenter.applock.receiver.AppLockReceiver;
import com.syteza.safecenter.applock.utils.AppLockProcessStateCallback;
import com.syteza.safecenter.applock.utils.AppLockRunningProcessStateController;
import com.syteza.safecenter.applock.utils.Utils;
import com.syteza.safecenter.applock.utils.ZuiSecurityServiceHelper;
import com.syteza.safecenter.applock.windowViews.AppLockWindowViewImpl;
import com.syteza.safecenter.applocklib.R;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lifecycle calls come from the host through IBaseModuleService, since the class is no Service
 * subclass, so mContext is whatever context onCreate receives; the three
 * FingerprintHelper.Callback methods only post messages to mHandler.
 */
public class AppLockMainService implements IBaseModuleService,
		FingerprintHelper.Callback {

	private static final String TAG = "APPLOCK::AppLockMainService";

	/**
	 * Only ACTION_HALL_NEAR is registered in onCreate; it enters the same receiver branch as
	 * screen off, but that branch changes the lock flag only for ACTION_SCREEN_OFF.
	 */
	public static final String ACTION_HALL_AWAY = "android.intent.action.HALL_AWAY";
	public static final String ACTION_HALL_NEAR = "android.intent.action.HALL_NEAR";
    
    
	/**
	 * Values for Message.what on mHandler; handleMessage acts on the show, hide, special-hide,
	 * three authentication and delayed-fingerprint codes, and any other code reaches its default
	 * case.
	 */
	private final int MESSAGE_SCREEN_OFF = 0;
	private final int MESSAGE_SCREEN_ON = 1;
	private final int MESSAGE_SHOW_VIEW = 2;
	private final int MESSAGE_HIDE_VIEW = 3;
	private final int MESSAGE_AUTH_ERROR = 4;
	private final int MESSAGE_AUTH_OK = 5;
	private final int MESSAGE_AUTH_END_ERROR = 6;
	private final int MESSAGE_SPEC_HIDE_VIEW = 7;
	private final int MESSAGE_DELAY_START_FINGER = 8;
	/**
	 * Custom broadcast whose string extra SQ_FPAPPlock selects the work: DeleteFBLock or
	 * CPasswFBLock clear the fingerprint-enrolment cache, EnableFBLock re-reads the enable
	 * setting.
	 */
	private final String ACTION_SQ_ACTION = "FPAPPLOCK";

	/**
	 * Broadcast handled on each activity switch; its extras newPkg and newUid give the package and
	 * uid now in front.
	 */
	public final static String SWITCH_AVTIVITY_INTENT = "com.lenovo.safecenter.activityswitch";
	public final static int VISIBILITY_SECRET = -1;
	public final static int VISIBILITY_PUBLIC = 1;
	public final static int VISIBILITY_PRIVATE = 0;

	private PowerManager mPowerManager;
	private Context mContext;

	private ActivityManager mActivityManager;
	private KeyguardManager mKeyguardManager;
	private PackageManager mPackageManager;
	private AppLockStateMachine mStateMachine;
	/**
	 * True only while the lock view is attached to mWindowManager; showView uses getAndSet(true)
	 * so addView happens once per display, and every removal path sets it back to false together
	 * with app_lock_display 0.
	 */
	private AtomicBoolean mDisplay = new AtomicBoolean();

	private AppLockStateMachine mTempMachine;
	private String mLastPackage;

	private final String DEFAULT_LOCAL = "zh-CN";
	/**
	 * Picks the label source in getAppLabel: false reads the name stored in the lock table through
	 * mApp, true asks PackageManager and caches the answer in mOtherApp.
	 */
	private boolean isLocalChange = false;

	/**
	 * Locked apps keyed "userPrefix:package" with value "name,className", rebuilt by initApp; for
	 * user 0, package com.example.notes named Notes with no class gives the entry
	 * "0:com.example.notes" -> "Notes,null".
	 */
	private HashMap<String, String> mApp;
	/**
	 * Concurrent cache of PackageManager labels by package name; emptied when the locale changes
	 * to one different from mLastLocale, so labels are loaded again in the new language.
	 */
	private ConcurrentHashMap<String, String> mOtherApp;

	/**
	 * mLock serialises showView and hideView so the attach flag and the view object change
	 * together; mInitApp separately guards rebuilding and reading mApp.
	 */
	private Object mLock = new Object();
	private Object mProxyProcessStateListenerProxy;
	private AppLockWindowViewImpl mAppLockViewImpl;
	private AppLockServiceInnerReceiver mMainReceiver;
	private UserInfoChangeReceiver mUserInfoChangeReceiver;
	private ProxyProcessStateListener mProxyProcessStateListener;
	private AppLockReceiver appLockReceiver;
	private BroadcastReceiver mOverlayReceiver;
	private ILockScreenCallBackImpl mILockScreenCallBackImpl;
	private LauncherApps mLauncherApps;
    private WindowManager mWindowManager;

	/**
	 * Reflected ActivityManager and status bar methods, each looked up on first use and then
	 * reused; a failed lookup leaves the field null, so the next call tries the lookup again.
	 */
	private Method mMoveTaskBackMethod = null;
	private Method mHideRecentApps;
	private Method mAppInRcentTaskCache;
	private Method mappTaskRemoveCache;

	private Object mInitApp = new Object();

	// 更新APP缓存
	private Locale mLastLocale;

	/**
	 * Static mirror of Secure app_lock_enabled, written in onCreate, by
	 * AppLockSwitchContentObserver and by the EnableFBLock broadcast; false makes onProcessStarted
	 * ignore every start and makes activity switches mark the new app unlocked.
	 */
	private static boolean mLockEnable = true;
	/**
	 * Counts cancels swallowed by cancelWindow in the launcher-under-task case: one is ignored and
	 * the next goes through, after which it returns to 0, as it also does on verification.
	 */
	int backCount;

	private Object mStatusBarService;
	/**
	 * Focus uid of the state machine just before onProcessStarted moved it to WAITLOCK;
	 * cancelWindow compares it with the cancelling uid.
	 */
	private int oldFocusId = -1;
	private String oldTargetPackage = null;
	private int mCurrentTaskId;
	/**
	 * Task of the last handled process start; a start in the same task while the state machine is
	 * not NONE is dropped, which keeps repeated activity starts inside one locked task from
	 * reopening the view.
	 */
	private volatile int mPrevTaskId = -1;
	private int mSaveTask = -1;
	private int mDialogTaskid = -1;

	/**
	 * Activity class names compared with targetClass; a start of one of these classes is never
	 * locked even when isGoLock accepts its package.
	 */
	private static HashSet<String> excludePkgn = new HashSet<String>();
	private TelephonyManager mTelManager;
	/**
	 * Only a positive FingerprintManager answer is cached, in hasEnrolled with hasEnrolledCache
	 * true; the DeleteFBLock and CPasswFBLock broadcasts clear the flag so the next check queries
	 * again.
	 */
	private boolean hasEnrolledCache = false;
	private boolean hasEnrolled = false;
	private FingerprintHelper mFingerprintHelper;
	private FingerprintManager mFM;
	static INotificationManager sINM = INotificationManager.Stub
			.asInterface(ServiceManager
					.getService(Context.NOTIFICATION_SERVICE));
	/**
	 * Cleared by VerifyThrough after a successful check so later starts are not locked again;
	 * onProcessStarted sets it back to true once a start lands in the home task with no call in
	 * progress.
	 */
	private boolean mNeedLock = true;
	protected NotificationBackend mBackend = new NotificationBackend();

	static {
		excludePkgn.add("com.sina.weibo.SSOActivity");
		excludePkgn.add("com.tencent.news.ui.TestEmptyActivity");
		excludePkgn.add("com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
		excludePkgn.add("com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
		excludePkgn.add("com.tencent.mm.plugin.wallet.pay.ui.WalletPayUI");
		excludePkgn.add("com.alipay.android.app.TransProcessPayActivity");
		excludePkgn
				.add("com.alipay.android.app.flybird.ui.window.FlyBirdWindowActivity");

	}

	/**
	 * Set by ACTION_CONFIGURATION_CHANGED; the next showView detaches any shown view, builds a new
	 * AppLockWindowViewImpl and then clears this flag.
	 */
	private boolean mResourceConfig = false;

	/**
	 * Activity classes for which cancelWindow sends the user home instead of only hiding the lock
	 * view; mSpecClass is filled from onCreate, after its field initialiser ran during
	 * construction.
	 */
	public void initSpecClass() {
		mSpecClass.add("com.syteza.deskclock.alarms.AlarmAlertDialogScreen");
	    mSpecClass.add("com.android.systemui.recents.SplitScreenActivity");
	}

	private HashSet<String> mSpecClass = new HashSet<String>();

	@Override
	public void onCreate(Context context, IBinder binder) {
		LogUtil.d(TAG, "onCreate MainService");
		mContext = context;
		// Receivers registered with a broadcast permission only get intents from senders holding
		// that permission, so the FPAPPLOCK and activity-switch broadcasts must come from holders.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(ACTION_SQ_ACTION);
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		filter.addAction(ACTION_HALL_NEAR);
		filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        filter.addAction(SWITCH_AVTIVITY_INTENT);
        
	    		
		mMainReceiver = new AppLockServiceInnerReceiver();
		
		mContext.registerReceiver(mMainReceiver, filter, "com.syteza.safecenter.applock.activity.permission",null);
        
		// In PC mode the running-process controller singleton is created up front; the
		// activity-switch branch later passes it each new package.
		if(CommonUtils.isPcMode(mContext)){
			AppLockRunningProcessStateController.getInstance(mContext);
		}
		
		//应用卸载广播
		IntentFilter aFilter = new IntentFilter();
		// The package-removed filter needs the "package" data scheme because those broadcasts
		// carry a package: URI, and without the scheme the filter does not match them.
		aFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		aFilter.addDataScheme("package");

		mApp = new HashMap<String, String>();
		initApp();
        
        AppLockProvider appLockProvider = new AppLockProvider();
		SQLiteDatabase db=AppLockProvider.getDbHelper().getReadableDatabase();
		// When the applock table exists, rows from getLockAppForOTA are handed to Utils.OTA with
		// the open database; a null or empty list skips that call.
		boolean exist= Utils.IsTableExist(db, "applock");
        LogUtil.d(TAG, "exist " + exist);
		DataManager manager=DataManager.getDataManager();
		if(exist){
		    List<AppInfo> re =manager.getLockAppForOTA();
		    if(re!=null && !re.isEmpty()){
		        Log.d(TAG,"Utils.OTA  called with: result sz = ["+re.size()+"]");
		        Utils.OTA(mContext,db,"applock",re);
		    }
		   
		} 
		mOtherApp = new ConcurrentHashMap<String, String>();

		mStateMachine = new AppLockStateMachine(mContext);
		mILockScreenCallBackImpl = new ILockScreenCallBackImpl();

		appLockReceiver = new AppLockReceiver();
		LogUtil.d(TAG, "00000000000000000");
		mUserInfoChangeReceiver = new UserInfoChangeReceiver();
		IntentFilter userFilter = new IntentFilter();
		userFilter.addAction(Intent.ACTION_USER_REMOVED);
		userFilter.addAction(Intent.ACTION_USER_INFO_CHANGED);

		// registerReceiverAsUser is reached by reflection with UserHandle.ALL so broadcasts for
		// every user arrive; on failure the exception is only logged and both receivers stay
		// unregistered, which is why onDestroy catches IllegalArgumentException when unregistering
		// them.
		try {
			Method registerReceiverAsUser = Context.class
					.getDeclaredMethod("registerReceiverAsUser",
							BroadcastReceiver.class, UserHandle.class,
							IntentFilter.class, String.class, Handler.class);
			registerReceiverAsUser.setAccessible(true);
			registerReceiverAsUser.invoke(mContext, appLockReceiver,
					UserHandle.ALL, aFilter, null, null);
			registerReceiverAsUser.invoke(mContext, mUserInfoChangeReceiver,
					UserHandle.ALL, userFilter, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d(TAG, e.toString());
		}
		// 初始化显示
		appLockDisplay(mContext, 0);
		mPackageManager = mContext.getPackageManager();
		mActivityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		mKeyguardManager = (KeyguardManager) mContext
				.getSystemService(Context.KEYGUARD_SERVICE);

		mWindowManager = (WindowManager) context
				.getSystemService(context.WINDOW_SERVICE);

		mPowerManager = (PowerManager) mContext
				.getSystemService(Context.POWER_SERVICE);
		// The service itself is the callback, so fingerprint results come back through
		// onAuthenticated, onError and onAuthError.
		mFingerprintHelper = FingerprintHelper.FingerprintHelperBuilder.build(
				(FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE), this);

		Locale locale = mContext.getResources().getConfiguration().locale;
		LogUtil.i(TAG, locale.toLanguageTag());
		if (!Locale.CHINA.equals(locale.toLanguageTag())
				&& !Locale.CHINESE.equals(locale.toLanguageTag())) {
			isLocalChange = true;
		} else {
			isLocalChange = false;
		}
		// The observer is registered before the first read, so the static mLockEnable follows
		// every later change of the setting.
		registerAppLockEnbled(mContext);
		mLockEnable = appLockEnabled(mContext);

		mStatusBarService = getStatusBarService();
		mTelManager = (TelephonyManager) mContext.getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		initSpecClass();
		// Default launcher package and its uid, used by the activity-switch branch to re-lock when
		// the launcher comes to the front; they are looked up again on every switch.
		mCurrentLauncher = Utils.getDefaultLuancher(mContext);
	    if(!TextUtils.isEmpty(mCurrentLauncher)){
	    		mLuncherUID = Utils.getUidByPkgName(mContext,mCurrentLauncher);
	    }
		mOverlayReceiver = Utils.watchZUI4DTouchSettings(mContext);
		
        mProcessStateCallback = new AppLockProcessStateCallback();
        mProcessStateCallback.setContext(mContext);
        AutoRunServiceUtils.registerProcessStateCallback(mProcessStateCallback);
	}

	/**
	 * True while a call is ringing or active, because any state other than CALL_STATE_IDLE counts;
	 * with no TelephonyManager it returns false.
	 */
	public boolean isRingCall() {
		if (mTelManager == null) {
			mTelManager = (TelephonyManager) mContext.getApplicationContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return mTelManager != null
				&& mTelManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
	}

	/**
	 * Looks up hideRecentApps(boolean, boolean) on the status bar proxy; returns null and logs
	 * when the method is absent.
	 */
	public Method getHideRecentApps(Object statusBarService) {
		Method result = null;
		try {
			result = statusBarService.getClass().getMethod(
					"hideRecentApps", new Class[] { boolean.class,
							boolean.class });
		} catch (NoSuchMethodException e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Returns true only after hideRecentApps(false, true) was invoked; the service and the method
	 * are fetched lazily and retried on the next call when either is missing, and invoke failures
	 * give false.
	 */
	public boolean goHome() {
		if (mStatusBarService == null) {
			mStatusBarService = getStatusBarService();
		}
		if (mStatusBarService != null) {
			if (mHideRecentApps == null) {
				mHideRecentApps = getHideRecentApps(mStatusBarService);
			}
			if (mHideRecentApps != null) {
				try {
					LogUtil.i(TAG, "goHome");
					mHideRecentApps.invoke(mStatusBarService, false, true);
					return true;
				} catch (IllegalAccessException e) {
					LogUtil.e(TAG, e.getMessage(), e);
				} catch (IllegalArgumentException e) {
					LogUtil.e(TAG, e.getMessage(), e);
				} catch (InvocationTargetException e) {
					LogUtil.e(TAG, e.getMessage(), e);
				}
			}
		}
		return false;
	}

	/**
	 * Turns the "statusbar" binder into its IStatusBarService proxy by calling Stub.asInterface
	 * through reflection; a missing binder, class or method, or a failed call, gives null.
	 */
	public Object getStatusBarService() {
		Object sbService = null;
		IBinder b = Utils.getService("statusbar");
		if (b != null) {
			Class<?> iStatusBarManagerClass;
			try {
				iStatusBarManagerClass = Class
						.forName("com.android.internal.statusbar.IStatusBarService$Stub");
				try {
					Method asInterface = iStatusBarManagerClass
							.getDeclaredMethod("asInterface",
									new Class[] { IBinder.class });
					if (asInterface != null) {
						try {
							sbService = asInterface.invoke(null,
									new Object[] { b });
						} catch (IllegalArgumentException e) {
						} catch (IllegalAccessException e) {
						} catch (InvocationTargetException e) {
						}
					}
				} catch (NoSuchMethodException e) {
				}

			} catch (ClassNotFoundException e) {
				LogUtil.e(TAG, e.getMessage(), e);
			}
		}
		return sbService;

	}

	/**
	 * Only the value 1 counts as enabled; an absent setting reads as 0 and so as disabled.
	 */
	public boolean appLockEnabled(Context context) {
		int enable = Settings.Secure.getInt(context.getContentResolver(),
				"app_lock_enabled", 0);
		return 1 == enable ? true : false;
	}

	/**
	 * Publishes whether the lock view is shown: 1 after addView, 0 after each removal; the result
	 * of putInt is only logged.
	 */
	public void appLockDisplay(Context context, int display) {
		boolean res = Settings.Secure.putInt(context.getContentResolver(),
				"app_lock_display", display);
		LogUtil.i(TAG, "appLockDisplay" + " res = " + res);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Nothing from the intent is used; START_STICKY is handed back to the host.
		LogUtil.d(TAG, "onStartCommand");
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		// The main receiver is unregistered without a guard because onCreate registers it
		// directly; the other two went through reflection and may never have been registered,
		// hence the caught IllegalArgumentException.
		unRegisterAppLockEnbled(mContext);
		unRegisterUtouchObserver(mContext);
        AutoRunServiceUtils.unRegisterProcessStateCallback(mProcessStateCallback);
		mContext.unregisterReceiver(mMainReceiver);
		try {
			mContext.unregisterReceiver(appLockReceiver);
		} catch (IllegalArgumentException e) {
		}
		try {
			mContext.unregisterReceiver(mUserInfoChangeReceiver);
		} catch (IllegalArgumentException e) {
		}
		if (mOverlayReceiver != null) {
			mContext.unregisterReceiver(mOverlayReceiver);
		}

	}

	/**
	 * Handles the broadcasts from the onCreate filter; each action either changes the security
	 * service's locked flag and last unlocked app or updates a cache, and the activity switch also
	 * re-locks when the launcher comes to the front.
	 */
	class AppLockServiceInnerReceiver extends BroadcastReceiver {
		protected boolean mReAddLock = false;

		@Override
		public void onReceive(final Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			LogUtil.d(TAG, "receive " + action);
			// Screen off clears the locked flag and sets the last unlocked app to a fixed
			// ULockAppInfo with uid 0; screen on and user present then set the flag again and
			// clear the last unlocked app, so no app stays remembered as unlocked.
			if (action.equals(Intent.ACTION_SCREEN_OFF)||action.equals(ACTION_HALL_NEAR)) {
				if(action.equals(Intent.ACTION_SCREEN_OFF)){
					try {
						LogUtil.d(TAG, "disable applock when screen off");
						ZuiSecurityServiceHelper.getISecurityService().setLocked(false);
						ZuiSecurityServiceHelper.getISecurityService().setLastUnlockedApp(new ULockAppInfo("fakeapk", 0));
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				
			} else if (action.equals(Intent.ACTION_USER_PRESENT)) {                                                                               
				LogUtil.d(TAG, "call checkLocedAppForDockedStack");
				try {
					LogUtil.d(TAG, "enable applock when use present");
					ZuiSecurityServiceHelper.getISecurityService().setLocked(true);
					ZuiSecurityServiceHelper.getISecurityService().setLastUnlockedApp(null);
				} catch (RemoteException e) {
					e.printStackTrace();
				} 				
				
			}else if(action.equals(Intent.ACTION_SCREEN_ON)){

				try {
					LogUtil.d(TAG, "enable applock when Screen On");
					ZuiSecurityServiceHelper.getISecurityService().setLocked(true);
					ZuiSecurityServiceHelper.getISecurityService().setLastUnlockedApp(null);
				} catch (RemoteException e) {
				     e.printStackTrace();
				}
			}else if (action.equals("com.syteza.safecenter.applock.UPDATE_DB")){
				// 不处理
			}else if(action.equals(ACTION_SQ_ACTION)){
					String value = intent.getStringExtra("SQ_FPAPPlock");
					// DeleteFBLock and CPasswFBLock reset hasEnrolledCache so
					// hasEnrolledFingerprints queries FingerprintManager again, and each reports
					// an analytics event; EnableFBLock refreshes mLockEnable from the setting.
					if ("DeleteFBLock".equals(value)) {
						hasEnrolledCache = false;
						ZenderenAnalyticsTracker.trackEvent("SQ_FPAPPlock",
							"DeleteFBLock");
					} else if ("CPasswFBLock".equals(value)) {
						hasEnrolledCache = false;
						ZenderenAnalyticsTracker.trackEvent("SQ_FPAPPlock",
							"CPasswFBLock");
					} else if ("EnableFBLock".equals(value)) {
						mLockEnable = appLockEnabled(mContext);
					}
				}else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
					LogUtil.i(TAG, "ACTION_LOCALE_CHANGED");
					Locale locale = mContext.getResources().getConfiguration().locale;
					LogUtil.i(TAG, locale.toLanguageTag());
					if (!Locale.CHINA.equals(locale.toLanguageTag())
							&& !Locale.CHINESE.equals(locale.toLanguageTag())) {
						isLocalChange = true;
						// The label cache is emptied only when the locale differs from the one
						// recorded at the previous change, so a repeated broadcast for the same
						// locale keeps cached labels.
						if (!locale.equals(mLastLocale)) {
							mOtherApp.clear();
						}
						mLastLocale = locale;
					} else {
						isLocalChange = false;
					}
				} else if(TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)|| Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
					// 通话相关广播不处理
				} else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
					mResourceConfig = true;
					LogUtil.d(TAG, "ACTION_CONFIGURATION_CHANGED" + mResourceConfig);
				}else if(TextUtils.equals(Intent.ACTION_PACKAGE_REMOVED, action)){
                    if (action == null) {
                        return;
                    }
                    if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                        LogUtil.d("Morgan","AppLockMainService ACTION_PACKAGE_REMOVED");
                        boolean replacing = intent.getExtras().getBoolean(Intent.EXTRA_REPLACING);   
                        final int currentUserId = intent.getIntExtra(Intent.EXTRA_USER_HANDLE, -1);
                        if (!replacing) {
                            final String pkgName = intent.getDataString().substring(8);
                            new Thread("remove applock") {
                                @Override
                                public void run() {
                                    if (pkgName != null) {
                                        LogUtil.d(TAG,"mCurrentUserId" +currentUserId);
                                       DataManager dataManager = new DataManager(mContext);
                                       dataManager.delete(pkgName,String.valueOf(currentUserId));
                                    }
                                }
                            }.start();
                        }                 
                    }
                }else if (TextUtils.equals(SWITCH_AVTIVITY_INTENT, action)) {
					LogUtil.d(TAG, "start process for SWITCH_AVTIVITY_INTENT");

					// The new package goes to the process-state callback and, in PC mode, to the
					// running-process controller before any lock check.
					String newPkgName = intent.getStringExtra("newPkg");
                    mProcessStateCallback.setNewPkgName(newPkgName);
                    
					int uid = intent.getIntExtra("newUid",-1);
					if (CommonUtils.isPcMode(context)) {
						LogUtil.d(TAG,
								"switch_intent is pcmode newpkgName = "
										+ newPkgName);
						AppLockRunningProcessStateController.getInstance(mContext).setPackage(newPkgName);
					}
					IZuiSecurityService iZuiSecurityService = ZuiSecurityServiceHelper.getISecurityService();
					LogUtil.d(TAG, "activity switched to " + newPkgName + " UID: " + uid + " LastPackage: " + mLastPackage);
                    // With the lock disabled the new app is marked unlocked and the flag cleared,
                    // and the method returns before mLastPackage is updated.
                    if(!mLockEnable){
                    	LogUtil.d(TAG, "quit for applock disabled when receive activity switch");
                    	try {
                    		iZuiSecurityService.setLocked(false);
                    		iZuiSecurityService.setLastUnlockedApp(new ULockAppInfo(newPkgName, uid));
						} catch (RemoteException e) {
							e.printStackTrace();
						}
                        return;
                    }
					
					mCurrentLauncher = Utils.getDefaultLuancher(mContext);
	                if(!TextUtils.isEmpty(mCurrentLauncher)){
	                	mLuncherUID = Utils.getUidByPkgName(mContext,mCurrentLauncher);
	                }
					LogUtil.d(TAG, "refetch Launch package: " + mCurrentLauncher);
					Utils.updateActivitySwitch(newPkgName);
					
                    // A switch to com.android.settings sets mNeedUpdateLauncher, and the first
                    // switch to any other package afterwards looks up the default launcher once
                    // more.
                    if("com.android.settings".equals(newPkgName)){      
                        mNeedUpdateLauncher = true;                        
                    }else if(mNeedUpdateLauncher){
                        mNeedUpdateLauncher = false;
                        mCurrentLauncher = Utils.getDefaultLuancher(mContext);
        			    if(!TextUtils.isEmpty(mCurrentLauncher)){
        			    	mLuncherUID = Utils.getUidByPkgName(mContext,mCurrentLauncher);
        			    }
                    }
					try {
						LogUtil.d(TAG, "mCurrentLauncher: "
								+ mCurrentLauncher);
						// A switch to the launcher, matched by package or by uid, re-arms the lock
						// only if Utils.getTopPackage also reports the launcher on top.
						if(TextUtils.equals(newPkgName, mCurrentLauncher) || mLuncherUID == uid){
							
							String packageName = Utils.getTopPackage(mContext);
							LogUtil.d(TAG, "Current top package: " + packageName);
							if(packageName.equals(mCurrentLauncher)){
								iZuiSecurityService.setLocked(true);
								iZuiSecurityService.setLastUnlockedApp(null);
							}
						}
						
						// In PC mode a switch to com.android.systemui also re-arms the lock; the
						// last unlocked app is then read only to be logged.
						if(CommonUtils.isPcMode(context)){
							if("com.android.systemui".equals(newPkgName)){
								iZuiSecurityService.setLocked(true);
								iZuiSecurityService.setLastUnlockedApp(null);
								LogUtil.d(TAG, "systemui start activity for PcMode!");
							}
							
							ULockAppInfo pcModeInfo = null;
							try {
								pcModeInfo = iZuiSecurityService.getLastUnlockedApp();
								if(pcModeInfo != null){
									LogUtil.d(TAG, "last Unlocked App = " + 
											pcModeInfo.getPkgName() + 
											", mLastPackage=" + 
											mLastPackage);
								}else{
									LogUtil.d(TAG, "switch activity pcMode info == null");
								}
								
								
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}					
						
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					// mLastPackage is updated even when a RemoteException was caught above.
					mLastPackage = newPkgName;
					LogUtil.d(TAG, "Set mLastPackage = " + mLastPackage);
					LogUtil.d(TAG, "finish process for SWITCH_AVTIVITY_INTENT");
				}
		}
	}

	/**
	 * Holds the lock decision for one focused uid: NONE means nothing pending, WAITLOCK means the
	 * view was requested or shown for mFocusApp, UNLOCK means mFocusApp passed verification. Each
	 * accessor is synchronized, but a pair of calls such as getState then getFocusId is not
	 * atomic; setState is the one call that writes state and focus together.
	 */
	private static class AppLockStateMachine {
		public static final int STATE_NONE = 0;
		public static final int STATE_WAITLOCK = 1;
		public static final int STATE_UNLOCK = 2;

		private int mCurrentState = STATE_NONE;
		private int mFocusApp = -1;
		private int mTaskId = -1;
		private String mPackageName = null;

		/**
		 * Set by cancelWindow; while in WAITLOCK, a process start for a different uid with this
		 * set hides the view.
		 */
		private boolean userCancel = false;

		/**
		 * True when the start came from a srcProcess ending in FROMUTOUCH; showView then delays
		 * fingerprint listening by 1500 ms instead of starting it at once.
		 */
		private boolean isFingerSliderStart = false;

		public AppLockStateMachine(Context context) {

		}

		/**
		 * Snapshot used in mLinkedBQueue; it copies state, focus, task and package, but userCancel
		 * starts false and isFingerSliderStart keeps its default false.
		 */
		public AppLockStateMachine(AppLockStateMachine another) {
			this.mCurrentState = another.getState();
			this.mFocusApp = another.getFocusId();
			this.mTaskId = another.getTaskId();
			this.mPackageName = another.getPakcagName();
			this.userCancel = false;

		}

		public synchronized void setIsFingerSliderStart(boolean isStart) {
			isFingerSliderStart = isStart;
		}

		public synchronized boolean getIsFingerSliderStart() {
			return isFingerSliderStart;
		}

		public synchronized void setPackagename(String packageName) {
			mPackageName = packageName;

		}

		public synchronized void setUserCancel(boolean needLock) {
			userCancel = needLock;
		}

		public synchronized boolean getUserCancel() {
			return userCancel;
		}

		public synchronized String getPakcagName() {
			return mPackageName;
		}

		public synchronized void setState(int state, int focusApp) {
			mCurrentState = state;
			mFocusApp = focusApp;
		}

		public synchronized int getState() {
			return mCurrentState;
		}

		public synchronized int getFocusId() {
			return mFocusApp;
		}

		public synchronized void setTaskId(int taskId) {
			mTaskId = taskId;
		}

		public synchronized int getTaskId() {
			return mTaskId;
		}
	}

	/**
	 * Rebuilds mApp from DataManager while holding mInitApp, the same lock isGoLock takes before
	 * reading it; a null class name becomes the text "null" through StringBuffer.append.
	 */
	public void initApp() {
		synchronized (mInitApp) {
			List<AppInfo> info = DataManager.getInstance(mContext).getLockApp();
			mApp.clear();
			LogUtil.i(TAG, "initApp : info.size() : " + info.size());
			for (AppInfo app : info) {
				LogUtil.i(TAG,
						"initApp : getPakcageName : " + app.getPakcageName());
				LogUtil.i(TAG, "initApp : getName : " + app.getName());
				LogUtil.i(TAG,
						"initApp : getClassName : " + app.getClassName());
				LogUtil.i(TAG, "initApp : getUserId : " + app.getUserId());
				StringBuffer name = new StringBuffer().append(app.getName())
						.append(",").append(app.getClassName());
				mApp.put(app.getUserId() + ":" + app.getPakcageName(),
						name.toString());
			}
		}
	}

	/**
	 * Removes a task through the reflected appTaskRemove(int) and returns its Boolean; a missing
	 * method or failed call gives false.
	 */
	public boolean removeTask(int taskId) {
		boolean result = false;
		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
		}
		try {
			if (mappTaskRemoveCache == null) {
				mappTaskRemoveCache = mActivityManager.getClass()
						.getDeclaredMethod("appTaskRemove",
								new Class[] { int.class });
			}
			if (mappTaskRemoveCache != null) {
				result = (Boolean) mappTaskRemoveCache.invoke(mActivityManager,
						new Object[] { taskId });
			}

		} catch (NoSuchMethodException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}

		return result;
	}

	/**
	 * Calls the reflected isFullScreenActivity(int, String); the result defaults to true, so a
	 * missing method or failed call reports the activity as full screen.
	 */
	public boolean isFullScreenActivity(int stackId, String name) {
		boolean result = true;

		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
		}

		// 反射调用 ActivityManager#isFullScreenActivity
		try {
			if (mAppInRcentTaskCache == null) {
				mAppInRcentTaskCache = mActivityManager.getClass()
						.getDeclaredMethod("isFullScreenActivity",
								new Class[] { int.class, String.class });
			}
			if (mAppInRcentTaskCache != null) {
				result = (Boolean) mAppInRcentTaskCache.invoke(mActivityManager, new Object[] { stackId, name });
			}

		} catch (NoSuchMethodException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
		return result;
	}

	/**
	 * Runs on mHandler for MESSAGE_SHOW_VIEW; pkgName is either a package or "package:label".
	 * Under mLock it rebuilds, retargets and attaches the view, then either starts fingerprint
	 * listening or schedules a delayed start.
	 */
	public void showView(int uid, int taskId, String pkgName) {
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
		}
		LogUtil.i(TAG, "uid = " + uid + "   " + mStateMachine.getFocusId()
				+ "   state = " + mStateMachine.getState());

		synchronized (mLock) {
			// A missing view or a pending configuration change forces a new AppLockWindowViewImpl;
			// an attached old view is removed and reset first, so WindowManager does not keep a
			// view this class no longer references.
			if (mAppLockViewImpl == null || mResourceConfig) {
				LogUtil.d(TAG, "mResourceConfig ," + mResourceConfig
						+ (mAppLockViewImpl == null ? "null" : " not null"));
				if (mDisplay.get()) {
					try {
						mWindowManager.removeView(mAppLockViewImpl.getView());
					} catch (IllegalArgumentException e) {

					}
					mAppLockViewImpl.setDefaultValue();
					mDisplay.set(false);
					appLockDisplay(mContext, 0);
				}
				mResourceConfig = false;
				mAppLockViewImpl = new AppLockWindowViewImpl(mContext, pkgName,
						getAppLabel(pkgName), mILockScreenCallBackImpl, false, uid,
						taskId, mStateMachine.getIsFingerSliderStart());
			}
			// An existing view is retargeted only when both its uid and its task id differ from
			// the request; it gets the text before any colon, e.g. "com.example.gallery:Gallery"
			// gives "com.example.gallery".
			if (mAppLockViewImpl != null
					&& (mAppLockViewImpl.getUid() != uid && mAppLockViewImpl.getTaksId() != taskId)) {
				LogUtil.i(TAG, "UPDATEVIEW" + mResourceConfig);
				mAppLockViewImpl.updateView(uid, taskId, pkgName.split(":")[0],
						getAppLabel(pkgName),
						mStateMachine.getIsFingerSliderStart());
			}

			// getAndSet returns the old flag, so addView and app_lock_display 1 happen only on the
			// first show; a repeated show while attached only queues another delayed fingerprint
			// start for slider starts.
			if (!mDisplay.getAndSet(true)) {
				LogUtil.i(TAG, "ADDVIEW");
				mWindowManager.addView(mAppLockViewImpl.getView(),
						mAppLockViewImpl.getLayoutParams());
				appLockDisplay(mContext, 1);
				// For a slider start a snapshot is queued and MESSAGE_DELAY_START_FINGER posted
				// after 1500 ms; each message consumes one snapshot, so the queue and pending
				// messages stay paired.
				if (mStateMachine.getIsFingerSliderStart()) {
					mLinkedBQueue.add(new AppLockStateMachine(mStateMachine));
					// delayMsg
					mHandler.sendEmptyMessageDelayed(MESSAGE_DELAY_START_FINGER,
							1500);
				} else {
					mFingerprintHelper.startListening();
				}
			} else {
				if (mStateMachine.getIsFingerSliderStart()) {
					mLinkedBQueue.add(new AppLockStateMachine(mStateMachine));
					// delayMsg
					mHandler.sendEmptyMessageDelayed(MESSAGE_DELAY_START_FINGER,
							1500);
				}
			}
		}
	}

	/**
	 * Snapshots of mStateMachine, one per pending MESSAGE_DELAY_START_FINGER; cleared together
	 * with those messages in cleanFingerDelay.
	 */
	private LinkedBlockingQueue<AppLockStateMachine> mLinkedBQueue = new LinkedBlockingQueue<AppLockStateMachine>();
	/**
	 * Asks IStatusBarService.isTaskFullscreen through reflection; a negative task id, a missing
	 * method or any failure gives false.
	 */
	private boolean isTaskFullscreen(Context context, int taskId) {
		boolean isFullscreen = false;
		try {
			Class statusBarManagerClass = Class.forName("android.app.StatusBarManager");
			Method getServiceMethod = statusBarManagerClass.getDeclaredMethod("getService",
					Class[].class);
			getServiceMethod.setAccessible(true);
			Object statusBarService = getServiceMethod.invoke(context.getSystemService(Context.STATUS_BAR_SERVICE), new Object[] { null });
			Class iStatusBarServiceClass = Class.forName("com.android.internal.statusbar.IStatusBarService");
			if (taskId >= 0) {
				Method isTaskFullscreenMethod = iStatusBarServiceClass.getMethod("isTaskFullscreen", new Class[] { Integer.TYPE });
				isFullscreen = ((Boolean) isTaskFullscreenMethod.invoke(statusBarService, new Object[] { Integer.valueOf(taskId) })).booleanValue();
				LogUtil.d("WMS", "[in isTaskFullscreen] uid " + taskId + " isTaskFullscreen? " + isFullscreen);
			}
		} catch (NoSuchMethodException noSuchMethodException) {
			/* NO-OP */
		} catch (Exception exception) {
			LogUtil.e("WMS", exception.toString());
		}
		return isFullscreen;
	}

	/**
	 * Messages and queue are cleared together so no delayed fingerprint start can fire after the
	 * view is hidden.
	 */
	public void cleanFingerDelay() {
		mHandler.removeMessages(MESSAGE_DELAY_START_FINGER);
		mLinkedBQueue.clear();
	}

	/**
	 * Detaches and resets the view only if attached; STATE_UNLOCK is kept so isGoLock still passes
	 * the verified uid, while WAITLOCK returns to NONE with no focus. Pending delayed starts are
	 * dropped and fingerprint listening stops.
	 */
	public void hideView(int uid) {
		synchronized (mLock) {
			if (mDisplay.get()) {
				LogUtil.i(TAG, "hideView" + "   uid = " + uid + "   "
						+ mStateMachine.getFocusId() + "   state = "
						+ mStateMachine.getState());
				try {
					mWindowManager.removeView(mAppLockViewImpl.getView());
				} catch (IllegalArgumentException e) {

				}
				mAppLockViewImpl.setDefaultValue();
				mDisplay.set(false);
				appLockDisplay(mContext, 0);
				if (mStateMachine.getState() != AppLockStateMachine.STATE_UNLOCK) {
					mStateMachine.setState(AppLockStateMachine.STATE_NONE, -1);
				}
				cleanFingerDelay();
				mFingerprintHelper.stopListening();
			}
		}
	}

	/**
	 * For "package:label" the second colon-separated field is returned, e.g.
	 * "com.example.gallery:Gallery" gives "Gallery". Otherwise, when isLocalChange is true, the
	 * label comes from mOtherApp or is loaded from PackageManager and cached there; an unknown
	 * package gives "".
	 */
	public String getAppLabel(String pkgName) {
		String appLabel = "";
		if (pkgName.contains(":")) {
			String userlabel = pkgName.split(":")[1];
			return userlabel;
		}
		if (!isLocalChange) {
			String name = "";
			synchronized (mLock) {
				String value = mApp.get(pkgName);
				int index = value.indexOf(",");
				name = value.split(",")[0];
				LogUtil.i(TAG, "getAppLabel cache default : " + name);
				appLabel = name;
			}

		} else {
			if (mOtherApp.get(pkgName) != null) {
				LogUtil.i(TAG, "getAppLabel cache other");
				return mOtherApp.get(pkgName);
			} else {
				if (mPackageManager == null) {
					mPackageManager = mContext.getPackageManager();
				}
				try {
					ApplicationInfo info = mPackageManager
							.getApplicationInfo(pkgName, 0);
					if (info != null) {
						CharSequence name;
						name = info.loadLabel(mPackageManager);
						if (name != null) {
							mOtherApp.put(pkgName, name.toString());
							return name.toString();
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
				}
			}
		}
		return appLabel;
	}

	/**
	 * Returns true only when the package is in mApp under the uid's user prefix, the state machine
	 * is not already waiting or unlocked for this uid, the keyguard is not showing and the screen
	 * is interactive. A uid starting with "90" keys by its first three digits, any other by "0":
	 * uid 10085 gives "0:pkg", uid 9010085 gives "901:pkg".
	 */
	public boolean isGoLock(String target, int uid, String targetClass) {
		LogUtil.w(TAG, "isGoLock");
		LogUtil.i(TAG, target + "  0");
		DataManager mDataManager = DataManager.getInstance(mContext);
		String mappstr = null;
		synchronized (mInitApp) {
			if (mApp.isEmpty()) {
				LogUtil.w(TAG, "is empty");
				initApp();
			}
			// The gallery lookup uses the same user prefix as other apps. The activity GalleryActivity uses
			// the key "com.syteza.cameragallery2". The stored value is "name,className", and a class
			// stored as null reads as the text "null", which means any class matches.
			if (target.equals("com.syteza.cameragallery")) {
				if (targetClass
						.equals("com.syteza.cameragallery.gallery.app.GalleryActivity")) {
					target = target + "2";
				}
				LogUtil.w(TAG, "onProcessStarted : pn " + target);
				String galleryUid = String.valueOf(uid);
				// Same key scheme for the gallery; false when no entry exists, or when the stored
				// class is set and differs from targetClass.
				mappstr = mApp.get((galleryUid.startsWith("90") ? galleryUid.substring(0, 3) : "0") + ":" + target);
				if (mappstr == null) {
					return false;
				}
				LogUtil.w(TAG, "onProcessStarted : mappstr " + mappstr);
				String label = mappstr.split(",")[0];
				String cn = mappstr.split(",")[1];
				LogUtil.w(TAG, "onProcessStarted : label " + label);
				LogUtil.w(TAG, "onProcessStarted : className " + cn);
				LogUtil.w(TAG, "onProcessStarted : targetClass " + targetClass);
				if (cn != null && !cn.equals("null") && !cn.equals(targetClass)) {
					LogUtil.w(TAG, "cn != null && !cn.equals(targetClass) ");
					return false;
				}
			}else {
				// A few package and class pairs are never locked, and two packages are looked up
				// under the package name they are stored as in the lock table.
				if(target.equals("com.syteza.mms")
						&&targetClass.equals("com.fancymaker.mms.garbagesms.AntiSpamActivity")){
					return false;
					
				}
				if(target.equals("com.syteza.zhealthy")&&(targetClass.equals("com.syteza.zhealthy.SportsBaseActivity")||targetClass.equals("com.syteza.zhealthy.FeatureBaseActivity"))
						){
					return false;
				}
				if(target.equals("com.tencent.qqmusic")&&targetClass.equals("com.tencent.qqmusic.activity.ShortCut")
						){
					return false;
				}
				if (target.equals("com.aspire.mmui")) {
					target = "com.aspire.mm";
				}
				String uidStr = String.valueOf(uid);
				String uidTrue = "0";
				if (uidStr.startsWith("90")) {
					LogUtil.d(TAG, "uidStr" + uidStr);
					uidTrue = uidStr.substring(0, 3);
				}
				if (TextUtils.equals(target, "com.syteza.weather")) {
					target = "activeicon.weather.zui.com.weather";
				}
				String entry = uidTrue + ":" + target;
				if (!mApp.containsKey(entry)) {
					LogUtil.d(TAG, "mApp " + mApp + "\nentry" + entry);
					return false;
				}
			}
		}
		// A start for the uid already waiting keeps the current view: the pending hide is
		// cancelled and false prevents a second show.
		if (mStateMachine.getState() == AppLockStateMachine.STATE_WAITLOCK
				&& mStateMachine.getFocusId() == uid) {
			LogUtil.i(TAG, target + "  1");
			mHandler.removeMessages(MESSAGE_HIDE_VIEW);
			return false;
		}
		// A start for the uid already verified passes without a lock.
		if (mStateMachine.getState() == AppLockStateMachine.STATE_UNLOCK
				&& uid == mStateMachine.getFocusId()) {
			LogUtil.i(TAG, target + "  2");
			return false;
		}
		if (mKeyguardManager == null) {
			mKeyguardManager = (KeyguardManager) mContext
					.getSystemService(Context.KEYGUARD_SERVICE);
		}

		// Nothing is locked while the keyguard is showing or the screen is off; onProcessStarted
		// saves keyguard-time starts for replay.
		if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
			LogUtil.i(TAG, target + "  3");
			return false;
		}
		if (mPowerManager == null) {
			mPowerManager = (PowerManager) mContext
					.getSystemService(Context.POWER_SERVICE);
		}
		if (!mPowerManager.isInteractive()) {
			LogUtil.i(TAG, target + "  4");
			return false;
		}
		return true;
	}

	/**
	 * Receives calls made on the dynamic proxy for the hidden ProcessStateListener; only
	 * onProcessStarted is acted on.
	 */
	private class ProxyProcessStateListener implements InvocationHandler {

		/**
		 * Only starts with a negative srcUid and a positive targetUid are processed, and only
		 * while the lock is enabled and fingerprints are enrolled; the lock activity itself and
		 * the split-screen activity are skipped. srcProcess carries the task id as its second
		 * colon-separated field, and a FROMUTOUCH suffix marks a slider start.
		 */
		void onProcessStarted(int srcUid, String srcProcess, final int targetUid, String srcPackage, String action, String targetClass) {
			LogUtil.d("APPLOCK", "onProcessStarted");
			String targetPackage, target;
			int taskId;
			targetPackage = srcPackage;
			
            if (TextUtils.equals(targetClass, "com.syteza.safecenter.applock.ui.AppLockAuthenticateActivity")) {
            	return;
            }
			if (srcUid >= 0) {
				return;
			}
			
			if( srcPackage.equals("com.android.systemui") && targetClass.equals("com.android.systemui.recents.SplitScreenActivity")){
				LogUtil.i(TAG, "split screen return");
				return;
			}
			
			LogUtil.i(TAG, "srcUid = " + srcUid);
			LogUtil.i(TAG, "mLockEnable " + mLockEnable);
			if (!mLockEnable) {
				LogUtil.w(TAG, "mLockEnable = " + mLockEnable);
				return;
			}

			if (!hasEnrolledFingerprints()) {
				LogUtil.w(TAG, "hasEnrolledFingerprints");
				return;
			}
			LogUtil.i(TAG, "START CHECK");

			if (targetUid > 0) {
				// srcProcess 形如 "xxx:taskId"
				String[] taskStr = srcProcess.split(":");
				taskId = Integer.valueOf(taskStr[1]);

				// target is the first package of targetUid, with a few providers mapped to the
				// contacts package, and becomes the state machine's package; targetPackage starts
				// as srcPackage with three suffixed process names mapped to their base package,
				// and drives isGoLock and the view.
				String targetPk = getPackagesForUid(targetUid);
				if ("com.syteza.contacts".equals(srcPackage)
						|| "com.android.calllogbackup".equals(targetPk))
					target = "com.syteza.contacts";
				else if (targetPk.equals("com.android.providers.userdictionary")) {
					target = "com.syteza.contacts";
				} else {
					target = targetPk;

				}
				if ("com.tencent.mobileqq:qzone".equals(srcPackage)) {
					targetPackage = "com.tencent.mobileqq";
				}

				if ("com.tencent.mm:tools".equals(targetPackage)) {
					targetPackage = "com.tencent.mm";
				}
				if ("com.sina.weibo.image".equals(targetPackage)) {
					targetPackage = "com.sina.weibo";
				}
				// Details of the latest start, kept in public fields.
				mCurrentTaskId = taskId;
				mTargetUid = targetUid;
				mTargetProcess = targetPackage;
				LogUtil.i(TAG, "target = " + targetUid + " srcProcess = "
						+ srcProcess + " targetProcess = " + targetPackage
						+ "    taskId = " + taskId + "   mPrevTaskId = "
						+ mPrevTaskId + "   targetClass = " + targetClass
						+ "    action = " + action + "   "
						+ System.currentTimeMillis());

				boolean isFingerSliderStart = srcProcess.endsWith("FROMUTOUCH");
				LogUtil.i(TAG, "isFingerSliderStart = " + isFingerSliderStart);
				LogUtil.i(TAG, "mNeedLock = " + mNeedLock);

				// A start landing in the home task with no call re-arms mNeedLock, unless
				// mNeedLock is already false and isWethatRedPacket() is true, or the start is the
				// systemui XRecentsActivity; in those cases mNeedLock keeps its value.
				if (isHomeTask(taskId) && !isRingCall()) {
					if ((mNeedLock || !isWethatRedPacket())
							&& !(targetPackage.equals("com.android.systemui") && targetClass
									.equals("com.android.systemui.recents.XRecentsActivity"))) {
						LogUtil.d("APPLOCK", "is ring call " );
						mNeedLock = true;
					} else {
						LogUtil.d("APPLOCK", "offhoke");
					}
				}
				LogUtil.i(TAG, "isHomeTask : " + isHomeTask(taskId)
						+ " , mNeedLock : " + mNeedLock);
				oldTargetPackage = targetPackage;
				boolean result = isGoLock(targetPackage, targetUid, targetClass);
				LogUtil.i(TAG, "isGoLock : " + result);
				// Even with isGoLock true, an excluded activity class or a cleared mNeedLock shows
				// nothing; a start in the same task as the previous one is also dropped unless the
				// state machine is back at NONE.
				if (result) {
					if (excludePkgn.contains(targetClass)) {
						return;
					}
					if (!mNeedLock) {
						return;
					}
					mDialogTaskid = -1;
					if (mPrevTaskId != taskId) {
						mPrevTaskId = taskId;
					} else {
						if (mStateMachine.getState() != AppLockStateMachine.STATE_NONE) {
							return;
						}
					}
					// 待启动
					oldFocusId = mStateMachine.getFocusId();
					LogUtil.i(TAG, "onProcessStarted=0     uid = " + targetUid
							+ "  FocusId = " + oldFocusId + "   state = "
							+ mStateMachine.getState());
					// WAITLOCK is recorded with uid, task, package, a cleared user cancel and the
					// slider flag before the show message is posted, so a following start for the
					// same uid sees WAITLOCK in isGoLock and posts no second show.
					mStateMachine.setState(AppLockStateMachine.STATE_WAITLOCK,
							targetUid);
					mStateMachine.setTaskId(taskId);
					mStateMachine.setPackagename(target);
					mStateMachine.setUserCancel(false);
					mStateMachine.setIsFingerSliderStart(isFingerSliderStart);

					// Removing a pending hide keeps a hide queued for the previous app from
					// removing the view about to be shown.
					mHandler.removeMessages(MESSAGE_HIDE_VIEW);

					Message msg = mHandler.obtainMessage(MESSAGE_SHOW_VIEW);
					msg.arg1 = targetUid;
					msg.arg2 = taskId;
					// msg.obj is "package:label" for four activity classes and one package, where
					// the label comes from a string resource, and the bare package otherwise;
					// showView and getAppLabel split it on the colon.
					if ("com.android.newcontact.vl.activity.DialpadShutcut"
							.equals(targetClass)
							|| "com.android.newcontact.vl.activity.XPeopleActivity"
									.equals(targetClass)) {
						msg.obj = target
								+ ":"
								+ mContext.getResources().getString(
										R.string.applock_spec_pkgname_name);
					} else if ("com.syteza.cameragallery.gallery.app.GalleryActivity"
							.equals(targetClass)) {
						msg.obj = target
								+ ":"
								+ mContext.getResources().getString(
										R.string.applock_gallery_name);
					} else if ("com.tencent.mm.plugin.mall.ui.MallIndexUI"
							.equals(targetClass)) {
						msg.obj = target
								+ ":"
								+ mContext.getResources().getString(
										R.string.applock_weixin_name);
					} else if (TextUtils
							.equals(targetPackage, "com.syteza.weather")) {

						LogUtil.d(TAG, "pkgName" + target);

						msg.obj = target
								+ ":"
								+ mContext.getResources().getString(
										R.string.applock_weather_name);
					} else {
						msg.obj = "com.aspire.mmui".equals(targetPackage) ? "com.aspire.mm"
								: targetPackage;
					}
					mHandler.sendMessage(msg);
				} else {
					// Not locked: while the keyguard shows, the start is saved for replay and an
					// attached view is hidden after 100 ms; otherwise the state machine is updated
					// below.
					LogUtil.i(TAG, "onProcessStarted=1     uid = " + targetUid
							+ "   " + mStateMachine.getFocusId()
							+ "   state = " + mStateMachine.getState());
					if (mKeyguardManager == null) {
						mKeyguardManager = (KeyguardManager) mContext
								.getSystemService(Context.KEYGUARD_SERVICE);
					}
					if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
						// 锁屏时保存本次参数，供 replay 使用
						LogUtil.i(TAG, "IS KEYGUARD SAVE DATA");
						local_srcUid = srcUid;
						local_srcProcess = srcProcess;
						local_targetUid = targetUid;
						local_targetProcess = targetPackage;
						local_action = action;
						local_targetClass = targetClass;
						if (mDisplay.get()) {
							mStateMachine.setUserCancel(false);
							Message msg = mHandler
									.obtainMessage(MESSAGE_HIDE_VIEW);
							msg.arg1 = mStateMachine.getFocusId();
							mHandler.sendMessageDelayed(msg, 100);
						}
						return;
					}
					// NONE or UNLOCK with another uid resets to NONE, so an unlock lasts only
					// while starts stay with the verified uid. In WAITLOCK another uid hides the
					// view when a call is active, the start is in the home task, the user
					// cancelled or it is a slider start: after 700 ms for settings fap classes,
					// 500 ms for slider starts, else 300 ms; the same uid only updates the task
					// id.
					switch (mStateMachine.getState()) {
					case AppLockStateMachine.STATE_NONE:
					case AppLockStateMachine.STATE_UNLOCK:
						if (mStateMachine.getFocusId() != targetUid) {
							mStateMachine
									.setState(AppLockStateMachine.STATE_NONE,
											-1);
						}
						break;
					case AppLockStateMachine.STATE_WAITLOCK:
						if (mStateMachine.getFocusId() != targetUid) {
							if (isRingCall()
									|| (isHomeTask(taskId))
									|| mStateMachine.getUserCancel()
									|| isFingerSliderStart) {
								mStateMachine.setUserCancel(false);
								Message msg = mHandler
										.obtainMessage(MESSAGE_HIDE_VIEW);
								msg.arg1 = mStateMachine.getFocusId();
								if (targetClass
										.contains("com.android.settings.fap")) {
									mHandler.sendMessageDelayed(msg, 700);
								} else {
									if (isFingerSliderStart) {
										mHandler.sendMessageDelayed(msg, 500);
									} else {
										mHandler.sendMessageDelayed(msg, 300);
									}
								}
							}
						} else {
							LogUtil.i(TAG, "onProcessStarted=1  set TaskId = "
									+ taskId);
							mStateMachine.setTaskId(taskId);
						}
						break;
					}
					// Both paths record the task as mPrevTaskId, so the next start is compared
					// against this one.
					mDialogTaskid = -1;
					mPrevTaskId = taskId;
				}
			}
		}

		/**
		 * Unboxes the six arguments in listener order (srcUid, srcProcess, targetUid, srcPackage,
		 * action, targetClass); every other method and every exception yield null, so nothing is
		 * thrown back to the caller.
		 */
		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			try {
				if (args != null
						&& (method.getName().equals("onProcessStarted"))) {
					onProcessStarted((Integer) args[0], (String) args[1],
							(Integer) args[2], (String) args[3],
							(String) args[4], (String) args[5]);
				} else {
					return null;
				}
			} catch (Exception e) {
			}
			return null;
		}

		/**
		 * Re-runs the start saved behind the keyguard once, then clears it; saved starts always
		 * have a negative srcUid, so 0 means nothing is saved.
		 */
		public void replay() {
			LogUtil.d(TAG, "replay local_srcUid" + local_srcUid);
			if (local_srcUid != 0) {
				LogUtil.d(TAG, "replay");
				onProcessStarted(local_srcUid, local_srcProcess,
						local_targetUid, local_targetProcess, local_action,
						local_targetClass);
			}
			local_srcUid = 0;
		}

		int local_srcUid;
		String local_srcProcess;
		int local_targetUid;
		String local_targetProcess;
		String local_action;
		String local_targetClass;
	}

	/**
	 * Finds registerProcessStateListener on the ActivityManager class by name, ignoring case, and
	 * passes it mProxyProcessStateListenerProxy; any failure is only logged.
	 */
	public void register() {
		try {
			LogUtil.d(TAG, "in  register  1111");
			String MethodName = "";
			if (mActivityManager == null) {
				mActivityManager = (ActivityManager) mContext
						.getSystemService(Context.ACTIVITY_SERVICE);
			}
			Class<?> acityClass = mActivityManager.getClass();
			for (Method m : acityClass.getDeclaredMethods()) {
				MethodName = m.getName();
				if (MethodName.equalsIgnoreCase("registerProcessStateListener")) {
					m.invoke(mActivityManager, mProxyProcessStateListenerProxy);
					break;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			LogUtil.d(TAG, "in  register  2222");
		}
	}

	/**
	 * Only the first nested class named ProcessStateListener, ignoring case, is proxied, and the
	 * same handler instance is reused across calls.
	 */
	public void initProcessStateListener() {
		try {
			LogUtil.d(TAG, "in  initProcessStateListener  1111");
			if (mActivityManager == null) {
				mActivityManager = (ActivityManager) mContext
						.getSystemService(Context.ACTIVITY_SERVICE);
			}
			Class<?> acityClass = mActivityManager.getClass();
			for (Class<?> c : acityClass.getDeclaredClasses()) {
				if (c.getSimpleName().equalsIgnoreCase("ProcessStateListener")) {
					if (mProxyProcessStateListener == null) {
						mProxyProcessStateListener = new ProxyProcessStateListener();
					}
					InvocationHandler handle = mProxyProcessStateListener;
					Class[] classes = new Class[1];
					classes[0] = c;
					// The listener type is hidden, so it is found by simple name and implemented
					// with a dynamic proxy. This must run before register(), which passes the
					// proxy to registerProcessStateListener.
					mProxyProcessStateListenerProxy = Proxy
							.newProxyInstance(c.getClassLoader(), classes,
									handle);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d(TAG, "in  initProcessStateListener  exc");
		}
	}

	/**
	 * Position of the first home task among up to 10 running tasks, most recent first, or -1 when
	 * none is found; 0 means the launcher is on top, 1 that it lies right under the front task.
	 */
	public int getLauncherTaskPos() {
		int pos = 0;
		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
		}
		List<ActivityManager.RunningTaskInfo> taskInfoList = mActivityManager
				.getRunningTasks(10);
		if (taskInfoList != null) {
			for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
				if (isHomeTask(taskInfo.id)) {
					return pos;
				}
				pos++;
			}
		}
		return -1;
	}

	/**
	 * Uid of the package owning the top activity of the front task; -1 when the package cannot be
	 * resolved.
	 */
	public int topTaskUid() {
		int uid = -1;

		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
		}

		List<ActivityManager.RunningTaskInfo> tasks = mActivityManager.getRunningTasks(10);
		String topTask = null;
		if (tasks != null) {
			topTask = tasks.get(0).topActivity.getPackageName();
		}
		if (topTask != null) {
			PackageManager pm = mContext.getPackageManager();
			try {
				ApplicationInfo info = pm.getApplicationInfo(topTask,
						PackageManager.GET_ACTIVITIES);
				if (info != null) {
					uid = info.uid;
					return uid;
				}
			} catch (Exception e) {
			}

		}
		return uid;

	}

	/**
	 * Class name of the top activity in the front task, or null when no task list is returned; the
	 * loop stops after the first entry.
	 */
	public String getTopActivityClass() {
		String topName = null;
		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
		}
		List<ActivityManager.RunningTaskInfo> tasks = mActivityManager.getRunningTasks(1);
		if (tasks != null) {
			Iterator<ActivityManager.RunningTaskInfo> iterator = tasks.iterator();
			int index = 0;
			while (iterator.hasNext()) {
				ActivityManager.RunningTaskInfo task = iterator.next();
				LogUtil.i(TAG, "index = " + index + "  name =  "
						+ task.baseActivity.getPackageName());
				index++;
				if (index == 1) {
					topName = task.topActivity.getClassName();
					break;
				}
			}
		}
		return topName;
	}

	/**
	 * Id of the front task, or -1 when the list is null or empty.
	 */
	public int getTopTaskId() {
		int id = -1;
		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
		}
		List<ActivityManager.RunningTaskInfo> tasks = mActivityManager.getRunningTasks(1);
		if (tasks != null && tasks.size() > 0) {
			id = tasks.get(0).id;
		}
		return id;
	}

	/**
	 * Moves a task back through the reflected appTaskMoveBack(int); -1 is ignored and failures are
	 * silent.
	 */
	public void moveTaskToBack(int taskId) {
		if (taskId == -1) {
			return;
		}
		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
		}

		try {
			if (mMoveTaskBackMethod == null) {
				mMoveTaskBackMethod = mActivityManager.getClass()
						.getDeclaredMethod("appTaskMoveBack",
								new Class[] { int.class });
			}
			if (mMoveTaskBackMethod != null) {
				mMoveTaskBackMethod.invoke(mActivityManager,
						new Object[] { taskId });
			}
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	}

	private Method isInHomeTask = null;

	/**
	 * Asks the reflected isInHomeStack(int); ids of 0 or below and any reflection failure give
	 * false.
	 */
	public boolean isHomeTask(int taskId) {
		if (taskId <= 0) {
			return false;
		}
		boolean result = false;
		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
		}
		try {
			if (isInHomeTask == null) {
				isInHomeTask = mActivityManager.getClass()
						.getDeclaredMethod("isInHomeStack",
								new Class[] { int.class });
			}
			if (isInHomeTask != null) {
				result = (Boolean) isInHomeTask.invoke(mActivityManager,
						new Object[] { taskId });
			}
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
		return result;
	}

	public boolean isInLauncher() {
		return isHomeTask(getTopTaskId());
	}

	/**
	 * Brings the task to front with the home stack behind it, only when the launcher is currently
	 * on top and taskId is not negative.
	 */
	public void MoveTaskToTop(int taskId) {
		LogUtil.i(TAG, "MoveTaskToTop  =" + taskId);
		if (taskId >= 0) {
			if (isInLauncher()) {
				if (mActivityManager == null) {
					mActivityManager = (ActivityManager) mContext
							.getSystemService(Context.ACTIVITY_SERVICE);
				}
				mActivityManager
						.moveTaskToFront(taskId, ActivityManager.MOVE_TASK_WITH_HOME);
			}
		}
	}

	/**
	 * Reads a System setting; only the value 1 gives true, and a missing setting reads as 0.
	 */
	public boolean isWethatRedPacket() {
		return Settings.System.getInt(mContext.getContentResolver(),
				"WETCHAT_RED_PACKET", 0) == 1;
	}

	/**
	 * A positive answer is cached until a broadcast clears it, while a negative one is queried
	 * again on each call; with no FingerprintManager the last stored hasEnrolled, false at first,
	 * is returned.
	 */
	public boolean hasEnrolledFingerprints() {
		if (hasEnrolledCache) {
			LogUtil.i(TAG, "hasEnrolledFingerprints  has cache");
			return hasEnrolled;
		}
		if (mFM == null) {

			mFM = (FingerprintManager) mContext
					.getSystemService(Context.FINGERPRINT_SERVICE);
		}

		if (mFM != null) {
			hasEnrolled = mFM.hasEnrolledFingerprints();
			if (hasEnrolled) {
				hasEnrolledCache = true;
			}
			LogUtil.i(TAG, "hasEnrolledFingerprints  not cache");
		}
		return hasEnrolled;
	}

	/**
	 * First package sharing the uid; when the uid has no packages or the lookup throws, "" is
	 * returned so callers calling equals on it do not fail.
	 */
	public String getPackagesForUid(int uid) {
		String pk = "";
		if (mPackageManager == null) {
			mPackageManager = mContext.getPackageManager();
		}
		try {
			return mPackageManager.getPackagesForUid(uid)[0];
		}catch (Exception e) {
			mPackageManager = mContext.getPackageManager();
		}
		return pk;
	}

	/**
	 * Fingerprint callbacks only post to mHandler, so view changes run on the Handler's thread in
	 * order with show and hide messages.
	 */
	@Override
	public void onAuthenticated() {
		mHandler.sendEmptyMessage(MESSAGE_AUTH_OK);
	}

	@Override
	public void onError() {
		mHandler.sendEmptyMessage(MESSAGE_AUTH_ERROR);
	}

	@Override
	public void onAuthError(int errMsgId, CharSequence helpString) {
		// The error code travels in arg1 and the help text in obj for MESSAGE_AUTH_END_ERROR.
		Message msg = mHandler.obtainMessage(MESSAGE_AUTH_END_ERROR);
		msg.arg1 = errMsgId;
		msg.obj = helpString.toString();
		mHandler.sendMessage(msg);
	}

	/**
	 * Static, so one observer is shared by all instances; registerUtouchObserver registers it only
	 * while the field is null.
	 */
	private static UTouchContentObserver mUTouchContentObserver;

	public static void registerUtouchObserver(Context mContext) {
		LogUtil.i(TAG, "registerUtouchObserver");

		if (mUTouchContentObserver == null) {
			LogUtil.i(TAG, "registerAppLockEnbled");

			mUTouchContentObserver = new UTouchContentObserver(mContext
					.getApplicationContext(), null);
			Uri uri = Settings.Secure.getUriFor("navigation_mode");
			LogUtil.i(TAG, "registerUtouchObserver getUri : " + uri);

			mContext.getContentResolver().registerContentObserver(uri, false,
					mUTouchContentObserver);
		}
	}

	public static void unRegisterUtouchObserver(Context mContext) {

		if (mUTouchContentObserver != null) {
			LogUtil.i(TAG, "unRegisterUtouchObserver");
			mContext.getContentResolver().unregisterContentObserver(
					mUTouchContentObserver);
		}
	}

	/**
	 * Static holders shared by all instances; the enable observer is nulled on unregister so a
	 * later register creates and registers a new one.
	 */
	private static AppLockProcessStateCallback mProcessStateCallback;
	private static AppLockSwitchContentObserver appLockSwitchContentObserver;

	/**
	 * Registers one observer on Secure app_lock_enabled using the application context; repeated
	 * calls do nothing while it exists.
	 */
	public static void registerAppLockEnbled(Context mContext) {
		LogUtil.i(TAG, "registerAppLockEnbled");
		if (appLockSwitchContentObserver == null) {
			LogUtil.i(TAG, "registerAppLockEnbled");

			appLockSwitchContentObserver = new AppLockSwitchContentObserver(
					mContext.getApplicationContext(), null);
			Uri uri = Settings.Secure.getUriFor("app_lock_enabled");
			LogUtil.i(TAG, "registerAppLockEnbled getUri : " + uri);

			mContext.getContentResolver().registerContentObserver(uri, false,
					appLockSwitchContentObserver);
		}
	}

	public static void unRegisterAppLockEnbled(Context mContext) {

		if (appLockSwitchContentObserver != null) {
			LogUtil.i(TAG, "unRegisterAppLockEnbled");
			mContext.getContentResolver().unregisterContentObserver(
					appLockSwitchContentObserver);
			appLockSwitchContentObserver = null;
		}
	}

	/**
	 * On each change of Secure navigation_mode it logs the new value and calls
	 * Utils.blockAppLockUI; with a null handler onChange is delivered on a binder thread.
	 */
	static class UTouchContentObserver extends ContentObserver {

		private Context mContext;
		private Handler handler;

		public UTouchContentObserver(Context context, Handler handler) {
			super(handler);
			mContext = context;
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			LogUtil.d(TAG, "AppLockSwitchContentObserver enter onChange");
			super.onChange(selfChange);
			try {
				int value = Settings.Secure.getInt(mContext.getContentResolver(), "navigation_mode", 0);
				LogUtil.d(TAG, "navigation_mode value : " + value);
				Utils.blockAppLockUI();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	static class AppLockSwitchContentObserver extends ContentObserver {

		private Context mContext;
		private Handler handler;

		public AppLockSwitchContentObserver(Context context, Handler handler) {
			super(handler);
			mContext = context;
			this.handler = handler;
		}

		/**
		 * Copies the setting into the static mLockEnable on every change, so the flag follows the
		 * setting without waiting for the EnableFBLock broadcast.
		 */
		@Override
		public void onChange(boolean selfChange) {
			LogUtil.i(TAG, "AppLockSwitchContentObserver enter onChange");
			super.onChange(selfChange);
			try {
				int value = Settings.Secure.getInt(
						mContext.getContentResolver(), "app_lock_enabled", 0);
				mLockEnable = (value == 1);
				LogUtil.i(TAG, "AppLockSwitchContentObserver value : " + value);
				LogUtil.i(TAG, "AppLockSwitchContentObserver mLockEnable : "
						+ mLockEnable);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Only logs package events with the user id; the availability callbacks do nothing.
	 */
	class MyAppListener extends LauncherApps.Callback {

		@Override
		public void onPackageRemoved(String packageName, UserHandle user) {
			LogUtil.d(TAG, "Package Removed: " + packageName + " "
					+ user.getIdentifier());
		}

		@Override
		public void onPackageAdded(String packageName, UserHandle user) {
			LogUtil.d(TAG, "Package Added: " + packageName + " "
					+ user.getIdentifier());
		}

		@Override
		public void onPackageChanged(String packageName, UserHandle user) {
			LogUtil.d(TAG, "Package Changed: " + packageName + " "
					+ user.getIdentifier());
		}

		@Override
		public void onPackagesAvailable(String[] packageNames, UserHandle user,
				boolean replacing) {
		}

		@Override
		public void onPackagesUnavailable(String[] packageNames,
				UserHandle user, boolean replacing) {
		}
	}

	/**
	 * Written by onProcessStarted with the latest target process and uid.
	 */
	public String mTargetProcess;
	public int mTaskId;
	public int mTargetUid;

	/**
	 * Default launcher package and uid; mNeedUpdateLauncher requests one extra lookup after
	 * leaving settings.
	 */
	private String mCurrentLauncher;
	private int mLuncherUID;
	private boolean mNeedUpdateLauncher = false;

	/**
	 * Callbacks from the lock view: a cancel decides where the user goes, and a successful
	 * verification schedules the hide and marks the uid unlocked.
	 */
	class ILockScreenCallBackImpl implements ILockScreenCallBack {

		/**
		 * Acts only while the view is attached. When the launcher lies right under the front task,
		 * taskId is 1 and a different uid had focus before, the first cancel is swallowed and the
		 * second goes through; the cancel is then recorded, and where the user lands depends on
		 * stopListening's result and on what is now on top.
		 */
		@Override
		public void cancelWindow(int uid, int taskId) {
			if (mDisplay.get()) {
				int backLauncher = getLauncherTaskPos();
				LogUtil.i(TAG, "cancelWindow  tack pos = " + backLauncher);
				LogUtil.i(TAG, "cancelWindow  oldFocusId = " + oldFocusId
						+ " , backCount = " + backCount);
				if (backLauncher == 1 && taskId == 1 && oldFocusId != -1
						&& oldFocusId != uid) {
					if (backCount < 1) {
						backCount++;
						return;
					}
				}
				
				mStateMachine.setUserCancel(true);
				backCount = 0;
				// If stopListening returns false, the view is removed here only when the launcher
				// is already on top, and the user is sent home in either case.
				if (!mFingerprintHelper.stopListening()) {

					if (backLauncher == 0) {
						try {
							mWindowManager.removeView(mAppLockViewImpl
									.getView());
						} catch (IllegalArgumentException e) {

						}
						mAppLockViewImpl.setDefaultValue();
						mDisplay.set(false);
						appLockDisplay(mContext, 0);
						mStateMachine
								.setState(AppLockStateMachine.STATE_NONE, -1);
					}
					Utils.goHome(mContext);
					return;
				} else {
					// With the launcher right under the front task, going home is enough;
					// otherwise the locked task is removed and the new top decides: no top uid or
					// the same uid goes home, a special or unreadable class goes home, and any
					// other app only has the view hidden.
					if (backLauncher == 1) {
						Utils.goHome(mContext);
						return;
					}
					boolean res = removeTask(taskId);
					int topUid = topTaskUid();
					LogUtil.i(TAG, "cancelWindow   res = " + res + " , uid = "
							+ uid + "   ,topUid = " + topUid);
					if (topUid == -1) {
						Utils.goHome(mContext);
					} else if (topUid != uid) {
						String name = getTopActivityClass();
						LogUtil.i(TAG, "cancel name = " + name);
						if (name == null) {
							Utils.goHome(mContext);
						} else {
							if (mSpecClass.contains(name)) {
								Utils.goHome(mContext);
							} else {
								
								// For a uid starting with 90 the first three digits are dropped:
								// 9010085 gives "0085", i.e. 85; when that equals topUid the user
								// goes home, otherwise the view is hidden.
								String uidStr = String.valueOf(uid);
								// 以 "90" 开头的是应用分身的 uid
								if (uidStr.startsWith("90")) {
									String uidTrue = uidStr.substring(3);
									LogUtil.i(TAG, "APP Avatar uidTrue = " + uidTrue);
									if (Integer.valueOf(uidTrue) == topUid) {
										Utils.goHome(mContext);
									} else {
										Message msg = mHandler
												.obtainMessage(MESSAGE_SPEC_HIDE_VIEW);
										msg.arg1 = uid;
										mHandler.sendMessage(msg);
									}
								} else {
									Message msg = mHandler
											.obtainMessage(MESSAGE_SPEC_HIDE_VIEW);
									msg.arg1 = uid;
									mHandler.sendMessage(msg);
								}
								

							}
						}
					} else {
						Utils.goHome(mContext);
					}
				}
			}
		}

		@Override
		public void VerifyThrough(int uid) {
			// Hides after 300 ms, marks this uid UNLOCK so isGoLock passes it meanwhile, and
			// clears mNeedLock so later starts stay unlocked until a home-task start re-arms it.
			LogUtil.i(TAG, "VerifyThrough");
			Message msg = mHandler.obtainMessage(MESSAGE_HIDE_VIEW);
			msg.arg1 = uid;
			mHandler.sendMessageDelayed(msg, 300);
			mStateMachine.setState(AppLockStateMachine.STATE_UNLOCK, uid);
			backCount = 0;
			mNeedLock = false;

		}

		@Override
		public void onAttachedToWindow() {

		}
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the service; every view and fingerprint change goes through it in posting order.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			AppLockStateMachine tempMachine = null;
			switch (msg.what) {
			case MESSAGE_SHOW_VIEW:
				LogUtil.i(TAG, "MESSAGE_SHOW_VIEW");
				showView(msg.arg1, msg.arg2, String.valueOf(msg.obj));
				break;
			case MESSAGE_HIDE_VIEW: 
				LogUtil.i(TAG, "MESSAGE_HIDE_VIEW");
				hideView(msg.arg1);
				break;
			case MESSAGE_SPEC_HIDE_VIEW:
				LogUtil.i(TAG, "MESSAGE_SPEC_HIDE_VIEW");
				LogUtil.i(TAG, "MESSAGE_SPEC_HIDE_VIEW  ===1"
						+ mLock + mStateMachine.getFocusId() + " , msg.arg1"
						+ msg.arg1);
				
				// Unlike hideView, this resets the state to NONE even after an unlock and leaves
				// fingerprint listening and delayed starts as they are.
				if (mDisplay.get()) {
					try {
						mWindowManager.removeView(mAppLockViewImpl.getView());
					} catch (IllegalArgumentException e) {

					}
					mAppLockViewImpl.setDefaultValue();
					mDisplay.set(false);

					mStateMachine.setState(AppLockStateMachine.STATE_NONE, -1);
					appLockDisplay(mContext, 0);
				}
				break;
			case MESSAGE_AUTH_OK:
				if(mDisplay.get()) {
					mAppLockViewImpl.AuthOk();
				}
				break;
			case MESSAGE_AUTH_ERROR:
				if(mDisplay.get()) {
					mAppLockViewImpl.displayAuthPrompt(0, null, false);
				}
				break;
			// A final authentication error shows the error text, drops pending delayed starts and
			// stops listening, so the sensor stays off until the next show.
			case MESSAGE_AUTH_END_ERROR:
				if(mDisplay.get()) {
					mAppLockViewImpl.displayAuthPrompt(msg.arg1, (String)msg.obj, true);
					cleanFingerDelay();
					mFingerprintHelper.stopListening();
				}
				break;
			case MESSAGE_DELAY_START_FINGER:

				// Checking isEmpty first keeps take from blocking this thread once
				// cleanFingerDelay has emptied the queue; the snapshot is only logged, and
				// listening restarts only if the view is still attached.
				if (mLinkedBQueue.isEmpty()) {
					break;
				}
				try {
					tempMachine = mLinkedBQueue.take();
					LogUtil.i(
							TAG,
							"MESSAGE_DELAY_START_FINGER "
									+ tempMachine.getFocusId()
									+ mStateMachine.getFocusId());
				} catch (InterruptedException e) {
				}
				LogUtil.i(TAG, "temp = " + tempMachine.getFocusId());
				LogUtil.i(TAG, "mStateMachine = "
						+ mStateMachine.getFocusId());
				if (mDisplay.get()) {
					mAppLockViewImpl.updateDelayPrompt();
					mFingerprintHelper.startListening();
				}
				break;

			default:
				break;
			}
		}

	};

	public int parseIntent(Intent intent) {

		return -1;
	}
	
	/**
	 * For a removed or changed user with id above 0 that user's locked apps are deleted; user 0
	 * and a missing extra, read as -1, are ignored.
	 */
	class UserInfoChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int userInfo = intent.getIntExtra(Intent.EXTRA_USER_HANDLE, -1);
            LogUtil.d(TAG, "Action: " + intent.getAction() + " userid: " + userInfo);
            if (userInfo > 0) {
				Utils.removeLockAppByUserId(mContext, userInfo);
			}
        }
        
    }

}
