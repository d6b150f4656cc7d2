/*
 * Counts three kinds of privacy-shield user actions in shared preferences and, about once a week,
 * reports them as analytics events along with the current shield and per-sensor switch states. UI
 * code raises a counter through the add methods. checkNeedUploadDataEvent decides whether a report
 * is due and, if so, runs uploadBlackBlockDataEvents on a new thread, guarded by mUploading so
 * only one report runs at a time. Each counter is reduced by the amount just sent rather than
 * cleared, and the report time is saved only after the earlier steps return.
 */
package com.lenovo;

import android.content.Context;

import com.lenovo.xuipermissionmanager.BlackFunctionController;
import com.zenderen.utils.AnalyticsTracker.ZenderenAnalyticsTracker;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.SafeCenterSharedPrefs;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 本类用于隐私盾状态以及其他支持开关的使用情况的上传，上传频率为周
 */
public class BlackBlockUserDataUploadManager {
    private static final String TAG = "BlackBlockUserDataUploadManager";
    /**
     * Context captured from the first getInstance call; later calls with a different context do
     * not replace it.
     */
    private Context mContext;
    private static volatile BlackBlockUserDataUploadManager mInstance;

    /**
     * Seven days in milliseconds: 1000 × 60 × 60 × 24 × 7 = 604,800,000, which still fits in int
     * arithmetic before it is widened to long.
     */
    private static final long DATA_UPLOAD_EVENT_INTERVAL = 1000 * 60 * 60 * 24 * 7;//周更新
    /**
     * Cached time of the last finished report; -1 means it has not been read from preferences yet,
     * and a stored 0 (no report ever) makes the next check due at once.
     */
    private volatile long mLastTimeUploadFlag = -1;
    /**
     * True while a report thread runs; set by compareAndSet in checkNeedUploadDataEvent and
     * cleared in that thread's finally block.
     */
    private final AtomicBoolean mUploading = new AtomicBoolean(false);

    //隐私盾按钮打开次数
    private static final String AVATAR_ACTION_BLACK_BLOCK_SWITCH_ONCE = "Switch_Once";
    //隐私盾按钮开关状态
    private static final String AVATAR_ACTION_BLACK_BLOCK_TOGGLE_STATUS = "Toggle_Status";
    //隐私盾界面查看次数
    private static final String AVATAR_ACTION_BLACK_BLOCK_PAGE_VIEW = "PageView";

    //隐私盾按钮打开次数计数
    private static final String AVATAR_ACTION_BLACK_BLOCK_SWITCH_ONCE_KEY = "BLACK_BLOCK_SWITCH_ONCE_COUNT";
    //隐私盾按钮开关状态计数
    private static final String AVATAR_ACTION_BLACK_BLOCK_TOGGLE_STATUS_KEY = "BLACK_BLOCK_TOGGLE_STATUS_COUNT";
    //隐私盾界面查看次数计数
    private static final String AVATAR_ACTION_BLACK_BLOCK_PAGE_VIEW_KEY = "BLACK_BLOCK_PAGE_VIEW_COUNT";

    //隐私盾开关状态
    private static final String AVATAR_ACTION_BLACK_BLOCK_SWITCH_STATUS = "Switch_Status";
    //麦克风使用授予状态
    private static final String AVATAR_ACTION_BLACK_BLOCK_MIC_STATUS = "Mic_status";
    //GPS使用授予状态
    private static final String AVATAR_ACTION_BLACK_BLOCK_GPS_STATUS = "GPS_status";
    //Camera使用授予状态
    private static final String AVATAR_ACTION_BLACK_BLOCK_CAMERA_STATUS = "Camera_Status";

    //隐私盾
    private static final String AVATAR_CATEGORY_BLACK_BLOCK = "Privacy_shield";
    //隐私盾最近一次上传事件时间戳
    private static final String AVATAR_ACTION_BLACK_BLOCK_LAST_TIME_FLAG = "BLACK_BLOCK_DATA_UPLOAD_TIME_FLAG";

    private BlackBlockUserDataUploadManager(Context context) {
        mContext = context;
    }

