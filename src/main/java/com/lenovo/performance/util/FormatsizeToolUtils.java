/*
 * Turns byte counts into short human-readable sizes in three shapes: a string with unit, a bare
 * truncated int, and a value/unit pair. Each switches unit at 999 of the smaller unit rather than
 * 1024, so 1000 bytes already shows as KB.
 */
package com.lenovo.performance.util;

import com.zenderen.utils.log.LogUtil;

import java.text.DecimalFormat;

public class FormatsizeToolUtils {

    private static final long B_SIZE = 1024;
    private static final long B_SIZE_HUMAN = 999;
    public static final long KB_SIZE = 1048576;
    /**
     * MB_SIZE holds 1073741824 (1024 cubed) and serves as the GB divisor in format.
     */
    private static long MB_SIZE = 1024*1024*1024;
    private static long MB_SIZE_HUMAN = 999 * 1024 * 1024;
    private static final long KB_SIZE_HUMAN = 999 * 1024;

    /**
     * Negative sizes return "-1". Each branch rounds to a whole number before formatting except
     * GB, which rounds to tenths, so the fraction digits are zeros below GB. Example: 1536 bytes
     * gives 1536/1024 + 0.5 = 2.0, so "2.00 KB". 1610612736 bytes gives 15 + 0.5 truncated to 15,
     * then 1.5, so "1.50 GB".
     */
    public static String format(long size) {
        StringBuffer sizeString = new StringBuffer();

        if (size < 0) {
            sizeString.append("-1");

            return "-1";
        }
        double result;
        String unit;
        if (size < B_SIZE_HUMAN) {
            result = size;
            unit = "B";
        } else if (size < KB_SIZE_HUMAN) {
            result = (int) (size / 1024f + 0.5);
            unit = "KB";
        } else if (size < MB_SIZE_HUMAN) {
            result = (int) (size / 1024f / 1024f + 0.5);
            unit = "MB";
        } else {
            result = (int) (size * 10f / MB_SIZE + 0.5) / 10.0;
            unit = "GB";
        }
        // The digit count of the integer part picks the precision: one digit gets two decimals,
        // two digits get one, and three get none. Four digits print 999 and more digits print 0,
        // both keeping the unit.
        int unitnummber = (int) result;
        int len = String.valueOf(unitnummber).length();
        switch (len) {
            case 1:
                sizeString.append(String.format("%.2f", result));
                break;
            case 2:
                sizeString.append(String.format("%.1f", result));
                break;
            case 3:
                sizeString.append(unitnummber);
                break;
            case 4:
                sizeString.append(B_SIZE_HUMAN);
                break;
            default:
                sizeString.append("0");
                break;
        }

        sizeString.append(" " + unit);
        return sizeString.toString();
    }

    /**
     * Same unit thresholds as newFormat, but the unit is only logged and the scaled value is
     * truncated, e.g. 1536 gives 1 (KB).
     */
    public static int format2(int size) {
        double sizeInt = size;
        String unit = null;
        if (size < B_SIZE_HUMAN) {
            unit = "B";
            sizeInt = size;
        }
        if (size >= B_SIZE_HUMAN && size < KB_SIZE_HUMAN) {
            unit = "KB";
            sizeInt =size/1024.0f;
        }
        if (size >= KB_SIZE_HUMAN && size < MB_SIZE_HUMAN) {
            unit = "MB";
            sizeInt =size/1024.0f/1024.0f;
        }
        if (size >= MB_SIZE_HUMAN) {
            unit = "GB";
            sizeInt =size/1024.0f/1024.0f/1024.0f;
        }
        LogUtil.d("ttt", "result is = " + sizeInt + " Unit = " + unit);

        return (int) sizeInt;
    }

    /**
     * Returns {value, unit} with the value to two decimals via DecimalFormat, e.g. 1536 gives
     * {"1.50", "KB"} and 500 gives {"500.00", "B"}.
     */
    public static String[] newFormat(long size) {
        String unit = null;
        double sizeInt = size;
        if (size < B_SIZE_HUMAN) {
            unit = "B";
            sizeInt = size;
        }
        if (size >= B_SIZE_HUMAN && size < KB_SIZE_HUMAN) {
            unit = "KB";
            sizeInt = size/1024.0f;
        }
        if (size >= KB_SIZE_HUMAN && size < MB_SIZE_HUMAN) {
            unit = "MB";
            sizeInt = size/1024.0f/1024.0f;
        }
        if (size >= MB_SIZE_HUMAN) {
            unit = "GB";
            sizeInt = size/1024.0f/1024.0f/1024.0f;
        }
        LogUtil.d("ttt", "result is = " + sizeInt + " Unit = " + unit);
        DecimalFormat df = new DecimalFormat("0.00");
        String mysize = df.format(sizeInt);
        LogUtil.d("ttt", "mysize is = " + mysize + " Unit = " + unit);


        return new String[]{mysize,unit};
    }
}
