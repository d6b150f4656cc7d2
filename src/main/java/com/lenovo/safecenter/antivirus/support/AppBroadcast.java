/*
 * Keeps the antivirus database and scan bookkeeping in step with package and installer events,
 * handling four broadcast actions in one receive method. An installer scan verdict stores
 * per-package keys ("has_scanned_<pkg>", plus "_apkpath", "_issafe" and "_update" suffixes) in the
 * "virusScanconfig" store, and the later package-added and package-removed events read and clear
 * those keys. Removal events also drive the one-key-deal flags kept in "virusversionconfig",
 * deleting virus records, counting what remains and sending completion broadcasts when none are
 * left. So the scan-verdict broadcast must arrive before the matching package-added event for the
 * verdict to be used.
 */
package com.lenovo.safecenter.antivirus.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.UserHandle;

import com.lenovo.safecenter.antivirus.db.AntiVirusDBManager;
import com.lenovo.safecenter.antivirus.utils.ResourceUtils;
import com.lenovo.safecenter.antivirus.utils.VirusUtils;
import com.zenderen.utils.OpRecorder.OpRecordUtil;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.mode.ResultEntity;

import java.io.File;

public class AppBroadcast extends BroadcastReceiver {
	private static final String TAG = "AppBroadcast";
	/**
	 * Normalised scan verdict: 2 for virus, 0 for safe. It is written and read only inside the
	 * scan-verdict branch.
	 */
	private int mType = 0;
	/**
	 * Version-code threshold: once this app's own versionCode reaches it, removals also delete
	 * from the older virus table.
	 */
	private final int ZENDEREN_6_VERSION_CODE = 6000000;

