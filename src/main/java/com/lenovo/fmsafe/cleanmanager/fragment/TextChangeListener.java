/*
 * Single callback the video fragment fires after each item or group check change.
 */
package com.lenovo.fmsafe.cleanmanager.fragment;

public interface TextChangeListener
{
    public void OnTextChange();
}
