/*
 * Sets up the app differently in each of its processes. At start it checks whether the current
 * process name equals the package name, which the code calls the service process. That process
 * starts scanners and receivers, and a background task then starts MainService and
 * ApplicationInitService. Any other process binds to MainService instead and keeps the returned
 * binder in a static field, which callers read through getMainServiceBinder. Static fields also
 * expose the application instance and its context, and showProtocolDialog shows the first-use
 * consent dialog over a given activity.
 */
package com.lenovo.safecenter;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.window.embedding.SplitController;

import com.lenovo.fmsafe.cleanmanager.activity.FmCleanMainActivity;
import com.lenovo.performance.autorun.activitys.AutoRunMainActivity;
import com.lenovo.performancecenter.performance.MemoryAccelerationActivity;
import com.lenovo.safecenter.MainTab.ZendeRenMainActivity;
import com.lenovo.safecenter.Model.TransactionController;
import com.lenovo.safecenter.antivirus.utils.DynamicRegister;
import com.lenovo.safecenter.main.ui.activity.PrivacyPolicyActivity;
import com.lenovo.safecenter.services.ApplicationInitService;
import com.lenovo.safecenter.services.HealthScanner;
import com.lenovo.safecenter.services.IMainService;
import com.lenovo.safecenter.services.MainService;
import com.lenovo.safecenter.utils.DefaultPreferenceUtils;
import com.lenovo.safecenter.utils.MainConst;
import com.lenovo.safecenter.utils.ReflectUtils;
import com.lenovo.safecenter.utils.Untils;
import com.lenovo.safecenter.utils.external.MainUIExternal;
import com.lenovo.safepay.utils.BroadcastRegister;
import com.lenovo.xuipermissionmanager.PermissionOpSynchronizer;
import com.zenderen.utils.OpRecorder.OpRecordUtil;
import com.zenderen.utils.debug.StrictModeHelper;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;
import com.syteza.safecenter.ActivityCollector;
import com.syteza.safecenter.R;
import com.syteza.safecenter.lesafedatasdk.UpdaterInterface;
import com.syteza.utils.ZuiBlur;

import java.util.LinkedList;
import java.util.List;

import zui.app.MessageDialog;

public class SafeCenterApplication extends Application {
	private static final String TAG = "SafeCenterApplication";
	/**
	 * Set in onCreate; until then getAppContext returns null.
	 */
	private static Application app;
	public static BitmapDrawable bdDst;
	private static SafeCenterApplication mSafeCenterApplication;
	/**
	 * Written by MainServiceConnection and read by the synchronized getter; it is null until the
	 * bind completes and again after a disconnect.
	 */
	private static IMainService mIMainService;
	private TransactionController mTransactionController;
	/**
	 * Worked out once in onCreate. The init task and getMainServiceBinder both branch on it, so it
	 * must be set before either of them runs.
	 */
	public static boolean isServiceProcess = false;
	/**
	 * These flags live only in memory, so a process restart resets them to false and true.
	 */
	private static boolean isClickDskMgr = false;
	private static boolean isAutoCleanJunk = true;

	public static boolean isClickDskMgr() {
		LogUtil.i("ReflectClass", "isClickDskMgr = " + isClickDskMgr);
		return isClickDskMgr;
	}

	public static void setClickDskMgr(boolean is) {
		LogUtil.i("ReflectClass", "setClickDskMgr = " + is);
		isClickDskMgr = is;
	}

	public static boolean isAutoCleanJunk() {
		Log.d("hu0hu", "application isAutoCleanJunk =" + isAutoCleanJunk);
		return isAutoCleanJunk;
	}

	public static void setAutoCleanJunk(boolean isAutoCleanJunk) {
		SafeCenterApplication.isAutoCleanJunk = isAutoCleanJunk;
	}

	/**
	 * 连接MainService
	 */
	private final MainServiceConnection mMainSc = new MainServiceConnection();

	/**
	 * The null check means the receiver is registered at most once for each application instance.
	 */
	private void registerIntentReceivers() {
		// 监听壁纸改变
		if (mWallpaperReceiver == null) {
			mWallpaperReceiver = new WallpaperIntentReceiver(this);
			IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
			registerReceiver(mWallpaperReceiver, filter);
		}
	}

