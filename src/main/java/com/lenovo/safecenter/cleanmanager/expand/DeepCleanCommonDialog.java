/*
 * Shows a deep-clean confirmation with a size line and, depending on the constructor, a
 * description, a file-count link or an APK install link. The three constructors fix two flags.
 * canGotoFileBrowser decides whether the clickable count row is shown. isApkDialog swaps the count
 * text for an install prompt and hides both the description and the size tips. Cancel and check
 * each notify the optional listener before dismissing, and the link passes mPath to
 * onClickFileBrowser.
 */
package com.lenovo.safecenter.cleanmanager.expand;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.utils.Tools;

public class DeepCleanCommonDialog extends Dialog {

	private final Context mContext;

	private TextView tvTitle;
	private TextView tvDescription1;
	private View tvSizeTips;
	private TextView tvSize;
	private TextView tvCount;


	private TextView btnCacel;
	private TextView btnCheck;


	private String mDescription1;



	private String mPath = null;
	/**
	 * Stays 0 unless the path-and-count constructor is used. It is shown only when the count row
	 * is visible and the dialog is not an APK dialog.
	 */
	private long mCount = 0;
	private final String mSize;
	private final boolean canGotoFileBrowser;
	private final boolean isApkDialog;
	private DeepCleanDialogListner mListener;


	public interface DeepCleanDialogListner {
		void onCheck();
		void onCancel();
		void onClickFileBrowser(String path);
	}

	/**
	 * Description-only variant: the count row is hidden, so mPath stays null and the file-browser
	 * callback cannot fire.
	 */
	public DeepCleanCommonDialog(Context context, String description1, String size) {
		super(context, R.style.dialog);
		mContext = context;
		mDescription1 = description1;
		mSize = size;
		canGotoFileBrowser = false;
		isApkDialog = false;
	}

	public DeepCleanCommonDialog(Context context, String description1, String size, String path, long count) {
		super(context, R.style.dialog);
		mContext = context;
		mDescription1 = description1;
		mSize = size;
		mPath = path;
		mCount = count;
		canGotoFileBrowser = true;
		isApkDialog = false;
	}

	/**
	 * APK variant: mDescription1 stays null, so the description is never filled. Passing isApk as
	 * false gives a visible count row showing 0 files.
	 */
	public DeepCleanCommonDialog(Context context, String size, String path, boolean isApk) {
		super(context, R.style.dialog);
		isApkDialog = isApk;
		mContext = context;
		mSize = size;
		mPath = path;
		canGotoFileBrowser = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutParams param = getWindow().getAttributes();
		// The window width is the display width minus Tools.getPixelByDip for 32. If that call
		// returned 64 on a 1080-wide display, the width would be 1016.
		param.width = Tools.getDisPlayWidth() - Tools.getPixelByDip(mContext, 32);
		setContentView(R.layout.dialog_deepclean_check);
		View v = findViewById(R.id.dialog_deepclean_common_layout);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
		params.width = Tools.getDisPlayWidth() - Tools.getPixelByDip(mContext, 32);
		v.setLayoutParams(params);
		tvDescription1 = (TextView) findViewById(R.id.cleanmgr_dialog_deepclean_description1);
		tvSizeTips = findViewById(R.id.cleanmgr_dialog_deepclean_count_tips);
		if (isApkDialog) {
			tvSizeTips.setVisibility(View.GONE);
		}
		tvSize = (TextView) findViewById(R.id.cleanmgr_dialog_deepclean_size);
		String size = mContext.getResources().getString(R.string.cleanmgr_fm_dialog_cachegarbage_size, mSize);
		tvSize.setText(size);

		tvCount = (TextView) findViewById(R.id.cleanmgr_dialog_deepclean_count);

		tvTitle = (TextView) findViewById(R.id.dialog_title);

		if (canGotoFileBrowser) {
			if (isApkDialog) {
				tvTitle.setText(R.string.cleanmgr_fm_dialog_apk_title);
				tvCount.setText(R.string.cleanmgr_fm_dialog_apk_click_install);
			} else {
				// 文件数量
				String fileCount = mContext.getResources().getString(R.string.cleanmgr_fm_dialog_cachegarbage_filecount, String.valueOf(mCount));
				tvCount.setText(fileCount);
			}
			// setFlags replaces the whole flag set with the underline flag, so any other flags on
			// this paint are cleared.
			tvCount.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			tvCount.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					if (mListener != null) {
						mListener.onClickFileBrowser(mPath);
					}
					// This dismisses even without a listener, so the link then only closes the
					// dialog.
					DeepCleanCommonDialog.this.dismiss();
				}

			});
		} else {
			findViewById(R.id.cleanmgr_dialog_deepclean_count_layout).setVisibility(View.GONE);
		}

		btnCacel = (TextView) findViewById(R.id.cleanmgr_dialog_deepclean_cancel);
		btnCheck = (TextView) findViewById(R.id.cleanmgr_dialog_deepclean_check);

		// The description is parsed as HTML. When it is null, the layout's default text remains.
		if(mDescription1!=null) {
			tvDescription1.setText(Html.fromHtml(mDescription1));
		}

		if (isApkDialog) {
			tvDescription1.setVisibility(View.GONE);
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



	public void setListener(DeepCleanDialogListner listener) {
		mListener = listener;
	}

}
