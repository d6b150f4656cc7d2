/*
 * Sends analytics events as rows inserted through a ContentResolver into one of three provider
 * paths, chosen by SendType. Each public send method first checks a system-property switch. It
 * then builds a ContentValues holding the event name plus key/value pairs and posts the insert to
 * a Handler on a dedicated background thread. An optional CallBack is told on that thread whether
 * the insert succeeded. One shared instance, built from the application context, owns the
 * resolver, thread and handler.
 */
package com.zenderen.utils.AnalyticsTracker;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.zenderen.utils.log.LogUtil;

public class EventTrackerManager {

    public static final String TAG = "UserExperience";
    private static final String UE_URI = "content://com.lenovo.ue.device.provider";
    private static final String UE_APP_URI = "content://com.lenovo.ue.device.provider/app";
    private static final String UE_PLT_URI = "content://com.lenovo.ue.device.provider/platform";
    private static final String UE_SPL_URI = "content://com.lenovo.ue.device.provider/special";
    private static final String PROPERTY_BACKGROUND_DATA = "persist.sys.backgrounddata";

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile EventTrackerManager tracker;

    private ContentResolver mResolver;
    private Handler mHandler;
    private HandlerThread mHandlerThread;

    public enum SendType {
        APP, FW, SPL
    }

    public interface CallBack {
        void onResult(final boolean above);
    }

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static EventTrackerManager getInstance(Context c) {
        if (null == tracker) {
            synchronized (EventTrackerManager.class) {
                if (null == tracker) {
                    tracker = new EventTrackerManager(c.getApplicationContext());
                }
            }
        }
        return tracker;
    }

    private EventTrackerManager(Context c) {
        Log.d("Morganpqr", "EventTrackerManager context " + c);
        if (c != null) {
            mResolver = c.getContentResolver();
            // The thread is started once and stays running. Every insert runs on it one at a time,
            // in the order it was posted.
            mHandlerThread = new HandlerThread("send_data");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
        }
    }

    /**
     * Each of the three enum values picks its own path, so the base URI is used only when type is
     * null. The caller's values are modified in place when the timestamp is missing. Only
     * IllegalArgumentException and SecurityException are turned into false; other runtime
     * exceptions are not caught here. The finally block logs every key even after a failure.
     */
    private boolean sendDataInner(SendType type, ContentValues values) {
        String uri = UE_URI;
        if (type == SendType.APP) {
            uri = UE_APP_URI;
        } else if (type == SendType.FW) {
            uri = UE_PLT_URI;
        } else if (type == SendType.SPL) {
            uri = UE_SPL_URI;
        }

        try {
            if (!values.containsKey("timestamp")) {
                values.put("timestamp", System.currentTimeMillis());
            }
            mResolver.insert(Uri.parse(uri), values);
            return true;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "no UE installed", e);
            return false;
        } catch (SecurityException se) {
            Log.e(TAG, "no permission", se);
            return false;
        } finally {
            for (String key : values.keySet()) {
                LogUtil.d(TAG,"sendDataInner key = " + key + ", " + values.get(key));
            }
        }
    }

    /**
     * With no handler, the event is dropped and the callback is never called.
     */
    private void sendData(final CallBack callback, final SendType sendType, final ContentValues values) {
        if (mHandler == null) {
            Log.d("Morganpqr", "the Handler of Data Collection is null!");
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean ret = sendDataInner(sendType, values);
                if (callback != null) {
                    callback.onResult(ret);
                }
            }
        });
    }

    /**
     * ContentValues.put replaces existing keys, so a later Event with a repeated key wins. An
     * Event whose key is "Event" also overwrites the event name.
     */
    private void sendData(CallBack callback, SendType sendType, String eventName, Event... args) {
        final ContentValues values = new ContentValues();
        values.put(EventConstant.EVENT, eventName);

        if (args != null) {
            for (Event event : args) {
                values.put(event.key, event.value);
            }
        }
        sendData(callback, sendType, values);
    }

    /**
     * App events take no callback, so their insert result is only logged.
     */
    public void sendAppData(String eventName, Event... args) {
        if (getUESwitch()) {
            sendData(null, SendType.APP, eventName, args);
        } else {
            Log.v(TAG, "sendAppData: User Experience switch  is false");
        }
    }

    public void sendFwData(CallBack callback, String eventName, Event... args) {
        if (getUESwitch()) {
            sendData(callback, SendType.FW, eventName, args);
        } else {
            Log.v(TAG, "sendAppData: User Experience switch  is false");
        }
    }

    public void sendSpecialData(CallBack callback, String eventName, Event... args) {
        if (getUESwitch()) {
            sendData(callback, SendType.SPL, eventName, args);
        } else {
            Log.v(TAG, "sendAppData: User Experience switch  is false");
        }
    }

    /**
     * Reading the raw string first separates an unset property from one set to false; both give
     * false. A set value that can't be read as a boolean also gives false.
     */
    public boolean getUESwitch() {
        boolean ret = false;
        String uesw = SystemProperties.get(PROPERTY_BACKGROUND_DATA, "");
        if (!TextUtils.isEmpty(uesw)) {
            ret = SystemProperties.getBoolean(PROPERTY_BACKGROUND_DATA, false);
        }
        return ret;
    }

}
