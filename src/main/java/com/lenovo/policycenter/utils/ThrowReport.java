package com.lenovo.policycenter.utils;

import com.zenderen.utils.AnalyticsTracker.ZenderenAnalyticsTracker;

public class ThrowReport {
    public static void report(Exception e) {
        report(e, true);
    }

    /**
     * Null is ignored; otherwise the exception is logged, printed and, if submit is set, sent
     * to the analytics tracker.
     */
    public static void report(Exception e, boolean submit) {
        if (e != null) {
            PolicyLog.e(e);
            e.printStackTrace();
            if (submit) ZenderenAnalyticsTracker.trackThrowable(e);
        }
    }
}
