package com.lenovo.powercenter.deviceidle;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenderen.utils.AnalyticsTracker.ZenderenAnalyticsTracker;
import com.zenderen.utils.log.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

public class ZuiDozeAvatarRecorder {

    private static final String TAG = "ZuiDozeAvatarRecorder";

    private static volatile ZuiDozeAvatarRecorder sInstance;

    // in DeviceIdleController, 0 is active, 5 is IDLE
    static final int STATE_ACTIVE = 0;
    static final int STATE_IDLE = 5;
    private static final int STATE_IDLE_MAINTENANCE = 6;

    static final String EVENT_ENTER = "NDOZE_ENTER";
    static final String EVENT_EXIT = "NDOZE_EXIT";
    static final String REASON_SETTINGS_TIME = "settings_time";

    private static final String AVATAR_CATEGORY_NDOZE = "NDOZE_DATA";
    private static final String AVATAR_ACTION_NDOZE_SUMMARY = "NDOZE_SUMMARY";
    private static final String AVATAR_KEY_LEVEL_DIFF = "AVATAR_KEY_LEVEL_DIFF";
    private static final String AVATAR_KEY_DURATION = "NDOZE_DURATION";
    private static final String AVATAR_KEY_LIST = "NDOZE_EVENT_LIST";
    private ZuiDozeAvatarDB mZuiDozeAvatarDB;

    private ZuiDozeAvatarRecorder() {

    }

    public static ZuiDozeAvatarRecorder getInstance() {
        if (sInstance == null) {
            synchronized (ZuiDozeAvatarRecorder.class) {
                if (sInstance == null) {
                    sInstance = new ZuiDozeAvatarRecorder();
                }
            }
        }

        return sInstance;
    }

    public void init(Context context) {
        if (context != null && mZuiDozeAvatarDB == null) {
            mZuiDozeAvatarDB = new ZuiDozeAvatarDB(context);
            LogUtil.w(TAG, "init: finished");
        }
    }

    private boolean databaseIsNotReady() {
        if (mZuiDozeAvatarDB == null) {
            LogUtil.e(TAG, "You should call init() first!");
            return true;
        }

        return false;
    }

    /**
     * 插入一条日志
     * 返回false代表插入失败
     *
     * @param timestamp    日志生成的时间
     * @param event        描述日志类型，枚举{@link #EVENT_ENTER EVENT_ENTER}，{@link #EVENT_EXIT EVENT_EXIT}
     * @param batteryLevel 进入和退出时的电量
     * @param state        进入和退出时的目标状态
     * @param reason       描述触发该事件的原因
     * @return 事件是否成功被记录，true成功，false不成功
     */
    boolean recordEvent(long timestamp, String event, int batteryLevel, int state, String reason) {
        if (databaseIsNotReady()) {
            return false;
        }
        boolean bIsSuccess = false;

        try {
            if (REASON_SETTINGS_TIME.equals(reason)) {
                if (EVENT_ENTER.equals(event)) {
                    mZuiDozeAvatarDB.clearDB();
                    bIsSuccess = mZuiDozeAvatarDB.insert(timestamp, event, batteryLevel, state, reason);
                } else if (EVENT_EXIT.equals(event)) {
                    bIsSuccess = mZuiDozeAvatarDB.insert(timestamp, event, batteryLevel, state, reason);
                    reportToAvatarSDK();
                }
            } else {
                bIsSuccess = mZuiDozeAvatarDB.insert(timestamp, event, batteryLevel, state, reason);
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "Exception in call recordEvent");
        }

        return bIsSuccess;
    }

    /**
     * 建立走读器，预先将所有记录按时间顺序读出来放到LinkedList中进行处理
     * 清除掉一个完整的回合前的所有数据
     * 清除掉STATE_IDLE_MAINTENANCE状态下的
     * 合成数据并上传
     */
    private void reportToAvatarSDK() {
        LogUtil.w(TAG, "reportToAvatarSDK: start report");
        LinkedList<ZuiDozeAvatarItem> zuiDozeAvatarItems = readZuiDozeAvatarItems();

        if (null == zuiDozeAvatarItems || zuiDozeAvatarItems.size() <= 0) {
            return;
        }

        removePreviousPeriod(zuiDozeAvatarItems);

        removeMaintenance(zuiDozeAvatarItems);

        if (zuiDozeAvatarItems.size() <= 0) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put(AVATAR_KEY_LEVEL_DIFF, Integer.toString(zuiDozeAvatarItems.getFirst().batteryLevel - zuiDozeAvatarItems.getLast().batteryLevel));
        map.put(AVATAR_KEY_DURATION, Long.toString(calcNightDozeDuration(zuiDozeAvatarItems)));
        StringBuilder builder = new StringBuilder();
        for (ZuiDozeAvatarItem item : zuiDozeAvatarItems) {
            builder.append(item.toString()).append(" ");
        }
        map.put(AVATAR_KEY_LIST, builder.toString());
        ZenderenAnalyticsTracker.trackEvent(AVATAR_CATEGORY_NDOZE
                , AVATAR_ACTION_NDOZE_SUMMARY, null, 0, map);
    }

