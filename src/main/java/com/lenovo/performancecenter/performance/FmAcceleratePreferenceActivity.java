/*
 * Builds the accelerate settings screen as a preference list whose content depends on whether an
 * external app-pausing (freeze) interface is present. onCreate first sets up a custom action bar,
 * then binds the freeze interface's static methods by reflection and asks it whether the feature
 * is enabled. It loads one of two preference resources based on that answer, wires the smart-clean
 * preferences every time, and wires the app-pausing preferences only when the feature is on. The
 * reflected Method fields stay null when lookup fails, and each caller checks for null before
 * invoking, so a missing interface leaves only the smart-clean settings.
 */
package com.lenovo.performancecenter.performance;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.performance.external_interface.AccelerateInterface;
import com.lenovo.performance.preference.NewActivityPreference;
import com.lenovo.performance.preference.SettingDescriptionPreference;
import com.lenovo.performance.preference.SmartcleanSettingPreference;
import com.lenovo.safecenter.accelerate.R;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.ui.ActivityUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import zui.preference.PreferenceActivity;

public class FmAcceleratePreferenceActivity extends PreferenceActivity implements View.OnClickListener {


    /**
     * Created with the activity on the main thread; it only schedules the end of the five-tap
     * window on the app-pausing description.
     */
    private Handler mHandler = new Handler();
    /**
     * True while a three-second tap window is open; clickCounter counts the taps made inside it,
     * and mCoutnerRunnable clears both when the window ends.
     */
    private boolean mSecretButtonValid = false;
    private int clickCounter = 0;
    /**
     * Counts taps on the smart-clean description toward six. No timer resets it; it returns to
     * zero only when the sixth tap toggles the property.
     */
    private int mAppStuckFeatureSwitch = 0;

    /**
     * Static methods of the freeze interface, invoked with a null receiver. Each stays null when
     * its lookup fails.
     */
    private Method mMethodSetFreezeEnabled;
    private Method mMethodGetFreezeEnabled;
    private Method mMethodStartFreezeActivity;
    private Method mMethodStartFreezeHiddenActivity;
    private Method mMethodGetFreezeFeatureEnabled;

    private SmartcleanSettingPreference mSmartCleanSwitch;
    private SmartcleanSettingPreference mAppPausingSwitch;

    private SettingDescriptionPreference mSmartCleanSwitchDescription;
    private SettingDescriptionPreference mAppPausingSwitchDescription;

    /**
     * Both app-pausing fields are assigned only in initPreferencesForAppFreeze, so they stay null
     * whenever the feature is off.
     */
    private NewActivityPreference mGotoAppPausingProtectedList;
    private NewActivityPreference mGotoAccelerateProtectedList;

