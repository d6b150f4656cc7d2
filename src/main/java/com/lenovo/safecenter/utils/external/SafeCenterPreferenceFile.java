/*
 * Provides a string-valued preference store whose route depends on the process. In the service
 * process it reads and writes ServicePreferenceFile directly; elsewhere every call goes over the
 * IMainService binder. Booleans, ints and longs are stored as strings ("1"/"0" and decimal digits)
 * and parsed back by the typed getters. All accessors are static synchronized, so they share the
 * class lock, and the typed wrappers re-enter it when they call the string methods.
 */
package com.lenovo.safecenter.utils.external;

import android.content.Context;
import android.os.RemoteException;

import com.lenovo.safecenter.SafeCenterApplication;
import com.lenovo.safecenter.services.IMainService;
import com.lenovo.safecenter.services.ServicePreferenceFile;

public class SafeCenterPreferenceFile {

    /**
     * Returns false when the binder is missing, the remote call throws or the service reports
     * failure.
     */
    public static synchronized boolean putStringValue(Context context, String strKey, String strValue) {
        if (SafeCenterApplication.isServiceProcess) {
            ServicePreferenceFile file = ServicePreferenceFile.getInstance(context);
            return file.put(strKey, strValue);
        } else {
            IMainService ms = SafeCenterApplication.getMainServiceBinder();
            if (ms != null)
                try {
                    if (ms.putStringPref(strKey, strValue))
                        return true;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
        }
        return false;
    }

    /**
     * The default is returned when the binder is missing, the remote call throws or no value is
     * stored.
     */
    public static synchronized String getStringValue(Context context, String key, String def) {
        String returnString = null;
        if (SafeCenterApplication.isServiceProcess) {
            ServicePreferenceFile file = ServicePreferenceFile.getInstance(context);
            if (file != null)
                returnString = file.get(key);
        } else {
            IMainService ms = SafeCenterApplication.getMainServiceBinder();
            if (ms != null)
                try {
                    returnString = ms.getStringPref(key);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return def;
                }
        }
        if (returnString == null)
            return def;
        return returnString;
    }

    public static synchronized boolean putBooleanValue(Context context, String strKey, boolean strValue) {
        if (strValue)
            return putStringValue(context, strKey, "1");
        else
            return putStringValue(context, strKey, "0");
    }

    /**
     * Only the exact string "1" reads as true; any other stored value is false, and only a missing
     * value yields def.
     */
    public static synchronized boolean getBooleanValue(Context context, String strKey, boolean def) {
        String returnString = getStringValue(context, strKey, null);
        if (returnString == null)
            return def;
        else if ("1".equals(returnString))
            return true;
        return false;
    }

    public static synchronized boolean putIntValue(Context context, String strKey, int strValue) {
        return putStringValue(context, strKey, String.valueOf(strValue));
    }

    /**
     * A stored value that is not a valid int makes Integer.valueOf throw NumberFormatException to
     * the caller; getLongValue behaves the same way with Long.valueOf.
     */
    public static synchronized int getIntValue(Context context, String strKey, int def) {
        String returnString = getStringValue(context, strKey, null);
        if (returnString == null)
            return def;
        else
            return Integer.valueOf(returnString);
    }

    public static synchronized boolean putLongValue(Context context, String strKey, long strValue) {
        return putStringValue(context, strKey, String.valueOf(strValue));
    }

    public static synchronized long getLongValue(Context context, String strKey, long def) {
        String returnString = getStringValue(context, strKey, null);
        if (returnString == null)
            return def;
        else
            return Long.valueOf(returnString);
    }

    /**
     * Checks only whether the binder is available, whichever process the call comes from.
     */
    public static boolean PreferenceFileReady(Context context) {
        return SafeCenterApplication.getMainServiceBinder() != null;
    }
}
