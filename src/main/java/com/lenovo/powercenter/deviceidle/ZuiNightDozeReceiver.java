/*
 * Drives the night-doze pre-clean cycle and records when night doze is entered and left. An enable
 * or loop broadcast removes night doze, then either clears non-whitelisted apps if the device is
 * already in deep idle, or steps the device through doze states on a worker thread. If that fails,
 * it re-arms a loop alarm one hour ahead. A cancel broadcast stops that loop alarm and adds night
 * doze back. Idle-mode changes and the begin/end broadcasts scheduled by the settings observer are
 * written to the doze recorder on a background thread, together with the battery level.
 */
package com.lenovo.powercenter.deviceidle;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;

import com.lenovo.policycenter.utils.dump.DumpDozeMode;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.CommonUtils;

import java.util.Calendar;
import java.util.List;

/**
 * Handles the night-doze pre-clean alarms, the forced-doze release, device idle mode changes, and
 * the begin/end broadcasts scheduled by ZuiNightDozeSettingsObserver. Each action has an older
 * "com.syteza" name and a "zui.intent.action" name used from Android P on, and both are accepted.
 */
public class ZuiNightDozeReceiver extends BroadcastReceiver {

    private String TAG = "ZuiNightDozeReceiver";

    private static final String ZUI_DOZE_PRE_CLEAN_ENABLE = "com.syteza.smart_doze_pre_clean_enable";
    private static final String ZUI_DOZE_PRE_CLEAN_LOOP = "com.syteza.smart_doze_pre_clean_loop";
    private static final String ZUI_DOZE_PRE_CLEAN_CANCEL = "com.syteza.smart_doze_pre_clean_cancel";
    public static final String ZUI_DOZE_RELEASE = "com.syteza.smart_force_doze_mid_release";

    public static final String ZUI_DOZE_PRE_CLEAN_ENABLE_P = "zui.intent.action.DOZE_PRE_CLEAN_ENABLE";
    public static final String ZUI_DOZE_PRE_CLEAN_LOOP_P = "zui.intent.action.DOZE_PRE_CLEAN_LOOP";
    public static final String ZUI_DOZE_PRE_CLEAN_CANCEL_P = "zui.intent.action.DOZE_PRE_CLEAN_CANCEL";
    public static final String ZUI_DOZE_RELEASE_P = "zui.intent.action.FORCE_DOZE_MID";


    public static final String ACTION_NDOZE_TIME_TO_BEGIN = "com.lenovo.powercenter.ACTION_NDOZE_TIME_TO_BEGIN";
    public static final String ACTION_NDOZE_TIME_TO_END = "com.lenovo.powercenter.ACTION_NDOZE_TIME_TO_END";

    static final String KEY_DEVICE_IDLE_STATE = "com.android.server.deviceidle.STATE";
    static final String KEY_DEVICE_IDLE_REASON = "com.android.server.deviceidle.REASON";



    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept in a field because recordNightDozeEvent and the asyncEnterDeepDoze worker thread
        // read it. Each broadcast overwrites it with that call's context.
        mContext = context;
        String action = intent.getAction();
        LogUtil.w(TAG, "onReceive: action " + action);
        // Enable and loop are treated alike: night doze is removed first, and apps are cleared
        // only if the device has already reached deep idle; otherwise it is stepped towards it.
        if (ZUI_DOZE_PRE_CLEAN_ENABLE.equals(action) || ZUI_DOZE_PRE_CLEAN_ENABLE_P.equals(action) || ZUI_DOZE_PRE_CLEAN_LOOP_P.equals(action) || ZUI_DOZE_PRE_CLEAN_LOOP.equals(action)) {
            ZuiDozeUtil.asyncRemoveNightDoze(mContext);
            // check device idle enter deep doze
            if(DumpDozeMode.isEnteredDeepIdle(mContext)){
                clearAppBeforeNightDoze(mContext);
            } else {
                asyncEnterDeepDoze();
            }
        } else if (ZUI_DOZE_PRE_CLEAN_CANCEL.equals(action) || ZUI_DOZE_PRE_CLEAN_CANCEL_P.equals(action)) {

            // This PendingIntent must match the one armed in asyncEnterDeepDoze: the same action
            // for this SDK level and request code 0. AlarmManager.cancel matches by those and
            // ignores extras; without the match the loop alarm would keep firing.
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent nightDozePreCleanLoop;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                nightDozePreCleanLoop = new Intent(ZUI_DOZE_PRE_CLEAN_LOOP_P);
            } else {
                nightDozePreCleanLoop = new Intent(ZUI_DOZE_PRE_CLEAN_LOOP);
            }
            PendingIntent nightDozePreCleanLoopPI = PendingIntent.getBroadcast(context, 0, nightDozePreCleanLoop, PendingIntent.FLAG_IMMUTABLE);
            am.cancel(nightDozePreCleanLoopPI);


