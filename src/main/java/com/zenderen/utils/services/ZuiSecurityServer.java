/*
 * Connects to the security system service found through ServiceManager, registers two binder
 * callback stubs with it, and passes what the service calls back to listeners in this process.
 * Permission popup requests go to one ZuiOpsCallback, and jank reports go to every registered
 * ZuiAppStuckCallback. onCreate sets things up in a fixed order: binder lookup and callback
 * registration, then the reflective lookup of the ops callback (which is handed mService), then
 * the app-stuck hookup and two settings observers, and publishing the singleton comes last.
 * onStartCommand sends a permission decision carried in Intent extras back to the service.
 */
package com.zenderen.utils.services;

import android.app.IZuiSecurityCallback;
import android.app.IZuiSecurityCallback2;
import android.app.IZuiSecurityService;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;

import com.zenderen.utils.log.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * getInstance returns null until an onCreate call has completed, because mInstance is assigned as
 * its last step.
 */
public class ZuiSecurityServer implements IBaseModuleService {
    private static final String TAG = "ZuiSecurityServer";
    /**
     * Name passed to ServiceManager.getService to obtain the service binder.
     */
    private static final String ZUI_SECURITY_SERVICE_NAME = "zuisecurity";
    /**
     * Intent extra keys read in onStartCommand, so senders must use these exact strings, including
     * the spelling of the remember key.
     */
    public static final String ZUI_SERVER_PARM_CODE = "zui_request_code";
    public static final String ZUI_SERVER_PARM_MODE = "zui_request_mode";
    public static final String ZUI_SERVER_PARM_PKG = "zui_request_pkg";
    public static final String ZUI_SERVER_PARM_REMENBER = "zui_request_remenber";
    public static final String ZUI_SERVER_PARM_UID = "zui_request_uid";
    private static ZuiSecurityServer mInstance;
    /**
     * Both observers act only when their setting reads exactly this value.
     */
    private static final int DEFAULT_AUTO_REFRESH_IS_ON = 1;
    private static final boolean CONTENT_DETECTION_IS_ON = true;
    private Context mContext = null;
    /**
     * Stays null if the lookup in getService failed. In that case onStartCommand forwards nothing
     * and getThermalConfigDirectory returns null.
     */
    private IZuiSecurityService mService = null;
    /**
     * Written by setZuiOpsCallback and by reflectInitZuiOpsService. The latter overwrites it, even
     * with null, whenever getZuiOpsCallback is invoked successfully.
     */
    private ZuiOpsCallback mZuiOpsCallback = null;
    private SettingResetAllModesContentObserver resetAllModesContentObserver;
    private SettingUserSetupContentObserver userSetupContentObserver;
    /**
     * Guarded by this instance's monitor. It is mutated only in the synchronized register and
     * unregister methods and copied under the same lock.
     */
    private final ArrayList<ZuiAppStuckCallback> mZuiAppStuckCallbacks = new ArrayList<>();
    /**
     * These methods are invoked by the remote service over binder, so they run on binder threads
     * of this process.
     */
    private final IZuiSecurityCallback mZuiSecurityCallback = new IZuiSecurityCallback.Stub() {
        @Override
        public void requestPermissionPopup(int code, int uid, String packageName, Bundle data)
                throws RemoteException {
            try {
                LogUtil.d(TAG, "requestPermissionPopup " + code + ", uid " + uid + ", pkg " + packageName);
                // With no listener set, nothing is reported back to the service from this path.
                if (mZuiOpsCallback != null) {
                    mZuiOpsCallback.onRequestPermissionPopup(code, uid, packageName, data);
                }
                LogUtil.d(TAG, "requestPermissionPopup end " + mZuiOpsCallback);
            } catch (Exception e) {
                LogUtil.w(TAG, "requestPermissionPopup Exception " + e);
                // A throwing listener still gets the request answered, with mode 0 and remember
                // false.
                mService.notifyAppOpsOperation(code, uid, packageName, 0, false);
            }
        }

        @Override
        public void clearNoneWhiteListApps(List<String> whitePkgsList) {
            try {
                LogUtil.d(TAG, "clearNoneWhiteListApps " + whitePkgsList);
                CommonUtils.clearNoneWhiteListApps(mContext, whitePkgsList);
                LogUtil.d(TAG, "clearNoneWhiteListApps end ");
                // The doze enter event is sent only if clearing the non-whitelisted apps did not
                // throw.
                CommonUtils.reflectNDozeEnterEvent(mContext);
            } catch (Exception e) {
                LogUtil.w(TAG, "clearNoneWhiteListApps Exception " + e);
            }
        }
        @Override
        public void jankReport(int jankType, String packageName, int uid, int version, long downTime, long upTime,
                               int count) throws RemoteException {
            LogUtil.d(TAG, "call back called for jankReport");

            ArrayList<ZuiAppStuckCallback> callbacks;
            synchronized (ZuiSecurityServer.this) {
                // A snapshot lets listeners run outside the lock, and a register or unregister
                // during the loop cannot cause ConcurrentModificationException.
                callbacks = new ArrayList<>(mZuiAppStuckCallbacks);
            }
            for (ZuiAppStuckCallback zuiAppStuckCallback : callbacks) {
                zuiAppStuckCallback.jankReport(jankType, packageName, uid, version, downTime,
                        upTime, count);
            }
        }

        @Override
        public void bindPerfService(int perfFeature) {
            LogUtil.d(TAG, "call back called for bindPerfService");
        }
    };
    /**
     * The boost and jank-parameter calls are only logged: start and stop return -1 and
     * getJankParameters returns an empty string.
     */
    private final IZuiSecurityCallback2 mZuiSecurityCallback2 = new IZuiSecurityCallback2.Stub() {
        @Override
        public int startBoost(int boostType, int timeout, int level) throws RemoteException {
            LogUtil.d(TAG, "call back called for startBoost");
            return -1;
        }

        @Override
        public int stopBoost(int boostType) throws RemoteException {
            LogUtil.d(TAG, "call back called for stopBoost");
            return -1;
        }

        @Override
        public String getJankParameters(int type) {
            LogUtil.d(TAG, "call back called for getjankparameters.");
            return "";
        }
    };

