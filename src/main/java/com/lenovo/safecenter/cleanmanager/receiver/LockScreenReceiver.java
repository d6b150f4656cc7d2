/*
 * On screen-off, queues an auto-clean check after 60 s and a thread quit after 240 s on a lazily
 * started background HandlerThread. The check prunes logs once per day and saves a month-end
 * record. It stops if the screen is back on; otherwise it broadcasts to a service package and then
 * either restarts a full scan or, when the switch, intervals and junk size all allow, runs a
 * cleanup. Fields persist for the life of this receiver instance. onReceive and the quit handler
 * synchronize on the instance, so the handler is never nulled between its check and its use.
 * Timestamps and sizes live in shared preferences.
 */
package com.lenovo.safecenter.cleanmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.os.UserHandle;

import com.lenovo.safecenter.cleanmanager.controller.FileTrackScannerTask;
import com.lenovo.safecenter.cleanmanager.external.WatchListInterface;
import com.lenovo.safecenter.cleanmanager.utils.CleanConfigManager;
import com.lenovo.safecenter.cleanmanager.utils.CleanDateUtil;
import com.lenovo.safecenter.cleanmanager.utils.DisPreferenceFile;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.lenovo.safecenter.cleanmanager.utils.Utils;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.OpRecorder.OpRecordUtil;
import com.zenderen.utils.log.LogUtil;

import java.util.Date;

public class LockScreenReceiver extends BroadcastReceiver {

	private HandlerThread handlerThread = null;
	private Handler handler = null;
	private final int HANDLE_AUTO_CLEAN = 0;
	private final int HANDLE_QUIT = 1;
	private final int HANDLE_AUTO_TRACE = 2;
	private static final String TAG = "cleanmgr_LockScreenReceiver";
	private static final boolean isOpenTrace = false;
	/**
	 * Set on every broadcast and later read by the handler thread for every preference and service
	 * lookup.
	 */
	private Context mContext;

	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		mContext = context;
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			boolean isCleanDoing = LenovoSharePrefsUtils.getBoolean(mContext,
					"is_clean_doing", false);
			boolean isMactch = false;
			// Reschedules only when no handler exists yet, or when no clean message is pending and
			// the "is_clean_doing" preference is false; otherwise the earlier 60 s timer stands
			// unchanged.
			if ((handler == null)
					|| ((handler != null) && (!handler
							.hasMessages(HANDLE_AUTO_CLEAN)) && !isCleanDoing)) {
				isMactch = true;
			} else {
				LogUtil.d(TAG, "isCleanDoing=" + isCleanDoing);
			}
			if ((handler == null) || (handler != null)
					&& !handler.hasMessages(HANDLE_AUTO_TRACE)) {
			}

