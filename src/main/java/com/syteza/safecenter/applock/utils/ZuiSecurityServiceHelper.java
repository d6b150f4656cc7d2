/*
 * Keeps a cached binder proxy to the "zuisecurity" system service. At class load it resolves
 * checkLockedAppForDockedStack on that interface by reflection, but only if the service was
 * reachable then. checkLocedAppForDockedStack then either invokes the method on the cached proxy
 * or logs that it is not supported.
 */
package com.syteza.safecenter.applock.utils;

import android.app.IZuiSecurityService;
import android.os.IBinder;
import android.os.ServiceManager;
import android.util.Log;

import com.zenderen.utils.log.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ZuiSecurityServiceHelper {

    private static final String TAG = "ZuiSecurityServiceHelper";
    private static Method mCheckSplitWindowMethod;
    private static IZuiSecurityService mISecurityService;
    static {
        getISecurityService();
        if (mISecurityService != null && mCheckSplitWindowMethod == null) {
            try {
                mCheckSplitWindowMethod = Class.forName("android.app.IZuiSecurityService")
                        .getMethod("checkLockedAppForDockedStack");
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "catch exception when get CheckSplitWindowMethod" + e);
            } catch (NoSuchMethodException e) {
                Log.w(TAG, "catch exception when get CheckSplitWindowMethod" + e);
            }
        }
    }

    /**
     * Looks the binder up only while no proxy is cached; a missing service returns null and is
     * tried again on the next call.
     */
    public static IZuiSecurityService getISecurityService () {
        if (mISecurityService == null) {
            IBinder binder = ServiceManager.getService("zuisecurity");
            if (binder != null) {
                mISecurityService = IZuiSecurityService.Stub.asInterface(binder);
            }
        }
        return mISecurityService;
    }

    public static void checkLocedAppForDockedStack() {
        if (mCheckSplitWindowMethod != null) {
            try {
                LogUtil.d(TAG, "call checkLockedAppForDockedStack");
                // Reflective failures, including exceptions thrown by the service call itself, are
                // printed and not rethrown.
                mCheckSplitWindowMethod.invoke(mISecurityService);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.w(TAG, "method checkLockedAppForDockedStack not supportted");
        }
    }
}
