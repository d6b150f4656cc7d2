/*
 * Plain data holder, filled through its setters and read through its getters. Every field is null
 * until it is set, and values are stored without any checks.
 */
package com.lenovo.safecenter.antivirus.mode;

import android.graphics.drawable.Drawable;

/** Label, icon, package and version of an installed app or an APK file, shown on the virus detail screen. */
public class AppInfoData {
    /**
     * Kept as passed in, so the holder shares the same Drawable object with whoever set it.
     */
    private Drawable appicon;
    private String appname;
    private String apppackage;
    private String appversion;
    /**
     * Held as a string like the version name; a numeric version code must be turned into text
     * before it is set.
     */
    private String appversionCode;

    public Drawable getAppicon() {
        return appicon;
    }

    public void setAppicon(Drawable appicon) {
        this.appicon = appicon;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getApppackage() {
        return apppackage;
    }

    public void setApppackage(String apppackage) {
        this.apppackage = apppackage;
    }

    public String getAppversion() {
        return appversion;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public void setAppversionCode(String appversionCode) {
        this.appversionCode = appversionCode;
    }
}
