/*
 * Hands out file-update and policy managers bound to one app key. getInstance builds a new object
 * on every call rather than sharing one.
 */
package com.syteza.cloud.api;

import android.content.Context;

import com.syteza.cloud.file.FileCloudManager;
import com.syteza.cloud.policy.PolicyCloudManager;

/**
 * Entry to the XUI cloud services of one app key: file updates and policies.
 */
public class XUICloudApi {
    private final Context mContext;
    private final String mAppKey;

    private XUICloudApi(Context context, String appKey) {
        // Keeps the application context when there is one, in place of the context passed in.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mAppKey = appKey;
    }

    public static XUICloudApi getInstance(Context context, String appKey) {
        return new XUICloudApi(context, appKey);
    }

    /**
     * A null argument falls back to the stored context. Each manager is new and sends an empty
     * deviceId until its init is called.
     */
    public FileCloudManager getFileCloudManager(Context context) {
        return new FileCloudManager(context != null ? context : mContext, mAppKey);
    }

    public PolicyCloudManager getPolicyCloudManager(Context context) {
        return new PolicyCloudManager(context != null ? context : mContext, mAppKey);
    }
}
