/*
 * Immutable record of one file entry: an id, an integer version, a download condition string, and
 * two DownloadInfo values held in whole and diff, all fixed at construction.
 */
package com.lenovo.policycenter.file.model;

public class FileResponse {
    public final String fileId;
    public final int version;
    public final String downloadCondition;
    public final DownloadInfo whole;
    public final DownloadInfo diff;

    public FileResponse(String fileId, int version, String downloadCondition, DownloadInfo whole, DownloadInfo diff) {
        this.fileId = fileId;
        this.version = version;
        this.downloadCondition = downloadCondition;
        this.whole = whole;
        this.diff = diff;
    }
}
