/*
 * An IntentService that acts on the package list from Utils.getRecentCleanList each time it
 * handles an intent, skipping packages absent from the autorun store data. It first stops every
 * listed process whose uid matches a listed package. Then, for packages that are neither
 * whitelisted nor showing a launcher widget, it force-stops normal apps with autorun disabled and
 * disables their stored components, and it disables the recorded relative-start components. The
 * uids of packages that pass the whitelist and widget checks are broadcast as UPDATE_BASE_PROCESS
 * to the current user.
 */
package com.lenovo.performance.autorun.logic;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;

import com.lenovo.performance.autorun.AutoRunComponentManager;
import com.lenovo.performance.autorun.AutoRunItem;
import com.lenovo.performance.autorun.AutoRunStoreData;
import com.lenovo.performance.autorun.beans.AppRelativeStartRecord;
import com.lenovo.performance.autorun.beans.AutoRunDbItem;
import com.lenovo.performance.autorun.utils.AutoRunCheck;
import com.lenovo.performance.autorun.utils.AutoRunLog;
import com.lenovo.performance.autorun.utils.Utils;
import com.lenovo.performance.external_interface.AccelerateInterface;
import com.zenderen.utils.services.CommonUtils;
import com.zenderen.utils.storage.PathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AutoRunScanKill extends IntentService {
    private static final String TAG = "AutoRunScanKill";
    /**
     * With a value of 1 the inner loop runs once per package, so its break statements act as
     * skipping that package.
     */
    private final int SCAN_COUNT = 1;
    private final int SCAN_SLEEP_TIME = 200;

    public AutoRunScanKill() {
        super(AutoRunScanKill.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            AutoRunLog.e(TAG, "onHandleIntent: failed to get ACTIVITY_SERVICE!");
            return;
        }

        AutoRunComponentManager mCompManager = AutoRunComponentManager.getInstance(this);
        AutoRunStoreData mStoreData = AutoRunStoreData.getInstance(this);
        HashMap<String, AutoRunDbItem> mAutoRunItems = mStoreData.getAutoRunManagerData();
        // Maps a uid to a comma-separated pid string such as "123,456", which is split below to
        // stop each process.
        HashMap<Integer, String> sb = Utils.getPs(am);
        List<String> cleanList = Utils.getRecentCleanList(this);

        //  根据uid kill进程
        for (String pkg : cleanList) {
            AutoRunDbItem mItem = mAutoRunItems.get(pkg);
            if (null == mItem)
                continue;
            // Stopping by uid happens before the whitelist and widget checks, so exempt packages
            // still have their running processes stopped here.
            String pids = sb.get(mItem.getUid());
            if (null != pids) {
                AutoRunLog.i(TAG, "onHandleIntent: stop pids [" + PathUtils.filter(pids) + "] belong to package " + PathUtils.filter(pkg)
                        + " which had been kill by Accelerate.");
                String[] pidarray = pids.split(",");
                for (int i = 0; i < pidarray.length; i++) {
                    AccelerateInterface.StopAppForPid(pidarray[i]);
                }
            }
        }

        // Uids are stored as strings in a CharSequence list because putCharSequenceArrayListExtra
        // needs that type.
        ArrayList<CharSequence> uids = new ArrayList<>();
        for (String pkg : cleanList) {
            for (int i = 0; i < SCAN_COUNT; i++) {
                AutoRunDbItem mItem = mAutoRunItems.get(pkg);
                if (null == mItem)
                    break;

                if (AutoRunCheck.isUseWhiteListApp(mItem.getAttrs())) {
                    AutoRunLog.d(TAG, "onHandleIntent: " + pkg + "is Use WhiteList App, not disabled.");
                    break;
                }
                if (CommonUtils.isWidgetInLauncher(this, pkg)) {
                    AutoRunLog.d(TAG, "onHandleIntent: " + pkg + "has Widget In Launcher, not disabled.");
                    break;
                }

                // The uid is added before the autorun-state checks, so a package whose autorun is
                // still enabled is also included in the broadcast.
                uids.add(String.valueOf(mItem.getUid()));
                // 获取并禁用该应用所有组件
                if (AutoRunCheck.isNormalApp(mItem.getAttrs()) && AutoRunCheck.isDisableAutoRun(mItem.getState())) {
                    AutoRunLog.i(TAG, "onHandleIntent: forceStopPackage " + pkg + " in case it auto run again, which had been kill by Accelerate.");
                    am.forceStopPackage(pkg);
                    ArrayList<AutoRunItem.ComponentItem> components = mStoreData.getDisableComponent(pkg);
                    if (null != components) {
                        for (AutoRunItem.ComponentItem mComponentItem : components) {
                            AutoRunLog.i(TAG, "onHandleIntent: try to disable normal pkg=" + pkg + ", comp=" + mComponentItem.getComponentName().getClassName() + " which had been kill by Accelerate.");
                            mCompManager.EnableAndDisableComponent(pkg,
                                    mComponentItem.getComponentName().getClassName(), mComponentItem.getActions(),
                                    false, UserHandle.myUserId(), 11);
                        }
                    }

                }
                // For relative-start packages with relative start disabled, only records whose
                // mState is 1 have their component disabled.
                if (AutoRunCheck.isRelativeApp(mItem.getAttrs())
                        && AutoRunCheck.isDisableAutoRun(mItem.getRelativeStartState())) {
                    ArrayList<AppRelativeStartRecord> appRelativeStartList = mStoreData.getAppRelativeStartList(pkg);
                    if (appRelativeStartList != null) {
                        for (AppRelativeStartRecord record : appRelativeStartList) {
                            if (record.mState == 1) {
                                AutoRunLog.i(TAG, "onHandleIntent: try to disable relative pkg=" + pkg + ", comp=" + record.mComponent + " which had been kill by Accelerate.");
                                mCompManager.EnableAndDisableComponent(pkg,
                                        record.mComponent, record.mAction,
                                        false, UserHandle.myUserId(), 31);
                            }
                        }
                    }
                }

            }
        }

        // The broadcast is sent even when no uid was collected, carrying an empty list.
        Intent intent1 = new Intent();
        intent1.setAction("com.lenovo.safecenter.action.UPDATE_BASE_PROCESS");
        intent1.putCharSequenceArrayListExtra("list", uids);
        AutoRunLog.d(TAG, "onHandleIntent: Send msg UPDATE_BASE_PROCESS");
        sendBroadcastAsUser(intent1, UserHandle.CURRENT);
    }

}
