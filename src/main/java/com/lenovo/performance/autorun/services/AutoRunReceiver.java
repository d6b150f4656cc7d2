/*
 * Listens for screen, clock, shutdown and several app-defined broadcasts and turns each one into
 * work for the autorun service or store. Light actions either forward a message through
 * AutoRunService.SendMessage or write one row through AutoRunStoreData. Heavier ones start a
 * worker thread: UpdateDBThread merges the white list and prunes hidden packages, OpRecordThread
 * writes the weekly intercept record, and ProcessAutoRunNotification may post a notification.
 * register and unRegister share the static mInstance, and mLock guards mOpRecordThread so that
 * overlapping date and time broadcasts never run two OpRecordThreads at once.
 */
package com.lenovo.performance.autorun.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.lenovo.performance.autorun.AutoRunDataLayerManager;
import com.lenovo.performance.autorun.AutoRunStoreData;
import com.lenovo.performance.autorun.beans.AutoRunDbItem;
import com.lenovo.performance.autorun.utils.AutoRunLog;
import com.lenovo.performance.autorun.utils.AutoRunWhiteList;
import com.lenovo.performance.autorun.utils.Utils;
import com.lenovo.safecenter.acceleratelib.R;
import com.zenderen.utils.OpRecorder.OpRecordUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class AutoRunReceiver extends BroadcastReceiver {

	private static final String TAG = "AutoRunReceiver";

	/**
	 * Created by the first register call and not cleared by unRegister, so later register calls
	 * reuse the same object.
	 */
	public static AutoRunReceiver mInstance;

	/**
	 * onReceive checks and sets mOpRecordThread under this lock, and the thread clears it under
	 * the same lock when it finishes.
	 */
	private Object mLock = new Object();
	private OpRecordThread mOpRecordThread;

	public static void register(Context context) {
		if (mInstance == null) {
			mInstance = new AutoRunReceiver();
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction("com.lenovo.safecenter.action.UPDATE_DB_ACTION");
		filter.addAction("com.lenovo.safecenter.action.UPDATE_BASE_PROCESS");
		filter.addAction("com.lenovo.safecenter.action.THIRD_APP_AUTORUN_DATA_UPDATE");
		filter.addAction("com.syteza.safecenter.action.data_updated");
		filter.addAction(Intent.ACTION_DATE_CHANGED);// 日期变化
		filter.addAction(Intent.ACTION_TIME_CHANGED);// 时间变化
		filter.addAction(Intent.ACTION_SHUTDOWN); // 关机
		filter.addAction("com.syteza.safecenter.TIME_CHANGE_ACTION");
		// A priority of -999 places this receiver near the end when these actions are sent as
		// ordered broadcasts.
		filter.setPriority(-999);
		// Passing the permission as the broadcast permission means only senders holding it are
		// delivered; the null scheduler keeps onReceive on the main thread.
		context.registerReceiver(mInstance, filter,
				"com.lenovo.safecenter.permission.autorun_service", null);
	}

	public static void unRegister(Context context) {
		if (mInstance != null) {
			context.unregisterReceiver(mInstance);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}

		String action = intent.getAction();

		AutoRunLog.d(TAG, "onReceive: action = " + action);

		// Both screen actions request a scan update, but only while the service instance exists;
		// screen off passes 86400000 in the second argument where screen on passes 1000.
		if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			if (AutoRunService.getInstance() != null) {
				AutoRunService.SendMessage(AutoRunService.MSG_UPDATE_SCAN_REQ, 86400000, 0, null, false);
			}
		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			if (AutoRunService.getInstance() != null) {
				AutoRunService.SendMessage(AutoRunService.MSG_UPDATE_SCAN_REQ, 1000, 0, null, false);
			}
		} else if ("com.lenovo.safecenter.action.UPDATE_DB_ACTION".equals(action)) {
			AutoRunService.SendMessage(AutoRunService.MSG_UPDATE_AUTORUN_ITEM, 0, 0, null, true);
		} else if ("com.lenovo.safecenter.action.UPDATE_BASE_PROCESS".equals(action)) {
			AutoRunService.SendMessage(AutoRunService.MSG_UPDATE_BASE_PROCESS, 0, 0, null, true);
		} else if ("com.lenovo.safecenter.action.THIRD_APP_AUTORUN_DATA_UPDATE"
				.equals(action)) {
            // The "switch" extra sets both columns together: true writes state 1 and
            // stubborn_state 1, while false or missing writes 0 to both, for the row named by
            // "pkg".
            final String pkg = intent.getStringExtra("pkg");
			int value = 0;
			if (intent.getBooleanExtra("switch", false)) {
				value = 1;
			}
			boolean hasDelay = intent.getBooleanExtra("delay", false);

            // Without a package name there is no row to update, so the broadcast is dropped before
            // any timer starts.
            if (pkg == null) {
                return;
            }

			// With "delay" set, the same update runs three seconds later on a one-shot Timer
			// thread; finalValue exists because the anonymous task can capture only effectively
			// final locals.
			if (hasDelay) {
                // 延迟3秒后再更新数据库
                final int finalValue = value;
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling inside the task ends the Timer's thread after this single
                        // run.
                        timer.cancel();
                        AutoRunStoreData autoRunStoreData = AutoRunStoreData
                                .getInstance(context);
                        ContentValues contentValue = new ContentValues();
                        if (finalValue == 1) {
                            contentValue.put("state", 1);
                            contentValue.put("stubborn_state", 1);
                        } else {
                            contentValue.put("state", 0);
                            contentValue.put("stubborn_state", 0);
                        }
                        autoRunStoreData.updateEntry(contentValue, pkg);
                    }
                }, 3000);
			} else {
                AutoRunStoreData autoRunStoreData = AutoRunStoreData
                        .getInstance(context);
                ContentValues contentValue = new ContentValues();
                if (value == 1) {
                    contentValue.put("state", 1);
                    contentValue.put("stubborn_state", 1);
                } else {
                    contentValue.put("state", 0);
                    contentValue.put("stubborn_state", 0);
                }
                autoRunStoreData.updateEntry(contentValue, pkg);
            }
		} else if ("com.syteza.safecenter.action.data_updated".equals(action)) {
			String name = intent.getStringExtra("name");

			AutoRunLog.d(TAG, "onReceive: receive ACTION_DATA_UPDATED name = "
					+ name);

			// Only the "BWLIST" name starts the merge; other names and a missing name are only
			// logged.
			if (name != null && name.equals("BWLIST")) {
				new UpdateDBThread(context).start();
			}
		} else if (Intent.ACTION_DATE_CHANGED.equals(action)
				|| Intent.ACTION_TIME_CHANGED.equals(action)
				|| "com.syteza.safecenter.TIME_CHANGE_ACTION".equals(action)) {
			// While an earlier OpRecordThread is still alive this broadcast starts none; the
			// thread resets the field to null at the end of its run.
			synchronized (mLock) {
				if (mOpRecordThread == null) {
					mOpRecordThread = new OpRecordThread(context);
					mOpRecordThread.start();
				}
			}

			// A stored 0 means there is no reminder stamp yet, so the first clock broadcast only
			// records the time. After that, once Utils.isOverOneDay returns 3 or more for the
			// stamp and now, the stamp is moved to now before the notification thread starts, so
			// the next reminder waits for another full span.
			long time = Utils.getAutoRunNotificationTrigerTimer(context);
			if (time == 0) {
				Utils.setAutoRunNotificationTrigerTimer(context,
						System.currentTimeMillis());
			} else {
				int days = Utils.isOverOneDay(time,
						System.currentTimeMillis());
				if (days >= 3) {
					Utils.setAutoRunNotificationTrigerTimer(context,
							System.currentTimeMillis());
					new ProcessAutoRunNotification(context).start();
				}
			}
		} else if (Intent.ACTION_SHUTDOWN.equals(action)) {
			if (AutoRunService.getInstance() != null) {
				AutoRunService.getInstance().ShutDown();
			}
		}
	}

	/**
	 * Merges the white-list database and then deletes every stored package that the merged list
	 * marks TYPE_AUTORUN_HIDE_PKG. It sends the reload message last, so the service reads the
	 * pruned store; a null map skips pruning but still sends it.
	 */
	class UpdateDBThread extends Thread {
		private Context mContext = null;
		private PackageManager mPackageManager = null;

		public UpdateDBThread(Context context) {
			mContext = context;
			mPackageManager = context.getPackageManager();
		}

		@Override
		public void run() {
			AutoRunWhiteList.getInstance(mContext).mergeDB();

			AutoRunStoreData autoRunStoreData = AutoRunStoreData
					.getInstance(mContext);

			HashMap<String, AutoRunDbItem> appComponentsMap = autoRunStoreData
					.getAutoRunManagerData();

			if (appComponentsMap != null) {
				Iterator<String> packageNameIterator = appComponentsMap
						.keySet().iterator();
				while (packageNameIterator.hasNext()) {
					String packageName = packageNameIterator.next();
					int ret = AutoRunWhiteList.getType(packageName);
					if (ret == AutoRunWhiteList.TYPE_AUTORUN_HIDE_PKG) {
						autoRunStoreData
								.deleteEntry(packageName, false);
					}
				}
			}

			AutoRunService.SendMessage(AutoRunService.MSG_UPDATE_AUTORUN_ITEM, 0, 0, null,
					true);
		}
	}

	/********************************* 写操作记录线程 ********************************************/
	class OpRecordThread extends Thread {

		private Context mContext;

		public OpRecordThread(Context context) {
			mContext = context;
		}

		/**
		 * Here now holds the stored stamp and tick the current time. The first run only stores a
		 * stamp. Later, on the first pass of a Sunday whose date differs from the stamp's,
		 * the stamp is reset, so further passes that Sunday record nothing; a nonzero weekly count
		 * is written as one operation record and zeroed.
		 */
		@Override
		public void run() {
			long time = Utils
					.getAutoRunInterceptStatisticsTimer(mContext);
			if (time == 0) {
				Utils.setAutoRunInterceptStatisticsTimer(mContext,
						System.currentTimeMillis());
			} else {
				Date date = new Date(System.currentTimeMillis());

				Calendar tick = Calendar.getInstance();
				tick.setTime(date);

				Date nowDate = new Date(time);
				Calendar now = Calendar.getInstance();
				now.setTime(nowDate);

				int nowIndex = now.get(Calendar.DAY_OF_YEAR);
				int tickIndex = tick.get(Calendar.DAY_OF_YEAR);
				int tickDayOfWeek = tick.get(Calendar.DAY_OF_WEEK);

				// 判断是否是周日
				if (nowIndex != tickIndex || now.get(Calendar.YEAR) != tick.get(Calendar.YEAR)) {
					// Only a Sunday moves the stamp, so on other days the stamp stays put and each
					// later broadcast repeats the check until one arrives on a Sunday.
					if (tickDayOfWeek == Calendar.SUNDAY) {
						Utils.setAutoRunInterceptStatisticsTimer(mContext,
								System.currentTimeMillis());

						int count = Utils
								.getAutoRunInterceptWeeklyCount(mContext);
						if (count > 0) {
							// 清空周累计次数
							Utils.setAutoRunInterceptWeeklyCount(
									mContext, 0);

							// The template is found by resource name in this app's package and
							// filled with the weekly count; for example, a count of 7 is
							// substituted into its placeholder.
							int resId = mContext
									.getResources()
									.getIdentifier(
											"autorun_main_log",
											"string",
											mContext.getPackageName());

							String info = mContext.getString(resId);
							info = String.format(info, count);

							OpRecordUtil.saveOpRecord(mContext,
									1,
									info);
						}

					}
				}

				// 日期时间改变时通知服务
				if (AutoRunService.getInstance() != null) {
					// Runs whenever a stamp already existed, Sunday or not; the very first run,
					// which only writes the stamp, does not notify the service.
					AutoRunService.getInstance().onTimeSet();
				}
			}

			// Clearing the field lets the next date or time broadcast start a fresh thread.
			synchronized (mLock) {
				mOpRecordThread = null;
			}
		}
	}

	/********************************* 自启动通知处理 ******************************************************/
	class ProcessAutoRunNotification extends Thread {
		private Context mContext;

		public ProcessAutoRunNotification(Context context) {
			mContext = context.getApplicationContext();
		}

		@Override
		public void run() {

			String ticker = null;

			// Reads indexes 1, 4 and 6 of the on-count array, so the array must hold at least
			// seven entries.
			int count[] = AutoRunDataLayerManager.getInstance(mContext)
					.getOnCount();

			int s1 = count[1];
			int s2 = count[4];
			int s3 = count[6];

			// If s1 + s2 is at least 1, all three are summed and the type1 text is used once that
			// sum reaches 5. For example, s1 0, s2 2 and s3 4 give 6, while s1 1, s2 0 and s3 3
			// give 4 and no notification. If s1 + s2 is 0, the type2 text is used with s3 alone
			// once s3 reaches 5.
			int t1 = s1 + s2;
			if (t1 >= 1) {
				int t2 = t1 + s3;
				if (t2 >= 5) {
					ticker = String
							.format(mContext.getResources().getString(
									R.string.autorun_notification_type1),
									t2);
				}
			} else {
				if (s3 >= 5) {
					ticker = String
							.format(mContext.getResources().getString(
									R.string.autorun_notification_type2),
									s3);
				}
			}

			if (ticker != null) {
				NotificationManager notificationManager = (NotificationManager) mContext
						.getSystemService(Context.NOTIFICATION_SERVICE);

				long when = System.currentTimeMillis();
				try {
					Intent notificationIntent = new Intent(
							mContext,
							Class.forName("com.lenovo.performance.autorun.activitys.AutoRunMainActivity"));
					notificationIntent.putExtra("fromnoti", true);
					// The activity class is loaded by name, so if it cannot be found the code ends
					// in the catch below and nothing is posted.
					PendingIntent contentIntent = PendingIntent
							.getActivities(
									mContext,
									0,
									new Intent[] { notificationIntent },
									PendingIntent.FLAG_IMMUTABLE);
					Notification.Builder builder = new Notification.Builder(
							mContext);
					builder.setContentText(ticker);
					CharSequence contentTitle = mContext.getResources()
							.getString(R.string.autorun_notification_title);
					builder.setContentTitle(contentTitle);
					builder.setSmallIcon(R.drawable.icon_launcher);
					builder.setTicker("");
					builder.setWhen(when);
					builder.setContentIntent(contentIntent);
					// Because the id 10101 is fixed, each notification replaces the previous one
					// from this code instead of stacking.
					notificationManager.notify(
							10101, builder
									.build());
				} catch (Exception e) {
					AutoRunLog
							.e(TAG,
									"ProcessAutoRunNotification.run: fail to make notification.",
									e);
				}
			}
		}
	}
}
