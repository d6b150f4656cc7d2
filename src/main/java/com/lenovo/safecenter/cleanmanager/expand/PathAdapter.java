/*
 * Adapts a list of File objects to list rows, each showing one file's absolute path in the
 * TextView of a row inflated from cleanmgr_adapter_path. getView turns a position into a path
 * through getItem, and reuses recycled rows by keeping their TextView in a ViewHolder stored as
 * the view's tag.
 */
package com.lenovo.safecenter.cleanmanager.expand;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.safecenter.cleanmanager.R;

import java.io.File;
import java.util.List;

public class PathAdapter extends BaseAdapter
{
	private Context mContext;
	private List<File> mList;
	public PathAdapter(Context context, List<File> list)
	{
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount()
	{
		// A null list is treated as empty, so the list shows no rows instead of failing.
		if (mList != null)
		{
			return mList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position)
	{
		// The item handed out is the path String, not the File; getView relies on this when it
		// casts the result back to String.
		return mList.get(position).getAbsolutePath();
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Only a new row pays for inflation and findViewById; a recycled row gets its cached
		// TextView back from the tag set below.
		if (convertView == null)
		{
			holder = new ViewHolder();
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.cleanmgr_adapter_path, parent, false);
			holder.textview = (TextView) convertView.findViewById(R.id.path);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		String title = (String) getItem(position);
		holder.textview.setText(title);

		return convertView;
	}

	class ViewHolder
	{
		TextView textview;
	}
}
