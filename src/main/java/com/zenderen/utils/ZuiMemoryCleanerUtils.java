/*
 * Decides whether memory acceleration is on by combining three sources: a debug system property
 * that defaults to true, a framework bool resource, and a system XML config. The XML entry is
 * selected by RAM size in whole gigabytes and by the zram writeback property. The constructor runs
 * once through getInstance. It reads total RAM from /proc/meminfo, evaluates the XML and the
 * resource, and stores both results in static flags. isMemoryAccelerationEnabled re-reads the
 * property on every call and ANDs it with those flags. Total memory is cached in ramSize after the
 * first nonzero read.
 */
package com.zenderen.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;
import android.util.Xml;

import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;

public class ZuiMemoryCleanerUtils {

    private static final String TAG = "ZuiMemoryCleanerUtils";
    private static final String ENABLED_KEY = "zuimemory.enable";
    private static final String PROPERTY_ZUI_MEMORY_ENABLED_KEY = "persist.debug.zuimemory.enable";
    private static long ramSize;
    /**
     * The static flags below are written only by the constructor, so they read false until
     * getInstance has run once.
     */
    private volatile static ZuiMemoryCleanerUtils sInstance;
    private static boolean mMemoryAccelerationEnabled;
    private static boolean mConfigXmlEnabled;

