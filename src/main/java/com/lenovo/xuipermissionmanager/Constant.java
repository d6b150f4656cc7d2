/*
 * Shared constants: package names, keys and a duration in milliseconds.
 */
package com.lenovo.xuipermissionmanager;

public interface Constant {
    String PACK_NAME_SETTINGS = "com.android.settings";
    String LENOVO_LEVOICE_CAPTION = "com.lenovo.levoice.caption";

    String PACKAGE_ADDED = "package_added";

    /**
     * 2 × 60 × 1000 = 120000 ms.
     */
    long TWO_MINUTES_MILLS_SECOND = 2 * 60 * 1000;

    String USAGE_LIST = "usage_list";

    String ALLOW_FINE_LOCATION_SWITCH_STATE = "allow_fine_location_switch_state";

    String SO_GOU_PACKAGE_NAME = "com.sohu.inputmethod.sogou.oem";


    String PACK_NAME_ZUI_HOME = "com.syteza.launcher";
    String PACK_NAME_SAFECENTER = "com.syteza.safecenter";
}
