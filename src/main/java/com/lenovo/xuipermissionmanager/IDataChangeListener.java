/*
 * Callback signaling that data shown by the permission lists changed.
 */
package com.lenovo.xuipermissionmanager;

public interface IDataChangeListener {

    public void dataChanged();

}
