/*
 * Runs an Android service that relays permission decisions, syncs permission policy files from a
 * cloud client, and answers permission-lookup queries through a binder stub. onStartCommand routes
 * each intent by its action. Dialog callbacks become mode notifications. Package-installer intents
 * either forward a one-time decision to the security service or apply a batch of op modes on a
 * worker thread. Any other intent records the force-update flag, the pmconfig.xml path, the AppOps
 * handle and the "version" preferences. The three update methods share the cloud client, the
 * connectFail/connectFailPM flags and versions stored in those preferences, so that setup path
 * must run before their callbacks fire. A downloaded payload is written atomically, and for the
 * main policy it only replaces the live file when its version check passes.
 */
package com.lenovo.xuipermissionmanager;

import android.app.AppOpsManager;
import android.app.IZuiSecurityService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.AtomicFile;
import android.util.Log;
import android.util.Xml;

import com.lenovo.permission.external.IZuiOpsManager;
import com.zenderen.utils.io.IOUtils;
import com.zenderen.utils.log.LogUtil;
import com.syteza.cloud.api.XUICloudApi;
import com.syteza.cloud.policy.PolicyCloudListener;
import com.syteza.cloud.policy.PolicyCloudManager;
import com.syteza.opendeviceidlibrary.OpenDeviceId;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Every bind receives the one mZuiStub instance. All other state is per instance, except the Wi-Fi
 * receiver, which is static so the static register and unregister helpers can reach it.
 */
public class PolicySyncService extends Service {
    private static final String TAG = "PolicySyncService";
    /**
     * Upper bound on syncPolicy passes. With WAIT_TIME at 3000 ms the loop sleeps at most about 10
     * × 3 s = 30 s before it gives up and resets.
     */
    static final int MAX_TRY_COUNT = 10;
    static final int WAIT_TIME = 3000;
    /**
     * Number of leading characters getPolicyVersion keeps from a dotted version, so "2.05" becomes
     * "2.0".
     */
    private static final int FRAGMENT_LENGTH = 3;

    HandlerThread syncThread;
    Handler syncHandler;
    private static final int MSG_START_SYNC = 0;
    private static final int MSG_CLEAN_TRYCOUNT = 1;
    private XUICloudApi mXUICloudApi = null;
    /**
     * Set false by the permission-policy and white-list callbacks on any response and true on
     * error. syncPolicy keeps looping while it is true.
     */
    boolean connectFail = true;
    /**
     * Plays the same role for the PM policy callback only, so a PM result never changes
     * connectFail.
     */
    boolean connectFailPM = true;
    /**
     * Passes made by the current syncPolicy run. It is reset to 0 when the loop ends so the next
     * call starts with a full budget.
     */
    int tryCount = 0;
    String policyFile = null;
    /**
     * Absolute path of pmconfig.xml in the app files directory. It stays null until
     * onStartCommand's setup path runs, and the PM helpers treat null as no file.
     */
    private String mPmlistConfigFilePath = null;
    /**
     * Taken from the "force_update" extra only when an intent matches neither handled action.
     * Early-returning intents and null intents leave the earlier value.
     */
    private boolean forceUpdate = false;
    private static final String PACKAGEINSTALLER_ACTION = "com.lenovo.xuipermissionmanager.action.packageinstaller";
    private static final String CALLBACK_ACTION = "com.lenovo.xuipermissionmanager.action.PermissionCallback";
    /**
     * Static so register and unregister can be called with any Context. A second registration is
     * skipped while a receiver is held.
     */
    public static WifiConnectChangedReceiver mWifiChangeReceiver;

    AppOpsManager mAppOps;

    SharedPreferences mPrefs;
    /**
     * Starts empty and is filled either by the OpenDeviceId callback or by the direct getOAID
     * fallback in getOaid.
     */
    String mOAID = "";
    /**
     * The File is created once and reused by later writePolicyFile calls, while a new AtomicFile
     * and stream are made for each write.
     */
    private File mCloudPolicyFile;
    private AtomicFile mFileWritter;
    private FileOutputStream stream;

