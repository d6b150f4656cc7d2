/*
 * Date and time helpers built on Calendar and SimpleDateFormat in the default time zone, covering
 * field extraction, start-of-day and start-of-month truncation, day counts, and short display
 * strings. Truncation works by formatting a timestamp with a date-only pattern and parsing it
 * back, so parseDayStartTime and parseMonthStartTime feed getDaysNumFromToday and
 * getNextMonthStartTime.
 */
package com.lenovo.safecenter.utils;

import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateTimeUtils {

    /**
     * 86,400,000 ms, which treats every day as exactly 24 hours.
     */
    private final static long ONE_DAY = 24L * 60 * 60 * 1000L;

    public static String convertLongTime2DateFormat(Long longTime, SimpleDateFormat format) {
        // The Long is passed as a Number, which SimpleDateFormat reads as epoch milliseconds.
        return format.format(longTime);
    }

    public static int convertSecondsToMinute(int seconds) {
        int minute = seconds / 60;
        int left = seconds % 60;
        // Rounds up any leftover seconds: 60 gives 1, and 61 gives 2.
        if (left > 0)

            minute++;

        return minute;

    }

    public static String formatTime(String timeMillis, Context cxt) {
        // Both times are split on "." into year, month, day, hour and minute parts so they can be
        // compared field by field.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.M.dd.HH.mm", Locale.getDefault());
        String currTimeStr = sdf.format(System.currentTimeMillis());
        // The argument must be a decimal string of epoch milliseconds, or Long.parseLong throws
        // NumberFormatException.
        String lastTimeStr = sdf.format(Long.parseLong(timeMillis));
        String[] currs = currTimeStr.split("\\.");
        String[] lasts = lastTimeStr.split("\\.");
        // On the same calendar day this returns "HH:mm", for example "09:05"; in the same year,
        // "M-dd"; otherwise "yyyy.M.dd".
        if (currs[0].equals(lasts[0]) && currs[1].equals(lasts[1]) && currs[2].equals(lasts[2])) {
            return lasts[3] + ":" + lasts[4];
        } else if (currs[0].equals(lasts[0])) {

            return lasts[1] + "-" + lasts[2];
        } else if (!currs[0].equals(lasts[0])) {

            return lasts[0] + "." + lasts[1] + "." + lasts[2];
        }
        return null;
    }

    public static int getCurrentDayOfmMonth() {
        Calendar ca = Calendar.getInstance();
        int day = ca.get(Calendar.DAY_OF_MONTH);
        return day;
    }

    public static int getCurrentMonth() { 
        Calendar ca = Calendar.getInstance();
        int month = ca.get(Calendar.MONTH) + 1;
        return month;
    }

    public static int getCurrentYear() {
        Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR);
        return year;
    }

    public static int getDayOfMonthfromLongTime(long time) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(time);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        return day;
    }

    public static int getDayOfYearfromLongTime(long time) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(time);
        int day = mCalendar.get(Calendar.DAY_OF_YEAR);
        return day;
    }

    public static int getDaysNumFromToday(long backupTime) {
        long currentTime = System.currentTimeMillis();
        if (currentTime == 0) {
            Log.w("DateTimeUtils", "getDaysNumFromToday current time is 0");
            return 0;
        }
        // The elapsed time is measured from local midnight of the backup day; for example, 23:00
        // yesterday to 08:00 today is 32 hours, which gives 1.
        long time = parseDayStartTime(backupTime);
        if (time == -1) {
            // On a parse failure (-1), using now makes the result 0 days.
            time = System.currentTimeMillis();
        }
        int days = (int) ((System.currentTimeMillis() - time) / ONE_DAY);
        return days;
    }

    public static int getMonthfromLongTime(long time) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(time);
        int month = mCalendar.get(Calendar.MONTH) + 1;
        return month;
    }

    public static int getYearfromLongTime(long time) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(time);
        int year = mCalendar.get(Calendar.YEAR);
        return year;
    }

    public static long getNextMonthStartTime() {
        Date date = new Date();
        GregorianCalendar gCal = new GregorianCalendar();
        gCal.setTime(date);
        // Adds a month first, then truncates to 00:00 on the first of that month.
        gCal.add(GregorianCalendar.MONTH, 1);
        long nextMonthFirst = parseMonthStartTime(gCal.getTimeInMillis());
        return nextMonthFirst;
    }

    public static long getTriggerTime(int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        // Keeps today's date and the current milliseconds, so the result can already be in the
        // past.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        return calendar.getTimeInMillis();
    }

    public static long getTriggerTime(int year, int month, int day, int hour, int minutes, int second) {
        // GregorianCalendar months are zero-based, so January is 0.
        GregorianCalendar calendar = new GregorianCalendar(year, month, day, hour, minutes, second);
        return calendar.getTimeInMillis();
    }

    public static boolean isInTheSameDay(long timestamp1, long timestamp2) {
        int day1 = getDayOfYearfromLongTime(timestamp1);
        int day2 = getDayOfYearfromLongTime(timestamp2);
        // The day of the year alone repeats every year, so the year must match too.
        if (day1 == day2 && isInTheSameYear(timestamp1, timestamp2)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isInTheSameMonth(long timestamp1, long timestamp2) {
        int day1 = getMonthfromLongTime(timestamp1);
        int day2 = getMonthfromLongTime(timestamp2);
        if (day1 == day2 && isInTheSameYear(timestamp1, timestamp2)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isInTheSameYear(long timestamp1, long timestamp2) {
        int day1 = getYearfromLongTime(timestamp1);
        int day2 = getYearfromLongTime(timestamp2);
        if (day1 == day2) {
            return true;
        } else {
            return false;
        }
    }

    public static Long parseDayStartTime(Long longTime) {
        // Formatting with a date-only pattern and parsing back drops the time, which gives local
        // midnight; the result is -1 if parsing fails.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dateFormatString = convertLongTime2DateFormat(longTime, dateFormat);
        Long rest = -1L;
        try {
            rest = parseLongTime(dateFormatString, dateFormat);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return rest;
    }

    public static Long parseLongTime(String longTime, SimpleDateFormat format) throws ParseException {
        return format.parse(longTime).getTime();
    }

    public static Long parseMonthStartTime(Long longTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        String dateFormatString = convertLongTime2DateFormat(longTime, dateFormat);
        // Unlike parseDayStartTime, this returns null on a parse failure; the result is 00:00 on
        // the first of the month.
        Long rest = null;
        try {
            rest = parseLongTime(dateFormatString, dateFormat);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return rest;
    }

    public static Date getStartOfDay(long mContactLastUseTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(mContactLastUseTime));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static boolean afterTheDays(long timestamp, long mContactLastUseTime, float i) {
        long deltaTime = timestamp - mContactLastUseTime;
        // The limit in days may be fractional; 1.5 means 129,600,000 ms, and the comparison is
        // strict.
        return deltaTime > (i * 24l * 60 * 60 * 1000);
    }
}
