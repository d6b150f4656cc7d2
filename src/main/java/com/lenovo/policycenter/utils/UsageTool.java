/*
 * Aggregates Android usage-stats events per package into foreground milliseconds and a count of
 * completed foreground sessions. getEvents walks the event stream and pairs each
 * move-to-foreground with the next move-to-background of the same package. dump formats the last
 * 24 hours of that result as text, one line per package.
 */
package com.lenovo.policycenter.utils;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.util.ArrayMap;

import java.util.Calendar;

public class UsageTool {

    /**
     * Per-package accumulator: fgTime sums foreground milliseconds, activityCount counts closed
     * foreground sessions, and move_fg_time holds the start of an open session, or 0 when none is
     * open.
     */
    public static class PkgEvents {
        public long interActionCount;
        public int activityCount;
        public long fgTime;
        public long move_fg_time;

        public PkgEvents() {
            interActionCount = 0;
            fgTime = 0;
            activityCount = 0;
            move_fg_time = 0;
        }
    }

    public static ArrayMap<String, PkgEvents> getEvents(Context context, long duration, long endtime) {
        long current = System.currentTimeMillis();
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        Calendar calendar = Calendar.getInstance();
        // Field 6 is Calendar.DAY_OF_YEAR, so the system is asked for only the last five days of
        // events; a requested start older than that finds nothing before the five-day mark.
        calendar.add(6, -5);
        UsageEvents usageEvents = usageStatsManager.queryEvents(calendar.getTimeInMillis(), System.currentTimeMillis());
        UsageEvents.Event usageEvent = new UsageEvents.Event();
        ArrayMap<String, PkgEvents> pkgEvens = new ArrayMap();
        while (usageEvents.hasNextEvent()) {
            boolean inBuf = usageEvents.getNextEvent(usageEvent);
            int eventType = usageEvent.getEventType();
            long timeStamp = usageEvent.getTimeStamp();
            // Only events with timestamps in [duration, endtime] count, so duration acts as a
            // start time in milliseconds; a package with any event in that range gets an entry
            // even if it never completes a session.
            if (timeStamp >= duration && timeStamp <= endtime) {
                String pkgName = usageEvent.getPackageName();
                PkgEvents pkgEvent = pkgEvens.get(pkgName);
                if (pkgEvent == null) {
                    pkgEvent = new PkgEvents();
                    pkgEvens.put(pkgName, pkgEvent);
                }
                // Type 1 is MOVE_TO_FOREGROUND and type 2 is MOVE_TO_BACKGROUND; a background
                // event with no open start adds nothing. Example: foreground at 1000 and
                // background at 4000 add 3000 ms to fgTime and 1 to activityCount.
                if (inBuf && eventType == 1) {
                    pkgEvent.move_fg_time = timeStamp;
                }
                if (inBuf && eventType == 2) {
                    if (pkgEvent.move_fg_time > 0) {
                        pkgEvent.fgTime += timeStamp - pkgEvent.move_fg_time;
                        pkgEvent.activityCount++;
                    }
                    pkgEvent.move_fg_time = 0;
                }
            }
        }
        return pkgEvens;
    }

    public static String dump(Context context) {
        // 86400000 ms is 24 hours, so the window covers the last day.
        ArrayMap<String, PkgEvents> pkgEvens = getEvents(context, System.currentTimeMillis() - 86400000, System.currentTimeMillis());
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(" ---------------usagestats events ---------------\n ");
        for (int i = 0; i < pkgEvens.size(); i++) {
            String pkg = pkgEvens.keyAt(i);
            PkgEvents events = pkgEvens.valueAt(i);
            stringBuffer.append(pkg);
            stringBuffer.append(" - ");
            stringBuffer.append(events.activityCount);
            stringBuffer.append(" - ");
            // Each line reads package - sessions - seconds, with the seconds left blank when
            // fgTime is zero; 3500 ms prints as 3 because integer division drops the fraction.
            if (events.fgTime > 0) {
                stringBuffer.append(events.fgTime / 1000);
            }
            stringBuffer.append("\n");
        }
        return stringBuffer.toString();
    }
}