    /**
     * Looks the methods up one after another inside a single try. A failure prints the trace and
     * skips every later lookup. For example, if startFreezeActivity is missing, the getter and
     * setter are already bound, but the two fields after it stay null.
     */
    private void initAppPausingInteface() {
        try {
            Class<?> cls = Class.forName("com.lenovo.freeze.external_interface.FreezeInterfaceForAccelerate");

            mMethodGetFreezeEnabled = cls.getMethod("getFreezeEnabled");
            mMethodSetFreezeEnabled = cls.getMethod("setFreezeEnabled", boolean.class);
            mMethodStartFreezeActivity = cls.getMethod("startFreezeActivity", Context.class);
            mMethodStartFreezeHiddenActivity = cls.getMethod("startFreezeHiddenActivity", Context.class);
            mMethodGetFreezeFeatureEnabled = cls.getMethod("getFreezeFeatureEnabled", Context.class);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();

        } catch (NoSuchMethodException e) {
            e.printStackTrace();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private Runnable mCoutnerRunnable = new Runnable() {
        public void run() {
            mSecretButtonValid = false;
            clickCounter = 0;
        }
    };

    /**
     * Runs with either preference resource loaded, and it uses the findPreference results without
     * null checks, so every key used here must exist in both resources.
     */
    private void initPreferencesForAcc() {
        mGotoAccelerateProtectedList = (NewActivityPreference) findPreference("goto_acc_protectlist");
        mSmartCleanSwitch = ((SmartcleanSettingPreference) findPreference("smart_clean_switch"));
        mSmartCleanSwitchDescription = ((SettingDescriptionPreference) findPreference("smart_clean_switch_desc"));

        mGotoAccelerateProtectedList.setOnClickListener(new NewActivityPreference.PreferenceOnClickListener() {

            @Override
            public void onClick() {
                Intent intent = new Intent(FmAcceleratePreferenceActivity.this, PerfWhitelistActivity.class);
                startActivity(intent);
                EventTrackerUtils.trackZSC114Event(FmAcceleratePreferenceActivity.this);
            }
        });

        mSmartCleanSwitch.setOnStatusChangedListener(new SmartcleanSettingPreference.PreferenceOnStatusChangedListener() {

            @Override
            public boolean getCurrentStatus() {
                // The switch pulls its state from the persisted setting rather than holding its
                // own copy.
                return AccelerateInterface.isSmartMemoryCleanEnabled(FmAcceleratePreferenceActivity.this);
            }

            @Override
            public void onStatusChanged(boolean status) {
                AccelerateInterface.setIsSmartMemoryCleanEnabled(FmAcceleratePreferenceActivity.this, status);
                // Records the new state as 1 for on and 0 for off.
                EventTrackerUtils.trackZSC113Event(FmAcceleratePreferenceActivity.this, status ? 1 : 0);
            }
        });

        mGotoAccelerateProtectedList.setVisible(true);

        // Tapping the description six times toggles the app-stuck detection feature
        mSmartCleanSwitchDescription.setOnClickListener(new SettingDescriptionPreference.PreferenceOnClickListener() {

            @Override
            public void onClick() {
                // Five taps do nothing, and the sixth flips the property. A value of "1" becomes
                // "0", and any other value, including an unset one read as the empty default,
                // becomes "1". So the first toggle on a fresh device enables the feature.
                mAppStuckFeatureSwitch++;
                if (mAppStuckFeatureSwitch >= 6) {
                    mAppStuckFeatureSwitch = 0;
                    String value = SystemProperties.get("persist.sys.jankfeature.status", "");
                    if ("1".equals(value)) {
                        SystemProperties.set("persist.sys.jankfeature.status", "0");
                        Toast.makeText(FmAcceleratePreferenceActivity.this, getResources().getText(R.string.fm_feature_appstuck_disable_description_text), Toast.LENGTH_LONG).show();
                    } else {
                        SystemProperties.set("persist.sys.jankfeature.status", "1");
                        Toast.makeText(FmAcceleratePreferenceActivity.this, getResources().getText(R.string.fm_feature_appstuck_enable_description_text), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    private void initPreferencesForAppFreeze() {
        mAppPausingSwitch = (SmartcleanSettingPreference) findPreference("app_pausing_switch");
        mAppPausingSwitchDescription = (SettingDescriptionPreference) findPreference("app_pausing_switch_desc");
        mGotoAppPausingProtectedList = (NewActivityPreference) findPreference("goto_apppausing_protectlist");

        mAppPausingSwitch.setTitleText(R.string.fm_setting_item_smart_app_pausing_text);

        mAppPausingSwitchDescription.setTitleText(R.string.fm_setting_item_smart_app_pausing_description_text);
        // Five taps within three seconds open the hidden freeze activity
        mAppPausingSwitchDescription.setOnClickListener(new SettingDescriptionPreference.PreferenceOnClickListener() {

            @Override
            public void onClick() {
                // The first tap opens the window by posting the reset three seconds ahead, and
                // later taps only add to the count. For example, taps at 0, 1, 2, 2.5 and 2.9
                // seconds reach five and launch the hidden activity. If only four taps arrive
                // before 3 seconds, the reset sets the count back to zero.
                if (!mSecretButtonValid) {
                    mSecretButtonValid = true;
                    mHandler.postDelayed(mCoutnerRunnable, 3000);
                }
                clickCounter++;
                if (clickCounter == 5) {
                    if (mMethodStartFreezeHiddenActivity != null) {
                        try {
                            mMethodStartFreezeHiddenActivity.invoke(null, FmAcceleratePreferenceActivity.this);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                    // Clears the count and the flag so that the next tap opens a fresh window.
                    clickCounter = 0;
                    mSecretButtonValid = false;
                }
            }
        });

        mGotoAppPausingProtectedList.setTitleText(R.string.fm_setting_item_smart_app_pausing_sub_settings_text);
        mGotoAppPausingProtectedList.setOnClickListener(new NewActivityPreference.PreferenceOnClickListener() {

            @Override
            public void onClick() {
                if (mMethodStartFreezeActivity != null) {
                    try {
                        mMethodStartFreezeActivity.invoke(null, FmAcceleratePreferenceActivity.this);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        mAppPausingSwitch.setOnStatusChangedListener(new SmartcleanSettingPreference.PreferenceOnStatusChangedListener() {

            @Override
            public boolean getCurrentStatus() {
                // Reads the state through the reflected getter, which reports false when the
                // getter is missing or the call fails.
                return checkAppPausingEnabled();
            }

            @Override
            public void onStatusChanged(boolean status) {

                // If the setter is missing, the switch still changes and the sub-settings entry
                // still follows it, but nothing is stored.
                if (mMethodSetFreezeEnabled != null) {
                    try {
                        mMethodSetFreezeEnabled.invoke(null, status);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }

                // The protected-list entry is shown only while app pausing is on.
                mGotoAppPausingProtectedList.setVisible(status);
            }
        });

        // Sets the starting visibility from the current stored state, because onStatusChanged only
        // runs on later changes.
        mGotoAppPausingProtectedList.setVisible(checkAppPausingEnabled());
    }

    private void setStatusIconDark(Activity activity) {
        boolean isWhiteTheme = ActivityUtil.isWhiteTheme(activity);
        View decor = activity.getWindow().getDecorView();
        if (decor != null) {
            int vis = decor.getSystemUiVisibility();
            if (isWhiteTheme) {
                vis |= 0x00002000;
            } else {
                vis &= ~0x00002000;
            }
            decor.setSystemUiVisibility(vis);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = this.getActionBar();
        LayoutInflater mInflater = LayoutInflater.from(this);
        // Replaces the action bar contents with a custom title bar that fills the width, is
        // indented by dp_20 on the left, and finishes the activity when its back layout is tapped.
        View custom = mInflater.inflate(R.layout.secondary_window_title_bar, null, false);
        ActionBar.LayoutParams titleParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT);

        titleParams.setMargins((int) getResources()
                .getDimension(R.dimen.dp_20), 0, 0, 0);
        custom.setLayoutParams(titleParams);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(custom);
        ((TextView) custom.findViewById(R.id.tv_title)).setText(R.string.fm_setting_title_text);
        custom.findViewById(R.id.layout_back).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getListView().setDivider(null);
        getListView().setBackgroundColor(getResources().getColor(R.color.background_zui));
        // Window.setDarkStatusIcon is looked up by reflection, and any failure is ignored so
        // platforms without it keep their default status icons.
        try {
            Method method = Window.class.getDeclaredMethod("setDarkStatusIcon", boolean.class);
            method.invoke(this.getWindow(), true);
        } catch (Exception e) {
        }


        // Starts as false, so a missing interface, a failed invocation or a false answer all lead
        // to the smart-clean-only layout.
        boolean isAppPausingFeatureEnabled = false;
        initAppPausingInteface();
        if (mMethodGetFreezeFeatureEnabled != null) {
            try {
                isAppPausingFeatureEnabled = (Boolean) mMethodGetFreezeFeatureEnabled.invoke(null, FmAcceleratePreferenceActivity.this);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        if (!isAppPausingFeatureEnabled) {
            addPreferencesFromResource(R.layout.fm_memory_clean_settings_preference);
        } else {
            addPreferencesFromResource(R.layout.fm_memory_clean_settings_with_app_freeze_preference);
        }

        // The smart-clean preferences are wired every time. The app-pausing preferences are looked
        // up only when the resource that includes app freeze was loaded.
        initPreferencesForAcc();
        if (isAppPausingFeatureEnabled) {
            initPreferencesForAppFreeze();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the activity, and the item is still passed on to the superclass.
        switch (item.getItemId()) {
            // 响应每个菜单项(通过菜单项的ID)
            case android.R.id.home:
                // 退出当前的Activity
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void findTitle(View b) {
        b.findViewById(R.id.fmsafe_title_back_ll).setOnClickListener(this);
        b.findViewById(R.id.fmsafe_title_settings).setVisibility(View.GONE);
        TextView titleTextView = (TextView) b.findViewById(R.id.fmsafe_title);
        titleTextView.setTextColor(getResources().getColor(R.color.fm_main_title_text_color));
        titleTextView.setText(R.string.fm_setting_title_text);
        ((ImageView)b.findViewById(R.id.fmsafe_title_back)).setImageResource(R.drawable.fmsafe_titlebar_back_selector_black);
    }

    /**
     * Returns false when the getter was not bound or the invocation throws one of the caught
     * exceptions.
     */
    private boolean checkAppPausingEnabled() {
        boolean appPausingEnabled = false;
        if (mMethodGetFreezeEnabled != null) {
            try {
                appPausingEnabled = (Boolean) mMethodGetFreezeEnabled.invoke(null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return appPausingEnabled;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The title back layout finishes the activity.
        if (id == R.id.fmsafe_title_back_ll || id == KeyEvent.KEYCODE_BACK) {
            finish();
        }
    }
}