    private LinkedList<ZuiDozeAvatarItem> readZuiDozeAvatarItems() {

        if (databaseIsNotReady()) {
            return null;
        }
        LinkedList<ZuiDozeAvatarItem> zuiDozeAvatarItems = null;
        try (
                Cursor cursor = mZuiDozeAvatarDB.getReadableDatabase().query(
                        ZuiDozeAvatarDB.TABLE_NAME,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null)
        ) {
            if (null == cursor || cursor.getCount() <= 0) {
                LogUtil.w(TAG, "reportToAvatarSDK: Didn't found any record, skipping report");
            } else {
                int iTimeStamp = cursor.getColumnIndex(ZuiDozeAvatarDB.COLUMN_TIMESTAMP);
                int iEvent = cursor.getColumnIndex(ZuiDozeAvatarDB.COLUMN_EVENT);
                int iBatteryLevel = cursor.getColumnIndex(ZuiDozeAvatarDB.COLUMN_BATTERY_LEVEL);
                int iState = cursor.getColumnIndex(ZuiDozeAvatarDB.COLUMN_STATE);
                int iReason = cursor.getColumnIndex(ZuiDozeAvatarDB.COLUMN_REASON);
                zuiDozeAvatarItems = new LinkedList<>();
                while (cursor.moveToNext()) {
                    long timestamp = cursor.getLong(iTimeStamp);
                    String event = cursor.getString(iEvent);
                    int battery = cursor.getInt(iBatteryLevel);
                    int state = cursor.getInt(iState);
                    String reason = cursor.getString(iReason);
                    zuiDozeAvatarItems.add(new ZuiDozeAvatarItem(timestamp, event, battery, state, reason));
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "readZuiDozeAvatarItems: error stack ", e);
            zuiDozeAvatarItems = null;
        }

        return zuiDozeAvatarItems;
    }

    /**
     * 如果第一条记录和最后一条记录满足“进入睡眠”和“结束睡眠”，则说明上传的是一个完整的睡眠周期，不需要删除记录
     * 注意一个完整的周期应该有两个一个起始，一个末尾，因此当这种情况发生时，不需要删除数据
     * 需要做像前搜索第一次reason == %REASON_SETTINGS_TIME% && event == EVENT_ENTER
     * 能搜到的话，这一段都删掉
     * 搜不到的话，任何动作不执行
     *
     */
    private void removePreviousPeriod(LinkedList<ZuiDozeAvatarItem> zuiDozeAvatarItems) {
        if (EVENT_ENTER.equals(zuiDozeAvatarItems.get(0).event) &&
                REASON_SETTINGS_TIME.equals(zuiDozeAvatarItems.get(0).reason) &&
                EVENT_EXIT.equals(zuiDozeAvatarItems.getLast().event) &&
                REASON_SETTINGS_TIME.equals(zuiDozeAvatarItems.getLast().reason)) {
            // record is good
        } else {
            int position = -1;
            ListIterator<ZuiDozeAvatarItem> listIterator = zuiDozeAvatarItems.listIterator(zuiDozeAvatarItems.size());
            while (listIterator.hasPrevious()) {
                ZuiDozeAvatarItem item = listIterator.previous();
                if (REASON_SETTINGS_TIME.equals(item.reason) &&
                        EVENT_ENTER.equals(item.event)) {
                    position = listIterator.nextIndex();
                    break;
                }
            }
            if (position > 0) {
                zuiDozeAvatarItems.subList(0, position).clear();
            }
        }
    }

    private void removeMaintenance(LinkedList<ZuiDozeAvatarItem> zuiDozeAvatarItems) {
        Iterator<ZuiDozeAvatarItem> iterator = zuiDozeAvatarItems.iterator();
        while (iterator.hasNext()) {
            ZuiDozeAvatarItem item = iterator.next();
            if (STATE_IDLE_MAINTENANCE == item.state) {
                iterator.remove();
                if (iterator.hasNext()) {
                    item = iterator.next();
                    if (STATE_IDLE == item.state) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * 统计所有IDLE态到紧随其后的ACTIVE态之间的时长之和
     *
     * @return 夜间休眠总时长
     */
    private long calcNightDozeDuration(LinkedList<ZuiDozeAvatarItem> zuiDozeAvatarItems) {
        long nightDozeToTal = 0;
        ListIterator<ZuiDozeAvatarItem> listIterator = zuiDozeAvatarItems.listIterator();
        // 依次从列表中获取项目，idle时获取idle项目然后记录下来，每个idle项目需要对应到一个后续的active项
        while (listIterator.hasNext()) {
            ZuiDozeAvatarItem item = listIterator.next();
            // 走读器是发现IDLE态项目后，尝试读取一个项目，如果读到的是ACTIVE态，则统计这一段，我们只关心整个睡眠周期，如果读到末尾都没读到ACTIVE态，则认为最后没有ACTIVE态
            if (!listIterator.hasNext()) {
                return nightDozeToTal;
            }
            if (item.state == STATE_IDLE) {
                item = listIterator.next();
                if (item.state == STATE_ACTIVE) {
                    nightDozeToTal += item.timestamp - zuiDozeAvatarItems.get(listIterator.previousIndex() - 1).timestamp;
                } else {
                    listIterator.previous();
                }
            }
        }

        return nightDozeToTal;
    }

    private static final class ZuiDozeAvatarDB extends SQLiteOpenHelper {

        private static final String DB_NAME = "ZuiNightDozeEvents.db";
        private static final int DB_VERSION = 1;
        private static final String TABLE_NAME = "ZuiDozeEvents";
        private static final String COLUMN_TIMESTAMP = "timestamp";
        private static final String COLUMN_EVENT = "event";
        private static final String COLUMN_BATTERY_LEVEL = "battery_level";
        private static final String COLUMN_STATE = "state";
        private static final String COLUMN_REASON = "reason";

        ZuiDozeAvatarDB(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                    + COLUMN_TIMESTAMP + " INTEGER PRIMARY KEY, "
                    + COLUMN_EVENT + " TEXT NOT NULL, "
                    + COLUMN_BATTERY_LEVEL + " INTEGER NOT NULL, "
                    + COLUMN_STATE + " INTEGER NOT NULL, "
                    + COLUMN_REASON + " TEXT NOT NULL "
                    + ");"
            );
        }

        private boolean insert(long timestamp, String event, int batteryLevel, int state, String reason) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_TIMESTAMP, timestamp);
            contentValues.put(COLUMN_EVENT, event);
            contentValues.put(COLUMN_BATTERY_LEVEL, batteryLevel);
            contentValues.put(COLUMN_STATE, state);
            contentValues.put(COLUMN_REASON, reason);
            long result = -1;
            try {
                result = getWritableDatabase().insert(TABLE_NAME, null, contentValues);
            } catch (Exception e) {
                LogUtil.e(TAG, "insert: error stack ", e);
            }

            if (result == -1) {
                LogUtil.e(TAG,
                        "insert: failed with params " +
                                String.format(Locale.US, "timestamp = %d, event = %s, batteryLevel = %d, state = %s, reason = %s", timestamp, event, batteryLevel, state, reason));
            }
            return !(result == -1);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion != newVersion) {
                clearDB(db);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion != newVersion) {
                clearDB(db);
            }
        }

        private void clearDB() {
            clearDB(getWritableDatabase());
        }

        private void clearDB(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }

    static class ZuiDozeAvatarItem {
        long timestamp;
        String event;
        int batteryLevel;
        int state;
        String reason;

        ZuiDozeAvatarItem(long timestamp, String event, int batteryLevel, int state, String reason) {
            this.timestamp = timestamp;
            this.event = event;
            this.batteryLevel = batteryLevel;
            this.state = state;
            this.reason = reason;
        }

        @Override
        public String toString() {
            return "ZuiDozeAvatarItem{" +
                    "timestamp=" + timestamp +
                    ", event='" + event + '\'' +
                    ", batteryLevel=" + batteryLevel +
                    ", state=" + stateToString(state) +
                    ", reason='" + reason + '\'' +
                    '}';
        }
    }

    private static String stateToString(int state) {
        switch (state) {
            case STATE_ACTIVE:
                return "ACTIVE";
            case STATE_IDLE:
                return "IDLE";
            case STATE_IDLE_MAINTENANCE:
                return "IDLE_MAINTENANCE";
            default:
                return Integer.toString(state);
        }
    }
}
