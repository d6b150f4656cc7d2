/*
 * Reacts to an app-removal broadcast by deleting or recording the files the removed package left
 * behind. onReceive hands the intent extras to sendRemoveMessage, which lazily starts one
 * background HandlerThread and posts work to it, so all queries, deletion and op-record writes run
 * off the receiver's thread. While a one-key uninstall is in progress, the same extras are
 * re-posted every 6 seconds instead of being handled, and a CORRECT_FLAG message resets the
 * uninstalling preference 50 seconds after it is first scheduled. Each broadcast pushes a
 * QUIT_HANDLER message 60 seconds out; when it fires, the looper quits and the next broadcast
 * rebuilds the thread.
 */
package com.lenovo.safecenter.cleanmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.lenovo.safecenter.cleanmanager.application.packages.InstalledPackageManager;
import com.lenovo.safecenter.cleanmanager.database.AppJunkDBItem;
import com.lenovo.safecenter.cleanmanager.services.DeleteRemanentThread;
import com.lenovo.safecenter.cleanmanager.services.UninstallManager;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.lenovo.safecenter.cleanmanager.utils.Utils;
import com.zenderen.utils.OpRecorder.OpRecordUtil;
import com.zenderen.utils.log.LogUtil;
import com.syteza.safecenter.lesafedatasdk.CleanRecordBaseItem;
import com.syteza.safecenter.lesafedatasdk.DataInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppRemovedReceiver extends BroadcastReceiver {

    private static final String TAG = "cleanmgr_uninstall";
    /**
     * Package of the removal being handled; written and read only inside REMOVE_APP on the handler
     * thread.
     */
    private String packagename = "";
    /**
     * Set by onReceive and used by the handler thread, so it must be assigned before
     * sendRemoveMessage posts anything.
     */
    private Context mContext;

    /**
     * Total remnant size found in the current REMOVE_APP pass; it feeds the op-record text and the
     * accumulated cleaned size.
     */
    long size = 0;
    private DataInterface mDI=new DataInterface();
    /**
     * Installed package names, refreshed at the start of each REMOVE_APP; exitAnotherPkg reads it
     * and, while it is still null, treats every other owner of a path as installed.
     */
    private ArrayList<String> mInstalledPackages = null;

    /**
     * Background thread and its handler; QUIT_HANDLER sets both to null and initHanderThread
     * recreates them.
     */
    private HandlerThread handlerThread = null;
    private Handler handler = null;

    /**
     * Message codes: REMOVE_APP does the remnant work, QUIT_HANDLER stops the thread,
     * RE_SEND_MESSAGE retries a deferred removal and CORRECT_FLAG resets the one-key uninstalling
     * preference.
     */
    private final int REMOVE_APP = 0;
    private final int QUIT_HANDLER = 1;
    private final int RE_SEND_MESSAGE = 2;
    private final int CORRECT_FLAG=3;

    /**
     * Creates the thread if needed and starts it if it is not running, and only then builds the
     * handler, because getLooper needs a started thread. Repeated calls reuse the existing thread
     * and handler.
     */
    private void initHanderThread() {

        if (handlerThread == null) {

            handlerThread = new HandlerThread("cmgr_AppRemoved");

        }

        if (!handlerThread.isAlive()) {
            handlerThread.start();
        }


        if (handler == null) {

            handler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case REMOVE_APP:
                            LogUtil.d(TAG, "REMOVE_APP");
                            // The installed list is rebuilt before the shared-path check so
                            // exitAnotherPkg sees the packages present at this moment.
                            InstalledPackageManager installedPackageManager = new InstalledPackageManager(mContext);
                            mInstalledPackages = (ArrayList<String>) installedPackageManager.getInstalledPackagesName(0);
                            Collections.sort(mInstalledPackages);
                            Bundle extras = msg.getData();
                            for(String key:extras.keySet()){
                                LogUtil.d(TAG, "key=" + key);
                                LogUtil.d(TAG, "value=" + extras.get(key));
                            }

                            int userId = extras.getInt("android.intent.extra.user_handle");
                            packagename = extras.getString("pkgname");
                            // When the extras mark the package as replaced, the message ends below
                            // with nothing deleted or recorded.
                            Boolean isreplace = extras.getBoolean("isreplaced", false);
                            String appname = extras.getString("appname");
                            // A name whose byte length exceeds its char count (multi-byte text in
                            // the default charset) is cut to 5 chars, and an all-single-byte name
                            // to 10; e.g. the 14-char "Calculator Pro" becomes "Calculator...".
                            if(appname.getBytes().length > appname.length() && appname.length() > 5){
                                appname = appname.substring(0, 5) + "...";
                            }else if(appname.getBytes().length == appname.length() && appname.length() > 10) {
                                appname = appname.substring(0, 10) + "...";
                            }

                            if (isreplace) {
                                return;
                            }
                            // Work happens only on API 11 and up with a non-empty package name;
                            // otherwise the message does nothing further.
                            if (Build.VERSION.SDK_INT >= 11 && packagename.length() != 0) {
                                LogUtil.i(TAG, "uninstall " + packagename);
                                List<AppJunkDBItem> remanentList = UninstallManager.queryRemanentPath(mContext, packagename, userId);
                                LogUtil.i(TAG, "remanentList ＝" + (remanentList == null ? 0 : remanentList.size()));
                                if (remanentList != null && remanentList.size() > 0) {
                                    size = UninstallManager.getSumSize(packagename, remanentList);

                                    List<CleanRecordBaseItem> spaceRecordsList = new DataInterface().getSpaceCleanRecByPkgName(mContext, packagename, 1);
                                    for(CleanRecordBaseItem mdi : spaceRecordsList) {
                                        LogUtil.d(TAG, "UninstallReceiver　AppJunkDBItem info=" + mdi.getDescription() + ";packageName=" + mdi.getPackageName()
                                                + ";lable=" + mdi.getLabel() + ";path=" + mdi.getPath() + "; deep = " + mdi.getDeepness());
                                        // Keep the remnants if another installed package still uses this path
                                        if (exitAnotherPkg(packagename, mdi.getPath())) {
                                            return;
                                        }
                                    }

                                    LogUtil.d(TAG, "UninstallReceiver  RemanentSize === " + FormatsizeToolUtils.newFormat(size));

                                    // The first remnant's label names the app in the record text
                                    // and is shortened by the same 5/10 rule as appname.
                                    String labelname = remanentList.get(0).getLable();
                                    if (labelname.getBytes().length > labelname.length() && labelname.length() > 5){
                                        labelname = labelname.substring(0,5)+"...";
                                    }else if (labelname.getBytes().length == labelname.length()  && labelname.length() > 10){
                                        labelname = labelname.substring(0,10)+"...";
                                    }
                                    // deep starts at 1 and drops to 0 if any remnant has depth 0;
                                    // e.g. depths {1,0,2} give 0 and take the deletion branch,
                                    // while {1,2} keep 1 and take the cancel branch.
                                    int deep = 1;
                                    for (int i = 0; i < remanentList.size(); i++) {
                                        if (remanentList.get(i).getDeep() == 0) {
                                            LogUtil.d(TAG, remanentList.get(i).getPath() + " getDeep == 0");
                                            LogUtil.de(mContext,"cleanmgr_error_dbinfo"," REMANENT || will clear remanent of packagename" + packagename + "||path = "
                                                    + remanentList.get(i).getPath());
                                            deep = 0;
                                        }
                                    }
                                    // The package goes into the deep DB on both branches below.
                                    UninstallManager.add2DeepDB(mContext, packagename);
                                    if (deep != 0) {
                                        // No depth-0 remnant: nothing is deleted here;
                                        // handleCancelClick runs and a no-remnant record is saved.
                                        UninstallManager.handleCancelClick(mContext, packagename);
                                        if(!TextUtils.isEmpty(labelname)){
                                            OpRecordUtil.saveOpRecord(mContext, 2, mContext.getString(Utils.getStringId(mContext, "cleanmgr_fm_uninstalling_no_remanent"), labelname));
                                        }
                                    } else {
                                        LogUtil.de(mContext,"cleanmgr_error_dbinfo"," REMANENT || will clear remanent of packagename" + packagename);

                                        // Deletion runs on its own thread. The 300 ms sleep pauses
                                        // this handler thread before the record is written, but it
                                        // does not join the deletion thread.
                                        new DeleteRemanentThread(packagename).start();
                                        try {
                                            Thread.sleep(300);
                                        } catch (InterruptedException e) {
                                            LogUtil.e(TAG, e.getMessage(), e);
                                        }
                                        LogUtil.d(TAG,"saveOpRecord");
                                        // A positive size records the formatted amount cleaned; a
                                        // size of 0 falls back to the no-remnant text.
                                        if(size > 0) {
                                            if(!TextUtils.isEmpty(labelname)){
                                                OpRecordUtil.saveOpRecord(mContext, 2, mContext.getString(Utils.getStringId(mContext, "cleanmgr_fm_uninstalling_clean_remanent"), labelname, FormatsizeToolUtils.newFormat(size)));
                                            }
                                        }else{
                                            if(!TextUtils.isEmpty(labelname)){
                                                OpRecordUtil.saveOpRecord(mContext, 2, mContext.getString(Utils.getStringId(mContext, "cleanmgr_fm_uninstalling_no_remanent"), labelname));
                                            }
                                        }

                                        // The accumulated cleaned total grows by size even when
                                        // size is 0.
                                        Utils.updateAccumulateCleanedSize(mContext, size);
                                    }
                                } else {
                                    // With no remnants, the app's own package gets no record, and
                                    // any other package gets a no-remnant record under its
                                    // shortened appname; the ignore list is cleared in both cases.
                                    if(packagename.equals(mContext.getApplicationInfo().packageName)){
                                    }else if(!TextUtils.isEmpty(appname)){
                                        OpRecordUtil.saveOpRecord(mContext, 2, mContext.getString(Utils.getStringId(mContext, "cleanmgr_fm_uninstalling_no_remanent"), appname));
                                    }
                                    UninstallManager.clearIgnoreList(packagename);
                                }

                            }


                            break;
                        case QUIT_HANDLER:
                            LogUtil.d(TAG, "QUIT_HANDLER");
                            // Quitting the looper ends processing of any messages still queued,
                            // and clearing both fields makes the next sendRemoveMessage start a
                            // fresh thread.
                            handler.getLooper().quit();
                            handler = null;
                            handlerThread = null;

                            break;
                        case RE_SEND_MESSAGE:
                            LogUtil.d(TAG, "RE_SEND_MESSAGE");
                            // The deferred extras go back through sendRemoveMessage, which checks
                            // the one-key state again and either defers once more or posts
                            // REMOVE_APP.
                            Bundle bundle = msg.getData();
                            sendRemoveMessage(mContext, bundle);
                            break;

                        case CORRECT_FLAG:
                            // Resets the cleanmgr_fm_key_uninstalling preference to false.
                            LenovoSharePrefsUtils.putBoolean(mContext, "cleanmgr_fm_key_uninstalling", false);
                            break;
                    }
                }
            };
        }

    }


    /**
     * Returns true when a space-clean record for path belongs to a package other than pkg and that
     * package is in mInstalledPackages, or to any other package while that list is null. A null or
     * empty record list gives false, and null items are skipped. Example: a path recorded for A
     * and B, while A is uninstalled, gives true if B is installed and false if B is gone.
     */
    private boolean exitAnotherPkg(String pkg, String path) {
        ArrayList<CleanRecordBaseItem> spaceRecordsList = mDI.getSpaceCleanRecByPath(mContext, path, 1);
        if(spaceRecordsList == null || spaceRecordsList.size() == 0){
            return false;
        }
        String pkgTmp = null;
        for(CleanRecordBaseItem mdi : spaceRecordsList){
            if(mdi != null ){
                pkgTmp = mdi.getPackageName();
                if (!pkgTmp.equals(pkg)) {
                    if (mInstalledPackages == null
                            || mInstalledPackages.contains(pkgTmp)) {
                        LogUtil.d(TAG, "path = " + path + "  pkgName = " + pkg +
                        "   exist still used pkg = " + pkgTmp);
                        return true;
                    } 
                }
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i(TAG, "onReceive ＝" + intent.getAction());
        mContext = context;

        sendRemoveMessage(context, intent.getExtras());

    }

    /**
     * Both branches remove any pending QUIT_HANDLER and post it again 60 seconds out, so the
     * thread stays alive 60 seconds past the latest call.
     */
    private void sendRemoveMessage(Context context, Bundle bundle) {
        initHanderThread();
        // During a one-key uninstall the removal is deferred: one CORRECT_FLAG is scheduled at 50
        // seconds if none is pending, and the same extras come back as RE_SEND_MESSAGE after 6
        // seconds.
        if (UninstallManager.isOneKeyUninstalling(context)) {
            if (!handler.hasMessages(CORRECT_FLAG)) {
                LogUtil.i(TAG, "send msg correct");
                handler.sendEmptyMessageDelayed(CORRECT_FLAG, 50000);
            }
            handler.removeMessages(QUIT_HANDLER);
            Message msg = new Message();
            msg.what = RE_SEND_MESSAGE;
            msg.setData(bundle);
            handler.sendMessageDelayed(msg, 6000);
            handler.sendMessageDelayed(handler.obtainMessage(QUIT_HANDLER), 60000);
        } else {
            // Outside a one-key uninstall, any pending CORRECT_FLAG is cancelled and the removal
            // is queued to run at once.
            if (handler.hasMessages(CORRECT_FLAG)) {
                LogUtil.i(TAG, "remove msg correct");
                handler.removeMessages(CORRECT_FLAG);
            }
            handler.removeMessages(QUIT_HANDLER);
            Message msg = new Message();
            msg.what = REMOVE_APP;
            msg.setData(bundle);
            handler.sendMessage(msg);
            handler.sendMessageDelayed(handler.obtainMessage(QUIT_HANDLER), 60000);
        }
    }

}
