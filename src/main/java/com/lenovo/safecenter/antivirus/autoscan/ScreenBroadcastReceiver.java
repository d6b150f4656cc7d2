/*
 * Decides, from screen broadcasts, whether to start a full local virus scan while the phone is
 * idle and charging. Each broadcast first passes a seven-day gate on the stored "scantime". A
 * recent scan releases any battery watcher and stops there. An overdue one clears the scan configs
 * and the week-old virus records. Screen-on resets the "screen_off" flags and cancels a pending
 * auto scan. Screen-off sets "screen_off" and posts a 60-second check that either starts the scan
 * or registers a BatteryBroadcastReceiver.
 */
package com.lenovo.safecenter.antivirus.autoscan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;

import com.lenovo.safecenter.antivirus.utils.VirusUtils;
import com.zenderen.utils.log.LogUtil;

public class ScreenBroadcastReceiver extends BroadcastReceiver {
	private String action = null;
	private static final boolean DEBUG = true;

	private static final String TAG = "ScreenBroadcastReceiver";

	/**
	 * Battery watcher registered by the delayed checks; every unregister path nulls it so the same
	 * instance is not unregistered twice.
	 */
	private BatteryBroadcastReceiver mbatteryReceiver = null;

	@Override
	public void onReceive(final Context context, Intent intent) {
		synchronized (AutoOverallScan.mAutoScanTimeSync) {
			String last_scan_time = VirusUtils.GetConfig("scantime", "0", context);
			long interval_time1 = System.currentTimeMillis();
			long interval_time2 = Long.valueOf(last_scan_time);
			// Counts whole days, truncated. A scan 3.5 days ago is 302,400,000 ms, which is
			// 302,400 s and gives 3. With the default "0" the difference is the whole epoch time,
			// so a device that has never scanned counts as overdue.
			long interval_day = ((interval_time1 - interval_time2) / 1000) / (24 * 3600);
			LogUtil.i(TAG, "ScreenBroadcastReceiver interval_day=" + interval_day);
			// Under seven days, every action ends here, screen-on included, so the handling below
			// runs only once a scan is due.
			if(interval_day < 7) {
				if (mbatteryReceiver != null) {
					if (DEBUG)
						LogUtil.i(TAG,
								"ACTION_SCREEN_ON...unregisterReceiver ..mbatteryReceiver");
					context.unregisterReceiver(mbatteryReceiver);
					mbatteryReceiver = null;
				}

				return;
			} else {
				VirusUtils.ClearScanConfigs(context, "virusScanconfig");
				VirusUtils.deleteVirusoneWeekagoRecord(context);
			}
		}
		action = intent.getAction();
		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			if (DEBUG)
				LogUtil.i(TAG, "111ACTION_SCREEN_ON...");

			// Both flags go false so that delayed checks already posted by a screen-off neither
			// start a scan nor register the watcher, since both re-read "screen_off".
			VirusUtils.UpdateConfig("screen_off", false, context);
			VirusUtils.UpdateConfig("screen_off_60", false, context);

			AutoOverallScan.getInstance().cancelAutoScan(context);

			if (mbatteryReceiver != null) {
				if (DEBUG)
					LogUtil.i(TAG,
							"ACTION_SCREEN_ON...unregisterReceiver ..mbatteryReceiver");
				context.unregisterReceiver(mbatteryReceiver);
				mbatteryReceiver = null;
			}
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {

			// Holds the time of the last screen-off that took the full path; "0" means none yet,
			// which skips the 60-second test.
			String last_receiver_time = VirusUtils.GetConfig("ScreenReceivertime", "0", context);
			long interval_time1 = System.currentTimeMillis();
			long interval_time2 = Long.valueOf(last_receiver_time);
			long interval_time = (interval_time1 - interval_time2) / 1000;
			if(last_receiver_time.equals("0")) {
				if (DEBUG)
					LogUtil.i(TAG, "ScreenBroadcastReceiver...is 0");
			} else {
				// A screen-off within 60 s of the recorded one takes a short path. It leaves the
				// recorded time as it is, and its delayed check can only register the battery
				// watcher, never start a scan.
				if(interval_time < 60){
					if (DEBUG)
						LogUtil.i(TAG, "ScreenBroadcastReceiver...interval_time<60s");

					VirusUtils.UpdateConfig("screen_off", true, context);

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {

							//此方法在获取到前60秒（包括60秒）的电池变化，
							//在前60秒（包括60秒），屏幕没有点亮并且没有充电
							IntentFilter ifilt = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
							Intent batteryIntent = context.registerReceiver(null, ifilt);
							// 是否在充电
							int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

							// registerReceiver with a null receiver returns the sticky
							// ACTION_BATTERY_CHANGED intent, which gives the current state; FULL
							// counts as charging.
							boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;


							if(isCharging){
								if(VirusUtils.GetConfig("screen_off", false, context)){
									VirusUtils.UpdateConfig("screen_off_60", true, context);
									int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
									int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

									// For example, level 45 of scale 100 gives 45.0.
									float batteryPct = (level / (float) scale)*100;
									if (DEBUG)
										LogUtil.i(TAG, "ACTION_BATTERY_CHANGED...level="+level+", scale="+scale+", level/scale*100="+batteryPct);

									if(batteryPct < 50){
										// The null check keeps a second watcher from being
										// registered over the one already held.
										if(mbatteryReceiver == null){
											if (DEBUG)
												LogUtil.i(TAG, "1分钟后  batteryPct<50... registerReceiver(mbatteryReceiver");
											mbatteryReceiver = new BatteryBroadcastReceiver();
											context.registerReceiver(mbatteryReceiver, new IntentFilter(	Intent.ACTION_BATTERY_CHANGED));
										}
									}
								}
							}
						}
					}, 60000);
					return;
				}
			}

