/*
 * Fixes the helper type to ExpandableBaseAdapterHelper and creates each child row's helper from
 * the stored context and layoutResId, leaving search, title and item binding to subclasses.
 */
package com.lenovo.performance.autorun.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class ExpandableQuickAdapter<T> extends com.lenovo.performance.autorun.adapter.ExpandableBaseQuickAdapter<T, com.lenovo.performance.autorun.adapter.ExpandableBaseAdapterHelper> {

    /**
     * No data, title rows or search row, so the adapter starts empty.
     */
    public ExpandableQuickAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    public ExpandableQuickAdapter(Context context, int layoutResId, int headlayoutResId, List<T> data, List<T> data1, boolean head, boolean hasSearch) {
        super(context, layoutResId, headlayoutResId, data, data1, head, hasSearch);
    }

    @Override
    protected com.lenovo.performance.autorun.adapter.ExpandableBaseAdapterHelper getExpandableAdapterHelper(int position, View convertView, ViewGroup parent) {
        // Title rows do not pass through here, so headlayoutResId is not used by this call.
        return ExpandableBaseAdapterHelper.get(context, convertView, parent, layoutResId, position);
    }
}
