/*
 * Shows a modal dialog about leftover files of one app: the app name as title, a description and a
 * size line filled from string templates, and a line built from the summary text. Cancel only
 * dismisses. Clean reports this dialog's index to the listener and then dismisses. The listener is
 * read at click time, so setListener may be called before or after show.
 */
package com.lenovo.safecenter.cleanmanager.expand;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;

public class RemanentDialog extends Dialog {
	private final Context mContext;
	private final String mAppName;
	private final String mCacheSize;
	private final String mSummary;
	private final int mIndex;

	private TextView tvTitle;
	private TextView tvDescription;
	private TextView tvSize;
	private TextView tvFileCount;
	private Button btnCacel;
	private Button btnClean;
	private CacheGarbageDialog.CacheGarbageDialogListener mListener;
	
	/**
	 * @param context
	 */
	public RemanentDialog(Context context, String appName, String summary, long cacheSize, int index) {
		super(context, R.style.dialog);

		mContext = context;
		mAppName = appName;
		mSummary = summary;
		// Formatted once at construction with every space removed, so a result like "12 MB" is
		// shown as "12MB".
		mCacheSize = FormatsizeToolUtils.newFormat(cacheSize).replace(" ", "");
		mIndex = index;
	}

	/* (non-Javadoc)
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Uses the cache-garbage layout, so every view id below belongs to that layout.
		setContentView(R.layout.cleanmgr_dialog_cachegarbage);

		tvTitle = (TextView) findViewById(R.id.dialog_cachegarbage_title);
		tvDescription = (TextView) findViewById(R.id.dialog_cachegarbage_description);
		tvSize = (TextView) findViewById(R.id.dialog_cachegarbage_size);
		tvFileCount = (TextView) findViewById(R.id.dialog_cachegarbage_filecount);
		btnCacel = (Button) findViewById(R.id.dialog_cachegarbage_cancel);
		btnClean = (Button) findViewById(R.id.dialog_cachegarbage_clean);

		tvTitle.setText(mAppName);
		// The app name fills both the title and the description template.
		String description = mContext.getString(R.string.cleanmgr_fm_dialog_remanent_description, mAppName);
		tvDescription.setText(description);
		String size = mContext.getString(R.string.cleanmgr_fm_dialog_cachegarbage_size, mCacheSize);
		tvSize.setText(size);
		// The summary text is passed through unchanged as the template argument.
		String filecount = mContext.getString(R.string.cleanmgr_fm_new_cleanmgr_canliu_dir, mSummary);
		tvFileCount.setText(filecount);
		btnCacel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RemanentDialog.this.dismiss();
			}
		});
		btnClean.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        // With no listener set, Clean only closes the dialog and nothing is reported.
		        if (mListener != null) {
		            mListener.onClean(mIndex);
		        }
		        RemanentDialog.this.dismiss();
			}
		});
	}

	/**
	 * @param listener the listener to set
	 */
	public void setListener(CacheGarbageDialog.CacheGarbageDialogListener listener) {
		mListener = listener;
	}

}
