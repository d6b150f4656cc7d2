/*
 * Static facade through which the rest of the app reads virus-scan results and acts on them. The
 * read methods check two one-key-deal flags in the "virusversionconfig" scan config. Only when
 * neither flag is set do they re-verify stored results, and then they read counts or entries from
 * the AntiVirusDBManager singleton. dealVirus removes each stored threat: APK files are deleted
 * and dropped from the database, while installed packages are uninstalled in the main user and in
 * user 999, with a delayed timer that falls back to the system uninstall screen. init starts the
 * TMSDK engine, gated by getCtaEnable, and in the main process registers screen and connectivity
 * receivers.
 */
package com.lenovo.safecenter.antivirus.external;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;

import com.lenovo.safecenter.antivirus.autoscan.ScreenBroadcastReceiver;
import com.lenovo.safecenter.antivirus.db.AntiVirusDBManager;
import com.lenovo.safecenter.antivirus.external.tmsInit.TMSSecureService;
import com.lenovo.safecenter.antivirus.support.InitService;
import com.lenovo.safecenter.antivirus.tmsdbupdate.UpdateTMSVDBReceiver;
import com.lenovo.safecenter.antivirus.utils.ResourceUtils;
import com.lenovo.safecenter.antivirus.utils.VirusUtils;
import com.lenovo.safepay.utils.PackageManagerZSpace;
import com.zenderen.utils.OpRecorder.OpRecordUtil;
import com.zenderen.utils.PackageManager.PackageManagerUtil;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.mode.ResultEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import tmsdk.common.ITMSApplicaionConfig;
import tmsdk.common.TMSDKContext;

public class AntiVirusInterface  {
	private final static String TAG = "AntiVirusInterface";

	/**
	 * Private constructor: every member is static, so the class is never instantiated.
	 */
	private AntiVirusInterface(){}
	
	/**
	 * Returns the number of stored virus entries, which include both installed apps and APK file
	 * paths. When no one-key deal is in progress, it first initialises the scanner and re-verifies
	 * stored results so the count reflects the device. While a deal runs, the database is read as
	 * it stands.
	 */
	public static int getVirusCount(Context context){
		boolean oneKeyDealMainUi=VirusUtils.GetScanConfig("oneKeyDealMainUi", false, "virusversionconfig",context);
		boolean oneKeyDealOneVirusMainUi=VirusUtils.GetScanConfig("oneKeyDealOneVirusMainUi", false, "virusversionconfig",context);
		if(!oneKeyDealMainUi&&!oneKeyDealOneVirusMainUi){
			LogUtil.i(TAG, "getVirusCount");
			VirusUtils.initVirusScanner(context);
			VirusUtils.verifyIsVirusExist(context);
		}
		return AntiVirusDBManager.getDBManger(context).getVirusAppsInfo().size();
	}
	
	/**
	 * Unlike getVirusCount, this skips initVirusScanner and counts through
	 * getVirusApkInstalledCount rather than taking the size of a list.
	 */
	public static int getVirusAppCount(Context context){
		boolean oneKeyDealMainUi=VirusUtils.GetScanConfig("oneKeyDealMainUi", false, "virusversionconfig",context);
		boolean oneKeyDealOneVirusMainUi=VirusUtils.GetScanConfig("oneKeyDealOneVirusMainUi", false, "virusversionconfig",context);
		if(!oneKeyDealMainUi&&!oneKeyDealOneVirusMainUi){
			VirusUtils.verifyIsVirusExist(context);
		}
		return AntiVirusDBManager.getDBManger(context).getVirusApkInstalledCount();
	}
	
	/**
	 * Uses the same flag gate as the other getters and counts the entries returned by
	 * getVirusApksInfo.
	 */
	public static int getVirusApkCount(Context context){
		boolean oneKeyDealMainUi=VirusUtils.GetScanConfig("oneKeyDealMainUi", false, "virusversionconfig",context);
		boolean oneKeyDealOneVirusMainUi=VirusUtils.GetScanConfig("oneKeyDealOneVirusMainUi", false, "virusversionconfig",context);
		if(!oneKeyDealMainUi&&!oneKeyDealOneVirusMainUi){
			VirusUtils.verifyIsVirusExist(context);
		}
		return AntiVirusDBManager.getDBManger(context).getVirusApksInfo().size();
	}
	
