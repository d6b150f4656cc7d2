package com.syteza.cloud.file;

/** Answer to FileCloudManager.updateFile. */
public interface FileCloudListener {
    /** stateCode 1: a newer version, response is its JSON description; 0: up to date. */
    void onResponse(int stateCode, String response);

    void onError(int errorCode, String msg);
}
