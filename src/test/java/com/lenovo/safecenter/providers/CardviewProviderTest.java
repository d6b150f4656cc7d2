/*
 * Calls the card provider's two methods through the content resolver, the way the launcher does.
 * getSpaceAutorunInfo must return a spaceclean string, and startSpacecleanActivity must report
 * success and start an activity whose target_activity extra names the space-clean screen.
 */
package com.lenovo.safecenter.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lenovo.safecenter.utils.MainConst;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The launcher's minus-one card talks to the app only through calls on this provider. */
@RunWith(RobolectricTestRunner.class)
public class CardviewProviderTest {
    private static final Uri CARDVIEW = Uri.parse("content://com.syteza.safecenter.cardview");

    @Test
    public void spaceAndAutorunInfoAndSpaceCleanJump() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle info = app.getContentResolver().call(CARDVIEW, "getSpaceAutorunInfo", null, null);
        assertNotNull(info.getString("spaceclean"));
        Bundle result = app.getContentResolver().call(CARDVIEW, "startSpacecleanActivity", null, null);
        assertEquals("success", result.getString("result"));
        // No looper idle comes before this read, so the start must already be recorded when call
        // returns.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainConst.CLEAN_SPACE_ACTIVITY_ZUI15, started.getStringExtra("target_activity"));
    }
}
