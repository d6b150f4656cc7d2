/*
 * Runs the app's main navigation screen, a grid of feature tiles where each tap opens that
 * feature's screen, usually as the secondary pane through EmbeddingRulesController, and saves the
 * tab number in DefaultPreferenceUtils. Incoming intents from onCreate and onNewIntent go through
 * processIntent and externalJump, which open a feature directly and then highlight the saved tab.
 * The saved tab number is also the index into mAllTabViewsId, so the click handlers, externalJump
 * and reinflateBottom must all use the same numbering. The user-agreement dialog in dlg is raised
 * from onResume, focus changes, configuration changes and a broadcast, and a showing check keeps a
 * second copy from opening.
 */
package com.syteza.safecenter.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.service.quicksettings.TileService;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.window.embedding.SplitController;

import com.lenovo.safecenter.main.ui.activity.PrivacyPolicyActivity;
import com.lenovo.safecenter.services.HealthScanner;
import com.lenovo.safecenter.utils.DefaultPreferenceUtils;
import com.lenovo.safecenter.utils.MainConst;
import com.lenovo.safecenter.utils.PrivacySpaceUtils;
import com.lenovo.safecenter.utils.SimCardUtils;
import com.lenovo.safecenter.utils.reaper.ZendeRenMainAnalyticsTracker;
import com.lenovo.xuipermissionmanager.Utils;
import com.zenderen.base.BaseActivity;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;
import com.syteza.safecenter.R;
import com.syteza.safecenter.embedding.EmbeddingRulesController;

import zui.app.MessageDialog;

