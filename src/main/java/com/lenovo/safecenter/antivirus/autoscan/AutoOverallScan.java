/*
 * Runs an automatic scan of installed packages with the QScannerManagerV2 engine on a background
 * thread. It does so only when at least 7 whole days have passed since the stored scan time, the
 * device is charging or full above 50%, and the screen_off setting is true. The singleton holds
 * one scanner, one listener and the database manager, which are shared by the scanning thread, the
 * listener callbacks and cancelAutoScan. Results reach AutoScanListener.onScanFinished, which
 * stores hits that are not whitelisted, opens a notice for each, writes the scan time and an
 * operation record, and then frees the scanner so the next run builds a new one.
 */
package com.lenovo.safecenter.antivirus.autoscan;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import com.lenovo.safecenter.antivirus.db.AntiVirusDBManager;
import com.lenovo.safecenter.antivirus.utils.ResourceUtils;
import com.lenovo.safecenter.antivirus.utils.VirusUtils;
import com.zenderen.utils.OpRecorder.OpRecordUtil;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.mode.ResultEntity;

import java.util.List;

import tmsdk.common.module.qscanner.QScanListener;
import tmsdk.common.module.qscanner.QScanResultEntity;
import tmsdk.common.module.qscanner.QScannerManagerV2;
import tmsdk.fg.creator.ManagerCreatorF;

public class AutoOverallScan {
    protected static final boolean DEBUG = true;
    protected static final String TAG = "DanaAutoOverallScan";
    /**
     * Guards the scantime setting; BatteryBroadcastReceiver reads it under this same lock, so its
     * 7-day check never overlaps the write in onScanFinished.
     */
    public static Object mAutoScanTimeSync = new Object();
    /**
     * Taken by BatteryBroadcastReceiver so that its read-then-write of the throttle time happens
     * for one broadcast at a time.
     */
    public static Object mLock = new Object();
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile AutoOverallScan mInstance;
    private AntiVirusDBManager db;
    /**
     * Null whenever no scanner is active; it is cleared by onScanFinished and cancelAutoScan,
     * which forces initScanner on the next run.
     */
    private QScannerManagerV2 mQScannerMananger;
    /**
     * Created on the first run and then reused, so it keeps the context from that first run.
     */
    private AutoScanListener scanListener;
    /**
     * Serializes scan threads, so two runs cannot overlap the date check and scanner setup.
     */
    public Object mAutoScanSync = new Object();

    /**
     * Receives engine callbacks; only onScanFinished acts on the results, and the others just log.
     */
    private class AutoScanListener implements QScanListener {
        private final Context mContext;

        public AutoScanListener(Context context) {
            this.mContext = context;
        }

        public void onScanStarted(int scanType) {
            LogUtil.v(AutoOverallScan.TAG, "onScanStarted, scanType:[" + scanType + "]");
        }

        public void onScanProgress(int scanType, int completeCount, int totalCount, String pkg, String appName) {
        }

        public void onScanError(int errorCode) {
            LogUtil.v(AutoOverallScan.TAG, "onScanError, errCode:[" + errorCode + "]");
        }

        public void onScanPaused(int scanType) {
            LogUtil.v(AutoOverallScan.TAG, "onScanPaused, scanType:[" + scanType + "]");
        }

        public void onScanContinue(int scanType) {
            LogUtil.v(AutoOverallScan.TAG, "onScanContinue, scanType:[" + scanType + "]");
        }

        public void onScanCanceled(int scanType) {
            LogUtil.v(AutoOverallScan.TAG, "onScanCanceled, scanType:[" + scanType + "]");
        }

