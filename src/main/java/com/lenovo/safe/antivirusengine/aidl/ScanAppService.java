/*
 * Exposes the antivirus engine to other processes as a bound service: each bind gets a new
 * ScanApp.Stub whose scan checks one APK file and whose scanVirus checks one installed package.
 * Both methods obtain a QScannerManagerV2, initialize it, and pass it a single-item list plus a
 * listener that writes the verdict into the supplied ScanAppResult. If anything throws, they
 * initialize the engine by reflection and retry once. When a scan finishes, the listeners set
 * mType to 2 for a fixed set of scanResult codes and report those through AntiVirusTracker; the
 * file-scan listener also checks a whitelist and broadcasts every verdict to all users.
 */
package com.lenovo.safe.antivirusengine.aidl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;

import com.lenovo.safe.antivirusengine.reaper.AntiVirusTracker;
import com.lenovo.safecenter.antivirus.db.AntiVirusDBManager;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tmsdk.common.module.qscanner.QScanListener;
import tmsdk.common.module.qscanner.QScanResultEntity;
import tmsdk.common.module.qscanner.QScannerManagerV2;
import tmsdk.fg.creator.ManagerCreatorF;

public class ScanAppService extends Service {
    private String TAG = "VirusScanAppServiceAIDL";

    @Override
    public IBinder onBind(Intent intent) {
        // Returns a new implementation for each bind; the implementation holds no fields, so
        // nothing carries over between calls.
        return new ScanAppServiceImpl();
    }

    public class ScanAppServiceImpl extends ScanApp.Stub {
        public ScanAppServiceImpl() {
        }

        @Override
        public int scan(String apkPath, ScanAppResult scanAppResult) throws RemoteException {
            int result;
            LogUtil.i(ScanAppService.this.TAG, "ScanAppService scan apkpath=" + apkPath);
            try {
                // First attempt; any exception here, including one from getManager or initScanner,
                // leads to the reflective init and a single retry.
                QScannerManagerV2 qScannerManagerV2 = ManagerCreatorF.getManager(QScannerManagerV2.class);
                LogUtil.i(ScanAppService.this.TAG, "init scanner success");
                int retCode = qScannerManagerV2.initScanner();
                // A non-zero init code is returned to the caller as is, with no scan and no retry.
                if (retCode != 0) {
                    LogUtil.w(ScanAppService.this.TAG, "initScanner error:[" + retCode + "]");
                    return retCode;
                }
                ArrayList apkPaths = new ArrayList();
                apkPaths.add(apkPath);
                // The listener writes into the ScanAppResult passed in (a fresh one when the call
                // arrives through onTransact), so whatever it has written by the time this returns
                // is what the caller receives.
                result = qScannerManagerV2.scanUninstallApks(6, apkPaths, new QScanListenerUI(scanAppResult), 0);
            } catch (Exception e) {
                // Preset so that a retry which also throws returns -1, an error code.
                result = -1;
                LogUtil.e(ScanAppService.this.TAG, e.getMessage(), e);
                LogUtil.e(ScanAppService.this.TAG, "init scanner failed");
                try {
                    // Initialize the antivirus engine via reflection, then retry once
                    Class.forName("com.lenovo.safecenter.antivirus.external.AntiVirusInterface").getMethod("init", Context.class, Boolean.TYPE).invoke(null, ScanAppService.this.getApplicationContext(), false);
                    QScannerManagerV2 qScannerManagerV2 = ManagerCreatorF.getManager(QScannerManagerV2.class);
                    LogUtil.i(ScanAppService.this.TAG, "init scanner again srccess");
                    int retCode = qScannerManagerV2.initScanner();
                    // The retry stops the same way, returning a non-zero init code directly.
                    if (retCode != 0) {
                        LogUtil.w(ScanAppService.this.TAG, "initScanner error:[" + retCode + "]");
                        return retCode;
                    }
                    ArrayList apkPaths = new ArrayList();
                    apkPaths.add(apkPath);
                    result = qScannerManagerV2.scanUninstallApks(6, apkPaths, new QScanListenerUI(scanAppResult), 0);
                } catch (Exception e2) {
                    LogUtil.e(ScanAppService.this.TAG, e2.getMessage(), e2);
                    LogUtil.e(ScanAppService.this.TAG, "init scanner again failed");
                }
            }
            return result;
        }

