package com.lenovo.safecenter.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.provider.Settings;

import com.lenovo.safecenter.Model.FunctionCard.FunctionItem;
import com.lenovo.safecenter.lib.HealthCheck.item.HealthMemory;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthItemResult;
import com.lenovo.safecenter.services.HealthScanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Function cards built from assets/mainui-policy.xml and the health scan. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransactionControllerTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        HealthScanner.getInstance(mApp).destroy();
    }

    private void memoryUsed(final int percent) {
        HealthScanner.getInstance(mApp).addCheckItem(102, new HealthMemory(mApp) {
            @Override
            public void scan() {
                result = new HealthItemResult();
                result.setKey(102);
                result.setCount1(percent);
            }
        });
    }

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
        memoryUsed(91);
        TransactionController controller = new TransactionController(mApp, null);
        controller.syncMemAccelerateDatas();
        controller.getFunctionCardManager().refreshData();
        controller.getFunctionCardManager().refreshUI();
        FunctionItem memory = find(controller, "memory");
        assertNotNull(memory);
        assertEquals("Only 9% memory free", memory.getTitleText());
        assertEquals(6, memory.getHealthKey());
    }

    /** Below the policy's 80 percent there is no memory card. */
    @Test
    public void memoryBelowThresholdBuildsNoCard() {
        memoryUsed(79);
        TransactionController controller = new TransactionController(mApp, null);
        controller.syncMemAccelerateDatas();
        controller.getFunctionCardManager().refreshData();
        controller.getFunctionCardManager().refreshUI();
        assertNull(find(controller, "memory"));
    }

    /** A card's action changes what it names: the sensitive-action card turns the switch on. */
    @Test
    public void sensitiveCardTurnsSwitchOn() {
        new FunctionItem("manualclose", "sensitive", 1, mApp).operate(mApp);
        assertEquals(1, Settings.System.getInt(mApp.getContentResolver(), "permission_sensitivi_action_switch", 0));
    }
}
