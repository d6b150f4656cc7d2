/*
 * Reuses ReadMMSPermissionGroup behaviour but starts with its own empty op-code list.
 */
package com.lenovo.xuipermissionmanager.model;

import java.util.ArrayList;

public class AccessAppListPermissionGroup extends ReadMMSPermissionGroup{


    public AccessAppListPermissionGroup(String groupKey) {
        super(groupKey);
        mGroupCodes = new ArrayList<Integer>();
    }

}
