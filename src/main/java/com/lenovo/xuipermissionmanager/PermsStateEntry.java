/*
 * Models one row of a permission list: either a category header or a permission entry for an app,
 * told apart only by mCategory, where 4 marks an entry and any other value a header. Header rows
 * take their label from the category text and clear the app, helper and op-code fields. Entry rows
 * resolve a label from the permission key and fill the state inherited from BaseStateEntry. equals
 * and hashCode use only the label and the category.
 */
package com.lenovo.xuipermissionmanager;

import android.content.pm.PackageInfo;

public class PermsStateEntry extends BaseStateEntry {
    private static final String TAG = "PermsStateEntry";
    private String mPermName;
    private int mCategory = -1;
    /**
     * Read by drawItemDivider only for entry rows; a header never draws a divider, whatever this
     * holds.
     */
    private boolean isDrawItemDivider = true;
    private PackageInfo mAppInfo;

    private String callRelatedNum;
    private String mesRelatedNum;

    public boolean drawItemDivider() {
        if (getIsCategoryItem()) {
            return false;
        }
        return isDrawItemDivider;
    }

    public void setDrawItemDivider(boolean f) {
        isDrawItemDivider = f;
    }

    /**
     * A null key builds a header. "call_related" and "message_related" take fixed name indexes 0
     * and 1 and their own count updates. Any other key is mapped to op codes, and the first op
     * code supplies the displayed name.
     */
    public PermsStateEntry(int category, String permsKey, AppEntry appCfg, Utils util, PackageInfo appInfo) {
        if (permsKey == null) {
            mPermName = util.getCategoryText(category);
            mAppEntry = null;
            mUtil = null;
            if (opCodes != null) {
                opCodes = null;
            }
            mCategory = category;
            return;
        }
        if ("call_related".equals(permsKey)) {
            mPermName = util.getPermNameByKey(0);
            mAppEntry = appCfg;
            mPermsKey = permsKey;
            mUtil = util;
            mAppInfo = appInfo;
            mCategory = 4;
            updateCallRelatedModCount();
        } else if ("message_related".equals(permsKey)) {
            mPermName = util.getPermNameByKey(1);
            mAppEntry = appCfg;
            mPermsKey = permsKey;
            mUtil = util;
            mAppInfo = appInfo;
            mCategory = 4;
            updateMesRelatedModCount();

        } else {
            // opCodes.get(0) on the next line needs at least one op code for this key.
            opCodes = util.permsKeyToOpCodes(permsKey);
            mPermName = util.opToPermsNameCached(opCodes.get(0));
            mAppEntry = appCfg;
            mPermsKey = permsKey;
            mUtil = util;
            mAppInfo = appInfo;
            mCategory = 4;
            updateEntryMode();
        }
    }


    /**
     * Works like the generic branch of the first constructor, but stores the given mode instead of
     * calling updateEntryMode. The call and message keys get no special handling here.
     */
    public PermsStateEntry(int category, String permsKey, AppEntry appCfg, Utils util, PackageInfo appInfo, int mode) {
        if (permsKey == null) {
            mPermName = util.getCategoryText(category);
            mAppEntry = null;
            mUtil = null;
            if (opCodes != null) {
                opCodes = null;
            }
            mCategory = category;
            return;
        }
        {
            opCodes = util.permsKeyToOpCodes(permsKey);
            mPermName = util.opToPermsNameCached(opCodes.get(0));
            mAppEntry = appCfg;
            mPermsKey = permsKey;
            mUtil = util;
            mAppInfo = appInfo;
            mCategory = 4;
            mMode = mode;
        }
    }

    public int getCategory() {
        return mCategory;
    }

    public boolean getIsCategoryItem() {
        // Example: a header built with category 2 returns true; every entry row stores 4 and
        // returns false.
        return (mCategory != 4);
    }

    public String getPermName() {
        return mPermName;
    }

    public String getPermKey() {
        return mPermsKey;
    }


    public PackageInfo getPackageInfo() {
        return mAppInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PermsStateEntry entry = (PermsStateEntry) o;

        if (mCategory != entry.mCategory) {
            return false;
        }
        // The permission key and the app are not compared, so entries for different apps with the
        // same label are equal; hashCode below uses the same two fields.
        return mPermName != null ? mPermName.equals(entry.mPermName) : entry.mPermName == null;

    }

    @Override
    public int hashCode() {
        int result =(mPermName != null ? mPermName.hashCode() : 0);
        result = 31 * result + mCategory;
        return  result;
    }
}
