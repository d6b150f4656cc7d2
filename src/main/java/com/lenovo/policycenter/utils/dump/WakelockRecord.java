/*
 * Holds one wake lock's type, owner uid and source uid, and answers whether it is a partial wake
 * lock tied to a given uid.
 */
package com.lenovo.policycenter.utils.dump;

import com.lenovo.policycenter.utils.StringUtils;

public class WakelockRecord {
    public static final int OTHER_WAKELOCK = -1;

    public static final int PARTIAL_WAKE_LOCK = 0;

    public static final int SCREEN_BRIGHT_WAKE_LOCK = 1;

    public int source = 0;

    public int type = -1;

    public int uid = 0;

    public boolean isProtect(int uid) {
        if (type != PARTIAL_WAKE_LOCK) {
            return false;
        }
        if (this.uid == uid) {
            return true;
        }
        if (source == uid) {
            return true;
        }
        return false;
    }

    /**
     * PARTIAL_WAKE_LOCK is checked first, so text naming both types is recorded as partial; text
     * naming neither leaves type as it was, initially OTHER_WAKELOCK.
     */
    public void parse(String str) {
        if (StringUtils.contains(str, "PARTIAL_WAKE_LOCK")) {
            type = PARTIAL_WAKE_LOCK;
            return;
        }
        if (StringUtils.contains(str, "SCREEN_BRIGHT_WAKE_LOCK")) {
            type = SCREEN_BRIGHT_WAKE_LOCK;
        }
    }
}
