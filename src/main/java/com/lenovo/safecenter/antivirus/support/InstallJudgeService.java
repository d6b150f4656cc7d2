/*
 * Scans each newly installed or replaced package for malware and records the outcome. onStart
 * queues the package name in packageNames, then doinbg starts a worker thread. Holding
 * SecurityService_Virus_lock, that thread copies the pkgname, uid and replacing extras into shared
 * fields and calls scanVirus. scanVirus creates the scanner lazily and passes it an
 * InstallScanListener, whose onScanFinished turns each result into a ResultEntity and hands it to
 * dealVirus for broadcasts, database records and an operation record. Empty results, failed
 * scanner setup and dealVirus each remove the package from the queue and call releaseIfIdle, which
 * frees the scanner and stops the service once the queue is empty.
 */
package com.lenovo.safecenter.antivirus.support;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.UserHandle;

import com.lenovo.safecenter.antivirus.db.AntiVirusDBManager;
import com.lenovo.safecenter.antivirus.utils.ResourceUtils;
import com.lenovo.safecenter.antivirus.utils.VirusUtils;
import com.zenderen.utils.OpRecorder.OpRecordUtil;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.mode.ResultEntity;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tmsdk.common.module.qscanner.QScanListener;
import tmsdk.common.module.qscanner.QScanResultEntity;
import tmsdk.common.module.qscanner.QScannerManagerV2;
import tmsdk.fg.creator.ManagerCreatorF;

public class InstallJudgeService extends Service{
	private static final String TAG="InstallJudgeService";		
	/**
	 * Package names with a scan in progress or pending. The list is null until the first add and
	 * is set back to null by releaseIfIdle once it empties, so a later add creates a new list. It
	 * is only touched through the synchronized add, remove and releaseIfIdle.
	 */
	private List<String> packageNames = null;
	/**
	 * Holds the replacing extra of the request being scanned. The worker thread sets it, and
	 * onScanFinished reads it when it calls dealVirus.
	 */
	private boolean isReplace;
	
	/**
	 * Static lock, so worker threads from every instance take turns assigning pkgName, uid and
	 * isReplace and starting a scan.
	 */
	public static final Object SecurityService_Virus_lock = new Object();
	/**
	 * Created in scanVirus only while null; cancelled, freed and set to null in releaseIfIdle.
	 */
	private QScannerManagerV2 mQScannerMananger;
	private String pkgName;
	private int uid;
	/**
	 * stopSelf(startId) only stops the service when the id is the most recent start, so a request
	 * that arrives after this value was stored keeps the service alive.
	 */
	private volatile int mLastStartId;
	/**
	 * Of its callbacks only onScanFinished acts; the others just log. It looks packages up through
	 * the shared pkgName field, not the entity's package name.
	 */
	private class InstallScanListener implements QScanListener {

		private final Context mContext;
		
		public InstallScanListener(Context context) {
			super();
			this.mContext = context;
		}

		@Override
		public void onScanStarted(int scanType) {
			LogUtil.v(TAG, "onScanStarted, scanType:[" + scanType + "]");
		}

		@Override
		public void onScanProgress(int scanType, int progress, int total,
				String pathOrPackageName, String virusName) {
			LogUtil.v(TAG, "onScanProgress, scanType:[" + scanType
					+ "]curr:[" + progress + "]total:[" + total + "]"
					+ ",[" + pathOrPackageName + "]" + "[" + virusName + "]");
		}

		@Override
		public void onScanError(int errorCode) {
			LogUtil.v(TAG, "onScanError, errCode:[" + errorCode + "]");
		}

		@Override
		public void onScanPaused(int scanType) {
			LogUtil.v(TAG, "onScanPaused, scanType:[" + scanType + "]");
		}

		@Override
		public void onScanContinue(int scanType) {
			LogUtil.v(TAG, "onScanContinue, scanType:[" + scanType + "]");
		}

		@Override
		public void onScanCanceled(int scanType) {
			LogUtil.v(TAG, "onScanCanceled, scanType:[" + scanType + "]");
		}

