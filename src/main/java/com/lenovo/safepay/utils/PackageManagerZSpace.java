/*
 * Manages apps inside a separate user through a service exported by the system Settings app. A
 * single instance is created on the first getPackageManagerSpec call, using the application
 * context, and binds to that service at once. The ServiceConnection stores the
 * ISecuritySpaceManager proxy on connect, and clears it and rebinds on disconnect or binding
 * death. release unbinds and drops the instance. Install and uninstall go through the proxy and
 * report outcomes later via PackageChangeListener. Listing, lookup and launch call the platform
 * managers directly. Because binding is asynchronous, calls made right after creation can find the
 * proxy still null.
 */
package com.lenovo.safepay.utils;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.android.settings.securityspace.ISecuritySpaceListener;
import com.android.settings.securityspace.ISecuritySpaceManager;
import com.zenderen.utils.log.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PackageManagerZSpace {
	/**
	 * Taken from ZSpaceConfig and used only for launching, while the package queries use
	 * ZSPACE_USER_ID.
	 */
	public final UserHandle ZSPACE_USER_HANDLER;
	private Context mContext;
	private static PackageManagerZSpace managerSecSpace;
	private ISecuritySpaceManager iSecuritySpaceManager;
	private static final boolean DEBUG = true;
	private static final String TAG = PackageManagerZSpace.class.getSimpleName();
	private static int ZSPACE_USER_ID = 999;


	public static final int TYPE_HAD_INSTALLED = 0;
	public static final int TYPE_INIT_SPACE_FAILED = 1;

	public static final int TYPE_PATH_ERROR = 2;

	public static final int TYPE_PACKAGE_EXISTED = 3;


	private PackageManagerZSpace(Context context) {
		ZSPACE_USER_HANDLER = ZSpaceConfig.ZSPACE_USER_HANDLER;
		mContext = context;
		bindSecuritySpaceService();
	}

	public static PackageManagerZSpace getPackageManagerSpec(Context context) {
		if (managerSecSpace == null) {
			// Keeping the application context stops this long-lived instance from holding on to an
			// Activity.
			Context c = context instanceof Application ? context :
					context.getApplicationContext();
			managerSecSpace = new PackageManagerZSpace(c);
		}
		return managerSecSpace;
	}

	public static void release(){
		// Does nothing when there is no instance. Otherwise the next getPackageManagerSpec builds
		// a new instance and binds again.
		if(managerSecSpace == null) return;
		managerSecSpace.unBindSecuritySpaceService();
		managerSecSpace = null;
	}

	public boolean isBinderAlive() {
		// A null proxy or dead binder triggers a new bind and returns false. That bind can only
		// take effect on a later call.
		if(iSecuritySpaceManager == null || !iSecuritySpaceManager.asBinder().isBinderAlive()) {
			LogUtil.w(TAG, "isBinderAlive, binder is not alive, rebind it!");
			bindSecuritySpaceService();
			return false;
		}else {
			return true;
		}
	}

	public interface PackageChangeListener {
		void onResult(String packageName, boolean isSuccess, int reason);
	}

	public boolean installPackageInSercurity(String path,boolean delete,final PackageChangeListener listener) {
		LogUtil.w(TAG, "Installing, ssm is " + (iSecuritySpaceManager==null?"Null":"NonNull"));
		if(DEBUG) LogUtil.d(TAG, "path = " + path+", removeAppInNormalSpace = "+delete);
		// true only means the request reached the service, and the outcome arrives later through
		// listener. false comes after a rebind is started, so the caller can retry once the
		// service is connected.
		if(iSecuritySpaceManager == null || !iSecuritySpaceManager.asBinder().isBinderAlive()) {
			LogUtil.e(TAG, "ssm install failed, binder is not alive.");
			bindSecuritySpaceService();
			return false;
		}
		try{
			// The stub lets the remote service call back into this process and forwards to the
			// caller's listener; a null listener makes the callback do nothing.
			ISecuritySpaceListener.Stub mSecuritySpaceListener = new ISecuritySpaceListener.Stub() {

				@Override
				public void onResult(String packageName, boolean isSuccess, int reason) throws RemoteException {
					if(listener != null){
						listener.onResult(packageName, isSuccess, reason);
					}
				}
			};

			iSecuritySpaceManager.installInSecuritySpace(path, delete, mSecuritySpaceListener);
			LogUtil.w(TAG, "ssm installation be called.");
		}catch(RemoteException ex){
			LogUtil.w(TAG, "ssm install error, e = "+ex);
			ex.printStackTrace();
			return false;
		}

		return true;
	}

	public void uninstallPackageInSercurity(String path,final PackageChangeListener listener) {
		// Unlike install, a missing proxy neither rebinds nor reports failure, and a
		// RemoteException is only printed, so the listener may never be called.
		if(iSecuritySpaceManager == null) {
			return;
		}
		try{
			ISecuritySpaceListener.Stub mSecuritySpaceListener = new ISecuritySpaceListener.Stub() {

				@Override
				public void onResult(String packageName, boolean isSuccess, int reason) throws RemoteException {
					if(listener != null){
						listener.onResult(packageName, isSuccess, reason);
					}
				}
			};

			iSecuritySpaceManager.uninstall(path, mSecuritySpaceListener);
		}catch(RemoteException ex){
			ex.printStackTrace();
		}

	}

	public void launchPackageInZSpace(String pkgAPK){
		try{
			// Looked up by reflection. If the class, the method or the call fails, only a log line
			// is written and the app is still launched below.
			Class<?> trustManagerClass = Class.forName("android.app.trust.TrustManager");
			Method setLockedMethod = trustManagerClass.getMethod("setDeviceLockedForUser", int.class, boolean.class);
			Log.i(TAG,"setLockedMethod = "+setLockedMethod);
			if(setLockedMethod != null) {
				// Asks the trust service to mark the user in ZSPACE_USER_ID as unlocked before the
				// app is started.
				setLockedMethod.invoke(mContext.getSystemService("trust"), ZSPACE_USER_ID, false);

			}
		}catch (Exception e){
			LogUtil.i(TAG, "reflect fail");
			LogUtil.i(TAG, e.getMessage());
		}

		startAPPFromPackageNameAsUser(mContext,pkgAPK,ZSPACE_USER_HANDLER);
	}

	public List<AppItem> getPackagesListInZSpace() {
		List<AppItem> items = new ArrayList<AppItem>();
		PackageManager pm = mContext.getPackageManager();
		List<PackageInfo> packGets = pm.getInstalledPackagesAsUser(0, ZSPACE_USER_ID);
		for (PackageInfo packageInfo : packGets) {
			if(packageInfo == null || packageInfo.applicationInfo == null){
				continue;
			}
			int key =  packageInfo.applicationInfo.uid;
			// key is the uid, which also encodes the user, so isSysteApp takes the app id out of
			// it.
			AppItem item = new AppItem(key);
			if(isSysteApp(packageInfo, key) || TextUtils.isEmpty(packageInfo.packageName) ){
				continue;
			}
				item.pckName = packageInfo.packageName;
				item.label = packageInfo.applicationInfo.loadLabel(pm);
				item.path = packageInfo.applicationInfo.sourceDir;
				items.add(item);
		}
		return items;
	}

	/**
	 * Same filtering as getPackagesListInZSpace, but it also loads each icon.
	 */
	public List<AppItem> getPackagesInZSpace() {
		List<AppItem> items = new ArrayList<AppItem>();
		PackageManager pm = mContext.getPackageManager();
		List<PackageInfo> packGets = pm.getInstalledPackagesAsUser(0, ZSPACE_USER_ID);
		for (PackageInfo packageInfo : packGets) {
			if(packageInfo == null || packageInfo.applicationInfo == null){
				continue;
			}
			int key =  packageInfo.applicationInfo.uid;
			AppItem item = new AppItem(key);
			if(isSysteApp(packageInfo, key) || TextUtils.isEmpty(packageInfo.packageName) ){
				continue;
			}
			item.pckName = packageInfo.packageName;
			item.label = packageInfo.applicationInfo.loadLabel(pm);
			item.icon = packageInfo.applicationInfo.loadIcon(pm);
			item.path = packageInfo.applicationInfo.sourceDir;
			items.add(item);
		}
		return items;
	}

	public Boolean hasPkgInZSpace(String pkg){
		Boolean bHave = false;
		PackageManager pm = mContext.getPackageManager();
		try {
			// Only presence matters. NameNotFoundException leaves the result false, and any other
			// exception reaches the caller.
			pm.getApplicationInfoAsUser(pkg, 0, ZSPACE_USER_ID);
			bHave = true;
		}catch(PackageManager.NameNotFoundException ex){
			ex.printStackTrace();
		}
		return bHave;
	}

	private void startAPPFromPackageNameAsUser(Context context,String appPackageName,UserHandle user){
		Intent intentStart = new Intent(Intent.ACTION_MAIN);
		intentStart.addCategory(Intent.CATEGORY_INFO);
		intentStart.setPackage(appPackageName);
		LauncherApps la = (LauncherApps)context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
		// When the package has a launcher activity in that user, the first one is started
		// directly.
		List<LauncherActivityInfo> appInfo = la.getActivityList(appPackageName, user);
		if (appInfo != null && appInfo.size() > 0 && appInfo.get(0) != null) {
			 la.startMainActivity(appInfo.get(0).getComponentName(),user,null,null);
		}else{
			// If that fails, the launch intent is resolved through this context's PackageManager.
			// If none is found, a MAIN intent with CATEGORY_INFO and NEW_TASK is built instead,
			// and start failures are only logged.
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(appPackageName);
			if(launchIntent == null){
				launchIntent = new Intent(Intent.ACTION_MAIN);
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launchIntent.addCategory(Intent.CATEGORY_INFO);
				launchIntent.setPackage(appPackageName);
			}
			try{
				context.startActivityAsUser(launchIntent,user);
			}catch(Exception ex){
				LogUtil.e("aaa", "APP not found!");
			}
		}

	}

	private void bindSecuritySpaceService() {
		// An explicit component intent, so only the Settings service answers; BIND_AUTO_CREATE
		// starts that service if it is not running.
		Intent mIntent = new Intent("android.settings.action.SECURITY_SPACE_SERVICE");
		mIntent.setClassName("com.android.settings", "com.android.settings.feature.multiplespace.SecuritySpaceService");
		mContext.bindService(mIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private void unBindSecuritySpaceService() {
		mContext.unbindService(serviceConnection);
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			LogUtil.w(TAG, "onServiceDisconnected, componentName = " + name);
			// Clearing the proxy makes install calls fail fast until onServiceConnected stores a
			// new one.
			iSecuritySpaceManager = null;
			bindSecuritySpaceService();
		}
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtil.w(TAG, "onServiceConnected, componentName = " + name);
			// asInterface wraps the binder in the proxy that every later install and uninstall
			// call uses.
			iSecuritySpaceManager = ISecuritySpaceManager.Stub.asInterface(service);
		}
		@Override
		public void onBindingDied(ComponentName name) {
			LogUtil.w(TAG, "onBindingDied, componentName = " + name);
			iSecuritySpaceManager = null;
			bindSecuritySpaceService();
		}

	};

	/**
	 * FLAG_SYSTEM is bit 0, so "== 1" tests exactly that bit. Apps whose app id is 1000
	 * (Process.SYSTEM_UID) in any user are also excluded.
	 */
	private boolean isSysteApp(PackageInfo packageInfo,int key) {
		return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1 || UserHandle.getAppId(key) == Process.SYSTEM_UID;
	}
}
