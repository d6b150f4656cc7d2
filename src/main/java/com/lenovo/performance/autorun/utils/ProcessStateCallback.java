package com.lenovo.performance.autorun.utils;

/**
 * Told by AutoRunServiceUtils about the process starts and deaths that the autorun service sees
 * (register with AutoRunServiceUtils.registerProcessStateCallback).
 */
public abstract class ProcessStateCallback {

    public abstract void OnProcessStart(String pkgName, String processName);

    public abstract void OnProcessDied(String pkgName, String processName);
}
