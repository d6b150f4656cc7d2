/*
 * Hex-encodes the digest of a string's default-charset bytes with one MessageDigest, requested
 * under the name SHA256 and shared by a static singleton; if that algorithm can't be obtained,
 * hashing always returns null.
 */
package com.syteza.safecenter.lesafedatasdk.utils;

import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHAHelper {
    private static final String TAG = "ZendeRen_MD5Helper";
    private static final char[] HEXDIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                    '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private MessageDigest mMessageDigest = null;

    private static final SHAHelper sInstance = new SHAHelper();

    private SHAHelper() {
        try {
            mMessageDigest = MessageDigest.getInstance("SHA256");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public String get_SHA1(String s) {
        if (mMessageDigest != null) {
            byte[] bytes;
            // update and digest run as one unit on the shared digest, which digest also resets for
            // the next caller.
            synchronized (mMessageDigest){
                mMessageDigest.update(s.getBytes());
                bytes = mMessageDigest.digest();
            }
            return hexToString(bytes);
        }
        return null;
    }

    private String hexToString(byte[] bytes) {
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking before shifting avoids sign extension: byte 0xA7 is -89, & 0xf0 gives 0xA0,
            // >> 4 gives 10, so 'a'; the low nibble gives '7'.
            char c0 = HEXDIGITS[(bytes[i] & 0xf0) >> 4];
            char c1 = HEXDIGITS[bytes[i] & 0x0f];
            sb.append(c0);
            sb.append(c1);
        }
        return sb.toString();
    }

    public static String getSHA1(String s){
        if(TextUtils.isEmpty(s)){
            return null;
        }

        return sInstance.get_SHA1(s);
    }
}
