/*
 * Declares two no-argument callbacks; the video fragment only stores the instance it receives.
 */
package com.lenovo.fmsafe.cleanmanager.fragment;

public interface OnChildScrollListener
{
    public void OnSrollAble();

    public void OnSrollEnable();

}
