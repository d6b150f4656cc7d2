/*
 * Lets a caller send a jank report to the platform security service through reflection. The
 * constructor fetches the service from AutoRunServiceUtils and looks up a seven-argument
 * jankReport method on IZuiSecurityService; jankReport then invokes that method with the caller's
 * values. When either the service or the method is missing, calls do nothing, and
 * isJankInterfaceExist reports whether the method was found.
 */
package com.lenovo.appstuckdetection;

import android.app.IZuiSecurityService;

import com.lenovo.performance.autorun.services.AutoRunServiceUtils;
import com.zenderen.utils.log.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UnitTestForAppStuck {
    private static final String TAG = "FMSC::UnitTestForAppStuck";

    private static UnitTestForAppStuck sUnitTestForAppStuck = null;
    public IZuiSecurityService mSecurityService = null;
    private Method mJankReport;

    private UnitTestForAppStuck() {
        mSecurityService = AutoRunServiceUtils.getISecurityService();
        initMethod();
    }

    /**
     * Built on the first call and never rebuilt, so the service and method lookup happen once; a
     * null service at that moment leaves the method unresolved for the life of the process.
     */
    public static UnitTestForAppStuck getInstance() {
        if (sUnitTestForAppStuck == null) {
            sUnitTestForAppStuck = new UnitTestForAppStuck();
        }
        return sUnitTestForAppStuck;
    }

    public boolean isJankInterfaceExist() {
        return mJankReport != null;
    }

    private void initMethod() {
        if (mSecurityService != null && mJankReport == null) {
            try {
                Class<?> zuiSecurityServiceClass = Class.forName("android.app.IZuiSecurityService");
                // The parameter types must match the service's signature exactly, int and long
                // included, or getMethod throws NoSuchMethodException and mJankReport stays null.
                mJankReport = zuiSecurityServiceClass.getMethod("jankReport", int.class, String.class, int.class, int.class, long.class, long.class, int.class);
                LogUtil.d(TAG, "init method jankReport success");
            } catch (ClassNotFoundException e) {
                LogUtil.w(TAG, "catch exception when get CheckSplitWindowMethod" + e);
            } catch (NoSuchMethodException e) {
                LogUtil.w(TAG, "catch exception when get CheckSplitWindowMethod" + e);
            }
        }
    }

    public void jankReport(int type, String pkgName, int pid, int uid, long ts, long firstValue, int extra) {
        if (mSecurityService != null && mJankReport != null) {
            try {
                LogUtil.d(TAG, "call jankReport");
                // Primitive arguments are boxed for invoke; failures, including exceptions thrown
                // by the service method itself, are only printed.
                mJankReport.invoke(mSecurityService, type, pkgName, pid, uid, ts, firstValue, extra);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

}
