/*
 * Shows permission-usage records in a list, turning each PermissionRecordItem into one of three
 * row layouts picked by its item type: a day title, a usage row or a separator line. Whether
 * titles and lines can appear depends on the today-and-yesterday flag of the shared
 * PrivacyBoardDataModel singleton, which is read again in getViewTypeCount and getView. The split
 * index comes in through setSplitLine. setData swaps the list and requests a redraw, but
 * setSplitLine does not, so the split set before the next redraw is the one used. Usage rows show
 * the access time as hours and minutes, the app icon, the app label joined with a permission name,
 * and timeline connector lines whose visibility depends on where the row sits relative to the list
 * ends and the split.
 */
package com.lenovo.privacyboard.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.privacyboard.model.PrivacyBoardDataModel;
import com.lenovo.xuipermissionmanager.R;
import com.lenovo.xuipermissionmanager.Utils;
import com.lenovo.xuipermissionmanager.model.PermissionRecordItem;

import java.text.SimpleDateFormat;
import java.util.List;

public class PrivacyBehaviorRecordAdapter extends BaseAdapter {

    private Context mContext;
    private Utils mUtils;
    private List<PermissionRecordItem> mList;
    private boolean mIsTodayAndYesterday;
    /**
     * Index of the last record from today. In the adapter list, today's rows are 0..mSplitLine,
     * the separator sits at mSplitLine + 1, the title at mSplitLine + 2, and the first earlier
     * record at mSplitLine + 3.
     */
    private int mSplitLine;
    private final LayoutInflater mInflater;

    /**
     * These values match the item types the model gives PermissionRecordItem: 0 for the title, 1
     * for a usage record, 2 for the separator.
     */
    private static final int TYPE_PERMISSION_ITEM_TITLE = 0;
    private static final int TYPE_PERMISSION_ITEM_NORMAL = 1;
    private static final int TYPE_PERMISSION_ITEM_LINE = 2;

