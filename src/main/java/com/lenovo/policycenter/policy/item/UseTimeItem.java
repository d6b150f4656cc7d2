/*
 * Measures how long ago the package was last active, in minutes, for the usageTime and recentTime
 * variables and the usageT and rectT kill values. prepare queries usage stats for the past five
 * days. update, for each package, reads lastActiveTime of the record's first recent task by
 * reflection. It also merges every UsageStats entry for the package to find its last use. Either
 * value stays at 1440 when no data exists.
 */
package com.lenovo.policycenter.policy.item;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.lenovo.policycenter.profile.AppRunningRecord;
import com.lenovo.policycenter.utils.ThrowReport;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public final class UseTimeItem extends BaseExecuteItem {

    private List<UsageStats> usageStatsList;

    /**
     * Default for both times when nothing is found: 1440 minutes is 24 hours.
     */
    private final long BIG_LONG_TIME = 1440;

    private UsageStats pkgUsage;

    private long recentDiffLastTime = 0;
    private long usageDiffLastTime = 0;

    public UseTimeItem(PackageManager packageManager, Context context) {
        super(packageManager, context);
    }

    private void refrush() {
        UsageStatsManager statsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        Calendar calendar = Calendar.getInstance();
        // The query window starts five days back and ends at the current time.
        calendar.add(Calendar.DAY_OF_YEAR, -5);
        this.usageStatsList = statsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, calendar.getTimeInMillis(),
                System.currentTimeMillis());
    }

    @Override
    public void setExpressBuilderVar(ExpressionBuilder expressionBuilder) {
        expressionBuilder.variables("usageTime");
        expressionBuilder.variables("recentTime");
    }

    @Override
    public void updateVariable(Expression expression) {
        expression.setVariable("usageTime", usageDiffLastTime);
        expression.setVariable("recentTime", recentDiffLastTime);
    }

    public long getLastUsageTime() {
        return usageDiffLastTime;
    }

    @Override
    public void prepare(boolean isUpdateImmediately) {
        refrush();
    }

    @Override
    public void update(String pkgName, AppRunningRecord record) {
        this.pkgUsage = null;
        this.recentDiffLastTime = BIG_LONG_TIME;
        this.usageDiffLastTime = BIG_LONG_TIME;
        if (!record.recent.isEmpty()) {
            try {
                // Read by reflection. Any failure is reported, and recentTime keeps the 1440
                // default.
                Field field = ActivityManager.RecentTaskInfo.class.getField("lastActiveTime");
                long lastActiveTime = field.getLong(record.recent.get(0));
                long nowtime = System.currentTimeMillis();
                // For example, last active 150000 ms ago gives 150 s, then 2 minutes.
                recentDiffLastTime = nowtime - lastActiveTime;
                recentDiffLastTime = recentDiffLastTime / 1000 / 60;
            } catch (Exception e) {
                ThrowReport.report(e);
            }
        }
        record.cacheKillValue("rectT", String.valueOf(recentDiffLastTime));
        // With no stats at all, usageT is still cached, as 1440.
        if (usageStatsList == null || usageStatsList.size() == 0) {
            record.cacheKillValue("usageT", String.valueOf(usageDiffLastTime));
            return;
        }

        for (int i = 0, j = usageStatsList.size(); i < j; i++) {
            UsageStats stats = usageStatsList.get(i);
            if (stats.getPackageName().equals(pkgName)) {
                if (pkgUsage == null) {
                    this.pkgUsage = stats;
                } else {
                    // Later entries are folded into the first match with UsageStats.add, so
                    // getLastTimeUsed is the latest across the buckets. This changes the first
                    // matching entry held in usageStatsList.
                    pkgUsage.add(stats);
                }
            }
        }

        if (pkgUsage != null) {
            long nowtime = System.currentTimeMillis();
            usageDiffLastTime = nowtime - pkgUsage.getLastTimeUsed();
            usageDiffLastTime = usageDiffLastTime / 1000 / 60;
        }
        record.cacheKillValue("usageT", String.valueOf(usageDiffLastTime));
    }
}