			// Must come before the sends below because handler may still be null at this point.
			initHanderThread();
			if (isMactch) {
				// Removing before sending keeps at most one clean message pending; each matching
				// screen-off pushes it to 60 s from now.
				handler.removeMessages(HANDLE_AUTO_CLEAN);
				handler.sendMessageDelayed(
						handler.obtainMessage(HANDLE_AUTO_CLEAN), 60 * 1000);
				// Each matching screen-off also moves the quit to 240 s from now, keeping the
				// thread alive across the clean that follows.
				handler.removeMessages(HANDLE_QUIT);
				handler.sendMessageDelayed(handler.obtainMessage(HANDLE_QUIT),
						240 * 1000);
			}
		}
	}

	private boolean judge2Fullscan(long currentTime) {
		boolean match = false;
		if (isMatchTimeConditionForFullScan(currentTime)) {
			LogUtil.e("cleanmgr_clearball", "restart scan by timestamp ");
			match = true;
		}
		LogUtil.d(TAG, "judge2Fullscan=" + match);
		return match;
	}

	/**
	 * The stopped-packages flag lets the broadcast reach that package even if it has not run since
	 * install; setPackage limits delivery to it.
	 */
	private void sendBMout() {
		Intent intent = new Intent();
		intent.setAction("com.syteza.auservice.screen_off");
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		intent.setPackage("com.syteza.auservice");
		LogUtil.i("cleanmgr_clearball",
				"send out msg com.syteza.auservice.screen_off");
		mContext.sendBroadcastAsUser(intent, UserHandle.OWNER);
	}

	/**
	 * Accumulates cleaned bytes per day: a stored 10 000 000 plus 5 000 000 on the same day gives
	 * 15 000 000, while on a different or unset day the total restarts at cleanedSize and today's
	 * date is stored.
	 */
	protected void updateDailyAutoCleanSize(long cleanedSize) {
		long lastDaySize = LenovoSharePrefsUtils.getLong(mContext,
				"clean_auto_clean_daily_size",
				0L);
		String lastDay = LenovoSharePrefsUtils.getString(mContext,
				"clean_total_cleaned_daily_day_value",
				"");
		String currentDay = CleanDateUtil.getToDate();
		if (currentDay.equals(lastDay)) {
			lastDaySize += cleanedSize;
			LenovoSharePrefsUtils.putLong(mContext,
					"clean_auto_clean_daily_size", lastDaySize);
		} else {
			LenovoSharePrefsUtils.putLong(mContext,
					"clean_auto_clean_daily_size", cleanedSize);
			LenovoSharePrefsUtils.putString(mContext,
					"clean_total_cleaned_daily_day_value", currentDay);
		}
	}

	/**
	 * Called on every clean message; each step has its own once-per-day or month-end gate.
	 */
	private void dailyCheck() {
		CheckLogs();
		saveMonthCleanedRecords();

	}

	/**
	 * @Description:月报用户清理数据记录
	 */
	protected void saveMonthCleanedRecords() {

		if (!isNeedRecordLastMonthData()) {
			return;
		}

		LogUtil.d("hu0hu", "LockScreenReceiver " + "saveMonthCleanedRecords ");

		LenovoSharePrefsUtils.getBoolean(mContext, "clean_monthly_send_flag", false);
		LenovoSharePrefsUtils.putBoolean(mContext, "clean_monthly_send_flag", true);

		long autoCleanSize = LenovoSharePrefsUtils.getLong(mContext,
				"clean_total_cleaned_monthly_size_value", 0);
		if (autoCleanSize == 0) {
			return;
		}
		String autoCleanSizeS = mContext.getString(Utils.getStringId(mContext,
				"cleanmgr_fm_autoclean_monthly_size"), FormatsizeToolUtils.newFormat(autoCleanSize));
		OpRecordUtil.saveOpRecord(mContext, 2, autoCleanSizeS);
		EventTrackerUtils.trackZSC119Event(mContext,
				(int) Math.round(autoCleanSize / (1024.0 * 1024)));

	}

	/**
	 * Reached only from synchronized onReceive; recreates whatever the quit case cleared. The
	 * handler is bound to the thread's looper, so handleMessage runs off the main thread.
	 */
	private void initHanderThread() {
		if (handlerThread == null)
			handlerThread = new HandlerThread("cleanmanager LockScreen");
		if (!handlerThread.isAlive())
			handlerThread.start();
		if (handler == null)
			handler = new Handler(handlerThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case HANDLE_AUTO_CLEAN:
						LogUtil.d(TAG, "handleMsg thread ="
								+ Thread.currentThread().getId());
						// dailyCheck runs even when the screen has come back on.
						dailyCheck();
						if (isScreenStateChangeToOn()) {
							break;
						}
						// One timestamp is shared by the full-scan and auto-clean checks so both
						// judge the same instant.
						long currentTime = System.currentTimeMillis();
						sendBMout();
						if (judge2Fullscan(currentTime)) {
							LogUtil.d(TAG,
									"its time to restartScan from LockScreen");
							WatchListInterface.restartScan(mContext, true);
							// A due full scan takes priority, so no auto clean happens on this
							// message.
							break;
						}
						boolean matchTimeCondition = isMatchTimeConditionForAutoClean(currentTime);
						LogUtil.d(TAG,
								"no auto clean  isMatchTimeConditionForAutoClean(timeStamp) "
										+ matchTimeCondition);
						// Short-circuit order means the junk size is read only when the switch is
						// on and the time condition passed.
						if (isOpenAutoClean() && matchTimeCondition &&
								isExceedAutoCleanSize()) {
							LogUtil.d(TAG, "begin auto clean");
							autoClean(currentTime);
						}
						break;
					case HANDLE_QUIT:
						// Same lock as onReceive; if onReceive queued a newer quit after this one
						// was taken, the thread is kept, otherwise nulling the fields makes the
						// next screen-off start a fresh thread.
						synchronized (LockScreenReceiver.this) {
							if (hasMessages(HANDLE_QUIT)) {
								break;
							}
							getLooper().quit();
							handler = null;
							handlerThread = null;
						}
						break;
					case HANDLE_AUTO_TRACE:
						boolean isMactch = isMatchTraceOtherCondition();
						LogUtil.d(TAG, "isMactch=" + isMactch);
						if (isMactch) {
							TraceFile();
						}
						break;
					default:
						break;
					}
				}
			};
	}

	private void TraceFile() {
		LogUtil.d(TAG, "TraceFile=");
		FileTrackScannerTask fileTrackScannerTask = new FileTrackScannerTask(
				mContext);
		fileTrackScannerTask.execute();
	}

	/**
	 * True only while charging and with the screen not interactive.
	 */
	private boolean isMatchTraceOtherCondition() {
		boolean isMatch = false;
		// 是否充电中
		BatteryManager batteryManager = (BatteryManager) mContext
				.getApplicationContext().getSystemService(
						Context.BATTERY_SERVICE);// 获取系统服务 BATTERY_SERVICE
		LogUtil.d(TAG, "batteryManager.isCharging()="
				+ batteryManager.isCharging());
		LogUtil.d(TAG, "batteryMisScreenStateChangeToOn()="
				+ isScreenStateChangeToOn());
		isMatch = batteryManager.isCharging() && !isScreenStateChangeToOn();
		return isMatch;
	}

	/**
	 * Matches when the trace interval has elapsed since the stored time (or that time lies in the
	 * future) and the clock is within the 22–6 window.
	 */
	private boolean isMatchTraceTimeCondition() {
		boolean isMatchTimeCondition = false;
		boolean isMatchTimeQuantum = false;
		// get the last time observe for Tarce
		long lastTimeObserveTarce = LenovoSharePrefsUtils.getLong(mContext,
				"last_auto_tarce_time", 0);
		long currentTimeStamp = System.currentTimeMillis();
		LogUtil.d(TAG,
				"CleanConfigManager.getInstance().getAUTO_TARCE_INTERVA()="
						+ CleanConfigManager.getInstance().getAUTO_TARCE_INTERVA());

		LogUtil.d(TAG, "lastTimeStamp=" + CleanDateUtil.getDateString(new Date(lastTimeObserveTarce),
				CleanDateUtil.NOW_TIME));

		if (lastTimeObserveTarce > currentTimeStamp
				|| currentTimeStamp
						- lastTimeObserveTarce
						> CleanConfigManager.getInstance()
								.getAUTO_TARCE_INTERVA()) {
			isMatchTimeCondition = true;
		}

		isMatchTimeQuantum = CleanDateUtil.isMatchTimeZone(22, 6);
		LogUtil.d(TAG, "isMatchTimeCondition=" + isMatchTimeCondition);
		LogUtil.d(TAG, "isMatchTimeQuantum=" + isMatchTimeQuantum);
		return isMatchTimeCondition && isMatchTimeQuantum;
	}

	/**
	 * A partial wake lock with a 30-minute timeout keeps the CPU running. The attempt time is
	 * stored before cleaning starts, so the interval counts from this attempt, and the finally
	 * block releases the lock even if cleanJunk throws.
	 */
	private void autoClean(long currentTime) {
		PowerManager powerManager = (PowerManager) mContext
				.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "WakeLock for AUTO Clean");
		wakeLock.acquire(30 * 60 * 1000L);
		try {
			LogUtil.d("hu0hu", "autoClean thread ="
					+ Thread.currentThread().getId());
			LenovoSharePrefsUtils.putLong(mContext,
					"auto_clean_time_last_chance", currentTime);
			LogUtil.d(TAG, "begin to auto clean");
			WatchListInterface.cleanJunk(mContext, false, true, null, null);

		} finally {
			wakeLock.release();
		}
	}

	/**
	 * Compares the stored "clean_garbage_count" with the threshold, which defaults to 20971520
	 * when unset (25000000 ≥ 20971520 gives true); the system cache size is read only for logging.
	 */
	private Boolean isExceedAutoCleanSize() {
		boolean isExceedAutoCleanSize = false;
		long systemCacheSize = LenovoSharePrefsUtils.getLong(mContext,
				"clean_last_system_cache_size", 0);
		long currentJunkSize = LenovoSharePrefsUtils.getLong(mContext,
				"clean_garbage_count", 0);

		long autoCleanSize = LenovoSharePrefsUtils
				.getLong(
						mContext,
						"clean_auto_clean_size_value",
						20971520L);

		LogUtil.d(
				"hu0hu",
				"floatCleanCount = "
						+ FormatsizeToolUtils
								.newFormat(LenovoSharePrefsUtils.getLong(
										mContext,
										"clean_garbage_count", 0))
						+ "; system cache ="
						+ FormatsizeToolUtils.newFormat(systemCacheSize)
						+ " currentJunkSize="
						+ FormatsizeToolUtils.newFormat(currentJunkSize)
						+ " JunkSizeValue="
						+ FormatsizeToolUtils.newFormat(autoCleanSize));
		if (currentJunkSize >= autoCleanSize) {
			isExceedAutoCleanSize = true;
			LogUtil.d(TAG, "ExceedAutoCleanSize : currentJunkSize = "
					+ currentJunkSize + " autoCleanSize= " + autoCleanSize);
		} else {
			LogUtil.d(TAG, "----HASN'T ExceedAutoCleanSize : currentJunkSize = "
					+ currentJunkSize + " autoCleanSize= " + autoCleanSize);
		}
		return isExceedAutoCleanSize;
	}

	/**
	 * Defaults to on when the user never set the switch.
	 */
	private Boolean isOpenAutoClean() {
		boolean switchOn = LenovoSharePrefsUtils.getBoolean(mContext,
				"clean_auto_clean_switch", true);
		LogUtil.d("cleanmgr_clearball",
				"come into lockScreen and will clean Junk switchOn = "
						+ switchOn);
		LogUtil.d(TAG,
				"come into lockScreen and will clean Junk switchOn = "
						+ switchOn);
		return switchOn;
	}

	/**
	 * Both intervals must have passed: since the last auto clean and since the last manual entry.
	 * A stored time in the future, after the clock moved back, is rewritten to currentTime −
	 * interval − 1, which passes at once because currentTime − interval > currentTime − interval −
	 * 1.
	 */
	private Boolean isMatchTimeConditionForAutoClean(long currentTime) {
		// lock screen last chance for auto clean
		long lastTimeAutoCleaned = LenovoSharePrefsUtils.getLong(mContext,
				"auto_clean_time_last_chance", 0);
		LogUtil.d(TAG, "LockScreen last autoclean ="
				+ lastTimeAutoCleaned);
		if (lastTimeAutoCleaned > currentTime) {
			LogUtil.e(
					TAG, "time error ");
			lastTimeAutoCleaned = currentTime
					- CleanConfigManager.getInstance()
							.getAUTO_CLEAN_INTERVAL() - 1;
			LenovoSharePrefsUtils.putLong(mContext,
					"auto_clean_time_last_chance",
					lastTimeAutoCleaned);
		}

		// lock screen last chance for manual clean
		long lastTimeEnterUi = LenovoSharePrefsUtils.getLong(mContext,
				"manual_clean_time_last_chance", 0);
		if (lastTimeEnterUi > currentTime) {
			LogUtil.e(
					TAG, "time error ");
			lastTimeEnterUi = currentTime
					- CleanConfigManager.getInstance()
							.getAUTO_MANUAL_CLEAN_INTERVAL() - 1;
			LenovoSharePrefsUtils.putLong(mContext,
					"manual_clean_time_last_chance",
					lastTimeEnterUi);
		}

		LogUtil.d(TAG,
				"timeStamp = "
						+ currentTime
						+ " CleanConfigManager.getInstance().getAUTO_MANUAL_CLEAN_INTERVAL()=  "
						+ CleanConfigManager.getInstance()
								.getAUTO_MANUAL_CLEAN_INTERVAL()
						+ " lastTimeEnterUi= "
						+ lastTimeEnterUi
						+ " CleanConfigManager.getInstance().getAUTO_CLEAN_INTERVAL()="
						+ CleanConfigManager.getInstance()
								.getAUTO_CLEAN_INTERVAL());
		if (currentTime
				- CleanConfigManager.getInstance()
						.getAUTO_MANUAL_CLEAN_INTERVAL() > lastTimeEnterUi
				&& currentTime
						- CleanConfigManager.getInstance()
								.getAUTO_CLEAN_INTERVAL() > lastTimeAutoCleaned) {
			LogUtil.d(TAG, "isMatchTimeConditionForAutoClean =TRUE");
			return true;
		} else {
			LogUtil.d(TAG, "isMatchTimeConditionForAutoClean =false");
			return false;
		}
	}

	/**
	 * isInteractive is true while the device is awake for the user, so the screen counts as on
	 * again.
	 */
	private Boolean isScreenStateChangeToOn() {
		PowerManager powerManager = (PowerManager) mContext
				.getSystemService(Context.POWER_SERVICE);

		LogUtil.d(TAG,
				"Screen current status: " + powerManager.isInteractive());

		return powerManager.isInteractive();
	}

	/**
	 * A stored time in the future is reset to just past the interval and returns true at once.
	 * Otherwise the check passes only when timeStamp − interval is later than the stored time, and
	 * this method never writes the stored time on that path.
	 */
	private Boolean isMatchTimeConditionForFullScan(long timeStamp) {
		boolean isMatch = false;

		long lastTimeFullScaned = LenovoSharePrefsUtils
				.getLong(
						mContext,
						"auto_full_scan_time_last_chance",
						0L);
		if (lastTimeFullScaned > timeStamp) {
			LenovoSharePrefsUtils
					.putLong(
							mContext,
							"auto_full_scan_time_last_chance",
							timeStamp
									- CleanConfigManager
											.getInstance()
											.getFULL_SCAN_INTERVAL() - 1);
			return true;
		}

		if (timeStamp
				- CleanConfigManager.getInstance().getFULL_SCAN_INTERVAL() > lastTimeFullScaned) {
			isMatch = true;
		}
		return isMatch;
	}

	/**
	 * 检查该删除的日志
	 */
	private void CheckLogs() {
		LogUtil.d(TAG, "CheckLogs");
		int lastDate = DisPreferenceFile.getLastCheckLogsDate(mContext);
		String lastDateS = CleanDateUtil
				.getDateString(CleanDateUtil.STR_DATE);
		int currentDate = Integer.parseInt(lastDateS);

		if (currentDate != lastDate) {

			LogUtil.deleteLogsFromDBIfNeeded(mContext);
			DisPreferenceFile.putLastCheckLogsDate(mContext);

		}
	}

	/**
	 * Every day that is not the month's last clears the flag, so the next last day fires again; on
	 * the last day it returns true only while the flag is still false.
	 */
	private Boolean isNeedRecordLastMonthData() {
		boolean isLastDay = CleanDateUtil.isMonthLastDay();
		Boolean isNeed = false;
		if (!isLastDay) {
			LenovoSharePrefsUtils.putBoolean(mContext,
					"clean_monthly_send_flag", false);
			return isNeed;
		}

		boolean monthlySend = LenovoSharePrefsUtils.getBoolean(mContext,
				"clean_monthly_send_flag", false);
		if (monthlySend) {
			return isNeed;
		}

		isNeed = true;

		return isNeed;
	}
}
