/*
 * Settings screen with one master black-block switch and three device switches for camera, audio
 * and GPS, whose state is read from and written to the BlackFunctionController singleton. A switch
 * change is not stored by the preference itself: onPreferenceChange flips the matching controller
 * status, redraws every switch from the controller with updatePreferencesState, and sends an
 * analytics event. Turning the master switch on can also turn on all devices and opens a
 * BlackblockSettingDialog, while turning it off shows a toast. The switches are redrawn again on
 * resume and whenever the window regains focus, so changes made while the screen was hidden show
 * up. Where Utils.isDisableCameraBlackFunction is true, camera blocking is forced off and its
 * switch is removed.
 */
package com.lenovo.xuipermissionmanager;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.window.embedding.SplitController;

import com.lenovo.BlackBlockUserDataUploadManager;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.receiver.DialogDismissReceiver;
import com.zenderen.utils.ui.ActivityUtil;

import zui.preference.PreferenceActivity;
import zui.preference.SwitchPreference;

public class BlackFunctionSettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    private static String TAG = "BlackFunctionSettingActivity";

    private SwitchPreference mBlackblockFeaturePreference;
    private SwitchPreference mBlackblockDeviceCameraPreference;
    private SwitchPreference mBlackblockDeviceAudioPreference;
    private SwitchPreference mBlackblockDeviceGpsPreference;
    private DialogDismissReceiver mDialogDismissReceiver;
    /**
     * One toast is reused and cancelled before the dialog shows, so at most one toast from this
     * screen is pending.
     */
    private Toast toast;
    /**
     * Created on first use and reused for every later show; dismissed in onStop.
     */
    private BlackblockSettingDialog settingDialog = null;
    private static final String FEATURE_USE_HISTORY_KEY = "blackblock_enabled_first_time";
    private Context mContext;

    /**
     * Applies the ZUI theme and title, then sets the light status and navigation bar flags for a
     * white theme and clears them otherwise, so bar icons contrast with the background.
     */
    public static void setAppTheme(Activity activity, Bundle savedInstanceState) {
        ActivityUtil.setThemeForZuiActivity(activity);
        activity.setTitle(activity.getResources().getString(R.string.pm_settings_blackblock_title_desc_text));
        // Set {@link View#SYSTEM_UI_FLAG_LIGHT_STATUS_BAR}
        // and {@link View#SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR}
        // according current theme (white or black).
        boolean isWhiteTheme = ActivityUtil.isWhiteTheme(activity);
        View decorView = activity.getWindow().getDecorView();
        if (decorView != null) {
            // Starting from the current flags keeps any other system UI flags already set.
            int uiOptions = decorView.getSystemUiVisibility();
            if (isWhiteTheme) {
                uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                uiOptions &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                uiOptions &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            decorView.setSystemUiVisibility(uiOptions);
            activity.getWindow().setNavigationBarColor(
                    activity.getResources().getColor(
                            com.zenderen.utils.R.color.background_zui));
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        mContext = getApplicationContext();
        LogUtil.d( TAG, "onResume" );
        ActionBar actionBar = this.getActionBar();
        actionBar.setDisplayOptions( ActionBar.DISPLAY_SHOW_CUSTOM );
        LayoutInflater localInflater = LayoutInflater.from( this );
        View customView = localInflater.inflate( R.layout.secondary_window_title_bar, null, false );
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams( ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT );
        layoutParams.setMargins(
                (int)this.getResources().getDimension( R.dimen.list_margin_left ), 0, 0, 0 );
        customView.setLayoutParams( layoutParams );
        actionBar.setCustomView( customView );
        TextView title = (TextView)customView.findViewById( R.id.tv_title );
        title.setText( R.string.pm_settings_blackblock_title_desc_text );
        RelativeLayout backView = (RelativeLayout)customView.findViewById( R.id.layout_back );
        // The back button's visibility is set after a 10 ms post on the decor view rather than at
        // once; showBackButton decides it from an intent extra and whether the activity is
        // embedded in a split.
        getWindow().getDecorView().postDelayed(() -> {
            findViewById(R.id.layout_back).setVisibility(showBackButton(this) ? View.VISIBLE : View.GONE);
        }, 10);

        // Tapping the custom back area closes the screen, the same as the home item.
        findViewById(R.id.layout_back).setOnClickListener(v -> finish());
        // initPreferences must run before updatePreferencesState, which dereferences the four
        // switch fields it assigns.
        addPreferencesFromResource(R.layout.blackfunction_preference_settings_layout);
        initPreferences();
        updatePreferencesState();
        BlackBlockUserDataUploadManager.getInstance(mContext).addEventPageView();
        if(mDialogDismissReceiver == null) {
            mDialogDismissReceiver = new DialogDismissReceiver();
        }
        // Registered once per onCreate and unregistered in onDestroy; startBlackBlockToastWindow
        // later hands it the dialog.
        ActivityUtil.registerDialogDismissReceiver(mDialogDismissReceiver, this);
    }
    /**
     * With extra_show_back_button 1 (the default) or any value other than 0 the button always
     * shows; with 0 it shows only when the activity is not embedded in a split. Without an intent
     * the embedded check alone decides.
     */
    private boolean showBackButton(Activity activity){
        Intent intent = getIntent();
        if (intent != null){
            int showBackButton = intent.getIntExtra("extra_show_back_button",1);
            return showBackButton == 0 ? !SplitController.getInstance().isActivityEmbedded(activity) : true;
        }else {
            return !SplitController.getInstance().isActivityEmbedded(activity);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the activity and the event is still passed to the superclass.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initPreferences() {
        // The banner is looked up before the screen so it can be removed on non-pad devices.
        zui.preference.Preference preference = (zui.preference.Preference) findPreference("black_block_banner");
        mBlackblockFeaturePreference = (SwitchPreference) findPreference("blackblock_feature_settings");
        mBlackblockFeaturePreference.setOnPreferenceChangeListener(this);
        mBlackblockDeviceCameraPreference = (SwitchPreference) findPreference("blackblock_deivce_camera_settings");
        mBlackblockDeviceCameraPreference.setOnPreferenceChangeListener(this);
        mBlackblockDeviceAudioPreference = (SwitchPreference) findPreference("blackblock_deivce_audio_settings");
        mBlackblockDeviceAudioPreference.setOnPreferenceChangeListener(this);
        mBlackblockDeviceGpsPreference = (SwitchPreference) findPreference("blackblock_deivce_gps_settings");
        mBlackblockDeviceGpsPreference.setOnPreferenceChangeListener(this);
        PreferenceScreen screen = (PreferenceScreen)findPreference("blackblock_layout");
        if (!ActivityUtil.isPadDevice()) {
            screen.removePreference(preference);
        }
        // Where camera blocking is unsupported, an enabled camera block is turned off first, then
        // the camera switch and its divider are removed; the field stays set, so
        // updatePreferencesState still updates the detached switch.
        if (Utils.isDisableCameraBlackFunction()) {
            if (BlackFunctionController.getInstance(mContext).getCameraBlackblockStatus()) {
                BlackFunctionController.getInstance(mContext).setCameraBlackblockEnabled(false);
            }
            mBlackblockFeaturePreference.setSummary(R.string.pm_settings_blackblock_no_camera_title_detail_desc_text);
            Preference cameralinepreference = findPreference("blackblock_deivce_camera_line");
            screen.removePreference(mBlackblockDeviceCameraPreference);
            screen.removePreference(cameralinepreference);
        }
    }

    @Override
    public boolean onPreferenceChange( Preference preference, Object newValue ) {
        LogUtil.d( TAG, "onPreferenceChange key = " + preference.getKey() + " value = " + newValue );
        reverseBlackblockDeviceStatusByKey(preference.getKey());
        updatePreferencesState();

        // Analytics: the master switch logs event 126 and each device switch event 127, with 1 for
        // on and 0 for off, plus 1, 2 or 3 for camera, audio or GPS; e.g. turning audio off sends
        // trackZSC127Event(context, 0, 2).
        if("blackblock_feature_settings".equals(preference.getKey())){
            if(getApplicationContext() != null){
                Log.d("TrackerDebug", "The 126 of  " + newValue.toString());
                if("false".equals(newValue.toString())){
                    EventTrackerUtils.trackZSC126Event(getApplicationContext(),0,1);
                } else {
                    EventTrackerUtils.trackZSC126Event(getApplicationContext(),1,1);
                }
            }
        }

        if("blackblock_deivce_camera_settings".equals(preference.getKey())){
            if(getApplicationContext() != null){
                Log.d("TrackerDebug", "The 126 of 1 " + newValue.toString());
                if("false".equals(newValue.toString())){
                    EventTrackerUtils.trackZSC127Event(getApplicationContext(),0,1);
                } else {
                    EventTrackerUtils.trackZSC127Event(getApplicationContext(),1,1);
                }
            }
        }
        if("blackblock_deivce_audio_settings".equals(preference.getKey())){
            if(getApplicationContext() != null){
                Log.d("TrackerDebug", "The 127 of 2 " + newValue.toString());
                if("false".equals(newValue.toString())){
                    EventTrackerUtils.trackZSC127Event(getApplicationContext(),0,2);
                } else {
                    EventTrackerUtils.trackZSC127Event(getApplicationContext(),1,2);
                }
            }
        }
        if("blackblock_deivce_gps_settings".equals(preference.getKey())){
            if(getApplicationContext() != null){
                Log.d("TrackerDebug", "The 127 of  3 " + newValue.toString());
                if("false".equals(newValue.toString())){
                    EventTrackerUtils.trackZSC127Event(getApplicationContext(),0,3);
                } else {
                    EventTrackerUtils.trackZSC127Event(getApplicationContext(),1,3);
                }
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume");
        updatePreferencesState();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtil.d(TAG, "onWindowFocusChanged hasFocus = " + hasFocus);
        if (hasFocus) {
            updatePreferencesState();
        }
    }

    /**
     * Flips the controller status tied to the given key, compared ignoring case; any other key
     * does nothing.
     */
    private void reverseBlackblockDeviceStatusByKey(String key) {
        if (key.equalsIgnoreCase("blackblock_feature_settings")) {
            // The stored master status is flipped and then copied to the live feature status, so
            // both agree after this call.
            BlackFunctionController.getInstance(mContext).setStaticBlackblockFeatureStatus(
                    !BlackFunctionController.getInstance(mContext).getStaticBlackblockFeatureStatus());
            BlackFunctionController.getInstance(mContext).setBlackblockFeatureStatus(
                    BlackFunctionController.getInstance(mContext).getStaticBlackblockFeatureStatus());
            LogUtil.d(TAG, "static feature status: " + BlackFunctionController.getInstance(mContext).getStaticBlackblockFeatureStatus()
                    + " audio = " + BlackFunctionController.getInstance(mContext).getAudioBlackblockStatus()
                    + " gps = " + BlackFunctionController.getInstance(mContext).getGpsBlackblockStatus()
                    + " camera = " + BlackFunctionController.getInstance(mContext).getCameraBlackblockStatus());
            // Turning the master on while audio and GPS are both off turns devices on. Example
            // with camera supported and camera, audio and GPS all off: the static status becomes
            // true, camera is off so its toggle sets it true, then audio and GPS toggle from false
            // to true and the dialog is shown.
            if (BlackFunctionController.getInstance(mContext).getStaticBlackblockFeatureStatus() && (!(BlackFunctionController
                    .getInstance(mContext).getAudioBlackblockStatus()) && !(BlackFunctionController
                    .getInstance(mContext).getGpsBlackblockStatus()))) {
                if (!Utils.isDisableCameraBlackFunction()) {
                    // If camera is already on while audio and GPS are off, only the dialog is
                    // shown and the method returns, so the toast choice, the no-camera sync and
                    // the toggle event below are skipped.
                    if (BlackFunctionController.getInstance(mContext).getCameraBlackblockStatus()) {
                        startBlackBlockToastWindow();
                        return;
                    }
                    // Reached only when camera is off, so this toggle turns it on.
                    BlackFunctionController.getInstance(mContext).setCameraBlackblockEnabled(
                            !BlackFunctionController.getInstance(mContext).getCameraBlackblockStatus());
                }
                // Both are off by the enclosing condition, so these toggles turn them on.
                BlackFunctionController.getInstance(mContext).setAudioBlackblockEnabled(
                        !BlackFunctionController.getInstance(mContext).getAudioBlackblockStatus());
                BlackFunctionController.getInstance(mContext).setGpsBlackblockEnabled(
                        !BlackFunctionController.getInstance(mContext).getGpsBlackblockStatus());
            }

            // Turning the master off shows the feature-off toast; turning it on shows the settings
            // dialog.
            if (!BlackFunctionController.getInstance(mContext).getStaticBlackblockFeatureStatus()) {
                showFeatureOffToast();
            } else {
                startBlackBlockToastWindow();
            }

            // Without camera support, audio and GPS are reapplied through the NoCamera setters
            // with their current values.
            if (Utils.isDisableCameraBlackFunction()) {
                BlackFunctionController.getInstance(mContext).setAudioBlackblockEnabledNoCamera(
                        BlackFunctionController.getInstance(mContext).getAudioBlackblockStatus());
                BlackFunctionController.getInstance(mContext).setGpsBlackblockEnabledNoCamera(
                        BlackFunctionController.getInstance(mContext).getGpsBlackblockStatus());
            }
            // Counted once per master switch change that did not take the early return.
            BlackBlockUserDataUploadManager.getInstance(mContext).addEventToggleStatus();

        } else if (key.equalsIgnoreCase("blackblock_deivce_camera_settings")){
            BlackFunctionController.getInstance(mContext).setCameraBlackblockEnabled(
                    !BlackFunctionController.getInstance(mContext).getCameraBlackblockStatus());
        } else if (key.equalsIgnoreCase("blackblock_deivce_audio_settings")){
            BlackFunctionController.getInstance(mContext).setAudioBlackblockEnabled(
                    !BlackFunctionController.getInstance(mContext).getAudioBlackblockStatus());
        } else if (key.equalsIgnoreCase("blackblock_deivce_gps_settings")){
            BlackFunctionController.getInstance(mContext).setGpsBlackblockEnabled(
                    !BlackFunctionController.getInstance(mContext).getGpsBlackblockStatus());
        }
    }

    /**
     * Reads all four states from the controller; the device switches can be changed only while the
     * stored master status is on.
     */
    private void updatePreferencesState() {
        mBlackblockFeaturePreference.setChecked(BlackFunctionController.getInstance(mContext)
                .getStaticBlackblockFeatureStatus());
        mBlackblockDeviceCameraPreference.setChecked(BlackFunctionController.getInstance(mContext)
                .getCameraBlackblockStatus());
        mBlackblockDeviceAudioPreference.setChecked(BlackFunctionController.getInstance(mContext)
                .getAudioBlackblockStatus());
        mBlackblockDeviceGpsPreference.setChecked(BlackFunctionController.getInstance(mContext)
                .getGpsBlackblockStatus());
        if (!BlackFunctionController.getInstance(mContext).getStaticBlackblockFeatureStatus()) {
            mBlackblockDeviceCameraPreference.setEnabled(false);
            mBlackblockDeviceAudioPreference.setEnabled(false);
            mBlackblockDeviceGpsPreference.setEnabled(false);
        } else {
            mBlackblockDeviceCameraPreference.setEnabled(true);
            mBlackblockDeviceAudioPreference.setEnabled(true);
            mBlackblockDeviceGpsPreference.setEnabled(true);
        }
    }

    private void startBlackBlockToastWindow() {
        // Does nothing while the stored master status is off.
        if (BlackFunctionController.getInstance(mContext).getStaticBlackblockFeatureStatus()) {
            // A pending toast is cancelled so it does not stay on screen with the dialog.
            if (toast != null) {
                toast.cancel();
            }
            if (settingDialog == null) {
                settingDialog = new BlackblockSettingDialog(this);
            }
            LogUtil.d(TAG, "startBlackBlockToastWindow before settingDialog.show");
            mDialogDismissReceiver.setDialog(settingDialog);
            ActivityUtil.setDialogType(settingDialog);
            settingDialog.show();
        }
    }

    private void showFeatureOffToast() {
        // Checks the live feature status, not the stored master status; when the live status is
        // on, any pending toast is cancelled instead of shown.
        if (!BlackFunctionController.getInstance(mContext).getBlackblockFeatureStatus()) {
            int toastTextId = R.string.pm_settings_blackblock_feature_off_toast_desc_text;
            // The no-camera text replaces the default where camera blocking is unsupported.
            if (Utils.isDisableCameraBlackFunction()) {
                toastTextId = R.string.pm_settings_blackblock_no_camera_feature_off_toast_desc_text;
            }
            // One Toast is created on first use and only its text is replaced later, so repeated
            // toggles do not stack toasts.
            if (toast == null) {
                toast = Toast.makeText(this, toastTextId, Toast.LENGTH_LONG);
            } else {
                toast.setText(toastTextId);
            }
            toast.show();
        } else {
            if (null != toast) {
                toast.cancel();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The dialog is dismissed whenever the screen stops; the object is kept for reuse on the
        // next show.
        if (settingDialog != null) {
            settingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Always non-null after onCreate, which creates and registers it.
        if (mDialogDismissReceiver != null) {
            unregisterReceiver(mDialogDismissReceiver);
        }
    }
}
