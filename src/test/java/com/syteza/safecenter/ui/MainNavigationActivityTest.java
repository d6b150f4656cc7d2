/*
 * Drives the hub activity directly. It checks which activity each tab click starts and which tab
 * index it records, how target extras and filtered actions on the incoming intent are routed, how
 * the deep-link and placeholder activities reopen a target, and how the user-protocol dialog
 * behaves. Each started intent is taken from the activity's shadow, falling back to the
 * application's, and must resolve to an activity the manifest declares. Tab indices are read back
 * through DefaultPreferenceUtils; the recorded tab carries over between activities within a test,
 * which the icon and placeholder cases rely on.
 */
package com.syteza.safecenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.safecenter.main.ui.activity.PrivacyPolicyActivity;
import com.lenovo.safecenter.utils.DefaultPreferenceUtils;
import com.lenovo.safecenter.utils.MainConst;
import com.syteza.safecenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The launcher hub: the manifest's launcher, its tabs, the intents it routes and the protocol dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainNavigationActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test so the protocol dialog does not cover the hub; the dialog test turns
     * it back on itself.
     */
    @org.junit.Before
    public void noProtocolDialog() {
        DefaultPreferenceUtils.get(app).setIsShowUserProtocol(false);
    }

    private Intent hub(Intent intent) {
        // Targets the hub by component, so extras and actions reach it without intent resolution.
        return intent.setClassName(app, MainNavigationActivity.class.getName());
    }

    /** The next activity started by the hub, checked to be a screen the manifest declares. */
    private String started(Activity activity) {
        // A start may be recorded on the activity or on the application, so both queues are read;
        // when both are empty, assertNotNull fails.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(next);
        // The class name serves as the failure message; a null resolve means the started screen is
        // not declared in the manifest.
        assertNotNull(next.getComponent().getClassName(), app.getPackageManager().resolveActivity(next, 0));
        return next.getComponent().getClassName();
    }

    /** Taps the given clickable text of a dialog's description, as its link movement does; false when none is there. */
    private static boolean clickText(View view, String text) {
        // Searches depth first and stops at the first tapped span; only TextViews that are not
        // groups and hold Spanned text are examined.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        } else if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned s = (Spanned) ((TextView) view).getText();
            for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
                // The text the span covers must equal the given text exactly, so a longer or
                // shorter span does not match.
                if (text.contentEquals(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)))) {
                    span.onClick(view);
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void launcherShowsTabsAndEachTabOpensItsModule() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        // The launcher resolved from the manifest must be the activity that
        // MainConst.LAUNCHER_ACTIVITY names.
        assertEquals(MainConst.LAUNCHER_ACTIVITY, info.activityInfo.name);
        MainNavigationActivity activity = Robolectric.buildActivity(MainNavigationActivity.class,
                launcher.setClassName(app, info.activityInfo.name)).setup().get();

        // Each row holds the tab view id, the tab index it must record and the class it must
        // start; index 9 is left out here and checked after the loop for the network tab, and the
        // app-lock tab at 10 opens the same screen as the privacy space tab.
        Object[][] tabs = {
                {R.id.layout_smart, 0, MainConst.SMART_OPTIMIZATION},
                {R.id.layout_memory, 1, MainConst.PHONE_ACCELERATE_ACTIVITY_ZUI15},
                {R.id.layout_clean, 2, MainConst.CLEAN_SPACE_ACTIVITY_ZUI15},
                {R.id.layout_privacy_shield, 3, MainConst.PRIVACY_SHIELD},
                {R.id.layout_privacy_board, 4, MainConst.PRIVACY_BOARD},
                {R.id.layout_privacy_space, 5, MainConst.PRIVACY_SPACE_CHOOSE_UNLOCK_METHOD_ACTIVITY},
                {R.id.layout_permission, 6, MainConst.PERMISSION_MANAGER},
                {R.id.layout_virus, 7, MainConst.ANTIVIRUS_ACTIVITY_ZUI15},
                {R.id.layout_auto, 8, MainConst.PHONE_BOOTSPEED_ACTION},
                {R.id.layout_applock, 10, MainConst.PRIVACY_SPACE_CHOOSE_UNLOCK_METHOD_ACTIVITY},
        };
        for (Object[] tab : tabs) {
            // performClick returns true only when the tab has a click listener.
            assertTrue(activity.findViewById((int) tab[0]).performClick());
            // Idles so that any start the click posts has run before it is read.
            ShadowLooper.idleMainLooper();
            assertEquals(tab[2], started(activity));
            assertEquals((int) tab[1], DefaultPreferenceUtils.getTab());
            assertTrue(activity.findViewById((int) tab[0]).isSelected());
        }
        // the data monitor is another app: the hub names its list screen and records the tab
        activity.findViewById(R.id.layout_net).performClick();
        // The started component belongs to another package, so it is read straight from the
        // activity's queue, without the manifest check that started makes.
        assertEquals(MainConst.DATA_NET_WORK_APP_LIST_ACTIVITY,
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(9, DefaultPreferenceUtils.getTab());
    }

    @Test
    public void externalJumpRoutesExtrasAndActionsToTheirScreens() {
        // Each row holds the incoming intent, the tab index it must record and the class it must
        // start; action rows rely on the manifest filter, and extra rows name the target class in
        // "target_activity".
        Object[][] jumps = {
                {new Intent().putExtra("target_activity", MainConst.PHONE_ACCELERATE_ACTIVITY_ZUI15), 1,
                        MainConst.PHONE_ACCELERATE_ACTIVITY_ZUI15},
                {new Intent().putExtra("target_activity", MainConst.CLEAN_SPACE_ACTIVITY_ZUI15), 2,
                        MainConst.CLEAN_SPACE_ACTIVITY_ZUI15},
                {new Intent().putExtra("target_activity", MainConst.PHONE_BOOTSPEED_ACTION), 8,
                        MainConst.PHONE_BOOTSPEED_ACTION},
                {new Intent().putExtra("target_activity", MainConst.PRIVACY_SPACE_BIND_LENOVO_ID_ACTIVITY), 5,
                        MainConst.PRIVACY_SPACE_BIND_LENOVO_ID_ACTIVITY},
                {new Intent("com.syteza.safecenter.accelerate.auto_memory_clean"), 1,
                        MainConst.PHONE_ACCELERATE_ACTIVITY_ZUI15},
                {new Intent("com.syteza.safecenter.other.deepcleanactivity"), 2, MainConst.DEEP_CLEAN_ACTIVITY_ZUI15},
                {new Intent("android.service.quicksettings.action.QS_TILE_PREFERENCES"), 3, MainConst.PRIVACY_SHIELD},
                {new Intent().putExtra("target_activity", MainConst.PERMISSION_STATE_LIST_ACTIVITY)
                        .putExtra("package", "com.example.app"), 6, MainConst.PERMISSION_STATE_LIST_ACTIVITY},
        };
        for (Object[] jump : jumps) {
            Intent intent = (Intent) jump[0];
            // the actions come through the manifest's filter; the extras by component (widgets, cards)
            if (intent.getAction() != null) {
                // For an action row, the bare action in this package must resolve to the launcher
                // activity, since hub() would otherwise hide a missing filter.
                Intent resolved = new Intent(intent.getAction()).setPackage(app.getPackageName());
                assertTrue(app.getPackageManager().queryIntentActivities(resolved, 0).stream()
                        .anyMatch(r -> r.activityInfo.name.equals(MainConst.LAUNCHER_ACTIVITY)));
            }
            // A fresh hub is built for every row, so each intent is routed on creation.
            MainNavigationActivity activity = Robolectric.buildActivity(MainNavigationActivity.class,
                    hub(intent)).setup().get();
            ShadowLooper.idleMainLooper();
            assertEquals(intent.toString(), jump[2], started(activity));
            assertEquals((int) jump[1], DefaultPreferenceUtils.getTab());
            // Only the row that records tab 6 leaves the permission tab selected; for every other
            // row it must be unselected.
            assertTrue(activity.findViewById(R.id.layout_permission).isSelected() == ((int) jump[1] == 6));
        }
        // Set by the permission row, whose target came with a "package" extra.
        assertTrue(DefaultPreferenceUtils.getIsPackagePermission());

        // the active icon reopens the recorded app-lock tab, other tabs are left alone
        DefaultPreferenceUtils.recordTab(10);
        MainNavigationActivity icon = Robolectric.buildActivity(MainNavigationActivity.class,
                hub(new Intent(MainConst.MAIN_ACTIVE_ICON))).setup().get();
        assertEquals(MainConst.PRIVACY_SPACE_CHOOSE_UNLOCK_METHOD_ACTIVITY, started(icon));
        DefaultPreferenceUtils.recordTab(2);
        icon = Robolectric.buildActivity(MainNavigationActivity.class,
                hub(new Intent(MainConst.MAIN_ACTIVE_ICON))).setup().get();
        // Read from the activity only, since an empty queue is the expected outcome here.
        assertNull(shadowOf(icon).getNextStartedActivity());
    }

    @Test
    public void deepLinkTakesTheWidgetsTargetAndPlaceHolderReopensTheRecordedTab() {
        // the widget's path on a pad: the deep link with the target extra
        Activity deepLink = Robolectric.buildActivity(MainNavigationActivityDeepLink.class,
                new Intent().setClassName(app, MainNavigationActivityDeepLink.class.getName())
                        .putExtra("target_activity", MainConst.CLEAN_SPACE_ACTIVITY_ZUI15)).setup().get();
        // The deep-link activity routes the same "target_activity" extra and records tab 2 for it.
        assertEquals(MainConst.CLEAN_SPACE_ACTIVITY_ZUI15, started(deepLink));
        assertEquals(2, DefaultPreferenceUtils.getTab());

        // The placeholder has no target of its own and follows the recorded tab, here 7, to the
        // antivirus screen.
        DefaultPreferenceUtils.recordTab(7);
        ActivityController<PlaceHolderActivity> holder = Robolectric.buildActivity(PlaceHolderActivity.class,
                new Intent().setClassName(app, PlaceHolderActivity.class.getName())).setup();
        assertEquals(MainConst.ANTIVIRUS_ACTIVITY_ZUI15, started(holder.get()));
        // Once it is stopped, the placeholder has finished itself.
        holder.pause().stop();
        assertTrue(holder.get().isFinishing());
    }

    @Test
    public void protocolDialogLinkOpensPolicyAgreeWritesSettingsRefuseFinishes() {
        // Overrides the @Before setting so the dialog shows when the hub starts.
        DefaultPreferenceUtils.get(app).setIsShowUserProtocol(true);
        MainNavigationActivity refused = Robolectric.buildActivity(MainNavigationActivity.class,
                hub(new Intent())).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // closing the system dialogs hides it, the app's own broadcast asks for it again
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        app.sendBroadcast(new Intent("com.syteza.safecenter.show_protocal_dialog"));
        ShadowLooper.idleMainLooper();
        // Showing it again may create a new dialog, so the latest one is read each time.
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // its policy link opens the privacy policy and closes it
        assertTrue(clickText(dialog.getWindow().getDecorView(), app.getString(R.string.manui_privacy_policy)));
        // The span tapped above starts the privacy policy screen from the hub and hides the
        // dialog.
        assertEquals(PrivacyPolicyActivity.class.getName(), started(refused));
        assertFalse(dialog.isShowing());
        app.sendBroadcast(new Intent("com.syteza.safecenter.show_protocal_dialog"));
        ShadowLooper.idleMainLooper();
        // Its negative button refuses: the hub finishes and the protocol flag stays set, so the
        // dialog shows again on the next start.
        dialog = ShadowDialog.getLatestDialog();
        ((zui.app.MessageDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(refused.isFinishing());
        assertTrue(DefaultPreferenceUtils.get(app).getIsShowUserProtocol());

        Robolectric.buildActivity(MainNavigationActivity.class, hub(new Intent())).setup();
        // The still-set flag makes a new hub show the dialog; its positive button clears the flag
        // and writes two system settings, and the defaults in the reads below differ from the
        // expected values, so a missing write fails.
        dialog = ShadowDialog.getLatestDialog();
        ((zui.app.MessageDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(DefaultPreferenceUtils.get(app).getIsShowUserProtocol());
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "UserIsCheckNextNotPrompt", 0));
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "IsShowUserProtocol", 1));
    }
}
