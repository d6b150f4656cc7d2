/*
 * Keeps a cloud-hosted config file in the app's files directory up to date. checkFileUpdate reads
 * the last stored version for a file id and asks the cloud file manager for an update. The
 * listener parses a successful JSON reply into a FileResponse and hands it to onCloudFileUpdate,
 * which downloads the file on a thread pool, checks its MD5 against the server value, writes it
 * and records the new version. That version, kept in PolicySettings under the file id, is what the
 * next check sends, so it is the state both ends share.
 */
package com.lenovo.policycenter.file;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.UserHandle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lenovo.policycenter.file.model.FileResponse;
import com.lenovo.policycenter.utils.PolicySettings;
import com.lenovo.policycenter.utils.dump.ThreadPool;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.CommonUtils;
import com.zenderen.utils.services.NetworkUtils;
import com.syteza.cloud.api.XUICloudApi;
import com.syteza.cloud.file.FileCloudListener;
import com.syteza.cloud.file.FileCloudManager;
import com.syteza.opendeviceidlibrary.OpenDeviceId;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;

public class FileSyncPlugin {

    private static final String TAG = "FileSyncPlugin";
    private static final String ID_PCMODE_APP_WINDOW_CONFIG = "pcmode_app_window_config";
    private static final String ACTION_PCMODE_CONFIG_UPDATE =
            "com.syteza.server.pcmode.action.CONFIG_UPDATE";
    private static final String EXTRA_NEW_CONFIG_FILE_PATH =
            "com.syteza.server.pcmode.extra.CONFIG_FILE_PATH";

    private final Context mContext;
    private final Gson mGson;
    /**
     * One client is reused for every download this plugin starts.
     */
    private final OkHttpClient mOkHttpClient;

    public FileSyncPlugin(Context context) {
        mContext = context;
        mGson = new Gson();
        mOkHttpClient = new OkHttpClient();
    }

    /**
     * Check if any sync files updated on cloud, and download if needed.
     */
    public void checkFileUpdate() {
        // 0 is the default when no version has been saved yet for this id.
        if (isZuiFeatureEnabled("ZuiPcMode")) {
            long version = PolicySettings.inst().getLong(mContext,
                    ID_PCMODE_APP_WINDOW_CONFIG, 0);
            syncFromCloud(ID_PCMODE_APP_WINDOW_CONFIG, "", version);
        }
    }

    private boolean isZuiFeatureEnabled(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        // For example "ZuiPcMode" becomes "config_zuipcmode_enabled", looked up as a bool resource
        // of the framework package; an id of 0 means no such resource exists, which counts as
        // disabled.
        name = "config_" + name.toLowerCase() + "_enabled";
        int intId = Resources.getSystem().getIdentifier(name, "bool", "android");
        boolean enabled = intId != 0 && Resources.getSystem().getBoolean(intId);
        return enabled;
    }

    private void syncFromCloud(String fileId, String fileName, long version) {
        LogUtil.d(TAG, "syncFromCloud " + fileId);
        // Each of these checks quits without retrying: background data off, no network, or
        // CommonUtils.getCtaEnable() returning true.
        if (!NetworkUtils.backgroundDataEnabled(mContext)) {
            LogUtil.e(TAG, "Quit for sync from cloud server for disable!");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            LogUtil.e(TAG, "Quit for sync from cloud server for no connection!");
            return;
        }
        if (CommonUtils.getCtaEnable()) {
            return;
        }
        XUICloudApi xuiCloudApi =
                XUICloudApi.getInstance(mContext.getApplicationContext(), "");
        if (xuiCloudApi == null) return;
        LogUtil.d(TAG, "syncFromCloud updateFile by version " + version);
        FileCloudListener webConnListener = new FileCloudListener() {
            @Override
            public void onResponse(int stateCode, String response) {
                LogUtil.d(TAG, "onResponse: stateCode="+stateCode+", response="+response);
                // Only state code 1 with a non-empty body is parsed; any other code, like onError,
                // is just logged.
                if (stateCode == 1 && !TextUtils.isEmpty(response)) {
                    Type type = new TypeToken<FileResponse>(){}.getType();
                    FileResponse result = mGson.fromJson(response, type);
                    if (result != null) {
                        onCloudFileUpdate(result);
                    }
                }
            }
            @Override
            public void onError(int error, String msg) {
                LogUtil.e(TAG, "onError: " + error + ", msg=" + msg);
            }
        };
        FileCloudManager fileCloudManager = xuiCloudApi.getFileCloudManager(mContext);
        // The manager is initialised with the value from getOAID on every sync, before the update
        // request is made.
        fileCloudManager.init(getOAID());
        fileCloudManager.updateFile(fileId, fileName, version, webConnListener);
    }

