/*
 * Lets the user pick a maximum recycle-bin size from five fixed labels in a spinner, and stores
 * the choice. onCreate hides the title bar's settings area and makes the back area finish the
 * activity. It then binds sizeLabels to the spinner and restores the saved position. On each
 * selection, the nested listener updates the caption and writes both the index and its byte size
 * to shared preferences, which onCreate reads back on the next launch.
 */
package com.lenovo.fmsafe.cleanmanager.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.zenderen.utils.log.LogUtil;

public class FmDeepCleanTrashSettingActivity extends Activity{

	private TextView title_text, view;
	private RelativeLayout title_back_ll, title_setting_ll;
	private Spinner spinner;
	private ArrayAdapter<String> adapter;

	// max trash size
	private static final String[] sizeLabels = new String[] {
			"2GB", "4GB", "6GB","8GB", "10GB"
			};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deep_clean_trash_setting);
		
		title_setting_ll = (RelativeLayout) findViewById(R.id.fmsafe_title_settings_ll);
		title_setting_ll.setVisibility(View.GONE);
		title_back_ll = (RelativeLayout) findViewById(R.id.fmsafe_title_back_ll);
		title_back_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title_text = (TextView) findViewById(R.id.fmsafe_title);
		title_text.setText("设置回收站大小");
		view = (TextView) findViewById(R.id.spinnerText);

		spinner = (Spinner) findViewById(R.id.Spinner01);

		// 将可选内容与ArrayAdapter连接起来
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, sizeLabels);

	    // 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


		// 将adapter 添加到spinner中
		spinner.setAdapter(adapter);

		// 添加事件Spinner事件监听
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());

		// 设置默认值
		int junk_collector_position = (int)LenovoSharePrefsUtils.getLong(getApplicationContext(), "junk_collector_space_item", 0);
		
		// The stored index comes back as a long and is narrowed to int; with nothing saved it
		// defaults to 0, the 2GB entry.
		spinner.setSelection(junk_collector_position);
		spinner.setVisibility(View.VISIBLE);

	}

	// 使用数组形式操作
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View selectedView, int position,
				long id) {
			// position indexes sizeLabels directly, so the label order must stay in step with the
			// size formula, where each step adds 2GB.
			view.setText("设置回收站大小为：" + sizeLabels[position]);
			
			LogUtil.e("devuser", " arg2 = " + position);
			
			// 2GB per spinner step
			long junk_collector_space_size = (position+1)*2L*1024*1024*1024;
			
			// The 2L makes the multiplication long, so the byte count does not overflow int; e.g.
			// position 2 gives 3*2*1024^3 = 6442450944 bytes, matching the 6GB label.
			LogUtil.e("devuser", " size = " + junk_collector_space_size);
			
			// The index is what onCreate restores into the spinner; the byte size is kept under
			// its own separate key.
			LenovoSharePrefsUtils.putLong(getApplicationContext(), "junk_collector_space_item", position);
			LenovoSharePrefsUtils.putLong(getApplicationContext(), "junk_collector_space_size", junk_collector_space_size);
			
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

}