	/**
	 * Returns the stored entries themselves, after the same conditional re-verification.
	 */
	public static List<ResultEntity> getVirusApp(Context context){
		boolean oneKeyDealMainUi=VirusUtils.GetScanConfig("oneKeyDealMainUi", false, "virusversionconfig",context);
		boolean oneKeyDealOneVirusMainUi=VirusUtils.GetScanConfig("oneKeyDealOneVirusMainUi", false, "virusversionconfig",context);
		if(!oneKeyDealMainUi&&!oneKeyDealOneVirusMainUi){
			VirusUtils.verifyIsVirusExist(context);
		}
		return AntiVirusDBManager.getDBManger(context).getVirusAppsInfo();
	}
	
	/**
	 * Builds display lines from stored entries without re-verifying them. With exactly one entry
	 * it yields three lines: the name (app label or APK file name), the virus name and the
	 * introduction. With any other count it yields one name line per entry, and with zero entries
	 * an empty list.
	 */
	public static List<String> getVirusContent(Context context){
		List<ResultEntity> lists=AntiVirusDBManager.getDBManger(context).getVirusAppsInfo();
		int size=lists.size();
		List<String> retLists=new ArrayList<String>();
		if(size==1){
			for(ResultEntity re:lists){
				String discription=re.discription;
				// A description longer than five characters, whose localized prefix string occurs
				// at index 1, loses its first five characters before display.
				if(discription!=null&&discription.length()>5){
					if(discription.startsWith(context.getString(ResourceUtils.getStringId(context, "antivirus_disp_2")), 1)){
						discription=discription.substring(5, discription.length());
					}
				}
				String appName=VirusUtils.getAppName(re.packageName, context);
				// An entry is shown as an app when its packageName does not end in ".apk" and
				// getAppName returns a label; otherwise packageName is treated as a file path.
				if(!(re.packageName.toLowerCase().endsWith(".apk"))&&appName!=""){
					retLists.add(context.getString(ResourceUtils.getStringId(context, "antivirusvirus_appname"))+" "+appName);
					retLists.add(String.format(context.getString(ResourceUtils.getStringId(context, "antivirusvirusname"), re.name)));
					// The introduction string is concatenated with the description first, and the
					// result is passed to String.format with context as its only argument.
					retLists.add(String.format(context.getString(ResourceUtils.getStringId(context, "antivirusvirus_introduction"))+discription,context));
				}else{
					// Keeps only the text after the last '/', so "/sdcard/Download/game.apk"
					// becomes "game.apk"; a name without '/' is kept whole.
					String[] virusnames=(String.valueOf(re.packageName)).split("/");
					retLists.add(context.getString(ResourceUtils.getStringId(context, "antivirusvirus_apkname"))+" "
							+virusnames[virusnames.length-1]);
					retLists.add(String.format(context.getString(ResourceUtils.getStringId(context, "antivirusvirusname"), re.name)));
					retLists.add(String.format(context.getString(ResourceUtils.getStringId(context, "antivirusvirus_introduction"))+discription,context));
				}
			}
		}else{
			for(ResultEntity re:lists){
				String appName=VirusUtils.getAppName(re.packageName, context);
				if(!(re.packageName.toLowerCase().endsWith(".apk"))&&appName!=""){
					// In the multi-entry form no space is placed between the label and the name,
					// unlike the single-entry form.
					retLists.add(context.getString(ResourceUtils.getStringId(context, "antivirusvirus_appname"))+appName);
				}else{
					String[] virusnames2=(String.valueOf(re.packageName)).split("/");
					retLists.add(context.getString(ResourceUtils.getStringId(context, "antivirusvirus_apkname"))+virusnames2[virusnames2.length-1]);
				}
			}
		}
		return retLists;
	}
	
