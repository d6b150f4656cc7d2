/*
 * Turns thermal-limit levels reported by the kernel into device-wide settings. Levels come from
 * sysfs nodes, read on a private handler thread, or from uevent fields, and are stored under
 * mLock. The stored levels are then compared with the last applied ones, and only changed levels
 * are mapped through ThermalLimitConfig.resolvePolicy and written out. The refresh rate goes to a
 * content provider and the rest go to Settings.Global or Settings.System. MSG_READ_KERNEL_FILE
 * always chains into MSG_UPDATE_LIMIT, so every sysfs read is followed by an apply pass, and
 * startObserving queues the first read.
 */
package com.lenovo.powercenter.thermallimit;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemProperties;
import android.os.UEventObserver;
import android.provider.Settings;

import com.zenderen.utils.io.FilenameUtils;
import com.zenderen.utils.log.LogUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 处理降温事件的控制器。
 */
public class ZuiThermalLimitController {
    private static final String TAG = "ZuiThermalLimitController";

    /**
     * Read once when the class loads and used only to gate verbose logs; processLimit logs every
     * applied level whether or not this is set.
     */
    static final boolean DEBUG = SystemProperties.getBoolean("persist.debug.zui_thermal_limit", false);

    // Refresh rate <---> RefreshRateProvider
    // 5g endc <---> Settings.Global.KEY_5G_ENDC_THERMAL_LIMIT
    // speaker <---> Settings.System#THERMAL_LIMIT_SPEAKER
    // camera <---> Settings.System#THERMAL_LIMIT_CAMERA;
    // DC fan <---> Settings.System#THERMAL_LEVEL_FAN;
    private static final String SETTINGS_KEY_THERMAL_5G_LIMIT = "key_5g_endc_thermal_limit";

    private static final String SETTINGS_KEY_THERMAL_SPEAKER_LIMIT = "thermal_limit_speaker";

    private static final String SETTINGS_KEY_THERMAL_CAMERA_LIMIT = "thermal_limit_camera";

    private static final String SETTINGS_KEY_THERMAL_LEVEL_FAN = "thermal_level_fan";

    /**
     * A read message refreshes the stored levels from sysfs and then posts an update message; an
     * update message only applies the levels already stored.
     */
    private static final int MSG_READ_KERNEL_FILE = 1;
    private static final int MSG_UPDATE_LIMIT = 2;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * controller.
     */
    private static volatile ZuiThermalLimitController sInstance;

    private final Context mContext;
    private final ThermalLimitConfig mThermalLimitConfig;
    private final ThermalUEventObserver mThermalUEventObserver;
    /**
     * Guards the current level fields, which are written both on the handler thread and on the
     * uevent observer thread.
     */
    private final Object mLock = new Object();
    private final HandlerThread mHandlerThread;

    private final boolean mIsSupportFan;
    private final FanThermalUEventObserver mFanUEventObserver;
    private final FanController mFanController;

    private final Handler mWorkHandler;

    /**
     * Both current and last values start at -1, so the first apply pass after a read that yields a
     * different value (0 included) writes that level once.
     */
    private int mRefreshRateLimit = -1;
    private int mLastRefreshRateLimit = -1;
    private int mModem5gLimit = -1;
    private int mLastModem5gLimit = -1;
    private int mSpeakerLimit = -1;
    private int mLastSpeakerLimit = -1;
    private int mCameraLimit = -1;
    private int mLastCameraLimit = -1;
    private int mFanLimit = -1;
    private int mLastFanLimit = -1;

    private volatile boolean mIsObserving;

