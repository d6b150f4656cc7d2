/*
 * Holds an app's icon and display name. A name ending in ".apk", in any letter case, is cut to the
 * text after its last slash, both when it is passed to the constructor and when it is set later.
 */
package com.lenovo.safecenter.antivirus.support;

import android.graphics.drawable.Drawable;
import android.util.Log;

public class AppDisp {
    private Drawable appicon;
    private String appname;

    public AppDisp(Drawable appicon, String appname) {
        super();
        this.appicon = appicon;
        // A name ending in ".apk" is treated as a path, so "/sdcard/dl/Game.APK" becomes
        // "Game.APK"; other names are kept whole. The name must be non-null because it is
        // lowercased before the check.
        if(appname.toLowerCase().endsWith(".apk")) {
            String[] parts = appname.split("/");
            this.appname = parts[parts.length - 1];
        } else {
            this.appname = appname;
        }
    }

    /**
     * Leaves the icon and the name null until the setters are called.
     */
    public AppDisp() {

    }

    public Drawable getAppIcon() {
        return appicon;
    }
    public String getAppName() {
        return appname;
    }
    public void setAppIcon(Drawable appicon) {
        this.appicon = appicon;
    }
    public void setAppName(String appname) {
        Log.i("Robin", "appname=" + appname);
        // Applies the same ".apk" trimming as the constructor, so names match whichever way they
        // are set.
        if(appname.toLowerCase().endsWith(".apk")) {
            String[] parts = appname.split("/");
            this.appname = parts[parts.length - 1];
        } else {
            this.appname = appname;
        }
    }
}
