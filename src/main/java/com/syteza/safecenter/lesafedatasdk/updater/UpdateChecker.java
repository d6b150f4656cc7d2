/*
 * Holds the settings shared by every update checker (context, target file path, auto-download
 * flag, Wi-Fi-only mode and receiver package) while subclasses implement check().
 */
package com.syteza.safecenter.lesafedatasdk.updater;

import android.content.Context;

import com.syteza.safecenter.lesafedatasdk.UpdateInfo;

public abstract class UpdateChecker {
    protected static final int CHECK_RES_SUCCESS = 1;
    protected static final int CHECK_RES_NO_NEW_VERSION = 2;
    public int mID;
    public boolean mAutoDownload;
    public int mWifiOnly;
    public String mReceiverPackage;
    public String mFilePath;
    protected final Context mContext;

    /**
     * Returns the result of one check; SUSUpdateChecker returns null when the check fails and a
     * non-null UpdateInfo whenever the server answered.
     */
    public abstract UpdateInfo check();

    public UpdateChecker(Context cxt, String fileName, boolean autoDownload, int wifiOnly, String receiver) {
        mContext = cxt;
        mFilePath = fileName;
        mAutoDownload = autoDownload;
        mWifiOnly = wifiOnly;
        mReceiverPackage = receiver;
    }
}
