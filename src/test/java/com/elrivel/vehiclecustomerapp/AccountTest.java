/*
 * Drives the account screens end to end against the server inherited from StubServerTest. It
 * covers registration through OTP verification to a working login, the session a login leaves
 * behind, a refused login, field validation that posts nothing, and the links between login and
 * registration. Each check uses real button clicks and then inspects the next started intent, the
 * toasts and the session preferences.
 */
package com.elrivel.vehiclecustomerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.elrivel.vehiclecustomerapp.utils.CONSTANTS;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends StubServerTest {

    /**
     * The same preferences file LoginActivity writes, so tests can read the stored session
     * directly.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(CONSTANTS.SE_SESSION, Context.MODE_PRIVATE);
    }

    @Test
    public void registeredUserVerifiesOtpThenReachesLogin() throws Exception {
        final RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(registration, R.id.etName, "Meera Shah");
        type(registration, R.id.etMobile, "9988776655");
        type(registration, R.id.etEmail, "meera@example.com");
        type(registration, R.id.etPassword, "meera123");
        type(registration, R.id.etConfirmPassword, "meera123");
        registration.findViewById(R.id.btnRegister).performClick();
        // Registration finishing shows that its reply arrived; the next intent carries the new
        // user's number to the OTP screen.
        waitUntil(registration::isFinishing);
        Intent toOtp = shadowOf(registration).getNextStartedActivity();
        assertEquals(VerifyOTPActivity.class.getName(), toOtp.getComponent().getClassName());
        String userNumber = toOtp.getStringExtra("userNumber");
        assertEquals("3", userNumber);

        // Before verification the login screen stays open and shows the server's refusal.
        assertFalse("unverified", logIn("9988776655", "meera123").isFinishing());
        assertEquals("Please verify your mobile number first", ShadowToast.getTextOfLatestToast());

        final VerifyOTPActivity verify = Robolectric.buildActivity(VerifyOTPActivity.class, toOtp).setup().get();
        // Toasts are reset before each click, so waitUntil waits for the reply's toast rather than
        // finding an earlier one.
        ShadowToast.reset();
        verify.findViewById(R.id.tvResendOTP).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("OTP sent again", ShadowToast.getTextOfLatestToast());
        assertFalse(verify.isFinishing());

        String otp = server.otp(userNumber);
        // Picks a code certain to differ from the real one: if the server's code is "0000" the
        // test types "1111", otherwise it types "0000".
        type(verify, R.id.etVerifyOTP, otp.equals("0000") ? "1111" : "0000");
        ShadowToast.reset();
        verify.findViewById(R.id.ibVeriyOTP).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        assertFalse(verify.isFinishing());

        // With the real code the OTP screen finishes and hands over to login, where the same
        // credentials now succeed.
        type(verify, R.id.etVerifyOTP, otp);
        verify.findViewById(R.id.ibVeriyOTP).performClick();
        waitUntil(verify::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextScreen(verify));
        assertTrue(logIn("9988776655", "meera123").isFinishing());
    }

    @Test
    public void loginKeepsTheSessionAndOpensMain() throws Exception {
        LoginActivity login = logIn("9876543210", "asha123");
        assertEquals(MainActivity.class.getName(), nextScreen(login));
        assertTrue(prefs().getBoolean("PREVIOUSLY_STARTED_VC_APP", false));
        JSONObject session = new JSONObject(prefs().getString("vcApp", null));
        assertEquals("1", session.getString("userNumber"));
        assertEquals("Asha Verma", session.getString("userName"));
        assertEquals("CUSTOMER", session.getJSONObject("role").getString("role"));
        // The stored session is the reply's result object; asserting there is no password key
        // checks that the server left the password out of it.
        assertFalse(session.has("password"));
    }

    @Test
    public void refusedLoginToastsTheServersMessageAndStoresNothing() throws Exception {
        LoginActivity login = logIn("9876543210", "wrong-password");
        assertFalse(login.isFinishing());
        assertEquals("Invalid mobile number or password", ShadowToast.getTextOfLatestToast());
        assertNull(prefs().getString("vcApp", null));
        assertFalse(prefs().getBoolean("PREVIOUSLY_STARTED_VC_APP", false));
    }

    @Test
    public void registrationStopsAtTheFirstBadFieldWithoutPosting() {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(registration, R.id.etMobile, "9988776655");
        registration.findViewById(R.id.btnRegister).performClick();
        // Only the mobile field is filled, so validation stops at the name field, the first one
        // checked.
        assertEquals("Please enter name", ((EditText) registration.findViewById(R.id.etName)).getError().toString());
        // No alert dialog means the processing dialog, which opens before any post, never
        // appeared, so no request was sent.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void loginAndRegistrationLinkToEachOther() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvRegister).performClick();
        // Each link must start the other screen, which is checked from the next started intent.
        assertEquals(RegistrationActivity.class.getName(), nextScreen(login));

        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        registration.findViewById(R.id.tvLogin).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen(registration));
    }
}
