package com.syteza.cloud.file;

import android.content.Context;

import com.syteza.cloud.util.CloudRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * Asks the XUI cloud whether a file (id and channel) has a version newer than the local one:
 * GET {domain}/api/v2/check-file-update. The answer {"code":1,"data":{...}} reports a newer
 * version described by data (version, downloadCondition, whole/diff with url, md5, encrypted,
 * zipped); {"code":0} reports none.
 */
public class FileCloudManager {
    public static final String PATH_CHECK_FILE_UPDATE = "/api/v2/check-file-update";

    private final Context mContext;
    private final String mAppKey;
    private String mDeviceId;

    public FileCloudManager(Context context, String appKey) {
        mContext = context;
        mAppKey = appKey;
    }

    public void init(String deviceId) {
        mDeviceId = deviceId;
    }

    public void updateFile(String fileId, String channel, long localVersion, final FileCloudListener listener) {
        Map<String, String> params = CloudRequest.params(mAppKey, mDeviceId);
        params.put("fileId", fileId == null ? "" : fileId);
        params.put("channel", channel == null ? "" : channel);
        params.put("version", String.valueOf(localVersion));
        CloudRequest.get(mContext, PATH_CHECK_FILE_UPDATE, params, new CloudRequest.Callback() {
            @Override
            public void onResult(JSONObject json) {
                int code = json.optInt("code", 0);
                JSONObject data = json.optJSONObject("data");
                listener.onResponse(code, data == null ? null : data.toString());
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }
}
