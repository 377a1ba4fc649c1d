/*
 * Unit-checks two CONSTANTS helpers on a bare MainActivity, without the stub server: the
 * call-or-email confirmation and the email pattern.
 */
package com.elrivel.vehiclecustomerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.elrivel.vehiclecustomerapp.utils.CONSTANTS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

    /**
     * Calls the helper, presses the positive button of the dialog it showed, and idles the main
     * looper so work posted by the click runs before the started intent is read.
     */
    private static Intent confirm(MainActivity activity, String action, String data) {
        CONSTANTS.callOrEmail(activity, action, data);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void callOrEmailConfirmsThenDialsOrMails() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent dial = confirm(activity, "call", "9876543210");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9876543210", dial.getDataString());

        // The mail intent arrives wrapped in the started intent's EXTRA_INTENT, the way a chooser
        // carries it, and names the recipient through a mailto URI.
        Intent mail = confirm(activity, "email", "asha@example.com").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getScheme());
        assertEquals("asha@example.com", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void emailValidatorWantsAUserAtADomain() {
        // A domain needs a dot part ("asha@example" fails), upper-case letters pass, and a space
        // in place of @ fails.
        assertTrue(CONSTANTS.emailValidator("asha.v_1@example.com"));
        assertFalse(CONSTANTS.emailValidator("asha@example"));
        assertTrue(CONSTANTS.emailValidator("asha@Example.com"));
        assertFalse(CONSTANTS.emailValidator("asha example.com"));
    }
}
