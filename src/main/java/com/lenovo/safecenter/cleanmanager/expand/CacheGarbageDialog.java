/*
 * Shows the details of one app's cache item (title, description, size and file count) and lets the
 * user clean it or cancel. All displayed values come from constructor arguments, and onCreate only
 * fills the inflated views. Cleaning passes the caller's index back through the optional listener,
 * so the caller can match the click to its own list entry.
 */
package com.lenovo.safecenter.cleanmanager.expand;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;

public class CacheGarbageDialog extends Dialog {

	private final Context mContext;

	private TextView tvTitle;
	private TextView tvDescription;
	private TextView tvSize;
	private TextView tvFileCount;

	private Button btnCacel;
	private Button btnClean;

	private final String mAppName;
	private final String mCacheName;
	private final String mCacheSize;
	private final String mFileCount;
	/**
	 * An opaque position that is handed back unchanged to CacheGarbageDialogListener.onClean and
	 * is not otherwise read by the dialog.
	 */
	private final int mIndex;

	private CacheGarbageDialogListener mListener;

	public interface CacheGarbageDialogListener {
		void onClean(int index);
	}

	public CacheGarbageDialog(Context context, String appName,
			String cacheName, long cacheSize, String fileCount, int index) {
		super(context, R.style.dialog);
		mContext = context;
		mAppName = appName;
		mCacheName = cacheName;
		// The byte count is formatted once at construction with every space removed, so a
		// formatted "1.5 MB" would show as "1.5MB".
		mCacheSize = FormatsizeToolUtils.newFormat(cacheSize).replace(" ", "");
		mFileCount = fileCount;
		mIndex = index;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cleanmgr_dialog_cachegarbage);
		tvTitle = (TextView) findViewById(R.id.dialog_cachegarbage_title);
		tvDescription = (TextView) findViewById(R.id.dialog_cachegarbage_description);
		tvSize = (TextView) findViewById(R.id.dialog_cachegarbage_size);
		tvFileCount = (TextView) findViewById(R.id.dialog_cachegarbage_filecount);
		btnCacel = (Button) findViewById(R.id.dialog_cachegarbage_cancel);
		btnClean = (Button) findViewById(R.id.dialog_cachegarbage_clean);

		// 标题
		tvTitle.setText(mCacheName);

		// 描述
		String textColor = "#003366";
		// The closing sentence is wrapped in a font color element so that Html.fromHtml renders it
		// in #003366, unlike the plain description text before it.
		String end = "<font color=\""
				+ textColor
				+ "\">"
				+ mContext
						.getString(R.string.cleanmgr_fm_dialog_cachegarbage_description_end)
				+ "</font>";
		// The format string receives the app name as its first argument and the cache name as its
		// second.
		String description = mContext.getString(
				R.string.cleanmgr_fm_dialog_cachegarbage_description, mAppName,
				mCacheName);
		// The Spanned is joined with TextUtils.concat so the closing sentence keeps its markup
		// styling.
		tvDescription.setText(TextUtils.concat(description, Html.fromHtml(end)));

		// 大小
		String size = mContext.getString(
				R.string.cleanmgr_fm_dialog_cachegarbage_size, mCacheSize);
		tvSize.setText(size);
		// 文件数量
		String fileCount = mContext.getString(
				R.string.cleanmgr_fm_dialog_cachegarbage_filecount, mFileCount);
		tvFileCount.setText(fileCount);

		btnCacel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CacheGarbageDialog.this.dismiss();
			}
		});

		btnClean.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The listener runs before dismiss. Without a listener the dialog still dismisses,
				// so clean then acts like cancel.
				if (mListener != null) {
					mListener.onClean(mIndex);
				}
				CacheGarbageDialog.this.dismiss();
			}
		});
	}

	public void setListener(CacheGarbageDialogListener listener) {
		mListener = listener;
	}

}
