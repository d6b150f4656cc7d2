/*
 * Feeds a list of settings rows from one shared list in which each entry is either a category
 * title (ZenderenSettingsCategory) or a ZenderenSettingsCategoryItem. Each row's view type,
 * enabled state and layout are chosen by testing the entry's class and, for items, the item's view
 * type. getView reuses recycled views through a View array kept in the view's tag, then resets
 * every child it touches, because a recycled row still carries the previous row's visibility and
 * padding. Items hold a reference to this adapter and call notifyDataSetChanged when their state
 * changes, which makes getView rebind each row from the item's current fields.
 */
package com.zenderen.gadgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

public class ZenderenSettingsCategoryAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	/**
	 * Kept by reference, and getCount, getItem and getView read it directly, so changes to the
	 * caller's list appear once notifyDataSetChanged runs.
	 */
	private List<ZenderenSettingsItem> mAllGroupItems = null;
	/**
	 * Background resource applied to the button of TYPE_ACTION rows.
	 */
	private final int mActionButtonSelectorId;
	private final Context mContext;
	public ZenderenSettingsCategoryAdapter(Context context,
			List<ZenderenSettingsItem> allGroupItems,int actionButtonSelectorId) {
		mContext=context;
		mActionButtonSelectorId=actionButtonSelectorId;
		mAllGroupItems = allGroupItems;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mAllGroupItems.size();
	}

	@Override
	public ZenderenSettingsItem getItem(int position) {
		return mAllGroupItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an entry's id changes when entries before it are inserted or
		// removed.
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		ZenderenSettingsItem item = mAllGroupItems.get(position);
		if(item instanceof ZenderenSettingsCategoryItem){ // 组合item
			final ZenderenSettingsCategoryItem listItem =(ZenderenSettingsCategoryItem) item;
			return listItem.getViewType()==ZenderenSettingsCategoryItem.TYPE_NORMAL?0:1;
		}else if(item instanceof ZenderenSettingsCategory){ //分类标题
			return 2;
		}
		return 0;
	}
	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns, which is 0 through 2.
		return 3;
	}
	
	@Override
	public boolean isEnabled(int position) {
		  
		// Only TYPE_IS_SKIP items and entries of neither class can be clicked as whole rows;
		// titles and the other item types take input only through their button.
		Object objItem = mAllGroupItems.get(position);
		if(objItem instanceof ZenderenSettingsCategory){ //  分类标题不可点击
			return false;
		}else if(objItem instanceof ZenderenSettingsCategoryItem){
			final ZenderenSettingsCategoryItem groupItem =(ZenderenSettingsCategoryItem) objItem;
			switch (groupItem.getViewType()) {
			case ZenderenSettingsCategoryItem.TYPE_NORMAL:
			case ZenderenSettingsCategoryItem.TYPE_ACTION:
			case ZenderenSettingsCategoryItem.TYPE_SWITCH:
				return false;
			case ZenderenSettingsCategoryItem.TYPE_IS_SKIP:
				return true;

			default:
				return false;
			}
		}
		   return true;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Object objItem = mAllGroupItems.get(position);

		if (objItem instanceof ZenderenSettingsCategory) {
			final ZenderenSettingsCategory item = (ZenderenSettingsCategory) objItem;
			// One-slot holder kept in the view's tag, so a recycled title row skips findViewById.
			final View[] holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.zenderen_settings_category, parent,
						false);
				holder=new View[1];
				holder[0]=convertView.findViewById(R.id.tv_category);
				convertView.setBackgroundResource(R.color.list_group_title_bg);
				convertView.setTag(holder);
			} else {
				holder =(View[]) convertView.getTag();
			}
			((TextView) holder[0]).setText(item.mTitle);

		} else { // 分类item
			// Every entry that is not a title must be a ZenderenSettingsCategoryItem, or this cast
			// throws ClassCastException.
			final ZenderenSettingsCategoryItem listItem = (ZenderenSettingsCategoryItem) objItem;
			final View[] holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.zenderen_settings_category_item, parent,
						false);
				// Slots by index: 0 icon, 1 first line, 2 second line, 3 button, 4 circular bar, 5
				// mytestlayout, 6 progress bar. The code below addresses them by these numbers, so
				// the order must stay as it is.
				holder=new View[]{convertView.findViewById(R.id.icon),
						convertView.findViewById(R.id.describ1),
						convertView.findViewById(R.id.describ2),
						convertView.findViewById(R.id.button),
						convertView.findViewById(R.id.CircularProgressBar),
						convertView.findViewById(R.id.mytestlayout),
						convertView.findViewById(R.id.update_progressBar)};
				convertView.setTag(holder);
			} else {
				holder = (View[]) convertView.getTag();
			}

			
			// 图标Icon
			final Drawable icon = listItem.getIcon();
			// Hidden first, so a recycled row that showed an icon does not keep it when this item
			// has none.
			holder[0].setVisibility(View.GONE);
			if (icon != null) {
				ImageView i=(ImageView)holder[0];
				i.setVisibility(View.VISIBLE);
				i.setBackgroundDrawable(icon);
			
			}

			// 标题和描述
			final CharSequence description1 = listItem.getDescribe1();

			final TextView describ1TextView = (TextView)holder[1];
			final TextView describ2TextView = (TextView)holder[2];
			if (!TextUtils.isEmpty(description1)) {
				describ1TextView.setText(description1);
			} else {
				describ1TextView.setText("");
			}

			final CharSequence description2 = listItem.getDescribe2();
			// With no second line, the first line loses its padding; with one, 7 pixels go above
			// the first line and below the second.
			if (TextUtils.isEmpty(description2)) {
				holder[2].setVisibility(View.GONE);
				describ1TextView.setPadding(0, 0, 0, 0);
			} else {
				describ2TextView.setVisibility(View.VISIBLE);
				describ2TextView.setText(description2);
				describ1TextView.setPadding(0, 7, 0, 0);
				describ2TextView.setPadding(0, 0, 0, 7);
			}
            final TextView button=(TextView)holder[3];
			final ProgressBar bar=(ProgressBar)holder[6];
			//处理进度条
			if(listItem.isShowCircularProgressBar()){//显示圆形进度条
				// The circular case wins over percent and view type: the button is hidden and slot
				// 6 is shown as an indeterminate bar.
				holder[3].setVisibility(View.GONE);//隐藏原来的按钮
				holder[6].setVisibility(View.VISIBLE);//显示进度条
				bar.setIndeterminate(true);//设置为同圆形进度条
			}else{//其它则为水平进度条 
			   // Percent values of 1000 and up encode a determinate bar at the value minus 1000.
			   // For example, 1045 gives 45 of 100 with the button hidden, 1100 gives a full bar
			   // with the button shown, and 1200 or 1300 hide the bar and show the button.
			   if(listItem.getPercent()>=1000){//表示水平进度条的情况
				   holder[6].setVisibility(View.VISIBLE);//显示进度条
				   int percent=listItem.getPercent()-1000;
				   bar.setIndeterminate(false);
				   bar.setMax(100);//最大值设置为100
				   bar.setProgress(percent);
				   if(percent==100){
					   holder[3].setVisibility(View.VISIBLE);
				   }else if(percent==200){
					   holder[6].setVisibility(View.GONE);//隐藏进度条
					   holder[3].setVisibility(View.VISIBLE);
				   }else if(percent==300){
					   holder[6].setVisibility(View.GONE);//隐藏进度条
					   holder[3].setVisibility(View.VISIBLE);
				   }else{
					   holder[3].setVisibility(View.GONE);//隐藏原来的按钮	   
				   }
				
			   }else{//其它情况都不显示进度条
                // Below 1000 both bars are hidden and the button is set up from the view type.
                holder[4].setVisibility(View.GONE);   //圆形进度条
				holder[6].setVisibility(View.GONE);   //水平进度条
				//处理按钮
				final int viewType = listItem.getViewType();
				switch (viewType) {
				case ZenderenSettingsCategoryItem.TYPE_NORMAL:
					// INVISIBLE rather than GONE, so the empty button still takes its space in the
					// row.
					button.setVisibility(View.INVISIBLE);
					convertView.findViewById(R.id.button_icon).setVisibility(View.GONE);
					break;
				case ZenderenSettingsCategoryItem.TYPE_ACTION:
					 button.setText(listItem.getActionText());
					 button.setVisibility(View.VISIBLE);
					 button.setBackgroundResource(mActionButtonSelectorId);
					 // Horizontal padding comes from dimension resources; vertical padding is
					 // zero.
					 button.setPadding(mContext.getResources().getDimensionPixelOffset(R.dimen.list_button_text_padding_left), 0,
							  mContext.getResources().getDimensionPixelOffset(R.dimen.list_button_text_padding_right), 0);
					 convertView.findViewById(R.id.button_icon).setVisibility(View.GONE);
					break;
				case ZenderenSettingsCategoryItem.TYPE_SWITCH:
					button.setText("");
					button.setVisibility(View.VISIBLE);
					// The switch has no text; its look comes wholly from the item's action icon
					// drawable.
					button.setBackgroundDrawable(listItem.getAction_icon());
					convertView.findViewById(R.id.button_icon).setVisibility(View.GONE);
					break;
				case ZenderenSettingsCategoryItem.TYPE_IS_SKIP:
					 button.setText("");
					 // Skip rows hide the button and show the separate button_icon view instead;
					 // isEnabled makes the whole row clickable for them.
					 button.setVisibility(View.GONE);
					 button.setBackgroundResource(R.drawable.arrow_right_selector);
					 convertView.findViewById(R.id.button_icon).setVisibility(View.VISIBLE);
					break;
	
				default:
					break;
				}
			   }
			}
			
			//处理点击事件
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A new listener is set on every bind, so a recycled button acts for the item
					// bound now. The type is read at click time, and only action and switch types
					// react.
					final int type = listItem.getViewType();

					switch (type) {
					case ZenderenSettingsCategoryItem.TYPE_ACTION:
						listItem.onButtonClicked();
						break;

					case ZenderenSettingsCategoryItem.TYPE_SWITCH:
						listItem.onSwitchClicked();
						break;
					}
				}
			});
		}
		return convertView;
	}

	public interface ZenderenSettingsItem {
   
	}


}
