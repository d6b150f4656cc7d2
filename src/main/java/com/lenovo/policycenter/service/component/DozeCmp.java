/*
 * Forces doze on API 23 and later. At screen off, onScreenOff arms a 15-minute RTC alarm aimed at
 * EngineStaticReceiver, and message 7 then runs alarm(). That method re-arms while charging or in
 * a busy hour of the user's screen profile, and forces doze through DumpDozeMode in a spare hour
 * or on the third alarm. onScreenOn cancels the alarm, resets the alarm count and forces doze off.
 * If doze had been entered, it also logs and reports the times kept in dozeKeyTimePoints.
 */
package com.lenovo.policycenter.service.component;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.lenovo.policycenter.db.PolicyDb;
import com.lenovo.policycenter.profile.UserProfileManager;
import com.lenovo.policycenter.profile.battery.BatteryStatusMonitor;
import com.lenovo.policycenter.service.ComponentEngine;
import com.lenovo.policycenter.service.EngineStaticReceiver;
import com.lenovo.policycenter.utils.SystemTool;
import com.lenovo.policycenter.utils.ThrowReport;
import com.lenovo.policycenter.utils.dump.DumpDozeMode;

import java.util.Calendar;
import java.util.Map;

public class DozeCmp extends EntityComponent implements MsgComponent
{

    /**
     * Epoch ms of screen off, doze entry and doze exit, then the doze duration; all four are
     * zeroed after each report.
     */
    private long[] dozeKeyTimePoints = new long[4];
    /**
     * Alarms since the last screen on; once it reaches 3, the profile check is skipped.
     */
    private int timesForEnteringAlarmOutRunable = 0;
    private BatteryStatusMonitor batteryStatusMonitor = new BatteryStatusMonitor();

    /**
     * Static, so shared by every instance; set only after forceEnterDoze succeeds and read at
     * screen on to decide whether to report.
     */
    private static boolean hasEnteredDozeIdleMode = false;
    public static final String ALARM_DOZE_ACTION = "powerguard.doze.alarm.action";
    private static final int DEFALF_ALARM_TRIGGER_INTERVAL_DOZE = 15;
    private static final int SPARE_TIME_THREASHOLD_1 = 30;
    private static final int SPARE_TIME_THREASHOLD_2 = 40;

