/*
 * Handles a manual rescan request with two throttles kept as timestamps in preferences. A full
 * watch-list rescan runs at most once an hour; otherwise a watch-list insert runs at most every
 * five minutes; otherwise the request is only logged. Timestamps later than now are first clamped
 * to just outside their window, so they cannot block every request.
 */
package com.lenovo.safecenter.cleanmanager.external;

import android.content.Context;

import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.zenderen.utils.log.LogUtil;

public class DiskScanInterface {

    private static final long FIVEMIN = 300000l;// 5*60*1000
    private static final long ONEHOUR = 3600000l;// 60*60*1000

    public static void restartScan(Context context) {
        LogUtil.d("FmCleanMainActivity", "restart Scan from manual activity");
        LogUtil.d("cleanmgr_scanner", "restart Scan from manual activity");
        long now = System.currentTimeMillis();
        long full = LenovoSharePrefsUtils.getLong(context, "auto_full_scan_time_last_chance", 0);
        long qid = LenovoSharePrefsUtils.getLong(context, "last_clean_cache_queue_time", 0);
        // make sure time to be enable
        if (now < full) {
            // One millisecond past the window, so the one-hour check below passes.
            full = now - ONEHOUR - 1;
            LenovoSharePrefsUtils.putLong(context, "auto_full_scan_time_last_chance", full);
        }
        if (now < qid) {
            qid = now - FIVEMIN - 1;
            LenovoSharePrefsUtils.putLong(context, "last_clean_cache_queue_time", qid);
        }
        // Example: now 10,000,000 and full 7,000,000 gives 6,400,000, which is not greater, so the
        // next branch is tried. The full rescan also stamps the queue time, which blocks the
        // five-minute path for the next five minutes.
        if (now - ONEHOUR > full) {
            LenovoSharePrefsUtils.putLong(context, "auto_full_scan_time_last_chance", now);
            LenovoSharePrefsUtils.putLong(context, "last_clean_cache_queue_time", now);
            WatchListInterface.restartScan(context, false);
        } else if (now - FIVEMIN > qid) {
            LenovoSharePrefsUtils.putLong(context, "last_clean_cache_queue_time", now);
            LenovoSharePrefsUtils.putLong(context, "last_clean_cache_queue_time", now);
            WatchListInterface.insertWatchListIntoDB(context);
        } else {
            LogUtil.e("cleanmgr_scanner", "time stamp < 5 minutes from the last operation");
        }
        LogUtil.d("FmCleanMainActivity", "end restart Scan from manual activity");
    }

}
