/*
 * Runs as a module service that owns one ComponentEngine, publishes it in ComponentProxy and feeds
 * it system events. onCreate queues construction of the components, subscribes two receivers,
 * schedules a periodic sync job and starts a delayed policy check. Each broadcast is handled on a
 * fresh thread by deliverAction, which maps the action to a message code and posts it to one or
 * more components. onDestroy unregisters the receivers, closes the databases, removes the proxy
 * entries and then destroys the engine.
 */
package com.lenovo.policycenter.service;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Message;
import android.util.ArrayMap;

import com.lenovo.policycenter.db.AvatarDB;
import com.lenovo.policycenter.db.PolicyDb;
import com.lenovo.policycenter.db.UserProfileDB;
import com.lenovo.policycenter.policy.PolicyExecution;
import com.lenovo.policycenter.profile.AppRunningRecord;
import com.lenovo.policycenter.profile.RunningManager;
import com.lenovo.policycenter.profile.UserProfileCmp;
import com.lenovo.policycenter.profile.battery.BatteryStatusMonitor;
import com.lenovo.policycenter.service.component.AvatarManagerCmp;
import com.lenovo.policycenter.service.component.BTCmp;
import com.lenovo.policycenter.service.component.BatteryStatsCmp;
import com.lenovo.policycenter.service.component.EngineExecStatsCmp;
import com.lenovo.policycenter.service.component.PolicySyncCmp;
import com.lenovo.policycenter.utils.NetworkSpeedCollect;
import com.lenovo.policycenter.utils.PolicyLog;
import com.lenovo.policycenter.utils.StringUtils;
import com.lenovo.policycenter.utils.SystemTool;
import com.lenovo.policycenter.utils.dump.ThreadPool;
import com.zenderen.utils.services.IBaseModuleService;

import java.util.List;
import java.util.Set;

public class PolicyDaemonService implements IBaseModuleService {
    private static final String TAG = "PolicyDaemonService";
    private Context mContext = null;
    private ComponentEngine mEngine = null;
    private JobScheduler mJobScheduler = null;

    @Override
    public void onCreate(Context context, IBinder token) {
        mContext = context;

        mEngine = new ComponentEngine();
        // SyncJobService reaches this engine through this key.
        ComponentProxy.registerEngine(PolicyDaemonService.class, mEngine);

        // Each call only queues construction on the engine thread, so the components are built in
        // this order and none exists yet when onCreate returns.
        mEngine.addContextEntity(UserProfileCmp.class, mContext);
        mEngine.addContextEntity(AvatarManagerCmp.class, mContext);
        mEngine.addContextEntity(PolicySyncCmp.class, mContext);
        mEngine.addContextEntity(BatteryStatsCmp.class, mContext);
        mEngine.addContextEntity(BTCmp.class, mContext);
        // Also publishing the engine under these two component classes lets
        // ComponentProxy.getComponent find those components, since it uses the component class as
        // the key.
        ComponentProxy.registerEngine(AvatarManagerCmp.class, mEngine);
        ComponentProxy.registerEngine(PolicySyncCmp.class, mEngine);

        mEngine.addContextEntity(EngineExecStatsCmp.class, mContext);

        // deliverAction needs this component for every action and returns early until it is
        // registered.
        mEngine.addComponent(BatteryStatusMonitor.class);

        // Screen, power, boot, shutdown and the two Bluetooth actions all go to engineReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction("android.bluetooth.adapter.action.ACTION_BT_CONNECTED");
        filter.addAction("android.bluetooth.adapter.action.ACTION_BT_DISCONNECTED");
        mContext.registerReceiver(engineReceiver, filter);

        // Package broadcasts carry a package: data URI, and a filter without that scheme would not
        // match them, so they need their own filter and receiver.
        IntentFilter filter2 = new IntentFilter();
        filter2.addDataScheme("package");
        filter2.addAction(Intent.ACTION_PACKAGE_ADDED);
        mContext.registerReceiver(engineReceiver2, filter2);

        initJob();

        initPolicy();

        PolicyLog.d(TAG, "onCreate");
        PolicyLog.f(TAG, "onCreate");
    }

    /**
     * Schedules the sync job only if no pending job already has the id SYNC_JOB, so creating the
     * service again keeps the existing schedule. The job needs an unmetered network, repeats every
     * 12 hours (12*60*60*1000 = 43,200,000 ms) and persists across reboots. Any exception, such as
     * a missing JobScheduler, is only logged.
     */
    private void initJob() {
        try {
            if (mJobScheduler == null) {
                mJobScheduler = (JobScheduler) mContext.getSystemService(mContext.JOB_SCHEDULER_SERVICE);
            }
            List<JobInfo> jobList = mJobScheduler.getAllPendingJobs();
            if (jobList != null) {
                for (int i = 0; i < jobList.size(); i++) {
                    JobInfo job = jobList.get(i);
                    if (job.getId() == SyncJobService.SYNC_JOB) {
                        return;
                    }
                }
            }

            mJobScheduler.cancel(SyncJobService.SYNC_JOB); //将旧的任务先取消
            JobInfo.Builder builder = new JobInfo.Builder(SyncJobService.SYNC_JOB,
                    new ComponentName(mContext.getPackageName(), SyncJobService.class.getName()));
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
            builder.setPeriodic(12 * 60 * 60 * 1000);
            builder.setPersisted(true);

            // schedule returns JobScheduler.RESULT_SUCCESS (1) or RESULT_FAILURE (0), which is
            // logged as returned.
            int schedulerCode = mJobScheduler.schedule(builder.build());
            PolicyLog.d(TAG, "SYNC_JOB schedule " + schedulerCode);
        } catch (Exception e) {
            PolicyLog.d(TAG, "SYNC_JOB schedule Exception " + e);
        }
    }