            // Night doze is restored only after the loop alarm is cancelled, undoing the removal
            // done on the enable/loop path.
            ZuiDozeUtil.asyncAddNightDoze(mContext);
        } else if (ZUI_DOZE_RELEASE.equals(action) || ZUI_DOZE_RELEASE_P.equals(action)) {
            ZuiDozeAvatar.getInstance().addExitEvent(context);
            ZuiDozeUtil.uploadMemoryStatusToServer(context);
        } else if (PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED.equals(action)) {
            handleDeviceIdleModeChanged(intent);
        } else if (ACTION_NDOZE_TIME_TO_BEGIN.equals(action)) {
            recordNightDozeEvent(intent, true);
        } else if (ACTION_NDOZE_TIME_TO_END.equals(action)) {
            recordNightDozeEvent(intent, false);
        }
    }

    private void handleDeviceIdleModeChanged(Intent intent) {
        // Both flags come from the settings observer singleton. When the saver is off or the time
        // is outside the configured window, idle changes are dropped, so only night-time
        // transitions reach the recorder.
        boolean isNightExtremeSaverEnabled = ZuiNightDozeSettingsObserver.getInstance(mContext).isNightExtremeSaverEnabled();
        boolean isInNight = ZuiNightDozeSettingsObserver.getInstance(mContext).isInNight();
        if (!isNightExtremeSaverEnabled || !isInNight) {
            LogUtil.d(TAG, "handleDeviceIdleModeChanged: ignoring with " +
                    "isNightExtremeSaverEnabled = " + isNightExtremeSaverEnabled + ", " +
                    "isInNight = " + isInNight);
            return;
        }

        PowerManager pm = mContext.getSystemService(PowerManager.class);
        // Enter versus exit is read from PowerManager when the broadcast is handled, not from the
        // intent. State and reason still come from the intent extras, where they may be absent.
        final boolean isEnterNightDoze = pm.isDeviceIdleMode();
        recordNightDozeEvent(intent, isEnterNightDoze);
    }

    private void recordNightDozeEvent(Intent intent, final boolean isEnterNightDoze) {
        // -1 marks a missing state extra. For the scheduled begin/end broadcasts the observer
        // always fills both extras, with reason "settings_time".
        final int state = intent.getIntExtra(KEY_DEVICE_IDLE_STATE, -1);
        final String reason = intent.getStringExtra(KEY_DEVICE_IDLE_REASON);
        LogUtil.w(TAG, "recordNightDozeEvent: isEnterNightDoze = " + isEnterNightDoze +
                ", state = " + state +
                ", reason = " + reason);

        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // With a null receiver nothing is registered. The call just returns the last sticky
        // ACTION_BATTERY_CHANGED intent, read here for its level, which is -1 if the extra is
        // missing.
        Intent batteryIntent = mContext.registerReceiver(null, filter);
        final int batteryLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        // Recording runs on a fresh thread so onReceive returns without waiting for the recorder.
        // Every value the thread needs is captured first as a final local.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ZuiDozeAvatarRecorder.getInstance().recordEvent(System.currentTimeMillis(),
                        isEnterNightDoze ? "NDOZE_ENTER" : "NDOZE_EXIT",
                        batteryLevel, state, reason);
            }
        }).start();
    }


    /**
     * Tries to bring the device into deep idle without blocking onReceive. It runs up to six
     * rounds, each checking for deep idle, stepping the doze state once and sleeping one second,
     * so about six seconds at most. If deep idle is still not reached, the loop alarm is replaced
     * by one an hour ahead; its loop broadcast returns to onReceive and repeats the enable path.
     */
    private void asyncEnterDeepDoze() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                for (int i = 0; i < 6; i++) {
                    LogUtil.w(TAG, "run: asyncEnterDeepDoze");
                    // The check comes before the step, so a device that is already deep idle is
                    // not stepped any further.
                    if(DumpDozeMode.isEnteredDeepIdle(mContext)){
                        break;
                    }
                    DumpDozeMode.stepToNextDozeStatus(mContext);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt only cuts that one sleep short; the rounds continue.
                        e.printStackTrace();
                    }
                }

                if (!DumpDozeMode.isEnteredDeepIdle(mContext)) {
                    AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                    Intent nightDozePreCleanLoop;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        nightDozePreCleanLoop = new Intent(ZUI_DOZE_PRE_CLEAN_LOOP_P);
                    } else {
                        nightDozePreCleanLoop = new Intent(ZUI_DOZE_PRE_CLEAN_LOOP);
                    }
                    PendingIntent nightDozePreCleanLoopPI = PendingIntent.getBroadcast(mContext, 0, nightDozePreCleanLoop, PendingIntent.FLAG_IMMUTABLE);
                    // Cancelling first drops any pending loop alarm with the same action and
                    // request code, so only the new one remains.
                    am.cancel(nightDozePreCleanLoopPI);

                    Calendar cal = Calendar.getInstance();
                    // Calendar is lenient by default, so at 23:40 the hour becomes 24 and rolls
                    // over to 00:40 the next day. Minutes and seconds stay, which puts the trigger
                    // one hour from now.
                    cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) + 1);
                    // RTC_WAKEUP with setAndAllowWhileIdle lets the alarm fire, and wake the
                    // device, even while it dozes.
                    am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), nightDozePreCleanLoopPI);
                }
            }
        }).start();
    }


    /**
     * Kills apps that are not on the CommonUtils night-doze whitelist. A NoSuchMethodError from
     * those calls is swallowed without a log. Any other exception is logged and ignored, so a
     * failed clean never ends the receiver's handling.
     */
    private void clearAppBeforeNightDoze(Context context) {
        try {
            List<String> whiteList = CommonUtils.getNightDozeWhiteList();
            LogUtil.d(TAG, "clearAppBeforeNightDoze " + whiteList);
            CommonUtils.clearNoneWhiteListApps(context, whiteList);
            LogUtil.d(TAG, "clearAppBeforeNightDoze end ");
        } catch (NoSuchMethodError e) {
            // do nothing
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }
}
