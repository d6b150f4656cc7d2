/*
 * Drives the two optimization screens end to end. setUp marks a game package as running with
 * memory use, clears the cached preference and controller singletons, and dates device activation
 * 31 days back. It also installs one package whose APK the signature table marks as infected. Each
 * test builds an activity, then polls with await until the background scans have filled the
 * screen. It then clicks and checks the force stop, the uninstall, the navigation and the result
 * texts. The third test only requires the phone home button to appear after the signature database
 * file is emptied. tearDown resets the shared test state so one test's packages and viruses do not
 * reach the next.
 */
package com.syteza.safecenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.performance.AccelerateTestState;
import com.lenovo.safecenter.antivirus.VirusSignatures;
import com.lenovo.safecenter.Model.FunctionCard.FunctionItem;
import com.lenovo.safecenter.utils.DefaultPreferenceUtils;
import com.lenovo.safecenter.utils.MainConst;
import com.syteza.safecenter.OptimizationController;
import com.syteza.safecenter.R;
import com.lenovo.safecenter.host.HostProcessMemory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

import tmsdk.common.TMSDKContext;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** One-key optimization on both screens (pad hub and Kotlin phone home): the scans fill the cards, the one-key run stops the app and deals with the virus, then shows its result. */
@RunWith(RobolectricTestRunner.class)
public class SmartOptimizationActivityTest {
    /**
     * The package setUp marks as running; the one-key run is expected to force-stop it for all
     * users, and it is the one app the scan counts.
     */
    private static final String APP = "com.example.game";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Returned by the running-app setup; its record of force stops is what the one-key checks
     * read.
     */
    private ShadowActivityManager activityManager;

    @Before
    public void setUp() throws Exception {
        AccelerateTestState.device(app, APP);
        activityManager = AccelerateTestState.running(app, APP);
        // Enters 50 * 1024 = 51200 KB of PSS for this JVM's own process id in the host memory
        // table keyed by pid.
        HostProcessMemory.PSS_KB.put((int) ProcessHandle.current().pid(), 50 * 1024);
        // the preference singleton outlives a test; a new process opens this Application's file
        ReflectionHelpers.setStaticField(DefaultPreferenceUtils.class, "mDefaultPreferenceUtils", null);
        // Set after the field is cleared, so get builds a fresh instance over this Application and
        // the value lands in the file this test uses.
        DefaultPreferenceUtils.get(app).setIsShowUserProtocol(false);
        // activated 31 days ago: the app-lock guide card is due
        Settings.Global.putLong(app.getContentResolver(), "systemActiveTime", System.currentTimeMillis() - 31L * 24 * 3600 * 1000);
        // Cleared like the preference singleton so each test gets a new controller rather than one
        // built for an earlier Application.
        ReflectionHelpers.setStaticField(OptimizationController.class, "optimizationController", null);
        File dir = new File(app.getCacheDir(), "apks");
        // The APK created here is the single virus both one-key tests expect to find and have
        // removed, hence the expected count of 1.
        File evil = VirusSignatures.file(dir, "evil.apk", "infected app");
        VirusSignatures.install(app, evil);
        VirusSignatures.installPackage(app, "com.example.evil", evil);
    }

    @After
    public void tearDown() {
        AccelerateTestState.reset(app);
        VirusSignatures.reset();
    }