	@Override
	public void onCreate() {
		// Called before super.onCreate so the strict-mode policy covers the whole of startup.
		StrictModeHelper.enableStrictModeIfNeeded();
		super.onCreate();
		// Screens and providers build ComponentNames from it, also before initTask has run.
		MainConst.PACKAGE_NAME = getPackageName();

		try {
			mSafeCenterApplication = this;
			// Must run before the branches below, the init task and the bind, because each of them
			// reads this flag.
			isServiceProcess = isServiceProcess();
			if(isServiceProcess){
				ReflectUtils.ReflectInitSmartAccelerate(getApplicationContext());
                HealthScanner.getInstance(getApplicationContext()).start();
                ReflectUtils.ReflectInitRootRisk(getApplicationContext());
				PermissionOpSynchronizer.registReceiver(this);
				DynamicRegister.registReceiver(this);
				BroadcastRegister.registReceiver(this);
            }else if(ActivityUtil.isPadDevice()) {
                SplitController.initialize(this, R.xml.split_configuration);
            }

			app =this;
			// app is assigned first because doInBackground calls DefaultPreferenceUtils.get(app)
			// on the worker thread.
			new initTask().execute();

			if (!isServiceProcess) {
				Intent intent = new Intent(this, MainService.class);
				intent.setPackage(getPackageName());
				// BIND_AUTO_CREATE starts MainService if it is not running. The binder arrives
				// later in onServiceConnected, so getMainServiceBinder can still return null right
				// after this call.
				bindService(intent, mMainSc, Context.BIND_AUTO_CREATE);
				registerIntentReceivers();
			}
		}catch (Exception e){
			LogUtil.e(TAG, e.getMessage(), e);
		}

		LogUtil.w(TAG, "new version onCreate");

		LogUtil.i(TAG, "onCreate");
		//初始化一键退出的集合类
		ActivityCollector.getInstance().initCollector(this);

		//shielf linden PC Safe Icon
		if(Build.MODEL.equals("TB360ZU")){
			try{
				LogUtil.w(TAG,"Linden disable launcher Icon & Widget");
				PackageManager packageManager =  this.getPackageManager();
				ComponentName componentName;
				String PC_SAFE_ICON_LAUNCHER="com.syteza.safecenter.ui.MainNavigationActivity";
				String PC_SAFE_ICON_WIDGET="com.syteza.safecenter.SafecenterWidget";
				String PC_RESOURCE_1="com.lenovo.xuipermissionmanager.BlackFunctionSettingActivity";
				String PC_RESOURCE_2="com.lenovo.privacyspace.activity.VerificationActivity";
				String PC_RESOURCE_3="com.lenovo.privacyboard.activity.PrivacyBoardActivity";
				String PC_RESOURCE_4="com.lenovo.xuipermissionmanager.service.BlackblockTileService";

				String componentNameArr[] = {PC_SAFE_ICON_LAUNCHER,PC_SAFE_ICON_WIDGET,PC_RESOURCE_1,PC_RESOURCE_2,PC_RESOURCE_3,PC_RESOURCE_4};
				for (String componentNameStr: componentNameArr) {
					componentName =new ComponentName("com.syteza.safecenter",componentNameStr);
					LogUtil.d(TAG, "Will setComponentEnabledSetting componentName = " + componentName);
					// DONT_KILL_APP stops the package manager from killing this running process
					// when a component's state changes.
					packageManager.setComponentEnabledSetting(componentName,
							PackageManager.COMPONENT_ENABLED_STATE_DISABLED,  PackageManager.DONT_KILL_APP);
				}
			}catch (Exception e){
				e.printStackTrace();
				LogUtil.d(TAG, "onCreate exception.message = " +  e.getMessage());
			}
		}
	}

