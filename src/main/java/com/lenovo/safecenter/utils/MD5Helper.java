/*
 * Computes MD5 digests of byte arrays, strings, files and package signing certificates, as
 * lowercase hex text or raw digest bytes. The public static methods delegate to one private
 * singleton that holds a single MessageDigest. Each computation updates the digest and then calls
 * digest(), which also resets it for the next caller. The digest object is locked around that
 * pair. Files are hashed by memory-mapping the stream's channel read-only from offset 0 for
 * available() bytes.
 */
package com.lenovo.safecenter.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest helper around one shared MessageDigest created with getInstance("MD5").
 */
public final class MD5Helper {
    private static final String TAG = "MD5Helper";

    /**
     * Lowercase hex characters indexed by a 4-bit value.
     */
    private static final char[] HEXDIGITS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f' };

    /**
     * Created when the class loads; its constructor obtains the digest.
     */
    private final static MD5Helper sInstance = new MD5Helper();

    /**
     * Stays null if MD5 could not be obtained; getHex and getMd5Hex then log and return null.
     */
    private MessageDigest mMessageDigest = null;

    /**
     * Returns the raw 16-byte digest. The stream is closed in finally even if hashing throws, and
     * a failure to close is ignored.
     */
    public static byte[] getMD5Hex(File f) throws IOException {
        byte[] md5Hex = null;
        FileInputStream is = null;
        try {
            is = new FileInputStream(f);
            md5Hex = getMD5Hex(is);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        return md5Hex;
    }

    public static byte[] getMD5Hex(FileInputStream is) throws IOException {
        FileChannel channel = is.getChannel();
        // For a freshly opened file, available() is the file length, so the mapping covers the
        // whole file.
        MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, is.available());

        return sInstance.getMd5Hex(buffer);
    }

    /**
     * A null array returns null.
     */
    public static synchronized String getMD5String(byte[] data) {
        if (data == null) {
            return null;
        }

        return sInstance.getMd5(data);
    }

    /**
     * Returns "" when the file cannot be opened or read; the error is only printed.
     */
    public static synchronized String getMD5String(File f) {
        FileInputStream is = null;
        String md5Hex = "";

        try {
            is = new FileInputStream(f);
            md5Hex = getMD5String(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        return md5Hex;
    }

    public static synchronized String getMD5String(FileInputStream is) throws IOException {
        FileChannel channel = is.getChannel();
        MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, is.available());

        return sInstance.getMd5(buffer);
    }

    /**
     * getBytes() uses the platform default charset, so non-ASCII text can hash differently under
     * another default.
     */
    public static String getMD5String(String info) {
        if (info == null) {
            return null;
        }

        return sInstance.getMd5(info.getBytes());
    }

    /**
     * Hashes the last signature of the package and upper-cases the hex. It returns null when the
     * package is not found or has no signatures.
     */
    public static synchronized String getSignatureMD5(Context ctx, String pkgName) {
        Signature[] sigs = null;
        try {
            PackageManager mPm = ctx.getPackageManager();
            PackageInfo pi = mPm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            sigs = pi.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        if (sigs != null && sigs.length > 0) {
            return getMD5String(sigs[sigs.length - 1].toByteArray()).toUpperCase();
        }

        return null;
    }


    /**
     * Logs a failure to obtain the digest, except NoClassDefFoundError, which is ignored silently;
     * in every failure case mMessageDigest remains null.
     */
    private MD5Helper() {
        try {
            mMessageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } catch (NoClassDefFoundError e) {
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);

        }
    }

    /**
     * Calls digest() to finish and reset, then writes two hex characters per byte; for example,
     * byte 0xA7 becomes "a7".
     */
    private String getHex() {
        if (mMessageDigest == null) {
            LogUtil.d(TAG, "MessageDigest for MD5 initialization failed.");
            return null;
        }

        byte[] hash = mMessageDigest.digest();
        StringBuffer buf = new StringBuffer(hash.length * 2);

        char h, l;
        for (int i = 0; i < hash.length; i++) {
            // Masking before the shift keeps the index within 0 to 15 even for negative bytes.
            h = HEXDIGITS[(hash[i] & 0xf0) >> 4];
            l = HEXDIGITS[(hash[i] & 0x0f)];
            buf.append(h);
            buf.append(l);
        }

        return buf.toString();
    }

    private String getMd5(byte[] data) {
        // Holding the digest's lock keeps one caller's update and digest from interleaving with
        // another thread's.
        synchronized (mMessageDigest) {
            updateDigest(data);
            return getHex();
        }
    }

    private String getMd5(ByteBuffer data) {
        synchronized (mMessageDigest) {
            // A null buffer returns "" without touching the digest.
            if (data == null) {
                return "";
            }
            updateDigest(data);
            return getHex();
        }
    }

    private byte[] getMd5Hex(ByteBuffer data) {
        byte[] md5Hex = null;
        if (mMessageDigest == null) {
            LogUtil.d(TAG, "MessageDigest for MD5 initialization failed.");
            return null;
        }

        synchronized (mMessageDigest) {
            updateDigest(data);
            // Returns 16 bytes and resets the digest.
            md5Hex = mMessageDigest.digest();
        }

        return md5Hex;
    }

    private void updateDigest(byte[] data) {
        if (mMessageDigest != null) {
            mMessageDigest.update(data);
        } else {
            LogUtil.d(TAG, "MessageDigest for MD5 initialization failed.");
        }
    }

    private void updateDigest(ByteBuffer data) {
        try {
            if (mMessageDigest != null) {
                // Consumes the buffer from its position to its limit.
                mMessageDigest.update(data);
            } else {
                LogUtil.d(TAG, "MessageDigest for MD5 initialization failed.");
            }
        } catch (OutOfMemoryError ex) {
            LogUtil.i(TAG, ex.getMessage());
        }
    }
}
