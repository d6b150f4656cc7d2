package com.lenovo.xuipermissionmanager.state;

import android.graphics.drawable.Drawable;

/**
 * One app shown in the sensitive-behaviour dialog (ZuiOpsStateActivity): package, label, icon and uid.
 * Two entries are the same app when their package names match, so a list keeps each app once.
 */
public class ProbeApp {
    private String pkgName;
    private String name;
    private Drawable icon;
    private int uid;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProbeApp)) {
            return false;
        }
        String other = ((ProbeApp) o).pkgName;
        return pkgName == null ? other == null : pkgName.equals(other);
    }

    @Override
    public int hashCode() {
        return pkgName == null ? 0 : pkgName.hashCode();
    }
}
