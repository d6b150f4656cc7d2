/*
 * Plain holder for one permission name; the constructor sets only mPermission.
 */
package com.lenovo.xuipermissionmanager.model;

public class PermissionItem {
    public String mPermission;
    public int mFlags;
    public boolean isRuntime;

    public PermissionItem(String permission) {
        mPermission = permission;
    }
}
