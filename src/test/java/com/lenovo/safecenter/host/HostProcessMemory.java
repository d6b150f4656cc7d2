package com.lenovo.safecenter.host;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * The phone's memory answers of the ActivityManager, which Robolectric lacks: each pid's memory
 * info (getProcessMemoryInfo), with the PSS (KB) in PSS_KB for the processes running here (a test
 * sets its processes' memory there), 0 for a pid that is not running; and the device's memory
 * (getMemoryInfo) as the phone's /proc/meminfo has it, read at each call: totalMem MemTotal, availMem
 * MemAvailable, threshold the home app's kill level (144 MB), lowMemory below it. A memory state a
 * test sets with setMemoryInfo answers instead.
 */
@Implements(ActivityManager.class)
public class HostProcessMemory extends ShadowActivityManager {
    public static final Map<Integer, Integer> PSS_KB = new HashMap<>();

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            Integer pss = PSS_KB.get(pids[i]);
            ReflectionHelpers.setField(infos[i], "dalvikPss", pss == null ? 0 : pss);
        }
        return infos;
    }

    @Implementation
    protected void getMemoryInfo(ActivityManager.MemoryInfo outInfo) {
        if (ReflectionHelpers.getStaticField(ShadowActivityManager.class, "memoryInfo") != null) {
            getMemoryInfoU(outInfo);
            return;
        }
        Map<String, Long> kb = new HashMap<>();
        try {
            for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
                String[] field = line.split("[:\\s]+");
                kb.put(field[0], Long.parseLong(field[1]));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        outInfo.totalMem = kb.get("MemTotal") * 1024;
        outInfo.availMem = kb.get("MemAvailable") * 1024;
        outInfo.threshold = 144L << 20;
        outInfo.lowMemory = outInfo.availMem < outInfo.threshold;
    }
}
