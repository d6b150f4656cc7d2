/*
 * Keeps power-policy and whitelist data in step between bundled asset files, persisted settings
 * and a cloud policy service. The constructor and checkPolicySync load the asset policy into
 * mLocalPolicy and take the stored cloud copy, with the asset text as the fallback, into
 * mCloudPolicy. syncFromCloud asks the cloud manager for one keyed item; its callback stamps the
 * sync time and, for each recognised key, saves the new version and then stores the text in
 * settings, rebuilds the whitelist table, or writes a config file under the app files directory.
 * Engine message codes 2 and 7 run checkPolicySync, and code 5 refreshes battery data when an
 * added package has no cached database entries.
 */
package com.lenovo.policycenter.service.component;

import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.text.TextUtils;
import android.util.AtomicFile;

import com.lenovo.policycenter.db.PgAvatarEntity;
import com.lenovo.policycenter.db.PolicyDb;
import com.lenovo.policycenter.db.WhiteListTable;
import com.lenovo.policycenter.policy.PolicyParser;
import com.lenovo.policycenter.profile.battery.BatteryStatusMonitor;
import com.lenovo.policycenter.service.ComponentEngine;
import com.lenovo.policycenter.utils.PolicyLog;
import com.lenovo.policycenter.utils.PolicySettings;
import com.lenovo.policycenter.utils.XmlTool;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.CommonUtils;
import com.zenderen.utils.services.NetworkUtils;
import com.zenderen.utils.storage.PathUtils;
import com.syteza.cloud.api.XUICloudApi;
import com.syteza.cloud.policy.PolicyCloudListener;
import com.syteza.cloud.policy.PolicyCloudManager;
import com.syteza.opendeviceidlibrary.OpenDeviceId;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class PolicySyncCmp  extends EntityComponent implements MsgComponent {
    private static final String TAG = "PolicySyncCmp";

    /**
     * Starting value of mCloudVersion, and the value dataRevert resets it to.
     */
    public static final String INIT_POLICY_VERSION = "0.1";
    /**
     * Asset names read through getFromAssets: the policy asset seeds mLocalPolicy, and the
     * whitelist asset is parsed once by initWhiteList.
     */
    private static String LOCAL_POLICY_FILE = "policy-10";
    private static String LOCAL_WHITELIST_FILE = "whitelist-10";

    /**
     * Settings keys: the data key holds the last cloud policy text, the version keys hold the last
     * accepted version of each cloud item, and the time key records when the last cloud reply or
     * error arrived.
     */
    private static String POLICY_SYNC_KEY_DATA = "policy_sync_cmp_data";
    private static String POLICY_SYNC_KEY_VERSION = "policy_sync_cmp_version";
    private static String POLICY_SYNC_KEY_TIME = "policy_sync_cmp_time";
    /**
     * Boolean set after the asset whitelist has been parsed, so initWhiteList parses it only once
     * per settings store.
     */
    private static String POLICY_SYNC_KEY_INIT_WHITELIST = "policy_sync_cmp_init_whitelist";

    private static String POLICY_SYNC_KEY_STANDBY = "policy_sync_cmp_standby";
    /**
     * Settings key for the main UI config version; its text is the same as the cloud item key
     * handled in onResponse.
     */
    private static String POLICY_SYNC_KEY_MAINUI = "safecenter_mainui";
    private static String POLICY_SYNC_KEY_NIGHTDOZE = "policy_sync_cmp_nightdoze";

    private static String POLICY_SYNC_KEY_MAINUI_MESSAGE = "safecenter_mainui_message";
    private static String POLICY_SYNC_KEY_VERSION_STANDBY = "policy_sync_cmp_version_standby";

    private static final String POLICY_SYNC_KEY_ZUI_THERMAL_LIMIT_VERSION = "policy_sync_cmp_zui_thermal_limit";
    private static final String POLICY_SYNC_KEY_BSP_THERMAL_ENGINE_VERSION = "policy_sync_cmp_bsp_thermal_engine";

    /**
     * Asset policy text, or an empty string if the asset could not be read; null until a read has
     * run.
     */
    private String mLocalPolicy = null;
    /**
     * Latest cloud policy text, or the stored or asset fallback when no cloud reply has arrived in
     * this process.
     */
    private String mCloudPolicy = null;
    /**
     * Time in milliseconds of the previous updateData call; 0 before the first call, so the first
     * gap is measured from the epoch.
     */
    private long categoryBeginTime = 0;

    /**
     * OAID cached by getOaid, and possibly set later by the device-id callback.
     */
    String mOAID = "";

    /**
     * Eight hours in milliseconds: 8 × 3600 × 1000 = 28,800,000.
     */
    private static final long POLICY_SYNC_TIME_DELTA = (8 * 3600 * 1000);

    /**
     * Static, so one value is shared by every instance; in the shown code only dataRevert assigns
     * it after initialisation.
     */
    private static String mCloudVersion = INIT_POLICY_VERSION;

    public PolicySyncCmp(Context cxt, ComponentEngine engine) {
        super(cxt, engine);
        // The reads run on a background thread so the constructor returns at once; until it
        // finishes, getLocalPolicy and getCloudPolicy may return null, and an exception leaves the
        // fields as they were.
        new Thread(){
            @Override
            public void run(){
                try{
                    readLocalPolicy();
                    // A stored cloud policy takes precedence; the asset text is used only as the
                    // default when nothing has been stored under the data key.
                    mCloudPolicy = PolicySettings.inst().getString(mContext, POLICY_SYNC_KEY_DATA, mLocalPolicy);
                    LogUtil.d(TAG, "readPolicy cloud " + mCloudPolicy);
                } catch (Exception e) {
                }
            }
        }.start();
    }

    public void initWhiteList(){
        LogUtil.d(TAG, "initWhiteList");

        boolean isInited = PolicySettings.inst().getBoolean(mContext, POLICY_SYNC_KEY_INIT_WHITELIST, false);
        if(!isInited) {
            LogUtil.d(TAG, "whitelist local init ");
            PolicyParser parser = new PolicyParser(mContext);
            // If the asset cannot be read, getFromAssets returns an empty string, so the parser
            // gets an empty stream and the flag below is still set.
            String stringLocal = getFromAssets(mContext, LOCAL_WHITELIST_FILE);
            parser.parseWhiteList(new ByteArrayInputStream(stringLocal.getBytes()));
            PolicySettings.inst().putBoolean(mContext, POLICY_SYNC_KEY_INIT_WHITELIST, true);
        }
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        // Codes 2 and 7 both lead to checkPolicySync; code 5 expects a package name in msg.obj and
        // does nothing when obj is null.
        if (msg.what == 2 || msg.what == 7) {
            powerConnect(msg.arg2);
        }
        if (msg.what == 5) {
            if (msg.obj != null) {
                onPackageAdded(msg.obj.toString());
            }
        }
    }

    /**
     * Re-reads the asset policy and fills mCloudPolicy if it is empty, through checkPolicySync.
     */
    public void powerConnect(int arg){
        checkPolicySync();
    }

    public void onPackageAdded(String pkgname){
        ArrayList<PgAvatarEntity> list = PolicyDb
                .getInstance(this.mContext).getCache(pkgname);

        // When the database holds no cached entries for the package, battery data is refreshed and
        // a log is created via XmlTool.
        if(list == null || list.isEmpty()){
            bigdataUpdate();
            XmlTool.createLog(mContext);
        }

    }

    public String getCloudPolicy(){
        return mCloudPolicy;
    }

    public String getLocalPolicy(){
        return mLocalPolicy;
    }

    /**
     * Returns the last whitelist text saved by syncFromCloud, or an empty string if none has been
     * saved.
     */
    public String getStandByWhiteList(){
        return PolicySettings.inst().getString(mContext, POLICY_SYNC_KEY_STANDBY, "");
    }

    /**
     * Requests one cloud item named by key, passing subId and subVersion through to updatePolicy.
     * The method returns without a request, and without stamping the sync time, when background
     * data is off, no network is available, or CommonUtils.getCtaEnable() is true. The result
     * arrives asynchronously in the listener.
     */
    public void syncFromCloud(final String key, final String subId, final long subVersion) {
        LogUtil.d(TAG, "syncFromCloud " + key);
        if (!NetworkUtils.backgroundDataEnabled(mContext)) {
            LogUtil.e(TAG, "Quit for sync from cloud server for disable!");
            return;
        }

        boolean isAvailable = NetworkUtils.isNetworkAvailable(mContext);
        if (!isAvailable) {
            LogUtil.e(TAG, "Quit for sync from cloud server for no connection!");
            return;
        }

        if (CommonUtils.getCtaEnable()) {
            // Do not sync from cloud when CTA feature is enabled
            return;
        }

        // getInstance may return null, and in that case no request is made.
        XUICloudApi syncapi = XUICloudApi.getInstance(mContext, "");
        if(syncapi != null){
            LogUtil.d(TAG, "syncFromCloud updatePolicy by version " + subVersion);
            PolicyCloudManager pm = syncapi.getPolicyCloudManager(mContext);
            // The manager is initialised with the device OAID before every request.
            pm.init(getOaid(mContext));
            pm.updatePolicy(key, subId, subVersion, new PolicyCloudListener() {
                @Override
                public void onError(int code, String message) {
                    LogUtil.w(TAG, "Error sync from cloud server : " + message);
                    // The time is stamped on error as well, so a failed attempt is also recorded
                    // as the last sync time.
                    PolicySettings.inst().putLong(mContext, POLICY_SYNC_KEY_TIME, System.currentTimeMillis());
                }

                @Override
                public void onResponse(int code, long version, String response) {
                    LogUtil.d(TAG, "onResponse: " + code + ", key " + key + ", version " + version);

                    LogUtil.d(TAG, "onResponse: New Version: " + version + " response: " + response);
                    PolicySettings.inst().putLong(mContext, POLICY_SYNC_KEY_TIME, System.currentTimeMillis());

                    // A code of 0 is treated as no update: the time is already stamped, but
                    // versions and stored data stay unchanged.
                    if(code == 0){
                        LogUtil.w(TAG, "There is no update from cloud server! For " + key);
                        return;
                    }

                    // Keys are matched ignoring case; an unrecognised key stamps the time but
                    // stores nothing.
                    if("safecenter_power_policy".equalsIgnoreCase(key)) {
                        // The power policy is updated in memory and persisted, so the constructor
                        // and checkPolicySync read it back in later runs.
                        mCloudPolicy = response;
                        PolicySettings.inst().putLong(mContext, POLICY_SYNC_KEY_VERSION, version);
                        PolicySettings.inst().putString(mContext, POLICY_SYNC_KEY_DATA, mCloudPolicy);
                    } else if ("safecenter_policy_whitelist".equalsIgnoreCase(key)) {
                        PolicySettings.inst().putLong(mContext, POLICY_SYNC_KEY_VERSION_STANDBY, version);
                        PolicySettings.inst().putString(mContext, POLICY_SYNC_KEY_STANDBY, response);

                        PolicyParser parser = new PolicyParser(mContext);
                        // The table is cleared before parsing, so the cloud whitelist replaces the
                        // existing entries instead of being added to them.
                        WhiteListTable.ClearWhiteList(mContext);
                        parser.parseWhiteList(new ByteArrayInputStream(response.getBytes()));
                    } else if ("safecenter_nightdoze_config".equalsIgnoreCase(key)) {
                        // For this key and the config keys below, the version is saved before the
                        // file write, and write errors are logged inside the writer methods, not
                        // reported here.
                        PolicySettings.inst().putLong(mContext, POLICY_SYNC_KEY_NIGHTDOZE, version);
                        writeNightDozeFile(response);
                    } else if ("zui_thermal_limit_policy".equalsIgnoreCase(key)) {
                        PolicySettings.inst().putLong(mContext, POLICY_SYNC_KEY_ZUI_THERMAL_LIMIT_VERSION, version);
                        writeZuiThermalLimitFile(response);
                    } else if ("lenovo_thermal_engine_config".equalsIgnoreCase(key)) {
                        PolicySettings.inst().putLong(mContext, POLICY_SYNC_KEY_BSP_THERMAL_ENGINE_VERSION, version);
                        writeBspThermalEngineFile(response);
                    } else if ("safecenter_mainui".equalsIgnoreCase(key)) {
                        PolicySettings.inst().putLong(mContext, POLICY_SYNC_KEY_MAINUI, version);
                        writeMainUIConfigFile(response);
                    } else if ("safecenter_message".equalsIgnoreCase(key)) {
                        PolicySettings.inst().putLong(mContext, POLICY_SYNC_KEY_MAINUI_MESSAGE, version);
                        writeMainUIMessageFile(response);
                    }
                }
            });
        }
    }

    /**
     * Always reloads mLocalPolicy from the assets, but refills mCloudPolicy only when it is null
     * or empty, so a cloud value already in memory is kept. NoClassDefFoundError has its own catch
     * because it is an Error, not an Exception.
     */
    public void checkPolicySync() {
        LogUtil.d(TAG, "checkPolicySync ");
        try {
            readLocalPolicy();

            if((mCloudPolicy == null || mCloudPolicy.equalsIgnoreCase(""))) {
                mCloudPolicy = PolicySettings.inst().getString(mContext, POLICY_SYNC_KEY_DATA, mLocalPolicy);
            }
        }catch(Exception e){
            PolicyLog.e(e);
        }
        catch(NoClassDefFoundError e)
        {
            PolicyLog.e(TAG, "NoClassDefFoundError " + e);
        }
    }

    public void readLocalPolicy(){
        mLocalPolicy = getFromAssets(mContext, LOCAL_POLICY_FILE);
    }

    /**
     * Reads a text asset line by line, appending a space and a newline after each line, then
     * passes the whole text through PathUtils.filter. For example, asset lines "a" and "b" become
     * "a \nb \n" before filtering. On any exception it logs and returns an empty string; the
     * readers are closed in the finally block.
     */
    private static String getFromAssets(Context context, String fileName) {
        BufferedReader br = null;
        InputStreamReader inputReader = null;
        try {
            inputReader = new InputStreamReader(context.getResources()
                    .getAssets().open(fileName));
            br = new BufferedReader(inputReader);
            String line = "";
            StringBuilder result = new StringBuilder();
            while (null != (line = br.readLine())) {
                result.append(line).append(" \n");
            }
            line = result.toString();
            line = PathUtils.filter(line);

            return line;
        } catch (Exception e) {
            PolicyLog.e(TAG, "getFromAssets "+ e);
        } finally {
            try {
                if (null != br) {
                    br.close();
                }
                if (null != inputReader) {
                    inputReader.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return "";
    }

    private void beginSync(int feature, boolean timeDeltaOk, boolean charing) {

    }

    /**
     * Needs both the engine and its BatteryStatusMonitor; if either is missing nothing happens.
     * The battery level is passed as updateData's feature argument.
     */
    private void bigdataUpdate(){
        if (getEngine() != null) {
            BatteryStatusMonitor battery = getEngine()
                    .getComponent(BatteryStatusMonitor.class);
            if (battery != null) {
                battery.updateBattery(mContext);
                updateData(battery.getLevel(), battery.isCharged());
            }
        }

    }

    public static void dataRevert(Context cxt){
        mCloudVersion = INIT_POLICY_VERSION;
    }

    private void updateData(int feature, boolean charing){
        long currentTime = System.currentTimeMillis();
        // Milliseconds divided by 1000 and then by 60 give whole minutes. For example, a 12-minute
        // gap is 720000 ms, which becomes 12, so timeOK is true; the first call measures from 0
        // and is therefore true as well.
        long deltaHour = (currentTime-categoryBeginTime)/1000/60;
        boolean timeOK =  deltaHour > 10;
        // The window is reset on every call, so the next check compares against this call.
        categoryBeginTime = currentTime;
        beginSync(feature, timeOK, charing);
    }

    private boolean isZuiThermalLimitFeatureEnabled() {
        // Looks up a framework bool resource by name; an id of 0 means it is missing, and the
        // method then returns false instead of throwing.
        int id = Resources.getSystem().getIdentifier("config_zuithermallimit_enabled",
            "bool", "android");
        return id == 0 ? false : Resources.getSystem().getBoolean(id);
    }

    private void writeZuiThermalLimitFile(String response) {
        writeConfigFile("zui_thermal_limit.conf", response);
    }

    private void writeBspThermalEngineFile(String response) {
        writeConfigFile("bsp_thermal_engine.conf", response);
    }

    /**
     * Writes response to configName in the app files directory through AtomicFile. After an
     * IOException during the write, failWrite discards the partial data and the previous file
     * content is kept; finishWrite commits the new content. A null or empty response writes
     * nothing, and any other failure is only logged.
     */
    private void writeConfigFile(String configName, String response) {
        PolicyLog.d(TAG, "writeConfigFile: configName = " + configName + ", response = " + response);
        if (TextUtils.isEmpty(response)) {
            return;
        }

        try {
            String path = mContext.getFilesDir().getAbsolutePath() + File.separator + configName;
            File file = new File(path);
            AtomicFile atomicFile = new AtomicFile(file);
            FileOutputStream stream = atomicFile.startWrite();
            try {
                byte[] data = response.getBytes();
                stream.write(data, 0, data.length);
            } catch (IOException e) {
                atomicFile.failWrite(stream);
                throw e;
            }
            atomicFile.finishWrite(stream);
            LogUtil.d(TAG, "writeConfigFile: succeed");
        } catch (Exception e) {
            PolicyLog.w(TAG, "writeConfigFile Exception " + e);
        }
    }

    private void writeNightDozeFile(String response){
        PolicyLog.d(TAG, "writeNightDozeFile " + response);
        // Only null is rejected here, so an empty response still writes an empty file, unlike
        // writeConfigFile.
        if(response == null){
            return;
        }
        try {
            String path = mContext.getFilesDir().getAbsolutePath()
                    + File.separator + "zui_ndoze_config.xml";
            File file = new File(path);
            AtomicFile atomicFile = new AtomicFile(file);
            FileOutputStream stream = atomicFile.startWrite();
            try {
                byte[] data = response.getBytes();
                stream.write(data, 0, data.length);
            } catch (IOException e) {
                atomicFile.failWrite(stream);
                throw e;
            }
            atomicFile.finishWrite(stream);
        } catch (Exception e) {
            PolicyLog.w(TAG, "writeNightDozeFile Exception " + e);
        }
    }

    private void writeMainUIConfigFile(String response){
        PolicyLog.d(TAG, "writeMainUIConfigFile " + response);
        if(response == null){
            return;
        }
        try {
            String path = mContext.getFilesDir().getAbsolutePath()
                    + File.separator + "mainui-policy.xml";
            File file = new File(path);
            // The old file is deleted first; the exists check below skips the write only if the
            // deletion did not remove it.
            if(file.exists()){
                LogUtil.d(TAG, "delete " + " path = " + path);
                file.delete();
            }
            File newFile = new File(path);
            if(!newFile.exists()) {
                AtomicFile atomicFile = new AtomicFile(newFile);
                FileOutputStream stream = atomicFile.startWrite();
                try {
                    byte[] data = response.getBytes();
                    stream.write(data, 0, data.length);
                } catch (IOException e) {
                    atomicFile.failWrite(stream);
                    throw e;
                }
                atomicFile.finishWrite(stream);
            }
        } catch (Exception e) {
            PolicyLog.w(TAG, "writeMainUIConfigFile Exception " + e);
        }
    }

    private void writeMainUIMessageFile(String response){
        PolicyLog.d(TAG, "writeMainUIMessageFile " + response);
        if(response == null){
            return;
        }
        try {
            String path = mContext.getFilesDir().getAbsolutePath()
                    + File.separator + "mainui-message.xml";
            File file = new File(path);
            // Uses the same delete-then-atomic-write sequence as writeMainUIConfigFile, targeting
            // mainui-message.xml.
            if(file.exists()){
                LogUtil.d(TAG, "delete " + " path = " + path);
                file.delete();
            }
            File newFile = new File(path);
            if(!newFile.exists()) {
                AtomicFile atomicFile = new AtomicFile(newFile);
                FileOutputStream stream = atomicFile.startWrite();
                try {
                    byte[] data = response.getBytes();
                    stream.write(data, 0, data.length);
                } catch (IOException e) {
                    atomicFile.failWrite(stream);
                    throw e;
                }
                atomicFile.finishWrite(stream);
            }
        } catch (Exception e) {
            PolicyLog.w(TAG, "writeMainUIConfigFile Exception " + e);
        }
    }

    /**
     * Registers a callback that may set mOAID once the id service connects, then reads the id
     * directly if mOAID is still empty. The method returns whatever mOAID holds at that moment,
     * which may be a value cached by an earlier call.
     */
    private String getOaid(Context context){
        OpenDeviceId openDeviceId = new OpenDeviceId();
        openDeviceId.init(context, new OpenDeviceId.CallBack<String>() {
            @Override
            public void serviceConnected(String str, OpenDeviceId id) {
                mOAID = id.getOAID();
                LogUtil.e(TAG,"mOaid : "+mOAID);
            }
        });
        if (TextUtils.isEmpty(mOAID)){
            mOAID = openDeviceId.getOAID();
        }
        LogUtil.e(TAG,"OpenDeviceId OAID : "+mOAID);
        return mOAID;
    }
}