		@Override
		public void onScanFinished(int scanType, List<QScanResultEntity> results) {
			LogUtil.v(TAG, "onScanFinished, scanType:[" + scanType + "]");

			ResultEntity result = null;
			
			// An empty result list records nothing and never reaches dealVirus, so the package
			// is removed from packageNames here.
			if (results == null || results.isEmpty()) {
				remove(pkgName);
				releaseIfIdle();
				return;
			}
			for (QScanResultEntity entity : results) {
				result = new ResultEntity();

				result.certMd5 = entity.certMd5;
				result.type = 0;
                result.path = entity.path;
				result.softName = entity.softName;
				result.version = entity.version;
				result.versionCode = entity.versionCode;
				result.packageName = entity.packageName;
				result.name = entity.virusName;
				result.discription = entity.virusDiscription;
				// File.length returns 0 when the path does not exist, so a missing file gives a
				// size of 0.
				result.fileSize = new File(entity.path).length();
				result.app_icon = null;
				try {
					// apkType is 1 when the FLAG_SYSTEM bit is set and 0 otherwise.
					PackageInfo pi = mContext.getPackageManager().getPackageInfo(pkgName, 0);
					result.apkType = (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0 ? 1
							: 0;
				} catch (Exception e) {
					LogUtil.e(TAG, e.getMessage(), e);
					try {
						// If the normal lookup throws, it is retried through getPackageInfoAsUser
						// with user id 999. If that fails too, apkType keeps its default.
						PackageInfo pi = mContext.getPackageManager().getPackageInfoAsUser(pkgName, 0,999);
						result.apkType = (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0 ? 1
								: 0;
					} catch (PackageManager.NameNotFoundException e1) {
						e1.printStackTrace();
					}
				}
				
				AntiVirusDBManager instence = AntiVirusDBManager.getDBManger(InstallJudgeService.this);
				// Scan results that count as virus unless the app is whitelisted
				switch (entity.scanResult) {
				case 260:
				case 259:
				case 261:
				case 262:
				case 258:
					boolean existInWhiteList = AntiVirusDBManager.getDBManger(getApplicationContext()).existInWhiteList(entity.packageName,entity.certMd5);
					LogUtil.i(TAG, "this is virus VirusType="+entity.scanResult +", package="+entity.packageName+" existInWhiteList "+existInWhiteList);
					if (!existInWhiteList) {
						result.type = 1;
					}
					break;
				// Code 257 and any code not listed keep type 0, so dealVirus records the install
				// as clean.
				case 257:
					break;
				default:
					break;
				}
				// dealVirus runs for each result before insertAppInfo. dealVirus itself removes
				// the package and calls releaseIfIdle, so with several results the queue entry is
				// already gone after the first.
				dealVirus(result,isReplace);
				instence.insertAppInfo(result);
			}
		}
	}
	/**
	 * Returns null, so the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Broadcasts the count under the extra key virus_count.
	 */
	private void sendVirusCountSms(int count) {
		Intent intent = new Intent();
		intent.setAction("com.lenovo.safecenter.intent.action.ANTIVIRUS_VIRUS_COUNT");
		intent.putExtra("virus_count", count);
		sendBroadcast(intent);
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
	 * context, not from an activity.
	 */
	private void showAntiVirusNotifSmsPage(ResultEntity result) {
        Intent intent = new Intent("com.lenovo.safecenter.intent.action.ANTIVIRUS_NOTICE");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		
		intent.putExtra("packageName", result.packageName);
        
		intent.putExtra("message", result.discription);
		intent.putExtra("virusname", result.name);
		getApplicationContext().startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The name is queued before the worker thread starts, so a scan finishing elsewhere cannot
		// find the list empty and stop the service before this request is scanned.
		add(intent);
		mLastStartId = startId;
		doinbg(intent);
	}
	/**
	 * A null intent or one without extras adds nothing. A missing pkgname extra adds a null entry.
	 */
	public synchronized void add(Intent intent) {
		if(packageNames == null){
			packageNames = new ArrayList<String>();
		}
		if (intent != null && intent.getExtras() != null) {
			packageNames.add(intent.getExtras().getString("pkgname"));
		}
	}
	
	/**
	 * Each call starts its own thread, and the threads run one after another because of the static
	 * lock.
	 */
	public void doinbg(final Intent intent) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				synchronized (SecurityService_Virus_lock) {
					try {
						// If the intent has no extras, a NullPointerException is thrown here. It
						// is caught and the thread returns without scanning.
						pkgName = intent.getExtras().getString("pkgname");
						uid = intent.getExtras().getInt("uid");
						isReplace = intent.getExtras().getBoolean("replacing");
						LogUtil.i(TAG,"dddd pkgName="+pkgName+",uid="+uid+",isReplace="+isReplace);
					} catch (Exception e) {
						LogUtil.e(TAG, e.getMessage(), e);
						return;
					}
					if (null == pkgName) {
						return;
					}
					scanVirus(pkgName, isReplace);
				}
			}
		};
		new Thread(run,"AntiVirus.InstallJudgeService.ScaninstalledApp").start();
	}
	
