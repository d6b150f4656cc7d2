package com.lenovo.policycenter.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The string helpers of the policy centre: commons-lang's StringUtils, plus the number format of the dumps.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {

    /** Two decimals at most, no grouping: 3.14159 prints as "3.14", 2.0 as "2". */
    public static String doubleToString(double value) {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }
}
