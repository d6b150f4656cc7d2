/*
 * Shows whitelisted apps on AbstractGroupListAdapter's flat list of titles and items, with
 * third-party apps as group 0 and system apps as group 1. Every row, title or item, carries an
 * AppViewHolder whose isGroupView flag and indexes are rewritten on each bind. This lets the base
 * class reuse only rows of the same kind, and lets the delete button report the row's current
 * item. removeSubgroupItem deletes from the backing lists in place, so the flat positions of all
 * later rows shift down.
 */
package com.lenovo.performancecenter.adapter;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.performance.whitelist.WhiteListItem;
import com.lenovo.safecenter.accelerate.R;
import com.zenderen.utils.ui.ActivityUtil;

import java.util.List;

/**
 * 按第三方应用和系统应用分组显示白名单的列表适配器
 */
public class WhiteListGroupListAdapter extends AbstractGroupListAdapter {
	
    /**
     * Two fixed groups; any group id other than 0 is served from the system list.
     */
    private static int group_count = 2;
    private List<WhiteListItem> mList3Party;
    private List<WhiteListItem> mListSystem;

	public WhiteListGroupListAdapter(Context context, List<WhiteListItem> systemList, List<WhiteListItem> thirdpartyList)
    {
		super(context);
        mList3Party = thirdpartyList;
        mListSystem = systemList;
    }

	@Override
	public int getGroupSize() {
		return group_count;
	}

	@Override
	public int getCountByGroupId(int groupId) {

		if (groupId == 0) {
			return mList3Party.size();
		}else {
			return mListSystem.size();
		}
		
	}

	@Override
	public int getGroupLayoutByGroupId(int groupId) {

        return R.layout.list_checkbox_item_title;

	}

	@Override
	public int getSubGroupItemLayoutByGroupId(int groupId) {

		return R.layout.list_whitelist_item;
		
	}

	@Override
	public boolean isGroupViewType(View convertView) {

		// Reads the flag that initGroupView or initSubgroupItemView stored in the row's tag.
		return ((AppViewHolder)convertView.getTag()).isGroupView;
		
	}

	@Override
	public int getGroupViewType(View convertView) {
		return ((AppViewHolder)convertView.getTag()).groupPosition;
	}

	@Override
	public void initGroupView(int groupId, View convertView) {
		
		AppViewHolder holder = null;
		if (convertView.getTag() == null) {
            holder = new AppViewHolder();
            holder.appName = (TextView) convertView.findViewById(R.id.title);
            holder.lightDivider = convertView.findViewById(R.id.iv_top_divider_line_on_light);
            holder.darkDivider = convertView.findViewById(R.id.iv_top_divider_line_on_dark);
            holder.topStubLine = convertView.findViewById(R.id.stub_line_top);
            convertView.setTag(holder);
		}

		holder = (AppViewHolder)convertView.getTag();
		holder.isGroupView = true;
		holder.groupPosition = groupId;
		 
		 // The system title shows its top line, with the theme's light or dark divider, only when
		 // the third-party group is shown above it.
		 if (groupId == 1) {
			 holder.appName.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			 holder.appName.setText(mContext.getString(R.string.rf_system_app,"（"+mListSystem.size()+"）"));
			 if (mList3Party !=null && mList3Party.size() >0) {//判断是否最上面的一行要显示横线。
				Log.e("mytag", "holder.topStubLine.setVisibility(View.VISIBLE");
				holder.topStubLine.setVisibility(View.VISIBLE);
				
				if(ActivityUtil.isWhiteTheme(mContext)){
					holder.lightDivider.setVisibility(View.VISIBLE);
					holder.darkDivider.setVisibility(View.GONE);
				}else{
					holder.lightDivider.setVisibility(View.GONE);
					holder.darkDivider.setVisibility(View.VISIBLE);
				}
			}else {
				holder.topStubLine.setVisibility(View.GONE);
			}
			 
		 }else{
			 
			 holder.appName.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			 holder.appName.setText(mContext.getString(R.string.rf_three_party_app,"（"+mList3Party.size()+"）"));
			 holder.topStubLine.setVisibility(View.GONE);
			 
		 }

	}

	@Override
	public void initSubgroupItemView(int groupId,int subgroupId, View convertView) {

		AppViewHolder holder = null;
        if (convertView.getTag() == null) {
            holder = new AppViewHolder();
            holder.appName = (TextView) convertView.findViewById(R.id.title);
            holder.appIcon = (ImageView) convertView.findViewById(R.id.icon);
            holder.appSuggest = (TextView) convertView.findViewById(R.id.textSuggest);
            holder.delWhiteList = (TextView) convertView.findViewById(R.id.to_del_whitelist);
            holder.bottomLine = convertView.findViewById(R.id.listview_item_divider_line);
            convertView.setTag(holder);

            // The handler is attached once, when the row is created. At click time it climbs two
            // parents from the button to the row and reads the indexes from the row's tag, which
            // were set by the latest bind, so recycled rows report their current item.
            if (isSetOnButtomClickListener) {
            	holder.delWhiteList.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					AppViewHolder holder = (AppViewHolder) ((View)v.getParent().getParent()).getTag();
    					mListener.onButtonClick(holder.groupPosition, holder.childPosition, (View)v.getParent().getParent());
    				}
    			});
    		}
            
            
        }

        holder = (AppViewHolder) convertView.getTag();
        // Rewritten on every bind; the base reuse check and the delete handler both depend on
        // these values.
        holder.isGroupView = false;
        holder.groupPosition = groupId;
        holder.childPosition = subgroupId;

        WhiteListItem info =null;

        if (groupId == 0) {
        	info = mList3Party.get(subgroupId);
		}else {
			info = mListSystem.get(subgroupId);
		}

        holder.appName.setText(info.getAppLable());
        holder.appIcon.setImageBitmap(info.getAppIcon());
        
        //隐藏分割线
        if(groupId == 0 && subgroupId == mList3Party.size() -1 && mListSystem.size()>0){
        	// With 3 third-party apps and at least one system app, the row with subgroupId 2 loses
        	// its bottom line. Any other bind shows the line again, which resets recycled rows.
        	holder.bottomLine.setVisibility(View.GONE);
        }else{
        	holder.bottomLine.setVisibility(View.VISIBLE);
        }

	}


	public class AppViewHolder
    {
		   
        public ImageView appIcon;
        public TextView appName;
        public TextView appSuggest;
        public TextView delWhiteList;
        public View bottomLine;
        public int groupPosition;
        public int childPosition;
        boolean isGroupView;
		public View lightDivider;
		public View darkDivider;
        public boolean needInflate;
        public View topStubLine;
    }

	
	@Override
	public void removeSubgroupItem(int groupId, int subgroupId) {
		// An int argument selects List.remove(int), which removes by index. subgroupId must be
		// within that group's list, and the indexes of later items in the group drop by one.
		if (groupId == 0) {
			mList3Party.remove(subgroupId);
		}else {
			mListSystem.remove(subgroupId);
		}

	}


	/**
	 * Replaces both list references; counts, titles and rows use the new lists from their next
	 * call on.
	 */
	public void updateDataList(List<WhiteListItem> systemList, List<WhiteListItem> thirdpartyList) {
		mList3Party =  thirdpartyList;
		mListSystem =  systemList;
		
	}

}
