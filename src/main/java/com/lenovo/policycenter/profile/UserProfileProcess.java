/*
 * Turns Android usage statistics and screen on/off events into usage records in UserProfileDB, and
 * reads those records back as scores, rankings and hourly summaries. updateAppProfiles and
 * updateDeviceProfile write the records. The first stores, for each package, the change in launch
 * count and foreground time since its previous call, using totals cached in memory. The second
 * hands the one screen entry to the database on each event, carrying how long the state that just
 * ended lasted. The readers query records by GMT day number and hour: the score methods weight
 * older days with DecayRate, and getAppProfileSummary derives averages and spread for one hour.
 * One shared instance comes from getInstance, so the cached totals and screen timestamps persist
 * across calls.
 */
package com.lenovo.policycenter.profile;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.os.SystemClock;
import android.util.ArrayMap;
import android.util.Log;

import com.lenovo.policycenter.db.UserProfileDB;
import com.lenovo.policycenter.db.UserProfileEntry;
import com.lenovo.policycenter.utils.SystemTool;
import com.lenovo.policycenter.utils.ThrowReport;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;

public class UserProfileProcess {
    private static final String TAG = "UserProfileProcess";

    private Context mContext;
    private UsageStatsManager mUsageStatsManager;
    private PackageManager mPackageManager;
    /**
     * elapsedRealtime stamps of the last screen-on and screen-off events; updateDeviceProfile
     * subtracts them from the current stamp to get how long the previous state lasted, and 0 in
     * mLastScreenOffTime means no screen-off has been seen yet.
     */
    private long mLastScreenOnTime;
    private long mLastScreenOffTime;

    /**
     * Last cumulative launch count and foreground time seen per package in today's daily usage
     * bucket, used by updateAppProfiles to turn running totals into deltas; it lives only in
     * memory, so the first update after construction stores the full totals.
     */
    private Map<String, UserProfileEntry> appUsageInfoMap;
    /**
     * Holds the single screen entry added in the constructor; updateDeviceProfile reuses it for
     * every event and passes the whole list to the database.
     */
    private List<UserProfileEntry> screenProfileUsageInfos;

    private static UserProfileProcess instance = null;

    //valid days in DB for 8 days and ScoreScale for all score
    public static final int Valid_Days = 8;
    private static final long CountScoreScale = 1;
    /**
     * Milliseconds per minute, so time scores count whole minutes of on-time, while the count
     * scale of 1 leaves launch counts unchanged.
     */
    private static final long TimeScoreScale = (60 * 1000);
    private static final String ScreenProfileName = "ScreenProfile";
    private static final String strMinDay = "minDays";
    private static final String strMinHour = "minHour";
    private static final String strValidHours = "validHours";
    private static final String strAverageCnt = "averageCnt";
    private static final String strSumCount = "sumCount";
    private static final String strSumOnTime = "sumOnTime";
    private static final String strSumOffTime = "sumOffTime";
    private static final String strVariance = "variance";
    private static final String strStdDeviation = "stdDeviation";

    //Weight in percent for each past day, index 0 is today
    private static final int[] DecayRate = {100, 90, 80, 70, 60, 50, 40, 30, 0};

    private UserProfileProcess() {
    }

    /**
     * mLastScreenOnTime starts at construction time, so the screen is treated as on from here and
     * the first screen-off measures on-time from this moment; mLastScreenOffTime stays 0 until the
     * first screen-off, so the first screen-on reports no off duration.
     */
    private UserProfileProcess(Context cxt) {
        appUsageInfoMap = new ArrayMap<>();
        screenProfileUsageInfos = new ArrayList<>();
        mContext = cxt;
        mUsageStatsManager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
        mPackageManager = mContext.getPackageManager();

        mLastScreenOnTime = SystemClock.elapsedRealtime();
        mLastScreenOffTime = 0;

        //Set Screen Profile Record initial
        screenProfileUsageInfos.add(new UserProfileEntry(ScreenProfileName));
    }

