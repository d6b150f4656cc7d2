/*
 * Serves an ExpandableListView of whitelisted apps split into a third-party group and a system
 * group. The caller passes the group list together with the two lists it contains. Each group
 * position is compared with the index of the third-party list inside the group list, and any other
 * position is served from the system list. Child rows are built from one layout and cached in an
 * AppViewHolder. A delete button in each row forwards clicks to an OnButtonClickListener with that
 * row's group and child indexes.
 */
package com.lenovo.performancecenter.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.performance.whitelist.WhiteListItem;
import com.lenovo.safecenter.accelerate.R;

import java.util.ArrayList;

/**
 * 白名单分组列表的适配器
 */
public class WhiteListAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;
    private final ArrayList<ArrayList<WhiteListItem>> mListGroup;
    private final ArrayList<WhiteListItem> mList3Party;
    private final ArrayList<WhiteListItem> mListSystem;
    private final Context mContext;
    
    private boolean isSetOnButtomClickListener = false;

    public WhiteListAdapter(Context context, ArrayList<ArrayList<WhiteListItem>> groupList, ArrayList<WhiteListItem> systemList, ArrayList<WhiteListItem> thirdpartyList)
    {
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListGroup = groupList;
        mList3Party = thirdpartyList;
        mListSystem = systemList;
        mContext = context;
    }

    @Override
    public boolean hasStableIds() {
        // Group and child ids are their plain positions, and they are reported to the list view as
        // stable.
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
    	
    	// indexOf locates the third-party list inside mListGroup by equals, so the answer depends
    	// on how the caller ordered the two lists there.
    	if (groupPosition == mListGroup.indexOf(mList3Party)) {
    		return mList3Party.get(childPosition);
		}else{
			return mListSystem.get(childPosition);
		}

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
    	
    	if (groupPosition == mListGroup.indexOf(mList3Party)) {
    		return mList3Party.size();
		}else {
			return mListSystem.size();
		}
    	
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    	
        AppViewHolder holder = null;

        // A fresh row is inflated with no parent and gets a new holder caching its views; a
        // recycled row reuses its holder.
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.list_whitelist_item, null);
            holder = new AppViewHolder();
            holder.appName = (TextView) convertView.findViewById(R.id.title);
            holder.appIcon = (ImageView) convertView.findViewById(R.id.icon);
            holder.appSuggest = (TextView) convertView.findViewById(R.id.textSuggest);
            holder.delWhiteList = (TextView) convertView.findViewById(R.id.to_del_whitelist);
            holder.groupPosition = groupPosition;
            holder.childPosition = childPosition;
            convertView.setTag(holder);
        }else{
        
        	holder = (AppViewHolder) convertView.getTag();
        	
        	// For a holder marked needInflate, the row is replaced by a fresh inflation, and the
        	// same holder is pointed at the new views.
        	if (holder.needInflate) {
        		convertView = inflater.inflate(R.layout.list_whitelist_item, null);
        		holder.appName = (TextView) convertView.findViewById(R.id.title);
                holder.appIcon = (ImageView) convertView.findViewById(R.id.icon);
                holder.appSuggest = (TextView) convertView.findViewById(R.id.textSuggest);
                holder.delWhiteList = (TextView) convertView.findViewById(R.id.to_del_whitelist);
                holder.needInflate = false;
            	convertView.setTag(holder);
			}

       }

        WhiteListItem info =null;
        // Rewritten on every bind, because a recycled row may now show a different item.
        holder.groupPosition = groupPosition;
        holder.childPosition = childPosition;
        
        if( groupPosition == mListGroup.indexOf(mList3Party)){
        	info = mList3Party.get(childPosition);
        }
        else
        	info = mListSystem.get(childPosition);

        holder.appName.setText(info.getAppLable());
        holder.appIcon.setImageBitmap(info.getAppIcon());
        
        // Each bind sets a new listener, which replaces any earlier one and captures this call's
        // groupPosition and childPosition. The view passed on is two parents above the button: the
        // row that contains it.
        if (isSetOnButtomClickListener) {
            holder.delWhiteList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onButtonClick(groupPosition, childPosition, (View)v.getParent().getParent());
                }
            });
        }
        
        return convertView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mListGroup.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mListGroup.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        AppViewHolder holder = null;

        if (convertView == null) {
            holder = new AppViewHolder();
            // Inflated against the parent with attachToRoot false, so the title layout's own
            // layout parameters take effect.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_checkbox_item_title, parent, false);
            holder.appName = (TextView) convertView.findViewById(R.id.title);
            holder.needInflate = false;
            convertView.setTag(holder);
        }else{
        
        	holder = (AppViewHolder) convertView.getTag();

        	if (holder.needInflate) {
        		convertView = LayoutInflater.from(mContext).inflate(R.layout.list_checkbox_item_title, parent, false);
    			holder.appName = (TextView) convertView.findViewById(R.id.title);
        		holder.needInflate = false;
            	convertView.setTag(holder);
			}
       }
		
        // The title shows the group's size in full-width parentheses; for example, 4 system apps
        // give the system title with （4）.
        if (groupPosition == mListGroup.indexOf(mListSystem)) {
			holder.appName.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			holder.appName.setText(mContext.getString(R.string.rf_system_app,"（"+mListSystem.size()+"）"));
		}else{
			holder.appName.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			holder.appName.setText(mContext.getString(R.string.rf_three_party_app,"（"+mList3Party.size()+"）"));
		}

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    public class AppViewHolder
    {
		
        public ImageView appIcon;
        public TextView appName;
        public TextView appSuggest;
        public TextView delWhiteList;

        /**
         * Set false whenever a row is built here; when it is true, getGroupView and getChildView
         * inflate a fresh view for this holder.
         */
        public boolean needInflate;

        public int groupPosition;
        public int childPosition;
    }
    
    private OnButtonClickListener mListener;

	public void setOnButtonClickListener(WhiteListAdapter.OnButtonClickListener listener)
	{
		this.mListener = listener;
		// Only child rows bound after this call get the delete handler, because getChildView
		// checks the flag at each bind.
		this.isSetOnButtomClickListener = true;
	}

    /** 需要使用按钮事件的时候使用此接口, 并使用setOnButtonClickListener来设置事件。
     *
     */
    public interface OnButtonClickListener {

		/**
		 * Called when a view has been clicked.
		 *
		 * @param v the item view containing the clicked button.
		 */
		void onButtonClick(int groupPosition, int childPosition, View v);
	}

}
