/*
 * Runs the antivirus screen: a chain of scans runs on the "qscan" HandlerThread through
 * QScannerManagerV2, risky results go into AntiVirusDBManager, and the main-thread handler redraws
 * the screen through updateStatus from the stored findings. The status field written by
 * updateStatus decides what btn_next does: start a scan, cancel it, deal with the findings, or
 * reload after a finish. Dealing with findings runs on a worker thread that deletes files directly
 * and hands installed packages to PackageInstaller or to the ZSpace package manager. Removal
 * broadcasts, package-removed events and a 4-second fallback then post MSG_REFRASH_LIST, and
 * PackageRemovedReceiver switches to the finished view once deletedCount reaches virusNumber.
 * onCreate queues MSG_INIT_SCANNER ahead of any scan message, and onDestroy queues
 * MSG_UNINI_SCANNER to free the scanner and quit the job thread.
 */
package com.lenovo.safecenter.antivirus;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.os.UserHandle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.window.embedding.SplitController;

import com.lenovo.safecenter.antivirus.db.AntiVirusDBManager;
import com.lenovo.safecenter.antivirus.external.AntiVirusInterface;
import com.lenovo.safecenter.antivirus.support.AnimationUtils;
import com.lenovo.safecenter.antivirus.support.VirusInfoAdapter;
import com.lenovo.safecenter.antivirus.utils.ResourceUtils;
import com.lenovo.safecenter.antivirus.utils.Utils;
import com.lenovo.safecenter.antivirus.utils.VirusUtils;
import com.lenovo.safecenter.antivirus.utils.reaper.AntiVirusAnalyticsTracker;
import com.lenovo.safecenter.antivirus.views.AntiVirusSetting;
import com.lenovo.safecenter.antivirus.views.VirusDetailActivity;
import com.lenovo.safepay.utils.PackageManagerZSpace;
import com.zenderen.base.BaseActivity;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.OpRecorder.OpRecordUtil;
import com.zenderen.utils.PackageManager.AppNames;
import com.zenderen.utils.debug.StrictModeHelper;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.mode.ResultEntity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import tmsdk.common.module.qscanner.QScanListener;
import tmsdk.common.module.qscanner.QScanResultEntity;
import tmsdk.common.module.qscanner.QScannerManagerV2;
import tmsdk.fg.creator.ManagerCreatorF;

import zui.widget.ListViewX;

/**
 * Serves as the click listener for btn_next and layout_setting and as the item listener for
 * lv_virus_file; all UI messages go through mUpdateUIHandler into mainHandleMessage.
 */