	/**
	 * The scanner is created and initialized only when the field is null, and reused until
	 * releaseIfIdle frees it. If anything throws, AntiVirusInterface.init is called via reflection and
	 * the whole scan is retried once.
	 */
	public void scanVirus(String pkgname,boolean isReplace) {

		try {
			if (mQScannerMananger == null) {
				mQScannerMananger = ManagerCreatorF
								.getManager(QScannerManagerV2.class);
				LogUtil.i(TAG, "init TMS SDK success");
				int initRet = mQScannerMananger.initScanner();
				if (initRet != 0) {
					LogUtil.w(TAG, "initScanner error:[" + initRet
							+ "]");
					remove(pkgname);
					releaseIfIdle();
					return;
				}
			}
			List<String> paths = new ArrayList<String>();
			// The scanner gets the package name, not a file path.
			paths.add(pkgname);

			// The cloud monitor setting picks scan type 6 over 2. The other arguments, 4 and 10 *
			// 1000L, are the same in both calls.
			if (VirusUtils.getCloudMornitor(getApplicationContext())) {
				mQScannerMananger.scanInstalledPackages(
					    6,
					    paths, new InstallScanListener(this), 4, 10 * 1000L);
			} else {
				mQScannerMananger.scanInstalledPackages(2, paths,
						new InstallScanListener(this), 4, 10 * 1000L);
			}
		} catch(Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
		 	LogUtil.e(TAG, "init TMS SDK failed");
		 	try {
				// init is called by reflection as a static method (the receiver is null), with the
				// application context and false. The scanner is then always recreated, even if one
				// already existed.
				Class<?> clazz = Class.forName("com.lenovo.safecenter.antivirus.external.AntiVirusInterface");
				Method method = clazz.getMethod(
						"init", new Class[]{Context.class, boolean.class});
				method.invoke(null, getApplicationContext(),false);
				
				mQScannerMananger = ManagerCreatorF
								.getManager(QScannerManagerV2.class);
				LogUtil.i(TAG, "init TMS SDK again srccess");
				int initRet = mQScannerMananger.initScanner();
				if (initRet != 0) {
					LogUtil.w(TAG, "initScanner error:[" + initRet
							+ "]");
					remove(pkgname);
					releaseIfIdle();
					return;
				}
				
				List<String> paths = new ArrayList<String>();
				paths.add(pkgname);

				if (VirusUtils.getCloudMornitor(getApplicationContext())) {
					mQScannerMananger.scanInstalledPackages(
						    6,
						    paths, new InstallScanListener(this), 4, 10 * 1000L);
				} else {
					mQScannerMananger.scanInstalledPackages(2, paths,
							new InstallScanListener(this), 4, 10 * 1000L);
				}
		   } catch (Exception e1) {
			 LogUtil.e(TAG, e1.getMessage(), e1);
			 LogUtil.e(TAG, "init TMS SDK again failed");
			 remove(pkgname);
			 releaseIfIdle();
		   }
		}
	}
	