    public DozeCmp(Context context, ComponentEngine engine)
    {
        super(context, engine);
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what == 1)
        {
            onScreenOff();
        }
        if (msg.what == 0)
        {
            onScreenOn();
        }
        if (msg.what == 7)
        {
            onAlarmCheckingDoze();
        }
    }

    public void onScreenOff()
    {
        try
        {
            // Below API 23 no alarm is armed, so alarm() never runs for this screen off.
            if (SystemTool.getAndroidVersion() < 23)
                return;
            createDozeAlarm(mContext);
            dozeKeyTimePoints[0] = System.currentTimeMillis();
        }
        catch (Exception e)
        {
            ThrowReport.report(e);
        }
    }

    public void onScreenOn()
    {
        Intent componentIntent = new Intent(ALARM_DOZE_ACTION);
        ComponentName componentName = new ComponentName(mContext, EngineStaticReceiver.class);
        componentIntent.setComponent(componentName);
        // Same action, component and request code 0 as createDozeAlarm, so this PendingIntent
        // matches and cancel removes the pending alarm.
        PendingIntent componentPendIntent = PendingIntent.getBroadcast(mContext.getApplicationContext(), 0, componentIntent,
                PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(componentPendIntent);
        timesForEnteringAlarmOutRunable = 0;

        // Doze is forced off on every screen on, whether or not this class entered it.
        DumpDozeMode.forceQuitDoze(mContext);

        if (hasEnteredDozeIdleMode)
        {
            hasEnteredDozeIdleMode = false;
            String date = Calendar.getInstance().getTime().toString();
            PolicyDb.getInstance(mContext).addCommonLog("doze_local_log", "QUIT:" + date);

            dozeKeyTimePoints[2] = System.currentTimeMillis();
            // Example: screen off at 22:00, doze at 22:45 and screen on at 06:45 report 45 minutes
            // to doze and 480 minutes in doze.
            dozeKeyTimePoints[3] = dozeKeyTimePoints[2] - dozeKeyTimePoints[1];

            addDozeData((dozeKeyTimePoints[1] - dozeKeyTimePoints[0]) / (60 * 1000), dozeKeyTimePoints[3] / (60 * 1000));

            dozeKeyTimePoints[0] = 0;
            dozeKeyTimePoints[1] = 0;
            dozeKeyTimePoints[2] = 0;
            dozeKeyTimePoints[3] = 0;

        }
    }

    /**
     * Reads the entry and exit times from dozeKeyTimePoints, so it must run before onScreenOn
     * zeroes them.
     */
    private void addDozeData(long lastScreenOffToDoze, long dozeDuration)
    {
        StringBuffer ds = new StringBuffer();
        ds.append("EnteringDozeTime");
        ds.append("-");
        ds.append(String.valueOf(dozeKeyTimePoints[1]));
        ds.append(">");

        ds.append("QuitingDozeTime");
        ds.append("-");
        ds.append(String.valueOf(dozeKeyTimePoints[2]));
        ds.append(">");

        ds.append("MinutesFromLastScreenOffToDoze");
        ds.append("-");
        ds.append(String.valueOf(lastScreenOffToDoze));
        ds.append(">");

        ds.append("MinutesFromEnteringToQuiting");
        ds.append("-");
        ds.append(String.valueOf(dozeDuration));
        ds.append(">");

        AvatarManagerCmp.reportDoze(mContext, ds.toString());
    }

    private void createDozeAlarm(Context context)
    {
        Intent componentIntent = new Intent(ALARM_DOZE_ACTION);
        ComponentName componentName = new ComponentName(mContext, EngineStaticReceiver.class);
        componentIntent.setComponent(componentName);
        PendingIntent componentPendIntent = PendingIntent.getBroadcast(context, 0, componentIntent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // An RTC alarm does not wake the device, so it is delivered when the device next wakes
        // after the 15 minutes have passed.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + DEFALF_ALARM_TRIGGER_INTERVAL_DOZE * 60 * 1000,
                componentPendIntent);
    }

    /**
     * Returns 0 when there are fewer than two daily ScreenProfile records or the activity figures
     * are negative; otherwise it returns 1 or 2 by comparing activity and its variance against 30
     * and 40.
     */
    private int NowHourIsBusyOrSpare()
    {
        Calendar calendar = Calendar.getInstance();
        long currentHour = calendar.get(Calendar.HOUR_OF_DAY);

        // Check the validation of current user profile detail data
        UserProfileManager profileManager = UserProfileManager.getInstance();
        if (profileManager.getAppDailyProfileCount(mContext, "ScreenProfile") < 2)
        {
            return 0;
        }

        long userActivity;
        long userActivityVariance;
        Map<String, Long> profileSummary = profileManager.getAppProfileSummary(mContext, "ScreenProfile", currentHour);

        userActivity = profileManager.getUserActivity(mContext, profileSummary);
        userActivityVariance = profileManager.getUserActivityVariance(mContext, profileSummary);

        if (userActivity < 0 || userActivityVariance < 0)
            return 0;

        // Both must be below their thresholds; e.g. activity 20 with variance 50 still counts as
        // busy.
        if (userActivity < SPARE_TIME_THREASHOLD_1 && userActivityVariance < SPARE_TIME_THREASHOLD_2)
        {
            return 1; // Indicate system at spare time as normal user not
            // exercise phone
            // at in this time
        }

        return 2; // Indicate system at busy hour as normal user commonly
        // exercise phone
        // at this time

    }

    public void alarm()
    {

        // Counted before any check, so if the earlier alarms re-armed, the third one, about 45
        // minutes after screen off, forces doze.
        timesForEnteringAlarmOutRunable++;
        batteryStatusMonitor.updateBattery(mContext);

        // While charging, the check is only postponed by another 15 minutes.
        if (batteryStatusMonitor.isCharged())
        {
            createDozeAlarm(mContext);
            return;
        }

        int indicator = -1;

        // do-while(false) acts as a block that break leaves to reach forceEnterDoze, while return
        // skips it.
        do
        {
            if (timesForEnteringAlarmOutRunable >= 3)
            {
                Log.d("DozeController", "Already timesout 3 times, so enter doze without checking");
                break;
            }

            indicator = NowHourIsBusyOrSpare();
            if (indicator == 2)
            {
                createDozeAlarm(mContext);
                return;
            }
            if (indicator == 1)
            {
                break;
            }
            // Invalid data returns without re-arming, so no further check runs until the next
            // screen off.
            if (indicator == 0)
            {
                Log.d("DozeController", "Current user profile data is invalid, do not enter doze," + "return directly");
                return;
            }
        }
        while (false);

        boolean invokedDozeResult = DumpDozeMode.forceEnterDoze(mContext);

        // If forcing doze fails, nothing is recorded and no alarm is armed.
        if (!invokedDozeResult)
            return;

        hasEnteredDozeIdleMode = true;
        String date = Calendar.getInstance().getTime().toString();
        PolicyDb.getInstance(mContext).addCommonLog("doze_local_log", "Enter:" + date);
        // onScreenOn subtracts this entry time from the exit time to get the doze duration.
        dozeKeyTimePoints[1] = System.currentTimeMillis();
    }

    public void onAlarmCheckingDoze()
    {
        alarm();
    }

}