        public void onScanFinished(int scanType, List<QScanResultEntity> results) {
            LogUtil.v(AutoOverallScan.TAG, "onScanFinished, scanType:[" + scanType + "]");
            for (QScanResultEntity entity : results) {
                boolean isvirus = false;
                // Only these five scanResult codes count as a hit; 257 and any other code leave
                // isvirus false, so nothing is stored for them.
                if (entity.scanResult == 260 || entity.scanResult == 259 || entity.scanResult == 261 || entity.scanResult == 262 || entity.scanResult == 258) {
                    isvirus = true;
                } else if (entity.scanResult == 257) {
                    isvirus = false;
                } else {
                    int otherResult = entity.scanResult;
                }
                if (isvirus) {
                    // Whitelist entries match on package name plus certificate MD5, and a
                    // whitelisted app is neither stored nor announced.
                    boolean is_white_list = AutoOverallScan.this.db.existInWhiteList(entity.packageName, entity.certMd5);
                    LogUtil.i(AutoOverallScan.TAG, "this is virus VirusType=" + entity.scanResult + ", package=" + entity.packageName + " existInWhiteList " + is_white_list);
                    if (!is_white_list) {
                        ResultEntity result = new ResultEntity();
                        result.discription = entity.virusDiscription;
                        result.name = entity.virusName;
                        result.packageName = entity.packageName;
                        // Type 1 marks an installed-package hit; showAntiVirusNotifSmsPage sends
                        // packageName for type 1 and path for type 2.
                        result.type = 1;
                        result.certMd5 = entity.certMd5;
                        Log.d(AutoOverallScan.TAG, "onScanFinished certMd5 " + entity.certMd5 + " scanResult " + entity.scanResult);
                        AutoOverallScan.this.db.insertOrUpdateVirus(result);
                        if (result.type == 1 || result.type == 2) {
                            AutoOverallScan.this.db.insertOrUpdateVirus(result);
                            AutoOverallScan.this.db.insertAppInstallRecord(result.packageName, result.type);
                            // Each stored hit opens its own notice, so a scan with three hits
                            // starts three activities.
                            showAntiVirusNotifSmsPage(this.mContext, result);
                        }
                    }
                }
            }
            synchronized (AutoOverallScan.mAutoScanTimeSync) {
                // The scan time is written only here, after a finished scan; a cancelled or failed
                // scan keeps the old time, so the next eligible trigger tries again.
                VirusUtils.UpdateConfig("scantime", String.valueOf(System.currentTimeMillis()), this.mContext);
                // The count comes from the database's virus list, not from the results list of
                // this scan.
                int item = AutoOverallScan.this.db.getVirusAppsInfo().size();
                if (item > 0) {
                    // Looks up the string resource by name and formats the count into it; an empty
                    // list selects the no-virus message instead.
                    OpRecordUtil.saveOpRecord(this.mContext, OpRecordUtil.MODULEID_VIRUS, String.format(this.mContext.getString(ResourceUtils.getStringId(this.mContext, "auto_scan_find_virus")), new Object[]{Integer.valueOf(item)}));
                } else {
                    OpRecordUtil.saveOpRecord(this.mContext, OpRecordUtil.MODULEID_VIRUS, this.mContext.getString(ResourceUtils.getStringId(this.mContext, "auto_scan_find_novirus")));
                }
            }
            // Frees the scanner and nulls the field, so the next LocalOverallScanVirus run creates
            // and initializes a fresh one.
            if (AutoOverallScan.this.mQScannerMananger != null) {
                AutoOverallScan.this.mQScannerMananger.cancelScan();
                AutoOverallScan.this.mQScannerMananger.freeScanner();
                AutoOverallScan.this.mQScannerMananger = null;
            }
        }

