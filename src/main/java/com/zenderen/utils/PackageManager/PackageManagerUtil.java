/*
 * Uninstalls and installs Android packages and reports progress to a caller-supplied Handler. Each
 * uninstall entry point first binds the package installer's delete service. When the service
 * connects, the connection object stores the binder in the shared mService field and calls the
 * same entry point again, which now takes the binder path. If binding fails, deletion runs through
 * LedroidPackageManager instead. On Android Q and later, installation copies the APK into a
 * PackageInstaller session on a background thread, then commits it with a broadcast PendingIntent;
 * the receiver registered in the constructor matches that broadcast to an observer by id.
 */
package com.zenderen.utils.PackageManager;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.packageinstaller.servs.PackageDelete;
import com.zenderen.utils.iconload.IconAndLableCache;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared instance state is the application context, the current service connection and the
 * delete-service binder; the worker threads below read and write the last two.
 */
public class PackageManagerUtil {
    private static final String LOG_TAG = "PackageManagerUtil";
    /**
     * Handler message codes. A list uninstall sends UNINSTALL_START once. For each package it
     * sends UNINSTALL_REFRESH (arg1 is the 1-based position, obj is the label), then either
     * UNINSTALL_SUCCESS or UNINSTALL_FAIL. It ends with UNINSTALL_END.
     */
    private static final int UNINSTALL_SUCCESS = 100;
    private static final int UNINSTALL_FAIL = 101;
    private static final int UNINSTALL_REFRESH = 102;
    private static final int UNINSTALL_START = 103;
    private static final int UNINSTALL_END = 104;
    /**
     * Bundle keys for the UNINSTALL_END message, which carries the package names that succeeded
     * and failed as two string array lists.
     */
    private static final String KEY_UNINSTALL_SUCCESS_LIST = "key_uninstall_succeess_list";
    private static final String KEY_UNINSTALL_FAIL_LIST = "key_uninstall_fail_list";
    private static final int INSTALL_END = 204;
    /**
     * Authority passed to FileProvider.getUriForFile; it has to match a provider declared in the
     * manifest, or getUriForFile throws.
     */
    public static final String FILE_PROVIDER_AU = "com.syteza.safecenter.fileprovider";
    /**
     * The same action is registered in the constructor and set on the commit PendingIntent in
     * installApp, which is how install results come back to this process.
     */
    private static final String BROADCAST_ACTION =
            "com.android.packageinstaller.ACTION_INSTALL_COMMIT";
    /**
     * Volatile so the double-checked locking in getInstance never sees a partly built instance.
     */
    private static volatile PackageManagerUtil mInstance;
    private Context mContext;

    /**
     * Set just before each bind and replaced on every new bind; the binder list paths unbind it
     * and set it to null when their batch ends.
     */
    private PkgDelServiceConnection mPkgDelSc;//卸载服务链接
    /**
     * Non-null only between onServiceConnected and a disconnect or batch end; while it is set,
     * entry points skip binding and call the service directly.
     */
    private IBinder mService;//卸载服务

