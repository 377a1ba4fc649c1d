/*
 * A base class for Robolectric tests that talk to a local BookingServer. Before each test it
 * patches the emulated network infos so the app's connectivity check can pass, then starts a
 * server on the port from the stub.port system property; after each test it stops it. The helpers
 * type into fields, run the main looper until a reply arrives, and read the next started screen;
 * logIn chains them into one login round trip.
 */
package com.elrivel.vehiclecustomerapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import bookingserver.BookingServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Starts the booking server stand-in from stubs/, fresh from its seed data, for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {
    protected BookingServer server;

    @Before
    public void startServer() throws Exception {
        // Robolectric's network infos carry no type name, which CONSTANTS.haveNetworkConnection reads.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName",
                    info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        // Integer.getInteger gives null when stub.port is unset or not a number, and unboxing that
        // into the int port throws a NullPointerException. The seed file is read again for each
        // test, so one test's changes never reach the next.
        server = new BookingServer(Integer.getInteger("stub.port"), "stubs/seed.json");
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, where Volley delivers its replies, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The limit uses wall-clock time because replies come over real sockets and threads, not
        // from the paused looper.
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("no reply in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The screen that the activity started last. */
    protected static String nextScreen(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Logs in through LoginActivity and waits for its answer: the next screen or a toast. */
    protected static LoginActivity logIn(String mobile, String password) throws InterruptedException {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etMobile, mobile);
        type(login, R.id.etPassword, password);
        // Clearing the toasts first keeps a toast from an earlier login from ending the wait at
        // once.
        ShadowToast.reset();
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        return login;
    }
}
