/*
 * Runs as a sticky background service that, when created, registers broadcast receivers, creates
 * trash directories and launches a FileScannerTask. The receivers cover screen on/off, media
 * scanner events, package install and removal, and several app actions guarded by a permission.
 * onCreate must run before restartScan, because it sets mContext, the static binder and the static
 * file-observer reference that each scan task is given. A RESTART_SCAN start intent launches
 * another scan, and onDestroy unregisters the receivers and starts the service again. An optional
 * process-state listener, once registered with the system security service, posts messages to a
 * weakly-referencing handler that toggles the first-start and scanning flags.
 */
package com.lenovo.safecenter.cleanmanager.services;

import android.app.IZuiProcessStateListener;
import android.app.IZuiSecurityService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.util.Log;

import com.lenovo.safecenter.cleanmanager.controller.FileScannerTask;
import com.lenovo.safecenter.cleanmanager.filesystem.FileUtils;
import com.lenovo.safecenter.cleanmanager.filewatcher.FileObserverService;
import com.lenovo.safecenter.cleanmanager.receiver.AppRemovedReceiver;
import com.lenovo.safecenter.cleanmanager.receiver.ClearJunkByReceiver;
import com.lenovo.safecenter.cleanmanager.receiver.ListDeletedRecordsByReceiver;
import com.lenovo.safecenter.cleanmanager.receiver.LockScreenReceiver;
import com.lenovo.safecenter.cleanmanager.receiver.ScanSdReceiver;
import com.lenovo.safecenter.cleanmanager.receiver.StartCleanUIByReceiver;
import com.lenovo.safecenter.cleanmanager.receiver.UninstallReceiver;
import com.lenovo.safecenter.cleanmanager.utils.Constant;
import com.lenovo.safecenter.cleanmanager.utils.ServiceContext;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CleanService extends Service {
    private static final String TAG = "CleanService";
    /**
     * Created lazily and returned to every bind; it is guarded by the service's monitor in
     * getBinder.
     */
    private IBinder mBnCleanService = null;
    private LockScreenReceiver LockReceiver = null;
    private ScanSdReceiver scanSdCardReciever = null;
    private StartCleanUIByReceiver startCleanUIReceiver = null;
    private ListDeletedRecordsByReceiver listDeletedRecordsByReceiver = null;
    private  ClearJunkByReceiver clearJunkByReceiver = null;
    private UninstallReceiver uninstallReceiver = null;
    private AppRemovedReceiver appRemovedReceiver = null;
    /**
     * Proxy to the system "zuisecurity" service, looked up on the first registerActivityListener
     * call and reused after that; it stays null if the lookup finds nothing.
     */
    IZuiSecurityService mSecurityService = null;
    private static final String ACTION_START_ADDJUNK = "com.syteza.safecenter.cleanmanager.add.junk.files";
    private static final String ACTION_START_SCAN = "com.syteza.safecenter.cleanmanager.scan.extras";
    private static final String ACTION_START_DELETERECORD = "com.syteza.safecenter.cleanmanager.deleted.records";
    private static final String ACTION_START_CLEANMAINUI = "com.syteza.safecenter.cleanmanager.mainui";
    private static final String ACTION_START_DEEPCLEAN = "com.syteza.safecenter.cleanmanager.deepclean";

    public static final String RECORD_INCREASE = "record_increase";
    public static final String RESTART_SCAN = "restart_scan";
    /**
     * Static, so it outlives a single service instance; each FileScannerTask receives its current
     * value, and restartScan sets it true after launching.
     */
    private static boolean fileObserviceRunning = false;
    private static FileObserverService fileObService;
    private ArrayList<File> list;
    private Context mContext;

    private boolean isFirstStart = false;
    private static final String RECEVIER_PERMISSION = "com.syteza.safecenter.permission.CLEANMGR_STARTUP";
    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.d(TAG, "CleanService onBind");
        return getBinder();
    }

    /**
     * Static copy of the binder, set in onCreate before the first restartScan so that each
     * FileScannerTask receives it.
     */
    private static IBinder mbpBinder;

    /**
     * The null check runs under the monitor, so concurrent binds share one BnCleanService built on
     * the application context.
     */
    public IBinder getBinder() {
        LogUtil.e(TAG, "getBinder");
        synchronized (this) {
            if (mBnCleanService == null) {
                mBnCleanService = new BnCleanService(getApplicationContext());
            }
            return mBnCleanService;
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onCreate onStartCommand= ");
        // A null intent arrives when the system recreates the sticky service; no extra scan is
        // started then, because onCreate already launched one.
        if(intent==null) return START_STICKY;

        // Only the RESTART_SCAN action triggers a scan, and the "first" extra defaults to false
        // when absent.
        if (intent.getAction() != null && intent.getAction().equals(RESTART_SCAN)) {
            boolean isFirst = intent.getBooleanExtra("first", false);
            restartScan(mContext, isFirst);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy(){
        // Fetches the current singleton rather than the static field, so whichever observer
        // instance is live now is shut down.
        FileObserverService fileObService = FileObserverService.getInstance();
        if(fileObService!=null){fileObService.onDestroy();}

        // The lock and media receivers were registered on mContext, so they are unregistered
        // through it and nulled; the other five were registered on the service itself and are
        // unregistered from it.
        if (mContext != null && LockReceiver != null) {
            mContext.unregisterReceiver(LockReceiver);
            LockReceiver = null;
        }

        if (mContext != null && scanSdCardReciever != null) {
            mContext.unregisterReceiver(scanSdCardReciever);
            scanSdCardReciever = null;
        }
        unregisterReceiver(startCleanUIReceiver);
        unregisterReceiver(clearJunkByReceiver);
        unregisterReceiver(listDeletedRecordsByReceiver);
        unregisterReceiver(uninstallReceiver);
        unregisterReceiver(appRemovedReceiver);

        // restart the service once it is destroyed
        Intent intent = new Intent(this, CleanService.class);
        // The new instance runs onCreate again, so every receiver is registered anew and another
        // first scan (isFirst true) is launched.
        startService(intent);
        super.onDestroy();
    }


    /**
     * The task gets the shared binder, observer and running flag. On API 11 and above it runs on
     * the thread pool executor, so it does not queue behind other AsyncTasks on the serial
     * executor; older versions use execute().
     */
    private void restartScan(Context context, boolean isFirst) {
        FileScannerTask fileScannerTask = new FileScannerTask(context, isFirst, mbpBinder, fileObService, fileObserviceRunning);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            fileScannerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            fileScannerTask.execute();
        }
        // Set after launching, so the first task in a process sees false and every later task sees
        // true.
        fileObserviceRunning = true;
    }

    /**
     * The receiver object is always created, but it is registered only if mContext is already set,
     * which onCreate ensures by assigning it first.
     */
    private void registerLockUnLockScreenIntentReceivers() {
        IntentFilter userfilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        userfilter.addAction(Intent.ACTION_SCREEN_ON);
        LockReceiver = new LockScreenReceiver();
        if (null != mContext) {
            mContext.registerReceiver(LockReceiver, userfilter);
            LogUtil.d("cleanmgr_clearball", "***registerIntentReceivers");
        } else {
            LogUtil.d("cleanmgr_clearball", "***registerIntentReceivers failed because mcontext == null");

        }

    }
    /**
     * Package-added broadcasts match only with the "package" data scheme, while the custom removal
     * action carries no scheme. Both registrations accept only senders that hold
     * RECEVIER_PERMISSION.
     */
    private  void regiseterAppInstallOrUninstallReceivers(){
        LogUtil.i("cleanmgr_uninstall","regiseterAppInstallOrUninstallReceivers ＝");
        IntentFilter installfilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        IntentFilter uninstallfilter = new IntentFilter("com.syteza.safecenter.action.PACKAGE_REMOVED");

        installfilter.addDataScheme("package");
        uninstallReceiver = new UninstallReceiver();
        appRemovedReceiver = new AppRemovedReceiver();
        registerReceiver(uninstallReceiver,installfilter,RECEVIER_PERMISSION,null);
        registerReceiver(appRemovedReceiver,uninstallfilter,RECEVIER_PERMISSION,null);
    }
    private void registerMediaRecevier(){
        IntentFilter mediafilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
        mediafilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Media scanner broadcasts carry a file: URI, so without this scheme the filter would
        // match none of them.
        mediafilter.addDataScheme("file");
        LogUtil.d(TAG, "registerMediaRecevier");
        scanSdCardReciever = new ScanSdReceiver();
        mContext.registerReceiver(scanSdCardReciever,mediafilter);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate = ");

        // Order matters: mContext and the static binder must be set before receivers are
        // registered and before restartScan copies mbpBinder and fileObService.
        mContext = getApplicationContext();
        mbpBinder = getBinder();

        mHander= new MyHandler(this);

        registerLockUnLockScreenIntentReceivers();

        registerStartUiReciver();

        registerDeletedRecordReciver();

        registerClearByReciver();
        regiseterAppInstallOrUninstallReceivers();

        registerMediaRecevier();
        // Captured before restartScan, so the first FileScannerTask receives the observer
        // singleton.
        fileObService = FileObserverService.getInstance();
        ServiceContext.setContext(mContext);

        // The same trash subdirectory is created under the app's files directory and under
        // external storage before any scan runs.
        FileUtils.makeTrashDirs(mContext.getFilesDir().getPath(), "/.safecenterTrash");
        FileUtils.makeTrashDirs(Constant.EXTERNAL_STORAGE_DIR, "/.safecenterTrash");

        // Every creation launches a first scan, including the one that follows the self-restart in
        // onDestroy.
        restartScan(mContext, true);
        // ShortcutManager exists from API 25; any dynamic shortcuts that were published earlier
        // are removed on each creation.
        if(Build.VERSION.SDK_INT >= 25){
            ShortcutManager mShortcutManager = mContext.getApplicationContext().getSystemService(ShortcutManager.class);
            if (mShortcutManager.getDynamicShortcuts() != null && mShortcutManager.getDynamicShortcuts().size() > 0) {
                mShortcutManager.removeAllDynamicShortcuts();
            }
        }
    }

    /**
     * Registered on the service with RECEVIER_PERMISSION, so only senders holding that permission
     * can deliver the main-UI or deep-clean actions.
     */
    private void registerStartUiReciver(){
        LogUtil.d(TAG, "***registerStartUiReciver");
        IntentFilter startfilter = new IntentFilter(ACTION_START_CLEANMAINUI);
        startfilter.addAction(ACTION_START_DEEPCLEAN);
        startCleanUIReceiver = new StartCleanUIByReceiver();
        registerReceiver(startCleanUIReceiver,startfilter,RECEVIER_PERMISSION,null);
    }

    /**
     * One receiver handles three actions: deleted records, scan extras and adding junk files, all
     * behind the same permission.
     */
    private  void registerDeletedRecordReciver(){
        LogUtil.d(TAG, "***registerDeletedRecordReciver");
        IntentFilter deletefilter = new IntentFilter(ACTION_START_DELETERECORD);
        deletefilter.addAction(ACTION_START_SCAN);
        deletefilter.addAction(ACTION_START_ADDJUNK);
        listDeletedRecordsByReceiver = new ListDeletedRecordsByReceiver();
        registerReceiver(listDeletedRecordsByReceiver,deletefilter,RECEVIER_PERMISSION,null);
    }

    private  void registerClearByReciver(){
        LogUtil.d(TAG, "***registerClearByReciver");
        IntentFilter filter = new IntentFilter("com.lenovo.fmsafe.cleanmanager.clearjunk.finish");
        clearJunkByReceiver = new ClearJunkByReceiver();
        registerReceiver(clearJunkByReceiver,filter,RECEVIER_PERMISSION,null);
    }

    /**
     * Looks up the security service by name on first use and then registers mActivityStateListener
     * with PROCESSSTATE_MASK_ACTIVITY_IDLE. NoSuchMethodError is caught because the device's
     * interface may lack the method, and any other exception ends the call without registering.
     */
    public void registerActivityListener() {
        try {
            if (mSecurityService == null) {
                IBinder binder = ServiceManager.getService("zuisecurity");
                if (binder != null) mSecurityService = IZuiSecurityService.Stub.asInterface(binder);
            }
            if (mSecurityService != null) {
                LogUtil.w(TAG, "registerProcessStateListenerWithMask OK");
                mSecurityService.registerProcessStateListenerWithMask(mActivityStateListener, PROCESSSTATE_MASK_ACTIVITY_IDLE);
            }
        } catch (NoSuchMethodError e) {
            LogUtil.w(TAG, e.getMessage());
        } catch (Exception e) {

        }
    }

    private static final int PROCESSSTATE_MASK_ACTIVITY_IDLE = 3;

    private void WeChatScanner(int userId) {
        LogUtil.w(TAG, "WeChatScanner");
    }

    /**
     * Acts only when the target process and class match one specific package's launcher activity
     * and the security service is connected. A srcUid of -1 sets isFirstStart and posts
     * MSG_WECHAT_RESTORE_TAG to clear it after 10 * 1000 ms, which is 10 seconds. A srcUid of -3
     * inside that window posts MSG_WECHAT_SCANNER with the target's user id in arg1 and clears the
     * flag. The listener runs on a binder thread, while the handler runs on the thread that
     * created it in onCreate.
     */
    private IZuiProcessStateListener mActivityStateListener = new IZuiProcessStateListener.Stub() {
        @Override
        public void onProcessStarted(int srcUid, String srcProcess, int targetUid, String targetProcess, String action, String targetClass) {
            LogUtil.w(TAG, " srcUid: " + srcUid + ", srcProcess: " + srcProcess + ", targetUid: " + targetUid +
                    ", targetProcess: " + targetProcess + ", action: " + action + ", targetClass: " + targetClass);
            if (targetProcess != null && targetProcess.equals("com.tencent.mm")) {
                if (targetClass.equals("com.tencent.mm.ui.LauncherUI")) {
                    if (mSecurityService == null) return;
                    if (srcUid == -1) {
                        isFirstStart = true;
                        Message msg = mHander.obtainMessage(MSG_WECHAT_RESTORE_TAG);
                        mHander.sendMessageDelayed(msg, 10 * 1000);
                    } else if (srcUid == -3 && isFirstStart) {
                        Message msg = mHander.obtainMessage(MSG_WECHAT_SCANNER);
                        msg.obj = targetProcess;
                        msg.arg1 = UserHandle.getUserId(targetUid);
                        mHander.sendMessage(msg);
                        isFirstStart = false;
                    }
                }
            }

        }
    };

    private static final int MSG_WECHAT_SCANNER               = 0x0000;
    private static final int MSG_WECHAT_SCANNER_FINISH        = 0x0001;
    private static final int MSG_WECHAT_RESTORE_TAG        = 0x0002;
    private MyHandler mHander = null;
    private boolean isScanning = false;
    /**
     * Static and holding only a WeakReference, so queued messages do not keep a destroyed service
     * reachable; once the service is collected, messages are dropped.
     */
    private static final class MyHandler extends Handler {

        WeakReference<CleanService> mCleanServiceReference ;
        public MyHandler(CleanService cleanService) {
            mCleanServiceReference = new WeakReference<CleanService>(cleanService);
        }

        @Override
        public void handleMessage(Message msg) {
            final CleanService cleanService = mCleanServiceReference.get();
            if (cleanService == null) {
                return;
            }
            switch (msg.what) {
                case MSG_WECHAT_SCANNER:
                    // isScanning prevents a second scan from starting while one is marked as
                    // running; in this class only MSG_WECHAT_SCANNER_FINISH resets it.
                    if (!cleanService.isScanning()) {
                        cleanService.setScanning(true);
                        cleanService.WeChatScanner(msg.arg1);
                    }
                    break;
                case MSG_WECHAT_SCANNER_FINISH:
                    cleanService.setScanning(false);
                    cleanService.setFirstStart(false);
                    break;
                // Delivered 10 seconds after a srcUid -1 event; it clears the flag whether or not
                // a -3 event already did.
                case MSG_WECHAT_RESTORE_TAG:
                    cleanService.setFirstStart(false);
                    break;
            }
            super.handleMessage(msg);
        }

    }

    public boolean isScanning() {
        return isScanning;
    }

    public void setScanning(boolean scanning) {
        isScanning = scanning;
    }

    public boolean isFirstStart() {
        return isFirstStart;
    }

    public void setFirstStart(boolean firstStart) {
        isFirstStart = firstStart;
    }
}