    private String getOAID() {
        OpenDeviceId openDeviceId = new OpenDeviceId();
        openDeviceId.init(mContext, null);
        String oaid = openDeviceId.getOAID();
        LogUtil.d(TAG, "getOAID: " + oaid);
        return oaid;
    }

    /**
     * Appending the separator stops a sibling such as files2 from matching files; canonical paths
     * resolve ".." and links, so a fileId of "../x" resolves outside the directory and is
     * rejected. Any IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void onCloudFileUpdate(FileResponse fileInfo) {
        LogUtil.d(TAG, "onCloudFileUpdate: fileId = " + fileInfo.fileId);
        if (TextUtils.isEmpty(fileInfo.fileId)) return;
        File localFile;
        switch (fileInfo.fileId) {
            case ID_PCMODE_APP_WINDOW_CONFIG:
                // The known id maps to a fixed name with an .xml suffix; any other id is used
                // directly as the file name and must pass the directory check.
                localFile = new File(mContext.getFilesDir(), ID_PCMODE_APP_WINDOW_CONFIG + ".xml");
                break;
            default:
                localFile = new File(mContext.getFilesDir(), fileInfo.fileId);
                if (!isInsideDir(mContext.getFilesDir(), localFile)) {
                    LogUtil.e(TAG, "onCloudFileUpdate: invalid fileId - " + fileInfo.fileId);
                    return;
                }
                break;
        }
        // The download runs off the callback thread; a missing whole or url surfaces as a
        // NullPointerException, which is caught and logged below.
        ThreadPool.getInstance().execute(() -> {
            Response response = null;
            Buffer tempBuffer = null;
            BufferedSink sink = null;
            try {
                Request request = new Request.Builder().url(fileInfo.whole.url).build();
                response = mOkHttpClient.newCall(request).execute();
                LogUtil.d(TAG, "onCloudFileUpdate: response="+response);
                if (response.isSuccessful() && response.body() != null) {
                    tempBuffer = new Buffer();
                    // peekBody copies the body into a buffer without consuming it, so the same
                    // bytes can be hashed here and read again below for writing; the whole body is
                    // held in memory.
                    tempBuffer.writeAll(response.peekBody(Integer.MAX_VALUE).source());
                    String md5 = tempBuffer.md5().hex();
                    LogUtil.d(TAG, "onCloudFileUpdate: actual md5 = "+md5+", server md5 = "+fileInfo.whole.md5);
                    // On an MD5 mismatch nothing is written and the stored version stays the same,
                    // so the next check asks for the file again.
                    if (!TextUtils.isEmpty(md5) && md5.equalsIgnoreCase(fileInfo.whole.md5)) {
                        sink = Okio.buffer(Okio.sink(localFile));
                        sink.writeAll(response.body().source());
                        sink.close();
                        LogUtil.w(TAG, "onCloudFileUpdate: downloaded and verified - " + fileInfo.fileId);
                        // save latest version
                        PolicySettings.inst().putLong(mContext, fileInfo.fileId, fileInfo.version);
                        // Receivers of the broadcast get the absolute path of the new file, sent
                        // as the system user; other ids are saved without any notice.
                        switch (fileInfo.fileId) {
                            case ID_PCMODE_APP_WINDOW_CONFIG:
                                Intent intent = new Intent(ACTION_PCMODE_CONFIG_UPDATE);
                                intent.putExtra(EXTRA_NEW_CONFIG_FILE_PATH, localFile.getAbsolutePath());
                                mContext.sendBroadcastAsUser(intent, UserHandle.SYSTEM);
                                break;
                            default:
                                break;
                        }
                    }
                }
            } catch (IOException | NullPointerException e) {
                LogUtil.e(TAG, "onCloudFileUpdate: ", e);
            } finally {
                // This cleanup runs after both success and failure, and closes each resource only
                // if it was actually opened.
                if (response != null) response.close();
                if (tempBuffer != null) tempBuffer.close();
                if (sink != null) {
                    try {
                        sink.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