    /**
     * Follows the same pattern as initJob for BATTERY_STAT_JOB: skipped if already pending,
     * otherwise a 2-hour period (7,200,000 ms) with no network requirement and no persistence.
     */
    private void createBatteryStatJob() {
        try {
            if (mJobScheduler == null) {
                mJobScheduler = (JobScheduler) mContext.getSystemService(mContext.JOB_SCHEDULER_SERVICE);
            }
            List<JobInfo> jobList = mJobScheduler.getAllPendingJobs();
            if (jobList != null) {
                for (int i = 0; i < jobList.size(); i++) {
                    JobInfo job = jobList.get(i);
                    if (job.getId() == SyncJobService.BATTERY_STAT_JOB) {
                        return;
                    }
                }
            }
            mJobScheduler.cancel(SyncJobService.BATTERY_STAT_JOB); //将旧的任务先取消
            JobInfo.Builder builder = new JobInfo.Builder(SyncJobService.BATTERY_STAT_JOB,
                    new ComponentName(mContext.getPackageName(), SyncJobService.class.getName()));
            builder.setPeriodic(2 * 60 * 60 * 1000);

            int schedulerCode = mJobScheduler.schedule(builder.build());
            PolicyLog.d(TAG, "BATTERY_STAT_JOB schedule " + schedulerCode);
        } catch (Exception e) {
            PolicyLog.d(TAG, "BATTERY_STAT_JOB schedule Exception " + e);
        }
    }

    /**
     * Runs on its own thread so the two 10-second sleeps do not block onCreate. If PolicySyncCmp
     * is still not registered after the first wait, getComponent returns null. The resulting
     * exception is caught and logged, and the checks are skipped.
     */
    private void initPolicy() {
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10 * 1000);
                    PolicySyncCmp cmp = mEngine.getComponent(PolicySyncCmp.class);
                    cmp.initWhiteList();
                    cmp.checkPolicySync();

