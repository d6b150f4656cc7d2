/*
 * Builds an FmSafeDialog on a plain activity and takes the platform dialog it showed from
 * ShadowDialog. It checks that the wrapper's isShowing follows that dialog and that dismiss on the
 * wrapper closes it too.
 */
package com.zenderen.gadgets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The phone carries the vendor dialogs, so FmSafeDialog shows an ActionDialog in its place. */
@RunWith(RobolectricTestRunner.class)
public class FmSafeDialogTest {

    @Test
    public void dismissClosesTheShownSystemDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FmSafeDialog dialog = new FmSafeDialog.Builder(activity).setTitle("Delete")
                .setMessage("Delete the selected files?").setPositiveButton("OK", null).show();
        // getLatestDialog sees the dialog only because the builder's show call displayed it before
        // returning.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertTrue(dialog.isShowing());

        dialog.dismiss();
        assertFalse(shown.isShowing());
        assertFalse(dialog.isShowing());
    }
}
