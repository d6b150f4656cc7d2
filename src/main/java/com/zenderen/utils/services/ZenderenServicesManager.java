/*
 * Holds shared constants for starting and stopping module services: integer service ids, start and
 * stop intent action strings, an intent field key, and mServicesList, which maps each id to a
 * fully qualified service class name. The static initializer fills the map once with all nine ids,
 * 0 through 8. Nothing here starts a service; these constants only name them.
 */
package com.zenderen.utils.services;

import java.util.HashMap;

public final class ZenderenServicesManager {

    public static final int SAFE_MODE_APP_LOCK_SERVICE_ID = 0;
    public static final int PERSONAL_PROTECTION_SERVICE_ID = 1;
    public static final int AUTORUN_MONITOR_SERVICE_ID = 2;
    public static final int APP_LOCK_SERVICE_ID = 3;
    public static final int APP_FREEZE_SERVICE_ID = 4;
    public static final int POLICY_CENTER_SERVICE_ID = 5;
    public static final int ZUI_SERVER_SERVICE_ID = 6;
    public static final int POWER_CENTER_SERVICE_ID = 7;
    public static final int APP_STUCK_DETECTION_SERVICE_ID = 8;

    public static final String START_SERVICE_ACTION = "com.lenovo.safecenter.intent.action.START_SERVICE";
    public static final String STOP_SERVICE_ACTION = "com.lenovo.safecenter.intent.action.STOP_SERVICE_ACTION";

    public static final String INTENT_FIELD_SERVICE_ID = "service_id";

    /**
     * Public and mutable, so any caller can add or replace entries; a lookup for an id outside 0
     * to 8 returns null.
     */
    public static final HashMap<Integer, String> mServicesList = new HashMap<Integer, String>();
    static {
        mServicesList.put(SAFE_MODE_APP_LOCK_SERVICE_ID, "com.lenovo.safecenter.safemode.services.LockAppService");
        mServicesList.put(PERSONAL_PROTECTION_SERVICE_ID, "com.lenovo.safecenter.personalprotection.services.MainService");
        mServicesList.put(AUTORUN_MONITOR_SERVICE_ID, "com.lenovo.performance.autorun.services.AutoRunService");
        mServicesList.put(APP_LOCK_SERVICE_ID, "com.syteza.safecenter.applock.services.AppLockMainService");
        mServicesList.put(APP_FREEZE_SERVICE_ID, "com.lenovo.freeze.service.AppFreezeMainService");
        mServicesList.put(POLICY_CENTER_SERVICE_ID, "com.lenovo.policycenter.service.PolicyDaemonService");
        mServicesList.put(ZUI_SERVER_SERVICE_ID, "com.zenderen.utils.services.ZuiSecurityServer");
        mServicesList.put(POWER_CENTER_SERVICE_ID, "com.lenovo.powercenter.PowerMainService");
        mServicesList.put(APP_STUCK_DETECTION_SERVICE_ID, "com.lenovo.appstuckdetection.AppStuckDetectionService");
    }

    /**
     * Has the value 1, the same as Service.START_STICKY, which an onStartCommand implementation
     * returns to ask the system to recreate the service after it is killed.
     */
    public static final int START_STICKY = 0x00000001;
}