    /**
     * Double-checked lazy creation; the application context is stored so the singleton never holds
     * an Activity alive.
     */
    public static PackageManagerUtil getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PackageManagerUtil.class) {
                if (mInstance == null) {
                    mInstance = new PackageManagerUtil(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * Every instance registers its own receiver on the application context, so obtaining the
     * object through getInstance keeps this to one registration per process.
     */
    public PackageManagerUtil(Context context) {
        this.mContext = context.getApplicationContext();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION);
        mContext.registerReceiver(new InstallEventReceiver(), filter);

    }

    /**
     * 卸载多个apk，优先通过packageinstaller的卸载服务，绑定失败时直接卸载
     */
    public void unInstallApps(List<AppNames> listApppkgname, Handler mHandler) {
        // With no binder yet, this call only starts an asynchronous bind and returns.
        // onServiceConnected stores the binder and calls this method again with the same list and
        // handler, and that second call reaches the else branch.
        if (mService == null) {
            mPkgDelSc = new PkgDelServiceConnection(listApppkgname, mHandler);
            ComponentName cn = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.servs.PackageDeleteService");
            Intent intent = new Intent();
            intent.setComponent(cn);
            // bindService returns false when the service cannot be found or bound. In that case
            // the batch falls back at once to the local package manager path, and the connection
            // object is never used.
            Boolean mBind = mContext.bindService(intent, mPkgDelSc, Context.BIND_AUTO_CREATE);
            Log.i(LOG_TAG, "@@@mBind="+mBind);
            if (!mBind) {
                uninstallApps(mContext, listApppkgname, mHandler);
            }
        } else {
            // Wraps the raw binder in the PackageDelete proxy; the batch itself runs on a worker
            // thread started by uninstallApps.
            PackageDelete mPackageDelete = PackageDelete.Stub.asInterface(mService);
            uninstallApps(mPackageDelete, listApppkgname, mHandler);
        }
    }

    /**
     * 卸载多个apk，优先通过packageinstaller的卸载服务，绑定失败时直接卸载
     */
    public void unInstallApp(List<String> pkgNames, Handler mHandler) {
        // Same bind-then-replay flow as unInstallApps, but for plain package names. The trailing 0
        // only selects the connection constructor that fills mlistPkgName.
        if (mService == null) {
            mPkgDelSc = new PkgDelServiceConnection(pkgNames, mHandler,0);
            ComponentName cn = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.servs.PackageDeleteService");
            Intent intent = new Intent();
            intent.setComponent(cn);
            Boolean mBind = mContext.bindService(intent, mPkgDelSc, Context.BIND_AUTO_CREATE);
            if (!mBind) {
                uninstallApp(mContext, pkgNames, mHandler);
            }
        } else {
            PackageDelete mPackageDelete = PackageDelete.Stub.asInterface(mService);
            uninstallApp(mPackageDelete, pkgNames, mHandler);
        }
    }

    /**卸载单个app，packageinstaller*/
    public void unInstallApp(String pkgName) {
        // The connection built here holds no handler, so neither path reports to a Handler.
        if (mService == null) {
            mPkgDelSc = new PkgDelServiceConnection(pkgName);
            ComponentName cn = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.servs.PackageDeleteService");
            Intent intent = new Intent();
            intent.setComponent(cn);
            Boolean mBind = mContext.bindService(intent, mPkgDelSc, Context.BIND_AUTO_CREATE);
            // The fallback runs uninstallApp(Context, String, Handler) on the caller's thread, and
            // that call blocks until the delete observer finishes.
            if (!mBind) {
                uninstallApp(mContext, pkgName, null);
            }
        } else {
            final PackageDelete mPackageDelete = PackageDelete.Stub.asInterface(mService);
            // The binder variant blocks while waiting for its observer, so it is moved off the
            // caller's thread.
            new Thread("UninstallSingleAppThread") {
                public void run() {
                    uninstallApp(mPackageDelete, pkgName, null);
                }
            }.start();
        }
    }

    /**
     * 卸载多个APK，并在卸载过程中发送handler
     */
    public void uninstallApps(final PackageDelete mPackageDelete, final List<AppNames> pkgNameList, final Handler mHandler) {

        // One worker thread handles the whole batch, one package at a time. For example, a list of
        // three packages yields START, then REFRESH arg1=1 followed by SUCCESS or FAIL, and the
        // same for arg1=2 and 3, then END with both lists.
        new Thread("UninstallAppsPkgInstallThread") {
            public void run() {
                List<String> listSuccess = new ArrayList<>();
                List<String> listFail = new ArrayList<>();
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(UNINSTALL_START);
                }
                try {

                    for (int i = 0; i < pkgNameList.size(); i++) {
                        // Any active device admin owned by the package is removed first, because
                        // the system refuses to uninstall a package that is an active device
                        // admin.
                        removeDeviceMang(mContext, pkgNameList.get(i).pkgName);
                        PkgDelObserver obs = new PkgDelObserver();
                        if (mHandler != null) {
                            Message msgF = new Message();
                            msgF.arg1 = i + 1;
                            msgF.obj = IconAndLableCache.getInstance(mContext).getLable(pkgNameList.get(i).pkgName);
                            msgF.what = UNINSTALL_REFRESH;
                            mHandler.sendMessage(msgF);
                            Log.i(LOG_TAG, "after removeDeviceMang msg.obj=" + msgF.obj);
                        }
                        // Passed as the obj of UNINSTALL_SUCCESS: index 0 is the package name and
                        // index 1 is the app name.
                        final String[] pkgNameArray = {pkgNameList.get(i).pkgName, pkgNameList.get(i).appName};
                        // The request is asynchronous. The observer reports the outcome later, and
                        // the loop below holds the worker until it does.
                        mPackageDelete.deletePackageAsUser(pkgNameList.get(i).pkgName, obs, 0, PackageManager.DELETE_ALL_USERS);
                        synchronized (obs) {
                            // The loop re-checks finished after every wake-up. Interrupts are
                            // logged and ignored, so the thread keeps waiting until the observer
                            // marks itself finished.
                            while (!obs.finished) {
                                try {
                                    Log.i(LOG_TAG, "obs.wait()....");
                                    obs.wait();
                                } catch (InterruptedException e) {
                                    Log.i(LOG_TAG, "obs.wait()..InterruptedException..");
                                }
                            }
                            // The success branch sends the name pair and records the package; the
                            // list is not checked again for presence.
                            if (obs.result) {
                                listSuccess.add(pkgNameList.get(i).pkgName);
                                if (mHandler != null) {
                                    Message msgF = new Message();
                                    msgF.what = UNINSTALL_SUCCESS;
                                    msgF.obj = pkgNameArray;
                                    LogUtil.i(LOG_TAG, i + ": pkgNameList.get(i).pkgName=" + pkgNameList.get(i).pkgName);
                                    mHandler.sendMessage(msgF);
                                }

                            } else {
                                LogUtil.i(LOG_TAG, i + " " + pkgNameList.get(i).pkgName);
                                // A reported failure is re-checked. If the package can no longer
                                // be found, it is still recorded and announced as a success.
                                if (!checkAppIfExist(mContext, pkgNameList.get(i).pkgName)) {
                                    listSuccess.add(pkgNameList.get(i).pkgName);
                                    if (mHandler != null) {
                                        Message msgF = new Message();
                                        msgF.what = UNINSTALL_SUCCESS;
                                        msgF.obj = pkgNameArray;
                                        mHandler.sendMessage(msgF);
                                    }
                                } else {
                                    // The FAIL message carries no package name; the name appears
                                    // only in the fail list of the final END bundle.
                                    listFail.add(pkgNameList.get(i).pkgName);
                                    if (mHandler != null) mHandler.sendEmptyMessage(UNINSTALL_FAIL);
                                }
                            }
                        }
                    }

                } catch (RuntimeException e) {
                    // Runtime exceptions escape and end the thread without an END message. Checked
                    // ones, such as a RemoteException from the binder, stop the loop and fall
                    // through to END with the lists built so far.
                    throw e;
                } catch (Exception e) {
                    LogUtil.d(LOG_TAG, "NameNotFoundException" + e);
                    LogUtil.e(LOG_TAG, e.getMessage());
                }

                if (mHandler != null) {
                    Message msgF = new Message();
                    Bundle data = new Bundle();
                    // The casts hold because both lists were created as ArrayList at the top of
                    // run.
                    data.putStringArrayList(KEY_UNINSTALL_SUCCESS_LIST, (ArrayList<String>) listSuccess);
                    data.putStringArrayList(KEY_UNINSTALL_FAIL_LIST, (ArrayList<String>) listFail);
                    msgF.setData(data);
                    msgF.what = UNINSTALL_END;
                    mHandler.sendMessage(msgF);
                }

                // Unbinds once the batch is done and clears both fields, so the next entry-point
                // call binds afresh instead of reusing a stale binder.
                if (mPkgDelSc != null) {
                    mContext.unbindService(mPkgDelSc);
                    mPkgDelSc = null;
                    mService = null;
                }

            }

        }.start();

    }


    /**
     * 卸载多个APK，并在卸载过程中发送handler
     */
    public void uninstallApps(final Context mContext, final List<AppNames> pkgNameList, final Handler mHandler) {

        // Local fallback with the same message sequence as the binder batch, but deletion goes
        // through LedroidPackageManager and its own observer type, and there is no unbinding at
        // the end.
        new Thread("UninstallAppThread") {
            public void run() {
                List<String> listSuccess = new ArrayList<>();
                List<String> listFail = new ArrayList<>();
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(UNINSTALL_START);
                }
                try {

                    for (int i = 0; i < pkgNameList.size(); i++) {
                        removeDeviceMang(mContext, pkgNameList.get(i).pkgName);
                        PackageDeleteObserver obs = new PackageDeleteObserver();
                        if (mHandler != null) {
                            Message msgF = new Message();
                            msgF.arg1 = i + 1;
                            msgF.obj = IconAndLableCache.getInstance(mContext).getLable(pkgNameList.get(i).pkgName);
                            msgF.what = UNINSTALL_REFRESH;
                            mHandler.sendMessage(msgF);
                            Log.i(LOG_TAG, "after removeDeviceMang msg.obj=" + msgF.obj);
                        }
                        final String[] pkgNameArray = {pkgNameList.get(i).pkgName, pkgNameList.get(i).appName};
                        // A new LedroidPackageManager is built for each package, with
                        // DELETE_ALL_USERS as the flags.
                        new LedroidPackageManager(mContext).deletePackage(
                                pkgNameList.get(i).pkgName, obs,
                                PackageManager.DELETE_ALL_USERS);
                        synchronized (obs) {
                            while (!obs.finished) {
                                try {
                                    Log.i(LOG_TAG, "obs.wait()....");
                                    obs.wait();
                                } catch (InterruptedException e) {
                                    Log.i(LOG_TAG, "obs.wait()..InterruptedException..");
                                }
                            }
                            if (obs.result) {
                                listSuccess.add(pkgNameList.get(i).pkgName);
                                if (mHandler != null) {
                                    Message msgF = new Message();
                                    msgF.what = UNINSTALL_SUCCESS;
                                    msgF.obj = pkgNameArray;
                                    LogUtil.i("jdoe", i + ": pkgNameList.get(i).pkgName=" + pkgNameList.get(i).pkgName);
                                    mHandler.sendMessage(msgF);
                                }

                            } else {
                                if (!checkAppIfExist(mContext, pkgNameList.get(i).pkgName)) {
                                    listSuccess.add(pkgNameList.get(i).pkgName);
                                    if (mHandler != null) {
                                        Message msgF = new Message();
                                        msgF.what = UNINSTALL_SUCCESS;
                                        msgF.obj = pkgNameArray;
                                        mHandler.sendMessage(msgF);
                                    }
                                } else {
                                    listFail.add(pkgNameList.get(i).pkgName);
                                    if (mHandler != null) mHandler.sendEmptyMessage(UNINSTALL_FAIL);
                                }
                            }
                        }
                    }

                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    LogUtil.d(LOG_TAG, "NameNotFoundException" + e);
                    LogUtil.e(LOG_TAG, e.getMessage());
                }

                if (mHandler != null) {
                    Message msgF = new Message();
                    Bundle data = new Bundle();
                    data.putStringArrayList(KEY_UNINSTALL_SUCCESS_LIST, (ArrayList<String>) listSuccess);
                    data.putStringArrayList(KEY_UNINSTALL_FAIL_LIST, (ArrayList<String>) listFail);
                    msgF.setData(data);
                    msgF.what = UNINSTALL_END;
                    mHandler.sendMessage(msgF);
                }

            }

        }.start();

    }

    /**
     * 卸载多个APK，并在卸载过程中发送handler
     */
    public void uninstallApp(final PackageDelete mPackageDelete, final List<String> pkgNameList, final Handler mHandler) {

        // Binder batch for plain package names. UNINSTALL_SUCCESS carries the name string rather
        // than a name pair, and the connection is unbound at the end as in the AppNames variant.
        new Thread("UninstallAppFromPkgInstallThread") {
            public void run() {
                List<String> listSuccess = new ArrayList<>();
                List<String> listFail = new ArrayList<>();
                if (mHandler != null) mHandler.sendEmptyMessage(UNINSTALL_START);
                try {

                    for (int i = 0; i < pkgNameList.size(); i++) {
                        removeDeviceMang(mContext, pkgNameList.get(i));
                        LogUtil.i(LOG_TAG, "List<String> pkgNameList.get(i)=" + pkgNameList.get(i));
                        PkgDelObserver obs = new PkgDelObserver();
                        if (mHandler != null) {
                            Message msgF = new Message();
                            msgF.arg1 = i + 1;
                            msgF.obj = IconAndLableCache.getInstance(mContext).getLable(pkgNameList.get(i));
                            msgF.what = UNINSTALL_REFRESH;
                            mHandler.sendMessage(msgF);
                        }
                        LogUtil.i(LOG_TAG, i + ":lpm.deletePackage(pkgNameList.get(i), obs, 0); +" + pkgNameList.get(i));
                        mPackageDelete.deletePackageAsUser(pkgNameList.get(i), obs, 0, PackageManager.DELETE_ALL_USERS);
                        synchronized (obs) {
                            while (!obs.finished) {
                                try {
                                    LogUtil.i(LOG_TAG, i + " obs.wait();");
                                    obs.wait();
                                } catch (InterruptedException e) {
                                }
                            }
                            // If the observer reports success but the package is still found, a
                            // second delete is sent with the same observer. That request is not
                            // waited on, and the package is recorded as a success either way.
                            if (obs.result) {
                                if (checkAppIfExist(mContext, pkgNameList.get(i))) {
                                    mPackageDelete.deletePackageAsUser(pkgNameList.get(i), obs, 0, PackageManager.DELETE_ALL_USERS);
                                }
                                listSuccess.add(pkgNameList.get(i));
                                if (mHandler != null) {
                                    Message msgF = new Message();
                                    msgF.what = UNINSTALL_SUCCESS;
                                    msgF.obj = pkgNameList.get(i);
                                    LogUtil.i(LOG_TAG, i + ": pkgNameList.get(i).pkgName=" + pkgNameList.get(i));
                                    mHandler.sendMessage(msgF);
                                }
                            } else {
                                // A failed result still counts as success when the package is gone
                                // by the time of the presence check.
                                if (!checkAppIfExist(mContext, pkgNameList.get(i))) {
                                    listSuccess.add(pkgNameList.get(i));
                                    if (mHandler != null) {
                                        Message msgF = new Message();
                                        msgF.what = UNINSTALL_SUCCESS;
                                        msgF.obj = pkgNameList.get(i);
                                        mHandler.sendMessage(msgF);
                                    }
                                } else {
                                    Log.i(LOG_TAG, i + " obs.result=false :lpm.deletePackage(pkgNameList.get(i), obs, 0); +" + pkgNameList.get(i));
                                    // When the package is still present, one more delete is sent
                                    // without waiting, and the package goes into the fail list.
                                    if (checkAppIfExist(mContext, pkgNameList.get(i))) {
                                        mPackageDelete.deletePackageAsUser(pkgNameList.get(i), obs, 0, PackageManager.DELETE_ALL_USERS);
                                    }
                                    listFail.add(pkgNameList.get(i));
                                    if (mHandler != null) mHandler.sendEmptyMessage(UNINSTALL_FAIL);
                                }

                            }
                        }
                    }

                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    LogUtil.d(LOG_TAG, "NameNotFoundException" + e);
                    LogUtil.e(LOG_TAG, e.getMessage());
                }

                if (mHandler != null) {
                    Message msgF = new Message();
                    Bundle data = new Bundle();
                    data.putStringArrayList(KEY_UNINSTALL_SUCCESS_LIST, (ArrayList<String>) listSuccess);
                    data.putStringArrayList(KEY_UNINSTALL_FAIL_LIST, (ArrayList<String>) listFail);
                    msgF.setData(data);
                    msgF.what = UNINSTALL_END;
                    mHandler.sendMessage(msgF);

                }

                if (mPkgDelSc != null) {
                    mContext.unbindService(mPkgDelSc);
                    mPkgDelSc = null;
                    mService = null;
                }
            }
        }.start();
    }

    /**
     * 卸载单个APK，并在卸载过程中发送handler
     */
    public void uninstallApp(PackageDelete PackageDelete, String pkgName, Handler mHandler) {

        // Runs on the caller's thread and blocks until the observer finishes. unInstallApp(String)
        // calls it from a worker thread.
        try {
            PkgDelObserver obs = new PkgDelObserver();
            PackageDelete.deletePackageAsUser(pkgName, obs, 0, PackageManager.DELETE_ALL_USERS);
            synchronized (obs) {
                while (!obs.finished) {
                    try {
                        obs.wait();
                    } catch (InterruptedException e) {
                    }
                }
                if (obs.result) {
                    LogUtil.e(LOG_TAG, "uninstall pkg =" + pkgName + " success");
                    if (mHandler != null) {
                        Message msgF = new Message();
                        msgF.what = UNINSTALL_SUCCESS;
                        msgF.obj = pkgName;
                        mHandler.sendMessage(msgF);
                    }
                } else {
                    LogUtil.e("jdoe", "uninstall pkg =" + pkgName + " fail");
                    // As in the batch paths, a failure whose package has vanished is reported as
                    // UNINSTALL_SUCCESS.
                    if (!checkAppIfExist(mContext, pkgName)) {
                        if (mHandler != null) {
                            Message msgF = new Message();
                            msgF.what = UNINSTALL_SUCCESS;
                            msgF.obj = pkgName;
                            mHandler.sendMessage(msgF);
                        }
                    } else {
                        if (mHandler != null) mHandler.sendEmptyMessage(UNINSTALL_FAIL);
                    }

                }

            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断指定包名的应用是否存在（包括已卸载但保留数据的应用）
     */
    public boolean checkAppIfExist(Context context, String pkgName) {
        LogUtil.i(LOG_TAG, "checkAppIfExist...." + pkgName);
        if (pkgName != null && !"".equals(pkgName)) {
            try {
                // MATCH_UNINSTALLED_PACKAGES also matches packages removed with their data kept.
                // Such packages count as existing, so the callers above record them as failures.
                context.getPackageManager().getApplicationInfo(pkgName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * 删除对应包名应用的设备管理器
     */
    protected static void removeDeviceMang(Context context, String packageName) {
        DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (mDevicePolicyManager == null) return;

        List<ComponentName> mActiveAdmins = mDevicePolicyManager.getActiveAdmins();
        if (mActiveAdmins == null) return;

        for (int i = 0; i < mActiveAdmins.size(); i++) {
            ComponentName admin = mActiveAdmins.get(i);
            if (admin.getPackageName().equalsIgnoreCase(packageName)) {
                LogUtil.i(LOG_TAG, i + ":" + mActiveAdmins.get(i) + ", removeActiveAdmin");
                mDevicePolicyManager.removeActiveAdmin(admin);
                return;
            }

        }
    }

    /**
     * 卸载多个APK，并在卸载过程中发送handler
     */
    public void uninstallApp(final Context mContext, final List<String> pkgNameList, final Handler mHandler) {

        // Local fallback for plain names. It shares one LedroidPackageManager across the loop and
        // passes 0 as the flags rather than DELETE_ALL_USERS; the second-delete behaviour matches
        // the binder variant.
        new Thread("UninstallAppThread") {
            public void run() {
                List<String> listSuccess = new ArrayList<>();
                List<String> listFail = new ArrayList<>();
                if (mHandler != null) mHandler.sendEmptyMessage(UNINSTALL_START);
                LedroidPackageManager lpm = new LedroidPackageManager(mContext);
                try {

                    for (int i = 0; i < pkgNameList.size(); i++) {
                        removeDeviceMang(mContext, pkgNameList.get(i));
                        LogUtil.i(LOG_TAG, "List<String> pkgNameList.get(i)=" + pkgNameList.get(i));
                        PackageDeleteObserver obs = new PackageDeleteObserver();
                        if (mHandler != null) {
                            Message msgF = new Message();
                            msgF.arg1 = i + 1;
                            msgF.obj = IconAndLableCache.getInstance(mContext).getLable(pkgNameList.get(i));
                            msgF.what = UNINSTALL_REFRESH;
                            mHandler.sendMessage(msgF);
                        }
                        LogUtil.i(LOG_TAG, i + ":lpm.deletePackage(pkgNameList.get(i), obs, 0); +" + pkgNameList.get(i));
                        lpm.deletePackage(pkgNameList.get(i), obs, 0);
                        synchronized (obs) {
                            while (!obs.finished) {
                                try {
                                    LogUtil.i(LOG_TAG, i + " obs.wait();");
                                    obs.wait();
                                } catch (InterruptedException e) {
                                }
                            }
                            if (obs.result) {
                                if (checkAppIfExist(mContext, pkgNameList.get(i))) {
                                    lpm.deletePackage(pkgNameList.get(i), obs, 0);
                                }
                                listSuccess.add(pkgNameList.get(i));
                                if (mHandler != null) {
                                    Message msgF = new Message();
                                    msgF.what = UNINSTALL_SUCCESS;
                                    msgF.obj = pkgNameList.get(i);
                                    LogUtil.i(LOG_TAG, i + ": pkgNameList.get(i).pkgName=" + pkgNameList.get(i));
                                    mHandler.sendMessage(msgF);
                                }
                            } else if (!checkAppIfExist(mContext, pkgNameList.get(i))) {
                                listSuccess.add(pkgNameList.get(i));
                                if (mHandler != null) {
                                    Message msgF = new Message();
                                    msgF.what = UNINSTALL_SUCCESS;
                                    msgF.obj = pkgNameList.get(i);
                                    mHandler.sendMessage(msgF);
                                }
                            } else {

                                LogUtil.i(LOG_TAG, i + " obs.result=false :lpm.deletePackage(pkgNameList.get(i), obs, 0); +" + pkgNameList.get(i));
                                if (checkAppIfExist(mContext, pkgNameList.get(i))) {
                                    lpm.deletePackage(pkgNameList.get(i), obs, 0);
                                }
                                listFail.add(pkgNameList.get(i));
                                if (mHandler != null) mHandler.sendEmptyMessage(UNINSTALL_FAIL);
                            }
                        }
                    }

                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    LogUtil.d(LOG_TAG, "NameNotFoundException" + e);
                    LogUtil.e(LOG_TAG, e.getMessage());
                }

                if (mHandler != null) {
                    Message msgF = new Message();
                    Bundle data = new Bundle();
                    data.putStringArrayList(KEY_UNINSTALL_SUCCESS_LIST, (ArrayList<String>) listSuccess);
                    data.putStringArrayList(KEY_UNINSTALL_FAIL_LIST, (ArrayList<String>) listFail);
                    msgF.setData(data);
                    msgF.what = UNINSTALL_END;
                    mHandler.sendMessage(msgF);
                }
            }
        }.start();

    }

    /**
     * 卸载单个APK，并在卸载过程中发送handler
     */
    public void uninstallApp(Context context, final String pkgName, Handler mHandler) {
        LedroidPackageManager lpm = new LedroidPackageManager(mContext);
        PackageDeleteObserver obs = new PackageDeleteObserver();
        lpm.deletePackage(pkgName, obs, 0);

        synchronized (obs) {
            while (!obs.finished) {
                try {
                    obs.wait();
                } catch (InterruptedException e) {
                }
            }
            if (obs.result) {
                LogUtil.e(LOG_TAG, "uninstall pkg =" + pkgName + " success");
                if (mHandler != null) {
                    Message msgF = new Message();
                    msgF.what = UNINSTALL_SUCCESS;
                    msgF.obj = pkgName;
                    mHandler.sendMessage(msgF);
                }
            } else {
                LogUtil.e(LOG_TAG, "uninstall pkg =" + pkgName + " fail");
                if (mHandler != null) mHandler.sendEmptyMessage(UNINSTALL_FAIL);

            }
        }
    }

    /**
     * 获取所有用户已安装应用，包括分身中的应用
     */
    public static List<PackageInfo> getInstalledPackagesOfAllUsers(PackageManager pkgMgr) {
        if (pkgMgr == null) return null;
        try {
            List<PackageInfo> pkgList = pkgMgr.getInstalledPackagesAsUser(0, 0);
            for (int j = 0; j < 10; j++) {
                if (j == 9) {
                    j = 99;
                }
                List<PackageInfo> p = pkgMgr.getInstalledPackagesAsUser(0, j + 900);
                if (pkgList != null && p != null && p.size() > 0) {
                    LogUtil.d(LOG_TAG, "getPkgAsUser " + j + "," + p.size());
                    pkgList.addAll(p);
                }
            }
            return pkgList;
        } catch (Exception e) {
            LogUtil.w(LOG_TAG, "getInstalledPackagesOfAllUsers " + e);
        }
        return null;
    }

    /**
     * Sent by the install observer when any result arrives; it does not distinguish success from
     * failure.
     */
    private static final int UNINSTALL_COMPLETE = 1;
    /**
     * 安装指定路径下的APK
     *
     * @param path path of apk file
     */
    public void installApp(String path, Handler mHandler) {
        int installId = 0;
        int sessionId = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PackageInstaller.SessionParams param;
            try {
                param = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                param.setInstallAsInstantApp(false);
                param.setOriginatingUid(-1);
                param.setInstallReason(PackageManager.INSTALL_REASON_USER);

                File file = new File(path);
                try {
                    // A lite parse supplies the package name and install location for the session.
                    // If parsing fails, the file length is given as the size instead.
                    PackageParser.PackageLite pkgLite = PackageParser.parsePackageLite(file, 0);
                    param.setAppPackageName(pkgLite.packageName);
                    param.setInstallLocation(pkgLite.installLocation);
                } catch (PackageParser.PackageParserException e) {
                    Log.e(LOG_TAG, "Cannot parse package " + file + ". Assuming defaults.");
                    Log.e(LOG_TAG, "Cannot calculate installed size " + file
                            + ". Try only apk size.");
                    param.setSize(file.length());
                }
                try {
                    EventResultPersister.EventResultObserver obs =
                            new EventResultPersister.EventResultObserver() {
                                // Filled in after registration because addObserver returns the id;
                                // onResult uses it to unregister this observer.
                                int id = 0;

                                @Override
                                public void onResult(int status, int legacyStatus, String message) {
                                    Log.e(LOG_TAG, "status: " + status + ". legacyStatus :"+ legacyStatus +". message :" + message + ". id :" + id);

                                    if (mHandler != null) {
                                        mHandler.sendEmptyMessage(UNINSTALL_COMPLETE);
                                    }
                                    InstallEventReceiver.removeObserver(mContext, id);
                                }

                                @Override
                                public void SetId(int id ) {
                                    this.id = id;
                                }

                                @Override
                                public int GetId() {
                                    return id;
                                }
                            };

                    // The returned id is later used as both the PendingIntent request code and the
                    // EXTRA_ID extra, which ties the commit broadcast back to this observer. If
                    // registration fails, installId stays 0.
                    installId = InstallEventReceiver.addObserver(mContext, Integer.MIN_VALUE, obs);
                    obs.SetId(installId);
                } catch (EventResultPersister.OutOfIdsException e) {
                    // -110: install failed
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(-110);
                    }
                }

                try {

                    PackageManager packageManager = mContext.getPackageManager();

                    if (packageManager != null) {
                        // On IOException, sessionId stays 0 and -110 is sent, but the method
                        // carries on to the session lookup below.
                        sessionId = packageManager.getPackageInstaller().createSession(param);
                    }

                } catch (IOException e) {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(-110);
                    }
                }

            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(-110);
                }
            }
        }
        final int mMSessionId = sessionId;
        final int mMInstallId = installId;
        PackageManager packageManager = mContext.getPackageManager();
        if (packageManager == null)  return;
        final PackageInstaller.SessionInfo info = packageManager
                .getPackageInstaller().getSessionInfo(mMSessionId);
        // Returns silently, with no handler message, if the session cannot be found or is already
        // active.
        if (info == null || info.isActive()) return;

        new Thread(new Runnable() {
            public void run() {
                PackageInstaller.Session session = null;
                try {
                    try {
                        // If opening the session fails, the session is abandoned, -110 is sent,
                        // and the thread stops before copying anything.
                        session = packageManager.getPackageInstaller().openSession(mMSessionId);
                    } catch (IOException e) {
                        session = null;
                        packageManager.getPackageInstaller().abandonSession(mMSessionId);
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(-110);
                        }
                        return;
                    }
                    session.setStagingProgress(0);

                    try {
                        File file = new File(path);

                        long sizeBytes = 0;
                        // The APK is copied in 1 MiB chunks.
                        final byte[] buffer = new byte[1048576];
                        try (InputStream in = new FileInputStream(file)) {
                            sizeBytes = file.length();
                            try (OutputStream out = session
                                    .openWrite("PackageInstaller", 0, sizeBytes)) {
                                while (true) {
                                    int numRead = in.read(buffer);

                                    // At end of file the stream is fsynced, so the staged bytes
                                    // are on disk before the commit.
                                    if (numRead == -1) {
                                        session.fsync(out);
                                        break;
                                    }

                                    // An interrupt closes the session and stops copying early.
                                    if (Thread.interrupted()) {
                                        session.close();
                                        break;
                                    }

                                    out.write(buffer, 0, numRead);
                                    if (sizeBytes > 0) {
                                        // Each chunk adds its share of the whole file. For
                                        // example, a 2621440-byte file reads as 1048576, 1048576
                                        // and 524288 bytes, which add 0.4, 0.4 and 0.2 for a total
                                        // of 1.0.
                                        float fraction = ((float) numRead / (float) sizeBytes);
                                        session.addProgress(fraction);
                                    }
                                }
                            }
                        }

                    } catch (IOException | SecurityException e) {
                        Log.e(LOG_TAG, "Could not write package", e);

                        session.close();
                        // Setting session to null sends the code after finally down the abandon
                        // branch rather than the commit branch.
                        session = null;
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(-110);
                        }

                    }
                } finally {
                    if (session != null) {
                        session.close();
                    }
                    synchronized (this) {
                        this.notifyAll();
                    }
                }

                if (session != null) {
                    // The broadcast is restricted to this app's own package and marked foreground.
                    // It carries the install id under the key the receiver reads to find the
                    // observer.
                    Intent broadcastIntent = new Intent(BROADCAST_ACTION);
                    broadcastIntent.setFlags(Intent.FLAG_RECEIVER_FOREGROUND);
                    broadcastIntent.setPackage(mContext.getPackageName());
                    broadcastIntent.putExtra("EventResultPersister.EXTRA_ID", mMInstallId);

                    // Using the install id as the request code keeps PendingIntents for different
                    // installs apart; FLAG_UPDATE_CURRENT refreshes the extras when an id is
                    // reused.
                    PendingIntent pendingIntent = PendingIntent
                            .getBroadcast(mContext, mMInstallId, broadcastIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                    if (pendingIntent != null) {
                        // The commit is asynchronous. Its result comes back through the broadcast
                        // to the registered receiver, which leads to the observer's onResult.
                        session.commit(pendingIntent.getIntentSender());
                    }
                    session.close();
                } else {
                    // When the session was dropped, the staged session is abandoned. A further -110
                    // is sent if the thread was also interrupted.
                    packageManager.getPackageInstaller().abandonSession(mMSessionId);

                    if (Thread.interrupted()) {

                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(-110);
                        }
                    }
                }
            }

        }, "InstallPackage").start();
    }

    /**
     * 通过系统安装器安装指定路径下的APK
     */
    public boolean installAppByPacakgeInstaller(Activity activity, int requestCode, String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri fileUri = FileProvider.getUriForFile(mContext, FILE_PROVIDER_AU, file);
        LogUtil.d(LOG_TAG, "fileUri=" + fileUri);
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        // The installer reads the file through the content URI, so the URI permissions have to be
        // granted with the intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            // EXTRA_RETURN_RESULT asks the installer to report its outcome to the activity's
            // onActivityResult under requestCode.
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            int resId;
            try {
                // The message string is looked up by name at runtime. If it is absent, the id is 0
                // and no toast is shown.
                resId = mContext.getResources()
                        .getIdentifier("cleanmgr_fm_apk_activitynotfound_text", "string", mContext.getPackageName());
            } catch (Exception ex) {
                resId = 0;
            }
            if (resId != 0) {
                Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Holds one pending uninstall request while the bind is in progress; the constructor used
     * decides which field is set, and therefore which request is replayed.
     */
    class PkgDelServiceConnection implements ServiceConnection {
        private List<AppNames> mlistApppkgname;
        /**
         * A SoftReference, so the handler can be reclaimed while the bind is pending.
         */
        private SoftReference<Handler> mHandler;
        private List<String> mlistPkgName;
        private String mPkgName;

        public PkgDelServiceConnection(List<AppNames> mlistApppkgname, Handler mHandler) {
            this.mlistApppkgname = mlistApppkgname;
            this.mHandler = new SoftReference<>(mHandler);
        }

        /**
         * The unused int exists because List<AppNames> and List<String> erase to the same type, so
         * two constructors taking only a list and a Handler could not both be declared.
         */
        public PkgDelServiceConnection(List<String> mlistPkgName, Handler mHandler, int i) {
            this.mlistPkgName = mlistPkgName;
            this.mHandler = new SoftReference<>(mHandler);

        }

        /**
         * Leaves the handler reference null, so in onServiceConnected only the single-name branch
         * can match.
         */
        public PkgDelServiceConnection(String pkgName) {
            this.mPkgName = pkgName;
            this.mHandler = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // mService is set before the request is replayed, so the re-entered entry point sees
            // the binder and calls the service instead of binding again.
            mService = service;
            if (mlistApppkgname != null && mHandler != null && mHandler.get() != null) {
                unInstallApps(mlistApppkgname, mHandler.get());
            } else if (mHandler != null && mlistPkgName != null && mlistPkgName.size() > 0) {
                unInstallApp(mlistPkgName, mHandler.get());
            } else if (!TextUtils.isEmpty(mPkgName)) {
                unInstallApp(mPkgName);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the binder makes the next entry-point call bind again; mPkgDelSc is left as
            // it is.
            mService = null;
        }


    }

}
