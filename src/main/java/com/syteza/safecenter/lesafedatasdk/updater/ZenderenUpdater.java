/*
 * Runs update checks for files identified by a path, then either starts their downloads or
 * broadcasts the check result. A single lazily created instance holds device details in
 * DevUpdateInfo and a lock-guarded map of checkers in flight. startUpdate registers a checker
 * under a fresh id and runs its check on a new thread. That thread unregisters the checker and
 * then calls startUpdateDownload or broadcasts to UpdateReceiver. startUpdateDownload reuses,
 * resumes or clears earlier download-provider rows for the same path before queuing a new
 * download.
 */
package com.syteza.safecenter.lesafedatasdk.updater;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.UserHandle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zenderen.utils.AnalyticsTracker.ZenderenAnalyticsTracker;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.CommonUtils;
import com.zenderen.utils.ui.ActivityUtil;
import com.syteza.opendeviceidlibrary.OpenDeviceId;
import com.syteza.safecenter.lesafedatasdk.UpdateInfo;
import com.syteza.safecenter.lesafedatasdk.download.Downloads;
import com.syteza.safecenter.lesafedatasdk.utils.MD5Helper;
import com.syteza.safecenter.lesafedatasdk.utils.NetworkUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.Locale;

public class ZenderenUpdater {

	public final static String TAG = "ZendeRen_"+"ZenderenUpdater";

	public static final int HAS_NO_UPDATE = 0;

	public static final int HAS_NEW_VERSION = 1;
	public static final int HAS_FORCE_UPDATE = 2;
	public static final int HAS_ERROR = 3;

	/**
	 * Intent extra keys; start_check fills STATUSCODE, FILENAME, HASNEWVERSION, AUTODOWNLOAD and
	 * RCVPCKG in its result broadcast.
	 */
	public static final String STATUSCODE = "statuscode";
	public static final String HASNEWVERSION = "hasnewversion";
	public static final String FILENAME = "filename";
	public static final String RESPONSE = "response";
	public static final String FORCEUPDATE = "forceupdate";
	public static final String DOWNLOADURL = "downloadurl";
	public static final String CHANNEL = "channel";
	public static final String LOCALMD5 = "localmd5";
	public static final String MD5 = "downloadmd5";
	public static final String PATCHMD5 = "patchmd5";
	public static final String PATCHSIZE = "patchsize";
	public static final String SIZE = "downloadsize";
	public static final String VERNAME = "vername";
	public static final String UPDATEDESC = "updatedesc";
	public static final String DOWNLOADID = "downloadid";
	public static final String RCVPCKG = "rcvpckg";
	public static final String RCVCLAZZ = "rcvclazz";
	public static final String RCVEXTRA = "rcvextra";
	public static final String TYPE = "type";
	public static final String AUTODOWNLOAD = "autodownload";
	public static final String WIFIONLY = "wifionly";
	public static final String SUSKEY = "suskey";
	public static final String DOWNLOADVISIBLE = "visible";
	
	public static final String ACTION_UPDATE_RESPONSE = "com.syteza.safecenter.update.response";

	public static final int STATUS_CHECKING = 0;
	public static final int STATUS_CHECKED = 1;
	public static final int STATUS_DOWNLOADING = 2;
	public static final int STATUS_DOWNLADED = 3;
	public static final int STATUS_UPDATED = 4;

	/**
	 * Static id counter, advanced only under the mCheckerMap lock in startUpdate, so concurrent
	 * registrations get distinct ids; the first checker gets 1.
	 */
	private static int mIDSeeds = 1;
	public DevUpdateInfo mDevInfo = null;

	/**
	 * Checkers whose check thread has not finished, keyed by their id; every access synchronizes
	 * on the map itself.
	 */
	private SparseArray<UpdateChecker> mCheckerMap = null;
	private static ZenderenUpdater mInstance = null;

	private OpenDeviceId odid;

	private ZenderenUpdater() {
		mCheckerMap = new SparseArray<UpdateChecker>();
	}

