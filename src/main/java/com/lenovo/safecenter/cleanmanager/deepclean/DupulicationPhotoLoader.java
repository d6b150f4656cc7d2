/*
 * Loader that runs DupulucationPhotoManager.scanDupulicationImage off the main thread and delivers
 * its list of DupulicationPhotoDateGroup. Each start forces a fresh scan, and stopping or
 * resetting cancels a load still in progress.
 */
package com.lenovo.safecenter.cleanmanager.deepclean;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.lenovo.safecenter.cleanmanager.database.DupulicationPhotoDateGroup;
import com.lenovo.safecenter.cleanmanager.filewatcher.DupulucationPhotoManager;
import com.zenderen.utils.log.LogUtil;

import java.util.List;

public class DupulicationPhotoLoader extends AsyncTaskLoader<List<DupulicationPhotoDateGroup>> {
    private static final String TAG = "TabDataLoader";
    private Context mContext;

    public DupulicationPhotoLoader(Context context) {
        super(context);
        LogUtil.d(TAG, "NetworkStatsLoader=");
        mContext = context;
    }

    @Override
    protected void onStartLoading() {
        LogUtil.d(TAG, "onStartLoading=");
        super.onStartLoading();
        // forceLoad runs loadInBackground every time loading starts, even when a result was
        // already delivered.
        forceLoad();
    }

    @Override
    public List<DupulicationPhotoDateGroup> loadInBackground() {
        LogUtil.d(TAG, "DupulicationPhotoLoader, load begin =" + System.currentTimeMillis());
        List<DupulicationPhotoDateGroup> filesStatistics =
                DupulucationPhotoManager.getInstance().scanDupulicationImage(mContext, -1, null);
        return filesStatistics;
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        // Cancel so that a scan still running after stop does not deliver its result as data.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        cancelLoad();
    }
}