    /**
     * A screen-on counts as one user presence and carries the off duration since the last
     * screen-off, and a screen-off carries the on duration since the last screen-on; the other
     * fields are zeroed, so each update describes only the interval that just ended.
     */
    protected void updateDeviceProfile(boolean on) {
        FileLogger.write(TAG, "updateDeviceProfile -- ScreenStates: on = " + on);

        long now = SystemClock.elapsedRealtime();

        long userPresentCount = 0;
        long onTime = 0;
        long offTime = 0;

        if (on) {
            //Get user present count
            userPresentCount = 1;
            //Get offTime
            if ((mLastScreenOffTime != 0) && (now >= mLastScreenOffTime)) {
                // Example: screen off at elapsed 100,000 ms and on again at 160,000 ms gives an
                // offTime of 60,000 ms; the now >= check drops a negative interval instead of
                // storing it.
                offTime = now - mLastScreenOffTime;
            }
            mLastScreenOnTime = now;
        } else {
            //Get onTime
            if ((mLastScreenOnTime != 0) && (now >= mLastScreenOnTime)) {
                onTime = now - mLastScreenOnTime;
            }
            mLastScreenOffTime = now;
        }

        if (screenProfileUsageInfos.size() > 0) {
            UserProfileEntry tmpEntry = screenProfileUsageInfos.get(0);
            tmpEntry.setLaunchedCount(userPresentCount);
            tmpEntry.setOnTime(onTime);
            tmpEntry.setOffTime(offTime);
            // usedTime is wall-clock milliseconds, while the durations come from elapsedRealtime,
            // which keeps counting through deep sleep, so an off interval includes time the device
            // slept.
            tmpEntry.setUsedTime(Calendar.getInstance().getTimeInMillis());
            UserProfileDB.getInstance(mContext).updateItemsUserProfile(screenProfileUsageInfos);
        }
    }

    //return total days passed from 1 jan 1970 0:00(GMT+0)
    protected static long getDays() {
        // The time zone does not change epoch milliseconds, so day boundaries fall at midnight GMT
        // whatever the device zone; for example 1,000,000,000,000 ms / 86,400,000 gives day 11574,
        // with the remainder dropped.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));
        long now = c.getTimeInMillis();
        long day = now / (1000L * 3600L * 24L);

        return day;
    }

    /* type: 1 CountScore, 2 TimeScore, 3 UnityScore
    CountScore = Count/CountScoreScale
    TimeScore = OnTime/TimeScoreScale
    UnityScore = OnTime/TimeScoreScale + Count/CountScoreScale
    */
    protected long convertScore(int type, long count, long ontime, long offtime) {
        // Each part truncates: count 4 with 150,000 ms on-time gives count score 4, time score 2
        // (two whole minutes) and unity score 6; offtime is not used by any type, and an unknown
        // type scores 0.
        long score = 0;
        switch (type) {
            case 1:
                score = count / CountScoreScale;
                break;
            case 2:
                score = ontime / TimeScoreScale;
                break;
            case 3:
                //Simple addition of count and foreground minutes
                score = count / CountScoreScale + ontime / TimeScoreScale;
                break;
            default:
                score = 0;
                break;
        }
        return score;
    }

    /**
     * Synchronized; a null name returns 0 without touching the database, and otherwise the value
     * comes straight from UserProfileDB.
     */
    protected synchronized long getLastUsedTime(String name) {
        if (name == null) {
            FileLogger.write(0, TAG, "getLastUsedTime: name is null");
            return 0;
        }

        return UserProfileDB.getInstance(mContext).
                getLastUsedTime(name);
    }

    private long getLaunchedCount(UsageStats us) {
        if (us == null) {
            FileLogger.write(0, TAG, "getLaunchedCount: us is null");
            return 0;
        }

        //mLaunchCount is not public, read it by reflection
        try {
            // Any failure, including a missing field or a value that does not parse as a long, is
            // logged and reported and yields 0; updateAppProfiles then still keeps the package if
            // it has foreground time.
            Field field = us.getClass().getDeclaredField("mLaunchCount");
            String value = field.get(us).toString();
            return Long.parseLong(value);
        } catch (Exception e) {
            FileLogger.write(TAG, (new StringBuilder()).append("getLaunchedCount: Exception @ ").append(us.getPackageName()).toString());
            ThrowReport.report(e);
        }
        return 0;
    }

