/*
 * Shows a placeholder layout and, on creation, opens the page for the tab index saved in
 * preferences. Most tabs ask EmbeddingRulesController to switch the secondary window; a few
 * register a two-pane pair rule and start the target themselves; several also record an analytics
 * event. The activity finishes itself in onStop, so it stays only until the target page or
 * anything else hides it. externalJump maps an incoming intent's target_activity extra or action
 * to the same kind of navigation and records the tab it opened, so the next creation reopens that
 * page.
 */
package com.syteza.safecenter.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.service.quicksettings.TileService;
import android.text.TextUtils;

import androidx.window.embedding.SplitController;

import com.lenovo.safecenter.services.HealthScanner;
import com.lenovo.safecenter.utils.DefaultPreferenceUtils;
import com.lenovo.safecenter.utils.MainConst;
import com.lenovo.safecenter.utils.PrivacySpaceUtils;
import com.lenovo.safecenter.utils.ReflectUtils;
import com.lenovo.safecenter.utils.SimCardUtils;
import com.lenovo.safecenter.utils.reaper.ZendeRenMainAnalyticsTracker;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.log.LogUtil;
import com.syteza.safecenter.R;
import com.syteza.safecenter.embedding.EmbeddingRulesController;

public class PlaceHolderActivity extends Activity {
    private final static String TAG = "PlaceHolderActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_holder);

