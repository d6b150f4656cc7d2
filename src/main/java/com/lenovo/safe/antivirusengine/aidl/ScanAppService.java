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

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        // Each bind returns a new implementation instance.
        return new ScanAppServiceImpl();
    }

    public class ScanAppServiceImpl extends ScanApp.Stub {
        public ScanAppServiceImpl() {
        }

        @Override // com.lenovo.safe.antivirusengine.aidl.ScanApp
        public int scan(String str, ScanAppResult scanAppResult) throws RemoteException {
            int i;
            LogUtil.i(ScanAppService.this.TAG, "ScanAppService scan apkpath=" + str);
            try {
                QScannerManagerV2 qScannerManagerV2 = ManagerCreatorF.getManager(QScannerManagerV2.class);
                LogUtil.i(ScanAppService.this.TAG, "init scanner success");
                int initScanner = qScannerManagerV2.initScanner();
                if (initScanner != 0) {
                    LogUtil.w(ScanAppService.this.TAG, "initScanner error:[" + initScanner + "]");
                    return initScanner;
                }
                ArrayList arrayList = new ArrayList();
                arrayList.add(str);
                // Only what the listener has written into scanAppResult by the time this returns
                // reaches the reply, because the stub serialises the result right after.
                i = qScannerManagerV2.scanUninstallApks(6, arrayList, new QScanListenerUI(scanAppResult), 0);
            } catch (Exception e) {
                // Preset so that a retry which also throws returns -1, an error code.
                i = -1;
                LogUtil.e(ScanAppService.this.TAG, e.getMessage(), e);
                LogUtil.e(ScanAppService.this.TAG, "init scanner failed");
                try {
                    // Initialize the antivirus engine via reflection, then retry once
                    Class.forName("com.lenovo.safecenter.antivirus.external.AntiVirusInterface").getMethod("init", Context.class, Boolean.TYPE).invoke(null, ScanAppService.this.getApplicationContext(), false);
                    QScannerManagerV2 qScannerManagerV22 = ManagerCreatorF.getManager(QScannerManagerV2.class);
                    LogUtil.i(ScanAppService.this.TAG, "init scanner again srccess");
                    int initScanner2 = qScannerManagerV22.initScanner();
                    if (initScanner2 != 0) {
                        LogUtil.w(ScanAppService.this.TAG, "initScanner error:[" + initScanner2 + "]");
                        return initScanner2;
                    }
                    ArrayList arrayList2 = new ArrayList();
                    arrayList2.add(str);
                    i = qScannerManagerV22.scanUninstallApks(6, arrayList2, new QScanListenerUI(scanAppResult), 0);
                } catch (Exception e2) {
                    LogUtil.e(ScanAppService.this.TAG, e2.getMessage(), e2);
                    LogUtil.e(ScanAppService.this.TAG, "init scanner again failed");
                }
            }
            return i;
        }

        @Override // com.lenovo.safe.antivirusengine.aidl.ScanApp
        public int scanVirus(String str, ScanAppResult scanAppResult) throws RemoteException {
            try {
                LogUtil.i(ScanAppService.this.TAG, "scanVirus ScanAppService scan");
                QScannerManagerV2 qScannerManagerV2 = ManagerCreatorF.getManager(QScannerManagerV2.class);
                int initScanner = qScannerManagerV2.initScanner();
                if (initScanner != 0) {
                    LogUtil.w(ScanAppService.this.TAG, "initScanner error:[" + initScanner + "]");
                    return initScanner;
                }
                ArrayList arrayList = new ArrayList();
                arrayList.add(str);
                return qScannerManagerV2.scanInstalledPackages(6, arrayList, new QScanListenerSafePay(scanAppResult), 4, 0);
            } catch (Exception e) {
                LogUtil.e(ScanAppService.this.TAG, e.getMessage(), e);
                try {
                    // Initialize the antivirus engine via reflection, then retry once
                    Class.forName("com.lenovo.safecenter.antivirus.external.AntiVirusInterface").getMethod("init", Context.class, Boolean.TYPE).invoke(null, ScanAppService.this.getApplicationContext(), false);
                    QScannerManagerV2 qScannerManagerV22 = ManagerCreatorF.getManager(QScannerManagerV2.class);
                    int initScanner2 = qScannerManagerV22.initScanner();
                    if (initScanner2 != 0) {
                        LogUtil.w(ScanAppService.this.TAG, "initScanner error:[" + initScanner2 + "]");
                        return initScanner2;
                    }
                    ArrayList arrayList2 = new ArrayList();
                    arrayList2.add(str);
                    return qScannerManagerV22.scanInstalledPackages(6, arrayList2, new QScanListenerSafePay(scanAppResult), 4, 0);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return -1;
                }
            }
        }

        /**
         * Listener for scanVirus. It copies each entity into the shared result and reports
         * threats, but sends no broadcast.
         */
        private class QScanListenerSafePay implements QScanListener {
            private ScanAppResult mScanResult;

            public QScanListenerSafePay(ScanAppResult scanAppResult) {
                this.mScanResult = scanAppResult;
            }

            @Override // tmsdk.common.module.qscanner.QScanListener
            public void onScanStarted(int i) {
                LogUtil.v(ScanAppService.this.TAG, "QScanListenerSafePay onScanStarted, scanType:[" + i + "]");
            }

            @Override // tmsdk.common.module.qscanner.QScanListener
            public void onScanError(int i) {
                LogUtil.v(ScanAppService.this.TAG, "QScanListenerSafePay onScanError, errCode:[" + i + "]");
            }

            @Override // tmsdk.common.module.qscanner.QScanListener
            public void onScanProgress(int i, int i2, int i3, String str, String str2) {
            }

            @Override // tmsdk.common.module.qscanner.QScanListener
            public void onScanPaused(int i) {
                LogUtil.v(ScanAppService.this.TAG, "onScanPaused, scanType:[" + i + "]");
            }

            @Override // tmsdk.common.module.qscanner.QScanListener
            public void onScanContinue(int i) {
                LogUtil.v(ScanAppService.this.TAG, "onScanContinue, scanType:[" + i + "]");
            }

            @Override // tmsdk.common.module.qscanner.QScanListener
            public void onScanCanceled(int i) {
                LogUtil.v(ScanAppService.this.TAG, "QScanListenerSafePay onScanCanceled, scanType:[" + i + "]");
            }

            @Override // tmsdk.common.module.qscanner.QScanListener
            public void onScanFinished(int i, List<QScanResultEntity> list) {
                LogUtil.v(ScanAppService.this.TAG, "QScanListenerSafePay onScanFinished, scanType:[" + i + "]");
                // Each entity overwrites the previous one, so the caller sees only the last. An
                // empty list leaves the result as it was created.
                for (QScanResultEntity qScanResultEntity : list) {
                    LogUtil.v(ScanAppService.this.TAG, "[onScanFinished]]packageName[" + qScanResultEntity.packageName + "softName[" + qScanResultEntity.softName + "]version[" + qScanResultEntity.version + "]versionCode[" + qScanResultEntity.versionCode + "]path[" + qScanResultEntity.path + "]scanResult[" + qScanResultEntity.scanResult + "]discription[" + qScanResultEntity.virusDiscription + "]");
                    LogUtil.i("MMXXQQ", "[" + qScanResultEntity.softName + "]desp:[" + qScanResultEntity.virusDiscription + "]");
                    this.mScanResult.mApkName = qScanResultEntity.softName;
                    ScanAppResult scanAppResult = this.mScanResult;
                    // This listener takes officialCertMd5, while QScanListenerUI takes certMd5.
                    scanAppResult.mCertMD5 = qScanResultEntity.officialCertMd5;
                    scanAppResult.mDescription = qScanResultEntity.virusDiscription;
                    scanAppResult.mPkgName = qScanResultEntity.packageName;
                    scanAppResult.mVirusName = qScanResultEntity.virusName;
                    scanAppResult.mType = qScanResultEntity.scanResult;
                    // These five scanResult codes count as a threat and collapse mType to 2. Every
                    // other code becomes 0, so the raw scanResult stored just above never
                    // survives.
                    if (qScanResultEntity.scanResult == 260 || qScanResultEntity.scanResult == 259 || qScanResultEntity.scanResult == 261 || qScanResultEntity.scanResult == 262 || qScanResultEntity.scanResult == 258) {
                        this.mScanResult.mType = 2;
                        HashMap hashMap = new HashMap();
                        hashMap.put("location", "3");
                        hashMap.put("type", "2");
                        hashMap.put("appname", this.mScanResult.mApkName);
                        hashMap.put("pkgname", this.mScanResult.mPkgName);
                        hashMap.put("versioncode", qScanResultEntity.versionCode + "");
                        hashMap.put("virusname", this.mScanResult.mVirusName);
                        String str = "0";
                        // substring(1) skips the first character before matching a risk prefix.
                        // The three prefixes give 3, 2 and 1; anything else stays 0.
                        if (this.mScanResult.mDescription.substring(1).startsWith("高风险")) {
                            str = "3";
                        } else if (this.mScanResult.mDescription.substring(1).startsWith("中风险")) {
                            str = "2";
                        } else if (this.mScanResult.mDescription.substring(1).startsWith("低风险")) {
                            str = "1";
                        }
                        hashMap.put("dangerlevel", str);
                        LogUtil.i("safepayVirus", "params==" + hashMap.toString());
                        AntiVirusTracker.reportHasVirus(hashMap);
                    } else {
                        this.mScanResult.mType = 0;
                    }
                }
            }
        }

        /**
         * Broadcasts the result fields and the apk path to all users.
         */
        private void sendVirusResultFromApkInstall(ScanAppResult scanAppResult, String str) {
            LogUtil.i(ScanAppService.this.TAG, "sendVirusResultFromApkInstall......");
            Intent intent = new Intent();
            intent.setAction("com.syteza.safecenter.intent.action.VIRUS_FROM_APKINSTALL");
            intent.putExtra("mApkName", scanAppResult.mApkName);
            intent.putExtra("mCertMD5", scanAppResult.mCertMD5);
            intent.putExtra("mDescription", scanAppResult.mDescription);
            intent.putExtra("mPkgName", scanAppResult.mPkgName);
            intent.putExtra("mVirusName", scanAppResult.mVirusName);
            intent.putExtra("mAdvice", scanAppResult.mAdvice);
            intent.putExtra("mType", scanAppResult.mType);
            intent.putExtra("apkpath", str);
            ScanAppService.this.sendBroadcastAsUser(intent, UserHandle.ALL);
        }

        /**
         * Listener for scan. It checks the whitelist, reports threats, and broadcasts every
         * entity.
         */
        private class QScanListenerUI implements QScanListener {
            private ScanAppResult mScanResult;

            public QScanListenerUI(ScanAppResult scanAppResult) {
                this.mScanResult = scanAppResult;
            }

            @Override // tmsdk.common.module.qscanner.QScanListener
            public void onScanStarted(int i) {
                LogUtil.v(ScanAppService.this.TAG, "onScanStarted, scanType:[" + i + "]");
            }

            @Override // tmsdk.common.module.qscanner.QScanListener
            public void onScanError(int i) {
                LogUtil.v(ScanAppService.this.TAG, "onScanError, errCode:[" + i + "]");
            }

            @Override // tmsdk.common.module.qscanner.QScanListener
            public void onScanProgress(int i, int i2, int i3, String str, String str2) {
            }

            @Override // tmsdk.common.module.qscanner.QScanListener
            public void onScanPaused(int i) {
                LogUtil.v(ScanAppService.this.TAG, "onScanPaused, scanType:[" + i + "]");
            }

            @Override // tmsdk.common.module.qscanner.QScanListener
            public void onScanContinue(int i) {
                LogUtil.v(ScanAppService.this.TAG, "onScanContinue, scanType:[" + i + "]");
            }

            @Override // tmsdk.common.module.qscanner.QScanListener
            public void onScanCanceled(int i) {
                LogUtil.v(ScanAppService.this.TAG, "onScanCanceled, scanType:[" + i + "]");
            }

            @Override // tmsdk.common.module.qscanner.QScanListener
            public void onScanFinished(int i, List<QScanResultEntity> list) {
                for (QScanResultEntity qScanResultEntity : list) {
                    LogUtil.i("MMXXQQ", "[" + qScanResultEntity.softName + "]desp:[" + qScanResultEntity.virusDiscription + "] certMd5 " + qScanResultEntity.certMd5);
                    this.mScanResult.mApkName = qScanResultEntity.softName;
                    ScanAppResult scanAppResult = this.mScanResult;
                    scanAppResult.mCertMD5 = qScanResultEntity.certMd5;
                    scanAppResult.mDescription = qScanResultEntity.virusDiscription;
                    scanAppResult.mPkgName = qScanResultEntity.packageName;
                    scanAppResult.mVirusName = qScanResultEntity.virusName;
                    scanAppResult.mType = qScanResultEntity.scanResult;
                    if (qScanResultEntity.scanResult == 260 || qScanResultEntity.scanResult == 259 || qScanResultEntity.scanResult == 261 || qScanResultEntity.scanResult == 262 || qScanResultEntity.scanResult == 258) {
                        // A package and certificate pair found in the whitelist is cleared to 0
                        // and not reported.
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
                            // Although this starts at 1, an unmatched description ends as 0, so
                            // the mapping equals QScanListenerSafePay's. Only the location and
                            // type values differ: 1 and 1 here, 3 and 2 there.
                            String str = "1";
                            if (this.mScanResult.mDescription.substring(1).startsWith("高风险")) {
                                str = "3";
                            } else if (this.mScanResult.mDescription.substring(1).startsWith("中风险")) {
                                str = "2";
                            } else if (!this.mScanResult.mDescription.substring(1).startsWith("低风险")) {
                                str = "0";
                            }
                            hashMap.put("dangerlevel", str);
                            LogUtil.i("Virus", "params==" + hashMap.toString());
                            AntiVirusTracker.reportHasVirus(hashMap);
                        }
                    } else {
                        this.mScanResult.mType = 0;
                    }
                    // Sent once per entity, clean or not, after mType has its final value.
                    ScanAppServiceImpl.this.sendVirusResultFromApkInstall(this.mScanResult, qScanResultEntity.path);
                }
            }
        }
    }
}
