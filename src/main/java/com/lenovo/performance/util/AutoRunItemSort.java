/*
 * Orders AutoRunItem objects by delegating entirely to AutoRunItem.compareLabel, for use with
 * standard sorting.
 */
package com.lenovo.performance.util;

import com.lenovo.performance.autorun.AutoRunItem;

import java.util.Comparator;

public class AutoRunItemSort implements Comparator<AutoRunItem> {

    @Override
    public int compare(AutoRunItem o1, AutoRunItem o2) {

        return o1.compareLabel(o2);
    }

}
