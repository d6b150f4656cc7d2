/*
 * Checks the Utils lookups between op codes, permission keys and display names, for both platform
 * ops and the ops from ZuiOpsWrapper. A miss gives an empty key or -1 instead of an exception.
 */
package com.lenovo.xuipermissionmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AppOpsManager;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The op / permission-key / name tables the permission lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void opsMapToPermissionKeysAndBack() {
        assertEquals("camera", Utils.opToPermsKey(AppOpsManager.OP_CAMERA));
        // An unknown op gives an empty string, not null.
        assertEquals("", Utils.opToPermsKey(-1));
        assertEquals("boot_start_up", Utils.opToPermsKey(ZuiOpsWrapper.ZUI_OP_BEGIN));
        // Ops 0 and 1 both map to location but appear once, and op 26 (OP_CAMERA) maps to camera,
        // so the list keeps first-seen order and drops duplicates.
        assertEquals(Arrays.asList("location", "camera"), Utils.opsToPermsKeys(new int[]{0, 1, 26}));

        Utils utils = new Utils(RuntimeEnvironment.getApplication());
        assertTrue(utils.permsKeyToOpCodes("location").containsAll(Arrays.asList(0, 1)));
    }

    @Test
    public void opNamesFollowTheNativeAndVendorTables() {
        Application app = RuntimeEnvironment.getApplication();
        Utils utils = new Utils(app);
        assertEquals("Camera", utils.opToPermsName(AppOpsManager.OP_CAMERA));
        assertEquals("Send MMS", utils.opToPermsName(ZuiOpsWrapper.OP_SEND_MMS));
        // Name-to-op reverses opToPermsName, and an unknown name gives -1.
        assertEquals(ZuiOpsWrapper.OP_SEND_MMS, Utils.PermsNameToOp(app, "Send MMS"));
        assertEquals(-1, Utils.PermsNameToOp(app, "no such permission"));
    }
}