	/**
	 * Creates the instance and fills its device info on the first call; later calls ignore the
	 * context and return the same object.
	 */
	public static ZenderenUpdater getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ZenderenUpdater();
			mInstance.initInfo(context);
		}
		return mInstance;
	}

	/**
	 * Pads take the device id from the pad serial number. Other devices get it later through the
	 * OpenDeviceId callback, so sDevID may still be null right after this returns. Exceptions in
	 * this block are swallowed so the Build, locale and package fields below are still filled.
	 */
	public void initInfo(Context context) {

		if (mDevInfo == null) {
			mDevInfo = new DevUpdateInfo();
		}

		try {
			if(ActivityUtil.isPadDevice()){
				mDevInfo.sDevID = ActivityUtil.getPadDeviceSN();
			} else {
				odid = new OpenDeviceId();
				odid.init(context, new OpenDeviceId.CallBack<String>() {
					@Override
					public void serviceConnected(String status, OpenDeviceId odid) {
						LogUtil.w(TAG, "getOAID status = " + status + ", sDevID = " + (odid == null ? "empty" : odid.getOAID()));
						// Only this exact status string is treated as success; any other status
						// falls back to the TelephonyManager device id.
						if ("Deviceid Service Connected".equals(status)) {
							mDevInfo.sDevID = odid.getOAID();
						} else {
							TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
							if(tm != null) {
								mDevInfo.sDevID = tm.getDeviceId();
								LogUtil.w(TAG, "getOAID by TelephonyManager, sDevID = " + mDevInfo.sDevID);
							}
						}
					}
				});
			}

			// SystemProperties is reached by reflection; its static get is invoked with the class
			// object as receiver to read ro.serialno.
			Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
			if(systemPropertiesClass != null) {
				Method get = systemPropertiesClass.getMethod("get", String.class);
				if (get != null) {
					mDevInfo.sSerialNo = (String) get.invoke(systemPropertiesClass, "ro.serialno");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		mDevInfo.sDModel = android.os.Build.MODEL;
		mDevInfo.sOSVer = android.os.Build.VERSION.RELEASE;
		mDevInfo.sMfr = android.os.Build.MANUFACTURER;
		mDevInfo.sRom = android.os.Build.DISPLAY;

		mDevInfo.sLang = Locale.getDefault().getLanguage();
		mDevInfo.sCountry = Locale.getDefault().getCountry();

		mDevInfo.sAndroidID = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

		mDevInfo.sPackageName = context.getPackageName();
		PackageManager pm = context.getPackageManager();
		try {
			// If the package lookup fails, the version name and code stay null.
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				mDevInfo.sVerName = pi.versionName;
				mDevInfo.nVerCode = pi.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	/**
	 * Assigns the id and registers the checker under the map lock, then returns while the check
	 * runs on its own thread.
	 */
	public void startUpdate(Context context, UpdateChecker checker) {
		synchronized (mCheckerMap) {
			if (checker != null) {
				checker.mID = mIDSeeds++;
				mCheckerMap.put(checker.mID, checker);
			}
		}
		final Context fcontext = context;
		final UpdateChecker fchecker = checker;

		start_check(fcontext, fchecker);
	}

	public static int startDownload(Context context, String updatePath, String host,String md5,int nwtwork_flag,String updateInfo) {
		return startUpdateDownload(context, updatePath,
			host,md5,nwtwork_flag,updateInfo);
	}

	/**
	 * True from startUpdate until the check thread removes the checker, for any registered checker
	 * whose path equals updatePath.
	 */
	public boolean isChecking(String updatePath) {
		synchronized (mCheckerMap) {
			int count = 0;
			count = mCheckerMap.size();
			for (int i = 0; i < count; i++) {
				final UpdateChecker checker = mCheckerMap.get(mCheckerMap.keyAt(i));
				if (checker != null && checker.mFilePath.equals(updatePath)) {
					return true;
				}
			}
			return false;
		}
	}

	private void start_check(Context context, UpdateChecker checker) {
		final Context ctx = context;
		final UpdateChecker checker2 = checker;
		
		new Thread() {
			@Override
			public void run() {
				UpdateInfo info = null;
				LogUtil.d(TAG, "start_check: " + checker2.mFilePath);

				// When CTA mode is enabled the check is skipped and info stays null, so the run is
				// tracked with 0 and broadcast as status 503.
				boolean ctaEnable = CommonUtils.getCtaEnable();
				if(!ctaEnable){
					info = checker2.check();
				}

				if (info != null) {
					LogUtil.d(TAG, "start_check: " + checker2.mFilePath+", UpdateInfo: "+ info.toString());
					if(info.hasNewVersion){
						// An event is tracked with 1 only for a new version and with 0 when info
						// is null; a successful check that finds no new version tracks nothing.
						ZenderenAnalyticsTracker.trackEvent("SQ_Data", "DataisN", ZenderenUpdater.filePath2Name(checker2.mFilePath), 1);
					}
				}else {
					LogUtil.d(TAG, "check: null");
					ZenderenAnalyticsTracker.trackEvent("SQ_Data", "DataisN", ZenderenUpdater.filePath2Name(checker2.mFilePath), 0);

				}
				
				// The checker is unregistered before any download starts, so isChecking already
				// returns false while the download is being set up.
				synchronized (mCheckerMap) {
					mCheckerMap.remove(checker2.mID);
				}

				if (ctx == null || checker2 == null) {
					return;
				}
				// The network flag starts at 1, a server-supplied downloadNetwork overrides it,
				// and a forced update without one gets 0. Otherwise the checker's bits decide. For
				// a patch download, mWifiOnly 4 gives 2, mWifiOnly 1 keeps 1, and mWifiOnly 0
				// gives 0.
				if (info != null && info.hasNewVersion && checker2.mAutoDownload  ) {
					int network_flag = 1;
					if (info.downloadNetwork != null) {
						network_flag = info.downloadNetwork;
					}else if(!info.forceUpdate) {
						// mWifiOnly bits: 1/4 apply to patch downloads, 2/8 to full downloads
						if (info.diffLocalFile != null) {
							if ((checker2.mWifiOnly & 1) == 0) {
								network_flag = (checker2.mWifiOnly & 4) != 0 ? 2 : 0;
							}
						} else {
							if ((checker2.mWifiOnly & 2) == 0) {
								network_flag = (checker2.mWifiOnly & 8) != 0 ? 2 : 0;
							}
						}
					} else {
						network_flag = 0;
					}
					startUpdateDownload(ctx, checker2.mFilePath, info.downloadUrl, info.downloadFileMD5, network_flag,info.toString());
				} else {
					// Without an automatic download, the result goes to this package's
					// UpdateReceiver instead.
					Intent intent = new Intent();
					intent.setAction(ACTION_UPDATE_RESPONSE);
					intent.setClassName(ctx.getPackageName(), UpdateReceiver.class.getCanonicalName());
					// Status 503 means the check produced no info; 200 means it did, whether or
					// not a new version was found.
					intent.putExtra(STATUSCODE, (info == null ? HttpURLConnection.HTTP_UNAVAILABLE : HttpURLConnection.HTTP_OK));
					intent.putExtra(FILENAME, checker2.mFilePath);
					intent.putExtra(HASNEWVERSION, (info != null ? info.hasNewVersion : false));
					intent.putExtra(AUTODOWNLOAD, checker2.mAutoDownload);
					if (checker2.mReceiverPackage != null) {
						intent.putExtra(RCVPCKG, checker2.mReceiverPackage);
					}
					if(info != null && info.hasNewVersion){
						intent.putExtra("UpdateInfo", info.toString());
					}
					ctx.sendBroadcastAsUser(intent, UserHandle.CURRENT);
				}
			}
		}.start();
	}

	/**
	 * Returns 0 when context is null or background data is disabled. Otherwise it returns the id
	 * of the reused, resumed or newly queued download. Query failures are only printed and fall
	 * through to a new download.
	 */
	private static int startUpdateDownload(final Context context, final String updatePath,
			final String downloadUrl,final String md5 ,int net_flag, final String info) {
		Cursor cursor = null;
		if(context == null) {
			return 0;
		}
		if (!NetworkUtils.backgroundDataEnabled(context)) {//if background data is disabled won't download any thing.
			return 0;
		}
		LogUtil.d(TAG, "startUpdateDownload: filepath = " + updatePath + ", url = " + downloadUrl);
		try {
			// Newest row first, so moveToFirst lands on the latest download recorded for this
			// path.
			cursor = context.getContentResolver().query(Downloads.CONTENT_URI,
					new String[] {"_id", "status", "uri", "savepath" },
					"apkid = ?", new String[] { updatePath },
					"_id DESC");
			if (cursor != null && cursor.moveToFirst()) {
				final int status = cursor.getInt(cursor.getColumnIndex("status"));
				final String uri =  cursor.getString(cursor.getColumnIndex("uri"));
				final int downloadId = cursor.getInt(cursor.getColumnIndex("_id"));
				
				// Deletes every older row for this path, leaving only the newest; the id is
				// appended to the selection as a number.
				context.getContentResolver().delete(Downloads.CONTENT_URI, "apkid = ? AND _id < "+downloadId,
						new String[] { updatePath });
				
				if (uri.equals(downloadUrl)) {
					// If the row succeeded and its saved file matches the expected MD5, completion
					// is broadcast at once. A successful row with no expected MD5 reaches the
					// resume branch. A successful row with a mismatched file, or a running or
					// pending row, falls through to a new download.
					if (status == Downloads.STATUS_SUCCESS && !TextUtils.isEmpty(md5)) {
						final String savePath = cursor.getString(cursor.getColumnIndex("savepath"));
						String cmpMd5 = MD5Helper.getMD5String(new File(savePath));
						if (!TextUtils.isEmpty(cmpMd5) && md5.equalsIgnoreCase(cmpMd5)) {
							sendDownloadCompleteNotify(context, downloadId, downloadUrl, updatePath, savePath, HttpURLConnection.HTTP_OK, info);
							LogUtil.d(TAG, "startUpdateDownload: file already downloaded. " + updatePath);
							return downloadId;
						}
					} else if (status != Downloads.STATUS_RUNNING && status != Downloads.STATUS_PENDING) {
						Downloads.resumeDownload(context, downloadId);
						return downloadId;
					}
				} else {
					// A row for a different URL is removed before the new download is queued.
					context.getContentResolver().delete(ContentUris.withAppendedId(Downloads.CONTENT_URI, downloadId), null, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Queues a fresh download with the chosen network flag, passing this package, the
		// UpdateReceiver class name and the info string.
		return Downloads.startDownload(context, updatePath, downloadUrl, updatePath, null, false, net_flag,
				context.getPackageName(), UpdateReceiver.class.getCanonicalName(), info);
	}

	/**
	 * The id and status extras are always set; the URL, path, info and save-path extras are added
	 * only when non-null.
	 */
	public static void sendDownloadCompleteNotify(final Context context, final int id, String url, String updatePath, String savePath, int httpStatusCode, String info) {
		Intent intent = new Intent("com.syteza.safecenter.action.zenderen_DOWNLOAD_COMPLETED");
		intent.setClassName(context.getPackageName(), UpdateReceiver.class.getCanonicalName());
		intent.putExtra("_id", id);
		if (url != null) {
			intent.putExtra("notificationuri", url);
		}
		if (updatePath != null) {
			intent.putExtra("notificationapkid", updatePath);
		}
		if (info != null) {
			intent.putExtra("notificationextras", info);
		}
		if(savePath != null) {
			intent.putExtra("notificationsavepath", savePath);
		}
		intent.putExtra("status", httpStatusCode);
		context.sendBroadcastAsUser(intent, UserHandle.CURRENT);
	}

	/**
	 * Returns the text after the last separator, for example "/a/b/c.dat" gives "c.dat". A path
	 * ending in a separator is returned whole, and null or empty gives "".
	 */
	public static String filePath2Name(String filePath){
		String fileName = "";
		if (!TextUtils.isEmpty(filePath)) {
			fileName = filePath;
			int pos = filePath.lastIndexOf(File.separatorChar);
			if(pos>=0 && pos < filePath.length()-1) {
				fileName = filePath.substring(pos+1);
			}
		}
		return fileName;
	}
	/**
	 * Inner class of the updater; its fields are filled by initInfo, and sDevID may also be set
	 * later by the device id callback.
	 */
	public class DevUpdateInfo {

		public String sDevID = null;
		public String sLang = null;
		public String sCountry = null;
		public String sOSVer = null;
		public String sDModel = null;
		public String sMfr = null;
		public String sAndroidID = null;
		public String sSerialNo = null;
		
		public String sRom = null;
		public String sPackageName = null;
		public String sVerName = null;
		public Integer nVerCode = null;
		
		@Override
		public String toString() {
			String info = "DevUpdateInfo: sDevID = " + sDevID + ", sLang = " + sLang + ", sCountry = " + sCountry + 
						", sOSVer = " + sOSVer + ", sDModel = " + sDModel + ", sMfr = " + sMfr + ", sAndroidID = " + sAndroidID + 
						", sSerialNo = " + sSerialNo + ", sRom = " + sRom + ", sPackageName = " + sPackageName + ", sVerName = " + sVerName + ", nVerCode = " + nVerCode;
			return info;
		}
	}
}