        /**
         * Same init-and-retry shape as scan, but for an installed package: it uses
         * scanInstalledPackages with QScanListenerSafePay, and a second failure returns -1 from
         * its own catch.
         */
        @Override
        public int scanVirus(String pkgName, ScanAppResult scanAppResult) throws RemoteException {
            try {
                LogUtil.i(ScanAppService.this.TAG, "scanVirus ScanAppService scan");
                QScannerManagerV2 qScannerManagerV2 = ManagerCreatorF.getManager(QScannerManagerV2.class);
                int retCode = qScannerManagerV2.initScanner();
                if (retCode != 0) {
                    LogUtil.w(ScanAppService.this.TAG, "initScanner error:[" + retCode + "]");
                    return retCode;
                }
                ArrayList pkgNames = new ArrayList();
                pkgNames.add(pkgName);
                // Returns the scanner's value directly; the verdict reaches the caller only
                // through the listener writing into scanAppResult.
                return qScannerManagerV2.scanInstalledPackages(6, pkgNames, new QScanListenerSafePay(scanAppResult), 4, 0);
            } catch (Exception e) {
                LogUtil.e(ScanAppService.this.TAG, e.getMessage(), e);
                try {
                    // Initialize the antivirus engine via reflection, then retry once
                    Class.forName("com.lenovo.safecenter.antivirus.external.AntiVirusInterface").getMethod("init", Context.class, Boolean.TYPE).invoke(null, ScanAppService.this.getApplicationContext(), false);
                    QScannerManagerV2 qScannerManagerV2 = ManagerCreatorF.getManager(QScannerManagerV2.class);
                    int retCode = qScannerManagerV2.initScanner();
                    if (retCode != 0) {
                        LogUtil.w(ScanAppService.this.TAG, "initScanner error:[" + retCode + "]");
                        return retCode;
                    }
                    ArrayList pkgNames = new ArrayList();
                    pkgNames.add(pkgName);
                    return qScannerManagerV2.scanInstalledPackages(6, pkgNames, new QScanListenerSafePay(scanAppResult), 4, 0);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return -1;
                }
            }
        }

        /**
         * Listener for scanVirus: it writes each finished entity into the result with no whitelist
         * check and no broadcast.
         */
        private class QScanListenerSafePay implements QScanListener {
            /**
             * The result object passed to scanVirus; this listener only writes to it.
             */
            private ScanAppResult mScanResult;

            public QScanListenerSafePay(ScanAppResult scanAppResult) {
                this.mScanResult = scanAppResult;
            }

            @Override
            public void onScanStarted(int scanType) {
                LogUtil.v(ScanAppService.this.TAG, "QScanListenerSafePay onScanStarted, scanType:[" + scanType + "]");
            }

            @Override
            public void onScanError(int errorCode) {
                LogUtil.v(ScanAppService.this.TAG, "QScanListenerSafePay onScanError, errCode:[" + errorCode + "]");
            }

            /**
             * Progress is ignored; only the finished callback changes the result.
             */
            @Override
            public void onScanProgress(int scanType, int current, int total, String softName, String pathOrPackage) {
            }

            @Override
            public void onScanPaused(int scanType) {
                LogUtil.v(ScanAppService.this.TAG, "onScanPaused, scanType:[" + scanType + "]");
            }

            @Override
            public void onScanContinue(int scanType) {
                LogUtil.v(ScanAppService.this.TAG, "onScanContinue, scanType:[" + scanType + "]");
            }

            @Override
            public void onScanCanceled(int scanType) {
                LogUtil.v(ScanAppService.this.TAG, "QScanListenerSafePay onScanCanceled, scanType:[" + scanType + "]");
            }

