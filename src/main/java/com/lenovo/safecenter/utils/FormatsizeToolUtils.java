/*
 * Turns a byte count into a short size text with a unit of B, KB, MB or GB. All three methods pick
 * the unit from the same 999-based bands and the same divisors, then choose decimals from the
 * number of integer digits, aiming at about three significant digits. newFormat returns one
 * string, newFormatArray returns the number and the unit separately, and xformat rounds the value
 * before formatting. String.format uses the default locale, so the decimal separator can differ
 * from a dot.
 */
package com.lenovo.safecenter.utils;

public class FormatsizeToolUtils {
    /**
     * Holds 1,048,576, the number of bytes in a megabyte, and is used as the MB divisor.
     */
    public static final long KB_SIZE = 1024 * 1024;
    /**
     * Holds 1,073,741,824, the GB divisor; the int product fits without overflow.
     */
    private static long MB_SIZE = 1024 * 1024 * 1024;
    private static long MB_SIZE_HUMAN = 999 * 1024 * 1024;
    private static final long B_SIZE = 1024;
    /**
     * Units switch at 999 of the smaller unit, so 998 bytes gives "998 B" and 999 bytes gives
     * "0.98 KB".
     */
    private static final long B_SIZE_HUMAN = 999;
    private static final long KB_SIZE_HUMAN = 999 * 1024;


    /**
     * A negative size returns "0.00 KB". One integer digit gets 2 decimals, two digits get 1, and
     * three get none; for example, 1536 bytes gives "1.50 KB". Four digits, reachable only at 1000
     * GB or more, are clamped to "999", and five or more print "0".
     */
    public static String newFormat(long size) {
        String strUnits = "";
        float fActSize = 0.0f;
        StringBuffer buf = new StringBuffer();
        if (size < 0) {
            buf.append("-1");
            return "0.00 KB";
        }

        if (size < B_SIZE_HUMAN) {
            strUnits = "B";
            fActSize = (float)size;
        } else if (size < KB_SIZE_HUMAN) {
            strUnits = "KB";
            fActSize = size / (B_SIZE * 1.0f);
        } else if (size < MB_SIZE_HUMAN) {
            strUnits = "MB";
            fActSize = size / (KB_SIZE * 1.0f);
        } else {
            strUnits = "GB";
            fActSize = size / (MB_SIZE * 1.0f);
        }
        // Counts the digits of the truncated value; for example, 12.7 becomes 12, which is 2
        // digits.
        int intDigits = Integer.valueOf((int)fActSize).toString().length();
        switch (intDigits) {
            case 1: {
                buf.append(String.format("%.2f", fActSize));
                break;
            }
            case 2: {
                buf.append(String.format("%.1f", fActSize));
                break;
            }
            case 3: {
                buf.append(String.format("%.0f", fActSize));
                break;
            }
            case 4: {
                buf.append(Integer.valueOf(999));
                break;
            }
            default:
                buf.append(0);
                break;
        }
        buf.append(" " + strUnits);
        return buf.toString();

    }

    /**
     * A negative size returns {"0.00", "KB"}. Three-digit values are truncated, so 123.9 gives
     * "123". Five or more digits leave the number empty.
     */
    public static String[] newFormatArray(long size) {
        String strUnits = "";
        String strArray[] = new String[2];
        strArray[0] = "0.00";
        strArray[1] = "KB";
        float fActSize = 0.0f;
        StringBuffer buf = new StringBuffer();
        if (size < 0) {
            buf.append("-1");
            return strArray;
        }
        if (size < B_SIZE_HUMAN) {
            strUnits = "B";
            fActSize = (float)size;
        } else if (size < KB_SIZE_HUMAN) {
            strUnits = "KB";
            fActSize = size / (B_SIZE * 1.0f);
        } else if (size < MB_SIZE_HUMAN) {
            strUnits = "MB";
            fActSize = size / (KB_SIZE * 1.0f);
        } else {
            strUnits = "GB";
            fActSize = size / (MB_SIZE * 1.0f);
        }

        int intDigits = Integer.valueOf((int)fActSize).toString().length();

        switch (intDigits) {
            case 1: {
                buf.append(String.format("%.2f", fActSize));
                break;
            }
            case 2: {
                buf.append(String.format("%.1f", fActSize));
                break;
            }
            case 3: {
                buf.append(Integer.valueOf((int)fActSize));
                break;
            }
            case 4: {
                buf.append(Integer.valueOf(999));
                break;
            }
            default:
                break;
        }
        strArray[0] = buf.toString();
        strArray[1] = strUnits;
        return strArray;

    }

    /**
     * A negative size returns "-1". B values are used as they are, KB and MB values are rounded to
     * a whole number by adding 0.5 and truncating, and GB values are rounded to one decimal. For
     * example, 1536 bytes gives 2, which prints "2.00 KB".
     */
    public static String xformat(long size) {
        String strUnits = "";
        float fActSize = 0.0f;
        StringBuffer buf = new StringBuffer();
        if (size < 0) {
            buf.append("-1");
            return "-1";
        }

        if (size < B_SIZE_HUMAN) {
            strUnits = "B";
            fActSize = (float)(int)(size);
        } else if (size < KB_SIZE_HUMAN) {
            strUnits = "KB";
            fActSize = (float)(int)(size / (B_SIZE * 1.0f) + 0.5);
        } else if (size < MB_SIZE_HUMAN) {
            strUnits = "MB";
            fActSize = (float)(int)(size / (KB_SIZE * 1.0f) + 0.5);
        } else {
            strUnits = "GB";
            // Scales by 10 before rounding so one decimal survives; for example, 1.26 GB becomes
            // 12.6, then 13, then 1.3, which prints "1.30 GB".
            fActSize = (float)((int)((size * 10.0f) / (MB_SIZE * 1.0f) + 0.5)) / 10.0f;
        }

        int intDigits = Integer.valueOf((int)fActSize).toString().length();
        switch (intDigits) {
            case 1: {
                buf.append(String.format("%.2f", fActSize));
                break;
            }
            case 2: {
                buf.append(String.format("%.1f", fActSize));
                break;
            }
            case 3: {
                buf.append(Integer.valueOf((int)(fActSize)));
                break;
            }
            case 4: {
                buf.append(Integer.valueOf(999));
                break;
            }
            default:
                break;
        }
        buf.append(" " + strUnits);
        return buf.toString();

    }

}