public class VirusMainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "AntiVirusMainActivity";
    private ImageView image_animation;
    private Button btn_next;
    private ListViewX lv_virus_file;
    private TextView tv_scan_status_1, tv_scan_status_2, tv_virus_number_desc;
    /**
     * status holds the last value passed to updateStatus, and onClick switches on it; virusNumber
     * is the finding count from the latest DB read and is also the target that deletedCount must
     * reach during a deal.
     */
    private int virusNumber, status;
    private String fileName;
    private AntiVirusDBManager db;
    /**
     * Sum of fileSize over the shown findings, narrowed to int at each step and formatted by
     * VirusUtils.FormetFileSize.
     */
    private int totalSize;
    private LinearLayout layout_status, layout_scaning, layout_default,
            layout_virus, layout_virus_info;
    private TextView tv_virus_number;
    private List<ResultEntity> virusInfos;
    private TextView tv_last_scan_time;
    private TextView tv_virus_desc;
    private TextView tv_deling_virus_desc;
    private Animatable mDotsAnimated;
    private ImageView img_scan_dots;
    private Context mContext;
    /**
     * Set to virusNumber when a deal starts: above 1 it enables the saved deal config and the
     * single batch op record, and at exactly 1 each deleted file writes its own op record.
     */
    private int oneKeyDealCount = 0;
    /**
     * Recomputed on every window focus gain; the job handler reads it when a scan message runs and
     * passes 6 instead of 2 as the first scanner argument when it is true.
     */
    private boolean cloudScanEnable;
    private VirusInfoAdapter virusInfoAdapter;
    private QScannerManagerV2 mQScannerMananger;
    private UnInstallAppBroadCastReceiver mUnInstallReciver;
    private PackageRemovedReceiver receiver;
    private AnimationDrawable mAnimationDrawable;
    private Handler mUpdateUIHandler;
    /**
     * Adds the size of every result list over all passes of one scan; reset when a scan starts and
     * shown in the no-virus summary.
     */
    private int mScanFileAppCount = 0;
    private boolean mScanCompleted = false;
    private boolean mDealVirusCompleted = false;
    /**
     * Whole seconds from useTime to MSG_UI_SCAN_FINISH, sent to analytics and shown in the
     * clean-scan summary.
     */
    long time_used = 0;
	/**
	 * True from the KEEP_PROCESS broadcast at deal start until the next onResume sends
	 * RELEASE_PROCESS, so each deal sends at most one KEEP_PROCESS before that resume.
	 */
	private boolean click_dealVirusButton = false;
	// 一键处理
	private boolean oneKeyDeal = false;

    /**
     * Counts ANTIVIRUS_MAIN_APP_DEL broadcasts since the deal started; reset to 0 when a deal or a
     * scan starts.
     */
    private int deletedCount;
    /**
     * Set once an arg1-0 refresh (a confirmed removal) is handled, which makes later arg1-1
     * fallback refreshes do nothing; cleared at deal start.
     */
    private boolean mDelItemConfirmed = false;
    /**
     * Wall-clock millis at scan start, the base for time_used.
     */
    private long useTime;
    private static final int MSG_SHOW_FILE_NAME = 5;
    private static final int MSG_UI_SCAN_FINISH = 6;
    /**
     * As a handler message, 9 means every deal removal has been counted and it shows the
     * deal-finished view, while as a status value 9 draws the default summary screen; 11 likewise
     * differs between message and status.
     */
    private static final int MSG_UI_SET_ANIMATION = 9;
    private static final int MSG_UI_SCAN_FINISH_ANIMAE = 10;
    private static final int MSG_UI_DEL_FINISH_ANIMAE = 11;
    private static final int MSG_UI_SET_DOTSALPHA = 12;

    // 界面状态（其余状态与上面同值的消息常量共用）
    private static final int STATUS_SCANNING = 1;
    private static final int STATUS_SCAN_FINISH_NO_VIRUS = 2;
    private static final int STATUS_SCAN_FINISH_VIRUS = 8;

    /**
     * These ids are handled only by mMainJobHandler on the qscan thread, never by the UI handler.
     */
    private static final int MSG_INIT_SCANNER = 256;
    private static final int MSG_SCAN_INSTALLED_PKGS = 257;
    private static final int MSG_SCAN_UNSTALLED_APKS = 258;
    private static final int MSG_UNINI_SCANNER = 259;
    private static final int MSG_SCAN_INSTALLED_ZSPACE_PKGS = 260;
    /**
     * arg1 1 marks the delayed fallback carrying a List<AppNames>, and arg1 0 marks one confirmed
     * removal carrying String[]{package, app name}.
     */
    private static final int MSG_REFRASH_LIST = 100;
    private HandlerThread mMainJobThread = null;
    private Handler mMainJobHandler = null;
    /**
     * True until the installed-package pass has been queued; onScanFinished reads it both to label
     * results as file or package findings and to pick the next pass, and mNotScanZPkg does the
     * same for the ZSpace pass.
     */
    private boolean mNotScanPkg = true;
    private boolean mNotScanZPkg = true;
    /**
     * Written by onClick on the main thread and read by onScanFinished, whose calling thread is
     * the scanner's, hence volatile; once true it stops any further pass from being chained.
     */
    private volatile boolean mCancelScan = false;
    /**
     * Filled by the deal worker thread and drained by UnInstallAppBroadCastReceiver, so every
     * access synchronizes on the list itself.
     */
    private List<AppNames> mUnInstalledAppList = new ArrayList<>();

    @Override
    protected int inflateLayout() {
        return R.layout.activity_virus_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreate....");
        // Runs before super.onCreate, so any policy it sets already covers the base class setup.
        StrictModeHelper.enableStrictModeIfNeeded();
        super.onCreate(savedInstanceState);
        mContext = this;
        // The receivers registered here are unregistered in onDestroy.
        registerAction();
        VirusUtils.initVirusScanner(this);
        AntiVirusAnalyticsTracker.reportInterAntiVirusUi();
        VirusUtils.verifyIsVirusExist(this);
        db = AntiVirusDBManager.getDBManger(this);
        // The first screen comes from stored findings: any finding shows the list (status 10),
        // none shows the default summary (status 9).
        virusInfos = db.getVirusAppsInfo();
        virusNumber = virusInfos.size();
        LogUtil.i(TAG, (" onCreate  virus file number = " + virusInfos.size()));
        if (virusNumber > 0) {
        	updateStatus(MSG_UI_SCAN_FINISH_ANIMAE);
        } else {
			updateStatus(MSG_UI_SET_ANIMATION);
        }
        // If getManager throws, initTMSApplication runs and getManager is retried once; an
        // exception from the retry is not caught here.
        try {
            mQScannerMananger = ManagerCreatorF.getManager(QScannerManagerV2.class);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
            LogUtil.e(TAG, "init TMS SDK again");
            AntiVirusInterface.initTMSApplication(getApplicationContext(), false);
            mQScannerMananger = ManagerCreatorF.getManager(QScannerManagerV2.class);
        }

        mUpdateUIHandler = createMainHandler(this);

        // One looper serialises every scanner job, so init, the scan passes and the final free run
        // one after another in the order they were posted.
        mMainJobThread = new HandlerThread("qscan");
        mMainJobThread.start();
        // Each scan pass gets a fresh QScanListenerUI, whose onScanFinished posts the next pass
        // back onto this handler.
        mMainJobHandler = new Handler(mMainJobThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                LogUtil.i(TAG, "mMainJobHandler msg = " + msg.what);
                // Without a scanner every job message is dropped, except that unload still quits
                // the looper.
                if (mQScannerMananger == null) {
                    LogUtil.w(TAG, "mQScannerMananger is null");
                    if (msg.what == MSG_UNINI_SCANNER) {
                        mMainJobThread.quit();
                    }
                    return;
                }

                // A non-zero initScanner result is only logged; later scan messages are still
                // handled.
                if (msg.what == MSG_INIT_SCANNER) {
                    int iRet = mQScannerMananger.initScanner();
                    if (0 != iRet) {
                        LogUtil.w(TAG, "initScanner error:[" + iRet + "]");
                    }
                } else if (msg.what == MSG_SCAN_INSTALLED_PKGS) {
                    // The two calls differ only in the first argument, 6 with cloud scan and 2
                    // without; the remaining arguments are the same.
                    if (cloudScanEnable) {
                    	mQScannerMananger.scanInstalledPackages(6,
                    			null,
                                new QScanListenerUI(), 4, 10000);
                    } else {
                    	mQScannerMananger.scanInstalledPackages(2,
                    			null,
                                new QScanListenerUI(), 4, 10000);
                    }
                } else if (msg.what == MSG_SCAN_UNSTALLED_APKS) {
                    LogUtil.i(TAG, "mMainJobHandler VirusConst.MSG_SCAN_UNSTALLED_APKS");
                    if (cloudScanEnable) {
                    	mQScannerMananger.scanUninstallApks(6,
                    			null,
                                new QScanListenerUI(), 0);
                    } else {
                    	mQScannerMananger.scanUninstallApks(2,
                    			null,
                                new QScanListenerUI(), 0);
                    }
                } else if (msg.what == MSG_UNINI_SCANNER) {
                	// Cancel comes before free so a running scan stops before its scanner is
                	// released; quitting the looper means no message posted after this one is
                	// handled.
                	mQScannerMananger.cancelScan();
                    mQScannerMananger.freeScanner();
                    mMainJobThread.quit();
                } else if (msg.what == MSG_SCAN_INSTALLED_ZSPACE_PKGS) {
                    // Built by onScanFinished from getInstallPkgInZSpace and only sent when
                    // non-empty, so the scan is limited to those ZSpace packages.
                    List<String> lisZpkg = (List<String>) msg.obj;
                    LogUtil.i(TAG, "MSG_SCAN_INSTALLED_ZSPACE_PKGS lisZpkg=" + lisZpkg.size());
                    if (cloudScanEnable) {
                    	mQScannerMananger.scanInstalledPackages(6,
                                lisZpkg, new QScanListenerUI(), 4, 10000);
                    } else {
                    	mQScannerMananger.scanInstalledPackages(2,
                                lisZpkg, new QScanListenerUI(), 4, 10000);
                    }
                }
            }
        };
        // Queued first, so on the single job looper the scanner is initialised before any scan
        // message posted later from onClick.
        mMainJobHandler.sendEmptyMessage(MSG_INIT_SCANNER);

    }

    @Override
    protected void onResume() {
        super.onResume();
		// The first onResume after a deal starts sends the release broadcast that pairs with the
		// KEEP_PROCESS sent in onClick.
		if (click_dealVirusButton) {
			Intent intent = new Intent("com.lenovo.safecenter.intent.action.RELEASE_PROCESS");
			sendBroadcastAsUser(intent, UserHandle.ALL);
			click_dealVirusButton = false;
		}
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The result needs both the cloud monitor setting and a live network; it is only refreshed
        // on focus gain, so a scan uses the value from the last focus change.
        if (hasFocus) {
            // net mode
            cloudScanEnable = VirusUtils.getCloudMornitor(mContext)
                    && Utils.isNetworkAvailable(mContext);
        }
    }

    @Override
    protected void initView() {
        layout_virus = (LinearLayout) findViewById(R.id.layout_virus);
        layout_scaning = (LinearLayout) findViewById(R.id.layout_scaning);
        layout_default = (LinearLayout) findViewById(R.id.layout_default);
        layout_virus_info = (LinearLayout) findViewById(R.id.layout_virus_info);
        tv_virus_number = (TextView) findViewById(R.id.tv_virus_number);
        tv_virus_number_desc = (TextView) findViewById(R.id.tv_virus_number_desc);
        tv_last_scan_time = (TextView) findViewById(R.id.tv_last_scan_time);
        tv_virus_desc = (TextView) findViewById(R.id.tv_virus_desc);
        tv_deling_virus_desc = (TextView) findViewById(R.id.tv_deling_virus_desc);
        lv_virus_file = (ListViewX) findViewById(R.id.lv_virus_file);
        layout_status = (LinearLayout) findViewById(R.id.layout_status);
        tv_scan_status_1 = (TextView) findViewById(R.id.tv_scan_status_1);
        tv_scan_status_2 = (TextView) findViewById(R.id.tv_scan_status_2);
        btn_next = (Button) findViewById(R.id.btn_next);

        // The back button is shown or hidden in a task posted to the decor view 10 ms later, using
        // showBackButton.
        getWindow().getDecorView().postDelayed(() -> findViewById(R.id.layout_back).setVisibility(
                showBackButton(this) ? View.VISIBLE : View.GONE), 10);
        findViewById(R.id.layout_back).setOnClickListener(view -> finish());
        RelativeLayout layout_setting = (RelativeLayout) findViewById(R.id.layout_setting);
        layout_setting.setOnClickListener(this);
        layout_setting.setVisibility(View.VISIBLE);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        btn_next.setOnClickListener(this);
        tv_title.setText(R.string.antivirusapp_name);
        lv_virus_file.setListItemMode(0);
        lv_virus_file.setOnItemClickListener(this);
        image_animation = (ImageView) findViewById(R.id.image_animation);
        img_scan_dots = (ImageView) findViewById(R.id.img_scan_dots);
    }

    /**
     * Returns true unless extra_show_back_button is 0 (it defaults to 1) or there is no intent; in
     * those two cases it is true only when the activity is not embedded in a split. For example,
     * extra 0 while embedded gives false, so the button is hidden.
     */
    private boolean showBackButton(Activity activity) {
        Intent intent = getIntent();
        if (intent != null) {
            int show = intent.getIntExtra("extra_show_back_button", 1);
            if (show == 0) {
                return !SplitController.getInstance().isActivityEmbedded(activity);
            }
        } else {
            return !SplitController.getInstance().isActivityEmbedded(activity);
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layout_setting) {
            Intent intent = new Intent(VirusMainActivity.this,
                    AntiVirusSetting.class);
            startActivity(intent);
        } else if (id == R.id.btn_next) {
            // The button's action follows the screen last drawn by updateStatus.
            switch (status) {
                // After a finished deal (11) or a clean scan (2), findings are reread and the list
                // or default view is drawn again.
                case MSG_UI_DEL_FINISH_ANIMAE:
                case STATUS_SCAN_FINISH_NO_VIRUS:
                    virusInfos = db.getVirusAppsInfo();
                    virusNumber = virusInfos.size();
                    LogUtil.i(TAG, (" onClick  virus file number = " + virusInfos.size()));
                    if (virusNumber > 0) {
						updateStatus(MSG_UI_SCAN_FINISH_ANIMAE);
                    } else {
						updateStatus(MSG_UI_SET_ANIMATION);
                    }
                    break;
                // mCancelScan stops onScanFinished from chaining further passes; without a scanner
                // no callback would ever arrive, so the finish message is posted directly.
                case STATUS_SCANNING:
                    LogUtil.v(TAG, "click cancelScan mQScannerMananger="+mQScannerMananger);
                    mCancelScan = true;
                    if (mQScannerMananger != null) {
                    	mQScannerMananger.cancelScan();
                    } else {
                        mUpdateUIHandler.sendEmptyMessage(MSG_UI_SCAN_FINISH);
                    }
                    break;
                // Dealing with all findings: counters reset, deal flags set and UI locked, then a
                // worker thread processes virusInfos.
                case STATUS_SCAN_FINISH_VIRUS:
                    deletedCount = 0;
                    mDelItemConfirmed = false;
                    oneKeyDeal = true;
                    oneKeyDealCount = virusNumber;
                    // KEEP_PROCESS goes out only when the flag is not already set, so repeated
                    // deals before the next onResume send it once.
                    if (!click_dealVirusButton) {
                        click_dealVirusButton = true;
                        sendBroadcastAsUser(new Intent("com.lenovo.safecenter.intent.action.KEEP_PROCESS"),
                                UserHandle.ALL);
                    }
                    LogUtil.i(TAG, "Click  virus_deal_btn BTN to_remove_app=" + virusNumber);
                    // Deal progress is saved to config only for more than one finding; a
                    // single-finding deal leaves those flags untouched.
                    if (oneKeyDealCount > 1) {
                        VirusUtils.UpdateScanConfig("oneKeyDeal", oneKeyDeal, "virusversionconfig", this);
                        VirusUtils.UpdateScanConfig("oneKeyDealCount", "" + oneKeyDealCount,
                                "virusversionconfig", this);
                    }
                    // The button and list stay disabled until updateStatus draws a view that
                    // enables them again.
                    btn_next.setVisibility(View.VISIBLE);
                    btn_next.setEnabled(false);
                    tv_deling_virus_desc.setVisibility(View.VISIBLE);
                    lv_virus_file.setEnabled(false);
                    lv_virus_file.setClickable(false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<AppNames> lisApps = new ArrayList<>();
                            List<AppNames> lisZApps = new ArrayList<>();
                            for (int i = 0; i < virusInfos.size(); i++) {
                                ResultEntity info = virusInfos.get(i);
                                // packageName holds a file path for file findings and a package
                                // name for installed ones, so the File exists only for real files.
                                File file = new File(info.packageName);
                                // A finding counts as an installed app when no file of that name
                                // exists and its type is not 2; everything else goes down the
                                // file-delete path.
                                if (!file.exists() && info.type != 2) {
                                    // 已安装的病毒应用，需要卸载
                                    String appName = "";
                                    try {
                                        PackageInfo packageInfo = getPackageManager().getPackageInfo(
                                                info.packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
                                        // apkType becomes 0 for a third-party app and 1 otherwise,
                                        // stored on the entity that the adapter shows.
                                        int apkType = VirusUtils.isThirdpartApp(packageInfo.applicationInfo) ? 0 : 1;
                                        appName = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
                                        info.apkType = apkType;
                                    } catch (PackageManager.NameNotFoundException e) {
                                        LogUtil.e(TAG, e.getMessage(), e);
                                        // 主空间未找到，再到 ZSpace（用户 999）中查找
                                        String zAppName = "";
                                        try {
                                            PackageInfo zPackageInfo = getPackageManager().getPackageInfoAsUser(
                                                    info.packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES, 999);
                                            int apkType = VirusUtils.isThirdpartApp(zPackageInfo.applicationInfo) ? 0 : 1;
                                            zAppName = zPackageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
                                            info.apkType = apkType;
                                        } catch (PackageManager.NameNotFoundException e1) {
                                            LogUtil.e(TAG, e1.getMessage(), e1);
                                        }
                                        // Added to the ZSpace list even when the lookup as user
                                        // 999 also fails, in which case the name stays empty.
                                        lisZApps.add(new AppNames(info.packageName, zAppName));
                                        continue;
                                    }
                                    lisApps.add(new AppNames(info.packageName, appName));
                                } else {
                                    // 病毒文件，直接删除
                                    if (!file.delete() && file.exists()) {
                                        LogUtil.w(TAG, "cannot delete " + info.packageName);
                                        continue;
                                    }
                                    // Only a single-finding deal writes a per-file op record;
                                    // multi-finding deals get one batch record from
                                    // PackageRemovedReceiver.
                                    if (oneKeyDealCount == 1) {
                                        String[] pathParts = info.packageName.split("/");
                                        String apkName = pathParts[pathParts.length - 1];
                                        // More bytes than chars means the name has multi-byte
                                        // characters: those names are cut to 5 chars and
                                        // ASCII-only names to 10, each followed by "...". For
                                        // example, "installer_app.apk" (17 ASCII chars) becomes
                                        // "installer_...".
                                        if (apkName.getBytes().length > apkName.length() && apkName.length() > 5) {
                                            apkName = apkName.substring(0, 5) + "...";
                                        } else if (apkName.getBytes().length == apkName.length()
                                                && apkName.length() > 10) {
                                            apkName = apkName.substring(0, 10) + "...";
                                        }
                                        OpRecordUtil.saveOpRecord(mContext, OpRecordUtil.MODULEID_VIRUS,
                                                String.format(getString(R.string.virus_apk_removed_ok), apkName));
                                    }
                                    // Asks the media scanner to rescan the deleted path.
                                    sendBroadcastAsUser(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                                            Uri.fromFile(new File(info.packageName))), UserHandle.ALL);
                                    AntiVirusDBManager antiVirusDBManager = AntiVirusDBManager.getDBManger(mContext);
                                    antiVirusDBManager.delVirusApp(info);
                                    String[] pathParts = info.packageName.split("/");
                                    // When the DB holds no findings after this delete, the
                                    // completion broadcast goes out and all three deal config
                                    // values are reset.
                                    if (antiVirusDBManager.getVirusAppsInfo().size() == 0) {
                                        sendBroadcastAsUser(new Intent("com.lenovo.safecenter.intent.action.ANTIVIRUS_DEAL_COMPLETED"),
                                                UserHandle.ALL);
                                        LogUtil.i(TAG, " send ANTIVIRUS_DEAL_COMPLETED soneKeyDealCount="
                                                + oneKeyDealCount);
                                        VirusUtils.UpdateScanConfig("oneKeyDeal", false, "virusversionconfig", mContext);
                                        VirusUtils.UpdateScanConfig("oneKeyDealCount", "0", "virusversionconfig", mContext);
                                        VirusUtils.UpdateScanConfig("oneKeyDealNotFinished", false,
                                                "virusversionconfig", mContext);
                                    }
                                    // Sent with the APPSCAN permission, it reaches
                                    // PackageRemovedReceiver, so file deletions also advance
                                    // deletedCount toward virusNumber.
                                    sendBroadcastAsUser(new Intent("com.lenovo.safecenter.intent.action.ANTIVIRUS_MAIN_APP_DEL")
                                            .putExtra("pkgname", info.packageName)
                                            .putExtra("appname", pathParts[pathParts.length - 1]), UserHandle.ALL,
                                            "com.lenovo.safecenter.APPSCAN");
                                    // Waits 450 ms after each removed file before moving on to the
                                    // next finding.
                                    SystemClock.sleep(450);
                                }
                            }
                            // Installed apps are queued for uninstall only after all file findings
                            // have been handled.
                            if (lisApps.size() > 0) {
                                try {
                                    // One mutable PendingIntent that reopens this activity
                                    // serves as the status receiver for every uninstall in the
                                    // batch; the installer adds the status extras to it.
                                    Intent intent = new Intent(mContext, mContext.getClass());
                                    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                                            PendingIntent.FLAG_MUTABLE);
                                    PackageInstaller packageInstaller = mContext.getPackageManager().getPackageInstaller();
                                    for (int i = 0; i < lisApps.size(); i++) {
                                        LogUtil.i(TAG, "The name of the APP package to the uninstalled is:"
                                                + lisApps.get(i).pkgName);
                                        synchronized (mUnInstalledAppList) {
                                            mUnInstalledAppList.add(lisApps.get(i));
                                        }
                                        // uninstall returns at once; the actual removal shows up
                                        // later as PACKAGE_REMOVED in
                                        // UnInstallAppBroadCastReceiver, matched against the entry
                                        // added just before this call.
                                        packageInstaller.uninstall(lisApps.get(i).pkgName,
                                                pendingIntent.getIntentSender());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogUtil.i(TAG, "Cannot uninstall app" + e.getMessage());
                                }
                                // The fallback fires 4 s later with arg1 1; unless a confirmed
                                // removal has been handled by then, the handler opens the system
                                // uninstaller for each app still installed.
                                Message msg = new Message();
                                msg.what = MSG_REFRASH_LIST;
                                msg.obj = lisApps;
                                msg.arg1 = 1;
                                mUpdateUIHandler.sendMessageDelayed(msg, 4000);
                            }
                            // ZSpace apps go through uninstallPackageInSercurity, whose result
                            // reaches mPackageListener, with the same 4-second fallback message.
                            if (lisZApps.size() > 0) {
                                for (int i = 0; i < lisZApps.size(); i++) {
                                    LogUtil.i(TAG, i + "listz_apppkgname=" + lisZApps.get(i).pkgName);
                                    PackageManagerZSpace.getPackageManagerSpec(mContext.getApplicationContext())
                                            .uninstallPackageInSercurity(lisZApps.get(i).pkgName, mPackageListener);
                                }
                                Message msg = new Message();
                                msg.what = MSG_REFRASH_LIST;
                                msg.obj = lisZApps;
                                msg.arg1 = 1;
                                mUpdateUIHandler.sendMessageDelayed(msg, 4000);
                            }
                            // virus_count is the number of findings still stored after the files
                            // were deleted, as every other sender reports it.
                            Intent countIntent = new Intent();
                            countIntent.setAction("com.lenovo.safecenter.intent.action.ANTIVIRUS_VIRUS_COUNT");
                            // Counted after the file deletions; uninstalls started above may still
                            // be pending, so they are still included.
                            countIntent.putExtra("virus_count", db.getVirusAppsInfo().size());
                            sendBroadcastAsUser(countIntent, UserHandle.OWNER);
                            LocalBroadcastManager.getInstance(mContext)
                                    .sendBroadcast(new Intent("com.syteza.safecenter.virus_count_changed"));
                        }
                    }).start();
                    break;
                // A scan can start from the list screen (10) or the default screen (9).
                case MSG_UI_SCAN_FINISH_ANIMAE:
                case MSG_UI_SET_ANIMATION:
                    // Starts the scan frames and the MSG_UI_SET_DOTSALPHA ticker that scan finish
                    // later cancels.
                    rotate(image_animation);
                    LogUtil.i(TAG, "Click  scanning_btn BTN");
                    AntiVirusAnalyticsTracker.reportScanVirus();
                    useTime = System.currentTimeMillis();
                    deletedCount = 0;
                    mScanFileAppCount = 0;
                    mScanCompleted = false;
                    time_used = 0;
                    // This starts the scan chain with the APK-file pass, after the flags that
                    // onScanFinished reads on the job thread are reset.
                    mNotScanPkg = true;
                    mNotScanZPkg = true;
                    mCancelScan = false;
                    mMainJobHandler.sendEmptyMessage(MSG_SCAN_UNSTALLED_APKS);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        LogUtil.i(TAG, "land_list_virus onItemClick oneKeyDeal=" + oneKeyDeal);
        // position indexes the adapter's data; only types 1, 2 and 4 with isAlreadyDel 0 open the
        // detail screen, so an entry marked 2 by ACTION_MAIN_APP_TO_DEL cannot be opened.
        ResultEntity info = virusInfoAdapter.getData().get(position);
        if ((info.type == 1 || info.type == 2 || info.type == 4)
        		&& info.isAlreadyDel == 0) {
            Intent intent = new Intent(VirusMainActivity.this,
                    VirusDetailActivity.class);
            intent.putExtra("pkgname", info.packageName);
            intent.putExtra("desc", info.discription);
            intent.putExtra("type", info.apkType);
            intent.putExtra("virustype", info.type);
            intent.putExtra("certMd5", info.certMd5);
            startActivity(intent);
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void mainHandleMessage(Message msg) {
        super.mainHandleMessage(msg);
        switch (msg.what) {
            // Scan start sends "" and progress sends the current path or package; each one redraws
            // the scanning view with that name.
            case MSG_SHOW_FILE_NAME:
                fileName = (String) msg.obj;
                updateStatus(STATUS_SCANNING);
                break;
            // Reached at the end of the scan chain or directly on cancel without a scanner; stops
            // the dots ticker, computes whole seconds, and stores the current millis as scantime,
            // which the last-scan texts read later.
            case MSG_UI_SCAN_FINISH:
                LogUtil.i(TAG, "MSG_UI_SCAN_FINISH");
                VirusUtils.verifyIsVirusExist(this);
                mUpdateUIHandler.removeMessages(MSG_UI_SET_DOTSALPHA);
                time_used = (System.currentTimeMillis() - useTime) / 1000;
                virusInfos = db.getVirusAppsInfo();
                virusNumber = virusInfos.size();
				VirusUtils.UpdateConfig("scantime",
						String.valueOf(System.currentTimeMillis()), mContext);
                
                if (virusNumber > 0) {
                	updateStatus(STATUS_SCAN_FINISH_VIRUS);
                } else {
					updateStatus(STATUS_SCAN_FINISH_NO_VIRUS);
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                break;
            // Posted when deletedCount reaches virusNumber; virusNumber is not reread here, so the
            // finished view reports the count taken before the deal.
            case MSG_UI_SET_ANIMATION:
                LogUtil.i(TAG, "handler 9 oneKeyDealCount=" + oneKeyDealCount+",oneKeyDeal="+oneKeyDeal);
				oneKeyDeal = false;
                mDealVirusCompleted = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            	updateStatus(MSG_UI_DEL_FINISH_ANIMAE);
                break;
            case MSG_REFRASH_LIST:
            	StringBuffer stringBuffer = new StringBuffer("");
                // Fallback (arg1 1): skipped once any confirmed removal has been handled;
                // otherwise each listed app that is still installed gets removePackage and is
                // added to the tracking string.
                if (msg.arg1 == 1) {
                    if (mDelItemConfirmed) {
                        break;
                    }
                	oneKeyDeal = false;
                    VirusUtils.UpdateScanConfig("oneKeyDeal", false, "virusversionconfig", mContext);
                    if (msg.obj instanceof List) {
                        List<AppNames> lisApps = (List<AppNames>) msg.obj;
                        for (AppNames app : lisApps) {
                            if (VirusUtils.checkAppIfExist(mContext, app.pkgName)) {
                            	removePackage(app.pkgName);
                            	stringBuffer.append(app.pkgName+",");
                            }
                        }
                    }
                } else {
                    // A confirmed removal (arg1 0) marks the deal confirmed, so the 4 s fallback
                    // for the batch no longer runs.
                    mDelItemConfirmed = true;
                    // A confirmed removal is broadcast again as ANTIVIRUS_MAIN_APP_DEL, so
                    // PackageRemovedReceiver counts it toward the deal's completion.
                    String[] pkgInfo = (String[]) msg.obj;
                    Intent deleteAppIntent = new Intent(
                            "com.lenovo.safecenter.intent.action.ANTIVIRUS_MAIN_APP_DEL").putExtra(
                            "pkgname", pkgInfo[0]).putExtra("appname", pkgInfo[1]);
                    sendBroadcastAsUser(deleteAppIntent,
                            UserHandle.ALL, "com.lenovo.safecenter.APPSCAN");
                    stringBuffer.append(pkgInfo[0]);
                }
                Log.d("Morgan", "The AntiVirus result: " + "time used" + stringBuffer.toString());

                if(getApplicationContext() != null)
                {
                    LogUtil.d(TAG, "trackZSC141Event pkgName "+stringBuffer);
                    // For the fallback the tracker gets comma-joined package names, and for a
                    // confirmed removal a single name.
                    EventTrackerUtils.trackZSC141Event(getApplicationContext(),stringBuffer.toString());
                }

                break;
            // A self-repeating tick: when the scan animation is on frame 0 the dots start, then
            // the tick is posted again after frame 0's duration. It needs mAnimationDrawable set
            // by rotate and stops only through removeMessages at scan finish or in onDestroy.
            case MSG_UI_SET_DOTSALPHA:
                if (mAnimationDrawable.getFrame(0) == mAnimationDrawable
                        .getCurrent()) {
                    alphaDots(img_scan_dots);
                }
                mUpdateUIHandler.sendEmptyMessageDelayed(
                        MSG_UI_SET_DOTSALPHA,
                        mAnimationDrawable.getDuration(0));
                break;
            case MSG_UI_DEL_FINISH_ANIMAE:
                LogUtil.i(TAG, "handler 11 ");
				oneKeyDeal = false;
                break;
            default:
                break;
        }
    }

    /**
     * Stores status for onClick, then resets the parts several views share (tv_scan_status_3 and
     * tv_virus_desc hidden, default margins and padding) before the chosen case changes them.
     */
    private void updateStatus(int status) {
		this.status = status;
		findViewById(R.id.tv_scan_status_3).setVisibility(View.GONE);
		tv_virus_desc.setVisibility(View.GONE);
		ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) findViewById(
				R.id.layout_container).getLayoutParams();
		p.topMargin = getResources().getDimensionPixelSize(R.dimen.fmsafe_accelerate_top_margin_top);
		findViewById(R.id.layout_container).setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.virus_container_padding_bottom));
		
		p = (ViewGroup.MarginLayoutParams) findViewById(R.id.layout_virus).getLayoutParams();
		p.topMargin = 0;
		p = (ViewGroup.MarginLayoutParams) findViewById(R.id.layout_scaning).getLayoutParams();
		p.topMargin = getResources().getDimensionPixelSize(R.dimen.virus_default_margin_top);
		p = (ViewGroup.MarginLayoutParams) findViewById(R.id.layout_default).getLayoutParams();
		p.topMargin = getResources().getDimensionPixelSize(R.dimen.virus_default_margin_top);
		
		switch (status) {
		// Scanning view: status text shows the current file name and the button becomes cancel.
		case STATUS_SCANNING:
			layout_default.setVisibility(View.GONE);
			layout_virus.setVisibility(View.GONE);
			layout_virus_info.setVisibility(View.GONE);
			layout_scaning.setVisibility(View.VISIBLE);
			layout_status.setVisibility(View.VISIBLE);
			tv_scan_status_1.setText("");
			tv_scan_status_2.setText(getString(R.string.scanning_file,
					fileName));
			btn_next.setText(R.string.cancel);
			btn_next.setBackgroundResource(R.drawable.bg_bottom_button);
			break;
		// Findings view after a scan: also tells local listeners the count changed, sets a button
		// label based on the finding types, and sends analytics.
		case STATUS_SCAN_FINISH_VIRUS: {
			StringBuffer stringBuffer = new StringBuffer("");
			LocalBroadcastManager.getInstance(mContext)
					.sendBroadcast(new Intent("com.syteza.safecenter.virus_count_changed"));
			p = (ViewGroup.MarginLayoutParams) findViewById(R.id.layout_container).getLayoutParams();
			p.topMargin = 0;
			findViewById(R.id.layout_container).setPadding(0, 0, 0, 0);
			layout_scaning.setVisibility(View.GONE);
			layout_default.setVisibility(View.GONE);
			layout_status.setVisibility(View.GONE);
			layout_virus.setVisibility(View.VISIBLE);
			layout_virus_info.setVisibility(View.VISIBLE);
			tv_virus_number.setText(virusNumber + "");
			totalSize = 0;
			// totalSize is cast back to int after each addition, so a total beyond int range
			// wraps.
			for (ResultEntity info : virusInfos) {
				totalSize = (int) (totalSize + info.fileSize);
				if (info != null && info.packageName != null) {
					stringBuffer.append(info.packageName + ",");
				}
			}
			tv_virus_number_desc.setText(getString(R.string.antivirus_scan_over_danger,
					virusNumber, VirusUtils.FormetFileSize(totalSize)));
			tv_virus_desc.setVisibility(View.VISIBLE);
			tv_virus_desc
					.setText(getString(R.string.antivirus_last_checked_findvirus)
							+ virusNumber
							+ getString(R.string.antivirus_last_checked_findvirus_num));
			virusInfoAdapter = new VirusInfoAdapter(this, virusInfos, true);

			lv_virus_file.setAdapter(virusInfoAdapter);
			lv_virus_file.setEnabled(true);
			lv_virus_file.setClickable(true);
			lv_virus_file.clearAnimation();
			lv_virus_file.setLayoutAnimationListener(null);
			lv_virus_file.setLayoutAnimation(null);
			AnimationUtils.TransInFromRightAnimation(this, lv_virus_file);

			// Per-type counts from the DB choose the labels: uninstallCoount is type 1,
			// installCount type 2 and installAPKCount type 4. For example, one type-1 and one
			// type-2 finding fail the first four tests and reach the last one (sum 2 > 1), giving
			// the generic deal label; when all counts are 0 no branch matches and the labels stay
			// as they were.
			int uninstallCoount = db.getVirusAppsInfo(1).size();
			int installCount = db.getVirusAppsInfo(2).size();
			int installAPKCount = db.getVirusAppsInfo(4).size();
			btn_next.setBackgroundResource(R.drawable.bg_bottom_button_warn);
			if (uninstallCoount + installAPKCount == 1 && installCount == 0) {
				btn_next.setText(R.string.now_uninstall_virus_home_page);
				tv_deling_virus_desc.setText(R.string.uninstalling_virus);
			} else if (uninstallCoount + installAPKCount == 0
					&& installCount == 1) {
				btn_next.setText(R.string.now_delete_virus_home_page);
				tv_deling_virus_desc.setText(R.string.deleting_virus);
			} else if (uninstallCoount + installAPKCount > 1
					&& installCount == 0) {
				btn_next.setText(R.string.now_kill_virus_home_page);
				tv_deling_virus_desc.setText(R.string.uninstalling_virus);
			} else if (uninstallCoount + installAPKCount == 0
					&& installCount > 1) {
				btn_next.setText(R.string.now_remove_virus_home_page);
				tv_deling_virus_desc.setText(R.string.deleting_virus);
			} else if (uninstallCoount + installAPKCount + installCount > 1) {
				btn_next.setText(R.string.now_deal_virus_home_page);
				tv_deling_virus_desc.setText(R.string.dealing_virus);
			}
            Log.d("Morgan", "The AntiVirus result: " + "time used" + (int) time_used);
            if(getApplicationContext() != null)
            {
                // Sends 1, the cloud flag as 1 or 0, the seconds used, the package list and the
                // finding count.
                EventTrackerUtils.trackZSC139Event(getApplicationContext(),
                        1, cloudScanEnable? 1:0, (int) time_used, stringBuffer.toString(), virusNumber);
            }
		}
			break;
		// Default summary: without a stored scantime it shows the first-visit texts and returns
		// early, leaving tv_last_scan_time unchanged.
		case MSG_UI_SET_ANIMATION: {
			layout_scaning.setVisibility(View.GONE);
			layout_virus.setVisibility(View.GONE);
			layout_virus_info.setVisibility(View.GONE);
			layout_default.setVisibility(View.VISIBLE);
			layout_status.setVisibility(View.VISIBLE);
			btn_next.setBackgroundResource(R.drawable.bg_bottom_button);
			btn_next.setText(R.string.button_kill_virus_home_page);
			if (TextUtils.isEmpty(VirusUtils.execService("scantime", this))) {
				LogUtil.i("Avery", "first enter virus!! not scanned initImageTextSummary");
				tv_scan_status_1.setText(R.string.detail_first_virus_home_page);
				tv_scan_status_2.setText(R.string.virus_enter_disp1);
				break;
			}
			LogUtil.i("Avery", "virusCount = 0 initImageTextSummary not first");
			tv_scan_status_1.setText(R.string.virus_enter_disp1);
			// A week's finding count takes priority; otherwise the week's install count is shown,
			// or nothing when it is zero or less.
			int oneWeekVirusCount = db.getVirusoneWeekRecord();
			LogUtil.i("Avery", "oneweek_virus_count = " + oneWeekVirusCount + " initImageTextSummary not first");
			if (oneWeekVirusCount > 0) {
				tv_scan_status_2.setText(String.format(getString(R.string.virus_enter_disp2_hasvirus),
						oneWeekVirusCount));
			} else {
				int oneWeekInstallCount = db.getAppInstalloneWeekRecord();
				if (oneWeekInstallCount <= 0) {
					tv_scan_status_2.setText("");
				} else {
					tv_scan_status_2.setText(String.format(getString(R.string.virus_enter_disp2),
							oneWeekInstallCount));
				}
			}
			// Less than one day shows the time of day of the last scan; otherwise the day count is
			// shown.
			int scanedDays = getScanedVirusTimeFromToday();
			if (scanedDays < 1) {
				tv_last_scan_time.setText(String.format(getString(R.string.antivirus_one_day_novirus_kill),
						getScanedVirusTimeTodayTime()));
				break;
			}
			String lastScanDesc = String.format(getString(R.string.antivirus_some_day_novirus_kill), scanedDays);
			tv_last_scan_time.setText(lastScanDesc);
		}
			break;
		// Same findings layout as status 8 but without the broadcast, button label, deal text or
		// analytics; used when findings exist on entry or after a reload.
		case MSG_UI_SCAN_FINISH_ANIMAE: {
			findViewById(R.id.layout_container).setPadding(0, 0, 0, 0);
			p = (ViewGroup.MarginLayoutParams) findViewById(R.id.layout_container).getLayoutParams();
			p.topMargin = 0;
			layout_scaning.setVisibility(View.GONE);
			layout_default.setVisibility(View.GONE);
			layout_status.setVisibility(View.GONE);
			layout_virus.setVisibility(View.VISIBLE);
			layout_virus_info.setVisibility(View.VISIBLE);
			tv_virus_number.setText(virusNumber + "");
			totalSize = 0;
			for (ResultEntity info : virusInfos) {
				totalSize = (int) (totalSize + info.fileSize);
			}
			tv_virus_number_desc.setText(getString(R.string.antivirus_scan_over_danger,
					virusNumber, VirusUtils.FormetFileSize(totalSize)));
			tv_virus_desc.setVisibility(View.VISIBLE);
			tv_virus_desc
					.setText(getString(R.string.antivirus_last_checked_findvirus)
							+ virusNumber
							+ getString(R.string.antivirus_last_checked_findvirus_num));
			virusInfoAdapter = new VirusInfoAdapter(this, virusInfos, true);

			lv_virus_file.setAdapter(virusInfoAdapter);
			lv_virus_file.setEnabled(true);
			lv_virus_file.setClickable(true);
			lv_virus_file.clearAnimation();
			lv_virus_file.setLayoutAnimationListener(null);
			lv_virus_file.setLayoutAnimation(null);
			AnimationUtils.TransInFromRightAnimation(this, lv_virus_file);
			btn_next.setBackgroundResource(R.drawable.bg_bottom_button_warn);
		}
			break;
		// Deal-finished view: the button is re-enabled as the finish button, which onClick treats
		// like a clean scan by reloading.
		case MSG_UI_DEL_FINISH_ANIMAE:
			layout_scaning.setVisibility(View.GONE);
			layout_virus.setVisibility(View.GONE);
			layout_virus_info.setVisibility(View.GONE);
			layout_default.setVisibility(View.VISIBLE);
			layout_status.setVisibility(View.VISIBLE);
			tv_deling_virus_desc.setVisibility(View.GONE);
			// Zero gives the all-done text; any other count is formatted into the done-with-count
			// text.
			if (virusNumber == 0) {
				tv_scan_status_1
				.setText(getString(R.string.antivirus_overall_done_status2));
			} else {
				SpannableString tempSpa = new SpannableString(String.format(
						getString(R.string.antivirus_overall_done_status),
						virusNumber));
				tv_scan_status_1.setText(tempSpa);
			}
			tv_last_scan_time.setText("");
			tv_scan_status_2
					.setText("");
			btn_next.setVisibility(View.VISIBLE);
			btn_next.setEnabled(true);
			btn_next.setText(R.string.scan_virus_finish);
			btn_next.setBackgroundResource(R.drawable.bg_bottom_button);
			break;
		// Clean-scan view: cloud monitoring on without network shows scanfinish31, cloud off shows
		// scanfinish33, and cloud on with network leaves the first line empty.
		case STATUS_SCAN_FINISH_NO_VIRUS:
			layout_scaning.setVisibility(View.GONE);
			layout_virus.setVisibility(View.GONE);
			layout_virus_info.setVisibility(View.GONE);
			layout_default.setVisibility(View.VISIBLE);
			layout_status.setVisibility(View.VISIBLE);
			if (VirusUtils.getCloudMornitor(mContext) && !Utils.isNetworkAvailable(mContext)) {
				tv_scan_status_1.setText(getString(R.string.local_no_net_virus_scan));
				findViewById(R.id.tv_scan_status_3).setVisibility(View.VISIBLE);
				TextView title = (TextView) findViewById(R.id.tv_scan_status_3);
				title.setText(R.string.scanfinish31);
			} else if (!VirusUtils.getCloudMornitor(mContext)) {
				tv_scan_status_1.setText(getString(R.string.local_no_net_virus_scan));
				findViewById(R.id.tv_scan_status_3).setVisibility(View.VISIBLE);
				TextView title = (TextView) findViewById(R.id.tv_scan_status_3);
				title.setText(R.string.scanfinish33);
			} else if (VirusUtils.getCloudMornitor(mContext) && Utils.isNetworkAvailable(mContext)) { //cloud enable and network avaliable 
				tv_scan_status_1.setText("");
			} else {
				tv_scan_status_1.setText(getString(R.string.local_no_net_virus_scan));
			}
			tv_last_scan_time.setText(R.string.antivirus_scan_over_ok);
			// For example, 120 scanned items in 7 s gives scanfinish1 formatted with 120 followed
			// by scanfinish2 formatted with 7.
			CharSequence scanSummary = String.format(getString(R.string.scanfinish1), mScanFileAppCount) + String.format(getString(R.string.scanfinish2), (int) time_used);
			tv_scan_status_2.setText(scanSummary);
			btn_next.setText(R.string.scan_virus_finish);
			btn_next.setBackgroundResource(R.drawable.bg_bottom_button);
			
			// Add ZUI summary card analytics
            Log.d("Morgan", "The AntiVirus result: " + "time used" + (int) time_used);
            if(getApplicationContext() != null)
            {
                EventTrackerUtils.trackZSC139Event(getApplicationContext(),
                        1, cloudScanEnable? 1:0, (int) time_used, "NA", 0);
            }
			break;
		default:
			break;
		}
	
	}

    /**
     * Replaces the image with the scan animation, starts it, and sends the first dots tick, which
     * needs mAnimationDrawable set just before.
     */
    private void rotate(ImageView view) {
        view.setImageResource(R.drawable.virus_scan_process);
        mAnimationDrawable = (AnimationDrawable) view.getDrawable();
        mAnimationDrawable.start();
        mUpdateUIHandler.sendEmptyMessage(MSG_UI_SET_DOTSALPHA);
    }

    /**
     * The dots image must hold an Animatable drawable; it is started only when not already
     * running, so repeated ticks do not restart it.
     */
    private void alphaDots(ImageView view) {
        mDotsAnimated = (Animatable) view.getDrawable();
        if (mDotsAnimated.isRunning()) {
            LogUtil.i(TAG, "alphaDots is running");
        } else {
            LogUtil.i(TAG, "alphaDots start");
            mDotsAnimated.start();
        }
    }

    /**
     * Local day number: millis plus the zone offset at that instant, divided by 86,400,000. For
     * example, at UTC+8, 1,000,000,000,000 ms becomes 1,000,028,800,000 / 86,400,000 = 11574.
     */
    private long toDay(long currentTimeMillis) {
        LogUtil.i("Avery", "today=" + (currentTimeMillis + TimeZone.getDefault().getOffset(currentTimeMillis)) / (24 * 60 * 60 * 1000));
        return (currentTimeMillis + TimeZone.getDefault().getOffset(currentTimeMillis)) / (24 * 60 * 60 * 1000);
    }

    /**
     * Counts whole 24-hour periods since scantime, but raises 0 to 1 when the two instants fall on
     * different local days. For example, a scan at 23:00 seen at 01:00 is 2 h old (0 periods) on
     * another day, so 1; an empty scantime gives 0.
     */
    private int getScanedVirusTimeFromToday() {

    	String scantime = VirusUtils.execService("scantime", this);
        long currentTimeMillis = System.currentTimeMillis();
        long day = 0;
        if (!TextUtils.isEmpty(scantime) && Long.parseLong(scantime) > 0) {
            day = (currentTimeMillis - Long.parseLong(scantime))
                    / (24 * 60 * 60 * 1000);
        }
        if (day < 1 && !TextUtils.isEmpty(scantime) && toDay(Long.parseLong(scantime)) != toDay(currentTimeMillis)) {
            LogUtil.i("Avery", "day1111=" + day);
            day = 1;
        }
        return (int) day;
    }

    /**
     * Returns null when scantime is empty or not positive. The 24-hour setting picks "HH:mm",
     * otherwise "h:mm" with a period label.
     */
    private String getScanedVirusTimeTodayTime() {
        String scantime = VirusUtils.execService("scantime", this);
        String day_time = null;
        if (!TextUtils.isEmpty(scantime) && Long.parseLong(scantime) > 0) {
            if (!DateFormat.is24HourFormat(this)) {
                day_time = (String) DateFormat
                        .format("h:mm",
                                Long.parseLong(scantime));
                // The hour is read in 24-hour form to pick a label: 0 to 5 dawn, 6 to 11 morning,
                // 12 noon, 13 to 18 afternoon, 19 to 23 night. Country "US" puts the label after
                // the time with a space, other countries put it first; for example, 14:05 in US
                // gives "2:05" followed by the afternoon label.
                int hour = Integer.parseInt(DateFormat.format("HH", Long.parseLong(scantime)).toString());
                String locatinString = getResources().getConfiguration().locale.getCountry();
                LogUtil.i("Avery", "day_time=" + day_time + ",hour=" + hour + ",language=" + locatinString);
                if (hour >= 0 && hour < 6) {
                    if (!locatinString.equals("US")) {
                        day_time = getString(R.string.antivirus_dawn) + day_time;
                    } else {
                        day_time = day_time + " " + getString(R.string.antivirus_dawn);
                    }
                } else if (hour >= 6 && hour < 12) {
                    if (!locatinString.equals("US")) {
                        day_time = getString(R.string.antivirus_moring) + day_time;
                    } else {
                        day_time = day_time + " " + getString(R.string.antivirus_moring);
                    }
                } else if (hour == 12) {
                    if (!locatinString.equals("US")) {
                        day_time = getString(R.string.antivirus_noon) + day_time;
                    } else {
                        day_time = day_time + " " + getString(R.string.antivirus_noon);
                    }
                } else if (hour >= 13 && hour < 19) {
                    if (!locatinString.equals("US")) {
                        day_time = getString(R.string.antivirus_afternoon) + day_time;
                    } else {
                        day_time = day_time + " " + getString(R.string.antivirus_afternoon);
                    }
                } else if (hour >= 19 && hour < 24) {
                    if (!locatinString.equals("US")) {
                        day_time = getString(R.string.antivirus_night) + day_time;
                    } else {
                        day_time = day_time + " " + getString(R.string.antivirus_night);
                    }
                }
            } else {
                day_time = (String) DateFormat
                        .format("HH:mm",
                                Long.parseLong(scantime));
            }
        }

        return day_time;
    }


    /**
     * Registered with the APPSCAN permission, so only holders of that permission reach it; it
     * handles four actions, all on the main thread.
     */
    class PackageRemovedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.lenovo.safecenter.intent.action.ANTIVIRUS_MAIN_APP_DEL".equals(intent.getAction())) {
                LogUtil.i(TAG, "ACTION_MAIN_APP_DEL to_remove_app="
                        + virusNumber);
                // Incremented before the null check, so every delete broadcast counts toward
                // completion.
                deletedCount++;
                String packageName = intent.getStringExtra("pkgname");
                if (virusInfos == null) {
                    LogUtil.i(TAG, "ACTION_MAIN_APP_DEL list == null");
                    return;
                }
				// The install record and the stored finding for the package are updated before the
				// UI reacts.
				db.updateAppInstallRecord(packageName, 0);
                LogUtil.i(
                        TAG,
                        "land land land ACTION_MAIN_APP_DEL packageName="
                                + packageName);
                db.delVirusApp(packageName);
                // The batch op record is written at the first deletion of a multi-finding deal;
                // the flags are cleared right after, so later deletions in the same deal do not
                // write it again.
                if (oneKeyDeal && oneKeyDealCount > 1) {
                	LogUtil.i(TAG, "saveOpRecord 成功处理%1$d个病毒333");
					String strOpDesc = String.format(mContext.getString(ResourceUtils.getStringId(mContext, "virus_danger_onekey_dealed")), oneKeyDealCount);
					OpRecordUtil.saveOpRecord(mContext,
							OpRecordUtil.MODULEID_VIRUS, strOpDesc);
				}
				oneKeyDeal = false;
				oneKeyDealCount = 0;
				VirusUtils.UpdateScanConfig("oneKeyDealNotFinished", false,
						"virusversionconfig", mContext);
				VirusUtils.UpdateScanConfig("oneKeyDeal", false,
						"virusversionconfig", mContext);
				VirusUtils.UpdateScanConfig("oneKeyDealCount", String.valueOf(0),
						"virusversionconfig", mContext);
                // The list's exit animation runs only for the first deletion and only while the
                // list is visible on screen.
                if (lv_virus_file.getGlobalVisibleRect(new Rect())
                        && deletedCount == 1) {
                    AnimationUtils.TransOutToRightAnimation(
                            mContext.getApplicationContext(),
                            mUpdateUIHandler, lv_virus_file);
                    virusInfoAdapter.notifyDataSetChanged();
                }
                // Completion compares against virusNumber from deal start; for example, with 3
                // findings the third delete broadcast posts MSG_UI_SET_ANIMATION.
                if (deletedCount == virusNumber) {
                    mUpdateUIHandler
                            .sendEmptyMessage(MSG_UI_SET_ANIMATION);
                }
            } else if (intent.getAction().equals(
                    "com.lenovo.safecenter.intent.action.ANTIVIRUS_MAIN_ADD_APP")) {
                VirusUtils
                        .verifyIsVirusExist(mContext);
            } else if (intent.getAction().equals(
                    "com.lenovo.safecenter.intent.action.ACTION_MAIN_APP_TO_DEL")) {
                // Marks the matching entry with isAlreadyDel 2, which onItemClick then refuses to
                // open.
                String packageName = intent.getStringExtra("pkgname");
                if (null != packageName) {
                    for (int i = 0; i < virusInfos.size(); i++) {
                        if (virusInfos.get(i) == null) {
                            continue;
                        }
                        if (virusInfos.get(i).packageName.equals(packageName)) {
                            virusInfos.get(i).isAlreadyDel = 2;
                            break;
                        }
                    }
                }
                virusInfoAdapter.notifyDataSetChanged();
            } else if ("com.syteza.safecenter.intent.action.ACTION_MAIN_APP_DEL_FROM_OTHERS".equals(intent.getAction())) {
                VirusUtils.verifyIsVirusExist(mContext);
                LogUtil.i(TAG, "ACTION_MAIN_APP_DEL_FROM_OTHERS to_remove_app="
                        + virusNumber + ", oneKeyDeal="+oneKeyDeal);
                if (oneKeyDeal) {
                	return;
				}
				virusInfos = db.getVirusAppsInfo();
				virusNumber = virusInfos.size();
				if (virusNumber > 0) {
					updateStatus(MSG_UI_SCAN_FINISH_ANIMAE);
				} else {
					updateStatus(MSG_UI_SET_ANIMATION);
				}
            } 
        }
    }

    class UnInstallAppBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            // The data's scheme-specific part is the removed package name, matched against the
            // pending uninstall entries.
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                // Each package removal posts one arg1-0 refresh, for the entry of the removed
                // package in mUnInstalledAppList.
                synchronized (mUnInstalledAppList) {
                    for (int i = 0; i < mUnInstalledAppList.size(); i++) {
                        if (!mUnInstalledAppList.get(i).pkgName.equals(intent.getData().getSchemeSpecificPart())) {
                            continue;
                        }
                        Message msg = new Message();
                        msg.what = MSG_REFRASH_LIST;
                        msg.obj = new String[]{ mUnInstalledAppList.get(i).pkgName, mUnInstalledAppList.get(i).appName };
                        mUpdateUIHandler.sendMessage(msg);
                        // Removing at i and then stepping i back keeps the loop from skipping the
                        // element that moves into slot i.
                        mUnInstalledAppList.remove(i);
                        i--;
                    }
                }
            }
        }
    }

    /**
     * Any active device admin whose package matches (case-insensitive) is deactivated first, since
     * the system will not uninstall a package with an active admin; then the system uninstaller
     * activity is opened, and a failure there is only logged.
     */
    private void removePackage(String packagename) {
        DevicePolicyManager dpm = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
        List<ComponentName> admins = dpm.getActiveAdmins();
        if (admins != null) {
            for (int i = 0; i < admins.size(); i++) {
                ComponentName admin = admins.get(i);
                if (admin.getPackageName().equalsIgnoreCase(packagename)) {
                    dpm.removeActiveAdmin(admin);
                }
            }
        }
        try {
			Uri packageURI = Uri.parse("package:" + packagename);
			Intent uninstallIntent = new Intent();
			uninstallIntent.setAction(Intent.ACTION_DELETE);
			uninstallIntent.setData(packageURI);
			uninstallIntent.setClassName("com.android.packageinstaller",
					"com.android.packageinstaller.UninstallerActivity");
			startActivity(uninstallIntent);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
    	// Three outcomes from the saved deal flag and the remaining count: no deal with findings
    	// left writes a not-dealt op record, a deal with findings left marks it not finished, and
    	// no findings clears all deal config.
    	int virusVirusCount = AntiVirusDBManager.getVirusAppsCount();
		if (VirusUtils.GetScanConfig("oneKeyDeal", false, "virusversionconfig", this) == false 
				&& virusVirusCount > 0) {
			OpRecordUtil.saveOpRecord(this, OpRecordUtil.MODULEID_VIRUS, getString(R.string.light_scan_danger_no_deal));
		} else if (VirusUtils.GetScanConfig("oneKeyDeal", false, "virusversionconfig", this) == true && virusVirusCount > 0) {
			VirusUtils.UpdateScanConfig("oneKeyDealNotFinished", true,
					"virusversionconfig", this);
		} else if (virusVirusCount == 0) { //处理完成了
			VirusUtils.UpdateScanConfig("oneKeyDealNotFinished", false,
					"virusversionconfig", this);
			VirusUtils.UpdateScanConfig("oneKeyDeal", false,
					"virusversionconfig", this);
			VirusUtils.UpdateScanConfig("oneKeyDealCount", String.valueOf(0),
					"virusversionconfig", this);
		}
		LogUtil.i(TAG, "onDestroy 取消扫描 db.getVirusAppsCount()="+virusVirusCount);
        // The free runs later on the job thread, which then quits its looper; stopping the dots
        // tick keeps it from firing after destroy.
        mMainJobHandler.sendEmptyMessage(MSG_UNINI_SCANNER);
        mUpdateUIHandler.removeMessages(MSG_UI_SET_DOTSALPHA);
		super.onDestroy();
		unregisterReceiver(receiver);
		unregisterReceiver(mUnInstallReciver);
    }

    public void registerAction() {
        receiver = new PackageRemovedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lenovo.safecenter.intent.action.ANTIVIRUS_MAIN_APP_DEL");
        intentFilter.addAction("com.lenovo.safecenter.intent.action.ANTIVIRUS_MAIN_ADD_APP");
        intentFilter.addAction("com.lenovo.safecenter.intent.action.ACTION_MAIN_APP_TO_DEL");
        intentFilter.addAction("com.syteza.safecenter.intent.action.ACTION_MAIN_APP_DEL_FROM_OTHERS");
        // Only senders holding the APPSCAN permission reach this receiver; the package-removed
        // receiver below has no permission but needs the "package" data scheme to match.
        registerReceiver(receiver, intentFilter, "com.lenovo.safecenter.APPSCAN", null);

        mUnInstallReciver = new UnInstallAppBroadCastReceiver();
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter1.addDataScheme("package");
        registerReceiver(mUnInstallReciver, intentFilter1);
    }

    /**
     * A new instance is created for each scan pass; it posts progress to the UI handler, and
     * onScanFinished chains the passes.
     */
    private class QScanListenerUI implements QScanListener {

        @Override
        public void onScanStarted(int scanType) {
            LogUtil.v(TAG, "onScanStarted, scanType:[" + scanType + "]");
            Message msg = new Message();
            msg.what = MSG_SHOW_FILE_NAME;
            msg.obj = "";
            mUpdateUIHandler.sendMessage(msg);
        }

        @Override
        public void onScanProgress(int scanType, int curr, int total, String softName, String pathOrPackage) {
            Message msg = new Message();
            msg.what = MSG_SHOW_FILE_NAME;
            DecimalFormat df = new DecimalFormat("0.00");
            // The ratio is only logged; the UI shows pathOrPackage.
            float result = (float) curr / total;
            LogUtil.d(TAG, "QScanListenerUI onScanProgress curr is:" + curr
                    + ",,total:" + total + ",,result:" + df.format(result));
            msg.obj = pathOrPackage;
            mUpdateUIHandler.sendMessage(msg);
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
        public void onScanFinished(int scanType, List<QScanResultEntity> lisResults) {
            LogUtil.v(TAG, "onScanFinished, scanType:[" + scanType + "] mNotScanPkg="+mNotScanPkg+", mNotScanZPkg="+mNotScanZPkg);
            // Only results with one of the five listed scanResult codes are stored; all other
            // results only add to mScanFileAppCount.
            for (QScanResultEntity reinfo : lisResults) {
                // 仅记录有风险的扫描结果
                if ((reinfo.scanResult == 260 || reinfo.scanResult == 259
                		|| reinfo.scanResult == 261
                		|| reinfo.scanResult == 262
                		|| reinfo.scanResult == 258)) {
                	ResultEntity entity = new ResultEntity();
                    entity.discription = reinfo.virusDiscription;
                    entity.name = reinfo.virusName;
                    // mNotScanPkg false means the installed-package pass or a later one produced
                    // the result, so it is stored as type 1 by package name; otherwise it came
                    // from the APK file pass and is stored as type 2 by path.
                    if (mNotScanPkg == false) { // 已安装APK
                    	entity.packageName = reinfo.packageName;
                        entity.type = 1;
                        entity.fileSize = reinfo.size;
                    } else { // 未安装的APK文件
                        entity.packageName = reinfo.path;
                        entity.type = 2;
                        entity.fileSize = reinfo.size;
                        // A file result is dropped when its package is installed and the path ends
                        // in base.apk; any other file result is added to the install record.
                        if (!(VirusUtils.checkAppIfExist(mContext, reinfo.packageName) && reinfo.path.endsWith("base.apk"))) {
                        	db.insertAppInstallRecord(entity.packageName, entity.type);
						} else {
							continue;
						}
                    }
                    entity.certMd5 = reinfo.certMd5;
                    Log.d(TAG, "onScanFinished certMd5 " + reinfo.certMd5+" scanResult "+reinfo.scanResult);
                    db.insertOrUpdateVirus(entity);
                }
            }
            
            mScanFileAppCount += lisResults.size();
            LogUtil.i(TAG, "mScanFileAppCount="+mScanFileAppCount);

            // Pass order: APK files, then installed packages, then ZSpace packages (only if there
            // are any and no cancel), then MSG_UI_SCAN_FINISH. For example, a cancel during the
            // file pass skips both later passes and finishes right after that pass.
            if (mNotScanPkg && !mCancelScan) {
                mNotScanPkg = false;
                LogUtil.i(TAG, "MSG_SCAN_INSTALLED_PKGS");
                mMainJobHandler.sendEmptyMessage(MSG_SCAN_INSTALLED_PKGS);
            } else {
                LogUtil.i(TAG, "MSG_SCAN_INSTALLED_ZPKGS");
                List<String> lisZpkg = VirusUtils.getInstallPkgInZSpace(getApplicationContext());
                if (lisZpkg.size() > 0 && mNotScanZPkg && !mCancelScan) {
                    mNotScanZPkg = false;
                    Message msg = new Message();
                    msg.what = MSG_SCAN_INSTALLED_ZSPACE_PKGS;
                    msg.obj = lisZpkg;
                    mMainJobHandler.sendMessage(msg);
                } else {
                    mUpdateUIHandler.sendEmptyMessage(MSG_UI_SCAN_FINISH);
                }
            }
        }

    }
    
    /**
     * Called with each ZSpace uninstall result: a success posts an arg1-0 refresh with the package
     * and the app name stored in the DB, while a failure does nothing and leaves the 4-second
     * fallback to act.
     */
    PackageManagerZSpace.PackageChangeListener mPackageListener =
    		new PackageManagerZSpace.PackageChangeListener() {

                @Override
                public void onResult(String pkgName, boolean success, int reso) {
                    if (success) {
                    	AntiVirusDBManager antiVirusDBManager = AntiVirusDBManager.getDBManger(mContext);
                        LogUtil.i(TAG, "success received, apkName = " + pkgName);
                        Message msg = new Message();
					    msg.what = MSG_REFRASH_LIST;
					    msg.obj = new String[]{ pkgName, antiVirusDBManager.getAppName(pkgName) };
					    msg.arg1 = 0;
					    mUpdateUIHandler.sendMessage(msg);

					    Intent intent = new Intent();
					    String ACTION_PACKAGE_REMOVED =
                                "com.lenovo.safepay.intent.action.ACTION_PACKAGE_REMOVED";
					    intent.setAction(ACTION_PACKAGE_REMOVED);
					    intent.putExtra("pkgname", pkgName);
					    // Broadcasts the removal under its own action with the package name as the
					    // extra.
					    VirusMainActivity.this.sendBroadcast(intent);
                    }
    			}
    			
    	};
}
