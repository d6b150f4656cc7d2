/*
 * Holds one compile-time constant, SHOW_LOGS, set to true.
 */
package com.lenovo.safecenter.cleanmanager.mediaplayer.model;

public class Config {
    public static final boolean SHOW_LOGS = true;
}
