package com.lenovo.performance.autorun.utils;

import com.lenovo.performance.autorun.AutoRunItem;

import java.util.Comparator;

/**
 * Silent-start list order: apps allowed to start silently (state 1) first, then by label.
 */
public class ComparatorForSlientStartApp implements Comparator<AutoRunItem> {

    @Override
    public int compare(AutoRunItem item0, AutoRunItem item1) {
        boolean allowed0 = item0.getSilentStartState() == 1;
        boolean allowed1 = item1.getSilentStartState() == 1;
        if (allowed0 != allowed1) {
            return allowed0 ? -1 : 1;
        }
        return item0.compareLabel(item1);
    }
}
