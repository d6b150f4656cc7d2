package com.lenovo.policycenter.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps of the policy centre's records. The database ones sort as text (see PgEntityImpl).
 */
public class TimeTool {
    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    public static String initDateNowLong() {
        return initDateNowLong(0);
    }

    /** Now moved by offsetMillis, as "yyyyMMddHHmmss" (the form of Constant.INIT_TIME). */
    public static String initDateNowLong(long offsetMillis) {
        return format("yyyyMMddHHmmss", System.currentTimeMillis() + offsetMillis);
    }

    public static String initDateNow() {
        return format("yyyy-MM-dd", System.currentTimeMillis());
    }

    public static String initDateNow2() {
        return format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
    }

    public static String initNowNotYear() {
        return format("MM-dd HH:mm:ss", System.currentTimeMillis());
    }
}
