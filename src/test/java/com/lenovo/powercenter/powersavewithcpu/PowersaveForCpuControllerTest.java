/*
 * Checks how the power config XML is parsed into plain and per-app power-save CPU profiles, and
 * that the controller's mode update runs when no config file exists. PmConfigList and the
 * controller are both singletons, so tearDown resets their static fields after each test.
 */
package com.lenovo.powercenter.powersavewithcpu;

import static org.junit.Assert.assertEquals;

import com.lenovo.powercenter.PerformanceBoost.PmConfigList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** The power-save CPU profiles: read from the power config file, applied by the controller. */
@RunWith(RobolectricTestRunner.class)
public class PowersaveForCpuControllerTest {

    @After
    public void tearDown() {
        // Nulls both static singleton fields so a list loaded or a controller built in one test is
        // not seen by the next.
        ReflectionHelpers.setStaticField(PowersaveForCpuController.class, "sInstance", null);
        ReflectionHelpers.setStaticField(PmConfigList.class, "mInstance", null);
    }

    @Test
    public void plainProfilesAreReadInOrderBesideTheAppProfiles() throws Exception {
        // Written to a temporary file because load takes a path.
        File xml = File.createTempFile("pmconfig", ".xml");
        Files.write(xml.toPath(), ("<PMConfig model=\"m\" version=\"2\">"
                + "<PowersaveCPUFrequenceConfig>"
                + "<Item><FreqCPU cpuid=\"1\">300000,1800000</FreqCPU></Item>"
                + "<Item><FreqCPU cpuid=\"1\">300000,900000</FreqCPU></Item>"
                + "</PowersaveCPUFrequenceConfig>"
                + "<PowersaveCPUFrequenceAppConfig>"
                + "<Item packagename=\"com.example.camera\"><FreqCPU cpuid=\"1\">576000,1478400</FreqCPU></Item>"
                + "</PowersaveCPUFrequenceAppConfig></PMConfig>").getBytes("UTF-8"));
        PmConfigList config = PmConfigList.getInstance();
        config.load(xml.getPath());

        // Two plain items give two profiles; the second item, in document order, carries target
        // level 1, and its pair 300000,900000 is read as min,max, giving mFreqMax 900000 at index
        // 1, the entry's cpuid.
        assertEquals(2, config.getPowersaveCPUConfigList().size());
        assertEquals(1, config.getPowersaveCPUConfigList().get(1).mTargetLevel);
        assertEquals(900000, config.getPowersaveCPUConfigList().get(1).mCpuFreqList.get(1).mFreqMax);
        // The app section is kept in its own list, keyed by the packagename attribute.
        assertEquals("com.example.camera", config.getPowersaveCPUConfigAppList().get(0).mPkgName);
        xml.delete();
    }

    @Test
    public void modeUpdateBeforeInitFindsTheProfileLists() {
        // The host has no config file, so there is no profile to apply (and no cpufreq file is
        // written).
        PowersaveForCpuController.getInstance(RuntimeEnvironment.getApplication()).performPowerSaveModeUpdate();
    }
}
