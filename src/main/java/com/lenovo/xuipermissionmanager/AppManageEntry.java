/*
 * Wraps an AppEntry for an app management list, caching the package name and the holding key count
 * at construction, while the icon and label are read through the entry on each call.
 */
package com.lenovo.xuipermissionmanager;

import android.graphics.drawable.Drawable;

public class AppManageEntry {

    private AppEntry mAppEntry;
    private String mPackageName;
    /**
     * A snapshot taken at construction; later key changes show only if setPermsCount is called.
     */
    private int holdingPermsCount;   //number of permission keys the app holds


    public AppManageEntry(AppEntry entry, AppInfoData data, Utils utils) {
        mAppEntry = entry;
        mPackageName = mAppEntry.getApplicationInfo().packageName;
        // Wraps the count computation in Utils.logStart and logEnd calls.
        Utils.logStart("AppManageEntry");
        holdingPermsCount = mAppEntry.getAppHoldingPermsCount();
        Utils.logEnd("AppManageEntry");
    }

    public int getPermsCount(){
        return holdingPermsCount;
    }

    public void setPermsCount(int permsCount){
        holdingPermsCount = permsCount;
    }

    public Drawable getIcon(){
        return mAppEntry.getIcon();
    }

    public String getLabel(){
        return mAppEntry.getLabel();
    }

    public String getPackageName(){
        return mPackageName;
    }

    public AppEntry getAppEntry(){
        return mAppEntry;
    }

}
