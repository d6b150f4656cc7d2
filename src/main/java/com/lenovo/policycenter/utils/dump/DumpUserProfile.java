/*
 * Builds plain-text reports of per-app usage from UserProfileDB and UserProfileManager; no service
 * dump is read. Each method returns its report as a string. DumpAppProfile lists score columns per
 * package, and DumpAppUsage lists hours since last use. DumpUserActivity gives 24 figure groups
 * per package, and DumpAppUsageRanking joins the ranked list.
 */
package com.lenovo.policycenter.utils.dump;

import android.content.Context;

import com.lenovo.policycenter.db.UserProfileDB;
import com.lenovo.policycenter.profile.UserProfileAttribute;
import com.lenovo.policycenter.profile.UserProfileManager;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class DumpUserProfile {
    /**
     * Only the keys of the stats map are used, and packages without an attribute are left out.
     * Rows follow the header's column order, joined by " | ".
     */
    public static String DumpAppProfile(Context context) {
        Map<String, Long> packages = UserProfileDB.getInstance(context)
                .recordStatsUserProfile(null, -1L, -1L);
        if(packages==null) {
            return "";
        }
        StringBuilder profileDump = new StringBuilder();
        profileDump.append("    PkgName | CountScore | TimeScore | UnityScore | DayCnt\n");
        UserProfileManager profileManager = UserProfileManager.getInstance();
        for (String pkgName : packages.keySet()) {
            UserProfileAttribute attribute = profileManager.getUserProfileAttribute(context, pkgName);
            if (attribute != null) {
                profileDump.append(pkgName).append(" | ");
                profileDump.append(attribute.getCountScore()).append(" | ");
                profileDump.append(attribute.getTimeScore()).append(" | ");
                profileDump.append(attribute.getUnityScore()).append(" | ");
                profileDump.append(attribute.getDailyProfileCount()).append("\n");
            }
        }
        return profileDump.toString();
    }

    /**
     * Hours are whole hours, truncated by integer division. For example, 5,400,000 ms gives 1.
     */
    public static String DumpAppUsage(Context context) {
        Map<String, Long> usage = UserProfileDB.getInstance(context).getLastUsedTimeTable();
        long now = Calendar.getInstance().getTimeInMillis();
        StringBuilder usageDump = new StringBuilder();
        usageDump.append("    PkgName | unusedHours\n");
        for (String pkgName : usage.keySet()) {
            long lastTime = usage.get(pkgName);
            usageDump.append(pkgName).append(" | ");
            // A last-use time later than now counts as zero, never negative.
            long diffTime = (now >= lastTime) ? now - lastTime : 0;
            // 3600 * 1000 = 3,600,000 ms in one hour.
            usageDump.append(diffTime / (3600 * 1000)).append("\n");
        }
        return usageDump.toString();
    }

    /**
     * Each package gets a "pkg:" line, then a line of 24 groups
     * "activity-variance-avgInRange-avg/n|", for n from 0 to 23.
     */
    public static String DumpUserActivity(Context context) {
        Map<String, Long> packages = UserProfileDB.getInstance(context).recordStatsUserProfile(null, -1L, -1L);
        if (packages == null) {
            return "";
        }
        UserProfileManager profileManager = UserProfileManager.getInstance();
        StringBuilder activityDump = new StringBuilder();
        for (String pkgName : packages.keySet()) {
            activityDump.append(pkgName).append(":\n");
            for(int n = 0; n < 24; n++) {
                Map<String, Long> profileSummary = profileManager.getAppProfileSummary(context, pkgName, n);
                long activity = profileManager.getUserActivity(context, profileSummary);
                long acrivityVariance = profileManager.getUserActivityVariance(context, profileSummary);
                long avgTime = profileManager.getUserActivityAverageCount(context, profileSummary);
                long avgTimeInRange = profileManager.getUserActivityAverageCountAtHourRange(context, profileSummary);

                activityDump.append(activity).append("-");
                activityDump.append(acrivityVariance).append("-");
                // The average for the hour range is written before the overall average, so the
                // order differs from the lines that compute them.
                activityDump.append(avgTimeInRange).append("-");
                activityDump.append(avgTime).append("/");
                activityDump.append(n).append("|");
            }
            activityDump.append("\n");
        }
        return activityDump.toString();
    }

    public static String DumpAppUsageRanking(Context context) {
        // The items are joined with " --> " and end in a newline. For example, [a, b, c] gives "a
        // --> b --> c\n", and an empty list gives "\n".
        List<String> topApps = UserProfileManager.getInstance().getAppUsageRanking(context, 8);
        if(topApps == null) {
            return "";
        }

        int size = topApps.size();
        StringBuilder topAppUsage = new StringBuilder();
        for(int i = 0;i < size;i++) {
            topAppUsage.append(topApps.get(i));
            if(i<size-1) {
                topAppUsage.append(" --> ");
            }
        }
        topAppUsage.append("\n");
        return topAppUsage.toString();

    }
}
