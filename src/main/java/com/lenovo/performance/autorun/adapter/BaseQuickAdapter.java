/*
 * Maps adapter positions onto an item list that may be preceded by a search row and a group-prompt
 * row. getHeaderCount gives how many of those rows are present, and getCount, getItem, set and
 * getItemViewType all shift positions by it. getView sends header positions to convertSearch or
 * convertLoad, and item positions to getAdapterHelper and then convert. Each list-changing method
 * ends with notifyDataSetChanged, except set when notify is false.
 */
package com.lenovo.performance.autorun.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of items, with up to two rows above the items: the search-tag row
 * (convertSearch, when showSearchRow) and the group-prompt row (convertLoad, when showLoadRow).
 * Positions are adapter positions: getItem gives null for those two rows, and an empty list shows
 * no rows at all. Subclasses bind each item row in convert(helper, item).
 */
public abstract class BaseQuickAdapter<T, H extends BaseAdapterHelper> extends BaseAdapter {
    /**
     * View type ids; with getViewTypeCount returning 3, the list recycles each row only into rows
     * of the same kind.
     */
    private static final int TYPE_SEARCH = 0;
    private static final int TYPE_LOAD = 1;
    private static final int TYPE_ITEM = 2;

    protected final Context mContext;
    protected final int layoutResId;
    protected final List<T> data;
    protected boolean mSelect;
    private final boolean mShowLoadRow;
    private final boolean mShowSearchRow;

    public BaseQuickAdapter(Context context, int layoutResId, boolean showLoadRow, boolean showSearchRow) {
        this(context, layoutResId, null, false, showLoadRow, showSearchRow);
    }

    public BaseQuickAdapter(Context context, int layoutResId, List<T> data, boolean select,
            boolean showLoadRow, boolean showSearchRow) {
        this.mContext = context;
        this.layoutResId = layoutResId;
        // The list passed in is copied, so later edits to the caller's list do not change the
        // rows.
        this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
        this.mSelect = select;
        this.mShowLoadRow = showLoadRow;
        this.mShowSearchRow = showSearchRow;
    }

    private int getHeaderCount() {
        // 0, 1 or 2; with both rows the search row is position 0 and the prompt row is position 1.
        return (mShowSearchRow ? 1 : 0) + (mShowLoadRow ? 1 : 0);
    }

    @Override
    public int getCount() {
        // Header rows show only while there are items: 5 items with both rows give 7 rows, while 0
        // items give 0 rows.
        return data.isEmpty() ? 0 : data.size() + getHeaderCount();
    }

    @Override
    public T getItem(int position) {
        // With both header rows, position 1 gives index -1 and returns null, and position 2 gives
        // the first item.
        int index = position - getHeaderCount();
        return index >= 0 && index < data.size() ? data.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (mShowSearchRow && position == 0) {
            return TYPE_SEARCH;
        }
        // The prompt row follows the search row when both are shown; otherwise it takes position
        // 0.
        if (mShowLoadRow && position == (mShowSearchRow ? 1 : 0)) {
            return TYPE_LOAD;
        }
        return TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are not clickable or selectable as list items.
        return getItemViewType(position) == TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_SEARCH:
                return convertSearch(convertView, parent, position);
            case TYPE_LOAD:
                return convertLoad(convertView, parent);
            default:
                H helper = getAdapterHelper(position, convertView, parent);
                // Header positions never reach here, so convert gets an element of the list, which
                // is null only if null was added.
                convert(helper, getItem(position));
                return helper.getView();
        }
    }

    public void add(T elem) {
        data.add(elem);
        notifyDataSetChanged();
    }

    public void addAll(List<T> elems) {
        data.addAll(elems);
        notifyDataSetChanged();
    }

    public void addAllToTop(List<T> elems) {
        data.addAll(0, elems);
        notifyDataSetChanged();
    }

    /** Replaces the item at adapter position; redraws only when notify is set. */
    public void set(int position, T elem, boolean notify) {
        // Same shift as getItem; a header or out-of-range position is ignored without error.
        int index = position - getHeaderCount();
        if (index >= 0 && index < data.size()) {
            data.set(index, elem);
            if (notify) {
                notifyDataSetChanged();
            }
        }
    }

    public void remove(T elem) {
        // Removes the first element equal to elem by equals; if none matches, nothing changes,
        // though the list is still redrawn.
        data.remove(elem);
        notifyDataSetChanged();
    }

    public void replaceAll(List<T> elems) {
        data.clear();
        data.addAll(elems);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    protected abstract H getAdapterHelper(int position, View convertView, ViewGroup parent);

    protected abstract void convert(H helper, T item);

    /** Only lists with the search row (showSearchRow) make it. */
    protected View convertSearch(View convertView, ViewGroup parent, int position) {
        return null;
    }

    protected abstract View convertLoad(View convertView, ViewGroup parent);
}
