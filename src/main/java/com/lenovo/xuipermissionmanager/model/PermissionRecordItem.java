package com.lenovo.xuipermissionmanager.model;

import com.android.permissioncontroller.permission.model.AppPermissionUsageHelper;

/**
 * One row of the privacy board's usage list: a usage record, a day title or a split line. Saved as JSON
 * (prefs key "usage_list"), so it keeps plain fields.
 * Item type: 0 = day title, 1 = usage row, 2 = split line.
 */
public class PermissionRecordItem {
    private AppPermissionUsageHelper.OpUsageItem opUsageItem;
    private int itemType;

    public PermissionRecordItem(AppPermissionUsageHelper.OpUsageItem item, int itemType) {
        this.opUsageItem = item;
        this.itemType = itemType;
    }

    public AppPermissionUsageHelper.OpUsageItem getOpUsageItem() {
        return opUsageItem;
    }

    public int getItemType() {
        return itemType;
    }
}
