/*
 * Base ListView adapter over a caller-supplied list: subclasses provide the layout for each view
 * type and bind each row. getView reuses recycled rows through a BaseViewHolder stored as the
 * view's tag.
 */
package com.zenderen.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListViewXAdapter<T> extends BaseAdapter{
    protected Context context;
    private List<T> data;

    public BaseListViewXAdapter(Context context, List<T> data) {
        this.context = context;
        // The list is stored as passed, not copied, so notifyChange and clear change the caller's
        // list.
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows instead of failing.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A nonzero type from getItemType is used as given; zero falls back to BaseAdapter's
        // default type.
        if (data != null && getItemType(position, data.get(position)) != 0) {
            return getItemType(position, data.get(position));
        }
        return super.getItemViewType(position);
    }

    // Subclasses override to supply a view type per item
    public int getItemType(int position, T t) {
        return 0;
    }


    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        BaseViewHolder baseViewHolder;
        if (contentView == null) {
            // The layout is chosen by view type only when a row is first inflated. A recycled row
            // keeps its existing layout and holder.
            int layoutRes = getLayoutView(getItemViewType(position));
            contentView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            baseViewHolder = new BaseViewHolder(contentView);
            contentView.setTag(baseViewHolder);
        } else {
            baseViewHolder = (BaseViewHolder) contentView.getTag();
        }
        onBindView(position, data.get(position), contentView, parent, baseViewHolder);
        return contentView;
    }


    /**
     * 子类实现
     */
    public abstract void onBindView(int position, T t, View contentView, ViewGroup parent, BaseViewHolder baseViewHolder);


    /**
     * 子类实现  初始化的布局文件
     */
    public abstract int getLayoutView(int viewType);


    /**
     * Appends to the existing list rather than replacing it, and does nothing if the list is null.
     */
    public void notifyChange(List<T> list) {
        if (data != null ) {
            data.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void notifyChange(T t) {
        if (data != null) {
            data.add(t);
            notifyDataSetChanged();
        }
    }


    /**
     * This does not call notifyDataSetChanged, so the caller must refresh the view.
     */
    public void clear() {
        if (data != null)
        data.clear();
    }

    public List<T> getData() {
        return data;
    }
}
