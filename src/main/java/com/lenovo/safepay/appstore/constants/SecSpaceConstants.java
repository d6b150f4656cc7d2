/*
 * Holds USER_ID_SEC_SPACE, a fixed integer user id of 999.
 */
package com.lenovo.safepay.appstore.constants;

public class SecSpaceConstants {

    public static final int USER_ID_SEC_SPACE = 999;
}
