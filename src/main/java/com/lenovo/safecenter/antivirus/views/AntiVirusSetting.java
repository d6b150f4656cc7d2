/*
 * Settings screen for the antivirus feature. It loads its preferences from a resource, installs a
 * custom action-bar title with a back control, and keeps a cloud-scan switch in step with the flag
 * stored through VirusUtils. The switch listener never changes the checked state itself. It either
 * turns the flag on at once, or shows a dialog whose confirm button turns it off, and init() then
 * re-reads the flag to set the switch and send a tracking event. A privacy entry opens a web page.
 * setAppTheme is a static helper that applies the theme and light or dark system-bar flags to any
 * activity passed in.
 */
package com.lenovo.safecenter.antivirus.views;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lenovo.safecenter.antivirus.R;
import com.lenovo.safecenter.antivirus.utils.VirusUtils;
import com.lenovo.safecenter.antivirus.utils.reaper.AntiVirusAnalyticsTracker;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.ui.ActivityUtil;

import zui.app.MessageDialog;
import zui.preference.PreferenceActivity;
import zui.preference.SwitchPreference;

public class AntiVirusSetting extends PreferenceActivity  {
    private static final String TAG = "AntiVirusSetting";
    private SwitchPreference mCloudScanSwitch;


    /**
     * With a white theme, the light flags make the status and navigation bar icons dark. Otherwise
     * those flags are cleared.
     */
    public static void setAppTheme(Activity activity,Bundle savedInstanceState){
        ActivityUtil.setThemeForZuiActivity(activity);
        activity.setTitle(activity.getResources().getString(R.string.seetings));
        boolean isWhiteTheme = ActivityUtil.isWhiteTheme(activity);
        View decorView = activity.getWindow().getDecorView();
        if (decorView != null) {
            int uiVisibility = decorView.getSystemUiVisibility();
            if (isWhiteTheme) {
                // OR-ing keeps whatever other visibility flags were already set.
                uiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                uiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                // AND with the complement clears only these two bits.
                uiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                uiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(uiVisibility);
            // The navigation bar colour is set only when a decor view exists.
            activity.getWindow().setNavigationBarColor(activity.getResources().getColor(com.zenderen.utils.R.color.background_zui));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes the screen, and the super call still runs for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findPreference calls below, because they look up keys defined in
        // this resource.
        addPreferencesFromResource(R.layout.virus_set);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            View customView = LayoutInflater.from(this).inflate(R.layout.secondary_window_title_bar, null, false);
            ActionBar.LayoutParams customLayout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
            customLayout.setMargins((int) getResources().getDimension(R.dimen.dp_20), 0, 0, 0);
            customView.setLayoutParams(customLayout);
            // setDisplayOptions(int) replaces all display options, so only the custom view is
            // shown.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(customView);
            TextView textView = (TextView) customView.findViewById(R.id.tv_title);
            textView.setText(R.string.seetings);

            View backLayout = customView.findViewById(R.id.layout_back);
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AntiVirusSetting.this.finish();
                }
            });
        }
        mCloudScanSwitch = (SwitchPreference) findPreference("cloudcheck_switch");
        mCloudScanSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object arg1) {
                Log.i("AntiVirusSetting", "pref=" + pref +
                        ", arg1=" + arg1);
                // Decides from the stored flag, not from the new value in arg1. If cloud scanning
                // is on, the toggle is treated as a request to turn it off.
                if (VirusUtils.getCloudMornitor(AntiVirusSetting.this)) {

                    AntiVirusAnalyticsTracker.reportCloudKilOff();

                    // The flag is left unchanged here; only the dialog's confirm button clears it.
                    showCloudDialog();
                } else {
                    AntiVirusAnalyticsTracker.reportCloudKillOn();
                    VirusUtils.setCloudMornitor(AntiVirusSetting.this, true);
                    // Re-syncs the switch from the flag that was just stored.
                    init();
                }
                // Returning false stops the preference from changing or saving its own state, so
                // the switch moves only through init().
                return false;
            }
        });
        final zui.preference.Preference preference = (zui.preference.Preference) findPreference("virus_privacy");
        preference.setOnPreferenceClickListener(preference1 -> {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("https://privacy.qq.com/document/preview/37ef61b4e68b4eba90f5d6f14fbf752c"));
            startActivity(intent);
            // Briefly disable to avoid opening the page twice on repeated taps
            preference.setEnabled(false);
            // Turns the entry back on 500 ms later through a runnable posted on the decor view.
            getWindow().getDecorView().postDelayed(() -> preference.setEnabled(true), 500);
            return true;
        });

        // Sets the switch's first state from the stored flag.
        init();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Copies the stored flag into the switch and reports it as 1 for on and 0 for off. It is
     * called at startup and after each change to the flag.
     */
    public void init() {
        if (VirusUtils.getCloudMornitor(this)) {
            mCloudScanSwitch.setChecked(true);
            Log.d("CloudScanTrace", "C140 true");
            if(this.getApplicationContext() != null)
                EventTrackerUtils.trackZSC140Event(this.getApplicationContext(), 1);
        } else {
            mCloudScanSwitch.setChecked(false);
            Log.d("CloudScanTrace", "C140 false");
            if(this.getApplicationContext() != null)
                EventTrackerUtils.trackZSC140Event(this.getApplicationContext(), 0);
        }
    }

    /**
     * Confirmation for turning cloud scanning off. Cancel does nothing, so the switch stays
     * checked because the listener returned false.
     */
    private void showCloudDialog() {
        MessageDialog.Builder dialogButtonBuilder = new MessageDialog.Builder(this);
        dialogButtonBuilder.setTitle(R.string.closecloudscan_info_title).
                setMessage(R.string.closecloudscan_info).
                setPositiveButton(R.string.virus_set_close, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears the flag first so that init() reads the new value and
                                // unchecks the switch.
                                VirusUtils.setCloudMornitor(AntiVirusSetting.this, false);
                                init();
                            }
                        }
                )
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }


}
