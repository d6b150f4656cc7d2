/*
 * A drop-down popup that lists strings in a ListViewX and picks its width from the longest entry.
 * Both constructors inflate the same layout, size and configure the window through setPopStyle,
 * then attach a PopWindowAdapter and the caller's item click listener; the second constructor also
 * passes per-row enabled flags. showPopupWindow toggles the popup: it shows it right-aligned under
 * the anchor, or dismisses it if it is already showing.
 */
package com.zenderen.gadgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import zui.widget.ListViewX;

public class FmSafePopWindow extends PopupWindow {

	private View conentView;
	private ListViewX lv_group;

	/**
	 * Chosen width in pixels, kept so showPopupWindow can line up the popup's right edge with the
	 * anchor's.
	 */
	private int width = 0;

	public FmSafePopWindow(final Activity act, List<String> list,
			AdapterView.OnItemClickListener listener, int select) {
		LayoutInflater inflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater
				.inflate(R.layout.fmsafe_pop_window, null);

		setContentView(conentView);

		lv_group = (ListViewX) conentView.findViewById(R.id.lvGroup);

		// 点击空白处弹掉
		setPopStyle(act, list);

		// ListView点击滚动
		PopWindowAdapter la = new PopWindowAdapter(act, list, select);
		lv_group.setListItemMode(0);

		lv_group.setAdapter(la);
		lv_group.setOnItemClickListener(listener);
	}
	
	public FmSafePopWindow(final Activity act, List<String> list,
			List<Boolean> enableList,
			AdapterView.OnItemClickListener listener, int select) {
		LayoutInflater inflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater
				.inflate(R.layout.fmsafe_pop_window, null);

		setContentView(conentView);

		lv_group = (ListViewX) conentView.findViewById(R.id.lvGroup);

		// 点击空白处弹掉
		setPopStyle(act, list);

		// ListView点击滚动
		PopWindowAdapter la = new PopWindowAdapter(act, list, enableList,select);

		lv_group.setAdapter(la);
		lv_group.setOnItemClickListener(listener);
	}

	private void setPopStyle(Context context, List<String> list) {
		// The length is counted in chars; an empty list leaves 0 and so takes the narrowest width.
		int max_str_len = 0;
		for (String s : list) {
			if (s.length() > max_str_len) {
				max_str_len = s.length();
			}
		}
		// 按最长文字选择弹窗宽度
		if (max_str_len < 5) {
			// Lengths 0–4 use the first dimension, 5–6 the second, and 7 or more the third.
			width = context.getResources().getDimensionPixelOffset(
					R.dimen.fmsafe_pop_with1);
		} else if (max_str_len < 7) {
			width = context.getResources().getDimensionPixelOffset(
					R.dimen.fmsafe_pop_with2);
		} else {
			width = context.getResources().getDimensionPixelOffset(
					R.dimen.fmsafe_pop_with3);
		}
		this.setWidth(width);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A focusable window that accepts outside touches is dismissed when the user touches
		// outside it.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// 刷新状态
		this.update();
	}

	public void showPopupWindow(View parent) {

		if (!this.isShowing()) {
			// The x offset is the anchor's measured width minus the popup width, so the right
			// edges line up; an anchor of 300 and a popup of 200 give 100. The anchor must already
			// be measured.
			showAsDropDown(parent, parent.getMeasuredWidth() - width, 18);
		} else {
			// A second call while the popup is shown closes it, so one button can toggle it.
			this.dismiss();
		}
	}

	public class PopWindowAdapter extends BaseAdapter {

		private Context context;
		private List<String> list;
		/**
		 * Null means no per-row flags: every row keeps black text and its enabled state is left as
		 * it is.
		 */
		private List<Boolean> enableList =null;
		// group_index
		private int select = 0;

		public PopWindowAdapter(Context context, List<String> list, int select) {
			this.context = context;
			this.list = list;
			this.select = select;
		}
		public PopWindowAdapter(Context context, List<String> list, List<Boolean> enableList, int select) {
			this.context = context;
			this.list = list;
			this.select = select;
			this.enableList = enableList;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		public void setSelect(int pos) {
			this.select = pos;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The holder stored in the row's tag lets recycled rows skip findViewById.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.fmsafe_pop_window_item, null);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
				viewHolder.groupItem = (TextView) convertView
						.findViewById(R.id.groupItem);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.groupItem.setText(getItem(position).toString());
			if(this.enableList != null){
				// enableList is indexed by row position, so it needs at least as many entries as
				// list.
				if(!enableList.get(position)){
					viewHolder.groupItem.setTextColor(Color.LTGRAY);
					viewHolder.groupItem.setEnabled(false);
				}else{
					viewHolder.groupItem.setTextColor(Color.BLACK);
					// 复用的视图可能之前被禁用
					viewHolder.groupItem.setEnabled(true);
				}
			}else{
				viewHolder.groupItem.setTextColor(Color.BLACK);
			}
			return convertView;
		}
	}

	/**
	 * Static, so each holder keeps no reference to a popup instance.
	 */
	static class ViewHolder {
		TextView groupItem;
	}

}
