/*
 * Binds BaseQuickAdapter to BaseAdapterHelper, building each row's helper through
 * BaseAdapterHelper.get with mContext and layoutResId; subclasses supply the binding.
 */
package com.lenovo.performance.autorun.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class QuickAdapter<T> extends BaseQuickAdapter<T, BaseAdapterHelper> {

    /** The applock lists' form: item rows only (showLoad is always false there). */
    public QuickAdapter(Context context, int layoutResId, boolean showLoad) {
        // showLoad goes into the same argument slot that receives hasSearch in the five-argument
        // constructor, with false after it.
        super(context, layoutResId, showLoad, false);
    }

    public QuickAdapter(Context context, int layoutResId, boolean select, boolean hasSearch, boolean showExplode) {
        super(context, layoutResId, hasSearch, showExplode);
    }

    /**
     * Only this form hands an initial data list and the select value to the base class.
     */
    public QuickAdapter(Context context, int layoutResId, List<T> data, boolean select, boolean hasSearch, boolean showExplode) {
        super(context, layoutResId, data, select, hasSearch, showExplode);
    }

    @Override
    protected BaseAdapterHelper getAdapterHelper(int position, View convertView, ViewGroup parent) {
        return BaseAdapterHelper.get(mContext, convertView, parent, layoutResId, position);
    }
}
