/*
 * Covers the home links, the profile screen built from the stored session, and password change
 * against the stub server. It also checks that a changed password really replaces the old one at
 * login.
 */
package com.elrivel.vehiclecustomerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends StubServerTest {

    /**
     * Clicks a view and returns the class name of the screen that the click started.
     */
    private static String click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return nextScreen(activity);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Types the same new password into both the new and confirm fields so validation passes,
     * clears earlier toasts, and waits for the reply's toast before returning the activity so its
     * finishing state can be checked.
     */
    private static ChangePasswordActivity changePassword(String oldPassword, String newPassword) throws Exception {
        final ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.etOldPassword, oldPassword);
        type(change, R.id.etNewPassword, newPassword);
        type(change, R.id.etConfirmPassword, newPassword);
        ShadowToast.reset();
        change.findViewById(R.id.btnChangePassword).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        return change;
    }

    @Test
    public void homeOpensBookingsAndProfile() {
        // MainActivity opens without a session, since its links only start activities.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(MyBookingsActivity.class.getName(), click(main, R.id.tvMyBookings));
        assertEquals(ProfileActivity.class.getName(), click(main, R.id.tvProfile));
    }

    @Test
    public void profileShowsTheSessionAndOpensChangePassword() throws Exception {
        logIn("9876543210", "asha123");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // These values come from the session saved by the login just above.
        assertEquals("Asha Verma", text(profile, R.id.tvName));
        assertEquals("asha@example.com", text(profile, R.id.tvEmail));
        assertEquals("9876543210", text(profile, R.id.tvMobile));
        assertEquals(ChangePasswordActivity.class.getName(), click(profile, R.id.tvChangePassword));
    }

    @Test
    public void changedPasswordReplacesTheOldOne() throws Exception {
        logIn("9876543210", "asha123");
        assertTrue(changePassword("asha123", "asha456").isFinishing());
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        // After the change the old password is refused, and the new one opens the home screen.
        assertFalse(logIn("9876543210", "asha123").isFinishing());
        assertTrue(logIn("9876543210", "asha456").isFinishing());
    }

    @Test
    public void wrongOldPasswordIsRefusedWithTheServersMessage() throws Exception {
        logIn("9876543210", "asha123");
        // A wrong old password leaves the screen open with the server's message.
        assertFalse(changePassword("not-my-password", "asha456").isFinishing());
        assertEquals("Old password is wrong", ShadowToast.getTextOfLatestToast());
    }
}