        private void showAntiVirusNotifSmsPage(Context context, ResultEntity result) {
            Intent intent = new Intent("com.lenovo.safecenter.intent.action.ANTIVIRUS_NOTICE");
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context,
            // and MULTIPLE_TASK lets repeated notices open separate tasks.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            if (result.type == 1) {
                intent.putExtra("packageName", result.packageName);
            } else if (result.type == 2) {
                intent.putExtra("packageName", result.path);
            }
            intent.putExtra("message", result.discription);
            intent.putExtra("virusname", result.name);
            // The virustype extra is always "2", whatever result.type holds.
            intent.putExtra("virustype", "2");
            context.startActivity(intent);
        }
    }

    public static AutoOverallScan getInstance() {
        if (mInstance == null) {
            // Double-checked locking, using the QScannerManagerV2 class object as the monitor, so
            // only one instance is ever assigned.
            synchronized (QScannerManagerV2.class) {
                if (mInstance == null) {
                    mInstance = new AutoOverallScan();
                }
            }
        }
        return mInstance;
    }

    /**
     * The synchronized keyword covers only starting the thread; the scan itself runs later under
     * mAutoScanSync.
     */
    public synchronized void LocalOverallScanVirus(final Context mContext) {
        new Thread(new Runnable() {
            public void run() {
                synchronized (AutoOverallScan.this.mAutoScanSync) {
                    String lastScanTime = VirusUtils.GetConfig("scantime", "0", mContext);
                    long nowTime = System.currentTimeMillis();
                    // Milliseconds are converted to seconds, then to whole days. For example, 8
                    // days ago gives 691200000 ms, then 691200 s, then 8 days, so the scan
                    // proceeds; 6.9 days truncates to 6 and the run returns.
                    long interval_day = ((nowTime - Long.valueOf(lastScanTime).longValue()) / 1000) / 86400;
                    if (interval_day < 7) {
                        return;
                    }
                    boolean charge_or_not = false;
                    IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
                    // With a null receiver, this returns the sticky battery intent and registers
                    // nothing.
                    Intent intent = mContext.registerReceiver(null, filter);
                    int status = intent.getIntExtra("status", -1);
                    if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
                        charge_or_not = true;
                    }
                    if (charge_or_not) {
                        // For example, level 60 with scale 100 gives 60.0, which passes the test
                        // below; level 50 gives exactly 50.0, which does not.
                        float pct = (((float) intent.getIntExtra("level", -1)) / ((float) intent.getIntExtra("scale", -1))) * 100.0f;
                        if (pct > 50.0f) {
                            LogUtil.i(AutoOverallScan.TAG, ">50 Charging..." + pct + "%");
                            // Reads the screen_off setting, which is separate from the
                            // screen_off_60 key that BatteryBroadcastReceiver checks.
                            if (VirusUtils.GetConfig("screen_off", false, mContext)) {
                                try {
                                    // The database manager is fetched on every run; the listener
                                    // reads it through the outer instance.
                                    AutoOverallScan.this.db = AntiVirusDBManager.getDBManger(mContext);
                                    if (AutoOverallScan.this.scanListener == null) {
                                        AutoOverallScan.this.scanListener = new AutoScanListener(mContext);
                                    }
                                    if (AutoOverallScan.this.mQScannerMananger == null) {
                                        AutoOverallScan.this.mQScannerMananger = ManagerCreatorF.getManager(QScannerManagerV2.class);
                                        // A nonzero return code ends this run without scanning.
                                        int retCode = AutoOverallScan.this.mQScannerMananger.initScanner();
                                        if (retCode != 0) {
                                            LogUtil.w(AutoOverallScan.TAG, "initScanner error:[" + retCode + "]");
                                            return;
                                        }
                                    }
                                    LogUtil.i(AutoOverallScan.TAG, "...start scanning..");
                                    long scan_start_time = System.currentTimeMillis();
                                    // The cloud-monitor setting only switches the first argument
                                    // between 6 and 2; the other arguments stay the same.
                                    if (VirusUtils.getCloudMornitor(mContext)) {
                                        AutoOverallScan.this.mQScannerMananger.scanInstalledPackages(6, null, AutoOverallScan.this.scanListener, 4, 10000L);
                                    } else {
                                        AutoOverallScan.this.mQScannerMananger.scanInstalledPackages(2, null, AutoOverallScan.this.scanListener, 4, 10000L);
                                    }
                                    // The logged figure is the whole seconds spent in the
                                    // scanInstalledPackages call.
                                    LogUtil.i(AutoOverallScan.TAG, "...end scanning... and using time is " + ((System.currentTimeMillis() - scan_start_time) / 1000));
                                } catch (Exception e) {
                                    LogUtil.e(AutoOverallScan.TAG, e.getMessage(), e);
                                    // Initialize the antivirus engine and retry the scan once
                                    try {
                                        // Reflectively calls the static init(Context, boolean)
                                        // with the application context and false before the retry.
                                        Class.forName("com.lenovo.safecenter.antivirus.external.AntiVirusInterface").getMethod("init", new Class[]{Context.class, Boolean.TYPE}).invoke(null, new Object[]{mContext.getApplicationContext(), Boolean.valueOf(false)});
                                        // If the scanner was already created before the exception,
                                        // it is reused as is; a new one is built only when the
                                        // field is null.
                                        if (AutoOverallScan.this.mQScannerMananger == null) {
                                            AutoOverallScan.this.mQScannerMananger = ManagerCreatorF.getManager(QScannerManagerV2.class);
                                            int retCode2 = AutoOverallScan.this.mQScannerMananger.initScanner();
                                            if (retCode2 != 0) {
                                                LogUtil.w(AutoOverallScan.TAG, "initScanner error:[" + retCode2 + "]");
                                                return;
                                            }
                                        }
                                        if (VirusUtils.getCloudMornitor(mContext)) {
                                            AutoOverallScan.this.mQScannerMananger.scanInstalledPackages(6, null, AutoOverallScan.this.scanListener, 4, 10000L);
                                        } else {
                                            AutoOverallScan.this.mQScannerMananger.scanInstalledPackages(2, null, AutoOverallScan.this.scanListener, 4, 10000L);
                                        }
                                    } catch (Exception e2) {
                                        // A second failure is only printed, and the run ends
                                        // without writing a scan time.
                                        e2.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Stops and frees the active scanner; it does nothing when no scanner exists.
     * BatteryBroadcastReceiver calls it when charging stops.
     */
    public void cancelAutoScan(Context context) {
        if (this.mQScannerMananger != null) {
            this.mQScannerMananger.cancelScan();
            this.mQScannerMananger.freeScanner();
            this.mQScannerMananger = null;
        }
    }
}
