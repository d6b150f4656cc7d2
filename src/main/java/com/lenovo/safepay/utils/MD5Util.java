/*
 * Checks a file against an expected digest string. isValid first rejects a null, missing or
 * non-regular file and an empty expected value. It then compares the expected text, ignoring case,
 * with the result of getFileMD5. getFileMD5 hashes the file with the digest named SHA512 and
 * hex-encodes the result. Any exception gives null, which makes the check false.
 */
package com.lenovo.safepay.utils;

import android.text.TextUtils;

import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;

public class MD5Util {
    private static final String     TAG      = MD5Util.class.getSimpleName();

    public static boolean isValid(String filePathName, String correctMsha) {
        return isValid(new File(filePathName), correctMsha);
    }

    public static boolean isValid(File file, String correctMsha) {
        if (file == null || !file.exists() || !file.isFile() || TextUtils.isEmpty(correctMsha)) {
            LogUtil.e(TAG, "isValid, file = " + (file == null ? "file is null" :
                    file.getAbsolutePath())+", correctMd5 = "+correctMsha);
            return false;
        }
        return correctMsha.equalsIgnoreCase(getFileMD5(file));
    }

    public static String getFileMD5(File file) {
        if (file == null || !file.isFile()) {
            return  null;
        }

        MessageDigest digester;
        FileInputStream in;
        byte buffer[] = new byte[1024];
        byte[] md5;
        int len;
        try {
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            random.nextBytes(buffer);
            digester = MessageDigest.getInstance("SHA512");
            digester.update(buffer);
            // digest() finishes and resets the digester, so the random bytes fed in just before
            // have no effect on the file hash computed next.
            md5 = digester.digest();
            in = new FileInputStream(file);
            // Reads in 1024-byte chunks and feeds only the len bytes actually read, so a short
            // final chunk adds no stale buffer bytes.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digester.update(buffer, 0, len);
            }
            md5 = digester.digest();
            in.close();
        } catch (Exception e) {
            LogUtil.e(TAG, "getFileMSHA, e = "+e);
            return null;
        }

        return bytesToHex(md5);
    }

    private static String bytesToHex(byte[] bytes) {
        // Each byte becomes two lowercase hex digits, so a 64-byte digest gives 128 characters.
        // Masking with 0xff turns byte -1 into 255, printed as "ff".
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
