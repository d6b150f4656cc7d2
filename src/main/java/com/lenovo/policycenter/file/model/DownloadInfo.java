/*
 * Immutable holder for one download: a URL, encrypted and zipped flags, and an md5 string, all set
 * once in the constructor.
 */
package com.lenovo.policycenter.file.model;

public class DownloadInfo {
    public final String url;
    public final boolean encrypted;
    public final boolean zipped;

    public final String md5;

    public DownloadInfo(String url, boolean encrypted, boolean zipped, String md5) {
        this.url = url;
        this.encrypted = encrypted;
        this.zipped = zipped;
        this.md5 = md5;
    }
}