    /**
     * Polls at most 400 times: each pass sleeps 100 ms of real time for background threads and
     * advances the main looper by 500 ms of virtual time. The cap is about 40 s real and 200 s of
     * looper time. The final assert fails the test if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) { // background scans are slow on a loaded machine
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(android.app.Activity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static ShadowActivity.IntentForResult clickCard(android.app.Activity activity, String itemKey)
            throws InterruptedException {
        ListView cards = activity.findViewById(R.id.lv_function);
        // Waits because the list is filled as scans finish; until the card is there cardIndex
        // returns -1, and using that index would fail.
        await(() -> cardIndex(cards, itemKey) >= 0);
        // Takes the row straight from the adapter, so the click works whether or not the ListView
        // has laid that row out yet.
        cards.getAdapter().getView(cardIndex(cards, itemKey), null, cards).findViewById(R.id.funccard_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null if the click started no activity for a result, which would make the callers' field
        // reads throw.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static int cardIndex(ListView cards, String itemKey) {
        // The adapter is checked on each pass because it may still be unset before the first scan
        // result; no adapter or no matching key gives -1.
        for (int i = 0; cards.getAdapter() != null && i < cards.getAdapter().getCount(); i++) {
            if (itemKey.equals(((FunctionItem) cards.getAdapter().getItem(i)).getItemKey())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void scansThenOneKeyRunStopsAppsAndDealsWithTheVirus() throws Exception {
        SmartOptimizationActivity activity = Robolectric.buildActivity(SmartOptimizationActivity.class,
                new Intent().setClassName(app, SmartOptimizationActivity.class.getName())).setup().get();
        View button = activity.findViewById(R.id.btn_default);
        // Both must hold: the button enabled and the virus count showing the one infected package
        // from setUp.
        await(() -> button.isEnabled() && "1".equals(text(activity, R.id.tv_virus_number)));
        assertEquals("1", text(activity, R.id.tv_app_number));
        assertEquals(app.getString(R.string.manui_onekey_optimization), ((TextView) button).getText().toString());

        // the function cards: the app-lock guide opens the unlock-method choice, the block list its settings
        ShadowActivity.IntentForResult appLock = clickCard(activity, "applock");
        assertEquals(MainConst.PRIVACY_SPACE_CHOOSE_UNLOCK_METHOD_ACTIVITY, appLock.intent.getComponent().getClassName());
        // The unlock-method screen must be started with request code 7, not just started.
        assertEquals(7, appLock.requestCode);
        assertEquals(MainConst.PRIVACY_SHIELD, clickCard(activity, "blackblock").intent.getComponent().getClassName());

        button.performClick();
        // Awaited in this order: first the running package is force-stopped for all users, then
        // the label turns to virus cleaning, then the complete layouts appear.
        await(() -> activityManager.isPackageForceStoppedAsUser(APP, UserHandle.USER_ALL));
        await(() -> app.getString(R.string.manui_virus_cleaning).equals(text(activity, R.id.tv_optimizing)));
        // the infected app is uninstalled, and the antivirus module reports the virus dealt with
        await(() -> activity.findViewById(R.id.layout_optimization_complete).getVisibility() == View.VISIBLE);
        assertFalse(VirusSignatures.installed(app, "com.example.evil"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_accelerate_complete).getVisibility());
        assertEquals(app.getString(R.string.manui_virus_optimization_complete, 1),
                text(activity, R.id.tv_virus_optimizated_result));
    }

    @Test
    public void phoneHomeScansThenOneKeyCleanReachesTheCompleteScreen() throws Exception {
        PhoneMainActivity activity = Robolectric.buildActivity(PhoneMainActivity.class,
                new Intent().setClassName(app, PhoneMainActivity.class.getName())).setup().get();
        androidx.navigation.NavController nav = ((androidx.navigation.fragment.NavHostFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();
        View button = activity.findViewById(R.id.one_key_optimization);
        await(() -> button.getVisibility() == View.VISIBLE);
        assertEquals(R.id.phoneMainFragment, nav.getCurrentDestination().getId());

        button.performClick();
        // The phone flow shows its result by navigating to the complete fragment rather than by
        // switching layouts in place.
        await(() -> nav.getCurrentDestination().getId() == R.id.phoneMainCompleteFragment);
        assertTrue(activityManager.isPackageForceStoppedAsUser(APP, UserHandle.USER_ALL));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.virus_group).getVisibility());
        assertEquals(app.getString(R.string.manui_virus_optimization_complete, 1), text(activity, R.id.virus_title));
        activity.findViewById(R.id.complete_btn).performClick();
        // Checked without idling the looper, so the complete button's click must navigate back to
        // the main fragment at once.
        assertEquals(R.id.phoneMainFragment, nav.getCurrentDestination().getId());
    }

    @Test
    public void phoneHomeScanEndsWhenTheVirusEngineReportsAnError() throws Exception {
        // an update cut off left the installed list empty: the engine reports an error for each virus scan pass
        new FileOutputStream(TMSDKContext.getConfigFile(TMSDKContext.KEY_SIGNATURE_DB)).close();
        PhoneMainActivity activity = Robolectric.buildActivity(PhoneMainActivity.class,
                new Intent().setClassName(app, PhoneMainActivity.class.getName())).setup().get();
        View button = activity.findViewById(R.id.one_key_optimization);
        // Passing needs only the button to become visible, meaning the scan finished despite the
        // engine errors; no counts are checked.
        await(() -> button.getVisibility() == View.VISIBLE);
    }
}
