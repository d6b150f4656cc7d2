/*
 * Static helpers for four jobs: checking that a fixed package is installed, enabled and not in
 * three excluded version lines; finding the first account of a type; calling static methods by
 * reflection; and pulling an error code out of an XML body. isLsfInstalled, hasMethod and
 * parseCodeFromXml catch any exception and return false or null. invokeMethod catches the
 * reflection exceptions it lists and returns null.
 */
package com.lenovo.lsf.lenovoid.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class LenovoUtil {
    /**
     * True only when the package exists, is enabled, and its versionName starts with none of the
     * listed prefixes. Any lookup exception gives false.
     */
    public static boolean isLsfInstalled(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.lenovo.lsf", PackageManager.GET_SIGNATURES);
            // A disabled package returns false at once. A null PackageInfo falls through to the
            // final false.
            if (packageInfo == null || packageInfo.applicationInfo.enabled) {
                if (packageInfo != null && !packageInfo.versionName.startsWith("V3.5.") && !packageInfo.versionName.startsWith("V4.0.0.") && !packageInfo.versionName.startsWith("V4.0.5.")) {
                    return true;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static Account getAccountByType(Context context, String accountType) {
        // Returns the first account AccountManager lists for the type, or null when there is none.
        Account[] accountsByType = AccountManager.get(context).getAccountsByType(accountType);
        if (accountsByType == null || accountsByType.length <= 0) {
            return null;
        }
        return accountsByType[0];
    }

    /**
     * Works for static methods: the Class object is passed as receiver, which invoke ignores for a
     * static method, and an instance method throws IllegalArgumentException, caught here.
     * hasMethod only checks the name, so getMethod can still fail on a non-public method or other
     * parameter types. That failure yields null, which is also what a method returning null or
     * void gives.
     */
    public static Object invokeMethod(String className, String methodName, Class[] parameterTypes, Object... args) {
        try {
            Class<?> cls = Class.forName(className);
            if (hasMethod(cls, methodName)) {
                return cls.getMethod(methodName, parameterTypes).invoke(cls, args);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e2) {
            e2.printStackTrace();
        } catch (IllegalAccessException e3) {
            e3.printStackTrace();
        } catch (IllegalArgumentException e4) {
            e4.printStackTrace();
        } catch (InvocationTargetException e5) {
            e5.printStackTrace();
        }
        return null;
    }

    /**
     * Matches by name only among methods declared by cls itself. Inherited methods are not found,
     * and any overload of the name counts.
     */
    public static boolean hasMethod(Class<?> cls, String methodName) {
        try {
            Method[] declaredMethods = cls.getDeclaredMethods();
            for (Method method : declaredMethods) {
                if (methodName.equals(method.getName())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the text of the last Code element. Each non-empty url text is appended to the
     * current value after #, so <Code>A</Code><url>b</url> gives A#b. Returns null when parsing
     * fails or the document has neither element.
     */
    public static String parseCodeFromXml(Reader reader) {
        try {
            String code = null;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(reader);
            // Element names are compared ignoring case.
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.getName().equalsIgnoreCase("Code")) {
                        code = parser.nextText();
                    } else if (parser.getName().equalsIgnoreCase("url")) {
                        String nextText = parser.nextText();
                        if (nextText != null && !"".equalsIgnoreCase(nextText)) {
                            code = code + "#" + nextText;
                        }
                    }
                }
            }
            return code;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