    /**
     * Builds statistics for one local hour of the day from every stored record of name. Records
     * whose hour range contains that hour feed the per-hour average and variance, while all
     * records feed the totals and the count of records with launches. A null name returns null.
     */
    protected Map<String, Long> getAppProfileSummary(String name, long period) {
        if (name == null) {
            FileLogger.write(0, TAG, "getAppHourlyProfileCount: name is null");
            return null;
        }

        List<Long> hourlyCount = new ArrayList<>(Valid_Days);
        long minDays = 0;
        long averageCnt = 0;
        long validHours = 0;
        long sumCount = 0;
        long sumOnTime = 0;
        long sumOffTime = 0;
        long sumPeriodCount = 0;
        long variance = 0;
        long stdDeviation = 0;

        // Records are compared in GMT hours, so the local hour is converted first; for example,
        // with the device at GMT+8, local hour 10 becomes 2.
        long hour = convertHourBaseOnTimeZone(period, false);
        List<UserProfileEntry> up_list;
        long minday = getDays();
        long minhour = Calendar.getInstance(TimeZone.getTimeZone("GMT+0")).get(Calendar.HOUR_OF_DAY);
        UserProfileDB userProfileDB = UserProfileDB.getInstance(mContext);

        // -1 for both day and period asks for records of any day and any hour.
        up_list = userProfileDB.getDataUserProfile(name, -1, -1);
        for (UserProfileEntry item : up_list) {
            long startday = item.getWhichDay();
            long starthour = item.getStartHour();
            long endhour = item.getEndHour();
            long itemCount = item.getLaunchedCount();
            long itemOnTime = item.getOnTime();
            sumOnTime += itemOnTime;
            long itemOffTime = item.getOffTime();
            sumOffTime += itemOffTime;
            // validHours counts records with at least one launch, not distinct clock hours;
            // getAverageCountPerHour later divides sumCount by it.
            if (itemCount > 0) {
                validHours++;
                sumCount += itemCount;
            }
            // An hour matches when it falls in [starthour, endhour); each matching record adds one
            // sample to hourlyCount, in the order the database returns them.
            if (starthour <= hour && hour < endhour) {
                sumPeriodCount += itemCount;
                hourlyCount.add(itemCount);
            }

            // Tracks the earliest (day, hour) pair over all records. With no records it stays at
            // today and the current GMT hour.
            if (startday < minday) {
                minday = startday;
                minhour = starthour;
            } else if ((startday == minday) && (starthour < minhour)) {
                minhour = starthour;
            }
        }

        //calculate for days interval since install
        long now_hour = Calendar.getInstance(TimeZone.getTimeZone("GMT+0")).get(Calendar.HOUR_OF_DAY);
        // minDays counts how often the chosen hour slot has occurred since the earliest record:
        // the day difference, plus one if the slot fell at or after the first record's hour on
        // that day, plus one if it has already begun today. Example: first record 3 days ago at
        // hour 5, asking hour 10 at GMT hour 12 gives 3 + 2 = 5. It can end at 0 only when
        // everything is from today and the slot is still ahead.
        minDays = getDays() - minday;
        if (minhour <= hour) {
            if (hour <= now_hour) {
                minDays += 2;
            } else {
                minDays += 1;
            }
        } else if (minhour > hour) {
            if (hour <= now_hour) {
                minDays += 1;
            }
        }


        int hourly_size = hourlyCount.size();
        if (minDays > 0) {
            // Adding minDays / 2 rounds to the nearest whole number: 7 launches over 5 slots gives
            // (7 + 2) / 5 = 1.
            averageCnt = (sumPeriodCount + minDays / 2) / minDays;

            long tmp = 0;
            long averageSum = 0;
            // Slots beyond the collected samples count as 0. The samples are taken in list order,
            // not matched to particular days. variance stays the sum of squared deviations over
            // the minDays slots, and only stdDeviation divides by minDays before the square root,
            // truncating the fraction.
            for (int i = 0; i < minDays; i++) {
                if (i < hourly_size) {
                    tmp = hourlyCount.get(i);
                } else {
                    tmp = 0;
                }
                variance += ((tmp - averageCnt) * (tmp - averageCnt));
                averageSum += (tmp - averageCnt);
            }
            stdDeviation = (long) Math.sqrt((double) variance / minDays);
        }

        // Keys are the private str* constants, so callers read the map through the getters below;
        // strMinDay holds the earliest record's day number, not minDays.
        Map<String, Long> profileSummary = new ArrayMap<>();
        profileSummary.put(strMinDay, minday);
        profileSummary.put(strMinHour, minhour);
        profileSummary.put(strValidHours, validHours);
        profileSummary.put(strAverageCnt, averageCnt);
        profileSummary.put(strSumCount, sumCount);
        profileSummary.put(strSumOnTime, sumOnTime);
        profileSummary.put(strSumOffTime, sumOffTime);
        profileSummary.put(strVariance, variance);
        profileSummary.put(strStdDeviation, stdDeviation);

        return profileSummary;
    }

