/*
 * Builds lists of lockable and locked apps and forwards lock and unlock requests. The list of
 * candidates to lock filters installed packages across users against a locked list and a fixed
 * exclusion list. getLockApp and getLockAppCount read the protected list through Utils, while
 * getLockAppForOTA reads rows from the provider table. The gallery activity of the camera package
 * is treated as its own entry under a second package name. Methods that use the context need an
 * instance built with one.
 */
package com.syteza.safecenter.applock.datalayer;

import android.app.ULockAppInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.UserInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Log;

import com.zenderen.utils.iconload.IconAndLableCache;
import com.zenderen.utils.log.LogUtil;
import com.syteza.safecenter.applock.beans.AppInfo;
import com.syteza.safecenter.applock.db.TableLockApp;
import com.syteza.safecenter.applock.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class DataManager {

	/**
	 * Created lazily and without synchronization by whichever static accessor runs first; later
	 * calls to either accessor return it unchanged.
	 */
	private static DataManager dm = null;
	private Context mContext;
	private ContentResolver cr;
	
	private static final String TAG = "APPLOCK::Utils";

	
	private DataManager() {
		Log.d(TAG, "DataManager() called");
	}
	public static DataManager getInstance(Context context) {

		if (dm == null) {
			dm = new DataManager(context);
		}
		return dm;
	}
	
	/**
	 * Builds the shared instance with no context or resolver. If this runs before getInstance,
	 * getInstance returns that same context-less instance.
	 */
	public static DataManager getDataManager(){
		
		if (dm == null) {
			dm = new DataManager();
		}
		return dm;
	}
	/**
	 * Public, so callers can build extra instances, but those are not stored in the shared field.
	 * Holding the application context rather than the passed one avoids keeping an activity alive.
	 */
	public  DataManager(Context context) {

		this.mContext = context.getApplicationContext();
		cr = mContext.getContentResolver();

		Log.d(TAG, "DataManager() called with: context = []");
	}
	// 排除已加锁的app
	public List<AppInfo> getAllInstallAppExcludeLockApp(List<AppInfo> lockedApp) {

		// A candidate must appear in the launcher list and in neither the input-method list nor
		// the home-app list. It is then dropped if it is in lockedApp (same package and user) or
		// in excludeApp (package alone). The gallery alias may be appended at the end.
		ArrayList<String> apps = Utils.getInstalledAppInLauncher(mContext); 	//获取主界面中的app
		ArrayList<String> inputMethod = Utils.getInputMethod(mContext);  		//获取输入法中的app
		ArrayList<String> launcher = Utils.getInstalledLauncher(mContext); 		//获取系统桌面app
		
		List<AppInfo> all = new ArrayList<AppInfo>();
		HashMap<String, String> map = new HashMap<String, String>();
		PackageManager pm = mContext.getPackageManager();
		List<UserInfo> userInfos = UserManager.get(mContext).getUsers();
		List<PackageInfo> currentInstalledApps = new ArrayList<PackageInfo>();
		for (UserInfo user : userInfos) {
			// Every user except id 10 is scanned, so a package installed for two users yields two
			// candidates with different user ids.
			if(user.id != 10){
				List<PackageInfo> pkg = pm.getInstalledPackagesAsUser(0, user.id);
				currentInstalledApps.addAll(pkg);
			}
		}
		boolean hasXCameraApp = false;
		for (PackageInfo pkg : currentInstalledApps) {
		
			LogUtil.d(TAG, pkg.packageName);
			if (apps.contains(pkg.packageName) && !inputMethod.contains(pkg.packageName) && !launcher.contains(pkg.packageName)) {
				
				String label = pkg.applicationInfo.loadLabel(pm) + "";
				Drawable icon = IconAndLableCache.getInstance(mContext).getIconAsUser(pkg.packageName, UserHandle.getUserId(pkg.applicationInfo.uid));
	
				int userId = UserHandle.getUserId(pkg.applicationInfo.uid);
				AppInfo ai = new AppInfo(pkg.packageName, label, icon, null,String.valueOf(userId));
				LogUtil.d(TAG, "getAllInstallAppExcludeLockApp : info.packageName == " + pkg.packageName);
		
				if(!hasXCameraApp)
					hasXCameraApp = "com.syteza.cameragallery".equals(pkg.packageName);
				
				// contains uses AppInfo.equals, so a package locked for user 0 is still offered
				// for another user.
				if (!lockedApp.contains(ai) && !excludeApp.contains(ai.getPakcageName())) {
				
					LogUtil.d(TAG, "getAllInstallAppExcludeLockApp final add : info.packageName == " + pkg.packageName + " Label: " + ai.getName());
					all.add(ai);
				}
			}
		}
		
		


		// The map is keyed by package, so when one package is locked for several users the last
		// class name wins. It is consulted only for the gallery alias below.
		for(AppInfo ai: lockedApp) {
			String filterAppPn = ai.getPakcageName();
			String filterAppCn = ai.getClassName();
			LogUtil.d(TAG, "getAllInstallAppExcludeLockApp : filterAppPn == " + filterAppPn + "  filterAppCn  " + ai.getClassName());
			map.put(filterAppPn, filterAppCn);
		}
		
		String modelType = Build.MODEL;
		LogUtil.d(TAG, "getAllInstallAppExcludeLockApp : modelType == " + modelType);
		
		// The gallery activity is offered as its own lockable entry under the alias
		// com.syteza.cameragallery2. It is added only when the camera package is installed and the
		// alias is not already locked. It carries no user id.
		if (hasXCameraApp) {
			// The check uses only the package key, so once the alias is locked for any user it is
			// not offered again.
			if(!map.containsKey("com.syteza.cameragallery2")) {
				ActivityInfo activityInfo = getActivityInfo(pm, "com.syteza.cameragallery", "com.syteza.cameragallery.gallery.app.GalleryActivity");
				Drawable diffIcon = activityInfo.loadIcon(pm);
				String diffLabel = activityInfo.loadLabel(pm).toString();
				AppInfo diffApp = new AppInfo("com.syteza.cameragallery2", diffLabel, diffIcon,
						"com.syteza.cameragallery.gallery.app.GalleryActivity");
				all.add(diffApp);
			}
		}

		return all;
	
	}

	/**
	 * Packages that are never offered for locking, matched by exact package name. The static block
	 * fills this once when the class loads.
	 */
	private static List<String> excludeApp = new ArrayList<String>();
	
	static {
		excludeApp.add("com.syteza.usercenter");
		excludeApp.add("com.syteza.ota");
		excludeApp.add("com.android.settings");
		excludeApp.add("com.syteza.safecenter");
		excludeApp.add("com.syteza.safecenters");
		excludeApp.add("com.syteza.deskclock");
		excludeApp.add("com.syteza.alarmclock");
		excludeApp.add("com.syteza.compass");
		excludeApp.add("sina.mobile.tianqitong");
		excludeApp.add("com.syteza.calculator");
		excludeApp.add("com.syteza.theme.chooser");
		excludeApp.add("com.aspire.popular");
		excludeApp.add("com.syteza.modsmgr");
		excludeApp.add("com.motorola.modstore");
	}

	@SuppressWarnings("deprecation")
	public List<AppInfo> getLockAppForOTA() {
		LogUtil.d("APPLOCK", "getLockAppForOTA");
		List<AppInfo> apps = new ArrayList<AppInfo>();
		Cursor cursor = null;
		PackageManager pm = mContext.getPackageManager();
		LogUtil.d("APPLOCK", "getLockAppForOTA 11111");

		cursor = cr.query(TableLockApp.CONTENT_URI, null, null, null, null);
		LogUtil.d("APPLOCK", "getLockAppForOTA" + (cursor == null ? "null" : String.valueOf(cursor.getCount())));

			try {
				Log.i(TAG, "getLockApp : cursor.getCount() " + (cursor == null ? "null" : String.valueOf(cursor.getCount())));
				if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
					try {
						int iPn = cursor.getColumnIndex("pn");
						int iCn = cursor.getColumnIndex("cn");
						int data1 = cursor.getColumnIndex("data1");

						// Only the presence of cn picks the branch. If pn or data1 is missing, its
						// index is -1, the read throws, and the outer catch ends the scan.
						if (iCn != -1) {
							do {

								String pn = cursor.getString(iPn);
								String cn = cursor.getString(iCn);
								String userId = cursor.getString(data1);

								Log.i(TAG, "getLockApp : info.packageName " + pn);
								Log.i(TAG, "getLockApp : className " + cn);
								try {
									if (cn != null) {
										// A gallery row takes its label from the activity rather
										// than the application, but its icon is still looked up by
										// the row's package.
										if (cn.equals("com.syteza.cameragallery.gallery.app.GalleryActivity")) {

											ActivityInfo activityInfo = getActivityInfo(pm, "com.syteza.cameragallery",
													"com.syteza.cameragallery.gallery.app.GalleryActivity");
											if (TextUtils.isEmpty(userId) || TextUtils.equals(userId, "null")) {
												userId = "0";
											}
											Drawable diffIcon = IconAndLableCache.getInstance(mContext).getIconAsUser(pn,
													Integer.valueOf(userId));
											String diffLabel = activityInfo.loadLabel(pm).toString();
											Log.i(TAG, "getLockApp : lable " + diffLabel);
											AppInfo app = new AppInfo(pn, diffLabel, diffIcon, cn, userId);
											apps.add(app);
											// In a do-while, continue jumps to the moveToNext
											// test, so the generic path is skipped without losing
											// the next row.
											continue;
										}
									}

									String label = "";
									Drawable icon = null;

									label = label + pm.getApplicationInfo(pn, 0).loadLabel(pm);
									if (TextUtils.isEmpty(userId) || TextUtils.equals(userId, "null")) {
										userId = "0";
									}
									icon = IconAndLableCache.getInstance(mContext).getIconAsUser(pn,
											Integer.valueOf(userId));
									Log.i(TAG, "getLockApp : lable " + label);
									AppInfo app = new AppInfo(pn, label, icon, cn, userId);
									apps.add(app);
								} catch (PackageManager.NameNotFoundException e1) {
									LogUtil.d(TAG, "getLockAppForOTA e1 is " + e1.toString());
								}
							} while (cursor.moveToNext());
						} else {
							// Without a cn column, every entry gets a null class name. An empty or
							// literal "null" user id maps to user 0; any other value is parsed as
							// stored.
							do {
								String pn = cursor.getString(iPn);
								String userId = cursor.getString(data1);
								Log.i(TAG, "getLockApp : info.packageName " + pn);

								try {
									String label = "";
									Drawable icon = null;
									label = label + pm.getApplicationInfo(pn, 0).loadLabel(pm);
									if (TextUtils.isEmpty(userId) || TextUtils.equals(userId, "null")) {
										userId = "0";
									}
									icon = IconAndLableCache.getInstance(mContext)
											.getIconAsUser(pn, Integer.valueOf(userId));
									Log.i(TAG, "getLockApp : lable " + label);
									AppInfo app = new AppInfo(pn, label, icon, null, userId);
									apps.add(app);

								} catch (PackageManager.NameNotFoundException e2) {
									LogUtil.d(TAG, "getLockAppForOTA e2 is " + e2.toString());
								}
							} while (cursor.moveToNext());
						}
					} catch (Exception e3) {
						LogUtil.d(TAG, "getLockAppForOTA e3 is " + e3.toString());
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}

			}
		return apps;
	}


	/**
	 * Each entry gets a null class name and the user id from the protected list. Entries whose
	 * package has no uid are skipped. Any exception returns the entries built so far.
	 */
	public List<AppInfo> getLockApp() {
		List<AppInfo> apps = new ArrayList<AppInfo>();
		PackageManager pm = mContext.getPackageManager();

		Log.d(TAG, "getLockApp() called 000");

		try {
			
				List<ULockAppInfo> pns = Utils.getProtectedAppList();
				if (pns != null) {
					for (ULockAppInfo info : pns) {
						String pn = info.getPkgName().toString();
						int uid = 0;
						// The alias has no installed package of its own, so its uid is looked up
						// on the camera package. For example, if the camera package is removed,
						// the uid is -1 and the alias entry is dropped.
						if (TextUtils.equals(pn, "com.syteza.cameragallery2")) {
							uid = Utils.getUidByPkgName(mContext, "com.syteza.cameragallery");
						} else {
							uid = Utils.getUidByPkgName(mContext, pn);
						}
						LogUtil.d(TAG, "uid is " + uid);
						if (uid == -1) {
							continue;
						}
						int userId = info.getUserId();
						if (TextUtils.equals(pn, "com.syteza.cameragallery2")) {
							LogUtil.d(TAG, "//gallery  ");
							ActivityInfo activityInfo = getActivityInfo(pm, "com.syteza.cameragallery",
									"com.syteza.cameragallery.gallery.app.GalleryActivity");
							Drawable diffIcon = activityInfo.loadIcon(pm);
							String diffLabel = activityInfo.loadLabel(pm).toString();
							AppInfo app = new AppInfo(pn, diffLabel, diffIcon, null, userId + "");
							apps.add(app);

						} else {
							String label = "";
							Drawable icon = null;
							label = label + pm.getApplicationInfo(pn, 0).loadLabel(pm);
							icon = IconAndLableCache.getInstance(mContext).getIconAsUser(pn, userId);

							AppInfo app = new AppInfo(pn, label, icon, null, userId + "");
							apps.add(app);
						}

					}
				}
			return apps;
		} catch (Exception e) {
			Log.e(TAG, "getLockApp() failed, e = " + e);
			return apps;
		}

	}

	/**
	 * Counts list entries directly, without getLockApp's uid check, so an uninstalled package
	 * still counts. Returns 0 on a null list or any exception.
	 */
	public int getLockAppCount() {
		Log.d(TAG, "getLockAppCount() called");

		try {
				Log.d(TAG, "getLockAppCount() called 1111");
				List<ULockAppInfo> pns = Utils.getProtectedAppList();
				if (pns != null) {
					return pns.size();
				}
		} catch (Exception e) {
			Log.e(TAG, "getLockAppCount() failed, e = " + e);

		}

		return 0;

	}

	/**
	 * Always removes for user 0. Returns the value from Utils.removeProtectedApp, or 0 on any
	 * exception.
	 */
	public int delete(String pn) {
		LogUtil.d(TAG, "delete() called with: pn = [" + pn + "]");
		try {

			LogUtil.d(TAG, "delete() called with 00000: pn = [" + pn + "]");
			ArrayList<ULockAppInfo> dataList = new ArrayList<ULockAppInfo>();
			ULockAppInfo info = new ULockAppInfo(pn, 0);
			dataList.add(info);
			Utils.getUidByPkgName(mContext, pn);
			return Utils.removeProtectedApp(dataList);
		} catch (Exception e) {
			LogUtil.e(TAG, "delete() failed, pn = " + pn + ",  e = " + e);
			return 0;
		}
	}

	/**
	 * Integer.parseInt sends null or non-numeric text to the catch. The method returns 0 whether
	 * or not the removal succeeded.
	 */
	public int delete(String pn, String userId) {
		try {
			LogUtil.d(TAG, "delete() called with: pn = [" + pn + "], userId = [" + userId + "]");
			ArrayList<ULockAppInfo> dataList = new ArrayList<ULockAppInfo>();
			ULockAppInfo info = new ULockAppInfo(pn, Integer.parseInt(userId));
			dataList.add(info);

			Utils.getUidByPkgName(mContext, pn);
			Utils.removeProtectedApp(dataList);
		} catch (Exception e) {
			LogUtil.e(TAG, "delete() failed, pn = " + pn + ", userId = " + userId + ",  e = " + e);
		}
		return 0;
	}

	/**
	 * Sends all rows to Utils.addProtectedApp in one call. A null array does nothing, null rows
	 * are skipped, and a missing data1 becomes user 0. Integer.valueOf runs outside the try, so a
	 * non-numeric data1 throws to the caller before anything is added.
	 */
	public void insert(ContentValues[] contentValues) {
		LogUtil.d(TAG, "insert() called with: data = [" + contentValues + "]");
		if (contentValues == null) {
			return;
		}
		ArrayList<ULockAppInfo> dataList = new ArrayList<ULockAppInfo>();
		for (ContentValues value : contentValues) {
			if (value == null) {
				continue;
			}
			String pn = value.getAsString("pn");

			Utils.getUidByPkgName(mContext, pn);

			String userId = value.getAsString("data1");
			userId = userId == null ? "0" : userId;
			ULockAppInfo info = new ULockAppInfo(pn, Integer.valueOf(userId));
			dataList.add(info);
		}
		try {
			LogUtil.d(TAG, "insert() called with: data 00=; = [" + contentValues + "]");
			Utils.addProtectedApp(dataList);
		} catch (Exception e) {
			LogUtil.e(TAG, "insert() failed, e = " + e);
		}

	}
	
	/**
	 * 
	 * 得到Activity信息
	 * 
	 * @param pm
	 * @param packageName
	 * @param activityName
	 * @return the activity info, or null if it is not found
	 */
	public ActivityInfo getActivityInfo(PackageManager pm,String packageName, String activityName) {
		// A null PackageManager falls back to the one from the stored context. Flags 0 asks for
		// the basic ActivityInfo without extra metadata.
		if(pm == null) {
			pm = mContext.getPackageManager();
		}
		ActivityInfo activityInfo = null;
		ComponentName cn = new ComponentName(packageName, activityName);
		try {
			activityInfo = pm.getActivityInfo(cn, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return activityInfo;
	}
}
