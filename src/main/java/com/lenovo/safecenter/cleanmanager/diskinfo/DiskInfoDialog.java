/*
 * Shows a confirmation dialog whose window width and inner layout width are both scaled from
 * Tools.getDisPlayWidth(). The cancel view only dismisses. The check view first calls the optional
 * DiskInfoDialogListener, which is read at click time, and then dismisses.
 */
package com.lenovo.safecenter.cleanmanager.diskinfo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;

import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.utils.Tools;

public class DiskInfoDialog extends Dialog {

	private final Context mContext;

	private View btnCacel;
	private View btnCheck;

	private DiskInfoDialogListener mListener;

	public interface DiskInfoDialogListener {
		void onCheck();
	}

	public DiskInfoDialog(Context context) {
		super(context, R.style.dialog);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutParams param = getWindow().getAttributes();
		// The result is truncated to int, so a width of 1080 gives 864.
		param.width = (int) (Tools.getDisPlayWidth() * 0.8);
		setContentView(R.layout.cleanmgr_dialog_unuseapp);
		View v = findViewById(R.id.dialog_deepclean_common_layout);
		// This cast needs the view's parent to be a FrameLayout; with any other parent type it
		// throws ClassCastException here.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
		params.width = (int) (Tools.getDisPlayWidth() * 0.9);
		v.setLayoutParams(params);
		btnCacel = findViewById(R.id.cleanmgr_dialog_deepclean_cancel);
		btnCheck = findViewById(R.id.cleanmgr_dialog_deepclean_check);

		btnCacel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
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

	public void setListener(DiskInfoDialogListener listener) {
		mListener = listener;
	}

}
