/*
 * Static helpers for the antivirus feature that read and write scan flags in named
 * SharedPreferences files, look up installed packages and APK archives through PackageManager and
 * reflection, and keep the virus database in step with what is actually on the device. The
 * re-check flow starts in initVirusScanner: it loads the stored virus rows, starts and initializes
 * a QScannerManagerV2 on a background thread, and passes the rows to verifyIsVirus. verifyIsVirus
 * splits the rows into uninstalled-APK and installed-package lists. The nested listener then
 * deletes rows from the results through the static dbVirus, so initVirusScanner must have set that
 * field before any scan reports back. The other helpers are independent wrappers that each take a
 * Context.
 */
package com.lenovo.safecenter.antivirus.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lenovo.safecenter.antivirus.db.AntiVirusDBManager;
import com.lenovo.safecenter.antivirus.mode.AppInfoData;
import com.zenderen.utils.log.LogUtil;
import com.lenovo.safecenter.utils.MD5Helper;
import com.zenderen.utils.mode.ResultEntity;
import com.zenderen.utils.storage.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import tmsdk.common.module.qscanner.QScanListener;
import tmsdk.common.module.qscanner.QScanResultEntity;
import tmsdk.common.module.qscanner.QScannerManagerV2;
import tmsdk.fg.creator.ManagerCreatorF;

public class VirusUtils {

    private static final String TAG = "VirusUtils";
    /**
     * Database manager shared with QScanListenerUI.onScanFinished; only initVirusScanner assigns
     * it, so the listener depends on that method having run first.
     */
    private static AntiVirusDBManager dbVirus;
    private static PackageInfo pkgInfo;
    /**
     * Written by ConvertToResultEntityforApp on every call and returned from there, so each call
     * replaces the value left by the previous one.
     */
    private static ResultEntity resultEntity;
    /**
     * Certificate digest from the latest ConvertToResultEntityforApp call; it starts as an empty
     * string and can become null when the package is not found.
     */
    private static String md5 = "";

    private VirusUtils() {
       
    }

    /**
     * Stores cloud scan results, skipping entries whose getPackageInfo(context) is null; a null or
     * empty list writes nothing.
     */
    public static void execNetResult(List<ResultEntity> virusList,
            Context context) {
        if (virusList != null && virusList.size() > 0) 
        {
            for (ResultEntity resultEntity : virusList) {
            	if(resultEntity.getPackageInfo(context) != null){
            		AntiVirusDBManager.getDBManger(context).insertOrUpdateVirus(
            		resultEntity);
            	}
            }
        }
    }

    public static String execService(String key, Context context) {
        // Opens the same "virusversionconfig" file as GetConfig, but without MODE_MULTI_PROCESS; a
        // missing key yields an empty string.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "virusversionconfig", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");

    }

    public static void execSignalResult(ResultEntity entity,
            Context context) {
        // Unlike execNetResult, there is no null or package check here, so the entity is written
        // as given.
        AntiVirusDBManager.getDBManger(context).insertOrUpdateVirus(entity);

    }

   