            @Override
            public void onScanFinished(int scanType, List<QScanResultEntity> results) {
                LogUtil.v(ScanAppService.this.TAG, "QScanListenerSafePay onScanFinished, scanType:[" + scanType + "]");
                // Each entity overwrites every field of the single result object, so with several
                // entities the last one wins, and an empty list leaves the result untouched.
                for (QScanResultEntity qScanResultEntity : results) {
                    LogUtil.v(ScanAppService.this.TAG, "[onScanFinished]]packageName[" + qScanResultEntity.packageName + "softName[" + qScanResultEntity.softName + "]version[" + qScanResultEntity.version + "]versionCode[" + qScanResultEntity.versionCode + "]path[" + qScanResultEntity.path + "]scanResult[" + qScanResultEntity.scanResult + "]discription[" + qScanResultEntity.virusDiscription + "]");
                    LogUtil.i("MMXXQQ", "[" + qScanResultEntity.softName + "]desp:[" + qScanResultEntity.virusDiscription + "]");
                    this.mScanResult.mApkName = qScanResultEntity.softName;
                    // This listener takes officialCertMd5, whereas QScanListenerUI takes certMd5.
                    this.mScanResult.mCertMD5 = qScanResultEntity.officialCertMd5;
                    this.mScanResult.mDescription = qScanResultEntity.virusDiscription;
                    this.mScanResult.mPkgName = qScanResultEntity.packageName;
                    this.mScanResult.mVirusName = qScanResultEntity.virusName;
                    this.mScanResult.mType = qScanResultEntity.scanResult;
                    // Only these five scanResult codes count as flagged. They set mType to 2 and
                    // every other code sets it to 0, so the raw code copied just above never
                    // survives the loop body.
                    if (qScanResultEntity.scanResult == 260 || qScanResultEntity.scanResult == 259 || qScanResultEntity.scanResult == 261 || qScanResultEntity.scanResult == 262 || qScanResultEntity.scanResult == 258) {
                        this.mScanResult.mType = 2;
                        HashMap hashMap = new HashMap();
                        // Reports from this path carry location 3 and type 2; QScanListenerUI
                        // sends 1 and 1.
                        hashMap.put("location", "3");
                        hashMap.put("type", "2");
                        hashMap.put("appname", this.mScanResult.mApkName);
                        hashMap.put("pkgname", this.mScanResult.mPkgName);
                        hashMap.put("versioncode", qScanResultEntity.versionCode + "");
                        hashMap.put("virusname", this.mScanResult.mVirusName);
                        // The level is read from the description after skipping its first
                        // character: the high-, medium- and low-risk prefixes give 3, 2 and 1, and
                        // anything else keeps 0. For example, a description whose second character
                        // starts the medium-risk prefix yields 2.
                        String dangerLevel = "0";
                        if (this.mScanResult.mDescription.substring(1).startsWith("高风险")) {
                            dangerLevel = "3";
                        } else if (this.mScanResult.mDescription.substring(1).startsWith("中风险")) {
                            dangerLevel = "2";
                        } else if (this.mScanResult.mDescription.substring(1).startsWith("低风险")) {
                            dangerLevel = "1";
                        }
                        hashMap.put("dangerlevel", dangerLevel);
                        LogUtil.i("safepayVirus", "params==" + hashMap.toString());
                        // One report per flagged entity, so a list with several flagged entities
                        // sends several reports.
                        AntiVirusTracker.reportHasVirus(hashMap);
                    } else {
                        this.mScanResult.mType = 0;
                    }
                }
            }
        }

        /**
         * Broadcasts one result to all users, with its fields as extras plus the scanned path;
         * QScanListenerUI is its only caller and calls it once per finished entity, flagged or
         * not.
         */
        private void sendVirusResultFromApkInstall(ScanAppResult scanAppResult, String apkPath) {
            LogUtil.i(ScanAppService.this.TAG, "sendVirusResultFromApkInstall......");
            Intent intent = new Intent();
            intent.setAction("com.syteza.safecenter.intent.action.VIRUS_FROM_APKINSTALL");
            intent.putExtra("mApkName", scanAppResult.mApkName);
            intent.putExtra("mCertMD5", scanAppResult.mCertMD5);
            intent.putExtra("mDescription", scanAppResult.mDescription);
            intent.putExtra("mPkgName", scanAppResult.mPkgName);
            intent.putExtra("mVirusName", scanAppResult.mVirusName);
            // mAdvice is sent as stored; nothing in this service sets it, so a result built by
            // onTransact sends 0.
            intent.putExtra("mAdvice", scanAppResult.mAdvice);
            intent.putExtra("mType", scanAppResult.mType);
            intent.putExtra("apkpath", apkPath);
            ScanAppService.this.sendBroadcastAsUser(intent, UserHandle.ALL);
        }

        /**
         * Listener for scan: like QScanListenerSafePay, but it consults the whitelist, takes
         * certMd5 and broadcasts every entity.
         */
        private class QScanListenerUI implements QScanListener {
            private ScanAppResult mScanResult;

            public QScanListenerUI(ScanAppResult scanAppResult) {
                this.mScanResult = scanAppResult;
            }