    /**
     * A null map or a missing key yields Long.MAX_VALUE here and in getStdDeviation, whereas the
     * average getters below yield 0.
     */
    protected long getVariance(Map<String, Long> profileSummary) {
        long variance = Long.MAX_VALUE;
        if ((profileSummary != null) && profileSummary.containsKey(strVariance)) {
            variance = profileSummary.get(strVariance);
        }
        return variance;
    }

    protected long getStdDeviation(Map<String, Long> profileSummary) {
        long standardDeviation = Long.MAX_VALUE;
        if ((profileSummary != null) && profileSummary.containsKey(strStdDeviation)) {
            standardDeviation = profileSummary.get(strStdDeviation);
        }
        return standardDeviation;
    }

    protected long getAverageCountAtHourRange(Map<String, Long> profileSummary) {
        long averageCntInHour = 0;

        if ((profileSummary != null) && profileSummary.containsKey(strAverageCnt)) {
            averageCntInHour = profileSummary.get(strAverageCnt);
        }
        return averageCntInHour;
    }

    /**
     * Rounded mean launches per record with launches: 25 launches over 10 such records gives (25 +
     * 5) / 10 = 3. A null summary, a missing key or no records with launches gives 0.
     */
    protected long getAverageCountPerHour(Map<String, Long> profileSummary) {
        long averageCntPerHour = 0;
        long validHours = 0;
        long sumCount = 0;

        if ((profileSummary != null) && profileSummary.containsKey(strValidHours) &&
                profileSummary.containsKey(strSumCount)) {
            validHours = profileSummary.get(strValidHours);
            sumCount = profileSummary.get(strSumCount);

            if (validHours > 0) {
                averageCntPerHour = (sumCount + validHours / 2) / validHours;
            }
        }

        if (averageCntPerHour <= 0) {
            FileLogger.write(0, TAG, "getUserActivity: averageCntInHour=" + averageCntPerHour);
            averageCntPerHour = 0;
        }

        return averageCntPerHour;
    }

    /*
    return: -1: invalid data, 0~n: User Active degree refer to period hours
    Only uses the average launch count of that hour.
    */
    protected long getUserActivity(Map<String, Long> profileSummary) {
        // Expresses the hour's average as a percentage of the overall average: 3 in the hour
        // against 2 overall gives 150. A zero overall average, which also covers a null or
        // incomplete summary, leaves the result at -1.
        long activity = -1;
        long averageCntPerHour = getAverageCountPerHour(profileSummary);
        long averageCntInHour = getAverageCountAtHourRange(profileSummary);

        if (averageCntPerHour <= 0) {
            FileLogger.write(0, TAG, "getUserActivity: averageCntPerHour=" + averageCntPerHour);
        } else {
            activity = averageCntInHour * 100 / averageCntPerHour;
        }
        return activity;
    }

    /**
     * Returns the whole days since the earliest stored record of name, or 0 when getMinWhichday
     * reports 0.
     */
    protected long getAppDailyProfileCount(String name) {
        UserProfileDB mUserProfileDB = UserProfileDB.getInstance(mContext);

        long mMin_whichday = mUserProfileDB.getMinWhichday(name);
        if (mMin_whichday == 0) {
            FileLogger.write(Log.DEBUG, TAG, "getMinWhichday(" + name + "): " + mMin_whichday);
            return 0;
        }

        return (getDays() - mMin_whichday);
    }

