/*
 * Holds one package name with an action, a component name and an integer state in public fields;
 * the constructor takes them in the order package, action, component, state.
 */
package com.lenovo.performance.autorun.beans;

public class AppRelativeStartRecord {
    public int mState = 0;
    public String mPackage = "";
    public String mAction = "";
    public String mComponent = "";

    public AppRelativeStartRecord(String pkg, String action, String component, int state) {
        mPackage = pkg;
        mComponent = component;
        mAction = action;
        mState = state;
    }
}