                    Thread.sleep(10 * 1000);
                    PolicyLog.d(TAG, "LocalPolicy: " + cmp.getLocalPolicy());
                    PolicyLog.d(TAG, "CloudPolicy: " + cmp.getCloudPolicy());

                } catch (Exception e) {
                    PolicyLog.e(TAG, "initPolicy Exception " + e);
                }
            }

        }.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns START_STICKY regardless of the intent, flags or start id.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        long cur1 = System.currentTimeMillis();
        if (engineReceiver != null) {
            mContext.unregisterReceiver(engineReceiver);
        }

        if (engineReceiver2 != null) {
            mContext.unregisterReceiver(engineReceiver2);
        }


        ThreadPool.getInstance().stopThreadPool();
        UserProfileDB.closeDB();
        PolicyDb.closeDB();
        AvatarDB.closeDB();

        ComponentProxy.unregisterEngine(PolicyDaemonService.class);
        ComponentProxy.unregisterEngine(AvatarManagerCmp.class);
        ComponentProxy.unregisterEngine(PolicySyncCmp.class);
        mEngine.safeDestroy();
        mEngine = null;

        long cur2 = System.currentTimeMillis();
    }

    /**
     * Each broadcast is handled on a new thread so onReceive returns at once; exceptions from
     * deliverAction are logged together with the action.
     */
    private BroadcastReceiver engineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction() == null) {
                return;
            }
            new Thread() {
                @Override
                public void run() {
                    try {
                        deliverAction(intent);
                    } catch (Exception e) {
                        PolicyLog.e(TAG, "deliverAction Exception " + intent.getAction() + " " + e);
                    }

                }
            }.start();
        }
    };

    /**
     * Handles broadcasts the same way as engineReceiver; it is registered separately with the
     * package-scheme filter.
     */
    private BroadcastReceiver engineReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction() == null) {
                return;
            }
            new Thread() {
                @Override
                public void run() {
                    try {
                        deliverAction(intent);
                    } catch (Exception e) {
                        PolicyLog.e(TAG, "deliverAction Exception " + intent.getAction() + " " + e);
                    }

                }
            }.start();
        }
    };

    /**
     * Turns an action into a Message and posts it through the engine to the listed components.
     * Actions outside the handled ones fall through and send nothing.
     */
    private void deliverAction(Intent intent) {
        BatteryStatusMonitor monitor = mEngine.getComponent(BatteryStatusMonitor.class);
        if (monitor == null) {
            PolicyLog.w(TAG, "deliverAction return for monitor null");
            return;
        }


        Message msg = Message.obtain();
        if (StringUtils.equals(Intent.ACTION_SCREEN_OFF, intent.getAction())) {
            msg.what = 1;
            // The screen state is read again, so a screen-off broadcast that arrives after the
            // screen is back on is dropped; screen-on is filtered the same way against a screen
            // that is off.
            boolean isScreenOn = SystemTool.isScreenOn(mContext);
            if (isScreenOn) {
                return;
            }

            if (!isScreenOn) {
                mEngine.sendMessage(UserProfileCmp.class, msg);
            }

        } else if (StringUtils.equals(Intent.ACTION_SCREEN_ON, intent.getAction())) {
            msg.what = 0;
            boolean isScreenOn = SystemTool.isScreenOn(mContext);
            if (!isScreenOn) {
                return;
            }

            if (isScreenOn) {
                mEngine.sendMessage(EngineExecStatsCmp.class, msg);
                mEngine.sendMessage(UserProfileCmp.class, msg);
            }
        } else if (StringUtils.equals(Intent.ACTION_POWER_CONNECTED, intent.getAction())) {
            // The monitor is updated from the context before its level is read into arg2.
            monitor.updateBattery(mContext);

            msg.what = 2;
            msg.arg2 = monitor.getLevel();

            mEngine.sendMessage(BatteryStatsCmp.class, msg);

        } else if (StringUtils.equals(Intent.ACTION_POWER_DISCONNECTED, intent.getAction())) {
            monitor.updateBattery(mContext);

            msg.what = 3;
            msg.arg2 = monitor.getLevel();

            mEngine.sendMessage(BatteryStatsCmp.class, msg);

        } else if (StringUtils.equals(Intent.ACTION_SHUTDOWN, intent.getAction())) {
            monitor.updateBattery(mContext);

            msg.what = 4;
            msg.arg2 = monitor.getLevel();
            // Shutdown also puts isCharged in obj and sends the same message to UserProfileCmp and
            // BatteryStatsCmp.
            msg.obj = monitor.isCharged();

            mEngine.sendMessage(UserProfileCmp.class, msg);
            mEngine.sendMessage(BatteryStatsCmp.class, msg);
        } else if (StringUtils.equals(Intent.ACTION_PACKAGE_ADDED, intent.getAction())) {
            msg.what = 5;
            // The package name is the URI's scheme-specific part; for example,
            // package:com.example.app gives com.example.app.
            msg.obj = intent.getData().getSchemeSpecificPart();
            mEngine.sendMessage(PolicySyncCmp.class, msg);
        } else if (StringUtils.equals("android.bluetooth.adapter.action.ACTION_BT_CONNECTED", intent.getAction())) {
            // process is -1 when the extra is absent, and md5 is null when absent.
            int process = intent.getIntExtra("process", -1);
            String md5 = intent.getStringExtra("md5");

            msg.what = 8;
            msg.arg1 = process;
            msg.obj = md5;
            mEngine.sendMessage(BTCmp.class, msg);
        } else if (StringUtils.equals("android.bluetooth.adapter.action.ACTION_BT_DISCONNECTED", intent.getAction())) {
            int process = intent.getIntExtra("process", -1);
            String md5 = intent.getStringExtra("md5");

            msg.what = 9;
            msg.arg1 = process;
            msg.obj = md5;
            mEngine.sendMessage(BTCmp.class, msg);
        } else if (StringUtils.equals(Intent.ACTION_BOOT_COMPLETED, intent.getAction())) {
            // Boot sends code 11 with the level and charge state to BatteryStatsCmp only.
            monitor.updateBattery(mContext);

            msg.what = 11;
            msg.arg2 = monitor.getLevel();
            msg.obj = monitor.isCharged();
            mEngine.sendMessage(BatteryStatsCmp.class, msg);
        }
    }

    /**
     * Snapshots running apps and their network speed, builds all policy expressions and runs
     * execAcceleareteSmartClean for each package, logging the expression name and result code. Any
     * exception ends the run with one log line.
     */
    private void policyExecDebug() {
        try {
            StringBuffer buffer = new StringBuffer();
            ArrayMap<String, AppRunningRecord> recordMap = RunningManager.parseRunningInfo(mContext, buffer);
            NetworkSpeedCollect.getInstance().init(recordMap.values());
            NetworkSpeedCollect.getInstance().makeNetspeedSnapshotForApps();

            PolicyExecution exec = new PolicyExecution(mContext);
            exec.buildAllExpression(mContext);
            exec.prepare(false, false);

            PolicyLog.d(TAG, "policyExec prepare " + recordMap.size());

            Set<String> keys = recordMap.keySet();
            for (String k : keys) {
                AppRunningRecord record = recordMap.get(k);
                PolicyLog.d(TAG, "policyExec exec: " + k);
                int code = exec.execAcceleareteSmartClean(k, record);
                PolicyLog.d(TAG, "policyExec exec " + exec.getCurrentExpName() + ", " + code);
            }

            PolicyLog.d(TAG, "policyExec test completed...");

        } catch (Exception e) {
            PolicyLog.e(TAG, "policyExecDebug " + e);
        }


    }
}
