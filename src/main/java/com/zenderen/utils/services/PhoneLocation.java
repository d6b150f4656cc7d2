/*
 * Looks up a location string for a phone number by calling a static getPhoneLocation(String) on an
 * external class loaded by name when this class initializes. The Method is resolved on first use
 * and cached in a static field. Returns an empty string when the class or method is missing, or
 * when the call throws.
 */
package com.zenderen.utils.services;

import java.lang.reflect.Method;

public class PhoneLocation {

    private static Class<?> classname = null;
    static {
        try {
            classname = Class
                    .forName("com.lenovo.safecenter.utils.external.PhoneLocationInterface");
        } catch (ClassNotFoundException e) {
        }
    }

    private static Method getPhoneLocation;

    public static String getPhoneAddress(String number) {
        if (classname != null) {
            if (getPhoneLocation == null) {
                try {
                    getPhoneLocation = classname.getMethod(
                            "getPhoneLocation", String.class);
                    getPhoneLocation.setAccessible(true);
                } catch (Exception e) {

                }
            }
            if (getPhoneLocation != null) {
                try {
                    String result = (String) getPhoneLocation.invoke(
                            null, number);
                    return result;
                } catch (Exception e) {
                }
            }
        }

        return "";
    }
}