            @Override
            public void onScanStarted(int scanType) {
                LogUtil.v(ScanAppService.this.TAG, "onScanStarted, scanType:[" + scanType + "]");
            }

            @Override
            public void onScanError(int errorCode) {
                LogUtil.v(ScanAppService.this.TAG, "onScanError, errCode:[" + errorCode + "]");
            }

            @Override
            public void onScanProgress(int scanType, int current, int total, String softName, String pathOrPackage) {
            }

            @Override
            public void onScanPaused(int scanType) {
                LogUtil.v(ScanAppService.this.TAG, "onScanPaused, scanType:[" + scanType + "]");
            }

            @Override
            public void onScanContinue(int scanType) {
                LogUtil.v(ScanAppService.this.TAG, "onScanContinue, scanType:[" + scanType + "]");
            }

            @Override
            public void onScanCanceled(int scanType) {
                LogUtil.v(ScanAppService.this.TAG, "onScanCanceled, scanType:[" + scanType + "]");
            }

            @Override
            public void onScanFinished(int scanType, List<QScanResultEntity> results) {
                // As in the other listener, each entity overwrites the result, so the last one
                // decides what the caller receives.
                for (QScanResultEntity qScanResultEntity : results) {
                    LogUtil.i("MMXXQQ", "[" + qScanResultEntity.softName + "]desp:[" + qScanResultEntity.virusDiscription + "] certMd5 " + qScanResultEntity.certMd5);
                    this.mScanResult.mApkName = qScanResultEntity.softName;
                    this.mScanResult.mCertMD5 = qScanResultEntity.certMd5;
                    this.mScanResult.mDescription = qScanResultEntity.virusDiscription;
                    this.mScanResult.mPkgName = qScanResultEntity.packageName;
                    this.mScanResult.mVirusName = qScanResultEntity.virusName;
                    this.mScanResult.mType = qScanResultEntity.scanResult;
                    if (qScanResultEntity.scanResult == 260 || qScanResultEntity.scanResult == 259 || qScanResultEntity.scanResult == 261 || qScanResultEntity.scanResult == 262 || qScanResultEntity.scanResult == 258) {
                        // The whitelist is matched on both package name and certificate digest; a
                        // match clears mType to 0 and skips the report, but the broadcast below
                        // still goes out.
                        boolean existInWhiteList = AntiVirusDBManager.getDBManger(ScanAppService.this.getApplicationContext()).existInWhiteList(qScanResultEntity.packageName, qScanResultEntity.certMd5);
                        LogUtil.i(ScanAppService.this.TAG, "this is virus VirusType=" + qScanResultEntity.scanResult + ", package=" + qScanResultEntity.packageName + " existInWhiteList " + existInWhiteList);
                        if (existInWhiteList) {
                            this.mScanResult.mType = 0;
                        } else {
                            this.mScanResult.mType = 2;
                            HashMap hashMap = new HashMap();
                            hashMap.put("location", "1");
                            hashMap.put("type", "1");
                            hashMap.put("appname", this.mScanResult.mApkName);
                            hashMap.put("pkgname", this.mScanResult.mPkgName);
                            hashMap.put("versioncode", qScanResultEntity.versionCode + "");
                            hashMap.put("virusname", this.mScanResult.mVirusName);
                            // Here the level starts at 1, unlike the other listener: the high-risk
                            // prefix gives 3, medium gives 2, low keeps 1, and a description with
                            // none of the prefixes drops to 0.
                            String dangerLevel = "1";
                            if (this.mScanResult.mDescription.substring(1).startsWith("高风险")) {
                                dangerLevel = "3";
                            } else if (this.mScanResult.mDescription.substring(1).startsWith("中风险")) {
                                dangerLevel = "2";
                            } else if (!this.mScanResult.mDescription.substring(1).startsWith("低风险")) {
                                dangerLevel = "0";
                            }
                            hashMap.put("dangerlevel", dangerLevel);
                            LogUtil.i("Virus", "params==" + hashMap.toString());
                            AntiVirusTracker.reportHasVirus(hashMap);
                        }
                    } else {
                        this.mScanResult.mType = 0;
                    }
                    // Runs for every entity, whether whitelisted, flagged or clean, and carries
                    // that entity's path.
                    ScanAppServiceImpl.this.sendVirusResultFromApkInstall(this.mScanResult, qScanResultEntity.path);
                }
            }
        }
    }
}
