package com.lenovo.privacyspace.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.privacyspace.base.BaseActivity;
import com.lenovo.xuipermissionmanager.R;
import com.zenderen.utils.ui.ActivityUtil;

/**
 * Shows the privacy-folder intro screen: it sets the title, routes two buttons to onClick and
 * sizes the illustration by orientation.
 */
public class PrivacyFolderActivity extends BaseActivity {
	@Override
	protected int getLayoutId() {
		return R.layout.activity_privacy_folder;
	}

	@Override
	protected void initView() {
		setTitle(R.string.privacy_privacy_folder);
		ImageView imageView = (ImageView) findViewById(R.id.img);
		findViewById(R.id.btn_check_privacy_folder).setOnClickListener(this);
		findViewById(R.id.btn_open_file_manager).setOnClickListener(this);

		LinearLayout.LayoutParams lp;
		// Landscape fills the parent below a dp_30 top margin; portrait uses a dp_218 by dp_357
		// box with a dp_45 top margin.
		if (ActivityUtil.isCurrentLandscape(this)) {
			lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			lp.topMargin = (int) getResources().getDimension(R.dimen.dp_30);
		} else {
			lp = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.dp_218),
					(int) getResources().getDimension(R.dimen.dp_357));
			lp.topMargin = (int) getResources().getDimension(R.dimen.dp_45);
		}
		imageView.setLayoutParams(lp);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View view) {
		// The base click handling runs first, and then the button id is checked.
		super.onClick(view);
		int id = view.getId();
		if (id == R.id.btn_check_privacy_folder) {
		} else if (id == R.id.btn_open_file_manager) {
		}
	}
}
