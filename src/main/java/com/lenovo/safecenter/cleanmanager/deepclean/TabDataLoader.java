/*
 * Loads the item list for one rubbish type on a background thread. It returns unused apps for the
 * given number of days or APK files, and null for any other type. Each start forces a new load,
 * and stopping or resetting cancels any load in progress.
 */
package com.lenovo.safecenter.cleanmanager.deepclean;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.external.FmDiskCleanUIInterface;
import com.zenderen.utils.log.LogUtil;

import java.util.List;

public class TabDataLoader extends AsyncTaskLoader<List<CleanDetailedItem>> {
    private static final String TAG = "TabDataLoader";
    private CleanDetailedItem.RubbishType rubbishType;
    private Context mContext;
    private AppUsageUtils appUsage;
    /**
     * Default window used by the two-argument constructor and passed to scanUnusedApp.
     */
    private int days=30;
    public TabDataLoader(Context context,CleanDetailedItem.RubbishType rubbishType) {
        super(context);
        LogUtil.d(TAG, "NetworkStatsLoader=");
        mContext = context;
        this.rubbishType = rubbishType;
    }
    public TabDataLoader(Context context,CleanDetailedItem.RubbishType rubbishType,int days) {
        super(context);
        LogUtil.d(TAG, "NetworkStatsLoader=");
        mContext = context;
        this.rubbishType = rubbishType;
        this.days = days;
    }

    @Override
    protected void onStartLoading() {
        LogUtil.d(TAG, "onStartLoading=");
        super.onStartLoading();
        // No result is cached, so every start of the loader runs a new scan.
        forceLoad();
    }

    @Override
    public List<CleanDetailedItem> loadInBackground() {
        LogUtil.d(TAG, "loadInBackground =");
        if(rubbishType == CleanDetailedItem.RubbishType.LESSUSEAPPONEMONTH){
            LogUtil.d(TAG, "LESSUSEAPPONEMONTH =");
            return FmDiskCleanUIInterface.scanUnusedApp(mContext,days);
        }else if(rubbishType == CleanDetailedItem.RubbishType.APKFILE){
            LogUtil.d(TAG, "APKFILE =");
            return FmDiskCleanUIInterface.scanApk(mContext);
        }
        // Types other than the two handled above produce a null result.
        return null;
        
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        cancelLoad();
    }

}
