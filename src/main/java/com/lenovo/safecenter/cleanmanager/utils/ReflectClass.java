package com.lenovo.safecenter.cleanmanager.utils;

import android.app.Application;

import com.zenderen.utils.log.LogUtil;

import java.lang.reflect.Method;

/**
 * Reaches the host Application (com.lenovo.safecenter.SafeCenterApplication) by reflection, as the
 * clean module did when it was a separate library: process role and the auto-clean flag. The
 * instance form finds (hidden) methods on a class, walking up its superclasses.
 */
public class ReflectClass {
    private static final String TAG = "ReflectClass";
    private static final String APP_CLASS = "com.lenovo.safecenter.SafeCenterApplication";
    /** Used while the host Application class is not there. */
    private static boolean sAutoCleanJunk = false;

    private final Class<?> mClass;
    private final Object mInstance;

    public ReflectClass(Class<?> clazz, Object instance) {
        mClass = clazz;
        mInstance = instance;
    }

    /** The method of that name and parameter types, declared on the class or a superclass; null if none. */
    public Method getDeclaredMethod(String name, Class<?>... parameterTypes) {
        for (Class<?> c = mClass; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, parameterTypes);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        LogUtil.e(TAG, "no method " + name + " in " + mClass + " (" + mInstance + ")");
        return null;
    }

    private static Object callApp(String name, Class<?>[] types, Object... args) throws Exception {
        Method m = Class.forName(APP_CLASS).getMethod(name, types);
        return m.invoke(null, args);
    }

    /**
     * Whether this is the engine ("service") process, the one named like the package. Falls back
     * to the process name when the host Application is not there.
     */
    public static boolean isServiceProcess() {
        try {
            return (Boolean) callApp("judgeServiceProcess", new Class[0]);
        } catch (Exception e) {
            String name = Application.getProcessName();
            return name != null && !name.contains(":");
        }
    }

    public static void setAutoCleanJunk(boolean on) {
        sAutoCleanJunk = on;
        try {
            callApp("setAutoCleanJunk", new Class[]{Boolean.TYPE}, on);
        } catch (Exception e) {
            LogUtil.d(TAG, "setAutoCleanJunk kept locally: " + e);
        }
    }

    public static boolean getIsAutoCleanJunk() {
        try {
            return (Boolean) callApp("isAutoCleanJunk", new Class[0]);
        } catch (Exception e) {
            return sAutoCleanJunk;
        }
    }
}