        // Opens the secondary page of the tab last recorded in the preferences
        DefaultPreferenceUtils.get(this);
        // Each DefaultPreferenceUtils call in this class is preceded by DefaultPreferenceUtils.get
        // with a context. The cases cover tabs 0 to 14; any other value opens nothing and leaves
        // only the placeholder until it stops.
        switch (DefaultPreferenceUtils.getTab()){
            case 0:
                EmbeddingRulesController.getInstance().switchSecondaryWindow(this,MainConst.PACKAGE_NAME, MainConst.SMART_OPTIMIZATION,
                        "extra_show_back_button", 0);
                EventTrackerUtils.trackZSC103Event(this, 1);
                break;
            case 1:
                // Passes the memory used percentage, read from HealthScanner at the moment the tab
                // is opened, under the memory key.
                EmbeddingRulesController.getInstance().switchSecondaryWindow(this,MainConst.PACKAGE_NAME, MainConst.PHONE_ACCELERATE_ACTIVITY_ZUI15,
                        "memory",
                        HealthScanner.getInstance(this).getUsedPercentage(),
                        "extra_show_back_button", 0);
                EventTrackerUtils.trackZSC105Event(this, 2, null);
                break;
            case 2:
                EmbeddingRulesController.getInstance().switchSecondaryWindow(this,MainConst.PACKAGE_NAME, MainConst.CLEAN_SPACE_ACTIVITY_ZUI15,
                        "extra_show_back_button", 0);
                EventTrackerUtils.trackZSC106Event(this, 2, null);
                break;
            case 3:
                EmbeddingRulesController.getInstance().switchSecondaryWindow(this,MainConst.PACKAGE_NAME,MainConst.PRIVACY_SHIELD,
                        "extra_show_back_button", 0);
                break;
            case 4:
            /*
            隐私面板入口
             */
                EmbeddingRulesController.getInstance().switchSecondaryWindow(this,MainConst.PACKAGE_NAME, MainConst.PRIVACY_BOARD,
                        "extra_show_back_button", 0);
                break;
            case 5:
                // Opens the privacy space itself once isUsedPrivacySpace reports it has been used,
                // otherwise the activity for choosing an unlock method.
                if (PrivacySpaceUtils.getInstance(this).isUsedPrivacySpace()) {
                    EmbeddingRulesController.getInstance().switchSecondaryWindow(this,MainConst.PACKAGE_NAME, MainConst.PRIVACY_SPACE_PRIVACY_SAPCE_ACTIVITY,
                            "extra_show_back_button", 0);
                } else {
                    EmbeddingRulesController.getInstance().switchSecondaryWindow(this,MainConst.PACKAGE_NAME, MainConst.PRIVACY_SPACE_CHOOSE_UNLOCK_METHOD_ACTIVITY,
                            "extra_show_back_button", 0);
                }
                break;
            case 6:
                DefaultPreferenceUtils.get(getApplicationContext());
                // One-shot flag: when set, this visit only registers a two-pane pair rule for the
                // permission state list and clears the flag, so the next visit to tab 6 opens the
                // permission manager instead.
                if(DefaultPreferenceUtils.getIsPackagePermission()){
                    EmbeddingRulesController.getInstance().registerTwoPanePairRule(this, MainConst.PACKAGE_NAME, MainConst.PERMISSION_STATE_LIST_ACTIVITY);
                    DefaultPreferenceUtils.get(getApplicationContext());
                    DefaultPreferenceUtils.putIsPackagePermission(false);
                } else {
                    LogUtil.d(TAG,"Will be register XuiPermissionManager");
                    EmbeddingRulesController.getInstance().switchSecondaryWindow(this,MainConst.PACKAGE_NAME,MainConst.PERMISSION_MANAGER,
                            "extra_show_back_button", 0);
                }

                break;
            case 7:
                EmbeddingRulesController.getInstance().switchSecondaryWindow(this,MainConst.PACKAGE_NAME, MainConst.ANTIVIRUS_ACTIVITY_ZUI15,
                        "extra_show_back_button", 0);
                EventTrackerUtils.trackZSC107Event(this, 2);
                break;
            case 8:
                EmbeddingRulesController.getInstance().switchSecondaryWindow(this,MainConst.PACKAGE_NAME, MainConst.PHONE_BOOTSPEED_ACTION,
                        "extra_show_back_button", 0);
                EventTrackerUtils.trackZSC108Event(this, 1, null);
                break;
            case 9:
                // Data monitor is reached by registering the pair rule first and then starting its
                // app list activity with an explicit component, rather than through
                // switchSecondaryWindow; the KEEP_PROCESS broadcast goes out before that start.
                EmbeddingRulesController.getInstance().registerTwoPanePairRule(this, "com.syteza.net.data.monitor",
                        "com.syteza.net.data.monitor.applist.NetWorkAppListActivity");
                ZendeRenMainAnalyticsTracker.reportEnterH2Traffic();
                SimCardUtils.getDefaultSlot(this);
                sendBroadcast(new Intent("com.lenovo.safecenter.intent.action.KEEP_PROCESS"));
                Intent appListIntent = new Intent();
                appListIntent.setComponent(new ComponentName(MainConst.DATA_MONITOR_PACKAGE_NAME,
                        MainConst.DATA_NET_WORK_APP_LIST_ACTIVITY));
                appListIntent.putExtra("extra_show_back_button", 0);
                startActivity(appListIntent);
                break;
            case 10:
                PrivacySpaceUtils.getInstance(this).authPass(this);
                EventTrackerUtils.trackZSC104Event(this, 1);
                break;
            case 13:
                EmbeddingRulesController.getInstance().registerTwoPanePairRule(this, "com.syteza.mms",
                        "com.android.messaging.zui.antispamrecords.SpamRecordListActivity");
                sendBroadcast(new Intent("com.lenovo.safecenter.intent.action.KEEP_PROCESS"));
                ZendeRenMainAnalyticsTracker.reportEnterH2Intercept();
                Intent intent = new Intent("com.syteza.mms.action.xui.launchharass");
                // Unlike the other tabs, this extra is a boolean: true only when this activity
                // isn't embedded in a split.
                intent.putExtra("extra_show_back_button", !SplitController.getInstance().isActivityEmbedded(this));
                // page 1 is added only when there is at least one unread intercepted SMS and
                // call_intercept_flag is 0; with 3 unread SMS and a flag of 1, no page extra is
                // set.
                if (findInterceptSmsCount(this) > 0) {
                    if(findInterceptCallCount(this) == 0){
                        intent.putExtra("page", 1);
                    }
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The harassment screen is opened by action, so it may not exist; returning here
                // avoids ActivityNotFoundException from startActivity and also skips the analytics
                // event below.
                if(intent.resolveActivity(getPackageManager()) == null){
                    return;
                }
                startActivity(intent);
                EventTrackerUtils.trackZSC103Event(this, 5);
                break;
            case 14:
                EmbeddingRulesController.getInstance().switchSecondaryWindow(this,"com.android.settings",
                        "com.android.settings.Settings$ThirdAppManageMultiSpaceActivity");
                break;
            case 12:
                EventTrackerUtils.trackZAS275Event(this);
                EmbeddingRulesController.getInstance().switchSecondaryWindow(this, "com.android.settings",
                        "com.android.settings.Settings$PowerUsageSummaryActivity");
                break;
            case 11:
                // Registers the pair rule against the anti-theft service class before handing off
                // to ReflectUtils.jumpFindPhoneActivity.
                EmbeddingRulesController.getInstance().registerTwoPanePairRule(this, "com.syteza.antitheft",
                        "com.syteza.antitheft.services.AntiTheftService");
                ReflectUtils.jumpFindPhoneActivity(this);
                EventTrackerUtils.trackZSC103Event(this, 3);
                break;
        }
    }

