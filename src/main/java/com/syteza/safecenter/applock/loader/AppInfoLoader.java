/*
 * Loads one stage's app list off the main thread through DataManager: the locked apps for the
 * first stage, or the installed apps outside the filter list for the second. The last result is
 * cached in mData. A restarted loader delivers it at once and then reloads anyway.
 */
package com.syteza.safecenter.applock.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.syteza.safecenter.applock.beans.AppInfo;
import com.syteza.safecenter.applock.datalayer.DataManager;
import com.syteza.safecenter.applock.interfaces.FragmentCallBack;

import java.util.ArrayList;
import java.util.List;

public class AppInfoLoader extends AsyncTaskLoader<List<AppInfo>> {
    
    /**
     * Any value other than the two stage codes yields an empty list.
     */
    private int mStage;
    
    public AppInfoLoader(Context context, List<AppInfo> filter, int stage) {
        super(context);
        dm = new DataManager(context.getApplicationContext());
        mFilter = filter;
        mStage = stage;
    }

    private DataManager dm = null;
    private List<AppInfo> mData;
    /**
     * Passed to the second stage as the apps to leave out; the first stage ignores it.
     */
    private List<AppInfo> mFilter = null;

    @Override
    public List<AppInfo> loadInBackground() {
        List<AppInfo> data = new ArrayList<AppInfo>();
        switch (mStage) {
            case FragmentCallBack.INIT_FIRST_STAGE:
                data = dm.getLockApp();
                break;
            case FragmentCallBack.INIT_SEC_STAGE:
                data = dm.getAllInstallAppExcludeLockApp(mFilter);
                break;
        }
        return data;
    }

    @Override
    public void deliverResult(List<AppInfo> data) {
        if (isReset() && data != null) {
            mData = null;
            
        }
        // The result is kept even when the loader is not started, so a later onStartLoading can
        // hand it over.
        mData = data;
        if(isStarted()){
            super.deliverResult(data);
        }
    }

    @Override
    public void onCanceled(List<AppInfo> data) {
        super.onCanceled(data);
    }

    @Override
    protected void onReset() {
        // Stops loading and drops the cache, so the next start loads from scratch without first
        // delivering old data.
        onStopLoading();
        if(mData != null){
            mData = null;
        }
    }

    @Override
    protected void onStartLoading() {
        if(mData != null){
            deliverResult(mData);
        }
        // Loading is forced even after a cached delivery, so every start ends with a fresh result.
        forceLoad();
    }

}
