/*
 * A plain Activity that shows the smart-clean setting with a Switch, a row that opens the
 * protected-app list, and a title bar whose back button finishes the screen. The switch reads and
 * writes the same persisted setting through AccelerateInterface.
 */
package com.lenovo.performancecenter.performance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.lenovo.performance.external_interface.AccelerateInterface;
import com.lenovo.safecenter.accelerate.R;
import com.zenderen.utils.debug.StrictModeHelper;
import com.zenderen.utils.ui.ActivityUtil;

public class FmPhoneAccelerateSettingActivity extends Activity implements
        View.OnClickListener {
    private static final String TAG = "FmPhoneAccelerateSettingActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Strict mode is set up before super.onCreate, and the status bar style is set before the
        // layout is inflated.
        StrictModeHelper.enableStrictModeIfNeeded();
        super.onCreate(savedInstanceState);
        com.zenderen.utils.ui.ActivityUtil.configureStatusBarStyle(this);
        com.zenderen.utils.ui.ActivityUtil.SetStatusIconDark(this, true);
        setContentView(R.layout.fm_memory_clean_settings);
        // Runs after setContentView because it works on a stub view id inside the inflated layout.
        FmActivityUtils.setStatusBarHeight(this,R.id.fm_statusbar_stub_view);
        findTitle();
        findView();
    }

    private void findTitle() {
        findViewById(R.id.fmsafe_title_back_ll).setOnClickListener(this);
        findViewById(R.id.fmsafe_title_settings).setVisibility(View.GONE);
        TextView titleTextView = (TextView) findViewById(R.id.fmsafe_title);
        titleTextView.setTextColor(getResources().getColor(R.color.fm_main_title_text_color));
        titleTextView.setText(R.string.fm_setting_title_text);
        ((ImageView)findViewById(R.id.fmsafe_title_back)).setImageResource(R.drawable.fmsafe_titlebar_back_selector_black);
    }

    private void findView() {

        findViewById(R.id.fm_goto_projectlist_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FmPhoneAccelerateSettingActivity.this,
                        PerfWhitelistActivity.class);
                FmPhoneAccelerateSettingActivity.this.startActivity(intent);
            }
        });

        Switch smartClean = (Switch) this
                .findViewById(R.id.fm_smart_clean_settings_selector);
        // The switch is checked before its listener is attached, so setting the initial state does
        // not write the setting back.
        smartClean.setChecked(AccelerateInterface.isSmartMemoryCleanEnabled(this));

        smartClean
                .setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Every user toggle is stored at once, with no confirmation step.
                        AccelerateInterface.setIsSmartMemoryCleanEnabled(FmPhoneAccelerateSettingActivity.this,
                                isChecked);
                    }
                });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the title bar's back layout is handled here; other views set their own listeners.
        if (id == R.id.fmsafe_title_back_ll) {
            finish();
        }
    }

}
