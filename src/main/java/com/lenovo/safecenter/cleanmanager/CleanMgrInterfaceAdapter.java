/*
 * Supplies list rows built from InterfaceBean objects. Each row shows the bean's title, text and
 * click text, and an icon picked by the bean's type. The constructor keeps the given list by
 * reference rather than copying it, so getCount and getItem read it as it stands at each call.
 */
package com.lenovo.safecenter.cleanmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CleanMgrInterfaceAdapter extends BaseAdapter {

	private List<InterfaceBean> mList;
	private Context mContext;
	public static final int AUTOLAUNCH = 201;
	public static final int PROTECTEDLIST = 203;

	public CleanMgrInterfaceAdapter(Context context, List<InterfaceBean> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list throws NullPointerException here.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row view is inflated on every call, and any convertView passed in is replaced.
		convertView = mInflater.inflate(R.layout.cleanmgr_adapter_interface,
				parent, false);
		TextView title = (TextView) convertView
				.findViewById(R.id.cleanmgr_interface_title);
		TextView text = (TextView) convertView
				.findViewById(R.id.cleanmgr_interface_text);
		TextView clickText = (TextView) convertView
				.findViewById(R.id.cleanmgr_interface_click_text);
		ImageView icon = (ImageView) convertView
				.findViewById(R.id.cleanmgr_interface_icon);

		InterfaceBean bean = (InterfaceBean) getItem(position);
		title.setText(bean.title);
		text.setText(bean.text);
		clickText.setText(bean.clickText);
		// Only AUTOLAUNCH (201) and PROTECTEDLIST (203) set an image; any other type leaves the
		// ImageView as inflated.
		switch (bean.type) {
		case AUTOLAUNCH:
			icon.setImageResource(R.drawable.cleanmgr_autolaunch_icon);
			break;
		case PROTECTEDLIST:
			icon.setImageResource(R.drawable.cleanmgr_projected_icon);
			break;
		}

		return convertView;
	}

	/**
	 * Plain holder whose public fields getView reads directly.
	 */
	public static class InterfaceBean {
		public String title;
		public String text;
		public String clickText;
		public int type;
	}

}
