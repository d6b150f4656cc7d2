package com.lenovo.safecenter.cleanmanager.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date strings and day arithmetic of the clean engine: day keys (yyyyMMdd) and month keys (yyyyMM)
 * of the cleaned-size totals, log timestamps, durations of media files.
 */
public class CleanDateUtil {
    public static final String NOW_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String NOW_TIME2 = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String NOW_DATE = "yyyy-MM-dd";
    /** Digits only: callers parse it as an int and compare it with "20181015". */
    public static final String STR_DATE = "yyyyMMdd";
    public static final String STR_DATE1 = "yyyy/MM/dd";
    /** Digits only: callers parse it as a long, and its first six digits are the month. */
    public static final String STR_TIME = "yyyyMMddHHmmss";
    private static final String STR_MONTH = "yyyyMM";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static String getDateString(String format) {
        return getDateString(new Date(), format);
    }

    public static String getDateString(Date date, String format) {
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    /** Today's day key, yyyyMMdd. */
    public static String getToDate() {
        return getDateString(STR_DATE);
    }

    /** This month's key, yyyyMM. */
    public static String getToMonth() {
        return getDateString(STR_MONTH);
    }

    /** Whole calendar days from the first date to the second (negative when the second is earlier). */
    public static int getDayBetween(Date from, Date to) {
        return (int) ((startOfDay(to) - startOfDay(from)) / DAY_MILLIS);
    }

    private static long startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // the zone offset keeps days that span a daylight-saving change whole
        return c.getTimeInMillis() + c.get(Calendar.DST_OFFSET);
    }

    /**
     * Compares two yyyyMMdd day keys: 1 when the first is later, -1 when earlier, 0 when equal. A
     * key that does not parse (such as an empty "never") counts as earlier than any date.
     */
    public static int compare_date(String date1, String date2) {
        long t1 = parse(date1, STR_DATE);
        long t2 = parse(date2, STR_DATE);
        return t1 > t2 ? 1 : (t1 < t2 ? -1 : 0);
    }

    private static long parse(String date, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
            sdf.setLenient(false);
            return sdf.parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return Long.MIN_VALUE;
        }
    }

    /** Media duration in milliseconds as m:ss, or h:mm:ss when withHours is set. */
    public static String formatDuring(long millis, boolean withHours) {
        long seconds = Math.max(0, millis) / 1000;
        if (withHours) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** Days from the given date (month 1-12) to today. */
    public static int computeDaysFrom(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return getDayBetween(c.getTime(), new Date());
    }

    /** Whether the current hour lies in [startHour, endHour), across midnight when start > end. */
    public static boolean isMatchTimeZone(int startHour, int endHour) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (startHour <= endHour) {
            return hour >= startHour && hour < endHour;
        }
        return hour >= startHour || hour < endHour;
    }

    public static boolean isMonthLastDay() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.DAY_OF_MONTH) == c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** The date string moved by step days, in the same format; the input as given if it does not parse. */
    public static String getDtByStep(String date, int step, String format) {
        long t = parse(date, format);
        if (t == Long.MIN_VALUE) {
            return date;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.add(Calendar.DAY_OF_MONTH, step);
        return getDateString(c.getTime(), format);
    }
}
