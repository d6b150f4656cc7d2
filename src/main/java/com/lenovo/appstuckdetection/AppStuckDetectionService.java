/*
 * Listens for app jank reports from the security server and answers each one by starting a memory
 * status check. onCreate starts a dedicated HandlerThread and queues a delayed init message, which
 * registers the callback with the server stored in AppStunkDetectionInterface. The callback only
 * posts a message, so the memory check runs on the worker thread rather than on the server's
 * calling thread. onDestroy unregisters the callback and stops the worker looper.
 */
package com.lenovo.appstuckdetection;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.lenovo.performance.util.MemoryStatusMonitor;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.IBaseModuleService;
import com.zenderen.utils.services.ZuiSecurityServer;

public class AppStuckDetectionService implements IBaseModuleService {
    private static final String TAG = "AppStuckDetectionService";
    private static final int MESSAGE_INIT_FOR_SECURITY_CALLBACK = 0;
    private static final int MESSAGE_RECEIVE_APP_STUCK_EVENT = 1;

    private Context mContext;
    private MyHandler mHandler;

    /**
     * All report arguments are ignored; mHandler is already set because registration happens only
     * from a message on that handler.
     */
    private final ZuiSecurityServer.ZuiAppStuckCallback mCallback = new ZuiSecurityServer.ZuiAppStuckCallback() {
        public void jankReport(int type, String pkgName, int pid, int uid, long ts, long firstValue, int extra) {
            mHandler.obtainMessage(MESSAGE_RECEIVE_APP_STUCK_EVENT).sendToTarget();
        }
    };

    @Override
    public void onCreate(Context context, IBinder binder) {
        LogUtil.d(TAG, "AppStuckDetectionService onCreate");
        mContext = context;
        initWorkThread();
        // After 10,000 ms the worker thread tries to register the callback. This only works if
        // initFromSecurityService has set the server by then.
        LogUtil.d(TAG, "AppStuckDetectionService sendEmptyMessageDelayed");
        mHandler.sendEmptyMessageDelayed(MESSAGE_INIT_FOR_SECURITY_CALLBACK, 1000 * 10);
        LogUtil.d(TAG, "AppStuckDetectionService start success!");
    }

    @Override
    public void onDestroy() {
        if (AppStunkDetectionInterface.getZuiSecurityServer() != null) {
            AppStunkDetectionInterface.getZuiSecurityServer().unRegisterZuiAppStuckCallback(mCallback);
        }
        // quitSafely lets messages that are already due finish but drops delayed ones, so an init
        // message still pending is discarded and the callback is never registered.
        mHandler.getLooper().quitSafely();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    private void initWorkThread() {
        LogUtil.d(TAG, "enter into initWorkThread");
        // One thread serves both message kinds, so jank reports queued while a memory check runs
        // are handled one after another.
        HandlerThread detectionThread = new HandlerThread("AppStuckDetectionTask");
        detectionThread.start();
        mHandler = new MyHandler(detectionThread.getLooper());
        LogUtil.d(TAG, "init completed!");
    }

    /**
     * With a null server this returns quietly, and no later attempt is scheduled.
     */
    private void registerCallback() {
        if (AppStunkDetectionInterface.getZuiSecurityServer() != null) {
            AppStunkDetectionInterface.getZuiSecurityServer().registerZuiAppStuckCallback(mCallback);
            LogUtil.d(TAG, "Register AppStuckCallback success!");
        }
    }

    private class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            LogUtil.d(TAG, "Received msg " + msg.what);
            if (msg.what == MESSAGE_INIT_FOR_SECURITY_CALLBACK) {
                LogUtil.w(TAG, "Received init msg MESSAGE_INIT_FOR_SECURITY_CALLBACK");
                registerCallback();
            } else if (msg.what == MESSAGE_RECEIVE_APP_STUCK_EVENT) {
                LogUtil.d(TAG, "Receive App Stuck Event: startMemoryStatusCheck");
                MemoryStatusMonitor.getInstance(mContext.getApplicationContext()).startMemoryStatusCheck();
            }
        }

    }

}