    private ZuiThermalLimitController(Context context) {
        mContext = context.getApplicationContext();
        mThermalLimitConfig = ThermalLimitConfig.getInstance(context);
        mThermalUEventObserver = new ThermalUEventObserver();
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        // Every message runs on mHandlerThread, so sysfs reads and settings writes never block the
        // caller and read and apply passes never overlap.
        mWorkHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case MSG_READ_KERNEL_FILE:
                        synchronized (mLock) {
                            // Any node that can't be read or parsed falls back to 0, which
                            // isLimiting treats as no limit.
                            mRefreshRateLimit = readThermalLimitInteger("therm_display_rate_limit", 0);
                            mModem5gLimit = readThermalLimitInteger("therm_modem_5g_limit", 0);
                            mSpeakerLimit = readThermalLimitInteger("therm_speaker_limit", 0);
                            mCameraLimit = readThermalLimitInteger("therm_camera_limit", 0);
                            if(mIsSupportFan){
                                // The fan level is refreshed only here; the thermal uevent path
                                // leaves it untouched.
                                mFanLimit = FanController.getFanThermalReportLimit();
                            }
                        }
                        // Queued from inside the handler, so the apply pass runs on the same
                        // thread right after this read completes.
                        sendEmptyMessage(MSG_UPDATE_LIMIT);
                        break;
                    case MSG_UPDATE_LIMIT:
                        synchronized (mLock) {
                            processValuesLocked();
                        }
                        break;
                }
            }
        };

        // Fan support is checked once; when absent, the fan observer and controller stay null and
        // every use of them is guarded by mIsSupportFan.
        mIsSupportFan = FanController.isSupportFan();
        mFanUEventObserver = mIsSupportFan ? new FanThermalUEventObserver() : null;
        mFanController = mIsSupportFan ? new FanController(context, mWorkHandler) : null;

    }

    /**
     * The context is used only by the first call that creates the instance; later callers'
     * contexts are ignored.
     */
    public static ZuiThermalLimitController getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ZuiThermalLimitController.class) {
                if (sInstance == null) {
                    sInstance = new ZuiThermalLimitController(context);
                }
            }
        }
        return sInstance;
    }

    public Handler getWorkHandler(){
        return mWorkHandler;
    }

    /**
     * 注册uevent监听。
     */
    public void startObserving(){
        // Only the first call registers; stopObserving clears mIsObserving, so a later call
        // registers again.
        if(!mIsObserving){
            mThermalUEventObserver.startObserving(UEventConstants.OBSERVE_MATCH);
            if(mIsSupportFan){
                mFanUEventObserver.startObserving("change@/devices/platform/soc/soc:fan/hwmon/hwmon0");
            }
            // Queues an initial sysfs read so the current levels are applied without waiting for
            // the first uevent.
            mWorkHandler.sendEmptyMessage(MSG_READ_KERNEL_FILE);
            mIsObserving = true;
        }
    }


    /**
     * 注销uevent监听。
     */
    public void stopObserving(){
        // Unregisters the observers but keeps the stored and last applied levels, so a later
        // startObserving only rewrites levels that changed meanwhile.
        mThermalUEventObserver.stopObserving();
        if(mIsSupportFan){
            mFanUEventObserver.stopObserving();
            mFanController.stop();
        }
        mIsObserving = false;
    }

    /**
     * Any level above 0 counts as limiting; the initial -1 and a read of 0 both mean none. For
     * example, refresh 0 with speaker 2 returns true.
     */
    boolean isLimiting(){
        synchronized (mLock){
            if(mRefreshRateLimit > 0 || mModem5gLimit > 0 || mSpeakerLimit > 0 || mCameraLimit > 0 || mFanLimit > 0){
                return true;
            }
            return false;
        }
    }

    /**
     * Forces a full sysfs re-read and apply; levels that have not changed are still skipped by
     * processValuesLocked.
     */
    public void manuallyUpdateLimit(){
        if(DEBUG){
            LogUtil.w(TAG, "manuallyUpdateLimit");
        }
        mWorkHandler.sendEmptyMessage(MSG_READ_KERNEL_FILE);
    }

    /**
     * Ids 1 to 5 stand for refresh rate, 5G, speaker, camera and fan. Example: mSpeakerLimit 2
     * with mLastSpeakerLimit 0 calls processLimit(3, 2) and sets the last value to 2, so a later
     * pass that still sees 2 writes nothing.
     */
    private void processValuesLocked(){
        if (mRefreshRateLimit != mLastRefreshRateLimit) {
            processLimit(1, mRefreshRateLimit);
            mLastRefreshRateLimit = mRefreshRateLimit;
        }
        if (mModem5gLimit != mLastModem5gLimit) {
            processLimit(2, mModem5gLimit);
            mLastModem5gLimit = mModem5gLimit;
        }
        if (mSpeakerLimit != mLastSpeakerLimit) {
            processLimit(3, mSpeakerLimit);
            mLastSpeakerLimit = mSpeakerLimit;
        }
        if(mCameraLimit != mLastCameraLimit){
            processLimit(4, mCameraLimit);
            mLastCameraLimit = mCameraLimit;
        }
        if(mFanLimit != mLastFanLimit){
            processLimit(5, mFanLimit);
            mLastFanLimit = mFanLimit;
        }

        if (DEBUG) {
            LogUtil.w(TAG, "processValuesLocked: refreshRateLimit=" + mRefreshRateLimit + ", modem5gLimit=" + mModem5gLimit +
                ", speakerLimit=" + mSpeakerLimit + ", cameraLimit=" + mCameraLimit + ", fanLimit=" + mFanLimit);
        }
    }

    private void processLimit(int id, int limitLevel) {
        // The raw kernel level is mapped here to the value that is written; the mapping rule lives
        // in ThermalLimitConfig.
        int resolvePolicy = mThermalLimitConfig.resolvePolicy(id, limitLevel);
        LogUtil.w(TAG, "processLimit: id=" + id +", limitLevel=" + limitLevel + ", resolved=" + resolvePolicy);
        switch (id) {
            case 1: // refresh rate
                performRefreshRateLimit(resolvePolicy);
                break;
                case 2: // modem 5g
                    // The 5G value goes to Settings.Global, while speaker, camera and fan values
                    // go to Settings.System under the keys declared above.
                    Settings.Global.putInt(mContext.getContentResolver(), SETTINGS_KEY_THERMAL_5G_LIMIT, resolvePolicy);
                    break;
                case 3: // speaker
                    Settings.System.putInt(mContext.getContentResolver(), SETTINGS_KEY_THERMAL_SPEAKER_LIMIT, resolvePolicy);
                    break;
                case 4: // camera
                    Settings.System.putInt(mContext.getContentResolver(), SETTINGS_KEY_THERMAL_CAMERA_LIMIT, resolvePolicy);
                    break;
            case 5: // fan
                    Settings.System.putInt(mContext.getContentResolver(), SETTINGS_KEY_THERMAL_LEVEL_FAN, resolvePolicy);
                break;
        }
    }

    /**
     * Sends the resolved value as a string under "ThermalLimit". Any exception, including a
     * missing provider, is logged and swallowed, so the handler thread keeps running.
     */
    private void performRefreshRateLimit(int refreshRate) {
        try {
            Uri uri = Uri.parse("content://com.lenovo.safecenter.power.RefreshRateProvider");
            ContentValues values = new ContentValues();
            values.put("ThermalLimit", String.valueOf(refreshRate));
            mContext.getApplicationContext().getContentResolver().update(uri, values, null, null);
        } catch (Exception e){
            LogUtil.e(TAG, "performRefreshRateLimit: e=" + e);
        }
    }

    /**
     * Runs on the observer thread and overwrites all four non-fan levels from the event. A field
     * that is missing or not numeric becomes 0. It then queues an apply pass.
     */
    private class ThermalUEventObserver extends UEventObserver {

        @Override
        public void onUEvent(UEventObserver.UEvent event) {
            if (DEBUG) {
                LogUtil.w(TAG, "ThermalUEventObserver UEvent: event=" + event);
            }
            synchronized (mLock) {
                mRefreshRateLimit = parseUEventInteger(event, UEventConstants.UEVENT_DISPLAY_RATE_LIMIT);
                mModem5gLimit = parseUEventInteger(event, UEventConstants.UEVENT_MODEM_5G_LIMIT);
                mSpeakerLimit = parseUEventInteger(event, UEventConstants.UEVENT_SPEAKER_LIMIT);
                mCameraLimit = parseUEventInteger(event, UEventConstants.UEVENT_CAMERA_LIMIT);
            }
            mWorkHandler.sendEmptyMessage(MSG_UPDATE_LIMIT);
        }
    }

    /**
     * Ignores the event's contents and triggers a full sysfs re-read, which refreshes the other
     * four levels as well as the fan level.
     */
    private class FanThermalUEventObserver extends UEventObserver {
        @Override
        public void onUEvent(UEvent event) {
            LogUtil.d(TAG, "FanThermalUEventObserver UEvent: event=" + event);
            mWorkHandler.sendEmptyMessage(MSG_READ_KERNEL_FILE);
        }
    }


    /**
     * Integer.parseInt throws NumberFormatException on null as well as on non-numeric text, so
     * both cases return 0.
     */
    private int parseUEventInteger(UEventObserver.UEvent event, String key) {
        String content = event.get(key);
        int value = 0;
        try {
            value = Integer.parseInt(content);
        } catch (NumberFormatException e) {
            LogUtil.e(TAG, "parseUEventInteger: failed, key=" + key + ", content=" + content);
        }
        return value;
    }

    /**
     * Reads the node at POWER_SUPPLY_SYSFS_PATH/thermal/nodeName. For example, content "2\n" gives
     * 2, while a read or parse failure returns defValue.
     */
    private int readThermalLimitInteger(String nodeName, int defValue) {
        int result = defValue;
        try {
            String content = readKernelNodeContent(UEventConstants.POWER_SUPPLY_SYSFS_PATH, "thermal", nodeName);
            result = Integer.parseInt(content);
        } catch (IOException | NumberFormatException e) {
            LogUtil.e(TAG, "readThermalLimitInteger: failed, nodeName=" + nodeName +", error=" + e);
        }
        return result;
    }

    private String readKernelNodeContent(String basePath, String filename, String fileName2) throws IOException {
        // The bytes are decoded with the platform default charset and passed through
        // FilenameUtils.normalize. Every newline is then removed, so a trailing newline in the
        // node does not break Integer.parseInt.
        return FilenameUtils.normalize(new String(Files.readAllBytes(Paths.get(basePath, filename, fileName2)))).replace("\n", "");
    }
}
