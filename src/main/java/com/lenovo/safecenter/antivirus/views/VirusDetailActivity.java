/*
 * Shows the scan details of one flagged item and lets the user remove it or mark it as not a
 * virus. The item is either an installed package named by the "pkgname" extra (virus types 1 and
 * 4) or an APK file whose path comes in that same extra (type 2). onCreate reads the extras and
 * registers a package-removal receiver. initData then loads package or archive data, permissions
 * and whitelist state, and onResume fills in the status text, label, icon, version and size. Size
 * results from the older platform API come back on a binder thread through PkgSizeObserver and
 * reach the UI through mHandler as message 1.
 */
package com.lenovo.safecenter.antivirus.views;

import android.app.admin.DevicePolicyManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.pm.PackageStats;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.UserHandle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lenovo.safecenter.antivirus.R;
import com.lenovo.safecenter.antivirus.db.AntiVirusDBManager;
import com.lenovo.safecenter.antivirus.mode.AppInfoData;
import com.lenovo.safecenter.antivirus.utils.ResourceUtils;
import com.lenovo.safecenter.antivirus.utils.VirusUtils;
import com.lenovo.safepay.utils.PackageManagerZSpace;
import com.zenderen.base.BaseActivity;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.OpRecorder.OpRecordUtil;
import com.zenderen.utils.debug.StrictModeHelper;
import com.zenderen.utils.io.FilenameUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.mode.ResultEntity;
import com.zenderen.utils.storage.PathUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zui.app.MessageDialog;
import zui.app.ProgressDialogX;
import zui.widget.ListViewX;

