package com.lenovo.safecenter.host;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * The phone's answer to ActivityManager.getProcessMemoryInfo, which Robolectric lacks: each pid's
 * memory info, with the PSS (KB) in PSS_KB for the processes running here (a test sets its
 * processes' memory there), 0 for a pid that is not running.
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
}