    @Override
    public IBinder onBind(Intent intent) {
        return mZuiStub;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "in PolicySyncService::onCreate before call registerWifiChangeReveiver");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG, "onStartCommand " + intent);
        // A null intent skips all action checks and goes straight to the setup below.
        if (intent != null) {
            // Permission-dialog result: the request extras are unpacked and handed to
            // sendModeBroadcast. Missing ints default to -1 and a missing remember flag to false.
            if (CALLBACK_ACTION.equalsIgnoreCase(intent.getAction())) {
                int zuiOp = intent.getIntExtra("zui_request_code", -1);
                int zuiUid = intent.getIntExtra("zui_request_uid", -1);
                String zuiPkg = intent.getStringExtra("zui_request_pkg");
                int zuiMode = intent.getIntExtra("zui_request_mode", -1);
                boolean zuiRemenber = intent.getBooleanExtra("zui_request_remenber", false);
                sendModeBroadcast(zuiOp, zuiUid, zuiPkg, zuiMode, zuiRemenber);
                // Returns before the setup below, so forceUpdate, mPrefs and the config path are
                // left untouched for this action.
                return START_STICKY;
            }

            if (PACKAGEINSTALLER_ACTION.equalsIgnoreCase(intent.getAction())) {

                // Chooses between forwarding one request to the remote security service and
                // applying a batch of op modes locally.
                boolean installOnceBehavior = intent.getBooleanExtra("installOnceBehavior", false);
                if (installOnceBehavior) {

                    int op = intent.getIntExtra("zui_request_code", -1);
                    int uid = intent.getIntExtra("zui_request_uid", -1);
                    String pkg = intent.getStringExtra("zui_request_pkg");
                    int mode = intent.getIntExtra("zui_request_mode", -1);
                    boolean remenber = intent.getBooleanExtra("zui_request_remenber", false);
                    // If the remote service is unavailable, the decision is only logged and never
                    // retried.
                    IZuiSecurityService service = ZuiOpsServiceHelper.getInstance(this).getService();

                    if (null != service) {
                        try {
                            service.notifyAppOpsOperation(op, uid, pkg, mode, remenber);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            LogUtil.w(TAG, "packageinstaller allow " + pkg + " once install failed, " + e.toString());
                        }
                    } else {
                        LogUtil.w(TAG, "packageinstaller allow " + pkg + " once install failed, IZuiSecurityService is null");
                    }
                } else {

                    // Batch form: opSwitch[i] receives mode[i] for this uid and package. The uid
                    // defaults to 0 when absent.
                    int[] opSwitch = intent.getIntArrayExtra("opSwitch");
                    int[] mode = intent.getIntArrayExtra("mode");
                    int uid = intent.getIntExtra("uid", 0);
                    final String packageName = intent.getStringExtra("packagename");
                    final boolean allowFineLocation = intent.getBooleanExtra("allowFineLocation", false);

                    // CTS packages get no modes applied by this batch path.
                    if (ZuiOpsWrapper.getInstance(getApplicationContext()).isCtsApp(packageName)) {
                        LogUtil.d(TAG, "Skip permission init for CTS package: " + packageName);
                        return START_STICKY;
                    }

                    LogUtil.d(TAG, "uid:" + uid + " packageName:" + packageName + " allowFineLocation:" + allowFineLocation);
                    LogUtil.d(TAG, "opSwitch:" + Arrays.toString(opSwitch) + " mode:" + Arrays.toString(mode));

                    // Both arrays are walked in lockstep, so both must be present and of equal
                    // length; otherwise nothing is applied.
                    if (null != opSwitch && null != mode && opSwitch.length == mode.length) {
                        final int[] opSwitchConst = opSwitch;
                        final int[] modeConst = mode;
                        final int uidConst = uid;

                        // The per-op writes run on a separate thread. The service returns at once
                        // and does not wait for them.
                        new Thread() {
                            public void run() {
                                super.run();

                                AppInfoData.needFresh = true;
                                for (int i = 0; i < opSwitchConst.length; i++) {
                                    AppInfoData.getInstance(getApplicationContext()).setModeByPakcage(packageName, uidConst, opSwitchConst[i], modeConst[i]);
                                    // Op switch 1 also records fine-location status with the same
                                    // mode and the allowFineLocation extra. For example, opSwitch
                                    // {0,1} with mode {m0,m1} calls setFineLocationStatus once,
                                    // for index 1 with m1.
                                    if (opSwitchConst[i] == 1) {
                                        AppInfoData.getInstance(getApplicationContext()).setFineLocationStatus(packageName, opSwitchConst[i], modeConst[i], allowFineLocation);
                                    }
                                }
                            }
                        }.start();
                    }
                }
                return START_STICKY;
            }

            // Reached only for intents that carry neither handled action.
            forceUpdate = intent.getBooleanExtra("force_update", false);
        }

        // Recomputed on every such start. Without an application context the earlier value,
        // possibly null, is kept.
        if (getApplicationContext() != null) {
            mPmlistConfigFilePath = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "pmconfig.xml";
        }

        LogUtil.d(TAG, "PolicySyncService started! force update:" + forceUpdate);

        mAppOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);

        // The "version" preferences hold version_key, white_version_key and pm_version_key. The
        // update callbacks and write helpers edit mPrefs directly, so they rely on this line
        // having run.
        mPrefs = this.getSharedPreferences("version",MODE_PRIVATE);
        // Unlike the two early returns, this path asks not to be restarted if the process is
        // killed.
        return START_NOT_STICKY;
    }

    /**
     * Registers one receiver for Wi-Fi state, connectivity and signal-strength changes. Calls made
     * while a receiver is already held do nothing.
     */
    public static void registerWifiChangeReveiver(Context context) {
        if (mWifiChangeReceiver == null) {
            mWifiChangeReceiver = new WifiConnectChangedReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            context.registerReceiver(mWifiChangeReceiver, filter);
        }
    }

    /**
     * Clears the static field after unregistering so a later register call creates a fresh
     * receiver. With no receiver held, the call does nothing.
     */
    public static void unRegisterWifiChangeReveiver(Context context) {
        if (mWifiChangeReceiver != null) {
            context.unregisterReceiver(mWifiChangeReceiver);
            mWifiChangeReceiver = null;
        }
    }

    /**
     * Loops while connectFail stays true, up to MAX_TRY_COUNT passes, sleeping WAIT_TIME after
     * each pass. Anything that sets connectFail to false ends the loop at its next check.
     */
    private void syncPolicy() {
        LogUtil.i(TAG, "syncPolicy tryCount:" + tryCount + " connectFail:" + connectFail + " connectFailPM:" + connectFailPM);
        while (tryCount < MAX_TRY_COUNT && connectFail) {
            LogUtil.d(TAG, "try time " + tryCount);

            Utils.getCtaEnable();
            tryCount++;
            // Read again because the flag can change between the loop test and this point. If it
            // is already false, the loop logs success and stops without sleeping.
            if (connectFail) {
                try {
                    Thread.sleep(WAIT_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                LogUtil.d(TAG, "download data successful");
                break;
            }
        }
        // All three fields are reset on every exit, so the next run starts with a full budget and
        // assumes failure.
        tryCount = 0;
        connectFail = true;
        connectFailPM = true;
        return;
    }

    /**
     * Requests "apps_permissions_list_forq" with the stored version_key. It sends 0 when the live
     * policy file is missing or mPrefs is null, so a stored version is never reported for a file
     * that is gone.
     */
    private void updatePermissionPolicy() {
        LogUtil.d(TAG, "updatePermissionPolicy ......");
        // Created lazily and kept in the field, so all three update methods share one cloud
        // client.
        if(mXUICloudApi == null) {
            mXUICloudApi = XUICloudApi.getInstance(getApplicationContext(), "");
        }
        if(mXUICloudApi != null) {
            long version = 0;
            if (mPrefs != null) {
                if(isPolicyFileExist()) {
                    version = mPrefs.getLong("version_key", 0);
                    LogUtil.d(TAG, "version from SharedPreference:" + version);
                }
            }
            LogUtil.d(TAG, "current version:" + version);
            mXUICloudApi.getPolicyCloudManager(PolicySyncService.this);
            PolicyCloudManager cloudManager = mXUICloudApi.getPolicyCloudManager(PolicySyncService.this);
            // The manager is initialised with the OAID from getOaid before the update request; the
            // other two update methods skip this step.
            cloudManager.init(getOaid(PolicySyncService.this));
            cloudManager.updatePolicy("apps_permissions_list_forq","",version, new PolicyCloudListener() {
                @Override
                public void onResponse(int refreshMode, long ver, String msg) {
                    connectFail = false;
                    if(refreshMode == 0) {
                        LogUtil.d(TAG, "NO UPDATE for PermissionPolicy ver = " + ver);
                    } else {
                        SharedPreferences.Editor editor = mPrefs.edit();
                        LogUtil.d(TAG, "version from service:" + ver);
                        editor.putLong("version_key", ver);
                        editor.commit();
                        writePolicyFile(msg);
                    }
                }

                @Override
                public void onError(final int errCode, final String errMsg) {
                    // Marks failure so syncPolicy keeps retrying.
                    connectFail = true;
                    LogUtil.e(TAG, "sync error err:" + errCode + " msg:" + errMsg);
                }

            });
        }
    }

    /**
     * Starts the OpenDeviceId connection and, if the callback has not filled mOAID yet, reads the
     * ID directly. It returns whatever mOAID holds at that moment; a later callback still
     * overwrites the field.
     */
    private String getOaid(Context context) {
        OpenDeviceId openDeviceId = new OpenDeviceId();
        openDeviceId.init(context, new OpenDeviceId.CallBack<String>() {
            public void serviceConnected(String name, OpenDeviceId ids) {
                mOAID = ids.getOAID();
                LogUtil.e(TAG, "mOaid : " + mOAID);
            }
        });
        if (TextUtils.isEmpty(mOAID)) {
            mOAID = openDeviceId.getOAID();
        }
        LogUtil.e(TAG, "OpenDeviceId OAID : " + mOAID);
        return mOAID;
    }

    /**
     * Same flow as updatePermissionPolicy, but for "perm_white_list" with white_version_key and
     * without the init step. It shares connectFail, so either list's latest result steers
     * syncPolicy.
     */
    private void updatePermissionWhiteList() {
        LogUtil.d(TAG, "updatePermissionWhiteList ......");
        if(mXUICloudApi == null) {
            mXUICloudApi = XUICloudApi.getInstance(getApplicationContext(), "");
        }
        if(mXUICloudApi != null) {
            long version = 0;
            if (mPrefs != null) {
                if(isPermWhiteListExist()) {
                    version = mPrefs.getLong("white_version_key", 0);
                    LogUtil.i(TAG, "version from SharedPreference:" + version);
                }
            }
            LogUtil.i(TAG, "current version:" + version);
            mXUICloudApi.getPolicyCloudManager(PolicySyncService.this).updatePolicy("perm_white_list", "", version, new PolicyCloudListener() {
                @Override
                public void onResponse(int refreshMode, long ver, String msg) {
                    connectFail = false;

                    if(refreshMode == 0) {
                        LogUtil.i(TAG, "NO UPDATE for PermissionWhiteList ver = " + ver);
                    } else {
                        SharedPreferences.Editor editor = mPrefs.edit();
                        LogUtil.w(TAG, "version from service:" + ver);
                        editor.putLong("white_version_key", ver);
                        editor.commit();
                        writePermWhiteListFile(msg);
                    }
                }

                @Override
                public void onError(final int errCode, final String errMsg) {
                    connectFail = true;
                    LogUtil.e(TAG, "sync error err:" + errCode + " msg:" + errMsg);
                }

            });
        }
    }

    /**
     * Same flow for "PM_AppPolicy" with pm_version_key, but it reports through connectFailPM and
     * writes pmconfig.xml. If the path is not set yet, the existence check fails and version 0 is
     * sent.
     */
    private void updatePMPolicy() {
        LogUtil.d(TAG, "updatePMPolicy ......");
        if(mXUICloudApi == null) {
            mXUICloudApi = XUICloudApi.getInstance(getApplicationContext(), "");
        }
        if(mXUICloudApi != null) {
            long version = 0;
            if (mPrefs != null) {
                if(isPMPolicyFileExist()) {
                    version = mPrefs.getLong("pm_version_key", 0);
                    LogUtil.i(TAG, "pm version from SharedPreference:" + version);
                }
            }
            LogUtil.i(TAG, "current pm version:" + version);
            mXUICloudApi.getPolicyCloudManager(PolicySyncService.this).updatePolicy("PM_AppPolicy", "", version, new PolicyCloudListener() {
                @Override
                public void onResponse(int refreshMode, long ver, String msg) {
                    LogUtil.d(TAG, "response " + msg);
                    connectFailPM = false;

                    if(refreshMode == 0) {
                        LogUtil.i(TAG, "NO UPDATE for PMPolicy ver = " + ver);
                    } else {
                        SharedPreferences.Editor editor = mPrefs.edit();
                        LogUtil.i(TAG, "pm version from service:" + ver);
                        editor.putLong("pm_version_key", ver);
                        editor.commit();
                        writePMPolicyFile(msg);
                    }
                }

                @Override
                public void onError(final int errCode, final String errMsg) {
                    connectFailPM = true;

                    Log.e(TAG, "pm sync error err:" + errCode + " msg:" + errMsg);
                }

            });
        }
    }

    /**
     * Writes the payload to apps_permissions_list.xml in the policy directory, then lets
     * policyUpdate decide whether it replaces the live file. The logged path is the live file, not
     * the one written here.
     */
    private void writePolicyFile(final String s) {
        LogUtil.d(TAG, "try write file to :" + ZuiOpsWrapper.getPolicyFile());
        if (s == null) {
            return;
        }
        try {
            final String policyPath = ZuiOpsWrapper.getPolicyDir() + "apps_permissions_list.xml";
            if (mCloudPolicyFile == null) {
                mCloudPolicyFile = new File(policyPath);
            }

            // AtomicFile writes to a side file and replaces the target only on finishWrite. On a
            // write error, failWrite discards the partial data and the exception is rethrown to
            // the outer handler.
            mFileWritter = new AtomicFile(mCloudPolicyFile);
            stream = mFileWritter.startWrite();

            // getBytes uses the platform default charset.
            byte[] dataPolicy = s.getBytes();
            try {
                stream.write(dataPolicy, 0, dataPolicy.length);
            } catch (IOException e) {
                mFileWritter.failWrite(stream);
                throw e;
            }
            mFileWritter.finishWrite(stream);
            policyUpdate();
        } catch (Exception e) {
            LogUtil.w(TAG, "writePolicyFile Exception " + e);
            // Removing the stored version makes the next request send 0 instead of a version whose
            // file was never written.
            mPrefs.edit().remove("version_key").commit();
            return;
        }
        LogUtil.d(TAG, "file write completed");

    }

    /**
     * Moves the downloaded file over the live policy file only when allowed. If a live file
     * exists, both versions must match after trimming. If not, the move happens when no system
     * policy file exists, when the download matches the system version, or when the system version
     * is "1". For example, local "2.01" and cloud "2.05" both trim to "2.0", so the file is
     * replaced.
     */
    private void policyUpdate() {
        try {
            String cloudPolicyPath = ZuiOpsWrapper.getPolicyDir() + "apps_permissions_list.xml";
            String localPolicyPath = ZuiOpsWrapper.getPolicyFile();
            File cloudPolicyFile = new File(cloudPolicyPath);
            File localPolicyFile = new File(localPolicyPath);

            String rawNewPolicyVersion = readPolicyVersion(cloudPolicyFile);
            String newPolicyVersion = getPolicyVersion(rawNewPolicyVersion);
            LogUtil.w(TAG, " policyUpdate , newPolicyVersion : " + rawNewPolicyVersion);
            if (localPolicyFile.exists()) {
                String localPolicy = readPolicyVersion(localPolicyFile);
                Log.w(TAG, " policyUpdate , localPolicyVersion : " + localPolicy);
                if (newPolicyVersion != null && newPolicyVersion.equals(getPolicyVersion(localPolicy))) {
                    LogUtil.w(TAG, " policyUpdate , policy version equal");
                    localPolicyFile.delete();
                    cloudPolicyFile.renameTo(localPolicyFile);
                }
            } else {
                LogUtil.w(TAG, " policyUpdate , localPolicyFile is not exist");
                File systemPolicy = new File("/system/etc/zui/zui_appops_policy.xml");
                if (systemPolicy.exists()) {
                    String systemPolicyVer = readPolicyVersion(systemPolicy);
                    LogUtil.w(TAG, " policyUpdate , etcPolicyVersion : " + systemPolicyVer);
                    systemPolicyVer = getPolicyVersion(systemPolicyVer);
                    if ((newPolicyVersion != null && newPolicyVersion.equals(systemPolicyVer)) || (systemPolicyVer != null && systemPolicyVer.equals("1"))) {
                        cloudPolicyFile.renameTo(localPolicyFile);
                    }
                } else {
                    cloudPolicyFile.renameTo(localPolicyFile);
                }
            }
            // Applied to the live path even when no rename took place.
            Utils.updateFilePermission(localPolicyFile.getAbsolutePath(), 420);
        } catch (Exception e) {
            // Any failure is only printed; the downloaded file and the stored version stay as they
            // are.
            e.printStackTrace();
        }
    }

    /**
     * Keeps the first FRAGMENT_LENGTH characters of a dotted version, so "1.23" becomes "1.2" and
     * versions that differ only after that compare equal. Null or undotted values pass through
     * unchanged.
     */
    private String getPolicyVersion(String newPolicyVersion) {
        if (newPolicyVersion != null && newPolicyVersion.contains(".")) {
            newPolicyVersion = newPolicyVersion.substring(0, FRAGMENT_LENGTH);
        }

        LogUtil.w(TAG, " getPolicyVersion , ver : " + newPolicyVersion);
        return newPolicyVersion;
    }

    /**
     * Returns the version attribute of the last appops-policy element seen, or null if the file
     * cannot be opened or has no such element. A parse error stops the scan and keeps whatever was
     * found before it.
     */
    private String readPolicyVersion(File file) {
        FileInputStream inputStream;
        String version = null;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }

        try {
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, StandardCharsets.UTF_8.name());

            // nextElement leaves the parser on a start tag or at document end, so getName is only
            // checked on element starts.
            nextElement(parser);
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if ("appops-policy".equals(parser.getName())) {
                    version = parser.getAttributeValue(null, "version");
                    LogUtil.w(TAG, " readPolicy , version : " + version);
                }
                nextElement(parser);
            }
        } catch (XmlPullParserException | IOException e) {
            // Ignore
        } finally {
            // Closed in finally so a parse error does not leave the stream open.
            IOUtils.closeQuietly(inputStream);
        }
        return version;
    }


    /**
     * Skips text, end tags and other events until the next start tag or the end of the document.
     */
    private static void nextElement(final XmlPullParser parser) throws XmlPullParserException, IOException {
        int type;
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            // Ignore
        }
    }

    /**
     * Atomically replaces the white-list file. It uses locals, so the fields reused by
     * writePolicyFile are not touched. On an I/O failure it drops white_version_key so the next
     * request sends 0.
     */
    private void writePermWhiteListFile(final String s) {
        LogUtil.i(TAG, "try write perm white file to :" + ZuiOpsWrapper.getPermWhiteList());
        if (s == null || ZuiOpsWrapper.getPermWhiteList() == null) {
            return;
        }
        FileOutputStream stream;
        File localConfig;
        AtomicFile mFileWritter;
        try {
            localConfig = new File(ZuiOpsWrapper.getPermWhiteList());
            mFileWritter = new AtomicFile(localConfig);
            stream = mFileWritter.startWrite();
            byte[] dataPolicy = s.getBytes();
            try {
                stream.write(dataPolicy, 0, dataPolicy.length);
            } catch (IOException e) {
                mFileWritter.failWrite(stream);
                throw e;
            }
            mFileWritter.finishWrite(stream);
        } catch (IOException e1) {
            e1.printStackTrace();
            mPrefs.edit().remove("white_version_key").commit();
            return;
        }
        LogUtil.i(TAG, "file write completed");
    }

    /**
     * Atomically replaces pmconfig.xml, using locals like the white-list writer. An I/O failure
     * drops pm_version_key, and a null path or payload writes nothing.
     */
    private void writePMPolicyFile(final String s) {
        LogUtil.i(TAG, "try write file to :" + mPmlistConfigFilePath);
        if (s == null || mPmlistConfigFilePath == null) {
            return;
        }
        FileOutputStream stream;
        File localConfig;
        AtomicFile mFileWritter;
        try {
            localConfig = new File(mPmlistConfigFilePath);
            mFileWritter = new AtomicFile(localConfig);
            stream = mFileWritter.startWrite();
            byte[] dataPolicy = s.getBytes();
            try {
                stream.write(dataPolicy, 0, dataPolicy.length);
            } catch (IOException e) {
                mFileWritter.failWrite(stream);
                throw e;
            }
            mFileWritter.finishWrite(stream);
        } catch (IOException e1) {
            e1.printStackTrace();
            mPrefs.edit().remove("pm_version_key").commit();
            return;
        }
        LogUtil.i(TAG, "file write completed");
    }


    /**
     * Checks the live policy path, not the downloaded copy, so version_key is sent only while a
     * live file exists.
     */
    private boolean isPolicyFileExist() {
        File file = new File(ZuiOpsWrapper.getPolicyFile());
        return file.exists();
    }

    private boolean isPermWhiteListExist() {
        File file = new File(ZuiOpsWrapper.getPermWhiteList());
        return file.exists();
    }

    /**
     * A null path counts as a missing file.
     */
    private boolean isPMPolicyFileExist() {
        if(mPmlistConfigFilePath != null) {
            File file = new File(mPmlistConfigFilePath);
            return file.exists();
        }
        return false;
    }

    /**
     * For OP_SEND_MMS the decision goes only to ZuiNetRuleManager. Every other op starts the
     * in-package service with service_id 6 and the request extras, then completes the pending
     * request. Any exception is logged, so a failed startService also skips completeRequest.
     */
    private void sendModeBroadcast(int op, int uid, String pkg, int mode, boolean remenber) {
        try {

            if (op == ZuiOpsWrapper.OP_SEND_MMS) {
                ZuiNetRuleManager.getInstance(this).onNotifyOperation(uid, pkg, mode, remenber);
                // Only the log depends on this check; the return below happens either way.
                if (Utils.getCtaEnable()) {
                    LogUtil.w(TAG, "sendModeBroadcast ignore update mode " + mode + ", code " + op + "," + pkg);
                }

                return;
            }

            Intent intent = new Intent();
            intent.setPackage(this.getPackageName());
            intent.setAction("com.lenovo.safecenter.intent.action.START_SERVICE");
            intent.putExtra("service_id", 6);
            intent.putExtra("zui_request_code", op);
            intent.putExtra("zui_request_uid", uid);
            intent.putExtra("zui_request_pkg", pkg);
            intent.putExtra("zui_request_mode", mode);
            intent.putExtra("zui_request_remenber", remenber);
            this.startService(intent);

            ZuiOpsServiceHelper.getInstance(this).completeRequest(uid, pkg, op, mode, remenber);

            LogUtil.w(TAG, "sendModeBroadcast mode " + mode + ", code " + op + "," + pkg);
        } catch (Exception e) {
            LogUtil.e(TAG, "sendModeBroadcast Exception " + e);
        }
    }

    /**
     * Binder methods answer with null, false or MODE_ALLOWED when init fails or a lookup throws,
     * so callers get a fallback value rather than an exception.
     */
    private IZuiOpsManager.Stub mZuiStub = new IZuiOpsManager.Stub() {
        private Utils mUtils = null;
        private Resources mResources = null;

        // Synchronized because binder calls can arrive on several threads. Utils and Resources are
        // created at most once; if either throws, it returns false and a later call tries again.
        private synchronized boolean init() {
            try {
                if (null == mUtils) {
                    mUtils = new Utils(getApplicationContext());
                }

                if (null == mResources) {
                    mResources = getApplicationContext().getResources();
                }

                return true;
            } catch (Exception e) {
                Log.w(TAG, "IZuiOpsManager.Stub Excpetion " + e);
                return false;
            }
        }

        @Override
        public String[] getCategoryText() throws RemoteException {
            if (!init()) {
                return null;
            }
            return mResources.getStringArray(R.array.perms_category);
        }

        @Override
        public String[] getModeText() throws RemoteException {
            if (!init()) {
                return null;
            }
            return mResources.getStringArray(R.array.perms_mode);
        }

        @Override
        public String opToPermsName(int op) throws RemoteException {
            // Negative ops are rejected before any lookup.
            if (!init() || (op < 0)) {
                return null;
            }
            try {
                return mUtils.opToPermsName(op);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public String opToPermission(int op) throws RemoteException {
            if (!init() || (op < 0)) {
                return null;
            }
            try {
                return Utils.opToPermission(op);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public boolean isInCategory(int index, String pkg) throws RemoteException {
            if (!init()) {
                return false;
            }
            try {
                return mUtils.isInCategory(index, pkg);
            } catch (Exception e) {
            }
            return false;
        }

        @Override
        public String opToPermsKey(int op) throws RemoteException {
            if (!init() || (op < 0)) {
                return null;
            }
            try {
                return Utils.opToPermsKey(op);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public int[] getOpTemplate() throws RemoteException {
            if (!init()) {
                return null;
            }
            return Utils.getOpTemplate();
        }

        @Override
        public int[] permsKeyToOpCodes(String key) throws RemoteException {
            if (!init()) {
                return null;
            }
            try {
                // The boxed list is unboxed into an int array for the binder return type.
                List<Integer> list = mUtils.permsKeyToOpCodes(key);
                int[] array = new int[list.size()];
                for (int index = 0; index < list.size(); index++) {
                    array[index] = list.get(index);
                }
                return array;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public int[] permissionToOpCodes(String permission) throws RemoteException {
            if (!init()) {
                return null;
            }
            try {
                List<Integer> list = mUtils.permissionToOpCodes(permission);
                int[] array = new int[list.size()];
                for (int index = 0; index < list.size(); index++) {
                    array[index] = list.get(index);
                }
                return array;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public String[] getPermsKeyOrdered() throws RemoteException {
            if (!init()) {
                return null;
            }
            try {
                List<String> list = Utils.getPermsKeyOrdered();
                String[] array = new String[list.size()];
                for (int index = 0; index < list.size(); index++) {
                    array[index] = list.get(index);
                }
                return array;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public boolean hasConsernPermission(String permission) throws RemoteException {
            if (!init()) {
                return false;
            }
            try {
                // Reports true whenever the lookup returns a list, even an empty one; a throw
                // gives false.
                return (null != mUtils.permissionToOpCodes(permission));
            } catch (Exception e) {
            }
            return false;
        }

        @Override
        public int getDefaultMode(int op, int uid, String pkg) throws RemoteException {
            if (!init()) {
                return AppOpsManager.MODE_ALLOWED;
            }
            try {
                // Passes the platform default mode for this op, along with uid and package.
                return ZuiOpsWrapper.getInstance(PolicySyncService.this).getDefaultMode(op, AppOpsManager.opToDefaultMode(op), uid, pkg);
            } catch (Exception e) {
            }
            return AppOpsManager.MODE_ALLOWED;
        }

        @Override
        public int getDefaultState(int op, int uid, String pkg) throws RemoteException {
            if (!init()) {
                return AppOpsManager.MODE_ALLOWED;
            }
            try {
                // Unlike getDefaultMode, the value passed here is always MODE_ALLOWED, and the uid
                // is not forwarded.
                return ZuiOpsWrapper.getInstance(PolicySyncService.this).getDefaultState(op, AppOpsManager.MODE_ALLOWED, pkg);
            } catch (Exception e) {
            }
            return AppOpsManager.MODE_ALLOWED;
        }

        @Override
        public String getNote(int op, String pkg) throws RemoteException {
            if (!init()) {
                return null;
            }
            try {
                return ZuiOpsWrapper.getInstance(PolicySyncService.this).getNote(op, pkg);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        public void setAppOpsSync(int op, int uid, String pkg, boolean state) throws RemoteException {
            LogUtil.d(TAG, "setAppOpsSync sync " + state + ", code " + op + "," + pkg);
            if (!init()) {
                return;
            }
            try {
                // The op is mapped to its switch op first, so ops that share a switch update the
                // same setting.
                int switchOp = AppOpsManager.opToSwitch(op);
                ZuiOpsServiceHelper.getInstance(PolicySyncService.this).setAppOpsSync(switchOp, uid, pkg, state);
            } catch (Exception e) {
            }
            // This log runs whatever the outcome, including after a swallowed exception.
            LogUtil.d(TAG, "setAppOpsSync sync succ " + state + ", code " + op + "," + pkg);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the shared static receiver using this service as the context.
        unRegisterWifiChangeReveiver(this);
    }
}
