/*
 * String checks, an Android log bridge and a big-endian byte decoder used by the parsers.
 */
package com.garmerex.ipparser;

import java.lang.reflect.Method;
import java.nio.ByteOrder;

/**
 * Utils.java
 * <p/>
 * Utils function tools
 */
public final class Utils
{
    private static final ByteOrder DATA_ORDER = ByteOrder.BIG_ENDIAN;
    public static boolean isNullOrEmptyString(String sr)
    {
        return sr == null || sr.length() < 1;
    }

    public static boolean isValidString(String sr)
    {
        return sr != null && sr.length() > 0;
    }


    /**
     * Looks up android.util.Log by reflection so the code also runs without Android; a missing
     * class or method is ignored, and other failures are printed.
     */
    static void androidLogD(String mLogTag, String logStr)
    {
        try
        {
            Class<?> LogClass = Class.forName("android.util.Log");
            Method LogD = LogClass.getMethod("d", String.class, String.class);
            LogD.invoke(null, mLogTag, logStr);
        }
        catch (ClassNotFoundException e)
        {
        }
        catch (NoSuchMethodException e)
        {
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Reads 1 to 4 bytes as a big-endian value: bytes 0x01 0xBB give 443. A bad length, or a range
     * past src, returns 0xffffffff, which is -1 and the same as four 0xff bytes; 4-byte values
     * above 0x7fffffff come back negative.
     */
    public static int bytesToInt(byte[] src, int offset, int len)
    {
        if (len > 4 || len < 1 || (offset + len) > src.length)
        {
            return 0xffffffff;
        }
        long value = 0;
        if (DATA_ORDER == ByteOrder.BIG_ENDIAN)
        {
            int off = len - 1;
            for (int i = offset; i < offset + len; i++)
            {
                value |= ((long) (src[i] & 0xff)) << (off-- << 3);
            }
        }
        else
        {
            int off = 0;
            for (int i = offset; i < offset + len; i++)
            {
                value |= ((long) (src[i] & 0xff)) << (off++ << 3);
            }
        }
        return (int) value;
    }
}
