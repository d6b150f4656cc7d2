package com.lenovo.safepay.appstore.download;

/**
 * Callbacks carry DownloadInfo objects, except onError, which passes only the task id, status code
 * and package name.
 */
public interface DownloadListener {
    
	/**
	 * Will be called when the download progress status have changed.
	 * @param progressInfo The current progress info.
	 */
	void onProgressChanged(DownloadInfo progressInfo);
	
	/**
	 * Will be called when the download status have changed.
	 * @param statusInfo The current status info.
	 */
    void onStatusChanged(DownloadInfo statusInfo);
    
    /**
     * Will be called when an error occurs while Downloading the file.
     * @param taskId The ID of the associated task.
     * @param errorState The status code on Downloading File.
     * @param pkg The associated package name.
     */
    void onError(int taskId, int errorState, String pkg);
    
    /**
     * Will be called when a DownloadTask is deleted.
     * @param info The information of the DownloadTask deleted.
     */
    void onDelete(DownloadInfo info);
}