    /*
            @name: app name
            @which_day: day number as returned by getDays(); -1 means any day
            @whichPeriod: 0~23 ; -1 means any period
            @wholePeriod: True  apply DecayRate for each past day
                        False use full weight within Valid_Days
            return:  AppUsageStates with sums and scores, null on invalid input
    */
    public AppUsageStates getAppUsageStates(String name, long whichday, long whichperiod,
                                            boolean wholePeriod) {
        // Sums the rows selected by day and hour, keeping only rows whose age in days is from 0 to
        // valid_days - 1. With wholePeriod each row's scores are scaled by DecayRate for its age
        // before being added; otherwise they count at full weight.
        long sumOnTime = 0;
        long sumOffTime = 0;
        long sumCount = 0;
        long sumUnityScore = 0;
        long sumCountScore = 0;
        long sumTimeScore = 0;
        int decayRate = 0;

        if ((name == null) || (whichperiod >= 24)) {
            FileLogger.write(0, TAG, "getAppUsageStatus: name is null or whichperiod=" + whichperiod);
            return null;
        }

        UserProfileDB mUserProfileDB = UserProfileDB.getInstance(mContext);
        List<UserProfileEntry> up_list = null;
        long days = getDays();
        int recordcnt = 0;
        // With wholePeriod ages 0 to 8 are admitted, and age 8 has weight 0; otherwise ages 0 to 7
        // are admitted.
        int valid_days = (wholePeriod ? DecayRate.length : Valid_Days);

        up_list = mUserProfileDB.getDataUserProfile(name, whichday, whichperiod);

        for (UserProfileEntry item : up_list) {
            whichday = item.getWhichDay();
            long count = item.getLaunchedCount();
            long ontime = item.getOnTime();
            long offtime = item.getOffTime();
            long starthour = item.getStartHour();
            recordcnt++;
            // Example with wholePeriod: a row 2 days old with 5 launches and 600,000 ms on-time
            // has unity, count and time scores of 15, 5 and 10. After the 80 percent weight these
            // become 12, 4 and 8, each product truncated per row.
            int day_exchange = (int) (days - whichday);
            if ((day_exchange >= 0) && (day_exchange < valid_days)) {
                decayRate = wholePeriod ? DecayRate[day_exchange] : 100;

                sumUnityScore += convertScore(3 /*UNITY*/, count, ontime, offtime) * decayRate / 100;
                sumCountScore += convertScore(1 /*COUNT*/, count, ontime, offtime) * decayRate / 100;
                sumTimeScore += convertScore(2 /*TIME*/, count, ontime, offtime) * decayRate / 100;

                FileLogger.write(Log.DEBUG, TAG,
                        "getAppUsageStatus[" + recordcnt + "]: "
                                + "when= " + whichday + " period= " + starthour
                                + " sumUnityScore= " + sumUnityScore
                                + " sumCountScore= " + sumCountScore
                                + " sumTimeScore= " + sumTimeScore);

                //calculate sum
                sumOnTime += ontime;
                // The raw sums use the same age filter but no weighting.
                sumOffTime += offtime;
                sumCount += count;
                FileLogger.write(Log.DEBUG, TAG, "getAppUsageStatus[" + recordcnt + "]: "
                        + "when= " + whichday + " period= " + starthour
                        + " sumCount= " + sumCount
                        + " sumFgtime= " + sumOnTime + " sumBgtime= " + sumOffTime);
            }
        }

        AppUsageStates appUsageStates = new AppUsageStates(name);
        appUsageStates.setCount(sumCount);
        appUsageStates.setOnTime(sumOnTime);
        appUsageStates.setOffTime(sumOffTime);
        appUsageStates.setUnityScore(sumUnityScore);
        appUsageStates.setCountScore(sumCountScore);
        appUsageStates.setTimeScore(sumTimeScore);

        return appUsageStates;
    }