			// The time is stamped only here, so later screen-offs are measured from the last one
			// that got past the 60-second test.
			VirusUtils.UpdateConfig("ScreenReceivertime", String.valueOf(System.currentTimeMillis()), context);

			if (DEBUG)
				LogUtil.i(TAG, "222ACTION_SCREEN_OFF...");
			VirusUtils.UpdateConfig("screen_off", true, context);
			// The same seven-day gate as at the top, run again after the flags are set.
			synchronized (AutoOverallScan.mAutoScanTimeSync) {
				String last_scan_time2 = VirusUtils.GetConfig("scantime", "0", context);
				long interval_time11 = System.currentTimeMillis();
				long interval_time22 = Long.valueOf(last_scan_time2);
				long interval_day11 = ((interval_time11 - interval_time22) / 1000) / (24 * 3600);
				LogUtil.i(TAG, "22ScreenBroadcastReceiver interval_day" + "=" + interval_day11);
				if(interval_day11 < 7) {
					if (mbatteryReceiver != null) {
						if (DEBUG)
							LogUtil.i(TAG, "ACTION_SCREEN_ON...unregisterReceiver ..mbatteryReceiver");
						context.unregisterReceiver(mbatteryReceiver);
						mbatteryReceiver = null;
					}

					return;
				} else {
					VirusUtils.ClearScanConfigs(context, "virusScanconfig");
					VirusUtils.deleteVirusoneWeekagoRecord(context);
				}
			}

			// One minute later a scan starts if the device is charging above 50% and the screen is
			// still off. At 50% or less it registers the watcher instead, and when unplugged it
			// releases the watcher.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					VirusUtils.UpdateConfig("screen_off_60", true, context);
					if (DEBUG)
						LogUtil.i(TAG, "1分钟后  " + "ACTION_SCREEN_OFF...");

					IntentFilter ifilt = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
					Intent batteryIntent = context.registerReceiver(null, ifilt);
					// 是否在充电
					int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
					boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

					if (isCharging) {
						int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
						int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
						float batteryPct = (level / (float) scale) * 100;
						// The test is strict, so exactly 50.0 takes the else branch.
						if (batteryPct > 50) {
							// 超过50%开启查杀任务
							if (DEBUG)
								LogUtil.i(TAG, ">50" + " Charging..." + batteryPct + "%");
							if (VirusUtils.GetConfig("screen_off", false, context)) {
								if (DEBUG)
									LogUtil.i(TAG, "Screen...start scanning..");
								AutoOverallScan.getInstance().LocalOverallScanVirus(context);
							}
						} else {
							if (VirusUtils.GetConfig("screen_off", false, context)) {
								mbatteryReceiver = new BatteryBroadcastReceiver();
								context.registerReceiver(mbatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
							}
						}
					} else {
						if (mbatteryReceiver != null) {
							if (DEBUG)
								LogUtil.i(TAG, "not charging Screen...unregisterReceiver ..mbatteryReceiver");
							context.unregisterReceiver(mbatteryReceiver);
							mbatteryReceiver = null;
						}
					}
				}
			}, 60000);

		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			if (DEBUG)
				LogUtil.i(TAG, "333ACTION_USER_PRESENT...");
		}

	}

}
