/*
 * Reports memory, storage and uptime figures taken from /proc/meminfo, /proc/uptime and StatFs.
 * The line-based readers split each line on whitespace: convertData takes the second field as a
 * long, and convertTime takes the first field as a number, each yielding 0 if parsing fails.
 * getTotalMemory instead scans the raw bytes of the first 1024 bytes of /proc/meminfo with
 * matchText and extractMemValue. Read errors make the methods return 0. Only getUsedPercentage is
 * static.
 */
package com.lenovo.safecenter.utils;

import android.os.Environment;
import android.os.StatFs;

import com.zenderen.utils.log.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class SystemMemory {
    /**
     * @return percentage of memory in use, excluding buffers and cache, read from /proc/meminfo
     */
    public static int getUsedPercentage() {
        int result = 0;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/meminfo"));
            String line = null;
            long memTotal = 0;
            long memBuffer = 0;
            long memFree = 0;
            long cached = 0;
            // The loop stops at the Cached: line, so MemTotal, MemFree and Buffers must appear
            // before it, as they do in /proc/meminfo. SwapCached: does not match, because
            // startsWith needs "Cached:" at the start of the line.
            while ((line = br.readLine()) != null) {

                if (line.startsWith("MemTotal:")) {
                    memTotal = convertData(line);

                } else if (line.startsWith("MemFree:")) {
                    memFree = convertData(line);

                } else if (line.startsWith("Buffers:")) {
                    memBuffer = convertData(line);
                } else if (line.startsWith("Cached:")) {
                    cached = convertData(line);
                    break;

                }

            }
            long memUsed = memTotal - memFree;

            if (memUsed > 0) {
                // Example with kB values MemTotal 4000000, MemFree 1000000, Buffers 100000 and
                // Cached 900000: used is 3000000, and 3000000 - 900000 - 100000 = 2000000, so
                // 2000000 * 100 / 4000000 = 50. A missing MemTotal leaves memUsed at zero or
                // below, so the division is skipped.
                result = (int) ((memUsed - cached - memBuffer) * 100 / memTotal);
            }

        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {

        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private static long convertData(String input) {
        // "MemTotal:   3918452 kB" splits into ["MemTotal:", "3918452", "kB"], giving 3918452
        // (kB). A line with no second field, or a non-numeric one, gives 0.
        String[] item = input.split("\\s+");
        Long itemData = (long) 0;
        try {
            itemData = Long.parseLong(item[1]);
        } catch (Exception e) {
        }
        return itemData;

    }

    public long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        // blockSize is held as a long, so the product is computed in long. Example: 262144 blocks
        // of 4096 bytes is 1073741824 bytes, and dividing by 1024 twice gives 1024 MB.
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        LogUtil.d("getStorage", "availableBlocks * blockSize = " + availableBlocks * blockSize);
        return availableBlocks * blockSize / 1024 / 1024;
    }

    public long getAvaliableMemory() {
        long result = 0;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/meminfo"));
            int flag = 0;
            String line = null;
            long memTotal = 0;
            long memBuffer = 0;

            long memFree = 0;
            while ((line = br.readLine()) != null) {
                // The first line is parsed and its value discarded, whatever that line is.
                // memTotal is then reused to hold the Cached value.
                if (flag == 0) {
                    convertData(line);

                } else if (line.startsWith("MemFree:")) {
                    memFree = convertData(line);
                } else if (line.startsWith("Buffers:")) {
                    memBuffer = convertData(line);
                } else if (line.startsWith("Cached:")) {
                    memTotal = convertData(line);
                    break;
                }

                flag++;
            }
            // Sums Cached, MemFree and Buffers in kB, then converts to MB. Example: 900000 +
            // 1000000 + 100000 = 2000000 kB, which gives 1953.
            memTotal = memTotal + memFree + memBuffer;
            memTotal = memTotal / 1024;
            result = memTotal;

        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {

        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;

    }

    public long getDeviceRAM() {
      // getTotalMemory returns kB, so this gives MB using integer division.
      return getTotalMemory()/1024;
    }

    public long getTimeFromBoot() {
        long result = 0;
        BufferedReader br = null;
        try {
            // /proc/uptime holds seconds since boot followed by idle seconds. For example,
            // "12345.67 54321.00" yields 12345.
            br = new BufferedReader(new FileReader("/proc/uptime"));
            String line = null;
            while ((line = br.readLine()) != null) {
                LogUtil.i("systemMemory", "convertTime(line)[0] = " + convertTime(line));
                // Keeps the value from the last line read. convertTime gives 0 unless the first
                // field is a number.
                result = convertTime(line);

            }

        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {

        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    private long convertTime(String input) {
        String[] item = input.split("\\s+");
        long itemData = (long) 0;
        try {
            // The cast truncates toward zero, so fractional seconds are dropped.
            itemData = (long) Double.parseDouble(item[0]);
        } catch (Exception e) {
        }

        return itemData;
    }

    public long getTotalMemory() {
        long result = 0;
        try {
            // Only one read of at most 1024 bytes is made, so MemTotal must lie within that chunk.
            // A read returning -1 skips the loop, and the result is 0.
            byte[] buffer = new byte[1024];
            FileInputStream fis = new FileInputStream("/proc/meminfo");
            int len = fis.read(buffer, 0, buffer.length);
            fis.close();

            // The while loop below moves i to the newline and the for step moves past it, so each
            // match is tried at the start of a line. The loop ends once a non-zero value is found.
            for (int i = 0; i < len && result == 0; i++) {

                if (matchText(buffer, i, "MemTotal")) {
                    // extractMemValue scans forward to the first digit, so this offset only needs
                    // to stay within the MemTotal line.
                    i += 7;
                    result = extractMemValue(buffer, i);
                }

                while (i < 1024 && buffer[i] != '\n') {
                    i++;
                }
            }
        } catch (java.io.IOException e) {
            return 0; // Report error
        }
        return result;
    }

    private long extractMemValue(byte[] buffer, int i) {
        while (i < buffer.length && buffer[i] != '\n') {

            if (buffer[i] >= '0' && buffer[i] <= '9') {
                int start = i;
                i++;
                while (i < buffer.length && buffer[i] >= '0' && buffer[i] <= '9') {
                    i++;
                }
                // This String constructor uses 0 as the high byte, so each ASCII digit byte maps
                // straight to its char before parseInt.
                String str = new String(buffer, 0, start, i - start);
                return Integer.parseInt(str);

            }
            i++;
        }
        return 0;
    }

    private boolean matchText(byte[] buffer, int index, String text) {
        int N = text.length();

        // Rejecting matches that would run to the buffer end keeps index + i inside the array.
        if ((index + N) >= buffer.length) {
            return false;
        }
        for (int i = 0; i < N; i++) {
            if (buffer[index + i] != text.charAt(i)) {
                return false;
            }
        }
        return true;
    }

}