	/**
	 * Removes every stored threat and sets the one-key-deal flags that the getters check. It
	 * re-verifies first, then sets the flag matching the count (one entry, or several with the
	 * count saved). With no entries it clears the single-entry flag, broadcasts
	 * ANTIVIRUS_DEAL_COMPLETED to all users and returns.
	 */
	public static void dealVirus(Context context){
		VirusUtils.verifyIsVirusExist(context);
		AntiVirusDBManager dbManager = AntiVirusDBManager.getDBManger(context);
		List<ResultEntity> lists = dbManager.getVirusAppsInfo();
		List<String> list_apppkgname = new ArrayList<String>();
		List<String> list_apppkgname999 = new ArrayList<String>();
		int size=lists.size();
		if(size==1){
			VirusUtils.UpdateScanConfig("oneKeyDealOneVirusMainUi", true, "virusversionconfig", context);
		}else if(size>1){
			VirusUtils.UpdateScanConfig("oneKeyDealMainUi", true, "virusversionconfig", context);
		    // The count is stored as a string; for example, 3 entries save "3".
		    VirusUtils.UpdateScanConfig("oneKeyDealMainuiVirusCount", size+"", "virusversionconfig", context);
		}else if(size==0){
			VirusUtils.UpdateScanConfig("oneKeyDealOneVirusMainUi", false,"virusversionconfig", context);
			context.sendBroadcastAsUser(new Intent("com.lenovo.safecenter.intent.action.ANTIVIRUS_DEAL_COMPLETED"), UserHandle.ALL);
			if(VirusUtils.GetScanConfig("oneKeyDealMainUi", false, "virusversionconfig",context)&&size>1){
				OpRecordUtil
				.saveOpRecord(
						context,
						OpRecordUtil.MODULEID_VIRUS,
						String.format(
								context.getString(ResourceUtils.getStringId(context, "virus_danger_onekey_dealed")),
								size));
				VirusUtils.UpdateScanConfig("oneKeyDealMainUi", false,"virusversionconfig", context);
				VirusUtils.UpdateScanConfig("oneKeyDealMainuiVirusCount", 0+"", "virusversionconfig", context);
			}
			return;
		}
		// Each entry whose packageName names an existing file is handled as an APK file; any other
		// entry is handled as an installed package.
		for(ResultEntity re:lists){
			File f = new File(re.packageName);
			if (f.exists()) {
				LogUtil.i(TAG, " f.exists()  entity.packageName="+re.packageName);
				f.delete();
				// After the delete, the install record is set to 0 and a media scan of the path is
				// broadcast so media indexes drop the removed file.
				dbManager.updateAppInstallRecord(re.packageName, 0);
				context.sendBroadcastAsUser(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.fromFile(new File(re.packageName))), UserHandle.ALL);
				if(size==1){
					String[] virusnames=(String.valueOf(re.packageName)).split("/");
					String apkshow=virusnames[virusnames.length-1];
					// Shortens the file name for the operation record, and only when this is the
					// sole entry. A name whose default-charset byte length exceeds its char count
					// is cut to 5 chars plus "...", and an ASCII-only name to 10 chars plus "...".
					// For example, "freegameinstaller.apk" (21 chars) becomes "freegamein...".
					if((virusnames[virusnames.length-1].getBytes()).length > virusnames[virusnames.length-1].length()
							&& virusnames[virusnames.length-1].length() > 5){
						virusnames[virusnames.length-1] = virusnames[virusnames.length-1].substring(0, 5) + "...";
					}else if((virusnames[virusnames.length-1].getBytes()).length == virusnames[virusnames.length-1].length()
							&& virusnames[virusnames.length-1].length() > 10){
						virusnames[virusnames.length-1] = virusnames[virusnames.length-1].substring(0, 10) + "...";
					}
					apkshow=virusnames[virusnames.length-1];
					OpRecordUtil
					.saveOpRecord(
							context,
							OpRecordUtil.MODULEID_VIRUS,
							String.format(
									context.getString(ResourceUtils.getStringId(context, "virus_apk_removed_ok")),
									apkshow));
				}
				// Removing the row here is what lets the later re-query find zero entries; package
				// entries are not removed from the database in this method.
				AntiVirusDBManager.getDBManger(context).delVirusApp(re);
				
			}else{
				try {
					// apkType is 0 for a third-party app and 1 otherwise; a missing package keeps
					// the previous value and is only logged.
					re.apkType = 
							VirusUtils.isThirdpartApp(context
									.getPackageManager()
									.getPackageInfo(re.packageName, PackageManager.GET_UNINSTALLED_PACKAGES)
									.applicationInfo)?0:1;
				} catch (PackageManager.NameNotFoundException e) {
					LogUtil.e(TAG, e.getMessage(), e);
				}
				LogUtil.d(TAG, "entity.apkType111@@@="+re.apkType+", entity.packageName="+re.packageName);
				// The package is queued for the main-user uninstall even when the lookup above
				// failed.
				list_apppkgname.add(re.packageName);
				// This second lookup overwrites the apkType set by the first, and the name is
				// queued for user 999 whether or not the package exists there.
				try {
					// user 999 is the secure space
					re.apkType = 
							VirusUtils.isThirdpartApp(context
									.getPackageManager()
									.getPackageInfoAsUser(re.packageName, PackageManager.GET_UNINSTALLED_PACKAGES, 999)
									.applicationInfo)?0:1;
				} catch (PackageManager.NameNotFoundException e) {
					LogUtil.e(TAG, e.getMessage(), e);
				}
				list_apppkgname999.add(re.packageName);
			}
		}
		// Re-reads the database after the loop; it is empty only when every entry was a file,
		// since only file entries are deleted above. The completion steps then run, and the record
		// is saved only when the multi-entry flag is set and more than one entry was handled.
		List<ResultEntity> lists2 = dbManager.getVirusAppsInfo();
		if(lists2.size()==0){
			VirusUtils.UpdateScanConfig("oneKeyDealOneVirusMainUi", false,"virusversionconfig", context);
			context.sendBroadcastAsUser(new Intent("com.lenovo.safecenter.intent.action.ANTIVIRUS_DEAL_COMPLETED"), UserHandle.ALL);
			if(VirusUtils.GetScanConfig("oneKeyDealMainUi", false, "virusversionconfig",context)&&size>1){
				OpRecordUtil
				.saveOpRecord(
						context,
						OpRecordUtil.MODULEID_VIRUS,
						String.format(
								context.getString(ResourceUtils.getStringId(context, "virus_danger_onekey_dealed")),
								size));
				VirusUtils.UpdateScanConfig("oneKeyDealMainUi", false,"virusversionconfig", context);
				VirusUtils.UpdateScanConfig("oneKeyDealMainuiVirusCount", 0+"", "virusversionconfig", context);
			}
		}
		// Uninstalls happen only when at least one entry was a package; the user-999 list holds
		// the same names and is processed inside this block.
		if(list_apppkgname.size() > 0){
			Log.i("Nadia", "PackageManagerUtil.unInstallApp(context, list_apppkgname, null); from MainUi......");

			// Called for each user-999 uninstall; on success it broadcasts the custom
			// ACTION_PACKAGE_REMOVED action with the package name under "pkgname".
			PackageManagerZSpace.PackageChangeListener mPcl = new PackageManagerZSpace.PackageChangeListener() {
				@Override
				public void onResult(String apkName, boolean isSuccess, int status) {
					if (isSuccess) {
						LogUtil.i(TAG, "success received, apkName = " + apkName);
						Intent myintent = new Intent();
						myintent.setAction("com.lenovo.safepay.intent.action.ACTION_PACKAGE_REMOVED");
						myintent.putExtra("pkgname", apkName);
						context.sendBroadcast(myintent);
					}
				}
			};
			try {
				// All uninstall results go to one PendingIntent aimed at the class of the passed
				// context, with request code 0. Any exception stops the remaining requests in this
				// loop and is only logged.
				Intent resultIntent = new Intent(context, context.getClass());
				PendingIntent resultPendingIntent = PendingIntent
						.getActivity(context, 0, resultIntent, PendingIntent.FLAG_MUTABLE);
				PackageManager pm = context.getPackageManager();
				PackageInstaller packageInstaller = pm.getPackageInstaller();
				for(String pkg:list_apppkgname) {
					LogUtil.i(TAG, "The name of the APP package to the uninstalled is:"+pkg );
					packageInstaller.uninstall(pkg, resultPendingIntent.getIntentSender());
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.i(TAG, "Cannot uninstall app" +
							e.getMessage());
			}
			if (list_apppkgname999.size()>0){
				for (int i=0;i<list_apppkgname999.size();i++){
					Log.i("AntiVirusInterface" , "del virus in 999 " + list_apppkgname999.get(i));
					PackageManagerZSpace.getPackageManagerSpec(context.getApplicationContext()).uninstallPackageInSercurity(list_apppkgname999.get(i), mPcl);
				}
			}
			// Two seconds later the timer thread checks whether the first queued package still
			// exists. If it does, it opens the system delete screen (ACTION_DELETE with a package:
			// URI) for each queued package still installed.
			Timer timer = new Timer();
			TimerTask timerTask = new TimerTask() {

				@Override
				public void run() {
					android.os.Looper.prepare();
					if (PackageManagerUtil.getInstance(context).checkAppIfExist(
							context, list_apppkgname.get(0))) {
						Iterator<String> iterator = list_apppkgname.iterator();
						while (iterator.hasNext()) {
							String fileBean = iterator.next();
							if (PackageManagerUtil.getInstance(context).checkAppIfExist(context, fileBean)) {
								Intent intent = new Intent(
										Intent.ACTION_DELETE, Uri.parse("package:"
										+ fileBean));
								// NEW_TASK is required because the activity is started from a
								// non-activity context on a timer thread.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							}
						}
					}
					android.os.Looper.myLooper().quitSafely();
					android.os.Looper.loop();
					// Cancelling the timer after its single run lets the timer thread end.
					timer.cancel();
				}
			};
			timer.schedule(timerTask, 2000);
		}
	}

	/**
	 * Each call registers a fresh, unstored ScreenBroadcastReceiver for screen on, screen off and
	 * unlock events.
	 */
	private static void startAutoScanBroadcastReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        ScreenBroadcastReceiver screenReceiver = new ScreenBroadcastReceiver();
        context.registerReceiver(screenReceiver, intentFilter);
	}
	