    /**
     * Picks the largest unit below the next 1024 boundary and formats with two decimals, e.g. 1536
     * gives 1.5 and then "1.50KB". Because the '#' drops a leading zero, 0 becomes ".00B".
     * Negative sizes fall into the byte branch.
     */
    public static String FormetFileSize(long fileS) {// 转换文件大小
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    public static String getCretMD5(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info;
        String md5crt = null;
        try {
            // Each signature is hashed in turn, but md5crt is overwritten on every pass, so only
            // the last signature's digest is returned, upper-cased. An unknown package leaves it
            // null and null is returned.
            info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signs = info.signatures;
            for (int j = 0; j < signs.length; j++) {
                Signature sig = signs[j];
                md5crt = MD5Helper.getMD5String(sig.toByteArray());
            }

        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        if(md5crt != null){
        	return md5crt.toUpperCase();
        }
        return md5crt;
    }

    public static String getDate(String date) {
        // Formats epoch milliseconds given as a decimal string in the default time zone, then
        // keeps the first three dot-separated parts, e.g. year.M.dd such as "2.05" style month-day
        // with an unpadded month. A non-numeric string throws NumberFormatException.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.M.dd.HH.mm");
        String[] temp = sdf.format(Long.parseLong(date)).split("\\.");
        return temp[0] + "." + temp[1] + "." + temp[2];
    }

    public static List<ApplicationInfo> getInstalledThirdApps(Context context) {
        List<ApplicationInfo> apps = null;

        // Returns null only when PackageManager returns null. Otherwise it returns the apps that
        // isThirdpartApp accepts, which means non-system apps and updated system apps.
        apps = context.getPackageManager().getInstalledApplications(0);
        if (apps == null)
            return null;
        ArrayList<ApplicationInfo> appslist = new ArrayList<ApplicationInfo>();
        for (ApplicationInfo appInfo : apps) {
            if (VirusUtils.isThirdpartApp(appInfo)) {
                // 排除安全中心自身
                if (!appInfo.packageName.equals("com.lenovo.safecenter"))
                    appslist.add(appInfo);
            }
        }
        // Shrinks the backing array to the number of kept apps, since the list is returned to
        // callers as a finished result.
        appslist.trimToSize();
        return appslist;

    }

    // 导出病毒库文件到SD卡
    private static void copyDBtoSDcard(Context context) {
        try {
            // Copies the feature file from the app's private files directory to external storage
            // in 1 KB chunks. Open or read failures are only logged.
            FileInputStream fis = new FileInputStream(context.getFilesDir() + "/lvfeature.dat");
            FileOutputStream fos = new FileOutputStream("/sdcard/lvfeature.dat");// 向指定目录去填充

            byte buffer[] = new byte[1024];
            int count = -1;
            // read returns -1 at end of stream, and count bytes of the buffer are valid on each
            // pass, so only those are written.
            while ((count = fis.read(buffer)) != -1)
                fos.write(buffer, 0, count);

            fis.close();
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e1) {
            LogUtil.e(TAG, e1.getMessage(), e1);
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    public static String getVirusDBVersion(Context context) {
        // "Undefined" is returned when the scanner manager cannot be obtained or throws, so
        // callers always get a non-null label unless the library itself returns null.
        String vesrion = "Undefined";
        try {
            QScannerManagerV2 mScannerManagerV2 = ManagerCreatorF
                    .getManager(QScannerManagerV2.class);
            vesrion = mScannerManagerV2.getVirusBaseVersion();
            LogUtil.v(TAG, "VirusBaseVersion：" + vesrion);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return vesrion;
    }

    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager connMgr = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {

            // Returns true as soon as any network, whatever its type, reports CONNECTED; a missing
            // service or a null array counts as offline.
            android.net.NetworkInfo[] info = connMgr.getAllNetworkInfo();

            if (info != null) {

                for (android.net.NetworkInfo anInfo : info) {
                    if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isSameDate(Long time, Long lastTime) {
        Calendar calNow = Calendar.getInstance();
        Calendar calReg = Calendar.getInstance();

        calNow.setTimeInMillis(time);
        calReg.setTimeInMillis(lastTime);
        // True when both times share the calendar year and the week-of-year number in the default
        // locale, so two days in the same week count as the same. If the week number matches
        // across a year boundary, the year check makes the result false.
        return (calNow.get(Calendar.YEAR) - calReg.get(Calendar.YEAR) == 0)
                && calNow.get(Calendar.WEEK_OF_YEAR) == calReg
                        .get(Calendar.WEEK_OF_YEAR);
    }

    // 判断应用是否是第三方应用
    public static boolean isThirdpartApp(ApplicationInfo appInfo) {
        // Updated system apps count as third-party, and so does anything without FLAG_SYSTEM. Only
        // unmodified preinstalled system apps return false.
        if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
            return true;
        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
            return true;
        return false;
    }

    /**
     * The variable name aside, this returns true under the same rule as the ApplicationInfo
     * overload, and false when the package cannot be found.
     */
    public static boolean isThirdpartApp(String pkgName, Context context) {
        boolean isSystemApp = false;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageinfo = pm.getPackageInfo(pkgName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            ApplicationInfo tmpInfo = packageinfo.applicationInfo;
            if ((tmpInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
                isSystemApp = true;
            if ((tmpInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                isSystemApp = true;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return isSystemApp;
    }

    // 根据包名获取应用名称
    public static String getAppName(String pkgName, Context context) {
        // An unknown package yields an empty string rather than null.
        String appName = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageinfo = pm.getPackageInfo(pkgName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            // 使用packageinfo.applicationinfo.loadlabel直接获取
            appName = packageinfo.applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appName;
    }

    // 先创建对应的SP保存文件，再增加SP对应的键值对
    public static void UpdateConfig(String name, String value, Context context) {
        // MODE_MULTI_PROCESS makes the preferences file be re-read from disk when it is reopened,
        // so values written by another process of the app are seen. apply() writes asynchronously,
        // so the change is visible in memory at once but reaches disk later.
        SharedPreferences vsp = context.getSharedPreferences("virusversionconfig", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor vvcf = vsp.edit();
        vvcf.putString(name, value);
        vvcf.apply();
    }

    public static void UpdateConfig(String name, boolean value, Context context) {
        SharedPreferences vsp = context.getSharedPreferences("virusversionconfig", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor vvcf = vsp.edit();
        vvcf.putBoolean(name, value);
        vvcf.apply();
    }

    public static void UpdateConfig(String name, long value, Context context) {
        SharedPreferences vsp = context.getSharedPreferences("virusversionconfig", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor vvcf = vsp.edit();
        vvcf.putLong(name, value);
        vvcf.apply();
    }

    /**
     * Removes one key from the given preferences file; same effect as ClearScanConfig(Context,
     * String, String), which takes its arguments in a different order.
     */
    public static void ClearScanConfig(String name, String configName,
            Context context) {
        SharedPreferences vsp = context.getSharedPreferences(configName,
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor vvcf = vsp.edit();
        vvcf.remove(name);
        vvcf.apply();
    }

    public static void UpdateScanConfig(String name, String value,
            String configName, Context context) {
        SharedPreferences vsp = context.getSharedPreferences(configName,
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor vvcf = vsp.edit();
        vvcf.putString(name, value);
        vvcf.apply();
    }

    public static void UpdateScanConfig(String name, boolean value,
            String configName, Context context) {
        SharedPreferences vsp = context.getSharedPreferences(configName,
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor vvcf = vsp.edit();
        vvcf.putBoolean(name, value);
        vvcf.apply();
    }

    /**
     * Empties the whole named preferences file; the cleared state is committed asynchronously by
     * apply().
     */
    public static void ClearScanConfigs(Context context, String configName) {
        SharedPreferences vsp = context.getSharedPreferences(configName,
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor vvcf = vsp.edit();
        vvcf.clear();
        vvcf.apply();
    }

    public static void ClearScanConfig(Context context, String sp,
            String appInfoScanTmp) {
        SharedPreferences vsp = context.getSharedPreferences(sp,
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor vvcf = vsp.edit();
        vvcf.remove(appInfoScanTmp);
        vvcf.apply();
    }

    /**
     * falg is the default returned when the key is absent.
     */
    public static boolean GetScanConfig(String name, boolean falg,
            String configName, Context context) {
        SharedPreferences vsp = context.getSharedPreferences(configName,
                Context.MODE_MULTI_PROCESS);
        return vsp.getBoolean(name, falg);
    }

    public static String GetScanConfig(String name, String falg,
            String configName, Context context) {
        SharedPreferences vsp = context.getSharedPreferences(configName,
                Context.MODE_MULTI_PROCESS);
        return vsp.getString(name, falg);
    }

    public static String GetConfig(String name, String falg, Context context) {
        SharedPreferences vsp = context.getSharedPreferences("virusversionconfig", Context.MODE_MULTI_PROCESS);
        return vsp.getString(name, falg);

    }

    public static boolean GetConfig(String name, boolean falg, Context context) {
        SharedPreferences vsp = context.getSharedPreferences("virusversionconfig", Context.MODE_MULTI_PROCESS);
        return vsp.getBoolean(name, falg);
    }

    public static long GetConfig(String name, long falg, Context context) {
        SharedPreferences vsp = context.getSharedPreferences("virusversionconfig", Context.MODE_MULTI_PROCESS);
        return vsp.getLong(name, falg);
    }

    public static void setProtectVirusSwitchState(Context context,
            boolean bopen) {

        // Stored as the strings "1" and "0", not as a boolean, because getProtectVirusSwitchState
        // parses the value with Integer.parseInt.
        if (bopen) {
            VirusUtils.UpdateConfig("isRealtimeProtectOpen", "1",
                    context);
        } else {
            VirusUtils.UpdateConfig("isRealtimeProtectOpen", "0",
                    context);
        }
    }

    public static boolean getProtectVirusSwitchState(Context context) {
        // An unset key defaults to "1", so protection reads as on until it is turned off. A value
        // that is not an integer throws NumberFormatException.
        int value = Integer.parseInt(VirusUtils.GetConfig(
                "isRealtimeProtectOpen", "1", context));
        return  (value == 1)?true:false;        
    }

    public static ResultEntity ConvertToResultEntityforApp(Context context,
            String pkgName) throws PackageManager.NameNotFoundException {

        if (context == null)
            return null;
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        String appVersion = null;
        String appName = null;
        // The digest is computed before the lookup. For a name that is not installed, md5 is null
        // and that null goes into the fallback entity.
        md5 = VirusUtils.getCretMD5(context, pkgName);
        try {
            pi = pm.getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
            appName = pi.applicationInfo.loadLabel(pm).toString();
            appVersion = pi.versionName;
            // The type argument is 0 for apps accepted by isThirdpartApp and 1 for unmodified
            // system apps. The size is the byte length of the APK at publicSourceDir.
            resultEntity = new ResultEntity("", appName, md5,
                    pi.applicationInfo.publicSourceDir, pkgName, appVersion,
                    VirusUtils.isThirdpartApp(pi.applicationInfo) ? 0 : 1, 0,
                    pi.versionCode, "", new File(pi.applicationInfo.publicSourceDir).length(), pi.applicationInfo.loadIcon(pm));
        } catch (PackageManager.NameNotFoundException e) {
            // When the name is not an installed package, pkgName is reused for several fields and
            // the size is the length of a file at that path. File.length() returns 0 if no such
            // file exists.
            resultEntity = new ResultEntity("", pkgName, md5, pkgName, pkgName,
                    null, 0, 0, 0, "", new File(pkgName).length(), null);
        }
        return resultEntity;

    }
    public static boolean getPrebuildisEvdo(Context context) {
        try {
            // Reads the "prebuilt" meta-data value from this app's own manifest. If there is no
            // meta-data bundle, the resulting exception is caught and false is returned.
            ApplicationInfo appliInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 
                    PackageManager.GET_META_DATA);
            String prebuilt = appliInfo.metaData.getString("prebuilt");
            LogUtil.d(TAG, "prebuilt=" + prebuilt);
            if("evdo".equals(prebuilt)){
                return true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
            return false;
        }
        return false;
    }

    public static boolean isAppInstalledExist(String pkgName, Context context){
        // Null and empty names return false before PackageManager is asked.
        if(pkgName == null || "".equals(pkgName))
            return false;
        try {
             context.getPackageManager().getApplicationInfo(pkgName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    private static boolean isActionExist(Context context,String actionName) {
        Intent intent = new Intent(actionName);
        final PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which matches the
        // category that startAcitivityWithAction adds.
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }    
    
    private static void startAcitivityWithAction(Context context, String actionName) {
        Intent it = new Intent();
        it.setAction(actionName);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK is required when starting an activity from a Context that is not an Activity.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    } 
    
    public static void jumpActivityWithAction(Context context, String actionName){
        // The existence check comes first so that an action with no matching activity is skipped
        // silently instead of throwing ActivityNotFoundException.
        if(isActionExist(context, actionName)){
            startAcitivityWithAction(context, actionName);
        }
    }

    public static boolean getCloudMornitor(Context context) {
        // Stored as a "1"/"0" string like the protection switch, with a default of "1" (enabled).
        // A non-numeric stored value throws.
        boolean isCloudMornitorEnable = Integer.parseInt(VirusUtils.GetConfig(
                "netScan_switch", "1", context)) == 1 ? true
                : false;
        return isCloudMornitorEnable;
    }

    public static boolean setCloudMornitor(Context context, boolean enable) {
        VirusUtils.UpdateConfig("netScan_switch", Integer
                .toString(enable ? 1 : 0), context);
        // Always returns true; the write is asynchronous through apply().
        return true;
    }
    
	public static int getPixelByDip(Context context, int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. density 1.5 and 11 dip
		// gives 16.5 + 0.5 = 17.
		int pixel = (int) (density * dip + 0.5f);
		return pixel;
	}

	public static void initVirusScanner(final Context context) {
		// Sets the shared dbVirus field that QScanListenerUI later uses to delete rows, before any
		// scan can report back.
		dbVirus = AntiVirusDBManager.getDBManger(context);
		final List<ResultEntity> viruslist = dbVirus.getVirusAppsInfo();
		// With no stored virus rows, no thread is started and the scanner is never initialized.
		if (viruslist != null && viruslist.size() > 0) {
			new Thread(new Runnable() {

				public void run() {
					try {
						QScannerManagerV2 mScannerManagerV2 = ManagerCreatorF
								.getManager(QScannerManagerV2.class);
						// Only a return code of 0 counts as a ready scanner; any other code is
						// just logged and no scan runs.
						int code = mScannerManagerV2.initScanner();
						if (code == 0) {
							verifyIsVirus(mScannerManagerV2, viruslist);
							LogUtil.w(TAG, "initScanner code:[" + code + "]");
						} else {
							LogUtil.d(TAG, "initScanner error:[" + code + "]");
						}

					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.d(TAG, "initVirusScanner Exception:"
								+ e.getMessage());
						// If the first attempt throws, the antivirus module's static init(Context,
						// boolean) is called by reflection and initialization is tried exactly
						// once more. A second failure is only printed.
						try {
							// 扫描器不可用时先初始化杀毒模块再重试
							Class<?> instanceClass = Class
									.forName("com.lenovo.safecenter.antivirus.external.AntiVirusInterface");
							Method method = instanceClass.getMethod("init",
									Context.class, boolean.class);
							method.invoke(null, context.getApplicationContext(),
									false);
							QScannerManagerV2 mScannerManagerV2 = ManagerCreatorF
									.getManager(QScannerManagerV2.class);
							int code = mScannerManagerV2.initScanner();
							if (code == 0) {
								verifyIsVirus(mScannerManagerV2, viruslist);
								LogUtil.w(TAG, "initScanner code:[" + code + "]");
							} else {
								LogUtil.d(TAG, "initScanner error:[" + code
										+ "]");
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			}).start();
		}

	}

	/**
	 * Only onScanFinished changes state; the other callbacks just log. It writes through the
	 * static dbVirus, so it needs initVirusScanner to have assigned that field.
	 */
	private static class QScanListenerUI implements QScanListener {

		@Override
		public void onScanStarted(int scanType) {
			LogUtil.v(TAG, "onScanStarted, scanType:[" + scanType + "]");
		}

		@Override
		public void onScanProgress(int scanType, int progressCur,
				int progressTotal, String appName, String packageName) {
			LogUtil.v(TAG, "onScanProgress11, scanType:[" + scanType
					+ "]curr:[" + progressCur + "]total:[" + progressTotal
					+ "]");
			LogUtil.v(TAG, "onScanProgress22,[" + appName + "][" + packageName
					+ "]");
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
		public void onScanFinished(int scanType,
				List<QScanResultEntity> result) {
			LogUtil.v(TAG, "onScanFinished, scanType:[" + scanType + "]");
                      // result is iterated without a null check, so the scanner is expected to
                      // pass a list, even an empty one.
                      for(QScanResultEntity scanResultEntity : result){
                          // Entries whose scanResult is 257 or 263 are deleted by package name, and
                          // APK-file rows, keyed by path, by path; every other result leaves the row.
                          if(scanResultEntity.scanResult == 257 ||            
                                  scanResultEntity.scanResult == 263){            
                              dbVirus.delVirusApp(scanResultEntity.packageName);            
                              dbVirus.delVirusApp(scanResultEntity.path);
                          }            
                      }
		}

	}

	public static void verifyIsVirus(QScannerManagerV2 mScannerManagerV2,
			List<ResultEntity> virusList) {
		try {
			List<String> listInstalled = new ArrayList<String>();
			List<String> listUninstall = new ArrayList<String>();
			// Rows of type 2 go to the uninstalled-APK scan, and for those rows packageName holds
			// a file path, as verifyIsVirusExist's File check also relies on. Every other type is
			// treated as an installed package.
			for (ResultEntity resultEntity : virusList) {
				if (resultEntity.type == 2) {
					listUninstall.add(resultEntity.packageName);
				} else {
					listInstalled.add(resultEntity.packageName);
				}
			}
			QScanListenerUI qScanListenerUI = new QScanListenerUI();
			// Each scan is called only when its list is non-empty, and both scans share one
			// listener instance.
			if (listUninstall.size() > 0) {
				LogUtil.i(TAG, "scanUninstallApks!~~~~~");
				mScannerManagerV2.scanUninstallApks(6, listUninstall, qScanListenerUI, 0L);
			}
			if (listInstalled.size() > 0) {
				LogUtil.i(TAG, "scanInstalledPackages");
				mScannerManagerV2.scanInstalledPackages(6, listInstalled, qScanListenerUI, 4, 10000L);
			}
			LogUtil.i(TAG, "verifyIsVirus end");
			// cancelScan and freeScanner run once both scan calls have returned, pairing with the
			// initScanner call made before verifyIsVirus. A reused manager needs initializing
			// again.
			mScannerManagerV2.cancelScan();
			mScannerManagerV2.freeScanner();
			LogUtil.d(TAG, "verifyIsVirus end time:" + System.currentTimeMillis());
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
	}

    public static void verifyIsVirusExist(Context context) {
        AntiVirusDBManager mDBManager = AntiVirusDBManager.getDBManger(context);
        List<ResultEntity> lists = mDBManager.getVirusAppsInfo();
        // Each stored row is checked against the current user first and user 999 second. A row is
        // removed only when both lookups fail and its type allows removal.
        for (ResultEntity resultEntity : lists) {
            try {
                context.getPackageManager().getApplicationInfo(
                        resultEntity.packageName,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.e(TAG, e.getMessage(), e);

                // Look the package up again for the Z space user (999).
                try {
                    context.getPackageManager().getApplicationInfoAsUser(
                            resultEntity.packageName, 0, 999);
                } catch (PackageManager.NameNotFoundException e1) {
                    LogUtil.e(TAG, "999: " + e1.getMessage(), e1);
                    // Types 1 and 4 are dropped as soon as the package is gone for both users.
                    if (resultEntity.type == 1 || resultEntity.type == 4) {
                        mDBManager.delVirusApp(resultEntity);
                    }
                    // Type 2 rows hold an APK path, so they are removed only when that file is
                    // also missing. Rows of any other type stay in the database.
                    if (resultEntity.type == 2) {
                        File file = new File(resultEntity.packageName);
                        if (!file.exists()) {
                            mDBManager.delVirusApp(resultEntity);
                        }
                    }
                }
            }
        }
    }
    
    private static Object getParserObject(Class clazz) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException {
        // From Lollipop on, the parser class is built with its no-argument constructor; before
        // that, with a String argument, here an empty string.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? clazz.getConstructor().newInstance() : clazz.getConstructor(String.class).newInstance("");
    }
    
    private static Object getPackage(Context context, Class clazz, Object object, String apkPath) throws Exception {
        // The parsePackage signature differs by API level. Lollipop and later take (File, int),
        // while earlier levels also take a path string, passed as null, and the display metrics.
        // Both get the same flags value.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? clazz.getMethod("parsePackage",File.class, int.class).invoke(object, new File(apkPath), 4) : clazz.getMethod("parsePackage",File.class,String.class, DisplayMetrics.class,int.class).invoke(object, new File(apkPath),null,context.getResources().getDisplayMetrics(), 4);
    }

    // 解析apk信息，并返回对应UI的实体
    public static AppInfoData getApkFileInfo(Context context, String apkPath) {
        if (apkPath == null)
            return null;
        LogUtil.i("Dana", "apkPath=" + apkPath);
        File apkFile = new File(apkPath);

        // The ".apk" check ignores case, and it guarantees that the file name contains a dot for
        // the extension-stripping step further down.
        if (!apkFile.exists() || !apkPath.toLowerCase().endsWith(".apk")) {
            System.out.println("文件路径不正确");
            return null;
        }

        try {
              // 反射解析apk对象
                String PATH_PackageParser = "android.content.pm.PackageParser";
                Class<?> pkgParserCls = Class.forName(PATH_PackageParser);
                Object pkgParser = getParserObject(pkgParserCls);
                Object pkg = getPackage(context, pkgParserCls, pkgParser, apkPath);
                if (pkg == null) {
                    return null;
                }
    
                // 获取appInfo包管理器
                Field appInfoFld = pkg.getClass().getDeclaredField("applicationInfo");
                ApplicationInfo info = (ApplicationInfo) appInfoFld.get(pkg);
                if (info == null) {
                    return null;
                }
                      String PATH_AssetManager = "android.content.res.AssetManager";
                Class assetMagCls = Class.forName(PATH_AssetManager);
                // A fresh AssetManager with the APK added as an asset path, wrapped in Resources
                // that use this app's display metrics and configuration, is what lets info.icon
                // and info.labelRes be resolved from the uninstalled APK.
                Object assetMag = assetMagCls.newInstance();
                Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", String.class);
                assetMag_addAssetPathMtd.invoke(assetMag, apkPath);
                Resources res = context.getResources();
                Constructor resCt = Resources.class.getConstructor(assetMag.getClass(), res.getDisplayMetrics().getClass(), res.getConfiguration()
                        .getClass());
 
                Resources realRes = (Resources) resCt.newInstance(assetMag, res.getDisplayMetrics(), res.getConfiguration());
                AppInfoData appInfoData = new AppInfoData();
                Drawable drawable = null;
                if (info != null) {
                    LogUtil.i("VirusUtils", "info!=null to get icon and label");
                    PackageManager pm = null;
                    if (info.icon != 0) {
                        LogUtil.i("VirusUtils", "info.icon != 0");
                        // The icon from realRes is only a first value: if the archive parses
                        // through PackageManager, loadIcon replaces it. If loadIcon runs out of
                        // memory, the realRes drawable is kept.
                        drawable = realRes.getDrawable(info.icon);
    
                        pm = context.getPackageManager();
                        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                        if (packageInfo != null) {
                            ApplicationInfo appInfo = packageInfo.applicationInfo;
                            // sourceDir and publicSourceDir are pointed at the archive so that
                            // loadIcon reads resources from the APK file; an archive-parsed
                            // ApplicationInfo is not tied to an installed path.
                            appInfo.sourceDir = apkPath;
                            appInfo.publicSourceDir = apkPath;
                            try {
                                drawable = appInfo.loadIcon(pm);
                            } catch (OutOfMemoryError e) {
                            }
                        }
                    
                        appInfoData.setAppicon(drawable);
                    }
    
                    // 除去Apk扩展名
                    if (info.labelRes != 0) {
                        CharSequence charSequence = realRes.getText(info.labelRes);
                        appInfoData.setAppname(charSequence.toString());
                    } else {
                        // Without a label resource, the file name minus its extension is used,
                        // e.g. "game.apk" becomes "game".
                        String appName = apkFile.getName();
                        appInfoData.setAppname(appName.substring(0, appName.lastIndexOf(".")));
                    }

                    appInfoData.setApppackage(info.packageName);
                    pm = context.getPackageManager();
                    // Version name and code come from a second archive parse. If it returns null,
                    // both are left unset, but the entity is still returned.
                    PackageInfo packageInfo2 = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                    if(packageInfo2!=null){
                        appInfoData.setAppversion(packageInfo2.versionName);
                        appInfoData.setAppversionCode(packageInfo2.versionCode+"");
                    }
    
                    return appInfoData;
                }
                return null;
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    public static AppInfoData getApkFileInfos(Context context, String archiveFilePath) {
        try {
            Drawable drawable = null;
            String appName = "";
            AppInfoData appInfoData = new AppInfoData();

            PackageManager pm = null;
            pm = context.getPackageManager();
            // Unlike getApkFileInfo, this relies only on getPackageArchiveInfo and neither checks
            // the extension nor uses reflection.
            PackageInfo packageInfo = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                appInfo.sourceDir = archiveFilePath;
                appInfo.publicSourceDir = archiveFilePath;
                // An OutOfMemoryError while loading the icon or label is swallowed. The icon stays
                // null and the name falls back to the file name.
                try {
                    drawable = appInfo.loadIcon(pm);
                    appName = pm.getApplicationLabel(appInfo).toString();
                } catch (OutOfMemoryError e) {
                }
            }
            appInfoData.setAppicon(drawable);
            // 除去Apk扩展名
            if ("".equals(appName)) {
                File apkfile = new File(PathUtils.filter(archiveFilePath));
                appName = apkfile.getName();
                // If the file name has no dot, lastIndexOf returns -1, substring throws, and the
                // catch returns null.
                appInfoData.setAppname(appName.substring(0, appName.lastIndexOf(".")));
            }else {
                appInfoData.setAppname(appName);
            }
            // When the archive could not be parsed, packageInfo is null here, and the exception
            // from reading its fields is caught and returned as null.
            appInfoData.setApppackage(packageInfo.packageName);
            appInfoData.setAppversion(packageInfo.versionName);
            appInfoData.setAppversionCode(packageInfo.versionCode
                    + "");
            return appInfoData;
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * 删除应用程序
     * 
     * @param packageName
     *            package name
     */
    public static void removePackage(String packageName, Context context) {
        // The "package:" URI makes ACTION_DELETE open the system uninstall prompt for that
        // package; no removal happens without the user confirming it.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri
                .parse("package:" + packageName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String getPkgName(String file, Context context) {
        String packageName = "";
        // Null, empty or unparseable paths all produce an empty string rather than null.
        if (file == null || file.length() == 0) {
            return packageName;
        }

        PackageInfo packageInfo = context.getPackageManager()
                .getPackageArchiveInfo(file, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            packageName = appInfo.packageName;
        }

        return packageName;
    }
    
    public static BitmapDrawable getBackgroudDrawable() {
        Method method = null;
        Object object = null;
        try {
            // Calls a static no-argument method on a class found by name at runtime. A missing
            // class or method, an invocation failure, or a return of the wrong type ends in null.
            Class<?> instanceClass = Class.forName("com.lenovo.safecenter.utils.external.MainUIExternal");
            method = instanceClass.getMethod("getBackgroudDrawable");
            LogUtil.d(TAG, "getBackgroudDrawable");
            object = method.invoke(null);
            return (BitmapDrawable) object;
        } catch (Exception e) {
            LogUtil.d(TAG, "call getBackgroudDrawable failure!");
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return null;
    }
    
    public static String[] readReleaseNoteFile(Context context) {
        Method method = null;
        Object object = null;
        try {
            Class<?> instanceClass = Class.forName("com.lenovo.safecenter.utils.external.MainUIExternal");
            // Same reflective pattern as getBackgroudDrawable, passing the Context; any failure
            // returns null.
            method = instanceClass.getMethod("readReleaseNoteFile", Context.class);
            LogUtil.d(TAG, "readReleaseNoteFile");
            object = method.invoke(null, context);
            return (String[]) object;
        } catch (Exception e) {
            LogUtil.d(TAG, "call readReleaseNoteFile failure!");
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return null;
    }
    
    public static void healthScan(Context context) {
        Method method = null;
        Object object = null;
        try {
            // Same reflective call pattern; the method's return value is discarded.
            Class<?> instanceClass = Class.forName("com.lenovo.safecenter.utils.external.MainUIExternal");
            method = instanceClass.getMethod("healthScan", Context.class);
            LogUtil.d(TAG, "healthScan");
            object = method.invoke(null, context);
        } catch (Exception e) {
            LogUtil.d(TAG, "call readReleaseNoteFile failure!");
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }
    
    public static void deleteVirusoneWeekagoRecord(Context context) {
        AntiVirusDBManager dbManager = AntiVirusDBManager.getDBManger(context);
        dbManager.deleteVirusoneWeekagoRecord();
    }

    public static boolean checkAppExist(Context context, String path) {
        LogUtil.i(TAG, "checkAppExist...." + path);
        if (path == null || "".equals(path)) {
            return false;
        }
        try {
            // Resolves the package name declared inside the archive, then asks whether that name
            // is installed. An unparseable archive or a package that is not installed both give
            // false.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                String packageName = packageInfo.packageName;
                context.getPackageManager().getApplicationInfo(packageName, 
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return false;
    }

    public static boolean checkAppIfExist(Context context, String pkgName) {
        LogUtil.i(TAG, "checkAppIfExist...." + pkgName);
        if (pkgName == null || "".equals(pkgName)) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(pkgName, 
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    public static boolean checkAppIfExistUser(Context context, String pkgName) {
        LogUtil.i(TAG, "checkAppIfExist...." + pkgName);
        if (pkgName == null || "".equals(pkgName)) {
            return false;
        }
        try {
            // Same check as checkAppIfExist, but made against user 999.
            context.getPackageManager().getApplicationInfoAsUser(pkgName, 
                    PackageManager.GET_UNINSTALLED_PACKAGES, 999);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static long getApkUpdateTime(Context context,String packageName){
        
        Long apkLastModifyTime = 0l;
        try {
            // Takes the last-modified time of the installed APK file. Any failure, including an
            // unknown package, leaves 0.
            ApplicationInfo appinfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            String apkPath = appinfo.sourceDir;
            File file = new File(apkPath);
            apkLastModifyTime = file.lastModified();
        } catch (Exception e) {
         
        }
        return apkLastModifyTime;
        
    }
    public static String getVersion(Context context) {  
          
        try {  

            // Returns this app's own versionName, or null if the lookup throws.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);  
            return packageInfo.versionName;  
        } catch (Exception e) {e.printStackTrace();  }  
        return null;  
      }   
    
    public static void recordAppDelCount(Context context) {
        // Read-then-write counter kept as a long in "virusversionconfig"; the first call reads the
        // default 0 and stores 1.
        long delCount = GetConfig("AppDelCount", 0L, context);
        LogUtil.i(TAG, "DDDD recordAppDelCount "+delCount);
        UpdateConfig("AppDelCount", delCount+1, context);
    }
    
    public static void recordAppAddCount(Context context) {
        // Same scheme as recordAppDelCount, using the "AppAddCount" key.
        long addCount = GetConfig("AppAddCount", 0L, context);
        LogUtil.i(TAG, "AAAAA recordAppAddCount "+addCount);
        UpdateConfig("AppAddCount", addCount+1, context);
    }
    
    public static float dp2px(Context context, float dpValue) { 
        // Unlike getPixelByDip, this does no rounding and keeps the fractional result.
        final float scale = context.getResources().getDisplayMetrics().density; 
        return dpValue * scale; 
}
    
    // 转换为本地时区下的天数
    private static long toDay(long content) {
    // Shifting by the local zone offset before dividing gives a local day index. For example, at
    // UTC+8, 57,600,000 ms plus an offset of 28,800,000 equals 86,400,000, which is day 1 locally
    // even though it is day 0 in UTC.
    long today = (content + TimeZone.getDefault().getOffset(content)) / 86400000L;
    LogUtil.i(TAG, "today="+today);
    return today;
}
    
    public static int getTimeFromToday(Context context, String param) {
        // The key holds epoch milliseconds as a string. A non-numeric value makes Long.valueOf
        // throw, and a value of 0 or less counts as no elapsed time.
        String theDayStr = GetConfig(param, "0", context);
        long currTime = System.currentTimeMillis();
        long theDayTime = (TextUtils.isEmpty(theDayStr) || Long.valueOf(theDayStr) <= 0) ? 0 : (currTime - Long.valueOf(theDayStr));
        long day = theDayTime / 86400000L;
        // Less than 24 hours that crosses local midnight still counts as one day, e.g. stored at
        // 23:00 and checked at 01:00 gives 0 full days, raised to 1. With the default "0",
        // toDay(0) differs from today, so an unset key also returns 1.
        if (day < 1 && !TextUtils.isEmpty(theDayStr) && toDay(Long.valueOf(theDayStr)) != toDay(currTime)) {
            LogUtil.i(TAG, "day1111="+day);
            day = 1;
        }
        return (int) day;
    }
    
    private static boolean isSystemApp(PackageInfo pInfo, int uid) {
        // Unlike isThirdpartApp, an updated system app counts as system here because only
        // FLAG_SYSTEM is tested. Any package running under the system uid also counts.
        return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) || uid == android.os.Process.SYSTEM_UID;
    }
    
    public static List<String> getInstallPkgInZSpace(Context context) {
        List<String> packageNames = new ArrayList<String>();
        // Lists packages installed for user 999, skipping null entries, entries without
        // application info, system apps as isSystemApp defines them, and empty package names.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackagesAsUser(0, 999);
        for (final PackageInfo info : packages) {
            if (info == null || info.applicationInfo == null || (isSystemApp(info, info.applicationInfo.uid)) || TextUtils.isEmpty(info.packageName)) {
                continue;
            }
            packageNames.add(info.packageName);
        }
        return packageNames;
    }

}
