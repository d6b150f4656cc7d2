/*
 * Holds the night extreme saver settings in memory and schedules daily begin and end broadcasts to
 * ZuiNightDozeReceiver from them. The settings are an on/off flag plus begin and end times. The
 * singleton loads all three values when built, and once start() registers it, reloads each one on
 * change. Turning the flag on schedules both alarms and turning it off cancels them. A time change
 * reschedules only its own alarm, and only while the saver is enabled. The receiver also asks it
 * whether the saver is on and whether the current local time falls inside the night window.
 */
package com.lenovo.powercenter.deviceidle;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.icu.util.Calendar;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.zenderen.utils.log.LogUtil;

import java.util.Date;

public class ZuiNightDozeSettingsObserver extends ContentObserver {
    private static final String TAG = "ZuiNightDozeSettingsObs";

    private static final String ZUI_BATTERY_EXTREME_ENABLED = "zui_battery_extreme_enabled";
    private static final String ZUI_BATTERY_EXTREME_BEGIN_TIME = "zui_battery_extreme_begin_time";
    private static final String ZUI_BATTERY_EXTREME_END_TIME = "zui_battery_extreme_end_time";

    private static final Uri URI_EXTREME_ENABLED =
            Settings.System.getUriFor(ZUI_BATTERY_EXTREME_ENABLED);
    private static final Uri URI_EXTREME_BEGIN_TIME =
            Settings.System.getUriFor(ZUI_BATTERY_EXTREME_BEGIN_TIME);
    private static final Uri URI_EXTREME_END_TIME =
            Settings.System.getUriFor(ZUI_BATTERY_EXTREME_END_TIME);

    private final Context mContext;
    private final ContentResolver mContentResolver;
    private final AlarmManager mAlarmManager;

    private boolean mNightExtremeSaverEnabled;
    /**
     * Defaults are a 23:00 start and a 07:00 end. They are kept until the settings store a
     * positive time.
     */
    private int mNightDozeStartHour = 23;
    private int mNightDozeStartMinute = 0;
    private int mNightDozeEndHour = 7;
    private int mNightDozeEndMinute = 0;

