/*
 * Builds a map keyed by package from four ActivityManager queries run in sequence. Processes and
 * services create entries; tasks and recent tasks only fill entries that already exist. A package
 * that has a task but no running process or service is therefore left out. The log buffer, if
 * there is one, is handed to each new record and gets a closing count line.
 */
package com.lenovo.policycenter.profile;

import android.app.ActivityManager;
import android.content.Context;
import android.util.ArrayMap;

import java.util.List;

/**
 * Groups what runs now per package: its processes (every package of a process's pkgList), its running services,
 * its tasks and its recent tasks, with the recents position counted from 1 (0: not in recents).
 */
public class RunningManager {

    @SuppressWarnings("deprecation")
    public static ArrayMap<String, AppRunningRecord> parseRunningInfo(Context context, StringBuffer log) {
        ArrayMap<String, AppRunningRecord> map = new ArrayMap<String, AppRunningRecord>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without the service, the caller gets an empty map, never null.
        if (am == null) {
            return map;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // A process with no pkgList is keyed by its process name; a process shared by
                // several packages is added to each of them.
                String[] pkgs = info.pkgList != null && info.pkgList.length > 0
                        ? info.pkgList : new String[] {info.processName};
                for (String pkg : pkgs) {
                    record(map, pkg, log).processInfo.add(info);
                }
            }
        }
        // Integer.MAX_VALUE asks for every entry. These list calls are deprecated, and the
        // platform may limit what they return about other apps.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service != null) {
                    record(map, info.service.getPackageName(), log).serviceInfo.add(info);
                }
            }
        }
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
        if (tasks != null) {
            for (ActivityManager.RunningTaskInfo info : tasks) {
                if (info.baseActivity != null && map.containsKey(info.baseActivity.getPackageName())) {
                    map.get(info.baseActivity.getPackageName()).taskinfo.add(info);
                }
            }
        }
        // Flag 0 asks for no extra filtering. Index i is the position in the list, and only a
        // package's first match sets recentPosition: if the package's entries sit at positions 2
        // and 5, recentPosition becomes 3.
        List<ActivityManager.RecentTaskInfo> recents = am.getRecentTasks(Integer.MAX_VALUE, 0);
        if (recents != null) {
            for (int i = 0; i < recents.size(); i++) {
                ActivityManager.RecentTaskInfo info = recents.get(i);
                String pkg = info.baseIntent != null && info.baseIntent.getComponent() != null
                        ? info.baseIntent.getComponent().getPackageName() : null;
                AppRunningRecord record = pkg == null ? null : map.get(pkg);
                if (record != null) {
                    record.recent.add(info);
                    if (record.recentPosition == 0) {
                        record.recentPosition = i + 1;
                    }
                }
            }
        }
        if (log != null) {
            log.append("running packages: ").append(map.size()).append("\n");
        }
        return map;
    }

    /**
     * Returns the package's record, creating it if needed, so a package that appears in several
     * lists keeps one record.
     */
    private static AppRunningRecord record(ArrayMap<String, AppRunningRecord> map, String pkg, StringBuffer log) {
        AppRunningRecord record = map.get(pkg);
        if (record == null) {
            record = new AppRunningRecord(log);
            map.put(pkg, record);
        }
        return record;
    }
}