    public PrivacyBehaviorRecordAdapter(Context context, Utils utils) {
        mContext = context;
        mUtils = utils;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(List<PermissionRecordItem> list){
        mList = list;
        notifyDataSetChanged();
    }

    public void setSplitLine(int splitLine) {
        mSplitLine = splitLine;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The row type is the record's own item type, so it must be 0, 1 or 2.
        return mList.get(position).getItemType();
    }

    @Override
    public int getViewTypeCount() {
        // Only the mixed today-and-yesterday layout holds title and line rows, so three types are
        // reported then and one otherwise.
        mIsTodayAndYesterday = PrivacyBoardDataModel.getInstance(mContext).getIsTodayAndYesterday();
        return mIsTodayAndYesterday ? 3 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        UsageRecordViewHolder viewHolder = null;
        // Each call inflates a new row for the item's type. Title and usage rows get the holder as
        // their tag, but the line row does not.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_PERMISSION_ITEM_TITLE:
                viewHolder = new UsageRecordViewHolder();
                rowView = mInflater.inflate(R.layout.pm_ops_privacy_board_item_title, parent, false);
                viewHolder.textItemDay = (TextView) rowView.findViewById(R.id.text_item_day);
                rowView.setTag(viewHolder);
                break;
            case TYPE_PERMISSION_ITEM_NORMAL:
                viewHolder = new UsageRecordViewHolder();
                rowView = mInflater.inflate(R.layout.pm_ops_privacy_board_item_double, parent, false);
                viewHolder.textItemTime = (TextView) rowView.findViewById(R.id.text_item_time);
                viewHolder.viewUpLine = rowView.findViewById(R.id.view_up_line);
                viewHolder.viewDownLine = rowView.findViewById(R.id.view_down_line);
                viewHolder.imgAppIcon = (ImageView) rowView.findViewById(R.id.img_app_icon);
                viewHolder.textItemDesc = (TextView) rowView.findViewById(R.id.text_item_desc);
                viewHolder.textItemUseInfo = (TextView) rowView.findViewById(R.id.text_item_use_info);
                rowView.setTag(viewHolder);
                break;
            case TYPE_PERMISSION_ITEM_LINE:
                viewHolder = new UsageRecordViewHolder();
                rowView = mInflater.inflate(R.layout.pm_ops_privacy_board_item_line, parent, false);
                viewHolder.linItemSplitline = (LinearLayout) rowView.findViewById(R.id.lin_item_splitline);
                break;
            default:
                // Any item type other than 0, 1 or 2 stops with an exception.
                throw new IllegalStateException("Unexpected value: " + type);
        }

        PermissionRecordItem recordItem = mList.get(position);
        mIsTodayAndYesterday = PrivacyBoardDataModel.getInstance(mContext).getIsTodayAndYesterday();
        // Title and line placeholders carry no usage item. Only the title gets text, always the
        // "yesterday" string, because the model inserts a title only ahead of records that are not
        // from today.
        if (recordItem.getOpUsageItem() == null) {
            if (type == TYPE_PERMISSION_ITEM_TITLE && viewHolder.textItemDay != null) {
                viewHolder.textItemDay.setVisibility(View.VISIBLE);
                viewHolder.textItemDay.setText(mContext.getResources().getString(R.string.pm_ops_privacy_yesterday));
            }
        } else if(type == TYPE_PERMISSION_ITEM_NORMAL) {
            // Characters 11 to 15 of "yyyy-MM-dd HH:mm:ss" are the hour, colon and minute, so a
            // time at 09:05:30 yields "09:05".
            String time = covertLongTime2DateFormat(recordItem.getOpUsageItem().accessTime, new SimpleDateFormat(("yyyy-MM-dd HH:mm:ss"))).substring(11, 16);
            String desc = null;
            viewHolder.textItemTime.setText(time);
            // A single record draws no connector at all.
            if (mList.size() == 1) {
                viewHolder.viewUpLine.setVisibility(View.GONE);
                viewHolder.viewDownLine.setVisibility(View.GONE);
            } else if (mIsTodayAndYesterday) {
                // The first row is also today's last when mSplitLine is 0, so it gets no lines.
                // Otherwise it gets only a down line.
                if (position == 0) {
                    if (mSplitLine == 0) {
                        viewHolder.viewUpLine.setVisibility(View.GONE);
                        viewHolder.viewDownLine.setVisibility(View.GONE);
                    } else {
                        viewHolder.viewUpLine.setVisibility(View.GONE);
                        viewHolder.viewDownLine.setVisibility(View.VISIBLE);
                    }
                } else if (position == mList.size() - 1) {
                    // Earlier records fill positions mSplitLine + 3 to the end, so more than one
                    // exists only when size > mSplitLine + 4. For example, with mSplitLine 1 and
                    // size 5 there is one earlier record at position 4, so it gets no lines.
                    if (mList.size() > mSplitLine + 4) {
                        viewHolder.viewUpLine.setVisibility(View.VISIBLE);
                        viewHolder.viewDownLine.setVisibility(View.GONE);
                    } else {
                        viewHolder.viewUpLine.setVisibility(View.GONE);
                        viewHolder.viewDownLine.setVisibility(View.GONE);
                    }
                } else {
                    // Today's last row closes today's timeline with only an up line.
                    if (position == mSplitLine) {
                        if (mSplitLine == 0) {
                            viewHolder.viewUpLine.setVisibility(View.GONE);
                            viewHolder.viewDownLine.setVisibility(View.GONE);
                        } else {
                            viewHolder.viewUpLine.setVisibility(View.VISIBLE);
                            viewHolder.viewDownLine.setVisibility(View.GONE);
                        }
                    } else if (position == mSplitLine + 3) {
                        viewHolder.viewUpLine.setVisibility(View.GONE);
                        viewHolder.viewDownLine.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.viewUpLine.setVisibility(View.VISIBLE);
                        viewHolder.viewDownLine.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // With a single day the rows form one timeline: the first row has only a down
                // line, the last has only an up line, and the middle rows have both.
                if (position == 0) {
                    viewHolder.viewUpLine.setVisibility(View.GONE);
                    viewHolder.viewDownLine.setVisibility(View.VISIBLE);
                } else if (position == mList.size() - 1) {
                    viewHolder.viewUpLine.setVisibility(View.VISIBLE);
                    viewHolder.viewDownLine.setVisibility(View.GONE);
                } else {
                    viewHolder.viewUpLine.setVisibility(View.VISIBLE);
                    viewHolder.viewDownLine.setVisibility(View.VISIBLE);
                }
            }

            // The icon and the label both come from the package manager, using the ApplicationInfo
            // looked up by the record's package.
            ApplicationInfo appInfo = Utils.getAppInfoByPkg(mContext, recordItem.getOpUsageItem().appPackage);
            Drawable icon = mContext.getPackageManager().getApplicationIcon(appInfo);
            viewHolder.imgAppIcon.setImageDrawable(icon);

            String name = mContext.getPackageManager().getApplicationLabel(appInfo).toString();
            int opCode = recordItem.getOpUsageItem().switchCode;
            String permsName = mUtils.opToPermsName(opCode);
            // The label and the permission name are joined with no separator between them.
            desc = name + permsName;

            viewHolder.textItemDesc.setText(desc);
            // The use-info string is formatted with the "HH:mm" time and the record's total access
            // count.
            viewHolder.textItemUseInfo.setText(mContext.getResources().getString(R.string.pm_ops_privacy_use_info, time, recordItem.getOpUsageItem().totalCount));
        }

        return rowView;
    }

    /**
     * Only the fields used by the inflated layout are set. The rest stay null.
     */
    public class UsageRecordViewHolder {
        ImageView imgAppIcon;
        TextView textItemDay;
        TextView textItemDesc;
        TextView textItemTime;
        TextView textItemUseInfo;
        LinearLayout linItemSplitline;
        View viewUpLine;
        View viewDownLine;
    }

    /**
     * Formats epoch milliseconds with the given formatter.
     */
    public String covertLongTime2DateFormat(Long time, SimpleDateFormat formator) {
        return formator.format(time);
    }

}