	/**
	 * Darkens the wallpaper and passes it to MainUIExternal. If the bitmap width differs from the
	 * screen width, it keeps only the middle half. Example: sW=2160 and a screen of 1080 crop x
	 * from 540 with width 1080. The result goes to MainUIExternal, not to the static bdDst field,
	 * which the local variable hides.
	 */
	private void  changeBackground(Context ctx){
		if(Build.MODEL.contains("ZUK")){
			WallpaperManager wm = WallpaperManager.getInstance(ctx);
			BitmapDrawable bdSrc = (BitmapDrawable)wm.getDrawable();
			BitmapDrawable bdDst = ZuiBlur.generateBlackMaskDrawable(ctx, bdSrc);

			Bitmap bmpSrc = bdDst.getBitmap();
			int sW = bmpSrc.getWidth();
			int dW = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
			LogUtil.d(TAG, "bdSrc.width = " + bdSrc.getBitmap().getWidth() + " bdDst.width = " + sW + " screenWidth = " + dW);
			if(sW != dW){
				bdDst = new BitmapDrawable(Bitmap.createBitmap(
						bmpSrc,
						sW / 4,
						0,
						sW * 2 / 4,
						bmpSrc.getHeight()));
			}
			MainUIExternal.setBackgroudDrawable(bdDst);
		}
	}

	/**
	 * 获取MainService Binder
	 */
	public static synchronized IMainService getMainServiceBinder() {
		IMainService iMainService = null;
		if (!isServiceProcess) {
			iMainService = mIMainService;
		}
		return iMainService;
	};

