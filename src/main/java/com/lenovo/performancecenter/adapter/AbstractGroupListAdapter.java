/*
 * Flattens groups into the single position range of a ListView. Each group with at least one item
 * contributes a title row followed by its items, and an empty group contributes nothing.
 * Subclasses supply the group count, item counts, layouts and binding. getView decides from the
 * position whether a row is a title or an item, reuses a recycled view only if it is of the same
 * kind, and maps the flat position back to group and item indexes before binding.
 */
package com.lenovo.performancecenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class AbstractGroupListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Set by setOnButtonClickListener; subclasses read it to decide whether to attach click
     * handlers to the rows they build.
     */
    protected boolean isSetOnButtomClickListener = false;
    
    public Context mContext;
    
    public AbstractGroupListAdapter(Context context) {
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	mContext = context;
    }

    /**
     * 获取组的个数.
     *
     * @return
     */
    public abstract int getGroupSize();

    /**
     * 返回每组有多少个数据项.
     *
     * @param groupId 组的标识.
     * @return
     */
    public abstract int getCountByGroupId(int groupId);

    /**
     * 每组标题对应的布局.
     *
     * @param groupId 组的标识.
     * @return
     */
    public abstract int getGroupLayoutByGroupId(int groupId);

    /**
     * 每组子项对应的布局.
     *
     * @param groupId 组的标识.
     * @return
     */
    public abstract int getSubGroupItemLayoutByGroupId(int groupId);

    /**
     * 默认情况下ListView的每一项是同一类型。有的界面上可能出现不同的item布局。本方法主要用于判断当前的视图是组view 还是 子项View。
     *
     * @param convertView 当前的视图
     * @return true：是组view，false：子项View
     */
    public abstract boolean isGroupViewType(View convertView);

    /**
     * 本方法用于当前组的类型。
     *
     * @param convertView 当前的视图
     * @return 返回组的类型
     */
    public abstract int getGroupViewType(View convertView);

    /**
     * 数据绑定接口。
     *
     * @param groupId 组的ID
     * @param convertView 对应的布局
     */
    public abstract void initGroupView(int groupId, View convertView);

    /**
     * 数据绑定接口。
     *
     * @param groupId 组的ID
     * @param subgroupId 组内项的ID
     * @param convertView 对应的布局
     */
    public abstract void initSubgroupItemView(int groupId, int subgroupId, View convertView);

    /**
     * 移除子项。
     *
     * @param groupId 组的ID
     * @param subgroupId 组内项的ID
     */
    public abstract void removeSubgroupItem(int groupId, int subgroupId);

    @Override
    public int getCount() {
        // Example: groups of 3, 0 and 2 items give 1+3 + 0 + 1+2 = 7 rows, because the empty group
        // adds no title.
        int count = 0;
        for (int i = 0; i < getGroupSize(); i++) {
            if (getCountByGroupId(i) > 0) {//如果组内数据为0就不显示组标题了。
                count++;//组标题
                count += getCountByGroupId(i);//组内普通项
            }

        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Chosen by position rather than by convertView, because the recycled view may be of the
        // other row kind.
        if (isGroupViewType(position)) {//组标题
            return getGroupView(position, convertView, parent);
        } else {
            return getSubgroupItemView(position, convertView, parent);
        }
    }

    public View getGroupView(int position, View convertView, ViewGroup parent) {
        // A recycled item row is never rebound as a title, so a title layout is inflated unless
        // convertView already is one. isGroupViewType(View) reads the subclass's tag, so every
        // returned view must have been bound by the subclass.
        if (convertView == null || !isGroupViewType(convertView)) {
            convertView = inflater.inflate(getGroupLayoutByGroupId(getGroupIdByPosition(position)), null);
        }
        initGroupView(getGroupIdByPosition(position), convertView);
        return convertView;
    }

    public View getSubgroupItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null || isGroupViewType(convertView)) {
            convertView = inflater.inflate(getSubGroupItemLayoutByGroupId(getGroupIdByPosition(position)), null);
        }
        initSubgroupItemView(getGroupIdByPosition(position), getSubgroupIdByPosition(position), convertView);
        return convertView;
    }

    public boolean isGroupViewType(int position) {

        // count is the flat position of the next title, and a match means a title row. With groups
        // of 3 and 2 items, positions 0 and 4 give true; any other position, even one past the
        // end, gives false.
        int count = 0;
        for (int i = 0; i < getGroupSize(); i++) {
            if (getCountByGroupId(i) > 0) {
                if (position == count) {
                    return true;//组标题
                }

                count++;
                count += getCountByGroupId(i);
            }

        }
        return false;

    }

    public int getGroupIdByPosition(int position) {
        // After each group, count is the first position past that group, so the first group whose
        // end exceeds position owns it. With groups of 3 and 2, position 4 sees ends 4 then 7 and
        // gives 1; positions from 7 up give -1.
        int count = 0;
        for (int i = 0; i < getGroupSize(); i++) {
            if (getCountByGroupId(i) > 0) {
                count++;// 组标题的个数
                count += getCountByGroupId(i); // 普通项的个数
                if (position < count) {
                    return i;
                }

            }

        }
        return -1;

    }

    public int getSubgroupIdByPosition(int position) {

        // localpos is the position counted from the current group's title, and the final decrement
        // skips that title. With groups of 3 and 2, position 5 becomes 1 after group 0, and 1 <= 2
        // gives item 0. A title position yields -1.
        int count = 0;
        int localpos = position;
        for (int i = 0; i < getGroupSize(); i++) {
            if (getCountByGroupId(i) > 0) {
                count++;// 组标题的个数
                count += getCountByGroupId(i); // 普通项的个数
                if (localpos <= getCountByGroupId(i)) {
                    localpos--;
                    return localpos;
                }
                localpos -= getCountByGroupId(i) + 1;

            }

        }
        return localpos;

    }
    
    protected OnButtonClickListener mListener;

	/**
	 * The subclasses shown attach their click handler only when a row's holder is first created,
	 * so rows built before this call never report clicks.
	 */
	public void setOnButtonClickListener(AbstractGroupListAdapter.OnButtonClickListener listener)
	{
		this.mListener = listener;
		this.isSetOnButtomClickListener = true;
	}

    /** 需要使用按钮事件的时候使用此接口, 并使用setOnButtonClickListener来设置事件。
    *
    */
   public interface OnButtonClickListener {

	   /**
		 * Called when a view has been clicked.
		 *
		 * @param groupId 组的ID
		 * @param subgroupId 组内项的ID
		 * @param clickButton 当前的视图
		 */
	   void onButtonClick( int groupId, int subgroupId, View clickButton);
   }
}
