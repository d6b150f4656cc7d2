/*
 * Gives one shared entry point to per-app usage statistics. A lazily created singleton caches one
 * UserProfileAttribute per name and refreshes it on each lookup. Every other instance method
 * forwards to UserProfileProcess.getInstance(cxt) for period scores, daily counts, idle time,
 * summaries, activity statistics and rankings. All instance methods are synchronized on the
 * singleton, so calls made through it run one at a time. The Context is passed on each call rather
 * than stored.
 */
package com.lenovo.policycenter.profile;

import android.content.Context;
import android.util.ArrayMap;

import com.lenovo.policycenter.utils.SystemTool;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class UserProfileManager {
    private static final String TAG = "UserProfileManager";

    /**
     * Keyed by name; an entry is added on its first lookup and nothing in this class removes it.
     */
    private ArrayMap<String, UserProfileAttribute> mUserProfileMap;
    private static UserProfileManager instance = null;

    public static final int ScoreType_LaunchedCount = 1;
    public static final int ScoreType_RunningTime = 2;
    public static final int ScoreType_Unity = 3;

    public static final long MilliSecsInOneSecond = 1000;
    /**
     * Each unit builds on the previous one, so MilliSecsInOneDay = 24 * 60 * 60 * 1000 =
     * 86,400,000.
     */
    public static final long MilliSecsInOneMinute = 60 * MilliSecsInOneSecond;
    public static final long MilliSecsInOneHour = 60 * MilliSecsInOneMinute;
    public static final long MilliSecsInOneDay = 24 * MilliSecsInOneHour;

    public static final long PeriodInterval = 1;

    private UserProfileManager() {
        if (mUserProfileMap == null) {
            mUserProfileMap = new ArrayMap<String, UserProfileAttribute>();
        }
    }

    /**
     * Returns null when the Context or name is missing or the name is empty.
     */
    public synchronized UserProfileAttribute getUserProfileAttribute(Context cxt, String name) {
        UserProfileAttribute entry = null;

        if (cxt == null || name == null || name.isEmpty()) {
            FileLogger.write(0, TAG, "getUserProfileEntry: name/cxt is null");
            return null;
        }

        if (mUserProfileMap.containsKey(name)) {
            entry = mUserProfileMap.get(name);
        }

        // A cached entry is reused, otherwise a new one is made; either way update() runs before
        // it is stored and returned, so every call hands back refreshed data.
        if (entry == null) {
            entry = new UserProfileAttribute(name);
        }

        entry.update(cxt, name);
        mUserProfileMap.put(name, entry);

        return entry;
    }

    public static long getDays() {
        return UserProfileProcess.getDays();
    }

    public synchronized long getScoreByPeriod(Context cxt, String name, int type) {
        // Hour and minute are read in GMT+0, not the device zone; at 14:30 UTC this passes hour 14
        // and minute 30 wherever the device is.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));

        long hour = calendar.get(Calendar.HOUR_OF_DAY);
        long minute = calendar.get(Calendar.MINUTE);

        return UserProfileProcess.getInstance(cxt).getPeriodScore(name, hour, minute, type);
    }

    public synchronized long getAppDailyProfileCount(Context cxt, String name){
        return UserProfileProcess.getInstance(cxt).getAppDailyProfileCount(name);
    }

    public synchronized long getUnusedMilliseconds(Context cxt, String name) {
        // Usage data is only available from Android 5.0 (API 21) on
        if (SystemTool.getAndroidVersion() < 21) {
            return 0;
        }

        // Below API 21 the result is 0, but invalid input yields Long.MAX_VALUE, the largest
        // possible idle time.
        if (cxt == null || name == null || name.isEmpty()) {
            FileLogger.write(0, TAG, "getUserProfileEntry: name/cxt is null");
            return Long.MAX_VALUE;
        }

        Calendar calendar = Calendar.getInstance();
        long currentTimeMillis = calendar.getTimeInMillis();
        long lastTimeMillis = UserProfileProcess.getInstance(cxt).getLastUsedTime(name);

        // Clamped at zero when the stored last-used time is later than now; otherwise now 10,000
        // and last 4,000 give 6,000 ms.
        return (currentTimeMillis >= lastTimeMillis) ? currentTimeMillis - lastTimeMillis : 0;
    }

    public synchronized Map<String, Long> getAppProfileSummary(Context cxt, String name, long days) {
        return UserProfileProcess.getInstance(cxt).getAppProfileSummary(name, days);
    }

    public synchronized long getUserActivity(Context cxt, Map<String, Long> map) {
        return UserProfileProcess.getInstance(cxt).getUserActivity(map);
    }

    public synchronized long getUserActivityVariance(Context cxt, Map<String, Long> map) {
        return UserProfileProcess.getInstance(cxt).getVariance(map);
    }

    public synchronized long getUserActivityStdDeviation(Context cxt, Map<String, Long> map) {
        return UserProfileProcess.getInstance(cxt).getStdDeviation(map);
    }

    public synchronized long getUserActivityAverageCount(Context cxt, Map<String, Long> map) {
        return UserProfileProcess.getInstance(cxt).getAverageCountPerHour(map);
    }

    public synchronized long getUserActivityAverageCountAtHourRange(Context cxt, Map<String, Long> map) {
        return UserProfileProcess.getInstance(cxt).getAverageCountAtHourRange(map);
    }

    public synchronized List<String> getAppUsageRanking(Context cxt, int top){
        return UserProfileProcess.getInstance(cxt).getUsageRanking(top);
    }

    public synchronized List<Integer> getAppUsagePeriodRanking(Context cxt, String packageName){
        return UserProfileProcess.getInstance(cxt).getUsagePeriodRanking(packageName);
    }

    /**
     * Synchronized on the class, so concurrent first calls still create only one instance.
     */
    public static synchronized UserProfileManager getInstance() {
        if (instance == null) {
            instance = new UserProfileManager();
        }
        return instance;
    }
}
