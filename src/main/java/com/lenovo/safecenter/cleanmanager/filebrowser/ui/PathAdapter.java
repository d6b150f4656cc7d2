/*
 * Shows a list of Files as rows containing only each file's name, and passes the position of a
 * tapped row to an optional OnItemClickListener. It keeps the caller's list itself rather than a
 * copy.
 */
package com.lenovo.safecenter.cleanmanager.filebrowser.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.safecenter.cleanmanager.R;

import java.io.File;
import java.util.List;

public class PathAdapter extends BaseAdapter {

	private final List<File> mPathList;
	private final Context mContext;
	private final OnItemClickListener mListener;

	public PathAdapter(Context context, List<File> paths, OnItemClickListener listener) {
		this.mContext = context;
		this.mPathList = paths;
		this.mListener = listener;
	}

	/**
	 * Receives the tapped row's position; the listener given to the constructor may be null, in
	 * which case taps do nothing.
	 */
	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	@Override
	public int getCount() {
		return mPathList.size();
	}

	@Override
	public Object getItem(int id) {
		return mPathList.get(id);
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup parent) {
		if (convertview == null) {
			convertview = LayoutInflater.from(mContext).inflate(
					R.layout.cleanmgr_adapter_filebrowser_pathitem, parent, false);
		} 
		TextView pathView = (TextView) convertview.findViewById(R.id.cleanmgr_filebrowser_path);
		File file = (File) getItem(position);
		pathView.setText(file.getName());
		// A new listener is attached on every bind, so a recycled view reports its current
		// position rather than the one it was first built for.
		convertview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(position);
				}
			}
		});

		return convertview;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

}
