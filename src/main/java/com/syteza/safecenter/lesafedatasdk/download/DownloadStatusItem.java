/*
 * Holds one download's state in public fields that the constructor fills one-for-one from its
 * arguments: ids, name, status, saved path, package name, byte counts and modification time.
 */
package com.syteza.safecenter.lesafedatasdk.download;

public class DownloadStatusItem{
    
    public long mDownloadId;
    public String mName;
    public String mApkId;
    public int mStatus;
    public String mSavedPath;
    public String mInfoPackageName;
    public long mCurrentBytes;
    public long mTotalBytes;
    public long mModifiedTime;
    
    /**
     * Nulls are stored as given, and the byte counts are not checked against each other.
     */
    public DownloadStatusItem(long downloadId, String name, String apkId, int status, String savedPath, String packageName, long currentBytes, long totalBytes, long modifiedTime) {
        this.mDownloadId = downloadId;
        this.mName = name;
        this.mApkId = apkId;
        this.mStatus = status;
        this.mSavedPath = savedPath;
        this.mInfoPackageName = packageName;
        this.mCurrentBytes = currentBytes;
        this.mTotalBytes = totalBytes;
        this.mModifiedTime = modifiedTime;
    }
}
