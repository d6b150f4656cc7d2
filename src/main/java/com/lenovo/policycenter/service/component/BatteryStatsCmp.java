/*
 * Tracks each discharge session from unplug to plug-in and reports it. handleMessage routes power
 * events: unplugging, or booting on battery, calls onDisConnected. That method snapshots wakelock
 * and accounting figures from BatteryStatsHelper and stores the start level, wall time, boot
 * instant and unplug time in PolicySettings. Plugging in, or shutting down on battery, calls
 * onConnected, which reads those keys back; if no reboot happened in between, it sends a per-app
 * detail report and a summary report, then clears the keys. onDailySummary keeps running drain
 * totals and can close and reopen a long session. Reports are chains of name, "-", value, ">".
 */
package com.lenovo.policycenter.service.component;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.ArrayMap;

import com.lenovo.policycenter.db.PgEngineRecordEntity;
import com.lenovo.policycenter.db.PolicyDb;
import com.lenovo.policycenter.profile.battery.BatterySipper;
import com.lenovo.policycenter.profile.battery.BatteryStats;
import com.lenovo.policycenter.profile.battery.BatteryStatsHelper;
import com.lenovo.policycenter.profile.battery.PowerProfile;
import com.lenovo.policycenter.service.ComponentEngine;
import com.lenovo.policycenter.utils.PolicyLog;
import com.lenovo.policycenter.utils.PolicySettings;
import com.lenovo.policycenter.utils.TimeTool;
import com.lenovo.policycenter.utils.UsageTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BatteryStatsCmp extends EntityComponent implements MsgComponent
{
	public static final String KEY_BEGIN_LEVEL = "stats_begin_level";
	public static final String KEY_BEGIN_TIME = "stats_begin_time";

	public static final String KEY_BOOT = "stats_boot_time";
	public static final String KEY_UNPLUG = "stats_unplug_time";

	public static final String KEY_WAKELOCK = "stats_wakelock";
	public static final String KEY_USER = "stats_user";
    public static final String KEY_OVERACCOUNT = "stats_overaccount";
    public static final String KEY_UNACCOUNT = "stats_unaccount";
	
	public static final String KEY_SUM_LEVEL = "stats_sum_level";
	public static final String KEY_SUM_TIME = "stats_sum_time";

	private static final String TAG = "BatteryStatsCmp";

	/**
	 * Action codes that addBatteryStatsData uses to pick the main or the detail report channel.
	 */
	private final int ACTION_POWER_MAIN = 1;
	private final int ACTION_POWER_DETAIL = 2;

	/**
	 * Stats type passed to every BatteryStatsHelper and BatteryStats query here, so the unplug
	 * snapshot and the plug-in figures use the same type.
	 */
	private int TYPE = 2;

	public BatteryStatsCmp(Context context, ComponentEngine engine)
	{
		super(context, engine);
	}

	@Override
	public void handleMessage(Message msg)
	{
		PolicyLog.d(TAG,"handleMessage " + msg.what);

		// what 2 closes the session at plug-in and what 3 opens one at unplug; the battery level
		// arrives in arg2 in every branch.
		if(msg.what == 2)
		{
			int level = msg.arg2;
			onConnected(level);
		}
		else if(msg.what == 3)
		{
			int level = msg.arg2;
			onDisConnected(level);
		}
		else if(msg.what == 4)
		{
			boolean charged = (Boolean)msg.obj;
			PolicyLog.f(TAG,"handleMessage POWER_SHUTDOWN " + charged);

			int level = msg.arg2;
			PolicyLog.recordBattery(charged, level, true, 0, 0, 0);

			// Shutting down on battery ends the session now, because after the reboot the
			// boot-time check in onConnected would reject it.
			if(!charged)
			{
				onConnected(level);
			}
		}
		else if(msg.what == 10)
		{
			boolean charged = (Boolean)msg.obj;
			PolicyLog.f(TAG,"handleMessage BATTERY_SUMMARY " + charged);
			// Daily totals are only accumulated while not charging.
			if(!charged)
			{
				onDailySummary(msg.arg2);
			}
		}
		else if (msg.what == 11)
		{
		    boolean charged = (boolean) msg.obj;
		    PolicyLog.f(TAG,"handleMessage BOOT_COMPLETED " + charged);
		    // Booting on battery starts a fresh session, since a session stored before the reboot
		    // can no longer pass the boot-time check.
		    if(!charged)
            {
                onDisConnected(msg.arg2);
            }
		}
	}

	/**
	 * Zeroes the session keys so a later onConnected fails its prevBootTime and beginLevel checks
	 * until onDisConnected starts a new session; it also clears the engine records in PolicyDb.
	 */
	private void resetCharged()
	{
		PolicySettings.inst().putLong(mContext, KEY_BOOT, 0);
		PolicySettings.inst().putLong(mContext, KEY_BEGIN_LEVEL, 0);
		PolicySettings.inst().putLong(mContext, KEY_BEGIN_TIME, 0);
		PolicySettings.inst().putLong(mContext, KEY_UNPLUG, 0);
		PolicyDb.getInstance(mContext).clearEngineRecord();
	}

	private void onDisConnected(int level)
	{
		BatteryStatsHelper helper = BatteryStatsHelper.getInstance(mContext);
		// The helper is created, cleared and refreshed before any read, the same order that
		// onConnected follows.
		helper.create(new Bundle());
		helper.clearStats();
		helper.refreshStats(TYPE, -1);
		BatteryStats stats = helper.getStats();

		// Wakelock, unaccounted, overaccounted and user figures are saved at unplug so that
		// onConnected can pass them to getUsageListMergeWakelock for the detail report.
		String wakelock = BatteryStatsHelper.wakelockToString(helper.getUsageList());
		float unaccount = (float) BatteryStatsHelper.unaccount(helper.getUsageList());
        float overaccount = (float) BatteryStatsHelper.overaccount(helper.getUsageList());
		float user = (float) BatteryStatsHelper.user(helper.getUsageList());
		
		PolicySettings.inst().putString(mContext, KEY_WAKELOCK, wakelock);
		PolicySettings.inst().putFloat(mContext, KEY_UNACCOUNT, unaccount);
        PolicySettings.inst().putFloat(mContext, KEY_OVERACCOUNT, overaccount);
		PolicySettings.inst().putFloat(mContext, KEY_USER, user);	
		
		// Stays -1 when no stats object is available; the stats calls take microseconds, hence
		// elapsedRealtime times 1000.
		long unplugTime = -1;
		if(stats != null)
		{
			long realTime = stats.computeBatteryRealtime(SystemClock.elapsedRealtime() * 1000, TYPE);
			unplugTime = stats.computeRealtime(realTime, TYPE);
		}

		long currentTime = System.currentTimeMillis();
		// Wall clock minus time since boot gives the boot instant, e.g. 1,000,000 ms now minus
		// 400,000 ms uptime = 600,000; onConnected compares this value to detect a reboot.
		long currentBootTime = currentTime - SystemClock.elapsedRealtime();

		PolicySettings.inst().putLong(mContext, KEY_BOOT, currentBootTime);
		PolicySettings.inst().putLong(mContext, KEY_BEGIN_LEVEL, level);
		PolicySettings.inst().putLong(mContext, KEY_BEGIN_TIME, currentTime);
		PolicySettings.inst().putLong(mContext, KEY_UNPLUG, unplugTime);
		
		StringBuffer buffer = new StringBuffer();
		buffer.append("BatteryStatsOp = ");
		buffer.append("onDisConnected");
		buffer.append(" bootTime = ");
		buffer.append(currentBootTime);
		buffer.append(" level = ");
		buffer.append(level);
		buffer.append(" currentTime = ");
		buffer.append(currentTime);
		buffer.append(" unplugTime = ");
		buffer.append(unplugTime);
		
		PolicyLog.d(TAG,"onDisConnected " + level);
		PolicyLog.f(TAG,"onDisConnected " + level);
		PolicyLog.recordBattery(false, level, false, 0, 0, 0);
	}

	private void onConnected(int endLevel)
	{
		long prevBootTime = PolicySettings.inst().getLong(mContext, KEY_BOOT, 0);
		long beginLevel = PolicySettings.inst().getLong(mContext, KEY_BEGIN_LEVEL, 0);
		long prevUnplugTime = PolicySettings.inst().getLong(mContext, KEY_UNPLUG, 0);
		long beginTime = PolicySettings.inst().getLong(mContext, KEY_BEGIN_TIME, 0);

		long currentTime = System.currentTimeMillis();
		long currentBootTime = currentTime - SystemClock.elapsedRealtime();

		// A session is reported only if one was started (nonzero boot time and level) and the boot
		// instant matches within one second, meaning no reboot since unplug. For example, stored
		// 600,000 against 600,400 now passes, while a reboot gives a much later instant and fails.
		// The tolerance absorbs small differences between the wall clock and elapsed time.
		if(prevBootTime > 0 && beginLevel > 0 && Math.abs(currentBootTime - prevBootTime) < 1000)
		{
			String wakelock = PolicySettings.inst().getString(mContext, KEY_WAKELOCK, "");
			float unaccount = PolicySettings.inst().getFloat(mContext, KEY_UNACCOUNT, 0);
            float overaccount = PolicySettings.inst().getFloat(mContext, KEY_OVERACCOUNT, 0);
			float user = PolicySettings.inst().getFloat(mContext, KEY_USER, 0);

			StringBuffer buffer = new StringBuffer();
			buffer.append("BatteryStatsOp = ");
			buffer.append("onConnected");
			buffer.append(" prevBootTime = ");
			buffer.append(prevBootTime);
			buffer.append(" beginLevel = ");
			buffer.append(beginLevel);
			buffer.append(" prevUnplugTime = ");
			buffer.append(prevUnplugTime);
			buffer.append(" currentBootTime = ");
			buffer.append(currentBootTime);
			buffer.append(" endLevel = ");
			buffer.append(endLevel);
			buffer.append(" currentTime = ");
			buffer.append(currentTime);
			buffer.append(" durTime = ");
			long durTime = currentTime - beginTime;
			buffer.append(durTime);
			buffer.append("wakelock = ");
			buffer.append(wakelock);
			
			BatteryStatsHelper helper = BatteryStatsHelper.getInstance(mContext);
			helper.create(new Bundle());
			PowerProfile profile = helper.getPowerProfile();
			helper.clearStats();

			BatteryStats stats = helper.getStats();
			helper.refreshStats(TYPE, -1);

			// Both reports go out before resetCharged clears the keys, so a second plug-in without
			// a new unplug is not reported again.
			uploadBatteryDetail(helper, wakelock, unaccount, overaccount, user, beginTime, currentTime);
			uploadBatteryStats(profile, stats, beginTime, currentTime, durTime, beginLevel, endLevel);
			resetCharged();
		}

		PolicyLog.d(TAG,"onConnected " + endLevel);
		PolicyLog.f(TAG,"onConnected " + endLevel);

		// Runs whether or not a session was reported. dur is in ms: for 2 hours (7,200,000 ms) and
		// a drop from 80 to 60, drain = 7,200,000 / 20 / 360 = 1000 and speed = 7,200,000 / 36000
		// = 200, in hundredths of an hour.
		float dur = currentTime - beginTime;
		long level = beginLevel - endLevel;
		float drain = dur / level / 360;
		float speed = dur / 36000;
		PolicyLog.recordBattery(true, endLevel, false, (long)drain, speed, level);
	}
	
	/**
	 * Sends the session summary through the main channel, or a power-lost report when the level
	 * figures are too small.
	 */
	private void uploadBatteryStats(PowerProfile profile, BatteryStats stats, long beginTime, long endTime, long durTime, long beginLevel, int endLevel)
	{	
		PolicyLog.d(TAG,"uploadBatteryStats " + durTime + ", begin:" + beginLevel + ", end:" + endLevel);

		// -1 marks values left unread because stats is null; their sum is then -2, so the
		// power-lost branch is taken.
		long screenOnDiff = -1;
		int screenOnLevel = -1;
		long screenOffUpTimeDiff = -1;
		long screenOffRealTimeDiff = -1;
		int screenOffLevel = -1;

		double capacity = 0;

		if(profile != null)
		{
			capacity = profile.getBatteryCapacity();
		}

		if(stats != null)
		{
			// Inputs are microseconds; the results are divided by 1000 twice below to give
			// seconds.
			screenOnDiff = stats.getScreenOnTime(SystemClock.elapsedRealtime() * 1000, TYPE);
			screenOffUpTimeDiff = stats.computeBatteryScreenOffUptime(SystemClock.elapsedRealtime() * 1000, TYPE);
			screenOffRealTimeDiff = stats.computeBatteryScreenOffRealtime(SystemClock.elapsedRealtime() * 1000, TYPE);
			screenOnLevel = stats.getDischargeAmountScreenOn();
			screenOffLevel = stats.getDischargeAmountScreenOff();		
		}

		StringBuffer buffer = new StringBuffer();

		buffer.append("screenOnLevel");
		buffer.append("-");
		buffer.append(screenOnLevel);
		buffer.append(">");
		buffer.append("screenOffLevel");
		buffer.append("-");
		buffer.append(screenOffLevel);
		buffer.append(">");

		// The full report needs more than 2 level points of screen-on plus screen-off discharge
		// and a drop of at least one point; e.g. 3 + 1 with 80 to 76 qualifies, while 1 + 1 does
		// not.
		if(screenOnLevel + screenOffLevel > 2 && beginLevel - endLevel >= 1)
		{
			buffer.append("screenOnUpTime");
			buffer.append("-");
			buffer.append(screenOnDiff / 1000 / 1000);
			buffer.append(">");
			buffer.append("screenOffUpTime");
			buffer.append("-");
			buffer.append(screenOffUpTimeDiff / 1000 / 1000);
			buffer.append(">");
			buffer.append("screenOffRealTime");
			buffer.append("-");
			buffer.append(screenOffRealTimeDiff / 1000 / 1000);
			buffer.append(">");
			buffer.append("date");
			buffer.append("-");
			buffer.append(TimeTool.initDateNow2());
			buffer.append(">");
			buffer.append("dateMs");
			buffer.append("-");
			buffer.append(System.currentTimeMillis());
			buffer.append(">");
			buffer.append("dur");
			buffer.append("-");
			buffer.append(durTime);
			buffer.append(">");
			buffer.append("beginLevel");
			buffer.append("-");
			buffer.append(beginLevel);
			buffer.append(">");
			buffer.append("endLevel");
			buffer.append("-");
			buffer.append(endLevel);
			buffer.append(">");
			buffer.append("capacity");
			buffer.append("-");
			buffer.append(capacity);
			buffer.append(">");
			long dms = System.currentTimeMillis();
			// ZONE_OFFSET is the raw zone offset in ms, without daylight saving.
			int zoneOffset = Calendar.getInstance().get(Calendar.ZONE_OFFSET);
			addBatteryStatsData(ACTION_POWER_MAIN, dms, zoneOffset, buffer.toString());
		}
		else
		{
			PolicyLog.d(TAG,"uploadBatteryStats reportPowerLost " + screenOnLevel + ", " + screenOffLevel);

			buffer.append("dur");
			buffer.append("-");
			buffer.append(durTime);
			buffer.append(">");
			buffer.append("beginLevel");
			buffer.append("-");
			buffer.append(beginLevel);
			buffer.append(">");
			buffer.append("endLevel");
			buffer.append("-");
			buffer.append(endLevel);
			buffer.append(">");
			AvatarManagerCmp.reportPowerLost(mContext, buffer.toString());
		}		
	}
	
	/**
	 * Builds the per-app detail report from the usage list merged with the figures saved at
	 * unplug.
	 */
	private void uploadBatteryDetail(BatteryStatsHelper helper, String wakelock, float unaccount, float overaccount, float user, long beginTime, long endTime)
	{
		List<BatterySipper> usageList = helper.getUsageListMergeWakelock(wakelock, unaccount, overaccount, user);

		StringBuffer buffer = new StringBuffer();

		long dms = System.currentTimeMillis();
		int zoneOffset = Calendar.getInstance().get(Calendar.ZONE_OFFSET);

		// Usage events in the session window are looked up by each sipper's package and passed,
		// with the protected list, to uploadLog.
		ArrayMap<String, UsageTool.PkgEvents> pkgEvents = UsageTool.getEvents(mContext, beginTime, endTime);
		ArrayList<PgEngineRecordEntity> protectedPackage = PolicyDb.getInstance(mContext).getProtected();

		for(int i = 0; i < usageList.size(); ++i)
		{
			BatterySipper bs = usageList.get(i);

			UsageTool.PkgEvents event = pkgEvents.get(bs.getPkg());

			StringBuffer bsString = new StringBuffer();
			bs.uploadLog(bsString, event, protectedPackage);

			// Sippers for which uploadLog writes nothing are skipped; each kept entry is followed
			// by "->" as a separator.
			if(bsString.length() > 0)
			{
				buffer.append(bsString);
				buffer.append("-");
				buffer.append(">");
			}
		}		

		addBatteryStatsData(ACTION_POWER_DETAIL, dms, zoneOffset, buffer.toString());
	}

	/**
	 * Prefixes the body with the current time and zone offset, then sends it to the channel chosen
	 * by action; any other action value sends nothing, though the prefix is still logged.
	 */
	private void addBatteryStatsData(int action, long dms, long zoneOffset, String buffer)
	{
		StringBuffer ds = new StringBuffer();

		ds.append("unplugutctime");
		ds.append("-");
		ds.append(String.valueOf(dms));
		ds.append(">");
		ds.append("timezoneoffset");
		ds.append("-");
		ds.append(String.valueOf(zoneOffset));
		ds.append(">");
		switch(action)
		{
		case ACTION_POWER_MAIN:
			ds.append(buffer);
			AvatarManagerCmp.reportPowerMain(mContext, ds.toString());
			break;
		case ACTION_POWER_DETAIL:
			ds.append(buffer);
			AvatarManagerCmp.reportPowerDetail(mContext, ds.toString());
			break;
		}

		PolicyLog.d(TAG,"addBatteryStatsData " + ds.toString());	
		PolicyLog.f(TAG,"addBatteryStatsData " + ds.toString());
	}

	/**
	 * Adds the drain since the session start to running totals, then records and resets them in
	 * the evening and night window; any exception ends the method silently.
	 */
	private void onDailySummary(int level)
	{	
		try
		{
			PolicyLog.d(TAG,"onDailySummary begin " + level);
			PolicyLog.f(TAG,"onDailySummary begin " + level);

			long sumLevel = PolicySettings.inst().getLong(mContext, KEY_SUM_LEVEL, 0);
			long sumTime = PolicySettings.inst().getLong(mContext, KEY_SUM_TIME, 0);
			long beginLevel = PolicySettings.inst().getLong(mContext, KEY_BEGIN_LEVEL, 0);
			long beginTime = PolicySettings.inst().getLong(mContext, KEY_BEGIN_TIME, 0);
			long endTime = 0;

			// With no session stored, a 10-second window is assumed so the time term stays small.
			beginTime = (beginTime == 0) ? System.currentTimeMillis() - 1000 * 10 : beginTime;
			endTime = System.currentTimeMillis();

			sumLevel += Math.abs(beginLevel - level);
			// ms / 36000 gives hundredths of an hour: 5 hours (18,000,000 ms) adds 500, and a drop
			// from 80 to 60 adds 20 to sumLevel.
			sumTime += Math.abs(endTime - beginTime) / 3600 / 10;

			PolicySettings.inst().putLong(mContext, KEY_SUM_LEVEL, sumLevel);
			PolicySettings.inst().putLong(mContext, KEY_SUM_TIME, sumTime);
			
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			// The window covers 18:00 through 06:59; the totals are recorded and then zeroed. With
			// the numbers above, drain = 500 / 20 = 25 and speed = 500 / 100 = 5.
			if(hour >= 18 || hour <= 6)
			{
				float drain = (float)sumTime / sumLevel;
				long speed = sumTime / 100;	
				PolicyLog.recordBattery(true, level, false, drain, speed, sumLevel);

				PolicySettings.inst().putLong(mContext, KEY_SUM_LEVEL, 0);
				PolicySettings.inst().putLong(mContext, KEY_SUM_TIME, 0);
			}
			// A session older than 10 hours (36,000,000 ms) is closed and reopened at the current
			// level, so onConnected reports it and onDisConnected stores a new start.
			if((hour >= 18 || hour <= 6) && endTime - beginTime > 1000 * 60 * 60 * 10)
			{
				onConnected(level);
				onDisConnected(level);
			}

			PolicyLog.d(TAG,"onDailySummary " + level);
			PolicyLog.f(TAG,"onDailySummary " + level);
		}
		catch (Exception e){}
	}
}