    /*[period_hour] 0~23, minute 0~59; minute >= 30 rounds up to the next hour,
    e.g. 7:35 refers to period 8 */
    protected long getPeriodScore(String name, long period_hour, long minute, int strategy) {
        // period starts equal to period_hour, so a minute of 30 or more moves to the next hour and
        // wraps past midnight: 23:40 scores period 0. A null name or an out-of-range hour or
        // minute returns 0.
        long period = 0;

        if (name == null) {
            FileLogger.write(0, TAG, "getPeriodScore: name is null");
            return 0;
        }
        if ((period_hour < 0) || (period_hour >= 24)
                || (minute < 0) || (minute >= 60)) {
            FileLogger.write(0, TAG, "getPeriodScore: whichperiod=" + period_hour
                    + " minute=" + minute);
            return 0;
        }

        period = (period_hour / 1 * 1) + 1 - 1;

        if ((period_hour == period) && (minute >= 30)) {
            //just to avoid period_hour == 24
            period = (period + 1) % 24;
        }
        return getPeriodScore(name, period, strategy);
    }

    /**
     * Scores one hour over all stored days with decayed weights; getScore picks the value for
     * strategy, and a null result from getAppUsageStates becomes 0.
     */
    private long getPeriodScore(String name, long period, int strategy) {
        long score = 0;
        AppUsageStates appScoreStates = getAppUsageStates(name, -1, period, true);
        if (appScoreStates == null) {
            FileLogger.write(0, TAG,
                    "Error: getPeriodScore(" + name + "): [" + period + "]");
            score = 0;
        } else {
            score = appScoreStates.getScore(strategy);
            FileLogger.write(Log.DEBUG, TAG,
                    name + ": getPeriodScore(" + strategy + ") = " + score);
        }
        return score;
    }

    /**
     * Scores one day over all its hours at full weight; the caller applies the decay.
     */
    private long getDailyScore(String name, long whichday, int strategy) {
        long score = 0;
        AppUsageStates appScoreStates = getAppUsageStates(name, whichday, -1, false);

        if (appScoreStates == null) {
            FileLogger.write(0, TAG,
                    "Error: getDailyScore(" + name + "): [" + whichday + "]");
            score = 0;
        } else {
            score = appScoreStates.getScore(strategy);
            FileLogger.write(Log.DEBUG, TAG,
                    "getDailyScore(" + name + ") = " + score +
                            " : [" + whichday + "] Count=" + appScoreStates.getCount() +
                            " Fgtime=" + appScoreStates.getOnTime() +
                            " Bgtime=" + appScoreStates.getOffTime());
        }
        return score;
    }

    //return app score for 8 days;
    protected long getScoreByDay(String name, int strategy) {
        // Walks the nine day numbers from 8 days ago up to today and weights each day's score by
        // DecayRate for its age, so today counts fully and the day 8 days back adds 0. Example:
        // daily scores of 10 today and 20 yesterday give 10 + 18 = 28. Each day is a separate
        // database query.
        long scoreTotal = 0;

        if (name == null) {
            FileLogger.write(0, TAG, "getScoreByDay: name is null");
            return 0;
        }

        //Get Today whichday
        int so_day = (int) getDays();
        for (int i = so_day - Valid_Days; i <= so_day; i++) {
            int day_exchange = so_day - i;
            if ((day_exchange >= 0) && (day_exchange < DecayRate.length)) {
                scoreTotal += (getDailyScore(name, i, strategy) * DecayRate[day_exchange]) / 100;
            }
        }
        return scoreTotal;
    }

    /**
     * A null PackageInfo counts as a system app and is left out of rankings, as is any package
     * with a uid below the first application uid or with the system flag set.
     */
    private boolean isSystemApp(PackageInfo info) {
        if (info == null) {
            return true;
        }
        if ((info.applicationInfo.uid < Process.FIRST_APPLICATION_UID)
                || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            return true;
        }
        return false;
    }

