/*
 * Presents two item lists as one flat Android list: an optional search row at position 0, then a
 * title row before each non-empty group when head is set, then the items. The constructor copies
 * both lists, joins them into mAllData and fixes the title positions from the first list's size.
 * getCount, getItemViewType, getItem and isEnabled all translate adapter positions with those
 * positions. getView routes each row to convertSearch, convertLoad, or the subclass helper
 * followed by convert. The add, set, remove and clear methods edit mAllData only, while group
 * sizes and title positions keep their construction values.
 */
package com.lenovo.performance.autorun.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * H is the per-row view helper type that subclasses create in getExpandableAdapterHelper and fill
 * in convert.
 */
public abstract class ExpandableBaseQuickAdapter<T, H extends com.lenovo.performance.autorun.adapter.ExpandableBaseAdapterHelper> extends BaseAdapter {
    protected Context context;
    /**
     * Copy of the first group's items; its size places the second title row.
     */
    protected List<T> mData;
    /**
     * Copy of the second group's items, read only for its size in getCount and getTwoDataCount.
     */
    protected List<T> mData1;
    /**
     * Both groups concatenated, first group first; every item lookup and every mutator works on
     * this list.
     */
    protected List<T> mAllData;
    protected int layoutResId;
    protected int headlayoutResId;
    /**
     * When true, title rows are inserted before the groups.
     */
    protected boolean head;
    protected boolean mHasSearch = false;

    /**
     * Adapter position of the first title row: 1 when a search row occupies position 0, else 0.
     */
    protected int firstGroupTitlePos;
    /**
     * Adapter position of the second title row, or -1 when the first group is empty.
     */
    protected int twoGroupTitlePos = -1;


    public ExpandableBaseQuickAdapter(Context context, int layoutResId, int headlayoutResId, List<T> data, List<T> data1, boolean head, boolean hasSearch) {
        // ArrayList copies, so later changes to the caller's lists do not alter the adapter.
        mData = data == null ? new ArrayList<T>() : new ArrayList<>(data);
        mData1 = data1 == null ? new ArrayList<T>() : new ArrayList<>(data1);
        mAllData = data == null ? new ArrayList<>() : new ArrayList<>(data);
        if (data1 != null) {
            mAllData.addAll(data1);
        }

        this.firstGroupTitlePos = hasSearch ? 1 : 0;
        if (mData.size() > 0) {
            // The second title sits after the first title and all first-group items. With search
            // and 3 first-group items, the first title is at 1, the items at 2 to 4, and the
            // second title at 1 + 3 + 1 = 5. If the first group is empty this stays -1, and the
            // single title at firstGroupTitlePos heads the second group.
            twoGroupTitlePos = firstGroupTitlePos + mData.size() + 1;
        }
        this.context = context;
        this.layoutResId = layoutResId;
        this.headlayoutResId = headlayoutResId;
        this.head = head;
        this.mHasSearch = hasSearch;
    }

    public ExpandableBaseQuickAdapter(Context context, int layoutResId) {
        this(context, layoutResId, 0,
                null, null, false, false);
    }

    @Override
    public int getCount() {
        if (mAllData == null || mAllData.size() <= 0) {
            return 0;
        }

        int allSize = mAllData.size();
        if (allSize > 0 && head) {
            // One title row when either group is empty, two when both have items; groups of 3 and
            // 2 with head and search give 5 + 2 + 1 = 8 rows.
            allSize = (mData.size() == 0 || mData1.size() == 0) ? allSize + 1 : allSize + 2;
        }
        if (allSize > 0 && mHasSearch) {
            allSize += 1;
        }

        return allSize;
    }

    @Override
    public int getViewTypeCount() {
        // The count must exceed the largest type returned; with a search row type 2 can occur, so
        // it is 3 even without head.
        int viewTypeCount = head ? 2 : 1;
        if (mHasSearch) {
            viewTypeCount = 3;
        }
        return viewTypeCount;
    }

