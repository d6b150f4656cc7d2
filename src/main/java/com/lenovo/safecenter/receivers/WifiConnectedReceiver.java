/*
 * Runs periodic bookkeeping on every broadcast it gets, whatever the action: it stores a system
 * activation time once the clock is past a fixed cut-off, then sends analytics reports no more
 * often than their intervals allow. Each report is throttled by a timestamp kept in
 * DefaultPreferenceUtils: working status and root tracking daily, auto-clean and auto-speed switch
 * states weekly. A stored time that lies in the future is treated as absent, so setting the clock
 * back cannot block the reports.
 */
package com.lenovo.safecenter.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import com.lenovo.safecenter.utils.DefaultPreferenceUtils;
import com.lenovo.safecenter.utils.ReflectUtils;
import com.lenovo.safecenter.utils.RootTrack;
import com.lenovo.safecenter.utils.reaper.ZendeRenMainAnalyticsTracker;
import com.zenderen.utils.log.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WifiConnectedReceiver extends BroadcastReceiver {

	private static final String TAG = "WifiConnectedReceiver";

	/**
	 * One day in milliseconds, 24 x 60 x 60 x 1000; the week below is 604,800,000.
	 */
	private static final long TIME_ONE_DAY = 86400000;
	private static final long TIME_ONE_WEEK = 7*TIME_ONE_DAY;
	
	/**
	 * Maps the current Wi-Fi RSSI onto 5 levels, 0 to 4; if the Wi-Fi service or its connection
	 * info is unavailable, an RSSI of 0 is scored instead.
	 */
	private int getWLANSignalLevel(Context context) {
    	WifiInfo info = null;
    	try {
    		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); 
    		info = wifi.getConnectionInfo();
    	} catch (Exception e) {
    		
    	}
    	return WifiManager.calculateSignalLevel(info != null ? info.getRssi() : 0, 5);
    	
    }
    
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.d(TAG, "onReceive action = " + intent.getAction());
		// 保存系统激活时间
		try {
			long startActiveTime = Settings.Global.getLong(context.getContentResolver(),"systemActiveTime", 0);
			SimpleDateFormat formatter = new SimpleDateFormat    ("yyyy-MM-dd HH:mm:ss");
			// The cut-off is parsed in the device's default time zone.
			Date date = formatter.parse("2020-9-1 00:00:00");
			long currentActiveTime = System.currentTimeMillis();
			//设计一个固定时间点
			LogUtil.d(TAG, "activeTime = "+startActiveTime + ",,startDate = "+date.getTime());
			// A missing setting reads as 0, so the first broadcast after the cut-off writes the
			// current time; once a later time is stored the check fails and the value stays fixed.
			if(startActiveTime < date.getTime() && currentActiveTime > date.getTime()){
				Settings.Global.putLong(context.getContentResolver(),"systemActiveTime", currentActiveTime);
				Log.d(TAG, "activeTime = " + startActiveTime
						+ ",activeTime format = "
						+ formatter.format(new Date(currentActiveTime)));
	        }
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		//当时间超过24小时,刷新一下是否正在为您工作的时间
		long workTime = DefaultPreferenceUtils.get(context).getZendeRenIsWorkingTime(context, 0);
		long current = System.currentTimeMillis();
		if (workTime > current) {
			workTime = 0;
		}
		// e.g. a last report 25 hours ago gives 90,000,000 ms, above 86,400,000, so the time is
		// refreshed and a report sent; at 23 hours nothing happens.
		if (workTime == 0 || current - workTime > TIME_ONE_DAY) {
			DefaultPreferenceUtils.get(context).setZendeRenIsWorkingTime(context, System.currentTimeMillis());
			ZendeRenMainAnalyticsTracker.reportIsWorking();
		}
		
		//当时间超过一周，刷新一下自动垃圾清理开关状态
		long switchTime = DefaultPreferenceUtils.get(context).getAutoCleanSwitchTime(context, 0);
		if (switchTime > current) {
			switchTime = 0;
		}
		if (switchTime == 0 || current - switchTime > TIME_ONE_WEEK) {
			DefaultPreferenceUtils.get(context).setAutoCleanSwitchTime(context, System.currentTimeMillis());
			boolean status = ReflectUtils.getIsStartAutoClean(context);
			ZendeRenMainAnalyticsTracker.reportH1AutoClean(status ? 1 : 0);
		}
		
		//当时间超过一周， 刷新一下自动加速开关状态
		long speedSwitchTime = DefaultPreferenceUtils.get(context).getAutoSpeedSwitchTime(context, 0);
		// compare is 1 only for a stored time in the future, giving the same reset as the other
		// blocks.
		int compare = speedSwitchTime < current ? -1 : speedSwitchTime == current ? 0 : 1; 
		if (speedSwitchTime == 0 || compare > 0 || current - speedSwitchTime > TIME_ONE_WEEK) {
			DefaultPreferenceUtils.get(context).setAutoSpeedSwitchTime(context, System.currentTimeMillis());
			boolean status = ReflectUtils.isSmartMemoryCleanEnabled(context);
			ZendeRenMainAnalyticsTracker.reportH1AutoSpeed(status ? 1 : 0);
		}
		
		//超过一天，刷一下是否已Root
		long rootTrackTime = DefaultPreferenceUtils.get(context).getRootTrackTime(context, 0);
		// The clock is read again so the root check is measured against the time after the reports
		// above.
		current = System.currentTimeMillis();
		if (rootTrackTime > current) {
			rootTrackTime = 0;
		}
		if (rootTrackTime == 0 ||current - rootTrackTime > TIME_ONE_DAY) {
			DefaultPreferenceUtils.get(context).setRootTrackTime(context, System.currentTimeMillis());
			RootTrack.doRootTrack(context);		
		}
	}

}
