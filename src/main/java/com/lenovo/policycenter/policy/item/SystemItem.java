/*
 * Collects device-wide state for policy expressions. prepare reads the network type, music
 * playback and battery, and update checks whether the next alarm clock belongs to the package.
 * updateVariable turns the flags into 1.0 or 0.0 and passes memoryCleanMode and
 * leftPowerPercentage as stored. alarmAwake and memoryCleanMode change only through their setters.
 * update also caches the alarm and clock kill values for the record.
 */
package com.lenovo.policycenter.policy.item;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.lenovo.policycenter.profile.AppRunningRecord;
import com.lenovo.policycenter.utils.dump.NetworkType;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public final class SystemItem extends BaseExecuteItem {

    /**
     * Public and set from outside through setAlarmAwake. Nothing in this class computes it.
     */
    public boolean alarmAwake;
    public boolean isCharged;
    public boolean isAlarmClock;
    private boolean musicOpen;
    /**
     * Passed to the expression exactly as given to setMemoryCleanMode.
     */
    private double memoryCleanMode;
    private boolean isMobileNetwork = false;
    private double leftPowerPercentage;

    public SystemItem(PackageManager packageManager, Context context) {
        super(packageManager, context);
    }

    public void setAlarmAwake(boolean alarmAwake) {
        this.alarmAwake = alarmAwake;
    }

    public boolean isAlarmAwake() {
        return alarmAwake;
    }

    public void setCharged(boolean charged) {
        isCharged = charged;
    }

    public boolean isMusicOpen() {
        return musicOpen;
    }

    public boolean isAlarmClock() {
        return isAlarmClock;
    }

    public void setAlarmClock(boolean isAlarmClock) {
        this.isAlarmClock = isAlarmClock;
    }

    public void setMemoryCleanMode(double mode) {
        this.memoryCleanMode = mode;
    }

    @Override
    public void setExpressBuilderVar(ExpressionBuilder expressionBuilder) {
        expressionBuilder.variables("playMusic");
        expressionBuilder.variables("isAlarmAwake");
        expressionBuilder.variables("isAlarmClock");
        expressionBuilder.variables("isCharged");
        expressionBuilder.variables("isMobileNetwork");
        expressionBuilder.variables("memoryCleanMode");
        expressionBuilder.variables("leftPowerPercentage");
    }

    @Override
    public void updateVariable(Expression expression) {
        expression.setVariable("playMusic", (musicOpen ? 1.0 : 0.0));
        expression.setVariable("isAlarmAwake", (alarmAwake ? 1.0 : 0.0));
        expression.setVariable("isAlarmClock", (isAlarmClock ? 1.0 : 0.0));
        expression.setVariable("isCharged", (isCharged ? 1.0 : 0.0));
        expression.setVariable("isMobileNetwork", (isMobileNetwork ? 1.0 : 0.0));
        expression.setVariable("memoryCleanMode", memoryCleanMode);
        expression.setVariable("leftPowerPercentage", leftPowerPercentage);
    }

    @Override
    public void prepare(boolean isUpdateImmediately) {
        // Only NetworkType code 1 counts as mobile, and any other code clears the flag.
        if (NetworkType.getNetworkType(context) == 1) {
            isMobileNetwork = true;
        } else {
            isMobileNetwork = false;
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        musicOpen = audioManager.isMusicActive();

        // Battery is read last. While charging, it leaves leftPowerPercentage as the previous
        // round set it.
        checkBatteryStatus();
    }

    @Override
    public void update(String pkgName, AppRunningRecord record) {
        checkAlarmClock(pkgName);
        // Cached after checkAlarmClock, so clock reflects this package, while alarm holds whatever
        // value was last set.
        record.cacheKillValue("alarm", String.valueOf(alarmAwake));
        record.cacheKillValue("clock", String.valueOf(isAlarmClock));
    }

    private void checkAlarmClock(String pkgName) {
        // Reset first so that each package starts false, and both early returns leave it false.
        isAlarmClock = false;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        AlarmManager.AlarmClockInfo clockInfo = alarmManager.getNextAlarmClock();

        if (clockInfo == null) {
            return;
        }

        PendingIntent intent = clockInfo.getShowIntent();
        if (intent == null) {
            return;
        } else {
            // The package matches only if it created the show intent of the next alarm clock.
            // Later alarms are not considered.
            if (TextUtils.equals(pkgName, intent.getCreatorPackage())) {
                isAlarmClock = true;
            }
        }
    }

    private void checkBatteryStatus() {
        // With a null receiver, registerReceiver returns the last sticky ACTION_BATTERY_CHANGED
        // intent without registering for updates.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // 读取电池状态的粘性广播
        Intent batteryStatus = context.registerReceiver(null, intentFilter);

        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery also counts as charged, which skips the level read.
        isCharged = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;

        if (!isCharged) {
            // 未充电时候获取电池电量
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            // 获取电池量极值
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Level over scale gives a fraction rather than a percent. For example, level 45 with
            // scale 100 gives 0.45.
            leftPowerPercentage = (double) level / scale;
        }
    }
}
