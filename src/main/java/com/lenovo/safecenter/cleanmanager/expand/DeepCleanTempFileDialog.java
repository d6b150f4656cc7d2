/*
 * Shows a temp-file clean prompt with the title (shown twice, as heading and as name),
 * preformatted size and count strings, and a ListView of paths fed by PathAdapter. Cancel only
 * dismisses, while clean calls the optional listener before dismissing. Size and count arrive
 * already formatted, so the dialog displays them exactly as given.
 */
package com.lenovo.safecenter.cleanmanager.expand;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.ResUtil;
import com.lenovo.safecenter.cleanmanager.utils.Tools;

import java.io.File;
import java.util.List;

public class DeepCleanTempFileDialog extends Dialog {

	private final Context mContext;

	private TextView tvTitle;
	private TextView tvName;
	private TextView tvSize;
	private TextView tvFileCount;
	private ListView pathListView;

	private Button btnCacel;
	private Button btnClean;

	private final String mTitle;
	private final String mSize;
	private final String mFileCount;
    /**
     * Passed to PathAdapter unchanged, so the adapter works on this same list object.
     */
    private final List<File> mPathList;
    private DeepCleanTempFileDialogListener mListener;

	public interface DeepCleanTempFileDialogListener {
		void onClean();
	}

	public DeepCleanTempFileDialog(Context context, String title,
			String size, String fileCount, List<File> pathlist) {
		super(context, R.style.dialog);
		mContext = context;
		mTitle = title;
		mSize = size;
		mFileCount = fileCount;
		mPathList = pathlist;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutParams param = getWindow().getAttributes();
		// Scaled and truncated: a display width of 1080 gives a window width of 864 and an inner
		// width of 972.
		param.width = (int) (Tools.getDisPlayWidth() * 0.8);
		// The layout is looked up by name through ResUtil rather than through R, while the views
		// inside it are still found by R ids. The named layout must therefore contain all of them
		// for the casts and setText calls below to work.
		setContentView(ResUtil.getResourceId(mContext, "layout", "dialog_deepclean_tempfile"));
		View v = findViewById(R.id.cleanmgr_dialog_deepclean_tempfile_layout);
		// Requires the inner layout's parent to be a FrameLayout; otherwise this cast throws.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
		params.width = (int) (Tools.getDisPlayWidth() * 0.9);
		v.setLayoutParams(params);
		tvTitle = (TextView) findViewById(R.id.cleanmgr_dialog_deepclean_tempfile_title);
		tvName = (TextView) findViewById(R.id.cleanmgr_dialog_deepclean_tempfile_name);
		tvSize = (TextView) findViewById(R.id.cleanmgr_dialog_deepclean_tempfile_size);
		tvFileCount = (TextView) findViewById(R.id.cleanmgr_dialog_deepclean_tempfile_filecount);
		pathListView = (ListView) findViewById(R.id.cleanmgr_dialog_deepclean_tempfile_pathlist);
		btnCacel = (Button) findViewById(R.id.cleanmgr_dialog_deepclean_tempfile_cancel);
		btnClean = (Button) findViewById(R.id.cleanmgr_dialog_deepclean_tempfile_clean);

		tvTitle.setText(mTitle);
		// The same title fills both the heading view and the name view.
		tvName.setText(mTitle);
		tvSize.setText(mSize);
		tvFileCount.setText(mFileCount);
		
		PathAdapter adapter = new PathAdapter(mContext, mPathList);
		pathListView.setAdapter(adapter);

		btnCacel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DeepCleanTempFileDialog.this.dismiss();
			}
		});

		btnClean.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With no listener set, clean simply closes the dialog, just as cancel does.
				if (mListener != null) {
					mListener.onClean();
				}
				DeepCleanTempFileDialog.this.dismiss();
			}
		});
	}

	public void setListener(DeepCleanTempFileDialogListener listener) {
		mListener = listener;
	}

}
