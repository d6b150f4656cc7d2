/*
 * Runs a stats pass each time a screen-on message arrives, using the policy agent's engine-exec
 * stats proxy and a few stored settings. The constructor stores a start time the first time it
 * runs. Each pass moves a counter forward only after a growing interval has passed while a
 * launcher is in front. When there are top packages, their names are replaced with app labels
 * before they go to the proxy. A weekly clear time is then refreshed, and any exception is sent to
 * ThrowReport.
 */
package com.lenovo.policycenter.service.component;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Message;

import com.lenovo.policycenter.PolicyAgent;
import com.lenovo.policycenter.externel.AbstractEngineExecStatsProxy;
import com.lenovo.policycenter.externel.EngineExecInfo;
import com.lenovo.policycenter.service.ComponentEngine;
import com.lenovo.policycenter.utils.PolicyLog;
import com.lenovo.policycenter.utils.PolicySettings;
import com.lenovo.policycenter.utils.ThrowReport;

import java.util.ArrayList;
import java.util.List;

public class EngineExecStatsCmp extends EntityComponent implements MsgComponent {
    /**
     * Settings keys for the time of the last counted run, how many runs have been counted, and
     * when the history was last cleared.
     */
    private final String EXEC_LASTTIME = "engine_exec_last";
    private final String EXEC_COUNT = "engine_exec_count";
    private final String EXEC_CLEARTIME = "engine_exec_clear";
    /**
     * One week in milliseconds is 604,800,000, which is small enough that the int product does not
     * overflow.
     */
    private final long UPDATE_TIME = 1000 * 60 * 60 * 24 * 7;

    public EngineExecStatsCmp(Context context, ComponentEngine engine) {
        super(context, engine);
        // Stores a start time on first creation, so the first interval is measured from now rather
        // than from zero.
        updateExecLastTime(mContext);
    }

    @Override
    public void handleMessage(Message msg) {
        // Only screen-on starts a stats pass; every other code is ignored.
        if (msg.what == MsgComponent.SCREEN_ON) {
            onScreenOn();
        }
    }

    public void onScreenOn() {
        getStats();
    }

    public void getStats() {
        // An exception from the proxy lookup, the package queries or the settings is reported and
        // swallowed, so message handling goes on.
        try {
            AbstractEngineExecStatsProxy engineExecStatsProxy = PolicyAgent
                    .getInstance(mContext).getEngineExecStatsProxy();

            if (engineExecStatsProxy != null) {
                // statistic
                EngineExecInfo engineExecInfo = getEngineExecInfo(mContext);
                if (engineExecInfo != null && engineExecInfo.topApk.length > 0) {
                    changePackageName(engineExecInfo);
                    engineExecStatsProxy.processAllSmartEngineInfo(engineExecInfo);
                }
                // Runs whenever the proxy exists, whether or not anything was sent to it.
                clearEngineExecHistory(mContext);
            }

        } catch (Exception e) {
            ThrowReport.report(e);
        }
    }

    private void changePackageName(EngineExecInfo engineExecInfo) {
        // Replaces each package name in place with its app label; a package that is not found is
        // logged and keeps its package name.
        for (int i = 0; i < engineExecInfo.topApk.length; i++) {
            String pkgName = engineExecInfo.topApk[i];
            try {
                PackageManager pm = mContext.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                String cN = pm.getApplicationLabel(appInfo).toString();
                engineExecInfo.topApk[i] = cN;
            } catch (PackageManager.NameNotFoundException e) {
                PolicyLog.e(e);
            }
        }
    }

    private void clearEngineExecHistory(Context context) {
        // A missing key reads as 0, so the first run stores the current time.
        long execClear = PolicySettings.inst().getLong(context, EXEC_CLEARTIME, 0);
        // Stores the clear time again only after more than a week has passed; nothing else is
        // removed here.
        if (System.currentTimeMillis() - execClear > 1000 * 60 * 60 * 24 * 7) {
            PolicySettings.inst().putLong(context, EXEC_CLEARTIME, System.currentTimeMillis());
        }
    }

    private EngineExecInfo getEngineExecInfo(Context context) {
        // With now as the default, a missing key reads as no elapsed time, so nothing is counted
        // until the constructor's stored time ages.
        long execLast = PolicySettings.inst().getLong(context, EXEC_LASTTIME, System.currentTimeMillis());
        long execCount = PolicySettings.inst().getLong(context, EXEC_COUNT, 0);
        // Both stored values change together, so the next wait uses the larger count and grows
        // longer.
        if (System.currentTimeMillis() - execLast > getUpdateTime(execCount)
                && isHome()) {
            PolicySettings.inst().putLong(context, EXEC_LASTTIME, System.currentTimeMillis());
            PolicySettings.inst().putLong(context, EXEC_COUNT, ++execCount);
        }
        return null;
    }

    private long getUpdateTime(long execCount) {
        // The interval is (0.1n + 1)^(n + 1) weeks: n = 0 gives 604,800,000 ms, n = 1 gives 1.21
        // weeks or 731,808,000 ms, and n = 2 gives 1.728 weeks.
        return Math.round(Math.pow(execCount * 0.1 + 1, 1 + execCount) * 604800000);
    }

    private boolean isHome() {
        ActivityManager mActivityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the foremost task and checks whether its top activity's package answers
        // the HOME intent.
        List<ActivityManager.RunningTaskInfo> rti = mActivityManager
                .getRunningTasks(1);
        List<String> homeList = getHomes();
        return homeList != null && homeList.size() > 0 && homeList.contains(rti.get(0).topActivity.getPackageName());
    }

    private List<String> getHomes() {
        List<String> names = new ArrayList<>();
        PackageManager packageManager = mContext.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Every package with a default HOME activity is added, so any installed launcher counts as
        // home.
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }

    private void updateExecLastTime(Context context) {
        // Zero means the value is unset; an existing time is kept so that restarts do not reset
        // the interval.
        long execLast = PolicySettings.inst().getLong(context, EXEC_LASTTIME, 0);
        if (execLast == 0) {
            PolicySettings.inst().putLong(context, EXEC_LASTTIME, System.currentTimeMillis());
        }
    }
}
