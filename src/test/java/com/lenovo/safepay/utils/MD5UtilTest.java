/*
 * Writes a 3000-byte file to the cache directory and computes its SHA-512 digest as lowercase hex.
 * It expects MD5Util.isValid to accept that hash for the file's path, despite the class name.
 */
package com.lenovo.safepay.utils;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

/** The store's download check: a file's hash against the one the server gives. */
@RunWith(RobolectricTestRunner.class)
public class MD5UtilTest {
    @Test
    public void apkLongerThanOneReadIsValidAgainstTheHashOfAllItsBytes() throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "store.apk");
        // 10 characters repeated 300 times gives 3000 bytes, so the whole file must be hashed, not
        // just a first chunk.
        byte[] bytes = "0123456789".repeat(300).getBytes();
        Files.write(apk.toPath(), bytes);
        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-512").digest(bytes)) {
            // "& 0xff" turns a negative byte into 0–255 so "%02x" gives exactly two digits; byte
            // -1 becomes "ff", not "ffffffff".
            hash.append(String.format("%02x", b & 0xff));
        }
        assertTrue(MD5Util.isValid(apk.getPath(), hash.toString()));
    }
}
