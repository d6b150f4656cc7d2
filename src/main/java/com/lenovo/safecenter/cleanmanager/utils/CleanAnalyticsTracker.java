/*
 * Sends usage events for the cleaning screens to the analytics tracker, each under the fixed
 * category SQ_CLEAN with a short fixed action label. Every method is static and keeps no state, so
 * a caller just invokes the one that matches the user action.
 */
package com.lenovo.safecenter.cleanmanager.utils;

import com.zenderen.utils.AnalyticsTracker.ZenderenAnalyticsTracker;

import java.util.Map;

public class CleanAnalyticsTracker {

    private static final String CATEGORY = "SQ_CLEAN"; 
    private static String FMCLEAN_MAIN = "OCHome";
    private static String FMDEEPCLEAN_MAIN = "DCHome";
    private static String START_ONEKEY_CLEAN = "OClean";
    private static String AFTER_ONEKEY_TO_DEEP = "ODClean";
    private static String FMCLEAN_INCREACE_FILE = "OCAddFile";
    private static String FMCLEAN_ONEWEEK_REPORT = "DCFILE";
    private static String DEEP_CLEAN_FINISH = "DClean";
    private static String SUGGEST_SCAN_SPACE = "SuggestScanSpace";
    
    /**
     * Sends the SuggestScanSpace label.
     */
    public static void reportSetCleanWhiteList() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY, SUGGEST_SCAN_SPACE);
    }

    public static void reportDeepCleanFinish() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY, DEEP_CLEAN_FINISH);
    }
    
    public static void reportFMCleanMain() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY,FMCLEAN_MAIN);
    }
    
    public static void reportStartOnekeyClean() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY, START_ONEKEY_CLEAN);
    }
    
    public static void reportAfterOnekeyIntoDeepClean() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY, AFTER_ONEKEY_TO_DEEP);
    }
    
    public static void reportFMDeepCleanMain() {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY, FMDEEPCLEAN_MAIN);
    }
    
    /**
     * Sends the DCFILE label and passes "weekly", 0 and the caller's map as the extra arguments of
     * trackEvent.
     */
    public static void reportOneWeek(Map<String,String> map) {
        ZenderenAnalyticsTracker.trackEvent(CATEGORY, FMCLEAN_ONEWEEK_REPORT,"weekly",0,map);
    }
}