    /**
     * The unsynchronized read skips the lock once the instance exists, and the second check inside
     * the lock stops two racing first callers from each building one.
     */
    public static BlackBlockUserDataUploadManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (BlackBlockUserDataUploadManager.class) {
                if (mInstance == null) {
                    mInstance = new BlackBlockUserDataUploadManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Each add method adds 1 to its stored counter; the matching get method reads it back, giving
     * 0 when the key was never written.
     */
    public void addEventSwitchOnce() {
        incrementEventCount(AVATAR_ACTION_BLACK_BLOCK_SWITCH_ONCE_KEY);
    }

    public long getEventSwitchOnce() {
        return getLongPreferenceByKey(AVATAR_ACTION_BLACK_BLOCK_SWITCH_ONCE_KEY);
    }

    public void addEventToggleStatus() {
        incrementEventCount(AVATAR_ACTION_BLACK_BLOCK_TOGGLE_STATUS_KEY);
    }

    public long getEventToggleStatus() {
        return getLongPreferenceByKey(AVATAR_ACTION_BLACK_BLOCK_TOGGLE_STATUS_KEY);
    }

    public void addEventPageView() {
        incrementEventCount(AVATAR_ACTION_BLACK_BLOCK_PAGE_VIEW_KEY);
    }

    public long getEventPageView() {
        return getLongPreferenceByKey(AVATAR_ACTION_BLACK_BLOCK_PAGE_VIEW_KEY);
    }

    /**
     * 定时上传数据次数的项目。
     **/
    public void checkNeedUploadDataEvent() {
        // Example: a saved 1,000,000 with now at 605,900,000 gives 604,900,000 > 604,800,000, so a
        // report starts; a saved time later than now gives a negative difference and also starts
        // one.
        if (mLastTimeUploadFlag == -1) {
            // Preferences are read only on the first check; after that the field, kept current by
            // updateUploadTimeFlag, is used.
            mLastTimeUploadFlag = getLongPreferenceByKey(AVATAR_ACTION_BLACK_BLOCK_LAST_TIME_FLAG);
        }
        //超过一周，或者大小不正常的时候更新
        if ((System.currentTimeMillis() - mLastTimeUploadFlag > DATA_UPLOAD_EVENT_INTERVAL || (System.currentTimeMillis() - mLastTimeUploadFlag < 0))
                && mUploading.compareAndSet(false, true)) {
            // The upload runs off the caller's thread. The flag changes only when the upload
            // finishes, so calls made before then see the old time but start no second upload.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        uploadBlackBlockDataEvents();
                    } finally {
                        // Cleared in finally so that a report that throws does not block every
                        // later report.
                        mUploading.set(false);
                    }
                }
            }).start();
        }
    }

    /**
     * Sends the stored count as one event even when it is 0; the toggle and page-view methods
     * below use the same read, send, subtract steps.
     */
    private void updateEventSwitchOnce() {
        // Exceptions are swallowed so the later steps in uploadBlackBlockDataEvents still run.
        try {
            final String action = AVATAR_ACTION_BLACK_BLOCK_SWITCH_ONCE;
            Map<String, String> map = new HashMap<String, String>();
            // Example: 5 is read here, 2 more taps during the send make the stored value 7, and
            // subtracting 5 leaves 2 for the next report; clearing to 0 would lose them.
            long count = getEventSwitchOnce();
            map.put("SwitchOnceCount", String.valueOf(count));
            uploadDataEvent(AVATAR_CATEGORY_BLACK_BLOCK, action, map);

            // The uploaded count is subtracted only if uploadDataEvent returns normally. If the
            // upload throws, the count is kept and sent next time.
            subtractEventCount(AVATAR_ACTION_BLACK_BLOCK_SWITCH_ONCE_KEY, count);
        } catch (Exception e) {

        }
    }

    private void updateEventToggleStatus() {
        try {
            final String action = AVATAR_ACTION_BLACK_BLOCK_TOGGLE_STATUS;
            Map<String, String> map = new HashMap<String, String>();
            long count = getEventToggleStatus();
            map.put("ToggleStatusCount", String.valueOf(count));
            uploadDataEvent(AVATAR_CATEGORY_BLACK_BLOCK, action, map);

            // The uploaded count is subtracted only after a normal upload, as with the switch counter.
            subtractEventCount(AVATAR_ACTION_BLACK_BLOCK_TOGGLE_STATUS_KEY, count);
        } catch (Exception e) {

        }
    }


    private void updateEventPageView() {
        try {
            final String action = AVATAR_ACTION_BLACK_BLOCK_PAGE_VIEW;
            Map<String, String> map = new HashMap<String, String>();
            long count = getEventPageView();
            map.put("PageViewCount", String.valueOf(count));
            uploadDataEvent(AVATAR_CATEGORY_BLACK_BLOCK, action, map);

            // The uploaded count is subtracted only after a normal upload, as with the switch counter.
            subtractEventCount(AVATAR_ACTION_BLACK_BLOCK_PAGE_VIEW_KEY, count);
        } catch (Exception e) {

        }
    }

    /**
     * The overall shield state is sent on each report; the microphone, GPS and camera states are
     * sent only while the shield feature is on. Each state is read from BlackFunctionController at
     * call time, outside any try block here.
     */
    private void updateBlackBlockSwitchStatus() {
        uploadCurrentBlackBlockSwitchStatus(AVATAR_ACTION_BLACK_BLOCK_SWITCH_STATUS, BlackFunctionController.getInstance(mContext).getStaticBlackblockFeatureStatus());
        if (BlackFunctionController.getInstance(mContext).getStaticBlackblockFeatureStatus()) {

            uploadCurrentBlackBlockSwitchStatus(AVATAR_ACTION_BLACK_BLOCK_MIC_STATUS, BlackFunctionController.getInstance(mContext).getAudioBlackblockStatus());
            uploadCurrentBlackBlockSwitchStatus(AVATAR_ACTION_BLACK_BLOCK_GPS_STATUS, BlackFunctionController.getInstance(mContext).getGpsBlackblockStatus());
            uploadCurrentBlackBlockSwitchStatus(AVATAR_ACTION_BLACK_BLOCK_CAMERA_STATUS, BlackFunctionController.getInstance(mContext).getCameraBlackblockStatus());
        }
    }

    /**
     * Sends one event whose action and single map key are the same name, with "1" for on and "0"
     * for off; failures are swallowed so the remaining states are still sent.
     */
    private void uploadCurrentBlackBlockSwitchStatus(String action, boolean enable) {
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put(action, enable ? "1" : "0");
            uploadDataEvent(AVATAR_CATEGORY_BLACK_BLOCK, action, map);
        } catch (Exception e) {

        }
    }

    /**
     * Runs on the report thread: counters first, then switch states, then the time stamp, so a
     * step that throws out of here leaves the old time and the next check tries again.
     */
    private void uploadBlackBlockDataEvents() {
        updateEventSwitchOnce();
        updateEventToggleStatus();
        updateEventPageView();
        updateBlackBlockSwitchStatus();
        updateUploadTimeFlag();
    }


    /**
     * Synchronized on the instance together with subtractEventCount, so a tap on the UI thread and
     * the subtraction on the report thread cannot interleave their read and write of the same key.
     */
    private synchronized void incrementEventCount(String key) {
        long value = getLongPreferenceByKey(key) + 1;
        SafeCenterSharedPrefs.putLongValue(mContext, key, value);
    }

    private synchronized void subtractEventCount(String key, long uploaded) {
        SafeCenterSharedPrefs.putLongValue(mContext, key, getLongPreferenceByKey(key) - uploaded);
    }

    private long getLongPreferenceByKey(String key) {
        return SafeCenterSharedPrefs.getLongValue(mContext, key, 0L);
    }

    /**
     * Updates the cache first and then persists the same value, so later checks in this process
     * need not read preferences again.
     */
    private void updateUploadTimeFlag() {
        mLastTimeUploadFlag = System.currentTimeMillis();
        SafeCenterSharedPrefs.putLongValue(mContext, AVATAR_ACTION_BLACK_BLOCK_LAST_TIME_FLAG, mLastTimeUploadFlag);
    }

    /**
     * Logs the category, action and data map, then hands them to the tracker with null and 0 for
     * its other two arguments.
     */
    private void uploadDataEvent(String category, String action, Map<String, String> data) {

        LogUtil.d(TAG, "in uploadDataEvent category = " + category + " action = " + action + " data = " + data);
        ZenderenAnalyticsTracker.trackEvent(category, action, null, 0, data);
    }
}