    /**
     * Finishing on every stop means returning to the app never lands on this blank placeholder; a
     * fresh launch runs onCreate and reads the saved tab again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

    private int findInterceptSmsCount(Context context) {
        Cursor csmsGen = null;
        int unReadCount = 0;
        try {
            csmsGen = context.getContentResolver().query(Uri.parse("content://garbagesms"),
                    null, "read = 0", null, null);
            if (csmsGen != null)
                unReadCount += csmsGen.getCount();
        }  catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (csmsGen != null)
                csmsGen.close();
        }
        return unReadCount;
    }

    /**
     * Returns the call_intercept_flag system setting, or 0 when it is not set; onCreate compares
     * it with 0 as a count of intercepted calls.
     */
    private int findInterceptCallCount(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                "call_intercept_flag", 0);
    }

    /**
     * Checks the target_activity extra first, so it wins over the action; returns true at the
     * first match and false for a null intent or no match. Each match also records a tab number,
     * which onCreate later uses to reopen that page.
     */
    private boolean externalJump(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            String target_activity = intent.getStringExtra("target_activity");

            if (TextUtils.equals(target_activity,MainConst.PHONE_ACCELERATE_ACTIVITY_ZUI15)) {
                EmbeddingRulesController.getInstance().switchSecondaryWindow(this,MainConst.PACKAGE_NAME,MainConst.PHONE_ACCELERATE_ACTIVITY_ZUI15,
                        "extra_show_back_button",0,"isFromLauncherCard", 1);
                EventTrackerUtils.trackZSC105Event(this, 2, null);
                DefaultPreferenceUtils.get(this);
                DefaultPreferenceUtils.recordTab(1);
                return true;
            }else if (TextUtils.equals(target_activity,MainConst.CLEAN_SPACE_ACTIVITY_ZUI15)) {
                EmbeddingRulesController.getInstance().switchSecondaryWindow(this,MainConst.PACKAGE_NAME,MainConst.CLEAN_SPACE_ACTIVITY_ZUI15,
                        "extra_show_back_button",0);
                EventTrackerUtils.trackZSC106Event(this, 2, null);
                DefaultPreferenceUtils.get(this);
                DefaultPreferenceUtils.recordTab(2);
                return true;
            } else if (TextUtils.equals(target_activity, MainConst.PHONE_BOOTSPEED_ACTION)) {
                EmbeddingRulesController.getInstance().switchSecondaryWindow(this,MainConst.PACKAGE_NAME, MainConst.PHONE_BOOTSPEED_ACTION,
                        "extra_show_back_button", 0);
                EventTrackerUtils.trackZSC108Event(this, 1, null);
                DefaultPreferenceUtils.get(this);
                DefaultPreferenceUtils.recordTab(8);
                return true;
            }

            // Starts the accelerate activity directly in a new task, forwarding the action, the
            // current memory percentage, and the runtime class name of this activity as
            // extra_source.
            if (TextUtils.equals(action,"com.syteza.safecenter.accelerate.auto_memory_clean") ) {
                EmbeddingRulesController.getInstance().registerTwoPanePairRule(this, MainConst.PACKAGE_NAME,
                        MainConst.PHONE_ACCELERATE_ACTIVITY_ZUI15);
                Intent intent2 = new Intent();
                intent2.setComponent(new ComponentName(MainConst.PACKAGE_NAME,
                        MainConst.PHONE_ACCELERATE_ACTIVITY_ZUI15));
                intent2.putExtra("memory", HealthScanner.getInstance(this).getUsedPercentage());
                intent2.putExtra("extra_source", this.getClass().getName());
                intent2.setAction(action);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
                EventTrackerUtils.trackZSC105Event(this, 2, null);
                DefaultPreferenceUtils.get(this);
                DefaultPreferenceUtils.recordTab(1);
                return true;
            } else if (TextUtils.equals(action,"com.syteza.safecenter.other.deepcleanactivity") ) {
                EmbeddingRulesController.getInstance().switchSecondaryWindow(this,MainConst.PACKAGE_NAME,MainConst.DEEP_CLEAN_ACTIVITY_ZUI15,
                        "extra_show_back_button",0);
                DefaultPreferenceUtils.get(this);
                DefaultPreferenceUtils.recordTab(2);
                return true;
            } else if (TextUtils.equals(action,TileService.ACTION_QS_TILE_PREFERENCES)) {
                EventTrackerUtils.trackZSC167Event(this);
                EmbeddingRulesController.getInstance().switchSecondaryWindow(this, MainConst.PACKAGE_NAME,MainConst.PRIVACY_SHIELD,
                        "extra_show_back_button",0);
                DefaultPreferenceUtils.get(this);
                DefaultPreferenceUtils.recordTab(3);
                return true;
            }
        }
        return false;
    }
}
