/*
 * Holds shared string constants: intent actions and their extra keys for flow fix and flow
 * visibility, a preferences file name, and preference keys for protection switches. There is no
 * logic here; senders and readers must use the same strings.
 */
package com.lenovo.safecenter.utils;

public class Switches {
    public static final String ACTION_FIX = "com.lenovo.safecenter.FLOW_FIX";
    public static final String ACTION_VISIBILITY = "com.lenovo.safecenter.FLOW_VISIBILITY";
    public static final String EXTRA_FIX = "com.lenovo.safecenter.FLOW_FIX.FIX";
    public static final String EXTRA_VISIBILITY = "com.lenovo.safecenter.FLOW_VISIBILITY.VISIBILITY";
    public static final String PREF_NAME_HARASS_AND_VIRUS_STATE = "HarassAndVirusState";
    /**
     * The stored key strings differ from the constant names. Renaming a constant is harmless, but
     * changing a string leaves values already saved under the old key unread.
     */
    public static final String KEY_IS_PROTECT_TRAFFIC_ON_SAFE_PROTECT = "tariff";
    public static final String KEY_IS_PROTECT_PEEP_ON_SAFE_PROTECT = "accessPInformation";

    public static final String SWITCH_BLOCK_NOTIFY = "block_notify";

    public static final String SWITCH_NOTIFICATION_SWITCH = "notification_show_switch";

    public static final String SWITCH_ANTI_TAPPING = "anti_tapping";

    public static final String SWITCH_INJECT_SWITCH = "inject_switch";
}
