/*
 * Client-side singleton that binds to the clean service by action in package
 * "com.syteza.safecenter". It keeps the ICleanService proxy delivered by the connection callback
 * and forwards clean, restore, rescan and watch-list requests through it. Binding is asynchronous:
 * the proxy stays null until onServiceConnected runs, and again after a disconnect. A call made
 * while it is null starts another bind and then either throws IllegalStateException (clean,
 * restore) or does nothing and returns false (rescan, insert).
 */
package com.lenovo.safecenter.cleanmanager.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.zenderen.utils.log.LogUtil;

import java.util.List;

public class CleanEngineManager {
    private static final String TAG = "CleanEngineManager";
    private Context mContext;
    private static CleanEngineManager sCleanEngineManager;
    /**
     * Null until connected and reset on disconnect; every forwarding method checks it before use.
     */
    ICleanService mCleanEngineService = null;
    private ServiceConnection conn = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface gives the local object when in-process, otherwise a proxy.
            CleanEngineManager.this.mCleanEngineService = ICleanService.Stub.asInterface(service);
            LogUtil.e(TAG, "Clean Service connected success!");
        }

        public void onServiceDisconnected(ComponentName name) {
        	CleanEngineManager.this.mCleanEngineService = null;
        }
    };

    /**
     * Binding starts as soon as the singleton is built, but the proxy arrives later.
     */
    private CleanEngineManager(Context mContext) {
        this.mContext = mContext;
        initService();
    }

    private void initService() {
        LogUtil.w(TAG, "initCleanService");
        Intent i = new Intent("com.lenovo.safecenter.intent.action.START_ClEAN_SERVICE");
        // setPackage makes the intent explicit; from Android 5.0, bindService rejects implicit
        // service intents.
        i.setPackage("com.syteza.safecenter");
        mContext.bindService(i, this.conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Only the first caller's context is kept and used for every later rebind; later context
     * arguments are ignored.
     */
    public static CleanEngineManager getInstance(Context context) {
        if (sCleanEngineManager == null) {
            sCleanEngineManager = new CleanEngineManager(context);
        }
        return sCleanEngineManager;
    }

    public void restoreJunk(List<JunkCollectorItemInfo> restorelist, boolean exp, IRemoteCleanCallback callback) {
        if (this.mCleanEngineService != null) {
            try {
                // The argument order differs from the service side: exp goes last, as the
                // service's isLite parameter.
                this.mCleanEngineService.restoreJunk(restorelist, callback, exp);
                LogUtil.w(TAG, "restoreJunk");
            } catch (RemoteException e) {
                LogUtil.e(TAG, "restoreJunk e:" + e.getMessage());
                // The RemoteException is wrapped unchecked, so callers see the same exception type
                // as when the service is unbound.
                throw new IllegalStateException(e);
            }
        } else {
            LogUtil.e(TAG, "restoreJunk fail service is not bind");
            // The rebind is asynchronous, so this call still fails; the caller must retry after
            // the connection arrives.
            initService();
            throw new IllegalStateException("clean service is not bound");
        }
    }

    public void cleanJunk(Context context, boolean isCleanAllTrash,
    		boolean isDelSYstemRubbish, List<DeleteItemInfo> delete_list,
    		IRemoteCleanCallback callback) {
        if (this.mCleanEngineService != null) {
            try {
            	// isDelSYstemRubbish fills the service's second boolean parameter.
            	this.mCleanEngineService.cleanJunk(isCleanAllTrash, isDelSYstemRubbish, delete_list, callback);
                LogUtil.w(TAG, "cleanJunk");
            } catch (RemoteException e) {
                LogUtil.e(TAG, "cleanJunk e:" + e.getMessage(), e);
                throw new IllegalStateException(e);
            }
        } else {
            LogUtil.e(TAG, "cleanJunk fail service is not bind");
            initService();
            throw new IllegalStateException("clean service is not bound");
        }
    }

    /**
     * Unlike clean and restore, failures here are only logged and nothing is thrown.
     */
    public void restartScan(Context context, boolean isCleanAllTrash) {
        if (this.mCleanEngineService != null) {
            try {
                LogUtil.w(TAG, "restartScan");
                this.mCleanEngineService.restartScan(isCleanAllTrash);
            } catch (RemoteException e) {
                LogUtil.e(TAG, "restartScan　e:" + e.getMessage(), e);
            }
        } else {
            LogUtil.e(TAG, "restartScan fail service is not bind");
            initService();
        }
    }

    /**
     * False covers three cases: unbound service, remote failure, or a false result from the
     * service itself.
     */
    public boolean insertWatchRubbishIntoDataBase() {
        if (this.mCleanEngineService != null) {
            try {
                LogUtil.w(TAG, "insertWatchRubbishIntoDataBase");
                return this.mCleanEngineService.insertWatchRubbishIntoDataBase();
            } catch (RemoteException e) {
                // The log text reuses the "restartScan" label though it reports this method's
                // failure.
                LogUtil.e(TAG, "restartScan　e:" + e.getMessage(), e);
                return false;
            }
        }
        LogUtil.e(TAG, "insertWatchRubbishIntoDataBase fail service is not bind");
        initService();
        return false;
    }
}