	/**
	 * Records the install as virus or clean, using result.type (1 means virus). For a virus it
	 * also notifies, broadcasts and updates the counts. Both branches end by releasing the queue
	 * entry.
	 */
	private void dealVirus(ResultEntity result,boolean isReplace){
		Context context=getApplicationContext();
		// The name comes from the shared pkgName field, so it belongs to the request currently
		// under the lock.
		String appName = VirusUtils.getAppName(pkgName, context);
		LogUtil.i(TAG, "2222appName="+appName+", appName.length="+appName.length()+",result.type="+result.type);
		String showName = appName;
		// More bytes than chars means a multi-byte name, which is cut to 5 chars plus "...". For
		// example, a 7-char Chinese name shows as its first 5 chars and "...". An ASCII name over
		// 10 chars, such as "Calculator12", becomes "Calculator...". An 8-char ASCII name is left
		// as is.
		if(appName.getBytes().length >appName.length() && appName.length() > 5){
			showName = appName.substring(0, 5) + "...";
		}else if(appName.getBytes().length == appName.length() && appName.length() > 10){
  			showName = appName.substring(0, 10) + "...";
   		}
		if(result.type==1){ //病毒
			// Only the notice page depends on the switch; the broadcasts and database writes
			// happen whether it is on or not.
			if(VirusUtils.getProtectVirusSwitchState(context)){
				LogUtil.i(TAG,"getProtectVirusSwitchState=true");
				showAntiVirusNotifSmsPage(result);
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("location", ""+2);
			params.put("type", ""+2);
			params.put("appname", appName);
			params.put("pkgname", result.packageName);
			params.put("versioncode", ""+result.versionCode);
			params.put("virusname", result.name);
			String dangerLevel = "2";
			// substring(1) skips the first char before matching the high, medium and low risk
			// prefixes, which map to 3, 2 and 1; anything else maps to 0. For example, "[高风险..."
			// gives "3". An empty or null description throws here.
			if(result.discription.substring(1).startsWith("高风险")){
				dangerLevel = "3";
			}else if(result.discription.substring(1).startsWith("中风险")){
				dangerLevel = "2";
			}else if(result.discription.substring(1).startsWith("低风险")){
				dangerLevel = "1";
			}
			else{
			    dangerLevel = "0";
			}
			
			params.put("dangerlevel", dangerLevel);
			LogUtil.i("Virus", "params=="+params.toString());
			LogUtil.i("Virus", "result.discription=="+result.discription +" , dangerlevel="+dangerLevel);
			context.sendBroadcastAsUser(new Intent("com.syteza.safecenter.action.warnning_icon"),
						UserHandle.ALL);
			AntiVirusDBManager instence = AntiVirusDBManager.getDBManger(this);
			instence.insertOrUpdateVirus(result);
			AntiVirusDBManager.getDBManger(context).insertAppInstallRecord(pkgName, 1);
			// The count is taken after insertOrUpdateVirus, so it includes this virus.
			sendVirusCountSms(AntiVirusDBManager.getDBManger(this).getVirusAppsInfo(1).size());
            // Only receivers holding the com.lenovo.safecenter.APPSCAN permission get this
            // broadcast.
            sendBroadcastAsUser(
					new Intent("com.lenovo.safecenter.intent.action.ANTIVIRUS_MAIN_ADD_APP")
							.putExtra("pkgname", pkgName),
					UserHandle.ALL, "com.lenovo.safecenter.APPSCAN");
           if(isReplace){
				OpRecordUtil.saveOpRecord(context, OpRecordUtil.MODULEID_VIRUS,
	            		String.format(
	            				context.getString(ResourceUtils.getStringId(context, "virus_app_replaced_ok")),
	            				showName));
           }else{
        	   	OpRecordUtil.saveOpRecord(context, OpRecordUtil.MODULEID_VIRUS,
            			String.format(
            					context.getString(ResourceUtils.getStringId(context, "virus_app_installed_ok")),
            					showName));   
           }
		}else{ //无病毒
			// A clean install is recorded with flag 0, where a virus gets 1.
			AntiVirusDBManager.getDBManger(context).insertAppInstallRecord(pkgName, 0);
			if(isReplace){
				OpRecordUtil.saveOpRecord(context, OpRecordUtil.MODULEID_VIRUS,
	            		String.format(
	            				context.getString(ResourceUtils.getStringId(context, "safe_app_replaced_ok")),
	            				showName));
           }else{
        	   	OpRecordUtil.saveOpRecord(context, OpRecordUtil.MODULEID_VIRUS,
            			String.format(
            					context.getString(ResourceUtils.getStringId(context, "safe_app_installed_ok")),
            					showName));   
           }
		}
		// Removes by the result's package name, which is not necessarily pkgName.
		remove(result.packageName);
		releaseIfIdle();
	}
	/**
	 * Acts only when the list exists and is empty. The scanner is cancelled before it is freed,
	 * then set to null so the next scanVirus builds a new one.
	 */
	private synchronized void releaseIfIdle() {
		if(packageNames != null && packageNames.size() == 0){
			packageNames = null;
			LogUtil.i(TAG, "release QScanner");
			if(null != mQScannerMananger){
				mQScannerMananger.cancelScan();
				mQScannerMananger.freeScanner();
				mQScannerMananger = null;
			}
			stopSelf(mLastStartId);
		}
	}
	/**
	 * Removes one matching entry; does nothing while the list is null.
	 */
	public synchronized void remove(String packageName) {
		if(packageNames != null){
			packageNames.remove(packageName);
		}
	}
	/**
	 * Unlike the other overload, this one picks the packageName extra by type: the package name
	 * for type 1, the file path for type 2, and none for any other type. It also sets virustype to
	 * "2".
	 */
	private void showAntiVirusNotifSmsPage(Context context, ResultEntity result) {
        Intent intent = new Intent("com.lenovo.safecenter.intent.action.ANTIVIRUS_NOTICE");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        if (result.type == 1) {
        	intent.putExtra("packageName", result.packageName);
        }else if(result.type == 2){
        	intent.putExtra("packageName", result.path);
        }
		intent.putExtra("message", result.discription);
		intent.putExtra("virusname", result.name);
		intent.putExtra("virustype", "2");  //在安装扫描里 virustype=2
		context.startActivity(intent);
	}
}
