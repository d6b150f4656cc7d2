/*
 * Adds nothing to NormalPermissiongGroup beyond passing the name up.
 */
package com.lenovo.xuipermissionmanager.model;

public class SendSMSPermissionGroup extends NormalPermissiongGroup {

    public SendSMSPermissionGroup(String name) {
        super(name);
    }
}
