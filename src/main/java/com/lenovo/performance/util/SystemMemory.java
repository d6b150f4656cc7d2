/*
 * Measures memory and storage from /proc files, ActivityManager and StatFs. getTotalMemory scans
 * raw /proc/meminfo bytes for MemTotal in kB; getDeviceRAM turns that into MB, and
 * getDeviceRAMFactor maps it to 0.5, 1.0 or 1.5. The usage and available-memory methods read
 * /proc/meminfo line by line through convertData, and getTimeFromBoot reads /proc/uptime. Nothing
 * is cached, so each call reads its file again.
 */
package com.lenovo.performance.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.zenderen.utils.log.LogUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class SystemMemory {
    private static long BASE_MEMORY_LEVEL_HIGH = 5120;
    private static long BASE_MEMORY_LEVEL_LOW = 2048;

    public static int getUsedPercentage(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // availMem is in bytes, so dividing by 1024 gives kB, the unit of MemTotal.
        long curMemory = info.availMem / 1024;
        long maxMemory = 0;
        long usedMemory = 0;
        try {
            BufferedReader br = new BufferedReader(new FileReader("/proc/meminfo"), 2048);
            String tmpMem = br.readLine();
            // Reads only the first line and strips every non-digit: "MemTotal:  3900000 kB" gives
            // 3900000.
            maxMemory = Integer.parseInt(tmpMem.substring(tmpMem.indexOf("MemTotal:")).replaceAll("\\D+", ""));
            br.close();
            usedMemory = maxMemory - curMemory;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Example: a total of 4000000 kB with 1000000000 bytes available gives 976562 kB free,
        // 3023438 kB used and 75 percent. If the read fails, both values stay 0; 0/0 in float is
        // NaN, and casting NaN to int gives 0.
        return (int) ((((float) usedMemory) / ((float) maxMemory)) * 100.0f);
    }

    public static int getUsedPercentage() {
        int ret = 0;
        BufferedReader br = null;
        try {
            long total = 0;
            long cached = 0;
            long free = 0;
            long buffers = 0;
            br = new BufferedReader(new FileReader("/proc/meminfo"));
            // Total, free, buffers and cached are read by their line names, up to the Cached line
            int i = 0;
            while (true) {
                String str = br.readLine();
                if (str == null) {
                    break;
                }
                if (str.startsWith("MemTotal:")) {
                    total = convertData(str);
                } else if (str.startsWith("MemFree:")) {
                    free = convertData(str);
                } else if (str.startsWith("Buffers:")) {
                    buffers = convertData(str);
                } else if (str.startsWith("Cached:")) {
                    cached = convertData(str);
                    break;
                }
                i++;
            }
            // Buffers and cache count as not used. For example, total 4000000, free 500000,
            // buffers 100000 and cached 1400000 give (3500000 - 1400000 - 100000) * 100 / 4000000
            // = 50. With no MemTotal line, total stays 0, use is not positive, and the division is
            // skipped.
            long use = total - free;
            if (use > 0) {
                ret = (int) ((((use - cached) - buffers) * 100) / total);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // a read error keeps the result computed so far
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    private static long convertData(String data) {
        long result = 0;
        try {
            // Takes the second whitespace-separated token, so "MemFree:   512000 kB" gives 512000.
            // A line with no second token or with non-numeric text gives 0.
            result = Long.parseLong(data.split("\\s+")[1]);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Sums free, buffers and cached, then converts kB to MB by integer division: 2000000 kB gives
     * 1953.
     */
    public long getAvailableMemory() {
        long available = 0;
        BufferedReader br = null;
        try {
            long free = 0;
            long buffers = 0;
            long cached = 0;
            br = new BufferedReader(new FileReader("/proc/meminfo"));
            int i = 0;
            while (true) {
                String str = br.readLine();
                if (str == null) {
                    break;
                }
                // The first line is parsed but its value is discarded, so a matching entry on that
                // line is not counted.
                if (i == 0) {
                    convertData(str);
                } else if (str.startsWith("MemFree:")) {
                    free = convertData(str);
                } else if (str.startsWith("Buffers:")) {
                    buffers = convertData(str);
                } else if (str.startsWith("Cached:")) {
                    cached = convertData(str);
                    break;
                }
                i++;
            }
            available = free + cached + buffers;
            available /= 1024;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // a read error returns the value computed so far
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return available;
    }

    public long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Widening to long before multiplying keeps the byte count from overflowing int. For
        // example, 1000000 blocks of 4096 bytes is 4096000000 bytes, returned as 3906 MB.
        long blockSize = (long) stat.getBlockSize();
        long availableBlocks = (long) stat.getAvailableBlocks();
        LogUtil.d("getStorage", "availableBlocks * blockSize = " + (availableBlocks * blockSize));
        return ((availableBlocks * blockSize) / 1024) / 1024;
    }

    public static long getDeviceRAM() {
        return getTotalMemory() / 1024;
    }

    /**
     * According to RAM's size to choose memory check point.<br>
     */
    public static float getDeviceRAMFactor() {
        // 2048 MB or less gives 0.5, up to 5120 MB gives 1.0, and anything above gives 1.5; 3808
        // MB gives 1.0. A failed read yields 0 MB, which falls in the 0.5 band.
        long curRam = getDeviceRAM();
        if (curRam <= BASE_MEMORY_LEVEL_LOW) {
            return 0.5f;
        }
        if (curRam <= BASE_MEMORY_LEVEL_HIGH) {
            return 1.0f;
        }
        return 1.5f;
    }

    /**
     * 获取系统启动到现在的时间<br>
     * 
     * @return 时间
     */
    public long getTimeFromBoot() {
        // Seconds since boot, truncated to a whole number; the result is 0 if /proc/uptime cannot
        // be opened.
        long time = 0;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/uptime"));
            while (true) {
                String str = br.readLine();
                if (str == null) {
                    break;
                }
                LogUtil.i("systemMemory", "convertTime(line)[0] = " + convertTime(str));
                // Keeps the value from the last line read. A line whose first token does not parse
                // as a number yields 0.
                time = convertTime(str);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // a read error returns the last value read
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return time;
    }

    /**
     * 获取/proc/uptime文件中长整型数一行<br>
     */
    private long convertTime(String time) {
        try {
            // For "12345.67 54321.00", the first token is parsed as a double and truncated to
            // 12345.
            return (long) Double.parseDouble(time.split("\\s+")[0]);
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getTotalMemory() {
        try {
            // A single read of at most 1024 bytes is made, so MemTotal is found only within that
            // chunk. An empty file makes len -1, which skips the loop and returns 0.
            byte[] buffer = new byte[1024];
            FileInputStream fis = new FileInputStream("/proc/meminfo");
            int len = fis.read(buffer);
            fis.close();
            int i = 0;
            long memValue = 0;
            while (i < len) {
                if (memValue != 0) {
                    break;
                }
                long memValue2;
                if (matchText(buffer, i, "MemTotal")) {
                    // Moves partway past the label; extractMemValue then skips non-digit bytes up
                    // to the first digit.
                    i += 7;
                    memValue2 = extractMemValue(buffer, i);
                } else {
                    memValue2 = memValue;
                }
                // skip to the end of the current line
                while (i < 1024 && buffer[i] != (byte) 10) {
                    i++;
                }
                i++;
                memValue = memValue2;
            }
            return memValue;
        } catch (IOException e) {
            return 0;
        }
    }

    private static long extractMemValue(byte[] buffer, int index) {
        while (index < buffer.length && buffer[index] != (byte) 10) {
            if (buffer[index] < (byte) 48 || buffer[index] > (byte) 57) {
                index++;
            } else {
                int start = index;
                index++;
                while (index < buffer.length && buffer[index] >= (byte) 48 && buffer[index] <= (byte) 57) {
                    index++;
                }
                // Each byte becomes the low 8 bits of a char before parsing, so "MemTotal:
                // 3900000 kB" gives 3900000. A line with no digits stops at its newline and
                // returns 0.
                return (long) Integer.parseInt(new String(buffer, 0, start, index - start));
            }
        }
        return 0;
    }

    private static boolean matchText(byte[] buffer, int index, String text) {
        int N = text.length();
        // Rejects a match that would end on or past the last byte, so no comparison reads beyond
        // the buffer.
        if (index + N >= buffer.length) {
            return false;
        }
        for (int i = 0; i < N; i++) {
            if (((char) buffer[index + i]) != text.charAt(i)) {
                return false;
            }
        }
        return true;
    }
}
