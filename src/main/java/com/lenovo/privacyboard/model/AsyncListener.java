/*
 * Callback that receives the built record list and its split index.
 */
package com.lenovo.privacyboard.model;

import com.lenovo.xuipermissionmanager.model.PermissionRecordItem;

import java.util.List;

public interface AsyncListener {
    void syncRecord(List<PermissionRecordItem> recordList, int splitLine);
}
