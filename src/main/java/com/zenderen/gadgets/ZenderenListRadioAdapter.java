package com.zenderen.gadgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Rows of the list dialogs in ZenderenDialog and FmSafeDialog: each item is a map whose "title"
 * entry is shown; with radio buttons on, the row at the current id is checked (-1 checks none).
 * hasTitleLayout tells that the dialog shows its title bar above the list; the rows look the same.
 */
public class ZenderenListRadioAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final boolean mRadioVisible;
	private final List<? extends Map<String, ?>> mItems;
	private final boolean mHasTitleLayout;
	private int mCurrentId = -1;

	public ZenderenListRadioAdapter(Context context, boolean radioVisible,
			List<? extends Map<String, ?>> items, boolean hasTitleLayout) {
		mInflater = LayoutInflater.from(context);
		mRadioVisible = radioVisible;
		mItems = items;
		mHasTitleLayout = hasTitleLayout;
	}

	public void setCurrentID(int id) {
		mCurrentId = id;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.zenderen_list_radio_item, parent, false);
		}
		Object title = mItems.get(position).get("title");
		((TextView) convertView.findViewById(R.id.title)).setText(title == null ? "" : title.toString());
		RadioButton radio = (RadioButton) convertView.findViewById(R.id.radio);
		radio.setVisibility(mRadioVisible ? View.VISIBLE : View.GONE);
		radio.setChecked(mRadioVisible && position == mCurrentId);
		return convertView;
	}
}