    public static ZuiSecurityServer getInstance() {
        return mInstance;
    }

    public synchronized void setZuiOpsCallback(ZuiOpsCallback callback) {
        mZuiOpsCallback = callback;
    }

    /**
     * Duplicates are kept, so a callback added twice receives every report twice. Unregister
     * removes one occurrence per call.
     */
    public synchronized void registerZuiAppStuckCallback(ZuiAppStuckCallback callback) {
        LogUtil.d(TAG, "registerZuiAppStuckCallback" + callback);
        this.mZuiAppStuckCallbacks.add(callback);
    }

    public synchronized void unRegisterZuiAppStuckCallback(ZuiAppStuckCallback callback) {
        LogUtil.d(TAG, "unregisterZuiAppStuckCallback" + callback);
        this.mZuiAppStuckCallbacks.remove(callback);
    }

    /**
     * onCreate is the only caller here, so if the service is not published at that moment,
     * mService stays null.
     */
    private synchronized void getService() {
        try {
            LogUtil.d(TAG, "getService");
            if (mService == null) {
                IBinder service = ServiceManager.getService(ZUI_SECURITY_SERVICE_NAME);
                if (service != null) {
                    mService = IZuiSecurityService.Stub.asInterface(service);
                    LogUtil.d(TAG, "getService " + mService);
                    // Callbacks are registered only on the call that sets mService, so they are
                    // registered once per proxy.
                    registerSecurityCallback(mZuiSecurityCallback, mZuiSecurityCallback2);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getService Exception " + e);
        }
    }

    private synchronized void registerSecurityCallback(IZuiSecurityCallback callback,
                                                       IZuiSecurityCallback2 callback2) {
        try {
            LogUtil.d(TAG, "registerSecurityCallback");
            if (mService != null) {
                LogUtil.d(TAG, "registerSecurityCallback " + mZuiSecurityCallback);
                LogUtil.d(TAG, "registerSecurityCallback2 " + mZuiSecurityCallback2);
                mService.registerZuiSecurityCallback(callback, callback2);
                LogUtil.d(TAG, "registerSecurityCallback success");
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "registerSecurityCallback Exception " + e);
        }
    }

    @Override
    public void onCreate(Context context, IBinder ibinder) {
        LogUtil.w(TAG, "onCreate");
        mContext = context;
        // Must run before reflectInitZuiOpsService, which hands mService to the ops callback.
        getService();
        reflectInitZuiOpsService(context);
        initCallbackForAppStuck();
        registerResetAllModesContentObserver(context.getApplicationContext());
        registerUserSetupContentObserver(mContext.getApplicationContext());
        // Assigned last, so a non-null getInstance implies the observers are already registered.
        mInstance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.w(TAG, "onStartCommand action = " + intent.getAction());
        try {
            // 1 is the value of Service.START_STICKY and is returned on every path.
            if (mService == null) {
                return 1;
            }
            // A missing mode (-1) means no decision is forwarded. Example: mode 1, code 5, uid
            // 10050, package "a.b" and no remember extra leads to notifyAppOpsOperation(5, 10050,
            // "a.b", 1, false).
            int mode = intent.getIntExtra(ZUI_SERVER_PARM_MODE, -1);
            if (mode != -1) {
                int code = intent.getIntExtra(ZUI_SERVER_PARM_CODE, -1);
                int uid = intent.getIntExtra(ZUI_SERVER_PARM_UID, -1);
                String packageName = intent.getStringExtra(ZUI_SERVER_PARM_PKG);
                boolean remember = intent.getBooleanExtra(ZUI_SERVER_PARM_REMENBER, false);
                LogUtil.w(TAG, "notifyAppOpsOperation code:" + code + ", uid:" + uid + "," + packageName);
                mService.notifyAppOpsOperation(code, uid, packageName, mode, remember);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "onStartCommand Exception " + e);
        }
        return 1;
    }

    @Override
    public void onDestroy() {
        // Unregisters the same observer objects from the application context they were registered
        // with.
        unRegisterResetAllModesContentObserver(mContext.getApplicationContext());
        unRegisterUserSetupContentObserver(mContext.getApplicationContext());
    }

    /**
     * Loads a helper class by name, calls its static getInstance(Context), then getZuiOpsCallback
     * on that instance, and casts the result to ZuiOpsCallback. Any failure before the assignment
     * is logged and leaves mZuiOpsCallback unchanged.
     */
    private void reflectInitZuiOpsService(Context context) {
        try {
            LogUtil.d(TAG, "ReflectInitZuiOpsService begin");
            Class<?> clazz = Class.forName("com.lenovo.xuipermissionmanager.ZuiOpsServiceHelper");
            LogUtil.d(TAG, "ReflectInitZuiOpsService clazz " + clazz);
            Method method1 = clazz.getDeclaredMethod("getInstance", Context.class);
            method1.setAccessible(true);
            Object instance = method1.invoke(null, context);
            LogUtil.d(TAG, "ReflectInitZuiOpsService getInstance " + method1);
            Method method = clazz.getMethod("getZuiOpsCallback");
            LogUtil.d(TAG, "ReflectInitZuiOpsService getZuiOpsCallback " + method);
            mZuiOpsCallback = (ZuiOpsCallback) method.invoke(instance);
            LogUtil.w(TAG, "ReflectInitZuiOpsService before call setZuiSecurityService mZuiOpsCallback " + mZuiOpsCallback);
            if (mZuiOpsCallback != null) {
                // Receives the current mService, which is null if the binder lookup failed.
                mZuiOpsCallback.setZuiSecurityService(mService);
            }
            LogUtil.d(TAG, "ReflectInitZuiOpsService");
        } catch (Exception e) {
            LogUtil.d(TAG, "ReflectInitZuiOpsService Exception " + e);
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Invokes a static initAppStuckWhenSecurityReady(ZuiSecurityServer) on a class loaded by name,
     * passing this instance. Any failure is only logged.
     */
    private void initCallbackForAppStuck() {
        try {
            LogUtil.d(TAG, "initCallbackForAppStuck begin");
            Class<?> clazz = Class.forName("com.lenovo.performance.external_interface.AccelerateInterface");
            Method method = clazz.getMethod("initAppStuckWhenSecurityReady", ZuiSecurityServer.class);
            method.invoke(null, this);
        } catch (Exception e) {
            LogUtil.d(TAG, "initCallbackForAppStuck Exception " + e);
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    public void registerResetAllModesContentObserver(Context context) {
        if (resetAllModesContentObserver == null) {
            // A null Handler makes onChange run on a binder thread rather than on a looper.
            resetAllModesContentObserver = new SettingResetAllModesContentObserver(context.getApplicationContext(), null);
            Uri resetAllModesUri = Settings.Global
                    .getUriFor("reset_all_modes");
            // notifyForDescendants is false, so only changes to this exact URI are delivered.
            context.getContentResolver().registerContentObserver(resetAllModesUri, false, resetAllModesContentObserver);
            LogUtil.w(TAG, "..........register reset_all_modes listener...........");
        }
    }

    public void unRegisterResetAllModesContentObserver(Context context) {
        if (resetAllModesContentObserver != null) {
            context.getContentResolver().unregisterContentObserver(resetAllModesContentObserver);
        }
    }

    public void registerUserSetupContentObserver(Context context) {
        if (userSetupContentObserver == null) {
            userSetupContentObserver = new SettingUserSetupContentObserver(context.getApplicationContext(), null);
            Uri userSetupCompleteUri = Settings.Secure.getUriFor("user_setup_complete");
            context.getContentResolver().registerContentObserver(userSetupCompleteUri, false, userSetupContentObserver);
            LogUtil.w(TAG, "..........register user setup listener...........");
        }
    }

    public void unRegisterUserSetupContentObserver(Context context) {
        if (userSetupContentObserver != null) {
            context.getContentResolver().unregisterContentObserver(userSetupContentObserver);
        }
    }

    /**
     * Returns null both when there is no proxy and when the remote call fails.
     */
    public String getThermalConfigDirectory() {
        if (mService == null) {
            return null;
        }
        try {
            return mService.getThermalConfigDirectory();
        } catch (RemoteException e) {
            LogUtil.e(TAG, "getThermalConfigDirectory: RemoteException ", e);
        }
        return null;
    }

    class SettingResetAllModesContentObserver extends ContentObserver {
        public static final String TAG = "SettingResetAllModesContentObserver";
        private Context mContext;
        private Handler handler;

        public SettingResetAllModesContentObserver(Context context, Handler handler) {
            super(handler);
            mContext = context;
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            LogUtil.w(TAG, "enter onChange");
            super.onChange(selfChange);
            try {
                // getInt without a default throws SettingNotFoundException when the setting is
                // absent. That exception is caught below and nothing is stored.
                int result = Settings.Global.getInt(mContext.getContentResolver(), "reset_all_modes");
                LogUtil.d(TAG, "result is:" + result);
                boolean isNeedSyncRuntimeSetting = result == DEFAULT_AUTO_REFRESH_IS_ON;
                if (isNeedSyncRuntimeSetting) {
                    SafeCenterSharedPrefs.putBooleanValue(mContext, "reset_all_set", isNeedSyncRuntimeSetting);
                    // Clearing the flag lets a later write of 1 trigger the work again. This write
                    // also fires onChange, which then reads 0 and does nothing.
                    Settings.Global.putInt(mContext.getContentResolver(), "reset_all_modes", 0);
                    // Inside this branch the flag is true and equals CONTENT_DETECTION_IS_ON, so
                    // "runtime_perms_sync" is stored as false.
                    SafeCenterSharedPrefs.putBooleanValue(mContext, "runtime_perms_sync", isNeedSyncRuntimeSetting == CONTENT_DETECTION_IS_ON ? false : true);
                    // Repeats the lookup so the ops callback is fetched again and handed mService
                    // again.
                    reflectInitZuiOpsService(mContext.getApplicationContext());
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as the reset observer, but keyed on the secure setting. It neither records
     * "reset_all_set" nor writes the setting back.
     */
    class SettingUserSetupContentObserver extends ContentObserver {
        public static final String TAG = "SettingUserSetupContentObserver";
        private Context mContext;
        private Handler handler;

        public SettingUserSetupContentObserver(Context context, Handler handler) {
            super(handler);
            mContext = context;
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            LogUtil.w(TAG, "enter onChange");
            super.onChange(selfChange);
            try {
                int result = Settings.Secure.getInt(mContext.getContentResolver(), "user_setup_complete");
                LogUtil.w(TAG, "result is:" + result);
                boolean isNeedSyncRuntimeSetting = result == DEFAULT_AUTO_REFRESH_IS_ON;
                if (isNeedSyncRuntimeSetting) {
                    // The flag is true here, so the comparison yields false and
                    // "runtime_perms_sync" is stored as false.
                    SafeCenterSharedPrefs.putBooleanValue(mContext, "runtime_perms_sync", CONTENT_DETECTION_IS_ON == isNeedSyncRuntimeSetting ? false : true);
                    reflectInitZuiOpsService(mContext.getApplicationContext());
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called on a binder thread, outside the list lock, once per registration.
     */
    public interface ZuiAppStuckCallback {
        void jankReport(int jankType, String packageName, int uid, int version, long downTime, long upTime, int count);
    }

    /**
     * setZuiSecurityService runs after every successful reflective lookup and may receive null. If
     * onRequestPermissionPopup throws, the request is answered with mode 0.
     */
    public interface ZuiOpsCallback {
        void setZuiSecurityService(IZuiSecurityService service);

        void onRequestPermissionPopup(int code, int uid, String packageName, Bundle data);
    }
}
