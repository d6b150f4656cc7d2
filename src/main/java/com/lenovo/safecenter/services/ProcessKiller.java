/*
 * Keeps this app's ":fore" process from lingering. A singleton polls every 30 seconds on a
 * background thread and kills that process when its /proc oom_adj value is 6 or more and no keep
 * requests are pending. Keep and release broadcasts, accepted only from senders holding the named
 * permission, raise and lower a request count that the polling thread reads. Building the instance
 * starts both the loop and the receiver, and stop() ends them.
 */
package com.lenovo.safecenter.services;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class ProcessKiller {
    private static final String TAG = "ProcessKiller";
    private static final String OOM_ADJ_FILE = "oom_adj";
    private static final String PROC_PATH = "/proc/";
    /**
     * An oom_adj value at or above this counts as killable. The -1 that getOomAdjValue returns on
     * any read failure always keeps the process alive.
     */
    private static final int FLAG_PROCESS_CAN_BE_KILLED = 6;
    private static final String UI_PROCESS_APPENDIX = ":fore";

    /**
     * The interval is in milliseconds, so checks run 30 seconds apart.
     */
    private static final int CHECK_INTERVAL = 30*1000;

    public static final String ACTION_KEEP_PROCESS =
          "com.lenovo.safecenter.intent.action.KEEP_PROCESS";
    public static final String ACTION_RELEASE_PROCESS =
          "com.lenovo.safecenter.intent.action.RELEASE_PROCESS";

    private static volatile ProcessKiller sInstance = null;
    private ActivityManager mActivityManager = null;
    private String mPackageName = null;
    private String mUiProcessName = null;
    private volatile boolean mIsRunning = false;

    private Context mContext = null;
    /**
     * Counts outstanding keep requests. It is volatile so the polling thread sees changes made by
     * the receiver, and a kill happens only while it is zero.
     */
    private volatile int mRequestCount = 0;

    /**
     * Synchronized so concurrent first calls build a single instance. The context passed on later
     * calls is ignored.
     */
    public synchronized static ProcessKiller getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ProcessKiller(context);
        }
        return sInstance;
    }

    private ProcessKiller(Context context) {
        super();
        // The application context is kept so this long-lived singleton and its registered receiver
        // do not pin an activity.
        this.mContext = context.getApplicationContext();
        mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        mPackageName = context.getPackageName();
        // For example, package "com.example" gives "com.example:fore".
        mUiProcessName = mPackageName + UI_PROCESS_APPENDIX;
        // Creating the instance is enough to start polling and register the receiver.
        start();
    }

    private boolean canKillProcess(int pid) {
        int OomAdj = getOomAdjValue(pid);
        LogUtil.d(TAG, "OOMADJ value: " + OomAdj);
        return OomAdj >= FLAG_PROCESS_CAN_BE_KILLED;
    }

    /**
     * Reads the text of a path such as "/proc/1234/oom_adj" and parses it as an int. It returns -1
     * when the file is missing, unreadable or empty.
     */
    private int getOomAdjValue(int pid) {
        File oomAdjFile = new File(PROC_PATH + pid, OOM_ADJ_FILE);
        if (!oomAdjFile.exists()) {
            return -1;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(oomAdjFile);
            // Four bytes fit values like "15\n" or "-17\n". For "6\n" the buffer holds '6', '\n'
            // and two zero chars, and trim() strips all of those to leave "6".
            byte[] buffer = new byte[4];
            int n = fis.read(buffer);
            if (n > 0) {
                return Integer.parseInt(new String(buffer).trim());
            }
        } catch (FileNotFoundException fe) {
            LogUtil.e(TAG, fe.getMessage(), fe);
            return -1;
        } catch (IOException ioe) {
            LogUtil.e(TAG, ioe.getMessage(), ioe);
            return -1;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        return -1;
    }

    private void killUIProcess() {
        if (mActivityManager == null) {
            return;
        }

        List<ActivityManager.RunningAppProcessInfo> ams = null;
        try {
            // If this call fails, the error is logged and ams stays null, so the method returns
            // without killing anything.
            ams = mActivityManager.getRunningAppProcesses();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        if (ams == null || ams.size() <= 0) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo am : ams) {
            if (mUiProcessName == null) {
                return;
            }
            if (am.processName.contains(mPackageName) && !TextUtils.isEmpty(am.processName)) {
                if (mUiProcessName.equals(am.processName)) {
                    LogUtil.d(TAG, "Before killing process: " +
                          am.pid + ", requestCount: " + mRequestCount);
                    // Both the oom_adj test and the request count are checked at the moment of the
                    // kill, so a keep request that arrives during a poll still protects the
                    // process.
                    if (canKillProcess(am.pid) && mRequestCount == 0) {
                        android.os.Process.killProcess(am.pid);
                    }
                }
            }
        }
    }

    private void registerReceiver(Context context) {
        IntentFilter in = new IntentFilter();
        in.addAction(ACTION_KEEP_PROCESS);
        in.addAction(ACTION_RELEASE_PROCESS);
        // Only senders holding this permission can deliver the two actions. With a null scheduler,
        // onReceive runs on the main thread.
        context.registerReceiver(mReceiver,
              in, "com.syteza.safecenter.permission.mainui.sendbroadcast", null);
    }

    public void start() {
        if (mIsRunning) {
            return;
        }

        mIsRunning = true;

        registerReceiver(mContext);

        // Each pass sleeps first, so the first check comes 30 seconds after start. Interrupts are
        // ignored, and the loop exits only when it next reads mIsRunning.
        new Thread("Main_ProcessKiller") {
            @Override
            public void run() {
                while (mIsRunning) {
                    try {
                        Thread.sleep(CHECK_INTERVAL);
                    } catch (Exception e) {
                    }
                    killUIProcess();
                }
            }
        }.start();
    }

    /**
     * A thread sleeping when this is called still runs one more killUIProcess after it wakes, and
     * only then sees the cleared flag.
     */
    public void stop() {
        unregisterReceiver(mContext);

        mIsRunning = false;
    }

    private void unregisterReceiver(Context context) {
        if (mReceiver == null) {
            return;
        }

        context.unregisterReceiver(mReceiver);
    }

    /**
     * This field initializer runs before the constructor body, so mReceiver is already set when
     * start() registers it.
     */
    private final BroadcastReceiver mReceiver = new ProcessKeeperReceiver();

    private class ProcessKeeperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (ctx == null || intent == null) {
                return;
            }

            String action = intent.getAction();
            if (ACTION_KEEP_PROCESS.equals(action)) {
                mRequestCount ++;
                LogUtil.d(TAG, "Keep process.");
            } else if (ACTION_RELEASE_PROCESS.equals(action)) {
                // The count never drops below zero, so an unmatched release cannot cancel a later
                // keep request.
                if (mRequestCount > 0) {
                    mRequestCount --;
                }
                LogUtil.d(TAG, "Release process.");
            }
        }
    }
}