    public static ZuiMemoryCleanerUtils getInstance(Context context) {
        if (null == sInstance) {
            synchronized (ZuiMemoryCleanerUtils.class) {
                if (null == sInstance) {
                    sInstance = new ZuiMemoryCleanerUtils(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private ZuiMemoryCleanerUtils(Context context) {
        LogUtil.d(TAG, "ZuiMemoryCleanerUtils init ");
        // MemTotal is in kB, and dividing twice by 1024 gives GiB rounded up. For example, 7654321
        // kB is about 7.30, which becomes 8, so the XML must list size 8 to match.
        int totalMemDgb = (int) Math.ceil(getTotalMemory() / 1024.0 / 1024.0);//totalMemDgb is an integer(Unit : G)
        Log.d(TAG, "totalMemory = " + totalMemDgb);
        mConfigXmlEnabled = parseConfigXml(totalMemDgb);
        try {
            // If the resource name is not found, getIdentifier returns 0 and getBoolean throws.
            // The catch below then turns that into disabled.
            mMemoryAccelerationEnabled = context.getResources().getBoolean(getSystemResourcesByType("bool",
                    "config_zuimemoryacceleration_enabled"));
            LogUtil.i(TAG, "ZuiMemoryCleaner: feature memoryAcceleration: "
                    + (mMemoryAccelerationEnabled ? "enabled" : "disabled"));
        } catch (Exception e) {
            mMemoryAccelerationEnabled = false;
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Returns 0 when the name is not found, as getIdentifier does; -1 is returned only when the
     * lookup throws.
     */
    public static int getSystemResourcesByType(String type, String name) {
        try {
            Resources resources = Resources.getSystem();
            return resources.getIdentifier(name, type, "android");

        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        }

        return -1;
    }

    public boolean isMemoryAccelerationEnabled() {
        // An unset property counts as true, so only an explicit false overrides the stored flags.
        boolean isMemoryAccelerationEnabled = SystemProperties.getBoolean(PROPERTY_ZUI_MEMORY_ENABLED_KEY, true);
        if (!isMemoryAccelerationEnabled) {
            LogUtil.i(TAG, "persist.debug.zuimemory.enable is false");
            return false;
        }
        LogUtil.i(TAG, "mMemoryAccelerationEnabled = " + mMemoryAccelerationEnabled
                + " , mConfigXmlEnabled = " + mConfigXmlEnabled);
        return (mMemoryAccelerationEnabled && mConfigXmlEnabled);
    }

    /**
     * A ramSize of 0 means not yet known. A failed or unmatched read returns 0 and leaves the
     * cache at 0, so the next call tries again.
     */
    public static long getTotalMemory() {
        if (ramSize > 0L) {
            return ramSize;
        } else {
            long result = 0L;
            int numRead = 0;
            byte[] buffer = new byte[1024];
            try {
                FileInputStream is = new FileInputStream("/proc/meminfo");
                // Only the first 1024 bytes are read, so the MemTotal line must fall within them.
                numRead = is.read(buffer);
                is.close();
            } catch (IOException e) {
                return result;
            }

            // The loop ends as soon as a nonzero value is found. Because the inner while moves i
            // to the newline and the for's i++ steps past it, matchText is tried only at the start
            // of each line.
            for (int i = 0; i < numRead && result == 0; i++) {
                if (matchText(buffer, i, "MemTotal")) {
                    // Moves i to the last letter of "MemTotal". extractMemValue then skips the
                    // colon and spaces to reach the first digit.
                    i += 7;
                    result = extractMemValue(buffer, i);
                }
                while (i < 1024 && buffer[i] != '\n') {
                    i++;
                }
            }
            ramSize = result;
            return result;
        }
    }

    /**
     * Returns the first run of digits before the end of the line, e.g. "MemTotal:  7654321 kB"
     * gives 7654321. Returns 0 if the line has no digit.
     */
    private static long extractMemValue(byte[] buffer, int index) {
        while (index < buffer.length && buffer[index] != '\n') {
            if (buffer[index] >= '0' && buffer[index] <= '9') {
                int start = index;
                for (index++; index < buffer.length && buffer[index] >= '0'
                        && buffer[index] <= '9'; index++)
                    ;
                // With a high byte of 0, this constructor maps each ASCII digit byte to the same
                // char.
                String str = new String(buffer, 0, start, index - start);
                return Integer.parseInt(str);
            }
            index++;
        }
        return 0L;
    }

    private static boolean matchText(byte[] buffer, int index, String text) {
        int N = text.length();
        // The test is strict, so a match whose last byte would be the final byte of the buffer is
        // rejected.
        if (index + N >= buffer.length) {
            return false;
        }
        for (int i = 0; i < N; i++) {
            if (buffer[index + i] != text.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isELM() {
        String curModel = Build.MODEL;
        return curModel.contains("TB331FC");
    }

    /**
     * Returns true only when a Prop with Name zuimemory.enable and Value "true" comes after a
     * MemorySize equal to totalMemoryGb and a MemoryExt whose switch matches writeback ("on" when
     * enabled, "off" when not). A missing file, no qualifying Prop, or any parse error gives
     * false. Each new MemorySize resets match, but switchMatch carries over until the next
     * MemoryExt.
     */
    private static boolean parseConfigXml(int totalMemoryGb) {
        String fileDir = "/system/etc/ZuiMemCleanerConfig.xml";
        File configFile = new File(fileDir);
        if (!configFile.exists()) {
            Log.d(TAG, "Can't find " + "ZuiMemCleanerConfig file");
            return false;
        }
        // Whether to enable the wriback function
        boolean zramWbEnabled = SystemProperties.getBoolean("persist.sys.zram_wb_enabled", false);
        // Whether the MemorySize entry matches totalMemory, true means match
        boolean match = false;
        // Whether the MemoryExt switch matches zramWbEnabled, true means match
        boolean switchMatch = false;
        try (FileInputStream inputStream = new FileInputStream(configFile)) {
            XmlPullParser xmlPullParser = Xml.newPullParser();//初始化xmlpullparser
            xmlPullParser.setInput(inputStream, "UTF-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("MemorySize".equals(xmlPullParser.getName())) {
                        // A missing size attribute makes parseInt throw. The catch below then
                        // makes the whole result false.
                        int memorySize = Integer.parseInt(xmlPullParser.getAttributeValue(null, "size"));
                        match = (memorySize == totalMemoryGb);
                    }
                    if (match && "MemoryExt".equals(xmlPullParser.getName())) {
                        String zramSwitch = xmlPullParser.getAttributeValue(null, "switch");
                        switchMatch = (zramWbEnabled && "on".equals(zramSwitch)) ||
                                (!zramWbEnabled && "off".equals(zramSwitch));
                    }
                    if (match && switchMatch && "Prop".equals(xmlPullParser.getName())) {
                        String name = xmlPullParser.getAttributeValue(null, "Name");
                        String value = xmlPullParser.getAttributeValue(null, "Value");
                        if (ENABLED_KEY.equals(name)) {
                            Log.i(TAG, ENABLED_KEY + " = " + value);
                            // The first qualifying Prop decides the result, and later entries are
                            // never read. The stream is still closed by try-with-resources.
                            return "true".equals(value);
                        }
                    }
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            Log.e(TAG, "An exception occurred in the parseConfigXml method. error msg:" + e.getMessage());
        }
        return false;
    }
}
