package com.lenovo.powercenter.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemProperties;

import com.android.internal.os.PowerProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Battery age: capacity samples slide, cycles count up, and the age only falls. */
@RunWith(RobolectricTestRunner.class)
public class BatteryAgeTest {

    @Test
    public void capacityAndCycleAgeTheBattery() {
        Application app = RuntimeEnvironment.getApplication();
        int design = (int) new PowerProfile(app).getBatteryCapacity();
        int c80 = design * 8 / 10;
        SystemProperties.set("persist.vendor.battery.age", design + "," + c80 + "," + c80 + ",799,100");

        ZuiBatteryStringUtil.saveNewCycle(app);
        // the higher of capacity ((100+80+80)/3 = 86%) and cycles (800 passes the last threshold: 85%)
        assertEquals(design + "," + c80 + "," + c80 + ",800,86",
                SystemProperties.get("persist.vendor.battery.age"));

        int c70 = design * 7 / 10;
        ZuiBatteryStringUtil.saveNewCapacity(app, c70);
        // samples slide (80, 80, 70 -> 76%), the cycle table gives 85, and the age never rises
        assertEquals(c80 + "," + c80 + "," + c70 + ",800,85",
                SystemProperties.get("persist.vendor.battery.age"));
        assertEquals(85, ZuiBatteryStringUtil.getAge());
    }
}
