/*
 * Checks that TransactionController's function-card manager builds, leaves out and acts on cards
 * from health-scan results, settings and a message file in the app's files folder. Each test
 * registers its own check item with HealthScanner, using an anonymous subclass whose scan() fills
 * a fixed HealthItemResult. It then builds a controller, syncs the matching data, and calls
 * refreshData and then refreshUI before reading the cards. setUp resets the scanner shared through
 * getInstance, and find picks one card out of the manager's list by its item key.
 */
package com.lenovo.safecenter.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.lenovo.safecenter.Model.FunctionCard.FunctionItem;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthBootApp;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthMemory;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthItemResult;
import com.lenovo.safecenter.services.HealthScanner;
import com.zenderen.utils.services.SafeCenterSharedPrefs;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.robolectric.Shadows.shadowOf;

/** Function cards built from assets/mainui-policy.xml and the health scan. */
@RunWith(RobolectricTestRunner.class)
public class TransactionControllerTest {
    /**
     * The Robolectric application of the running test, read again in setUp before every test.
     */
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Clears the scanner reached through getInstance before any item is added, so each test
        // starts from only the check items it registers itself.
        HealthScanner.getInstance(mApp).destroy();
    }

    /**
     * Registers a memory check under key 102 whose scan always reports the given used percentage
     * as count1, with the result key set to the same 102.
     */
    private void memoryUsed(final int percent) {
        HealthScanner.getInstance(mApp).addCheckItem(102, new HealthMemory(mApp) {
            @Override
            public void scan() {
                // A new result on each scan, so a repeated scan never keeps counts from an earlier
                // one.
                result = new HealthItemResult();
                result.setKey(102);
                result.setCount1(percent);
            }
        });
    }

    /**
     * Returns the first card whose item key equals itemKey, or null when none does; itemKey itself
     * must not be null because equals is called on it.
     */
    private FunctionItem find(TransactionController controller, String itemKey) {
        for (FunctionItem item : controller.getFunctionCardManager().getFunctionCards()) {
            if (itemKey.equals(item.getItemKey())) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void highMemoryBuildsSpeedUpCard() {
        // 91 percent used is above the policy's 80 percent threshold, so a memory card is
        // expected.
        memoryUsed(91);
        TransactionController controller = new TransactionController(mApp, null);
        controller.syncMemAccelerateDatas();
        controller.getFunctionCardManager().refreshData();
        controller.getFunctionCardManager().refreshUI();
        FunctionItem memory = find(controller, "memory");
        assertNotNull(memory);
        // The title shows the free share, 100 - 91 = 9 percent.
        assertEquals("Only 9% memory free", memory.getTitleText());
        assertEquals(6, memory.getHealthKey());
    }

    /** Below the policy's 80 percent there is no memory card. */
    @Test
    public void memoryBelowThresholdBuildsNoCard() {
        // 79 percent used is one point under the threshold.
        memoryUsed(79);
        TransactionController controller = new TransactionController(mApp, null);
        controller.syncMemAccelerateDatas();
        controller.getFunctionCardManager().refreshData();
        controller.getFunctionCardManager().refreshUI();
        assertNull(find(controller, "memory"));
    }

    /**
     * Twelve autorun apps, all silent starters, pass both autorun checks and give one card; once the
     * autorun screen was entered, the silent-start check alone still keeps the red pot.
     */
    @Test
    public void bothAutorunChecksBuildOneCard() {
        // Autorun check under key 5 reporting 12 as both count1 and count2, so both autorun checks
        // the card depends on are met.
        HealthScanner.getInstance(mApp).addCheckItem(5, new HealthBootApp(mApp) {
            @Override
            public void scan() {
                result = new HealthItemResult();
                result.setKey(5);
                result.setCount1(12);
                result.setCount2(12);
            }
        });
        TransactionController controller = new TransactionController(mApp, null);
        controller.syncAutorunDatas();
        controller.getFunctionCardManager().refreshData();
        controller.getFunctionCardManager().refreshUI();
        // Counts cards with the autostart key rather than using find, because find would also
        // succeed if the two checks each produced their own card.
        int cards = 0;
        for (FunctionItem item : controller.getFunctionCardManager().getFunctionCards()) {
            cards += "autostart".equals(item.getItemKey()) ? 1 : 0;
        }
        assertEquals(1, cards);
        // Marks the autorun screen as entered; only refreshUI runs again afterwards, without
        // refreshData.
        SafeCenterSharedPrefs.putBooleanValue(mApp, "isEnterAutoRun_redpot", true);
        controller.getFunctionCardManager().refreshUI();
        assertEquals(true, controller.getRedPotAgent().isShowAutoRunRedPot);
    }

    /** A card's action changes what it names: the sensitive-action card turns the switch on. */
    @Test
    public void sensitiveCardTurnsSwitchOn() {
        // Builds the card directly, with no controller or scan, and runs its action against the
        // application.
        new FunctionItem("manualclose", "sensitive", 1, mApp).operate(mApp);
        // The setting is read with a default of 0, so a result of 1 shows the action wrote it.
        assertEquals(1, Settings.System.getInt(mApp.getContentResolver(), "permission_sensitivi_action_switch", 0));
    }

    /** A safety message downloaded to files/mainui-message.xml shows as a card while in its window and opens its page. */
    @Test
    public void safetyMessageCardOpensItsPage() throws Exception {
        // The message's start and end times must use this pattern; the window runs from one hour
        // before now to one hour after (3600_000 ms each way).
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // The file is written before the controller is built, so the card data read by refreshData
        // already sees it.
        try (FileWriter out = new FileWriter(new File(mApp.getFilesDir(), "mainui-message.xml"))) {
            out.write("<data><type>0</type><title>Scam calls rising</title><subtitle>How to spot them</subtitle>"
                    + "<url>https://news.example/scam</url><startdatetime>" + format.format(new Date(now - 3600_000L))
                    + "</startdatetime><enddatetime>" + format.format(new Date(now + 3600_000L)) + "</enddatetime></data>");
        }
        TransactionController controller = new TransactionController(mApp, null);
        controller.getFunctionCardManager().refreshData();
        controller.getFunctionCardManager().refreshUI();
        FunctionItem message = find(controller, "safemessage");
        assertEquals("Scam calls rising", message.getTitleText());
        message.operate(mApp);
        // The card's action is checked through the next activity start Robolectric recorded for
        // the application.
        Intent page = shadowOf(mApp).getNextStartedActivity();
        assertEquals("android.settings.safecenter.common.WebView", page.getAction());
        // The page gets the message URL with a LANG query parameter appended, so only the prefix
        // is compared.
        assertEquals(true, page.getStringExtra("url").startsWith("https://news.example/scam?LANG="));
    }

    /** A message whose times are not in the expected form shows no card, and the other cards are still built. */
    @Test
    public void messageWithOtherDateFormShowsNoCard() throws Exception {
        // Dates with slashes and no time do not match the yyyy-MM-dd HH:mm:ss form used above.
        try (FileWriter out = new FileWriter(new File(mApp.getFilesDir(), "mainui-message.xml"))) {
            out.write("<data><type>0</type><title>Scam calls rising</title><url>https://news.example/scam</url>"
                    + "<startdatetime>2024/01/01</startdatetime><enddatetime>2099/01/01</enddatetime></data>");
        }
        // A memory card is set up as well, to show a rejected message does not stop the remaining
        // cards from being built.
        memoryUsed(91);
        TransactionController controller = new TransactionController(mApp, null);
        controller.syncMemAccelerateDatas();
        controller.getFunctionCardManager().refreshData();
        controller.getFunctionCardManager().refreshUI();
        assertNull(find(controller, "safemessage"));
        assertNotNull(find(controller, "memory"));
    }
}
