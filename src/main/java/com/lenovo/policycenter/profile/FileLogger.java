package com.lenovo.policycenter.profile;

import com.lenovo.policycenter.utils.PolicyLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log of the user-profile code: level 0 is an error, any other level a debug line; both go through PolicyLog.
 */
public class FileLogger {
    public static void write(int level, String tag, String msg) {
        if (level == 0) {
            PolicyLog.e(tag, msg);
        } else {
            PolicyLog.d(tag, msg);
        }
    }

    public static void write(String tag, String msg) {
        write(1, tag, msg);
    }

    public static String dateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
