/*
 * Holds the details of one requested download and turns them into the column values that
 * DownloadManager.insertLocked stores as a new row. The constructor sets every field once, except
 * networkType, which starts at 1 and can gain bits through addNetworkType.
 */
package com.lenovo.safepay.appstore.download;

import android.content.ContentValues;

public class DownloadRequest {
    String apkAddress;
    int control;
    long totalBytes;
    String pkgName;
    String appName;
    int versionCode;
    String versionName;
    String md5;
    String iconAddress;
    String shortDesc;
    String updateDesc;
    int networkType;

    public DownloadRequest(String apkAddress, int control, long totalBytes,
            String pkgName, String appName, int versionCode,
            String versionName, String md5, String iconAddress,
            String shortDesc, String updateDesc) {
        this.apkAddress = apkAddress;
        this.control = control;
        this.totalBytes = totalBytes;
        this.pkgName = pkgName;
        this.appName = appName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.md5 = md5;
        this.iconAddress = iconAddress;
        this.shortDesc = shortDesc;
        this.updateDesc = updateDesc;
        this.networkType = 1;
    }

    /**
     * ORs the given bits into networkType, so flags only accumulate and are never cleared. For
     * example, a new request then addNetworkType(2) gives 1 | 2 = 3.
     */
    public void addNetworkType(int aNetworkType) {
        this.networkType |= aNetworkType;
    }

    /**
     * Maps each field to its column. Every value is put even when null, except icon_uri, which is
     * left out when iconAddress is null.
     */
    ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("uri", apkAddress);
        values.put("control", control);
        values.put("total_bytes", totalBytes);
        values.put("apk_pkgname", pkgName);
        values.put("app_name", appName);
        values.put("apk_versioncode", versionCode);
        values.put("apk_versionname", versionName);
        values.put("md5", md5);
        putIfNonNull(values, "icon_uri", iconAddress);
        values.put("short_desc", shortDesc);
        values.put("update_desc", updateDesc);
        values.put("network_type", networkType);

        return values;
    }

    /**
     * Stores value's toString text under key, or leaves the key absent when value is null.
     */
    static void putIfNonNull(ContentValues contentValues, String key,
            Object value) {
        if (value != null) {
            contentValues.put(key, value.toString());
        }
    }

    /**
     * Leaves out appName, versionName and both descriptions.
     */
    @Override
    public String toString() {
        return "DownloadRequest{" + "apkAddress='" + apkAddress + '\''
                + ", control=" + control + ", totalBytes=" + totalBytes
                + ", pkgName='" + pkgName + '\'' + ", versionCode="
                + versionCode + ", md5='" + md5 + '\'' + ", iconAddress='"
                + iconAddress + '\'' + ", networkType='" + networkType + '\''
                + '}';
    }
}