    protected List<String> getUsageRanking(int rank) {
        // Ranks every installed non-system package by getScoreByDay with strategy 3, highest
        // first, and returns up to rank package names; each package costs nine daily queries.
        Map<String, Long> scoreMap = new HashMap<String, Long>();
        String appName;
        List<PackageInfo> applist;

        applist = mPackageManager.getInstalledPackages(0);
        if (applist == null) {
            FileLogger.write(0, TAG,
                    "getAppUsageRanklist: getInstalledPackages return null");
            return null;
        }

        //scoreMap contain score for each none system app
        for (int i = 0; i < applist.size(); i++) {
            if (!isSystemApp(applist.get(i))) {
                appName = applist.get(i).packageName;
                scoreMap.put(appName, getScoreByDay(appName, 3));
            }
        }

        List<Entry<String, Long>> entryList =
                new ArrayList<Entry<String, Long>>(scoreMap.entrySet());
        // Comparing the second value to the first sorts in descending order; Collections.sort is
        // stable, so equal scores keep the HashMap's iteration order, which is not defined.
        Collections.sort(entryList, new Comparator<Entry<String, Long>>() {
            @Override
            public int compare(Entry<String, Long> s, Entry<String, Long> s1) {
                return s1.getValue().compareTo(s.getValue());
            }
        });

        // rank below 1 becomes 1, and rank above the number of scored packages becomes that
        // number: asking for 10 with 4 packages returns 4.
        int amount = rank;
        if (amount < 1) {
            amount = 1;
        } else if (amount > scoreMap.size()) {
            amount = scoreMap.size();
        }

        List<String> appRanking = new ArrayList<String>(amount);

        FileLogger.write(Log.DEBUG, TAG, " AppUsageRanklist(" + amount + "):");
        for (int i = 0; i < amount; i++) {
            appName = entryList.get(i).getKey();

            FileLogger.write(Log.DEBUG, TAG, "  " + appName +
                    " = " + entryList.get(i).getValue());

            appRanking.add(appName);
        }

        return appRanking;
    }

    /**
     * Scores each of the 24 hour periods for name and returns the hours ordered from highest to
     * lowest score. The three-argument call goes straight to the private getPeriodScore, so a null
     * name reaches getAppUsageStates and scores 0 in every hour.
     */
    protected List<Integer> getUsagePeriodRanking(String name) {
        Map<Integer, Long> scoreMap = new HashMap<Integer, Long>();
        long score = 0;

        for (int i = 0; i < 24; i++) {
            score = getPeriodScore(name, i, 3);
            FileLogger.write(Log.DEBUG, TAG, "  [" + i + "] score=" + score);
            scoreMap.put(i, score);
        }

        List<Entry<Integer, Long>> entryList =
                new ArrayList<Entry<Integer, Long>>(scoreMap.entrySet());
        Collections.sort(entryList, new Comparator<Entry<Integer, Long>>() {
            @Override
            public int compare(Entry<Integer, Long> s, Entry<Integer, Long> s1) {
                return s1.getValue().compareTo(s.getValue());
            }
        });

        List<Integer> periodRanking = new ArrayList<Integer>(entryList.size());
        FileLogger.write(TAG, name + " PeriodRanklist(" + entryList.size() + "):");
        for (int i = 0; i < entryList.size(); i++) {
            FileLogger.write(Log.DEBUG, TAG, "  " + entryList.get(i).getKey() +
                    " = " + entryList.get(i).getValue());
            periodRanking.add(Integer.valueOf((entryList.get(i).getKey())));
        }

        return periodRanking;
    }

    protected void cleanDataBaseTable() {
        // Passes Valid_Days, 8, as the retention period to the database cleanup.
        UserProfileDB.getInstance(mContext).clearExpireData(Valid_Days);
    }