public class MainNavigationActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "MainNavigationActivity";
    /**
     * Tab views in saved-tab order: the number passed to recordTab is the index here, from 0 for
     * layout_smart to 14 for layout_app_clone. Each getTab value read back must lie in 0..14
     * because it indexes this array directly; adding a tile means appending its id and using the
     * new index in recordTab.
     */
    private int[] mAllTabViewsId = new int[]{
        R.id.layout_smart,
        R.id.layout_memory,
        R.id.layout_clean,
        R.id.layout_privacy_shield,
        R.id.layout_privacy_board,
        R.id.layout_privacy_space,
        R.id.layout_permission,
        R.id.layout_virus,
        R.id.layout_auto,
        R.id.layout_net,
        R.id.layout_applock,
        R.id.layout_find_phone,
        R.id.layout_battery,
        R.id.layout_intercept,
        R.id.layout_app_clone
    };

    /**
     * Registered in onCreate and unregistered in onDestroy. It closes the agreement dialog when
     * the system asks to close dialogs, and builds or shows it on the app's own show action.
     */
    private BroadcastReceiver mCloseSystemDialogReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "onReceive action " + intent.getAction());
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                // dlg stays null until showProtocolDialog first builds it, so the null check
                // covers a broadcast that arrives before any dialog exists.
                if (dlg != null && dlg.isShowing()) {
                    dlg.dismiss();
                }
            } else if ("com.syteza.safecenter.show_protocal_dialog".equals(intent.getAction())) {
                showProtocolDialog();
            }
        }
    };
    private LinearLayout mLayoutPermission;
    private LinearLayout mLayoutAppLock;

    @Override
    public int inflateLayout() {
        // Chooses the commercial layout variant when Build.MODEL contains either listed model code
        // and the standard layout otherwise; refreshAllView uses this again after each
        // configuration change.
        return (Build.MODEL.contains("TB360ZU") || Build.MODEL.contains("TB360FU")) ?
            R.layout.activity_main_navigation_commercial : R.layout.activity_main_navigation;
    }

    @Override
    public void initData() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate " + getIntent());

        // Listens for the system close-dialogs action and the custom show-dialog action. Both go
        // to the same receiver, which tells them apart by action.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction("com.syteza.safecenter.show_protocal_dialog");
        registerReceiver(mCloseSystemDialogReceiver, intentFilter);

        // runOnUiThread runs the task at once when called on the main thread, as it is here, so
        // the intent is handled during onCreate itself.
        runOnUiThread(() ->
            processIntent(getIntent())
        );
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent " + intent);
        // setIntent makes getIntent return the new intent, so the lambda below and any later
        // getIntent call see this intent and not the one that first started the activity.
        setIntent(intent);

        runOnUiThread(() ->
            processIntent(getIntent())
        );
    }

    /**
     * Highlights a tab only when externalJump opened a screen. In that case the tab externalJump
     * just saved is read back, so the highlighted tile matches the screen that was opened.
     */
    private void processIntent(Intent intent) {
        boolean isExtra = externalJump(intent);
        if (isExtra) {
            // Example: a target_activity equal to the accelerate activity saves tab 1, and
            // mAllTabViewsId[1] highlights layout_memory.
            setSelectedView(mAllTabViewsId[DefaultPreferenceUtils.get(this).getTab()]);
        }
    }

    /**
     * Checks the "target_activity" string extra and the intent action against known destinations
     * in a fixed order and handles the first match. It opens the screen, logs the analytics event
     * and saves the tab number. It returns true when it opened something and false for a null
     * intent, no match, or the launcher-icon action.
     */
    private boolean externalJump(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            String targetActivity = intent.getStringExtra("target_activity");
            if (TextUtils.equals(targetActivity, MainConst.PHONE_ACCELERATE_ACTIVITY_ZUI15)) {
                // Opens the accelerate screen with its back button off and an "isFromLauncherCard"
                // flag of 1, and saves tab 1 (memory), the same tab the memory tile uses.
                EmbeddingRulesController.getInstance().switchSecondaryWindow(this,
                    MainConst.PACKAGE_NAME, MainConst.PHONE_ACCELERATE_ACTIVITY_ZUI15,
                    "extra_show_back_button", 0, "isFromLauncherCard", 1);
                EventTrackerUtils.trackZSC105Event(this, 2, null);
                DefaultPreferenceUtils.get(this).recordTab(1);
                return true;
            } else if (TextUtils.equals(targetActivity, MainConst.CLEAN_SPACE_ACTIVITY_ZUI15)) {
                EmbeddingRulesController.getInstance().switchSecondaryWindow(this, MainConst.PACKAGE_NAME,
                    MainConst.CLEAN_SPACE_ACTIVITY_ZUI15, "extra_show_back_button", 0);
                EventTrackerUtils.trackZSC106Event(this, 2, null);
                DefaultPreferenceUtils.get(this).recordTab(2);
                return true;
            } else if (TextUtils.equals(targetActivity, MainConst.PHONE_BOOTSPEED_ACTION)) {
                EmbeddingRulesController.getInstance().switchSecondaryWindow(this, MainConst.PACKAGE_NAME,
                    MainConst.PHONE_BOOTSPEED_ACTION, "extra_show_back_button", 0);
                EventTrackerUtils.trackZSC108Event(this, 1, null);
                DefaultPreferenceUtils.get(this).recordTab(8);
                return true;
            } else if (TextUtils.equals(action, "com.syteza.safecenter.accelerate.auto_memory_clean")) {
                // This action starts the accelerate activity with its own explicit intent instead
                // of switchSecondaryWindow. The pair rule is registered first so that the new
                // activity can open beside this one in two panes.
                EmbeddingRulesController.getInstance().registerTwoPanePairRule(this,
                    MainConst.PACKAGE_NAME, MainConst.PHONE_ACCELERATE_ACTIVITY_ZUI15);
                Intent intent2 = new Intent();
                intent2.setComponent(new ComponentName(MainConst.PACKAGE_NAME,
                    MainConst.PHONE_ACCELERATE_ACTIVITY_ZUI15));
                // Passes the current memory usage percentage from HealthScanner and this class
                // name as the source. The original action is forwarded as well, so the target
                // activity can tell this launch from a tile tap.
                intent2.putExtra("memory",
                    HealthScanner.getInstance(this).getUsedPercentage());
                intent2.putExtra("extra_source", this.getClass().getName());
                intent2.setAction(action);
                // FLAG_ACTIVITY_NEW_TASK is set on this launch, and it is the only launch in this
                // class that sets it.
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);

                EventTrackerUtils.trackZSC105Event(this, 2, null);
                DefaultPreferenceUtils.get(this).recordTab(1);
                return true;
            } else if (TextUtils.equals(action, "com.syteza.safecenter.other.deepcleanactivity")) {
                EmbeddingRulesController.getInstance().switchSecondaryWindow(this,
                    MainConst.PACKAGE_NAME, MainConst.DEEP_CLEAN_ACTIVITY_ZUI15,
                    "extra_show_back_button", 0);
                DefaultPreferenceUtils.get(this).recordTab(2);
                return true;
            } else if (TextUtils.equals(targetActivity, MainConst.PRIVACY_SHIELD)
                || TextUtils.equals(action, TileService.ACTION_QS_TILE_PREFERENCES)) {
                EventTrackerUtils.trackZSC167Event(this);
                EmbeddingRulesController.getInstance().switchSecondaryWindow(this,
                    MainConst.PACKAGE_NAME, MainConst.PRIVACY_SHIELD,
                    "extra_show_back_button", 0);
                DefaultPreferenceUtils.get(this).recordTab(3);
                return true;
            } else if (TextUtils.equals(targetActivity,
                MainConst.PRIVACY_SPACE_BIND_LENOVO_ID_ACTIVITY)) {
                EmbeddingRulesController.getInstance().switchSecondaryWindow(this,
                    MainConst.PACKAGE_NAME, MainConst.PRIVACY_SPACE_BIND_LENOVO_ID_ACTIVITY,
                    "extra_show_back_button", 0);
                DefaultPreferenceUtils.get(this).recordTab(5);
                return true;
            } else if (TextUtils.equals(targetActivity, MainConst.PERMISSION_STATE_LIST_ACTIVITY)) {
                // Forwards the "package", "title" and "userid" extras from the incoming intent,
                // with userid -1 when absent. It also sets the package-permission flag in
                // preferences before saving tab 6.
                try {
                    EmbeddingRulesController.getInstance().registerTwoPanePairRule(this,
                        MainConst.PACKAGE_NAME, MainConst.PERMISSION_STATE_LIST_ACTIVITY);
                    Intent permisionIntent = new Intent();
                    permisionIntent.setComponent(new ComponentName(MainConst.SAFE_CENTER_PACK_NAME,
                        MainConst.PERMISSION_STATE_LIST_ACTIVITY));
                    permisionIntent.putExtra("package", intent.getStringExtra("package"));
                    permisionIntent.putExtra("title", intent.getStringExtra("title"));
                    permisionIntent.putExtra("userid", intent.getIntExtra("userid", -1));
                    startActivity(permisionIntent);

                    DefaultPreferenceUtils.get(getApplicationContext()).putIsPackagePermission(true);
                    DefaultPreferenceUtils.get(this).recordTab(6);
                    return true;
                } catch (Exception e) {
                    // Any failure in this branch, including a failed startActivity, is rethrown
                    // unchecked and is not reported as false.
                    throw new RuntimeException(e);
                }
            } else if (TextUtils.isEmpty(targetActivity)
                && TextUtils.equals(action, MainConst.MAIN_ACTIVE_ICON)) {
                int tab = DefaultPreferenceUtils.get(this).getTab();
                if (tab == 10) {
                    onClick(mLayoutAppLock);
                } else if (tab == 6) {
                    onClick(mLayoutPermission);
                }
            }
        }
        return false;
    }

    @Override
    public void initView() {
        reinflateBottom();
        findViewById(R.id.layout_smart).setOnClickListener(this);
        findViewById(R.id.layout_memory).setOnClickListener(this);
        findViewById(R.id.layout_clean).setOnClickListener(this);
        findViewById(R.id.layout_privacy_shield).setOnClickListener(this);
        findViewById(R.id.layout_privacy_board).setOnClickListener(this);
        findViewById(R.id.layout_privacy_space).setOnClickListener(this);
        mLayoutPermission = findViewById(R.id.layout_permission);
        mLayoutPermission.setOnClickListener(this);
        findViewById(R.id.layout_virus).setOnClickListener(this);
        findViewById(R.id.layout_auto).setOnClickListener(this);
        findViewById(R.id.layout_net).setOnClickListener(this);
        mLayoutAppLock = findViewById(R.id.layout_applock);
        mLayoutAppLock.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The tapped tile is highlighted before the switch runs, so it shows as selected even when
        // a branch returns early, as on a fast double tap or an unresolved intercept intent.
        setSelectedView(view.getId());
        switch (view.getId()) {
            case R.id.layout_permission:
                // Only the permission tile filters fast double taps; a repeated tap returns before
                // any analytics event is logged or any screen is opened.
                if (ActivityUtil.isFastDoubleClick()) {
                    return;
                }
                if (mContext != null) {
                    EventTrackerUtils.trackZAS183Event(mContext);
                }
                EmbeddingRulesController.getInstance().switchSecondaryWindow(this,
                    MainConst.PACKAGE_NAME, MainConst.PERMISSION_MANAGER,
                    "extra_show_back_button", 0);
                DefaultPreferenceUtils.get(this).recordTab(6);
                return;
            case R.id.layout_intercept:
                // Intercept records live in the messaging package. The pair rule and a
                // keep-process broadcast are sent before the launch so that the records can open
                // as the secondary pane.
                EmbeddingRulesController.getInstance().registerTwoPanePairRule(this,
                    "com.syteza.mms",
                    "com.android.messaging.zui.antispamrecords.SpamRecordListActivity");
                sendBroadcast(new Intent("com.lenovo.safecenter.intent.action.KEEP_PROCESS"));
                ZendeRenMainAnalyticsTracker.reportEnterH2Intercept();

                Intent contactsIntent = new Intent("com.syteza.mms.action.xui.launchharass");
                // The back button is requested only when this activity is not embedded in a split,
                // so that a split layout does not show two back controls.
                contactsIntent.putExtra("extra_show_back_button",
                    !SplitController.getInstance().isActivityEmbedded(this));
                // Opens the SMS page (page 1) only when unread intercepted SMS exist and the
                // call-intercept flag reads 0. Example: 3 unread and flag 0 gives page 1, while 3
                // unread and flag 1 keeps the default page.
                if (findInterceptSmsCount(this) > 0 && findInterceptCallCount(this) == 0) {
                    // 跳转到拦截短信页签
                    contactsIntent.putExtra("page", 1);
                }
                contactsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Returns without starting anything, logging or saving a tab when no activity
                // handles the action, so startActivity cannot throw for a missing handler.
                if (contactsIntent.resolveActivity(getPackageManager()) == null) {
                    return;
                }
                startActivity(contactsIntent);

                EventTrackerUtils.trackZSC103Event(mContext, 5);
                DefaultPreferenceUtils.get(this).recordTab(13);
                return;
            case R.id.layout_battery:
                if (mContext != null) {
                    EventTrackerUtils.trackZAS275Event(mContext);
                }
                EmbeddingRulesController.getInstance().switchSecondaryWindow(this,
                    "com.android.settings", "com.android.settings.Settings$PowerUsageSummaryActivity");
                DefaultPreferenceUtils.get(this).recordTab(12);
                return;
            case R.id.layout_find_phone:
                EmbeddingRulesController.getInstance().switchSecondaryWindow(this,
                    "com.syteza.antitheft", "com.syteza.antitheft.ui.AntiTheftSettingMainActivity",
                    "extra_show_back_button", 0);
                EventTrackerUtils.trackZSC103Event(mContext, 3);
                DefaultPreferenceUtils.get(this).recordTab(11);
                return;
            case R.id.layout_memory:
                // Passes the current memory usage percentage under "memory" so that the accelerate
                // screen gets a value when it opens.
                EmbeddingRulesController.getInstance().switchSecondaryWindow(this,
                    MainConst.PACKAGE_NAME,
                    MainConst.PHONE_ACCELERATE_ACTIVITY_ZUI15,
                    "memory", HealthScanner.getInstance(this).getUsedPercentage(),
                    "extra_show_back_button", 0);
                EventTrackerUtils.trackZSC105Event(this, 2, null);
                DefaultPreferenceUtils.get(this).recordTab(1);
                return;
            case R.id.layout_clean:
                EmbeddingRulesController.getInstance().switchSecondaryWindow(this,
                    MainConst.PACKAGE_NAME,
                    MainConst.CLEAN_SPACE_ACTIVITY_ZUI15,
                    "extra_show_back_button", 0);
                EventTrackerUtils.trackZSC106Event(this, 2, null);
                DefaultPreferenceUtils.get(this).recordTab(2);
                return;
            case R.id.layout_auto:
                EmbeddingRulesController.getInstance().switchSecondaryWindow(this,
                    MainConst.PACKAGE_NAME, MainConst.PHONE_BOOTSPEED_ACTION,
                    "extra_show_back_button", 0);
                EventTrackerUtils.trackZSC108Event(this, 1, null);
                DefaultPreferenceUtils.get(this).recordTab(8);
                return;
            case R.id.layout_net:
                if (mContext != null) {
                    EventTrackerUtils.trackZMN106Event(mContext);
                }
                EmbeddingRulesController.getInstance().registerTwoPanePairRule(this,
                    MainConst.DATA_MONITOR_PACKAGE_NAME, MainConst.DATA_NET_WORK_APP_LIST_ACTIVITY);
                ZendeRenMainAnalyticsTracker.reportEnterH2Traffic();
                // The default SIM slot is only logged here and is not passed on to the network
                // screen.
                int slot = SimCardUtils.getDefaultSlot(this);
                LogUtil.d(TAG, "slot = " + slot);
                sendBroadcast(new Intent("com.lenovo.safecenter.intent.action.KEEP_PROCESS"));
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(MainConst.DATA_MONITOR_PACKAGE_NAME,
                    MainConst.DATA_NET_WORK_APP_LIST_ACTIVITY));
                intent.putExtra("extra_show_back_button", 0);
                startActivity(intent);
                DefaultPreferenceUtils.get(this).recordTab(9);
                return;
            case R.id.layout_applock:
                // App lock saves tab 10 right after authPass is called, and this branch opens no
                // screen of its own.
                PrivacySpaceUtils.getInstance(this).authPass(this);
                EventTrackerUtils.trackZSC104Event(mContext, 1);
                DefaultPreferenceUtils.get(this).recordTab(10);
                return;
            case R.id.layout_privacy_space:
                if (mContext != null) {
                    EventTrackerUtils.trackZAS185Event(mContext);
                }
                // Opens the privacy-space screen when privacy space is already in use and
                // otherwise opens the unlock-method chooser; both save tab 5.
                if (PrivacySpaceUtils.getInstance(mContext).isUsedPrivacySpace()) {
                    EmbeddingRulesController.getInstance().switchSecondaryWindow(this,
                        MainConst.PACKAGE_NAME, MainConst.PRIVACY_SPACE_PRIVACY_SAPCE_ACTIVITY,
                        "extra_show_back_button", 0);
                } else {
                    EmbeddingRulesController.getInstance().switchSecondaryWindow(this,
                        MainConst.PACKAGE_NAME, MainConst.PRIVACY_SPACE_CHOOSE_UNLOCK_METHOD_ACTIVITY,
                        "extra_show_back_button", 0);
                }
                DefaultPreferenceUtils.get(this).recordTab(5);
                return;
            case R.id.layout_virus:
                EmbeddingRulesController.getInstance().switchSecondaryWindow(this,
                    MainConst.PACKAGE_NAME, MainConst.ANTIVIRUS_ACTIVITY_ZUI15,
                    "extra_show_back_button", 0);
                EventTrackerUtils.trackZSC107Event(this, 2);
                DefaultPreferenceUtils.get(this).recordTab(7);
                return;
            case R.id.layout_privacy_shield:
                if (mContext != null) {
                    EventTrackerUtils.trackZAS184Event(mContext);
                }
                EmbeddingRulesController.getInstance().switchSecondaryWindow(this, MainConst.PACKAGE_NAME,
                    MainConst.PRIVACY_SHIELD, "extra_show_back_button", 0);
                DefaultPreferenceUtils.get(this).recordTab(3);
                return;
            case R.id.layout_privacy_board:
                if (mContext != null) {
                    EventTrackerUtils.trackZAS182Event(mContext);
                }
                EmbeddingRulesController.getInstance().switchSecondaryWindow(this,
                    MainConst.PACKAGE_NAME, MainConst.PRIVACY_BOARD,
                    "extra_show_back_button", 0);
                DefaultPreferenceUtils.get(this).recordTab(4);
                return;
            case R.id.layout_smart:
                EmbeddingRulesController.getInstance().switchSecondaryWindow(this, MainConst.PACKAGE_NAME,
                    MainConst.SMART_OPTIMIZATION,
                    "extra_show_back_button", 0);
                EventTrackerUtils.trackZSC103Event(mContext, 1);
                DefaultPreferenceUtils.get(this).recordTab(0);
                return;
            case R.id.layout_app_clone:
                // App clone and battery both open Settings screens in the secondary pane, with
                // tabs 14 and 12.
                EmbeddingRulesController.getInstance().switchSecondaryWindow(this,
                    "com.android.settings", "com.android.settings.Settings$ThirdAppManageMultiSpaceActivity");
                DefaultPreferenceUtils.get(this).recordTab(14);
                return;
        }
    }

    // false 不高亮 true 高亮
    private void setSelectedView(int viewId) {
        // Clears the selection on every tab view and then selects the requested one. Ids with no
        // view in the current layout are skipped, such as find-phone and intercept in the Wi-Fi
        // bottom layout, if absent.
        for (int viewId2 : mAllTabViewsId) {
            if (findViewById(viewId2) != null) {
                findViewById(viewId2).setSelected(false);
            }
        }
        if (findViewById(viewId) != null) {
            findViewById(viewId).setSelected(true);
        }
    }

    /**
     * Counts unread rows (read = 0) from the intercepted-SMS content provider. It returns 0 when
     * the query gives a null cursor or throws, and the cursor is always closed in finally.
     */
    private int findInterceptSmsCount(Context context) {
        // 获取最终数量
        int interceptNumber = 0;
        Cursor mCursor = null;
        try {
            mCursor = context.getContentResolver().query(
                    Uri.parse("content://garbagesms"), null, "read = 0", null, null);
            if (mCursor != null) {
                LogUtil.v(TAG, "InterceptSmsCount = " + mCursor.getCount());
                interceptNumber = mCursor.getCount();
            } else {
                LogUtil.v(TAG, "InterceptSmsCount = " + 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return interceptNumber;
    }

    /**
     * Reads the "call_intercept_flag" system setting and returns 0 when it is not set. onClick
     * only checks whether the value is 0.
     */
    private int findInterceptCallCount(Context context) {
        return android.provider.Settings.System.getInt(context.getContentResolver(),
            "call_intercept_flag", 0);
    }

    /**
     * Used by reinflateBottom to choose the side padding of the content.
     */
    private boolean isLand() {
        boolean isLand = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        Log.d(TAG, "isLand " + isLand);
        return isLand;
    }

    /**
     * Logs orientation on a configuration-change broadcast and changes no state.
     */
    private class DeviceStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_CONFIGURATION_CHANGED)) {
                // 获取屏幕状态（横屏Configuration.ORIENTATION_LANDSCAPE 或竖屏
                // Configuration.ORIENTATION_PORTRAIT）
                Configuration configuration = getResources().getConfiguration();
                int orientation = configuration.orientation; // 获取屏幕横竖屏状态
                LogUtil.d("devuser1,onReceive", orientation + "");
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    LogUtil.d("devuser1", "横屏");
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    LogUtil.d("devuser1", "竖屏");
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged " + newConfig);

        // Only the deep-link subclass recolors its window background, navigation bar and status
        // bar from theme colors here, so that they follow day or night mode.
        if (this instanceof MainNavigationActivityDeepLink) {
            getWindow().setBackgroundDrawable(
                getDrawable(R.color.background_zui));
            getWindow().setNavigationBarColor(
                getColor(R.color.background_zui));
            getWindow().setStatusBarColor(
                getColor(R.color.title_background_zui));

            int systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();

            // The light-bar flags request dark icons. Example: in day mode both flags are set
            // again after being cleared, and in night mode both stay cleared, giving light icons
            // on the dark bars.
            boolean isDefaultLight = !newConfig.isNightModeActive();
            int defaultStatusBarMode =
                isDefaultLight ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0;
            int defaultNavigationBarMode =
                isDefaultLight ? View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : 0;

            // Both light flags are cleared first so that a flag left from the previous mode cannot
            // survive. The other visibility bits are kept.
            getWindow().getDecorView().setSystemUiVisibility(
                systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    | defaultStatusBarMode | defaultNavigationBarMode);
        }

        // The layout is rebuilt because reinflateBottom depends on orientation and the pad type,
        // and every listener and selection must be bound again.
        refreshAllView();

        // Posted 100 ms later so that the dialog appears after the new layout is set.
        getWindow().getDecorView().postDelayed(this::showProtocolDialog, 100);
    }

    /**
     * Any call here replaces the whole view tree, so views held in fields from the old tree are
     * replaced by initView.
     */
    private void refreshAllView() {
        // Inflates the layout that inflateLayout chooses for the model, and then rebinds every
        // click listener through initView.
        setContentView(inflateLayout());
        initView();
    }

    private void reinflateBottom() {
        LinearLayout contentLayout = findViewById(R.id.layout_content);
        LinearLayout itemLayout = findViewById(R.id.layout_item);

        // Removes any bottom container already present before adding the new one, so that repeated
        // calls do not stack two bottom rows.
        View viewTag = itemLayout.findViewById(R.id.bottom_container);
        if (viewTag != null) {
            itemLayout.removeView(viewTag);
        }

        // Wi-Fi-only pads get the Wi-Fi bottom layout and all other devices get the SIM layout.
        // The same check decides which bottom listeners are bound below.
        View linLayout = ActivityUtil.isPadWithWifi() ?
            LayoutInflater.from(this).inflate(R.layout.main_navi_bottom_land_wifi, null, false)
            : LayoutInflater.from(this).inflate(R.layout.main_navi_bottom_land_sim, null, false);

        // Side padding is 44 dp in landscape and 32 dp otherwise, converted to pixels and
        // truncated to int.
        if (isLand()) {
            contentLayout.setPadding((int) Utils.dp2px(this, 44), 0, (int) Utils.dp2px(this, 44), 0);
        } else {
            contentLayout.setPadding((int) Utils.dp2px(this, 32), 0, (int) Utils.dp2px(this, 32), 0);
        }

        itemLayout.addView(linLayout);

        itemLayout.findViewById(R.id.layout_app_clone).setOnClickListener(this);
        itemLayout.findViewById(R.id.layout_battery).setOnClickListener(this);
        // Find-phone and intercept listeners are bound only with the SIM bottom layout. With the
        // Wi-Fi layout findViewById is not called for them.
        if (!ActivityUtil.isPadWithWifi()) {
            itemLayout.findViewById(R.id.layout_find_phone).setOnClickListener(this);
            itemLayout.findViewById(R.id.layout_intercept).setOnClickListener(this);
        }

        // Restores the highlight from the saved tab after each re-inflation; the value must be
        // 0..14, as for mAllTabViewsId.
        int tab = DefaultPreferenceUtils.get(this).getTab();
        LogUtil.i(TAG, "initView tab " + tab);
        setSelectedView(mAllTabViewsId[tab]);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mCloseSystemDialogReceiver);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtil.i(TAG, "onWindowFocusChanged " + hasFocus);
        if (hasFocus) {
            // Waits 100 ms and checks focus again, so that a short focus gain, such as one that
            // ends when another dialog or window takes focus, does not raise the agreement dialog.
            getWindow().getDecorView().postDelayed(() -> {
                LogUtil.d(TAG, "hasWindowFocus " + hasWindowFocus());
                if (hasWindowFocus()) {
                    showProtocolDialog();
                }
            }, 100);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume");
        // Each resume tries the dialog. The showing check and the saved agreement flag in
        // showProtocolDialog keep this call from stacking a second dialog or showing one after
        // agreement.
        showProtocolDialog();
    }

    @Override
    protected void onStop() {
        LogUtil.i(TAG, "onStop");
        super.onStop();
        // Dismissing in onStop lets the next onResume or focus gain build a new dialog.
        if (dlg != null && dlg.isShowing()) {
            LogUtil.i(TAG, "onStop dlg.dismiss() ");
            dlg.dismiss();
        }
    }

    /**
     * The current agreement dialog. It is replaced only when showProtocolDialog builds a new one,
     * and its showing state is the guard against duplicates.
     */
    private MessageDialog dlg;

    /**
     * Returns at once if a dialog is already showing. Otherwise it records the first-use time once
     * and builds and shows the agreement dialog only while the show-protocol preference is true.
     */
    private void showProtocolDialog() {
        if (dlg != null && dlg.isShowing()) {
            return;
        }
        long lZendeRenCTA_BeginTime =
            DefaultPreferenceUtils.get(mContext).getZendeRenCTA_BeginTime(mContext, 0);
        LogUtil.d(TAG, "lZendeRenCTA_BeginTime = " + lZendeRenCTA_BeginTime);
        // A stored time of 0 means no first-use time has been saved yet, so the current time is
        // written once and kept on later calls.
        if (lZendeRenCTA_BeginTime == 0) {
            LogUtil.d(TAG, "lZendeRenCTA_BeginTime = " + lZendeRenCTA_BeginTime);
            DefaultPreferenceUtils.get(getApplication())
                .setZendeRenCTA_BeginTime(getApplication(), System.currentTimeMillis());
            LogUtil.d(TAG, "lZendeRenCTA_BeginTime = " + DefaultPreferenceUtils.get(mContext)
                .getZendeRenCTA_BeginTime(mContext, 0));
        }
        boolean showProtocol =
            DefaultPreferenceUtils.get(getApplication()).getIsShowUserProtocol();
        if (showProtocol) {
            Context context;
            // When this activity is embedded in a split, the dialog uses an application context
            // tied to this activity's display instead of the activity itself.
            if (EmbeddingRulesController.getInstance().isActivityEmbedded(this)) {
                context = getApplicationContext().createDisplayContext(
                    this.getDisplay());
            } else {
                context = this;
            }
            MessageDialog.Builder builder = new MessageDialog.Builder(context)
                .setMessageDialogType(3)
                .setDialogCenter(true)
                .setTitle(R.string.mainui_cta_word1)
                .addGroup(R.string.manui_permission_window_per_title, 0)
                .addPairedItem2Group(0, getString(R.string.manui_permission_window_per_name), getString(R.string.manui_permission_window_per_desc), getDrawable(R.drawable.ic_vector_wifi))
                .setDescription(getString(R.string.manui_permission_window_desc),
                    new CharSequence[]{getString(R.string.manui_privacy_policy),
                        "《" + getString(R.string.manui_privacy_policy) + "》"},
                    new MessageDialog.OnDescriptionClickableTextListener() {
                        @Override
                        public void onClickableTextClicked(View widget, CharSequence clickableText, CharSequence fullText) {
                            // 跳转到safecenter的privacy_policy页面
                            Intent intent = new Intent(mContext, PrivacyPolicyActivity.class);
                            startActivity(intent);
                            // After the privacy policy page is started, the dialog is closed and
                            // shown again by the next showProtocolDialog call, since agreement has
                            // not yet been saved.
                            if (dlg != null && dlg.isShowing()) {
                                dlg.dismiss();
                            }
                        }
                    })
                .setPositiveButton(R.string.manui_permission_window_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // 更新相关配置
                            DefaultPreferenceUtils.get(getApplication())
                                .setUserIsCheckNextNotPrompt(true);
                            Settings.System.putInt(mContext.getContentResolver(),
                                "UserIsCheckNextNotPrompt", 1);
                            Settings.System.putInt(mContext.getContentResolver(),
                                "IsShowUserProtocol", 0);
                            DefaultPreferenceUtils.get(getApplication())
                                .setIsShowUserProtocol(false);
                            EventTrackerUtils.trackZSC102Event(mContext);
                        } catch (Exception e) {
                            LogUtil.w(TAG, e.getMessage(), e);
                        }
                    }
                })
                .setNegativeButton(R.string.mainui_cta_refuse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refusing finishes the activity, so the features are not used without
                        // agreement.
                        finish();
                    }
                });
            // The SMS permission item is added only on devices that are not Wi-Fi-only pads,
            // matching the SIM bottom layout.
            if (!ActivityUtil.isPadWithWifi()) {
                builder.addPairedItem2Group(0,
                    getString(R.string.manui_permission_window_sms_name),
                    getString(R.string.manui_permission_window_sms_desc),
                    getDrawable(R.drawable.ic_vector_sms));
            }
            dlg = builder.create();
            // An embedded activity's dialog gets the system-dialog window type, matching the
            // display context chosen above.
            if (EmbeddingRulesController.getInstance().isActivityEmbedded(this)) {
                dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            }
            // The dialog is not shown if the activity is already finishing, for example after a
            // refusal, even though it was just built.
            if (!isFinishing()) {
                dlg.show();
            }
        }
    }
}
