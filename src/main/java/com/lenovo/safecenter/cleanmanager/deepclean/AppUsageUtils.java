/*
 * Singleton that sorts installed apps by how long ago each was last used. It draws on three time
 * sources: the snapshot from DiskAppsUsageStatsReader, rows from the usage-stats content provider,
 * and each package's first-install time, all weighed against the launch time from LaunchTime. The
 * first scanUseAppPkgList overload refills shared lists of apps idle more than 30 days or 15 to 30
 * days, adds their sizes to totalSize and reports each addition to the listener; callers read the
 * results through the getters afterwards. The second overload makes the same source choice against
 * a caller-given day limit and returns a new list instead.
 */
package com.lenovo.safecenter.cleanmanager.deepclean;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.safecenter.cleanmanager.external.LaunchTime;
import com.lenovo.safecenter.cleanmanager.utils.AMGUtils;
import com.lenovo.safecenter.cleanmanager.utils.CleanDateUtil;
import com.lenovo.safecenter.cleanmanager.utils.DiskAppsUsageStatsReader;
import com.lenovo.safecenter.cleanmanager.utils.DiskAppsUsageStatsReader.AppUsageInfo;
import com.lenovo.safecenter.cleanmanager.utils.LibTools;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppUsageUtils {

    /**
     * Day gap that must be exceeded for an app to go into the one-month list, so 31 days or more.
     */
    private static final long ONE_MONTHS_DAY = 30;
    /**
     * Lower bound for the two-week list: gaps of 15 through 30 days land there, and gaps of 14 or
     * fewer are not listed at all.
     */
    private static final long TWO_WEEKS_DAY = 14;

    private static final String TAG = "AppUsageUtils";
    /**
     * Row id appended to the provider URI with ContentUris.withAppendedId before each query.
     */
    private static final int ID_USAGE_STATS = 1;
    /**
     * Column names used in the provider query's projection, selection and sort order.
     */
    private static final String PACKAGE_NAME = "Packagename";
    private static final String IS_SYSTEM_APP = "IsSystemApp";
    private static final String LAST_USE_TIME_STAMP = "LastUseTime";
    /**
     * Created together with the singleton in getInstance and shared by both scan overloads, each
     * of which refreshes it with snapAppsUsageInfo before reading its history.
     */
    private static DiskAppsUsageStatsReader reader;

    private static AppUsageUtils mInstance;

    /**
     * The context from the first getInstance call; contexts passed on later calls are ignored.
     */
    private final Context mContext;

    private final List<AppInfo> appListMorethan3Months = new ArrayList<AppInfo>();
    /**
     * Filled by handleListByDeltaTime and cleared at the start of each synchronized scan; the
     * getters hand out these same list objects, so a caller holding one sees it emptied and
     * refilled by the next scan.
     */
    private final List<AppInfo> appListMorethan1Months = new ArrayList<AppInfo>();
    private final List<AppInfo> appListMorethan2Weeks = new ArrayList<AppInfo>();
    /**
     * Set to true once either idle list has an entry; the scan only ever sets it to true, so only
     * setHasUnuseApp sets it back to false.
     */
    private boolean hasUnuseApp;


    private final List<String> appInfoList = new ArrayList<String>();
    /**
     * Sum of AppInfo.getSize for every app added to either idle list in the current synchronized
     * scan; it is reset to 0 when that scan starts.
     */
    private long totalSize = 0L;
    /**
     * Called synchronously from inside the scan each time an app is added, so it runs on whatever
     * thread runs the scan.
     */
    private OnSizeChangedListener listener;
    private final boolean isDebug = false;
    /**
     * Built lazily by getInstallThirdAppList and holds only this app's own package name.
     */
    private ArrayList<String> suggests;

    private AppUsageUtils(Context context) {
        this.mContext = context;
    }

    public void setListener(OnSizeChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Synchronized on the class so that concurrent first calls create a single instance and a
     * single reader.
     */
    public synchronized static AppUsageUtils getInstance(Context context) {

        if (mInstance == null) {

            LogUtil.d("UnuseAppActivity", "getInstance");
            mInstance = new AppUsageUtils(context);

            reader = new DiskAppsUsageStatsReader(
                    context);

        }
        return mInstance;
    }

    /**
     * Rebuilds the shared lists and totalSize from scratch: for each package from
     * getInstallThirdAppList it picks a timestamp and passes it to handleListByDeltaTime. It is
     * synchronized on the instance so two scans cannot interleave their clearing and filling. With
     * a null context it returns before clearing anything, so the previous results stay.
     */
    public synchronized void scanUseAppPkgList(final List<String> whitelist) {
        LogUtil.e(AppUsageUtils.TAG, "scanUseAppPkgList=");
        if (mContext == null) {
            return;
        }

        long launch = LaunchTime
                .getFmSafeLaunchTime(mContext);

        PackageManager pm = mContext.getPackageManager();
        totalSize = 0;
        appInfoList.clear();
        appListMorethan3Months.clear();
        appListMorethan1Months.clear();
        appListMorethan2Weeks.clear();
        List<String> packageList = getInstallThirdAppList();

        // The reader is refreshed first, then its history is copied into a new list, so this pass
        // walks its own list rather than the one getmHistoryAppsInfo returns.
        reader.snapAppsUsageInfo();
        List<AppUsageInfo> infos = new ArrayList<AppUsageInfo>();
        infos.addAll(reader.getmHistoryAppsInfo());
        String packageName;
        String systemApp;
        final Map<String, Long> appListFromDatabase = new HashMap<String, Long>();

        Uri mUri_startApp = Uri.parse("content://com.lenovo.safecenter.usagestats");
        Uri uri = ContentUris.withAppendedId(mUri_startApp, ID_USAGE_STATS);
        PackageInfo info;
        long package_install_time = 0;
        // Raise launch to this app's own first-install time when launch is earlier, so no fallback
        // time below predates that install. If the lookup fails, launch keeps the value LaunchTime
        // returned.
        try {
            info = pm.getPackageInfo(mContext.getPackageName(), 0);
            package_install_time = info.firstInstallTime;
            if (launch < package_install_time) {
                launch = package_install_time;
            }

        } catch (NameNotFoundException e1) {
            e1.printStackTrace();
        }

        Cursor mCursor = null;
        try {
            // Only non-system rows are read, newest first. Because put overwrites, a package that
            // appears in several rows keeps the last row read, which in descending order is its
            // earliest time. If the query throws, the error is logged and the scan goes on with
            // whatever rows were stored.
            mCursor = mContext.getContentResolver().query(uri,
                    new String[]{PACKAGE_NAME, LAST_USE_TIME_STAMP},
                    IS_SYSTEM_APP + " = 0", null, LAST_USE_TIME_STAMP + " desc");
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    packageName = mCursor.getString(mCursor.getColumnIndex(
                            PACKAGE_NAME));
                    long lasttime = mCursor.getLong(mCursor.getColumnIndex(
                            LAST_USE_TIME_STAMP));
                    appListFromDatabase.put(packageName, lasttime);
                }
            }
        } catch (Exception e) {
            LogUtil.e("cleanmanager_", e.getMessage());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        Iterator<String> it = packageList.iterator();

        Boolean hasData;
        while (it.hasNext()) {
            packageName = it.next();

            hasData = false;
            // Every reader record is compared with the package, and each match triggers its own
            // classification call.
            Iterator<AppUsageInfo> itInfos = infos.iterator();
            while (itInfos.hasNext()) {
                AppUsageInfo app = itInfos.next();
                systemApp = app.mPkgName;
                if (packageName.equals(systemApp)) {

                    hasData = true;
                    LogUtil.e(TAG, "packageName=" + packageName
                            + " in system file");
                    LogUtil.e(TAG, "app.mLastTimeUsed="
                            + CleanDateUtil.getDateString(new Date(
                            app.mLastTimeUsed), CleanDateUtil.NOW_TIME));
                    // Prefer the database time when it is newer than the record's last-used time,
                    // the record time is not after launch, and the database time is not in the
                    // future. Otherwise a record time before a nonzero launch is replaced by
                    // launch; failing both, the record time is used. Example: launch is day 100,
                    // the record is day 90, the database is day 95 and now is day 130, so day 95
                    // is used and the gap is 35 days. With no database row, the second case
                    // applies and day 100 is used instead.
                    if ((appListFromDatabase.get(packageName) != null) &&
                            (appListFromDatabase.get(packageName) > app.mLastTimeUsed) &&
                            (app.mLastTimeUsed <= launch) &&
                            (appListFromDatabase.get(packageName) < System.currentTimeMillis())) {
                        LogUtil.e(TAG, "packageName=" + packageName
                                + " in system file has problem and use database");
                        LogUtil.e(TAG, "app.mLastTimeUsed="
                                + CleanDateUtil.getDateString(new Date(
                                appListFromDatabase.get(packageName)), CleanDateUtil.NOW_TIME));
                        handleListByDeltaTime(packageName, appListFromDatabase.get(packageName),
                                whitelist);
                    } else if ((app.mLastTimeUsed < launch)
                            && (launch != 0)) {
                        LogUtil.e(TAG, "packageName=" + packageName
                                + " in system file has problem and database not find use lanchtime");
                        handleListByDeltaTime(packageName, launch,
                                whitelist);
                    } else {
                        handleListByDeltaTime(packageName, app.mLastTimeUsed,
                                whitelist);
                    }
                }
            }

            // A package with no reader record falls back to its provider row, if there is one.
            if (!hasData
                    && (appListFromDatabase.get(packageName) != null)) {
                hasData = true;
                LogUtil.e(TAG, "packageName=" + packageName
                        + " in database");
                LogUtil.e(TAG, "app.mLastTimeUsed="
                        + CleanDateUtil.getDateString(new Date(
                        appListFromDatabase.get(packageName)), CleanDateUtil.NOW_TIME));
                handleListByDeltaTime(packageName, appListFromDatabase.get(packageName),
                        whitelist);

            }

            // A package with neither source uses its first-install time, raised to launch if
            // earlier; a failed lookup gives 0, so launch is used. When launch is 0 there is no
            // usable time and the package is not classified.
            if (!hasData && (launch != 0)) {

                try {
                    info = pm.getPackageInfo(packageName, 0);
                    package_install_time = info.firstInstallTime;
                } catch (NameNotFoundException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                    package_install_time = 0;
                }

                LogUtil.d(TAG, "packageName=" + packageName + " never use");
                LogUtil.d(TAG,
                        "package_install_time="
                                + CleanDateUtil.getDateString(new Date(
                                package_install_time), CleanDateUtil.NOW_TIME));
                LogUtil.d(TAG, "lan_time="
                        + CleanDateUtil.getDateString(new Date(launch), CleanDateUtil.NOW_TIME));
                if (package_install_time <= launch) {
                    package_install_time = launch;
                }

                handleListByDeltaTime(packageName, package_install_time,
                        whitelist);
            }

            // Checked after every package, so hasUnuseApp turns true as soon as the first app
            // lands in either idle list.
            if (appListMorethan1Months.size() >= 1 ||
                    appListMorethan2Weeks.size() >= 1) {
                hasUnuseApp = true;

            }

        }

    }

    /**
     * Same source choice as the synchronized overload, but it returns a new list of apps whose day
     * gap exceeds days and leaves the shared lists and totalSize untouched; it does not take the
     * instance lock. It walks the reader's history list directly, and returns an empty list when
     * mContext is null.
     */
    public List<AppInfo> scanUseAppPkgList(final List<String> whitelist, int days) {

        LogUtil.d(TAG, "scanUseAppPkgList with dayss");
        if (mContext == null) {
            return new ArrayList<AppInfo>();
        }

        List<AppInfo> resultApp = new ArrayList<AppInfo>();

        long launch = LaunchTime
                .getFmSafeLaunchTime(mContext);

        PackageManager pm = mContext.getPackageManager();
        List<String> packageList = getInstallThirdAppList();

        reader.snapAppsUsageInfo();
        List<AppUsageInfo> infos = reader.getmHistoryAppsInfo();
        String packageName;
        final Map<String, Long> appListFromDatabase = new HashMap<String, Long>();

        Uri mUri_startApp = Uri.parse("content://com.lenovo.safecenter.usagestats");
        Uri uri = ContentUris.withAppendedId(mUri_startApp, ID_USAGE_STATS);
        PackageInfo info = null;
        long package_install_time = 0;
        try {
            info = pm.getPackageInfo(mContext.getPackageName(), 0);
            package_install_time = info.firstInstallTime;
            if (launch < package_install_time) {
                launch = package_install_time;
            }

        } catch (NameNotFoundException e1) {
            e1.printStackTrace();
        }

        Cursor mCursor = null;
        try {
            mCursor = mContext.getContentResolver().query(uri,
                    new String[]{PACKAGE_NAME, LAST_USE_TIME_STAMP},
                    IS_SYSTEM_APP + " = 0", null, LAST_USE_TIME_STAMP + " desc");
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    packageName = mCursor.getString(mCursor.getColumnIndex(
                            PACKAGE_NAME));
                    long lasttime = mCursor.getLong(mCursor.getColumnIndex(
                            LAST_USE_TIME_STAMP));
                    appListFromDatabase.put(packageName, lasttime);
                }
            }
        } catch (Exception e) {
            LogUtil.e("cleanmanager_", e.getMessage());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        Iterator<String> it = packageList.iterator();

        Boolean hasData;
        while (it.hasNext()) {
            packageName = it.next();

            hasData = false;
            Iterator<AppUsageInfo> itInfos = infos.iterator();
            while (itInfos.hasNext()) {
                AppUsageInfo app = itInfos.next();
                String systemApp = app.mPkgName;
                if (packageName.equals(systemApp)) {

                    hasData = true;
                    LogUtil.e(TAG, "packageName=" + packageName
                            + " in system file");
                    LogUtil.e(TAG, "app.mLastTimeUsed="
                            + CleanDateUtil.getDateString(new Date(
                            app.mLastTimeUsed), CleanDateUtil.NOW_TIME) + " " + app.mLastTimeUsed);
                    // When this database override does not apply, the record's own time is used
                    // even if it is earlier than launch, unlike the other overload, which falls
                    // back to launch there.
                    if ((appListFromDatabase.get(packageName) != null) && (appListFromDatabase
                            .get(packageName) > app.mLastTimeUsed) && (app.mLastTimeUsed
                            <= launch) && (appListFromDatabase.get(packageName)
                            < System.currentTimeMillis())) {

                        LogUtil.e(TAG, "packageName=" + packageName
                                + " in system file has problem and use database");
                        LogUtil.e(TAG, "app.mLastTimeUsed="
                                + CleanDateUtil.getDateString(new Date(
                                appListFromDatabase.get(packageName)), CleanDateUtil.NOW_TIME));
                        if (isMatchDays(packageName, appListFromDatabase.get(packageName),
                                whitelist, days)) {

                            resultApp.add(new AppInfo(mContext, packageName,
                                    appListFromDatabase.get(packageName)));
                        }
                    } else {

                        // fall back to the record's time stamp when no last-used time is stored
                        long time = (app.mLastTimeUsed == 0) ? app.mLastTimeStamp : app
                                .mLastTimeUsed;

                        if (isMatchDays(packageName, time, whitelist, days)) {

                            resultApp.add(new AppInfo(mContext, packageName, time));
                        }
                    }
                }
            }

            if (!hasData
                    && (appListFromDatabase.get(packageName) != null)) {
                hasData = true;
                LogUtil.e(TAG, "packageName=" + packageName
                        + " in database");
                LogUtil.e(TAG, "app.mLastTimeUsed="
                        + CleanDateUtil.getDateString(new Date(
                        appListFromDatabase.get(packageName)), CleanDateUtil.NOW_TIME));
                if (isMatchDays(packageName, appListFromDatabase.get(packageName), whitelist,
                        days)) {

                    resultApp.add(new AppInfo(mContext, packageName,
                            appListFromDatabase.get(packageName)));
                }

            }

            if (!hasData && (launch != 0)) {

                try {
                    info = pm.getPackageInfo(packageName, 0);
                    package_install_time = info.firstInstallTime;
                } catch (NameNotFoundException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                    package_install_time = 0;
                }

                LogUtil.d(TAG, "packageName=" + packageName + " never use");
                LogUtil.d(TAG,
                        "package_install_time="
                                + CleanDateUtil.getDateString(new Date(
                                package_install_time), CleanDateUtil.NOW_TIME));
                LogUtil.d(TAG, "lan_time="
                        + CleanDateUtil.getDateString(new Date(launch), CleanDateUtil.NOW_TIME));
                if (package_install_time <= launch) {
                    package_install_time = launch;
                }

                if (isMatchDays(packageName, package_install_time, whitelist, days)) {

                    resultApp.add(new AppInfo(mContext, packageName, package_install_time));
                }

            }

        }

        return resultApp;

    }

    public long getTotalSize() {
        return totalSize;
    }

    public boolean hasUnuseApp() {
        return hasUnuseApp;
    }

    public void setHasUnuseApp(boolean hasUnuseApp) {
        this.hasUnuseApp = hasUnuseApp;
    }

    public List<AppInfo> getAppListMorethan3Months() {
        return appListMorethan3Months;
    }

    public List<AppInfo> getAppListMorethan1Months() {
        return appListMorethan1Months;
    }

    public List<AppInfo> getAppListMorethan2Weeks() {
        return appListMorethan2Weeks;
    }

    public List<String> getAppInfoList() {
        return appInfoList;
    }

    /**
     * Creates suggests once with this app's package name, then passes it with the package manager
     * to AMGUtils.getApps on every call; the returned names are what both scans walk. Being
     * protected, it can be overridden to supply another list.
     */
    protected List<String> getInstallThirdAppList() {
        if (suggests == null) {

            suggests = new ArrayList<String>();
            suggests.add(mContext.getPackageName());
        }
        return AMGUtils.getApps(mContext, mContext.getPackageManager(), suggests);

    }

    /**
     * Receives the running totalSize after each addition and the name of the app just added.
     */
    public interface OnSizeChangedListener {
        void onSizeChanged(long size, String lastpkg);
    }

    /**
     * Skips this app itself and any package listed by LibTools.getInputMethodList, then gets the
     * day gap from CleanDateUtil.getDayBetween. Whitelisted packages are marked checked and the
     * others unchecked. Only gaps over 14 days are stored, and each stored app's size is added to
     * totalSize and reported to the listener. Example: a gap of 20 goes into the two-week list,
     * while a gap of 14 builds an AppInfo that is then dropped.
     */
    private void handleListByDeltaTime(String packageName, long timeStamp,
                                       final List<String> whitelist) {

        if (mContext.getPackageName().equals(packageName)) {
            return;
        }

        List<String> list = LibTools.getInputMethodList(mContext);
        if (list != null && list.size() > 0 && list.contains(packageName)) {

            return;
        }

        AppInfo app = new AppInfo(mContext, packageName, timeStamp);
        int daysBetween = CleanDateUtil.getDayBetween(new Date(timeStamp), new Date(
                System.currentTimeMillis()));
        LogUtil.d(TAG, "daysBetween =" + daysBetween);
        if (whitelist != null && whitelist.contains(app.getPackageName())) {

            app.setChecked(true);

        } else {
            app.setChecked(false);

        }

        if (ONE_MONTHS_DAY < daysBetween) {
            LogUtil.d(TAG, "ONE_MONTHS_DAY  app.name=" + packageName + "time ="
                    + CleanDateUtil.getDateString(new Date(timeStamp), CleanDateUtil.NOW_TIME));

            appListMorethan1Months.add(app);
            long size = app.getSize();
            totalSize += size;
            if (listener != null) {
                listener.onSizeChanged(totalSize, app.getAppName());
            }

        } else if (TWO_WEEKS_DAY < daysBetween && daysBetween <= ONE_MONTHS_DAY) {
            LogUtil.d(TAG, "two weeks  app.name=" + packageName + "time ="
                    + CleanDateUtil.getDateString(new Date(timeStamp), CleanDateUtil.NOW_TIME));

            appListMorethan2Weeks.add(app);

            long size = app.getSize();
            totalSize += size;
            if (listener != null) {
                listener.onSizeChanged(totalSize, app.getAppName());
            }
        }
    }

    /**
     * Applies the same exclusions as handleListByDeltaTime, then returns true only when the gap is
     * strictly greater than days: with days = 30, a 31-day gap matches and exactly 30 does not.
     * Nothing is stored or summed here.
     */
    private boolean isMatchDays(String packageName, long timeStamp, final List<String> whitelist,
                                int days) {

        if (mContext.getPackageName().equals(packageName)) {
            return false;
        }

        List<String> list = LibTools.getInputMethodList(mContext);
        if (list != null && list.size() > 0 && list.contains(packageName)) {

            return false;
        }

        int daysBetween = CleanDateUtil.getDayBetween(new Date(timeStamp), new Date(
                System.currentTimeMillis()));

        LogUtil.d(TAG, "daysBetween =" + daysBetween);
        LogUtil.d(TAG, "days =" + days);

        if (daysBetween > days) {

            LogUtil.d(TAG, "days=" + days + "  app.name=" + packageName + "time ="
                    + CleanDateUtil.getDateString(new Date(timeStamp), CleanDateUtil.NOW_TIME));

            return true;

        }

        return false;

    }
}
