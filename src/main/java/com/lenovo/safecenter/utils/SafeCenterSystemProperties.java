/*
 * Reads Android system properties by reflection on android.os.SystemProperties. The class and its
 * get(String) and getInt(String, int) methods are looked up once and cached in static fields. Each
 * public call runs init first. Any failure, including a failed lookup, prints a stack trace and
 * returns null or the caller's default.
 */
package com.lenovo.safecenter.utils;

import java.lang.reflect.Method;

public class SafeCenterSystemProperties {

    private static Method mGetMethod;
    private static Method mGetIntMethod;
    private static Class<?> mClassType;

    public static String get(String name) {
        init();
        String result = null;
        try {
            // For a static method, Method.invoke ignores the receiver, so passing the class object
            // works the same as passing null.
            result = (String) mGetMethod.invoke(mClassType, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getInt(String name, int defValue) {

        init();
        int result = defValue;
        try {
            result = (Integer) mGetIntMethod.invoke(mClassType, name, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private static void init() {
        try {
            // Once mClassType is set, later calls skip the lookup entirely, so the three fields
            // are filled at most once per successful load.
            if (mClassType == null) {
                mClassType = Class.forName("android.os.SystemProperties");
                mGetMethod = mClassType.getDeclaredMethod("get", new Class[] {
                        String.class
                });

                mGetIntMethod = mClassType.getDeclaredMethod("getInt", new Class[] {
                        String.class,
                        Integer.TYPE
                });

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
