package com.lenovo.xuipermissionmanager;

import android.graphics.drawable.Drawable;

/**
 * Icon and label are read from the AppEntry on every call, so they track its reload and fallback
 * rules.
 */
public class AppStateEntry extends BaseStateEntry {
    private static final String TAG = "AppStateEntry";

    public AppStateEntry(String permsKey, AppEntry entry, Utils utils, int state) {
        super(permsKey, entry, utils, state);
    }

    public AppStateEntry(String permsKey, AppEntry entry, Utils utils) {
        super(permsKey, entry, utils);
    }

    // The icon to represent this entry in an application list.
    public Drawable getIcon() {
        return mAppEntry.getIcon();
    }

    // The name of the application (e.g., Settings).
    public String getLable() {
        return mAppEntry.getLabel();
    }

}