    // 0 = group child, 1 = group title, 2 = search row
    @Override
    public int getItemViewType(int position) {
        if (mHasSearch && position == 0) {
            return 2;
        }

        int viewType = 0;
        // Without head, every non-search row is a child row.
        if (head) {
            if (position == firstGroupTitlePos) {
                viewType = 1;
            } else if (twoGroupTitlePos != -1 && position == twoGroupTitlePos) {
                viewType = 1;
            }
        }
        return viewType;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public T getItem(int position) {
        if (mAllData.size() == 0) {
            return null;
        }
        // The second title row has no item of its own.
        if (head && twoGroupTitlePos != -1 && position == twoGroupTitlePos) {
            return null;
        }
        if (head) {
            // Maps an adapter position to an mAllData index. With search, head and 3 first-group
            // items, position 2 becomes 2 - 1 - 1 = 0, the first item. Position 6, past the second
            // title at 5, becomes 6 - 2 - 1 = 3, the first second-group item. The first title at 1
            // becomes -1 and is caught by the range check below.
            position = (twoGroupTitlePos != -1 && position > twoGroupTitlePos) ? position - 2 : position - 1;
        }
        if (mHasSearch) {
            position -= 1;
        }
        if (position < 0 || position >= mAllData.size()) {
            return null;
        }
        return mAllData.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int viewType = getItemViewType(position);

        // Falls back to convertView only for a type outside 0 to 2.
        View view = convertView;
        switch (viewType) {
            case 2:
                view = convertSearch(convertView, parent, position);
                break;
            case 1:
                view = convertLoad(convertView, parent, position);
                break;
            case 0:
                // Child row: the subclass supplies a helper, possibly reusing convertView, then
                // the item is attached and bound.
                final H helper = getExpandableAdapterHelper(position, convertView, parent);
                final T item = getItem(position);
                helper.setAssociatedObject(item);
                convert(helper, item);
                view = helper.getView();
                break;
        }
        return view;
    }

    /**
     * Returns the helper for a child row, given the recycled convertView to reuse.
     */
    protected abstract H getExpandableAdapterHelper(int position, View convertView, ViewGroup parent);

    // Only data rows are clickable; group titles and the search row are not.
    @Override
    public boolean isEnabled(int position) {
        // Mirrors getItem's position mapping; the first title and the search row map below 0, e.g.
        // with head and search, position 0 becomes -2 and position 1 becomes -1.
        if (head && twoGroupTitlePos != -1 && position == twoGroupTitlePos) {
            return false;
        }
        if (head) {
            position = (twoGroupTitlePos != -1 && position > twoGroupTitlePos) ? position - 2 : position - 1;
        }
        if (mHasSearch) {
            position -= 1;
        }
        return position >= 0 && position < mAllData.size();
    }

    /**
     * Builds the search row, which only appears at position 0.
     */
    protected abstract View convertSearch(View convertView, ViewGroup parent, int position);

    /**
     * Builds a title row; getGroupPositoin(position) tells which of the two it is.
     */
    protected abstract View convertLoad(View convertView, ViewGroup parent, int position);

    /**
     * Binds a child row's item, which getView has already attached to the helper.
     */
    protected abstract void convert(H helper, T item);

    /**
     * Appends to the end of mAllData, after the second group; indexes in these mutators are
     * mAllData indexes, not adapter positions.
     */
    public void add(T elem) {
        mAllData.add(elem);
        notifyDataSetChanged();
    }

    public void add(int position, T elem) {
        mAllData.add(position, elem);
        notifyDataSetChanged();
    }

    public void addAll(List<T> elem) {
        mAllData.addAll(elem);
        notifyDataSetChanged();
    }

    public void addAllToTop(List<T> elem) {
        mAllData.addAll(0, elem);
        notifyDataSetChanged();
    }

    public void set(T oldElem, T newElem) {
        // The index comes from mData, the first group, and is written into mAllData, where that
        // group comes first; an element not in mData gives -1, and set then throws
        // IndexOutOfBoundsException.
        mAllData.set(mData.indexOf(oldElem), newElem);
        notifyDataSetChanged();
    }

    public void set(int position, T elem) {
        // Only the search row is discounted here; unlike getItem, title rows are not, so position
        // 1 with a search row updates mAllData[0].
        if (mHasSearch) {
            position -= 1;
        }
        mAllData.set(position, elem);
        notifyDataSetChanged();
    }

    public void set(int position, T elem, boolean notifyDataSetChanged) {
        if (mHasSearch) {
            position -= 1;
        }
        mAllData.set(position, elem);
        // Lets a caller apply several updates and notify once.
        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    public void remove(T elem) {
        mAllData.remove(elem);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // Same search-row-only offset as set(int, T).
        if (mHasSearch) {
            position -= 1;
        }
        mAllData.remove(position);
        notifyDataSetChanged();
    }

    public void replaceAll(List<T> elem) {
        mAllData.clear();
        mAllData.addAll(elem);
        notifyDataSetChanged();
    }

    public boolean contains(T elem) {
        // Checks the first group's copy only, not mAllData.
        return mData.contains(elem);
    }

    public void clear() {
        mAllData.clear();
        notifyDataSetChanged();
    }

    /**
     * Sizes come from the construction-time copies.
     */
    public int getOneDataCount() {
        return mData.size();
    }

    public int getTwoDataCount() {
        return mData1.size();
    }


    /**
     * Returns 1 only for the second title row; the first title and any other position give 0.
     */
    public int getGroupPositoin(int position) {
        int groupPosition = 0;
        if (twoGroupTitlePos != -1 && position == twoGroupTitlePos) {
            groupPosition = 1;
        }
        return groupPosition;
    }
}
