/*
 * Shows a modal dialog for one unused APK file: its name, formatted size, date and path. Cancel
 * only dismisses. Clean passes this dialog's index to the listener and then dismisses. The buttons
 * are found by the cache-garbage ids inside the unused-APK layout, and the listener is read at
 * click time.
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

public class UnuseApkDialog extends Dialog {
	private final Context mContext;
	private final String mAppName;
	private final String mCacheSize;
	private final String mDate;
	private final String mPath;
	private final int mIndex;

	private TextView tvTitle;
	private TextView tvDate;
	private TextView tvSize;
	private TextView tvPath;
	private Button btnCacel;
	private Button btnClean;
	private CacheGarbageDialog.CacheGarbageDialogListener mListener;

	public UnuseApkDialog(Context context, String appName, long cacheSize, String date, String path, int index) {
		super(context, R.style.dialog);

		mContext = context;
		mAppName = appName;
		// Formatted once at construction with every space removed. Unlike the other texts, it is
		// later shown without a template.
		mCacheSize = FormatsizeToolUtils.newFormat(cacheSize).replace(" ", "");
		mDate = date;
		mPath = path;
		mIndex = index;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cleanmgr_dialog_unuseapk);

		tvTitle = (TextView) findViewById(R.id.dialog_unuseapk_title);
		tvDate = (TextView) findViewById(R.id.dialog_unuseapk_date);
		tvSize = (TextView) findViewById(R.id.dialog_unuseapk_size);
		tvPath = (TextView) findViewById(R.id.dialog_unuseapk_path);
		// The button ids carry the cache-garbage prefix even though the layout is the unused-APK
		// one.
		btnCacel = (Button) findViewById(R.id.dialog_cachegarbage_cancel);
		btnClean = (Button) findViewById(R.id.dialog_cachegarbage_clean);

		tvTitle.setText(mAppName);
		tvSize.setText(mCacheSize);
		// Date and path strings are shown exactly as passed in.
		tvDate.setText(mDate);
		tvPath.setText(mPath);

		btnCacel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UnuseApkDialog.this.dismiss();
			}
		});
		btnClean.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener set, Clean only closes the dialog.
				if (mListener != null) {
					mListener.onClean(mIndex);
				}
				UnuseApkDialog.this.dismiss();
			}
		});
	}

	/**
	 * @param listener
	 *            the listener to set
	 */
	public void setListener(CacheGarbageDialog.CacheGarbageDialogListener listener) {
		mListener = listener;
	}
}
