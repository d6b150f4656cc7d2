/*
 * Static helpers for the clean manager: duration and hex formatting, stack traces as text,
 * case-insensitive path-prefix matching, reading a stream into bytes, package-manager queries,
 * input-method packages, keep and release process broadcasts, and an optional append-only log
 * file. A static initializer resolves the external Android/data directory once, when the class
 * loads, from the EXTERNAL_STORAGE environment variable if it is set. enableLog and LOCK are
 * mutable public flags shared by all callers.
 */
package com.lenovo.safecenter.cleanmanager.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.UserHandle;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.lenovo.safecenter.cleanmanager.AppContext;
import com.zenderen.utils.io.FilenameUtils;
import com.zenderen.utils.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LibTools {

	/**
	 * Set once in the static block below; getExternalStorageAppCacheDirectory builds each
	 * per-package path from it.
	 */
	private static final File EXTERNAL_STORAGE_ANDROID_DATA_DIRECTORY;
	public static final boolean IS_BELONGTO_ZENDEREN_MODULE=true;
	public static final boolean IS_REPORT=true;
	public static boolean enableLog=false;
	public static final boolean IS_REAL_DELETE=true;
	public static boolean LOCK=false; 

	private static final long MS_OF_MIN=60000l;
	public static final boolean IS_ENABLE_IGNORE = false;
	private static final char[] HEX_DIGITS = { 
		'0', '1', '2', '3', '4', '5', 
		'6', '7', '8', '9', 'A', 'B', 
		'C', 'D', 'E', 'F' 
	};


	/**
	 * Under a minute, the result is whole seconds followed by a double quote; otherwise it is
	 * minutes, an apostrophe, then the leftover seconds. For example, 75000 gives 75000/60000 = 1
	 * and (75000%60000)/1000 = 15, so 1'15"; 999 gives 0".
	 */
	public static String long2Duration(long time) {
		if (time < MS_OF_MIN)
		{
			String secondStr=time/(1000)+"\"";
			return secondStr;
		}
		else 
		{
			String minuteStr=time/(MS_OF_MIN)+"'"+(time%(MS_OF_MIN)/1000)+"\"";
			return minuteStr;
		}
	}


	/**
	 * Returns null for a null throwable; otherwise it returns one frame per line, without the
	 * message or any cause.
	 */
	public static String getStackTrace(Throwable e) {
		String s = null;
		if (e == null)
			return null;
		if (e.getStackTrace() != null) {
			s = "";
			for (StackTraceElement element : e.getStackTrace()) {
				s = s + element.toString();
				s = s + "\n";
			}
		}
		return s;
	} 


	/**
	 * Matches case-insensitively and without a separator check, so "/x/abc" matches the entry
	 * "/x/ab".
	 */
	public static boolean hasSubFolder(List<String> pathList, String path) {
		String checkPath = path.toLowerCase();
		for (String pkgPath : pathList) {
			if (checkPath.startsWith(pkgPath.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first matching entry with its original case, or null when none matches.
	 */
	public static String getSubFolder(List<String> pathList, String path) {
		String checkPath = path.toLowerCase();
		List<String> tempPathList = new ArrayList<String>(pathList);
		for (String pkgPath : tempPathList) {
			if (checkPath.startsWith(pkgPath.toLowerCase())) {
				tempPathList.clear();
				return pkgPath;
			}
		}
		return null;
	}

	/**
	 * Reads 512-byte chunks until read returns 0 or -1 and leaves inputStream open. It returns
	 * null for a null stream or an IOException.
	 */
	public static byte[] inputStreamToBytes(InputStream inputStream) {
		if (inputStream == null) {
			return null;
		}
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		int len;
		try {
			while ((len = inputStream.read(buffer, 0, 512)) > 0) {
				ba.write(buffer, 0, len);
			}
			return ba.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			try {
				ba.close();
			} catch (IOException e) {
				LogUtil.e("inputStreamToBytes", e.getMessage());
			}
		}
	}

	public static boolean isEmpty(CharSequence str) {
		return (str == null) || (str.length() == 0);
	}

	/**
	 * Counts as full unless the DeployVersion preference is exactly "Light"; a missing key counts
	 * as full.
	 */
	public static boolean isFullVersion() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContext.getInstance().getContext());
		String value = sp.getString("DeployVersion", "Full");
		return !"Light".equals(value);
	}

	private static final Cursor query(ContentResolver cr, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (cr == null) {
			return null;
		}
		try {
			return cr.query(uri, projection, selection, selectionArgs, sortOrder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Emits two uppercase digits per byte, high nibble first. Masking before the unsigned shift
	 * stops sign extension; for example {0x0A, (byte)0xFF} gives "0AFF".
	 */
	public static String toHexString2(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			sb.append(HEX_DIGITS[(b[i] & 0xF0) >>> 4]);
			sb.append(HEX_DIGITS[b[i] & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * Removes runs of leading and trailing regex whitespace and leaves inner spaces untouched.
	 */
	public static String trim(String packageName) {
		return packageName.replaceAll("(^\\s{1,})|(\\s{1,}$)", "");
	}

	public static void sendKeepProcessIntent(Context context) {
		Intent keepProcessIntent = new Intent();
		keepProcessIntent.setAction("com.lenovo.safecenter.intent.action.KEEP_PROCESS");
		context.sendBroadcastAsUser(keepProcessIntent, UserHandle.CURRENT);
	}

	public static void sendReleaseProcessIntent(Context context) {
		Intent releaseProcessIntent = new Intent();
		releaseProcessIntent.setAction("com.lenovo.safecenter.intent.action.RELEASE_PROCESS");
		context.sendBroadcastAsUser(releaseProcessIntent, UserHandle.CURRENT);
	}

	static {
		EXTERNAL_STORAGE_ANDROID_DATA_DIRECTORY = new File(new File(getDirectory("EXTERNAL_STORAGE", Environment.getExternalStorageDirectory().getPath()), "Android"), "data");
	}

	/**
	 * A set environment variable wins over defaultPath and is normalized before use.
	 */
	static File getDirectory(String variableName, String defaultPath) {
		String path = System.getenv(variableName);
		return path == null ? new File(defaultPath) : new File(FilenameUtils.normalize(path));
	}

	/**
	 * Only builds the path <external>/Android/data/<packageName>/cache; nothing is created on
	 * disk.
	 */
	public static File getExternalStorageAppCacheDirectory(String packageName) {
		return new File(new File(EXTERNAL_STORAGE_ANDROID_DATA_DIRECTORY, packageName), "cache");
	}


	public static boolean hasICS() {
		return Build.VERSION.SDK_INT >= 14;
	}

	/**
	 * Any lookup failure is logged and reported as not installed.
	 */
	public static boolean isInstalled(Context context, String packageName) {
		PackageInfo pi = null;
		try {
			pi = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e("cleanmanager_", e.getMessage());
		} catch (Exception e) {
			LogUtil.e("cleanmanager_", e.getMessage());
		}
		return pi != null;
	}

	/**
	 * Compares each launcher package name against a fixed set of five package names and stops at
	 * the first match.
	 */
	public static boolean isInstalledThirdSafeSoft(Context context) {
		ArrayList<String> pkgNameList = getAllPackage(context);
		if(pkgNameList != null && pkgNameList.size() > 0) {
			for(String pkgName : pkgNameList) {
				if(pkgName != null ) {
					if("com.qihoo360.mobilesafe".equals(pkgName) || 
							"com.tencent.qqpimsecure".equals(pkgName) || 
							"com.sg.sledog".equals(pkgName) || 
							"com.lbe.security".equals(pkgName) || 
							"com.cootek.smartdialer".equals(pkgName)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * One name is added per launcher activity, so a package can appear more than once. Exceptions
	 * are swallowed, and whatever was collected, possibly nothing, is returned.
	 */
	private static ArrayList<String> getAllPackage(Context context){
		Intent mainIntent = new Intent(Intent.ACTION_MAIN,null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		ArrayList<String> pkgs = new ArrayList<String>();
		try {
			PackageManager packageManager = context.getPackageManager();
			List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
			if(apps != null && apps.size() > 0){  
				for(ResolveInfo info : apps){
					if(info != null){
						pkgs.add(info.activityInfo.applicationInfo.packageName);
					}
				}
			}
		} catch (Exception e) {
		}
		return pkgs;
	}

	/**
	 * Reads FLAG_EXTERNAL_STORAGE from the ApplicationInfo flags; an unknown package gives false.
	 */
	public static boolean isInstallOnSDCard(Context ctx,String packageName){    
		boolean install_on_sdcard=false;         
		PackageManager pm = ctx.getPackageManager();
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
			if ((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
				install_on_sdcard=true;
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return install_on_sdcard;
	}

	/**
	 * Returns an empty list when the context, the service or its list is null.
	 */
	public static List<String> getInputMethodList(Context context) {

		List<String> inputMethodPkgList = new ArrayList<String>();
		if (context != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				List<InputMethodInfo> inputMethodList = imm.getInputMethodList();
				if (inputMethodList != null) {
					for (InputMethodInfo imi : inputMethodList) {
						inputMethodPkgList.add(imi.getPackageName());
					}
				}

			}
		}

		return inputMethodPkgList;
	}
	/**
	 * Does nothing unless enableLog is set and external storage is mounted. Each message gets a
	 * newline and is appended to DiskCleanLog.txt at the storage root, and every failure is
	 * ignored.
	 */
	public static void writeLog(String logMessage){
		if(!enableLog)
		{
			return;
		}
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			FileWriter fwr=null;
			try {
				File rootFile = Environment.getExternalStorageDirectory();
				File logFile=new File(rootFile.getAbsolutePath()+File.separator+"DiskCleanLog.txt");
				if(!logFile.exists()){
					logFile.setExecutable(true);
					logFile.setReadable(true);
					logFile.setWritable(true);
					logFile.createNewFile();
				}
				logMessage+="\n";
				if(logMessage!=null){
					fwr=new FileWriter(logFile,true);
					fwr.append(logMessage);
					fwr.flush();
				}

			} catch (Exception e) {

			}finally{
				if(fwr!=null){
					try {
						fwr.close();
					} catch (IOException e) {

					}
				}
			}
		}
	}
}
