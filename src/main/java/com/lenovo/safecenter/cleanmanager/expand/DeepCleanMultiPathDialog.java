/*
 * Shows a deep-clean confirmation that lists several paths: a size line, a file count, and one
 * TextView row per File in the supplied list, added at runtime to a LinearLayout. Cancel and check
 * each notify the optional listener, which is read at click time, and then dismiss.
 */
package com.lenovo.safecenter.cleanmanager.expand;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.utils.Tools;

import java.io.File;
import java.util.List;

public class DeepCleanMultiPathDialog extends Dialog {

	private final Context mContext;

	private TextView tvDescription1;
	private LinearLayout layout_2;
	private TextView tvSize;
	private TextView tvCount;
	private TextView btnCacel;
	private TextView btnCheck;

	private final String mDescription1;

	/**
	 * Must not be null when onCreate runs; an empty list simply adds no rows. The list is held by
	 * reference, so changes made to it before onCreate are shown.
	 */
	private List<File> mPath = null;
	private long mCount = 0;
	private final String mSize;
	private DeepCleanMultiPathDialogListner mListener;

	public interface DeepCleanMultiPathDialogListner {
		void onCheck();
		void onCancel();
	}

	public DeepCleanMultiPathDialog(Context context, String description1, String size, List<File> path, long count) {
		super(context, R.style.dialog);
		mContext = context;
		mDescription1 = description1;
		mSize = size;
		mPath = path;
		mCount = count;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutParams param = getWindow().getAttributes();
		// The width is the display width minus the Tools.getPixelByDip result for 32, and it is
		// applied to both the window attributes and the inner FrameLayout child.
		param.width = Tools.getDisPlayWidth() - Tools.getPixelByDip(mContext, 32);
		setContentView(R.layout.cleanmgr_dialog_deepclean_multipath);
		View v = findViewById(R.id.dialog_deepclean_common_layout);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
		params.width = Tools.getDisPlayWidth() - Tools.getPixelByDip(mContext, 32);
		v.setLayoutParams(params);
		tvDescription1 = (TextView) findViewById(R.id.cleanmgr_dialog_deepclean_description1);
		tvSize = (TextView) findViewById(R.id.cleanmgr_dialog_deepclean_size);
		tvSize.setText(mContext.getResources().getString(R.string.cleanmgr_fm_dialog_cachegarbage_size, mSize));

		tvCount = (TextView) findViewById(R.id.cleanmgr_dialog_deepclean_count);

		// 文件数量
		String fileCount = mContext.getResources().getString(R.string.cleanmgr_fm_dialog_cachegarbage_filecount, String.valueOf(mCount));
		tvCount.setText(fileCount);

		layout_2 = (LinearLayout) findViewById(R.id.cleanmgr_listpath_layout);

		// Each row shows File.getPath(), the path as it was given rather than resolved, at 16dip
		// in opaque near-black 0xff191919.
		for (int i = 0; i < mPath.size(); i++) {
			TextView path = new TextView(mContext);
			path.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			path.setTextColor(0xff191919);
			path.setText(mPath.get(i).getPath());
			// WRAP_CONTENT here is inherited from ViewGroup.LayoutParams, so each row wraps its
			// text in both directions.
			layout_2.addView(path, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}

		btnCacel = (TextView) findViewById(R.id.cleanmgr_dialog_deepclean_cancel);
		btnCheck = (TextView) findViewById(R.id.cleanmgr_dialog_deepclean_check);

		// A null description leaves the layout's default text; any other value is rendered as
		// HTML.
		if(mDescription1!=null) {
			tvDescription1.setText(Html.fromHtml(mDescription1));
		}
		
		btnCacel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mListener != null) {
					mListener.onCancel();
				}
				dismiss();
			}
		});
		btnCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mListener != null) {
					mListener.onCheck();
				}
				dismiss();
			}
		});
	}

	public void setListener(DeepCleanMultiPathDialogListner listener) {
		mListener = listener;
	}

}