	class MainServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d("hu0hu", "SafeCenterApplication MainServiceConnection connected");
			// asInterface turns the raw IBinder into an IMainService, a local object or a
			// cross-process proxy.
			mIMainService = IMainService.Stub.asInterface(service);

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "SafeCenterApplication MainServiceConnection disconnected");

			mIMainService = null;
		}

	}

	/**
	 * Finds this process by its pid in the running-process list. The process counts as the service
	 * process only if its name equals the package name exactly. A suffixed name such as "pkg:ui",
	 * a null list or no match all give false.
	 */
	private boolean isServiceProcess() {
		boolean isServiceProcess = false;
		int pid = android.os.Process.myPid();
		String packageName = getPackageName();
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> listInfo = am.getRunningAppProcesses();

		if (listInfo == null) {
			return false;
		}

		for (ActivityManager.RunningAppProcessInfo appProcessInfo : listInfo) {
			// The contains test keeps only this app's processes. The equals test below then
			// separates the main process from processes with suffixed names.
			if (appProcessInfo.pid == pid && appProcessInfo.processName.contains(packageName)) {
				if (packageName.equals(appProcessInfo.processName)) {
					isServiceProcess = true;
					LogUtil.d(TAG, "isServiceProcess, in service process");
				} else {

					LogUtil.d(TAG, "isServiceProcess, in ui process");
				}

				break;
			}
		}

		return isServiceProcess;

	}

	/**
	 * Returns the cached flag without checking again, so it is false before onCreate has run.
	 */
	public static boolean judgeServiceProcess() {
		return isServiceProcess;

	}

	public static Context getAppContext() {
		return app != null ? app.getApplicationContext() : null;
	}

	public static SafeCenterApplication getSafeCenterApplication() {
		return mSafeCenterApplication;
	}

	public MainServiceConnection getMainServiceConnection() {
		return mMainSc;
	}

	// 监听壁纸变化
	private WallpaperIntentReceiver mWallpaperReceiver;

	/**
	 * On each wallpaper-changed broadcast it only logs the event.
	 */
	class WallpaperIntentReceiver extends BroadcastReceiver {

		private Application application;

		public WallpaperIntentReceiver(Application application) {
			this.application = application;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.v(TAG, "change wall paper");
		}

	}

	/**
	 * Runs the heavier module setup off the main thread. It reads the isServiceProcess value fixed
	 * in onCreate to choose the setup for each process.
	 */
	class initTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			Context context = getApplicationContext();
			MainConst.PACKAGE_NAME = SafeCenterApplication.this.getPackageName();
			ReflectUtils.ReflectAccelerateInit(context, isServiceProcess);
			// 初始化在线升级 data sdk
			UpdaterInterface.init(context);
			if (!isServiceProcess) {
				// The flag is set before the record is saved, so the welcome entry is written once
				// per install.
				if (!DefaultPreferenceUtils.get(app).getIsRecordWelCome()) {
					DefaultPreferenceUtils.get(app).setIsRecordWelCome(true);
					OpRecordUtil.saveOpRecord(getApplicationContext(), OpRecordUtil.MODULEID_MAIN,
							getApplicationContext().getString(R.string.welcome_to_use_safecenter));
				}
			} else {
				SharedPreferences sp = getSharedPreferences("virusversionconfig", Context.MODE_PRIVATE);
				// A first start on API 26 or higher marks the permission remap as done, so a fresh
				// install never runs it. "hasInitialized" is not set in this method.
				if(!sp.getBoolean("hasInitialized",false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					//首次记录未执行Vms权限remap
					DefaultPreferenceUtils.get(context).setIsPermissionRemap(true);
				}

				// Once "hasInitialized" is true and the remap flag is still false, the remap runs
				// once and the flag is set. This case occurs on an already-initialized install
				// that has never been remapped.
				if(sp.getBoolean("hasInitialized",false)) {
					if(!DefaultPreferenceUtils.get(context).getIsPermissionRemap()) {
						ReflectUtils.ReflectPermissionReMapForO(context);
						DefaultPreferenceUtils.get(context).setIsPermissionRemap(true);
					}
				}
			}
			Untils.initNacWhiteList(context);
			//init app lock
			ReflectUtils.ReflectAppLockInit(context, isServiceProcess);
			ReflectUtils.ReflectDataSdkInit(context, isServiceProcess);
			ReflectUtils.ReflectAntiSpamInit(context, isServiceProcess);
            ReflectUtils.ReflectAntivirusInit(context, isServiceProcess);
      		// Only the service process starts MainService and the APP_INIT action of
      		// ApplicationInitService. Both are started after the antivirus and other init calls
      		// above.
      		if (isServiceProcess) {
				Intent intent = new Intent();

				intent.setPackage(context.getPackageName());

				intent.setClass(context, MainService.class);

				SafeCenterApplication.this.startService(intent);

				Intent intent3 = new Intent();
				intent3.setClass(context, ApplicationInitService.class);
				intent3.setAction("com.lenovo.safecenter.intent.action.APP_INIT");
				SafeCenterApplication.this.startService(intent3);
			}
			// These init calls run after the services are started, and they run in both processes.
			ReflectUtils.ReflectDiskCleanInit(context, isServiceProcess);
			ReflectUtils.ReflectPolicyInit(context, isServiceProcess);
			ReflectUtils.ReflectPowerInit(context, isServiceProcess);

			return null;
		}
	}

	/**
	 * Records the first time the dialog path runs, with 0 meaning not yet stored, and writes and
	 * reads it back for logging. It shows the consent dialog only while the show-protocol
	 * preference is true. Any exception is printed and no dialog appears.
	 */
	public void showProtocolDialog(final Activity activity){
		try {
			DefaultPreferenceUtils.get(activity);
			long lZendeRenCTA_BeginTime =  DefaultPreferenceUtils.getZendeRenCTA_BeginTime(activity, 0L);
			LogUtil.d(TAG, "lZendeRenCTA_BeginTime = " + lZendeRenCTA_BeginTime );
			if (lZendeRenCTA_BeginTime == 0L) {
				LogUtil.d(TAG, "lZendeRenCTA_BeginTime = " + lZendeRenCTA_BeginTime );
				DefaultPreferenceUtils.get(activity);
				DefaultPreferenceUtils.setZendeRenCTA_BeginTime(activity,
						System.currentTimeMillis());
				DefaultPreferenceUtils.get(activity);
				lZendeRenCTA_BeginTime =  DefaultPreferenceUtils.getZendeRenCTA_BeginTime(activity, 0L);
				LogUtil.d(TAG, "lZendeRenCTA_BeginTime = " + lZendeRenCTA_BeginTime );
			}
			// Agreeing clears this preference, so the dialog stops appearing after consent.
			if (DefaultPreferenceUtils.get(activity).getIsShowUserProtocol()) {
				MessageDialog.Builder builder = new MessageDialog.Builder(activity)
						.setMessageDialogType(3)
						.setTitle(R.string.mainui_cta_word1)
						.addGroup(R.string.manui_permission_window_per_title,
								0)
						.addPairedItem2Group(0,
								getString(R.string.manui_permission_window_per_name),
								getString(R.string.manui_permission_window_per_desc),
								getDrawable(R.drawable.ic_vector_wifi))
						.setDescription(getString(R.string.manui_permission_window_desc),
								new CharSequence[]{getString(R.string.manui_privacy_policy),
										"\u300a" + getString(R.string.manui_privacy_policy) + "\u300b"},
								new MessageDialog.OnDescriptionClickableTextListener(){
									@Override
									public void onClickableTextClicked(View widget, CharSequence textItem, CharSequence mKey) {
										// startActivity here is the Application's own method, not
										// the activity's, which is why FLAG_ACTIVITY_NEW_TASK is
										// needed.
										Intent intent = new Intent(activity, PrivacyPolicyActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 配置 Activity 以任务栈的形式启动
										startActivity(intent);
									}
								})
						.setPositiveButton(R.string.manui_permission_window_agree,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {
											DefaultPreferenceUtils.get(activity).setUserIsCheckNextNotPrompt(true);
											// The choice is mirrored into Settings.System next to
											// the preferences. A failure here is caught, so the
											// two preference writes around it can end up out of
											// step.
											Settings.System.putInt(activity.getContentResolver(), "UserIsCheckNextNotPrompt", 1);
											Settings.System.putInt(activity.getContentResolver(), "IsShowUserProtocol", 0);
											DefaultPreferenceUtils.get(activity).setIsShowUserProtocol(false);
										} catch (Exception localException) {
											LogUtil.w(TAG, localException.getMessage(), localException);
										}

									}
								})
						.setNegativeButton(R.string.mainui_cta_refuse,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Refusing closes the calling activity and leaves the
										// preference set, so the dialog shows again next time.
										activity.finish();
									}
								});
				// The SMS permission row is added to group 0 only on devices that are not
				// Wi-Fi-only tablets.
				if (!ActivityUtil.isPadWithWifi()) {
					builder.addPairedItem2Group(0,
							getString(R.string.manui_permission_window_sms_name),
							getString(R.string.manui_permission_window_sms_desc),
							getDrawable(R.drawable.ic_vector_sms));
				}
				MessageDialog dialog =builder.create();
				// Skips showing when the activity is already finishing, because a dialog cannot
				// attach to a dying window.
				if(!activity.isFinishing()) {
					dialog.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lifecycle callbacks that keep the live activities in creation order. When the main screen
	 * opens, it finishes tracked activities whose local class name holds one of the three module
	 * prefixes. When one of three module screens is the first activity tracked, it shows the
	 * consent dialog over it.
	 */
	private class MonitorAppActiviesStatus implements ActivityLifecycleCallbacks {

		public LinkedList<Activity> activities = new LinkedList<Activity>();

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			if (activities == null)
				activities = new LinkedList<Activity>();
			String className = activity.getClass().getName();
			if(android.text.TextUtils.equals(className, ZendeRenMainActivity.class.getName())){
				LogUtil.d(TAG, "MonitorAppActiviesStatus open safecenter");
				// finish safe middle page
				for (Activity act : activities) {
					String activityName = act.getLocalClassName();
					if ((activityName.contains("com.lenovo.performance")
							|| activityName.contains("com.lenovo.performancecenter")
							|| activityName.contains("com.lenovo.fmsafe.cleanmanager")) && !act.isDestroyed()) {
						LogUtil.d(TAG, "MonitorAppActiviesStatus finish activity name = " + activityName);
						act.finish();
					}
				}

			} else if(activities.size() == 0 && ( android.text.TextUtils.equals(className, FmCleanMainActivity.class.getName())
					|| android.text.TextUtils.equals(className, MemoryAccelerationActivity.class.getName())
					|| android.text.TextUtils.equals(className, AutoRunMainActivity.class.getName()))){
				mSafeCenterApplication.showProtocolDialog(activity);
			}
			// The activity is added after the checks, so the size test and the loop above see only
			// activities created earlier.
			activities.add(activity);
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			// Removing on destroy keeps finished activities out of the next scan.
			activities.remove(activity);
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}
	}

	/**
	 * Created lazily on first request. Synchronizing on this instance means concurrent callers all
	 * get the same controller.
	 */
	public synchronized TransactionController getTransactionControllerOrCreate() {
		if (mTransactionController == null) {
			mTransactionController = new TransactionController(this, null);
		}
		return mTransactionController;
	}





}
