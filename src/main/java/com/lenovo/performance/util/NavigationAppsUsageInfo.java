package com.lenovo.performance.util;

import android.content.Context;

import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Tracks installed map apps and reports those used within the last two hours (7,200,000 ms)
 * through getNavigationAppExcludedList.
 */
public class NavigationAppsUsageInfo {

    private static NavigationAppsUsageInfo mInstance;
    private Map<String, MapAppUseInfoRecord> mNavigationAppsUseStatus;
    private Context mContext;
    private static String TAG = "FMSC::NavigationAppsUsageInfo";

    //Maintain the list when is valid between the last time app used and current time.
    private static long MAP_STATE_VALID_INTERVAL_TIME = (2 * 60 * 60 * 1000);

    private NavigationAppsUsageInfo(Context context){
        mContext = context;
        mNavigationAppsUseStatus = new HashMap<String, MapAppUseInfoRecord>();
    }

    /**
     * Synchronized so only one instance is built. The first caller's context is the one kept.
     */
    public static synchronized NavigationAppsUsageInfo getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NavigationAppsUsageInfo(context);
        }
        return mInstance;
    }

    /**
     * Init with installed map app list.
     *
     * @param packageList installed map apps package
     */
    public void initializeNaviApps(List<String> packageList) {
        // The map is cleared before the null check, so a null or empty list leaves no app tracked.
        mNavigationAppsUseStatus.clear();

        if (packageList == null || packageList.size() == 0) {
            return;
        }

        MapAppUseInfoRecord initRecord;
        Iterator<String> mapApps = packageList.iterator();

        while (mapApps.hasNext()) {
            String nap = mapApps.next();

            initRecord = new MapAppUseInfoRecord();
            // A package listed twice ends up with a single fresh record.
            mNavigationAppsUseStatus.put(nap, initRecord);
        }
    }

    /**
     * Update installed Navigtion App active status on the view of packages last used.
     *
     * @param packageName App package name what last used.
     * @param lastUsedTime App package last used time stamp
     */
    public void updateNavigationAppInfo(String packageName, long lastUsedTime) {

        LogUtil.d(TAG, "updateNavigationAppInfo " + packageName + " " + lastUsedTime);
        // Only packages given to initializeNaviApps are updated. The record takes the current
        // time, and lastUsedTime is only logged.
        if (mNavigationAppsUseStatus.get(packageName) != null) {
            (mNavigationAppsUseStatus.get(packageName)).turnOnMap();
        }
    }

    /**
     * Log navigation apps usage info
     */
    public void logForNavAppsInfo() {
        StringBuilder sb = new StringBuilder();

        sb.append("\n Navigation App Usage Info at time " + System.currentTimeMillis() + " :\n");

        for (String mapApp : mNavigationAppsUseStatus.keySet()) {
            sb.append(mapApp + " usage status: " + mNavigationAppsUseStatus.get(mapApp).logInfo() + "\n");
        }

        LogUtil.d(TAG, sb.toString());

        return;
    }

    /**
     * Get the navigation apps used within the valid interval.
     *
     * @return a list contain the currently using maps
     */
    public List<String> getNavigationAppExcludedList() {
        List<String> excludedList = new ArrayList<String>();
        long currentTime = System.currentTimeMillis();

        for (String mapApp : mNavigationAppsUseStatus.keySet()) {
            // The boundary is inclusive: an app used exactly two hours ago is still listed. Apps
            // never turned on have isActive false and are skipped.
            if ((mNavigationAppsUseStatus.get(mapApp)).isActive && (currentTime - (mNavigationAppsUseStatus.get(mapApp).lastTimeUsed) <= MAP_STATE_VALID_INTERVAL_TIME)) {
                excludedList.add(mapApp);
            }
        }

        return excludedList;
    }

    /**
     * lastTimeUsed is -1 until turnOnMap runs, and turnOffMap sets it back to -1.
     */
    private static class MapAppUseInfoRecord {
        public boolean isActive;
        public long lastTimeUsed;

        public MapAppUseInfoRecord() {
            isActive = false;
            lastTimeUsed = -1;
        }

        public void turnOnMap() {
            this.isActive = true;
            this.lastTimeUsed = System.currentTimeMillis();
        }

        public void turnOffMap() {
            this.isActive = false;
            this.lastTimeUsed = -1;
        }

        public String logInfo() {
            return (" isActive : " + isActive + " last update time : " + lastTimeUsed);
        }
    }
}