public class VirusDetailActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "VirusDetailActivity";

	private TextView txtTitle;
	private TextView txtVersion;
	private TextView txtSize;
	private TextView txtInfo;
	private ImageView img_icon;
	private TextView txtstate;
	private Button tx_uninstall;
	private PackageManager mPm;
	private ApplicationInfo mAppInfo;
	private Handler mHandler;
	private PackageStats mSizeInfo;
	/**
	 * Defaults to 1 when the intent has no "virustype"; 1 and 4 take the installed-package path
	 * and 2 takes the APK-file path everywhere below, while any other value skips both.
	 */
	private int mVirusType;
	/**
	 * For types 1 and 4 this is a package name, for type 2 it is a filesystem path to an APK, so
	 * each use depends on mVirusType.
	 */
	private String pkgName;
	/**
	 * Filled by either setAppLabelAndIcon overload and used in the whitelist dialog text; it stays
	 * empty if onResume has not loaded a label yet.
	 */
	private String appName = "";
	private String certMd5;
	private Button addToWhitelist;
	private ListViewX list_apk_perms;
	/**
	 * Only set for type 2; when present, its package name is used instead of pkgName for whitelist
	 * lookups and inserts.
	 */
	private AppInfoData appInfoData;
	private PkgSizeObserver mSizeObserver;

	private PackageRemovedReceiver receiver ;

	@Override
	protected int inflateLayout() {
		return R.layout.activity_virus_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The intent extras, the receiver registration and the handler are all set up before
		// super.onCreate, and initData, onClick and onResume all read these fields. The receiver
		// registered here is unregistered in onDestroy.
		StrictModeHelper.enableStrictModeIfNeeded();
		pkgName = getIntent().getStringExtra("pkgname");
		certMd5 = getIntent().getStringExtra("certMd5");
		mSizeObserver = new PkgSizeObserver();
		receiver = new PackageRemovedReceiver(this);
		registerAction();
		mPm = getPackageManager();
		mVirusType = getIntent().getIntExtra("virustype", 1);
		mHandler = createMainHandler(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void mainHandleMessage(Message message) {
		super.mainHandleMessage(message);
		// What 1 is the message PkgSizeObserver posts with a PackageStats in its data bundle.
		if (message.what == 1) {
			refreshSizeInfo(message);
		}
	}

	@Override
	protected void initView() {
		list_apk_perms = (ListViewX) findViewById(R.id.list_apk_perms);
		txtTitle = (TextView) findViewById(R.id.tv_title);
		txtVersion = (TextView) findViewById(R.id.antivirustext_version);
		txtSize = (TextView) findViewById(R.id.antivirustext_size);
		txtInfo = (TextView) findViewById(R.id.antivirustext_info);
		img_icon = (ImageView) findViewById(R.id.antivirusimage_icon);
		txtstate = (TextView) findViewById(R.id.antivirustext_virusstate);
		tx_uninstall = (Button) findViewById(R.id.antivirusvirusinfo_uninstall);
		tx_uninstall.setOnClickListener(this);
		findViewById(R.id.layout_back).setOnClickListener(this);
		addToWhitelist = (Button) findViewById(R.id.add_to_whitelist);
		addToWhitelist.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Installed apps resolve mAppInfo and the requested permissions through the package
		// manager. An APK file is parsed from its normalized path instead.
		if (mVirusType == 1
				|| mVirusType == 4) {
			this.initAppInfo(pkgName);
			getPermission();
			tx_uninstall.setText(R.string.antivirus_uninstall);
		} else if (mVirusType == 2) {
			appInfoData = VirusUtils.getApkFileInfos(this,
					FilenameUtils.normalize(pkgName));
			getPerssions(FilenameUtils.normalize(pkgName), this);
			tx_uninstall.setText(R.string.antivirus_remove);
		}
		// The whitelist check runs off the UI thread, and the button is only changed in
		// onPostExecute on the UI thread. If the pair is already listed, the button is shown as
		// confirmed and disabled so it cannot be inserted twice.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				String appPkg = pkgName;
				if (appInfoData != null) {
					appPkg = appInfoData.getApppackage();
				}
				return AntiVirusDBManager.getDBManger(getApplicationContext()).existInWhiteList(appPkg, certMd5);
			}

			@Override
			protected void onPostExecute(Boolean aBoolean) {
				super.onPostExecute(aBoolean);
				if (aBoolean) {
					addToWhitelist.setText(R.string.not_virsus_has_confirm_text);
					addToWhitelist.setEnabled(false);
				}
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.antivirusvirusinfo_uninstall) {
			LogUtil.d(TAG, "***mVirusType=" + mVirusType);
			if (mVirusType == 1
					|| mVirusType == 4) {
				// A "type" extra of 0 selects uninstalling here; other values fall into the else
				// branch below, which only builds a ResultEntity.
				int pkgType = getIntent().getIntExtra("type", 1);
				if(pkgType == 0){
					PackageManagerZSpace pm = PackageManagerZSpace.getPackageManagerSpec(getApplicationContext());
					// Packages known to hasPkgInZSpace are removed through that manager, with the
					// result arriving in mPackageListener. Others go through the system
					// uninstaller screen.
					if (pm.hasPkgInZSpace(pkgName)) {
						pm.uninstallPackageInSercurity(pkgName, mPackageListener);

						// The progress dialog cannot be cancelled, so it stays up until
						// mPackageListener dismisses it on success. Show is skipped when the
						// activity is finishing, and any exception from showing is swallowed.
						mDialogUnstalling = new ProgressDialogX(this);
						mDialogUnstalling.setMessage(getResources().getString(R.string.safepay_unstalling));
						mDialogUnstalling.setCancelable(false);
						mDialogUnstalling.setCanceledOnTouchOutside(false);
						try{
							if (!isFinishing()) {
								mDialogUnstalling.show();
							}
						} catch (Exception e) {
						}
					} else {
						removePackageActivity(pkgName);
					}
				}else{
					ResultEntity entity = new ResultEntity();
					entity.packageName = pkgName;
				}
			} else if (mVirusType == 2) {
				// The APK is deleted, and a media scan of the same path is requested so other apps
				// see the file is gone. The stored virus entry is then removed and listeners are
				// told before the screen closes; nothing happens if the file no longer exists.
				File temp = new File(pkgName);
				if (temp.exists()) {
					temp.delete();
					sendBroadcastAsUser(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
							.fromFile(new File(pkgName))),
							UserHandle.ALL);
					// The last path segment is the file name, kept whole in appName for the
					// broadcast and shortened only for the operation record.
					String[] name = pkgName.split("/");
					String appName = name[name.length - 1];
					// More bytes than chars means the name has multi-byte characters, which are
					// cut to 5 chars; pure single-byte names are cut at 10. For example,
					// "suspicious_tool.apk" (19 chars) becomes "suspicious...".
					if((name[name.length - 1].getBytes()).length > name[name.length - 1]
							.length() && name[name.length - 1].length() > 5) {
						name[name.length - 1] = name[name.length - 1].
								substring(0, 5)+"...";
					} else if((name[name.length - 1].getBytes()).length

							== name[name.length - 1].length() && name[name.length - 1].length() > 10) {
						name[name.length - 1] = name[name.length - 1]
								.substring(0, 10)+"...";
					}
					OpRecordUtil.saveOpRecord(getApplicationContext(),
							OpRecordUtil.MODULEID_VIRUS,
							String.format(getString(R.string.virus_apk_removed_ok),
									name[name.length - 1]));
					AntiVirusDBManager.getDBManger(this)
							.delVirusApp(pkgName);
					Intent intent = new Intent("com.syteza.safecenter.intent.action.ACTION_MAIN_APP_DEL_FROM_OTHERS");
					sendBroadcastAsUser(intent.putExtra("pkgname", pkgName).putExtra("appname", appName),
							UserHandle.ALL, "com.lenovo.safecenter.APPSCAN");
					finish();
				}
			}
		} else if(v.getId() == R.id.layout_back) {
			finish();
		} else if (v.getId() == R.id.add_to_whitelist) {
			Log.d("VirusDetailActivity", "add to whitelist certMd5 " + certMd5 + " pkgName " + pkgName);
			// Confirming writes a whitelist row keyed by package and certMd5. The button is
			// disabled in onPreExecute before the background insert, so a second tap cannot start
			// another insert.
			MessageDialog.Builder builder = new MessageDialog.Builder(mContext);
			builder.setTitle(R.string.not_virsus_dialog_title);;
			builder.setMessage(getString(R.string.not_virsus_dialog_summary_format, appName));
			builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
			builder.setPositiveButton(R.string.not_virsus_dialog_positive_button_text, (dialog, which) -> {
				dialog.dismiss();
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						addToWhitelist.setEnabled(false);
					}

					@Override
					protected void onPostExecute(Void aVoid) {
						super.onPostExecute(aVoid);
						addToWhitelist.setText(R.string.not_virsus_has_confirm_text);
					}

					@Override
					protected Void doInBackground(Void... params) {
						String appPkg = pkgName;
						if (appInfoData != null) {
							appPkg = appInfoData.getApppackage();
						}
						AntiVirusDBManager.getDBManger(getApplicationContext())
								.insertVirusWhiteList(new ResultEntity(appPkg, certMd5, "", "0", ""));
						// This broadcast is limited to receivers holding the APPSCAN permission
						// and carries no extras, unlike the removal broadcasts.
						Intent intent = new Intent("com.syteza.safecenter.intent.action.ACTION_MAIN_APP_DEL_FROM_OTHERS");
						sendBroadcastAsUser(intent,
								UserHandle.ALL, "com.lenovo.safecenter.APPSCAN");
						return null;
					}
				}.execute();
			});
			builder.show();
		}
	}

   /**
    * Reflectively creates a new instance of className with its no-arg constructor and calls a
    * declared, possibly non-public, method on it. Failures from lookup, access or the call itself
    * propagate to the caller.
    */
   private Object invoke(String className, String methodName, Class<?>[] argsClasss, Object[] argsValue ) throws Exception {
        Object object = null;
        Method method = null;
        Class<?> clazz;
        clazz = Class.forName(className);
        object = clazz.newInstance();

        method = clazz.getDeclaredMethod(methodName, argsClasss);
        method.setAccessible(true);  

        //非静态方法
        Object obj = method.invoke(object, argsValue);  

        return obj;
} 

	/**
	 * Parses an APK archive without installing it. On SDK 20 and above
	 * parseMonolithicPackage(File, int) is reached by reflection with flags 0. Older SDKs call
	 * parsePackage directly; either way the result is null when parsing fails.
	 */
	private PackageParser.Package getPackageInfo(String pkgArchivePath) {
		String path = PathUtils.filter(pkgArchivePath);
		File packageFile = new File(path);
		if (Build.VERSION.SDK_INT >= 20) {
			try {
				return (PackageParser.Package) invoke("android.content.pm.PackageParser",
						"parseMonolithicPackage", new Class<?>[] { File.class, int.class },
						new Object[] { packageFile, 0 });
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			DisplayMetrics metrics = new DisplayMetrics();
			metrics.setToDefaults();
			PackageParser packageParser = new PackageParser();
			PackageParser.Package info = null;
			try {
				info = packageParser.parsePackage(packageFile, 0);
			} catch (PackageParser.PackageParserException e) {
				e.printStackTrace();
			}
			return info;
		}
	}

	/**
	 * An empty or null path gives null without touching the parser.
	 */
	private PackageParser.Package getPkgParser(String uri) {
		if (!TextUtils.isEmpty(uri)) {
			return getPackageInfo(uri);
		}
		LogUtil.d(TAG, " Intent extra uri is null");
		return null;
	}

	/**
	 * Builds the permission list for an APK file. Only permissions the device knows are kept, and
	 * only those whose names start with "android", that have a group and have a non-empty label.
	 * If parsing fails or nothing is requested, the list view is left as it was.
	 */
	private void getPerssions(String fileUri, Context cxt) {
		PackageParser.Package info = getPkgParser(fileUri);
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

		if (info == null) {
			return;
		}
		if (info.requestedPermissions != null) {
			ArrayList<String> requestedPermissions = info.requestedPermissions;
			if (requestedPermissions.size() > 0) {
				for (String permName : requestedPermissions) {
					LogUtil.i(TAG, "permName=" + permName);
					PermissionInfo permInfo;
					try {
						// A permission unknown to this device throws and is skipped by the empty
						// catch, so one bad entry does not stop the loop.
						permInfo = cxt.getPackageManager().getPermissionInfo(permName, 0);
						if (permInfo.name.startsWith("android") && !TextUtils.isEmpty(permInfo.group)) {
							String allPerms = permInfo.loadLabel(cxt.getPackageManager()).toString();
							if (!allPerms.equals("")) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("perm_name", allPerms);
								map.put("perm_icon", R.drawable.virus_info_permission);
								listItem.add(map);
							}
						}
					} catch (Exception e) {
					}
				}
				SimpleAdapter adapter = new SimpleAdapter(this, listItem,
						R.layout.antivirus_apk_perms_item, new String[] {
						"perm_icon", "perm_name" }, new int[] {
						R.id.perm_icon, R.id.perm_name });
				list_apk_perms.setVisibility(View.VISIBLE);
				list_apk_perms.setAdapter(adapter);
			}
		}
	}

	/**
	 * Builds the permission list for an installed package. Unlike getPerssions it keeps every
	 * permission the device can resolve, with no name or group filter.
	 */
	private void getPermission() {
		if (mVirusType == 2) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.antiviruspermissions_section);
			layout.setVisibility(View.GONE);
			list_apk_perms.setVisibility(View.GONE);
			return;
		}
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pkgInfo = pm.getPackageInfo(pkgName,
					PackageManager.GET_PERMISSIONS);
			String[] strList = pkgInfo.requestedPermissions;

			// If any lookup throws outside the inner catch, the outer catch ends the loop, and the
			// list gathered so far (possibly empty) is still attached below.
			for (int i = 0; i < strList.length; i++) {
				PermissionInfo permInfo;
				try {
					permInfo = pm.getPermissionInfo(strList[i], 0);
				} catch (PackageManager.NameNotFoundException e) {
					continue;
				}
				HashMap<String, Object> map = new HashMap<String, Object>();

				map.put("perm_name", permInfo.loadLabel(pm).toString());
				map.put("perm_icon", R.drawable.virus_info_permission);
				listItem.add(map);
			}
		} catch (Exception e) {
		}
		SimpleAdapter adapter = new SimpleAdapter(this, listItem,
				R.layout.antivirus_apk_perms_item, new String[] { "perm_icon",
				"perm_name" }, new int[] { R.id.perm_icon, R.id.perm_name });
		list_apk_perms.setVisibility(View.VISIBLE);
		list_apk_perms.setAdapter(adapter);
	}

	/**
	 * Active device admins from this package are removed first, because the platform will not
	 * uninstall a package while it is an active admin. The match ignores case.
	 */
	public void removePackageActivity(String packageName) {

		DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		List<ComponentName> activeAdmins = dpm.getActiveAdmins();
		if (activeAdmins != null) {
			for (int i = 0; i < activeAdmins.size(); i++) {
				Log.i("AdminDebug", i + ":" + activeAdmins.get(i));
				ComponentName cn = activeAdmins.get(i);
				if (cn.getPackageName().equalsIgnoreCase(packageName)) {
					dpm.removeActiveAdmin(cn);
				}
			}
		}
		try {
			Uri uri = Uri.parse("package:" + packageName);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DELETE);
			intent.setData(uri);
			// The uninstaller activity is named explicitly rather than resolved from ACTION_DELETE
			// alone. Any launch failure is only logged, and the tracking event is sent only after
			// startActivity returns normally.
			intent.setClassName("com.android.packageinstaller",
					"com.android.packageinstaller.UninstallerActivity");
			startActivity(intent);
			LogUtil.d(TAG,"trackZSC141Event pkgName " + packageName);
			EventTrackerUtils.trackZSC141Event(this, packageName);

		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		}
	}

	private ProgressDialogX mDialogUnstalling;

	/**
	 * Only a successful result is acted on: it closes the progress dialog, broadcasts the removal
	 * with the package name and closes this screen. A failed result changes nothing.
	 */
	PackageManagerZSpace.PackageChangeListener mPackageListener 
		= new PackageManagerZSpace.PackageChangeListener() {

		@Override
		public void onResult(String apkName, boolean success, int error) {
			if (success) {
				LogUtil.i(TAG, "success received, apkName = " + apkName);

				if (mDialogUnstalling != null && mDialogUnstalling.isShowing()) {
					mDialogUnstalling.dismiss();
				}

				Intent intent = new Intent();
				intent.setAction("com.lenovo.safepay.intent.action.ACTION_PACKAGE_REMOVED");
				intent.putExtra("pkgname", apkName);
				sendBroadcastAsUser(intent, UserHandle.ALL);
				finish();
			}
		}
	};

	/**
	 * ACTION_PACKAGE_REMOVED intents carry a package: data URI, so the filter needs the "package"
	 * scheme or it would never match.
	 */
	public void registerAction(){   
		//broadcast receiver and add action  
		IntentFilter filter = new IntentFilter();   
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED); 

		filter.addDataScheme("package");

		registerReceiver(receiver, filter);       
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The status text is rebuilt on every resume from the "desc" extra. In the tagged case the
		// first 5 characters are dropped, so "desc" must be longer than 5 for that branch.
		String desc = getIntent().getStringExtra("desc");
		int virustype = 1;
		// a description tagged with antivirus_disp_2 after its first character selects the second state
		if (desc!=null && desc.length() > 5 && desc.startsWith(
				getResources().getString(R.string.antivirus_disp_2), 1)) {
			virustype = 2;
			desc = desc.substring(5);
		}

		// State one and state two differ in the state description and in the advice string used
		// for installed apps; APK files always get the third advice string.
		if (virustype == 1) {
			if (desc != null && !desc.equals("")) {
				txtInfo.setText(desc);
			} else {
				txtInfo.setText("");
			}
			String tempState = String.format(
					getString(R.string.antivirusvirus_state),
					getString(R.string.antivirusvirus_statedescone));
			if (mVirusType == 1
					|| mVirusType == 4) {
				txtstate.setText(tempState
						+ getString(R.string.antivirusvirus_readviceone));
			} else if (mVirusType == 2) {
				txtstate.setText(tempState
						+ getString(R.string.antivirusvirus_readvicethree));
			}
		} else if (virustype == 2) {
			txtInfo.setText(desc);
			String tempState = String.format(
					getString(R.string.antivirusvirus_state),
					getString(R.string.antivirusvirus_statedesctwo));
			if (mVirusType == 1
					|| mVirusType == 4) {
				txtstate.setText(tempState
						+ getString(R.string.antivirusvirus_readvicetwo));
			} else if (mVirusType == 2) {
				txtstate.setText(tempState
						+ getString(R.string.antivirusvirus_readvicethree));
			}
		} else {
			if (desc != null && !desc.equals("")) {
				txtInfo.setText(desc);
			} else {
				txtInfo.setText("");
			}
			String tempState = String.format(
					getString(R.string.antivirusvirus_state),
					getString(R.string.antivirusvirus_statedesctwo));
			if (mVirusType == 1
					|| mVirusType == 4) {
				txtstate.setText(tempState
						+ getString(R.string.antivirusvirus_readvicetwo));
			} else if (mVirusType == 2) {
				txtstate.setText(tempState
						+ getString(R.string.antivirusvirus_readvicethree));
			}
		}
		// Type 2 shows data from the parsed archive. The other types re-query the installed
		// package each resume, so version and size stay current.
		if (mVirusType == 2) {
			setAppLabelAndIcon(appInfoData);
		} else {
			if (mAppInfo != null && mAppInfo.packageName != null) {
				try {
					PackageInfo pInfo = mPm.getPackageInfo(mAppInfo.packageName,
							PackageManager.GET_UNINSTALLED_PACKAGES);
					setAppLabelAndIcon(pInfo);
				} catch (PackageManager.NameNotFoundException e) {
					LogUtil.e(TAG, e.getMessage(), e);
				}
			}
			if (mAppInfo != null && mAppInfo.packageName != null) {
				try {
					// Errors rethrown by queryPacakgeSize are logged here so onResume continues.
					queryPacakgeSize(mAppInfo, mAppInfo.packageName, mSizeObserver);
				} catch (Exception e) {
					LogUtil.e(TAG, e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Picks the size source by SDK level. Below 16 and below 26 the hidden getPackageSizeInfo is
	 * called by reflection, and the result arrives later through PkgSizeObserver. From 26,
	 * StorageStatsManager is queried synchronously and the text is set here.
	 */
	public void queryPacakgeSize(ApplicationInfo appinfo, String pkgName, PkgSizeObserver observer) throws Exception {
		if (pkgName != null) {
			try {
				if (Build.VERSION.SDK_INT < 16) {
					Method method = mPm.getClass().getDeclaredMethod(
							"getPackageSizeInfo", String.class, IPackageStatsObserver.class);
					method.invoke(mPm, pkgName, new PkgSizeObserver());
				} else if (Build.VERSION.SDK_INT < 26) {
					Method method = mPm.getClass().getDeclaredMethod(
							"getPackageSizeInfo", String.class, int.class,
							IPackageStatsObserver.class);
					// uid / 100000 is the user id the package belongs to
					method.invoke(mPm, pkgName, appinfo.uid / 100000, new PkgSizeObserver());
				} else {
					StorageStatsManager manager = (StorageStatsManager) getSystemService(Context.STORAGE_STATS_SERVICE);
					try {
						StorageStats stats = manager.queryStatsForPackage(
								appinfo.storageUuid, pkgName, UserHandle.getUserHandleForUid(appinfo.uid));
						// Sums app, cache and data bytes. The text keeps two decimals in
						// megabytes: 5,242,880 bytes gives 100 × 5,242,880 / 1024 / 1024 = 500.0,
						// rounded to 500, then / 100 = "5.0MB".
						long total = stats.getAppBytes() + stats.getCacheBytes() + stats.getDataBytes();
						String size = Math.round(100 * total / 1024f / 1024f)/100f + "MB";
						String info = String.format(getString(R.string.antivirusvirus_size), size);
						LogUtil.i(TAG, "size=" + info);
						txtSize.setText(info);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage(), e);
				throw e;
			}
		}
	}

	/**
	 * Looks the package up for the current user first, and on failure retries under user 999. It
	 * returns false and leaves mAppInfo unchanged if both fail.
	 */
	private boolean initAppInfo(String pkgName) {
		try {
			PackageManager packageManager = getPackageManager();
			mAppInfo = packageManager.getApplicationInfo(pkgName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			try {
				PackageManager packageManager  = getPackageManager();
				mAppInfo = packageManager.getApplicationInfoAsUser(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES, 999);
				return true;
			} catch (PackageManager.NameNotFoundException e1) {
				LogUtil.e(TAG, e1.getMessage(), e1);
			}
			return false;
		}
	}

	/**
	 * The icon and label come from mAppInfo, so it must already be set; onResume checks that
	 * before calling. pkgInfo supplies only the version, and the version row is hidden when it has
	 * none.
	 */
	private void setAppLabelAndIcon(PackageInfo pkgInfo) {
		try {
			img_icon.setImageDrawable(mAppInfo.loadIcon(mPm));
		} catch (Exception e) {
			img_icon.setImageResource(R.drawable.delete_virus_app);
			LogUtil.e(TAG, e.getMessage(), e);
		}

		// Not inside the try, so an exception loading the label propagates to onResume.
		appName = mAppInfo.loadLabel(mPm).toString();
		txtTitle.setText(appName);

		if ((pkgInfo != null)
				&& (pkgInfo.versionName != null)) {
			txtVersion.setVisibility(View.VISIBLE);
			String tempText = String.format(
					getString(R.string.antivirusvirus_version),
					pkgInfo.versionName);
			txtVersion.setText(tempText);
		} else {
			txtVersion.setVisibility(View.GONE);
		}
	}

	/**
	 * For an APK file the size is the file length at pkgName, formatted like the installed-package
	 * case. A null appData leaves the views untouched.
	 */
	private void setAppLabelAndIcon(AppInfoData appData) {
		if (appData == null) {
			return;
		}
		img_icon.setImageDrawable(appData.getAppicon());
		txtTitle.setText(appData.getAppname());
		appName = appData.getAppname();
		txtVersion.setVisibility(View.VISIBLE);
		String tempText = String.format(
				getString(R.string.antivirusvirus_version),
				appData.getAppversion());
		txtVersion.setText(tempText);
		String size = Math.round(100 * new File(pkgName).length() / 1024f / 1024f)/100f + "MB";
		String info = String.format(getString(R.string.antivirusvirus_size), size);
		txtSize.setText(info);
	}

	/**
	 * Runs on a binder thread, so it only forwards the stats to mHandler as message 1 and leaves
	 * all view work to refreshSizeInfo.
	 */
	class PkgSizeObserver extends IPackageStatsObserver.Stub {
		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
			Message msg = mHandler.obtainMessage(1);
			Bundle data = new Bundle();
			data.putParcelable("pStats", pStats);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * The first result is stored in mSizeInfo and shown. Later results update the text only when
	 * their cache + code + data total differs from the stored total, and mSizeInfo itself keeps
	 * the first result.
	 */
	private void refreshSizeInfo(Message msg) {
		PackageStats newPs = (PackageStats) msg.getData().getParcelable(
				"pStats");
		long newTot = newPs.cacheSize + newPs.codeSize + newPs.dataSize;
		if (mSizeInfo == null) {
			mSizeInfo = newPs;
			String sizeStr = getSizeStr(newTot);
			String info = String.format(getString(R.string.antivirusvirus_size),
					sizeStr);
			Log.i(TAG, "mSizeInfo=null size=" + info);
			txtSize.setText(info);
			return;
		} else if (newTot != mSizeInfo.cacheSize + mSizeInfo.codeSize
				+ mSizeInfo.dataSize) {
			Log.i(TAG, "size");
			String newSizeStr = getSizeStr(newTot);
			String info = String.format(getString(R.string.antivirusvirus_size),
					newSizeStr);
			Log.i(TAG, "size=" + info);
			txtSize.setText(info);
		}
	}

	private String getSizeStr(long size) {
		// -1 is treated as "unknown" and yields null, which String.format then prints as "null".
		if (size == -1) {
			return null;
		}
		return Formatter.formatFileSize(this, size);
	}

	/**
	 * Reacts only to removal of the package this screen shows. If a virus record exists for it, it
	 * logs the removal, deletes the record, clears its "has_scanned_" config keys and notifies
	 * listeners. The screen closes for that package whether or not a record was found.
	 */
	class PackageRemovedReceiver extends BroadcastReceiver {
    Context context;
    public PackageRemovedReceiver(Context context)
    {
        this.context = context;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
        	
            // data string has the form "package:<name>"
            String data=intent.getDataString();
            // Index 1 is the text after the first colon.
            String pkgname = data.split(":")[1];
            if(pkgname.equals(pkgName)){

			ResultEntity tempScanAppEntity = AntiVirusDBManager.getDBManger(context).getVirusAppInfo(pkgName);
			if (tempScanAppEntity != null) {
				AntiVirusDBManager dbManger = AntiVirusDBManager.getDBManger(context);
				String appName = dbManger.getAppName(pkgName);
				// Same shortening rule as file names in onClick: multi-byte names are cut to 5
				// chars, single-byte names to 10.
				if((appName.getBytes()).length > appName.length() && appName.length() > 5) {
					appName = appName.substring(0, 5)+"...";
				} else if((appName.getBytes()).length ==
						appName.length() && appName.length() > 10) {
					appName = appName.substring(0, 10)+"...";
				}
				// The record is skipped while either one-key dealing flag is set, or when
				// EXTRA_REPLACING shows the removal is part of an update.
				if (!VirusUtils.GetScanConfig("oneKeyDeal", false, "virusversionconfig", context)
						&& !VirusUtils.GetScanConfig("oneKeyDealMainUi", false, "virusversionconfig", context)
						&& !intent.getExtras().getBoolean(Intent.EXTRA_REPLACING)) {
					OpRecordUtil.saveOpRecord(context.getApplicationContext(),
							OpRecordUtil.MODULEID_VIRUS,
							String.format(context.getString(ResourceUtils.getStringId(context, "virus_app_removed_ok")),
									appName));
				}

				dbManger.delVirusApp(tempScanAppEntity);
				Intent broadcastIntent = new Intent("com.syteza.safecenter.intent.action.ACTION_MAIN_APP_DEL_FROM_OTHERS");
				context.sendBroadcastAsUser(broadcastIntent.putExtra
						("pkgname", pkgName).putExtra("appname", dbManger.getAppName(pkgName)),
						UserHandle.ALL, "com.lenovo.safecenter.APPSCAN");
				VirusUtils.ClearScanConfig(context, "virusScanconfig", "has_scanned_"
				+ pkgName);
				VirusUtils.ClearScanConfig(context, "virusScanconfig", "has_scanned_"
				+ pkgName + "_apkpath");
				VirusUtils.ClearScanConfig(context, "virusScanconfig", "has_scanned_"
				+ pkgName + "_issafe");
				// When the last stored virus app is gone, a completion broadcast is sent to all
				// users.
				if (dbManger.getVirusAppsInfo().size() == 0) {
					context.sendBroadcastAsUser(new Intent("com.lenovo.safecenter.intent.action.ANTIVIRUS_DEAL_COMPLETED"), UserHandle.ALL);
				}
			}
			finish();
            }
        }
    }
}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerAction in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(receiver);
	}

}