    /**
     * The volatile field and the double check build the instance once across threads. It holds the
     * application context, so no Activity is retained.
     */
    private static volatile ZuiNightDozeSettingsObserver sInstance;
    public static ZuiNightDozeSettingsObserver getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ZuiNightDozeSettingsObserver.class) {
                if (sInstance == null) {
                    sInstance = new ZuiNightDozeSettingsObserver(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private ZuiNightDozeSettingsObserver(Context context) {
        // With a null Handler, onChange runs on whatever thread delivers the notification rather
        // than on a looper.
        super(null);
        mContext = context;
        mContentResolver = mContext.getContentResolver();
        mAlarmManager = mContext.getSystemService(AlarmManager.class);
        // The flag is loaded first. When the saver is on, both alarms are scheduled with the
        // default times and then replaced as the begin and end values load. Building the object
        // does not register for updates; start() does that.
        onChange(true, URI_EXTREME_ENABLED);
        onChange(true, URI_EXTREME_BEGIN_TIME);
        onChange(true, URI_EXTREME_END_TIME);
    }

    public void start() {
        mContentResolver.registerContentObserver(URI_EXTREME_ENABLED, false, this);
        mContentResolver.registerContentObserver(URI_EXTREME_BEGIN_TIME, false, this);
        mContentResolver.registerContentObserver(URI_EXTREME_END_TIME, false, this);
    }

    public void stop() {
        // A single call unregisters this observer from all three URIs.
        mContentResolver.unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        LogUtil.d(TAG, "onChange: selfChange = " + selfChange + ", uri = " + uri);
        if (URI_EXTREME_ENABLED.equals(uri)) {
            mNightExtremeSaverEnabled = Settings.System.getInt(mContentResolver,
                    ZUI_BATTERY_EXTREME_ENABLED, 0) == 1;
            handleNightDozeEnableChanged(mNightExtremeSaverEnabled);
        } else if (URI_EXTREME_BEGIN_TIME.equals(uri)) {
            // Stored values are epoch milliseconds, and only their local hour and minute are kept.
            // A 0 or missing key leaves the previous time in place and schedules nothing.
            long time = Settings.System.getLong(mContentResolver,
                    ZUI_BATTERY_EXTREME_BEGIN_TIME, 0);
            if (time > 0) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date(time));
                mNightDozeStartHour = cal.get(Calendar.HOUR_OF_DAY);
                mNightDozeStartMinute = cal.get(Calendar.MINUTE);
                if (mNightExtremeSaverEnabled) {
                    handleBeginTimeChanged();
                }
            }
        } else if (URI_EXTREME_END_TIME.equals(uri)) {
            long time = Settings.System.getLong(mContentResolver,
                    ZUI_BATTERY_EXTREME_END_TIME, 0);
            if (time > 0) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date(time));
                mNightDozeEndHour = cal.get(Calendar.HOUR_OF_DAY);
                mNightDozeEndMinute = cal.get(Calendar.MINUTE);
                if (mNightExtremeSaverEnabled) {
                    handleEndTimeChanged();
                }
            }
        }
    }

    private void handleNightDozeEnableChanged(boolean enabled) {
        LogUtil.i(TAG, "handleNightDozeEnableChanged: enabled = " + enabled);
        if (enabled) {
            ZuiDozeAvatarRecorder.getInstance().init(mContext);
            scheduleNightDozeToggleBroadcast(true);
            scheduleNightDozeToggleBroadcast(false);
        } else {
            // These freshly built PendingIntents match the scheduled ones by action and request
            // code 0, so both daily alarms stop.
            mAlarmManager.cancel(getNightDozeTogglePendingIntent(true));
            mAlarmManager.cancel(getNightDozeTogglePendingIntent(false));
        }
    }

    private void handleBeginTimeChanged() {
        scheduleNightDozeToggleBroadcast(true);
    }

    private void handleEndTimeChanged() {
        scheduleNightDozeToggleBroadcast(false);
    }

    private void scheduleNightDozeToggleBroadcast(boolean isBegin) {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int targetHour = isBegin ? mNightDozeStartHour : mNightDozeEndHour;
        int targetMinute = isBegin ? mNightDozeStartMinute : mNightDozeEndMinute;
        LogUtil.i(TAG, "scheduleNightDozeToggleBroadcast: isBegin = " + isBegin +
                " time = " + targetHour + ":" + targetMinute);
        // If now is at or past today's target, the alarm moves to tomorrow. At 23:30 with a 23:00
        // start it fires tomorrow at 23:00; at 22:10 it fires today. Only hour and minute are set,
        // so the current seconds and milliseconds stay in the trigger time.
        if (timeCompare(hour, minute, targetHour, targetMinute) >= 0) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        cal.set(Calendar.HOUR_OF_DAY, targetHour);
        cal.set(Calendar.MINUTE, targetMinute);
        long nextEventTime = cal.getTimeInMillis();
        PendingIntent pi = getNightDozeTogglePendingIntent(isBegin);
        // An RTC repeating alarm does not wake the device and may be delayed. Scheduling with an
        // equal PendingIntent replaces the earlier alarm, so rescheduling never stacks alarms.
        mAlarmManager.setInexactRepeating(AlarmManager.RTC,
                nextEventTime, AlarmManager.INTERVAL_DAY, pi);
    }

    private PendingIntent getNightDozeTogglePendingIntent(boolean isBegin) {
        Intent i = new Intent(isBegin ?
                ZuiNightDozeReceiver.ACTION_NDOZE_TIME_TO_BEGIN
                : ZuiNightDozeReceiver.ACTION_NDOZE_TIME_TO_END);
        // device idle state: 5 when night doze begins, 0 when it ends
        i.putExtra(ZuiNightDozeReceiver.KEY_DEVICE_IDLE_STATE,
                isBegin ? 5 : 0);
        i.putExtra(ZuiNightDozeReceiver.KEY_DEVICE_IDLE_REASON, "settings_time");

        // Begin and end differ in action, so they are two separate PendingIntents that are
        // scheduled and cancelled independently.
        return PendingIntent.getBroadcast(mContext, 0, i, PendingIntent.FLAG_IMMUTABLE);
    }

    boolean isNightExtremeSaverEnabled() {
        return mNightExtremeSaverEnabled;
    }

    int getNightDozeStartHour() {
        return mNightDozeStartHour;
    }

    int getNightDozeStartMinute() {
        return mNightDozeStartMinute;
    }

    int getNightDozeEndHour() {
        return mNightDozeEndHour;
    }

    int getNightDozeEndMinute() {
        return mNightDozeEndMinute;
    }

    /**
     * The start is inclusive and the end exclusive. When start is before end, as in 01:00 to
     * 06:00, now must lie between both bounds. When start is after end, the window wraps midnight
     * and either bound is enough: with 23:00 to 07:00, 02:15 is before 07:00 and so counts as
     * night. Equal start and end returns false.
     */
    boolean isInNight() {
        int compareStart = timeCompare(mNightDozeStartHour, mNightDozeStartMinute, mNightDozeEndHour, mNightDozeEndMinute);
        if (compareStart == 0) {
            Log.e(TAG, "nightDozePreClean mNightDozeStartHour == mNightDozeEndHour");
            return false;
        }
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        if (compareStart < 0) {
            return timeCompare(mNightDozeStartHour, mNightDozeStartMinute, hour, minute) <= 0
                    && timeCompare(hour, minute, mNightDozeEndHour, mNightDozeEndMinute) < 0;
        } else {
            return timeCompare(mNightDozeStartHour, mNightDozeStartMinute, hour, minute) <= 0
                    || timeCompare(hour, minute, mNightDozeEndHour, mNightDozeEndMinute) < 0;
        }
    }

    /**
     * Orders two clock times by hour, then minute, returning -1, 0 or 1; for example, (7,5)
     * against (7,30) gives -1.
     */
    private int timeCompare(int hour, int minute, int targetHour, int targetMinute) {
        if (hour == targetHour && minute == targetMinute) {
            return 0;
        } else if ((hour > targetHour) || (hour == targetHour && minute > targetMinute)) {
            return 1;
        } else {
            return -1;
        }
    }
}
