/*
 * Listens across all users for package installs, removals and restarts and keeps the auto-run data
 * in step. Install and removal work moves to a new thread, which updates the white list, the
 * AutoRunManager rows and disabled components, and tells AutoRunService to recompute undisabled
 * components. Restarts go straight to the running service. processAdd holds the install rules:
 * hidden white-list packages are skipped, owner-user installs insert or refresh the package row,
 * and owner-user updates queue a component message and delete the row three seconds later.
 * Installs for other users reapply stored disabled components when the owner's row does not allow
 * auto-run.
 */
package com.lenovo.performance.autorun.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.UserHandle;
import android.text.TextUtils;

import com.lenovo.performance.autorun.AutoRunComponentManager;
import com.lenovo.performance.autorun.AutoRunDataLayerManager;
import com.lenovo.performance.autorun.AutoRunItem;
import com.lenovo.performance.autorun.AutoRunStoreData;
import com.lenovo.performance.autorun.beans.AutoRunDbItem;
import com.lenovo.performance.autorun.beans.PackageName;
import com.lenovo.performance.autorun.utils.AutoRunLog;
import com.lenovo.performance.autorun.utils.AutoRunWhiteList;
import com.lenovo.performance.whitelist.WhiteListManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AutoRunPkgReceiver extends BroadcastReceiver {

    private static final String TAG = "AutoRunPkgReceiver";

    /**
     * Shared instance used by register and unRegister; register creates it on the first call, and
     * unRegister does nothing before then.
     */
    public static AutoRunPkgReceiver mInstance = null;

    public AutoRunPkgReceiver() {

    }

    public static void register(Context context) {
        if (mInstance == null)
            mInstance = new AutoRunPkgReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
        filter.addDataScheme("package");
        // Registered for UserHandle.ALL, so broadcasts for every user arrive here and the uid
        // extra decides which user an event belongs to.
        filter.setPriority(1000);
        context.registerReceiverAsUser(mInstance, UserHandle.ALL, filter, null, null);
    }

    public static void unRegister(Context context){
        if(mInstance != null){
            context.unregisterReceiver(mInstance);
        }
    }
    
    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // The data string has the form package:name, so dropping the first 8 characters leaves
            // the name; package:com.example.app gives com.example.app.
            final String pkgName = intent.getDataString().substring(8);
            final boolean replacing = intent.getExtras().getBoolean(Intent.EXTRA_REPLACING);
            // A missing uid extra yields -1, which then goes through UserHandle.getUserId like any
            // other uid.
            int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
            AutoRunLog.i(TAG, "onReceive: PACKAGE_ADDED: pkgName = " + pkgName
                    + ", replacing = " + replacing + ", uid = " + uid);
            // The white-list insert and CTS check run before processAdd for the same package on
            // this worker thread, off the receiving thread.
            new Thread("Acclerate") {
                public void run() {
                    WhiteListManager mWhiteListManager = new WhiteListManager(context);
                    mWhiteListManager.considerInsertWhiteListDatabase(pkgName);
                    AutoRunWhiteList.checkCTSPkg(pkgName);
                    processAdd(context, pkgName, replacing, UserHandle.getUserId(uid));
                    // This message goes out only for installs under the owner user.
                    if (UserHandle.getUserId(uid) == UserHandle.USER_OWNER) {
                        AutoRunService.SendMessage(AutoRunService.MSG_UPDATE_UNDISABLED_COMPONENTS, 0, 0,
                                null, true);
                    }
                }
            }.start();

        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            final String pkgName = intent.getDataString().substring(8);
            final boolean replacing = intent.getExtras().getBoolean(Intent.EXTRA_REPLACING);
            int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);

            AutoRunLog.i(TAG, "onReceive: PACKAGE_REMOVED: pkgName = " + pkgName
                    + ", replacing = " + replacing + ", uid = " + uid);

            // A removal that is part of an update is ignored here; the PACKAGE_ADDED broadcast
            // that follows, with replacing set, is handled in processAdd instead. Only owner-user
            // removals touch the database.
            if (!replacing && pkgName != null) {
                if (UserHandle.getUserId(uid) == UserHandle.USER_OWNER) {
                    new Thread("Acclerate") {
                        public void run() {
                            AutoRunDataLayerManager.getInstance(context).deleteEntryFromDb(pkgName,false);
                            WhiteListManager mWhiteListManager = new WhiteListManager(context);
                            mWhiteListManager.removePackageRecord(pkgName);
                            AutoRunService
                                    .SendMessage(AutoRunService.MSG_UPDATE_UNDISABLED_COMPONENTS, 0,
                                            0, null, true);
                        }
                    }.start();
                }
            }
        } else if (Intent.ACTION_PACKAGE_RESTARTED.equals(action)) {
            int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
            String dataStr = intent.getDataString();
            String pkg = null;
            if (!TextUtils.isEmpty(dataStr)) {
                // Takes everything after package: and then cuts at the first space;
                // package:com.example.app extra gives com.example.app. If the data string is
                // empty, pkg stays null and is still passed on with the uid.
                pkg = dataStr.substring(dataStr.indexOf("package:") + 8);
                AutoRunLog.i(TAG, "onReceive: PACKAGE_RESTARTED: dataStr = " + dataStr
                        + ", uid = " + uid);
                if (!TextUtils.isEmpty(pkg) && pkg.contains(" ")) {
                    pkg = pkg.substring(0, pkg.indexOf(" "));
                }
            }
            // The service is told only while an instance exists; otherwise the restart is dropped.
            if(AutoRunService.getInstance() != null){
                AutoRunService.getInstance().onAppStopped(uid, pkg);
            }
        }

    }

    /**
     * Runs on the worker thread started in onReceive; userId is derived from the broadcast uid,
     * not from the current process.
     */
    private void processAdd(final Context context, final String pkgName,
            final boolean replacing, int userId) {
        final AutoRunDataLayerManager dataLayerManager = AutoRunDataLayerManager
                .getInstance(context);
        AutoRunStoreData storeDataInstance = AutoRunStoreData.getInstance(context);
        AutoRunComponentManager compManager = AutoRunComponentManager.getInstance(context);
        // getType classifies the package against the white list; apart from the hide type that
        // returns here, only type 0 has stored disabled components applied on an owner-user
        // install.
        int whiteType = AutoRunWhiteList.getType(pkgName);
        if (AutoRunWhiteList.TYPE_AUTORUN_HIDE_PKG == whiteType) {
            return;
        }
        if (userId == UserHandle.USER_OWNER) {
            if (!replacing) {
                // A null item leaves nothing stored for a fresh install.
                AutoRunItem item = dataLayerManager.getAutoRunItem(pkgName);
                if (item != null) {
                    AutoRunLog.i(TAG, "InstallApp " + pkgName + " in "
                            + AutoRunWhiteList.getTypeString(whiteType)
                            + " with autorun component. Allow autorun ?="
                            + item.isEnabled());
                    // An existing row for the package is updated in place; otherwise a new row is
                    // inserted.
                    AutoRunDbItem values = storeDataInstance.getAutoRunManagerData(pkgName);
                    if(values != null){
                        dataLayerManager.updateEntryIntoDb(item);
                    }else{
                        dataLayerManager.insertEntryIntoDb(item);
                    }
                    if (0 == whiteType) {
                        ArrayList<AutoRunItem.ComponentItem> comps = storeDataInstance.getDisableComponent(pkgName);
                        if (comps != null) {
                            for (AutoRunItem.ComponentItem compItem : comps) {
                                // Each stored component is passed with false and reason code 12
                                // for the calling process's own user, not the installing userId.
                                compManager.EnableAndDisableComponent(pkgName,
                                        compItem.getComponentName().getClassName(),
                                        compItem.getActions(), false,
                                        UserHandle.myUserId(),
                                        12);
                            }
                        }
                    }
                }
            } else {
                // On replacement, this message is queued first. The row is deleted 3 seconds later on
                // a separate Timer thread, with the flag set to true.
                AutoRunService.SendMessage(AutoRunService.MSG_ENABLE_COMPONENT, 8,
                        101, new PackageName(userId,
                                pkgName), false);
                // Each update makes its own Timer, which its task cancels after the single
                // deletion.
                final Timer timer = new Timer();
                TimerTask tt = new TimerTask() {
                    @Override
                    public void run() {
                        dataLayerManager.deleteEntryFromDb(pkgName,true);
                        timer.cancel();
                    }
                };
                timer.schedule(tt, 3000);
                AutoRunLog.i(TAG, "Update App " + pkgName);
            }
        } else {
            // For a non-owner user the stored row decides. Nothing happens if there is no row, if
            // its state is 1, or if attrs has the 0x20000000 bit that
            // NormalAutoRun.fixAutoRunState uses to set state 1. For example, a row with state 0
            // and attrs 0 gets its disabled components applied.
            AutoRunDbItem item = storeDataInstance.getAutoRunManagerData(pkgName);
            if(item != null){
                if(item.getState() != 1){
                    int attrs = item.getAttrs();
                    if((attrs & 0x20000000) != 0x20000000){
                        ArrayList<AutoRunItem.ComponentItem> comps = storeDataInstance.getDisableComponent(pkgName);
                        if (comps != null) {
                            // Components are changed for the installing userId,
                            // under reason code 13.
                            for (AutoRunItem.ComponentItem compItem : comps) {
                                compManager.EnableAndDisableComponent(pkgName,
                                        compItem.getComponentName().getClassName(),
                                        compItem.getActions(), false,
                                        userId,
                                        13);
                            }
                        }
                    }
                }
                
            }
        }
    }

}
