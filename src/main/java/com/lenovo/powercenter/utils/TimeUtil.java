package com.lenovo.powercenter.utils;

import java.util.Calendar;

public class TimeUtil {

	/**
	 * Minutes and hours used by the helpers below.
	 */
	public static int _30later = 30;
	public static int _7AM = 7;
	public static int decayDeviation = 5;
	public static int alarmMergeDeviation = 15;

	/**
	 * 30 - 5 - 15 = 10, so this is true from 00:00 through 06:10 inclusive and false from 06:11.
	 */
	public static boolean isNightForDoze() {
		Calendar cal = Calendar.getInstance();
		int cur_hour = cal.get(Calendar.HOUR_OF_DAY);
		int cur_minute = cal.get(Calendar.MINUTE);
		return (cur_hour == 6
				&& (cur_minute <= 30 - decayDeviation - alarmMergeDeviation))
				|| (cur_hour <= 5);
	}

	// return 30 minutes later from now
	public static long get30_minutes_later() {
		// Calendar is lenient, so minute 50 + 30 rolls to the next hour (or day). Seconds and
		// milliseconds stay as now.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) + _30later);
		return cal.getTimeInMillis();
	}

	// return the long time representation for the cal
	// If now is 11:27 PM, it will return 12:00 AM tomorrow
	// If now is 11:31 PM, it will return 12:01 AM tomorrow
	public static long getNextDay_OR_30_minutes_later() {
		Calendar minutes_30_later = Calendar.getInstance();
		int old_minute = minutes_30_later.get(Calendar.MINUTE);
		int old_day = minutes_30_later.get(Calendar.DAY_OF_MONTH);
		minutes_30_later.set(Calendar.MINUTE, old_minute + _30later);
		if (old_day == minutes_30_later.get(Calendar.DAY_OF_MONTH)) {
			minutes_30_later.set(Calendar.DAY_OF_MONTH, old_day + 1);
			minutes_30_later.set(Calendar.HOUR_OF_DAY, 0);
			minutes_30_later.set(Calendar.MINUTE, 0);
		}
		return minutes_30_later.getTimeInMillis();
	}

	// return today 7 am in the morning
	public static long getToday_7AM() {
		// Seconds and milliseconds are kept from now; the result can be in the past.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, _7AM);
		cal.set(Calendar.MINUTE, 0);
		return cal.getTimeInMillis();
	}

	// return tomorrow 7 am in the morning
	public static long getNextDay_7AM() {
		Calendar nextDay_7am = Calendar.getInstance();
		int old_day = nextDay_7am.get(Calendar.DATE);
		// Day 31 + 1 rolls into the next month because Calendar is lenient.
		nextDay_7am.set(Calendar.DATE, old_day + 1);
		nextDay_7am.set(Calendar.HOUR_OF_DAY, _7AM);
		nextDay_7am.set(Calendar.MINUTE, 0);
		return nextDay_7am.getTimeInMillis();
	}
}
