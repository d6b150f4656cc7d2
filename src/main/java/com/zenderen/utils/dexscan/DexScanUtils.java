/*
 * Extracts the classes.dex entry of a zip archive such as an APK and walks the dex string table,
 * passing each short string to a caller's callback. scanDexFile first copies the entry into the
 * cache directory, scans the copy with random access, and deletes it afterwards. If the copy
 * cannot be made, it scans a marked, resettable stream over the zip entry instead. A static
 * volatile interrupted flag, set through setInterrupted, is polled before extraction and before
 * each string so another thread can stop a scan; it stays set until cleared.
 */
package com.zenderen.utils.dexscan;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.zenderen.utils.log.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DexScanUtils {

    /**
     * Returning -1 ends the scan early; any other value lets it continue.
     */
    public interface DexScanInterface {
        int scanDexStringTableCallback(String value);
    }

    private static final String TAG = "DexScanUtils";

    private static volatile boolean interrupted;

    /**
     * Sentinel returned by unzipDexFile when the interrupted flag is set; scanDexFile tells it
     * apart from a real path by comparing against this value.
     */
    private static String BE_INTERRUPTED = "be_interrupted";

    public static void setInterrupted(boolean isInterrupted) {
        interrupted = isInterrupted;
    }

    /**
     * Free bytes on the data partition, found as block size times available blocks; for example,
     * 4096 × 1000 = 4,096,000.
     */
    public static long getAvailableInternalMemorySize() {
        File dataDir = Environment.getDataDirectory();
        StatFs stat = new StatFs(dataDir.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return blockSize * availableBlocks;
    }

    /**
     * Returns true whenever the file existed, even if delete itself failed; an empty path or a
     * missing file gives false.
     */
    public static boolean deleteFile(String strPath) {
        try {
            if (!TextUtils.isEmpty(strPath)) {
                File file = null;
                file = new File(strPath);
                if (file.exists()) {
                    file.delete();
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return false;
    }

    private static String mStrCacheDir = "";

    public static String getCacheDir(Context context) {

        // The first context's cache path is kept for the whole process, so later calls ignore
        // their own context's path.
        if (TextUtils.isEmpty(mStrCacheDir)) {
            mStrCacheDir = context.getCacheDir().getAbsolutePath();
        }
        return mStrCacheDir;
    }

    /**
     * Copies classes.dex to strFileName in 1 KB chunks and returns that path. It returns null if
     * the entry is missing, is too large, or an IOException occurs, and scanDexFile then falls
     * back to scanning in memory.
     */
    public static String unzipDexFile(String zipDexFile, String strFileName) {

        byte buffer[] = new byte[1024];
        int read = -1;
        InputStream fin = null;
        FileOutputStream fouts = null;

        ZipFile zipFile = null;
        try {

            zipFile = new ZipFile(zipDexFile);
            ZipEntry entry = zipFile.getEntry("classes.dex");
            if (entry == null) {
                return null;
            }

            long dexfilesize = entry.getSize();
            // An entry may exceed free space by up to 1024 bytes: with 10,000 bytes free, an entry
            // of 11,024 bytes passes and one of 11,025 is refused.
            if (dexfilesize > getAvailableInternalMemorySize() + 1024) {
                return null;
            }

            // The flag is checked only once, before copying starts, so an interrupt set during the
            // copy does not stop it.
            if (interrupted) {
                return BE_INTERRUPTED;
            }

            fin = zipFile.getInputStream(entry);
            File file = new File(strFileName);
            file.setExecutable(true);
            file.setReadable(true);
            file.setWritable(true);
            file.createNewFile();

            fouts = new FileOutputStream(strFileName);

            try {
                while ((read = fin.read(buffer)) > 0) {
                    fouts.write(buffer, 0, read);
                }
                fouts.flush();
            } finally {
                fouts.close();
                if (fin != null) {
                    fin.close();
                }
            }

        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            return null;
        } finally {
            // The archive is closed on every path, including the early returns above.
            if (zipFile != null)
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
        }
        return strFileName;
    }

    /**
     * mark takes the entry size as its read limit so that reset can return to the dex start after
     * skipping forward. The size must fit in an int, and the buffer may grow to hold the whole
     * entry.
     */
    private static BufferedInputStream unZipDexFileInMemory(ZipFile zipfile) throws Exception {
        if (zipfile == null)
            return null;
        ZipEntry entry = zipfile.getEntry("classes.dex");
        if (entry == null)
            return null;

        BufferedInputStream bis = null;
        bis = new BufferedInputStream(zipfile.getInputStream(entry));
        bis.mark((int) (entry.getSize()));
        return bis;
    }

    // little-endian 32-bit value; the int result is sign-extended to long
    public static long getLong(byte[] b) {
        return (((b[3] & 0xff) << 24) |
                ((b[2] & 0xff) << 16) |
                ((b[1] & 0xff) << 8) |
                ((long) (b[0] & 0xff)));
    }

    /**
     * Decodes the same way as above after reading into b at the stream's current position, so the
     * stream advances past the bytes read.
     */
    public static long getLong(byte[] b, InputStream stream) throws IOException {
        stream.read(b);
        return (((b[3] & 0xff) << 24) |
                ((b[2] & 0xff) << 16) |
                ((b[1] & 0xff) << 8) |
                ((long) (b[0] & 0xff)));
    }

    /**
     * Each string_ids entry is a 4-byte offset to a string_data_item, whose first byte starts its
     * ULEB128 length. Strings whose first byte exceeds 40 are skipped, so only short strings reach
     * the callback.
     */
    private static void scanDexStringTable(String zipDexFile, DexScanInterface DexScanInterface) throws Exception {
        if (TextUtils.isEmpty(zipDexFile)) {
            return;
        }
        if (DexScanInterface == null) {
            return;
        }
        byte[] stringcount = new byte[4];
        byte[] stringtable = new byte[4];
        byte[] stringoff = new byte[4];
        RandomAccessFile reader = new RandomAccessFile(zipDexFile, "r");
        try {
            // string_ids_size and string_ids_off in the dex header
            reader.seek(56);
            reader.read(stringcount);
            reader.read(stringtable);
            long string_ids_size = getLong(stringcount);
            long string_ids_off = getLong(stringtable);

            LogUtil.d(TAG, "string_ids_size:" + string_ids_size + " string_ids_off:" + string_ids_off);

            for (long i = 0; i < string_ids_size; i++) {
                if (interrupted) {
                    return;
                }
                // With string_ids_off of 112, entry i = 2 sits at 112 + 8 = 120.
                reader.seek(4 * i + string_ids_off);
                reader.read(stringoff);
                reader.seek(getLong(stringoff));
                byte[] strsize = new byte[1];
                reader.read(strsize);
                int strsizetemp = (strsize[0] & 0xff);
                if (strsizetemp > 40) {
                    continue;
                }
                byte[] bt = new byte[40];
                // A fixed 40-byte window is read whatever the length and cut at the first NUL
                // terminator; trim() then removes characters up to U+0020 at either end.
                reader.read(bt);
                String strstring = toTerminatedString(bt);
                if (DexScanInterface.scanDexStringTableCallback(strstring) == -1) {
                    return;
                }
            }
        } finally {
            reader.close();
        }
    }


    /**
     * The bytes a, b, c, 0, x, y give "abc". With no zero byte, the whole array is decoded in the
     * platform default charset.
     */
    private static String toTerminatedString(byte[] bt) {
        int btlen = 0;
        while (btlen < bt.length && bt[btlen] != 0) {
            btlen++;
        }
        return new String(bt, 0, btlen).trim();
    }

    /**
     * InputStream.skip may skip fewer bytes or none. A zero or negative result falls back to
     * reading one byte, and end of stream ends the loop without an error.
     */
    private static void skipFully(InputStream in, long n) throws IOException {
        while (n > 0) {
            long skipped = in.skip(n);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    return;
                }
                skipped = 1;
            }
            n -= skipped;
        }
    }

    /**
     * Stream form of the string-table walk: each lookup resets to the mark at the dex start and
     * skips forward, so every string costs a skip from offset 0.
     */
    private static void scanDexStringTable(BufferedInputStream bif, long filesize, DexScanInterface DexScanInterface) throws IOException {
        if (bif == null) {
            return;
        }
        if (DexScanInterface == null) {
            return;
        }
        byte[] tempbyte = new byte[4];
        bif.reset();
        skipFully(bif, 56);
        long string_ids_size = getLong(tempbyte, bif);
        long string_ids_off = getLong(tempbyte, bif);

        LogUtil.d(TAG, "string_ids_size:" + string_ids_size + " string_ids_off:" + string_ids_off + " filesize:" + filesize);
        for (long i = 0; i < string_ids_size; i++) {
            if (interrupted) {
                return;
            }
            bif.reset();
            skipFully(bif, 4 * i + string_ids_off);

            long stringoff = getLong(tempbyte, bif);

            // Offsets at or beyond the entry size are passed over, because reset and skip could
            // not reach them within the marked data.
            if (stringoff < filesize)
                bif.reset();
            else
                continue;
            try {
                skipFully(bif, stringoff);
            } catch (Exception e) {
                continue;
            } catch (OutOfMemoryError e) {
                LogUtil.e(TAG, e.getMessage(), e);
                continue;
            }

            byte[] strsize = new byte[1];
            try {
                bif.read(strsize);
                int strsizetemp = (strsize[0] & 0xff);
                if (strsizetemp > 40) {
                    continue;
                }
            } catch (OutOfMemoryError e) {
                LogUtil.i(TAG, e.getMessage(), e);
            }

            byte[] bt = new byte[40];
            bif.read(bt);
            String strstring = toTerminatedString(bt);
            if (DexScanInterface.scanDexStringTableCallback(strstring) == -1) {
                return;
            }
        }
    }


    /**
     * Synchronized on the class, so only one scan runs at a time. ext keeps temp names apart:
     * /data/app/x.apk with ext a becomes <cache>/x.apk.classes.dex.a.
     */
    public static synchronized void scanDexFile(Context context, String fullName, DexScanInterface DexScanInterface, String ext) {
        if (context == null || fullName == null)
            return;

        File file = new File(fullName);
        String name = file.getName();
        String strTempFile = getCacheDir(context) + "/" + name + ".classes.dex." + ext;
        strTempFile = DexScanUtils.unzipDexFile(fullName, strTempFile);

        if (BE_INTERRUPTED.equals(strTempFile)) {
            return;
        }

        if (!TextUtils.isEmpty(strTempFile)) {
            LogUtil.d(TAG, "unzip dex file in cache");
            try {
                scanDexStringTable(strTempFile, DexScanInterface);
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            } finally {
                // The temp copy is deleted whether the scan ends normally, stops early or throws.
                DexScanUtils.deleteFile(strTempFile);
            }
        } else {
            LogUtil.d(TAG, "unzip dex file in memory");
            BufferedInputStream bif = null;
            ZipFile zipFile = null;
            try {
                // The archive is reopened here because unzipDexFile closed its own handle before
                // returning.
                zipFile = new ZipFile(new File(fullName));
                ZipEntry entry = zipFile.getEntry("classes.dex");
                if (entry == null) {
                    return;
                }
                bif = unZipDexFileInMemory(zipFile);
                if (bif != null) {
                    scanDexStringTable(bif, entry.getSize(), DexScanInterface);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            } catch (OutOfMemoryError e) {

            } finally {
                if (bif != null) {
                    try {
                        bif.close();
                    } catch (IOException ioex) {
                    }
                }
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException ioex) {

                    }
                }
            }
        }
    }

}
