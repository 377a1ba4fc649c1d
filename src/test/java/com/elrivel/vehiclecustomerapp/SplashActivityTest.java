/*
 * Checks which screen SplashActivity opens under Robolectric: LoginActivity on a fresh install,
 * and MainActivity once the session preferences hold PREVIOUSLY_STARTED_VC_APP as true. The helper
 * builds a new splash for each run, so both cases sit in one test and share the one application's
 * preferences.
 */
package com.elrivel.vehiclecustomerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.elrivel.vehiclecustomerapp.utils.CONSTANTS;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Starts the app as its launcher does and returns the screen that it opens. */
    private String nextScreenAfterOneSecond() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Fails if the splash opens its next screen at once instead of after a delay.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // Runs tasks posted with up to one second of delay; with a longer delay no activity is
        // started, and the next line throws a NullPointerException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void freshInstallOpensLoginAndAStoredFlagOpensMain() {
        assertEquals(LoginActivity.class.getName(), nextScreenAfterOneSecond());

        // The second run sees this flag because both runs share the application, so the order of
        // the two assertions matters.
        RuntimeEnvironment.getApplication().getSharedPreferences(CONSTANTS.SE_SESSION, Context.MODE_PRIVATE)
                .edit().putBoolean("PREVIOUSLY_STARTED_VC_APP", true).commit();
        assertEquals(MainActivity.class.getName(), nextScreenAfterOneSecond());
    }
}
