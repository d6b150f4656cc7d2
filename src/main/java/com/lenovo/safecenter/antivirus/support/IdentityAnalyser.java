/*
 * Static helper that reports whether a given MD5 string appears in a fixed list of uppercase hex
 * digests. The private constructor stops anyone from creating an instance.
 */
package com.lenovo.safecenter.antivirus.support;

import android.text.TextUtils;

import java.util.concurrent.ExecutorService;

public class IdentityAnalyser {
    private static final String TAG = "IdentityAnalyser";

    protected static boolean response;
    /**
     * Entries are matched by exact, case-sensitive equality, so the lowercase form of any listed
     * digest does not match.
     */
    public static String[] sMD5s = { "5ABDF9B649C2B8AC6026B88313C3C332",
            "EBAA529685AAE3A1D299AC15F7710AEA",
            "B4BDCC6C9886781D05FB601649D02801",
            "B78A0EE7E80045B4F9A0C425703D0CA4",
            "388CF508552BC50ED26A8715D33312BA",
            "6B861FD954CE40EE4C560992DCCB35F0",
            "49FF2FEA9A214DCC2F7EF229488B1A54",
            "56B44C8B44C3A4064FE0667DC91E01AA",
            "CEA942B20A36347B3BF793BFF50F737D",
            "8E645CF721B9491CEFD45FAB4CB53704",
            "FE12B8B6B8A2E66E732430FB09D6D726",
            "9C913B817DE12399901153F8AE335EFC",
            "A19B82D76D17CF0BAEE24885BFDFF882"
    };

    private static ExecutorService execPool = null;

    private IdentityAnalyser() {
    }

    /**
     * Returns false for null or empty input. Otherwise it scans the list in order and returns true
     * at the first equal entry, or false if none matches.
     */
    public static boolean isLenovoCert(String pkgMd5) {
        if (!TextUtils.isEmpty(pkgMd5)) {
            for (String md5 : sMD5s) {
                if (md5.equals(pkgMd5))
                    return true;
            }
        }
        return false;
    }

}