    @Override
	public void onReceive(Context context, Intent intent) {
		// The action checks that follow are separate ifs, not else-ifs, but each compares against
		// a different action, so only one branch runs per intent.
		LogUtil.i(TAG, "intent.getAction()=" + intent.getAction());
		
		if ("com.syteza.safecenter.intent.action.VIRUS_FROM_APKINSTALL".equals(intent.getAction())) {
			String sPkgName = intent.getStringExtra("mPkgName");
			boolean hasScanned = true;
			// Marks the package as scanned before the verdict is known. PACKAGE_ADDED uses this
			// key to decide whether a verdict exists for the package.
			VirusUtils.UpdateScanConfig("has_scanned_" + sPkgName, hasScanned, "virusScanconfig", context);
			String apkPath = intent.getStringExtra("apkpath");
			// Collapses "/./" segments so the same APK always maps to one key, e.g.
			// "/data/./app/x.apk" becomes "/data/app/x.apk". The DB rows and stored paths are
			// matched on this string.
			apkPath = apkPath.replaceAll("/\\./", "/");
			mType = intent.getIntExtra("mType", 0);
			
			// Only verdicts 2 and 3 count as infected, and both are stored as 2. Any other value,
			// including a missing extra (default 0), is treated as safe.
			if (mType != 2 && mType != 3) {
				mType = 0; 
				
				VirusUtils.UpdateScanConfig("has_scanned_" + sPkgName + "_apkpath", apkPath, "virusScanconfig", context);
				VirusUtils.UpdateScanConfig("has_scanned_" + sPkgName + "_issafe", true, "virusScanconfig", context);
			} else {
				mType = 2;
				long length = 0;
				File file = new File(apkPath);
				// File.length() returns 0 when the file does not exist, so a missing APK still
				// gets a record with size 0.
				length = file.length();

				ResultEntity mEntity = new ResultEntity(
						intent.getStringExtra("mDescription"),
						intent.getStringExtra("mApkName"),
						intent.getStringExtra("mCertMD5"),
						apkPath,
						apkPath,
						null,
						0,
						mType,
						0,
						intent.getStringExtra("mVirusName"),
						length,
						null);

				AntiVirusDBManager.getDBManger(context).insertOrUpdateVirus(
						mEntity);
				// Install record state 2 marks the APK path as a confirmed virus; 1 marks a
				// suspected one and 0 a safe or cleared one.
				AntiVirusDBManager.getDBManger(context).insertAppInstallRecord(
						apkPath, 2); // app is virus
				
				VirusUtils.UpdateScanConfig("has_scanned_" + sPkgName + "_apkpath", apkPath, "virusScanconfig", context);
				VirusUtils.UpdateScanConfig("has_scanned_" + sPkgName + "_issafe", false, "virusScanconfig", context);
			}
			
			LogUtil.i(TAG,
					"com.syteza.safecenter.intent.action.VIRUS_FROM_APKINSTALL "
							+ mType);
			
			// When the package is already installed, this install is an update. Setting "_update"
			// keeps the removal half of the update from wiping the verdict keys before
			// PACKAGE_ADDED reads them.
			if (VirusUtils.checkAppIfExist(context, sPkgName)) {
				VirusUtils.UpdateScanConfig("has_scanned_" + sPkgName + "_update", true, "virusScanconfig", context);
			}
		}
		if ("com.syteza.apkinstall.VIRUS_APKREMOVED"
				.equals(intent.getAction())) {
			// A missing extra counts as deleted, so only an explicit false takes the "kept on
			// device" path.
			boolean isRemoved = intent.getBooleanExtra("is_delete_virus_file",
					true);
			String apkPath = intent.getStringExtra("virus_apk_path");
			apkPath = apkPath.replaceAll("/\\./", "/");

			LogUtil.i(TAG, "com.syteza.apkinstall.VIRUS_APKREMOVED isRemoved="
					+ isRemoved + ", apkPath=" + apkPath);
			if (isRemoved) {

				AntiVirusDBManager dbManger = AntiVirusDBManager
						.getDBManger(context);
				// Resets the path's install record to 0 before the virus lookup so the entry no
				// longer reads as a pending threat.
				dbManger.updateAppInstallRecord(apkPath, 0);
				ResultEntity resultEntity = dbManger.getVirusAppInfo(apkPath);
				if (resultEntity != null) {
					OpRecordUtil.saveOpRecord(
							context,
							OpRecordUtil.MODULEID_VIRUS,
							context.getString(ResourceUtils.getStringId(
									context, "virus_apk_found_deal")));
					dbManger.delVirusApp(resultEntity);
					// Tells other screens the virus entry is gone. This delivery is limited to
					// receivers that hold the named permission.
					context.sendBroadcastAsUser(
							new Intent(
									"com.syteza.safecenter.intent.action.ACTION_MAIN_APP_DEL_FROM_OTHERS")
							        .putExtra("pkgname", apkPath),
									UserHandle.ALL,
									"com.lenovo.safecenter.APPSCAN");
				}
				dbManger.delAppInfo(apkPath);

				// Once no virus apps remain, a fresh health scan refreshes the overall status.
				if (AntiVirusDBManager.getVirusAppsCount() == 0) {
					VirusUtils.healthScan(context);
				}
			} else {
				AntiVirusDBManager.getDBManger(context).updateAppInstallRecord(
						apkPath, 1); // app is maybe virus with no deleted
				// The virus APK was kept, so the warning icon is raised and the record is left at
				// state 1.
				context.sendBroadcastAsUser(new Intent(
						"com.syteza.safecenter.action.warnning_icon"),
						UserHandle.ALL);
				// Builds the display name from the last path segment, e.g.
				// "/sdcard/Download/x.apk" gives "x.apk".
				String[] virusName = apkPath.split("/");
				int index = virusName.length - 1;
				// getBytes() uses the platform default charset, so a byte count above the char
				// count means non-ASCII text. Such names are cut to 5 chars and pure ASCII names
				// to 10. For example, "VeryLongGameName.apk" (20 chars) becomes "VeryLongGa...".
				if (virusName[index].getBytes().length > virusName[index]
						.length()
						&& virusName[index].length() > 5) {
					virusName[index] = virusName[index].substring(0, 5) + "...";
				} else if (virusName[index].getBytes().length == virusName[index]
						.length()
						&& virusName[index].length() > 10) {
					virusName[index] = virusName[index].substring(0, 10)
							+ "...";
				}
				OpRecordUtil.saveOpRecord(
						context,
						OpRecordUtil.MODULEID_VIRUS,
						String.format(
								context.getString(ResourceUtils.getStringId(
										context, "virus_apk_found")),
								virusName[index]));
			}
			// After a deletion every key in "virusScanconfig" is dropped, not only the keys for
			// this package.
			if (isRemoved) {
				VirusUtils.ClearScanConfigs(context, "virusScanconfig");
			} else {
				String pkgName = VirusUtils.getPkgName(apkPath, context);
				LogUtil.i(TAG, "22com.zui.apkinstall.VIRUS_APKREMOVED isRemoved=" + isRemoved + ", apkPath=" + apkPath + ",pkgName=" + pkgName);
				// The three verdict keys survive only when the app is still installed and was
				// flagged as an update. The "_update" key is cleared in every case, so the keys
				// are kept this way only once.
				if (VirusUtils.checkAppExist(context, apkPath) && VirusUtils.GetScanConfig("has_scanned_" + pkgName + "_update", false, "virusScanconfig", context)) {
				} else {
					 VirusUtils.ClearScanConfig(context, "virusScanconfig", "has_scanned_" + pkgName);
					 VirusUtils.ClearScanConfig(context, "virusScanconfig", "has_scanned_" + pkgName + "_apkpath");
					 VirusUtils.ClearScanConfig(context, "virusScanconfig", "has_scanned_" + pkgName + "_issafe");
				}
				VirusUtils.ClearScanConfig(context, "virusScanconfig", "has_scanned_" + pkgName + "_update");
			}
		}
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			String urlPkgName = intent.getDataString();
			// The data string has the form "package:com.example.app", so index 1 after splitting
			// on ":" is the package name.
			String packageName = urlPkgName.split(":")[1];
			LogUtil.i(TAG, "ACTION_PACKAGE_ADDED...." + packageName
					+ ", at " + System.currentTimeMillis());
			String appName = VirusUtils.getAppName(packageName,
					context).trim();
			LogUtil.i(TAG, "appName=[" + appName + "], appName.length="
					+ appName.length() + ",appName.getBytes().length="
					+ appName.getBytes().length);
			// Same display-name truncation as above: up to 5 chars for non-ASCII names, up to 10
			// for ASCII.
			if (appName.getBytes().length > appName.length()
					&& appName.length() > 5) {
				appName = appName.substring(0, 5) + "...";
			} else if (appName.getBytes().length == appName.length()
					&& appName.length() > 10) {
				appName = appName.substring(0, 10) + "...";
			}

			VirusUtils.recordAppAddCount(context);

			// While the protection switch is on, the installer's stored verdict decides the
			// outcome. When it is off, the else branch below sends third-party packages to
			// InstallJudgeService instead.
			if (VirusUtils.getProtectVirusSwitchState(context)) {
			// Without a stored verdict nothing is recorded here, and control still reaches the
			// return below.
			if (VirusUtils.GetScanConfig("has_scanned_" + packageName, false, "virusScanconfig", context)) {
				LogUtil.i(TAG, "has_scanned_" + packageName + " true");
				  // EXTRA_REPLACING is true when this add event completes an update of an existing
				  // package. getExtras() is dereferenced directly, so the intent must carry
				  // extras.
				  if (intent.getExtras().getBoolean(Intent.EXTRA_REPLACING)) {
					  LogUtil.i(TAG, "ACTION_PACKAGE_REPLACED...." );
					  // "_issafe" defaults to true, so a package with a scan mark but no verdict
					  // key is handled as safe.
					  if (VirusUtils.GetScanConfig("has_scanned_" + packageName + "_issafe", true, "virusScanconfig", context)) {
						   
						    OpRecordUtil.saveOpRecord(
							context,	OpRecordUtil.MODULEID_VIRUS,	
							String.format(
								context.getString(ResourceUtils.getStringId(
								context, "safe_app_replaced_ok")),
								appName));	
						    	AntiVirusDBManager.getDBManger(context).insertAppInstallRecord(
									packageName, 0); // app is safe
						    	try {
									AntiVirusDBManager
											.getDBManger(context)
											.insertAppInfo(
													VirusUtils.ConvertToResultEntityforApp(
															context,
															packageName));
								} catch (NameNotFoundException e) {
									e.printStackTrace();
								}
						 
 					  } else {
 						  AntiVirusDBManager.getDBManger(context).insertAppInstallRecord(
									packageName, 1);
 						 // The stored APK path is the key the verdict branch used to insert the
 						 // virus entity, so the installed package can now be linked to that
 						 // record.
 						 String apkPath = VirusUtils.GetScanConfig("has_scanned_" + packageName + "_apkpath", "", "virusScanconfig", context);
 						  ResultEntity mRe = AntiVirusDBManager.getDBManger(context).getVirusAppsInfo(apkPath);
 						 LogUtil.i(TAG, "ACTION_PACKAGE_REPLACED....apkPath=" + apkPath + ",resultEntity=" + mRe);
 						   if (mRe != null) {
								// The record is retyped from a file finding (2) to an installed
								// app that may be a virus (1). It takes the real package name and
								// label, with the package name used when the label cannot be
								// loaded.
								mRe.type = 1; // app is maybe virus
								mRe.packageName = packageName;
								try {
									PackageInfo pkg = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
									mRe.softName = pkg.applicationInfo.loadLabel(context.getPackageManager()).toString();
								} catch (NameNotFoundException e) {
									e.printStackTrace();
									mRe.softName = packageName;
								}
								
								// In this update path the entity is added through insertVirusApp.
								// The fresh-install path below uses insertOrUpdateVirus instead.
								AntiVirusDBManager.getDBManger(context).insertVirusApp(mRe);
								AntiVirusDBManager.getDBManger(context).insertAppInfo(mRe);
								
								context.sendBroadcastAsUser(new Intent(
										"com.syteza.safecenter.action.warnning_icon"),
										UserHandle.ALL);
					    	}
 						   
 						  OpRecordUtil.saveOpRecord(
							context,	OpRecordUtil.MODULEID_VIRUS,	
							String.format(
									context.getString(ResourceUtils.getStringId(
											context, "virus_app_replaced_ok")),
											appName));	
					}
				  } else {
					if (VirusUtils.GetScanConfig("has_scanned_" + packageName + "_issafe", true, "virusScanconfig", context)) {
						 
							AntiVirusDBManager.getDBManger(context).insertAppInstallRecord(
									packageName, 0); // app is safe
							try {
								AntiVirusDBManager
										.getDBManger(context)
										.insertAppInfo(
												VirusUtils.ConvertToResultEntityforApp(
														context,
														packageName));
							} catch (NameNotFoundException e) {
								e.printStackTrace();
							}
						      
						      OpRecordUtil.saveOpRecord(
							          context,	OpRecordUtil.MODULEID_VIRUS,	
							          String.format(
								      context.getString(ResourceUtils.getStringId(
								      context, "safe_app_installed_ok")),
								      appName));	
						
					} else {
							// Install record state 1 marks the package as a suspected virus, keyed
							// by package name.
							AntiVirusDBManager.getDBManger(context).insertAppInstallRecord(
									packageName, 1);
							
						    String apkPath = VirusUtils.GetScanConfig("has_scanned_" + packageName + "_apkpath", "", "virusScanconfig", context);
						  
						    ResultEntity mRe = AntiVirusDBManager.getDBManger(context).getVirusAppsInfo(apkPath);
						    LogUtil.i(TAG, "ACTION_PACKAGE_ADDED....apkPath=" + apkPath + ",resultEntity=" + mRe);
						    // When no virus entity exists for the stored path, only the install
						    // record and the operation log entry are written.
						    if (mRe != null) {
								mRe.type = 1; // app is maybe virus
								mRe.packageName = packageName;
								try {
									PackageInfo pkg = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
									mRe.softName = pkg.applicationInfo.loadLabel(context.getPackageManager()).toString();
								} catch (NameNotFoundException e) {
									e.printStackTrace();
									mRe.softName = packageName;
								}
								
								context.sendBroadcastAsUser(new Intent(
										"com.syteza.safecenter.action.warnning_icon"),
										UserHandle.ALL);
								
								AntiVirusDBManager.getDBManger(context).insertOrUpdateVirus(mRe);
								AntiVirusDBManager.getDBManger(context).insertAppInfo(mRe);
							}
						    
						OpRecordUtil.saveOpRecord(
								context,
								OpRecordUtil.MODULEID_VIRUS,
								String.format(
										context.getString(ResourceUtils.getStringId(
												context, "virus_app_installed_ok")),
												appName));
					}

				}
			
			LogUtil.i(TAG, "return from app add receiver from ACTION_PACKAGE_ADDED...");
			// Returns so that none of the lookups and hand-off below run for a package the
			// protection path has already handled.
			return;
			
			} else {
				LogUtil.d(TAG,
						" onReceive " + intent.getAction() + "+++"
								+ packageName + ",urlPkgName=" + urlPkgName);
				// Defaults to true, so if both package lookups fail the package is still sent for
				// judgement.
				boolean isThird = true;
				try {
				// Looks the package up for user 0 first, then falls back to user 999 (the secure
				// space), because the package may exist only there.
				PackageInfo appInfo = context.getPackageManager()
						.getPackageInfoAsUser(packageName, PackageManager.GET_UNINSTALLED_PACKAGES, 0);
				isThird = VirusUtils
						.isThirdpartApp(appInfo.applicationInfo);
				
				} catch (Exception e) {
					LogUtil.e(TAG, e.getMessage(), e);
					try {
						PackageInfo secureInfo = context.getPackageManager().getPackageInfoAsUser(
								packageName, PackageManager.GET_UNINSTALLED_PACKAGES,
								999); // get info for app in secure
									// space
						isThird = VirusUtils
								.isThirdpartApp(secureInfo.applicationInfo);
					} catch (NameNotFoundException e1) {
						e1.printStackTrace();
						isThird = true;
					}
				}
				LogUtil.i(TAG, "###########isThird = " + isThird);
				if (isThird) {
					// Skips the package names listed here and any package containing this app's
					// own package prefix, so those are never judged.
					if (!("com.lenovo.lsf.device".equals(packageName)) && !("com.lenovo.euservice".equals(packageName))
							&& !packageName.equals("com.syteza.safecenter")
							&& !packageName.contains("com.lenovo.safecenter")) {
						Intent startService = new Intent(context,
								InstallJudgeService.class);
						startService.putExtra("pkgname", packageName);
						// Passes the uid and replacing flag through so the service can tell an
						// update from a fresh install.
						startService.putExtra("uid", intent.getExtras()
								.getInt(Intent.EXTRA_UID));
						startService.putExtra("replacing", intent.getExtras()
								.getBoolean(Intent.EXTRA_REPLACING));
						context.startService(startService);
					}
				}
			}
			}
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			// These flags are read once, before the deletions below, to decide on log entries and
			// broadcasts. Later checks read the store again where a newer value matters.
			boolean oneKeyDeal = VirusUtils.GetScanConfig("oneKeyDeal", false, "virusversionconfig",context);
			boolean oneKeyDealMainUi = VirusUtils.GetScanConfig("oneKeyDealMainUi", false, "virusversionconfig",context);
						
			String root = intent.getDataString();
			String pkgName = root.split(":")[1];
			boolean isReplacing = intent.getExtras().getBoolean(
					Intent.EXTRA_REPLACING);
			AntiVirusDBManager dbManger = AntiVirusDBManager
					.getDBManger(context);
			LogUtil.d(TAG, "ACTION_PACKAGE_REMOVED, isReplaced="
					+ isReplacing);
			Intent send = new Intent("com.syteza.safecenter.action.PACKAGE_REMOVED");
			// getExtras() is dereferenced directly, so a removal intent with no extras would throw
			// here.
			Bundle bundle=intent.getExtras();
			LogUtil.d("cleanmgr_uninstall", "bundle="+bundle.toString());
			Bundle bd=new Bundle();
			bd.putString("uid", pkgName);
			bd.putString("pkgname", pkgName);
			// The app name must be read before delAppInfo near the end of this branch deletes the
			// stored entry.
			bd.putString("appname", dbManger.getAppName(pkgName));
			bd.putBoolean("isreplaced", isReplacing);
			// putAll runs last, so any original extra with the same key as one set above overrides
			// it.
			bd.putAll(bundle);
			send.putExtras(bd);
			LogUtil.d("hu0hu","pkgName="+pkgName+",appname = "+dbManger.getAppName(pkgName));
			
			context.sendBroadcastAsUser(
					send,UserHandle.ALL);
			
            // Only real uninstalls are counted. The removal half of an update is skipped.
            if (!isReplacing) {
			VirusUtils.recordAppDelCount(context);
            }
    		// Keys from an update-time scan are kept so the following PACKAGE_ADDED can still read
    		// the verdict. The "_update" marker itself is always removed, so it protects only one
    		// removal.
    		if (!VirusUtils.GetScanConfig("has_scanned_" + pkgName + "_update", false, "virusScanconfig", context)) {
				VirusUtils.ClearScanConfig(context, "virusScanconfig", "has_scanned_" + pkgName);
				VirusUtils.ClearScanConfig(context, "virusScanconfig", "has_scanned_" + pkgName + "_apkpath");
				VirusUtils.ClearScanConfig(context, "virusScanconfig", "has_scanned_" + pkgName + "_issafe");
            }
    		VirusUtils.ClearScanConfig(context, "virusScanconfig", "has_scanned_" + pkgName + "_update");
            
			dbManger.updateAppInstallRecord(pkgName, 0);
			// A non-null entity means the removed package was a recorded virus app.
			ResultEntity resultEntity = dbManger.getVirusAppInfo(pkgName);
			LogUtil.i(TAG, "ACTION_PACKAGE_REMOVED..entity="
					+ resultEntity+",oneKeyDealMainUi="+oneKeyDealMainUi+",  oneKeyDeal="+oneKeyDeal+",pkgName="+pkgName);
			
			if (resultEntity != null) {
				LogUtil.i(TAG, "getAppName=" + dbManger.getAppName(pkgName));
				LogUtil.i(TAG, "oneKeyDealMainUi="+oneKeyDealMainUi+",  oneKeyDeal="+oneKeyDeal);
				// The per-app log entry is written only when the removal was not part of a one-key
				// deal or an update, because one-key deals log a single summary instead.
				if(!oneKeyDeal && !oneKeyDealMainUi && !isReplacing){
				
				String virusName = dbManger.getAppName(pkgName);
				if (virusName.getBytes().length > virusName.length()
						&& virusName.length() > 5) {
					virusName = virusName.substring(0, 5) + "...";
				} else if (virusName.getBytes().length == virusName.length()
						&& virusName.length() > 10) {
					virusName = virusName.substring(0, 10) + "...";
				}
				OpRecordUtil.saveOpRecord(
						context,
						OpRecordUtil.MODULEID_VIRUS,
						String.format(context.getString(ResourceUtils
								.getStringId(context, "virus_app_removed_ok")),
								virusName));
				}
				
				dbManger.delVirusApp(resultEntity);
				if (!oneKeyDeal) {
					LogUtil.i(TAG, "oneKeyDeal=" + oneKeyDeal + ", deal virus and send ACTION_MAIN_APP_DEL_FROM_OTHERS");
					context.sendBroadcastAsUser(new Intent(
						"com.syteza.safecenter.intent.action.ACTION_MAIN_APP_DEL_FROM_OTHERS")
					.putExtra("pkgname", pkgName).putExtra("appname", dbManger.getAppName(pkgName)),
							UserHandle.ALL,
							"com.lenovo.safecenter.APPSCAN");
				}
				
				// Deletion from the older table only happens once this app's version reaches the
				// threshold; see isNeedUpdateOldDb.
				if (isNeedUpdateOldDb(context)) {
					dbManger.delOldVirusApp(resultEntity);
				}

				// Reports the remaining virus count after the delete, e.g. 3 viruses before
				// removal gives a count of 2.
				int count =  dbManger.getVirusAppsInfo().size();
				sendVirusCountSms(count, context);
				if (dbManger.getVirusAppsInfo().size() == 0) {
							context.sendBroadcastAsUser(new Intent(
									"com.lenovo.safecenter.intent.action.ANTIVIRUS_DEAL_COMPLETED"), UserHandle.ALL);
							LogUtil.i(TAG, "2222 oneKeyDealMainUi=" + oneKeyDealMainUi);
							
							// Reads the flag again instead of reusing the value from the start of
							// this branch, so a change made while this branch was running is
							// honoured.
							boolean oneKeyDealMainUi2 = VirusUtils.GetScanConfig("oneKeyDealMainUi", false, "virusversionconfig",context);
							VirusUtils.UpdateScanConfig("oneKeyDealOneVirusMainUi", false, "virusversionconfig", context);
							if(oneKeyDealMainUi2){
								String sCount = VirusUtils.GetScanConfig("oneKeyDealMainuiVirusCount", "0", "virusversionconfig",context);
								// Integer.valueOf throws NumberFormatException on a non-numeric
								// stored value. A missing key gives "0" and so 0.
								int sCountInt = Integer.valueOf(sCount).intValue();

								// A summary entry is logged only when the one-key deal covered
								// more than one virus.
								if (sCountInt > 1) {
									OpRecordUtil.saveOpRecord(
											context,
											OpRecordUtil.MODULEID_VIRUS,
											String.format(
													context.getString(ResourceUtils.getStringId(context, "virus_danger_onekey_dealed")), sCountInt));
								}
								VirusUtils.UpdateScanConfig("oneKeyDealMainUi", false, "virusversionconfig", context);
								VirusUtils.UpdateScanConfig("oneKeyDealMainuiVirusCount", "0", "virusversionconfig", context);
							}
				}
			} else {
				// With no virus entity left for the package, a pending single-virus one-key flag
				// still drives the same logging, broadcasts and count reporting as a virus
				// removal.
				if (VirusUtils.GetScanConfig("oneKeyDealOneVirusMainUi",
						false, "virusversionconfig", context)) {

					if(!oneKeyDeal && !oneKeyDealMainUi && !isReplacing){
						String virusName = dbManger.getAppName(pkgName);
						if (virusName.getBytes().length > virusName.length()
								&& virusName.length() > 5) {
							virusName = virusName.substring(0, 5) + "...";
						} else if (virusName.getBytes().length == virusName
								.length() && virusName.length() > 10) {
							virusName = virusName.substring(0, 10) + "...";
						}
						OpRecordUtil
								.saveOpRecord(
										context,
										OpRecordUtil.MODULEID_VIRUS,
										String.format(
												context.getString(ResourceUtils
														.getStringId(context,
																"virus_app_removed_ok")),
												virusName));
					}
					if (!oneKeyDeal) {
						LogUtil.i(TAG, "oneKeyDeal=" + oneKeyDeal + ", deal virus and send ACTION_MAIN_APP_DEL_FROM_OTHERS");
						context.sendBroadcastAsUser(new Intent(
								"com.syteza.safecenter.intent.action.ACTION_MAIN_APP_DEL_FROM_OTHERS")
						.putExtra("pkgname", pkgName).putExtra("appname", dbManger.getAppName(pkgName)),
								UserHandle.ALL,
								"com.lenovo.safecenter.APPSCAN");
					}

					int count =  dbManger.getVirusAppsInfo().size();
					sendVirusCountSms(count, context);
					if (dbManger.getVirusAppsInfo().size() == 0) {
						VirusUtils.UpdateScanConfig("oneKeyDealOneVirusMainUi", false, "virusversionconfig", context);
						context.sendBroadcastAsUser(new Intent(
							"com.lenovo.safecenter.intent.action.ANTIVIRUS_DEAL_COMPLETED"),
								UserHandle.ALL);
							LogUtil.i(TAG, "3333 oneKeyDealMainUi=" + oneKeyDealMainUi);
												
							if(VirusUtils.GetScanConfig("oneKeyDealMainUi", false, "virusversionconfig",context)){
								String sCount = VirusUtils.GetScanConfig("oneKeyDealMainuiVirusCount", "0", "virusversionconfig",context);
								int sCountInt = Integer.valueOf(sCount).intValue();

								if (sCountInt > 1) {
									OpRecordUtil.saveOpRecord(
											context,
											OpRecordUtil.MODULEID_VIRUS,
											String.format(
													context.getString(ResourceUtils.getStringId(context, "virus_danger_onekey_dealed")), sCountInt));
								}
								VirusUtils.UpdateScanConfig("oneKeyDealMainUi", false, "virusversionconfig", context);
								VirusUtils.UpdateScanConfig("oneKeyDealMainuiVirusCount", "0", "virusversionconfig", context);
							}
						
						VirusUtils.healthScan(context);
					}
				}

			}
			// Runs after all the getAppName lookups above, which depend on this stored entry.
			dbManger.delAppInfo(pkgName);
			       // An unfinished one-key deal is closed here. verifyIsVirusExist runs before the
			       // count, and when no virus apps remain the completion broadcast goes out, the
			       // summary is logged and all three one-key values are reset.
			       if (VirusUtils.GetScanConfig("oneKeyDealNotFinished", false, "virusversionconfig", context)) {
					   LogUtil.i(TAG, " send ANTIVIRUS_DEAL_COMPLETED");
					   VirusUtils.verifyIsVirusExist(context);
						
						if (dbManger.getVirusAppsInfo().size() == 0) {
							context.sendBroadcastAsUser(new Intent("com.lenovo.safecenter.intent.action.ANTIVIRUS_DEAL_COMPLETED"), UserHandle.ALL);
							String sCount = VirusUtils.GetScanConfig(
							"oneKeyDealCount", "0", "virusversionconfig", context);
							 
							LogUtil.i(TAG, " send ANTIVIRUS_DEAL_COMPLETED soneKeyDealCount=" + sCount);
							 
							int sCountInt = Integer.valueOf(sCount).intValue();

							if (sCountInt > 1) {
								OpRecordUtil.saveOpRecord(
										context,
										OpRecordUtil.MODULEID_VIRUS,
										String.format(
												context.getString(ResourceUtils
														.getStringId(
																context,
																"virus_danger_onekey_dealed")),
												sCountInt));
							}
							VirusUtils.UpdateScanConfig("oneKeyDeal", false,
									"virusversionconfig", context);
							VirusUtils.UpdateScanConfig("oneKeyDealCount", "0",
									"virusversionconfig", context);
							VirusUtils.UpdateScanConfig("oneKeyDealNotFinished", false,
									"virusversionconfig", context);
						}
						
					}
		}

	}
	
	/**
	 * Returns true only when this app's own versionCode is at least the threshold field. A failed
	 * lookup returns false and a null context throws IllegalArgumentException.
	 */
	private boolean isNeedUpdateOldDb(Context context) {
		if(context == null) {
			throw new IllegalArgumentException();
		}
		
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);			
			if (packageInfo.versionCode >= ZENDEREN_6_VERSION_CODE) {
				return true;
			}
		} catch (NameNotFoundException e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
		
		return false;
	}
	
	/**
	 * Sends the remaining virus count to all users as an ordinary broadcast in the "virus_count"
	 * extra. No message is sent despite the method name.
	 */
	private void sendVirusCountSms(int count, Context context) {
		Intent intent = new Intent();
		intent.setAction("com.lenovo.safecenter.intent.action.ANTIVIRUS_VIRUS_COUNT");
		intent.putExtra("virus_count", count);
		context.sendBroadcastAsUser(intent, UserHandle.ALL);
	}
}
