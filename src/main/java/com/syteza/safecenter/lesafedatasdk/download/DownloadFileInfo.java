/*
 * Bundles a file name, the output stream that writes it and an integer status into one plain
 * holder.
 */
package com.syteza.safecenter.lesafedatasdk.download;

import java.io.FileOutputStream;

public class DownloadFileInfo {
    String mFileName;
    FileOutputStream mStream;
    int mStatus;
    public DownloadFileInfo(String fileName, FileOutputStream stream, int status) {
        mFileName = fileName;
        mStream = stream;
        mStatus = status;
    }
}
