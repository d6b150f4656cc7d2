/*
 * Shows apps as a checkable list in two groups: third-party apps as group 0 and system apps as
 * group 1. It builds on AbstractGroupListAdapter's flattening into title and item rows. Title and
 * item rows both carry the same AppViewHolder type as their tag, and its isGroupView flag lets the
 * base class tell recycled rows apart. Each bind rewrites that flag and the indexes. Rows show
 * each WhiteListItem's state in a checkbox, and a row click is passed to the listener with the
 * row's current indexes.
 */
package com.lenovo.performancecenter.adapter;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.performance.whitelist.WhiteListItem;
import com.lenovo.safecenter.accelerate.R;
import com.zenderen.utils.ui.ActivityUtil;

import java.util.List;

/**
 * 按第三方应用和系统应用分组显示的可勾选列表适配器
 */
public class NotWhiteListGroupListAdapter extends AbstractGroupListAdapter {
	
    /**
     * Fixed at two groups; the methods below treat any group id other than 0 as the system group.
     */
    private static int group_count = 2;
    private final LayoutInflater inflater;
    private List<WhiteListItem> mList3Party;
    private List<WhiteListItem> mListSystem;
    private Context mContext;

	public NotWhiteListGroupListAdapter(Context context, List<WhiteListItem> systemList, List<WhiteListItem> thirdpartyList)
    {
		super(context);
		mContext = context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

		return R.layout.list_checkbox_item_other;
		
	}

	@Override
	public boolean isGroupViewType(View convertView) {

		// Relies on the tag that initGroupView or initSubgroupItemView set when the row was first
		// bound.
		return ((AppViewHolder)convertView.getTag()).isGroupView;
		
	}

	@Override
	public int getGroupViewType(View convertView) {
		return ((AppViewHolder)convertView.getTag()).groupPosition;
	}

	@Override
	public void initGroupView(int groupId, View convertView) {
		
		AppViewHolder holder = null;
		// Views are looked up once, while a freshly inflated title row has no tag; later binds
		// reuse the cached references.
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
		 
			
		holder.appName.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		 
		 // The system title gets a top line only when the third-party group is shown above it, and
		 // the theme picks the light or dark divider. For example, 5 system and 0 third-party apps
		 // give the system title with its count and no top line.
		 if (groupId == 1) {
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
			 
			 if (holder.appName != null && mList3Party !=null) {
				 holder.appName.setText(mContext.getString(R.string.rf_three_party_app,"（"+mList3Party.size()+"）"));
				 holder.topStubLine.setVisibility(View.GONE);
			}
			 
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
            holder.appSele = (CheckBox) convertView.findViewById(R.id.checkboxWidget);
            holder.bottomLine = convertView.findViewById(R.id.listview_item_divider_line);
            convertView.setTag(holder);

            // The handler is attached only here, on first creation, and reads the holder at click
            // time. A recycled row therefore reports the indexes of its latest bind, not those of
            // the item it was created for.
            if (isSetOnButtomClickListener) {
            	convertView.setOnClickListener(new View.OnClickListener() {
            		@Override
            		public void onClick(View v) {
            			AppViewHolder holder = (AppViewHolder) v.getTag();
            			mListener.onButtonClick(holder.groupPosition, holder.childPosition, v);
            		}
            	});
            }
            

        }

        holder = (AppViewHolder) convertView.getTag();
        // Rewritten on every bind so that the base class's reuse check and the click handler see
        // this row's current kind and indexes.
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
        // State 1 means checked. The suggestion label is visible only for items with
        // attrSuggestWhiteList 1 that are not checked; otherwise it is INVISIBLE, which keeps its
        // space in the row.
        holder.appSele.setChecked(info.getState()==1);
        
        if(info.getAttrSuggestWhiteList() == 1){
            holder.appSuggest.setVisibility((info.getState() == 1) ? View.INVISIBLE : View.VISIBLE);
        }else{
        	holder.appSuggest.setVisibility(View.INVISIBLE);
        }
        
        //隐藏分割线
        if(groupId == 0 && subgroupId == mList3Party.size() -1 && mListSystem.size()>0){
        	// Only the last third-party row loses its bottom line, and only when a system group
        	// follows; with 3 third-party apps that is subgroupId 2. Every other bind shows the
        	// line again, which resets recycled rows.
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
        public CheckBox appSele;
        public View bottomLine;
        
		public boolean isGroupView;
		public int groupPosition;
		public int childPosition;
		public View lightDivider;
		public View darkDivider;
		 public View topStubLine;

    }

	@Override
	public void removeSubgroupItem(int groupId, int subgroupId) {

	}

 
	/**
	 * Replaces both list references; counts, titles and rows read the new lists from their next
	 * call on.
	 */
	public void updateDataList(List<WhiteListItem> systemList, List<WhiteListItem> thirdpartyList) {
		mList3Party =  thirdpartyList;
		mListSystem =  systemList;
		
	}

}
