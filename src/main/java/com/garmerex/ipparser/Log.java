/*
 * Debug logging that prints to standard output and also forwards to the Android log when that
 * class exists; both methods do nothing unless DBG is set.
 */
package com.garmerex.ipparser;

/**
 * Log.java
 * <p/>
 * Debug logging helpers
 */
final class Log
{
    private static boolean DBG;
    private static String TAG;

    public static void setTag(String TAG)
    {
        Log.TAG = TAG;
    }

    /**
     * Uses the tag from setTag, or "None-Tag" when none was set.
     */
    static void d(String logStr)
    {
        if (DBG)
        {
            if(TAG==null)
            {
                System.out.println(logStr);
                Utils.androidLogD("None-Tag", logStr);
            }
            else
            {
                System.out.println(TAG+" "+logStr);
                Utils.androidLogD(TAG, logStr);
            }
        }
    }

    static void d(String mLogTag, String str)
    {
        if (DBG)
        {
            System.out.println(mLogTag + " " + str);
            Utils.androidLogD(mLogTag, str);
        }
    }
}