    /**
     * Meant to be called repeatedly during a day; each call stores, per package, only what changed
     * since the previous call.
     */
    protected void updateAppProfiles() {
        List<UserProfileEntry> itemsList = new ArrayList<>();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));
        long endtime = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // starttime is today's midnight GMT and endtime is now, so the query asks for the current
        // daily bucket.
        long starttime = c.getTimeInMillis();

        List<UsageStats> statsList = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                starttime, endtime);
        if (statsList == null) {
            FileLogger.write(0, TAG, "updateAppProfiles: queryUsageStats return null");
            return;
        }

        for (UsageStats us : statsList) {
            // Only packages for which SystemTool.isKillApp returns true are recorded.
            if (!SystemTool.isKillApp(mContext, us.getPackageName())) {
                continue;
            }
            long launchedCount = getLaunchedCount(us);
            long pre_launchedCount = 0;
            long pre_TotalTimeInFg = 0;

            // Packages with neither launches nor foreground time are skipped before the cache is
            // touched, so their previous cumulative values stay unchanged.
            if ((launchedCount == 0) && (us.getTotalTimeInForeground() == 0)) {
                //no usage recorded for this package
                continue;
            }

            //only the delta since the last update is stored
            String packageName = us.getPackageName();
            // The previous totals are read before the cache is overwritten with the current ones;
            // the delta below needs the old values, so this order must hold.
            if (appUsageInfoMap.containsKey(packageName)) {
                UserProfileEntry last_AppUsageInfo = appUsageInfoMap.get(packageName);
                pre_launchedCount = last_AppUsageInfo.getLaunchedCount();
                pre_TotalTimeInFg = last_AppUsageInfo.getOnTime();
                last_AppUsageInfo.setLaunchedCount(launchedCount);
                last_AppUsageInfo.setOnTime(us.getTotalTimeInForeground());
                last_AppUsageInfo.setUsedTime(us.getLastTimeUsed());
            } else {
                UserProfileEntry si = new UserProfileEntry(packageName);
                si.setLaunchedCount(launchedCount);
                si.setOnTime(us.getTotalTimeInForeground());
                si.setUsedTime(us.getLastTimeUsed());
                appUsageInfoMap.put(packageName, si);
            }

            UserProfileEntry tmpEntry = new UserProfileEntry(packageName);
            long TotalTimeInFg = us.getTotalTimeInForeground();
            // A total that has not dropped is reduced by the previous one, while a total that
            // dropped, such as after the daily bucket restarts, is stored whole. Example: 7
            // launches before and 10 now stores 3, but 7 before and 2 now stores 2.
            if (pre_launchedCount <= launchedCount) {
                launchedCount -= pre_launchedCount;
            }
            if (pre_TotalTimeInFg <= TotalTimeInFg) {
                TotalTimeInFg -= pre_TotalTimeInFg;
            }
            tmpEntry.setLaunchedCount(launchedCount);
            tmpEntry.setOnTime(TotalTimeInFg);
            tmpEntry.setUsedTime(us.getLastTimeUsed());
            itemsList.add(tmpEntry);
        }

        UserProfileDB userProfileDB = UserProfileDB.getInstance(mContext);
        // The delta entries, not the cached totals, are what reach the database, all in one call
        // after the loop.
        userProfileDB.updateItemsUserProfile(itemsList);
    }

    /**
     * Reads an hour of today in one zone and returns that moment's hour in the other: gmt2local
     * true treats hour as GMT and returns the local hour, false does the reverse. The offset is
     * taken for today's date, so daylight saving follows the current day.
     */
    protected long convertHourBaseOnTimeZone(long hour, boolean gmt2local) {
        TimeZone UTCZone = TimeZone.getTimeZone("GMT+0");
        TimeZone LocalZone = TimeZone.getDefault();
        Calendar c;
        long hour_standard;

        if (gmt2local) {
            c = Calendar.getInstance(UTCZone);
        } else {
            c = Calendar.getInstance(LocalZone);
        }
        c.set(Calendar.MINUTE, 0);
        // Example with the device at GMT-5 and gmt2local true: hour 3 GMT today is 22 local on the
        // previous local day; only the hour is returned.
        c.set(Calendar.HOUR_OF_DAY, (int) hour);
        hour_standard = c.getTimeInMillis();

        if (gmt2local) {
            c = Calendar.getInstance(LocalZone);
        } else {
            c = Calendar.getInstance(UTCZone);
        }
        c.setTimeInMillis(hour_standard);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Lazily creates the one shared instance under the class lock; only the Context from the first
     * call is kept, and later ones are ignored.
     */
    public static synchronized UserProfileProcess getInstance(Context cxt) {
        if (instance == null) {
            instance = new UserProfileProcess(cxt);
        }
        return instance;
    }
}
