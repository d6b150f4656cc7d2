package com.syteza.safecenter.applock.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items, each bound to a row of one layout by convert(). With
 * showLoad set, one more row at the end shows the view made by convertLoad (a loading row).
 */
public abstract class QuickAdapter<T> extends BaseAdapter {
    protected final Context mContext;
    protected final int mLayoutResId;
    protected final List<T> mData = new ArrayList<>();
    private final boolean mShowLoad;

    public QuickAdapter(Context context, int layoutResId, boolean showLoad) {
        mContext = context;
        mLayoutResId = layoutResId;
        mShowLoad = showLoad;
    }

    protected abstract void convert(BaseAdapterHelper helper, T item);

    protected abstract View convertLoad(View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return mData.size() + (mShowLoad ? 1 : 0);
    }

    @Override
    public T getItem(int position) {
        return position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position >= mData.size() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position >= mData.size()) {
            return convertLoad(convertView, parent);
        }
        BaseAdapterHelper helper = BaseAdapterHelper.get(mContext, convertView, parent, mLayoutResId, position);
        convert(helper, getItem(position));
        return helper.getView();
    }

    public void addAll(List<T> items) {
        if (items != null) {
            mData.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void remove(T item) {
        mData.remove(item);
        notifyDataSetChanged();
    }

    public void replaceAll(List<T> items) {
        mData.clear();
        addAll(items);
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }
}
