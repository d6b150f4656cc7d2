/*
 * Downloads a batch of URLs in the background, one at a time, through DownloadManager.downloadFile
 * and returns the sum of its results; an empty batch returns 0.
 */
package com.lenovo.safepay.appstore.download;

import android.os.AsyncTask;

import java.net.URL;

/**
 * AsyncTask to download files
 */
public class DownloadFilesTask extends AsyncTask<URL, Integer, Long>{
    private static final String TAG = DownloadFilesTask.class.getSimpleName();

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Long doInBackground(URL... urls) {
        int count = urls.length;
        long totalSize = 0;
        for (int i = 0; i < count; i++) {
            totalSize += DownloadManager.downloadFile(urls[i]);
            // Reported after each file using its index, so 4 URLs publish 0, 25, 50 and 75, never
            // 100. Cancellation is checked only between files.
            publishProgress((int) ((i / (float) count) * 100));
            if (isCancelled()) break;
        }
        return totalSize;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
    }
}
