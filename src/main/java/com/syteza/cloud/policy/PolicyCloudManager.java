/*
 * Asks the cloud for a policy newer than a given version. updatePolicy builds the query from the
 * app key, device id, key, subId and version, and CloudRequest runs it on a worker thread. The
 * answer is unpacked into refreshMode, version and body for the listener. A missing domain is
 * reported at once on the caller's thread.
 */
package com.syteza.cloud.policy;

import android.content.Context;

import com.syteza.cloud.util.CloudRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * Fetches a policy newer than the local version: GET {domain}/api/v1/policy, answered by
 * {"code":refreshMode,"version":v,"data":"policy text"}.
 */
public class PolicyCloudManager {
    public static final String PATH_POLICY = "/api/v1/policy";

    private final Context mContext;
    private final String mAppKey;
    private String mDeviceId;

    public PolicyCloudManager(Context context, String appKey) {
        mContext = context;
        mAppKey = appKey;
    }

    /**
     * Until this is called, the deviceId parameter is sent empty.
     */
    public void init(String deviceId) {
        mDeviceId = deviceId;
    }

    public void updatePolicy(String key, String subId, long version, final PolicyCloudListener listener) {
        Map<String, String> params = CloudRequest.params(mAppKey, mDeviceId);
        params.put("key", key == null ? "" : key);
        params.put("subId", subId == null ? "" : subId);
        params.put("version", String.valueOf(version));
        CloudRequest.get(mContext, PATH_POLICY, params, new CloudRequest.Callback() {
            @Override
            public void onResult(JSONObject json) {
                // Missing fields fall back to defaults: code to 0 (no newer policy), version to
                // the requested one, and data to null.
                listener.onResponse(json.optInt("code", 0), json.optLong("version", version),
                        json.optString("data", null));
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }
}