	/**
	 * Each call registers a fresh, unstored UpdateTMSVDBReceiver for connectivity changes and
	 * device unlock.
	 */
	private static void startUpdateTMSVirusDbReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        UpdateTMSVDBReceiver homeReceiver = new UpdateTMSVDBReceiver();
        context.registerReceiver(homeReceiver, intentFilter);
	}

	
	/**
	 * Starts a service in another package by action; setPackage makes the intent explicit, which
	 * startService requires.
	 */
	public static void startWifiDetectService(Context context){
		Intent intent = new Intent();  
		intent.setAction("com.syteza.wifisafe.action.START_APP");  
		intent.setPackage("com.syteza.wifisafe");
		context.startService(intent);
	}
	
	/**
	 * Run at process startup. TMSDK setup runs in every process, but the receivers and InitService
	 * start only in the main process. InitService is skipped once "hasInitialized" is true in
	 * "virusversionconfig". The last call obtains the PackageManagerZSpace instance from the
	 * application context and discards the result.
	 */
	public static void init(Context context,boolean isInMainProcess) {
		
		LogUtil.d(TAG, "virus init isInMainProcess = "+isInMainProcess);
		initTMSApplication(context,isInMainProcess);
		if(isInMainProcess){
			startAutoScanBroadcastReceiver(context);
			startUpdateTMSVirusDbReceiver(context);
	        SharedPreferences sp = context.getSharedPreferences("virusversionconfig", 0);
	        if (!sp.getBoolean("hasInitialized", false)) {
	            context.startService(new Intent(context, InitService.class));
	        }
		}
		PackageManagerZSpace.getPackageManagerSpec(context.getApplicationContext());
	}
	
	/**
	 * Reads USER_SETUP_COMPLETE from Settings.Secure, treating a missing value as 0, which means
	 * not complete.
	 */
	private  static boolean isUserSetUpComplete(Context context){        
        int setup_type = android.provider.Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.USER_SETUP_COMPLETE, 0);
        LogUtil.d(TAG, "setup_type="+setup_type);
        return setup_type == 1;
    }

	/**
	 * Returns true when the privacy system property is set or setup is unfinished, and a failed
	 * property read counts as false. For example, property false with setup complete gives false,
	 * so data may be sent.
	 */
	public static boolean getCtaEnable(final Context context) {
		boolean isCTA = false;
		try {
			isCTA = SystemProperties.getBoolean(
					"persist.sys.lenovo_setup_privacy", false);
		} catch (Exception e) {
			LogUtil.d(TAG, e.getMessage(),e);
		}
		LogUtil.d(TAG, "isCTA="+isCTA);

		boolean isUserSetUp = isUserSetUpComplete(context);
		LogUtil.d(TAG, "isUserSetUpComplete="+isUserSetUp);

		// if CTA enable or not setup guide completed,we don't send any data to
		// tms svr
		return isCTA || (!isUserSetUp);
	}

	/**
	 * Returns without starting TMSDK when getCtaEnable is true, unless the system setting
	 * "UserIsCheckNextNotPrompt" is 1. On the path that proceeds, auto-connection is switched off
	 * only when getCtaEnable holds, which can happen only with that setting at 1.
	 */
	public static void initTMSApplication(Context context,boolean isInMainProcess) {
		LogUtil.d(TAG,"initTMSApplication init start isInMainProcess="+isInMainProcess);
		int userCheck = Settings.System.getInt(context.getContentResolver(),"UserIsCheckNextNotPrompt", 0);
		if(getCtaEnable(context)&&userCheck!=1){
			Log.i(TAG,"disable tmsdk init");
			return;
		}
		TMSDKContext.setTMSDKLogEnable(false);
		long t1 = System.currentTimeMillis();
        if(AntiVirusInterface.getCtaEnable(context)){
        	Log.i(TAG, "ctaEnable is true");
        	TMSDKContext.setAutoConnectionSwitch(false);
        }else{
        	Log.i(TAG, "ctaEnable is false");
        	TMSDKContext.setAutoConnectionSwitch(true);
        }
		// The config callback returns an unchanged copy of TMSDK's defaults; the boolean result
		// and the elapsed time are only logged.
		boolean mBresult = TMSDKContext.init(context, TMSSecureService.class,
				new ITMSApplicaionConfig() {

					@Override
					public HashMap<String, String> config(
							Map<String, String> oConfigDefault) {
						HashMap<String, String> oConfig = new HashMap<String, String>(
								oConfigDefault);
						LogUtil.d(TAG,"initTMSApplication TMSDK init config ret ="+ oConfig);
						return oConfig;
					}
				});
		long t2 = System.currentTimeMillis();
		LogUtil.d(TAG,"initTMSApplication TMSDK init spend ="+ (t2-t1)+",mBresult="+mBresult);
	}

	/**
	 * 获取包增加个数
	 * @param contex
	 * @param mehod {@code true} 清除个数, {@code false} 不清除个数只读取
	 * @return 返回个数
	 */
	public static long getAppAddCount(Context contex,boolean mehod){
		// The value is read before the optional clear, so a clearing call still returns the count
		// as it stood.
		long count=VirusUtils.GetConfig("AppAddCount", 0l, contex);
		if(mehod){
			VirusUtils.ClearScanConfig(contex, "virusversionconfig", "AppAddCount");
		}
		return count;
	}
	
	/**
	 * 获取包删除个数
	 * @param contex
	 * @param mehod {@code true} 清除个数, {@code false} 不清除个数只读取
	 * @return 返回个数
	 */
	public static long getAppDelCount(Context contex,boolean mehod){
		// Uses the same read-then-optionally-clear order as getAppAddCount, for the "AppDelCount"
		// key.
		long count=VirusUtils.GetConfig("AppDelCount", 0l, contex);
		if(mehod){
			VirusUtils.ClearScanConfig(contex, "virusversionconfig", "AppDelCount");
		}
		return count;
	}
	

	/** Real-time protection (install-time scan) switch, read by the health check. */
	public static boolean getVirusRealtimeSwitch(Context context) {
		return VirusUtils.getProtectVirusSwitchState(context);
	}

	public static void setVirusRealtimeSwitch(Context context, boolean isOn) {
		// Counterpart of getVirusRealtimeSwitch; stores the state through VirusUtils.
		VirusUtils.setProtectVirusSwitchState(context, isOn);
	}

	/** True when the last signature update ran 30 or more days ago ("update_tmsdb_time"). */
	public static boolean isOneMonthNotUpdateLib(Context context) {
		return VirusUtils.getTimeFromToday(context, "update_tmsdb_time") >= 30;
	}
}
