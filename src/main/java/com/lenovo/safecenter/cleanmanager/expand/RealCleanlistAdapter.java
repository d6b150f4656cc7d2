/*
 * Shows CleanDetailedItem rows with an icon, a name and a human-readable size, with every row's
 * checkbox forced to checked and the row's item stored as the checkbox's tag. The constructor
 * copies the list it is given into a separate deletion list, and clearSelectedTrash passes the
 * paths of that copy to WatchListInterface.cleanJunk. getAllSizes adds up the sizes in the list
 * the rows are drawn from, so the total and the deletion set can differ if the caller changes that
 * list later.
 */
package com.lenovo.safecenter.cleanmanager.expand;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.external.WatchListInterface;
import com.lenovo.safecenter.cleanmanager.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RealCleanlistAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<CleanDetailedItem> mList;
    private final List<CleanDetailedItem> mDeleteList;
    private final boolean TEST = false;
    private List<String> mNotCheckListOfMemery;
    LinkedList<File> emptyList = new LinkedList<File>();
    private boolean isDeep;

    public RealCleanlistAdapter(Context context, List<CleanDetailedItem> list, boolean isdeep) {
        mContext = context;
        mList = list;
        // The copy is taken at construction: the rows keep the caller's list by reference, while
        // clearSelectedTrash uses this copy, so later changes to the caller's list don't change
        // what gets cleaned.
        mDeleteList = new ArrayList<CleanDetailedItem>();
        mDeleteList.addAll(list);
        this.isDeep = isdeep;
    }

    public void setNotCheckListOfMemery(List<String> list) {
        // Each call replaces the list with a new one, so a null or empty argument leaves an empty
        // list rather than null.
        mNotCheckListOfMemery = new ArrayList<String>();
        if (list != null && list.size() > 0) {
            mNotCheckListOfMemery.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is its position, so ids change when the list's order changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        VideoViewHolder holder;
        if (convertView == null) {
            holder = new VideoViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.new_cleanmgr_child_list_item, parent, false);
            holder.mImage = (ImageView) convertView.findViewById(R.id.cleanmgr_child_icon);
            holder.mName = (TextView) convertView.findViewById(R.id.cleanmgr_child_textname);
            holder.mSize = (TextView) convertView.findViewById(R.id.cleanmgr_child_textsize);
            holder.mSummary = (TextView) convertView.findViewById(R.id.cleanmgr_child_textsummary);
            holder.mCheckbox = (CheckBox) convertView.findViewById(R.id.cleanmgr_child_checkbox);
            holder.mtvSuggestcleanTip = (TextView) convertView.findViewById(R.id.tv_suggestclean_tip);
            convertView.setTag(holder);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }
        CleanDetailedItem item = (CleanDetailedItem) getItem(position);
        holder.mImage.setBackgroundDrawable(item.getmDrawable());
        holder.mName.setText(item.getmCleanItemName());
        holder.mSize.setText(Formatter.formatFileSize(mContext, item.getmCleanItemSize()));
        // The item is stored on the checkbox so that it can be read back from the view alone.
        holder.mCheckbox.setTag(item);

        // Every row is set to checked, including recycled rows, whatever their earlier state,
        // which matches the deletion list holding every item.
        holder.mCheckbox.setChecked(true);
        // The tip and summary are hidden on every row.
        holder.mtvSuggestcleanTip.setVisibility(View.GONE);
        holder.mSummary.setVisibility(View.GONE);

        return convertView;

    }

    public void clearSelectedTrash() {
        if (!TEST) {
            // TEST is a constant false, so the clean is always requested, with paths built from
            // the deletion list's items.
            WatchListInterface.cleanJunk(mContext, true, false, Utils.getPathFromCleanItemList(mDeleteList), null);
        }
    }

    public long getAllSizes() {
        // The total is kept in a long so that large sums fit. An empty list gives 0, and sizes of
        // 1024 and 2048 give 3072.
        long size = 0;
        for (int i = 0; i < mList.size(); i++) {
            size += mList.get(i).getmCleanItemSize();
        }
        return size;
    }

}
