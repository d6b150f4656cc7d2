/*
 * Shows one running app's memory use with its icon and label, and offers three actions: cancel,
 * clean, or add to whitelist. mAppName is the key used with IconAndLableCache to fetch both the
 * label and the icon, and the formatted size is appended to a localized prefix. Clean and
 * whitelist each pass the caller's index to the optional listener and then dismiss, while cancel
 * only dismisses.
 */
package com.lenovo.safecenter.cleanmanager.expand;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.lenovo.safecenter.cleanmanager.utils.Utils;
import com.zenderen.utils.iconload.IconAndLableCache;

public class MemoryCleanDialog extends Dialog {

	private ImageView appIcon;
	private TextView tvTitle;
	
	private TextView tvSize;

	private TextView btnCacel;
	private TextView btnClean;

	private TextView btnwhiteList;
	

	private final Context mContext;

	private final String mAppName;
	private final String mCacheSize;
	/**
	 * A caller-supplied position that both listener callbacks return unchanged.
	 */
	private final int mIndex;

	private CleanMemoryDialogListener mListener;

	public interface CleanMemoryDialogListener {
		void onClean(int index);
		void onAddWhiteList(int index);
	}

	public MemoryCleanDialog(Context context, String appName,
			 long cacheSize, int index) {
		super(context, R.style.dialog);
		mContext = context;
		mAppName = appName;
		// Formatted once with all spaces removed, so a formatted "20 MB" would show as "20MB".
		mCacheSize = FormatsizeToolUtils.newFormat(cacheSize).replace(" ", "");
		mIndex = index;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutParams param = getWindow().getAttributes();
		// The same width, the display width minus Tools.getPixelByDip for 32, is applied to the
		// window and to the inner FrameLayout child.
		param.width = Tools.getDisPlayWidth() - Tools.getPixelByDip(mContext, 32);
		setContentView(R.layout.cleanmgr_dialog_memory);
		View v = findViewById(R.id.dialog_memory_layout);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
		params.width = Tools.getDisPlayWidth() - Tools.getPixelByDip(mContext, 32);
		v.setLayoutParams(params);
		String appLabel = IconAndLableCache.getInstance(mContext).getLable(mAppName);
		
		appIcon = (ImageView) findViewById(R.id.app_icon);
		Bitmap iconBitmap = Utils.drawableToBitmap(IconAndLableCache.getInstance(mContext).getIcon(mAppName));
		
		appIcon.setImageBitmap(iconBitmap);
		
		
		// 标题
		tvTitle = (TextView) findViewById(R.id.cleanmgr_dialog_deepclean_title);
		tvTitle.setText(appLabel);
		// summary
		tvSize = (TextView) findViewById(R.id.cleanmgr_dialog_deepclean_size);
		// The size is joined to the localized prefix by plain concatenation, with no separator
		// added here.
		tvSize.setText(mContext.getResources().getString(R.string.cleanmgr_fm_opti_memory_used)+mCacheSize);
		
		btnCacel = (TextView) findViewById(R.id.cleanmgr_dialog_deepclean_cancel);
		btnClean = (TextView) findViewById(R.id.cleanmgr_dialog_deepclean_check);
		// The layout's check view is reused as the clean button, so its label is replaced at
		// runtime.
		btnClean.setText(mContext.getResources().getString(R.string.cleanmgr_fm_dialog_cachegarbage_clean));
		btnwhiteList = (TextView) findViewById(R.id.cleanmgr_dialog_deepclean_description2);
		
		// The whitelist action is a text view styled as a link by wrapping its label in an HTML
		// underline element.
		btnwhiteList.setText(Html.fromHtml("<u>"+mContext.getString(R.string.cleanmgr_fm_opti_add_to_whitelist)+"</u>"));

		btnCacel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MemoryCleanDialog.this.dismiss();
			}
		});

		btnClean.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mListener != null) {
					mListener.onClean(mIndex);
				}
				MemoryCleanDialog.this.dismiss();
			}
		});
		// Whitelisting also dismisses the dialog, so every action leaves it closed.
		btnwhiteList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mListener != null) {
					mListener.onAddWhiteList(mIndex);
				}
				MemoryCleanDialog.this.dismiss();
			}
		});

	}

	public void setListener(CleanMemoryDialogListener listener) {
		mListener = listener;
	}

}
