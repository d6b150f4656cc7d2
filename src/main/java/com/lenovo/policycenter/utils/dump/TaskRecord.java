/*
 * One task in stack 1, filled by DumpTask.dump; pos counts from 1.
 */
package com.lenovo.policycenter.utils.dump;

public class TaskRecord
{
    public int stackId;
    public String pkgA;
    public String pkg;
    public int pos;
}
