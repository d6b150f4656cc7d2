/*
 * Handles the two periodic jobs that PolicyDaemonService schedules, telling them apart by job id.
 * Each run reads battery state into a new BatteryStatusMonitor and forwards it through
 * ComponentProxy to the engine registered under PolicyDaemonService. Nothing is delivered while
 * that engine is not registered.
 */
package com.lenovo.policycenter.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Message;

import com.lenovo.policycenter.profile.UserProfileCmp;
import com.lenovo.policycenter.profile.battery.BatteryStatusMonitor;
import com.lenovo.policycenter.service.component.AvatarManagerCmp;
import com.lenovo.policycenter.service.component.BatteryStatsCmp;

public class SyncJobService extends JobService {
    /**
     * initJob and createBatteryStatJob find their pending jobs by these ids.
     */
    public static final int SYNC_JOB = 1110;
    public static final int BATTERY_STAT_JOB = 1111;

    public SyncJobService() {
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        if (params.getJobId() == SYNC_JOB) {
            BatteryStatusMonitor monitor = new BatteryStatusMonitor();
            monitor.updateBattery(this);
            Message msg = Message.obtain();
            msg.what = 2;
            msg.arg2 = monitor.getLevel();
            // The same msg, code 2 with the level, goes to two components; a separate code-10
            // message that also carries the charge state goes to BatteryStatsCmp.
            ComponentProxy.sendMessage(PolicyDaemonService.class, AvatarManagerCmp.class, msg);
            ComponentProxy.sendMessage(PolicyDaemonService.class, UserProfileCmp.class, msg);

            Message msg2 = Message.obtain();
            msg2.what = 10;
            msg2.arg2 = monitor.getLevel();
            msg2.obj = monitor.isCharged();
            ComponentProxy.sendMessage(PolicyDaemonService.class, BatteryStatsCmp.class, msg2);
        } else if (params.getJobId() == BATTERY_STAT_JOB) {
            BatteryStatusMonitor monitor = new BatteryStatusMonitor();
            monitor.updateBattery(this);
            Message msg = Message.obtain();
            msg.what = 10;
            msg.arg2 = monitor.getLevel();
            msg.obj = monitor.isCharged();
            ComponentProxy.sendMessage(PolicyDaemonService.class, BatteryStatsCmp.class, msg);
        }

        // false tells JobScheduler the run is finished on return; the message handling queued on
        // the engine thread is not tracked by the job.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false asks JobScheduler not to retry an interrupted run.
        return false;
    }
}
