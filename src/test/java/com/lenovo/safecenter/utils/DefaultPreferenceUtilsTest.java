/*
 * Checks DefaultPreferenceUtils' safe phone number, which is kept in Settings.System. A value set
 * through the class is stored in a form that differs from the plain number and reads back in
 * clear. A value written in clear with no cipher flag is returned as-is, then re-saved with the
 * "number_jiami" flag set to 1.
 */
package com.lenovo.safecenter.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.provider.Settings;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The safe phone number is kept enciphered in Settings.System and read back in clear. */
@RunWith(RobolectricTestRunner.class)
public class DefaultPreferenceUtilsTest {

    @Test
    public void safePhoneNumberIsStoredEncipheredAndReadBack() {
        Application app = RuntimeEnvironment.getApplication();
        DefaultPreferenceUtils prefs = DefaultPreferenceUtils.get(app);
        prefs.setSafePhoneNumber("13800138000");
        String stored = Settings.System.getString(app.getContentResolver(), DefaultPreferenceUtils.KEY_SAFE_MOBILE_NUMBER);
        // Only shows that the stored text differs from the number; the cipher itself is not
        // checked.
        assertNotEquals("13800138000", stored);
        assertEquals("13800138000", prefs.getSafePhoneNumber());
    }

    /** A number stored in clear before the cipher flag existed is returned and re-saved enciphered. */
    @Test
    public void plainOldNumberIsMigrated() {
        Application app = RuntimeEnvironment.getApplication();
        // Written straight into Settings with no "number_jiami" flag, the way a number saved
        // before the cipher existed would look.
        Settings.System.putString(app.getContentResolver(), DefaultPreferenceUtils.KEY_SAFE_MOBILE_NUMBER, "10086");
        DefaultPreferenceUtils prefs = DefaultPreferenceUtils.get(app);
        assertEquals("10086", prefs.getSafePhoneNumber());
        // The flag is 1 after the first read, which shows the read re-saved the number enciphered.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "number_jiami", 0));
        // The second read goes through the decipher path and must still give the same number.
        assertEquals("10086", prefs.getSafePhoneNumber());
    }
}
