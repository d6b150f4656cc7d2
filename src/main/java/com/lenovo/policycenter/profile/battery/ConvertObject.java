/*
 * Holds one pending reflective call (target object, method name and arguments) for subclasses to
 * run in getNewObject. It also supplies static helpers that invoke methods and read fields by
 * name. doInvokeMethod and getProperty turn reflective failures into a null result silently, while
 * doInvokeMethodPrivate logs them through PolicyLog before returning null.
 */
package com.lenovo.policycenter.profile.battery;

import com.lenovo.policycenter.utils.PolicyLog;
import com.lenovo.policycenter.utils.SystemTool;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ConvertObject {
    Object owner = null;
    String strName = "";
    Object[] args = null;

    public ConvertObject(Object owner, String strName, Object[] args) {
        this.owner = owner;
        this.strName = strName;
        this.args = args;
    }

    /**
     * The base version yields null; subclasses override it to run the stored call.
     */
    public Object getNewObject() {
        return null;
    }

    ;

    /**
     * getMethod finds only public methods, inherited ones included, and needs parameterTypes to
     * match exactly. Any reflective failure, including an exception thrown by the target method,
     * returns null.
     */
    public static Object doInvokeMethod(Object classObj, String methodName,
                                        Object args[], Class<?>... parameterTypes) {
        Object result = null;
        try {
            Class<?> c = classObj.getClass();
            Method method = c.getMethod(methodName, parameterTypes);
            result = method.invoke(classObj, args);
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        } catch (InvocationTargetException e) {
        }
        return result;
    }

    /**
     * getDeclaredMethod searches only the runtime class itself, not its superclasses, and
     * setAccessible lets a non-public method be called.
     */
    public static Object doInvokeMethodPrivate(Object classObj, String methodName,
                                               Object args[], Class<?>... parameterTypes) {
        Object result = null;
        try {
            Class<?> c = classObj.getClass();
            Method method = c.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            result = method.invoke(classObj, args);
        } catch (NoSuchMethodException e) {
            PolicyLog.e(e);
        } catch (IllegalAccessException e) {
            PolicyLog.e(e);
        } catch (IllegalArgumentException e) {
            PolicyLog.e(e);
        } catch (InvocationTargetException e) {
            PolicyLog.e(e);
        }
        return result;
    }

    /**
     * Reads a field declared on the runtime class itself, without setAccessible. A null object, a
     * missing field or an access failure gives null.
     */
    public static Object getProperty(Object obj, String name) {
        Object result = null;
        if (obj == null) {
            return result;
        }
        try {
            Class<?> cls = obj.getClass();
            Field classField = cls.getDeclaredField(name);
            result = classField.get(obj);
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        } catch (NoSuchFieldException e) {
        }
        return result;
    }

    /**
     * Delegates so that every subclass compares against the same version number.
     */
    public int getAndroidVersion() {
        return SystemTool.getAndroidVersion();
    }

    /**
     * True only when the runtime class itself declares the field; inherited fields count as
     * absent.
     */
    public static boolean haveProperty(Object obj, String name) {
        boolean result = false;

        try {
            Class<?> cls = obj.getClass();
            Field classField = cls.getDeclaredField(name);
            if (classField != null) {
                result = true;
            }
        } catch (NoSuchFieldException e) {
        }
        return result;
    }

    ;
}
